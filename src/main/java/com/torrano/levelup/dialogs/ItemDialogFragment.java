/*
 * Shows a single Item as an OK-only alert, with its name as the title and its icon and description
 * in the body. The Item travels in the arguments bundle as a Serializable and is read back in
 * onAttach, so it is available when onCreateDialog builds the view.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrano.levelup.R;
import com.torrano.levelup.models.Item;

public class ItemDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * The key only has to match between newInstance and onAttach.
     */
    static final String ITEM_KEY = "myLogs";
    final String TAG = "UnlockDialogFragment";
    private Item item;

    public ItemDialogFragment() {
    }

    public static ItemDialogFragment newInstance(Item item) {
        ItemDialogFragment fragment = new ItemDialogFragment();

        Bundle args = new Bundle();
        args.putSerializable(ITEM_KEY, item);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading in onAttach, rather than in onCreateDialog, means a recreated fragment gets its
        // item back from the saved arguments before the view is built.
        item = (Item) getArguments().getSerializable(ITEM_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_item, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.item_icon);
        TextView textView = (TextView) view.findViewById(R.id.descr);

        // getImageId takes the activity, so the icon resource is resolved at runtime and not
        // stored in the Item.
        imageView.setImageResource(item.getImageId(getActivity()));
        textView.setText(item.getDescription());

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        return builder.setTitle(item.getName()).setView(view).setPositiveButton(android.R.string.ok, this).create();
    }

    /**
     * OK carries no action; the alert dismisses itself after any button.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {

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
