/*
 * Asks the player to confirm throwing away an item, naming it and its count in the message. The
 * list position, name and count travel through the fragment arguments and are read back in
 * onAttach. On OK only the position is passed to the registered listener; Cancel just closes the
 * dialog.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torrano.levelup.R;

public class ConfirmDeleteDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "ConfirmDeleteDialog";
    private AlertDialog alertDialog;
    private int position;
    private String itemName;
    private int itemCount;

    static final String POSITION_KEY = "position_key";
    static final String ITEM_NAME_KEY = "item_name_key";
    static final String ITEM_COUNT_KEY = "item_count_key";

    /**
     * Optional; set after creation through setConfirmDialogListener and held only in this field.
     */
    private confirmDialogListener confirmDialogListener;

    public static ConfirmDeleteDialogFragment newInstance(int position, String itemName, int itemCount) {
        ConfirmDeleteDialogFragment fragment = new ConfirmDeleteDialogFragment();
        Bundle args = new Bundle();
        args.putInt(POSITION_KEY, position);
        args.putString(ITEM_NAME_KEY, itemName);
        args.putInt(ITEM_COUNT_KEY, itemCount);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Reading the arguments here means the fragment must come from newInstance; otherwise
        // getArguments returns null.
        position = getArguments().getInt(POSITION_KEY);
        itemName = getArguments().getString(ITEM_NAME_KEY);
        itemCount = getArguments().getInt(ITEM_COUNT_KEY);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.throw_away_confirm_title)
                .setMessage(getString(R.string.throw_away_confirm_message, itemName, itemCount))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE) {
            if(confirmDialogListener != null){
                // Only the position is sent back, so the caller must map it to the entry it
                // listed.
                confirmDialogListener.onOkPressed(position);
            }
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

    public void setConfirmDialogListener(ConfirmDeleteDialogFragment.confirmDialogListener  dialogListener) {
        this.confirmDialogListener = dialogListener;
    }

    public interface confirmDialogListener{
        void onOkPressed(int itemPosition);
    }

}
