/*
 * Adds a multiplier and a duration to Item's fields. It is Serializable and Cloneable through
 * Item, and Item.clone copies these two ints along with the rest.
 */
package com.torrano.levelup.models;

/**
 * An exp_potion_N bonus: multiplies the exp gained by tapping for duration seconds.
 */
public class ExpPotion extends Item {

    private int multiplier;
    private int duration;

    public int getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(int multiplier) {
        this.multiplier = multiplier;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }
}
