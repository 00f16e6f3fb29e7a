/*
 * Runs a single adventure in one location. It hosts either an exploration scene or a monster fight
 * in one container, and reflects the shared Player's HP, buffs and defeat events onto toolbar and
 * overlay views. The location comes from the intent, and the stage is read from preferences keyed
 * by that location. Scene buttons go through nextScene to swap fragments. A monster defeat adds
 * gold and loot, informs quests and, for a boss, raises the stored stage. A player defeat opens
 * the death screen. Kills and boss wins build up in an outbox that is pushed to game achievements
 * when signed in and otherwise saved locally.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.ConfirmDeleteDialogFragment;
import com.torrano.levelup.dialogs.ConfirmLeaveAdventureDialogFragment;
import com.torrano.levelup.dialogs.OddLootDialogFragment;
import com.torrano.levelup.models.AccomplishmentsOutbox;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Monster;
import com.torrano.levelup.models.Player;
import com.torrano.levelup.models.SmthOnTime;
import com.torrano.levelup.utils.Utils;
import com.torrano.levelup.view.BuffView;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as the callback target for its fragments, its dialogs, the quest tracker and the shared
 * Player, so most public methods below are invoked by those objects rather than by this class.
 */
public class AdventureActivity extends AppCompatActivity
        implements AdventureFragment.OnFragmentButtonsClickedListener,
        MonsterFragment.OnMonsterAttackListener,
        OnDefeatListener, OddLootDialogFragment.OnLootArrangeListener,
        ConfirmDeleteDialogFragment.confirmDialogListener,
        ConfirmLeaveAdventureDialogFragment.ConfirmDialogListener,
        Quests.QuestsListener, Player.PlayerHealthCallback, Player.OnBuffsListener {

    private static final String TAG = "AdventureActivity";
    private static final int RC_SIGN_IN = 9001;
    private boolean mResolvingConnectionFailure = false;

    /**
     * Stage for this location, passed to every MonsterFragment. A boss win stores stage + 1 in
     * preferences, but this field keeps its value until the next onCreate reads it again.
     */
    private int stage;
    // AdventureActivity acts as a container for both AdventureFragment and MonsterFragment
    private Fragment currentFragment;
    @BindView(R.id.my_toolbar) Toolbar toolbar;
    @BindView(R.id.hp) TextView hp;
    @BindView(R.id.exit) Button exitButton;
    @BindView(R.id.quests_icon) ImageView questsIcon;
    @BindView(R.id.root_layout) FrameLayout rootLayout;
    @BindView(R.id.playerProgressBar) ProgressBar playerProgressBar;
    @BindView(R.id.playerBuffLayout) LinearLayout playerBuffLayout;
    private boolean isDefeated = false; // this is to prevent handling the player's defeat more than once.
    /**
     * Lets onDefeat handle a monster's death once. It is cleared just before each fight starts.
     */
    private boolean isMonsterDefeated = false;

    // These are for odd loot dialog (when player hasn't got enough space)
    private ArrayList<Item> oddLoot;
    /**
     * Items the Player could not take on the last addLoot call. onOkPressed(int) retries with them
     * after a slot has been freed.
     */
    private OddLootDialogFragment oddLootDialogFragment;
    private boolean crypt = false;
    /**
     * Exists only when showBossButtonIfActive found enough summon items. It is set back to null
     * after a boss win, so hide and show calls become no-ops for the rest of the run.
     */
    private Button bossButton;
    private String location;
    private AccomplishmentsOutbox accomplishmentsOutbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adventure);

        // The location string forms the preference key, the summon item marker and the fragment
        // arguments. For example, "forest" reads "forest_stage" and looks for
        // "forest_summon_item".
        location = getIntent().getStringExtra("location_key");
        stage = getSharedPreferences("prefs", Context.MODE_PRIVATE).getInt(location + "_stage", 0);
        // Binding has to follow setContentView so the views exist, and it has to precede any use
        // of toolbar, hp or the layouts.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        // The fresh shared Player is created before any saved values are applied, so the restored
        // fields below are set on this new instance.
        Player.newInstance(this); // We want new instance created here anyway
        if (savedInstanceState != null) {
            Gson gson = new GsonBuilder().create();
            // If activity was destroyed: restoring player's hp, gold & loot
            int savedHp = savedInstanceState.getInt("current_hp");
            int savedGold = savedInstanceState.getInt("current_gold");
            // The TypeToken keeps the generic list type, so Gson builds Item objects instead of
            // untyped maps.
            Type type = new TypeToken<ArrayList<Item>>(){}.getType();
            ArrayList<Item> savedLoot = gson.fromJson(savedInstanceState.getString("current_loot"), type);
            Type typeSOT = new TypeToken<ArrayList<SmthOnTime>>(){}.getType();
            ArrayList<SmthOnTime> savedBuffs = gson.fromJson(savedInstanceState.getString("current_buffs"), typeSOT);
            Log.d(TAG, "currentHP: " + savedHp + ", currentGold: " + savedGold);
            Log.d(TAG, "currentLoot: " + savedInstanceState.getString("current_loot"));
            Player.getInstance(this).setCurrentHP(savedHp);
            Player.getInstance(this).setGold(savedGold);
            Player.getInstance(this).setLoot(savedLoot);
            Player.getInstance(this).setBuffs(savedBuffs);
            // Buff icons are created in code, so the row is rebuilt from the restored buff list.
            for (SmthOnTime sot : Player.getInstance(this).getBuffs()) {
                addNewBuffViewWith(sot);
            }
            // The fragment manager restores the shown fragment on its own. Only the reference is
            // taken back here: no new transaction runs and no energy is spent.
            currentFragment = getSupportFragmentManager().findFragmentById(R.id.container);
        } else {
            switchFragment(AdventureFragment.newInstance(location, isCrypt()));
            // Energy is spent only on a fresh start, so a recreation such as a rotation does not
            // charge it again.
            Energy.getInstance(this).spendEnergy();
        }
        // These listeners are registered on both the fresh and the restored path. onDestroy clears
        // them.
        Player.getInstance(this).setOnDefeatListener(this);
        Player.getInstance(this).setPlayerHealthCallback(this);
        Player.getInstance(this).setOnBuffsListener(this);
        // Locale.US keeps the digits ASCII whatever the device language.
        hp.setText(String.format(Locale.US, "HP: %d/%d", Player.getInstance(this).getCurrentHP(), Player.getInstance(this).getMaxHP()));
        playerProgressBar.setMax(Player.getInstance(this).getMaxHP());
        playerProgressBar.setProgress(Player.getInstance(this).getCurrentHP());
        Quests.getInstance(this).setQuestsListener(this);
        // When the screen is recreated during a fight, the boss button is hidden and also
        // disabled, so it cannot be tapped until nextAdventureFragment enables it again.
        showBossButtonIfActive();
        if (currentFragment != null && currentFragment instanceof MonsterFragment) {
            hideBossButton();
        }
        // Accomplishments left over from earlier runs are reloaded here. The sign-in in onResume
        // pushes them if any are pending.
        accomplishmentsOutbox = AccomplishmentsOutbox.loadLocal();
        exitButton.setActivated(true);
    }

    /**
     * Tries a silent sign-in with games scope. The completion listener runs whether sign-in
     * succeeds or fails, and pushAccomplishments checks isSignedIn itself, so a failed sign-in
     * just saves the outbox locally again. Passing the activity scopes the listener to this
     * screen's lifecycle.
     */
    private void signInSilently() {
        GoogleSignIn.getClient(this,
                new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN).build())
                .silentSignIn().addOnCompleteListener(this,
                new OnCompleteListener<GoogleSignInAccount>() {
                    @Override
                    public void onComplete(@NonNull Task<GoogleSignInAccount> task) {
                        if (!accomplishmentsOutbox.isEmpty()) {
                            pushAccomplishments();
                        }
                    }
                });
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.d(TAG, "onStop()");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onDefeat starts DeathActivity on top of this screen. Returning here ends the adventure,
        // and because the activity is then finishing, onDestroy moves the carried gold and loot to
        // the inventory.
        if (isDefeated) {
            finish();
        }
        signInSilently();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Stores exactly the Player fields that onCreate restores, under the same keys. Loot and
        // buffs are saved as Gson JSON strings.
        Log.d(TAG, "onSaveInstanceState");
        Gson gson = new GsonBuilder().create();
        outState.putInt("current_hp", Player.getInstance(this).getCurrentHP());
        outState.putInt("current_gold", Player.getInstance(this).getGold());
        outState.putString("current_loot", gson.toJson(Player.getInstance(this).getLoot()));
        outState.putString("current_buffs", gson.toJson(Player.getInstance(this).getBuffs()));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy");
        // Whatever the player carried in gold and loot is moved into the inventory when the
        // adventure ends; a screen recreated on a configuration change goes on with it.
        if (isFinishing()) {
            Inventory.getInstance(this).addLoot(this, Player.getInstance(this).getLoot());
            Inventory.getInstance(this).addGold(Player.getInstance(this).getGold(), this);
        }
        // The Player listeners are cleared so the shared Player stops calling into this activity
        // once it is destroyed. The Quests listener is left alone: the main screen below has
        // already taken it back in its onResume, which runs before this.
        Player.getInstance(this).setOnDefeatListener(null);
        Player.getInstance(this).setPlayerHealthCallback(null);
        Player.getInstance(this).setOnBuffsListener(null);
    }

    /**
     * Replaces the container with a fade animation. commit throws IllegalStateException once the
     * state has been saved. That is caught and logged, the scene stays as it was, and
     * currentFragment is left unchanged because the assignment comes after commit.
     */
    private void switchFragment(Fragment fragment) {
        try {
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.setCustomAnimations(R.anim.appear, R.anim.disappear);
            fragmentTransaction.replace(R.id.container, fragment);
            fragmentTransaction.commit();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            Log.w(TAG, "Trying to switch fragment after closing activity");
            e.printStackTrace();
        }
    }

    @Override
    public void onLeftButtonClicked(String monsterMarker) {
        nextScene(monsterMarker);
    }

    @Override
    public void onForwardButtonClicked(String monsterMarker) {
        nextScene(monsterMarker);
    }

    @Override
    public void onRightButtonClicked(String monsterMarker) {
        nextScene(monsterMarker);
    }

    @Override
    public void onBuffAdded(SmthOnTime buff) {
        BuffView buffView = addNewBuffViewWith(buff);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        buffView.startAnimation(
                Utils.fromAtoBwithScale(displayMetrics.widthPixels - getResources().getDimensionPixelSize(R.dimen.inventory_icon_size), // X1
                        getResources().getDimensionPixelSize(R.dimen.inventory_icon_size), // Y1
                        buffView.getX(), // X2
                        buffView.getY(), // Y2
                        null, 700));
    }

    @Override
    public void onBuffRemoved(SmthOnTime buff) {
        // Simply delete view corresponding to that buff
        for (int i = 0; i < playerBuffLayout.getChildCount(); i++) {
            //noinspection ConstantConditions
            if (playerBuffLayout.getChildAt(i).getTag().equals(buff.getMarker())) {
                playerBuffLayout.removeView(playerBuffLayout.getChildAt(i));
            }
        }
    }

    /**
     * The icon drawable is looked up by using the marker as a resource name, so every buff marker
     * needs a drawable with the same name. The rounds counter is shown only when the duration is
     * positive.
     */
    private BuffView addNewBuffViewWith(SmthOnTime buff) {
        BuffView buffView = new BuffView(this);
        buffView.setLayoutParams(new LinearLayout.LayoutParams((int) getResources().getDimension(R.dimen.buff_icon_size), LinearLayout.LayoutParams.WRAP_CONTENT));
        Log.d(TAG, "sot.getMarker() = " + buff.getMarker());
        //noinspection ConstantConditions
        buffView.setIcon(ContextCompat.getDrawable(this, getResources().getIdentifier(buff.getMarker(), "drawable", this.getPackageName())));
        if (buff.getDuration() > 0) {
            buffView.setRounds(buff.getDuration());
        }
        buffView.setTag(buff.getMarker());
        playerBuffLayout.addView(buffView);
        return buffView;
    }

    /**
     * A non-null marker opens a regular fight at the current stage. The defeat flag is cleared
     * first so the coming death gets handled, and the boss button fades out for the fight. A null
     * marker gives another exploration scene.
     */
    private void nextScene(String monster) {
        if (monster != null) {
            hideBossButton();
            isMonsterDefeated = false;
            switchFragment(MonsterFragment.newInstance(location, stage, monster, false));
        } else {
            switchFragment(AdventureFragment.newInstance(location, isCrypt()));
        }
    }

    /**
     * The button is disabled at once so a tap during the fade does nothing. It becomes GONE only
     * when the fade ends.
     */
    private void hideBossButton() {
        if (bossButton != null) {
            bossButton.setEnabled(false);
            Animation fadeOut = AnimationUtils.loadAnimation(AdventureActivity.this, android.R.anim.fade_out);
            fadeOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    bossButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bossButton.startAnimation(fadeOut);
        }
    }

    public boolean isCrypt() {
        return crypt;
    }

    public void setCrypt(boolean crypt) {
        this.crypt = crypt;
    }

    @Override
    public void onBackPressed() {
        // The back key asks for confirmation instead of leaving. A confirmed leave reaches
        // onOkPressed().
        confirmLeaveAdventure();
    }

    @Override
    public void onDefeat(Class stageClass, Monster monster) {
        Player.getInstance(this).removeAllBuffs();
        if (stageClass == Monster.class) {
            // A monster's death is handled once per fight. nextScene and the boss button clear
            // this flag before each fight.
            if (isMonsterDefeated) return;
            isMonsterDefeated = true;
            Log.d(TAG, "Monster has been defeated! Gold earned:" + monster.getGold());
            for (Item drop : monster.getDrop(this)) {
                Log.d(TAG, "Drop: " + drop.getName() + " (" + drop.getCount() + ")");
            }
            accomplishmentsOutbox.monstersKilled += 1;
            Log.d(TAG, "Achievement monsters killed: +" + accomplishmentsOutbox.monstersKilled);
            // Monster gold goes straight to the Player's gold. The gold Item built below only
            // appears in the defeat summary.
            int lootGold = monster.getGold();
            Item gold = new Item();
            gold.setMarker("gold");
            gold.setName(getString(getResources().getIdentifier("gold", "string", this.getPackageName())));
            gold.setDescription(getString(getResources().getIdentifier("gold_descr", "string", this.getPackageName())));
            gold.setCount(lootGold);
            ArrayList<Item> loot = monster.getDrop(this); // Why I do call to generate drop twice?..
            // This may open the odd loot dialog when not everything fits.
            addLoot(loot);
            // And here we have to clone gold and items for displaying correct summary of defeat
            ArrayList<Item> defeatDrop = cloneList(loot);
            defeatDrop.add(gold);
            Player.getInstance(this).addGold(lootGold);

            Quests.getInstance(this).onMonsterKilled(this, monster.getMarker());
            if (currentFragment instanceof MonsterFragment) {
                ((MonsterFragment) currentFragment).showMonsterDeath(defeatDrop);
            }
            if (monster.isBoss()) {
                // Winning against a boss uses up every summon item for this location, and the
                // boss button goes with them: nextAdventureFragment shows it no more.
                removeBossSummonItems(true);
                bossButton = null;
                // After a hero has defeated a boss, we manually increase his stage
                SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(location + "_stage", stage + 1);
                editor.apply();
                // Only these three locations map to boss achievements. Any other location sets no
                // flag.
                switch (location) {
                    case "cellar":
                        accomplishmentsOutbox.bossDefeated1 = true;
                        break;
                    case "forest":
                        accomplishmentsOutbox.bossDefeated2 = true;
                        break;
                    case "desert":
                        accomplishmentsOutbox.bossDefeated3 = true;
                        break;
                }
            }
            // Pushes after every monster kill. When not signed in, this only saves the outbox
            // locally.
            pushAccomplishments();
        } else if (stageClass == Player.class) {
            Log.d(TAG, "You have been defeated!");
            if (!isDefeated) {
                isDefeated = true;
                if (currentFragment instanceof MonsterFragment) {
                    ((MonsterFragment) currentFragment).disableSkills();
                }
                // Losing to a boss uses up one summon's worth of items rather than all of them.
                // The null check covers defeats with no monster passed.
                if (monster != null && monster.isBoss()) {
                    removeBossSummonItems(false);
                }
                // This screen stays below the death screen. onResume finishes it when the user
                // returns.
                startActivity(new Intent(this, DeathActivity.class));
            }
        }
    }

    private void confirmLeaveAdventure() {
        ConfirmLeaveAdventureDialogFragment confirmLeaveAdventureDialogFragment = ConfirmLeaveAdventureDialogFragment.newInstance();
        confirmLeaveAdventureDialogFragment.show(getSupportFragmentManager(), "confirm_leave_adventure_dialog");
    }

    /**
     * Builds a new list of the same size and order with each element cloned. An empty input gives
     * an empty list.
     */
    public static ArrayList<Item> cloneList(List<Item> loot) {
        ArrayList<Item> clonedLoot = new ArrayList<>(loot.size());
        for (Item item : loot) {
            clonedLoot.add(item.clone());
        }
        return clonedLoot;
    }

    /**
     * Player.addLoot returns the items that did not fit. oddLoot is replaced on every call, and a
     * non-empty result opens a dialog listing them, with this activity as its listener.
     */
    private void addLoot(ArrayList<Item> loot) {
        // This method will show OddLootDialog if necessary. Simple try to leave lootList empty and player will see nothing.
        oddLoot = Player.getInstance(this).addLoot(this, loot);
        if (oddLoot.size() > 0) {
            oddLootDialogFragment = OddLootDialogFragment.newInstance(oddLoot);
            oddLootDialogFragment.setOnLootArrangeListener(this);
            oddLootDialogFragment.show(getSupportFragmentManager(), "odd_loot_dialog");
        }
    }

    /**
     *  Checks if inventory has 10 items of boss summoning type
     *  and if so, displays the boss button at the top center of the screen
     */
    private void showBossButtonIfActive() {
        // Qualifies when the count of this location's summon item is at or above
        // Constants.ITEMS_TO_SUMMON_BOSS.
        List<Item> items = Inventory.getInstance(this).getItems();
        String itemMarker = location + "_summon_item";
        for (Item item : items) {
            if (itemMarker.equals(item.getMarker())) {
                if (item.getCount() >= Constants.ITEMS_TO_SUMMON_BOSS) {
                    // The button is inflated without a parent, then added to the root. Its layout
                    // params center it horizontally, and the translation places it one icon size
                    // plus a normal margin below the top.
                    bossButton = (Button) getLayoutInflater().inflate(R.layout.borderless_button_template, null);
                    rootLayout.addView(bossButton);
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
                    bossButton.setLayoutParams(params);
                    bossButton.setTranslationY(getResources().getDimension(R.dimen.inventory_icon_size) +
                            getResources().getDimension(R.dimen.margin_normal));
                    bossButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Showing BossFragment
                            hideBossButton();
                            // The defeat flag is cleared before the boss fight. The marker
                            // becomes, for example, "monster_cellar_boss", and the last argument
                            // is true here while nextScene passes false.
                            isMonsterDefeated = false;
                            switchFragment(MonsterFragment.newInstance(location, stage, "monster_" + location + "_boss",
                                    true));
                        }
                    });
                    // If a fight is showing after a recreation, the button stays hidden until
                    // nextAdventureFragment fades it in.
                    if (currentFragment instanceof MonsterFragment) {
                        bossButton.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Brings the boss button back, if there is one, and shows a new exploration scene. Visibility
     * is set when the fade starts so the fade-in can be seen. After a boss win bossButton is null,
     * so only the scene changes.
     */
    public void nextAdventureFragment() {
        if (bossButton != null) {
            bossButton.setEnabled(true);
            Animation fadeIn = AnimationUtils.loadAnimation(AdventureActivity.this, android.R.anim.fade_in);
            fadeIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    bossButton.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            bossButton.startAnimation(fadeIn);
        }
        switchFragment(AdventureFragment.newInstance(location, isCrypt()));
    }

    @Override
    public void onMonsterAttack() {
        // Only logs. The HP display is updated in onHpChanged.
        Log.d(TAG, "Monster attacks you. Your HP: " + Player.getInstance(this).getCurrentHP() + "/" + Player.getInstance(this).getMaxHP());
    }

    @OnClick(R.id.btnBag)
    public void onBagClicked() {
        Intent intent = new Intent(this, BagActivity.class);
        startActivity(intent);
    }

    @OnClick(R.id.btnQuests)
    public void onQuestsButtonClicked() {
        Intent intent = new Intent(this, QuestsActivity.class);
        startActivity(intent);
        // The quests icon goes back to its plain image once the list has been opened.
        // onNewQuestAvailable switches it to the new-quest image.
        questsIcon.setImageResource(R.drawable.ic_receipt_white_48dp);
    }

    @OnClick(R.id.exit)
    public void onExitClicked() {
        confirmLeaveAdventure();
    }

    @Override
    public void onThrowItemAway(int position) {
        ConfirmDeleteDialogFragment confirmDeleteDialogFragment =
                ConfirmDeleteDialogFragment.newInstance(position,
                        Player.getInstance(this).getLoot().get(position).getName(), Player.getInstance(this).getLoot().get(position).getCount());
        confirmDeleteDialogFragment.setConfirmDialogListener(this);
        confirmDeleteDialogFragment.show(getSupportFragmentManager(), "confirm_delete_dialog");
    }

    @Override
    public void onOkPressed(int position) {
        oddLootDialogFragment.dismiss();
        Player.getInstance(this).getLoot().remove(position);
        addLoot(oddLoot);
    }

    @Override
    public void onLeaveLoot() {
    }

    @Override
    public void onOkPressed() {
        finish();
    }

    @Override
    public void onNewQuestAvailable() {
        questsIcon.setImageResource(R.drawable.quest_new);
    }

    @Override
    public void onHpChanged(final int hpChange) {
        // A positive change shows green as "+5" and a negative one shows red as "-3".
        if (hpChange == 0) return; // we don't want to display "0" hp change each time we attack
        // Create HP changed view
        final TextView damage = new TextView(this);
        if (hpChange >= 0) {
            damage.setTextColor(ContextCompat.getColor(this, R.color.green_light));
            damage.setText(String.format("+%s", String.valueOf(hpChange)));
        } else {
            damage.setTextColor(ContextCompat.getColor(this, R.color.red_dark));
            damage.setText(String.valueOf(hpChange));
        }
        damage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        damage.setTypeface(null, Typeface.BOLD);
        rootLayout.addView(damage);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL);
        damage.setLayoutParams(params);
        damage.setTranslationY(toolbar.getHeight());
        // nextInt(240) returns 0 to 239, so the horizontal offset falls between -119 and 120
        // pixels around the center.
        damage.setTranslationX(120 - new Random().nextInt(240));
        Animation hpChangeAnimation = AnimationUtils.loadAnimation(AdventureActivity.this, R.anim.player_hp);
        // A random start delay of 0 to 399 ms stops labels from several quick changes from landing
        // on top of each other.
        hpChangeAnimation.setStartOffset(new Random().nextInt(400));
        // fillAfter keeps the last animation frame until the label is removed.
        hpChangeAnimation.setFillAfter(true);
        hpChangeAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}

            @Override
            public void onAnimationEnd(Animation animation) {
                if (AdventureActivity.this.rootLayout != null) {
                    // Removal is posted to the layout's queue, so the view is detached after the
                    // animation callback returns rather than during it.
                    AdventureActivity.this.rootLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            AdventureActivity.this.rootLayout.removeView(damage);
                        }
                    });
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}
        });
        damage.startAnimation(hpChangeAnimation);
        // Both the bar and the text read the Player's HP after the change has been applied.
        playerProgressBar.setProgress(Player.getInstance(this).getCurrentHP());
        hp.setText(String.format("HP: %d/%d", Player.getInstance(this).getCurrentHP(), Player.getInstance(this).getMaxHP())); // updating player hp view
    }

    /**
     * With dropAll, the summon item count becomes 0. Otherwise one summon's worth is subtracted,
     * with a floor of 0: with a threshold of 10, a count of 13 leaves 3 and a count of 8 leaves 0.
     * Each change is written back through updateItemCountInDB.
     */
    private void removeBossSummonItems(boolean dropAll) {
        List<Item> items = Inventory.getInstance(this).getItems();
        String itemMarker = location + "_summon_item";
        for (Item item : items) {
            if (itemMarker.equals(item.getMarker())) {
                int itemsLeft = 0; //param for case dropAll == false
                if (dropAll) {
                    item.setCount(0);
                } else {
                    Log.d(TAG, "item.getCount() = " + item.getCount());
                    if (item.getCount() - Constants.ITEMS_TO_SUMMON_BOSS > 0) {
                        itemsLeft = item.getCount() - Constants.ITEMS_TO_SUMMON_BOSS;
                    }
                    Log.d(TAG, "newCount = " + itemsLeft);
                    item.setCount(itemsLeft);
                }
                Inventory.getInstance(this).updateItemCountInDB(item);
            }
        }
    }

    /**
     * Counts as signed in whenever a last signed-in account is cached.
     */
    private boolean isSignedIn() {
        return GoogleSignIn.getLastSignedInAccount(this) != null;
    }

    /**
     * The kill count is added to all three monster hunter achievements by the same amount and then
     * reset. Each boss flag is logged to analytics, unlocked and cleared. The calls are not
     * awaited. The outbox is saved at the end so the cleared values persist, and when not signed
     * in it is saved unchanged for a later push from signInSilently.
     */
    void pushAccomplishments() {
        if (!isSignedIn()) {
            // can't push to the cloud, so save locally
            accomplishmentsOutbox.saveLocal();
            return;
        }
        if (accomplishmentsOutbox.monstersKilled > 0) {
            Log.d(TAG, "Incrementing achievements: +" + accomplishmentsOutbox.monstersKilled);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .increment(getString(R.string.achievement_monster_hunter_1), accomplishmentsOutbox.monstersKilled);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .increment(getString(R.string.achievement_monster_hunter_2), accomplishmentsOutbox.monstersKilled);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .increment(getString(R.string.achievement_monster_hunter_3), accomplishmentsOutbox.monstersKilled);
            accomplishmentsOutbox.monstersKilled = 0;
        }
        if (accomplishmentsOutbox.bossDefeated1) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID,
                    getString(R.string.achievement_boss_dungeon_1));
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .unlock(getString(R.string.achievement_boss_dungeon_1));
            accomplishmentsOutbox.bossDefeated1 = false;
        }
        if (accomplishmentsOutbox.bossDefeated2) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID,
                    getString(R.string.achievement_boss_dungeon_2));
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .unlock(getString(R.string.achievement_boss_dungeon_2));
            accomplishmentsOutbox.bossDefeated2 = false;
        }
        if (accomplishmentsOutbox.bossDefeated3) {
            Bundle bundle = new Bundle();
            bundle.putString(FirebaseAnalytics.Param.ACHIEVEMENT_ID,
                    getString(R.string.achievement_boss_dungeon_3));
            FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.UNLOCK_ACHIEVEMENT, bundle);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(AdventureActivity.this))
                    .unlock(getString(R.string.achievement_boss_dungeon_3));
            accomplishmentsOutbox.bossDefeated3 = false;
        }
        accomplishmentsOutbox.saveLocal();
    }

    @Override
    public void onBuffRoundsChanged(SmthOnTime buff) {
    }
}
