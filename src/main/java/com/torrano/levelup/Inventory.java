/*
 * Keeps the player's inventory in one shared instance. Item and bonus rows are read from the
 * items_table database table into two in-memory lists, potion stats come from a JSON asset, and
 * gold lives in a cached field backed by the "prefs" shared preferences. getInstance must run
 * first, because it loads both sources and stores the Context that the later update methods use to
 * reach the database. itemUsed, increaseCountOf and addLoot change the in-memory Item objects and
 * then write their counts back by id, while trophies are loaded lazily from trophy_table and
 * written back by marker.
 */
package com.torrano.levelup;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.torrano.levelup.models.ExpPotion;
import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Potion;
import com.torrano.levelup.models.Trophy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Inventory {

    /**
     * Created once by the first getInstance call; the Context passed on later calls is not used to
     * rebuild it.
     */
    private static Inventory instance;
    private static final String TAG = "Inventory";
    /**
     * Non-bonus rows of items_table; addLoot and increaseCountOf update these entries.
     */
    private ArrayList<Item> items = new ArrayList<>();
    /**
     * Rows whose marker starts with "pot_", or equals "exp_potion" once its last two characters
     * are dropped; itemUsed and getLocationPotions work on these.
     */
    private ArrayList<Item> bonuses = new ArrayList<>();
    /**
     * Cached gold; getGold treats zero or below as not loaded yet and rereads preferences.
     */
    private int gold;
    /**
     * Only one listener is held, and each set call replaces the previous one.
     */
    private OnGoldChangedListener onGoldChangedListener;
    /**
     * Set by initFromDB and passed to DBHelper by the update methods, so those need initFromDB to
     * have run.
     */
    private Context context;
    /**
     * Null until the first getTrophies call fills it; later calls return the same list without
     * reading the table again.
     */
    private ArrayList<Trophy> trophies;

    /**
     * Potion stats parsed from the market_assortment.lup asset; stays null if reading it threw.
     */
    private ArrayList<Potion> potionsData;

    public interface OnGoldChangedListener {
        void onGoldChanged(int gold);
    }

    /**
     * Builds the instance on the first call, loading database rows first and then the market
     * asset. An IOException from the asset is only printed, so the instance is still returned.
     */
    public static Inventory getInstance(Context context) {
        if (instance == null) {
            instance = new Inventory();
            instance.initFromDB(context);
            try {
                instance.loadMarketAssortment(context);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        Log.d(TAG, "Getting Inventory instance. items count = " + instance.items.size());
        return instance;
    }

    /**
     * A stored value of zero or below counts as not loaded: an in-memory 0 with 120 saved returns
     * 120 and fires the listener through setGold.
     */
    public int getGold(Context context) {
        if (gold <= 0) {
            SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
            setGold(sharedPreferences.getInt("gold", 0));
        }
        return gold;
    }

    public void setOnGoldChangedListener(OnGoldChangedListener onGoldChangedListener) {
        this.onGoldChangedListener = onGoldChangedListener;
    }

    /**
     * Notifies the listener synchronously on every call, even when the value is unchanged.
     */
    public void setGold(int newGold) {
        this.gold = newGold;
        if (onGoldChangedListener != null) {
            onGoldChangedListener.onGoldChanged(newGold);
        }
    }

    /**
     * Each row becomes an ExpPotion, Potion or Item according to its marker, gets its name and
     * description from string resources named after the marker, and is filed into bonuses or
     * items.
     */
    public void initFromDB(Context context) {
        this.context = context;

        // Clearing items first keeps a repeated call from adding the same item rows twice.
        if (items.size() > 0) {
            items.clear();
        }

        DBHelper dbHelper = DBHelper.getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor c = db.query("items_table", null, null, null, null, null, null, null);

        // ставим позицию курсора на первую строку выборки
        // если в выборке нет строк, вернется false
        if (c.moveToFirst()) {
            // определяем номера столбцов по имени в выборке
            int idColIndex = c.getColumnIndex("id");
            int markerColIndex = c.getColumnIndex("marker");
            int countColIndex = c.getColumnIndex("count");

            do {
                // получаем значения по номерам столбцов и пишем все в лог
                Log.d(TAG, "ID = " + c.getInt(idColIndex) + ", marker = " + c.getString(markerColIndex) + ", count = " + c.getInt(countColIndex));
                Item item;

                // A marker is read as a prefix plus two trailing characters, so it needs at least
                // two characters here. A marker that fails this test also needs at least four
                // characters for the "pot_" test.
                if (c.getString(markerColIndex).substring(0, c.getString(markerColIndex).length()-2).equals("exp_potion")) {
                    item = new ExpPotion();
                    final int[] bonusMultipliers = context.getResources().getIntArray(R.array.exp_potion_multipliers);
                    // Only the final character is parsed, so for "exp_potion_2" index 2 of
                    // exp_potion_multipliers is used, and that index must lie inside the array.
                    int multiplierIndex = Integer.valueOf(c.getString(markerColIndex).substring(c.getString(markerColIndex).length() - 1));
                    ((ExpPotion) item).setMultiplier(bonusMultipliers[multiplierIndex]);
                    ((ExpPotion) item).setDuration(30);

                }

                else if (c.getString(markerColIndex).substring(0, 4).equals("pot_")) {
                    item = new Potion();
                } else item = new Item();

                item.setId(c.getInt(idColIndex));
                item.setMarker(c.getString(markerColIndex));
                // Resources are looked up by the names marker and marker + "_descr". A missing one
                // yields identifier 0, and getString then throws Resources.NotFoundException.
                item.setName(context.getResources().getString(
                        context.getResources().getIdentifier(c.getString(markerColIndex), "string", context.getPackageName())));
                item.setDescription(context.getResources().getString(
                        context.getResources().getIdentifier(c.getString(markerColIndex) + "_descr", "string", context.getPackageName())));
                item.setCount(c.getInt(countColIndex));

                // The same two marker tests as above pick the list, so ExpPotion and Potion rows
                // land in bonuses and all other rows in items.
                if (c.getString(markerColIndex).substring(0, c.getString(markerColIndex).length() - 2).equals("exp_potion")
                        || c.getString(markerColIndex).substring(0, 4).equals("pot_"))
                    bonuses.add(item);
                else items.add(item);

            } while (c.moveToNext());
        } else
            Log.d(TAG, "0 rows");

        // The loaded Items hold plain values read from the cursor, so closing the cursor and
        // helper here leaves them intact.
        c.close();
        dbHelper.close();
    }

    public ArrayList<Item> getItems() {
        return items;
    }

    public ArrayList<Item> getBonuses() {
        return bonuses;
    }

    /**
     * The cast requires item to be a Potion. Its type, measure type, parameter and value are
     * overwritten from every potionsData entry with the same marker, with the last match winning.
     * They stay as they were when no entry matches, and the same object is returned.
     */
    public Potion preparePotionFromItem(Item item) {
        Potion potion = (Potion) item;
        for (Potion potionData : potionsData) {
            if (potionData.getMarker().equals(potion.getMarker())) {
                potion.setType(potionData.getType());
                potion.setMeasureType(potionData.getMeasureType());
                potion.setParameter(potionData.getParameter());
                potion.setValue(potionData.getValue());
            }
        }
        return potion;
    }

    /**
     * Lines are joined without separators, which JSON tolerates. Gson then parses the whole text
     * into a List<Potion> through a TypeToken.
     */
    private void loadMarketAssortment(Context context) throws IOException {
        StringBuilder stringBuilder = new StringBuilder();

        InputStream in =
                context.getAssets().open("market_assortment.lup");

        BufferedReader reader =
                new BufferedReader(new InputStreamReader(in, "UTF-8"));

        String str;

        while ((str = reader.readLine()) != null) {
            stringBuilder.append(str);
        }
        reader.close();

        Gson gson = new GsonBuilder()
                .create();
        Type type = new TypeToken<List<Potion>>() {
        }.getType();

        potionsData = gson.fromJson(stringBuilder.toString(), type);
    }

    /**
     * Returns the bonus objects themselves: each Potion bonus with a positive count gets its stats
     * filled in place from potionsData and is added to the result. When no asset was loaded, the
     * result is an empty list.
     */
    public ArrayList<Potion> getLocationPotions() {
        if (potionsData == null) return new ArrayList<>();
        ArrayList<Potion> locationPotions = new ArrayList<>();
        for (Item bonus : bonuses) {
            Log.d(TAG, bonus.getMarker() + ": " + bonus.getClass().getSimpleName());
            if (bonus instanceof Potion && bonus.getCount() > 0) {
                Potion potion = (Potion) bonus;
                for (Potion potionData : potionsData) {
                    if (potionData.getMarker().equals(potion.getMarker())) {
                        potion.setType(potionData.getType());
                        potion.setMeasureType(potionData.getMeasureType());
                        potion.setParameter(potionData.getParameter());
                        potion.setValue(potionData.getValue());
                    }
                }
                locationPotions.add(potion);
            }
        }
        Log.d(TAG, "potions count: " + locationPotions.size());
        return locationPotions;
    }

    /**
     * Every bonus with a matching marker loses one and is written back. The count is not checked
     * first, so 0 becomes -1.
     */
    public void itemUsed(Item item) {
        for (Item itemFromInventory : getBonuses()) {
            if (itemFromInventory.getMarker().equals(item.getMarker())) {
                itemFromInventory.setCount(itemFromInventory.getCount() - 1);
                updateItemCountInDB(itemFromInventory);
            }
        }
    }

    /**
     * Matches by id in items only; the matched inventory entry is incremented and becomes the
     * object written. Without a match, the passed item is written with its count unchanged: id 7
     * absent with count 3 stores 3.
     */
    public void increaseCountOf(Item item) {
        for (Item inventoryItem : items) {
            if (item.getId() == inventoryItem.getId()) {
                inventoryItem.setCount(inventoryItem.getCount() + 1);
                item = inventoryItem;
            }
        }
        updateItemCountInDB(item);
    }


    /**
     * An update by id changes existing rows only; an item with no row in items_table leaves the
     * table as it was.
     */
    public void updateItemCountInDB(Item item) {

        Log.d(TAG, "updateItemCountInDB. count = " + item.getCount() + ", id = " + item.getId());
        DBHelper dbHelper = DBHelper.getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("count", item.getCount());
        db.update("items_table", cv, "id = ?",
                new String[]{String.valueOf(item.getId())});
        dbHelper.close();
    }

    /**
     * Each trophy_table row supplies a marker naming an xml resource, which Trophy.fromXML reads,
     * and a level that is set on the result.
     */
    public ArrayList<Trophy> getTrophies(Context context) {
        if (trophies == null) {
            trophies = new ArrayList<>();
            DBHelper dbHelper = DBHelper.getHelper(context);
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            Cursor c = db.query("trophy_table", null, null, null, null, null, null, null);

            // ставим позицию курсора на первую строку выборки
            // если в выборке нет строк, вернется false
            if (c.moveToFirst()) {
                // определяем номера столбцов по имени в выборке
                int markerColIndex = c.getColumnIndex("marker");
                int levelColIndex = c.getColumnIndex("level");

                do {
                    Trophy trophy = Trophy.fromXML(context, context.getResources().getIdentifier(c.getString(markerColIndex), "xml", context.getPackageName()));
                    trophy.setLevel(c.getInt(levelColIndex));
                    Log.d(TAG, "Adding trophy: " + trophy.getMarker() + " " + trophy.getLevel() + " lvl");
                    trophies.add(trophy);

                } while (c.moveToNext());
            } else
                Log.d(TAG, "0 rows");

            c.close();
            dbHelper.close();
        }
        return trophies;
    }

    /**
     * Rows are matched by marker, not by the id that the log line prints.
     */
    public void updateTrophyLevelInDB(Trophy trophy) {

        Log.d(TAG, "updateTrophyLevelInDB. level = " + trophy.getLevel() + ", id = " + trophy.getId());
        DBHelper dbHelper = DBHelper.getHelper(context);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        ContentValues cv = new ContentValues();
        cv.put("level", trophy.getLevel());
        db.update("trophy_table", cv, "marker = ?",
                new String[]{String.valueOf(trophy.getMarker())});
        dbHelper.close();
    }

    /**
     * Gold entries go to addGold and skip the rest of the loop body, Quests included. Bonus and
     * other entries are merged by marker into bonuses or items: the looted count is added to every
     * matching entry, or the entry is appended when none matches.
     */
    public void addLoot(Context context, ArrayList<Item> loot) {
        for (Item item : loot) {

            Log.d(TAG, "Adding item from bag into inventory: " + item.getName() + " (" + item.getCount() + ")");
            if (item.getMarker().equals("gold")) {
                addGold(item.getCount(), context);
                continue;
            } else if (item.isBonus()) {
                boolean isNewItem = true;
                for (Item inventoryItem : Inventory.getInstance(context).getBonuses()) {
                    if (inventoryItem.getMarker().equals(item.getMarker())) {
                        inventoryItem.setCount(inventoryItem.getCount() + item.getCount());
                        Inventory.getInstance(context).updateItemCountInDB(inventoryItem);
                        isNewItem = false;
                    }
                }
                // A new entry is the looted object itself, so it is shared with the caller's loot
                // list.
                if (isNewItem) {
                    Inventory.getInstance(context).getBonuses().add(item);
                    Inventory.getInstance(context).updateItemCountInDB(item);
                }
            } else {
                Log.d(TAG, "2 Adding item from bag into inventory: " + item.getName() + " (" + item.getCount() + ")");
                boolean isNewItem = true;
                // Written once per looted cellar key, whatever the inventory holds.
                if (item.getMarker().equals("cellar_key")) {
                    SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharedPreferences.edit();
                    editor.putBoolean("cellar_key_found", true);
                    editor.apply();
                }
                for (Item inventoryItem : getItems()) {

                    if (inventoryItem.getMarker().equals(item.getMarker())) {
                        inventoryItem.setCount(inventoryItem.getCount() + item.getCount());
                        updateItemCountInDB(inventoryItem);
                        Log.d(TAG, "Increasing count of item \"" + inventoryItem.getName() + "\" to " + inventoryItem.getCount());
                        isNewItem = false;
                    }
                }
                if (isNewItem) {
                    Log.d(TAG, "New Item! Adding item from bag into inventory: " + item.getName() + " (" + item.getCount() + ")");
                    getItems().add(item);
                    updateItemCountInDB(item);
                }
            }
            // Reached only for non-gold entries, after both the inventory and the database are
            // updated.
            Quests.getInstance(context).onItemFound(context, item.getMarker(), item.getCount());
        }
    }

    /**
     * apply() writes asynchronously; the in-memory value changes first through setGold, and that
     * value is the one saved, 0 included.
     */
    public void addGold(int amount, Context context) {
        // Going through getGold refreshes an unloaded cache before adding: with 0 in memory and 50
        // saved, an amount of 10 gives 60, which the listener receives and preferences store.
        setGold(getGold(context) + amount);
        SharedPreferences sharedPreferences = context.getSharedPreferences("prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("gold", gold);
        editor.apply();
    }

}
