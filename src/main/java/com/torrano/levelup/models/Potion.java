/*
 * An item that changes one player parameter by a value, either in percent or as a plain amount,
 * and carries a type and a price. The SerializedName annotations give Gson the JSON name of each
 * enum constant. Name and description are looked up among the app's string resources by the
 * marker, the description under the marker plus "_descr".
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.util.Log;

import com.google.gson.annotations.SerializedName;

public class Potion extends Item {

    private Type type;
    private int price;
    private Parameter parameter;
    private MeasureType measureType;
    private int value;

    /**
     * getIdentifier returns 0 for an unknown name, and getString then throws
     * Resources.NotFoundException.
     */
    public String getName(Context context) {
        return context.getString(context.getResources()
                .getIdentifier(getMarker(), "string", context.getPackageName()));
    }
    public String getDescription(Context context) {
        return context.getString(context.getResources()
                .getIdentifier(getMarker() + "_descr", "string", context.getPackageName()));
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }

    public Type getType() {
        return type;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Turns a percent value into a factor: 25 gives 1.25, -10 gives 0.9.
     */
    public double getMultiplier() {
        Log.d("Potion", "Multiplier: " + ((double) value / 100 + 1));
        return ((double) value / 100 + 1);
    }

    public Parameter getParameter() {
        return parameter;
    }

    public MeasureType getMeasureType() {
        return measureType;
    }

    public int getValue() {
        return value;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public enum Type {
        @SerializedName("combat")
        combat,
        @SerializedName("location")
        location,
        @SerializedName("rest")
        rest
    }

    public void setParameter(Parameter parameter) {
        this.parameter = parameter;
    }

    public void setMeasureType(MeasureType measureType) {
        this.measureType = measureType;
    }

    public void setValue(int value) {
        this.value = value;
    }

    /**
     * Player.drinkPotion heals at once for hp and makes a lasting buff for any other value.
     */
    public enum Parameter {
        @SerializedName("attack")
        attack,
        @SerializedName("defence")
        defence,
        @SerializedName("hp")
        hp,
        @SerializedName("none")
        none
    }

    public enum MeasureType {
        @SerializedName("percents")
        percents,
        @SerializedName("pureValue")
        pureValue
    }

}
