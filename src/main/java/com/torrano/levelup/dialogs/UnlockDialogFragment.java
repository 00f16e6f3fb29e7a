/*
 * Shows the items a dungeon needs as a list of owned/needed counts, and on confirmation spends
 * them and marks the dungeon unlocked. newInstance packs the dungeon and its list position into
 * the arguments, and onAttach copies them into fields before onCreateDialog builds the list and
 * the AlertDialog from them. isEnoughResources runs twice: once when the dialog is shown, to
 * disable the unlock button, and again in onClick before anything is spent. After a successful
 * unlock, the stored position is handed to the listener if one was set.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.Inventory;
import com.torrano.levelup.Quests;
import com.torrano.levelup.R;
import com.torrano.levelup.models.Dungeon;
import com.torrano.levelup.models.Item;

import java.util.List;

/**
 * Acts as the click listener for both dialog buttons, so onClick tells them apart by its which
 * argument.
 */
public class UnlockDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    final String TAG = "UnlockDialogFragment";

    /**
     * Kept in a field so the show listener can reach the positive button after the dialog has been
     * created.
     */
    private AlertDialog alertDialog;

    /**
     * Keys of the arguments Bundle written by newInstance and read back in onAttach.
     */
    static final String DUNGEON_KEY = "dungeon_key";
    static final String POSITION_KEY = "position_key";

    private OnUnlockListener onUnlockListener;

    private Dungeon dungeon;
    /**
     * The caller's list position, used here only to be reported back through onUnlock.
     */
    private int position;

    /**
     * The dungeon must be Serializable to go into the Bundle. Values travel through the arguments
     * rather than being set on fields, so onAttach can read them again whenever the fragment is
     * attached.
     */
    public static UnlockDialogFragment newInstance(Dungeon dungeon, int position) {
        UnlockDialogFragment fragment = new UnlockDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(DUNGEON_KEY, dungeon);
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the fragment to have been made by newInstance; without arguments,
        // getArguments() returns null.
        this.dungeon = (Dungeon) getArguments().getSerializable(DUNGEON_KEY);
        this.position = getArguments().getInt(POSITION_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Each row shows one requirement, and the row reads the current inventory every time it is
        // drawn.
        ItemsAdapter listAdapter = new ItemsAdapter(getActivity(), dungeon.getRequirements());
        ListView listView = new ListView(getActivity());
        listView.setAdapter(listAdapter);
        // Tapping a row opens that item's own dialog on top of this one. The position parameter
        // here is the row index and shadows the field.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemDialogFragment.newInstance(
                        dungeon.getRequirements().get(position))
                        .show(getFragmentManager(), "item_dialog");
            }
        });

        // Both buttons route to this class's onClick.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.requires)
                .setView(listView)
                .setPositiveButton(R.string.unlock, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();

        // The check runs once per show, so the button is only ever disabled, never re-enabled, and
        // its state is not refreshed while the dialog stays open.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                if (!isEnoughResources()) {
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel does nothing. Resources are checked again here because the button state was set
        // only when the dialog was shown.
        if (which == DialogInterface.BUTTON_POSITIVE && isEnoughResources()) {
            SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            // The flag key is the dungeon marker plus "_unlocked" in the "prefs" file; for
            // example, marker "cave" gives "cave_unlocked". apply() writes it in the background.
            editor.putBoolean(dungeon.getMarker() + "_unlocked",  true);
            editor.apply();

            // Quest progress is reported before the cost is taken from the inventory.
            Quests.getInstance(getActivity()).onDungeonUnlocked(getActivity(), dungeon.getMarker());

            List<Item> inventory = Inventory.getInstance(getActivity()).getItems();

            // Gold is taken through addGold with a negative amount. Every other requirement is
            // subtracted from each inventory entry with the same marker, and each changed entry is
            // written back to the database; for example, needing 3 of an item held as 5 leaves 2.
            for (Item item : dungeon.getRequirements()) {
                if (item.getMarker().equals("gold")) {
                    Inventory.getInstance(getActivity()).addGold(-item.getCount(), getActivity());
                }
                for (Item inventoryItem : inventory) {

                    if (inventoryItem.getMarker().equals(item.getMarker())) {
                        inventoryItem.setCount(inventoryItem.getCount() - item.getCount());
                        Inventory.getInstance(getActivity()).updateItemCountInDB(inventoryItem);
                    }
                }
            }
            // The listener receives the position that was given to newInstance.
            if (onUnlockListener != null) {
                onUnlockListener.onUnlock(position);
            }
        }
    }

    /**
     * Returns true only when every requirement is met. Gold is compared with the stored gold
     * total; any other item needs an inventory entry with the same marker whose count is at least
     * the amount required. The loop keeps running after a failure instead of returning early. For
     * example, needing 5 of an item held as 3 gives false, and an empty requirement list gives
     * true.
     */
    private boolean isEnoughResources() {
        List<Item> inventory = Inventory.getInstance(getActivity()).getItems();

        boolean enough = true;

        for (Item item : dungeon.getRequirements()) {
            if (item.getMarker().equals("gold")) {
                if (Inventory.getInstance(getActivity()).getGold(getActivity()) < item.getCount()) {
                    enough = false;
                }
            }
            // An item with no inventory entry at all is not owned.
            boolean owned = item.getMarker().equals("gold");
            for (Item inventoryItem : inventory) {
                if (inventoryItem.getMarker().equals(item.getMarker())) {
                    owned = true;
                    if (inventoryItem.getCount() < item.getCount()) {
                        enough = false;
                    }
                }
            }
            // Reached for a non-gold requirement that matched no inventory entry.
            if (!owned) enough = false;
        }
        return enough;
    }

    /**
     * Must be called by the owner after creating the fragment. The listener lives only in this
     * field, not in the arguments.
     */
    public void setOnUnlockListener(OnUnlockListener onUnlockListener) {
        this.onUnlockListener = onUnlockListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface OnUnlockListener {
        void onUnlock(int position);
    }

    /**
     * Draws each requirement as a row with its name, its icon and a current/needed count.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        List<Item> objects;

        ItemsAdapter(Context context, List<Item> items) {
            ctx = context;
            objects = items;
            lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return objects.size();
        }

        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView");
            ViewHolder holder;

            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.item_list_row, parent, false);

                holder = new ViewHolder();
                holder.title = (TextView) convertView.findViewById(R.id.title);
                holder.count = (TextView) convertView.findViewById(R.id.count);
                holder.icon = (ImageView) convertView.findViewById(R.id.item_icon);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Item item = (Item) getItem(position);
            holder.title.setText(item.getName());
            holder.icon.setImageResource(item.getImageId(getActivity()));

            int needed = item.getCount();
            // Stays 0 when a non-gold item has no inventory entry, so the row shows "0/needed".
            int current = 0;
            List<Item> inventory = Inventory.getInstance(getActivity()).getItems();

            if (item.getMarker().equals("gold")) {
                current = Inventory.getInstance(getActivity()).getGold(getActivity());
            } else {
                // If several entries share the marker, the last one seen sets the count.
                for (Item inventoryItem : inventory) {
                    if (inventoryItem.getMarker().equals(item.getMarker())) {
                        current = inventoryItem.getCount();
                    }
                }
            }

            // Equal counts are treated as met and use the normal colour; for example, 3 held of 5
            // needed shows "3/5" in red_dark.
            if (current < needed) {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.red_dark));
            } else {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            }
            holder.count.setText(current + "/" + needed);
            return convertView;
        }

        /**
         * Cached in the row's tag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView title;
            TextView count;
            ImageView icon;
        }
    }
}
