// Stand-in for the ad network, which is not rebuilt here: it only hands out stand-in ad objects.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.reward.RewardedVideoAd;

public final class MobileAds {
    private MobileAds() {
    }

    public static void initialize(Context context, String applicationId) {
    }

    public static RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        // A new ad each call, unlike the SDK's singleton.
        return new RewardedVideoAd();
    }
}
