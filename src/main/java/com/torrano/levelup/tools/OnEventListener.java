/*
 * Declares callbacks for game progress events; every method gets a Context and the name of what
 * was involved, and the item, equipment and skill callbacks also carry a count or level.
 */
package com.torrano.levelup.tools;

import android.content.Context;

public interface OnEventListener {
    void onDungeonUnlocked(Context context, String dungeon);
    void onMonsterKilled(Context context, String monster);
    void onQuestCompleted(Context context, String quest);
    void onItemFound(Context context, String item, int count);
    void onEquipmentUpgraded(Context context, String item, int level);
    void onSkillUpgraded(Context context, String skill, int level);
    void onBonusUsed(Context context, String bonus);
}
