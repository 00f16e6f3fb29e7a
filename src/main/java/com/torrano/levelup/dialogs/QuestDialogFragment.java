/*
 * Shows one quest, with its title, description and image looked up by resource names built from
 * the quest marker, and a list of its requirements with their progress. The marker and the
 * serialized requirement list travel in the arguments Bundle and are read back in onAttach, before
 * onCreateDialog uses them. The progress in each row comes from the saved requirement records that
 * Quests returns at bind time. Dismissing the dialog clears the quest tip flag in the "prefs"
 * SharedPreferences.
 */
package com.torrano.levelup.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.torrano.levelup.Quests;
import com.torrano.levelup.R;
import com.torrano.levelup.models.QuestRequirement;

import java.util.ArrayList;
import java.util.List;

public class QuestDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    /**
     * Bundle keys for the quest marker string and the serialized requirement list.
     */
    static final String QUEST_MARKER_KEY = "quest_marker_key";
    static final String QUEST_REQUIREMENTS_KEY = "quest_requirements_key";

    final String TAG = "QuestDialogFragment";

    private String questMarker;
    private ArrayList<QuestRequirement> questRequirements;
    private AlertDialog alertDialog;


    static public QuestDialogFragment newInstance(String questMarker, ArrayList<QuestRequirement> requirements) {

        QuestDialogFragment f = new QuestDialogFragment();
        Bundle args = new Bundle();
        args.putString(QUEST_MARKER_KEY, questMarker);
        args.putSerializable(QUEST_REQUIREMENTS_KEY, requirements);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        questMarker = getArguments().getString(QUEST_MARKER_KEY);
        // Unchecked cast of the list newInstance stored; both fields must be set here before
        // onCreateDialog reads them.
        questRequirements = (ArrayList<QuestRequirement>) getArguments().getSerializable(QUEST_REQUIREMENTS_KEY);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View v = View.inflate(getContext(), R.layout.fragment_quest_dialog, null);

        TextView questDescription = (TextView) v.findViewById(R.id.questDescription);
        ImageView questImage = (ImageView) v.findViewById(R.id.questImage);

        ListView requirementsList = (ListView) v.findViewById(R.id.requirements);
        requirementsList.setAdapter(new questRequirementsAdapter(getActivity(), questRequirements));

        // Resource names come from the marker. For a marker "q", the title is string "q_title",
        // the description is "q_descr" and the image is drawable "q". getIdentifier returns 0 when
        // no resource has that name.
        int titleId = getResources().getIdentifier(questMarker + "_title", "string", getActivity().getPackageName());
        String title = getResources().getString(titleId);
        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(title)
                .setView(v)
                .setPositiveButton(android.R.string.ok, this)
                .create();

        int descrId = getResources().getIdentifier(questMarker + "_descr", "string", getActivity().getPackageName());
        String description = getResources().getString(descrId);
        questDescription.setText(description);

        // A missing drawable gives id 0, so ContextCompat.getDrawable throws
        // Resources.NotFoundException, and the catch then hides the image view.
        try {
            int imageId = getResources().getIdentifier(questMarker, "drawable", getActivity().getPackageName());

            questImage.setImageDrawable(ContextCompat.getDrawable(getContext(), imageId));

        } catch (Resources.NotFoundException nfe) {
            questImage.setVisibility(View.GONE);
        }

        return alertDialog;
    }

    /**
     * The OK button needs no handling: AlertDialog closes itself after a button click, which then
     * leads to onDismiss.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The flag defaults to true, so the first dismissal writes false; later dismissals read
        // false and write nothing.
        boolean showTip = preferences.getBoolean(getString(R.string.tip_quests_marker), true);

        if (showTip) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.tip_quests_marker), false);

            // apply writes in the background without blocking the UI thread.
            editor.apply();
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    /**
     * Binds requirements into quest_requirement_list_row rows, each with a name and a progress
     * text.
     */
    public class questRequirementsAdapter extends BaseAdapter {

        private class ViewHolder {
            TextView title;
            TextView count;
        }

        Context ctx;
        LayoutInflater lInflater;
        List<QuestRequirement> objects;


        questRequirementsAdapter(Context context, List<QuestRequirement> requirements) {
            ctx = context;
            objects = requirements;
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
            return position;
        }

        // пункт списка
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {

            Log.d(TAG, "getView");

            ViewHolder holder;

            // if it's not recycled, initialize some attributes
            if (convertView == null) {


                View view = lInflater.inflate(R.layout.quest_requirement_list_row, parent, false);

                holder = new ViewHolder();

                holder.title = (TextView) view.findViewById(R.id.title);
                holder.count = (TextView) view.findViewById(R.id.count);

                view.setTag(holder);
                convertView = view;
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // получаем элемент для отображения
            QuestRequirement requirement = (QuestRequirement) getItem(position);

            // trying to find saved record
            List<QuestRequirement> savedRequirements = Quests.getInstance(ctx).getQuestRequirements(ctx);

            // A met requirement's record is deleted, so with no matching saved record nothing is
            // left and the row shows the required count as done.
            int requirementCurrent = 0;

            // A saved record matches only when both the quest marker and the requirement marker
            // are equal. If several records match, the last one wins. The saved records are
            // fetched again on every getView call, so each bind shows the state stored at that
            // moment.
            for (QuestRequirement req : savedRequirements) {
                if (req.getQuestMarker().equals(requirement.getQuestMarker())
                        && req.getMarker().equals(requirement.getMarker())) {

                    requirementCurrent = req.getInteger1();
                }
            }


            holder.title.setText(requirement.getName(ctx));

            // A requirement of 0 is shown out of 1. For example, integer1 0 gives "0/1".
            int requiredCount = requirement.getInteger1() == 0 ? 1 : requirement.getInteger1();



            // The subtraction runs before the string concatenation. The saved integer1 is what is
            // still left: a requirement of 5 with a saved 3 shows "2/5", and with no saved record
            // it shows "5/5".
            holder.count.setText(requirement.getInteger1() - requirementCurrent + "/" + requiredCount);

            return convertView;
        }
    }
}
