/*
 * A quest with title, description, requirements to appear and to complete, and bounty items. Its
 * status is kept in the shared preferences file "prefs" under the marker plus "_status" and cached
 * in the field, which is loaded on first read.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class Quest {

    /**
     * 0 is not a status; getStatus treats it as not loaded yet.
     */
    public static final int STATUS_UNAVAILABLE = 1;
    public static final int STATUS_IN_PROGRESS = 2;
    public static final int STATUS_COMPLETED = 3;

    private String marker;
    private int status;
    private String title;
    private String description;
    private List<QuestRequirement> appearingReqs;
    private ArrayList<QuestRequirement> completeReqs;
    private ArrayList<Item> bounty;

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    /**
     * A quest with no saved status reads as STATUS_UNAVAILABLE, which is then cached.
     */
    public int getStatus(Context context) {
        if (status == 0) loadStatusFromPreferences(context);
        return status;
    }

    /**
     * Changes only the cached value; setStatusAndSave also persists it.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    public void loadStatusFromPreferences(Context context) {
        SharedPreferences sPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        this.setStatus(sPref.getInt(this.getMarker() + "_status", STATUS_UNAVAILABLE));
    }
    /**
     * apply writes to disk in the background, while the cached status changes at once, so reads in
     * this process see the new value right away.
     */
    public void setStatusAndSave(Context context, int status) {
        this.setStatus(status);
        SharedPreferences sPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sPref.edit();
        editor.putInt(this.getMarker() + "_status", status);
        editor.apply();
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ArrayList<Item> getBounty() {
        return bounty;
    }

    public void setBounty(ArrayList<Item> bounty) {
        this.bounty = bounty;
    }

    public List<QuestRequirement> getAppearingReqs() {
        return appearingReqs;
    }

    public void setAppearingReqs(List<QuestRequirement> appearingReqs) {
        this.appearingReqs = appearingReqs;
    }

    public ArrayList<QuestRequirement> getCompleteReqs() {
        return completeReqs;
    }

    public void setCompleteReqs(ArrayList<QuestRequirement> completeReqs) {
        this.completeReqs = completeReqs;
    }
}
