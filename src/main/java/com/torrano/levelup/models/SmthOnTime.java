/*
 * Plain mutable holder with a getter and setter per field and no logic of its own. stunEffect
 * starts false, and the other fields stay at zero or null until set; parameter and measureType use
 * the nested Parameter and MeasureType types of Potion.
 */
package com.torrano.levelup.models;

public class SmthOnTime {

    private boolean stunEffect = false;
    /**
     * Stored as given, with no sign or range check.
     */
    private int hpChange;
    private int duration;
    private String marker;
    private String curseMarker;
    private int curseValue;
    private Potion.Parameter parameter;
    private Potion.MeasureType measureType;
    /**
     * The class never combines value with measureType; both are stored and returned independently.
     */
    private int value;

    public int getHpChange() {
        return hpChange;
    }

    public void setHpChange(int hpChange) {
        this.hpChange = hpChange;
    }

    public int getDuration() {
        return duration;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public String getCurseMarker() {
        return curseMarker;
    }

    public void setCurseMarker(String curseMarker) {
        this.curseMarker = curseMarker;
    }

    public int getCurseValue() {
        return curseValue;
    }

    public void setCurseValue(int curseValue) {
        this.curseValue = curseValue;
    }

    public boolean isStunEffect() {
        return stunEffect;
    }

    public void setStunEffect(boolean stunEffect) {
        this.stunEffect = stunEffect;
    }

    public Potion.Parameter getParameter() {
        return parameter;
    }

    public void setParameter(Potion.Parameter parameter) {
        this.parameter = parameter;
    }

    public Potion.MeasureType getMeasureType() {
        return measureType;
    }

    public void setMeasureType(Potion.MeasureType measureType) {
        this.measureType = measureType;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
