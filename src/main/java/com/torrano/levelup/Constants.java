/*
 * Game-wide tuning numbers (chances, multipliers, nerf divisors, counts) and the string keys used
 * for stored settings and error reporting, gathered as static final fields so every class reads
 * the same values. The class holds no state and has no behaviour of its own.
 */
package com.torrano.levelup;

public class Constants {

    /**
     * Name of the private SharedPreferences file; CurrentState.setNewTrainingItem stores the
     * selected skill's id in it under WORKING_ID.
     */
    public static final String PREFERENCES = "prefs";
    public static final String LOCATION_KEY = "location_key";
    public static final String IS_CRYPT_KEY = "is_crypt_key";
    public static final String WORKING_ID = "working_id";
    public static final int ITEMS_TO_SUMMON_BOSS = 10;
    public static final int DEFAULT_ITEMS_IN_BAG = 2;
    public static final int CHANCE_OF_MONSTER_ATTACK = 35;
    public static final String ACT_GOOGLE_ERROR = "play_games_connection_error";
    public static final String CAT_ERROR = "errors";
    public static final int POTIONS_COOLDOWN = 1;
    public static final String USE_POTION_DO_NOT_ASK = "use_potion_do_not_ask";
    public static final double MONSTER_MIGHT_RANGE = 0.5;
    public static final double FLOOR_MIGHT_COEFFICIENT = 1.1;

    public static final double ENHANCE_COST_MULTIPLYER = 1.7;

    public static final int NERF_MONSTER_DAMAGE = 8;
    public static final int NERF_MONSTER_HP = 8;
    public static final int NERF_SKILL_HEAL = 8;
    public static final int NERF_SKILL_DAMAGE = 5;
    public static final int NERF_PLAYER_HP = 5;

    public static final int ROUNDED_IMAGE_RADIUS = 10;
    public static final String MAX_ITEMS_IN_BAG = "max_items_in_bag";
    public static final String GOLD = "gold";

    public static final double WEAK_ATTACK_MULTIPLIER = 0.75;
    public static final double STRONG_ATTACK_MULTIPLIER = 1.25;
    public static final int CHANCE_OF_RAGE = 10;

    /**
     * CurrentState starts levelling from each skill's own base exp rather than EXP_BASE. It
     * applies the five multipliers to levels 0–3, 4–7, 8–11, 12–15 and 16 upward. Each growth
     * factor is smaller than the one before, so level gaps widen ever more slowly.
     */
    public static final int EXP_BASE = 100;
    public static final double EXP_MULTIPLIER_1 = 1.9;
    public static final double EXP_MULTIPLIER_2 = 1.7;
    public static final double EXP_MULTIPLIER_3 = 1.5;
    public static final double EXP_MULTIPLIER_4 = 1.3;
    public static final double EXP_MULTIPLIER_5 = 1.1;
}
