/*
 * Models a dungeon by a marker string, its required items and a background color, and builds a
 * list of dungeons from a compiled XML resource. The marker also serves as the resource entry name
 * for looking up the display string and drawable in the app's package. fromXML walks pull-parser
 * events and keeps the current dungeon, requirement list and requirement in locals. Each start tag
 * replaces one of them, and each end tag attaches it to its parent.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Represents a dungeon object.
 */
public class Dungeon implements Serializable
{
    /**
     * Entry name used for both the string lookup and the drawable lookups below.
     */
    private String marker;
    private List<Item> requirements;
    /**
     * Packed ARGB int, as returned by Color.parseColor.
     */
    private int bgColor;

    public String getMarker()
    {
        return marker;
    }

    public void setMarker(String marker)
    {
        this.marker = marker;
    }

    public List<Item> getRequirements()
    {
        return requirements;
    }

    public void setRequirements(List<Item> requirements)
    {
        this.requirements = requirements;
    }

    public int getBgColor() {
        return bgColor;
    }

    public void setBgColor(int bgColor) {
        this.bgColor = bgColor;
    }

    public String getName(Context context)
    {
        // getIdentifier returns 0 when no string has this name, and getString(0) then throws
        // Resources.NotFoundException.
        return context.getResources().getString(context.getResources().getIdentifier(
                this.getMarker(), "string", context.getPackageName()));
    }

    public Drawable getImage(Context context)
    {
        return context.getResources().getDrawable(context.getResources().getIdentifier(
                this.getMarker(), "drawable", context.getPackageName()
        ));
    }

    public int getImageId(Context context)
    {
        // Unlike getImage, this returns 0 rather than throwing when no drawable matches the
        // marker.
        return context.getResources().getIdentifier(
                this.getMarker(), "drawable", context.getPackageName()
        );
    }

    public static List<Dungeon> fromXML(Context context, int xmlResourceId)
    {
        List<Dungeon> dungeons = new ArrayList<>();
        // Placeholders let attributes or text that come before any dungeon or requirement tag land
        // on throwaway objects instead of null.
        List<Item> requirements = new ArrayList<>();
        Item req = new Item();
        Dungeon dungeon = new Dungeon();
        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser xpp = context.getResources().getXml(xmlResourceId))
        {
            // Text arrives as its own event after the start tag, so the latest start tag's name
            // decides which field the text fills.
            String lastTag = "";
            while (xpp.getEventType() != XmlPullParser.END_DOCUMENT)
            {
                switch (xpp.getEventType())
                {
                    case XmlPullParser.START_TAG:
                        lastTag = xpp.getName();
                        switch (xpp.getName())
                        {
                            case "dungeon":
                                // creating new dungeon
                                dungeon = new Dungeon();
                                requirements = new ArrayList<>();
                                break;
                            case "requirement":
                                req = new Item();
                                break;
                        }
                        // Attributes are checked on every element, whatever its tag. A "name"
                        // attribute anywhere overwrites the current dungeon's marker, and an
                        // "item" attribute fills the current requirement.
                        for (int i = 0; i < xpp.getAttributeCount(); i++)
                        {
                            switch (xpp.getAttributeName(i))
                            {
                                case "name":
                                    dungeon.setMarker(xpp.getAttributeValue(i));
                                    break;
                                case "item":
                                    req.setMarker(xpp.getAttributeValue(i));
                                    // Name and description come from string resources named after
                                    // the marker and the marker plus "_descr". For example, item
                                    // "key" reads strings key and key_descr.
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
                            case "bg_color":
                                // Accepts "#RRGGBB" or "#AARRGGBB", so "#FF0000" becomes
                                // 0xFFFF0000. Bad text throws IllegalArgumentException, which the
                                // catch below does not cover.
                                dungeon.setBgColor(Color.parseColor(xpp.getText()));
                                break;
                            case "requirement":
                                // Non-numeric text throws NumberFormatException, which is also
                                // outside the catch.
                                req.setCount(Integer.valueOf(xpp.getText()));
                                break;
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        switch (xpp.getName())
                        {
                            case "dungeon":
                                // adding dungeon to the result list
                                dungeons.add(dungeon);
                                break;
                            case "requirements":
                                dungeon.setRequirements(requirements);
                                break;
                            case "requirement":
                                // adding requirement to the dungeon's requirement list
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
            // Parse errors are only printed, and dungeons finished before the error are still
            // returned.
            ex.printStackTrace();
        }
        return dungeons;
    }
}
