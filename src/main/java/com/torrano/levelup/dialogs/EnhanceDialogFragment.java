/*
 * Builds the upgrade screen for one piece of equipment: its icon and name at the current level,
 * the stat gains from one more enhancement, and a list of required materials showing owned against
 * needed amounts. The cost of each requirement is its base count × (enhances + 1) ×
 * Constants.ENHANCE_COST_MULTIPLYER, cut to an int, and isEnoughResources, onClick and the adapter
 * all use this same formula. The Enhance button is turned off when the dialog shows if resources
 * fall short. When pressed, it deducts gold and materials from Inventory and then reports the list
 * position to the onEnhanceListener.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.Constants;
import com.torrano.levelup.Inventory;
import com.torrano.levelup.R;
import com.torrano.levelup.models.EquipmentParameters;
import com.torrano.levelup.models.Item;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class EnhanceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * These are the argument keys that newInstance and onAttach must share.
     */
    static final String EQUIPMENT_PARAMETERS_KEY = "equipment_parameters_key";
    static final String LEVEL_KEY = "level_key";
    static final String ENHANCES_KEY = "enhances_key";
    static final String POSITION_KEY = "position_key";
    static final String MARKER_KEY = "marker_key";
    final String TAG = "EnhanceDialogFragment";
    private AlertDialog alertDialog;

    private EquipmentParameters equipmentParameters;
    private String marker;
    private int level;
    private int enhances;
    private int position;

    private onEnhanceListener onEnhanceListener;

    public EnhanceDialogFragment() {
    }

    /**
     * All inputs go into the arguments bundle, so they are restored if the fragment is recreated.
     * EquipmentParameters must be Serializable for putSerializable.
     */
    public static EnhanceDialogFragment newInstance(EquipmentParameters equipmentParameters, String marker, int level, int enhances, int position) {
        EnhanceDialogFragment fragment = new EnhanceDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(EQUIPMENT_PARAMETERS_KEY, equipmentParameters);
        args.putString(MARKER_KEY, marker);
        args.putInt(LEVEL_KEY, level);
        args.putInt(ENHANCES_KEY, enhances);
        args.putInt(POSITION_KEY, position);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments are read in onAttach, so every field is set before onCreateDialog uses it.
        equipmentParameters = (EquipmentParameters) getArguments().getSerializable(EQUIPMENT_PARAMETERS_KEY);
        marker = getArguments().getString(MARKER_KEY);
        level = getArguments().getInt(LEVEL_KEY);
        enhances = getArguments().getInt(ENHANCES_KEY);
        position = getArguments().getInt(POSITION_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_upgrade, null);
        ImageView statsImg = (ImageView) view.findViewById(R.id.item_icon);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView descr = (TextView) view.findViewById(R.id.description);

        Log.d(TAG, "Loading: " + marker + "_" + level);

        // The icon and title are looked up by the name marker_level; for example, marker "sword"
        // at level 3 looks for drawable and string "sword_3". If the string does not exist,
        // getIdentifier returns 0 and getString throws.
        ImageLoader.getInstance().displayImage("drawable://" + getResources().
                getIdentifier(marker + "_" + level, "drawable", getActivity().getPackageName()), statsImg);

        title.setText(getResources().getString(getResources().
                getIdentifier(marker + "_" + level, "string", getActivity().getPackageName())));

        // Each non-zero stat shows its total after this enhancement, base × (enhances + 2),
        // followed by the green per-step gain. For example, attack 5 with enhances 1 shows "+15
        // (↑5)". Html.fromHtml turns the font tags into colour.
        String stats = "";
        if (equipmentParameters.getAttack() != 0) {
            stats = stats + getString(R.string.attack) + " +" + (equipmentParameters.getAttack() * (enhances + 2)) + " (<font color=#388E3C>↑" + equipmentParameters.getAttack() + "</font>) ";
        }
        if (equipmentParameters.getDefence() != 0) {
            stats = stats + getString(R.string.defence) + " +" + (equipmentParameters.getDefence() * (enhances + 2)) + " (<font color=#388E3C>↑" + equipmentParameters.getDefence() + "</font>) ";
        }
        if (equipmentParameters.getHp() != 0) {
            stats = stats + getString(R.string.hp) + " +" + (equipmentParameters.getHp() * (enhances + 2)) + " (<font color=#388E3C>↑" + equipmentParameters.getHp() + "</font>)";
        }
        // Intuition is the one stat that has an extra description string placed before its label.
        if (equipmentParameters.getIntuition() != 0) {
            stats = stats + getString(R.string.intuition_temp_description) + getString(R.string.intuition) + " +" + (equipmentParameters.getIntuition() * (enhances + 2)) + " (<font color=#388E3C>↑" + equipmentParameters.getIntuition() + "</font>)";
        }
        descr.setText(Html.fromHtml(stats));

        // The ListView position indexes the same requirements list the adapter shows, so a tap
        // opens ItemDialogFragment for that exact requirement.
        ItemsAdapter adapter = new ItemsAdapter(getActivity(), equipmentParameters.getRequirements());
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View itemClicked, int position,
                                    long id) {
                ItemDialogFragment itemDialogFragment = ItemDialogFragment.newInstance(equipmentParameters.getRequirements().get(position));
                itemDialogFragment.show(getFragmentManager(), "item_dialog");
            }
        });


        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.setTitle(R.string.enhance_item)
                .setView(view).setPositiveButton(R.string.enhance, this)
                .setNegativeButton(android.R.string.cancel, this).create();
        // The positive button exists only once the dialog is shown, so it is disabled from an
        // OnShowListener rather than in the builder.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // Resources are checked once, when the dialog appears; they are not checked again
                // while it stays open.
                if (!isEnoughResources()) {
                    alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                }
            }
        });
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The check runs again here, so nothing is deducted unless every requirement is still met
        // at the moment of the click.
        if (which == Dialog.BUTTON_POSITIVE && isEnoughResources()) {
            List<Item> items = Inventory.getInstance(getActivity()).getItems();
            // For example, a requirement count of 10 with enhances 2 costs (int)(30 ×
            // ENHANCE_COST_MULTIPLYER).
            for (Item requitrement : equipmentParameters.getRequirements()) {
                // Gold is taken through addGold with a negative amount instead of being changed as
                // an inventory item count.
                if (requitrement.getMarker().equals("gold")) {
                    Inventory.getInstance(getActivity()).addGold((int) (-requitrement.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER), getActivity());
                }
                for (Item inventoryItem : items) {
                    if (inventoryItem.getMarker().equals(requitrement.getMarker())) {
                        // The new count is set on the in-memory item first and then saved through
                        // updateItemCountInDB, one matching entry at a time.
                        inventoryItem.setCount(inventoryItem.getCount() - (int) (requitrement.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER));
                        Inventory.getInstance(getActivity()).updateItemCountInDB(inventoryItem);
                    }
                }
            }
            // The host is told only after all costs are deducted. The listener is not in the
            // arguments, so after recreation it stays null until set again and onEnhance is
            // skipped.
            if (onEnhanceListener != null) {
                onEnhanceListener.onEnhance(position);
            }
        }
    }

    /**
     * Returns false if any single requirement is short. The loop does not stop at the first
     * failure, so every requirement is logged.
     */
    private boolean isEnoughResources() {
        List<Item> items = Inventory.getInstance(getActivity()).getItems();
        boolean isEnough = true;
        for (Item requitrement : equipmentParameters.getRequirements()) {
            Log.d(TAG, "Is enough resources? " + requitrement.getMarker() + " " + (int) (requitrement.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER) + " needed");
            // Gold is compared with getGold. Because owned starts true for gold just below, gold
            // does not need an entry in the item list.
            if (requitrement.getMarker().equals("gold") && Inventory.getInstance(getActivity()).getGold(getActivity()) < (int) (requitrement.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER)) {
                Log.d(TAG, "It is not enough gold. We have " + Inventory.getInstance(getActivity()).getGold(getActivity()));
                isEnough = false;
            }
            // A material with no inventory entry at all is not owned.
            boolean owned = requitrement.getMarker().equals("gold");
            for (Item inventoryItem : items) {
                if (inventoryItem.getMarker().equals(requitrement.getMarker())) {
                    owned = true;
                    if (inventoryItem.getCount() < (int) (requitrement.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER)) {
                        isEnough = false;
                    }
                }
            }
            // A non-gold requirement that matches no inventory entry fails, even though no count
            // comparison took place.
            if (!owned) isEnough = false;
        }
        Log.d(TAG, "enough = " + isEnough);
        return isEnough;
    }

    /**
     * Must be called by the code that shows the dialog. Without it, an enhance still deducts
     * resources but nobody is told.
     */
    public void setOnEnhanceListener(onEnhanceListener onEnhanceListener) {
        this.onEnhanceListener = onEnhanceListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface onEnhanceListener {

        public void onEnhance(int position);
    }

    // Adapter for the list of required items
    public class ItemsAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        List<Item> objects;

        /**
         * The list is held by reference, so it is the same requirements list that the click
         * handler indexes.
         */
        ItemsAdapter(Context context, List<Item> Items) {
            ctx = context;
            objects = Items;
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

        /**
         * Reuses recycled rows through the ViewHolder stored in the view's tag and fills each one
         * with the requirement's name, icon and an owned/needed count.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView");
            ViewHolder vh;
            // Finding the child views happens only when a row is first inflated; recycled rows get
            // them from the tag.
            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.item_list_row, parent, false);
                vh = new ViewHolder();
                vh.title = (TextView) convertView.findViewById(R.id.title);
                vh.count = (TextView) convertView.findViewById(R.id.count);
                vh.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            Item item = (Item) getItem(position);

            vh.title.setText(item.getName());

            vh.icon.setImageResource(item.getImageId(getActivity()));
            // This must stay identical to the cost in isEnoughResources and onClick, or the row
            // colours will disagree with whether the Enhance button is enabled.
            int countToEnhance = (int) (item.getCount() * (double) (enhances + 1) * Constants.ENHANCE_COST_MULTIPLYER);
            int countInventory = 0;
            List<Item> items = Inventory.getInstance(getActivity()).getItems();

            // Gold is read from getGold. Other materials take the count of the last matching
            // inventory entry and stay 0 when none match.
            if (item.getMarker().equals("gold")) {
                countInventory = Inventory.getInstance(getActivity()).getGold(getActivity());
            } else {
                for (Item inventoryItem : items) {
                    if (inventoryItem.getMarker().equals(item.getMarker()))
                        countInventory = inventoryItem.getCount();
                }
            }
            // For example, owning 3 of a needed 10 shows "3/10" in red_dark; owning 10 or more
            // uses primary_dark.
            if (countInventory < countToEnhance) {
                vh.count.setTextColor(ContextCompat.getColor(getContext(), R.color.red_dark));
            } else {
                vh.count.setTextColor(ContextCompat.getColor(getContext(), R.color.primary_dark));
            }
            vh.count.setText(countInventory + "/" + countToEnhance);

            return convertView;
        }

        // ViewHolder pattern
        private class ViewHolder {
            TextView title;
            ImageView icon;
            TextView count;
        }
    }
}
