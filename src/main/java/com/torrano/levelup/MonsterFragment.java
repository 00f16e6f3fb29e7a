/*
 * Runs one monster encounter. It builds or restores a Monster, shows its name, HP bar, image and
 * buff icons, and lets the player attack it with two randomly drawn skills. Arguments from
 * newInstance are read in onAttach. The monster is restored from JSON in onCreate or built by
 * setupMonster in onViewCreated; its callbacks are set in onStart and cleared in
 * onSaveInstanceState before it is serialized. Each skill tap runs attack, redraws the skills, and
 * for a living boss may start a clicker activity whose result onActivityResult applies;
 * showMonsterDeath lists the drops and animates the screen away.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.ConfirmDialog;
import com.torrano.levelup.dialogs.MonsterInfoDialogFragment;
import com.torrano.levelup.dialogs.SkillInfoDialogFragment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Monster;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.Skill;
import com.torrano.levelup.models.SmthOnTime;
import com.torrano.levelup.models.Trophy;
import com.torrano.levelup.utils.Utils;
import com.torrano.levelup.view.BuffView;
import com.torrano.levelup.view.TipView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

/**
 * The host activity must implement OnMonsterAttackListener, checked in onAttach, and
 * OnDefeatListener, cast in onStart; onNextButtonClicked also casts it to AdventureActivity for
 * non-boss monsters.
 */
public class MonsterFragment extends Fragment implements Monster.OnBuffsListener,
        View.OnLongClickListener, Monster.MonsterHealthCallback {

    @BindView(R.id.might) TextView monsterName;
    @BindView(R.id.root_layout) RelativeLayout rootLayout;
    @BindView(R.id.hp) TextView monsterHP;
    @BindView(R.id.monsterBuffLayout) LinearLayout monsterBuffLayout;
    @BindView(R.id.lifeProgressBar) ProgressBar lifeProgressBar;
    @BindView(R.id.lifeProgressBarLayout) FrameLayout lifeProgressBarLayout;
    @BindView(R.id.blood) ImageView blood;
    @BindView(R.id.listView) ListView dropListView;
    @BindView(R.id.question) Button questionButton;
    @BindView(R.id.skill1) ImageButton skillView1;
    @BindView(R.id.skill2) ImageButton skillView2;

    @BindView(R.id.tip1) TipView tip1;
    @BindView(R.id.tip2) TipView tip2;

    @BindView(R.id.next) Button nextButton;
    @BindView(R.id.image_monster) ImageView monsterImage;


    /**
     * Argument keys. STAGE_KEY equals the "stage_key" literal that newInstance writes, so the
     * stage read in onAttach matches what was stored.
     */
    private static final String SPECIAL_MONSTER_KEY = "special_monster_key";
    private static final String MONSTER_IS_BOSS_KEY = "monster_is_boss_key";
    private static final String STAGE_KEY = "stage_key";
    private static final String TAG = "MonsterFragment";

    /**
     * Null until onCreate restores it from the bundle or onViewCreated calls setupMonster; most
     * handlers below dereference it without a check.
     */
    private Monster monster;
    private OnMonsterAttackListener onMonsterAttackListener;
    /**
     * The pair currently on the two skill buttons; refreshSkills keeps their ids different, and
     * both are saved to the bundle so a recreated view shows the same pair.
     */
    private Skill skill1;
    private Skill skill2;
    private String specialMonsterName;
    /**
     * Copied from the arguments in onAttach and applied to the monster only in setupMonster, so a
     * monster restored from JSON keeps its own boss flag.
     */
    private boolean monsterIsBoss = false;
    private String location;
    /**
     * Exponent for the might coefficient in setupMonster; a missing argument gives 0, which makes
     * the coefficient 1.
     */
    private int stage;


    /**
     * Adds one icon per buff, sized to buff_icon_size wide. The marker string serves both as the
     * drawable resource name and as the view tag, which the remove and rounds handlers match on.
     */
    @Override
    public void onBuffAdded(SmthOnTime sot) {
        BuffView buffView = new BuffView(getActivity());
        buffView.setLayoutParams(new LinearLayout.LayoutParams(
                (int) getResources().getDimension(R.dimen.buff_icon_size),
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Log.d(TAG, "sot.getMarker() = " + sot.getMarker());
        buffView.setIcon(ContextCompat.getDrawable(getActivity(),
                getResources().getIdentifier(sot.getMarker(),"drawable",
                getActivity().getPackageName())));
        buffView.setRounds(sot.getDuration());
        buffView.setTag(sot.getMarker());
        monsterBuffLayout.addView(buffView);
    }

    /**
     * Removes the child whose tag equals the buff marker; every child of the layout must carry a
     * non-null tag, as onBuffAdded sets, or getTag().equals throws.
     */
    @Override
    public void onBuffRemoved(SmthOnTime sot) {
        for (int i = 0; i < monsterBuffLayout.getChildCount(); i++) {
            if (monsterBuffLayout.getChildAt(i).getTag().equals(sot.getMarker())) {
                monsterBuffLayout.removeView(monsterBuffLayout.getChildAt(i));
            }
        }
    }

    /**
     * Finds the icon by its marker tag and shows the buff's new remaining duration.
     */
    @Override
    public void onBuffRoundsChanged(SmthOnTime sot) {
        for (int i = 0; i < monsterBuffLayout.getChildCount(); i++) {
            if (monsterBuffLayout.getChildAt(i).getTag().equals(sot.getMarker())) {
                ((BuffView) monsterBuffLayout.getChildAt(i)).setRounds(sot.getDuration());
            }
        }
    }

    /**
     * Any id other than skill2 shows skill1's info. Returning true consumes the long press, so the
     * attack click bound to the same button does not also fire.
     */
    @Override
    public boolean onLongClick(View view) {
        Skill clickedSkill = skill1;
        switch (view.getId()) {
            case R.id.skill1:
                clickedSkill = skill1;
                break;
            case R.id.skill2:
                clickedSkill = skill2;
                break;
        }
        SkillInfoDialogFragment skillDialogFragment = SkillInfoDialogFragment
                .newInstance(clickedSkill);
        skillDialogFragment.show(getFragmentManager(), "skill_info_dialog");

        return true;
    }


    /**
     * A change of zero draws nothing. Otherwise a floating label is shown: for example +8 is green
     * with "+8", and -12 is red with "-12". After the animation starts, the HP bar and the
     * "current/max" text are refreshed from the monster, whatever the size of the change.
     */
    @Override
    public void onHpChanged(int change) {
        if (change == 0) {
            return;
        }
        final TextView damage = new TextView(getActivity());
        if (change > 0) {
            damage.setTextColor(ContextCompat.getColor(getActivity(), R.color.green_light));
            damage.setText(String.format("+%s", String.valueOf(change)));
        } else {
            damage.setTextColor(ContextCompat.getColor(getActivity(), R.color.red_dark));
            damage.setText(String.valueOf(change));
        }
        damage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        damage.setTypeface(null, Typeface.BOLD);
        rootLayout.addView(damage);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        damage.setLayoutParams(params);
        // The label sits 150 px below the image's top edge. 120 - nextInt(240) gives a horizontal
        // offset from -119 to 120 px, and the random 0–399 ms start delay keeps several hits from
        // overlapping exactly.
        damage.setTranslationY(monsterImage.getY() + 150);
        damage.setTranslationX(120 - new Random().nextInt(240));
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.monster_hp);
        animation.setStartOffset(new Random().nextInt(400));
        // fillAfter keeps the label at its final frame until the posted runnable removes it.
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootLayout != null) {
                    // Removal is posted so the label is detached after the animation callback
                    // returns, not while the view tree is still dispatching it; both checks skip
                    // the work if the layout field is null.
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rootLayout != null) {
                                rootLayout.removeView(damage);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        damage.startAnimation(animation);
        lifeProgressBar.setProgress(monster.getCurrentHP());
        monsterHP.setText(String.format(Locale.US, "%d/%d", monster.getCurrentHP(), monster.getMaxHp()));
    }

    /**
     * Same floating-label scheme as onHpChanged, but the label comes from Utils for the DoT type
     * and sign, with a wider offset of -299 to 300 px.
     */
    @Override
    public void onDotChanced(String type, boolean positive) {
        final TextView dotResult = Utils.getDotResultFor(getContext(), type, positive);
        rootLayout.addView(dotResult);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        dotResult.setLayoutParams(params);
        dotResult.setTranslationY(monsterImage.getY() + 150);
        dotResult.setTranslationX(300 - new Random().nextInt(600));
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.monster_hp);
        animation.setStartOffset(new Random().nextInt(400));
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (rootLayout != null) {
                    rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rootLayout != null) {
                                rootLayout.removeView(dotResult);
                            }
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        dotResult.startAnimation(animation);
    }

    /**
     * The three listeners are cleared before toJson, so the fragment and activity they point to
     * are not walked by Gson; onStart sets them again. Skills go into separate bundle keys and are
     * read back in onViewCreated.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        Log.d(TAG, "onSaveInstanceState");
        Gson gson = new GsonBuilder().create();
        monster.setMonsterHealthCallback(null);
        monster.setOnBuffsListener(null);
        monster.setOnDefeatListener(null);
        String monsterJson = gson.toJson(monster);
        outState.putString("monster_state", monsterJson);
        // The skills are the ones DataBaseSnapShot holds, so they are serialized as they are.
        String skill1Json = gson.toJson(skill1);
        String skill2Json = gson.toJson(skill2);
        outState.putString("saved_skill_1", skill1Json);
        outState.putString("saved_skill_2", skill2Json);
        super.onSaveInstanceState(outState);
    }

    /**
     * When specialMonster is null its key is not stored, getString later returns null, and
     * setupMonster derives the monster from the location instead.
     */
    public static MonsterFragment newInstance(String location, int stage,
                                              @Nullable String specialMonster, boolean isBoss) {
        MonsterFragment fragment = new MonsterFragment();
        Bundle bundle = new Bundle();
        bundle.putString("location_key", location);
        bundle.putInt("stage_key", stage);
        if (specialMonster != null) {
            bundle.putString(SPECIAL_MONSTER_KEY, specialMonster);
        }
        bundle.putBoolean(MONSTER_IS_BOSS_KEY, isBoss);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Restores only the monster here; the skills need the bound views and are restored in
     * onViewCreated. A monster already held by the field is not overwritten.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null && monster == null) {
            Log.d(TAG, "Loading monster from saved instance state");
            Gson gson = new GsonBuilder().create();
            monster = gson.fromJson(savedInstanceState.getString("monster_state"), Monster.class);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view =  inflater.inflate(R.layout.fragment_monster, container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    /**
     * The monster must exist before its values are written to the UI, so setupMonster runs first
     * when nothing was restored.
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (monster == null) {
            setupMonster();
        }
        Log.d(TAG, "Monster's HP = " + monster.getMaxHp() + ", attack = " + monster.getAttack());
        monsterName.setText(monster.getName());
        monsterHP.setText(String.format(Locale.US, "%d/%d",
                monster.getCurrentHP(), monster.getMaxHp()));
        lifeProgressBar.setMax(monster.getMaxHp());
        lifeProgressBar.setProgress(monster.getCurrentHP());


        ImageLoader.getInstance().loadImage("drawable://" + getResources().getIdentifier
                (monster.getImageId(), "drawable", getActivity().getPackageName()),
                new ImageSize(monsterImage.getWidth(), monsterImage.getHeight()), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        Log.d(TAG, "loadedImage size: " + loadedImage.getWidth() + "x" +
                                loadedImage.getHeight());
                        monsterImage.setImageBitmap(loadedImage);
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });

        skillView1.setOnLongClickListener(this);
        skillView2.setOnLongClickListener(this);

        // A saved state brings back the exact skill pair; a fresh start draws a new pair, which
        // also sets the button images.
        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            skill1 = gson.fromJson(savedInstanceState.getString("saved_skill_1"), Skill.class);
            skill2 = gson.fromJson(savedInstanceState.getString("saved_skill_2"), Skill.class);
            setImagesForSkills();
        } else {
            refreshSkills();
        }
    }

    /**
     * Wires the monster to the activity's defeat handler and to this fragment for buffs and HP. If
     * the monster is null, the callbacks stay unset and an analytics event is logged instead.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (monster != null) {
            Log.d(TAG, "onStart. setting monster callbacks");
            monster.setOnDefeatListener((OnDefeatListener) getActivity());
            monster.setOnBuffsListener(this);
            monster.setMonsterHealthCallback(this);
        } else {
            Log.d(TAG, "onStart. monster is null");
            Bundle bundle = new Bundle();
            bundle.putString("monster", "null");
            FirebaseAnalytics.getInstance(getContext()).logEvent("er_moFr_onstart_monster_null", bundle);
        }
    }

    /**
     * Reads every argument here, before onCreate and onViewCreated need them. A context that is
     * not an OnMonsterAttackListener stops the attach with a ClassCastException carrying the
     * context's name.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        location = getArguments().getString("location_key");
        specialMonsterName = getArguments().getString(SPECIAL_MONSTER_KEY);
        monsterIsBoss = getArguments().getBoolean(MONSTER_IS_BOSS_KEY);
        stage = getArguments().getInt(STAGE_KEY, 0);
        try {
            onMonsterAttackListener = (OnMonsterAttackListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Pushes the drop list below the action bar: top margin = action bar height + margin_small.
     * For example, 56 px plus 8 px gives 64 px. Nothing changes if the theme lacks the attribute,
     * and the list must be laid out in a RelativeLayout for the cast to hold.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        TypedValue tv = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, tv, true))
        {
            int actionBarHeight = TypedValue
                    .complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            Log.d(TAG, "ActionBar Height: " + actionBarHeight);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) dropListView
                    .getLayoutParams();
            params.topMargin = actionBarHeight + (int) getResources()
                    .getDimension(R.dimen.margin_small);
            dropListView.setLayoutParams(params);
        }
    }

    /**
     * Dropping the listener here is why attack checks it for null before calling it.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        onMonsterAttackListener = null;
    }

    @OnClick(R.id.image_monster)
    public void onMonsterClicked() {

    }

    /**
     * Order matters: the attack resolves first, then a new pair of skills is drawn, and only a
     * boss that is still alive rolls for rage. Skill 2 below follows the same sequence.
     */
    @OnClick(R.id.skill1)
    public void onSkill1Clicked() {
        attack(monster, skill1);
        refreshSkills();
        if (monster.isBoss() && !monster.isDefeated()) {
            chanceRage();
        }
    }

    @OnClick(R.id.skill2)
    public void onSkill2Clicked() {
        attack(monster, skill2);
        refreshSkills();
        if (monster.isBoss() && !monster.isDefeated()) {
            chanceRage();
        }
    }

    /**
     * After a boss, the confirm dialog's OK finishes the activity, and the negative action does
     * nothing. Any other monster asks AdventureActivity for the next fragment.
     */
    @OnClick(R.id.next)
    public void onNextButtonClicked() {
        if (monster.isBoss()) {
            ConfirmDialog confirmDialog = ConfirmDialog.newInstance(
                    getString(R.string.next_floor_title), getString(R.string.next_floor),
                    "OK", null, false);
            confirmDialog.setOnDialogClickListener(new ConfirmDialog.OnDialogClickListener() {
                @Override
                public void onPositiveButtonClicked() {
                    getActivity().finish();
                }

                @Override
                public void onNegativeButtonClicked() {

                }
            });
            confirmDialog.show(getActivity().getSupportFragmentManager(), "next_floor_dialog");
        } else {
            ((AdventureActivity) getActivity()).nextAdventureFragment();
        }
    }

    /**
     * Shows the monster's marker with its weak and strong values in an info dialog.
     */
    @OnClick(R.id.question)
    public void onQuestionClicked() {
        MonsterInfoDialogFragment.newInstance(monster.getMarker(),
                monster.getWeak(), monster.getStrong()).show(getFragmentManager(), "upgrade_dialog");
    }


    /**
     * Handles the return from the clicker screen started by chanceRage. Skills are re-enabled
     * first. Missing extras count as 0 damage, 0 heal and no stun. The request and result codes
     * are not checked.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        enableSkills();
        int attack = data.getIntExtra("final_attack", 0);
        monster.takeDamage(attack);
        int heal = data.getIntExtra("vampire_heal", 0);
        Player.getInstance(getActivity()).heal(heal);
        boolean isStunEffect = data.getBooleanExtra("stun", false);
        if (isStunEffect) {
            // A stun becomes a one-round SmthOnTime with the "stun" marker, so its icon, when
            // shown, is found by that same tag.
            SmthOnTime newBuff = new SmthOnTime();
            newBuff.setMarker("stun");
            newBuff.setDuration(1);
            newBuff.setStunEffect(true);
            monster.addSot(newBuff);
        }
        int clicks = data.getIntExtra("click_count", 0);
        Log.d(TAG, "Clicked " + clicks + "times");
    }

    /**
     * A special monster names its XML resource directly; otherwise the resource is "monster_" plus
     * the name Utils maps from the location.
     */
    private void setupMonster() {
        Log.d(TAG, "specialMonsterName = " + specialMonsterName);
        if (specialMonsterName != null) {
            monster = Monster.fromXML(getActivity(),
                    getResources().getIdentifier(specialMonsterName, "xml",
                    getActivity().getPackageName()));
        } else {
            monster = Monster.fromXML(getActivity(), getResources().getIdentifier("monster_" +
                    Utils.getMonsterNameFrom(getActivity(), location), "xml",
                    getActivity().getPackageName()));
        }
        if (monsterIsBoss) {
            monster.setBoss(true);
        } else {
            monster.setBoss(false);
        }

        // Might scales geometrically by floor: coefficient = FLOOR_MIGHT_COEFFICIENT^stage, so
        // stage 0 gives 1 and stage 2 gives the constant squared. HP is filled afterwards, so it
        // takes the max HP as it stands after the coefficient is set.
        monster.setMightCoefficient(Math.pow(Constants.FLOOR_MIGHT_COEFFICIENT, stage));
        monster.setCurrentHP(monster.getMaxHp());
    }

    private void chanceRage() {
        // When the rage chance passes, skills stay disabled until onActivityResult re-enables
        // them on return from the clicker screen.
        if (Utils.chance(Constants.CHANCE_OF_RAGE)) {
            // Sends the monster's marker and max HP to the clicker screen, and uses request code 1
            // so the result comes back to this fragment's onActivityResult.
            disableSkills();
            Intent intent = new Intent(getActivity(), ClickerAttackActivity.class);
            intent.putExtra("monster_key", monster.getMarker());
            intent.putExtra("monster_health", monster.getMaxHp());
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Public so code outside this fragment can lock or unlock both skill buttons together.
     */
    public void disableSkills() {
        skillView1.setEnabled(false);
        skillView2.setEnabled(false);
    }

    public void enableSkills() {
        skillView1.setEnabled(true);
        skillView2.setEnabled(true);
    }

    /**
     * Draws two skills at random from the available list. The list must not be empty, or nextInt
     * throws, and must hold at least two distinct ids, or the loop never ends. For example, with
     * ids 4, 7 and 9 and skill1 = 7, skill2 is redrawn until it is 4 or 9.
     */
    private void refreshSkills() {
        skill1 = DataBaseSnapShot.getInstance(getActivity()).getAvailableSkills().get
                (new Random().nextInt(DataBaseSnapShot.getInstance(getActivity())
                        .getAvailableSkills().size()));

        do {
            skill2 = DataBaseSnapShot.getInstance(getActivity()).getAvailableSkills().get
                    (new Random().nextInt(DataBaseSnapShot.getInstance(getActivity())
                            .getAvailableSkills().size()));
        } while (skill1.getId() == skill2.getId());

        setImagesForSkills();
    }

    /**
     * Each button image is the drawable whose name matches the skill's image id.
     */
    private void setImagesForSkills() {
        skillView1.setImageResource(getResources().getIdentifier(skill1.getImageId(),
                "drawable", getActivity().getPackageName()));
        skillView2.setImageResource(getResources().getIdentifier(skill2.getImageId(),
                "drawable", getActivity().getPackageName()));
    }

    /**
     * The damage multiplier is base × (1 + damage-type percent / 100) × buff modifier. For
     * example, 1.0 × (1 + 25/100) × 1.2 = 1.5. It goes to the monster along with the player's flat
     * attack bonus.
     */
    private void attack(Monster monster, Skill skill) {
        double attackModifier = Player.getInstance(getActivity()).getAttackModifier();
        Log.d(TAG, "1 attackModifier = " + attackModifier);
        attackModifier *= Player.getInstance(getActivity()).getDamageTypeModifierFor(skill.getDamageType()) / 100.0 + 1.0;
        Log.d(TAG, "2 attackModifier = " + attackModifier);
        attackModifier *= Player.getInstance(getContext()).getBuffsAttackModifier();
        Log.d(TAG, "3 attackModifier = " + attackModifier);
        monster.takeDamageWith(skill, Player.getInstance(getActivity()).getAttackBonus(),
                attackModifier);
        Log.d(TAG, "Monster HP: " + monster.getCurrentHP() + "/" + monster.getMaxHp());
        // A monster that survives hits back: the skill's buffs are applied to the player, the
        // monster damages the player, and the host is told; a killing blow skips all three.
        if (!monster.isDefeated()) {
            Player.getInstance(getActivity()).takeBuffsWith(skill);
            Player.getInstance(getActivity()).takeDamage(monster);
            if (onMonsterAttackListener != null) {
                onMonsterAttackListener.onMonsterAttack();
            }
        }
    }

    /**
     * Slides the monster image out and fades out every combat widget with one shared fade_out.
     * When the fade ends, they are set INVISIBLE, and the skills also get alpha 0, so they stay
     * hidden once the animation is gone.
     */
    private void animateMonsterOut() {
        Animation animation =
                AnimationUtils.loadAnimation(getActivity(), R.anim.animate_monster_out);
        animation.setFillAfter(true);
        monsterImage.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        animation.setFillAfter(true);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (skillView1 != null && skillView2 != null) {
                    skillView1.setVisibility(View.INVISIBLE);
                    skillView2.setVisibility(View.INVISIBLE);
                    skillView1.setAlpha(0);
                    skillView2.setAlpha(0);
                    lifeProgressBarLayout.setVisibility(View.INVISIBLE);
                    monsterName.setVisibility(View.INVISIBLE);
                    monsterBuffLayout.setVisibility(View.INVISIBLE);
                    questionButton.setVisibility(View.INVISIBLE);
                    tip1.setVisibility(View.INVISIBLE);
                    tip2.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Skills are disabled at once so nothing can be cast during the fade. The runnable hides
        // them again 1000 ms later, whether or not the fade's end callback has run.
        skillView1.setEnabled(false);
        skillView2.setEnabled(false);

        skillView1.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (skillView1 != null && skillView2 != null) {
                    skillView1.setVisibility(View.INVISIBLE);
                    skillView2.setVisibility(View.INVISIBLE);
                    skillView1.setAlpha(0);
                    skillView2.setAlpha(0);
                }
            }
        }, 1000);
        skillView1.startAnimation(animation);
        skillView2.startAnimation(animation);
        lifeProgressBarLayout.startAnimation(animation);
        monsterName.startAnimation(animation);
        monsterBuffLayout.startAnimation(animation);
        questionButton.startAnimation(animation);
        tip1.startAnimation(animation);
        tip2.startAnimation(animation);


        // Blood shows at once, while the next button fades in after a 600 ms delay; both start
        // visible, so only the animation makes the delay.
        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.blood_anim);
        animation.setFillAfter(true);
        blood.startAnimation(animation);
        blood.setVisibility(View.VISIBLE);

        animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animation.setStartOffset(600);
        nextButton.startAnimation(animation);
        nextButton.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the loot list after a kill. drops must be non-null and is changed in place. On a boss
     * kill, the trophy whose marker is "trophy_" plus the location gains a level and is saved,
     * then added to the drops with a count of 1.
     */
    public void showMonsterDeath(ArrayList<Item> drops) {
        Log.d(TAG, "Showing monster death. Drop count: " + drops.size());
        if (monster.isBoss()) {
            for (Trophy trophy : Inventory.getInstance(getActivity()).getTrophies(getActivity())) {
                if (trophy.getMarker().equals("trophy_" + location)) {
                    trophy.setLevel(trophy.getLevel() + 1);
                    Inventory.getInstance(getActivity()).updateTrophyLevelInDB(trophy);
                    trophy.setCount(1);
                    drops.add(trophy);
                }
            }
        }
        // The list fades in with the same 600 ms delay as the next button, then the rest of the
        // screen is animated away.
        LootItemsAdapter lootItemsAdapter = new LootItemsAdapter(getActivity(), drops);
        dropListView.setAdapter(lootItemsAdapter);
        Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        animation.setStartOffset(600);
        dropListView.startAnimation(animation);
        dropListView.setVisibility(View.VISIBLE);

        animateMonsterOut();
    }

    /**
     * Fired from attack each time a surviving monster damages the player.
     */
    public interface OnMonsterAttackListener {
        void onMonsterAttack();
    }

    /**
     * An inner, non-static class, so getView can call the fragment's getActivity to resolve item
     * images; the list it holds is the same one passed to showMonsterDeath.
     */
    public class LootItemsAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Item> objects;

        LootItemsAdapter(Context context, ArrayList<Item> dropItems) {
            ctx = context;
            objects = dropItems;
            lInflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // кол-во элементов
        @Override
        public int getCount() {
            return objects.size();
        }

        // элемент по позиции
        @Override
        public Object getItem(int position) {
            return objects.get(position);
        }

        // id по позиции
        @Override
        public long getItemId(int position) {
            // Position doubles as the id, since items carry no stable id here.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a row is inflated and its three views are looked up only once,
            // then cached in the row's tag for reuse.
            ViewHolder h;
            // используем свой layout
            if (convertView == null) {
                convertView = lInflater.inflate(R.layout.drop_list_row, parent, false);

                h = new ViewHolder();
                h.title = (TextView) convertView.findViewById(R.id.title);
                h.icon = (ImageView) convertView.findViewById(R.id.item_icon);
                h.count = (TextView) convertView.findViewById(R.id.count);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            // Binds name, icon and count; the count is the number set on the item, which is 1 for
            // an added trophy.
            Item item = (Item) getItem(position);
            h.title.setText(item.getName());
            h.icon.setImageResource(item.getImageId(getActivity()));
            h.count.setText(String.valueOf(item.getCount()));

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            ImageView icon;
            TextView count;
        }
    }
}
