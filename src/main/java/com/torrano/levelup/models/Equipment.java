/*
 * Models an equipment piece as a marker plus an ordered list of per-level parameter sets, and
 * builds a list of pieces from a compiled XML resource. Each parameter set holds attack, defence,
 * hp and intuition values and the items required for it. fromXML walks pull-parser events and
 * keeps the current equipment, parameter list, parameter set, requirement list and requirement in
 * locals. Start tags replace these locals, and end tags attach each child to its parent. The
 * marker also names the string and drawable resources used for display.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Equipment {
    private String marker;
    /**
     * Entry i is parsed with level i, in document order.
     */
    private List<EquipmentParameters> equipmentParameterses;

    public String getMarker()
    {
        return marker;
    }

    public void setMarker(String marker)
    {
        this.marker = marker;
    }

    public List<EquipmentParameters> getEquipmentParameterses()
    {
        return equipmentParameterses;
    }

    public void setEquipmentParameterses(List<EquipmentParameters> equipmentParameterses)
    {
        this.equipmentParameterses = equipmentParameterses;
    }

    public String getName(Context context)
    {
        // Throws Resources.NotFoundException when no string is named after the marker, because
        // getIdentifier then returns 0.
        return context.getResources().getString(context.getResources().getIdentifier(
                this.getMarker(), "string", context.getPackageName()));
    }

    public Drawable getImage(Context context)
    {
        return context.getResources().getDrawable(context.getResources().getIdentifier(
                this.getMarker(), "drawable", context.getPackageName()
        ));
    }

    public int getImageId(Context context, int classmarker)
    {
        // Looks up the marker, an underscore and the number. For example, marker "axe" with
        // classmarker 2 looks up drawable axe_2, and the result is 0 if none exists.
        return context.getResources().getIdentifier(
                this.getMarker()+"_"+classmarker, "drawable", context.getPackageName()
        );
    }

    public static List<Equipment> fromXML(Context context, int xmlResourceId)
    {
        // initializing data
        List<Equipment> equipments = new ArrayList<>();
        // Placeholders let data that comes before its enclosing start tag land on throwaway
        // objects instead of null.
        List<EquipmentParameters> parameterses = new ArrayList<>();
        List<Item> requirements = new ArrayList<>();
        EquipmentParameters param = new EquipmentParameters();
        Item req = new Item();
        Equipment eq = new Equipment();
        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser xpp = context.getResources().getXml(xmlResourceId))
        {
            String lastTag = "";
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                switch (xpp.getEventType())
                {
                    case XmlPullParser.START_TAG:
                        lastTag = xpp.getName();
                        switch (xpp.getName())
                        {
                            // An "item" element starts a new equipment piece; the "item" attribute
                            // on requirement elements is a separate thing.
                            case "item":
                                eq = new Equipment();
                                parameterses = new ArrayList<>();
                                break;
                            case "parameters":
                                // Each parameters block gets a fresh object and a fresh
                                // requirement list. Its level is the number of blocks already
                                // closed for this piece, because the list grows only at the
                                // closing tag, so the first block is 0 and the second is 1.
                                param = new EquipmentParameters();
                                // The level held before buying these parameters.
                                param.setLevel(parameterses.size());
                                requirements = new ArrayList<>();
                                break;
                            case "requirement":
                                req = new Item();
                                break;
                        }
                        // A "name" attribute on any element overwrites the current equipment's
                        // marker.
                        for (int i = 0; i < xpp.getAttributeCount(); i++)
                        {
                            switch (xpp.getAttributeName(i))
                            {
                                case "name":
                                    eq.setMarker(xpp.getAttributeValue(i));
                                    break;
                                case "item":
                                    req.setMarker(xpp.getAttributeValue(i));
                                    // Name and description come from strings named after the
                                    // marker and the marker plus "_descr".
                                    req.setName(context.getResources().getString(context.getResources().getIdentifier(
                                            xpp.getAttributeValue(i), "string", context.getPackageName()
                                    )));
                                    req.setDescription(context.getResources().getString(context.getResources().getIdentifier(
                                            xpp.getAttributeValue(i) + "_descr", "string", context.getPackageName()
                                    )));
                                    break;
                            }
                        }
                        break;
                    case XmlPullParser.TEXT:
                        switch (lastTag)
                        {
                            // The last start tag routes the text. Each stat is parsed with
                            // Integer.valueOf, which throws NumberFormatException on non-numeric
                            // text outside the catch.
                            case "attack":
                                param.setAttack(Integer.valueOf(xpp.getText()));
                                break;
                            case "defence":
                                param.setDefence(Integer.valueOf(xpp.getText()));
                                break;
                            case "hp":
                                param.setHp(Integer.valueOf(xpp.getText()));
                                break;
                            case "intuition":
                                param.setIntuition(Integer.valueOf(xpp.getText()));
                                break;
                            case "requirement":
                                req.setCount(Integer.valueOf(xpp.getText()));
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (xpp.getName())
                        {
                            case "item":
                                equipments.add(eq);
                                break;
                            case "parameters":
                                parameterses.add(param);
                                // The same list is set again after every block, so the piece ends
                                // up holding all of its blocks; an item with no parameters block
                                // keeps a null list.
                                eq.setEquipmentParameterses(parameterses);
                                break;
                            case "requirements":
                                // Requirements reach the parameter set only at the closing
                                // requirements tag, so requirement elements must be wrapped in
                                // one.
                                param.setRequirements(requirements);
                                break;
                            case "requirement":
                                requirements.add(req);
                                break;
                        }
                        break;
                }
                xpp.next();
            }
        }
        catch(XmlPullParserException | IOException ex)
        {
            // Errors are only printed, and pieces finished before the error are still returned.
            ex.printStackTrace();
        }
        return equipments;
    }
}
