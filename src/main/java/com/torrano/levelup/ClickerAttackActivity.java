/*
 * Runs a timed tapping attack on a monster named in the launching intent. A rage-type dialog comes
 * first; once a type is chosen, a 7-second countdown runs while each tap on the monster counts,
 * plays a sound and shows a blood spot. When time runs out, calculate turns the tap count and
 * monster health into damage plus the rage effect, the results panel is revealed, and 1.7 seconds
 * later the click count, attack, stun flag and vampire heal are returned as RESULT_OK extras.
 * Those four fields are the state shared between the tap handler, the timers and the result.
 */
package com.torrano.levelup;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.ChooseRageTypeDialogFragment;
import com.torrano.levelup.utils.Utils;

import java.util.Locale;
import java.util.Random;

public class ClickerAttackActivity extends AppCompatActivity implements ChooseRageTypeDialogFragment.RageTypeSelectedCallback {

  public static final String TAG = "ClickerAttackActivity";
  public static final String MONSTER_KEY = "monster_key";
  public static final String MONSTER_HEALTH = "monster_health";

  /**
   * Length of the tapping window in milliseconds.
   */
  private static final int TIME_FOR_CLICK = 7000;
  /**
   * At STANDARD_CLICKS taps the attack is 22 percent of the monster's health, before the random
   * spread.
   */
  private final int MAX_HP_PERCENTS_STANDARD_ATTACK = 22;

  private final int STANDARD_CLICKS = 80;

  /**
   * The attack is spread by up to 15 percent either way.
   */
  private final int ATTACK_RANGE = 15;

  private final int CRIT_CHANCE = 50;
  private final double CRIT_RATE = 1.75;

  private final int STUN_CHANCE = 80;

  private final int VAMPIRE_PERCENTS = 70;
  private final int VAMPIRE_RANGE = 50; // from 51 to 150 %

  @BindView(R.id.results)
  LinearLayout resultsLayout;
  @BindView(R.id.monster)
  ImageView monster;
  @BindView(R.id.bloodLayout)
  FrameLayout bloodLayout;
  @BindView(R.id.title)
  TextView title;
  @BindView(R.id.descr)
  TextView descr;

  private String rageType;

  private int finalAttack;

  private String monsterName;
  private int monsterHealth;

  private int clickCount;

  private boolean stun = false;
  private int vampireHeal;
  private MediaPlayer mp;


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_monster_clicker);

    ButterKnife.bind(this);

    monsterName = getIntent().getStringExtra(MONSTER_KEY);
    // A missing health extra gives 0, which makes every attack 0.
    monsterHealth = getIntent().getIntExtra(MONSTER_HEALTH, 0);

    Log.d(TAG, "monsterName = " + monsterName);

    // The image is looked up by name, so the monster name must match a drawable resource name.
    monster.setImageResource(getResources().getIdentifier("drawable/" +
        monsterName, "drawable", getPackageName()));

    ChooseRageTypeDialogFragment rageTypeDialogFragment = ChooseRageTypeDialogFragment.newInstance();
    rageTypeDialogFragment.show(getSupportFragmentManager(), "rage_type_dialog");
    rageTypeDialogFragment.setRageTypeSelectedCallback(this);

    mp = MediaPlayer.create(this, R.raw.ohh);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // The player goes with the screen, whether the attack ended or the user left.
    if (mp != null) mp.release();
  }

  @OnClick(R.id.monster)
  public void onClick() {
    // Taps are counted whenever the monster is clickable, not only while the countdown runs.
    clickCount++;
    mp.start();
    addBloodSpot();
  }

  @Override
  public void onRageTypeSelected(String rageType) {
    this.rageType = rageType;
    // Only onFinish matters; the one-second ticks do nothing.
    new CountDownTimer(TIME_FOR_CLICK, 1000) {
      @Override
      public void onTick(long millisUntilFinished) {
      }

      @Override
      public void onFinish() {
        // calculate fills in the result texts before animateFinish makes the results panel
        // visible.
        calculate();
        animateFinish();
        setResultAndFinish(1700);
      }
    }.start();
  }

  private void setResultAndFinish(int duration) {
    new CountDownTimer(duration, 1000) {
      public void onTick(long millisUntilFinished) {
      }

      public void onFinish() {
        Intent intent = new Intent();
        // These extra keys are what the calling activity reads back from the result.
        intent.putExtra("click_count", clickCount);
        intent.putExtra("final_attack", finalAttack);
        intent.putExtra("stun", stun);
        intent.putExtra("vampire_heal", vampireHeal);
        setResult(RESULT_OK, intent);
        finish();

      }
    }.start();
  }

  private void addBloodSpot() {
    final ImageView bloodSpot = new ImageView(this);
    bloodSpot.setImageResource(R.drawable.blood_spot);
    bloodSpot.setLayoutParams(new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,
        Gravity.CENTER));
    bloodLayout.addView(bloodSpot);

    final Animation bloodClick = AnimationUtils.loadAnimation(this, R.anim.blood_click);
    bloodClick.setAnimationListener(new Animation.AnimationListener() {
      @Override
      public void onAnimationStart(Animation animation) {

      }

      @Override
      public void onAnimationEnd(Animation animation) {
        if (bloodLayout != null) {
          // Removal is posted to run after the animation callback rather than from inside it.
          bloodLayout.post(new Runnable() {
                             @Override
                             public void run() {
                               bloodLayout.removeView(bloodSpot);
                             }
                           }
          );
        }
      }

      @Override
      public void onAnimationRepeat(Animation animation) {

      }
    });

    // Each spot is shifted randomly by -300 to 299 pixels on each axis.
    int deltaRandomY = new Random().nextInt(600) - 300;
    bloodSpot.setTranslationY(deltaRandomY);

    int deltaRandomX = new Random().nextInt(600) - 300;
    bloodSpot.setTranslationX(deltaRandomX);

    // nextFloat gives 0 to under 1, so spots are scaled between 1x and just under 2x.
    float scale = new Random().nextFloat() + 1;
    bloodSpot.setScaleX(scale);
    bloodSpot.setScaleY(scale);

    bloodSpot.startAnimation(bloodClick);
  }

  private void animateFinish() {
    Animation scaleFromMax = AnimationUtils.loadAnimation(this, R.anim.scale_from_max);
    // Keeps the panel at the animation's end state instead of snapping back.
    scaleFromMax.setFillAfter(true);

    resultsLayout.setVisibility(View.VISIBLE);
    resultsLayout.startAnimation(scaleFromMax);
  }

  private void calculate() {
    Log.d(TAG, "clickCount = " + clickCount + ", monsterHealth = " + monsterHealth);

    // Example: 40 taps give 0.5; with 1000 health the base is 0.5 * 1000 * 22 / 100 = 110, and
    // getRandomAttack turns that into 94 to 126.
    double normalizedClickCount = (double) clickCount / (double) STANDARD_CLICKS;

    int standardAttack = getRandomAttack(normalizedClickCount * monsterHealth * MAX_HP_PERCENTS_STANDARD_ATTACK / 100.0);
    Log.d(TAG, "standardAttack = " + standardAttack);

    // rageType is set before the timer that calls this starts, so the switch never sees null here.
    switch (rageType) {
      case "critical":
        if (Utils.chance(CRIT_CHANCE)) {
          // The crit result is truncated, for example 110 * 1.75 = 192.5 becomes 192.
          finalAttack = (int) (standardAttack * CRIT_RATE);
          descr.setText(getString(R.string.critical_short));
          descr.setTextColor(ContextCompat.getColor(this, R.color.red));
        } else {
          finalAttack = standardAttack;
          // Without a crit the label is hidden; the stun branch instead leaves it unchanged when
          // no stun happens.
          descr.setVisibility(View.GONE);
        }
        break;
      case "stun":
        finalAttack = standardAttack;
        if (Utils.chance(STUN_CHANCE)) {
          stun = true;
          descr.setTextColor(ContextCompat.getColor(this, R.color.secondary));
          descr.setText(getString(R.string.stun_short));
        }
        break;
      case "vampire":
        finalAttack = standardAttack;
        // Example: an attack of 110 gives 77; with a factor of 51 to 150 percent the heal is 39 to
        // 115.
        int vampire = finalAttack * VAMPIRE_PERCENTS / 100;
        int percentage = 50 - new Random().nextInt(100) + 100;
        vampireHeal = (int) (vampire * (double) percentage / 100);
        descr.setTextColor(ContextCompat.getColor(this, R.color.purple));
        descr.setText(String.format(Locale.US, "+%d", vampireHeal));
        break;
      // Any other rage type deals the plain attack and leaves the label unchanged.
      default:
        finalAttack = standardAttack;
        break;
    }

    title.setText(String.format(Locale.US, "-%d", finalAttack));
  }

  private int getRandomAttack(double attack) {
    // nextInt(30) gives 0 to 29, so percentage runs from 86 to 115; the attack is cast to int
    // before multiplying.
    int percentage = ATTACK_RANGE - new Random().nextInt(ATTACK_RANGE * 2) + 100;
    return ((int) attack * percentage / 100);
  }
}
