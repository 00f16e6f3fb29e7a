/*
 * Loads every row of the skills table into memory, groups the skills by damage type and keeps the
 * skills whose goal count meets their unlock threshold as available. One lazily created instance
 * holds this snapshot, and the lists it returns are the live ones, so every caller sees the same
 * Skill objects. Loading resolves each skill's display name and requirements, then recounts goals
 * from those requirements before choosing available skills, so the goal count must be final before
 * availability is judged. The write methods push exp, time and goal changes back to the table by
 * id or marker, and each opens and closes the shared helper itself.
 */
package com.torrano.levelup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Requirement;
import com.torrano.levelup.models.Skill;

import java.util.ArrayList;
import java.util.List;

public class DataBaseSnapShot {
    private static final String TAG = "DataBaseSnapShot";

    /**
     * Groups of skills, one inner list per damage type, in the order each type first appears in
     * the query result; getTrainingList indexes into this order.
     */
    private List<List<Skill>> mainList = new ArrayList<>();
    /**
     * Skills whose goals reached their unlock threshold; it holds the same objects as mainList, so
     * exp or goal changes made through either list show in both.
     */
    private List<Skill> availableSkills = new ArrayList<>();

    /**
     * Created and loaded on the first getInstance call; later calls return it without reading the
     * database again.
     */
    private static DataBaseSnapShot instance = null;

    /**
     * The Context passed on later calls is ignored once the instance exists; a reload needs an
     * explicit initFromDB call.
     */
    public static DataBaseSnapShot getInstance(Context ctx) {
        if (instance == null) {
            instance = new DataBaseSnapShot();
            instance.initFromDB(ctx);
        }
        return instance;
    }

    /**
     * Rebuilds both lists from the table; for each row it fills a Skill, groups it by damage type
     * and adds its exp to the player's might, then recounts goals and picks the available skills.
     */
    public void initFromDB(Context ctx) {
        // Cleared so that a repeated load does not append every skill again to the existing
        // groups or to the available skills.
        if (mainList.size() > 0) {
            mainList.clear();
        }
        availableSkills.clear();

        DBHelper dbHelper = DBHelper.getHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // No ordering clause is given, so the group order and the order inside each group follow
        // the rows as the database returns them.
        Cursor c = db.query("skills_table", null, null, null, null, null, null, null);

        // On an empty table both lists stay empty after the clears above, and no goals or
        // availability are computed.
        if (c.moveToFirst()) {
            int idColIndex = c.getColumnIndex("id");
            int typeColIndex = c.getColumnIndex("damage_type");
            int markerColIndex = c.getColumnIndex("marker");
            int imageIdColIndex = c.getColumnIndex("image");
            int reqColIndex = c.getColumnIndex("requirements");
            int damageColIndex = c.getColumnIndex("damage");
            int damageRangeColIndex = c.getColumnIndex("damage_range");
            int baseExpColIndex = c.getColumnIndex("base_exp");
            int expColIndex = c.getColumnIndex("exp");
            int timeColIndex = c.getColumnIndex("time");
            int goalsColIndex = c.getColumnIndex("goals");
            int hitChanceColIndex = c.getColumnIndex("hit_chance");
            int dotColIndex = c.getColumnIndex("dot");
            int dotDurationColIndex = c.getColumnIndex("dot_duration");
            int dotChanceColIndex = c.getColumnIndex("dot_chance");
            int healColIndex = c.getColumnIndex("heal");
            int healChanceColIndex = c.getColumnIndex("heal_chance");
            int healRangeColIndex = c.getColumnIndex("heal_range");
            int hotColIndex = c.getColumnIndex("hot");
            int hotDurationColIndex = c.getColumnIndex("hot_duration");
            int hotChanceColIndex = c.getColumnIndex("hot_chance");
            int curseChanceColIndex = c.getColumnIndex("curse_chance");
            int curseMarkerColIndex = c.getColumnIndex("curse_marker");
            int curseValueColIndex = c.getColumnIndex("curse_value");

            do {
                Log.d(TAG, "ID = " + c.getInt(idColIndex) +
                                ", damage_type = " + c.getString(typeColIndex) +
                                ", marker = " + c.getString(markerColIndex) +
                                ", image = " + c.getString(imageIdColIndex) +
                                ", requirements = " + c.getString(reqColIndex) +
                                ", damage = " + c.getInt(damageColIndex) +
                                ", base_exp = " + c.getInt(baseExpColIndex) +
                                ", exp = " + c.getInt(expColIndex) +
                                ", time = " + c.getInt(timeColIndex) +
                                ", goals = " + c.getInt(goalsColIndex)
                );

                Skill item = new Skill();
                item.setId(c.getInt(idColIndex));
                item.setDamageType(c.getString(typeColIndex));
                item.setMarker(c.getString(markerColIndex));
                // The display name is the string resource named after the marker; if no such
                // resource exists, getIdentifier returns 0 and getString throws
                // Resources.NotFoundException, ending the load.
                item.setName(ctx.getResources().getString(
                        ctx.getResources().getIdentifier(
                                c.getString(markerColIndex),
                                "string",
                                ctx.getPackageName()
                        ))
                );
                item.setImageId(c.getString(imageIdColIndex));
                // parse XML and put into list
                List<Requirement> reqList = Requirement.fromXML(c.getString(reqColIndex));
                item.setRequirements(reqList);
                item.setBaseDamage(c.getInt(damageColIndex));
                item.setDamageRange(c.getInt(damageRangeColIndex));
                item.setBaseExp(c.getInt(baseExpColIndex));
                item.setExp(c.getInt(expColIndex));
                item.setTime(c.getInt(timeColIndex));
                // This stored goal count is only provisional here: calculateGoals overwrites it in
                // memory from the requirements once all rows are read.
                item.setGoals(c.getInt(goalsColIndex));
                item.setHitChance(c.getInt(hitChanceColIndex));
                item.setDot(c.getInt(dotColIndex));
                item.setDotDuration(c.getInt(dotDurationColIndex));
                item.setDotChance(c.getInt(dotChanceColIndex));
                item.setHeal(c.getInt(healColIndex));
                item.setHealChance(c.getInt(healChanceColIndex));
                item.setHealRange(c.getInt(healRangeColIndex));
                item.setHot(c.getInt(hotColIndex));
                item.setHotDuration(c.getInt(hotDurationColIndex));
                item.setHotChance(c.getInt(hotChanceColIndex));
                item.setCurseChance(c.getInt(curseChanceColIndex));
                item.setCurseMarker(c.getString(curseMarkerColIndex));
                item.setCurseValue(c.getInt(curseValueColIndex));

                // Example: rows with types fire, ice, fire give the groups [fire skill 1, fire
                // skill 3] and [ice skill 2].
                boolean createNewList = true;
                for (List<Skill> list : mainList) {
                    // The first element stands for the whole group, since every list is created
                    // with one skill and only gains skills of the same type.
                    if (c.getString(typeColIndex).equals(list.get(0).getDamageType())) {
                        list.add(item);
                        createNewList = false;
                    }
                }
                if (createNewList) {
                    List<Skill> newList = new ArrayList<>();
                    newList.add(item);
                    mainList.add(newList);
                }

                // increase Player might
                Player.getInstance(ctx).increaseMight(item.getExp());

            } while (c.moveToNext());

            // reassign goals for all items
            calculateGoals(mainList);

            // calculate available skills of player
            calculateAvailableSkills(mainList);
        } else
            Log.d(TAG, "0 rows");

        c.close();
        dbHelper.close();
    }

    /**
     * Every skill's requirements are checked against the whole snapshot, so this runs only after
     * all rows are loaded; otherwise a requirement on a later row would count as unmet.
     */
    private void calculateGoals(List<List<Skill>> mainList) {
        for (List<Skill> list : mainList) {
            for (Skill skill : list) {
                skill.setGoals(0); // reset before recounting
                for (Requirement req : skill.getRequirements()) {
                    if (isRequirementDone(mainList, req)) {
                        skill.setGoals(skill.getGoals() + 1);
                    }
                }
            }
        }
    }

    /**
     * True when any skill has the requirement's marker (case ignored) at a level equal to or above
     * the one required, e.g. a requirement of level 3 is met by a skill at level 3 or 5.
     */
    private boolean isRequirementDone(List<List<Skill>> mainList, Requirement req) {
        boolean result = false;
        for (List<Skill> list : mainList) {
            for (Skill it : list) {
                if (req.getMarker().equalsIgnoreCase(it.getMarker()) &&
                        req.getLevel() <= it.getLevel()) {
                    result = true;
                }
            }
        }
        return result;
    }

    // skills which are satisfy requaremnets are called avaliable
    private void calculateAvailableSkills(List<List<Skill>> mainList) {
        for (List<Skill> list : mainList) {
            for (Skill skill : list) {
                // Example: a skill with two requirements of which one is met has goals 1; with a
                // threshold of 2 it stays out of the list.
                if (skill.getGoals() >= skill.getGoalsForUnlock()) {
                    availableSkills.add(skill);
                }
            }
        }
    }

    /**
     * Stores the skill's exp and stamps the time column with the current time in seconds since the
     * epoch, updating only the row with the skill's id.
     */
    public static void writeItemIntoBD(Context ctx, Skill item) {
        // writing into db
        Log.d(TAG, "writing into db. Id = " + item.getId() + ", exp = " + item.getExp()
                + ", time = " + System.currentTimeMillis() / 1000);
        DBHelper dbHelper = DBHelper.getHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put("exp", item.getExp());
        long time = System.currentTimeMillis() / 1000;
        cv.put("time", time);
        db.update(
                "skills_table",
                cv,
                "id = ?",
                new String[]{String.valueOf(item.getId())}
        );

        dbHelper.close(); // close connection
    }

    /**
     * Same time stamp as writeItemIntoBD, but exp in the table is left as it is.
     */
    public static void writeItemTimeIntoBD(Context ctx, Skill item) {
        DBHelper dbHelper = DBHelper.getHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        final long time = System.currentTimeMillis() / 1000;
        cv.put("time", time);
        db.update(
                "skills_table",
                cv,
                "id = ?",
                new String[]{String.valueOf(item.getId())}
        );
        dbHelper.close(); // close connection
    }

    /**
     * Builds a fresh Skill from the row whose id is kept under "working_id" in the "prefs"
     * preferences, defaulting to id 1, and syncs its exp into the snapshot.
     */
    public Skill readCurrentItemFromBD(Context ctx) {
        // reading curr item from DB
        DBHelper dbHelper = DBHelper.getHelper(ctx);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SharedPreferences sPref = ctx.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        Cursor c = db.query(
                "skills_table",
                null,
                "id = ?",
                new String[]{String.valueOf(sPref.getInt("working_id", 1))},
                null, null, null, null
        );
        int idColIndex = c.getColumnIndex("id");
        int typeColIndex = c.getColumnIndex("damage_type");
        int markerColIndex = c.getColumnIndex("marker");
        int imageIdColIndex = c.getColumnIndex("image");
        int reqColIndex = c.getColumnIndex("requirements");
        int damageColIndex = c.getColumnIndex("damage");
        int damageRangeColIndex = c.getColumnIndex("damage_range");
        int baseExpColIndex = c.getColumnIndex("base_exp");
        int expColIndex = c.getColumnIndex("exp");
        int timeColIndex = c.getColumnIndex("time");
        int goalsColIndex = c.getColumnIndex("goals");
        int hitChanceColIndex = c.getColumnIndex("hit_chance");
        int dotColIndex = c.getColumnIndex("dot");
        int dotDurationColIndex = c.getColumnIndex("dot_duration");
        int dotChanceColIndex = c.getColumnIndex("dot_chance");
        int healColIndex = c.getColumnIndex("heal");
        int healChanceColIndex = c.getColumnIndex("heal_chance");
        int healRangeColIndex = c.getColumnIndex("heal_range");
        int hotColIndex = c.getColumnIndex("hot");
        int hotDurationColIndex = c.getColumnIndex("hot_duration");
        int hotChanceColIndex = c.getColumnIndex("hot_chance");
        int curseChanceColIndex = c.getColumnIndex("curse_chance");
        int curseMarkerColIndex = c.getColumnIndex("curse_marker");
        int curseValueColIndex = c.getColumnIndex("curse_value");

        // The row is assumed to exist; the getters below read from whatever position the cursor
        // holds after this call.
        c.moveToFirst();
        Log.d(TAG, "ID = " + c.getInt(idColIndex) +
                        ", damage_type = " + c.getString(typeColIndex) +
                        ", marker = " + c.getString(markerColIndex) +
                        ", image = " + c.getString(imageIdColIndex) +
                        ", requirements = " + c.getString(reqColIndex) +
                        ", damage = " + c.getInt(damageColIndex) +
                        ", base_exp = " + c.getInt(baseExpColIndex) +
                        ", exp = " + c.getInt(expColIndex) +
                        ", time = " + c.getInt(timeColIndex) +
                        ", goals = " + c.getInt(goalsColIndex)
        );

        Skill item = new Skill();
        item.setId(c.getInt(idColIndex));
        item.setDamageType(c.getString(typeColIndex));
        item.setMarker(c.getString(markerColIndex));
        item.setName(ctx.getResources().getString(
                ctx.getResources().getIdentifier(
                        c.getString(markerColIndex),
                        "string",
                        ctx.getPackageName()
                ))
        );
        item.setImageId(c.getString(imageIdColIndex));
        // parse XML and put into list
        List<Requirement> reqList = Requirement.fromXML(c.getString(reqColIndex));
        item.setRequirements(reqList);
        item.setBaseDamage(c.getInt(damageColIndex));
        item.setDamageRange(c.getInt(damageRangeColIndex));
        item.setBaseExp(c.getInt(baseExpColIndex));
        item.setExp(c.getInt(expColIndex));
        item.setTime(c.getInt(timeColIndex));
        item.setGoals(c.getInt(goalsColIndex));
        item.setHitChance(c.getInt(hitChanceColIndex));
        item.setDot(c.getInt(dotColIndex));
        item.setDotDuration(c.getInt(dotDurationColIndex));
        item.setDotChance(c.getInt(dotChanceColIndex));
        item.setHeal(c.getInt(healColIndex));
        item.setHealChance(c.getInt(healChanceColIndex));
        item.setHealRange(c.getInt(healRangeColIndex));
        item.setHot(c.getInt(hotColIndex));
        item.setHotDuration(c.getInt(hotDurationColIndex));
        item.setHotChance(c.getInt(hotChanceColIndex));
        item.setCurseChance(c.getInt(curseChanceColIndex));
        item.setCurseMarker(c.getString(curseMarkerColIndex));
        item.setCurseValue(c.getInt(curseValueColIndex));

        c.close();

        // Side effect of reading: matching snapshot skills take this exp and their rows are
        // written back, which also refreshes their time column.
        updateDataBaseSnapshotExp(ctx, item);

        return item;
    }

    /**
     * The index is a group position in mainList, not a database id; an index past the number of
     * damage types throws IndexOutOfBoundsException.
     */
    public List<Skill> getTrainingList(int trainingStateId) {
        return mainList.get(trainingStateId);
    }

    /**
     * Returns the live list, so callers see later reloads and goal changes.
     */
    public List<List<Skill>> getMainList() {
        return mainList;
    }

    public List<Skill> getAvailableSkills() {
        return availableSkills;
    }

    /**
     * Counts a goal for every skill holding a requirement that names item's marker at exactly
     * item's current level. At any other level nothing changes.
     */
    public void checkNewItemAvailable(final Context context, final Skill item) {
        // For each skill, each of its requirements that names item's marker at item's level adds
        // one goal in the table and one in memory; two such requirements on one skill add two.
        Thread goalsIncreaserThread = new Thread(new Runnable() {
            public void run() {
                for (List<Skill> list : mainList) {
                    for (Skill mainListItem : list) {
                        for (Requirement req : mainListItem.getRequirements()) {
                            Log.d(TAG, "requirement.getMarker() = " + req.getMarker() + " "
                                    + req.getLevel() + " lvl"
                                    + ", item.getMarker() = " + item.getMarker() + " "
                                    + item.getLevel() + " lvl");
                            if (req.getMarker().equalsIgnoreCase(item.getMarker()) &&
                                    req.getLevel() == item.getLevel()) {
                                Log.d(TAG, "Increase goal of item " + mainListItem.getName()
                                        + " to " + mainListItem.getGoals() + "1" + "/"
                                        + mainListItem.getGoalsForUnlock());
                                // The table row is found by the dependent skill's marker, while
                                // the in-memory update below finds it by id.
                                increaseGoalsInDb(context, mainListItem);

                                // increase goals at main DB in app memory
                                increaseGoalsInDBSandUpdate(mainListItem);
                            }
                        }
                    }
                }
            }
        });
        // Run on the caller's thread: the helper it closes is the one the caller goes on using.
        goalsIncreaserThread.run();
    }

    /**
     * Copies item's exp onto each snapshot skill with the same id and persists it; item itself may
     * be a separate object, as readCurrentItemFromBD passes a freshly built one.
     */
    public void updateDataBaseSnapshotExp(Context context, Skill item) {
        // update EXP in DB sand list
        for (List<Skill> list : mainList) {
            for (Skill it : list) {
                if (it.getId() == item.getId()) {
                    Log.d(TAG, "Updating exp of item " + it.getName() + " from " + it.getExp() + " to " + item.getExp());
                    it.setExp(item.getExp());
                    DataBaseSnapShot.writeItemIntoBD(context, it);
                }
            }
        }

        // The available list is updated as well so that any Skill object it holds with this id
        // carries the new exp.
        for (Skill availableSkill : availableSkills) {
            if (availableSkill.getId() == item.getId()) {
                availableSkill.setExp(item.getExp());
            }
        }
    }

    /**
     * Increments the stored goal count by one for rows with the skill's marker; nothing is written
     * when no row matches.
     */
    private void increaseGoalsInDb(Context context, Skill item) {
        DBHelper dbHelper = DBHelper.getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Locking on the database object serialises the read and the write below with other code
        // that locks the same object.
        synchronized (db) {
            Cursor c = db.query(
                    "skills_table",
                    null,
                    "marker = ?",
                    new String[]{item.getMarker()},
                    null, null, null, null
            );

            // update goals
            if (c.moveToFirst()) {
                int goalsColIndex = c.getColumnIndex("goals");
                int goals = c.getInt(goalsColIndex);
                ContentValues cv = new ContentValues();
                // The value is read from the first matching row and written to every row with that
                // marker; e.g. stored goals 2 become 3.
                cv.put("goals", ++goals);
                int updatedRows = db.update(
                        "skills_table",
                        cv,
                        "marker = ?",
                        new String[]{item.getMarker()}
                );
                Log.d(TAG, "updated rows count = " + updatedRows);
            }
            c.close();
        }

        dbHelper.close();
    }

    /**
     * Adds one goal to the snapshot skill with the same id and moves it into the available list
     * once the threshold is reached.
     */
    private void increaseGoalsInDBSandUpdate(Skill item) {
        for (List<Skill> list : mainList) {
            for (Skill it : list) {
                if (it.getId() == item.getId()) {
                    it.setGoals(it.getGoals() + 1);
                    // Example: goals 1 with a threshold of 2 become 2 here, so the skill is added
                    // to the available list.
                    if (it.getGoals() >= it.getGoalsForUnlock()) {
                        availableSkills.add(it);
                    }
                }
            }
        }
    }

    /**
     * Sum of the levels of every skill in the snapshot; 0 when nothing is loaded.
     */
    public int getPlayerMight() {
        int result = 0;
        for (List<Skill> list : mainList) {
            for (Skill skill : list) {
                result += skill.getLevel();
            }
        }
        return result;
    }
}
