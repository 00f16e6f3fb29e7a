/*
 * Shows an OK/Cancel alert that asks the player to confirm leaving an adventure. When the fragment
 * attaches, the host activity is cast to ConfirmDialogListener and stored. Only a press on OK is
 * passed on, through onOkPressed. Because onAttach runs every time the fragment attaches, it
 * overwrites any listener given through setConfirmDialogListener before show() with the activity.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.torrano.levelup.R;

public class ConfirmLeaveAdventureDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "ConfirmLeaveAdventureDialog";
    private AlertDialog alertDialog;

    private ConfirmDialogListener confirmDialogListener;

    public ConfirmLeaveAdventureDialogFragment() {
    }

    /**
     * The arguments bundle is empty; it only gives the fragment a non-null getArguments() like the
     * other dialogs.
     */
    public static ConfirmLeaveAdventureDialogFragment newInstance() {
        ConfirmLeaveAdventureDialogFragment fragment = new ConfirmLeaveAdventureDialogFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the cast fails, it is rethrown with the activity's class name, so the crash names the
        // host that lacks the interface instead of giving a bare cast error.
        try {
            confirmDialogListener = (ConfirmDialogListener) getActivity();
        } catch (ClassCastException e) {
            throw new ClassCastException(getActivity().getLocalClassName() + " must implement ConfirmDialogListener");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.setTitle(R.string.leave_adventure_confirm_title)
                .setMessage(getString(R.string.leave_adventure_confirm_message))
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this).create();

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel and back-press get no callback; the alert dismisses itself in every case, so only
        // the positive button needs handling.
        if (which == Dialog.BUTTON_POSITIVE) {
            if (confirmDialogListener != null) {
                confirmDialogListener.onOkPressed();
            }
        }
    }

    /**
     * Anything set here is replaced with the activity the next time onAttach runs, for example
     * when the fragment is recreated. To keep a different listener, set it after the fragment has
     * attached.
     */
    public void setConfirmDialogListener(ConfirmDialogListener confirmDialogListener) {
        this.confirmDialogListener = confirmDialogListener;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface ConfirmDialogListener {

        public void onOkPressed();
    }
}
