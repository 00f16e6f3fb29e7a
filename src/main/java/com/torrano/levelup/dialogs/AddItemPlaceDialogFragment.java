/*
 * Offers to buy one more bag slot for gold. onCreateDialog builds a single pseudo-item with marker
 * "gold" whose count is the price for the player's current bag size, shows it in a list as
 * "owned/needed", and opens ItemDialogFragment for a tapped row. When the dialog appears, the Buy
 * button is disabled if isEnoughResources fails. On Buy the check runs again, the cost is taken
 * from the Inventory, and the registered listener is told the slot was unlocked. itemsForUnlock is
 * the cost list read by the adapter, the check and the purchase alike.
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

import com.torrano.levelup.Constants;
import com.torrano.levelup.Inventory;
import com.torrano.levelup.R;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;

import java.util.ArrayList;
import java.util.List;

public class AddItemPlaceDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "AddItemPlaceDialog";
    private AlertDialog alertDialog;
    /**
     * Cost entries, each an Item whose marker names the resource and whose count is the amount
     * needed; both the affordability check and the deduction walk this list.
     */
    private List<Item> itemsForUnlock = new ArrayList<>();
    /**
     * Optional callback; while it is null a purchase still deducts resources but nobody is
     * notified.
     */
    private onItemSpaceUnlockListener onItemSpaceUnlockListener;

    public AddItemPlaceDialogFragment() {
        // Required empty public constructor
    }

    public static AddItemPlaceDialogFragment newInstance() {
        AddItemPlaceDialogFragment fragment = new AddItemPlaceDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_add_item_space, null);
        int[] unlockPrices = getResources().getIntArray(R.array.gold_for_unlock_item_space);

        // A display-only Item stands for the gold cost; its name and description are string
        // resources found by name at run time through getIdentifier.
        Item goldItem = new Item();
        goldItem.setMarker("gold");
        String name = getResources().getString(getResources().getIdentifier("gold", "string", getActivity().getPackageName()));
        goldItem.setName(name);

        String desc = getResources().getString(getResources().getIdentifier("gold_descr", "string", getActivity().getPackageName()));
        goldItem.setDescription(desc);

        Player player = Player.getInstance(getActivity());
        int playerMaxItemCount = player.getMaxItemsInBag(getActivity());
        // The price is indexed by the current bag size minus 2, so a bag of 4 costs
        // unlockPrices[2]. A bag smaller than 2, or one beyond the array, throws
        // ArrayIndexOutOfBoundsException.
        goldItem.setCount(unlockPrices[playerMaxItemCount - Constants.DEFAULT_ITEMS_IN_BAG]);

        itemsForUnlock.add(goldItem);

        ItemsAdapter adapter = new ItemsAdapter(getActivity(), itemsForUnlock);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter(adapter);

        // Tapping the cost row opens the item dialog for that cost entry.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                DialogFragment itemDialogFragment = ItemDialogFragment.
                        newInstance(itemsForUnlock.get(position));
                itemDialogFragment.show(getFragmentManager(), "item_dialog");
            }
        });

        alertDialog =
            new AlertDialog.Builder(getActivity())
                .setTitle(R.string.add_item_place)
                .setView(view)
                .setPositiveButton(R.string.buy, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();

        // The button can only be disabled once the dialog is shown, because AlertDialog has no
        // buttons to return from getButton before then.
        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                if(!isEnoughResources()){
                    alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)
                            .setEnabled(false);
                }
            }
        });
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The check is repeated on click rather than relying on the button state set when the
        // dialog was shown.
        if(which == Dialog.BUTTON_POSITIVE && isEnoughResources()){
            List<Item> items = Inventory.getInstance(getActivity()).getItems();
            for(Item unlockItem : itemsForUnlock){
                if(unlockItem.getMarker().equals("gold")){
                    // Gold is deducted by adding the negative of the cost, so a price of 500
                    // passes -500.
                    Inventory.getInstance(getActivity()).addGold(- unlockItem.getCount(), getActivity());
                }
                // Any inventory item whose marker matches a cost entry is also reduced by that
                // entry's count, and the new count is written to the database.
                for(Item item : items){
                    if(item.getMarker().equals(unlockItem.getMarker())){
                        item.setCount(item.getCount() - unlockItem.getCount());
                        Inventory.getInstance(getActivity()).updateItemCountInDB(item);
                    }
                }
            }
            // The listener fires only after all deductions have been applied.
            if(onItemSpaceUnlockListener != null){
                onItemSpaceUnlockListener.onItemSpaceUnlock();
            }
        }
    }

    /**
     * Returns false if any cost entry is unaffordable: gold is compared with the Inventory's gold
     * total, and every inventory item sharing the entry's marker must hold at least the entry's
     * count. With a price of 500 and 300 gold the result is false. It does not stop at the first
     * failure, and an empty cost list yields true.
     */
    private boolean isEnoughResources(){
        List<Item> items = Inventory.getInstance(getActivity()).getItems();
        boolean isEnough = true;
        for(Item unlockItem : itemsForUnlock){
            if(unlockItem.getMarker().equals("gold")){
                if(Inventory.getInstance(getActivity()).getGold(getActivity()) < unlockItem.getCount()){
                    isEnough = false;
                }
            }
            for(Item item : items){
                if(item.getMarker().equals(unlockItem.getMarker())
                        && item.getCount() < unlockItem.getCount()){
                    isEnough = false;
                }
            }
        }
        return isEnough;
    }
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
    /**
     * Set by the caller after creating the fragment; it is kept only in this field, not in the
     * arguments.
     */
    public void setOnItemSpaceUnlockListener(onItemSpaceUnlockListener onItemSpaceUnlockListener) {
        this.onItemSpaceUnlockListener = onItemSpaceUnlockListener;
    }
    public interface onItemSpaceUnlockListener{
        void onItemSpaceUnlock();
    }
    /**
     * Shows each cost entry as name, icon and an "owned/needed" count.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        List<Item> objects;

        ItemsAdapter(Context context, List<Item> items) {
            ctx = context;
            objects = items;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Log.d(TAG, "getView");
            ViewHolder viewHolder;
            // используем созданные, но не используемые view
            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.item_list_row, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.title = (TextView) convertView.findViewById(R.id.title);
                viewHolder.count = (TextView) convertView.findViewById(R.id.count);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                convertView.setTag(viewHolder);
            }else
                viewHolder = (ViewHolder) convertView.getTag();

            Item item = (Item) getItem(position);
            viewHolder.title.setText(item.getName());
            viewHolder.icon.setImageResource(item.getImageId(getActivity()));

            // The owned amount comes from the gold total for the gold entry, otherwise from the
            // matching inventory item, the last match winning; with no match it stays 0.
            int countToUnlock = item.getCount();
            List<Item> items = Inventory.getInstance(getActivity()).getItems();
            int count = 0;
            if(item.getMarker().equals("gold")){
                count = Inventory.getInstance(getActivity()).getGold(getActivity());
            } else {
                for (Item inventoryItem : items) {
                    if (inventoryItem.getMarker().equals(item.getMarker())) {
                        count = inventoryItem.getCount();
                    }
                }
            }
            // Red marks a shortfall, so 300 gold against a price of 500 shows "300/500" in red; an
            // equal or larger amount uses the primary dark color.
            if(count < countToUnlock){
                viewHolder.count.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_dark));
            }   else    viewHolder.count.setTextColor(ContextCompat.getColor(getActivity(), R.color.primary_dark));
            viewHolder.count.setText(String.valueOf(count) + "/" + String.valueOf(countToUnlock));

            return convertView;
        }
        private class ViewHolder{
            TextView title;
            TextView count;
            ImageView icon;
        }
    }
}
