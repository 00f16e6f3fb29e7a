/*
 * Keeps the game's local SQLite store of skills, inventory items, quest requirements and trophies,
 * and fills each table from app resources the first time it is found empty. getHelper builds one
 * shared helper. On that first call it runs the create-if-empty steps, then the update steps that
 * add rows for resource entries missing from the tables, then sets a first-level unlock flag in
 * preferences. Each database method opens the writable database through that shared helper. The
 * seeding and edit methods close it when done, so later calls reopen it through
 * getWritableDatabase. The quest methods let callers insert, delete or rewrite requirement rows,
 * matched by row id or by quest and target marker.
 */
package com.torrano.levelup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.torrano.levelup.models.Quest;
import com.torrano.levelup.models.QuestRequirement;
import com.torrano.levelup.models.Requirement;
import com.torrano.levelup.models.Skill;

import java.util.List;

/**
 * Single SQLite helper for the levelUpDB database. The four tables are built in onCreate, and the
 * column-name constants below are used by both the schema and every insert, update and query.
 */
public class DBHelper extends SQLiteOpenHelper {

    public static final String TAG = "DBHelper";

    /**
     * Shared helper, set once by getHelper. The quest edit methods read it directly, so getHelper
     * must have run before addQuestRequirement, deleteQuestRequirement or updateQuestRequirement
     * is called.
     */
    private static DBHelper instance;

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers; onUpgrade
     * only handles 1 to 2.
     */
    public static final int DB_VERSION = 2;
    public static final String TABLE_NAME = "skills_table";
    public static final String DAMAGE_TYPE = "damage_type";
    public static final String MARKER = "marker";
    public static final String IMAGE = "image";
    public static final String REQUIREMENTS = "requirements";
    public static final String DAMAGE = "damage";
    public static final String DAMAGE_RANGE = "damage_range";
    public static final String BASE_EXP = "base_exp";
    public static final String EXP = "exp";
    public static final String TIME = "time";
    public static final String GOALS = "goals";
    public static final String HIT_CHANCE = "hit_chance";
    public static final String DOT = "dot";
    public static final String DOT_DURATION = "dot_duration";
    public static final String DOT_CHANCE = "dot_chance";
    public static final String HEAL = "heal";
    public static final String HEAL_CHANCE = "heal_chance";
    public static final String HEAL_RANGE = "heal_range";
    public static final String HOT = "hot";
    public static final String HOT_DURATION = "hot_duration";
    public static final String HOT_CHANCE = "hot_chance";
    public static final String CURSE_CHANCE = "curse_chance";
    public static final String CURSE_MARKER = "curse_marker";
    public static final String CURSE_VALUE = "curse_value";
    public static final String ID = "id";

    /**
     * Item, quest and trophy tables reuse the column names id and marker, so constants for
     * different tables hold the same strings.
     */
    public static final String ITEMS_TABLE_NAME = "items_table";
    public static final String ITEMS_ID = "id";
    public static final String ITEMS_MARKER = "marker";
    public static final String ITEMS_COUNT = "count";

    /**
     * Each quest row is one requirement; integer_1, integer_2, string_1 and boolean_1 are generic
     * slots copied straight from QuestRequirement getters.
     */
    public static final String QUESTS_TABLE_NAME = "quests_table";
    public static final String QUESTS_ID = "id";
    public static final String QUESTS_REQUIREMENT_TYPE = "requirement_type";
    public static final String QUESTS_QUEST_MARKER = "quest_marker";
    public static final String QUESTS_TYPE = "type";
    public static final String QUESTS_TARGET_MARKER = "target_marker";
    public static final String QUESTS_INTEGER_1 = "integer_1";
    public static final String QUESTS_INTEGER_2 = "integer_2";
    public static final String QUESTS_STRING_1 = "string_1";
    public static final String QUESTS_BOOLEAN_1 = "boolean_1";

    public static final String TROPHY_TABLE_NAME = "trophy_table";
    public static final String TROPHY_ID = "id";
    public static final String TROPHY_MARKER = "marker";
    public static final String TROPHY_LEVEL = "level";

    public DBHelper(Context context) {
        super(context, "levelUpDB", null, DB_VERSION);
    }

    /**
     * Synchronized so only one thread builds the instance. instance is set before the seeding
     * calls because each of them calls getHelper again. With instance already non-null, those
     * nested calls re-enter the lock on the same thread and return at once instead of recursing.
     * Tables are first filled if empty, then topped up with resource entries missing from them.
     */
    public static synchronized DBHelper getHelper(Context context) {

        if (instance == null) {
            instance = new DBHelper(context);

            createDatabaseIfNotExist(context);

            createItemsDatabaseIfNotExist(context);

            createQuestsDatabaseIfNotExist(context);

            createTrophyDatabaseIfNotExist(context);

            updateSkillsDatabase(context);
            updateItemsDatabase(context);
            updateTrophyDatabase(context);

            unlockFirstLevel(context);
        }

        return instance;
    }

    /**
     * Fills the skills table from the skills XML only when the table has no rows at all. A table
     * with even one row is left untouched here; missing skills are added later by
     * updateSkillsDatabase.
     */
    private static void createDatabaseIfNotExist(Context context) {
        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Queries every row just to read the count. On a fresh install, this first
        // getWritableDatabase call has already run onCreate, so the table exists.
        Cursor c = db.query(TABLE_NAME, null, null, null, null, null, null);
        Log.d(TAG, "createDatabaseIfNotExist. c.getCount() = " + c.getCount());
        if (c.getCount() == 0) {
            List<Skill> allSkills = Skill.getAllSkillsFromXML(context, R.xml.skills);

            for (Skill skill : allSkills) {
                db.insert(TABLE_NAME, null, cvFromSkill(skill));
            }
        }
        c.close();
        // Closes the shared helper; the next getWritableDatabase call reopens it.
        instance.close();
    }

    /**
     * Builds a full skills row for insertion. TIME is the current Unix time in whole seconds, e.g.
     * 1,700,000,000,123 ms becomes 1,700,000,000. EXP and GOALS are not put, so inserted rows
     * leave them null, and requirements stays null when the skill has none.
     */
    private static ContentValues cvFromSkill(Skill skill) {
        ContentValues cv = new ContentValues();
        cv.put(DAMAGE_TYPE, skill.getDamageType());
        cv.put(MARKER, skill.getMarker());
        cv.put(IMAGE, skill.getImageId());
        if (skill.getRequirements() != null) {
            cv.put(REQUIREMENTS, Requirement.toXML(skill.getRequirements()));
            Log.d(TAG, "Requirement.toXML(skill.getRequirements()) = " + Requirement.toXML(skill.getRequirements()));
        }
        cv.put(DAMAGE, skill.getBaseDamage());
        cv.put(DAMAGE_RANGE, skill.getDamageRange());
        cv.put(BASE_EXP, skill.getBaseExp());
        cv.put(TIME, System.currentTimeMillis() / 1000);
        cv.put(HIT_CHANCE, skill.getHitChance());
        cv.put(DOT, skill.getBaseDot());
        cv.put(DOT_DURATION, skill.getDotDuration());
        cv.put(DOT_CHANCE, skill.getDotChance());
        cv.put(HEAL, skill.getHeal());
        cv.put(HEAL_CHANCE, skill.getHealChance());
        cv.put(HEAL_RANGE, skill.getHealRange());
        cv.put(HOT, skill.getHot());
        cv.put(HOT_DURATION, skill.getHotDuration());
        cv.put(HOT_CHANCE, skill.getHotChance());
        cv.put(CURSE_CHANCE, skill.getCurseChance());
        cv.put(CURSE_MARKER, skill.getCurseMarker());
        cv.put(CURSE_VALUE, skill.getCurseValue());

        return cv;
    }

    /**
     * Sets cellar_unlocked to true in the prefs file if it is not already true. apply writes
     * asynchronously; after the first run the check finds true and does nothing.
     */
    private static void unlockFirstLevel(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        boolean isFirstLaunch = !prefs.getBoolean("cellar_unlocked", false);
        if (isFirstLaunch) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("cellar_unlocked", true);
            editor.apply();
        }
    }

    /**
     * Fills the items table only when it is empty, one row per entry of the items array.
     */
    private static void createItemsDatabaseIfNotExist(Context context) {
        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(ITEMS_TABLE_NAME, null, null, null, null, null, null);
        Log.d(TAG, "createItemsDatabaseIfNotExist. c.getCount() = " + c.getCount());
        if (c.getCount() == 0) {
            String[] items = context.getResources().getStringArray(R.array.items);

            // One ContentValues is reused; both columns are put on every pass, so no value carries
            // over from the previous item.
            ContentValues cv = new ContentValues();
            for (String item : items) {
                cv.put(ITEMS_MARKER, item);
                // Only exp_potion_1 starts with a count, taken from the start_exp_potions_count
                // integer resource; every other item starts at 0.
                if ("exp_potion_1".equals(item)) {
                    cv.put(ITEMS_COUNT, context.getResources().getInteger(R.integer.start_exp_potions_count));
                } else {
                    cv.put(ITEMS_COUNT, 0);
                }
                db.insert(ITEMS_TABLE_NAME, null, cv);
            }
        }

        c.close();
        instance.close();
    }

    /**
     * Fills trophies only when the table is empty. Each location gets one row with marker trophy_
     * plus the location string and level 0, so a location L gives trophy_L.
     */
    private static void createTrophyDatabaseIfNotExist(Context context) {
        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(TROPHY_TABLE_NAME, null, null, null, null, null, null);
        Log.d(TAG, "createTrophyDatabaseIfNotExist. c.getCount() = " + c.getCount());
        if (c.getCount() == 0) {
            String[] locations = context.getResources().getStringArray(R.array.locations);

            ContentValues cv = new ContentValues();
            for (String location : locations) {
                cv.put(TROPHY_MARKER, "trophy_" + location);
                cv.put(TROPHY_LEVEL, 0);
                db.insert(TROPHY_TABLE_NAME, null, cv);
            }
        }

        c.close();
        instance.close();
    }

    /**
     * Fills the quest requirement table only when it is empty. Every quest contributes its
     * appearing requirements. A quest with none, unless its status is completed, is set in
     * progress and its complete requirements are written as well. Both loops share one
     * ContentValues, and all eight columns are put before each insert, so nothing leaks between
     * rows.
     */
    private static void createQuestsDatabaseIfNotExist(Context context) {
        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(QUESTS_TABLE_NAME, null, null, null, null, null, null);

        Log.d(TAG, "createQuestsDatabaseIfNotExist. c.getCount() = " + c.getCount());

        if (c.getCount() == 0) {
            List<Quest> allQuests = Quests.getInstance(context).getAllQuests();
            ContentValues cv = new ContentValues();

            for (Quest quest : allQuests) {
                for (QuestRequirement questRequirement : quest.getAppearingReqs()) {
                    Log.d(TAG, "Add appearing reqs. Quest marker = " + questRequirement.getQuestMarker());
                    cv.put(QUESTS_REQUIREMENT_TYPE, questRequirement.getRequirementType());
                    cv.put(QUESTS_QUEST_MARKER, questRequirement.getQuestMarker());
                    cv.put(QUESTS_TYPE, questRequirement.getType());
                    cv.put(QUESTS_TARGET_MARKER, questRequirement.getMarker());
                    cv.put(QUESTS_INTEGER_1, questRequirement.getInteger1());
                    cv.put(QUESTS_INTEGER_2, questRequirement.getInteger2());
                    cv.put(QUESTS_STRING_1, questRequirement.getString1());
                    cv.put(QUESTS_BOOLEAN_1, questRequirement.isBoolean1());
                    db.insert(QUESTS_TABLE_NAME, null, cv);
                }
                // Quests without appearing requirements open right away unless already finished
                if (quest.getAppearingReqs().size() == 0 && quest.getStatus(context) != Quest.STATUS_COMPLETED) {
                    // Marks the quest as open, and saves it, before its complete requirements are
                    // written, so those requirements become the ones being tracked.
                    quest.setStatusAndSave(context, Quest.STATUS_IN_PROGRESS);

                    for (QuestRequirement completeRequirement : quest.getCompleteReqs()) {
                        Log.d(TAG, "Add complete reqs. Quest marker = " + completeRequirement.getQuestMarker());

                        cv.put(QUESTS_REQUIREMENT_TYPE, completeRequirement.getRequirementType());
                        cv.put(QUESTS_QUEST_MARKER, completeRequirement.getQuestMarker());
                        cv.put(QUESTS_TYPE, completeRequirement.getType());
                        cv.put(QUESTS_TARGET_MARKER, completeRequirement.getMarker());
                        cv.put(QUESTS_INTEGER_1, completeRequirement.getInteger1());
                        cv.put(QUESTS_INTEGER_2, completeRequirement.getInteger2());
                        cv.put(QUESTS_STRING_1, completeRequirement.getString1());
                        cv.put(QUESTS_BOOLEAN_1, completeRequirement.isBoolean1());
                        db.insert(QUESTS_TABLE_NAME, null, cv);
                    }
                }
            }
        }

        c.close();
        instance.close();

    }

    /**
     * Inserts one requirement row; the id column is left to autoincrement, so the object's own id
     * is not written.
     */
    public static void addQuestRequirement(QuestRequirement requirement) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(QUESTS_REQUIREMENT_TYPE, requirement.getRequirementType());
        cv.put(QUESTS_QUEST_MARKER, requirement.getQuestMarker());
        cv.put(QUESTS_TYPE, requirement.getType());
        cv.put(QUESTS_TARGET_MARKER, requirement.getMarker());
        cv.put(QUESTS_INTEGER_1, requirement.getInteger1());
        cv.put(QUESTS_INTEGER_2, requirement.getInteger2());
        cv.put(QUESTS_STRING_1, requirement.getString1());
        cv.put(QUESTS_BOOLEAN_1, requirement.isBoolean1());

        db.insert(QUESTS_TABLE_NAME, null, cv);

        instance.close();
    }

    /**
     * Deletes by row id when the requirement carries a nonzero one; autoincrement ids start at 1,
     * so 0 marks an object without a stored id. Otherwise it matches quest marker and target
     * marker, which removes every row with that pair, for example both rows of a quest that lists
     * the same target twice.
     */
    public static void deleteQuestRequirement(QuestRequirement requirement) {
        SQLiteDatabase db = instance.getWritableDatabase();
        if (requirement.getId() != 0) {
            db.delete(QUESTS_TABLE_NAME, QUESTS_ID + " = ?",
                    new String[]{String.valueOf(requirement.getId())});
        } else {
            db.delete(QUESTS_TABLE_NAME, QUESTS_QUEST_MARKER + " = ? AND " + QUESTS_TARGET_MARKER + " = ?",
                    new String[]{requirement.getQuestMarker(), requirement.getMarker()});
        }
        instance.close();
    }

    /**
     * Rewrites all eight requirement columns of the matched rows, using the same selection as
     * deleteQuestRequirement: the row id if nonzero, otherwise the quest and target marker. With
     * the marker fallback, every row sharing that pair gets the same values.
     */
    public static void updateQuestRequirement(QuestRequirement requirement) {
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(QUESTS_REQUIREMENT_TYPE, requirement.getRequirementType());
        cv.put(QUESTS_QUEST_MARKER, requirement.getQuestMarker());
        cv.put(QUESTS_TYPE, requirement.getType());
        cv.put(QUESTS_TARGET_MARKER, requirement.getMarker());
        cv.put(QUESTS_INTEGER_1, requirement.getInteger1());
        cv.put(QUESTS_INTEGER_2, requirement.getInteger2());
        cv.put(QUESTS_STRING_1, requirement.getString1());
        cv.put(QUESTS_BOOLEAN_1, requirement.isBoolean1());

        if (requirement.getId() != 0) {
            db.update(QUESTS_TABLE_NAME, cv, QUESTS_ID + " = ?", new String[]{String.valueOf(requirement.getId())});
        } else {
            db.update(QUESTS_TABLE_NAME, cv, QUESTS_QUEST_MARKER + " = ? AND " + QUESTS_TARGET_MARKER + " = ?",
                    new String[]{requirement.getQuestMarker(), requirement.getMarker()});
        }
        instance.close();
    }

    /**
     * Runs only when the installed versionCode differs from the version_code stored in prefs,
     * which reads as 0 if never stored. It adds a row for each items-array entry whose marker is
     * not yet in the table; rows already there keep their counts.
     */
    private static void updateItemsDatabase(Context context) {
        try {
            SharedPreferences prefs = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            if (context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode != prefs.getInt("version_code", 0)) {
                DBHelper dbHelper = getHelper(context);
                SQLiteDatabase db = dbHelper.getWritableDatabase();
                String[] items = context.getResources().getStringArray(R.array.items);
                // Only the marker is put, so new rows get a null count rather than 0.
                ContentValues cv = new ContentValues();

                for (String item : items) {
                    Log.d(TAG, "Checking item: " + item);
                    Cursor cItem = db.query(ITEMS_TABLE_NAME, null, ITEMS_MARKER + " = ?", new String[]{item}, null, null, null);
                    if (cItem.getCount() == 0) {
                        Log.d(TAG, "Adding new item: " + item);
                        cv.put(ITEMS_MARKER, item);

                        db.insert(ITEMS_TABLE_NAME, null, cv);
                    }
                    cItem.close();
                }

                // The helper is closed only in this branch; when the versions match, the database
                // is never opened here.
                instance.close();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds trophy rows for locations that have none, but only when the row count differs from the
     * number of locations. For example, 5 rows and 6 locations triggers a scan of all six markers
     * and one insert. A table whose count already matches is not scanned.
     */
    private static void updateTrophyDatabase(Context context) {
        String[] locations = context.getResources().getStringArray(R.array.locations);

        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(TROPHY_TABLE_NAME, null, null, null, null, null, null);
        int countOfTrophy = c.getCount();
        c.close();

        if (countOfTrophy != locations.length) {
            Log.d(TAG, "Should add new trophy");
            // Only the marker is put, so trophies added here get a null level rather than the 0
            // set when the table is first filled.
            ContentValues cv = new ContentValues();

            for (String location : locations) {
                Log.d(TAG, "Checking trophy: trophy_" + location);
                Cursor cTrophy = db.query(TROPHY_TABLE_NAME, null, TROPHY_MARKER + " = ?", new String[]{"trophy_" + location}, null, null, null);
                if (cTrophy.getCount() == 0) {
                    Log.d(TAG, "Adding new trophy: trophy_" + location);
                    cv.put(TROPHY_MARKER, "trophy_" + location);
                    db.insert(TROPHY_TABLE_NAME, null, cv);
                }
                cTrophy.close();
            }

            instance.close();
        }
    }

    /**
     * Follows the same count-then-scan rule as the trophy update. If the skills table has as many
     * rows as the XML has skills, nothing is checked. Otherwise each skill's marker is looked up,
     * and missing ones are inserted through cvFromSkill with the current time.
     */
    private static void updateSkillsDatabase(Context context) {
        List<Skill> allSkills = Skill.getAllSkillsFromXML(context, R.xml.skills);

        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor c = db.query(DBHelper.TABLE_NAME, null, null, null, null, null, null);
        int countOfSkills = c.getCount();
        c.close();

        if (countOfSkills != allSkills.size()) {
            Log.d(TAG, "Should add new skills");
            for (Skill skill : allSkills) {
                Cursor cSkill = db.query(TABLE_NAME, null, MARKER + " = ?", new String[]{skill.getMarker()}, null, null, null);
                if (cSkill.getCount() == 0) {
                    Log.d(TAG, "Adding new skill: " + skill.getMarker());
                    db.insert(TABLE_NAME, null, cvFromSkill(skill));
                }
                cSkill.close();
            }

            instance.close();
        }
    }

    /**
     * Rewrites a stored skill's stats from the Skill object, matched by marker rather than id.
     * TIME, EXP and GOALS are not in the values, so the stored time and progress are kept;
     * requirements is only written when the skill has any. Calling this before any other helper
     * access runs the full getHelper setup first.
     */
    public static void updateSkillInfo(Context context, Skill skill) {
        Log.d(TAG, "updateSkillInfo " + skill.getMarker() + ", ID = " + skill.getId());
        DBHelper dbHelper = getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        ContentValues cv = new ContentValues();
        cv.put(DAMAGE_TYPE, skill.getDamageType());
        cv.put(MARKER, skill.getMarker());
        cv.put(IMAGE, skill.getImageId());
        if (skill.getRequirements() != null) {
            cv.put(REQUIREMENTS, Requirement.toXML(skill.getRequirements()));
            Log.d(TAG, "Requirement.toXML(skill.getRequirements()) = " + Requirement.toXML(skill.getRequirements()));
        }
        cv.put(DAMAGE, skill.getBaseDamage());
        cv.put(DAMAGE_RANGE, skill.getDamageRange());
        cv.put(BASE_EXP, skill.getBaseExp());
        cv.put(HIT_CHANCE, skill.getHitChance());

        cv.put(DBHelper.DOT, skill.getBaseDot());
        cv.put(DBHelper.DOT_DURATION, skill.getDotDuration());
        cv.put(DBHelper.DOT_CHANCE, skill.getDotChance());

        cv.put(DBHelper.HEAL, skill.getHeal());
        cv.put(DBHelper.HEAL_CHANCE, skill.getHealChance());
        cv.put(DBHelper.HEAL_RANGE, skill.getHealRange());

        cv.put(DBHelper.HOT, skill.getHot());
        cv.put(DBHelper.HOT_DURATION, skill.getHotDuration());
        cv.put(DBHelper.HOT_CHANCE, skill.getHotChance());

        cv.put(DBHelper.CURSE_CHANCE, skill.getCurseChance());
        cv.put(DBHelper.CURSE_MARKER, skill.getCurseMarker());
        cv.put(DBHelper.CURSE_VALUE, skill.getCurseValue());

        // String.valueOf turns a null marker into the text null, which then becomes the value
        // matched.
        db.update(TABLE_NAME, cv, MARKER + " = ?", new String[]{String.valueOf(skill.getMarker())});

        // dbHelper is the shared instance, so this closes the same connection the other methods
        // use; their next getWritableDatabase call reopens it.
        dbHelper.close();
    }

    /**
     * Called by SQLiteOpenHelper the first time the database file is opened, so it runs during the
     * first seeding call in getHelper. It creates all four tables; each id is an autoincrement
     * integer key, and booleans are stored as integers.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table " + TABLE_NAME + " ("
                + ID + " integer primary key autoincrement,"
                + DAMAGE_TYPE + " text,"
                + MARKER + " text,"
                + IMAGE + " text,"
                + REQUIREMENTS + " text,"
                + DAMAGE + " integer,"
                + DAMAGE_RANGE + " integer,"
                + BASE_EXP + " integer,"
                + EXP + " integer,"
                + TIME + " integer,"
                + GOALS + " integer,"
                + HIT_CHANCE + " integer,"
                + DOT + " integer,"
                + DOT_DURATION + " integer,"
                + DOT_CHANCE + " integer,"
                + HEAL + " integer,"
                + HEAL_CHANCE + " integer,"
                + HEAL_RANGE + " integer,"
                + HOT + " integer,"
                + HOT_DURATION + " integer,"
                + HOT_CHANCE + " integer,"
                + CURSE_CHANCE + " integer,"
                + CURSE_MARKER + " text,"
                + CURSE_VALUE + " integer"
                + ");");

        db.execSQL("create table " + ITEMS_TABLE_NAME + " ("
                + ITEMS_ID + " integer primary key autoincrement,"
                + ITEMS_MARKER + " text,"
                + ITEMS_COUNT + " integer"
                + ");");

        db.execSQL("create table " + QUESTS_TABLE_NAME + " ("
                + QUESTS_ID + " integer primary key autoincrement,"
                + QUESTS_QUEST_MARKER + " text,"
                + QUESTS_REQUIREMENT_TYPE + " integer,"
                + QUESTS_TYPE + " text,"
                + QUESTS_TARGET_MARKER + " text,"
                + QUESTS_INTEGER_1 + " integer,"
                + QUESTS_INTEGER_2 + " integer,"
                + QUESTS_STRING_1 + " text,"
                + QUESTS_BOOLEAN_1 + " integer"
                + ");");

        db.execSQL("create table " + TROPHY_TABLE_NAME + " ("
                + TROPHY_ID + " integer primary key autoincrement,"
                + TROPHY_MARKER + " text,"
                + TROPHY_LEVEL + " integer"
                + ");");
    }

    /**
     * Only the step from version 1 to 2 is handled, by adding the trophy table, which getHelper
     * then finds empty and fills. Any other pair of old and new versions leaves the schema as it
     * is.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (oldVersion == 1 && newVersion == 2) {
            db.execSQL("create table " + TROPHY_TABLE_NAME + " ("
                    + TROPHY_ID + " integer primary key autoincrement,"
                    + TROPHY_MARKER + " text,"
                    + TROPHY_LEVEL + " integer"
                    + ");");
        }
    }
}
