/*
 * Holds one skill's static data read from an XML resource plus a mutable experience total, and
 * derives the skill's level and scaled combat values from that total. getAllSkillsFromXML walks
 * the parser events once, building Skill and Requirement objects as elements open and attaching
 * them as elements close. getLevel, getExpForCurrentLevel and getExpForNextLevel each replay the
 * same threshold walk from zero, driven by baseExp and the five Constants multipliers. getDamage,
 * getDot and getHeal scale their base values by the resulting level, so every derived value
 * follows the latest exp set through the constructor or setExp.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.torrano.levelup.Constants;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Skill {

    private final static String TAG = "Skill";

    private int id;
    private String damageType;
    private String marker;
    private String name;
    /**
     * Experience total that the level methods compare against growing thresholds; the XML loader
     * never sets it, so loaded skills start at zero until setExp is called.
     */
    private int exp;
    private int time;
    private int goals;
    /**
     * Set only by the constructor, the setter, or a closing requirements element during loading;
     * otherwise it stays null.
     */
    private List<Requirement> requirements;
    private String imageId;
    private int baseDamage;
    private int damageRange;
    private int healRange;
    /**
     * Width of the first level span: level 0 covers exp up to baseExp, and each later span is the
     * previous width times a tier multiplier.
     */
    private int baseExp;
    private int healChance;
    private int hitChance;
    private int dot;
    private int dotDuration;
    private int heal;
    private int hot;
    private int hotDuration;
    private int curseChance;
    private String curseMarker;
    private int curseValue;
    private int dotChance;
    private int hotChance;

    public Skill() {
    }

    public Skill(int id, String damageType, String marker, String name, int exp, int time, int goals, ArrayList<Requirement> requirements) {
        this.id = id;
        this.damageType = damageType;
        this.marker = marker;
        this.name = name;
        this.exp = exp;
        this.time = time;
        this.goals = goals;
        this.requirements = requirements;
    }

    public int getTime() {
        return time;
    }

    public String getDamageType() {
        return damageType;
    }

    public String getMarker() {
        return marker;
    }

    public String getName() {
        return name;
    }

    public int getExp() {
        return exp;
    }

    public int getGoals() {
        return goals;
    }

    /* Current level (from zero) */
    public int getLevel() {

        // Walks thresholds from zero, and each pass moves up one level, makes the old ceiling the
        // new floor and widens the next span by the tier multiplier, truncated to int. Supposing a
        // multiplier of 2, baseExp 100 and exp 250: the first pass gives level 1, floor 100 and
        // ceiling 100 + 200 = 300, then 250 > 300 fails, so the result is 1.
        int currentLevel = 0;
        int expForCurrentLevel = 0;
        int expForNextLevel = getBaseExp();
        double multiplier;

        // The comparison is strict, so exp exactly on a threshold stays at the lower level. With
        // baseExp 100, exp 100 is level 0. A skill with no base exp has no levels to climb.
        while (exp > expForNextLevel && expForNextLevel > expForCurrentLevel) {
            // Tiers switch every four levels: levels 0 to 3 use EXP_MULTIPLIER_1, 4 to 7 use _2, 8
            // to 11 use _3, 12 to 15 use _4, and 16 onward use _5.
            if (currentLevel < 4)
                multiplier = Constants.EXP_MULTIPLIER_1;
            else if (currentLevel < 8)
                multiplier = Constants.EXP_MULTIPLIER_2;
            else if (currentLevel < 12)
                multiplier = Constants.EXP_MULTIPLIER_3;
            else if (currentLevel < 16)
                multiplier = Constants.EXP_MULTIPLIER_4;
            else
                multiplier = Constants.EXP_MULTIPLIER_5;

            currentLevel++;
            // Width of the span just finished; growing from the width, not the running total,
            // makes each span a multiple of the one before.
            int expPrevLevel = expForNextLevel - expForCurrentLevel;
            expForCurrentLevel = expForNextLevel;
            // If the product truncates to zero or the int sum wraps negative, the ceiling no
            // longer exceeds the floor and the loop's second guard ends the walk.
            expForNextLevel += (int) (expPrevLevel * multiplier);
        }

        return currentLevel;
    }

    /**
     * Repeats getLevel's walk and returns the ceiling of the current level, which exp must exceed
     * to move up; in the exp 250 example it is 300. Its tier bounds and arithmetic must match
     * getLevel's copy, or the ceiling will not belong to the reported level.
     */
    public int getExpForNextLevel() {

        int currentLevel = 0;
        int expForCurrentLevel = 0;
        int expForNextLevel = getBaseExp();
        double multiplier;

        while (exp > expForNextLevel && expForNextLevel > expForCurrentLevel) {
            if (currentLevel < 4)
                multiplier = Constants.EXP_MULTIPLIER_1;
            else if (currentLevel < 8)
                multiplier = Constants.EXP_MULTIPLIER_2;
            else if (currentLevel < 12)
                multiplier = Constants.EXP_MULTIPLIER_3;
            else if (currentLevel < 16)
                multiplier = Constants.EXP_MULTIPLIER_4;
            else
                multiplier = Constants.EXP_MULTIPLIER_5;

            currentLevel++;
            int expPrevLevel = expForNextLevel - expForCurrentLevel;
            expForCurrentLevel = expForNextLevel;
            expForNextLevel += (int) (expPrevLevel * multiplier);
        }

        return expForNextLevel;
    }

    /**
     * Repeats the same walk and returns the floor of the current level: 100 in the exp 250
     * example, or 0 while still at level 0. Together with getExpForNextLevel it bounds the current
     * span.
     */
    public int getExpForCurrentLevel() {

        int currentLevel = 0;
        int expForCurrentLevel = 0;
        int expForNextLevel = getBaseExp();
        double multiplier;

        while (exp > expForNextLevel && expForNextLevel > expForCurrentLevel) {
            if (currentLevel < 4)
                multiplier = Constants.EXP_MULTIPLIER_1;
            else if (currentLevel < 8)
                multiplier = Constants.EXP_MULTIPLIER_2;
            else if (currentLevel < 12)
                multiplier = Constants.EXP_MULTIPLIER_3;
            else if (currentLevel < 16)
                multiplier = Constants.EXP_MULTIPLIER_4;
            else
                multiplier = Constants.EXP_MULTIPLIER_5;

            // Logs once per level climbed, showing the values before they advance.
            Log.d(TAG, "Current level: " + currentLevel + ", exp for current level: " + expForCurrentLevel + ", exp for next: " + expForNextLevel + ", multiplier = " + multiplier);

            currentLevel++;
            int expPrevLevel = expForNextLevel - expForCurrentLevel;
            expForCurrentLevel = expForNextLevel;
            expForNextLevel += (int) (expPrevLevel * multiplier);
        }

        return expForCurrentLevel;
    }

    /**
     * Counts requirement entries, not the goals field. The requirements list must be non-null;
     * after XML loading that holds only for skills that had a closing requirements element.
     */
    public int getGoalsForUnlock() {
        return requirements.size();
    }

    public int getId() {
        return id;
    }

    public void setExp(int exp) {
        this.exp = exp;
    }

    public List<Requirement> getRequirements() {
        return requirements;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getBaseDamage() {
        return baseDamage;
    }

    public void setBaseDamage(int baseDamage) {
        this.baseDamage = baseDamage;
    }

    public int getDamageRange() {
        return damageRange;
    }

    public void setDamageRange(int damageRange) {
        this.damageRange = damageRange;
    }

    public int getHealRange() {
        return healRange;
    }

    public void setHealRange(int healRange) {
        this.healRange = healRange;
    }

    /**
     * Scales baseDamage by (level + 1) / 5 in integer math, multiplying first. baseDamage 50 gives
     * 10 at level 0 and 50 at level 4, while baseDamage 3 gives 0 at level 0. Each getLevel call
     * reruns the threshold walk, and this method calls it twice, once for the log line.
     */
    public int getDamage() {
        Log.d(TAG, "Damage = " + baseDamage * (getLevel() + 1) / 5);
        return baseDamage * (getLevel() + 1) / 5;
    }

    public int getBaseExp() {
        return baseExp;
    }

    public void setBaseExp(int baseExp) {
        this.baseExp = baseExp;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setDamageType(String damageType) {
        this.damageType = damageType;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public void setGoals(int goals) {
        this.goals = goals;
    }

    public void setRequirements(List<Requirement> requirements) {
        this.requirements = requirements;
    }

    public int getHealChance() {
        return healChance;
    }

    public void setHealChance(int healChance) {
        this.healChance = healChance;
    }

    public int getHitChance() {
        return hitChance;
    }

    public void setHitChance(int hitChance) {
        this.hitChance = hitChance;
    }

    /**
     * Returns the unscaled dot value; getDot applies the level scaling.
     */
    public int getBaseDot() {
        Log.d(TAG, "Base dot = " + dot);
        return dot;
    }

    /**
     * Uses the same scaling as getDamage: dot 20 at level 2 gives 20 * 3 / 5 = 12. The log line
     * prints the unscaled value.
     */
    public int getDot() {
        Log.d(TAG, "Dot = " + dot);
        return dot * (getLevel() + 1)/ 5;
    }

    public void setDot(int dot) {
        Log.d(TAG, "Setting dot to " + dot);
        this.dot = dot;
    }

    public int getDotDuration() {
        return dotDuration;
    }

    public void setDotDuration(int dotDuration) {
        this.dotDuration = dotDuration;
    }

    /**
     * Adds one eighth of heal per level, truncated: heal 40 gives 40 + 80 / 8 = 50 at level 2 and
     * 40 + 40 / 8 = 45 at level 1.
     */
    public int getHeal() {
        return heal + heal * getLevel() / 8;
    }

    public void setHeal(int heal) {
        this.heal = heal;
    }

    public int getHot() {
        return hot;
    }

    public void setHot(int hot) {
        this.hot = hot;
    }

    public int getHotDuration() {
        return hotDuration;
    }

    public void setHotDuration(int hotDuration) {
        this.hotDuration = hotDuration;
    }

    public int getCurseChance() {
        return curseChance;
    }

    public void setCurseChance(int curseChance) {
        this.curseChance = curseChance;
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

    public int getDotChance() {
        return dotChance;
    }

    public void setDotChance(int dotChance) {
        this.dotChance = dotChance;
    }

    public int getHotChance() {
        return hotChance;
    }

    public void setHotChance(int hotChance) {
        this.hotChance = hotChance;
    }

    /**
     * Returns one Skill per closed skill element, in document order. Attributes and text are
     * written into whichever skill and requirement objects are current, so child elements must sit
     * inside their skill element. On XmlPullParserException or IOException the stack trace is
     * printed and the skills finished so far are returned. Number-format and missing-resource
     * exceptions are not caught and propagate to the caller.
     */
    public static List<Skill> getAllSkillsFromXML(Context context, int xmlRes) {

        long startTime = System.currentTimeMillis();

        List<Skill> skillList = new ArrayList<>();
        // Placeholders give child elements seen before any skill or requirement element an object
        // to write into; both are replaced when those elements open.
        List<Requirement> requirements = new ArrayList<>();
        // Keeps the last opening element's name even after that element closes, so text arriving
        // later is still routed by it.
        String startTag = "";
        Requirement requirement = new Requirement();
        Skill skill = new Skill();

        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser parser = context.getResources().getXml(xmlRes)) {

            // The loop handles the current event first and advances at the bottom, so the initial
            // START_DOCUMENT event is seen before the first next() call.
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                switch (parser.getEventType()) {

                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, "START_DOCUMENT");

                        break;
                    case XmlPullParser.START_TAG:
                        Log.d(TAG, "START_TAG: name = " + parser.getName() + ", depth = " + parser.getDepth() + ", attrCount = " + parser.getAttributeCount());

                        // Recorded before the attributes are read, so the attribute switch below
                        // can tell which element each shared attribute name belongs to.
                        startTag = parser.getName();

                        switch (parser.getName()) {
                            case "skill":
                                // A new skill and a fresh requirements list start here; values
                                // parsed earlier stay with the object already added to skillList.
                                skill = new Skill();
                                requirements = new ArrayList<>();
                                break;

                            case "requirement":
                                requirement = new Requirement();
                                break;
                        }

                        String logStr = "";

                        for (int i = 0; i < parser.getAttributeCount(); i++) {

                            switch (parser.getAttributeName(i)) {
                                // On a skill element the marker is also used as a string resource
                                // name to fetch the display name. getIdentifier returns 0 when no
                                // such string exists, and getString then throws
                                // Resources.NotFoundException.
                                case "marker":
                                    switch (startTag) {
                                        case "skill":
                                            skill.setMarker(parser.getAttributeValue(i));
                                            skill.setName(context.getResources().getString(context.getResources().getIdentifier(parser.getAttributeValue(i), "string", context.getPackageName())));
                                            break;

                                        case "curse":
                                            skill.setCurseMarker(parser.getAttributeValue(i));
                                            break;
                                    }
                                    break;
                                // An attribute named skill, on any element, sets the marker of the
                                // current requirement.
                                case "skill":
                                    requirement.setMarker(parser.getAttributeValue(i));
                                    break;

                                // The chance, range and duration attributes feed different fields
                                // depending on the enclosing element and are ignored on any
                                // element not listed.
                                case "chance":
                                    switch (startTag) {
                                        case "damage":
                                            skill.setHitChance(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                        case "dot":
                                            skill.setDotChance(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                        case "heal":
                                            skill.setHealChance(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                        case "hot":
                                            skill.setHotChance(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                    }
                                    break;

                                case "range":
                                    switch (startTag) {
                                        case "damage":
                                            skill.setDamageRange(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                        case "heal":
                                            skill.setHealRange(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                    }
                                    break;
                                case "duration":
                                    switch (startTag) {
                                        case "dot":
                                            skill.setDotDuration(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                        case "hot":
                                            skill.setHotDuration(Integer.valueOf(parser.getAttributeValue(i)));
                                            break;
                                    }
                                    break;
                            }

                            // Collects every attribute, handled or not, for the single debug line
                            // below.
                            logStr += parser.getAttributeName(i) + " = " + parser.getAttributeValue(i) + ", ";
                        }

                        if (!TextUtils.isEmpty(logStr))
                            Log.d(TAG, "Attributes: " + logStr);

                        break;

                    case XmlPullParser.TEXT:
                        Log.d(TAG, "text = " + parser.getText());

                        // Element text carries the base values: requirement text is the required
                        // level, and damage, heal, dot and hot text set the base amounts whose
                        // chance, range and duration came from that element's attributes.
                        switch (startTag) {
                            case "requirement":
                                // Integer.valueOf throws NumberFormatException on non-numeric
                                // text; that exception is outside the catch, so it ends the whole
                                // load.
                                requirement.setLevel(Integer.valueOf(parser.getText()));
                                break;
                            case "base_exp":
                                skill.setBaseExp(Integer.valueOf(parser.getText()));
                                break;
                            case "image":
                                skill.setImageId(parser.getText());
                                break;
                            case "damage":
                                skill.setBaseDamage(Integer.valueOf(parser.getText()));
                                break;
                            case "damage_type":
                                skill.setDamageType(parser.getText());
                                break;
                            case "heal":
                                skill.setHeal(Integer.valueOf(parser.getText()));
                                break;
                            case "dot":
                                skill.setDot(Integer.valueOf(parser.getText()));
                                break;
                            case "hot":
                                skill.setHot(Integer.valueOf(parser.getText()));
                                break;
                            case "curse":
                                skill.setCurseValue(Integer.valueOf(parser.getText()));
                                break;
                        }
                        break;
                    // Closing tags commit work in nesting order: a requirement joins the list, the
                    // list is attached to the skill when requirements closes, and the skill joins
                    // the result when it closes.
                    case XmlPullParser.END_TAG:
                        Log.d(TAG, "END_TAG: name = " + parser.getName());
                        switch (parser.getName()) {
                            case "skill":
                                skillList.add(skill);
                                break;
                            case "requirement":
                                requirements.add(requirement);
                                break;
                            case "requirements":
                                // Attaches the live list; the next skill element replaces the
                                // reference instead of clearing this list.
                                skill.setRequirements(requirements);
                                Log.d(TAG, "setRequirements: " + requirements.size());
                                break;
                        }

                        break;
                }
                parser.next();
            }

            Log.d(TAG, "END_DOCUMENT");

            Log.d(TAG, "Performance. getAllSkillsFromXML: " + (System.currentTimeMillis() - startTime));

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        // Also returned after a caught parse error, holding only skills whose closing tag was
        // reached.
        return skillList;
    }
}
