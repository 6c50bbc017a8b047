package com.applovin.mediation.ads;

import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;

/**
 * Stand-in for AppLovin MAX's full-screen ads; the ad network is not rebuilt. loadAd makes the ad
 * ready and tells the listener on the main thread; showAd plays a ready ad through at once, and the
 * ad is then not ready until it loads again. Only a test's own call makes the next load fail.
 */
abstract class MaxFullscreenAd implements MaxAd {
    private final String adUnitId;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    MaxAdListener listener;
    private boolean ready;
    private boolean failNextLoad;

    MaxFullscreenAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    /**
     * Nothing is fetched: the listener hears of the load on a later turn of the main looper.
     */
    public void loadAd() {
        mainHandler.post(() -> {
            if (failNextLoad) {
                failNextLoad = false;
                listener.onAdLoadFailed(adUnitId, new MaxError() {});
            } else {
                ready = true;
                listener.onAdLoaded(this);
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Display, play and hide all run within this call, unlike MAX, where the ad is hidden only
     * when the viewer closes it.
     */
    public void showAd() {
        if (!ready) {
            listener.onAdDisplayFailed(this, new MaxError() {});
            return;
        }
        ready = false;
        listener.onAdDisplayed(this);
        play();
        listener.onAdHidden(this);
    }

    /** What the viewer sees between display and close. */
    void play() {
    }

    /** For tests: the next load fails. */
    public void failNextLoad() {
        failNextLoad = true;
    }
}
