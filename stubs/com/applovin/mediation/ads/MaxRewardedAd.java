package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for AppLovin MAX's rewarded ad, one per ad unit; see MaxFullscreenAd. The viewer watches
 * to the end and is rewarded, unless a test's own call has them close the next ad before that.
 */
public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();
    private boolean closeBeforeReward;

    private MaxRewardedAd(String adUnitId) {
        super(adUnitId);
    }

    /**
     * The activity is ignored, and instances stay in this static map for the life of the process.
     */
    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return instances.computeIfAbsent(adUnitId, MaxRewardedAd::new);
    }

    /**
     * The reward callbacks fire inside showAd, before onAdHidden, instead of while a real video
     * plays.
     */
    @Override
    void play() {
        MaxRewardedAdListener rewardedListener = (MaxRewardedAdListener) listener;
        rewardedListener.onRewardedVideoStarted(this);
        if (closeBeforeReward) {
            closeBeforeReward = false;
            return;
        }
        rewardedListener.onRewardedVideoCompleted(this);
        rewardedListener.onUserRewarded(this, new MaxReward() {});
    }

    /** For tests: the viewer closes the next ad before its reward. */
    public void closeBeforeReward() {
        closeBeforeReward = true;
    }
}
