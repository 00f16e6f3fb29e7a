// Stand-in for the ad network's interstitial, which is not rebuilt here: an empty ad that loads at once.
package com.google.android.gms.ads;

import android.content.Context;

public final class InterstitialAd {
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    /**
     * Ignores the id, which the SDK requires to be set before loadAd.
     */
    public void setAdUnitId(String adUnitId) {
    }

    public void loadAd(AdRequest request) {
        loaded = true;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Shows the empty ad, which uses it up; does nothing when no ad is loaded. */
    public void show() {
        loaded = false;
    }
}
