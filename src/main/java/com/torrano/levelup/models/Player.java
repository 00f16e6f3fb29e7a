/*
 * Holds the single in-memory player: combat bonuses built from equipment levels and trophies,
 * current and max HP, gold, a capacity-limited bag of loot and a list of timed buffs. newInstance
 * replaces the shared instance and sums equipment and trophy bonuses first, then sets max and
 * current HP from might, so that order matters. During a fight, takeDamage applies a monster's
 * hit, reports the HP change and any defeat to the registered listeners, then ticks every buff
 * once. Heals, skills and potions add HP or buffs, and addBuff and removeBuff report each change
 * to the OnBuffsListener when one is set.
 */
package com.torrano.levelup.models;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torrano.levelup.Constants;
import com.torrano.levelup.DataBaseSnapShot;
import com.torrano.levelup.Inventory;
import com.torrano.levelup.OnDefeatListener;
import com.torrano.levelup.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Player {

    private static final String TAG = "Player";

    /**
     * Shared instance; getInstance creates it on first use, while newInstance always replaces it.
     */
    private static Player instance;
    private int gold;
    private int maxHP;
    private int currentHP;
    private int attackBonus;
    private int defenceBonus;
    private int hpBonus;
    private int might;
    private ArrayList<Item> loot = new ArrayList<>();
    /**
     * Bag capacity cached from preferences; 0 means not loaded yet, see getMaxItemsInBag.
     */
    private int maxItemsInBag = 0;
    private OnDefeatListener onDefeatListener;

    private double attackModifier = 1.0;
    private double defenceModifier = 1.0;
    /**
     * Seven slots summed from trophies, indexed as in getDamageTypeModifierFor; they start at 0,
     * not 1.
     */
    private double[] damageTypeModifiers = new double[7];

    /**
     * Starts at 0 and gets the equipment intuition bonus added in calculateBonuses.
     */
    private int monsterDetectPercent = 0;

    /**
     * Told the HP change after heals and hits, negative for damage.
     */
    private PlayerHealthCallback playerHealthCallback;

    public void setOnBuffsListener(OnBuffsListener onBuffsListener) {
        this.onBuffsListener = onBuffsListener;
    }

    private OnBuffsListener onBuffsListener;

    /**
     * Rolls the skill's two chances separately: an instant heal capped at max HP, and a heal over
     * time. A chance is a percent: with chance 30, nextInt(100) gives 0 to 29 in 30 of 100 cases.
     */
    public void takeBuffsWith(Skill skill) {
        if (skill.getHealChance() > 0) {
            if (new Random().nextInt(100) < skill.getHealChance()) {
                int oldHp = getCurrentHP();
                // Same capping and reporting as heal.
                setCurrentHP(getCurrentHP() + skill.getHeal());
                if (getCurrentHP() > getMaxHP()) setCurrentHP(getMaxHP());
                if (playerHealthCallback != null) {
                    playerHealthCallback.onHpChanged(getCurrentHP() - oldHp);
                }
            }
        }
        if (skill.getHotChance() > 0) {
            if (new Random().nextInt(100) < skill.getHotChance()) {
                SmthOnTime hot = new SmthOnTime();
                hot.setMarker(skill.getMarker());
                hot.setHpChange(skill.getHot());
                hot.setDuration(skill.getHotDuration());
                // an already active buff from the same skill is refreshed instead of stacked
                boolean buffIsNew = true;
                for (SmthOnTime buff : buffs) {
                    if (buff.getMarker().equals(skill.getMarker())) {
                        // The refreshed buff gets the skill's full duration again, not an added
                        // one.
                        buff.setDuration(skill.getHotDuration());
                        if (onBuffsListener != null) {
                            onBuffsListener.onBuffRoundsChanged(buff);
                        }
                        buffIsNew = false;
                    }
                }
                // The new buff is added only when no buff already carries this skill's marker.
                if (buffIsNew) addBuff(hot);
            }
        }
    }

    private ArrayList<SmthOnTime> buffs = new ArrayList<>();

    /**
     * Called once per takeDamage, so one round of buffs passes per hit taken. Each buff's hpChange
     * goes straight into currentHP, with no cap at max HP and no health callback.
     */
    private void takeBuffsEffects() {
        // Expired buffs are removed after the loop, since removing from buffs while iterating it
        // would throw ConcurrentModificationException.
        ArrayList<SmthOnTime> expired = new ArrayList<>();
        for (SmthOnTime buff: buffs) {
            currentHP = currentHP + buff.getHpChange();
            buff.setDuration(buff.getDuration() - 1);
            if (onBuffsListener != null) {
                onBuffsListener.onBuffRoundsChanged(buff);
            }
            // Only a duration that reaches exactly 0 expires.
            if (buff.getDuration() == 0) expired.add(buff);
        }
        for (SmthOnTime buff : expired) {
            removeBuff(buff);
        }
    }

    private void addBuff(SmthOnTime buff) {
        buffs.add(buff);
        if (onBuffsListener != null) onBuffsListener.onBuffAdded(buff);
    }

    private void removeBuff(SmthOnTime buff) {
        buffs.remove(buff);
        if (onBuffsListener != null) onBuffsListener.onBuffRemoved(buff);
    }

    /**
     * Removes one buff at a time rather than clearing the list, so the listener hears
     * onBuffRemoved for each.
     */
    public void removeAllBuffs() {
        while (!buffs.isEmpty()) {
            removeBuff(buffs.get(0));
        }
    }

    /**
     * Caps at max HP and reports the real change: 45 of 50 HP healed by 10 becomes 50 and reports
     * +5.
     */
    public void heal(int hp) {
        int oldHp = getCurrentHP();
        setCurrentHP(getCurrentHP() + hp);
        if (getCurrentHP() > getMaxHP()) setCurrentHP(getMaxHP());
        if (playerHealthCallback != null) {
            playerHealthCallback.onHpChanged(getCurrentHP() - oldHp);
        }
    }

    /**
     * HP potions heal at once; any other parameter becomes a buff that keeps the potion's measure
     * type, parameter and value.
     */
    public void drinkPotion(Potion potion) {
        if (potion.getParameter() == Potion.Parameter.hp) {
            heal(potion.getValue());
        } else {
            SmthOnTime buff = new SmthOnTime();
            buff.setMeasureType(potion.getMeasureType());
            buff.setParameter(potion.getParameter());
            buff.setValue(potion.getValue());
            buff.setMarker(potion.getMarker());
            // Counting down from -1 in takeBuffsEffects never hits 0, so this buff lasts until
            // removeAllBuffs.
            buff.setDuration(-1);
            addBuff(buff);
        }
    }

    public void setPlayerHealthCallback(PlayerHealthCallback playerHealthCallback) {
        this.playerHealthCallback = playerHealthCallback;
    }

    public interface PlayerHealthCallback {
        void onHpChanged(int hpChange);
    }

    public int getMonsterDetectPercent() {
        return monsterDetectPercent;
    }

    public void setMonsterDetectPercent(int monsterDetectPercent) {
        this.monsterDetectPercent = monsterDetectPercent;
    }

    public int getGold() {
        return gold;
    }

    public void setGold(int gold) {
        this.gold = gold;
    }

    public int getMaxHP() {
        return maxHP;
    }

    public void setMaxHP(int maxHP) {
        this.maxHP = maxHP;
    }

    /**
     * Later calls return the same object whatever context is passed.
     */
    public static Player getInstance(Context context) {
        if (instance == null) {
            return newInstance(context);
        } else return instance;
    }

    /**
     * Bonuses must be summed before max HP is set, because max HP adds hpBonus. Example: stored
     * might 4 gives getMight 5, so max and current HP are 5 * 10 + hpBonus.
     */
    public static Player newInstance(Context context) {
        instance = new Player();
        instance.calculateBonuses(context);
        instance.setMight(DataBaseSnapShot.getInstance(context).getPlayerMight());
        instance.setMaxHP(instance.getMight() * 10 + instance.getHpBonus());
        instance.setCurrentHP(instance.getMight() * 10 + instance.getHpBonus());
        Log.d(TAG, "Player's might = " + instance.getMight());
        return instance;
    }
    /**
     * Adds onto the field values, so it expects a fresh Player, as newInstance provides. Equipment
     * with saved level L uses its parameters at index L - 1, scaled by 1 + enhance: attack 5 at
     * enhance 2 adds 15. Level 0, the default, adds nothing.
     */
    private void calculateBonuses(Context context) {
        List<Equipment> equipmentList = Equipment.fromXML(context, R.xml.equipment);
        SharedPreferences sPref = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        for (Equipment equipment: equipmentList) {
            int level = sPref.getInt(equipment.getMarker() + "_level", 0);
            int enhance = sPref.getInt(equipment.getMarker() + "_enhance", 0);
            if (level >= 1) {
                attackBonus = attackBonus +
                        equipment.getEquipmentParameterses()
                                .get(level - 1).getAttack() * (1 + enhance);
                defenceBonus = defenceBonus +
                        equipment.getEquipmentParameterses()
                                .get(level - 1).getDefence() * (1 + enhance);
                hpBonus = hpBonus +
                        equipment.getEquipmentParameterses()
                                .get(level - 1).getHp() * (1 + enhance);
                monsterDetectPercent = monsterDetectPercent +
                        equipment.getEquipmentParameterses()
                                .get(level - 1).getIntuition() * (1 + enhance);
            }
        }

        List<Trophy> trophies = Inventory.getInstance(context).getTrophies(context);
        for (Trophy trophy: trophies) {

            // Trophy attack and defence modifiers multiply, each raised to the trophy level: 1.1
            // at level 2 gives 1.21.
            attackModifier = attackModifier * Math.pow(trophy.getAttackModifier(),
                    trophy.getLevel());
            Log.d(TAG, "attackModifier = " + attackModifier);

            defenceModifier = defenceModifier * Math.pow(trophy.getDefenceModifier(),
                    trophy.getLevel());
            Log.d(TAG, "defenceModifier = " + defenceModifier);

            for (int i = 0; i < damageTypeModifiers.length; i++) {
                // Damage type modifiers instead add modifier times level; each trophy's array
                // needs at least seven entries.
                damageTypeModifiers[i] = damageTypeModifiers[i] +
                        trophy.getDamageTypeModifiers()[i] * trophy.getLevel();
                Log.d(TAG, "damageTypeModifiers[" + i + "] =" + damageTypeModifiers[i]);
            }
        }

        Log.d(TAG, "Attack bonus: +" + attackBonus +
                ", defence bonus: +" + defenceBonus +
                ", HP bonus: +" + hpBonus +
                ", intuition bonus: +" + monsterDetectPercent);
    }

    public int getCurrentHP() {
        return currentHP;
    }

    public int getAttackBonus() {
        return attackBonus;
    }

    public int getDefenceBonus() {
        return defenceBonus;
    }

    public int getHpBonus() {
        return hpBonus;
    }

    /**
     * Returns the live list, so changes made through it reach no listener.
     */
    public ArrayList<SmthOnTime> getBuffs() {
        return buffs;
    }

    /**
     * Replaces the list without any listener calls.
     */
    public void setBuffs(ArrayList<SmthOnTime> buffs) {
        this.buffs = buffs;
    }

    /**
     * Only percent attack buffs count here, and they multiply. Two +20% buffs give 1.2 * 1.2 =
     * 1.44. Heal over time has no measure type and does not count.
     */
    public double getBuffsAttackModifier() {
        double fullModifier = 1.0;
        for (SmthOnTime buff: buffs) {
            if (Potion.MeasureType.percents.equals(buff.getMeasureType()) &&
                    buff.getParameter().equals(Potion.Parameter.attack)) {
                fullModifier = fullModifier *
                        ((double) buff.getValue() / 100 + 1);
            }
        }
        Log.d(TAG, "Final attack modifier from buffs: " + fullModifier);
        return fullModifier;
    }
    public double getAttackModifier() {
        return attackModifier;
    }

    public double getDefenceModifier() {
        return defenceModifier;
    }

    /**
     * Maps a damage type name to its slot in damageTypeModifiers; unknown names give 0, and a null
     * name throws from the switch.
     */
    public double getDamageTypeModifierFor(String damageType) {
        switch (damageType) {
            case "piercing":
                return damageTypeModifiers[0];
            case "bludgeoning":
                return damageTypeModifiers[1];
            case "toxic":
                return damageTypeModifiers[2];
            case "slashing":
                return damageTypeModifiers[3];
            case "fire":
                return damageTypeModifiers[4];
            case "ice":
                return damageTypeModifiers[5];
            case "magic":
                return damageTypeModifiers[6];
            default:
                return 0;
        }
    }

    /**
     * Damage is monster attack minus defence bonus, and nothing if defence is equal or higher:
     * attack 12 against defence 5 takes 7 HP. Defence modifiers and buffs are not used here.
     */
    public void takeDamage(Monster monster) {
        int oldHp = getCurrentHP();
        if (monster.getAttack() > getDefenceBonus()) {
            setCurrentHP(getCurrentHP() -
                    (monster.getAttack() - getDefenceBonus()));
        }
        // Reported even when no damage was taken, as a change of 0.
        if (playerHealthCallback != null) {
            playerHealthCallback.onHpChanged(getCurrentHP() - oldHp);
        }
        // Defeat is checked before buffs tick, so a heal over time from this round cannot prevent
        // it.
        if (getCurrentHP() <= 0 && onDefeatListener != null) {
            onDefeatListener.onDefeat(this.getClass(), monster);
        }
        takeBuffsEffects();
    }

    public int getMight() {
        return might + 1; //because initial value of might is zero
    }

    public void setMight(int might) {
        this.might = might;
    }

    public void increaseMight(int amount) {
        // Uses the raw field, so the +1 in getMight is not added twice.
        this.setMight(might + amount);
        // As in newInstance: 10 HP per point of getMight plus the equipment's HP bonus.
        setMaxHP(getMight() * 10 + getHpBonus());
        // Also refills current HP to the new maximum.
        setCurrentHP(getMight() * 10 + getHpBonus());
    }

    public void setCurrentHP(int currentHP) {
        this.currentHP = currentHP;
    }

    public void setOnDefeatListener(OnDefeatListener onDefeatListener) {
        this.onDefeatListener = onDefeatListener;
    }

    public void setLoot(ArrayList<Item> loot) {
        this.loot = loot;
    }

    public interface OnBuffsListener {
        void onBuffAdded(SmthOnTime buff);
        void onBuffRemoved(SmthOnTime buff);
        void onBuffRoundsChanged(SmthOnTime buff);
    }

    public ArrayList<Item> getLoot() {
        return loot;
    }

    /**
     * Experience potions go to the inventory bonuses, other items go to the bag.
     *
     * @return items that did not fit in the bag
     */
    public ArrayList<Item> addLoot(Context context, ArrayList<Item> loot) {
        // New item kinds that do not fit are returned rather than dropped; counts of kinds already
        // in the bag still merge when it is full.
        ArrayList<Item> oversize = new ArrayList<>();
        for (Item item: loot) {
            // Drops the last two characters of the marker, so "exp_potion_3" matches; a marker
            // needs at least two characters here.
            if (item.getMarker().substring(0, item.getMarker().length() - 2)
                    .equals("exp_potion")) {
                boolean unique = true;
                // Matching bonuses get the new count added and saved to the database; an unmatched
                // potion is added to the inventory list and saved.
                for (Item bonus: Inventory.getInstance(context).getBonuses()) {
                    if (bonus.getMarker().equals(item.getMarker())) {
                        bonus.setCount(bonus.getCount() + item.getCount());
                        Inventory.getInstance(context).updateItemCountInDB(bonus);
                        unique = false;
                    }
                }
                if (unique) {
                    Inventory.getInstance(context).getBonuses().add(item);
                    Inventory.getInstance(context).updateItemCountInDB(item);
                }
            } else {
                Log.d(TAG, "Adding item in bag: " + item.getName() + " (" + item.getCount() + ")");
                boolean unique = true;
                for (Item bagItem : getLoot()) {
                    if (bagItem.getMarker().equals(item.getMarker())) {
                        bagItem.setCount(bagItem.getCount() + item.getCount());
                        unique = false;
                    }
                }
                if (unique) {
                    // Capacity counts distinct kinds, not item counts.
                    if (getLoot().size() >= getMaxItemsInBag(context)) {
                        oversize.add(item);
                    } else getLoot().add(item);
                }
            }
        }
        return oversize;
    }

    /**
     * Matches by marker only, whatever the count.
     */
    public boolean isItemInLoot(String marker) {
        for (Item item: getLoot()) {
            if (item.getMarker().equals(marker)) return true;
        }
        return false;
    }

    public void addGold(int gold) {
        this.setGold(getGold() + gold);
    }

    /**
     * Reads capacity once and caches it; a stored 0 makes it read preferences on every call.
     */
    public int getMaxItemsInBag(Context context) {
        if (maxItemsInBag == 0) {
            maxItemsInBag = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                    .getInt("max_items_in_bag", Constants.DEFAULT_ITEMS_IN_BAG);
        }
        return maxItemsInBag;
    }

    /**
     * Rereads capacity, for when the saved value changes after first use.
     */
    public void reloadMaxItemsInBag(Context context) {
        maxItemsInBag = context.getSharedPreferences("prefs", Context.MODE_PRIVATE)
                .getInt("max_items_in_bag", Constants.DEFAULT_ITEMS_IN_BAG);
    }
}
