/*
 * Shows a monster's description, with its weak and strong damage labels coloured by resource.
 * Every string and colour is resolved by name at runtime from the marker and damage values passed
 * to newInstance. Dismissing the dialog records in the "prefs" SharedPreferences that the
 * monster-info tip has been seen.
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
import android.widget.TextView;

import com.torrano.levelup.R;

public class MonsterInfoDialogFragment extends DialogFragment {
    static final String MARKER_KEY = "marker_key";
    static final String WEAK_KEY = "weak_key";
    static final String STRONG_KEY = "strong_key";
    final String TAG = "MonsterInfoDialog";
    private AlertDialog alertDialog;

    private String marker;
    private String weak_damage;
    private String strong_damage;

    public MonsterInfoDialogFragment() {
    }

    /**
     * weak_damage and strong_damage are resource names, not display text, and each must exist as
     * both a string and a color resource.
     */
    public static MonsterInfoDialogFragment newInstance(String marker, String weak_damage, String strong_damage) {
        MonsterInfoDialogFragment fragment = new MonsterInfoDialogFragment();

        Bundle args = new Bundle();
        args.putString(MARKER_KEY, marker);
        args.putString(WEAK_KEY, weak_damage);
        args.putString(STRONG_KEY, strong_damage);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The arguments are restored here on every attach, so a recreated dialog rebuilds the same
        // content.
        marker = getArguments().getString(MARKER_KEY);
        weak_damage = getArguments().getString(WEAK_KEY);
        strong_damage = getArguments().getString(STRONG_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_monster_info, null);
        TextView descr = (TextView) view.findViewById(R.id.descr);
        TextView weak_value = (TextView) view.findViewById(R.id.weak_value);
        TextView strong_value = (TextView) view.findViewById(R.id.strong_value);
        // The description string is named marker + "_descr", while the title below uses the marker
        // name alone, so both strings must exist.
        descr.setText(getString(getResources().
                getIdentifier(marker + "_descr", "string", getActivity().getPackageName())));

        // The damage label is the looked-up string followed by a space and the shared damage word.
        weak_value.setText(getString(getResources().
                getIdentifier(weak_damage, "string", getActivity().getPackageName())) + " " + getString(R.string.damage));
        // If a color name is missing, getIdentifier gives 0 and ContextCompat.getColor throws.
        weak_value.setTextColor(ContextCompat.getColor(getContext(), getResources().
                getIdentifier(weak_damage, "color", getActivity().getPackageName())));
        strong_value.setText(getString(getResources().
                getIdentifier(strong_damage, "string", getActivity().getPackageName())) + " " + getString(R.string.damage));
        strong_value.setTextColor(ContextCompat.getColor(getContext(), getResources().
                getIdentifier(strong_damage, "color", getActivity().getPackageName())));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The button's listener is null, so OK only dismisses the dialog; the tip flag is written
        // in onDismiss whichever way the dialog closes.
        alertDialog = builder.setTitle(getString(getResources().
                getIdentifier(marker, "string", getActivity().getPackageName())))
                .setView(view)
                .setPositiveButton(android.R.string.ok, null).create();

        return alertDialog;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // A dialog dismissed as the screen turns or closes reports after the fragment has left its
        // activity; the restored dialog marks the tip once it is dismissed.
        if (getActivity() == null) return;
        // The flag lives in the private "prefs" file. Its default of true stands for a tip not yet
        // seen.
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // It is written only while still true, so a dismissal after the first one does not write
        // again.
        if (sharedPreferences.getBoolean(getString(R.string.tip_monster_info_marker), true)) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean(getString(R.string.tip_monster_info_marker), false);
            // Изменяем и применяем изменения
            editor.apply();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }
}
