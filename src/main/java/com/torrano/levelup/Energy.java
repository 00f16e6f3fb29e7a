/*
 * Keeps a process-wide energy count, capped at ENERGY_DEFAULT, and a cooldown counter that refills
 * one unit each time it runs out. getInstance builds the single instance from SharedPreferences
 * and credits units for whole cooldown periods elapsed since the last energy save. Callers tick
 * decreadeCooldown, and each call takes one off the cooldown. spendEnergy and addEnergy change the
 * count, persist it with a timestamp and notify one listener.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.pixplicity.easyprefs.library.Prefs;

import java.util.concurrent.TimeUnit;

public class Energy {

    public static final String ENERGY_KEY = "energy";
    public static final String ENERGY_TIMESTAMP_KEY = "energy_timestamp";
    public static final int ENERGY_DEFAULT = 5;
    private static final String TAG = "Energy";
    private static final int COOLDOWN_DEFAULT = 300; // 5 min
    private static final String COOLDOWN_KEY = "cooldown";
    /**
     * Created by the first getInstance call and reused afterwards; later Context arguments are
     * ignored.
     */
    private static Energy instance;
    /**
     * The Context from the first getInstance call, used for every later save.
     */
    private Context context;

    private OnEnergyChangedListener onEnergyChangedListener;
    private int energy;
    private int cooldown;

    public static Energy getInstance(Context context) {
        if (instance == null) {
            instance = new Energy();

            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            // No listener is set yet while these setters run, so no callbacks fire during loading.
            instance.setEnergy(prefs.getInt(ENERGY_KEY, ENERGY_DEFAULT));
            instance.setCooldown(prefs.getInt(COOLDOWN_KEY, COOLDOWN_DEFAULT));
            instance.setContext(context);

            // Seconds elapsed since the last energy save. With no stored timestamp, both sides
            // read the current time and the result is about 0.
            long diff = TimeUnit.MILLISECONDS.toSeconds(System.currentTimeMillis() - Prefs.getLong(ENERGY_TIMESTAMP_KEY, System.currentTimeMillis()));
            // The cast applies to diff before the division, which uses the default period rather
            // than the stored cooldown. Example: 1,000 seconds gives 1000 / 300 = 3 units.
            int energyToAdd = (int) diff / COOLDOWN_DEFAULT;
            if (energyToAdd > 0) {
                // addEnergy caps and saves the total and refreshes the timestamp, so the same
                // interval is not credited again.
                instance.addEnergy(energyToAdd);
            }
        }
        return instance;
    }

    public void setOnEnergyChangedListener(OnEnergyChangedListener onEnergyChangedListener) {
        this.onEnergyChangedListener = onEnergyChangedListener;
    }

    private void setContext(Context context) {
        this.context = context;
    }

    public int getEnergy() {
        return energy;
    }

    private void setEnergy(int energy) {
        this.energy = energy;
        if (onEnergyChangedListener != null) {
            onEnergyChangedListener.onEnergyChanged(energy);
        }
    }

    public int getCooldown() {
        return cooldown;
    }

    private void setCooldown(int cooldown) {
        this.cooldown = cooldown;
        if (onEnergyChangedListener != null) {
            onEnergyChangedListener.onCooldownChanged(cooldown);
        }
    }

    public void decreadeCooldown() {
        if (getCooldown() > 0) { // Если откат накопления энергии больше нуля (откат не закончен)...
            // ...то откат уменьшается на 1.
            setCooldown(getCooldown() - 1);
            // Saving only on multiples of ten limits writes; after a restart, a cooldown that
            // stood at 287 resumes from 290.
            if (getCooldown() % 10 == 0) {
                saveCooldown();
            }
        }

        // This also runs when nothing was decremented, so a cooldown already at 0 with energy
        // below the cap adds a unit at once. Example: energy 3 and cooldown 1 go to cooldown 0 and
        // energy 4, and the cooldown restarts at 300; at 5 it stays at 0.
        if (getCooldown() <= 0 && getEnergy() < ENERGY_DEFAULT) {
            addEnergy(1);
            if (getEnergy() < ENERGY_DEFAULT) {
                setCooldown(COOLDOWN_DEFAULT); // включаем кулдаун снова
            }
        }
    }

    private void saveCooldown() {
        SharedPreferences.Editor ed = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        ed.putInt(COOLDOWN_KEY, getCooldown());
        ed.apply();
        Log.d(TAG, "Saving cooldown: " + getCooldown());
    }

    private void saveEnergy() {
        SharedPreferences.Editor ed = context.getSharedPreferences("prefs", Context.MODE_PRIVATE).edit();
        ed.putInt(ENERGY_KEY, getEnergy());
        ed.apply();
        Log.d(TAG, "Saving energy: " + getEnergy());
        Prefs.putLong(ENERGY_TIMESTAMP_KEY, System.currentTimeMillis());
    }

    public void addEnergy(int energyToAdd) {
        // At or above the cap nothing changes, saves or notifies. The sum is clamped afterwards,
        // so energy 4 plus 3 notifies 7, then 5, then onEnergyFull.
        if (getEnergy() < ENERGY_DEFAULT) {
            setEnergy(getEnergy() + energyToAdd);

            if (getEnergy() > ENERGY_DEFAULT) {
                setEnergy(ENERGY_DEFAULT);
            }

            if (getEnergy() >= ENERGY_DEFAULT && onEnergyChangedListener != null) {
                onEnergyChangedListener.onEnergyFull();
            }

            saveEnergy();
        }
    }

    public boolean spendEnergy() {
        Log.d(TAG, " Energy = " + getEnergy() + ". Now we spend one.");
        // Leaving a full count starts a fresh cooldown; below the cap the running cooldown is
        // kept.
        if (getEnergy() >= ENERGY_DEFAULT) {
            setCooldown(COOLDOWN_DEFAULT);
        }
        setEnergy(getEnergy() - 1);

        // Spending at zero reports -1, then 0, and still saves and calls onEnergySpend.
        if (getEnergy() < 0) {
            setEnergy(0);
        }

        saveEnergy();
        if (onEnergyChangedListener != null) {
            onEnergyChangedListener.onEnergySpend();
        }
        return getEnergy() >= 0;
    }

    public interface OnEnergyChangedListener {
        void onEnergyChanged(int energy);

        void onCooldownChanged(int cooldown);

        void onEnergyFull();

        void onEnergySpend();
    }
}
