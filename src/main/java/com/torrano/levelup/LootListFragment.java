package com.torrano.levelup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.dialogs.AddItemPlaceDialogFragment;
import com.torrano.levelup.dialogs.ItemDialogFragment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;

/**
 * The bag during an adventure: the loot the hero carries, then a row with the places used of the
 * bag's size that buys one more place.
 */
public class LootListFragment extends ListFragment
        implements AddItemPlaceDialogFragment.onItemSpaceUnlockListener {

    private static final String ARG_SECTION_NUMBER = "section_number";

    private View placesRow;

    public static LootListFragment newInstance(int sectionNumber) {
        LootListFragment fragment = new LootListFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_SECTION_NUMBER, sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tab, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        placesRow = LayoutInflater.from(getActivity()).inflate(R.layout.item_list_row, getListView(), false);
        ((TextView) placesRow.findViewById(R.id.title)).setText(R.string.add_item_place);
        ((ImageView) placesRow.findViewById(R.id.item_icon)).setImageResource(R.drawable.ic_add_grey600_24dp);
        getListView().addFooterView(placesRow);
        setListAdapter(new ItemsListFragment.ItemsAdapter(Player.getInstance(getActivity()).getLoot()));
        showPlaces();
    }

    private void showPlaces() {
        Player player = Player.getInstance(getActivity());
        ((TextView) placesRow.findViewById(R.id.count)).setText(
                player.getLoot().size() + "/" + player.getMaxItemsInBag(getActivity()));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        if (v == placesRow) {
            AddItemPlaceDialogFragment dialog = AddItemPlaceDialogFragment.newInstance();
            dialog.setOnItemSpaceUnlockListener(this);
            dialog.show(getFragmentManager(), "add_item_place");
        } else {
            ItemDialogFragment.newInstance((Item) l.getItemAtPosition(position))
                    .show(getFragmentManager(), "item_dialog");
        }
    }

    @Override
    public void onItemSpaceUnlock() {
        Context context = getActivity();
        Player player = Player.getInstance(context);
        context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE).edit()
                .putInt(Constants.MAX_ITEMS_IN_BAG, player.getMaxItemsInBag(context) + 1).apply();
        player.reloadMaxItemsInBag(context);
        showPlaces();
    }
}
