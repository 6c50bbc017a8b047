package com.applovin.mediation.ads;

import android.app.Activity;

/** Stand-in for AppLovin MAX's interstitial ad; see MaxFullscreenAd. */
public class MaxInterstitialAd extends MaxFullscreenAd {
    /**
     * The activity is ignored.
     */
    public MaxInterstitialAd(String adUnitId, Activity activity) {
        super(adUnitId);
    }
}
