/*
 * Robolectric tests that drive the main screen, skills tabs, ExpService, dungeon list and
 * adventure through their controllers, checking what each screen shows against the exp held by
 * CurrentState and the rows of skills_table. Each test seeds state first, by writing skills_table
 * rows with setDbExp and setTimeAgo or by putting values into the "prefs" preferences, and only
 * then starts the screen that reads it. Time passes only when advance() idles the main looper for
 * virtual milliseconds, which is what makes exp, potion and energy timers tick. tap(), press() and
 * tapForExp() click a view and then idle, so the posted work settles before the next assertion.
 */
package com.torrano.levelup;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torrano.levelup.dialogs.EnergyEmptyDialogFragment;
import com.torrano.levelup.dialogs.TrainSkillsTipDialogFragment;
import com.torrano.levelup.dialogs.UsePotionDialogFragment;
import com.torrano.levelup.models.AccomplishmentsOutbox;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Monster;
import com.torrano.levelup.models.Skill;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 1-6 of the scope through the screens as the app joins them: the main screen, the exp
 * potion, the skills screen, time away (ExpService), energy and the dungeon list.
 */
public class MainScreensTest extends AppTestCase {

    // Job 1.
    @Test
    public void mainScreenShowsSkillGoldEnergyAndGrowsExpByTimeAndTap() {
        MainActivity main = startMain().get();
        assertEquals("Sword: 0 lvl", text(main, R.id.title));
        assertEquals("0", text(main, R.id.gold));
        assertEquals("5", text(main, R.id.energy));
        // The starting exp is read rather than assumed, so every check below is relative to
        // whatever the setup left.
        int exp = exp();
        assertEquals(exp + "/20", text(main, R.id.exp));

        // Three seconds of looper time give exactly three exp, one per second, with no tap
        // involved.
        advance(3000);
        assertEquals(exp + 3, exp());
        // With no potion active, a single tap is worth exactly 1 exp.
        assertEquals(1, tapForExp(main));
        assertEquals(exp + 4, exp());
        assertEquals((exp + 4) + "/20", text(main, R.id.exp));
        // At level 0 the bar's progress is the raw exp, the same number shown before "/20".
        assertEquals(exp + 4, ((ProgressBar) main.findViewById(R.id.progressBar)).getProgress());

        // Past 20 exp the sword is level 1, whose next level is 38 exp further; the level is
        // saved into the skills the rest of the game reads.
        advance(20_000);
        assertEquals("Sword: 1 lvl", text(main, R.id.title));
        // The display subtracts the previous threshold: with exp 27 the text reads "7/38".
        assertEquals((exp() - 20) + "/38", text(main, R.id.exp));
        assertEquals(1, skill("skill_sword").getLevel());
        assertTrue(dbExp("skill_sword") > 20);
    }

    // Job 1: a level-up unlocks the skills that need that level (ice needs the club at 2).
    @Test
    public void levelUpOnTheMainScreenUnlocksTheSkillThatNeedsIt() throws Exception {
        // Only the stored exp is set here; the level is derived from it when the screen starts.
        setDbExp("skill_club", 80); // level 1, level 2 above 87
        // working_id picks the skill that the main screen trains, so the title shows Club rather
        // than Sword.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit()
                .putInt("working_id", skill("skill_club").getId()).commit();
        MainActivity main = startMain().get();
        assertEquals("Club: 1 lvl", text(main, R.id.title));
        assertFalse(available("skill_ice"));
        // Taps stop as soon as level 2 is reached; from 80 exp this takes about 8 taps, and 20 is
        // only a cap.
        for (int i = 0; i < 20 && CurrentState.getInstance(app).getCurrentLevel() < 2; i++) {
            tapForExp(main);
        }
        assertEquals("Club: 2 lvl", text(main, R.id.title));
        // Polls in real time for up to 5 seconds, because the unlock may show up after the title
        // has already changed.
        for (int i = 0; i < 500 && !available("skill_ice"); i++) Thread.sleep(10);
        assertTrue(available("skill_ice"));
    }

    // Job 2.
    @Test
    public void expPotionAsksFirstThenMultipliesTapsOneAtATime() {
        MainActivity main = startMain().get();
        View potion = main.findViewById(R.id.potion);
        TextView multiplier = main.findViewById(R.id.multiplier);
        // The run starts with three potions, so each spend can be counted down.
        assertEquals(3, bonus("exp_potion_1").getCount());

        tap(potion);
        UsePotionDialogFragment ask = (UsePotionDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("use_potion_dialog");
        assertNotNull(ask);
        // The multiplier stays hidden until the dialog is confirmed, so opening the dialog spends
        // nothing.
        assertEquals(View.GONE, multiplier.getVisibility());
        ((CheckBox) ask.getDialog().findViewById(R.id.usePotionCheckBox)).setChecked(true);
        // Confirming spends one potion and shows "X2".
        press(ask, DialogInterface.BUTTON_POSITIVE);
        assertEquals(View.VISIBLE, multiplier.getVisibility());
        assertEquals("X2", multiplier.getText().toString());
        assertEquals(2, bonus("exp_potion_1").getCount());

        // While the potion works, each tap gives double exp, 2 instead of 1.
        assertEquals(2, tapForExp(main));

        // "Do not ask again" was ticked: no dialog now, and a second potion while one works is
        // refused and not spent.
        tap(potion);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("use_potion_dialog"));
        assertEquals(app.getString(R.string.potion_is_already_used), ShadowToast.getTextOfLatestToast());
        assertEquals(2, bonus("exp_potion_1").getCount());

        // 31 seconds are enough for the potion to run out; after that the multiplier hides and
        // taps give 1 again.
        advance(31_000);
        assertEquals(View.GONE, multiplier.getVisibility());
        assertEquals(1, tapForExp(main));

        // The ticked checkbox is remembered, so the next potion is used at once without the
        // dialog.
        tap(potion);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("use_potion_dialog"));
        assertEquals(View.VISIBLE, multiplier.getVisibility());
        assertEquals(1, bonus("exp_potion_1").getCount());
    }

    // Job 3.
    @Test
    public void skillsScreenListsByDamageTypeAndChoosesOnlyAvailableSkills() {
        ActivityController<MainActivity> mainController = startMain();
        MainActivity main = mainController.get();
        // The floating button opens TabActivity; main is then paused and stopped, as Android would
        // do when the tabs cover it.
        tap(main.findViewById(R.id.fab));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());
        mainController.pause().stop();

        TabActivity tabs = Robolectric.buildActivity(TabActivity.class, intent).setup().get();
        idle();
        ViewPager pager = tabs.findViewById(R.id.pager);
        assertEquals(7, pager.getAdapter().getCount());
        // Every skill in training list i must carry the damage type whose localized, upper-cased
        // string is the title of page i.
        for (int i = 0; i < 7; i++) {
            for (Skill skill : DataBaseSnapShot.getInstance(app).getTrainingList(i)) {
                assertEquals(app.getString(app.getResources().getIdentifier(skill.getDamageType(),
                        "string", app.getPackageName())).toUpperCase(), pager.getAdapter().getPageTitle(i));
            }
        }
        assertEquals("FIRE", pager.getAdapter().getPageTitle(3));

        // Page 3 is the fire page; its first skill is still locked, so clicking it must leave the
        // tabs open.
        ListView fire = skillList(tabs, pager, 3);
        View row = fire.getAdapter().getView(0, null, fire);
        assertEquals("Fire Bolt", ((TextView) row.findViewById(R.id.title)).getText().toString());
        assertEquals("Requires Sword 2 lvl", ((TextView) row.findViewById(R.id.count)).getText().toString());
        fire.performItemClick(row, 0, 0);
        assertFalse(tabs.isFinishing());

        // Page 1 lists the club at level 0 with 0/30; it is available, so clicking it chooses it
        // and finishes the tabs.
        ListView club = skillList(tabs, pager, 1);
        row = club.getAdapter().getView(0, null, club);
        assertEquals("0 lvl  0/30", ((TextView) row.findViewById(R.id.count)).getText().toString());
        club.performItemClick(row, 0, 0);
        assertTrue(tabs.isFinishing());

        // After main comes back, its title has switched to Club, which shows the choice was saved
        // before the tabs finished.
        mainController.restart().resume();
        idle();
        assertEquals("Club: 0 lvl", text(main, R.id.title));
    }

    // Job 4.
    @Test
    public void expServiceCreditsTimeAwayTicksEnergyAndNotifiesLevelUp() {
        // Energy below the maximum gives the energy cooldown something to count down during the
        // service run.
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("energy", 4).commit();
        ActivityController<MainActivity> mainController = startMain();
        // Stopping the main screen is what starts ExpService, so the service intent is taken from
        // the app's started services.
        mainController.pause().stop();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ExpService.class.getName(), service.getComponent().getClassName());

        // 40 seconds away: the sword (level 1 above 20 exp) gets them as exp.
        int before = dbExp("skill_sword");
        // The stored time is set 40 seconds back, so the service has 40 seconds of time away to
        // credit.
        setTimeAgo("skill_sword", 40);
        int cooldown = Energy.getInstance(app).getCooldown();
        ServiceController<ExpService> controller = Robolectric.buildService(ExpService.class, service)
                .create().startCommand(0, 1).startCommand(0, 2); // a second start adds no timer
        advance(3000);
        // The 40 seconds away plus a few seconds of ticks during advance() must land between 40
        // and 45; a second timer from the second start would push it higher.
        int credited = dbExp("skill_sword") - before;
        assertTrue("credited " + credited, credited >= 40 && credited <= 45);
        // In those 3 seconds the energy cooldown steps down by exactly one.
        assertEquals(cooldown - 1, Energy.getInstance(app).getCooldown());
        List<Notification> notices = shadowOf((NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // Crossing 20 exp yields exactly one level-up notification, titled with the new level.
        assertEquals(1, notices.size());
        assertEquals("Sword: 1 lvl", notices.get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        controller.destroy();

        // Resuming main stops ExpService, and the title picks up the level the service saved.
        mainController.restart().resume();
        idle();
        assertEquals(ExpService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals("Sword: 1 lvl", text(mainController.get(), R.id.title));
    }

    // Time away that lands exactly on a level's threshold is no level-up.
    @Test
    public void expServiceAtExactlyAThresholdPostsNoLevelUp() {
        prefs().edit().putInt("working_id", skill("skill_club").getId()).commit();
        CurrentState.getInstance(app); // the main screen's, made before the service runs
        setDbExp("skill_club", 195);   // level 2; level 3 above 195
        // A time 100 seconds in the future leaves nothing to credit, so exp stays exactly on the
        // threshold.
        setTimeAgo("skill_club", -100); // no time to credit
        Robolectric.buildService(ExpService.class).create().destroy(); // one final tick
        // 195 is the threshold itself and not above it, so no level-up notification is posted.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().isEmpty());
    }

    // Time away that passes a required level in one go unlocks the dependant once.
    @Test
    public void expServicePassingSeveralLevelsAtOnceUnlocksTheDependantOnce() {
        prefs().edit().putInt("working_id", skill("skill_bow").getId()).commit();
        CurrentState.getInstance(app);
        // 800 seconds take the bow from level 0 to level 5, passing level 2 on the way.
        setTimeAgo("skill_bow", 800);   // level 0 -> 5; poison dart needs the bow at 2
        assertFalse(available("skill_poison"));
        Robolectric.buildService(ExpService.class).create().destroy();
        int listed = 0;
        // The poison skill must appear exactly once in the available list, even though several
        // levels were crossed at once.
        for (Skill skill : DataBaseSnapShot.getInstance(app).getAvailableSkills()) {
            if (skill.getMarker().equals("skill_poison")) listed++;
        }
        assertEquals(1, listed);
        // getGoals is checked to be 1 as well, so the dependant's record was touched only once.
        assertEquals(1, skill("skill_poison").getGoals());
    }

    // Job 5.
    @Test
    public void emptyEnergyShowsDialogWhoseAdRestoresFiveAndAnAdventureCostsOne() {
        // These exp values give sword level 4 and club level 2, the same levels that yield might 6
        // in the next test, so the adventure button lists dungeons rather than showing the tip.
        setDbExp("skill_sword", 300);
        setDbExp("skill_club", 100);
        app.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit().putInt("energy", 0).commit();
        MainActivity main = startMain().get();
        assertEquals("0", text(main, R.id.energy));
        tap(main.findViewById(R.id.button_adventure));
        ListView dungeons = dungeonList(main);

        // With energy at 0, picking a dungeon starts no activity and shows the empty-energy dialog
        // instead.
        dungeons.performItemClick(dungeons.getAdapter().getView(0, null, dungeons), 0, 0);
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
        EnergyEmptyDialogFragment empty = (EnergyEmptyDialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("energy_empty_dialog");
        assertNotNull(empty);
        TextView dialogEnergy = empty.getDialog().findViewById(R.id.energy);
        assertEquals("0", dialogEnergy.getText().toString());
        // The negative button is the ad path: it refills energy to 5, and the open dialog's
        // counter is refreshed in place.
        press(empty, DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, Energy.getInstance(app).getEnergy());
        assertEquals("5", dialogEnergy.getText().toString());
        assertEquals("The video has closed", ShadowToast.getTextOfLatestToast()); // watched through

        // With energy refilled, the same pick starts AdventureActivity; building that activity is
        // what takes the one energy.
        dungeons.performItemClick(dungeons.getAdapter().getView(0, null, dungeons), 0, 0);
        Intent adventure = shadowOf(main).getNextStartedActivity();
        assertEquals(AdventureActivity.class.getName(), adventure.getComponent().getClassName());
        Robolectric.buildActivity(AdventureActivity.class, adventure).setup();
        idle();
        assertEquals(4, Energy.getInstance(app).getEnergy());
    }

    // Job 6: might below 6 shows the tip; a level-up on the main screen lifts it to 6.
    @Test
    public void adventureButtonNeedsMightSixThenListsDungeonsAndEntersTheCellar() {
        // Sword level 3 with club level 2 leaves might below 6, so the adventure button shows the
        // tip dialog.
        setDbExp("skill_sword", 260); // level 3, level 4 above 266
        setDbExp("skill_club", 100);  // level 2
        MainActivity main = startMain().get();
        tap(main.findViewById(R.id.button_adventure));
        DialogFragment tip = (DialogFragment) main.getSupportFragmentManager()
                .findFragmentByTag("train_skills_tip_dialog");
        assertTrue(tip instanceof TrainSkillsTipDialogFragment);
        assertTrue(tip.getDialog().isShowing());
        press(tip, DialogInterface.BUTTON_POSITIVE);

        // From 260 exp about 7 taps reach level 4, which brings might to 6.
        for (int i = 0; i < 20 && CurrentState.getInstance(app).getCurrentLevel() < 4; i++) {
            tapForExp(main);
        }
        assertEquals(6, DataBaseSnapShot.getInstance(app).getPlayerMight());
        tap(main.findViewById(R.id.button_adventure));
        ListView dungeons = dungeonList(main);
        assertEquals(View.VISIBLE, main.findViewById(R.id.back_icon).getVisibility());
        String[] names = {"Cellar", "Forest", "Desert"};
        for (int i = 0; i < 3; i++) {
            View row = dungeons.getAdapter().getView(i, null, dungeons);
            assertEquals(names[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
            // Only the first dungeon is open; every later row shows a lock and an "Unlock" label.
            assertEquals(i == 0 ? View.GONE : View.VISIBLE, row.findViewById(R.id.lock).getVisibility());
            if (i > 0) {
                assertEquals("Unlock", ((TextView) row.findViewById(R.id.upgrade)).getText().toString());
            }
        }

        dungeons.performItemClick(dungeons.getAdapter().getView(0, null, dungeons), 0, 0);
        Intent adventure = shadowOf(main).getNextStartedActivity();
        assertEquals(AdventureActivity.class.getName(), adventure.getComponent().getClassName());
        // The chosen dungeon reaches AdventureActivity as the "location_key" extra.
        assertEquals("cellar", adventure.getStringExtra("location_key"));
    }

    // Back on the main screen, it shows the stored gold and follows it, lights the quests badge
    // when a quest opens and works on the outbox as another screen saved it. The screens come and
    // go in Android's order: the one left is destroyed after this one resumes.
    @Test
    public void mainScreenOnReturnFollowsGoldQuestsAndTheSavedOutbox() {
        ActivityController<MainActivity> main = startMain();
        main.pause().stop();
        ActivityController<InventoryActivity> inventory = Robolectric.buildActivity(InventoryActivity.class).setup();
        // Gold is added while the inventory is on top, so the main screen can only learn it when
        // it resumes.
        Inventory.getInstance(app).addGold(1000, app);
        inventory.pause();
        // Main resumes before the inventory is destroyed, matching the order in the test's own
        // comment.
        main.restart().resume();
        inventory.stop().destroy();
        assertEquals("1000", text(main.get(), R.id.gold));

        main.pause().stop();
        ActivityController<AdventureActivity> adventure = Robolectric.buildActivity(AdventureActivity.class,
                new Intent(app, AdventureActivity.class).putExtra("location_key", "cellar")).setup();
        // A rat defeat is reported straight to the adventure screen and not through combat.
        adventure.get().onDefeat(Monster.class, Monster.fromXML(app, R.xml.monster_rat));
        adventure.get().finish();
        adventure.pause();
        main.restart().resume();
        adventure.stop().destroy(); // moves the rat's gold home
        idle();
        // The expected gold is read from Inventory rather than fixed, so it holds whatever the
        // rat's gold was.
        assertEquals(String.valueOf(Inventory.getInstance(app).getGold(app)), text(main.get(), R.id.gold));

        prefs().edit().putBoolean("forest_unlocked", true).commit();
        Quests.getInstance(app).onDungeonUnlocked(app, "forest");
        // Unlocking the forest lights the badge on the running screen, with no restart needed.
        assertEquals(R.drawable.quest_new, shadowOf(((ImageView) main.get().findViewById(R.id.quests_icon))
                .getDrawable()).getCreatedFromResId());
        // A tap is what makes the main screen go to the outbox; after it, the stored outbox counts
        // the single rat.
        tapForExp(main.get());
        assertEquals(1, AccomplishmentsOutbox.loadLocal().monstersKilled);
    }

    // --- helpers ---

    private ActivityController<MainActivity> startMain() {
        // The package's launch intent gives the activity the same start a launcher would.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, launch).setup();
        idle();
        // Drains every activity that startup asked for, so later getNextStartedActivity calls see
        // only what the test itself triggers.
        while (shadowOf(controller.get()).getNextStartedActivity() != null) {
            // the sign-in screen that a signed-out start asks for
        }
        return controller;
    }

    /** Taps the progress bar and returns the exp it gave, before the clock can add any. */
    private int tapForExp(MainActivity main) {
        // The gain is measured before idle(), so timer ticks that idle() runs are never counted as
        // tap exp.
        int before = exp();
        assertTrue(main.findViewById(R.id.progressBar).performClick());
        int gain = exp() - before;
        idle();
        return gain;
    }

    private static void advance(long millis) {
        // Runs every main-looper task due within the given virtual time; all of the screen timers
        // advance only through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void tap(View view) {
        assertTrue(view.performClick());
        idle();
    }

    private static void press(DialogFragment fragment, int button) {
        ((AlertDialog) fragment.getDialog()).getButton(button).performClick();
        idle();
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private int exp() {
        // Reads the exp that CurrentState holds for the trained skill; dbExp reads the stored row
        // instead.
        return CurrentState.getInstance(app).getCurrentItem().getExp();
    }

    private Item bonus(String marker) {
        for (Item item : Inventory.getInstance(app).getBonuses()) {
            if (item.getMarker().equals(marker)) return item;
        }
        // A missing marker fails the test with its name and never returns null.
        throw new AssertionError("no bonus " + marker);
    }

    private Skill skill(String marker) {
        // Searches every group of the main list, so a marker is found whatever its damage type.
        for (List<Skill> group : DataBaseSnapShot.getInstance(app).getMainList()) {
            for (Skill skill : group) {
                if (skill.getMarker().equals(marker)) return skill;
            }
        }
        throw new AssertionError("no skill " + marker);
    }

    private boolean available(String marker) {
        for (Skill skill : DataBaseSnapShot.getInstance(app).getAvailableSkills()) {
            if (skill.getMarker().equals(marker)) return true;
        }
        return false;
    }

    private ListView skillList(TabActivity tabs, ViewPager pager, int position) {
        // Selects the page without animation and idles, so the pager has created its fragment
        // before the search.
        pager.setCurrentItem(position, false);
        idle();
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            // Fragments are matched by their "position" argument, since the manager may also hold
            // fragments for neighbouring pages.
            if (fragment instanceof TabActivity.SkillsListFragment
                    && fragment.getArguments().getInt("position") == position) {
                return ((TabActivity.SkillsListFragment) fragment).getListView();
            }
        }
        throw new AssertionError("no skills tab " + position);
    }

    private static ListView dungeonList(MainActivity main) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertTrue(fragment instanceof DungeonsListFragment);
        return ((DungeonsListFragment) fragment).getListView();
    }

    private SQLiteDatabase db() {
        // Uses the app's own helper, so these writes land in the database that the code under test
        // reads.
        return DBHelper.getHelper(app).getWritableDatabase();
    }

    private void setDbExp(String marker, int exp) {
        ContentValues values = new ContentValues();
        values.put("exp", exp);
        // An unknown marker updates no row and raises no error.
        db().update("skills_table", values, "marker = ?", new String[]{marker});
    }

    private void setTimeAgo(String marker, int seconds) {
        ContentValues values = new ContentValues();
        // The time column holds seconds since the epoch; a negative argument stores a time in the
        // future.
        values.put("time", System.currentTimeMillis() / 1000 - seconds);
        db().update("skills_table", values, "marker = ?", new String[]{marker});
    }

    private int dbExp(String marker) {
        Cursor cursor = db().query("skills_table", new String[]{"exp"}, "marker = ?",
                new String[]{marker}, null, null, null);
        try {
            // Fails when the marker has no row, and the finally block closes the cursor even then.
            assertTrue(cursor.moveToFirst());
            return cursor.getInt(0);
        } finally {
            cursor.close();
        }
    }
}
