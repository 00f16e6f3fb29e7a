/*
 * Shows the next piece of equipment (its icon, name and stat bonuses, with a list of required
 * items) and on confirmation spends the requirements and reports the upgrade. newInstance packs
 * the parameters, marker, level and list position into the arguments, and onAttach reads them back
 * before onCreateDialog uses them. The icon and title are looked up as resources named from the
 * marker and level. isEnoughResources disables the buy button when the dialog is shown and is
 * checked again in onClick before spending. The listener then receives the position, and it also
 * hears about every dismissal.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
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
import com.torrano.levelup.models.EquipmentParameters;
import com.torrano.levelup.models.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * Handles both dialog buttons in onClick, which tells them apart by the which argument.
 */
public class UpgradeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    final String TAG = "UpgradeDialogFragment";

    /**
     * Kept so the show listener can reach the positive button.
     */
    private AlertDialog alertDialog;

    /**
     * Keys of the arguments Bundle, written by newInstance and read in onAttach.
     */
    static final String EQUIPMENT_PARAMETERS_KEY = "equipment_parameters_key";
    static final String MARKER_KEY = "marker_key";
    static final String LEVEL_KEY = "level_key";
    static final String POSITION_KEY = "position_key";

    private EquipmentParameters equipmentParameters;
    private String marker;
    /**
     * Used only to build resource names; the quest event takes its level from equipmentParameters
     * instead.
     */
    private int level;
    /**
     * Notified both of a successful purchase and of any dismissal.
     */
    private onUpgradeListener onUpgradeListener;
    /**
     * The caller's list position, returned unchanged through onUpgrade.
     */
    private int position;

    /**
     * EquipmentParameters must be Serializable to go into the Bundle. The marker and level
     * together name the icon and title resources.
     */
    public static UpgradeDialogFragment newInstance(EquipmentParameters equipmentParameters, String marker,
                                                    int level, int position) {
        UpgradeDialogFragment fragment = new UpgradeDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EQUIPMENT_PARAMETERS_KEY, equipmentParameters);
        args.putString(MARKER_KEY, marker);
        args.putInt(LEVEL_KEY, level);
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the fragment to have been made by newInstance; otherwise getArguments() returns
        // null.
        this.equipmentParameters = (EquipmentParameters) getArguments().getSerializable(EQUIPMENT_PARAMETERS_KEY);
        this.marker = getArguments().getString(MARKER_KEY);
        this.level = getArguments().getInt(LEVEL_KEY);
        this.position = getArguments().getInt(POSITION_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_dialog_upgrade, null);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.item_icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView description = (TextView) view.findViewById(R.id.description);

        Log.d(TAG, "Loading: " + marker + "_" + level);

        ImageLoader.getInstance().displayImage("drawable://"
                + getResources().getIdentifier(
                        marker + "_" + level,
                        "drawable",
                        getActivity().getPackageName()
                ), itemIcon);

        // Needs a string resource with the same marker_level name as the icon.
        title.setText(
                getResources().getString(
                        getResources().getIdentifier(
                                marker + "_" + level,
                                "string",
                                getActivity().getPackageName()
                        )
                )
        );

        // Each non-zero stat adds its label, a plus sign and its value, and zero stats are left
        // out. For example, attack 5, defence 0 and hp 10 give the attack label " +5  " followed
        // by the hp label " +10". Attack and defence end in two spaces as separators; hp does not.
        String descriptionText = "";

        if (equipmentParameters.getAttack() != 0) {
            descriptionText += getString(R.string.attack) + " +" + equipmentParameters.getAttack() + "  ";
        }
        if (equipmentParameters.getDefence() != 0) {
            descriptionText += getString(R.string.defence) + " +" + equipmentParameters.getDefence() + "  ";
        }
        if (equipmentParameters.getHp() != 0) {
            descriptionText += getString(R.string.hp) + " +" + equipmentParameters.getHp();
        }
        // An intuition bonus adds a fixed explanatory string before its own label and value.
        if (equipmentParameters.getIntuition() != 0) {
            descriptionText += getString(R.string.intuition_temp_description);
            descriptionText += getString(R.string.intuition) + " +" + equipmentParameters.getIntuition();
        }

        description.setText(descriptionText);

        // Rows show each requirement against the current inventory; tapping one opens that item's
        // dialog.
        ItemsAdapter listAdapter = new ItemsAdapter(getActivity(), equipmentParameters.getRequirements());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ItemDialogFragment.newInstance(
                        equipmentParameters.getRequirements().get(position))
                        .show(getFragmentManager(), "item_dialog");
            }
        });

        // Both buttons route to this class's onClick.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.new_item)
                .setView(view)
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();

        // Runs once per show, so the buy button can only be disabled here and is not refreshed
        // while the dialog is open.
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
        // Resources are checked again because the button state was fixed only at show time.
        if (which == DialogInterface.BUTTON_POSITIVE && isEnoughResources()) {
            List<Item> inventory = Inventory.getInstance(getActivity()).getItems();

            // Gold is taken through addGold with a negative amount. Every other requirement is
            // subtracted from each inventory entry with the same marker, which is then saved to
            // the database; for example, needing 4 of an item held as 6 leaves 2.
            for (Item item : equipmentParameters.getRequirements()) {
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

            // Reports the level after the current one, so parameters at level 2 report 3. The
            // level comes from equipmentParameters, not from the level argument.
            Quests.getInstance(getActivity()).onEquipmentUpgraded(getActivity(), marker,
                    equipmentParameters.getLevel() + 1);

            // The listener receives the position given to newInstance.
            if (onUpgradeListener != null) {
                onUpgradeListener.onUpgrade(position);
            }
        }
    }

    /**
     * Returns true only when every requirement is met. Gold is compared with the stored total, and
     * any other item needs an inventory entry with the same marker holding at least the amount
     * required. For example, needing 5 of an item held as 3 gives false, and an empty requirement
     * list gives true.
     */
    private boolean isEnoughResources() {
        List<Item> inventory = Inventory.getInstance(getActivity()).getItems();

        boolean enough = true;

        for (Item item : equipmentParameters.getRequirements()) {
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
            // Reached for a non-gold requirement with no matching inventory entry.
            if (!owned) enough = false;
        }
        return enough;
    }

    /**
     * The listener is held only in this field and is not part of the arguments.
     */
    public void setOnUpgradeListener(onUpgradeListener onUpgradeListener) {
        this.onUpgradeListener = onUpgradeListener;
    }

    /**
     * Runs for every dismissal, whether after Buy or Cancel. After a successful purchase the
     * listener therefore gets onUpgrade first and onDismiss afterwards.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (onUpgradeListener != null) {
            onUpgradeListener.onDismiss();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    /**
     * onUpgrade comes only after a successful purchase; onDismiss comes whenever the dialog
     * closes.
     */
    public interface onUpgradeListener {
        void onUpgrade(int position);
        void onDismiss();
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
            // Stays 0 when a non-gold item has no inventory entry.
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

            // Equal counts are treated as met; for example, 3 held of 5 needed shows "3/5" in
            // red_dark.
            if (current < needed) {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.red_dark));
            } else {
                holder.count.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            }
            holder.count.setText(current + "/" + needed);
            return convertView;
        }

        /**
         * Stored in the row's tag so recycled rows skip the findViewById lookups.
         */
        private class ViewHolder {
            TextView title;
            TextView count;
            ImageView icon;
        }
    }
}
