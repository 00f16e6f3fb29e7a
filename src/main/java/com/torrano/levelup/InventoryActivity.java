/*
 * Shows the inventory as four swipeable tabs (equipment, resources, bonuses, trophies) in a
 * ViewPager labelled by a SlidingTabLayout, with a gold counter in the toolbar. The counter is
 * filled from the Inventory singleton and then kept current through its gold listener, which this
 * activity registers in place of any earlier one. When EquipmentFragment reports a purchase, the
 * resources tab's list adapter is told to refresh through the fragment reference that the pager
 * adapter captured.
 */
package com.torrano.levelup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.ListFragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrano.levelup.view.SlidingTabLayout;

import java.util.Locale;

public class InventoryActivity extends AppCompatActivity implements EquipmentFragment.OnByuNewGearListener {
    private static final String TAG = "InventoryActivity";

    SectionsPagerAdapter mSectionsPagerAdapter;
    ViewPager mViewPager;
    /**
     * The resources tab, assigned in SectionsPagerAdapter.instantiateItem for position 1; it stays
     * null until that page is instantiated.
     */
    private ListFragment inventoryFragment;
    @BindView(R.id.my_toolbar)
    Toolbar toolbar;
    @BindView(R.id.gold)
    TextView goldTextView;

    @BindView(R.id.sliding_tabs)
    SlidingTabLayout slidingTabLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_inventory);
        // Binding must come before setSupportActionBar and the gold text, which use the fields it
        // fills.
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        goldTextView.setText(String.valueOf(Inventory.getInstance(this).getGold(this)));
        // Every later setGold, whether from addGold or from getGold's reload, rewrites the counter
        // through this listener.
        Inventory.getInstance(this).setOnGoldChangedListener(new Inventory.OnGoldChangedListener() {
            @Override
            public void onGoldChanged(int gold) {
                goldTextView.setText(String.valueOf(gold));
            }
        });

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        mViewPager = findViewById(R.id.pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // The tab strip takes its tabs from the pager, so the adapter has to be set first.
        slidingTabLayout.setViewPager(mViewPager);

        // Every tab gets the same indicator colour and a transparent divider, whatever its
        // position.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(InventoryActivity.this, R.color.secondary);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
    }

    /**
     * inventoryFragment is the resources tab, set as the adapter instantiates it.
     */
    @Override
    public void onBuyNewGear() {
        Log.d(TAG, "onBuyNewGear");
        ((BaseAdapter) inventoryFragment.getListView().getAdapter()).notifyDataSetChanged();
    }


    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Positions 0 to 3 map to the four tabs. The resources list receives argument 2 (position
         * + 1), and the default case applies only to positions beyond getCount.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new EquipmentFragment();
                case 1:
                    return ItemsListFragment.newInstance(position + 1);
                case 2:
                    return BonusesListFragment.newInstance();
                case 3:
                    return new TrophiesFragment();
                default:
                    return ItemsListFragment.newInstance(position + 1);
            }
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A fragment restored by the manager is handed back without passing through getItem.
            Object fragment = super.instantiateItem(container, position);
            // Capturing here rather than in getItem also covers restored fragments. The cast
            // requires the position 1 fragment to be a ListFragment, which
            // ItemsListFragment.newInstance supplies.
            if (position == 1) inventoryFragment = (ListFragment) fragment;
            return fragment;
        }

        @Override
        public int getCount() {
            // Must stay in step with the cases in getItem and getPageTitle.
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Titles are uppercased with the default locale, and positions outside 0 to 3 get
            // null.
            Locale l = Locale.getDefault();
            switch (position) {
                case 0:
                    return getString(R.string.equipment).toUpperCase(l);
                case 1:
                    return getString(R.string.resources).toUpperCase(l);
                case 2:
                    return getString(R.string.bonuses).toUpperCase(l);
                case 3:
                    return getString(R.string.trophies).toUpperCase(l);
            }
            return null;
        }
    }
}
