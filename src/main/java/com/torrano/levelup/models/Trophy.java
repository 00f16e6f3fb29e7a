/*
 * Describes a trophy item with attack and defence modifiers and a seven-entry array of damage-type
 * modifiers, and builds one from a compiled XML resource. fromXML reads each event once: a marker
 * attribute sets the marker, name and description from string resources, damage-type attributes
 * are held in locals, and element text sets the two modifiers. The locals become the array only
 * when the damage_type_modifiers element closes; until then the constructor's zero-filled array
 * stands. The id and level fields are not read from XML and keep their defaults unless set.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Trophy extends Item {

    private final static String TAG = "Trophy";

    private int id;
    private int level;
    private double attackModifier;
    private double defenceModifier;
    private double[] damageTypeModifiers;

    /**
     * Allocating here means a new trophy returns a zero-filled array rather than null.
     */
    public Trophy() {
        damageTypeModifiers = new double[7]; // One modifier per damage type
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public double getAttackModifier() {
        return attackModifier;
    }

    public void setAttackModifier(double attackModifier) {
        this.attackModifier = attackModifier;
    }

    public double getDefenceModifier() {
        return defenceModifier;
    }

    public void setDefenceModifier(double defenceModifier) {
        this.defenceModifier = defenceModifier;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getImageId(Context context) {
        // Looks up a drawable named after the marker inherited from Item; getIdentifier returns 0
        // when no drawable of that name exists.
        return context.getResources().getIdentifier(getMarker(), "drawable", context.getPackageName());
    }

    public double[] getDamageTypeModifiers() {
        return damageTypeModifiers;
    }

    public void setDamageTypeModifiers(double[] damageTypeModifiers) {
        this.damageTypeModifiers = damageTypeModifiers;
    }

    /**
     * Returns a trophy even when parsing fails: XmlPullParserException and IOException are
     * printed, and whatever was set before the failure is kept. A missing damage-type attribute
     * leaves its value at 0, and if a marker attribute appears on more than one element, the last
     * one wins.
     */
    public static Trophy fromXML(Context context, int xmlRes) {

        Trophy trophy = new Trophy();
        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {

            String startTag = "";
            // These values accumulate across elements and are written together, so the attributes
            // may be spread over several elements as long as they come before the closing
            // damage_type_modifiers tag.
            double pierce = 0, bludge = 0, toxic = 0, slash = 0, fire = 0, ice = 0, magic = 0;

            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                switch (parser.getEventType()) {

                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG:
                        startTag = parser.getName();

                        for (int i = 0; i < parser.getAttributeCount(); i++) {

                            switch (parser.getAttributeName(i)) {
                                case "marker":
                                    Log.d(TAG, "marker = " + parser.getAttributeValue(i));

                                    trophy.setMarker(String.valueOf(parser.getAttributeValue(i)));
                                    // The description comes from the string resource named marker
                                    // plus _descr, and the name from the one named marker. If
                                    // either is absent, getIdentifier returns 0 and getString
                                    // throws Resources.NotFoundException, which the catch does not
                                    // cover.
                                    trophy.setDescription(context.getString(context.getResources().getIdentifier(parser.getAttributeValue(i) + "_descr", "string", context.getPackageName())));
                                    trophy.setName(context.getString(context.getResources().getIdentifier(parser.getAttributeValue(i), "string", context.getPackageName())));
                                    break;
                                case "piercing":
                                    pierce = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "bludgeoning":
                                    bludge = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "toxic":
                                    toxic = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "slashing":
                                    slash = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "fire":
                                    fire = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "ice":
                                    ice = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                                case "magic":
                                    magic = Double.parseDouble(parser.getAttributeValue(i));
                                    break;
                            }
                        }

                        break;
                    case XmlPullParser.TEXT:
                        // Text is routed by the most recent opening element, so only text under
                        // attack_modifier or defence_modifier is parsed. Double.parseDouble throws
                        // NumberFormatException if non-numeric text reaches either case.
                        switch (startTag) {
                            case "attack_modifier":
                                trophy.setAttackModifier(Double.parseDouble(parser.getText()));
                                break;
                            case "defence_modifier":
                                trophy.setDefenceModifier(Double.parseDouble(parser.getText()));
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (parser.getName()) {
                            case "damage_type_modifiers":
                                // Array order fixes what each index means: 0 piercing, 1
                                // bludgeoning, 2 toxic, 3 slashing, 4 fire, 5 ice, 6 magic. The
                                // new array replaces the one from the constructor.
                                trophy.setDamageTypeModifiers(new double[]{pierce, bludge, toxic, slash, fire, ice, magic});

                                break;
                        }

                        break;
                }
                parser.next();
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return trophy;
    }
}
