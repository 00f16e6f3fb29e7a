/*
 * A Serializable bean for one requirement row, with plain accessors for every column. The only
 * method that does work is getName, which resolves the marker to a string resource through the
 * given context. The meaning of integer2, string1 and boolean1 is not set by this code.
 */
package com.torrano.levelup.models;

import android.content.Context;

import java.io.Serializable;

/**
 * One row of quests_table: something a quest needs to appear (requirementType 1) or to be
 * completed (requirementType 2). type says what kind of thing the marker names (monster, item,
 * bonus, dungeon, equipment, skill, quest); integer1 is the count still needed or the level asked.
 */
public class QuestRequirement implements Serializable {

    private int id;
    private int requirementType;
    /**
     * Links the row to its quest; nothing in this bean checks that a quest with this marker
     * exists.
     */
    private String questMarker;
    private String type;
    private String marker;
    private int integer1;
    private int integer2;
    private String string1;
    private boolean boolean1;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getRequirementType() {
        return requirementType;
    }

    public void setRequirementType(int requirementType) {
        this.requirementType = requirementType;
    }

    public String getQuestMarker() {
        return questMarker;
    }

    public void setQuestMarker(String questMarker) {
        this.questMarker = questMarker;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public int getInteger1() {
        return integer1;
    }

    public void setInteger1(int integer1) {
        this.integer1 = integer1;
    }

    public int getInteger2() {
        return integer2;
    }

    public void setInteger2(int integer2) {
        this.integer2 = integer2;
    }

    public String getString1() {
        return string1;
    }

    public void setString1(String string1) {
        this.string1 = string1;
    }

    public boolean isBoolean1() {
        return boolean1;
    }

    public void setBoolean1(boolean boolean1) {
        this.boolean1 = boolean1;
    }

    /**
     * The string resource named by the marker.
     */
    public String getName(Context context) {
        // The marker must be the name of a string resource; for a marker with no such resource,
        // getIdentifier returns 0 and getString throws Resources.NotFoundException.
        return context.getString(context.getResources()
                .getIdentifier(marker, "string", context.getPackageName()));
    }
}
