/*
 * Robolectric tests that open the inventory, dungeons list, bag, main and clicker screens, tap the
 * control that shows a dialog, and confirm it. Each test writes gold, item counts and preferences
 * before building the activity, because the screens read that state when they are set up. After
 * confirming, a test checks that the price was paid, that the new state is stored both in the
 * singletons and in preferences, and that the list row was rebound. When resources fall short, the
 * positive button must be disabled, and clicking it anyway must change nothing. The helpers do the
 * shared work: alert idles the main looper so the dialog fragment's transaction commits, then
 * looks the dialog up by tag; clickPositive clicks and idles again; scrollTo and touch reproduce a
 * short screen and a real finger tap.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.QuestRequirement;
import com.torrano.levelup.models.Skill;
import com.torrano.levelup.view.SlidingTabLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The dialogs and views of com.torrano.levelup.dialogs / .view, shown by the screens that show them.
 */
public class DialogsTest extends AppTestCase {

    // ---- jobs ----

    @Test
    public void upgradePaysRequirementsStoresLevelAndReportsToQuests() {
        // quest_smith opens after quest_training and waits for blade level 1 and one exp potion.
        Quests.getInstance(app).onQuestCompleted(app, "quest_training");
        // 70 gold against the blade's price of 50 leaves exactly 20; 4 bones against 3 leaves 1.
        setGold(70);
        setItemCount("bone", 4);
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        // Idling runs the pending fragment transactions, so the equipment list exists and has
        // laid-out children before rows are read.
        idle();
        ListView list = fragment(activity, EquipmentFragment.class).getListView();

        // Child 0 is the blade row, because the list is not scrolled.
        list.getChildAt(0).findViewById(R.id.upgrade).performClick(); // blade: 50 gold, 3 bones
        AlertDialog dialog = alert(activity, "upgrade_dialog");
        // The positive button is enabled because both 70 ≥ 50 gold and 4 ≥ 3 bones hold.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickPositive(dialog);

        assertEquals(20, Inventory.getInstance(app).getGold(app));
        // The default of -1 makes a missing "gold" key fail the check instead of matching a zero
        // balance.
        assertEquals(20, prefs().getInt("gold", -1));
        assertEquals(1, storedCount("bone"));
        assertEquals(1, prefs().getInt("blade_level", 0));
        // The same row View shows the new title, so the confirm listener rebinds the row in place.
        assertEquals(activity.getString(R.string.blade_1),
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        // The new level (1) meets the equipment requirement; the potion requirement stays open.
        assertFalse(hasRequirement("quest_smith", "equipment"));
        // With the bonus requirement still listed, the quest's stored status stays at 2.
        assertTrue(hasRequirement("quest_smith", "bonus"));
        assertEquals(2, prefs().getInt("quest_smith_status", 0));
    }

    // In a scrolled list an upgrade or enhance rebinds the row bought for, and a recycled row shows
    // its own item's upgrade button.
    @Test
    public void upgradeAndEnhanceRebindTheirRowWhenScrolledAndRecycledRowsShowTheirButtons() {
        // The blade starts at level 3, which the assertion below treats as its top level; the
        // armor starts at 1 and can still be upgraded. The gold and pelts are set high enough to
        // cover the armor's costs.
        prefs().edit().putInt("blade_level", 3).putInt("armor_level", 1).commit();
        setGold(1000);
        setItemCount("pelt", 30);
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        idle();
        ListView list = fragment(activity, EquipmentFragment.class).getListView();
        View bladeRow = list.getChildAt(0);
        assertEquals(View.GONE, bladeRow.findViewById(R.id.upgrade).getVisibility()); // at max
        // Binding position 1 into the blade's own View imitates recycling. The adapter must set
        // the upgrade button back to VISIBLE, not only hide it for an item at its top level.
        list.getAdapter().getView(1, bladeRow, list);        // recycled for the armor at level 1
        assertEquals(View.VISIBLE, bladeRow.findViewById(R.id.upgrade).getVisibility());

        // After scrolling, the armor (position 1) is child 0. From here the listener must rebind
        // the row by adapter position; a child index would point at the wrong row.
        scrollTo(list, 1);
        list.getChildAt(0).findViewById(R.id.upgrade).performClick();
        clickPositive(alert(activity, "upgrade_dialog"));
        // The armor goes from level 1 to 2, so its title becomes armor_2.
        assertEquals(activity.getString(R.string.armor_2),
                ((TextView) list.getChildAt(0).findViewById(R.id.title)).getText().toString());
        list.getChildAt(0).findViewById(R.id.enhance).performClick();
        // The enhance dialog is opened from the same scrolled row, so it too has to find its row
        // by position.
        clickPositive(alert(activity, "enhance_dialog"));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString()
                .contains("+40")); // hp 20 * (1 + 1)
    }

    @Test
    public void enhancePaysRequirementsScaledByEnhanceCount() {
        // The blade starts at level 1 with one enhance already done, so the enhance price is
        // scaled by that count.
        prefs().edit().putInt("blade_level", 1).putInt("blade_enhance", 1).commit();
        setGold(200);
        setItemCount("bone", 12);
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        idle();
        ListView list = fragment(activity, EquipmentFragment.class).getListView();

        list.getChildAt(0).findViewById(R.id.enhance).performClick();
        // Confirming the enhance spends gold and bones and raises the stored enhance count.
        clickPositive(alert(activity, "enhance_dialog"));

        // Level 1 costs 50 gold and 3 bones; at enhance 1 that is times (1 + 1) * 1.7.
        assertEquals(30, Inventory.getInstance(app).getGold(app));
        // Bones: 3 * 2 * 1.7 = 10.2 is taken as 10, so 12 - 10 = 2. Gold works the same way: 50 *
        // 2 * 1.7 = 170, and 200 - 170 = 30.
        assertEquals(2, storedCount("bone"));
        // The enhance count goes from 1 to 2, and that new count scales the attack shown below.
        assertEquals(2, prefs().getInt("blade_enhance", 0));
        assertTrue(((TextView) list.getChildAt(0).findViewById(R.id.description)).getText().toString()
                .contains("+9")); // attack 3 * (2 + 1)
    }

    @Test
    public void unlockStoresFlagPaysAndOpensTheDungeonsQuest() {
        // 130 gold and one key cover the forest's price of a key plus 100 gold, leaving 30 gold
        // and no key.
        setGold(130);
        setItemCount("cellar_key", 1);
        // dungeonsList raises skill_club first, so the forest row is offered to unlock and not
        // refused for lack of might.
        MainActivity activity = dungeonsList();
        ListView list = fragment(activity, DungeonsListFragment.class).getListView();

        list.getChildAt(1).findViewById(R.id.upgrade).performClick(); // forest: key + 100 gold
        AlertDialog dialog = alert(activity, "unlock_dialog");
        // The button is enabled only because both the key and the 100 gold are held.
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickPositive(dialog);

        // The unlock is kept as a boolean preference per dungeon.
        assertTrue(prefs().getBoolean("forest_unlocked", false));
        assertEquals(30, Inventory.getInstance(app).getGold(app));
        assertEquals(30, prefs().getInt("gold", -1));
        // The key is spent: 1 - 1 = 0.
        assertEquals(0, storedCount("cellar_key"));
        // The unlock also makes the forest's quest open, with its stored status set to 2.
        assertEquals(2, prefs().getInt("quest_forest_status", 0));
        // The listener rebinds the row: no lock, and its button now enters the dungeon.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.lock).getVisibility());
        assertEquals(activity.getString(R.string.go),
                ((Button) list.getChildAt(1).findViewById(R.id.upgrade)).getText().toString());
    }

    // A recycled row shows the lock state of the dungeon it now holds, and in a scrolled list an
    // unlock rebinds the row unlocked.
    @Test
    public void recycledDungeonRowsShowTheirLockAndAnUnlockRebindsItsRowWhenScrolled() {
        // The resources are the same as in the plain unlock test, so the later forest unlock can
        // succeed.
        setGold(130);
        setItemCount("cellar_key", 1);
        MainActivity activity = dungeonsList();
        ListView list = fragment(activity, DungeonsListFragment.class).getListView();
        View row = list.getChildAt(0);
        list.getAdapter().getView(2, row, list);             // the cellar's row for the locked desert
        // The desert has no unlock flag set, so its lock icon shows and its button offers Unlock.
        assertEquals(View.VISIBLE, row.findViewById(R.id.lock).getVisibility());
        assertEquals(activity.getString(R.string.unlock), ((Button) row.findViewById(R.id.upgrade)).getText().toString());
        // Binding the cellar back into the same View checks the other direction. The adapter must
        // set both the lock and the button label on every bind, or the desert's state would
        // remain.
        list.getAdapter().getView(0, row, list);             // and back for the cellar
        assertEquals(View.GONE, row.findViewById(R.id.lock).getVisibility());
        assertEquals(activity.getString(R.string.go), ((Button) row.findViewById(R.id.upgrade)).getText().toString());

        // After scrolling, the forest is child 0, so the unlock listener has to rebind by
        // position.
        scrollTo(list, 1);
        list.getChildAt(0).findViewById(R.id.upgrade).performClick(); // forest
        clickPositive(alert(activity, "unlock_dialog"));
        assertTrue(prefs().getBoolean("forest_unlocked", false));
        // The rebound row hides its lock and offers Go.
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.lock).getVisibility());
        assertEquals(activity.getString(R.string.go),
                ((Button) list.getChildAt(0).findViewById(R.id.upgrade)).getText().toString());
    }

    // A touch on a locked dungeon's row enters nothing; its button still opens the unlock dialog.
    @Test
    public void touchingALockedDungeonsRowDoesNotEnterIt() {
        // Setting up signed out starts a sign-in activity, and those starts sit in the shadow's
        // queue.
        MainActivity activity = dungeonsList();
        // Draining the queue leaves it empty, so the later null check can only fail because of the
        // touch itself.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the sign-in screen that a signed-out start asks for
        }
        // Child 2 is the desert, which this test never unlocks.
        View desert = fragment(activity, DungeonsListFragment.class).getListView().getChildAt(2);
        // The tap goes through the window's touch dispatch and not through performClick. That way
        // the list and the row's own touch handling see it exactly as they would see a finger.
        touch(activity, desert.findViewById(R.id.title));
        // No activity was started, so the locked row entered nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        touch(activity, desert.findViewById(R.id.upgrade));
        // alert fails unless the unlock dialog is showing, so the button on a locked row still
        // works.
        alert(activity, "unlock_dialog");
    }

    @Test
    public void addingABagPlacePaysThePriceForTheBagSizeAndGrowsTheBag() {
        // A bag of 4 places. The price is read from the array at index 4 - 2 = 2, as the comment
        // below states.
        prefs().edit().putInt("max_items_in_bag", 4).commit();
        setGold(250);
        BagActivity activity = Robolectric.buildActivity(BagActivity.class).setup().get();
        idle();
        ListView list = fragment(activity, LootListFragment.class).getListView();
        View placesRow = list.getChildAt(0);

        // With the bag empty, the places row is at position 0, and an item click on it opens the
        // purchase dialog.
        list.performItemClick(placesRow, 0, 0);
        AlertDialog dialog = alert(activity, "add_item_place");
        assertTrue(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // 250 - 200 leaves 50 gold, and the bag grows from 4 to 5.
        clickPositive(dialog);

        // gold_for_unlock_item_space[4 - 2] = 200
        assertEquals(50, Inventory.getInstance(app).getGold(app));
        assertEquals(5, prefs().getInt("max_items_in_bag", 0));
        // The new size must reach both the preference and the Player singleton.
        assertEquals(5, Player.getInstance(app).getMaxItemsInBag(app));
        // The same row View shows the new size, so the row is rebound after the purchase.
        assertEquals("0/5", ((TextView) placesRow.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void aBagPastTheListedPricesOpensNoPlaceDialog() {
        // A bag of 11 lies beyond the listed prices, so no purchase dialog should be offered.
        prefs().edit().putInt("max_items_in_bag", 11).commit();
        setGold(3000);
        BagActivity activity = Robolectric.buildActivity(BagActivity.class).setup().get();
        idle();
        ListView list = fragment(activity, LootListFragment.class).getListView();
        View placesRow = list.getChildAt(0);

        list.performItemClick(placesRow, 0, 0);
        // Idling commits any pending show transaction, so the null check below can't pass merely
        // because the dialog has not been added yet.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("add_item_place"));
        // Gold, bag size and the row text all stay as they were.
        assertEquals(3000, Inventory.getInstance(app).getGold(app));
        assertEquals(11, Player.getInstance(app).getMaxItemsInBag(app));
        assertEquals("0/11", ((TextView) placesRow.findViewById(R.id.count)).getText().toString());
    }

    @Test
    public void usePotionDialogPassesTheMarkerOnAndRemembersDoNotAsk() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The potion view on the main screen opens the use dialog while "do not ask" is unset.
        View potion = activity.findViewById(R.id.potion);

        potion.performClick();
        AlertDialog dialog = alert(activity, "use_potion_dialog");
        ((CheckBox) dialog.findViewById(R.id.usePotionCheckBox)).setChecked(true);
        // Confirming with the box checked both uses the potion and stores "do not ask".
        clickPositive(dialog);

        assertEquals(2, storedCount("exp_potion_1")); // 3 at start
        TextView multiplier = activity.findViewById(R.id.multiplier);
        // A running potion shows the multiplier "X2".
        assertEquals(View.VISIBLE, multiplier.getVisibility());
        assertEquals("X2", multiplier.getText().toString());
        assertTrue(prefs().getBoolean("use_potion_do_not_ask", false));

        // Not asked again: the tap goes straight to the (still running) potion.
        potion.performClick();
        // The second tap shows no dialog, because the flag is set. The toast and the unchanged
        // count of 2 show that a potion already running isn't consumed again.
        idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("use_potion_dialog"));
        assertEquals(activity.getString(R.string.potion_is_already_used), ShadowToast.getTextOfLatestToast());
        assertEquals(2, storedCount("exp_potion_1"));
    }

    @Test
    public void rageDialogReportsTheChosenType() {
        // The monster and its health reach the clicker screen as intent extras.
        Intent intent = new Intent(app, ClickerAttackActivity.class)
                .putExtra(ClickerAttackActivity.MONSTER_KEY, "monster_rat")
                .putExtra(ClickerAttackActivity.MONSTER_HEALTH, 100);
        ClickerAttackActivity activity = Robolectric.buildActivity(ClickerAttackActivity.class, intent).setup().get();
        // The rage type dialog is up right after setup, with no tap needed.
        AlertDialog dialog = alert(activity, "rage_type_dialog");

        ((RadioButton) dialog.findViewById(R.id.vampire)).setChecked(true);
        clickPositive(dialog);
        // This moves the main looper's clock forward, so delayed work posted after the choice has
        // run before the heal text is checked.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(7100));

        // Only the vampire type shows the heal (0 taps: +0).
        assertEquals("+0", ((TextView) activity.findViewById(R.id.descr)).getText().toString());
        // A further 2000 ms brings the screen to finish and report RESULT_OK to its caller.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2000));
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    // ---- rules ----

    @Test
    public void buyButtonsAreDisabledAndClicksDoNotPayWhenResourcesFallShort() {
        // Unlock with the key but too little gold.
        setGold(99);
        // The key is held but the gold is 99, one short of the forest's 100.
        setItemCount("cellar_key", 1);
        MainActivity main = dungeonsList();
        fragment(main, DungeonsListFragment.class).getListView().getChildAt(1)
                .findViewById(R.id.upgrade).performClick();
        AlertDialog unlock = alert(main, "unlock_dialog");
        // The button is disabled because one of the two requirements fails.
        assertFalse(unlock.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickPositive(unlock); // the click handler checks again
        assertFalse(prefs().getBoolean("forest_unlocked", false));
        assertEquals(99, Inventory.getInstance(app).getGold(app));
        assertEquals(1, storedCount("cellar_key"));
        // getInt here defaults to 1, so this passes whether the status stays 1 or was never
        // stored; it fails only if the unlock wrote another status.
        assertEquals(1, prefs().getInt("quest_forest_status", 1));

        // Upgrade with enough gold but one bone short.
        setGold(50);
        // The gold covers the blade's 50, but 2 bones are one fewer than the 3 it needs.
        setItemCount("bone", 2);
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        idle();
        fragment(inventory, EquipmentFragment.class).getListView().getChildAt(0)
                .findViewById(R.id.upgrade).performClick();
        AlertDialog upgrade = alert(inventory, "upgrade_dialog");
        // A shortage of a single resource is enough to disable the button.
        assertFalse(upgrade.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickPositive(upgrade);
        assertEquals(50, Inventory.getInstance(app).getGold(app));
        assertEquals(2, storedCount("bone"));
        // No level was stored, so the blade stays at 0.
        assertEquals(0, prefs().getInt("blade_level", 0));

        // A bag place (50 gold for a bag of 2) with 49 gold.
        setGold(49);
        // With no size stored, the bag holds 2 places, which the final check confirms.
        BagActivity bag = Robolectric.buildActivity(BagActivity.class).setup().get();
        idle();
        ListView bagList = fragment(bag, LootListFragment.class).getListView();
        // An item click on child 0 opens the place dialog, the same path the purchase test takes.
        bagList.performItemClick(bagList.getChildAt(0), 0, 0);
        AlertDialog place = alert(bag, "add_item_place");
        assertFalse(place.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        clickPositive(place);
        assertEquals(49, Inventory.getInstance(app).getGold(app));
        // Nothing was paid, and the bag did not grow.
        assertEquals(2, Player.getInstance(app).getMaxItemsInBag(app));
    }

    @Test
    public void inventoryTabsAreTitledByThePagesAndTappingOneShowsItsPage() {
        InventoryActivity activity = Robolectric.buildActivity(InventoryActivity.class).setup().get();
        idle();
        ViewPager pager = activity.findViewById(R.id.pager);
        SlidingTabLayout tabsLayout = activity.findViewById(R.id.sliding_tabs);
        // Child 0 of SlidingTabLayout is the strip that holds one TextView per tab.
        ViewGroup tabs = (ViewGroup) tabsLayout.getChildAt(0);

        // There is one tab for each page, each titled by the adapter's getPageTitle.
        assertEquals(pager.getAdapter().getCount(), tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            assertEquals(pager.getAdapter().getPageTitle(i).toString(),
                    ((TextView) tabs.getChildAt(i)).getText().toString());
        }
        // Tapping the fourth tab must move the pager to page 3.
        tabs.getChildAt(3).performClick();
        idle();
        assertEquals(3, pager.getCurrentItem());
        // The trophies page is told it is now visible.
        assertTrue(fragment(activity, TrophiesFragment.class).getUserVisibleHint());
    }

    // ---- helpers ----

    /** MainActivity with enough might for the dungeons, after tapping Adventure. */
    private MainActivity dungeonsList() {
        // MainActivity is built and idled first, so the snapshot's main list is loaded.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The loop sets exp on the Skill objects held by the DataBaseSnapShot singleton. This must
        // happen before Adventure is tapped, because the dungeons list reads the skill then.
        for (List<Skill> group : DataBaseSnapShot.getInstance(app).getMainList()) {
            for (Skill skill : group) {
                if (skill.getMarker().equals("skill_club")) skill.setExp(1000000);
            }
        }
        // Tapping Adventure and idling shows the DungeonsListFragment that fragment() looks up.
        activity.findViewById(R.id.button_adventure).performClick();
        idle();
        return activity;
    }

    /** Makes list one row high and scrolls it to position, as on a short screen. */
    private static void scrollTo(ListView list, int position) {
        // Making the list one row high means only one child is laid out, so after setSelection
        // that child is the row at position.
        list.getLayoutParams().height = list.getChildAt(0).getHeight();
        list.requestLayout();
        list.setSelection(position);
        idle();
        // The check confirms the layout really scrolled; otherwise getChildAt(0) in the caller
        // would silently be another row.
        assertEquals(position, list.getFirstVisiblePosition());
    }

    private void setGold(int gold) {
        Inventory inventory = Inventory.getInstance(app);
        // addGold receives the difference from the current balance. Going from 99 to 50, for
        // example, adds -49; going from 50 to 49 adds -1.
        inventory.addGold(gold - inventory.getGold(app), app);
    }

    private boolean hasRequirement(String quest, String type) {
        // The requirements are scanned in a line; a match needs both the quest marker and the
        // type, and no match gives false.
        for (QuestRequirement req : Quests.getInstance(app).getQuestRequirements(app)) {
            if (quest.equals(req.getQuestMarker()) && type.equals(req.getType())) return true;
        }
        return false;
    }

    /** A finger's tap on the middle of view, reaching it from the window as a touch does. */
    private static void touch(Activity activity, View view) {
        // getLocationInWindow gives the view's top-left corner in window coordinates, which is
        // what the decor view's dispatch expects.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f;
        float y = at[1] + view.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        View window = activity.getWindow().getDecorView();
        // The down and up events fall on the same point, 50 ms apart, so the view hierarchy treats
        // them as a tap and not a long press or a drag.
        window.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // One second of looper time lets the click and tap callbacks that views post on release
        // run before the caller asserts.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static AlertDialog alert(FragmentActivity activity, String tag) {
        // Idling first commits the show transaction, so the fragment can be found by its tag.
        idle();
        DialogFragment f = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        // The tag appears in the failure message, so a missing dialog is named.
        assertNotNull(tag + " not shown", f);
        assertTrue(f.getDialog().isShowing());
        // The cast assumes every tagged dialog these tests look up builds an AlertDialog.
        return (AlertDialog) f.getDialog();
    }

    private static void clickPositive(AlertDialog dialog) {
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling afterwards runs the listeners' posted rebinds and saves before the caller checks
        // rows or preferences.
        idle();
    }
}
