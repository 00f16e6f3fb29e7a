/*
 * Resets process-wide state before every test so that each one behaves like a fresh install, and
 * offers helpers for the steps the tests share. The app's singletons, the Google sign-in account,
 * the closed-tips set and the ButterKnife click gate are reset through reflection before the
 * application is read. Calling freshInstall again in the middle of a test drops the singletons but
 * keeps the database and preferences, which acts as an app restart. The helpers drain the main
 * looper, read the newest started activity, find a fragment by type, and change item counts in
 * memory and in the database and read them back.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.torrano.levelup.models.Item;
import com.torrano.levelup.models.Player;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each starts as a fresh install. Robolectric gives each test a new
 * application and storage but keeps static fields, so the app's singletons are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        // Each listed class keeps its singleton in a static field named "instance". Nulling it
        // makes the next getInstance build a new object against this test's storage. A listed
        // class without that field would throw NoSuchFieldException and fail every test.
        for (Class<?> singleton : new Class<?>[]{DBHelper.class, Inventory.class, Quests.class,
                DataBaseSnapShot.class, CurrentState.class, Player.class, Energy.class}) {
            setStatic(singleton, "instance", null);
        }
        // Clearing the static signed-in account makes each test start signed out.
        setStatic(Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn"), "signedInAccount", null);
        // closedTips is a static set that survives between tests; it is emptied in place because
        // the field keeps the same set object.
        Field closedTips = Static.class.getDeclaredField("closedTips");
        closedTips.setAccessible(true);
        ((Set<?>) closedTips.get(null)).clear();
        // ButterKnife ignores clicks until a posted runnable runs; one left over from the last
        // test would swallow this test's first click.
        setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        // Read last. Called again mid-test, this returns the same application and storage, which
        // is why a second freshInstall acts as a restart rather than a reinstall.
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Reflection with setAccessible lets private static fields be written; a wrong name throws and
     * fails the test at its setup.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * Opens the same preferences file the app uses, through Constants.PREFERENCES, so tests can
     * seed values and check what was saved.
     */
    protected SharedPreferences prefs() {
        return app.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * Runs the tasks queued on the main looper, so posted work such as an activity start has
     * happened before the assertions.
     */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The activity started last; older ones are dropped. */
    protected static Intent lastStarted(Activity activity) {
        // Idles first so that starts posted to the looper are recorded. The first call returns the
        // newest start, the assertion fails when there is none, and the loop empties the rest so a
        // later call sees only new starts.
        idle();
        Intent last = shadowOf(activity).getNextStartedActivity();
        assertNotNull("no activity started", last);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drop older ones
        }
        return last;
    }

    /**
     * Returns the first top-level support fragment that is an instance of type, subclasses
     * included, and fails the test instead of returning null.
     */
    protected static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Changes every in-memory item with that marker and writes each one through
     * updateItemCountInDB, so both the running game and the next launch see the count; an unknown
     * marker changes nothing and does not fail.
     */
    protected void setItemCount(String marker, int count) {
        for (Item item : Inventory.getInstance(app).getItems()) {
            if (item.getMarker().equals(marker)) {
                item.setCount(count);
                Inventory.getInstance(app).updateItemCountInDB(item);
            }
        }
    }

    /** The count saved in the items table, which the next launch reads. */
    protected int storedCount(String marker) {
        // Queries the table directly rather than the Inventory singleton, so it checks what was
        // persisted; a marker without a row fails at moveToFirst.
        Cursor c = DBHelper.getHelper(app).getReadableDatabase().query("items_table",
                new String[]{"count"}, "marker = ?", new String[]{marker}, null, null, null);
        try {
            assertTrue(c.moveToFirst());
            return c.getInt(0);
        } finally {
            // Runs even when the assertion fails. Closing the helper closes its database, and the
            // next getReadableDatabase or getWritableDatabase call opens it again.
            c.close();
            DBHelper.getHelper(app).close();
        }
    }
}
