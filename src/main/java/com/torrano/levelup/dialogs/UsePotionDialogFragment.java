/*
 * Asks the player to confirm drinking a potion, showing its name, description and icon, with a
 * checkbox to stop being asked. onAttach reads the marker from the arguments, and onCreateDialog
 * looks up all three views' resources from it. On OK, the listener is told the marker, and if the
 * box is ticked, a "use_potion_do_not_ask" flag is saved to the "prefs" file that
 * UnlockDialogFragment also writes to.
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
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrano.levelup.R;

public class UsePotionDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {

    final String TAG = "UsePotionDialog";

    private AlertDialog alertDialog;
    /**
     * Kept as a field because onClick reads its state after the view is built.
     */
    private CheckBox usePotionCheckBox;

    private String itemMarker;

    static final String ITEM_MARKER_KEY = "item_name_key";

    /**
     * Set only through setConfirmDialogListener and may stay null.
     */
    private confirmDialogListener confirmDialogListener;

    /**
     * The value is stored under ITEM_MARKER_KEY and read back as itemMarker. It is used as a
     * resource name.
     */
    public static UsePotionDialogFragment newInstance(String itemMarker) {
        UsePotionDialogFragment fragment = new UsePotionDialogFragment();
        Bundle args = new Bundle();
        args.putString(ITEM_MARKER_KEY, itemMarker);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Requires the fragment to have been made by newInstance; otherwise getArguments() returns
        // null.
        this.itemMarker = getArguments().getString(ITEM_MARKER_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View view = View.inflate(getContext(), R.layout.fragment_dialog_use_potion, null);
        TextView titleTextView = (TextView) view.findViewById(R.id.title);
        TextView descriptionTextView = (TextView) view.findViewById(R.id.description);
        ImageView itemIcon = (ImageView) view.findViewById(R.id.item_icon);

        // A string resource named exactly as the marker supplies the title.
        titleTextView.setText(
                getString(
                        getResources().getIdentifier(itemMarker, "string", getActivity().getPackageName())
                )
        );

        // The description resource is the marker plus "_descr"; for example, "x" gives "x_descr".
        descriptionTextView.setText(
                getString(
                        getResources().getIdentifier(
                                    itemMarker + "_descr",
                                    "string",
                                    getActivity().getPackageName()
                            )
                )
        );

        // The drawable must share the marker's name as well.
        itemIcon.setImageDrawable(
                ContextCompat.getDrawable(
                        getContext(),
                        getResources().getIdentifier(
                                itemMarker,
                                "drawable",
                                getActivity().getPackageName()
                        )
                )
        );
        usePotionCheckBox = (CheckBox) view.findViewById(R.id.usePotionCheckBox);

        alertDialog = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setTitle(R.string.drink_potion_title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(android.R.string.cancel, this)
                .create();

        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Cancel neither calls the listener nor stores the flag.
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // The listener is called whether or not the box is ticked, and before the flag is
            // written.
            if (confirmDialogListener != null) {
                confirmDialogListener.onOkPressed(itemMarker);
            }
            // An unticked box writes nothing, so any flag saved earlier stays as it is.
            if (usePotionCheckBox.isChecked()) {
                SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("use_potion_do_not_ask", true);
                editor.apply();
            }
        }
    }

    /**
     * Must be called by the owner after creating the fragment; the listener is not kept in the
     * arguments.
     */
    public void setConfirmDialogListener(confirmDialogListener confirmDialogListener) {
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

    /**
     * Receives the marker of the potion the player confirmed.
     */
    public interface confirmDialogListener {
        void onOkPressed(String itemMarker);
    }
}
