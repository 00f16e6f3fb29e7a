/*
 * Shows the player's bag: a toolbar with up navigation, a gold counter, and a ViewPager of tabs
 * driven by SlidingTabLayout. The gold text is set once from Inventory on creation and then kept
 * current through Inventory's gold-changed listener. The pager adapter has one page, a
 * LootListFragment, whose tab title comes from getPageTitle. onCreate must bind views before it
 * touches the toolbar, gold text or tabs.
 */
package com.torrano.levelup;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.torrano.levelup.view.SlidingTabLayout;

import java.util.Locale;

public class BagActivity extends AppCompatActivity {


  public class SectionsPagerAdapter extends FragmentPagerAdapter {

    public SectionsPagerAdapter(FragmentManager fm) {
      super(fm);
    }

    @Override
    public Fragment getItem(int position) {
      // Pages are numbered from 1 for the fragment, so position 0 creates
      // LootListFragment.newInstance(1).
      return LootListFragment.newInstance(position + 1);
    }

    @Override
    public int getCount() {
      // Only the loot page is shown.
      return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
      Locale l = Locale.getDefault();
      switch (position) {
        case 0:
          // The title is upper-cased with the device's default locale; positions other than 0 fall
          // through and get a null title.
          return getString(R.string.loot).toUpperCase(l);
      }
      return null;
    }
  }


  SectionsPagerAdapter mSectionsPagerAdapter;

  /**
   * The {@link ViewPager} that will host the section contents.
   */
  ViewPager mViewPager;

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

    // Must come after setContentView, because the bound views are looked up in that layout.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);

    goldTextView.setText(String.valueOf(Inventory.getInstance(this).getGold(this)));

    // Keeps the counter in step with later gold changes made while this screen is open.
    Inventory.getInstance(this).setOnGoldChangedListener(new Inventory.OnGoldChangedListener() {
      @Override
      public void onGoldChanged(int gold) {
        goldTextView.setText(String.valueOf(gold));
      }
    });

    // getSupportActionBar returns the toolbar only because setSupportActionBar ran first.
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getSupportActionBar().setHomeButtonEnabled(true);


    // Create the adapter that will return a fragment for each section
    // of the activity.
    mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

    // Set up the ViewPager with the sections adapter.
    mViewPager = (ViewPager) findViewById(R.id.pager);
    mViewPager.setAdapter(mSectionsPagerAdapter);

    // Called after the pager has its adapter, since the tab strip builds its tabs from that
    // adapter.
    slidingTabLayout.setViewPager(mViewPager);

    slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
      @Override
      public int getIndicatorColor(int position) {
        // Every tab gets the same indicator colour, and the transparent divider hides the lines
        // between tabs.
        return ContextCompat.getColor(BagActivity.this, R.color.secondary);
      }

      @Override
      public int getDividerColor(int position) {
        return Color.TRANSPARENT;
      }

    });
  }
}
