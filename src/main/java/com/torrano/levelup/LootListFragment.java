/*
 * Reuses ItemsListFragment's filtering adapter, but feeds it the player's loot and adds a footer
 * row that shows the places used out of the bag's size. A tap on the footer opens
 * AddItemPlaceDialogFragment, with this fragment as its listener. When a place is unlocked, the
 * maximum plus one is stored in shared preferences, Player reloads it, and the footer text is
 * refreshed. The used count is the number of loot entries, not the sum of their counts.
 */
package com.torrano.levelup;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.dialogs.AddItemPlaceDialogFragment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;

import java.util.List;

/**
 * The bag during an adventure: the loot the hero carries, then a row with the places used of the
 * bag's size that buys one more place.
 */
public class LootListFragment extends ItemsListFragment
        implements AddItemPlaceDialogFragment.onItemSpaceUnlockListener {

    private View placesRow;

    public static LootListFragment newInstance(int sectionNumber) {
        LootListFragment fragment = new LootListFragment();
        // Takes the argument bundle from a throwaway ItemsListFragment so the position key is
        // written in one place only.
        fragment.setArguments(ItemsListFragment.newInstance(sectionNumber).getArguments());
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Inflated with the list view as parent only for its layout params, then left unattached;
        // addFooterView attaches it below the adapter rows.
        placesRow = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_row, getListView(), false);
        ((TextView) placesRow.findViewById(R.id.title)).setText(R.string.add_item_place);
        ((ImageView) placesRow.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_add_grey600_24dp);
        getListView().addFooterView(placesRow);
        showPlaces();
    }

    @Override
    protected List<Item> listedItems() {
        return Player.getInstance(getActivity()).getLoot();
    }

    private void showPlaces() {
        Player player = Player.getInstance(getActivity());
        ((TextView) placesRow.findViewById(R.id.count)).setText(
                player.getLoot().size() + "/" + player.getMaxItemsInBag(getActivity()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // The footer is recognised by view identity; every other row goes to the item dialog.
        if (v == placesRow) {
            // The dialog prices a bag of n places from gold_for_unlock_item_space[n - 2].
            if (Player.getInstance(getActivity()).getMaxItemsInBag(getActivity()) - Constants.DEFAULT_ITEMS_IN_BAG
                    >= getResources().getIntArray(R.array.gold_for_unlock_item_space).length) {
                return;
            }
            AddItemPlaceDialogFragment dialog = AddItemPlaceDialogFragment.newInstance();
            dialog.setOnItemSpaceUnlockListener(this);
            dialog.show(getFragmentManager(), "add_item_place");
        } else {
            super.onListItemClick(l, v, position, id);
        }
    }

    @Override
    public void onItemSpaceUnlock() {
        Context context = getActivity();
        Player player = Player.getInstance(context);
        // The new maximum is computed from Player's current value and written straight to
        // preferences; reloadMaxItemsInBag then brings Player's value in line, so the order of
        // these two steps matters.
        context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(Constants.MAX_ITEMS_IN_BAG, player.getMaxItemsInBag(context) + 1).apply();
        player.reloadMaxItemsInBag(context);
        // Only the footer text changes; the loot rows are not refiltered.
        showPlaces();
    }
}
