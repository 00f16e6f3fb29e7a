/*
 * Tracks quest progress for the game. On first use a single shared instance parses the quest
 * definitions from an XML resource into Quest objects, then moves quests from unavailable to in
 * progress to completed as game events arrive through the OnEventListener callbacks. Requirements
 * still to be met are stored as rows in a database table and mirrored in a lazily loaded in-memory
 * list. Each event handler matches rows by type and marker, lowers a count or marks the row met,
 * and passes met rows to onRequirementDone. That method deletes the row and, once no row of the
 * same requirement type is left for the quest, makes the quest available (type 1) or completes it
 * (type 2). Completing a quest grants its bounty and can in turn meet "quest" requirements of
 * other quests.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Quest;
import com.torrano.levelup.models.QuestRequirement;
import com.torrano.levelup.tools.OnEventListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Every event handler works on the list returned by getQuestRequirements, so the cached list and
 * the database rows are changed together.
 */
public class Quests implements OnEventListener {
    private static final String TAG = "Quests";

    /**
     * Called only from onNewQuestAvailable, when a quest's appearing requirements have all been
     * deleted; checkAllQuestForAvailability does not call it.
     */
    public interface QuestsListener {
        void onNewQuestAvailable();
    }

    /**
     * Created on the first getInstance call and kept for the life of the process; initFromXML
     * fills quests through this static field.
     */
    private static Quests instance;

    /**
     * Filled once by initFromXML in XML order; on a parse error it keeps the quests read before
     * the error.
     */
    private List<Quest> allQuests;

    /**
     * Null until the first getQuestRequirements call, then replaced by a fresh load after the
     * availability check and after a new quest becomes available; the event handlers change and
     * remove entries in place.
     */
    private List<QuestRequirement> questRequirements;

    private QuestsListener questsListener;

    /**
     * The context is used only on the first call; later calls return the existing instance and
     * ignore it.
     */
    public static Quests getInstance(Context context) {
        if (instance == null) {
            instance = new Quests();
            // The instance must be assigned before parsing, because initFromXML writes
            // instance.allQuests.
            initFromXML(context);
        }

        return instance;
    }

    public List<Quest> getAllQuests() {
        return allQuests;
    }

    /**
     * Loads from the database once; later calls return the same list object until one of the
     * reloads replaces it.
     */
    public List<QuestRequirement> getQuestRequirements(Context context) {
        if (questRequirements == null) {
            questRequirements = getQuestReqsFromDB(context);
        }
        return questRequirements;
    }

    public void setQuestsListener(QuestsListener questsListener) {
        this.questsListener = questsListener;
    }

    /**
     * For each unavailable quest, every appearing requirement is checked against saved
     * preferences; if all pass, its completion requirements become database rows and the quest
     * turns in progress. A quest with no appearing requirements passes at once.
     */
    public void checkAllQuestForAvailability(Context context) {
        for (Quest quest : getAllQuests()) {
            // Only locked quests can become available
            if (quest.getStatus(context) == Quest.STATUS_UNAVAILABLE) {
                // Once set to false it stays false; the loop has no early exit, so every
                // requirement is still evaluated.
                boolean isAvailable = true;
                for (QuestRequirement questRequirement : quest.getAppearingReqs()) {
                    SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    switch (questRequirement.getType()) {
                        case "equipment":
                            // The minimum is integer1 and the level defaults to 0 when never
                            // saved. Example: integer1 3 with a saved level of 2 blocks the quest;
                            // a saved level of 3 lets it pass.
                            int equipmentLevel = prefs.getInt(questRequirement.getMarker() + "_level", 0);
                            if (equipmentLevel < questRequirement.getInteger1()) {
                                isAvailable = false;
                            }
                            break;
                        case "dungeon":
                            // The key is the marker plus "_unlocked"; a dungeon never saved counts
                            // as locked.
                            boolean dungeonUnlocked = prefs.getBoolean(questRequirement.getMarker() + "_unlocked", false);
                            if (!dungeonUnlocked) {
                                isAvailable = false;
                            }
                            break;
                        case "quest":
                            // A quest missing from prefs counts as unavailable, so only a saved
                            // completed status passes.
                            int questStatus = prefs.getInt(questRequirement.getMarker() + "_status", Quest.STATUS_UNAVAILABLE);
                            if (!(questStatus == Quest.STATUS_COMPLETED)) {
                                isAvailable = false;
                            }
                            break;
                        default:
                            // Unknown requirement types block the quest
                            isAvailable = false;
                            break;
                    }
                }
                // The completion rows are inserted before the status changes, so the quest never
                // shows as in progress without rows to track.
                if (isAvailable) {
                    // Setup for the quest
                    for (QuestRequirement req : quest.getCompleteReqs()) {
                        Log.d(TAG, "Adding requirement to DB: " + req.getMarker());
                        // The inserted rows do not reach the cached list until the reload after
                        // the loop.
                        DBHelper.addQuestRequirement(req);
                    }

                    quest.setStatusAndSave(context, Quest.STATUS_IN_PROGRESS);
                }
            }
        }

        // The reload makes the handlers see the rows inserted above; it replaces the list object,
        // so a list fetched earlier from getQuestRequirements no longer reflects later changes.
        questRequirements = getQuestReqsFromDB(context);
    }

    /**
     * Builds a new list on each call, in the order of allQuests.
     */
    public List<Quest> getActiveQuests(Context context) {
        List<Quest> activeQuests = new ArrayList<>();
        for (Quest quest : getAllQuests()) {
            if (quest.getStatus(context) == Quest.STATUS_IN_PROGRESS) {
                activeQuests.add(quest);
            }
        }

        return activeQuests;
    }

    /**
     * Only dungeon completion requirements can be met here, through checkForAlreadyComplete,
     * because that is the only type it checks.
     */
    public void checkAllActiveQuestsForComplete(Context context) {
        for (Quest quest : getAllQuests()) {
            if (quest.getStatus(context) == Quest.STATUS_IN_PROGRESS) {
                checkForAlreadyComplete(quest, context);
            }
        }
    }

    /**
     * Walks the parser events once, using the tmp objects as builders: a quest start tag begins
     * fresh lists, requirement and item tags fill new objects, and end tags attach them to the
     * quest. The expected nesting is quest, then appearing_reqs or complete_reqs holding
     * requirement elements, and bounty holding item elements whose text is the item marker.
     */
    private static void initFromXML(Context context) {
        instance.allQuests = new ArrayList<>();

        List<QuestRequirement>  tmpAppearingReqs = new ArrayList<>();
        ArrayList<QuestRequirement> tmpCompleteReqs = new ArrayList<>();
        ArrayList<Item>         tmpItems = new ArrayList<>();
        // These first objects only give attribute setters a target if an attribute appears before
        // any requirement or item tag.
        Item                    tmpItem = new Item();
        QuestRequirement        tmpReq = new QuestRequirement();

        // currentTag is the element opened last and is not reset on end tags; oneUpperTag is the
        // element opened before it, skipping requirement elements.
        String currentTag = "";
        String oneUpperTag = "";

        Quest tmpQuest = new Quest();

        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser questParser = context.getResources().getXml(R.xml.quests)) {

            // The current event is handled first and next() is called at the end of each pass, so
            // the START_DOCUMENT event is also seen; END_DOCUMENT ends the loop.
            while (!(questParser.getEventType() == XmlPullParser.END_DOCUMENT)) {
                switch (questParser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, "START_DOCUMENT");
                        break;
                    case XmlPullParser.START_TAG:
                        Log.d(TAG, "START_TAG: " + "name = " + questParser.getName() + ", depth = "
                                + questParser.getDepth() + ", attrCount = " + questParser.getAttributeCount());

                        // A requirement's own tag is not kept here, so every requirement of a
                        // list sees the list's tag above it.
                        if (!"requirement".equals(currentTag)) {
                            // Example: for quest, appearing_reqs, requirement, requirement, the
                            // first requirement sets oneUpperTag to appearing_reqs, and the second
                            // finds currentTag already "requirement", so oneUpperTag stays
                            // appearing_reqs.
                            oneUpperTag = currentTag;
                        }
                        currentTag = questParser.getName();

                        switch (questParser.getName()) {
                            case "quest":
                                tmpQuest = new Quest();
                                tmpItems = new ArrayList<>();
                                tmpAppearingReqs = new ArrayList<>();
                                tmpCompleteReqs = new ArrayList<>();
                                break;
                            case "requirement":
                                tmpReq = new QuestRequirement();
                                // The quest marker is read from the quest start tag's attributes,
                                // which come before its child elements, so each requirement gets
                                // the marker of its enclosing quest.
                                tmpReq.setQuestMarker(tmpQuest.getMarker());
                                break;
                            case "item":
                                tmpItem = new Item();
                                break;
                            default:
                                break;
                        }

                        String attrStr = "";

                        for (int i = 0; i < questParser.getAttributeCount(); i++) {
                            // Only marker depends on the current tag; type, integer, string and
                            // boolean attributes always go to tmpReq and count always goes to
                            // tmpItem. Other attribute names are only logged.
                            switch (questParser.getAttributeName(i)) {
                                case "marker":
                                    switch (currentTag) {
                                        case "quest":
                                            tmpQuest.setMarker(questParser.getAttributeValue(i));
                                            // Title and description are the string resources named
                                            // marker + "_title" and marker + "_descr"; if one is
                                            // missing, getIdentifier returns 0 and getString
                                            // throws Resources.NotFoundException, which the catch
                                            // below does not handle.
                                            tmpQuest.setTitle(context.getResources().getString(context.getResources()
                                                    .getIdentifier(questParser.getAttributeValue(i) + "_title", "string", context.getPackageName())));
                                            tmpQuest.setDescription(context.getResources().getString(context.getResources()
                                                    .getIdentifier(questParser.getAttributeValue(i) + "_descr", "string", context.getPackageName())));
                                            // The saved status is read while parsing, so quests
                                            // appear in the state stored in preferences.
                                            tmpQuest.loadStatusFromPreferences(context);
                                            break;
                                        case "requirement":
                                            tmpReq.setMarker(questParser.getAttributeValue(i));
                                            break;
                                    }
                                    break;
                                case "type":
                                    tmpReq.setType(questParser.getAttributeValue(i));
                                    break;
                                case "integer1":
                                    if (!"".equals(questParser.getAttributeValue(i))) {
                                        // An empty value leaves the field at its default; any
                                        // other text that is not an integer makes Integer.valueOf
                                        // throw NumberFormatException.
                                        tmpReq.setInteger1(Integer.valueOf(questParser.getAttributeValue(i)));
                                    }
                                    break;
                                case "integer2":
                                    if (!"".equals(questParser.getAttributeValue(i))) {
                                        tmpReq.setInteger2(Integer.valueOf(questParser.getAttributeValue(i)));
                                    }
                                    break;
                                case "string1":
                                    tmpReq.setString1(questParser.getAttributeValue(i));
                                    break;
                                case "boolean1":
                                    // Boolean.valueOf gives true only for "true" in any letter
                                    // case; any other text gives false.
                                    tmpReq.setBoolean1(Boolean.valueOf(questParser.getAttributeValue(i)));
                                    break;
                                case "count":
                                    if (!"".equals(questParser.getAttributeValue(i))) {
                                        tmpItem.setCount(Integer.valueOf(questParser.getAttributeValue(i)));
                                    }
                                    break;
                            }
                            // attrStr is used only for the log line below.
                            attrStr += questParser.getAttributeName(i) + " = " + questParser.getAttributeValue(i) + ", ";
                        }
                        if (!TextUtils.isEmpty(attrStr)) {
                            Log.d(TAG, "Attributes: " + attrStr);
                        }
                        break;
                    // Text inside an item is its marker; the name is the string resource with that
                    // exact name, and the description is the one named marker + "_descr".
                    case XmlPullParser.TEXT:
                        switch (currentTag) {
                            case "item":
                                tmpItem.setMarker(questParser.getText());
                                tmpItem.setName(context.getResources().getString(context.getResources()
                                        .getIdentifier(questParser.getText(), "string", context.getPackageName())));
                                tmpItem.setDescription(context.getResources().getString(context.getResources()
                                        .getIdentifier(questParser.getText() + "_descr", "string", context.getPackageName())));
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        Log.d(TAG, "END_TAG: " + "name = " + questParser.getName());

                        switch (questParser.getName()) {
                            case "bounty":
                                // The bounty keeps a reference to tmpItems, which is only replaced
                                // when the next quest starts.
                                tmpQuest.setBounty(tmpItems);
                                break;
                            case "quest":
                                // The quest is added on its end tag, after its lists have been
                                // attached by the inner end tags.
                                instance.allQuests.add(tmpQuest);
                                break;
                            case "appearing_reqs":
                                tmpQuest.setAppearingReqs(tmpAppearingReqs);
                                Log.d(TAG, "setRequirements: " + tmpAppearingReqs.size());
                                break;
                            case "complete_reqs":
                                tmpQuest.setCompleteReqs(tmpCompleteReqs);
                                break;
                            case "requirement":
                                // oneUpperTag is the list tag around this requirement:
                                // appearing_reqs (type 1) or complete_reqs (type 2); otherwise it
                                // is added to neither list.
                                switch (oneUpperTag) {
                                    case "appearing_reqs":
                                        // The requirement type numbers 1 and 2 are what
                                        // onRequirementDone branches on: 1 makes a quest available
                                        // and 2 completes it.
                                        tmpReq.setRequirementType(1);
                                        tmpAppearingReqs.add(tmpReq);
                                        break;
                                    case "complete_reqs":
                                        tmpReq.setRequirementType(2);
                                        tmpCompleteReqs.add(tmpReq);
                                        break;
                                }
                                break;
                            case "item":
                                tmpItems.add(tmpItem);
                                break;
                        }
                        break;
                }
                questParser.next();
            }
            Log.d(TAG, "END_DOCUMENT");
        } catch (XmlPullParserException | IOException e1) {
            // Parsing stops at the first such error; the trace is printed and the quests read so
            // far stay in allQuests.
            e1.printStackTrace();
        }
    }

    /**
     * Reads every row of quests_table into new QuestRequirement objects, so each call returns
     * objects that are different from those of an earlier call. boolean_1 is stored as an integer
     * and any value above 0 reads as true.
     */
    private List<QuestRequirement> getQuestReqsFromDB(Context context) {
        List<QuestRequirement> list = new ArrayList<>();

        DBHelper dbHandler = DBHelper.getHelper(context);
        SQLiteDatabase db = dbHandler.getWritableDatabase();

        // Null columns, selection and order select every column of every row in storage order.
        Cursor c = db.query("quests_table", null, null,null,null,null,null,null);

        // On an empty table moveToFirst returns false, and an empty list is returned.
        if (db.isOpen() && !c.isClosed() && c.moveToFirst()){
            int idColIndex = c.getColumnIndex("id");
            int reqTypeColIndex = c.getColumnIndex("requirement_type");
            int questMarkerColIndex = c.getColumnIndex("quest_marker");
            int typeColIndex = c.getColumnIndex("type");
            int markerColIndex = c.getColumnIndex("target_marker");
            int integer1ColIndex = c.getColumnIndex("integer_1");
            int integer2ColIndex = c.getColumnIndex("integer_2");
            int string1ColIndex = c.getColumnIndex("string_1");
            int boolean1ColIndex = c.getColumnIndex("boolean_1");

            do {
                QuestRequirement req = new QuestRequirement();

                req.setId(c.getInt(idColIndex));
                req.setRequirementType(c.getInt(reqTypeColIndex));
                req.setQuestMarker(c.getString(questMarkerColIndex));
                req.setType(c.getString(typeColIndex));
                req.setMarker(c.getString(markerColIndex));
                req.setInteger1(c.getInt(integer1ColIndex));
                req.setInteger2(c.getInt(integer2ColIndex));
                req.setString1(c.getString(string1ColIndex));
                req.setBoolean1(c.getInt(boolean1ColIndex) > 0);

                list.add(req);

            } while (c.moveToNext());
        } else
            Log.d(TAG, "0 rows");
        c.close();

        // The helper is closed after each read, so the database is opened again on the next call.
        dbHandler.close();

        return list;
    }

    /**
     * Builds "name: done/needed" for each completion requirement of the quest, joined by spaces
     * and trimmed; a quest with no completion requirements gives an empty string.
     */
    public static String getCompleteReqsString(Context context, Quest quest) {
        String result = "";

        List<QuestRequirement> questRequirements = Quests.getInstance(context).getQuestRequirements(context);

        for (QuestRequirement questReq : quest.getCompleteReqs()) {

            // questReq comes from the XML and keeps the original target; the matching cached copy
            // holds the amount still remaining after decrements. Progress is target minus
            // remaining. Example: target 5 with 3 left shows "name: 2/5". A met requirement's row
            // is deleted, so with no matching row nothing is left and progress shows the target.
            // If several rows match, the last one wins.
            int remainingReq = 0;

            for (QuestRequirement cachedReq : questRequirements) {

                if (cachedReq.getQuestMarker().equals(questReq.getQuestMarker())
                        && cachedReq.getMarker().equals(questReq.getMarker())) {
                    remainingReq = cachedReq.getInteger1();
                }
            }

            int neededReq = questReq.getInteger1();
            // A target of 0 is shown as 1 so the text never reads "/0", but the done count still
            // uses the raw target; for integer1 0 the result is always "0/1".
            if (neededReq == 0) {
                neededReq = 1;
            }

            String tmpStr = questReq.getName(context) + ": " + ((questReq.getInteger1() - remainingReq) + "/" + neededReq);
            result = result + " " + tmpStr;
        }

        return result.trim();
    }

    /**
     * Joins "name (count)" for each bounty item with spaces and trims the result; an empty bounty
     * gives an empty string.
     */
    public static String getBountyString(Quest quest) {
        String result = "";

        for (Item item : quest.getBounty()) {
            String tmpStr = item.getName() + " (" + item.getCount() + ")";
            result = result + " " + tmpStr;
        }

        return result.trim();
    }

    /**
     * Each matching monster row loses one kill and is saved; rows at or below zero are met. Met
     * rows are collected first and processed after the loop, because onRequirementDone removes
     * entries from the list being iterated, which would throw ConcurrentModificationException
     * inside the for-each.
     */
    @Override
    public void onMonsterKilled(Context context, String monsterMarker) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            Log.d(TAG, "questRequirement.getType() = " + questRequirement.getType() + ", questRequirement.getMarker() = " + questRequirement.getMarker());
            if ("monster".equals(questRequirement.getType())
                    && monsterMarker.equals(questRequirement.getMarker())) {

                // Decrement quantity
                questRequirement.setInteger1(questRequirement.getInteger1() - 1);
                DBHelper.updateQuestRequirement(questRequirement);

                // Check if it's last kill
                if (questRequirement.getInteger1() <= 0) {
                    // Mark the requirement as done
                    itemsToDelete.add(questRequirement);
                }
            }
        }

        // The same collect-then-process order is used by every event handler below.
        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * After the quest is rewarded, every "quest" requirement that targets it is met; its boolean1
     * is set only in memory, because the row is deleted in onRequirementDone. Meeting such a row
     * can complete or open another quest, which calls back into this method.
     */
    @Override
    public void onQuestCompleted(Context context, String questMarker) {
        Log.d(TAG, "Quest completed: " + questMarker);

        // Every quest with this marker is set to completed, gets its bounty added to the inventory
        // and shows a toast.
        for (Quest quest : getAllQuests()) {
            if (questMarker.equals(quest.getMarker())) {
                quest.setStatusAndSave(context, Quest.STATUS_COMPLETED);

                // The whole bounty list is passed to the inventory at once.
                Inventory.getInstance(context).addLoot(context, quest.getBounty());

                // The quest_complete string is formatted with the quest title and the bounty text.
                Toast.makeText(context,
                        context.getString(R.string.quest_complete, quest.getTitle(), getBountyString(quest)),
                        Toast.LENGTH_LONG).show();
            }
        }

        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            if ("quest".equals(questRequirement.getType())
                    && questMarker.equals(questRequirement.getMarker())) {

                // The flag changes only the in-memory object; nothing writes it to the database
                // before the row is removed.
                questRequirement.setBoolean1(true);

                itemsToDelete.add(questRequirement);
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * Subtracts the found count, not 1. Example: integer1 5 and a find of 3 saves 2; a later find
     * of 4 gives -2, which is at or below zero, so the row is met.
     */
    @Override
    public void onItemFound(Context context, String itemMarker, int count) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            if ("item".equals(questRequirement.getType())
                    && itemMarker.equals(questRequirement.getMarker())) {

                // Decrement quantity
                questRequirement.setInteger1(questRequirement.getInteger1() - count);
                // The new remaining amount is saved even when the row is about to be deleted
                // below.
                DBHelper.updateQuestRequirement(questRequirement);

                // Check if we reached the limit
                if (questRequirement.getInteger1() <= 0) {
                    itemsToDelete.add(questRequirement);
                }
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * Works like onMonsterKilled: each use lowers integer1 by one, and a row at zero or below is
     * met.
     */
    @Override
    public void onBonusUsed(Context context, String bonusMarker) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            if ("bonus".equals(questRequirement.getType())
                    && bonusMarker.equals(questRequirement.getMarker())) {

                // Decrement quantity
                questRequirement.setInteger1(questRequirement.getInteger1() - 1);
                DBHelper.updateQuestRequirement(questRequirement);

                // Check if we reached the limit
                if (questRequirement.getInteger1() <= 0) {
                    itemsToDelete.add(questRequirement);
                }
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * A matching dungeon row is met on the first unlock event; it has no count.
     */
    @Override
    public void onDungeonUnlocked(Context context, String dungeonMarker) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            if ("dungeon".equals(questRequirement.getType())
                    && dungeonMarker.equals(questRequirement.getMarker())) {

                questRequirement.setBoolean1(true);

                itemsToDelete.add(questRequirement);
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * A matching equipment row is met when the new level reaches integer1; rows not yet met are
     * left unchanged and unsaved.
     */
    @Override
    public void onEquipmentUpgraded(Context context, String equipmentMarker, int newEquipmentLevel) {
        Log.d(TAG, "Equipment upgrade: " + equipmentMarker + " - " + newEquipmentLevel);

        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            String questRequirementMarker = questRequirement.getMarker();
            // Replacing "any" with the event's marker makes the marker check below pass for every
            // equipment.
            if ("any".equals(questRequirementMarker)) {
                questRequirementMarker = equipmentMarker;
            }
            if ("equipment".equals(questRequirement.getType())
                    && equipmentMarker.equals(questRequirementMarker)) {

                // As for skills, >= is used, so integer1 3 is met by any upgrade reaching
                // level 3 or higher. The marker "any" matches every equipment marker.
                if ((newEquipmentLevel >= questRequirement.getInteger1())) {
                    questRequirement.setBoolean1(true);

                    itemsToDelete.add(questRequirement);
                }
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            // requirement done
            onRequirementDone(context, requirement);
        }
    }

    /**
     * A matching skill row is met when the new level reaches integer1, or on any upgrade when
     * integer1 is -1; unmet rows are not changed.
     */
    @Override
    public void onSkillUpgraded(Context context, String skillMarker, int newSkillLevel) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            String questRequirementMarker = questRequirement.getMarker();
            if ("any".equals(questRequirementMarker)) {
                questRequirementMarker = skillMarker;
            }
            int requirementLevel = questRequirement.getInteger1();
            // An integer1 of -1 means any level satisfies the requirement; otherwise the new level
            // must reach integer1. Example: integer1 5 is met by an upgrade from 4 to 5, and by
            // one that jumps from 4 to 6.
            if (requirementLevel == -1) {
                requirementLevel = newSkillLevel;
            }
            if ("skill".equals(questRequirement.getType())
                    && skillMarker.equals(questRequirementMarker)
                    && newSkillLevel >= requirementLevel) {

                questRequirement.setBoolean1(true);

                itemsToDelete.add(questRequirement);
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            // requirement done
            onRequirementDone(context, requirement);
        }
    }

    /**
     * Removes the met row from the cache and the database, then checks whether it was the quest's
     * last row of its requirement type.
     */
    private void onRequirementDone(Context context, QuestRequirement req) {
        // Remove req from in-app list
        getQuestRequirements(context).remove(req);
        // Try to remove it from db
        try {
            // Deletion is tried a second time if the first attempt throws IllegalStateException; a
            // second failure is only printed, and the row stays in the database but not in the
            // cache.
            DBHelper.deleteQuestRequirement(req);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            try {
                DBHelper.deleteQuestRequirement(req);
            } catch (IllegalStateException e1) {
                e1.printStackTrace();
            }
        }

        // Check if no other requirement of the same type for this quest remaining
        boolean noMoreFlag = true;
        // Example: a quest with two completion rows; when the first is met one row remains, so
        // nothing happens; when the second is met none remain and the quest completes.
        for (QuestRequirement questRequirement : getQuestRequirements(context)) {
            if (questRequirement.getQuestMarker().equals(req.getQuestMarker())
                    && questRequirement.getRequirementType() == req.getRequirementType()) {
                noMoreFlag = false;
            }
        }

        if (noMoreFlag) {
            // Requirement type 1 opens the quest; any other type is treated as completion.
            if (req.getRequirementType() == 1) {
                onNewQuestAvailable(context, req.getQuestMarker());

            } else {
                // quest completed
                Quests.getInstance(context).onQuestCompleted(context, req.getQuestMarker());
            }
        }
    }

    /**
     * Only dungeon requirements are checked, against the saved "_unlocked" flag. The objects
     * passed on come from the quest's own XML list, not from the cached database list.
     */
    private void checkForAlreadyComplete(Quest questToCheck, Context context) {
        List<QuestRequirement> itemsToDelete = new ArrayList<>();

        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        for (QuestRequirement questRequirement : questToCheck.getCompleteReqs()) {
            if ("dungeon".equals(questRequirement.getType())
                    && prefs.getBoolean(questRequirement.getMarker() + "_unlocked", false)) {
                questRequirement.setBoolean1(true);

                itemsToDelete.add(questRequirement);
            }
        }

        for (QuestRequirement requirement : itemsToDelete) {
            onRequirementDone(context, requirement);
        }
    }

    /**
     * The listener is notified before the status changes and the rows are inserted.
     */
    private void onNewQuestAvailable(Context context, String questMarker) {
        Log.d(TAG, "New quest is available: " + questMarker);

        if (questsListener != null) {
            questsListener.onNewQuestAvailable();
        }

        for (Quest quest : getAllQuests()) {
            if (questMarker.equals(quest.getMarker())) {
                quest.setStatusAndSave(context, Quest.STATUS_IN_PROGRESS);

                for (QuestRequirement req : quest.getCompleteReqs()) {
                    DBHelper.addQuestRequirement(req);
                }
                // The rows just inserted are tracked from now on.
                questRequirements = getQuestReqsFromDB(context);

                // Run right after the reload, so dungeons unlocked before the quest opened count
                // at once instead of waiting for another unlock event.
                checkForAlreadyComplete(quest, context);
            }
        }
    }
}
