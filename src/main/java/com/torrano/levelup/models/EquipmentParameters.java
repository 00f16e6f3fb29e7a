/*
 * A Serializable bean holding four stat values, a level and a list of Items, with plain accessors
 * and no checks. setRequirements stores the list it is given, and getRequirements returns that
 * same list.
 */
package com.torrano.levelup.models;

import java.io.Serializable;
import java.util.List;

/**
 * The stats one equipment level gives and the items its upgrade costs. level is the equipment
 * level held before these parameters are bought.
 */
public class EquipmentParameters implements Serializable {

    private int attack;
    private int defence;
    private int hp;
    private int intuition;
    /**
     * Compared against the equipment level held before buying, per the class comment; nothing here
     * enforces an order between levels.
     */
    private int level;
    private List<Item> requirements;

    public int getAttack() {
        return attack;
    }

    public void setAttack(int attack) {
        this.attack = attack;
    }

    public int getDefence() {
        return defence;
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public int getHp() {
        return hp;
    }

    public void setHp(int hp) {
        this.hp = hp;
    }

    public int getIntuition() {
        return intuition;
    }

    public void setIntuition(int intuition) {
        this.intuition = intuition;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Item> getRequirements() {
        return requirements;
    }

    public void setRequirements(List<Item> requirements) {
        this.requirements = requirements;
    }
}
