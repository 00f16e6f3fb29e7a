/*
 * Runs two self-reposting callbacks on one Handler: every 10 seconds one credits the working skill
 * with one exp per second elapsed since its last database write, and every second the other lowers
 * the energy cooldown. Both first run 3 seconds after a start command. updateDataBase reads the
 * row picked by the "working_id" preference and writes the new exp with the current time. When exp
 * passes the level threshold, it recomputes the level, checks new items and quests, and posts a
 * notification that reads the shared exp field. onDestroy stops the callbacks and does one last
 * update.
 */
package com.torrano.levelup;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.torrano.levelup.models.Skill;

public class ExpService extends Service {
	private final String TAG = "ExpService";
	/**
	 * Time between exp updates; the first update comes after EXP_INTERVAL - 7000 ms, that is 3
	 * seconds.
	 */
	private final int EXP_INTERVAL = 10 * 1000;
    private final int ENERGY_INTERVAL = 1000;
	private Handler handler = new Handler();
    private int exp;
	/**
	 * Set by stopTimer; a callback that still runs after that skips its work.
	 */
	private boolean cancelTimer;
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			if (!cancelTimer) {
				updateDataBase();
			}
			// Reposts itself whether or not it did any work.
			handler.postDelayed(this, EXP_INTERVAL);
		}
	};
    private Runnable energyRunnable = new Runnable() {
        @Override
        public void run() {
            if (!cancelTimer) {
                Energy.getInstance(ExpService.this).decreadeCooldown();
            }
            handler.postDelayed(this, ENERGY_INTERVAL);
        }
    };
	/**
	 * The id is fixed, so each level-up notification replaces the previous one.
	 */
	private int NOTIFICATION_ID = 1;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
    public void onCreate() {
		
        super.onCreate();

        Log.d(TAG, "onCreate");
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand");
		// Every start command posts a new pair of callbacks, in place of any running pair.
		startNewTimer();
		return super.onStartCommand(intent, flags, startId);
	}
	@Override
    public void onDestroy() {
        super.onDestroy();
        stopTimer();
        // One last update after the callbacks stop credits the seconds since the previous write.
        updateDataBase();
        Log.d(TAG, "onDestroy");
    }
 
 
    private void startNewTimer() {
        stopTimer();
        // stopTimer runs first, so repeated start commands do not leave two copies of a callback
        // posted.
        handler.postDelayed(runnable, EXP_INTERVAL - 7 * 1000);
        handler.postDelayed(energyRunnable, EXP_INTERVAL - 7 * 1000);
        cancelTimer = false;
    }
    private void stopTimer() {
        handler.removeCallbacks(runnable);
        handler.removeCallbacks(energyRunnable);
        cancelTimer = true;
    }
    private void updateDataBase() {
        DBHelper dbHelper = DBHelper.getHelper(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SharedPreferences settings = getSharedPreferences("prefs",	Context.MODE_PRIVATE);
        Log.d(TAG, "updateDataBase. Get from database item with id = " + settings.getInt("working_id", 1));
        // working_id defaults to 1 when the preference has not been stored.
        Cursor c = db.query("skills_table", null, "id = ?", new String[] { String.valueOf(settings.getInt("working_id", 1)) }, null, null, null, null);
        if (c != null) {
            c.moveToFirst();

            int expColumn = c.getColumnIndex("exp");
            int timeColumn = c.getColumnIndex("time");

            // exp is a field, so sendNotification can show it later.
            exp = c.getInt(expColumn);

            int expBefore = exp;
            int time = c.getInt(timeColumn);
            Log.d(TAG, "updating database. time = " + time + ", exp = " + exp);
            c.close();
            // The level is computed from the stored exp before time is credited, so
            // getExpForNextLevel below is the threshold for the level the skill had at the last
            // write.
            CurrentState.getInstance(this).calculateCurrentLevel(exp);
            // time holds epoch seconds from the last write, and each second adds one exp: time
            // 1000 with now at 1010 gives +10, while a zero or negative gap adds nothing.
            if ((System.currentTimeMillis() / 1000) - time > 0) {
                exp += (System.currentTimeMillis() / 1000) - time;
            }

            Log.d(TAG, "Current level: " + CurrentState.getInstance(this).getCurrentLevel() + ". Next: " + exp + "/" + CurrentState.getInstance(this).getExpForNextLevel());
            Log.d(TAG, "db.isOpen() = " + db.isOpen());

            if (db.isOpen()) {
                writeDatabase(db, exp);
            }

            // When the threshold is passed, as in Skill and CurrentState, the level is recomputed
            // and new items and quests are checked before the notification is sent. The
            // notification then shows the new level.
            if (exp > CurrentState.getInstance(this).getExpForNextLevel()) {
                CurrentState.getInstance(this).calculateCurrentLevel(exp);
                // Time away may pass several levels at once: each counts for new items once, as it
                // would one level at a time, with the skill's exp stepped just past each threshold.
                Skill skill = CurrentState.getInstance(this).getCurrentItem(true);
                int reachedLevel = skill.getLevel();
                skill.setExp(expBefore);
                // Relies on setExp moving getLevel: with expBefore at level 3 and reachedLevel 5,
                // it steps to level 4 and then 5, checking new items at each, and then restores
                // the full exp.
                while (skill.getLevel() < reachedLevel) {
                    skill.setExp(skill.getExpForNextLevel() + 1);
                    DataBaseSnapShot.getInstance(this).checkNewItemAvailable(this, skill);
                }
                skill.setExp(exp);
                Quests.getInstance(this).onSkillUpgraded(this, CurrentState.getInstance(this).getCurrentItem().getMarker(), CurrentState.getInstance(this).getCurrentItem(true).getLevel());
                sendNotification();
            }
            dbHelper.close();
        } else {
            Log.d(TAG, "cursor = null");
        }
    }

    /**
     * Reads the exp field from the latest updateDataBase; before any update it is 0.
     */
    public void sendNotification() {

        //Create Explicit Intent
        Intent myIntent = new Intent(this, MainActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,myIntent,0);



        //Create Expanded Notification
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setSmallIcon(R.drawable.icon_small);
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setAutoCancel(true); // make this notification automatically dismissed when the user touches it

        mBuilder.setLargeIcon(BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher));

        //Expanded Title
        mBuilder.setContentTitle(CurrentState.getInstance(this).getCurrentItem().getName() + ": " + CurrentState.getInstance(this).getCurrentLevel() + getString(R.string.level));

        //Expanded Description
        mBuilder.setContentText(getString(R.string.next_level) + (exp) + "/" + CurrentState.getInstance(this).getExpForNextLevel());

        //Notification Manager
        NotificationManager mNotificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        // Builds the notification and issues it.
        mNotificationManager.notify(NOTIFICATION_ID,mBuilder.build());
    }

    private void writeDatabase(SQLiteDatabase db, int exp) {
        SharedPreferences settings = getSharedPreferences("prefs",	Context.MODE_PRIVATE);
        ContentValues cv = new ContentValues();
        cv.put("exp", exp);
        // Stamping the write time makes the next update count only the seconds after this write.
        cv.put("time", System.currentTimeMillis() / 1000);
        db.update("skills_table", cv, "id = ?", new String[] { String.valueOf(settings.getInt("working_id", 1)) });
    }
}
