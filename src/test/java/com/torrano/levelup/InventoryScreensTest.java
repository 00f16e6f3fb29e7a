/*
 * Robolectric tests that follow the app from screen to screen as a user would: the bag during an
 * adventure, the inventory's tabs, the market and the quests screen. A tap on an icon is read back
 * through lastStarted, and that same Intent builds the next activity, so extras and results travel
 * as they do in the app. State goes into preferences and the Inventory, Player and Quests
 * singletons before an activity is built, because screens read it at setup. Rows are checked as
 * the joined text of their visible TextViews, which rowText collects depth-first through texts.
 * clickRow and rowText map an adapter position to a laid-out child, so they need the row on
 * screen.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Trophy;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 9-12 of the scope through the screens as the app joins them: the bag during an adventure,
 * the inventory's four tabs, the market and the quests screen.
 */
public class InventoryScreensTest extends AppTestCase {

    // Job 9: the bag icon opens the bag, which lists the carried loot and the places used (the
    // purchase of a place is DialogsTest's).
    @Test
    public void bagIconOpensTheBagWithLootAndPlaces() {
        // The adventure is started for the cellar through its location_key extra.
        Activity adventure = Robolectric.buildActivity(AdventureActivity.class,
                new Intent(app, AdventureActivity.class).putExtra("location_key", "cellar")).setup().get();
        idle();
        ArrayList<Item> found = new ArrayList<>();
        found.add(item("bone", 3));
        // One stack of 3 bones becomes carried loot through Player.addLoot before the bag is
        // opened.
        Player.getInstance(app).addLoot(app, found);

        adventure.findViewById(R.id.bag_icon).performClick();
        Intent bagIntent = lastStarted(adventure);
        assertEquals(BagActivity.class.getName(), bagIntent.getComponent().getClassName());
        // The bag is built from the Intent the icon started, so whatever extras the adventure puts
        // in reach it.
        BagActivity bag = Robolectric.buildActivity(BagActivity.class, bagIntent).setup().get();
        idle();

        ListView list = bag.findViewById(android.R.id.list);
        assertEquals("Bone 3", rowText(list, 0));
        // The loot row comes first here and the places row second. One stack fills one of the
        // bag's two places.
        assertEquals("Add a bag place 1/2", rowText(list, 1));
    }

    // Job 10: the inventory's equipment, resources, bonuses and trophies tabs, and Use handing an
    // exp potion back to the main screen, which starts it.
    @Test
    public void inventoryTabsUpgradeEnhanceShowItemsAndUsePotionFromMainScreen() {
        // Gold is written straight to preferences here; the Inventory singleton is expected to
        // read it when the inventory screen shows it.
        prefs().edit().putInt("gold", 200).commit();
        setItemCount("bone", 10);
        // Raising the cellar trophy to level 2 and saving it to the database makes it a won trophy
        // for the trophies tab.
        for (Trophy trophy : Inventory.getInstance(app).getTrophies(app)) {
            if (trophy.getMarker().equals("trophy_cellar")) {
                trophy.setLevel(2);
                Inventory.getInstance(app).updateTrophyLevelInDB(trophy);
            }
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.inventory_icon).performClick();
        Intent inventoryIntent = lastStarted(main);
        // The inventory screen is built from the main screen's started Intent. Its result can then
        // be handed back to main with that same Intent.
        InventoryActivity inventory = Robolectric.buildActivity(InventoryActivity.class, inventoryIntent)
                .setup().get();
        idle();

        // Equipment: blade (row 0) level 1 costs 50 gold and 3 bones; its enhance costs
        // (int) (50 * 1.7) = 85 gold and (int) (3 * 1.7) = 5 bones.
        ListView equipment = fragment(inventory, EquipmentFragment.class).getListView();
        // Row 0 is the blade, at level 0.
        View bladeRow = equipment.getChildAt(0);
        // Enhance stays hidden until the item has a level.
        assertEquals(View.GONE, bladeRow.findViewById(R.id.enhance).getVisibility());
        bladeRow.findViewById(R.id.upgrade).performClick();
        idle();
        // The upgrade dialog is found as the latest AlertDialog, not by fragment tag.
        AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Iron Blade", ((TextView) upgrade.findViewById(R.id.title)).getText().toString());
        upgrade.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 200 - 50 = 150 gold and 10 - 3 = 7 bones.
        assertEquals(150, Inventory.getInstance(app).getGold(app));
        assertEquals(7, storedCount("bone"));
        assertEquals(1, prefs().getInt("blade_level", 0));
        // The same row View now reads level 1, so the row was rebound in place.
        assertEquals("Iron Blade", text(bladeRow, R.id.title));
        assertEquals("Attack +3", text(bladeRow, R.id.description).trim());

        // After the upgrade, the enhance button can be used.
        bladeRow.findViewById(R.id.enhance).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // 150 - 85 = 65 gold, and the gold view in the inventory's header shows the new balance
        // too.
        assertEquals(65, Inventory.getInstance(app).getGold(app));
        assertEquals("65", ((TextView) inventory.findViewById(R.id.gold)).getText().toString());
        // 7 - 5 = 2 bones.
        assertEquals(2, storedCount("bone"));
        assertEquals(1, prefs().getInt("blade_enhance", 0));
        // Attack 3 * (1 + 1) = 6 at one enhance.
        assertEquals("Attack +6", text(bladeRow, R.id.description).trim());

        // Resources: only held items, with counts refreshed after the purchases; tap shows the item.
        ListView resources = fragment(inventory, ItemsListFragment.class).getListView();
        // Only bones are held, so the resources tab has a single row, and its count reflects both
        // purchases.
        assertEquals(1, resources.getAdapter().getCount());
        assertEquals("Bone 2", rowText(resources, 0));
        // An item tap opens a dialog that shows the item's name as its title and its description.
        clickRow(resources, 0);
        AlertDialog itemDialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Bone", shadowOf(itemDialog).getTitle().toString());
        assertEquals("An old bone from the cellar. Smiths use it.",
                ((TextView) itemDialog.findViewById(R.id.descr)).getText().toString());
        // The item dialog is dismissed before the tabs are switched.
        itemDialog.dismiss();

        // Trophies: only trophies won, with level and bonuses scaled by it.
        ViewPager pager = inventory.findViewById(R.id.pager);
        // Switching to page 3 and idling lays out the trophies list before its rows are read.
        pager.setCurrentItem(3);
        idle();
        ListView trophies = fragment(inventory, TrophiesFragment.class).getListView();
        // Only the trophy raised to level 2 is listed.
        assertEquals(1, trophies.getAdapter().getCount());
        View trophyRow = trophies.getChildAt(0);
        assertEquals("Rat Crown", text(trophyRow, R.id.title));
        assertEquals("Attack +10% Slashing damage +10%", text(trophyRow, R.id.description).trim());
        // The enhances field shows the trophy's level.
        assertEquals("2", text(trophyRow, R.id.enhances));

        // Bonuses: the exp potion's info, and Use returns it to the main screen.
        pager.setCurrentItem(2);
        idle();
        ListView bonuses = fragment(inventory, BonusesListFragment.class).getListView();
        // The Potion of Focus starts with 3 held.
        assertEquals("Potion of Focus 3", rowText(bonuses, 0));
        clickRow(bonuses, 0);
        AlertDialog bonus = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Potion of Focus", shadowOf(bonus).getTitle().toString());
        // Use finishes the inventory with RESULT_OK and puts the potion's marker under
        // "use_potion".
        bonus.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(inventory.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(inventory).getResultCode());
        Intent result = shadowOf(inventory).getResultIntent();
        assertEquals("exp_potion_1", result.getStringExtra("use_potion"));

        // receiveResult hands the result to the main screen as if the inventory had returned. The
        // main screen then starts the potion: it shows "X2" and lowers the count from 3 to 2.
        shadowOf(main).receiveResult(inventoryIntent, Activity.RESULT_OK, result);
        idle();
        TextView multiplier = main.findViewById(R.id.multiplier);
        assertEquals(View.VISIBLE, multiplier.getVisibility());
        assertEquals("X2", multiplier.getText().toString());
        assertEquals(2, storedCount("exp_potion_1"));
    }

    @Test
    public void upgradeAfterTheInventoryTurnsRefreshesTheRestoredResourcesTab() {
        prefs().edit().putInt("gold", 1000).commit();
        // 5 bones cover one blade upgrade at 3 bones, leaving 2.
        setItemCount("bone", 5);
        ActivityController<InventoryActivity> controller =
                Robolectric.buildActivity(InventoryActivity.class).setup();
        idle();
        // recreate destroys the activity and builds a new one, whose fragments are restored from
        // saved state.
        controller.recreate();
        idle();
        // The activity is taken only after recreate, because the controller's old instance has
        // been destroyed.
        InventoryActivity inventory = controller.get();

        fragment(inventory, EquipmentFragment.class).getListView().getChildAt(0)
                .findViewById(R.id.upgrade).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(950, Inventory.getInstance(app).getGold(app));
        // The restored resources fragment shows "Bone 2". The upgrade's refresh therefore reaches
        // the fragment the restore made, not only fragments created in onCreate.
        assertEquals("Bone 2", rowText(fragment(inventory, ItemsListFragment.class).getListView(), 0));
    }

    // Job 11: the market sells a potion for gold into the inventory's bonuses and refuses it when
    // the gold does not cover the price.
    @Test
    public void marketSellsPotionForGoldAndRefusesWithoutEnough() {
        // 100 gold buys one tonic at 80, but not a second.
        prefs().edit().putInt("gold", 100).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.market_button).performClick();
        MarketActivity market = Robolectric.buildActivity(MarketActivity.class, lastStarted(main))
                .setup().get();
        idle();

        RecyclerView recycler = market.findViewById(R.id.market_recycler_view);
        assertEquals(2, recycler.getAdapter().getItemCount());
        // findViewHolderForAdapterPosition gives the laid-out holder of the second offer, the
        // Strength Tonic.
        View powerRow = recycler.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Strength Tonic", text(powerRow, R.id.title));
        assertEquals("80", text(powerRow, R.id.price).trim());

        // 100 - 80 = 20. The gold is checked in the singleton, in preferences and in the market's
        // own header.
        powerRow.findViewById(R.id.buy).performClick();
        idle();
        assertEquals("Bought Strength Tonic", ShadowToast.getTextOfLatestToast());
        assertEquals(20, Inventory.getInstance(app).getGold(app));
        assertEquals(20, prefs().getInt("gold", 0));
        assertEquals("20", ((TextView) market.findViewById(R.id.gold)).getText().toString());
        // The bought tonic must appear both in the in-memory bonuses and in storage.
        assertEquals(1, bonusCount("pot_power"));
        assertEquals(1, storedCount("pot_power"));

        // With 20 < 80 the purchase is refused: the toast changes, and gold and counts stay as
        // they were.
        powerRow.findViewById(R.id.buy).performClick();
        idle();
        assertEquals("Not enough gold", ShadowToast.getTextOfLatestToast());
        assertEquals(20, Inventory.getInstance(app).getGold(app));
        assertEquals(1, bonusCount("pot_power"));
        assertEquals(1, storedCount("pot_power"));
    }

    // Job 12: the quests icon opens the quests screen, which opens quests whose appearing
    // requirements now hold, lists open quests with progress and bounty, and shows one on tap.
    @Test
    public void questsScreenListsOpenQuestsWithProgressAndOpensNewlyAvailableOne() {
        // One rat kill is recorded before the screen opens, so Rat Trouble shows 1/3.
        Quests.getInstance(app).onMonsterKilled(app, "monster_rat");
        // With the forest unlocked, the quests screen's availability check opens Into the Woods
        // and stores status 2.
        prefs().edit().putBoolean("forest_unlocked", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.findViewById(R.id.quests_icon).performClick();
        Intent questsIntent = lastStarted(main);
        assertEquals(QuestsActivity.class.getName(), questsIntent.getComponent().getClassName());
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class, questsIntent).setup().get();
        idle();

        ListView list = quests.findViewById(android.R.id.list);
        assertEquals(3, list.getAdapter().getCount());
        // A row reads the quest name and its requirement progress, then, after the newline, the
        // bounties with their amounts.
        assertEquals("First Steps Sword: 0/2\nGold (30) Potion of Focus (1)", rowText(list, 0));
        assertEquals("Rat Trouble Rat: 1/3\nGold (50)", rowText(list, 1));
        assertEquals("Into the Woods Wolf: 0/3\nGold (200) Potion of Insight (1)", rowText(list, 2));
        assertEquals(2, prefs().getInt("quest_forest_status", 0));

        // A tap on the quest opens a dialog with its title, description and requirements list.
        clickRow(list, 2);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Into the Woods", shadowOf(dialog).getTitle().toString());
        assertEquals("The forest is open. Kill three wolves.",
                ((TextView) dialog.findViewById(R.id.questDescription)).getText().toString());
        ListView requirements = dialog.findViewById(R.id.requirements);
        // Passing null as the convert view makes the adapter inflate and bind a fresh row, without
        // the dialog's list having to be laid out.
        View wolf = requirements.getAdapter().getView(0, null, requirements);
        assertEquals("Wolf", text(wolf, R.id.title));
        assertEquals("0/3", text(wolf, R.id.count));
    }

    // In an open quest, a met requirement shows as done while another is still open.
    @Test
    public void openQuestShowsItsMetRequirementAsDone() {
        // Storing status 3 for quest_training is the state from which the availability check below
        // opens quest_smith.
        prefs().edit().putInt("quest_training_status", 3).commit();
        // The snapshot and inventory singletons are created before Quests checks availability.
        DataBaseSnapShot.getInstance(app);
        Inventory.getInstance(app);
        Quests.getInstance(app).checkAllQuestForAvailability(app); // opens quest_smith
        // A blade at level 1 meets the smith quest's equipment requirement.
        Quests.getInstance(app).onEquipmentUpgraded(app, "blade", 1);
        QuestsActivity quests = Robolectric.buildActivity(QuestsActivity.class).setup().get();
        idle();

        ListView list = quests.findViewById(android.R.id.list);
        int smith = 0;
        while (!rowText(list, smith).startsWith("Arm Yourself")) smith++;
        // The met requirement shows 1/1 while the potion requirement is still 0/1.
        assertTrue(rowText(list, smith).startsWith("Arm Yourself Blade: 1/1 Potion of Focus: 0/1"));
        clickRow(list, smith);
        ListView requirements = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.requirements);
        // The first requirement in the quest dialog also reads 1/1.
        assertEquals("1/1", text(requirements.getAdapter().getView(0, null, requirements), R.id.count));
    }

    // ---- helpers ----

    private Item item(String marker, int count) {
        Item item = new Item();
        item.setMarker(marker);
        // The name comes from the string resource whose name is the marker. If no such resource
        // exists, getIdentifier returns 0 and getString throws.
        item.setName(app.getString(app.getResources().getIdentifier(marker, "string", app.getPackageName())));
        item.setCount(count);
        return item;
    }

    private int bonusCount(String marker) {
        // The in-memory bonuses are searched by marker.
        for (Item item : Inventory.getInstance(app).getBonuses()) {
            if (item.getMarker().equals(marker)) return item.getCount();
        }
        // -1 stands for "not listed", so it can't be mistaken for a stack with a count of 0.
        return -1;
    }

    @SuppressWarnings("unchecked")

    private static void clickRow(ListView list, int position) {
        // An adapter position becomes a child index by subtracting the first visible position.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not laid out", row);
        // The click passes the adapter's real item id, as a touch on the row would.
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        idle();
    }

    /** The visible texts of a laid-out list row, joined by spaces. */
    private static String rowText(ListView list, int position) {
        // The position maps to a child the same way as in clickRow, and a row that is not laid out
        // fails the assertion.
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        assertNotNull("row " + position + " not laid out", row);
        // trim drops the space that texts puts before the first piece.
        return texts(row, new StringBuilder()).toString().trim();
    }

    private static StringBuilder texts(View view, StringBuilder out) {
        // Views that are INVISIBLE or GONE are skipped together with all their children, so hidden
        // buttons and labels don't enter the row text.
        if (view.getVisibility() != View.VISIBLE) return out;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Every non-empty TextView adds a space and then its text. Buttons count too, because
            // they are TextViews, and any newline inside a text is kept.
            out.append(' ').append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            // Children are walked in order, depth-first, so the pieces follow the layout's order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
        return out;
    }

    private static String text(View parent, int id) {
        // The cast assumes the id names a TextView, and an id missing from parent fails with a
        // NullPointerException.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
