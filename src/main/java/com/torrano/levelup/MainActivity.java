/*
 * Runs the game's home screen: it swaps fragments into the container, handles Google Play Games
 * sign-in and achievements, runs a rewarded video ad that grants energy, and opens the other
 * screens from toolbar buttons. onCreate sets up analytics, ads, the singletons, the UI and a
 * one-time copy of scene pictures. onStart tries a silent sign-in, and onResume reattaches the
 * gold and quest listeners and reloads the achievement outbox. The fragment field tracks what is
 * shown, so inventory results, sign-in and back navigation can act on it. A potion chosen while
 * the dungeon list is shown waits in potionMarker and shouldUsePotionOnResume until the main
 * fragment resumes.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.EnergyEmptyDialogFragment;
import com.torrano.levelup.dialogs.TrainSkillsTipDialogFragment;
import com.torrano.levelup.models.AccomplishmentsOutbox;
import com.torrano.levelup.models.ExpPotion;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Skill;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.pixplicity.easyprefs.library.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class MainActivity extends AppCompatActivity implements
        MainFragment.OnFragmentInteractionListener,
        Quests.QuestsListener,
        RewardedVideoAdListener,
        EnergyEmptyDialogFragment.EnergyEmptyDialogListener,
        DungeonsListFragment.DungeonListFragmentListener {
    private final String TAG = "MainActivity";
    /**
     * Request code that marks results coming back from InventoryActivity in onActivityResult.
     */
    private final int REQUEST_CODE_INVENTORY = 1;
    /**
     * Request code for the interactive sign-in screen; its result is read in onActivityResult.
     */
    private static final int RC_SIGN_IN = 9001;
    /**
     * Request code passed when the Play Games achievements screen is opened.
     */
    private static final int REQUEST_ACHIEVEMENTS = 9002;
    /**
     * Marker of the potion picked in the inventory, kept so it can still be applied after the
     * dungeon list is popped.
     */
    private String potionMarker;
    /**
     * Set when a potion is picked while the dungeon list is showing; onMainFragmentResume applies
     * the potion and clears this flag.
     */
    private boolean shouldUsePotionOnResume = false;
    private FirebaseAnalytics firebaseAnalytics;

    private RewardedVideoAd mAd;
    /**
     * Last rewarded-ad load error code as text; holds "unknown" until a load fails.
     */
    private String adsErrorCode = "unknown";

    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Account from the latest successful sign-in, set by handleSuccessfulLogin.
     */
    private GoogleSignInAccount signInAccount;

    @BindView(R.id.fab)
    ImageView fab;

    @BindView(R.id.my_toolbar)
    Toolbar toolbar;

    @BindView(R.id.gold)
    TextView gold;

    @BindView(R.id.quests_icon)
    ImageView questsIcon;

    @BindView(R.id.back_icon)
    ImageView backIcon;

    /**
     * Fragment now in the container. switchFragment, onAdventureButtonClicked and
     * onMainFragmentResume set it; onActivityResult and handleSuccessfulLogin check its type.
     */
    private Fragment fragment;

    /**
     * Pending achievement progress. onResume reloads it, so it stays null until the first resume.
     */
    private AccomplishmentsOutbox accomplishmentsOutbox;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate");

        firebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // The ads SDK is initialized before initRewardedVideo asks it for the rewarded ad
        // instance.
        MobileAds.initialize(this, getString(R.string.application_ad_id));
        initRewardedVideo();

        // Gets the database snapshot and inventory singletons early, before the fragment and the
        // gold lookup below use them.
        DataBaseSnapShot.getInstance(this);
        Inventory.getInstance(this);

        setContentView(R.layout.activity_main);
        // Binding has to follow setContentView so the views exist, and setSupportActionBar needs
        // the bound toolbar.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        switchFragment(new MainFragment());
        Quests.getInstance(this).setQuestsListener(this);

        SharedPreferences prefs = getSharedPreferences("prefs", Context.MODE_PRIVATE);
        // This flag in the "prefs" file makes the picture copy run on the first launch and be
        // skipped on later ones.
        boolean isGraphicsOptimized = prefs.getBoolean("graphics_optimized", false);
        if (!isGraphicsOptimized) {
            writeScenePictures();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("graphics_optimized", true);
            editor.apply();
        }

        // The returned gold is not used here; onResume puts it on screen.
        Inventory.getInstance(this).getGold(this);

        Quests.getInstance(this).checkAllActiveQuestsForComplete(this);

        mGoogleSignInClient = GoogleSignIn.getClient(
                this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                        .requestScopes(Games.SCOPE_GAMES)
                        .build());
    }

    /**
     * Copies each scene's picture to files/img/NAME.jpg in app storage, where AdventureFragment
     * reads it. NAME comes from the location arrays.
     */
    private void writeScenePictures() {
        File imageDir = new File(getFilesDir(), "img");
        imageDir.mkdirs();
        for (int locationArray : new int[]{R.array.cellar, R.array.forest, R.array.desert, R.array.desert_crypt}) {
            for (String name : getResources().getStringArray(locationArray)) {
                // Finds the drawable by name at runtime, so each name in the location arrays must
                // match a drawable resource.
                int pictureId = getResources().getIdentifier(name, "drawable", getPackageName());
                // Try-with-resources closes both streams even when a copy fails; an IOException is
                // printed and the loop goes on to the next name.
                try (InputStream in = getResources().openRawResource(pictureId);
                     OutputStream out = new FileOutputStream(new File(imageDir, name + ".jpg"))) {
                    byte[] buffer = new byte[4096];
                    // Copies in 4096-byte chunks until read returns -1 at the end of the stream; a
                    // 10,000-byte picture is written as 4096 + 4096 + 1808 bytes.
                    for (int read; (read = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, read);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Tries sign-in without any UI. On success it stores the account and enables the achievements
     * button; on failure it opens the interactive sign-in screen. Both listeners are tied to this
     * activity, so they are dropped if the activity stops first.
     */
    private void signInSilently() {
        final GoogleSignInClient signInClient = GoogleSignIn.getClient(
                this, new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .build());
        signInClient
                .silentSignIn()
                .addOnSuccessListener(this,
                        new OnSuccessListener<GoogleSignInAccount>() {
                            @Override
                            public void onSuccess(GoogleSignInAccount googleSignInAccount) {
                                handleSuccessfulLogin(googleSignInAccount);
                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        e.printStackTrace();
                        // Player will need to sign in explicitly via the UI
                        Intent signInIntent = signInClient.getSignInIntent();
                        // The result returns to onActivityResult under RC_SIGN_IN.
                        startActivityForResult(signInIntent, RC_SIGN_IN);
                    }
                });
    }

    /**
     * Reached from silent sign-in and from the sign-in screen's result. The achievements button is
     * enabled only when MainFragment is the fragment shown.
     */
    private void handleSuccessfulLogin(GoogleSignInAccount signInAccount) {
        if (fragment instanceof MainFragment) {
            ((MainFragment) fragment).setAchievementsButtonEnabled(true);
        }
        MainActivity.this.signInAccount = signInAccount;
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");

        // Runs on every start, so each return to this screen checks sign-in again.
        signInSilently();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Other screens take the gold and quests listeners and save the outbox while they are up,
        // so this screen takes them back and reloads the outbox each time it comes back.
        gold.setText(String.valueOf(Inventory.getInstance(this).getGold(this)));
        // Replaces any gold listener another screen set. The qualified MainActivity.this.gold
        // names the TextView field, because the parameter has the same name.
        Inventory.getInstance(this).setOnGoldChangedListener(new Inventory.OnGoldChangedListener() {
            @Override
            public void onGoldChanged(int gold) {
                MainActivity.this.gold.setText(String.valueOf(gold));
            }
        });
        Quests.getInstance(this).setQuestsListener(this);
        // onSkillProgressClicked and pushAccomplishments use this object.
        accomplishmentsOutbox = AccomplishmentsOutbox.loadLocal();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Quests is a singleton, so clearing the listener stops it calling back into this
        // destroyed activity.
        Quests.getInstance(this).setQuestsListener(null);
        // Records, under "energy_timestamp", the time at which this screen was destroyed.
        Prefs.putLong("energy_timestamp", System.currentTimeMillis());
    }

    /**
     * Gets the shared rewarded ad, registers this activity for its callbacks and starts the first
     * load.
     */
    private void initRewardedVideo() {
        mAd = MobileAds.getRewardedVideoAdInstance(this);
        mAd.setRewardedVideoAdListener(this);
        loadRewardedVideoAd();
    }

    private void loadRewardedVideoAd() {
        // No request is made while an ad is loaded. Called from initRewardedVideo, after an ad
        // closes, and when the user asks for an ad that is not ready.
        if (!mAd.isLoaded()) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                    .build();
            mAd.loadAd(getString(R.string.energy_reward_ad_unit_id), adRequest);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The inventory result carries the chosen potion's marker in the "use_potion" extra. If
        // the dungeon list is showing, back is pressed and the potion is applied in
        // onMainFragmentResume; if MainFragment is showing, it is applied at once.
        if (resultCode == RESULT_OK && requestCode == REQUEST_CODE_INVENTORY) {
            potionMarker = data.getStringExtra("use_potion");
            if (fragment instanceof DungeonsListFragment) {
                shouldUsePotionOnResume = true;
                // Pops the dungeon list back to MainFragment; onBackPressed also hides the back
                // icon.
                onBackPressed();
            }
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).usePotion(potionMarker);
            }
        }

        // A cancelled or failed sign-in comes out as an ApiException from getResult and is logged
        // with its status code.
        if (requestCode == RC_SIGN_IN) {
            Task<GoogleSignInAccount> task =
                    GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                handleSuccessfulLogin(task.getResult(ApiException.class));
            } catch (ApiException apiException) {
                Log.w(TAG, "signInResult:failed code= " + apiException.getStatusCode());
            }
        }
    }

    @OnClick(R.id.fab)
    public void onFabClicked(final View v) {
        // The icon is cleared while the scale animation starts and set back to the add icon when
        // it ends.
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.scale_to_max);
        anim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                ((ImageView) v).setImageDrawable(null);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                ((ImageView) v).setImageResource(R.drawable.ic_add_grey600_24dp);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(anim);

        //getting current card and copying its exp into the main list
        Skill current = CurrentState.getInstance(this).getCurrentItem();
        // The main list is a list of skill lists. Each skill with the current card's marker gets
        // that card's exp before TabActivity opens.
        for (List<Skill> secondLvlList : DataBaseSnapShot.getInstance(this).getMainList()) {
            for (Skill item : secondLvlList) {
                if (current.getMarker().equals(item.getMarker())) {
                    item.setExp(current.getExp());
                }
            }
        }
        Intent statsActivity = new Intent(this, TabActivity.class);
        startActivity(statsActivity);
    }

    @OnClick(R.id.inventory_icon)
    public void onInventoryButtonClicked() {
        Intent inventoryActivity = new Intent(this, InventoryActivity.class);
        // Opened for a result so the chosen potion comes back through onActivityResult with
        // REQUEST_CODE_INVENTORY.
        startActivityForResult(inventoryActivity, REQUEST_CODE_INVENTORY);
    }

    @OnClick(R.id.quests_icon)
    public void onQuestsButtonClicked() {
        Intent questsActivity = new Intent(this, QuestsActivity.class);
        startActivity(questsActivity);
        // Puts back the plain quests icon, replacing the "new quest" icon that onNewQuestAvailable
        // sets.
        questsIcon.setImageResource(R.drawable.ic_receipt_white_48dp);
    }

    @OnClick(R.id.market_button)
    public void onMarketButtonClicked() {
        Intent marketActivity = new Intent(this, MarketActivity.class);
        startActivity(marketActivity);
    }

    /**
     * Replaces the container without a back-stack entry, so back does not return to the fragment
     * it replaced.
     */
    private void switchFragment(Fragment fragment) {
        this.fragment = fragment;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    @Override
    public void onAdventureButtonClicked() {
        Log.d(TAG, "onAdventureButtonClicked");
        // Might below 6 shows the tip dialog instead of the dungeons. A might of 5 opens the
        // dialog; 6 opens the dungeon list.
        if (DataBaseSnapShot.getInstance(this).getPlayerMight() < 6) {
            TrainSkillsTipDialogFragment.newInstance().show(getSupportFragmentManager(), "train_skills_tip_dialog");
        } else {
            try {
                showBackIcon(true);
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                fragment = new DungeonsListFragment();
                // Enter slides up and exit fades out; when popped, the main fragment fades in and
                // the list slides down.
                ft.setCustomAnimations(R.anim.slide_up, android.R.anim.fade_out, android.R.anim.fade_in,
                        R.anim.slide_down);
                ft.replace(R.id.container, fragment);
                // The back-stack entry lets back, or the back icon shown above, pop the list and
                // return to MainFragment.
                ft.addToBackStack(null);
                ft.commit();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }

        }
    }

    @OnClick(R.id.back_icon)
    public void backIconClicked() {
        onBackPressed();
    }

    private void showBackIcon(boolean shouldShow) {
        if (shouldShow) {
            backIcon.setVisibility(View.VISIBLE);
        } else {
            backIcon.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMainFragmentResume(Fragment fragment) {
        // MainFragment reports itself when it resumes, which points fragment back at it after the
        // dungeon list is popped.
        this.fragment = fragment;
        if (shouldUsePotionOnResume) {
            Item item = null;
            // Scans every inventory bonus; the last one with the marker wins. If none matches, no
            // potion is used, and the flag is cleared in either case.
            for (Item bonus : Inventory.getInstance(this).getBonuses()) {
                if (bonus.getMarker().equals(potionMarker)) {
                    item = bonus;
                }
            }
            if (item != null) {
                ((MainFragment) fragment).usePotion((ExpPotion) item);
            }
            shouldUsePotionOnResume = false;
        }
    }

    @Override
    public void onSkillProgressClicked() {
        // Each click adds one; pushAccomplishments then sends the count or stores it.
        accomplishmentsOutbox.clicks++;
        pushAccomplishments();
    }

    @Override
    public void onAchievementsClicked() {
        Log.d(TAG, "onAchievementsClicked");
        // With no signed-in account, sign-in is tried instead of opening achievements.
        if (GoogleSignIn.getLastSignedInAccount(this) != null) {
            try {
                Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this))
                        .getAchievementsIntent()
                        .addOnSuccessListener(new OnSuccessListener<Intent>() {
                            @Override
                            public void onSuccess(Intent intent) {
                                startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
                            }
                        });
            } catch (IllegalStateException e) {
                e.printStackTrace();
                Toast.makeText(this, R.string.achievements_error, Toast.LENGTH_SHORT).show();
            }
        } else {
            signInSilently();
        }
    }

    @Override
    public void onBackPressed() {
        // The back icon is hidden before the pop, because only the dungeon list shows it.
        showBackIcon(false);
        super.onBackPressed();
    }

    @Override
    public void onNewQuestAvailable() {
        // onQuestsButtonClicked resets this icon.
        questsIcon.setImageResource(R.drawable.quest_new);
    }

    @Override
    public void onGoToDungeon() {
    }

    private boolean isSignedIn() {
        return (GoogleSignIn.getLastSignedInAccount(this) != null);
    }

    /**
     * Signed out, the clicks stay in the outbox, which is saved locally to send later. Signed in,
     * both clicker achievements grow by the count, which is then reset. Three offline clicks plus
     * one after sign-in add 4 to each achievement and leave clicks at 0.
     */
    void pushAccomplishments() {
        if (!isSignedIn()) {
            accomplishmentsOutbox.saveLocal();
            return;
        }
        if (accomplishmentsOutbox.clicks > 0) {
            Log.d(TAG, "Incrementing clicks: +" + accomplishmentsOutbox.clicks);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(
                    getString(R.string.achievement_clicker_1),
                    accomplishmentsOutbox.clicks);
            Games.getAchievementsClient(this, GoogleSignIn.getLastSignedInAccount(this)).increment(
                    getString(R.string.achievement_clicker_2),
                    accomplishmentsOutbox.clicks);
            accomplishmentsOutbox.clicks = 0;
        }
        accomplishmentsOutbox.saveLocal();
    }

    @Override
    public void onRewardedVideoAdLoaded() {
        Log.d(TAG, "onRewardedVideoAdLoaded");
        Bundle bundle = new Bundle();
        bundle.putString("loaded", "true");
        // Records a successful ad load in analytics.
        FirebaseAnalytics.getInstance(this).logEvent("video_ad_loading_success", bundle);
    }

    @Override
    public void onRewardedVideoAdOpened() {
        Log.d(TAG, "onRewardedVideoAdOpened");
    }

    @Override
    public void onRewardedVideoStarted() {
        Log.d(TAG, "onRewardedVideoStarted");
    }

    @Override
    public void onRewardedVideoAdClosed() {
        // Closing the ad starts the next load so another ad can be ready for the next request.
        loadRewardedVideoAd();
        Toast.makeText(this, R.string.video_ad_closed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewarded(RewardItem rewardItem) {
        Bundle bundle = new Bundle();
        bundle.putString("rewarded", "true");
        FirebaseAnalytics.getInstance(this).logEvent("video_ad_reward_gained", bundle);

        // Each earned reward adds 5 energy; the amount in rewardItem is not read.
        Energy.getInstance(this).addEnergy(5);
        Toast.makeText(this, R.string.energy_restored, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRewardedVideoAdLeftApplication() {
        Log.d(TAG, "onRewardedVideoAdLeftApplication");
    }

    @Override
    public void onRewardedVideoAdFailedToLoad(int errorCode) {
        // Keeps the failure code and also logs it to analytics.
        adsErrorCode = String.valueOf(errorCode);
        Bundle bundle = new Bundle();
        bundle.putString("error_code", String.valueOf(errorCode));
        FirebaseAnalytics.getInstance(this).logEvent("video_ad_loading_fail", bundle);
        Log.d(TAG, "onRewardedVideoAdFailedToLoad: " + errorCode);
    }

    @Override
    public void onRewardedVideoCompleted() {
    }

    @Override
    public void onSeeAdClicked() {
        // A loaded ad is shown. Otherwise the user is told, and a load starts so a later tap can
        // work; each branch logs its own analytics event.
        if (mAd.isLoaded()) {
            Bundle bundle = new Bundle();
            bundle.putString("loaded", "true");
            FirebaseAnalytics.getInstance(this).logEvent("video_ad_show_clicked_loaded", bundle);
            mAd.show();
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("loaded", "false");
            FirebaseAnalytics.getInstance(this).logEvent("video_ad_show_clicked_not_loaded", bundle);
            Toast.makeText(this, getString(R.string.video_not_loaded), Toast.LENGTH_SHORT).show();
            loadRewardedVideoAd();
        }
    }
}
