/*
 * Death screen that plays a blood animation, shows the player's loot plus a gold row in a list,
 * and loads an interstitial ad that is shown when the screen is destroyed if it has loaded.
 * Tapping a loot row opens its item dialog; tapping the layout closes the screen, but only after a
 * minimum time since creation, which matches the delay before the list and exit text fade in.
 */
package com.torrano.levelup;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.dialogs.ItemDialogFragment;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class DeathActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Milliseconds after creation during which a tap on the layout is ignored; it matches the 3000
     * ms start offset of the loot list and exit fade-in.
     */
    private final long MIN_SHOW_TIME = 3000;
    @BindView(R.id.blood_filler)
    ImageView bloodFiller;
    @BindView(R.id.drop1)
    ImageView drop1;
    @BindView(R.id.drop2)
    ImageView drop2;
    @BindView(R.id.drop3)
    ImageView drop3;
    @BindView(R.id.drop4)
    ImageView drop4;
    @BindView(R.id.blood1)
    ImageView blood1;
    @BindView(R.id.blood2)
    ImageView blood2;
    @BindView(R.id.blood3)
    ImageView blood3;
    @BindView(R.id.blood4)
    ImageView blood4;
    @BindView(R.id.blood5)
    ImageView blood5;
    @BindView(R.id.loot_list)
    ListView lootList;
    @BindView(R.id.exit)
    TextView exit;
    @BindView(R.id.game_over)
    TextView death;
    @BindView(R.id.loot)
    TextView loot;
    private InterstitialAd interstitialAd;
    private long createTime; // for DeathActivity exit from!

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_death);

        ButterKnife.bind(this);

        // Blood effects start before the ad request and the list setup, so they run from the first
        // frame of the screen.
        animateBlood();

        // Create the interstitial ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.death_interstitial_ad_unit_id));
        // The ad is only loaded here; it is shown from onDestroy.
        requestNewInterstitial();

        // Measured after layout binding and setup, so the minimum show time runs from this point.
        createTime = System.currentTimeMillis();

        // A copy: the gold row is for the screen only, the loot goes to the inventory as it is.
        ArrayList<Item> list = new ArrayList<>(Player.getInstance(this).getLoot());

        // The gold row is built on the spot with marker "gold", its name and description taken
        // from string resources, and the player's gold as its count.
        int gold = Player.getInstance(this).getGold();
        Item item = new Item();
        item.setMarker("gold");
        item.setName(getString(
                getResources().getIdentifier("gold", "string", getPackageName())
        ));
        item.setDescription(getString(
                getResources().getIdentifier("gold_descr", "string", getPackageName())
        ));
        item.setCount(gold);
        list.add(item);

        ItemsAdapter adapter = new ItemsAdapter(this, list);
        lootList.setAdapter(adapter);
        lootList.setOnItemClickListener(this);

        // animate textviews
        Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // One Animation object is shared by both views, so they fade in together over 4 seconds.
        anim.setDuration(4000);
        death.startAnimation(anim);
        loot.startAnimation(anim);

        // animate lootList and exit
        anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // The list and exit text stay hidden for 3 seconds and are fully shown after 4.
        anim.setStartOffset(3_000);
        anim.setDuration(1_000);
        lootList.startAnimation(anim);
        exit.startAnimation(anim);
    }

    private void animateBlood() {
        // The filler height is scaled up to cover the screen; e.g. a 1920 px screen and a 200 px
        // filler give 9.6, rounded up to 10.
        int scaleFactor = (int) Math.ceil(getResources().getDisplayMetrics().heightPixels /
                getResources().getDimension(R.dimen.blood_filler_height));

        // animate blood filler
        ScaleAnimation bloodFillerAnim = new ScaleAnimation(1.0f, 1.0f, 1.0f, scaleFactor);
        // Only the vertical scale changes, from 1 to scaleFactor, with the pivot at the view's
        // top-left corner, so the filler grows downward over 10 seconds.
        bloodFillerAnim.setDuration(10_000);
        bloodFillerAnim.setStartOffset(700);
        // Keeps the final scaled size after the animation ends instead of snapping back.
        bloodFillerAnim.setFillAfter(true);
        bloodFiller.startAnimation(bloodFillerAnim);

        // animate blood drops
        Animation bloodAnim1 = AnimationUtils.loadAnimation(this, R.anim.blood);
        blood1.startAnimation(bloodAnim1);

        Animation bloodAnim2 = AnimationUtils.loadAnimation(this, R.anim.blood);
        // Each stream gets a slightly different duration so they do not move in step.
        bloodAnim2.setDuration(11_000);
        blood2.startAnimation(bloodAnim2);

        Animation bloodAnim3 = AnimationUtils.loadAnimation(this, R.anim.blood);
        bloodAnim3.setDuration(11_400);
        blood3.startAnimation(bloodAnim3);

        Animation bloodAnim4 = AnimationUtils.loadAnimation(this, R.anim.blood);
        bloodAnim4.setDuration(10_700);
        blood4.startAnimation(bloodAnim4);

        Animation bloodAnim5 = AnimationUtils.loadAnimation(this, R.anim.blood);
        bloodAnim5.setDuration(10_400);
        blood5.startAnimation(bloodAnim5);

        // animate drops
        Animation bloodDropAnimation1 = AnimationUtils.loadAnimation(this, R.anim.blood_drop);
        // The drops also get their own durations so they fall at different moments.
        bloodDropAnimation1.setDuration(8_890);
        drop1.startAnimation(bloodDropAnimation1);

        Animation bloodDropAnimation2 = AnimationUtils.loadAnimation(this, R.anim.blood_drop);
        bloodDropAnimation2.setDuration(8_700);
        drop2.startAnimation(bloodDropAnimation2);

        Animation bloodDropAnimation3 = AnimationUtils.loadAnimation(this, R.anim.blood_drop);
        bloodDropAnimation3.setDuration(8_700);
        drop3.startAnimation(bloodDropAnimation3);

        Animation bloodDropAnimation4 = AnimationUtils.loadAnimation(this, R.anim.blood_drop);
        bloodDropAnimation4.setDuration(9_500);
        drop4.startAnimation(bloodDropAnimation4);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter lists the player's loot in order, with gold appended last.
        ItemDialogFragment dialog = ItemDialogFragment.newInstance(
                (Item) parent.getItemAtPosition(position));
        dialog.show(getSupportFragmentManager(), "item_dialog");
    }

    @OnClick(R.id.main_layout)
    public void onLayoutClick() {
        // Taps in the first MIN_SHOW_TIME milliseconds are ignored; later ones close the screen.
        if (System.currentTimeMillis() - createTime < MIN_SHOW_TIME) return;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The ad is shown only if it finished loading before the screen was destroyed; otherwise
        // nothing is shown.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        interstitialAd.loadAd(adRequest);
    }

    /**
     * Read-only adapter over a shallow copy of the list it is given; each row shows an item's
     * icon, name and count.
     */
    public class ItemsAdapter extends BaseAdapter {
        Context ctx;
        LayoutInflater lInflater;
        ArrayList<Item> objects;

        ItemsAdapter(Context context, ArrayList<Item> items) {
            ctx = context;
            // The list itself is copied while the Item objects are shared, so adding or removing
            // entries later in the caller's list does not change the rows.
            objects = (ArrayList<Item>) items.clone();
            lInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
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
            // The position doubles as the id, as rows have no other stable key.
            return position;
        }

        // пункт списка
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h;
            // используем сохраненные view
            if ((convertView != null) && (convertView.getTag() != null)) {
                h = (ViewHolder) convertView.getTag();
            } else {
                convertView = lInflater.inflate(R.layout.item_list_row, parent, false);
                h = new ViewHolder();
                h.title = convertView.findViewById(R.id.title);
                h.icon = convertView.findViewById(R.id.item_icon);
                h.count = convertView.findViewById(R.id.count);
                convertView.setTag(h);
            }

            final Item curr = (Item) getItem(position);

            h.title.setText(curr.getName());
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .displayer(new RoundedBitmapDisplayer(Constants.ROUNDED_IMAGE_RADIUS))
                    .build();
            ImageLoader.getInstance().displayImage("drawable://" + curr.getImageId(DeathActivity.this),
                    h.icon, options);
            h.count.setText(String.valueOf(curr.getCount()));
            h.count.setTextColor(ContextCompat.getColor(ctx, R.color.secondary));
            h.title.setTextColor(ContextCompat.getColor(ctx, R.color.secondary));

            return convertView;
        }

        private class ViewHolder {
            TextView title;
            ImageView icon;
            TextView count;
        }
    }

}
