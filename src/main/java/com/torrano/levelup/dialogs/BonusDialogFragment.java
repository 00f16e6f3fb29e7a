/*
 * Shows one item, passed in through the fragment arguments, with its icon, name and description.
 * Potions get a formatted description and only a Cancel button; any other item also gets a Use
 * button that returns the item's marker to the hosting activity and finishes it.
 */
package com.torrano.levelup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrano.levelup.Inventory;
import com.torrano.levelup.R;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Potion;

import java.util.Locale;

public class BonusDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "UnlockDialogFragment";

    /**
     * Argument key under which newInstance stores the serialized item.
     */
    static final String ITEM_KEY = "myLogs";
    private Item item;

    public BonusDialogFragment() {
        // Required empty public constructor
    }

    public static BonusDialogFragment newInstance(Item item) {
        BonusDialogFragment fragment = new BonusDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(ITEM_KEY, item);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read here so the item is ready before onCreateDialog runs; the fragment must have been
        // made by newInstance, or there are no arguments to read.
        item = (Item) getArguments().getSerializable(ITEM_KEY);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_item, null);
        ImageView icon = (ImageView) view.findViewById(R.id.item_icon);
        TextView descr = (TextView) view.findViewById(R.id.descr);
        icon.setImageResource(item.getImageId(getActivity()));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle(item.getName())
                .setView(view)
                .setNegativeButton(android.R.string.cancel, this);
        if (item instanceof Potion) {
            Potion bonus = Inventory.getInstance(getContext()).preparePotionFromItem(item);
            // The potion description is a format string filled with the bonus value; Locale.US
            // keeps the number's formatting independent of the device locale.
            descr.setText(String.format(Locale.US, bonus.getDescription(), bonus.getValue()));
        } else {
            descr.setText(item.getDescription());
            builder.setPositiveButton(R.string.use, this);
        }
        return builder.create();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == Dialog.BUTTON_POSITIVE){
            // The marker goes back under the "use_potion" extra with RESULT_OK, and the activity
            // is finished so its caller receives the result.
            Intent intent = new Intent();
            intent.putExtra("use_potion", item.getMarker());
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
