package com.aly.zflog;

import android.util.Log;

/** Stand-in for the purchase-log report service, which is served nowhere: it logs what it would send. */
public class ZFLogReport {
    public static void logReport(String guid, String purchaseJson, String signature) {
        Log.d("ZFLogReport", "logReport " + guid + " " + purchaseJson + " " + signature);
    }
}
