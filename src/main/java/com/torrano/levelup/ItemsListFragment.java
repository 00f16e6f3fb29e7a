/*
 * Shows a list of items, filtered to those whose count is above 0, and opens ItemDialogFragment
 * for the row tapped. When the activity is created, the list is built from listedItems(), which
 * subclasses override to show a different source. The adapter keeps its own filtered copy, held,
 * and the row positions index into that copy. A change to a count in the source only reaches the
 * screen after notifyDataSetChanged rebuilds the copy.
 */
package com.torrano.levelup;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.dialogs.ItemDialogFragment;
import com.torrano.levelup.models.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * The inventory's resources tab: the items the player holds, with their counts. Tapping one opens
 * its dialog.
 */
public class ItemsListFragment extends ListFragment {

    /**
     * The key newInstance writes; LootListFragment copies the whole bundle so both builders store
     * the position the same way.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    public static ItemsListFragment newInstance(int sectionNumber) {
        ItemsListFragment fragment = new ItemsListFragment();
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
        // listedItems is called here rather than in onCreateView because it needs getActivity(); a
        // subclass override of listedItems takes effect at this point.
        setListAdapter(new ItemsAdapter(listedItems()));
    }

    /**
     * The items this list shows: the inventory's.
     */
    protected List<Item> listedItems() {
        return Inventory.getInstance(getActivity()).getItems();
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // getItemAtPosition goes through the adapter, so position is an index into the filtered
        // held list, not into the source; LootListFragment catches its footer row before reaching
        // this.
        ItemDialogFragment.newInstance((Item) l.getItemAtPosition(position))
                .show(getFragmentManager(), "item_dialog");
    }

    /**
     * Rows for the items of a list whose count is above 0; notifyDataSetChanged picks them anew.
     */
    static class ItemsAdapter extends BaseAdapter {

        /**
         * Kept by reference and only read; the filtered list below is rebuilt from it.
         */
        private final List<Item> source;
        private final List<Item> held = new ArrayList<>();

        ItemsAdapter(List<Item> source) {
            this.source = source;
            collectHeld();
        }

        /**
         * Example: source counts 3, 0, 5 give held two rows, so position 0 is the first item and
         * position 1 the third.
         */
        private void collectHeld() {
            held.clear();
            for (Item item : source) {
                if (item.getCount() > 0) held.add(item);
            }
        }

        @Override
        public void notifyDataSetChanged() {
            // Filtering must come before super, because the list asks getCount and getView again
            // right after the notification.
            collectHeld();
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return held.size();
        }

        @Override
        public Object getItem(int position) {
            return held.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is only the position in held, so it shifts when a count drops to 0 and the
            // row goes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is; every field it shows is set again below, so nothing
            // carries over from the earlier item.
            View view = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_list_row, parent, false);
            Item item = held.get(position);
            ((TextView) view.findViewById(R.id.title)).setText(item.getName());
            ((TextView) view.findViewById(R.id.count)).setText(String.valueOf(item.getCount()));
            ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(item.getImageId(parent.getContext()));
            return view;
        }
    }
}
