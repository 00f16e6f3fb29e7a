/*
 * Runs once per process before any activity starts: it initialises the Prefs library with this
 * context and gives the global ImageLoader its default configuration.
 */
package com.torrano.levelup;

import android.app.Application;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.pixplicity.easyprefs.library.Prefs;

/**
 * Named in the manifest: sets up what every screen takes as ready, the default preferences behind
 * Prefs and the ImageLoader.
 */
public class LevelUpApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        Prefs.initPrefs(this);
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }
}
