package com.torrano.levelup;

import android.app.Application;

import com.torrano.levelup.models.Player;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Set;

/**
 * Base of the tests: each starts as a fresh install. Robolectric gives each test a new
 * application and storage but keeps static fields, so the app's singletons are dropped first.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshInstall() throws Exception {
        for (Class<?> singleton : new Class<?>[]{DBHelper.class, Inventory.class, Quests.class,
                DataBaseSnapShot.class, CurrentState.class, Player.class, Energy.class}) {
            setStatic(singleton, "instance", null);
        }
        setStatic(Class.forName("com.google.android.gms.auth.api.signin.GoogleSignIn"), "signedInAccount", null);
        Field closedTips = Static.class.getDeclaredField("closedTips");
        closedTips.setAccessible(true);
        ((Set<?>) closedTips.get(null)).clear();
        // ButterKnife ignores clicks until a posted runnable runs; one left over from the last
        // test would swallow this test's first click.
        setStatic(Class.forName("butterknife.internal.DebouncingOnClickListener"), "enabled", true);
        app = RuntimeEnvironment.getApplication();
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
