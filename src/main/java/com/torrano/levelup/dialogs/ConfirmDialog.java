/*
 * Builds a configurable alert from a title, message, button labels and an outside-touch flag
 * stored in the fragment arguments. onCreateDialog always adds the positive button, adds the
 * negative button and the message only when their strings are non-null and non-empty, and applies
 * the outside-touch flag. Button presses are forwarded to an OnDialogClickListener set through
 * setOnDialogClickListener, when one is present.
 */
package com.torrano.levelup.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

public class ConfirmDialog extends DialogFragment {

    /**
     * Argument keys; newInstance writes them and onCreateDialog reads them back.
     */
    private static final String PARAM_TITLE = "param_title";
    private static final String PARAM_BUTTON_POSITIVE = "param_button_positive";
    private static final String PARAM_BUTTON_NEGATIVE = "param_button_negative";
    private static final String PARAM_MESSAGE = "param_message";
    private static final String PARAM_CANCEL_ON_TOUCH_OUTSIDE = "param_cancel_on_touch_outside";

    private OnDialogClickListener onDialogClickListener;

    public ConfirmDialog() {
    }

    /**
     * Pass null or an empty string as titleNegative for a one-button dialog; an empty or null
     * message likewise leaves the dialog without a message.
     */
    public static ConfirmDialog newInstance(String title,
                                            String message,
                                            String titlePositive,
                                            @Nullable String titleNegative,
                                            boolean cancelOnTouchOutside) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle bundle = new Bundle();
        bundle.putString(PARAM_TITLE, title);
        bundle.putString(PARAM_MESSAGE, message);
        bundle.putString(PARAM_BUTTON_POSITIVE, titlePositive);
        bundle.putString(PARAM_BUTTON_NEGATIVE, titleNegative);
        bundle.putBoolean(PARAM_CANCEL_ON_TOUCH_OUTSIDE, cancelOnTouchOutside);
        dialog.setArguments(bundle);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(getArguments().getString(PARAM_TITLE))
            .setPositiveButton(getArguments().getString(PARAM_BUTTON_POSITIVE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onDialogClickListener != null) {
                        onDialogClickListener.onPositiveButtonClicked();
                    }
                }
            });
        // The negative label is checked for both null and empty, since newInstance accepts a null
        // label.
        if (getArguments().getString(PARAM_BUTTON_NEGATIVE) != null && !getArguments().getString(PARAM_BUTTON_NEGATIVE).equals("")) {
            builder.setNegativeButton(getArguments().getString(PARAM_BUTTON_NEGATIVE), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    if (onDialogClickListener != null) {
                        onDialogClickListener.onNegativeButtonClicked();
                    }
                }
            });
        }
        if (getArguments().getString(PARAM_MESSAGE) != null && !getArguments().getString(PARAM_MESSAGE).equals("")) {
            builder.setMessage(getArguments().getString(PARAM_MESSAGE));
        }
        Dialog dialog = builder.create();
        // This flag covers only touches outside the dialog; it does not change whether the back
        // key cancels it.
        dialog.setCanceledOnTouchOutside(getArguments().getBoolean(PARAM_CANCEL_ON_TOUCH_OUTSIDE));
        return dialog;
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    /**
     * Both methods must be implemented even for a one-button dialog, where the negative one is
     * never called.
     */
    public interface OnDialogClickListener {
        void onPositiveButtonClicked();
        void onNegativeButtonClicked();
    }
}
