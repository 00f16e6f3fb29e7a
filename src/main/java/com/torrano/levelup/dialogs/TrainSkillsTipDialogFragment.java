/*
 * Shows a fixed tip dialog, with a title and an inflated layout, closed by a single OK button.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;

import com.torrano.levelup.R;

public class TrainSkillsTipDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {


    final String TAG = "TrainSkillsTipDialog";

    private AlertDialog alertDialog;

    /**
     * Takes no arguments, so there is no Bundle to set or restore.
     */
    static public TrainSkillsTipDialogFragment newInstance() {
        TrainSkillsTipDialogFragment f = new TrainSkillsTipDialogFragment();

        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = View.inflate(getContext(), R.layout.fragment_dialog_train_skills_tip, null);

        // The title is read from resources, so the fragment must be attached when this runs.
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getResources().getString(R.string.grow_up))
                .setView(v)
                .setPositiveButton(android.R.string.ok, this)
                .create();

        return alertDialog;
    }


    /**
     * Empty on purpose: AlertDialog dismisses itself after the OK click.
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
