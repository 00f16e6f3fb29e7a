/*
 * Builds the quests screen in one pass. The Quests singleton first re-checks which quests may
 * open, then its active quests back an ArrayAdapter. Each row uses item_list_row, with the title,
 * a two-line count text of progress and bounty, and a fixed icon. A tap hands the quest's marker
 * and completion requirements to QuestDialogFragment. The list is built once in onCreate and is
 * not refreshed while the screen stays open.
 */
package com.torrano.levelup;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.dialogs.QuestDialogFragment;
import com.torrano.levelup.models.Quest;

/**
 * Opens the quests whose appearing requirements now hold, then lists the open quests with their
 * progress and bounty. Tapping one shows its dialog.
 */
public class QuestsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quests);

        Toolbar toolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Must come before getActiveQuests below, or quests opened by this check would not be
        // listed.
        Quests.getInstance(this).checkAllQuestForAvailability(this);

        final ArrayAdapter<Quest> adapter = new ArrayAdapter<Quest>(this, R.layout.item_list_row,
                Quests.getInstance(this).getActiveQuests(this)) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Rows are recycled; title, text and icon are all set again, so no value from an
                // earlier quest remains.
                View view = convertView != null ? convertView : LayoutInflater.from(getContext())
                        .inflate(R.layout.item_list_row, parent, false);
                Quest quest = getItem(position);
                ((TextView) view.findViewById(R.id.title)).setText(quest.getTitle());
                ((TextView) view.findViewById(R.id.count)).setText(
                        Quests.getCompleteReqsString(getContext(), quest) + "\n"
                                + Quests.getBountyString(quest));
                ((ImageView) view.findViewById(R.id.item_icon)).setImageResource(R.drawable.quest_new);
                return view;
            }
        };
        // The layout must give the list the framework id android.R.id.list, which is the id looked
        // up here.
        ListView listView = findViewById(android.R.id.list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list has no header rows, so the click position indexes the adapter directly.
                Quest quest = adapter.getItem(position);
                QuestDialogFragment.newInstance(quest.getMarker(), quest.getCompleteReqs())
                        .show(getSupportFragmentManager(), "quest_dialog");
            }
        });
    }
}
