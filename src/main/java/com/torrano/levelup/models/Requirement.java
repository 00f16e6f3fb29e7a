/*
 * A requirement pairs a marker with a level. It is read from JSON objects with "marker" and
 * "level" keys, and written to and read from XML where each requirement element holds the marker
 * in a "skill" attribute and the level as its text. Parse failures are printed and leave whatever
 * was read so far, while XML writing errors become unchecked exceptions.
 */
package com.torrano.levelup.models;

import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;
import org.xmlpull.v1.XmlSerializer;

public class Requirement {

    private static final String TAG = "Requirement";

    private String marker;

    private int level;

    public Requirement() {}

    public Requirement(String marker, int level) {
        this.marker = marker;
        this.level = level;
    }

    /**
     * A missing or mistyped key leaves the fields at their defaults; if only "level" fails, the
     * marker is already set.
     */
    public Requirement(JSONObject jsonRequirement) {
        try {
            marker = jsonRequirement.getString("marker");
            level = jsonRequirement.getInt("level");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getLevel() {
        return level;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    /**
     * @param jsonString JSON object holding a "requirements" array
     * @return parsed requirements, empty for an empty string
     */
    public static ArrayList<Requirement> requirementsArrayListFromString(String jsonString) {
        // A null string throws here, since equalsIgnoreCase is called on it.
        if (jsonString.equalsIgnoreCase("")) return new ArrayList<>();
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A string that is not JSON gives an empty list, as an empty string does.
        if (jsonObject == null) {
            Log.w(TAG, "jsonObject = null");
            return new ArrayList<>();
        }
        return requirementsArrayListFromJSON(jsonObject);
    }

    /**
     * Without a "requirements" array the result is empty; an entry that is not an object stops the
     * loop and returns those parsed before it.
     */
    public static ArrayList<Requirement> requirementsArrayListFromJSON
            (JSONObject jsonObject) {

        ArrayList<Requirement> requirements = new ArrayList<>();
        try {
            JSONArray jsonArray = jsonObject.getJSONArray("requirements");
            for (int i = 0; i < jsonArray.length(); i++) {
                requirements.add(new Requirement(jsonArray.getJSONObject(i)));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return requirements;
    }

    /**
     * Pulls events until the end of the document and builds one Requirement per requirement
     * element. For <requirement skill="x">3</requirement> the start tag makes a new object and
     * sets marker x, the text sets level 3, and the end tag adds it. A null string gives an empty
     * list.
     */
    public static List<Requirement> fromXML(String requirementsXML) {
        List<Requirement> requirements = new ArrayList<>();
        Log.d(TAG, "xml = " + requirementsXML);
        if (requirementsXML != null) {
            Requirement requirement = new Requirement();
            String currentTag = "";
            XmlPullParserFactory pullParserFactory;
            try {
                pullParserFactory = XmlPullParserFactory.newInstance();
                XmlPullParser parser = pullParserFactory.newPullParser();

                parser.setInput(new StringReader(requirementsXML));
                while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {
                    int eventType = parser.getEventType();
                    switch (eventType) {
                        case XmlPullParser.START_DOCUMENT:
                            break;
                        case XmlPullParser.START_TAG:
                            currentTag = parser.getName();
                            if (parser.getName().equals("requirement")) {
                                requirement = new Requirement();
                            }
                            // A "skill" attribute on any tag sets the marker of the current
                            // requirement, not only on requirement elements.
                            for (int i = 0; i < parser.getAttributeCount(); i++) {
                                switch (parser.getAttributeName(i)) {
                                    case "skill":
                                        requirement.setMarker(parser.getAttributeValue(i));
                                        break;
                                }
                            }
                            break;
                        case XmlPullParser.END_TAG:
                            if (parser.getName().equals("requirement")) {
                                requirements.add(requirement);
                            }
                            break;
                        case XmlPullParser.TEXT:
                            switch (currentTag) {
                                case "requirement":
                                    // Text is read as a level only while the last start tag was
                                    // requirement; text that is not a number throws
                                    // NumberFormatException, which this catch does not cover.
                                    requirement.setLevel(Integer.valueOf(parser.getText()));
                                    break;
                            }
                            break;
                    }
                    // next must run at the end of each pass, or the loop would see the same event
                    // forever.
                    parser.next();
                }

            } catch (XmlPullParserException | IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "requirements size = " + requirements.size());
        return requirements;
    }

    /**
     * Writes an XML declaration with standalone set, then one requirement element per entry with
     * no whitespace between elements, so a single entry with marker x and level 3 becomes
     * <requirements><requirement skill="x">3</requirement></requirements> after the declaration.
     */
    public static String toXML(List<Requirement> requirements) {
        XmlSerializer serializer = Xml.newSerializer();

        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag("", "requirements");
            for (Requirement requirement: requirements) {
                serializer.startTag("", "requirement");
                serializer.attribute("", "skill", requirement.getMarker());
                serializer.text(String.valueOf(requirement.getLevel()));
                serializer.endTag("", "requirement");
            }
            serializer.endTag("", "requirements");
            serializer.endDocument();

            return writer.toString();
        } catch (Exception e) {
            // Any failure becomes an unchecked RuntimeException wrapping the cause.
            throw new RuntimeException(e);
        }
    }
}
