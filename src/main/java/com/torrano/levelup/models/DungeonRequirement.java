/*
 * Pairs an item marker with a required count, and converts lists of such pairs to and from a small
 * XML string; one pair can also be built from a JSON object. toXML writes a requirements root with
 * one requirement element per entry, putting the marker in a "skill" attribute and the count in
 * the element text. fromXML reads that same shape back, so the two round-trip. Parsing is driven
 * by events, and each requirement start tag replaces the current requirement held in a local.
 */
package com.torrano.levelup.models;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class DungeonRequirement
{
    private String itemMarker;
    private int itemCount;
    private final static String TAG = "DungeonRequirement";

    /**
     * Leaves the marker null and the count 0 until fromXML fills them through the setters.
     */
    public DungeonRequirement(){}

    public DungeonRequirement(String itemMarker, int itemCount)
    {
        this.itemMarker = itemMarker;
        this.itemCount = itemCount;
    }

    public DungeonRequirement(JSONObject jsonObject)
    {
        // Reads the keys itemMarker and itemCount in that order. If the count is missing, the
        // exception is only printed, and the marker already read stays with a count of 0.
        try
        {
            itemMarker = jsonObject.getString("itemMarker");
            itemCount = jsonObject.getInt("itemCount");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    public int getItemCount()
    {
        return itemCount;
    }

    public String getItemMarker()
    {
        return itemMarker;
    }

    public void setItemMarker(String itemMarker)
    {
        this.itemMarker = itemMarker;
    }

    public void setItemCount(int itemCount)
    {
        this.itemCount = itemCount;
    }

    public static List<DungeonRequirement> fromXML(String xmlParam)
    {
        // initializing data
        List<DungeonRequirement> requirements = new ArrayList<>();
        Log.d(TAG, "xml = " + xmlParam);
        // A null string skips parsing and yields an empty list.
        if(xmlParam != null) {
            // Placeholder so a skill attribute or text before the first requirement tag does not
            // hit null.
            DungeonRequirement req = new DungeonRequirement();
            try {
                String lastTag = "";
                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
                XmlPullParser xpp = factory.newPullParser();
                xpp.setInput(new StringReader(xmlParam));
                while (xpp.getEventType() != XmlPullParser.END_DOCUMENT) {
                    switch (xpp.getEventType()) {
                        case XmlPullParser.START_TAG:
                            // Text comes as its own event, so the last start tag's name decides
                            // whether the text is a count.
                            lastTag = xpp.getName();
                            switch (xpp.getName()) {
                                case "requirement":
                                    req = new DungeonRequirement();
                                    break;
                            }
                            // A "skill" attribute on any element, not just on requirement
                            // elements, sets the current requirement's marker.
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                switch (xpp.getAttributeName(i)) {
                                    case "skill":
                                        req.setItemMarker(xpp.getAttributeValue(i));
                                        break;
                                }
                            }
                            break;
                        case XmlPullParser.TEXT:
                            switch (lastTag) {
                                case "requirement":
                                    // Non-numeric text throws NumberFormatException, which the
                                    // catch below does not handle.
                                    req.setItemCount(Integer.valueOf(xpp.getText()));
                                    break;
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            switch (xpp.getName()) {
                                case "requirement":
                                    // adding requirement to the result list
                                    requirements.add(req);
                                    break;
                            }
                            break;
                    }
                    xpp.next();
                }
            } catch (XmlPullParserException | IOException ex) {
                // Errors are only printed, and requirements completed before the failure are still
                // returned.
                ex.printStackTrace();
            }
        }
        Log.d(TAG, "requirements size = " + requirements.size());
        return requirements;
    }

    public static String toXML(List<DungeonRequirement> requirements)
    {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // Writes an XML declaration with UTF-8 encoding and standalone set to yes.
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "requirements");
            for(DungeonRequirement requirement : requirements)
            {
                serializer.startTag("", "requirement");
                serializer.attribute("", "skill", requirement.getItemMarker());
                // The count is written as decimal text, which fromXML parses back with
                // Integer.valueOf.
                serializer.text(String.valueOf(requirement.getItemCount()));
                serializer.endTag("", "requirement");
            }
            serializer.endTag("", "requirements");
            serializer.endDocument();
            return writer.toString();
        } catch (Exception e) {
            // Any serializer failure is rethrown unchecked, whereas fromXML only prints its
            // errors.
            throw new RuntimeException(e);
        }
    }
}
