/*
 * Shows a skill's icon, its name with its level, and an HTML description of its damage type,
 * attack, heal and damage-over-time values. newInstance serializes the skill to JSON, and onAttach
 * rebuilds it, so onCreateDialog works on the fragment's own copy. The icon, the color and the
 * damage-type name are all looked up by resource name from the skill's marker and damage type.
 * Building the dialog also clears the skill-use tip flag in the "prefs" SharedPreferences.
 */
package com.torrano.levelup.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torrano.levelup.R;
import com.torrano.levelup.models.Skill;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.nostra13.universalimageloader.core.ImageLoader;

public class SkillInfoDialogFragment extends DialogFragment implements DialogInterface.OnClickListener {
    static final String SKILL_KEY = "skill_key";

    final String TAG = "SkillInfoDialog";
    private Skill skill;

    private AlertDialog alertDialog;
    private onEnhanceListener onEnhanceListener;

    /**
     * Skill travels as a Gson JSON string. The caller's instance is left as it is: it may be one
     * that DataBaseSnapShot holds.
     */
    static public SkillInfoDialogFragment newInstance(Skill skill) {
        SkillInfoDialogFragment f = new SkillInfoDialogFragment();

        Bundle args = new Bundle();
        Gson gson = new GsonBuilder().create();
        String skillJson = gson.toJson(skill);
        args.putString(SKILL_KEY, skillJson);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);

        Gson gson = new GsonBuilder().create();
        // Runs before onCreateDialog, which reads skill for every displayed value.
        skill = gson.fromJson(getArguments().getString(SKILL_KEY), Skill.class);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        View v = View.inflate(getContext(), R.layout.fragment_dialog_skill_info, null);

        ImageView skillIcon = (ImageView) v.findViewById(R.id.item_icon);
        TextView skillName = (TextView) v.findViewById(R.id.title);
        TextView skillDescription = (TextView) v.findViewById(R.id.description);
        Log.d(TAG, "Loading: " + skill.getName() + " " + skill.getLevel());

        ImageLoader.getInstance().displayImage("drawable://"
                + getResources().getIdentifier(skill.getMarker(), "drawable", getActivity().getPackageName()), skillIcon);

        skillName.setText(skill.getName() + ": " + skill.getLevel() + " lvl");

        int rgb = ContextCompat.getColor(getContext(), getResources().getIdentifier(skill.getDamageType(), "color", getActivity().getPackageName()));
        // For example, 0xFFCC3300 becomes 0xCC3300 and then "#CC3300", the six-digit form that the
        // font tag takes.
        rgb = rgb & 0xffffff; // drop alpha channel
        String hexDamageColor = String.format("#%06X", rgb);

        String descriptionHtml = getString(R.string.damage_type)
                + " <font color="
                + hexDamageColor // html color code
                + ">" + getResources().getString(getResources().getIdentifier(skill.getDamageType(), "string", getActivity().getPackageName()))
                + "</font><br>";

        // Attack scales with level through integer math, multiplying before dividing. A base of 10
        // at level 2 gives 10 * 3 / 5 = 6, and a base of 3 at level 0 gives 3 / 5 = 0.
        if (skill.getBaseDamage() != 0) {
            descriptionHtml += getString(R.string.attack)
                    + " "
                    + (skill.getBaseDamage() * (skill.getLevel() + 1) / 5)
                    + "<br>";
        }

        if (skill.getHeal() != 0) {
            descriptionHtml += getString(R.string.heal)
                    + " "
                    + skill.getHeal()
                    + "<br>";
        }

        if (skill.getDot() != 0) {
            // The dot string resource is a format that takes the dot value, its duration and its
            // chance, in that order.
            descriptionHtml += getString(R.string.dot,
                    skill.getDot(),
                    skill.getDotDuration(),
                    skill.getDotChance());
        }

        // Html.fromHtml turns the font and br tags into styled text.
        skillDescription.setText(Html.fromHtml(descriptionHtml));

        alertDialog = new AlertDialog.Builder(getActivity())
                .setTitle(skill.getName())
                .setView(v)
                .setPositiveButton(android.R.string.ok, this)
                .create();


        SharedPreferences preferences = getActivity().getSharedPreferences("prefs", Context.MODE_PRIVATE);

        // The tip flag is cleared when the dialog is built, not when it closes, so it becomes
        // false the first time any skill's info is opened.
        boolean showTip = preferences.getBoolean(getString(R.string.tip_skill_use_marker), true);

        if (showTip) {

            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getString(R.string.tip_skill_use_marker), false);

            editor.apply();
        }

        return alertDialog;
    }


    /**
     * OK needs no handling; the dialog closes itself after the click.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
    }


    public interface onEnhanceListener {
        void onEnhance(int level);
    }
}
