/*
 * Builds the skills screen: a ViewPager holds one SkillsListFragment per group in
 * DataBaseSnapShot.getMainList(), and a SlidingTabLayout titles each tab with its group's damage
 * type. Each fragment finds its group through the position argument it was built with. A tap on an
 * unlocked skill makes it CurrentState's training item and finishes the activity. A locked row
 * lists the required skill levels not yet reached. The player's gold from Inventory is shown in
 * the toolbar.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.models.Requirement;
import com.torrano.levelup.models.Skill;
import com.torrano.levelup.view.SlidingTabLayout;

import java.util.List;
import java.util.Locale;

/**
 * The skills screen: one tab per damage type. Choosing an available skill makes it the trained
 * one and returns to the main screen; a locked one shows the skill levels it still needs.
 */
public class TabActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This layout must contain my_toolbar, gold, pager and sliding_tabs, all of which are
        // looked up below.
        setContentView(R.layout.activity_inventory);

        setSupportActionBar((Toolbar) findViewById(R.id.my_toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        ((TextView) findViewById(R.id.gold)).setText(String.valueOf(Inventory.getInstance(this).getGold(this)));

        ViewPager viewPager = findViewById(R.id.pager);
        SlidingTabLayout slidingTabLayout = findViewById(R.id.sliding_tabs);
        viewPager.setAdapter(new SectionsPagerAdapter(getSupportFragmentManager()));
        // setViewPager reads the adapter's count and titles when it is called, so the adapter has
        // to be set first.
        slidingTabLayout.setViewPager(viewPager);
        // The indicator is always the secondary colour and dividers are transparent, so only the
        // underline of the selected tab shows.
        slidingTabLayout.setCustomTabColorizer(new SlidingTabLayout.TabColorizer() {
            @Override
            public int getIndicatorColor(int position) {
                return ContextCompat.getColor(TabActivity.this, R.color.secondary);
            }

            @Override
            public int getDividerColor(int position) {
                return Color.TRANSPARENT;
            }
        });
    }

    /**
     * FragmentPagerAdapter keeps the fragments it creates in the fragment manager, so getItem is
     * only called for a position that has no fragment yet.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return SkillsListFragment.newInstance(position);
        }

        @Override
        public int getCount() {
            // One tab per group in the main list; the titles below assume this count matches the
            // indexes getTrainingList accepts.
            return DataBaseSnapShot.getInstance(TabActivity.this).getMainList().size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Uses the first skill of the group, so every group must be non-empty; its damage type
            // must name a string resource, or getIdentifier returns 0 and getString throws.
            String damageType = DataBaseSnapShot.getInstance(TabActivity.this)
                    .getTrainingList(position).get(0).getDamageType();
            return getString(getResources().getIdentifier(damageType, "string", getPackageName()))
                    .toUpperCase(Locale.getDefault());
        }
    }

    /**
     * The skills of one damage-type group, getTrainingList(position).
     */
    public static class SkillsListFragment extends ListFragment {

        private static final String POSITION_KEY = "position";

        /**
         * The position stored here is what onActivityCreated uses to choose the group, and it is
         * kept across recreation with the arguments.
         */
        public static SkillsListFragment newInstance(int position) {
            SkillsListFragment fragment = new SkillsListFragment();
            Bundle args = new Bundle();
            args.putInt(POSITION_KEY, position);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_tab, container, false);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Read once when the activity is created; a later change to the snapshot does not
            // reach this adapter.
            final List<Skill> skills = DataBaseSnapShot.getInstance(getActivity())
                    .getTrainingList(getArguments().getInt(POSITION_KEY));
            setListAdapter(new ArrayAdapter<Skill>(getActivity(), R.layout.item_list_row, skills) {
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                            .inflate(R.layout.item_list_row, parent, false);
                    Skill skill = getItem(position);
                    ((TextView) view.findViewById(R.id.title)).setText(skill.getName());
                    ((TextView) view.findViewById(R.id.count)).setText(isLocked(skill)
                            ? getString(R.string.requires) + " " + missingRequirements(skill)
                            : skill.getLevel() + getString(R.string.level) + "  "
                            + skill.getExp() + "/" + skill.getExpForNextLevel());
                    ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(getResources()
                            .getIdentifier(skill.getImageId(), "drawable", getActivity().getPackageName()));
                    return view;
                }
            });
        }

        @Override
        public void onListItemClick(ListView l, View v, int position, long id) {
            // The list has no headers, so the position indexes the adapter directly.
            Skill skill = (Skill) getListAdapter().getItem(position);
            if (isLocked(skill)) return;
            // The training item is set before finish so the screen returned to can read the new
            // choice.
            CurrentState.getInstance(getActivity()).setNewTrainingItem(skill);
            getActivity().finish();
        }

        private static boolean isLocked(Skill skill) {
            // Example: 1 goal against 2 needed is locked; 2 of 2 is open.
            return skill.getGoals() < skill.getGoalsForUnlock();
        }

        /**
         * The required skills whose level is still below the one asked, as "name level".
         */
        private String missingRequirements(Skill skill) {
            // For each requirement, every skill in every group is scanned, so the cost is
            // requirements times all skills.
            StringBuilder result = new StringBuilder();
            for (Requirement requirement : skill.getRequirements()) {
                for (List<Skill> group : DataBaseSnapShot.getInstance(getActivity()).getMainList()) {
                    for (Skill other : group) {
                        // Markers match without regard to case, and a requirement already met adds
                        // nothing. If several skills share the marker and each is below the level,
                        // each is listed.
                        if (other.getMarker().equalsIgnoreCase(requirement.getMarker())
                                && other.getLevel() < requirement.getLevel()) {
                            result.append(other.getName()).append(' ').append(requirement.getLevel())
                                    .append(getString(R.string.level)).append("  ");
                        }
                    }
                }
            }
            // Each entry ends in two spaces; trim drops the last pair. An empty string results
            // when nothing is missing.
            return result.toString().trim();
        }
    }
}
