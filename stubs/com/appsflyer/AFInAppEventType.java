package com.appsflyer;

/** Stand-in for AppsFlyer's event names (an ad-attribution service, not rebuilt). */
public class AFInAppEventType {
    public static final String PURCHASE = "af_purchase";
}
