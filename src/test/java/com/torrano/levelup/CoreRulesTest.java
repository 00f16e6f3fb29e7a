/*
 * Exercises the game's rules directly through its model and singleton classes, without driving any
 * screen. It covers first-launch seeding of tables and preferences, skill levelling and unlocking,
 * loot and the bag limit, energy and its regain, combat damage and defeat, equipment bonuses, heal
 * over time, gold, and requirement parsing. Every test starts from the fresh install set up in
 * AppTestCase, and calling freshInstall again mid-test rebuilds the singletons from the same
 * database and preferences to check what survives a restart. The private helpers find skills and
 * items by marker in the live singletons, so changing them changes game state, and they count rows
 * straight in the database.
 */
package com.torrano.levelup;

import android.database.DatabaseUtils;

import com.pixplicity.easyprefs.library.Prefs;
import com.torrano.levelup.dialogs.SkillInfoDialogFragment;
import com.torrano.levelup.models.Equipment;
import com.torrano.levelup.models.EquipmentParameters;
import com.torrano.levelup.models.ExpPotion;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Monster;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Requirement;
import com.torrano.levelup.models.Skill;
import com.torrano.levelup.models.SmthOnTime;
import com.torrano.levelup.models.Trophy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The game core through its own classes: seeding, levels, loot, energy, fights, equipment. */
public class CoreRulesTest extends AppTestCase {

    @Test
    public void firstLaunchSeedsSkillsItemsQuestsAndTrophies() {
        // Getting the helper creates and seeds the tables on first use; every count below depends
        // on this call coming first.
        DBHelper.getHelper(app);
        assertEquals(7, rows("skills_table", null));
        assertEquals(11, rows("items_table", null));
        // appearing requirements of quest_cellar, quest_smith, quest_forest + complete ones of
        // the two quests that open at once
        assertEquals(5, rows("quests_table", null));
        assertEquals(2, rows("quests_table", "requirement_type = 2"));
        // Both quests that open at once start with status 2 in preferences.
        assertEquals(2, prefs().getInt("quest_training_status", 0));
        assertEquals(2, prefs().getInt("quest_rats_status", 0));
        assertFalse(prefs().contains("quest_cellar_status"));       // waits for quest_rats
        assertTrue(prefs().getBoolean("cellar_unlocked", false));

        // Training starts on skill_sword, and only sword, club and bow are available at first, in
        // that order.
        assertEquals("skill_sword", CurrentState.getInstance(app).getCurrentItem().getMarker());
        List<String> available = new ArrayList<>();
        for (Skill s : DataBaseSnapShot.getInstance(app).getAvailableSkills()) available.add(s.getMarker());
        assertEquals(Arrays.asList("skill_sword", "skill_club", "skill_bow"), available);
        // Reading the database again must not append another copy of the available skills, so the
        // count stays 3 instead of growing to 6.
        DataBaseSnapShot.getInstance(app).initFromDB(app);           // a reload lists each once
        assertEquals(3, DataBaseSnapShot.getInstance(app).getAvailableSkills().size());
        assertEquals(2, skill("skill_light").getGoalsForUnlock());

        Item potion = bonus("exp_potion_1");
        assertTrue(potion instanceof ExpPotion);
        // Only the first potion tier is loaded as an ExpPotion holding the start_exp_potions_count
        // resource; the next tier starts at zero.
        assertEquals(app.getResources().getInteger(R.integer.start_exp_potions_count), potion.getCount());
        assertEquals(0, bonus("exp_potion_2").getCount());

        List<Trophy> trophies = Inventory.getInstance(app).getTrophies(app);
        // Three trophies, the first being trophy_cellar at level 0.
        assertEquals(3, trophies.size());
        assertEquals("trophy_cellar", trophies.get(0).getMarker());
        assertEquals(0, trophies.get(0).getLevel());
    }

    @Test
    public void reachingTheRequiredLevelUnlocksASkillAndSurvivesRestart() throws Exception {
        // A Skill created with new has no base exp, like one parsed without it. getLevel runs on a
        // daemon thread with a five-second join, so a call that does not return fails the test
        // instead of hanging it, and the daemon flag lets the JVM exit anyway.
        final Skill noBaseExp = new Skill();                  // a skill parsed without base_exp
        noBaseExp.setExp(50);
        Thread levelling = new Thread(new Runnable() {
            public void run() { noBaseExp.getLevel(); }
        });
        levelling.setDaemon(true);
        levelling.start();
        levelling.join(5000);
        assertFalse("getLevel without base exp never ends", levelling.isAlive());
        assertEquals(0, noBaseExp.getLevel());

        CurrentState state = CurrentState.getInstance(app);
        Skill club = skill("skill_club");
        // With club as the training item, increaseExp below goes to it and its level drives the
        // unlock check.
        state.setNewTrainingItem(club);
        // load what the main thread would touch, so only the unlock thread uses the database
        Quests.getInstance(app).getQuestRequirements(app);
        Inventory.getInstance(app);
        assertFalse(isAvailable("skill_ice"));

        state.increaseExp(30);                        // base exp 30: not above it, level 0
        assertEquals(0, state.getCurrentLevel());
        state.increaseExp(58);                        // 88 > 30 + 57: level 2, skill_ice asks club 2
        assertEquals(2, state.getCurrentLevel());
        assertEquals(2, club.getLevel());
        // The unlock appears from another thread, so the test polls up to 100 times at 20 ms,
        // about two seconds, before asserting.
        for (int i = 0; i < 100 && !isAvailable("skill_ice"); i++) Thread.sleep(20);
        assertTrue(isAvailable("skill_ice"));

        // After the simulated restart the singletons are rebuilt from the database, so the 88 exp
        // and the unlocked skill_ice must have been written there.
        freshInstall();
        assertEquals(88, skill("skill_club").getExp());
        assertTrue(isAvailable("skill_ice"));
    }

    @Test
    public void lootFillsTheBagAndMergesIntoTheInventory() {
        Player player = Player.getInstance(app);
        // The bag holds two stacks here. Bone 2 and bone 1 merge into one stack of 3, pelt takes
        // the second slot, and ruby finds no room and is returned as oversize. The exp potions
        // bypass the bag and go straight to the inventory bonuses and their row.
        ArrayList<Item> oversize = player.addLoot(app, items("bone", 2, "pelt", 1, "ruby", 1,
                "bone", 1, "exp_potion_1", 2));
        assertEquals(1, oversize.size());
        assertEquals("ruby", oversize.get(0).getMarker());
        assertEquals(2, player.getLoot().size());
        assertEquals(3, player.getLoot().get(0).getCount());          // bones stacked
        assertEquals(5, bonus("exp_potion_1").getCount());            // 3 at start + 2, not in the bag
        assertEquals(5, itemCountInDb("exp_potion_1"));

        // The Player reads max_items_in_bag only in reloadMaxItemsInBag, so the preference alone
        // would change nothing; with three slots the returned ruby fits.
        prefs().edit().putInt("max_items_in_bag", 3).commit();
        player.reloadMaxItemsInBag(app);
        assertTrue(player.addLoot(app, oversize).isEmpty());

        Inventory inventory = Inventory.getInstance(app);
        // Moving the bag into the inventory merges counts into the existing rows. The bag's 3
        // bones plus 1 more give 4, and ruby is stored, while gold goes to the gold total kept in
        // preferences rather than to an item row.
        inventory.addLoot(app, player.getLoot());
        inventory.addLoot(app, items("gold", 25, "bone", 1));
        assertEquals(4, item("bone").getCount());
        assertEquals(4, itemCountInDb("bone"));
        assertEquals(1, itemCountInDb("ruby"));
        assertEquals(25, inventory.getGold(app));
        assertEquals(25, prefs().getInt("gold", 0));
    }

    @Test
    public void energyIsSpentRegainedByTicksAndByTimeAwayUpToFive() throws Exception {
        Energy energy = Energy.getInstance(app);
        assertEquals(5, energy.getEnergy());
        final int[] spends = {0};
        energy.setOnEnergyChangedListener(new Energy.OnEnergyChangedListener() {
            public void onEnergyChanged(int e) { }
            public void onCooldownChanged(int c) { }
            public void onEnergyFull() { }
            public void onEnergySpend() { spends[0]++; }
        });
        // Six spends from 5 stop the energy at 0, yet the listener hears all six, and the saved
        // value under ENERGY_KEY is 0.
        for (int i = 0; i < 6; i++) energy.spendEnergy();
        assertEquals(0, energy.getEnergy());
        assertEquals(6, spends[0]);
        assertEquals(0, prefs().getInt(Energy.ENERGY_KEY, -1));

        // A point comes back only on the 300th decreadeCooldown tick, after which the cooldown is
        // set back to 300.
        for (int i = 0; i < 299; i++) energy.decreadeCooldown();
        assertEquals(0, energy.getEnergy());
        energy.decreadeCooldown();
        assertEquals(1, energy.getEnergy());
        assertEquals(300, energy.getCooldown());

        // The timestamp is three whole 300000 ms periods plus 10 s in the past, and the rebuilt
        // Energy reports 4; the extra 10 s is less than a period. An hour away is twelve periods
        // and is capped at 5.
        Prefs.putLong(Energy.ENERGY_TIMESTAMP_KEY, System.currentTimeMillis() - 3 * 300_000L - 10_000L);
        freshInstall();
        assertEquals(4, Energy.getInstance(app).getEnergy());
        Prefs.putLong(Energy.ENERGY_TIMESTAMP_KEY, System.currentTimeMillis() - 3_600_000L);
        freshInstall();
        assertEquals(5, Energy.getInstance(app).getEnergy());
    }

    @Test
    public void monsterAndPlayerTakeDamageAndFallAtZero() {
        // as MonsterFragment.setupMonster builds a stage 0 monster
        Monster spider = Monster.fromXML(app, app.getResources().getIdentifier("monster_spider", "xml", app.getPackageName()));
        // The coefficient is 1.1 to the power of the stage, so 1.0 at stage 0. HP is filled
        // explicitly because the tests below start from full HP.
        spider.setMightCoefficient(Math.pow(1.1, 0));
        spider.setCurrentHP(spider.getMaxHp());
        assertEquals(30, spider.getCurrentHP());
        assertEquals(4, spider.getFullDrop().size());
        final List<Object> defeated = new ArrayList<>();
        OnDefeatListener listener = new OnDefeatListener() {
            public void onDefeat(Class stageClass, Monster monster) { defeated.add(stageClass); }
        };
        spider.setOnDefeatListener(listener);

        spider.takeDamageWith(skill("skill_club"), 0, 1.0);   // weak: 6 * 1.25 - 1 defence = 6
        assertEquals(24, spider.getCurrentHP());
        spider.takeDamageWith(skill("skill_bow"), 0, 1.0);    // strong: 5 * 0.75 - 1 = 2
        assertEquals(22, spider.getCurrentHP());
        spider.takeDamageWith(skill("skill_sword"), 0, 1.0);  // plain: 5 - 1 = 4
        assertEquals(18, spider.getCurrentHP());
        assertTrue(defeated.isEmpty());
        // 18 damage on 18 HP reaches exactly 0 and fires the listener once with Monster.class.
        spider.takeDamage(18);
        assertEquals(0, spider.getCurrentHP());
        assertEquals(Arrays.<Object>asList(Monster.class), defeated);

        prefs().edit().putInt("armor_level", 1).commit();     // defence 2, hp 10
        Player player = Player.newInstance(app);
        assertEquals(20, player.getMaxHP());
        player.setOnDefeatListener(listener);
        // A stunned monster deals no damage, so HP stays at the maximum of 20.
        spider.setStunned(true);
        player.takeDamage(spider);
        assertEquals(20, player.getCurrentHP());
        spider.setStunned(false);
        player.takeDamage(spider);                            // 6 attack - 2 defence
        assertEquals(16, player.getCurrentHP());
        // Hits until the player's defeat is recorded, at most ten times. At 4 damage a hit, 16 HP
        // takes four hits, HP stops at 0, and Player.class is the second entry.
        for (int i = 0; i < 10 && defeated.size() < 2; i++) player.takeDamage(spider);
        assertEquals(0, player.getCurrentHP());
        assertEquals(Player.class, defeated.get(1));

        defeated.clear();
        // At 4 HP the sword's 5 - 1 defence = 4 reaches exactly 0, so any second report of the
        // defeat would show up in the list.
        spider.setCurrentHP(4);
        spider.takeDamageWith(skill("skill_sword"), 0, 1.0);  // a killing hit is one defeat
        assertEquals(Arrays.<Object>asList(Monster.class), defeated);

        // Every buff ticks in the round one of them ends: 1 + 2 HP, and only the first goes.
        spider.setCurrentHP(30);
        // Two damage-over-time effects: 1 HP for 1 round and 2 HP for 3 rounds. A blow factor of
        // 0.0 leaves only the ticks: 1 + 2 takes 30 to 27, then only the long effect remains, so
        // 27 goes to 25.
        spider.addSot(dot("short", 1, 1));
        spider.addSot(dot("long", 2, 3));
        spider.takeDamageWith(skill("skill_bow"), 0, 0.0);    // the blow itself deals nothing
        assertEquals(27, spider.getCurrentHP());
        spider.takeDamageWith(skill("skill_bow"), 0, 0.0);
        assertEquals(25, spider.getCurrentHP());
    }

    @Test
    public void equipmentParametersCarryTheirLevelAndFeedThePlayer() {
        // equipment.xml gives three pieces of equipment, each with three levels whose getLevel
        // equals its index from 0.
        List<Equipment> all = Equipment.fromXML(app, R.xml.equipment);
        assertEquals(3, all.size());
        for (Equipment equipment : all) {
            List<EquipmentParameters> levels = equipment.getEquipmentParameterses();
            assertEquals(3, levels.size());
            for (int i = 0; i < levels.size(); i++) assertEquals(i, levels.get(i).getLevel());
        }
        // The first equipment's level 1 has attack 6, and its second requirement is 5 pelts.
        EquipmentParameters blade2 = all.get(0).getEquipmentParameterses().get(1);
        assertEquals(6, blade2.getAttack());
        assertEquals("pelt", blade2.getRequirements().get(1).getMarker());
        assertEquals(5, blade2.getRequirements().get(1).getCount());

        // Player.newInstance reads these levels from preferences, giving an attack bonus of 6, an
        // HP bonus of 30 and 40 percent monster detection.
        prefs().edit().putInt("blade_level", 2).putInt("amulet_level", 1).putInt("amulet_enhance", 1).commit();
        Player player = Player.newInstance(app);
        assertEquals(6, player.getAttackBonus());
        assertEquals(30, player.getHpBonus());
        assertEquals(40, player.getMonsterDetectPercent());
        int might = player.getMight();
        // Raising might recomputes max HP as might × 10 plus the HP bonus and fills current HP to
        // it.
        player.increaseMight(2);
        assertEquals(might + 2, player.getMight());
        assertEquals((might + 2) * 10 + 30, player.getMaxHP());  // as newInstance counts HP
        assertEquals(player.getMaxHP(), player.getCurrentHP());
    }

    @Test
    public void refreshedHealOverTimeKeepsItsOwnDurationAndEnds() {
        Skill light = skill("skill_light");                  // hot 4 for 3 rounds, no dot
        assertEquals(0, light.getDotDuration());
        // The chances are forced so that every use applies heal over time and never a direct heal.
        // takeDamage from a stunned monster then only advances the buffs by one round.
        light.setHotChance(100);
        light.setHealChance(0);
        Player player = Player.getInstance(app);
        Monster stunned = new Monster();
        stunned.setStunned(true);

        player.takeBuffsWith(light);
        player.takeDamage(stunned);
        // Using the skill again while the heal is running keeps a single buff with duration 3. It
        // survives two more rounds and is gone after the third.
        player.takeBuffsWith(light);                         // refresh while running
        assertEquals(1, player.getBuffs().size());
        SmthOnTime hot = player.getBuffs().get(0);
        assertEquals(3, hot.getDuration());
        player.takeDamage(stunned);
        player.takeDamage(stunned);
        assertEquals(1, player.getBuffs().size());
        player.takeDamage(stunned);
        assertTrue(player.getBuffs().isEmpty());
    }

    @Test
    public void skillInfoDialogLeavesTheSnapshotSkillRequirements() {
        Skill fire = skill("skill_fire");
        // Building the dialog writes the skill's requirements into the skill_key argument. The
        // snapshot skill must still hold one requirement, skill_sword, afterwards.
        SkillInfoDialogFragment dialog = SkillInfoDialogFragment.newInstance(fire);
        assertTrue(dialog.getArguments().getString("skill_key").contains("skill_sword"));
        assertEquals(1, fire.getGoalsForUnlock());
        assertEquals("skill_sword", fire.getRequirements().get(0).getMarker());
    }

    @Test
    public void goldIsKeptAcrossRestartAndCanBeSpentToZero() throws Exception {
        Inventory.getInstance(app).addGold(40, app);
        // addGold saves the total under "gold", so the rebuilt Inventory, which starts at 0 in
        // memory, reads 40 back.
        freshInstall();                                      // 0 in memory: read from prefs
        Inventory inventory = Inventory.getInstance(app);
        assertEquals(40, inventory.getGold(app));
        inventory.addGold(-40, app);                         // e.g. an upgrade costing all the gold
        assertEquals(0, inventory.getGold(app));
        // The -1 default shows that 0 was actually written, not just a missing key.
        assertEquals(0, prefs().getInt("gold", -1));
    }

    @Test
    public void requirementParsingOfEmptyAndListedRequirements() {
        // fromXML returns an empty list for null, the empty string and an empty serialized list,
        // and requirementsArrayListFromString returns one for text that is not JSON. The round
        // trip keeps order, markers and levels.
        assertTrue(Requirement.fromXML(null).isEmpty());
        assertTrue(Requirement.fromXML("").isEmpty());
        assertTrue(Requirement.requirementsArrayListFromString("not json").isEmpty());
        assertTrue(Requirement.fromXML(Requirement.toXML(new ArrayList<Requirement>())).isEmpty());
        List<Requirement> two = Requirement.fromXML(Requirement.toXML(Arrays.asList(
                new Requirement("skill_fire", 2), new Requirement("skill_ice", 1))));
        assertEquals(2, two.size());
        assertEquals("skill_fire", two.get(0).getMarker());
        assertEquals(2, two.get(0).getLevel());
        assertEquals("skill_ice", two.get(1).getMarker());
        assertEquals(1, two.get(1).getLevel());
    }

    // --- helpers ---

    private long rows(String table, String where) {
        // A null where clause counts every row of the table.
        return DatabaseUtils.queryNumEntries(DBHelper.getHelper(app).getWritableDatabase(), table, where);
    }

    private long itemCountInDb(String marker) {
        // The column name is double-quoted, so SQL reads it as an identifier; longForQuery fails
        // when no row matches.
        return DatabaseUtils.longForQuery(DBHelper.getHelper(app).getWritableDatabase(),
                "select \"count\" from items_table where marker = ?", new String[]{marker});
    }

    private Skill skill(String marker) {
        // Searches every group of the snapshot's main list and returns the live object, so
        // changing it, as setHotChance does, changes the game's own skill.
        for (List<Skill> group : DataBaseSnapShot.getInstance(app).getMainList())
            for (Skill s : group) if (s.getMarker().equals(marker)) return s;
        throw new AssertionError("no skill " + marker);
    }

    private boolean isAvailable(String marker) {
        // Iterates over a copy because the unlock thread may change the list while it is being
        // read.
        for (Skill s : new ArrayList<>(DataBaseSnapShot.getInstance(app).getAvailableSkills()))
            if (s.getMarker().equals(marker)) return true;
        return false;
    }

    private Item bonus(String marker) {
        for (Item i : Inventory.getInstance(app).getBonuses()) if (i.getMarker().equals(marker)) return i;
        throw new AssertionError("no bonus " + marker);
    }

    private Item item(String marker) {
        for (Item i : Inventory.getInstance(app).getItems()) if (i.getMarker().equals(marker)) return i;
        throw new AssertionError("no item " + marker);
    }

    private static SmthOnTime dot(String marker, int damage, int rounds) {
        SmthOnTime dot = new SmthOnTime();
        dot.setMarker(marker);
        // Damage is stored as a negative HP change; the effect's marker only tells the two apart.
        dot.setHpChange(-damage);
        dot.setDuration(rounds);
        return dot;
    }

    /** Pairs of marker and count. */
    static ArrayList<Item> items(Object... markerCount) {
        // Arguments alternate marker and Integer count, and the marker doubles as the name. An odd
        // number of arguments throws ArrayIndexOutOfBoundsException, and a count that is not an
        // Integer throws ClassCastException.
        ArrayList<Item> list = new ArrayList<>();
        for (int i = 0; i < markerCount.length; i += 2) {
            Item item = new Item();
            item.setMarker((String) markerCount[i]);
            item.setName((String) markerCount[i]);
            item.setCount((Integer) markerCount[i + 1]);
            list.add(item);
        }
        return list;
    }
}
