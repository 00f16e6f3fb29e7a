/*
 * Keeps one shared record of the skill being trained and its level thresholds. The record loads
 * the skill from DataBaseSnapShot, derives the current level from its exp, and recomputes when exp
 * crosses the next threshold. On a level-up it persists the exp, checks for newly available items
 * and notifies Quests. The singleton keeps the Context from its first creation and uses it for all
 * later database and preference access.
 */
package com.torrano.levelup;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.torrano.levelup.models.Skill;

public class CurrentState {

    private static final String TAG = "CurrentState";
    private static CurrentState instance;
    private int currentLevel = 0;
    private int expForNextLevel = 0;
    private int expForCurrentLevel = 0;
    private Skill currentItem;
    private Context context;

    /**
     * Only the first call's context is kept; later callers' contexts are ignored. The context must
     * be set before getCurrentItem, because that method reads the skill through it.
     */
    public static CurrentState getInstance(Context context){
        if (instance == null){
            instance = new CurrentState();
            instance.context = context;
            instance.calculateCurrentLevel(instance.getCurrentItem().getExp());
        }
        return instance;
    }

    // Each level's exp gap grows by a multiplier that shrinks as the level rises. As in Skill, a
    // skill with no base exp has no levels to climb.
    public void calculateCurrentLevel(int currentExp) {
        // Example with base exp 100 and 250 exp. The level starts at 0 with a gap of 0 to 100. 250
        // > 100, so with 1.9 the level becomes 1, the range becomes 100 to 290, and the loop
        // stops. Exp exactly equal to a threshold stays at the lower level.
        double multiplier = Constants.EXP_MULTIPLIER_1;
        currentLevel = 0;
        expForCurrentLevel = 0;
        expForNextLevel = currentItem.getBaseExp();
        while(currentExp > expForNextLevel && expForNextLevel > expForCurrentLevel){
            if (currentLevel < 4){
                multiplier = Constants.EXP_MULTIPLIER_1;
            } else if (currentLevel < 8){
                multiplier = Constants.EXP_MULTIPLIER_2;
            } else if (currentLevel < 12){
                multiplier = Constants.EXP_MULTIPLIER_3;
            } else if (currentLevel < 16){
                multiplier = Constants.EXP_MULTIPLIER_4;
            } else {
                multiplier = Constants.EXP_MULTIPLIER_5;
            }
            currentLevel++;
            int delta = expForNextLevel - expForCurrentLevel;
            expForCurrentLevel = expForNextLevel;
            expForNextLevel = expForCurrentLevel + (int) (delta * multiplier);
        }
    }

    public Skill getCurrentItem(){
        if (currentItem == null ){
            currentItem = DataBaseSnapShot.getInstance(context).readCurrentItemFromBD(context);
        }
        return currentItem;
    }

    /**
     * Unlike the no-argument version, this one also recomputes the level, so level fields match
     * the freshly read skill.
     */
    public Skill getCurrentItem(boolean forceRead){
        if (currentItem == null || forceRead){
            currentItem = DataBaseSnapShot.getInstance(context).readCurrentItemFromBD(context);
            calculateCurrentLevel(currentItem.getExp());
        }
        return currentItem;
    }

    public int getExpForCurrentLevel() {
        return expForCurrentLevel;
    }

    public void setExpForCurrentLevel(int expForCurrentLevel) {
        this.instance.expForCurrentLevel = expForCurrentLevel;
    }

    public void setCurrentItem(Skill currentItem) {
        this.instance.currentItem = currentItem;
    }

    /**
     * New exp is only persisted through onNewLevel; gains that stay below the threshold change
     * just the in-memory skill.
     */
    public void increaseExp(int addedExp) {
        currentItem.setExp(currentItem.getExp() + addedExp);
        if (currentItem.getExp() > expForNextLevel) {
            onNewLevel();
        }
    }

    private void onNewLevel(){
        // The level is recomputed first so the stored exp, item check and quest notification all
        // see the new level.
        calculateCurrentLevel(currentItem.getExp());
        DataBaseSnapShot.getInstance(context).updateDataBaseSnapshotExp(context, currentItem);
        DataBaseSnapShot.getInstance(context).checkNewItemAvailable(context, currentItem);

        Quests.getInstance(context).onSkillUpgraded(context, currentItem.getMarker(), getCurrentLevel());

    }

    public int getCurrentLevel() {
        // Zero is treated as "not yet computed", so a skill still below its first threshold is
        // recalculated on every call.
        if (currentLevel == 0){
            calculateCurrentLevel(currentItem.getExp());
        }
        return currentLevel;
    }

    public int getExpForNextLevel() {
        if (expForNextLevel == 0){
            calculateCurrentLevel(currentItem.getExp());
        }
        return expForNextLevel;
    }

    public void setCurrentLevel(int currentLevel) {
        this.instance.currentLevel = currentLevel;
    }

    public void setExpForNextLevel(int expForNextLevel) {
        this.instance.expForNextLevel = expForNextLevel;
    }

    public void setNewTrainingItem(Skill item) {
        Log.d(TAG, "setNewTrainingItem with id = " + item.getId());
        this.setCurrentItem(item);
        this.calculateCurrentLevel(item.getExp());
        DataBaseSnapShot.writeItemTimeIntoBD(context, item);

        // apply() writes asynchronously, so the stored working id may lag briefly behind
        // currentItem.
        SharedPreferences sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(Constants.WORKING_ID, item.getId());
        editor.apply();
    }
}
