/*
 * Collects kill and click counters and three boss-defeat flags, and stores them in shared
 * preferences as one JSON string written by Gson; loadLocal reads that string back into a new
 * instance.
 */
package com.torrano.levelup.models;

import android.util.Log;

import com.google.gson.Gson;
import com.pixplicity.easyprefs.library.Prefs;

public class AccomplishmentsOutbox
{
    public int monstersKilled = 0;
    public int clicks = 0;
    public boolean bossDefeated1 = false;
    public boolean bossDefeated2 = false;
    public boolean bossDefeated3 = false;

    private final static String TAG = "AccomplishmentsOutbox";

    public boolean isEmpty()
    {
        // True only when neither counter is positive and no boss flag is set, so negative counters
        // also count as empty.
        return (monstersKilled <= 0) && (clicks <= 0) && !bossDefeated1 && !bossDefeated2 && !bossDefeated3;
    }

    public void saveLocal()
    {
        String accJSON = (new Gson()).toJson(this);
        Log.d(TAG, "Saving AccomplishmentsOutbox: " + accJSON);
        Prefs.putString("accomplishmentsOutbox", accJSON);
    }

    public static AccomplishmentsOutbox loadLocal()
    {
        // The empty default means nothing has been saved yet, and a fresh outbox with zeroed
        // fields is returned instead.
        String accJSON = Prefs.getString("accomplishmentsOutbox", "");
        if (!accJSON.equals(""))
        {
            Log.d(TAG, "Loading AccomplishmentsOutbox: "+accJSON);
            return (new Gson()).fromJson(accJSON, AccomplishmentsOutbox.class);
        }
        else
        {
            return new AccomplishmentsOutbox();
        }
    }

}
