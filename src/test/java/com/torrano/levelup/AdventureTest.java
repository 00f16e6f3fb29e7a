/*
 * Robolectric tests that start AdventureActivity for the cellar and drive it through the fragments
 * in its container: AdventureFragment scenes, MonsterFragment fights, and dialogs found by their
 * tags. Every helper tap or button press is followed by idle, so posted work and fragment
 * transactions finish before the assertions. Random outcomes are held in check by setting HP very
 * high or very low and by capped loops. State is read back through the Player, Inventory and
 * Energy singletons and the inherited prefs(). The monster private field is read by reflection.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;

import com.torrano.levelup.dialogs.ChooseRageTypeDialogFragment;
import com.torrano.levelup.dialogs.ConfirmLeaveAdventureDialogFragment;
import com.torrano.levelup.dialogs.OddLootDialogFragment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Monster;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Skill;
import com.torrano.levelup.models.Trophy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 7 and 8 of the scope: an adventure in the cellar (scenes, potions, leaving) and its
 * fights (attack, kill, loot, death, the boss through the rage clicker). Rolls are taken out by
 * data: the player's or the monster's HP are set, and walking on repeats a bounded number of
 * times until a monster stands behind the exit.
 */
public class AdventureTest extends AppTestCase {

    // Job 7.
    @Test
    public void adventureShowsExitsDrinksOncePerSceneAndLeavingMovesLootHome() {
        // The new count is written through Inventory so the adventure starts with two heal
        // potions.
        inventoryItem(true, "pot_heal").setCount(2);
        Inventory.getInstance(app).updateItemCountInDB(inventoryItem(true, "pot_heal"));
        ActivityController<AdventureActivity> controller = startAdventure();
        AdventureActivity adventure = controller.get();

        AdventureFragment scene = (AdventureFragment) current(adventure);
        // The visible exits are listed in left, forward, right order; every accepted combination
        // contains forward, which walkToMonster depends on.
        String exits = (visible(scene, R.id.left) ? "l" : "") + (visible(scene, R.id.forward) ? "f" : "")
                + (visible(scene, R.id.right) ? "r" : "");
        assertTrue(exits, Arrays.asList("lf", "fr", "lfr", "f").contains(exits));

        // HP 1 leaves room for the potion to heal and shows the cap below.
        Player.getInstance(adventure).setCurrentHP(1);
        View potions = scene.getView().findViewById(R.id.potions_button);
        assertTrue(potions.isActivated());
        tap(potions);
        RecyclerView list = scene.getView().findViewById(R.id.potions_recycler_view);
        // The RecyclerView has no laid-out children until it is measured and laid out; without
        // this, findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 500, 500);
        // Taps the first potion row, which is expected to be the heal potion counted above.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        press((DialogFragment) adventure.getSupportFragmentManager().findFragmentByTag("drink_potion_dialog"),
                DialogInterface.BUTTON_POSITIVE);
        assertEquals("HP: 10/10", adventure.hp.getText().toString()); // 30 healed, capped at max
        assertEquals(1, inventoryItem(true, "pot_heal").getCount());
        // One drink per scene: the button is deactivated, and a second tap only shows the toast.
        assertFalse(potions.isActivated());
        tap(potions);
        assertEquals("Wait for the next location", ShadowToast.getTextOfLatestToast());

        // High HP so any monster met by nextScene cannot end the run.
        Player.getInstance(adventure).setCurrentHP(1000);
        scene = nextScene(adventure);
        assertTrue(scene.getView().findViewById(R.id.potions_button).isActivated());

        // Home gold is read before and carried gold after adding 25, so the sum checked later
        // counts all carried gold once.
        int homeGold = Inventory.getInstance(app).getGold(app);
        Player.getInstance(adventure).addGold(25);
        int carriedGold = Player.getInstance(adventure).getGold();
        // A clone, so the inventory's own ruby item is only changed when leaving moves the loot
        // home.
        Item rubies = inventoryItem(false, "ruby").clone();
        rubies.setCount(2);
        Player.getInstance(adventure).getLoot().add(rubies);

        tap(adventure.exitButton);
        DialogFragment leave = (DialogFragment) adventure.getSupportFragmentManager()
                .findFragmentByTag("confirm_leave_adventure_dialog");
        assertTrue(leave instanceof ConfirmLeaveAdventureDialogFragment);
        // Cancelling keeps the adventure open; the back press below must bring up the same dialog.
        press(leave, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(adventure.isFinishing());
        adventure.onBackPressed();
        idle();
        leave = (DialogFragment) adventure.getSupportFragmentManager()
                .findFragmentByTag("confirm_leave_adventure_dialog");
        press(leave, DialogInterface.BUTTON_POSITIVE);
        assertTrue(adventure.isFinishing());
        // The home totals are checked only after destroy, once the move home has had its chance to
        // run.
        controller.pause().stop().destroy();
        assertEquals(homeGold + carriedGold, Inventory.getInstance(app).getGold(app));
        assertEquals(2, inventoryItem(false, "ruby").getCount());
    }

    // Job 8: two different skills, the attack and the strike back, skill and monster info, the
    // kill with its gold and drops in the bag.
    @Test
    public void fightAttacksWithTwoSkillsAndAKillGivesGoldAndDropsIntoTheBag() {
        // Written before start so the bag has room for every drop of the kill.
        prefs().edit().putInt("max_items_in_bag", 10).commit();
        AdventureActivity adventure = startAdventure().get();
        MonsterFragment fight = walkToMonster(adventure);
        // The two skill buttons must show different drawables.
        assertNotEquals(shadowOf(fight.skillView1.getDrawable()).getCreatedFromResId(),
                shadowOf(fight.skillView2.getDrawable()).getCreatedFromResId());

        int monsterHp = monster(fight).getMaxHp();
        assertEquals(monsterHp + "/" + monsterHp, fight.monsterHP.getText().toString());
        int monsterAttack = monster(fight).getAttack();
        tap(fight.skillView1);
        int left = monster(fight).getCurrentHP();
        assertTrue(left > 0 && left < monsterHp);
        assertEquals(left + "/" + monsterHp, fight.monsterHP.getText().toString());
        // The monster strikes back once at full attack. Example: attack 3 shows "HP: 7/10".
        assertEquals("HP: " + (10 - monsterAttack) + "/10", adventure.hp.getText().toString());

        fight.skillView2.performLongClick();
        idle();
        assertNotNull(adventure.getSupportFragmentManager().findFragmentByTag("skill_info_dialog"));
        tap(fight.questionButton);
        assertNotNull(adventure.getSupportFragmentManager().findFragmentByTag("upgrade_dialog"));

        // High HP so the killing loop is never cut short by the player's death.
        Player.getInstance(adventure).setCurrentHP(1000);
        killWithSkills(fight);
        assertEquals(View.VISIBLE, fight.nextButton.getVisibility());
        int gold = Player.getInstance(adventure).getGold();
        assertTrue(gold > 0);
        ListAdapter shown = fight.dropListView.getAdapter();
        // The drop list ends with a gold row whose count equals all the gold the player now
        // carries.
        Item goldRow = (Item) shown.getItem(shown.getCount() - 1);
        assertEquals("gold", goldRow.getMarker());
        assertEquals(gold, goldRow.getCount());
        for (int i = 0; i < shown.getCount() - 1; i++) {
            Item drop = (Item) shown.getItem(i);
            if (drop.getMarker().startsWith("exp_potion")) continue; // goes to the bonuses
            assertTrue(drop.getMarker(), Player.getInstance(adventure).isItemInLoot(drop.getMarker()));
        }

        tap(fight.nextButton);
        // Next returns the container to a scene.
        assertTrue(current(adventure) instanceof AdventureFragment);
    }

    // Job 8: losing opens the death screen, and coming back ends the adventure with the gold
    // carried moved home once.
    @Test
    public void losingAFightOpensTheDeathScreenAndEndsTheAdventure() {
        ActivityController<AdventureActivity> controller = startAdventure();
        AdventureActivity adventure = controller.get();
        MonsterFragment fight = walkToMonster(adventure);
        // HP 1 so the monster's strike back kills the player after the first blow.
        Player.getInstance(adventure).setCurrentHP(1);
        Player.getInstance(adventure).addGold(25);
        tap(fight.skillView1); // no monster of the cellar dies of one level-0 blow
        // Robolectric records the started intent without launching it, so the death screen is
        // built by hand from that intent.
        Intent death = shadowOf(adventure).getNextStartedActivity();
        assertEquals(DeathActivity.class.getName(), death.getComponent().getClassName());
        assertFalse(fight.skillView1.isEnabled());

        DeathActivity screen = Robolectric.buildActivity(DeathActivity.class, death).setup().get();
        ListAdapter loot = ((android.widget.ListView) screen.findViewById(R.id.loot_list)).getAdapter();
        assertEquals("gold", ((Item) loot.getItem(loot.getCount() - 1)).getMarker());

        // Returning to the adventure after death must finish it.
        controller.pause().stop().restart().resume();
        assertTrue(adventure.isFinishing());
        controller.pause().stop().destroy();
        // Exactly the 25 carried: the gold goes home once, not at both the death and the destroy.
        assertEquals(25, Inventory.getInstance(app).getGold(app));
    }

    // Job 8: ten summon items call the boss; the rage clicker's blow kills it; stage and trophy
    // go up; the boss's five bones don't fit a full bag, so the odd-loot dialog opens.
    @Test
    public void bossFightThroughTheRageClickerRaisesStageAndTrophy() throws Exception {
        // Ten summon items make the boss button appear in rootLayout.
        Item summons = inventoryItem(false, "cellar_summon_item");
        summons.setCount(10);
        Inventory.getInstance(app).updateItemCountInDB(summons);
        AdventureActivity adventure = startAdventure().get();
        Player player = Player.getInstance(adventure);
        player.setCurrentHP(1_000_000);
        for (String marker : new String[]{"pelt", "ruby"}) {
            Item item = inventoryItem(false, marker).clone();
            item.setCount(1);
            player.getLoot().add(item); // the bag holds two
        }

        tap(bossButton(adventure));
        MonsterFragment fight = (MonsterFragment) current(adventure);
        Monster monster = monster(fight);
        assertTrue(monster.isBoss());
        assertEquals("monster_cellar_boss", monster.getMarker());

        // A huge HP so ordinary blows never kill the boss and the loop can only stop when the
        // clicker starts.
        monster.setCurrentHP(1_000_000);
        ShadowActivity.IntentForResult rage = null;
        for (int i = 0; i < 400 && rage == null; i++) {
            tap(fight.skillView1);
            // Null until the fight starts the clicker activity for a result.
            rage = shadowOf(adventure).getNextStartedActivityForResult();
        }
        assertNotNull("rage within 400 blows at 10% each", rage);
        assertEquals(ClickerAttackActivity.class.getName(), rage.intent.getComponent().getClassName());
        assertFalse(fight.skillView1.isEnabled());

        // Registers the ohh sound with a duration of 100 ms and no preparation delay, so the
        // shadow player can prepare and play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + app.getPackageName() + "/" + R.raw.ohh), new ShadowMediaPlayer.MediaInfo(100, 0));
        ActivityController<ClickerAttackActivity> clickerController =
                Robolectric.buildActivity(ClickerAttackActivity.class, rage.intent).setup();
        ClickerAttackActivity clicker = clickerController.get();
        idle();
        // The positive button picks a rage type and starts the clicking.
        press((ChooseRageTypeDialogFragment) clicker.getSupportFragmentManager()
                .findFragmentByTag("rage_type_dialog"), DialogInterface.BUTTON_POSITIVE);
        for (int i = 0; i < 10; i++) tap(clicker.monster); // each plays its ~0.5 s blood spot
        // Runs the main looper ahead 10 s so the delayed work ends and the clicker finishes with
        // its result.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(clicker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(clicker).getResultCode());
        Intent result = shadowOf(clicker).getResultIntent();
        int blow = result.getIntExtra("final_attack", 0);
        assertEquals(10, result.getIntExtra("click_count", 0));
        assertTrue("10 clicks on 120 HP: " + blow, blow >= 2); // (int) 10/80 * 22% of 120, -14%..+15%
        // The private player is read by reflection to check below that destroy released it.
        Field sound = ClickerAttackActivity.class.getDeclaredField("mp");
        sound.setAccessible(true);
        MediaPlayer ohh = (MediaPlayer) sound.get(clicker);
        clickerController.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(ohh).getState()); // released

        // Sets the boss's HP equal to the rage blow, so delivering the result kills it exactly.
        monster.setCurrentHP(blow); // the rage blow is the last one
        int goldBefore = player.getGold();
        // Delivers the result as if the clicker had returned to the adventure.
        shadowOf(adventure).receiveResult(rage.intent, Activity.RESULT_OK, result);
        idle();
        assertTrue(monster.isDefeated());
        assertEquals(View.VISIBLE, fight.nextButton.getVisibility());
        assertTrue(player.getGold() > goldBefore);
        // The kill raises the cellar stage to 1, uses up the summons and raises only trophy_cellar
        // to level 1.
        assertEquals(1, prefs().getInt("cellar_stage", 0));
        assertEquals(0, inventoryItem(false, "cellar_summon_item").getCount());
        for (Trophy trophy : Inventory.getInstance(app).getTrophies(app)) {
            assertEquals(trophy.getMarker(), trophy.getMarker().equals("trophy_cellar") ? 1 : 0, trophy.getLevel());
        }
        // The bones don't fit, so the odd-loot dialog opens and no bone reaches the loot.
        assertTrue(adventure.getSupportFragmentManager().findFragmentByTag("odd_loot_dialog")
                instanceof OddLootDialogFragment);
        assertFalse(player.isItemInLoot("bone"));
    }

    // A boss met after an ordinary kill in the same run is handled as on a run with no earlier
    // kill.
    @Test
    public void bossKilledAfterAnOrdinaryKillIsCounted() {
        // A boss run started after an ordinary kill in the same adventure.
        setItemCount("cellar_summon_item", 10);
        AdventureActivity adventure = startAdventure().get();
        Player.getInstance(adventure).setCurrentHP(1_000_000);
        MonsterFragment fight = walkToMonster(adventure);
        killWithSkills(fight);
        tap(fight.nextButton);

        tap(bossButton(adventure));
        MonsterFragment bossFight = (MonsterFragment) current(adventure);
        assertTrue(monster(bossFight).isBoss());
        // HP 1 so the first blow is the killing one.
        monster(bossFight).setCurrentHP(1);
        tap(bossFight.skillView1);
        assertEquals(View.VISIBLE, bossFight.nextButton.getVisibility());
        // The stage and the summon cost are applied just as on a boss-only run.
        assertEquals(1, prefs().getInt("cellar_stage", 0));
        assertEquals(0, inventoryItem(false, "cellar_summon_item").getCount());
    }

    // A heal over time is no attack buff, and the next blow lands.
    @Test
    public void healOverTimeDoesNotStopTheNextBlow() {
        AdventureActivity adventure = startAdventure().get();
        MonsterFragment fight = walkToMonster(adventure);
        // A skill with only a heal over time: 4 per turn for 3 turns at 100% chance.
        Skill light = new Skill();
        light.setMarker("skill_light");
        light.setHot(4);
        light.setHotDuration(3);
        light.setHotChance(100);
        Player.getInstance(adventure).setCurrentHP(1000);
        // Applies that heal as the player's buff before the blow.
        Player.getInstance(adventure).takeBuffsWith(light);
        int monsterHp = monster(fight).getCurrentHP();
        tap(fight.skillView1);
        assertTrue(monster(fight).getCurrentHP() < monsterHp);
    }

    // The first launch writes the scene pictures that the first adventure shows.
    @Test
    public void firstLaunchWritesTheScenePictureTheAdventureShows() throws Exception {
        // The first launch of MainActivity is what writes the scene pictures.
        Robolectric.buildActivity(MainActivity.class).setup();
        AdventureFragment scene = (AdventureFragment) current(startAdventure().get());
        // Polls for up to 100 times 50 ms, about 5 s, letting the loader's thread finish and idle
        // deliver the image.
        for (int i = 0; i < 100 && scene.imageView.getDrawable() == null; i++) {
            Thread.sleep(50); // the image loader decodes on its own thread
            idle();
        }
        assertNotNull(scene.imageView.getDrawable());
    }

    // Recreating the activity mid-fight keeps the fight, the player and the energy, and the skills
    // DataBaseSnapShot holds keep their requirements.
    @Test
    public void recreatingMidFightKeepsTheFightAndTheSkillsRequirements() {
        ActivityController<AdventureActivity> controller = startAdventure();
        // The same value is asserted after recreation, so recreating must not spend energy again.
        assertEquals(4, Energy.getInstance(app).getEnergy());
        MonsterFragment fight = walkToMonster(controller.get());
        Player.getInstance(app).setCurrentHP(1000);
        tap(fight.skillView1);
        String monsterHp = fight.monsterHP.getText().toString();
        int playerHp = Player.getInstance(app).getCurrentHP();
        tap(fight.questionButton);                            // monster info stays up as it turns

        // Destroys and rebuilds the activity as a configuration change would.
        controller.recreate();
        idle();
        AdventureActivity adventure = controller.get();
        MonsterFragment restored = (MonsterFragment) current(adventure);
        assertEquals(monsterHp, restored.monsterHP.getText().toString());
        assertEquals(playerHp, Player.getInstance(app).getCurrentHP());
        assertEquals(4, Energy.getInstance(app).getEnergy());
        for (List<Skill> group : DataBaseSnapShot.getInstance(app).getMainList()) {
            for (Skill skill : group) {
                assertNotNull(skill.getMarker(), skill.getRequirements());
                // Only checks that the call does not throw on the restored skills; the value is
                // unused.
                skill.getGoalsForUnlock();
            }
        }
        tap(restored.skillView1);
        // A blow after the restore still lands on the restored monster.
        assertNotEquals(monsterHp, restored.monsterHP.getText().toString());
    }

    // Job 7: recreating the adventure screen is not leaving it; the carried gold and loot go
    // home once, when the player leaves.
    @Test
    public void recreatingTheAdventureMovesNothingHomeUntilLeaving() {
        ActivityController<AdventureActivity> controller = startAdventure();
        Player.getInstance(app).addGold(25);
        controller.recreate();
        idle();
        // After recreation the 25 stays with the player and home gold is still 0.
        assertEquals(25, Player.getInstance(app).getGold());
        assertEquals(0, Inventory.getInstance(app).getGold(app));
        AdventureActivity adventure = controller.get();
        tap(adventure.exitButton);
        press((DialogFragment) adventure.getSupportFragmentManager()
                .findFragmentByTag("confirm_leave_adventure_dialog"), DialogInterface.BUTTON_POSITIVE);
        controller.pause().stop().destroy();
        // Home gold changes only after the player confirms leaving and the activity is destroyed.
        assertEquals(25, Inventory.getInstance(app).getGold(app));
    }

    // --- helpers ---

    private ActivityController<AdventureActivity> startAdventure() {
        // Every test runs in the cellar location.
        Intent intent = new Intent(app, AdventureActivity.class).putExtra("location_key", "cellar");
        ActivityController<AdventureActivity> controller =
                Robolectric.buildActivity(AdventureActivity.class, intent).setup();
        // Lets the first scene's fragment transaction run before the controller is returned.
        idle();
        return controller;
    }

    private static Button bossButton(AdventureActivity adventure) {
        // Takes the first Button child of rootLayout as the boss button, so it must be the only
        // plain Button there.
        for (int i = 0; i < adventure.rootLayout.getChildCount(); i++) {
            if (adventure.rootLayout.getChildAt(i) instanceof Button) {
                return (Button) adventure.rootLayout.getChildAt(i);
            }
        }
        throw new AssertionError("no boss button");
    }

    private static Fragment current(AdventureActivity adventure) {
        // The fragment now shown in the adventure's container.
        return adventure.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Walks forward (every cellar scene has that exit) until a monster stands in the way. */
    private static MonsterFragment walkToMonster(AdventureActivity adventure) {
        // At most 100 steps forward; each scene is expected to have a forward exit.
        for (int i = 0; i < 100; i++) {
            Fragment fragment = current(adventure);
            if (fragment instanceof MonsterFragment) return (MonsterFragment) fragment;
            tap(fragment.getView().findViewById(R.id.forward));
        }
        throw new AssertionError("no monster behind 100 exits at 35% each");
    }

    /** Walks forward once, beating a monster on the way if there is one. */
    private static AdventureFragment nextScene(AdventureActivity adventure) {
        Fragment old = current(adventure);
        tap(old.getView().findViewById(R.id.forward));
        // A monster on the way is killed and passed before the scene is returned.
        if (current(adventure) instanceof MonsterFragment) {
            MonsterFragment fight = (MonsterFragment) current(adventure);
            killWithSkills(fight);
            tap(fight.nextButton);
        }
        // The step must have replaced the fragment, or the walk did not move.
        assertNotEquals(old, current(adventure));
        return (AdventureFragment) current(adventure);
    }

    private static void killWithSkills(MonsterFragment fight) {
        // At most 100 blows; the next button becoming visible marks the kill.
        for (int i = 0; i < 100 && fight.nextButton.getVisibility() != View.VISIBLE; i++) {
            tap(fight.skillView1);
        }
        if (fight.nextButton.getVisibility() != View.VISIBLE) fail("monster still alive");
    }

    private static Monster monster(MonsterFragment fight) {
        try {
            // The fight's monster is private, so it is read by reflection.
            Field field = MonsterFragment.class.getDeclaredField("monster");
            field.setAccessible(true);
            return (Monster) field.get(fight);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private Item inventoryItem(boolean bonus, String marker) {
        // Returns the singleton's own Item, so a setCount on it changes the inventory directly.
        ArrayList<Item> items = bonus ? Inventory.getInstance(app).getBonuses() : Inventory.getInstance(app).getItems();
        for (Item item : items) {
            if (item.getMarker().equals(marker)) return item;
        }
        throw new AssertionError("no item " + marker);
    }

    private static boolean visible(Fragment fragment, int id) {
        return fragment.getView().findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void tap(View view) {
        // Every tap runs posted work before the caller checks the result.
        view.performClick();
        idle();
    }

    private static void press(DialogFragment fragment, int button) {
        assertNotNull(fragment);
        android.app.Dialog dialog = fragment.getDialog();
        // Dialogs may be framework or support AlertDialogs, so both are handled to reach the
        // button.
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((android.support.v7.app.AlertDialog) dialog).getButton(button).performClick();
        }
        idle();
    }
}
