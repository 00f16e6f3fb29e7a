/*
 * Tells the player that energy has run out, showing the current energy and a minutes:seconds
 * countdown read from the Energy singleton. While the dialog is open, a listener registered with
 * Energy rewrites both text views as values change. Dismissing the dialog passes null to the same
 * setter. The host activity must implement EnergyEmptyDialogListener, which receives the "see ad"
 * button press; OK just closes the dialog.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.torrano.levelup.Energy;
import com.torrano.levelup.R;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

public class EnergyEmptyDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    final String TAG = "EnergyEmptyDialog";
    private AlertDialog alertDialog;

    private EnergyEmptyDialogListener energyEmptyDialogListener;
    private TextView energyCountdown;
    private TextView energy;

    public EnergyEmptyDialogFragment() {
    }

    public static EnergyEmptyDialogFragment newInstance() {
        return new EnergyEmptyDialogFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the interface, otherwise attaching throws at once rather
        // than failing later on a button press.
        if (context instanceof EnergyEmptyDialogListener) {
            energyEmptyDialogListener = (EnergyEmptyDialogListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // The listener is cleared when the fragment detaches, which is why onClick checks it for
        // null.
        energyEmptyDialogListener = null;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = View.inflate(getContext(), R.layout.fragment_dialog_energy_empty, null);
        energyCountdown = (TextView) view.findViewById(R.id.energy_countdown);
        energy = (TextView) view.findViewById(R.id.energy);

        // These are one-time readings taken when the dialog is built; after that, the views change
        // only through the listener registered below.
        energyCountdown.setText(formatTime(Energy.getInstance(getActivity()).getCooldown()));
        energy.setText(String.valueOf(Energy.getInstance(getActivity()).getEnergy()));

        // The anonymous listener captures the energy and energyCountdown views built above. It
        // reacts only to energy and cooldown changes; the full and spend events are ignored here.
        Energy.getInstance(getActivity()).setOnEnergyChangedListener(new Energy.OnEnergyChangedListener() {
            @Override
            public void onEnergyChanged(final int newEnergy) {
                energy.setText(String.valueOf(newEnergy));
            }

            @Override
            public void onEnergyFull() {

            }

            @Override
            public void onEnergySpend() {

            }

            @Override
            public void onCooldownChanged(int cooldown) {
                // The cooldown arrives in seconds and goes through the same formatter as the first
                // reading, so the format stays the same as it ticks.
                energyCountdown.setText(formatTime(cooldown));
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        alertDialog = builder.setView(view).setTitle(R.string.out_of_energy_title)
                .setPositiveButton(android.R.string.ok, this)
                .setNegativeButton(R.string.see_ad, this).create();

        return alertDialog;
    }

    /**
     * Turns a count of seconds into minutes:seconds, with seconds padded to two digits. For
     * example, 125 gives a Period of 125 seconds, normalizedStandard makes it 2 minutes 5 seconds,
     * and the output is "2:05"; 0 gives "0:00".
     */
    private String formatTime(int time) {
        Seconds seconds = Seconds.seconds(time);
        Period period = new Period(seconds);
        PeriodFormatter minutesSeconds = new PeriodFormatterBuilder()
                .printZeroAlways()
                .minimumPrintedDigits(1)
                .appendMinutes()
                .appendSeparator(":")
                .printZeroAlways()
                .minimumPrintedDigits(2)
                .appendSeconds()
                .toFormatter();
        // normalizedStandard moves whole minutes into hours once there are 60 or more, and hours
        // are not appended by this formatter.
        String formatted = minutesSeconds.print(period.normalizedStandard());

        return formatted;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the negative button, labelled see_ad, reaches the host; the positive OK button
        // closes the dialog with no callback.
        if (which == Dialog.BUTTON_NEGATIVE) {
            if (energyEmptyDialogListener != null) {
                energyEmptyDialogListener.onSeeAdClicked();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Clearing the registration on dismiss stops Energy from writing into the text views of a
        // closed dialog.
        Energy.getInstance(getActivity()).setOnEnergyChangedListener(null);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }

    public interface EnergyEmptyDialogListener {

        public void onSeeAdClicked();
    }
}
