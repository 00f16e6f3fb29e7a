/*
 * Tests the quest flow from outside: events go in through Quests' on… methods, Inventory.addLoot
 * and CurrentState.increaseExp, and the results are read back from Quest.getStatus, the rows of
 * quests_table, the stored "…_status" preference and the gold and bonus counts. As asserted here,
 * status 1 goes with a quest not yet appeared, 2 with an open quest and 3 with a completed one.
 * launch() builds the singletons in the order MainActivity uses, and freshInstall() is called
 * between runs to show which progress survives in storage.
 */
package com.torrano.levelup;

import android.database.DatabaseUtils;

import com.torrano.levelup.models.Equipment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Quest;
import com.torrano.levelup.models.QuestRequirement;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Quests opened, advanced and completed through Quests, Inventory and CurrentState. */
public class QuestsTest extends AppTestCase {

    @Test
    public void killsAndFindsCompleteQuestsPayBountiesAndOpenTheNextQuest() throws Exception {
        // Two rats keep quest_rats open; a spider counts for nothing because no open quest asks
        // for spiders yet.
        Quests quests = launch();
        quests.onMonsterKilled(app, "monster_rat");
        quests.onMonsterKilled(app, "monster_spider");       // no open quest asks for spiders yet
        quests.onMonsterKilled(app, "monster_rat");
        assertEquals(2, status("quest_rats"));
        freshInstall();                                      // kill counts are stored per kill
        // After freshInstall the saved kills still count, so the third rat completes the quest.
        quests = launch();
        quests.onMonsterKilled(app, "monster_rat");
        assertEquals(3, status("quest_rats"));
        assertEquals(3, prefs().getInt("quest_rats_status", 0));
        // Completion writes status 3 to preferences, deletes the quest's rows from quests_table
        // and pays the 50-gold bounty.
        assertEquals(0, rows("quest_marker = 'quest_rats'"));
        assertEquals(50, Inventory.getInstance(app).getGold(app));

        // quest_cellar appears after quest_rats and asks two things: both must be done
        assertEquals(2, status("quest_cellar"));
        assertEquals(2, quest("quest_cellar").getCompleteReqs().size());
        assertEquals(2, rows("quest_marker = 'quest_cellar' and requirement_type = 2"));
        quests.onMonsterKilled(app, "monster_spider");
        quests.onMonsterKilled(app, "monster_spider");
        assertEquals(2, status("quest_cellar"));
        // Three bones leave quest_cellar open; two more reach the total that, together with the
        // spiders, completes it.
        Inventory.getInstance(app).addLoot(app, CoreRulesTest.items("bone", 3));
        assertEquals(2, status("quest_cellar"));
        Inventory.getInstance(app).addLoot(app, CoreRulesTest.items("bone", 2));
        assertEquals(3, status("quest_cellar"));
        // 150 is the 50 gold from quest_rats plus 100 from quest_cellar.
        assertEquals(150, Inventory.getInstance(app).getGold(app));
    }

    @Test
    public void openQuestsAreSavedOnFirstLaunchAndNotSetUpAgainAfterRestart() throws Exception {
        launch();
        // Counts every stored row so that a second availability check can be shown to add none.
        long stored = rows(null);
        assertEquals(2, prefs().getInt("quest_training_status", 0));
        freshInstall();
        launch();
        assertEquals(2, status("quest_training"));
        Quests.getInstance(app).checkAllQuestForAvailability(app);
        assertEquals(stored, rows(null));
        // Only one requirement row for quest_training remains after the relaunch and the check.
        assertEquals(1, rows("quest_marker = 'quest_training'"));
    }

    @Test
    public void skillLevelAtOrAboveTheAskedOneCompletesTheTrainingQuest() {
        Quests quests = launch();
        quests.onSkillUpgraded(app, "skill_sword", 1);
        quests.onSkillUpgraded(app, "skill_club", 2);
        // Sword level 1 is below the level asked for, and the club level is irrelevant, so the
        // quest stays open.
        assertEquals(2, status("quest_training"));

        CurrentState state = CurrentState.getInstance(app);  // trains skill_sword
        // 131 exp jump level 0 to level 3 in one call, which passes the asked level 2.
        state.increaseExp(131);                              // 0 -> level 3 at once (asked: 2)
        assertEquals(3, state.getCurrentLevel());
        assertEquals(3, status("quest_training"));
        assertEquals(30, Inventory.getInstance(app).getGold(app));
        assertEquals(4, bonus("exp_potion_1").getCount());  // 3 at start + bounty
        assertEquals(2, status("quest_smith"));              // appears after quest_training

        // quest_smith: blade upgraded to level 1 (as UpgradeDialogFragment reports it) and a potion used
        int newBladeLevel = Equipment.fromXML(app, R.xml.equipment).get(0)
                .getEquipmentParameterses().get(0).getLevel() + 1;
        quests.onEquipmentUpgraded(app, "blade", newBladeLevel);
        // The upgrade alone leaves quest_smith open; using the potion meets its second
        // requirement.
        assertEquals(2, status("quest_smith"));
        quests.onBonusUsed(app, "exp_potion_1");
        assertEquals(3, status("quest_smith"));
        assertEquals(2, bonus("pot_heal").getCount());

        // -1 asks for any level; "any" matches any skill
        QuestRequirement anyLevel = new QuestRequirement();
        anyLevel.setQuestMarker("quest_forest");
        anyLevel.setRequirementType(2);
        anyLevel.setType("skill");
        anyLevel.setMarker("any");
        anyLevel.setInteger1(-1);
        QuestRequirement waiting = new QuestRequirement();
        waiting.setQuestMarker("quest_forest");
        waiting.setRequirementType(2);
        waiting.setType("monster");
        waiting.setMarker("monster_wolf");
        // The requirements are appended to the live list that Quests returns, so the next event
        // checks them too.
        quests.getQuestRequirements(app).addAll(Arrays.asList(anyLevel, waiting));
        quests.onSkillUpgraded(app, "skill_bow", 1);
        assertTrue(anyLevel.isBoolean1());
        // The met requirement is removed from the list, while the unmet wolf requirement stays in
        // it.
        assertFalse(quests.getQuestRequirements(app).contains(anyLevel));
    }

    @Test
    public void appearingRequirementsGateQuestsAndUnknownTypesBlock() {
        Quests quests = launch();
        Quest odd = new Quest();
        odd.setMarker("quest_odd");
        QuestRequirement unknown = new QuestRequirement();
        unknown.setType("weather");
        unknown.setMarker("rain");
        odd.setAppearingReqs(new ArrayList<>(Arrays.asList(unknown)));
        odd.setCompleteReqs(new ArrayList<QuestRequirement>());
        odd.setBounty(new ArrayList<Item>());
        // A quest whose appearing requirement has an unknown type is added directly to the list.
        quests.getAllQuests().add(odd);

        quests.checkAllQuestForAvailability(app);
        assertEquals(1, status("quest_forest"));             // forest locked
        prefs().edit().putBoolean("forest_unlocked", true).putInt("blade_level", 1).commit();
        // Setting forest_unlocked and blade_level is what lets quest_forest appear on this second
        // check.
        quests.checkAllQuestForAvailability(app);
        assertEquals(2, status("quest_forest"));
        assertEquals(1, rows("quest_marker = 'quest_forest' and requirement_type = 2"));
        // The unknown "weather" requirement never counts as met, so quest_odd stays at status 1.
        assertEquals(1, odd.getStatus(app));
        assertEquals(1, status("quest_smith"));              // quest_training not finished
        assertEquals(1, status("quest_cellar"));
    }

    // --- helpers ---

    /** What MainActivity.onCreate sets up before anything else. */
    private Quests launch() {
        DataBaseSnapShot.getInstance(app);
        Inventory.getInstance(app);
        return Quests.getInstance(app);
    }

    private long rows(String where) {
        // A null filter counts every row in quests_table.
        return DatabaseUtils.queryNumEntries(DBHelper.getHelper(app).getWritableDatabase(), "quests_table", where);
    }

    private Quest quest(String marker) {
        for (Quest q : Quests.getInstance(app).getAllQuests()) if (q.getMarker().equals(marker)) return q;
        throw new AssertionError("no quest " + marker);
    }

    private int status(String marker) {
        return quest(marker).getStatus(app);
    }

    private Item bonus(String marker) {
        for (Item i : Inventory.getInstance(app).getBonuses()) if (i.getMarker().equals(marker)) return i;
        throw new AssertionError("no bonus " + marker);
    }
}
