// Stand-in for the ad network's reward, which is not rebuilt here: the callers read nothing from it.
package com.google.android.gms.ads.reward;

/**
 * Lacks the SDK's getType and getAmount.
 */
public final class RewardItem {
    RewardItem() {
    }
}
