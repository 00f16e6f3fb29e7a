/*
 * Shows a dialog with two lists when loot does not fit: the player's current inventory and the
 * extra items passed in through newInstance. The extra items travel as a serialized ArrayList in
 * the arguments Bundle and are read back in onAttach, before onCreateDialog builds the adapters.
 * Tapping a row in either list opens an ItemDialogFragment for that item. Tapping a row's cross in
 * the inventory list, or the positive button, is reported to the OnLootArrangeListener if one has
 * been set. The adapters here only display their lists and never change them.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.R;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Used to dispose odd lvl up loot
 */

public class OddLootDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Bundle key under which newInstance stores the extra items and onAttach reads them back.
     */
    static final String ODD_LOOT_KEY = "odd_loot_key";

    final String TAG = "OddLootDialogFragment";
    private int position;
    private ArrayList<Item> oddLoot;

    private AlertDialog alertDialog;
    private OnLootArrangeListener onLootArrangeListener;

    /**
     * Arguments survive fragment recreation, unlike constructor parameters, which is why the list
     * goes into the Bundle rather than straight into a field.
     */
    static public OddLootDialogFragment newInstance(ArrayList<Item> initialLoot) {
        OddLootDialogFragment f = new OddLootDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ODD_LOOT_KEY, initialLoot);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // Unchecked cast: the Bundle returns whatever newInstance stored, and the element type is
        // not checked here. This runs before onCreateDialog, which hands oddLoot to
        // OddItemsAdapter.
        oddLoot = (ArrayList<Item>) getArguments().getSerializable(ODD_LOOT_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = View.inflate(getContext(), R.layout.fragment_odd_loot_dialog, null);

        ListView playerItems = (ListView) v.findViewById(R.id.inventory);
        // The inventory adapter is bound to the list that Player.getLoot returns when the dialog
        // is created.
        playerItems.setAdapter(new InventoryItemsAdapter(getActivity(), Player.getInstance(getActivity()).getLoot()));
        playerItems.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is looked up by position in the loot fetched again at click time, not
                // taken from the adapter.
                Item item = Player.getInstance(getActivity()).getLoot().get(position);
                ItemDialogFragment itemDialogFragment = ItemDialogFragment.newInstance(item);
                itemDialogFragment.show(OddLootDialogFragment.this.getFragmentManager(), "item_dialog");
            }
        });

        ListView oddLootView = (ListView) v.findViewById(R.id.odd_loot);
        oddLootView.setAdapter(new OddItemsAdapter(getActivity(), oddLoot));
        oddLootView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the same oddLoot list that backs the adapter, so the position maps straight
                // to the tapped row.
                ItemDialogFragment itemDialogFragment = ItemDialogFragment.newInstance(oddLoot.get(position));
                itemDialogFragment.show(OddLootDialogFragment.this.getFragmentManager(), "item_dialog");
            }
        });

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.no_place)
                .setView(v)
                .setPositiveButton(R.string.leave_items, this)
                .create();

        // Touches outside the dialog do not close it.
        alertDialog.setCanceledOnTouchOutside(false);

        return alertDialog;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {

        // Only the positive button is wired to this listener; any other button code falls through
        // the switch and does nothing.
        switch (which) {
            case Dialog.BUTTON_POSITIVE:
                // The listener is optional; with none set, the button just closes the dialog.
                if (onLootArrangeListener != null) {
                    onLootArrangeListener.onLeaveLoot();
                }
                break;
        }
    }


    /**
     * The listener is kept only in this field, not in the arguments Bundle, so it has to be set on
     * the same instance that is shown.
     */
    public void setOnLootArrangeListener(OnLootArrangeListener listener) {
        onLootArrangeListener = listener;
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
     * Callbacks to the dialog's host: onLeaveLoot for the positive button, and onThrowItemAway
     * with the position of the inventory row whose cross was tapped.
     */
    public interface OnLootArrangeListener {
        void onLeaveLoot();

        void onThrowItemAway(int position);
    }


    /**
     * Binds the player's inventory into deletable_item_list_row rows, each with a cross icon that
     * reports its row position to the listener.
     */
    public class InventoryItemsAdapter extends BaseAdapter {

        Context ctx;
        LayoutInflater lInflater;
        List<Item> objects;


        InventoryItemsAdapter(Context context, List<Item> items) {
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
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.d(TAG, "getView");

            ViewHolder holder;

                // if it's not recycled, initialize some attributes
            if (convertView == null) {

                View view = lInflater.inflate(R.layout.deletable_item_list_row, parent, false);

                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.count = (TextView) view.findViewById(R.id.count);
                holder.icon = (ImageView) view.findViewById(R.id.item_icon);
                holder.cross = (ImageView) view.findViewById(R.id.delete);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // получаем элемент для отображения
            Item item = (Item) getItem(position);

            holder.title.setText(item.getName());

            // getImageId resolves the icon through the activity, so this needs the fragment to be
            // attached.
            int imageId = item.getImageId(getActivity());
            holder.icon.setImageResource(imageId);

            // String.valueOf is needed because setText with a bare int would treat it as a string
            // resource id.
            holder.count.setText(String.valueOf(item.getCount()));

            // The click listener is replaced on every bind, so a recycled row reports its current
            // position, not the one it was inflated for.
            holder.cross.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onLootArrangeListener != null) {
                        onLootArrangeListener.onThrowItemAway(position);
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            TextView count;
            ImageView icon;
            ImageView cross;
        }
    }

    /**
     * Binds rows the same way as the inventory adapter, but with item_list_row and no cross, so
     * the extra items can only be opened for inspection.
     */
    public class OddItemsAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView title;
            TextView count;
            ImageView icon;
        }

        Context ctx;
        LayoutInflater lInflater;
        List<Item> objects;

        OddItemsAdapter(Context context, List<Item> items) {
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

            ViewHolder holder;

            // if it's not recycled, initialize some attributes
            if (convertView == null) {
                View view = lInflater.inflate(R.layout.item_list_row, parent, false);

                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.count = (TextView) view.findViewById(R.id.count);
                holder.icon = (ImageView) view.findViewById(R.id.item_icon);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // получаем элемент для отображения
            Item item = (Item) getItem(position);

            holder.title.setText(item.getName());

            int imageId = item.getImageId(getActivity());
            holder.icon.setImageResource(imageId);

            holder.count.setText(String.valueOf(item.getCount()));

            return convertView;
        }
    }

}
