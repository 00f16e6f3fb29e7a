/*
 * Market screen that loads a list of potions from a bundled JSON asset and shows them in a
 * scrolling list, with the player's gold in the toolbar area. Each row shows a potion's icon,
 * name, formatted description and price. Tapping a row's buy button checks the gold, and if there
 * is enough it adds one potion to the inventory and subtracts its price. A fly-off copy of the
 * icon and a blink overlay run on every tap, whether or not the purchase succeeded. Gold shown on
 * screen follows the inventory through a change listener.
 */
package com.torrano.levelup;

import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Potion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MarketActivity extends AppCompatActivity {

    @BindView(R.id.market_recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.gold)
    TextView goldTextView;
    @BindView(R.id.root_layout)
    ConstraintLayout rootLayout;
    @BindView(R.id.my_toolbar)
    Toolbar toolbar;
    /**
     * Replaced wholesale by loadMarketAssortment; if loading throws, it stays this empty list and
     * the market shows no rows.
     */
    private ArrayList<Potion> potions = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        // Shows the current gold once; later changes, including purchases made in this screen,
        // arrive through the listener registered next.
        goldTextView.setText(String.valueOf(Inventory.getInstance(MarketActivity.this).getGold(MarketActivity.this)));
        Inventory.getInstance(MarketActivity.this).setOnGoldChangedListener(new Inventory.OnGoldChangedListener() {
            @Override
            public void onGoldChanged(int gold) {
                goldTextView.setText(String.valueOf(gold));
            }
        });


        getSupportActionBar().setTitle(R.string.market);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);

        // A missing or unreadable asset is only logged, so the screen still opens with whatever
        // list potions holds.
        try {
            loadMarketAssortment();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The adapter keeps the list reference it is given here, so loading must finish before
        // this line; a later reassignment of potions would not reach the adapter.
        MarketAdapter adapter = new MarketAdapter(potions);
        recyclerView.setAdapter(adapter);
    }


    /**
     * Reads the whole asset into one string and parses it as a JSON array of potions. Lines are
     * joined without separators, which JSON parsing tolerates because newlines are only whitespace
     * there.
     */
    private void loadMarketAssortment() throws IOException {
        StringBuilder text = new StringBuilder();
        InputStream is = getAssets().open("market_assortment.lup");

        BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
        String line;

        while ((line = reader.readLine()) != null) {
            text.append(line);
        }
        reader.close();

        Gson gson = new GsonBuilder().create();
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds Potion
        // objects rather than untyped maps.
        Type type = new TypeToken<List<Potion>>() {
        }.getType();

        potions = gson.fromJson(text.toString(), type);
    }

    public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.ViewHolder> {


        /**
         * Shadows the activity's field of the same name; the rows and the buy handler both read
         * this copy.
         */
        private ArrayList<Potion> potions;

        public MarketAdapter(ArrayList<Potion> myDataset) {
            potions = myDataset;
        }


        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // Passing false for attachToRoot leaves the row unattached, because the RecyclerView
            // adds it to the list itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_market_potion, parent, false);

            ViewHolder vh = new ViewHolder(view);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final Potion potion = potions.get(position);
            holder.itemImageView.setImageResource(potion.getImageId(MarketActivity.this));
            holder.titleTextView.setText(potion.getName(MarketActivity.this));
            // The localized description is itself the format pattern: a description of "Heals %d"
            // with a value of 20 renders as "Heals 20".
            holder.descriptionTextView.setText(String.format (Locale.US, potion.getDescription(MarketActivity.this), potion.getValue()));
            // The price is written with a trailing space, so a price of 15 shows as "15 ".
            holder.priceTextView.setText(String.format(Locale.US, "%d ", potion.getPrice()));
        }

        @Override
        public int getItemCount() {
            return potions.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            @BindView(R.id.item_icon)
            ImageView itemImageView;
            @BindView(R.id.title)
            TextView titleTextView;
            @BindView(R.id.description)
            TextView descriptionTextView;
            @BindView(R.id.price)
            TextView priceTextView;
            @BindView(R.id.blink)
            View blinkView;

            public ViewHolder(View v) {
                super(v);
                ButterKnife.bind(this, v);
            }

            @OnClick(R.id.buy)
            public void onBuyClicked() {
                // Looks up the potion by the row's current adapter position, so the handler reads
                // the item this holder shows now, not the one it was first bound to.
                final Potion clickedItem = potions.get(getAdapterPosition());
                // Equal amounts are enough: 10 gold buys a potion priced 10 and leaves 0.
                if (Inventory.getInstance(MarketActivity.this).getGold(MarketActivity.this) >= clickedItem.getPrice()) {
                    buyPotion(clickedItem);
                    Toast.makeText(MarketActivity.this, getString(R.string.successfully_purchased, clickedItem.getName(MarketActivity.this)), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(MarketActivity.this, R.string.not_enough_money, Toast.LENGTH_SHORT).show();
                }
                // From here the fly-off copy of the icon is built and animated whether or not the
                // purchase went through.
                final ImageView imageView = new ImageView(MarketActivity.this);
                imageView.setImageResource(clickedItem.getImageId(MarketActivity.this));
                Animation buyAnimation = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.item_buy);
                buyAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (rootLayout != null) {
                            // The removal is posted to run later instead of happening inside the
                            // animation-end callback, so the layout isn't changed while it is
                            // still drawing the animated view.
                            rootLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (rootLayout != null) {
                                        rootLayout.removeView(imageView);
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                // The copy is added to the activity's root layout rather than to the row, so it
                // can move outside the row's bounds.
                rootLayout.addView(imageView);
                int[] location = new int[2];
                // The copy takes the row icon's size and on-screen position so that it starts
                // exactly over the icon.
                itemImageView.getLocationOnScreen(location);
                imageView.setLayoutParams(new ConstraintLayout.LayoutParams(itemImageView.getWidth(), itemImageView.getHeight()));
                imageView.setX(location[0]);
                imageView.setY(location[1]);
                imageView.startAnimation(buyAnimation);

                blink();

            }

            @Override
            public void onClick(View view) {
            }

            /**
             * Shows the row's overlay only while the blink animation runs, then hides it again,
             * leaving it INVISIBLE when it ends.
             */
            private void blink() {
                Animation fade = AnimationUtils.loadAnimation(MarketActivity.this, R.anim.blink);
                fade.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                        blinkView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        blinkView.setVisibility(View.INVISIBLE);
                    }
                });
                blinkView.startAnimation(fade);
            }

        }
    }

        /**
         * Sets the count to 1 on the shared Potion object from the list before passing it to the
         * inventory, so one unit is added per purchase. Gold is then reduced by adding the negated
         * price; a price of 25 becomes addGold(-25). The caller has already checked that there is
         * enough gold.
         */
        private void buyPotion(Potion potion) {
            ArrayList<Item> potionToAdd = new ArrayList<>();
            potion.setCount(1);
            potionToAdd.add(potion);
            Inventory.getInstance(MarketActivity.this).addLoot(MarketActivity.this,
                    potionToAdd);
            Inventory.getInstance(MarketActivity.this).addGold(-potion.getPrice(), MarketActivity.this);
    }
}
