package com.dorvero.android.ads.api;

/**
 * Told when the user earns the reward of a rewarded ad.
 */
public interface VmaxAdReward {
    void onAdReward(long loadFactor);
}
