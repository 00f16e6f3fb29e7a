/*
 * Drives MainActivity, QuestsActivity and DeathActivity under Robolectric and checks four things:
 * Play Games sign-in and achievement progress, the quests tip, the community links with their
 * analytics log lines, and the death screen's loot list and interstitial. Each test builds its
 * activities with Robolectric.buildActivity(...).setup(), calls the inherited idle() after clicks
 * so that posted work runs, and reads each launched screen through the inherited lastStarted.
 * State outside the activities is read back by reflection: the achievement progress map in
 * AchievementsClient, the closed-tips set in Static, and private activity fields. That state is
 * static and lasts for the whole test process, so it carries over from one activity to the next
 * within a test.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.AchievementsClient;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.view.TipView;
import com.torrano.levelup.view.VkView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 13-15 of the scope through the screens: Play Games sign-in and achievements, tips and the
 * community link, the death screen's interstitial and event logging.
 */
public class ServicesTest extends AppTestCase {

    // Job 13: failed silent sign-in opens the sign-in screen; its answer signs in and lights the
    // achievements button; clicks made while signed out survive a restart and are sent once signed
    // in; the button then opens the achievements screen.
    @Test
    public void signInSendsClicksKeptWhileSignedOutAndOpensAchievements() throws Exception {
        // System.nanoTime() makes the account name unique, so the process-wide progress map has no
        // steps under it from any earlier test and the counts checked below start from zero.
        String account = "hero-" + System.nanoTime() + "@example.com";
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, lastStarted(first.get()).getAction());
        View progress = first.get().findViewById(R.id.progressBar);
        // These three clicks happen while nobody is signed in, when Games.getAchievementsClient
        // would throw for a null account, so they have to be kept rather than sent.
        for (int i = 0; i < 3; i++) {
            progress.performClick();
            idle();
        }
        // The first activity goes through pause, stop and destroy before a second one is built,
        // and the kept clicks must outlive that teardown.
        first.pause().stop().destroy();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The second activity is still signed out, so it starts the sign-in Intent again, and
        // receiveResult below answers that same Intent.
        Intent signIn = lastStarted(main);
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());
        ImageButton achievements = main.findViewById(R.id.achievements);
        // resId compares the resource id each drawable was created from, not its pixels, so the
        // gray and the lit icons are told apart by id.
        assertEquals(R.drawable.ic_games_achievements_gray, resId(achievements.getDrawable()));

        // RESULT_OK with an account name under EXTRA_ACCOUNT is what lets
        // GoogleSignIn.getSignedInAccountFromIntent succeed; with the extra missing or empty it
        // fails with SIGN_IN_REQUIRED and the button would stay gray.
        shadowOf(main).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra(GoogleSignIn.EXTRA_ACCOUNT, account));
        idle();
        assertEquals(R.drawable.ic_games_achievements, resId(achievements.getDrawable()));

        main.findViewById(R.id.progressBar).performClick();
        idle();
        // Three kept clicks plus this one give 4 steps on each clicker achievement; 3 would mean
        // the kept clicks were lost, and 7 would mean they were sent twice.
        assertEquals(4, achievementSteps(account, main.getString(R.string.achievement_clicker_1)));
        assertEquals(4, achievementSteps(account, main.getString(R.string.achievement_clicker_2)));

        achievements.performClick();
        assertEquals(AchievementsClient.ACTION_SHOW_ACHIEVEMENTS, lastStarted(main).getAction());
    }

    // Job 14: the main screen's quests tip closes with its cross for the rest of the run, and for
    // good once the player has looked at a quest on the quests screen.
    @Test
    public void questsTipClosesOnMainScreenAndForGoodAfterQuestSeen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first TipView in the window's tree is taken as the quests tip, because find walks
        // the tree depth-first in child order.
        TipView tip = find(main.getWindow().getDecorView(), TipView.class).get(0);
        assertEquals(View.VISIBLE, tip.getVisibility());
        assertEquals("New quests are here", ((TextView) tip.findViewById(R.id.textView)).getText().toString());
        tip.findViewById(R.id.cross).performClick();
        idle();
        assertEquals(View.GONE, tip.getVisibility());
        // The fresh activity counts as having no tip when the tip's container has no children; its
        // visibility is not checked.
        assertEquals(0, questsTipOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getChildCount());

        main.findViewById(R.id.quests_icon).performClick();
        // Building QuestsActivity from the Intent the icon started hands it whatever extras the
        // main screen put there.
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class, lastStarted(main)).setup().get();
        idle();
        ListView list = quests.findViewById(android.R.id.list);
        // Clicking the first row and then confirming the dialog with its positive button is the
        // step that marks the quest as seen.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();

        // A new process forgets the tips closed during the run; the saved flag keeps this one shut.
        closedTips().clear();
        assertEquals(0, questsTipOf(Robolectric.buildActivity(MainActivity.class).setup().get()).getChildCount());
    }

    // Job 14 and 15: each community link on the main screen opens its page, and the click is
    // logged as an analytics event.
    @Test
    public void communityLinksOpenTheirPagesAndAreLogged() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The first link is checked against one page and the second against the other, so their
        // order in the view tree matters.
        List<VkView> links = find(main.getWindow().getDecorView(), VkView.class);
        assertEquals(2, links.size());

        links.get(0).findViewById(R.id.vk_view).performClick();
        Intent page = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://social-one.example/groups/official/", page.getDataString());
        links.get(1).findViewById(R.id.vk_view).performClick();
        page = lastStarted(main);
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("http://social-two.example/community", page.getDataString());

        String events = "";
        // Each analytics event is one log line under this tag, in the form "name {key=value,
        // ...}"; the lines are joined so that a failed check prints them all.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            events += item.msg + "\n";
        }
        assertTrue(events, events.contains("community_clicked_fb"));
        assertTrue(events, events.contains("community_clicked_vk"));
    }

    // Job 15: the death screen lists the loot and gold, and shows its loaded interstitial when it
    // goes away.
    @Test
    public void deathScreenListsLootAndShowsInterstitialWhenItGoesAway() throws Exception {
        // The loot and the gold go onto the Player from getInstance(app) before DeathActivity is
        // built, because the screen's list is checked to show them.
        Player player = Player.getInstance(app);
        ArrayList<Item> loot = new ArrayList<>();
        Item bone = new Item();
        bone.setMarker("bone");
        bone.setName("Bone");
        bone.setCount(2);
        loot.add(bone);
        player.addLoot(app, loot);
        player.addGold(7);

        ActivityController<DeathActivity> controller = Robolectric.buildActivity(DeathActivity.class).setup();
        DeathActivity death = controller.get();
        idle();
        ListView lootList = death.findViewById(R.id.loot_list);
        // One bone row plus the gold row gives 2 entries: gold comes last, and its count of 7
        // comes from addGold(7).
        assertEquals(2, lootList.getAdapter().getCount());
        assertEquals("Bone", ((Item) lootList.getAdapter().getItem(0)).getName());
        assertEquals("Gold", ((Item) lootList.getAdapter().getItem(1)).getName());
        assertEquals(7, ((Item) lootList.getAdapter().getItem(1)).getCount());
        // The gold row is the screen's own: the loot handed to the inventory stays the bone.
        assertEquals(1, player.getLoot().size());

        // interstitialAd is a private field of DeathActivity, so it is read by reflection, and
        // isLoaded is called through reflection as well.
        Object ad = field(death, "interstitialAd");
        assertTrue((Boolean) ad.getClass().getMethod("isLoaded").invoke(ad));
        controller.pause().stop().destroy();
        // The stand-in's ad is used up by show().
        assertFalse((Boolean) ad.getClass().getMethod("isLoaded").invoke(ad));
    }

    // ---- helpers ----

    private static int resId(Drawable drawable) {
        // Robolectric's drawable shadow records the resource id the drawable was inflated from;
        // this stays the same whatever the drawable's size or tint.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Idles first so that posted work on the new activity has run before the tree is searched; it
     * throws IndexOutOfBoundsException if no TipView is found.
     */
    private static TipView questsTipOf(MainActivity main) {
        idle();
        return find(main.getWindow().getDecorView(), TipView.class).get(0);
    }

    /**
     * Returns every view of the given type under view, view itself included, in depth-first child
     * order; the list is empty when none match.
     */
    private static <T extends View> List<T> find(View view, Class<T> type) {
        List<T> found = new ArrayList<>();
        collect(view, type, found);
        return found;
    }

    private static <T extends View> void collect(View view, Class<T> type, List<T> found) {
        // A match is still searched inside, so views of the same type nested within it are found
        // too.
        if (type.isInstance(view)) found.add(type.cast(view));
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), type, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Set<String> closedTips() throws Exception {
        // Field.get returns the live set held by Static's private static field, so clearing the
        // returned set clears the app's own record of closed tips.
        Field f = Static.class.getDeclaredField("closedTips");
        f.setAccessible(true);
        return (Set<String>) f.get(null);
    }

    /**
     * getDeclaredField looks only at the runtime class of owner, not its superclasses, so a field
     * declared in a parent class gives NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /** Steps the Play Games stand-in has recorded for an account's achievement (0 if none). */
    @SuppressWarnings("unchecked")
    private static int achievementSteps(String account, String id) throws Exception {
        // PROGRESS is a private static map keyed by account name and then by achievement id; its
        // values are of a private class, whose int steps field is read below.
        Field f = AchievementsClient.class.getDeclaredField("PROGRESS");
        f.setAccessible(true);
        Map<String, Map<String, Object>> all = (Map<String, Map<String, Object>>) f.get(null);
        Map<String, Object> byId = all.get(account);
        Object progress = byId == null ? null : byId.get(id);
        if (progress == null) return 0;
        Field steps = progress.getClass().getDeclaredField("steps");
        steps.setAccessible(true);
        return steps.getInt(progress);
    }
}
