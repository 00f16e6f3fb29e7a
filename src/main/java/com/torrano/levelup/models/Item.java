/*
 * A Serializable data bean with an id, a marker, a name, a description and a count. It can resolve
 * its marker to a drawable and tell whether it is a bonus. clone gives a shallow copy, so a copy
 * can take its own count while sharing the strings. The tests use this to put a separate stack
 * into the loot without touching the inventory's item.
 */
package com.torrano.levelup.models;

import android.content.Context;

import java.io.Serializable;

/**
 * Anything the hero can hold: a resource, a potion, a trophy or gold. The field names are the JSON
 * keys Gson reads (market_assortment.lup, saved loot), and the marker names the item's string and
 * drawable resources.
 */
public class Item implements Serializable, Cloneable {

    private int id;
    private String marker;
    private String name;
    private String description;
    private int count;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The drawable named by the marker, 0 when there is none.
     */
    public int getImageId(Context context) {
        return context.getResources().getIdentifier(marker, "drawable", context.getPackageName());
    }

    /**
     * Exp potions and pot_ potions, the markers Inventory.initFromDB keeps in bonuses.
     */
    public boolean isBonus() {
        // Needs a non-null marker. Example: "pot_heal" and "exp_potion_1" are bonuses, "ruby" is
        // not.
        return marker.startsWith("exp_potion") || marker.startsWith("pot_");
    }

    @Override
    public Item clone() {
        try {
            // The class implements Cloneable, so Object.clone copies every field, including those
            // of subclasses such as ExpPotion; the catch cannot run, and it only turns the checked
            // exception into an error.
            return (Item) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new AssertionError(e);
        }
    }
}
