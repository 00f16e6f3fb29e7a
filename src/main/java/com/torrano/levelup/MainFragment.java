/*
 * Shows the current item's level and experience and keeps them moving while the fragment is
 * started. One Handler drives two self-reposting runnables: a per-second tick that adds one
 * experience, steps the energy cooldown and redraws, and a bonus countdown started when a potion
 * is used. Tapping the progress bar adds experience, multiplied while a bonus runs, and plays a
 * short click-effect image. onStart and onStop form a pair: onStart starts the tick, registers the
 * energy listener and stops ExpService, and onStop saves the current item, stops the tick and
 * starts ExpService again. The host context must implement OnFragmentInteractionListener or
 * onAttach throws.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.UsePotionDialogFragment;
import com.torrano.levelup.models.ExpPotion;
import com.torrano.levelup.models.Item;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import java.util.Locale;

import org.joda.time.Period;
import org.joda.time.Seconds;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Implements the potion dialog's listener so that confirming the dialog calls onOkPressed with the
 * chosen potion's marker.
 */
public class MainFragment extends Fragment implements UsePotionDialogFragment.confirmDialogListener {
    private static final String TAG = "MainFragment";

    @BindView(R.id.title)
    TextView title;
    @BindView(R.id.exp)
    TextView exp;
    @BindView(R.id.percents)
    TextView percents;
    @BindView(R.id.progressBar)
    ProgressBar progressBar;
    @BindView(R.id.potion)
    ImageView potion;
    @BindView(R.id.multiplier)
    TextView multiplier;
    @BindView(R.id.energy)
    TextView energy;
    @BindView(R.id.energy_countdown)
    TextView energyCountdown;
    @BindView(R.id.achievements)
    ImageButton achievementsButton;

    private OnFragmentInteractionListener mListener;
    private Handler handler;
    /**
     * A value above zero means a potion bonus is active; usePotion refuses a second potion until
     * it reaches zero, and onProgressBarClicked applies the multiplier only while it is positive.
     */
    private int bonusTime = 0; //время действия бонуса в секундах

    /**
     * Swapped to the multiplier effect image by usePotion and restored by endBonus, so each new
     * click effect shows whether a bonus is running.
     */
    private int clickEffectDrawableId = R.drawable.click_effect;

    private Runnable runnable;
    /**
     * Period in milliseconds for both the experience tick and the bonus countdown.
     */
    private final int INTERVAL = 1000;
    private Runnable bonusRunnable;

    /**
     * Last potion used; it stays set after the bonus ends, which is why click handling also checks
     * bonusTime.
     */
    private ExpPotion expPotion;

    private Energy.OnEnergyChangedListener onEnergyChangedListener;

    /**
     * The Handler takes the looper of the thread that builds the fragment, and every runnable
     * below is posted to it, so ticks, countdown and UI updates run one at a time on that thread.
     */
    public MainFragment() {
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                CurrentState.getInstance(getActivity()).increaseExp(1);
                Energy.getInstance(getActivity()).decreadeCooldown();
                updateUI();
                // Reposting itself keeps the tick running until stopTimer removes the pending
                // callback.
                handler.postDelayed(this, INTERVAL);
            }
        };

        bonusRunnable = new Runnable() {
            @Override
            public void run() {
                // Decrements before checking: with a duration of 3, the first run (posted without
                // delay) leaves 2, the next leaves 1, and the third reaches 0 and calls endBonus
                // two seconds after the start.
                bonusTime--;
                if (bonusTime <= 0) {
                    endBonus();
                } else {
                    handler.postDelayed(this, INTERVAL);
                }
            }
        };

        onEnergyChangedListener = new Energy.OnEnergyChangedListener() {
            @Override
            public void onEnergyChanged(int energy) {
                MainFragment.this.energy.setText(String.valueOf(energy));
            }

            @Override
            public void onCooldownChanged(int cooldown) {
                // Formats the cooldown as minutes and two-digit seconds: 75 normalizes to 1 minute
                // 15 seconds and prints "1:15", and 5 prints "0:05" because zero minutes are
                // always printed.
                Seconds seconds = Seconds.seconds(cooldown);
                Period period = new Period(seconds);
                PeriodFormatter formatter = new PeriodFormatterBuilder()
                        .printZeroAlways()
                        .minimumPrintedDigits(1)
                        .appendMinutes()
                        .appendSeparator(":")
                        .printZeroAlways()
                        .minimumPrintedDigits(2)
                        .appendSeconds()
                        .toFormatter();
                energyCountdown.setText(formatter.print(period.normalizedStandard()));
            }

            @Override
            public void onEnergyFull() {
                // Fades out only if visible, so repeated full-energy notifications do not replay
                // the animation.
                if (energyCountdown.getVisibility() == View.VISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A view animation does not change visibility by itself, so the
                            // countdown is hidden explicitly once the fade finishes.
                            energyCountdown.setVisibility(View.INVISIBLE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    energyCountdown.startAnimation(animation);
                }
            }

            @Override
            public void onEnergySpend() {
                // Mirror of onEnergyFull: fades in only from the hidden state.
                if (energyCountdown.getVisibility() == View.INVISIBLE) {
                    Animation animation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Made visible at the start so the fade-in can be seen.
                            energyCountdown.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    energyCountdown.startAnimation(animation);
                }
            }
        };
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Quests.getInstance(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Not attached here; the framework adds the returned view to the container.
        View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        achievementsButton.setImageResource(R.drawable.ic_games_achievements_gray);
        energy.setText(String.valueOf(Energy.getInstance(getActivity()).getEnergy()));
        // Shows the raw cooldown number until the first onCooldownChanged replaces it with the
        // minutes:seconds form.
        energyCountdown.setText(String.valueOf(Energy.getInstance(getActivity()).getCooldown()));
        // With full energy, the countdown starts hidden.
        if (Energy.getInstance(getActivity()).getEnergy() >= Energy.ENERGY_DEFAULT) {
            energyCountdown.setVisibility(View.INVISIBLE);
        }
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        CurrentState.getInstance(getActivity()).getCurrentItem(true);
        updateUI();
        // The first tick comes 100 ms after start, then once a second.
        startNewTimer();
        loadPotions();
        // Registered on start and cleared only in onDetach, so cooldown and energy changes update
        // this fragment's views while it is attached.
        Energy.getInstance(getActivity()).setOnEnergyChangedListener(onEnergyChangedListener);
        // ExpService runs only while this fragment is stopped; onStop starts it again.
        getActivity().stopService(new Intent(getActivity(), ExpService.class));

        // The button starts gray in onCreateView and is switched to the colored icon only when a
        // signed-in Google account exists.
        if (GoogleSignIn.getLastSignedInAccount(getContext()) != null) {
            setAchievementsButtonEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mListener != null) {
            mListener.onMainFragmentResume(this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Saves the current item before the tick stops and the service starts.
        DataBaseSnapShot.writeItemIntoBD(getActivity(), CurrentState.getInstance(getActivity()).getCurrentItem());
        stopTimer();
        getActivity().startService(new Intent(getActivity(), ExpService.class));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Rethrown with a message naming the context so a host lacking the interface fails at
            // attach time.
            mListener = (OnFragmentInteractionListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        Energy.getInstance(getActivity()).setOnEnergyChangedListener(null);
    }

    @OnClick(R.id.button_adventure)
    public void onAdventureButtonClicked() {
        if (mListener != null) {
            mListener.onAdventureButtonClicked();
        }
    }

    @OnClick(R.id.progressBar)
    public void onProgressBarClicked() {
        Log.d(TAG, "progressbar clicked");
        // Example: with an X3 potion active a tap adds 3; once bonusTime reaches 0 it adds 1 even
        // though expPotion is still set.
        if (expPotion != null && bonusTime > 0) {
            CurrentState.getInstance(getActivity()).increaseExp(expPotion.getMultiplier());
        } else {
            CurrentState.getInstance(getActivity()).increaseExp(1);
        }
        updateUI();
        // Each tap adds a fresh centered image sized from the click_effect_size dimension and
        // removes it after its animation ends, so fast taps can stack several effects.
        final ImageView clickEffect = new ImageView(getActivity());
        clickEffect.setImageResource(clickEffectDrawableId);
        clickEffect.setLayoutParams(new FrameLayout.LayoutParams((int) getResources().getDimension(R.dimen.click_effect_size), (int) getResources().getDimension(R.dimen.click_effect_size), Gravity.CENTER));
        try {
            final FrameLayout container = (FrameLayout) getView().findViewById(R.id.click_effect_container);
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.click_effect);
            animation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (container != null) {
                        // Removal is posted so the view leaves the container after the animation
                        // callback returns, not while the container is drawing.
                        container.post(new Runnable() {
                            @Override
                            public void run() {
                                container.removeView(clickEffect);
                            }
                        });
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            container.addView(clickEffect);
            clickEffect.startAnimation(animation);
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        if (mListener != null) {
            mListener.onSkillProgressClicked();
        }
    }

    /**
     * Picks the potion with a count above zero and the smallest multiplier; with strict less-than,
     * ties keep the first found. Example: X2 with count 0, X3 with count 1, X5 with count 2
     * selects X3.
     */
    private void loadPotions() {
        ExpPotion nextExpPotion = null;

        for (Item item : Inventory.getInstance(getActivity()).getBonuses()) {
            if (item instanceof ExpPotion) {
                ExpPotion potion = (ExpPotion) item;
                if (potion.getCount() > 0) {
                    if (nextExpPotion == null || potion.getMultiplier() < nextExpPotion.getMultiplier()) {
                        nextExpPotion = potion;
                    }
                }
            }
        }

        if (nextExpPotion != null) {
            Log.d(TAG, "Potion available: " + nextExpPotion.getMarker());
            potion.setImageResource(nextExpPotion.getImageId(getActivity()));
            final ExpPotion finalNextExpPotion = nextExpPotion;
            potion.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Unless the "do not ask" preference is set (default false), a confirmation
                    // dialog is shown, and it reports back through onOkPressed.
                    SharedPreferences sp = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    boolean doNotAsk = sp.getBoolean("use_potion_do_not_ask", false);

                    if (!doNotAsk) {
                        UsePotionDialogFragment dialog = UsePotionDialogFragment.newInstance(finalNextExpPotion.getMarker());
                        dialog.setConfirmDialogListener(MainFragment.this);
                        dialog.show(getFragmentManager(), "use_potion_dialog");
                    } else {
                        usePotion(finalNextExpPotion);
                    }
                }
            });
        } else {
            // With no usable potion the slot shows the empty image and ignores taps.
            potion.setImageResource(R.drawable.exp_potion_empty);
            potion.setOnClickListener(null);
        }
    }

    /**
     * Values are shown relative to the current level. Example: exp 150, current-level threshold
     * 100, next-level threshold 200 gives "50/100", a bar of max 100 at progress 50, and "50%";
     * the percentage uses integer division, so 2/3 shows "66%".
     */
    private void updateUI() {
        title.setText(String.format(Locale.US, "%s: %d lvl",
                CurrentState.getInstance(getActivity()).getCurrentItem().getName(),
                CurrentState.getInstance(getActivity()).getCurrentLevel()));
        exp.setText(String.format(Locale.US, "%d/%d",
                CurrentState.getInstance(getActivity()).getCurrentItem().getExp() - CurrentState.getInstance(getActivity()).getExpForCurrentLevel(),
                CurrentState.getInstance(getActivity()).getExpForNextLevel() - CurrentState.getInstance(getActivity()).getExpForCurrentLevel()));
        progressBar.setMax(CurrentState.getInstance(getActivity()).getExpForNextLevel() - CurrentState.getInstance(getActivity()).getExpForCurrentLevel());
        progressBar.setProgress(CurrentState.getInstance(getActivity()).getCurrentItem().getExp() - CurrentState.getInstance(getActivity()).getExpForCurrentLevel());
        percents.setText(String.format(Locale.US, "%d%%",
                ((CurrentState.getInstance(getActivity()).getCurrentItem().getExp() -
                        CurrentState.getInstance(getActivity()).getExpForCurrentLevel()) * 100) /
                        (CurrentState.getInstance(getActivity()).getExpForNextLevel() - CurrentState.getInstance(getActivity()).getExpForCurrentLevel())));
    }

    /**
     * Runs the tick after 100 ms; it then reposts itself every INTERVAL.
     */
    private void startNewTimer() {
        handler.postDelayed(runnable, 100);
    }

    private void stopTimer() {
        handler.removeCallbacks(runnable);
    }

    /**
     * Actions the host handles; all calls from this fragment are skipped while mListener is null.
     */
    public interface OnFragmentInteractionListener {
        void onAdventureButtonClicked();

        void onSkillProgressClicked();

        void onMainFragmentResume(Fragment fragment);

        void onAchievementsClicked();
    }

    @Override
    public void onOkPressed(String potionMarker) {
        usePotion(potionMarker);
    }

    /**
     * Looks the potion up by marker among the inventory bonuses and casts each match to ExpPotion;
     * each match is passed to usePotion.
     */
    public void usePotion(String marker) {
        for (Item item : Inventory.getInstance(getActivity()).getBonuses()) {
            if (item.getMarker().equals(marker)) {
                usePotion((ExpPotion) item);
            }
        }
    }

    public void usePotion(ExpPotion expPotion) {
        // Only one bonus at a time: while bonusTime is positive the potion is not consumed and a
        // toast is shown instead.
        if (bonusTime <= 0) {
            Inventory.getInstance(getContext()).itemUsed(expPotion);
            Quests.getInstance(getActivity()).onBonusUsed(getActivity(), expPotion.getMarker());
            clickEffectDrawableId = R.drawable.click_effect_multiplier;
            multiplier.setVisibility(View.VISIBLE);
            multiplier.setText(String.format(Locale.US, "X%d", expPotion.getMultiplier()));
            Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.pulse);
            animation.setRepeatMode(Animation.REVERSE);
            // The pulse plays forward and back up to 200 repeats; endBonus clears it when the
            // bonus ends.
            animation.setRepeatCount(200);
            multiplier.startAnimation(animation);
            bonusTime = expPotion.getDuration();
            // The countdown's first run is posted without delay, so the first decrement happens at
            // once.
            handler.post(bonusRunnable);
            this.expPotion = expPotion;
            // Reloads the slot so it reflects the inventory after itemUsed, possibly showing
            // another potion or the empty image.
            loadPotions();
        } else {
            Toast.makeText(getActivity(), R.string.potion_is_already_used, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Removes any pending countdown run, stops the pulse, hides the multiplier and restores the
     * plain click effect; expPotion is left set, and bonusTime at or below zero keeps it from
     * applying.
     */
    private void endBonus() {
        Log.d(TAG, "endBonus. bonusTime = " + bonusTime);
        handler.removeCallbacks(bonusRunnable);
        multiplier.clearAnimation();
        multiplier.setVisibility(View.GONE);
        clickEffectDrawableId = R.drawable.click_effect;
    }

    /**
     * Switches only the icon image between the colored and gray drawables; click handling is not
     * changed.
     */
    public void setAchievementsButtonEnabled(boolean enabled) {
        if (enabled) {
            achievementsButton.setImageResource(R.drawable.ic_games_achievements);
        } else {
            achievementsButton.setImageResource(R.drawable.ic_games_achievements_gray);
        }
    }

    @OnClick(R.id.achievements)
    public void onAchievementsClick() {
        if (mListener != null) {
            mListener.onAchievementsClicked();
        }
    }
}
