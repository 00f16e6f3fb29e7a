/*
 * Launches the app under Robolectric the way the home screen would and prints every visible,
 * non-empty text on its first screen, without asserting anything. The launch intent comes from the
 * package manager. MainActivity is built with it and taken through its setup lifecycle, the main
 * looper is drained, and then the window's view tree is walked depth first from the decor view.
 */
package com.torrano.levelup;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android does: the Application from the manifest, then the LAUNCHER activity,
 * and prints the texts its screen shows. Run by the README's start command, not by the tests.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() {
        // Asking the package manager for the launch intent gives the MAIN/LAUNCHER intent the
        // manifest declares, so the activity receives what a real launch would pass.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Runs the work posted to the main thread during setup, so the printed tree shows the
        // settled screen rather than the one before the posted updates.
        shadowOf(activity.getMainLooper()).idle();
        System.out.println(RuntimeEnvironment.getApplication().getClass().getSimpleName()
                + " started " + activity.getClass().getSimpleName() + ":");
        print(activity.getWindow().getDecorView());
    }

    /**
     * Depth-first walk in child order with two spaces of indent. A view that is not VISIBLE
     * (INVISIBLE or GONE) is skipped together with its whole subtree, and TextView subclasses such
     * as buttons are printed too.
     */
    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
