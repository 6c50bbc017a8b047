package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/** Stand-in for AppsFlyer (an ad-attribution service, not rebuilt): an event is logged, not sent. */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        Log.d("AppsFlyer", "logEvent " + eventName + " " + eventValues);
    }
}
