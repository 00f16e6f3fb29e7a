/*
 * Asks the player to pick a rage type from a radio group and reports it as a string through an
 * optional callback when the single positive button is pressed. The dialog has no negative button
 * and is not dismissed by a touch outside it.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.RadioGroup;

import com.torrano.levelup.R;

public class ChooseRageTypeDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "ChooseRageTypeDialog";
    private AlertDialog alertDialog;
    private RadioGroup radioGroup;
    private RageTypeSelectedCallback rageTypeSelectedCallback;

    public ChooseRageTypeDialogFragment() {
        // Required empty public constructor
    }

    public static ChooseRageTypeDialogFragment newInstance() {
        ChooseRageTypeDialogFragment fragment = new ChooseRageTypeDialogFragment();
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_select_rage_type, null);
        // Kept in a field so onClick can read the checked option from the view inflated here.
        radioGroup = (RadioGroup) view.findViewById(R.id.radioGroup);
        alertDialog =
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.rage)
                        .setView(view)
                        .setPositiveButton(R.string.attacking, this)
                        .create();
        alertDialog.setCanceledOnTouchOutside(false);
        return alertDialog;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if(which == DialogInterface.BUTTON_POSITIVE){
            int optionId = radioGroup.getCheckedRadioButtonId();
            // "critical" is the fallback, used when no radio button is checked (the group then
            // reports -1) or the checked id matches none of the three cases.
            String type = "critical";
            switch (optionId){
                case R.id.critical: type = "critical"; break;
                case R.id.vampire: type = "vampire"; break;
                case R.id.stun: type = "stun"; break;
            }
            // Without a registered callback the choice is dropped.
            if(rageTypeSelectedCallback != null){
                rageTypeSelectedCallback.onRageTypeSelected(type);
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

    public void setRageTypeSelectedCallback(RageTypeSelectedCallback rageTypeSelectedCallback) {
        this.rageTypeSelectedCallback = rageTypeSelectedCallback;
    }

    public interface RageTypeSelectedCallback{
        void onRageTypeSelected(String rageType);
    }
}
