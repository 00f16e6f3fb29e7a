/*
 * Models one combat opponent: fromXML loads its stats from an XML resource, combat code lowers its
 * HP through takeDamage or takeDamageWith, and getDrop rolls its loot. Base HP, attack, defence
 * and gold are stored raw and scaled by the might coefficient when read. A skill hit first applies
 * damage, then ticks every timed effect in the buffs list, then may roll a new damage-over-time
 * effect, so one call to takeDamageWith is one round for this monster. HP changes, effect changes
 * and defeat go out through three optional listeners, any of which may be null.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.TextUtils;
import android.util.Log;

import com.torrano.levelup.Constants;
import com.torrano.levelup.Inventory;
import com.torrano.levelup.OnDefeatListener;
import com.torrano.levelup.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Random;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Monster
 */
public class Monster {

    private static final String TAG = "Monster";

    private int baseHP, gold, currentHP, defence;
    /**
     * Scales max HP, attack, defence and gold at read time; the default of 1 leaves base values
     * unchanged, e.g. base attack 10 with 1.5 gives 15.
     */
    private double mightCoefficient = 1;
    private String name, imageId, strong, weak, marker;
    private int attack;
    private boolean boss = false;
    /**
     * Recomputed each round by takeBuffsEffects: cleared, then set again if any active effect
     * stuns.
     */
    private boolean stunned = false;
    private ArrayList<Drop> drop = new ArrayList<>();
    /**
     * Active timed effects; addSot refreshes the duration of an entry with the same marker instead
     * of adding a second one.
     */
    private ArrayList<SmthOnTime> buffs = new ArrayList<>();

    //Listeners
    private MonsterHealthCallback monsterHealthCallback;
    private OnBuffsListener onBuffsListener;
    private OnDefeatListener onDefeatListener;


    //Listeners methods
    public void setOnDefeatListener(OnDefeatListener onDefeatListener) {
        if (onDefeatListener == null) {
            Log.d(TAG, "setOnDefeatListener: null");
        } else {
            Log.d(TAG, "setOnDefeatListener: " + onDefeatListener.getClass().getSimpleName());
        }
        this.onDefeatListener = onDefeatListener;
    }


    //Setters and Getters
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public int getMaxHp() {
        // Derived on each call, so changing the coefficient after loading changes max HP but not
        // currentHP, which fromXML filled once.
        return (int) (baseHP * getMightCoefficient());
    }

    public void setBaseHp(int hp) {
        this.baseHP = hp;
    }

    public int getAttack() {
        // A stunned monster deals no damage, whatever its base attack.
        return isStunned() ? 0 : (int) (attack * getMightCoefficient());
    }

    public void setBaseAttack(int attack) {
        this.attack = attack;
    }

    public int getDefence() {
        return (int) (defence * getMightCoefficient());
    }

    public void setDefence(int defence) {
        this.defence = defence;
    }

    public String getStrong() {
        return strong;
    }

    public void setStrong(String strong) {
        this.strong = strong;
    }

    public double getMightCoefficient() {
        return mightCoefficient;
    }

    public void setMightCoefficient(double mightCoefficient) {
        this.mightCoefficient = mightCoefficient;
    }

    public boolean isStunned() {
        return stunned;
    }

    public void setStunned(boolean stunned) {
        this.stunned = stunned;
    }

    public String getWeak() {
        return weak;
    }

    public void setWeak(String weak) {
        this.weak = weak;
    }

    public String getMarker() {
        return marker;
    }

    public void setMarker(String marker) {
        this.marker = marker;
    }

    public boolean isBoss() {
        return boss;
    }

    public void setBoss(boolean boss) {
        this.boss = boss;
    }


    /**
     * Subtracts damage directly, with no defence or type modifier; every call that leaves HP below
     * 1 fires the defeat listener, also when the monster was already defeated.
     */
    public void takeDamage(int damage) {
        int oldHp = currentHP;
        currentHP -= damage;
        // The callback receives the signed change, negative for damage, not the new HP.
        if (monsterHealthCallback != null) monsterHealthCallback.onHpChanged(currentHP -
                oldHp);
        if (isDefeated() && onDefeatListener != null) {
            onDefeatListener.onDefeat(this.getClass(), this);
        }
    }

    /**
     * Resolves one round against a skill hit: damage, then the timed effects tick, then a possible
     * new damage-over-time effect.
     */
    public void takeDamageWith(Skill skill, int bonusPhysAttack, double cooldownPenalty) {

        int oldHp = currentHP;

        double coefficient = 1;

        // A damage type matching the monster's strong type takes the weak multiplier, and one
        // matching its weak type takes the strong multiplier; any other type keeps 1.
        if (skill.getDamageType().equals(getStrong())) {
            coefficient = Constants.WEAK_ATTACK_MULTIPLIER;
        } else if (skill.getDamageType().equals(getWeak())) {
            coefficient = Constants.STRONG_ATTACK_MULTIPLIER;
        }

        // Defence is subtracted before the bonus is added and the penalty applied, then truncated:
        // skill damage 20, coefficient 1, defence 5, bonus 3, penalty 0.5 gives (20 - 5 + 3) * 0.5
        // = 9.
        int damage = (int)(((skill.getDamage() * coefficient) - getDefence() + bonusPhysAttack) * cooldownPenalty);

        // Only the skill part is tested against defence, so skill damage 5 against defence 5 deals
        // nothing even with a positive bonus; once the skill part exceeds defence, the bonus
        // counts too.
        if ((skill.getDamage() * coefficient) - getDefence() > 0) {
            Log.d(TAG, "Monster take damage " + damage);
            currentHP -= damage;
        }

        if (monsterHealthCallback != null) monsterHealthCallback.onHpChanged(currentHP -
                oldHp);

        // A monster that falls to the hit itself is reported once, and its buffs and dots end.
        if (isDefeated() && onDefeatListener != null) {
            onDefeatListener.onDefeat(this.getClass(), this);
            return;
        }


        //Buffs
        takeBuffsEffects();
        // Timed effects can finish the monster after the hit itself did not.
        if (isDefeated() && onDefeatListener != null) onDefeatListener.onDefeat(this.getClass(),
                this);


        //Dots
        if (skill.getDotChance() > 0) {
            // nextInt(100) yields 0 to 99, so a dot chance of 30 succeeds for 30 of the 100
            // values; 100 or more always succeeds.
            if (new Random().nextInt(100) < skill.getDotChance()) {
                SmthOnTime smthOnTime = new SmthOnTime();
                smthOnTime.setMarker(skill.getMarker());
                // Stored negated so the tick in takeBuffsEffects, which adds hpChange, lowers HP.
                smthOnTime.setHpChange(-skill.getDot());
                smthOnTime.setDuration(skill.getDotDuration());
                addSot(smthOnTime);
                if (monsterHealthCallback != null) {
                    // The callback hears every roll, success or not, but only for skills with a
                    // positive dot chance.
                    monsterHealthCallback.onDotChanced(skill.getDamageType(), true);
                }
            } else {
                if (monsterHealthCallback != null) {
                    monsterHealthCallback.onDotChanced(skill.getDamageType(), false);
                }
            }
        }

    }

    /**
     * When an effect with the same marker is already active, its duration is reset to the new one
     * and no entry is added; the loop doesn't stop at the first match, so every matching entry is
     * refreshed.
     */
    public void addSot(SmthOnTime buff) {
        boolean shouldAdd = true;
        for (SmthOnTime bf : buffs) {
            if (bf.getMarker().equals(buff.getMarker())) {
                bf.setDuration(buff.getDuration());
                if (onBuffsListener != null) {
                    onBuffsListener.onBuffRoundsChanged(bf);
                }
                shouldAdd = false;
            }
        }
        if (shouldAdd) {
            addBuff(buff);
        }
    }

    /**
     * Applies each active effect once: adds its HP change, lowers its duration by one and reports
     * both; an effect added with duration 3 ticks in three rounds and is removed at the end of the
     * third.
     */
    private void takeBuffsEffects() {
        // Stun lasts only while a stunning effect is still listed, so clearing first ends stun
        // once that effect has gone.
        setStunned(false);
        // Expired buffs are removed after the loop, so every buff ticks in the round one ends.
        ArrayList<SmthOnTime> expired = new ArrayList<>();
        try {
            for (SmthOnTime buff : buffs) {
                int before = currentHP;
                currentHP += buff.getHpChange();
                if (monsterHealthCallback != null) monsterHealthCallback.onHpChanged(currentHP -
                        before);
                buff.setDuration(buff.getDuration() - 1);
                if (onBuffsListener != null) {
                    onBuffsListener.onBuffRoundsChanged(buff);
                }
                if (buff.isStunEffect()) setStunned(true);
                Log.d(TAG, buff.getMarker() + ": " + buff.getHpChange() + " HP (" + buff.getDuration() + " rounds left)");
                if (buff.getDuration() <= 0) expired.add(buff);
            }
            for (SmthOnTime buff : expired) {
                removeBuff(buff);
            }
        } catch (ConcurrentModificationException e) {
            // If the list changes during the loop, for instance from a listener callback, the
            // remaining ticks and removals of this round are skipped and the trace is printed.
            e.printStackTrace();
        }
    }

    /**
     * Additions and removals go through these two helpers so the buffs listener is told of every
     * change they make to the list.
     */
    private void addBuff(SmthOnTime buff) {
        buffs.add(buff);
        if (onBuffsListener != null) onBuffsListener.onBuffAdded(buff);
    }

    private void removeBuff(SmthOnTime buff) {
        buffs.remove(buff);
        if (onBuffsListener != null) onBuffsListener.onBuffRemoved(buff);
    }

    public void setOnBuffsListener(OnBuffsListener onBuffsListener) {
        this.onBuffsListener = onBuffsListener;
    }

    public void setMonsterHealthCallback(MonsterHealthCallback monsterHealthCallback) {
        this.monsterHealthCallback = monsterHealthCallback;
    }

    public ArrayList<Drop> getFullDrop() {
        // Returns the stored list itself, not a copy.
        return drop;
    }

    /**
     * Rolls loot against the inventory catalogue: for each drop entry, every item or bonus with
     * the same marker is rolled maxCount times, and each roll that Utils.chance accepts adds one
     * to its count; entries with no successful roll are left out, so the result may be empty.
     */
    public ArrayList<Item> getDrop(Context context) {
        ArrayList<Item> resultDrop = new ArrayList<>();
        for (Drop drop : this.drop) {
            //For items from inventory
            for (Item item : Inventory.getInstance(context).getItems()) {
                if (item.getMarker().equals(drop.getMarker())) {
                    int itemsCount = 0;
                    for (int i = 0; i < drop.getMaxCount(); i++) {
                        Log.d(TAG, "Roll drop of " + drop.getMarker());
                        if (Utils.chance(drop.getChance())) {
                            itemsCount++;
                        }
                    }
                    if (itemsCount != 0) {
                        Item drItem = item.clone();
                        boolean cellarKeyFounded = context.getSharedPreferences("prefs",
                                Context.MODE_PRIVATE).getBoolean("cellar_key_found", false);
                        // The cellar key drops only while the preference flag is unset and the
                        // player's loot doesn't already hold one; every other marker passes this
                        // test.
                        if (!drItem.getMarker().equals("cellar_key") || !cellarKeyFounded && !Player.getInstance(context).isItemInLoot("cellar_key")) {
                            drItem.setCount(itemsCount);
                            resultDrop.add(drItem);
                        }
                    }
                }
            }

            //For items from bonuses
            for (Item item : Inventory.getInstance(context).getBonuses()) {
                if (item.getMarker().equals(drop.getMarker())) {
                    int itemsCount = 0;
                    for (int i = 0; i < drop.getMaxCount(); i++) {
                        Log.d(TAG, "Roll drop of " + drop.getMarker());
                        if (Utils.chance(drop.getChance())) {
                            itemsCount++;
                        }
                    }
                    if (itemsCount != 0) {
                        Item drItem = item.clone();
                        drItem.setCount(itemsCount);
                        resultDrop.add(drItem);
                    }
                }
            }

        }
        return resultDrop;
    }

    public void setDrop(ArrayList<Drop> drop) {
        this.drop = drop;
        for (Drop d : drop) {
            Log.d(TAG, "Drop info: " + d.getMarker() + " (" + d.getMaxCount() + ")");
        }
    }

    public int getGold() {
        // E.g. gold 7 with coefficient 1.5 gives (int) 10.5 = 10.
        return (int) (gold * getMightCoefficient());
    }

    public void setGold(int gold) {
        this.gold = gold;
    }


    public int getCurrentHP() {
        // Reading clamps a negative HP to zero in the field itself.
        if (currentHP < 0) currentHP = 0;
        return currentHP;
    }

    public void setCurrentHP(int currentHP) {
        this.currentHP = currentHP;
    }

    public boolean isDefeated() {
        // Zero or below counts as defeated.
        return currentHP < 1;
    }


    /**
     * XML
     */

    public static Monster fromXML(Context context, int id) {
        // Walks the pull parser events of the resource, filling a new monster as tags and text
        // arrive; on a parse or read error the trace is printed and the monster is returned with
        // whatever was filled so far.
        Monster m = new Monster();

        ArrayList<Drop> drop = new ArrayList<>();

        // Name of the most recent start tag; text events use it to decide which field their text
        // belongs to.
        String lastCategory = "";
        // Receives chance and maxCount attributes and the item text; a fresh one is created at
        // each item start tag and added to the list at its end tag.
        Drop currentDrop = new Drop();

        // The resource parser is closed when the try ends, on success or error.
        try (XmlResourceParser parser = context.getResources().getXml(id)) {
            while (parser.getEventType() != XmlPullParser.END_DOCUMENT) {

                switch (parser.getEventType()) {
                    case XmlPullParser.START_DOCUMENT:
                        Log.d(TAG, "START_DOCUMENT");
                        break;

                    case XmlPullParser.START_TAG:
                        Log.d(TAG, "START_TAG: name = " + parser.getName() + ", depth = " + parser.getDepth() + ", attrCount = " + parser.getAttributeCount());
                        lastCategory = parser.getName();

                        if (lastCategory.equals("item")) {
                            // Created before the attribute loop so the item's own chance and
                            // maxCount land on the new entry, not the previous one.
                            currentDrop = new Drop();
                        }

                        String attr = "";
                        for (int i = 0; i < parser.getAttributeCount(); i++) {
                            switch (parser.getAttributeName(i)) {
                                case "strong":
                                    m.setStrong(parser.getAttributeValue(i));
                                    break;

                                case "weak":
                                    m.setWeak(parser.getAttributeValue(i));
                                    break;

                                case "marker":
                                    m.setMarker(parser.getAttributeValue(i));
                                    // The marker doubles as the name of a string resource, which
                                    // supplies the display name.
                                    int nameId = context.getResources().getIdentifier(parser.getAttributeValue(i), "string", context.getPackageName());
                                    m.setName(context.getResources().getString(nameId));
                                    break;

                                case "boss":
                                    m.setBoss(Boolean.valueOf(parser.getAttributeValue(i)));
                                    break;

                                case "chance":
                                    currentDrop.setChance(Integer.valueOf(parser.getAttributeValue(i)));
                                    break;

                                case "maxCount":
                                    currentDrop.setMaxCount(Integer.valueOf(parser.getAttributeValue(i)));
                                    break;

                            }
                            attr += parser.getAttributeName(i) + " = " + parser.getAttributeValue(i) + ", ";
                        }
                        if (!TextUtils.isEmpty(attr)) Log.d(TAG, "Attributes: " + attr);
                        break;

                    case XmlPullParser.TEXT:
                        Log.d(TAG, "text = " + parser.getText());
                        switch (lastCategory) {
                            case "image":
                                m.setImageId(parser.getText());
                                break;

                            case "hp":
                                m.setBaseHp(Integer.valueOf(parser.getText()));
                                // Full health is set from max HP at this point, using whatever
                                // coefficient the monster has now.
                                m.setCurrentHP(m.getMaxHp());
                                break;

                            case "attack":
                                m.setBaseAttack(Integer.valueOf(parser.getText()));
                                break;

                            case "defence":
                                m.setDefence(Integer.valueOf(parser.getText()));
                                break;

                            case "gold":
                                // Gold is randomized to between half the listed value and just
                                // under the full value: 10 gives 5 plus nextInt(5), so 5 to 9;
                                // nextInt needs a positive bound, hence the check on random, and a
                                // listed 1 gives 0 and is raised to 1.
                                int gold = Integer.valueOf(parser.getText()) / 2;
                                int random = Integer.valueOf(parser.getText()) / 2;
                                if (random > 0)
                                    gold += new Random().nextInt(Integer.valueOf(parser.getText()) / 2);
                                if (gold <= 0) gold = 1;
                                m.setGold(gold);
                                break;

                            case "item":
                                currentDrop.setMarker(parser.getText());
                                break;

                        }
                        break;

                    case XmlPullParser.END_TAG:
                        Log.d(TAG, "END_TAG: name = " + parser.getName());
                        switch (parser.getName()) {
                            case "drop":
                                // The list is handed over when the drop element closes, after all
                                // its items were added.
                                m.setDrop(drop);
                                break;

                            case "item":
                                Log.d(TAG, "Drop adding: " + currentDrop.getMarker() + " " + currentDrop.getChance() + "%, max: " + currentDrop.getMaxCount());
                                drop.add(currentDrop);
                                break;

                        }

                        break;
                }
                // Advancing at the end of every pass is what moves the loop forward; without it
                // the same event would be read forever.
                parser.next();
            }
            Log.d(TAG, "END_DOCUMENT");


        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        }

        return m;
    }

    //Listeners
    public interface MonsterHealthCallback {
        /**
         * Receives the signed HP change, negative for damage and for harmful effects.
         */
        void onHpChanged(int change);

        /**
         * Reports whether a damage-over-time roll for the given damage type succeeded.
         */
        void onDotChanced(String damageType, boolean applied);
    }


    public interface OnBuffsListener {
        void onBuffAdded(SmthOnTime buff);

        void onBuffRemoved(SmthOnTime buff);

        /**
         * Called when an effect's duration is lowered by a tick or reset by addSot.
         */
        void onBuffRoundsChanged(SmthOnTime buff);
    }

}
