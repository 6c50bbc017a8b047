/*
 * Drives Google Play purchases through the launched app's PubPayGooglePlay and checks what it
 * hands on: the item through buyItemOk, the purchase to ZFLogReport and AppsFlyer, and consumption
 * in the store. BillingClient here answers on the main looper and keeps owned purchases in one
 * static list, so the test's own clients see the app's purchases. of_verify is called directly to
 * check pay tracking by level and by pay count.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Buying, restoring and tracking purchases, through the started app, on the billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PubPayGooglePlayTest {
    private static final String SKU = "600215.com.telnoro.blastfever.free.1000coins.99";
    private static final String PACK = "600215.com.telnoro.blastfever.free.coinspack1.199";

    private ActivityController<AppActivity> controller;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        // The controller is kept so that a test can pause and resume the same activity.
        controller = Robolectric.buildActivity(AppActivity.class).setup();
        activity = controller.get();
        // Waits until the product details have come back after the connection.
        Waits.waitFor(() -> activity._pay.list_skudetails != null);
    }

    private boolean owned(String sku) throws Exception {
        AtomicReference<List<Purchase>> owned = new AtomicReference<>();
        // A separate client sees the same owned list as the app.
        BillingClient.newBuilder(activity).build().queryPurchasesAsync(BillingClient.SkuType.INAPP, (result, purchases) -> owned.set(purchases));
        Waits.waitFor(() -> owned.get() != null);
        return owned.get().stream().anyMatch(purchase -> purchase.getSkus().contains(sku));
    }

    /** Pays in the store from elsewhere, so that the app has not consumed the purchase yet. */
    private void payElsewhere(String sku) {
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        // The empty listener means the app never hears of this purchase, which stays owned and
        // unconsumed.
        BillingClient.newBuilder(activity).setListener((result, purchases) -> {}).build()
                .launchBillingFlow(activity, BillingFlowParams.newBuilder().setSkuDetails(new SkuDetails(sku)).build());
    }

    @Test
    public void paidItemIsGivenConsumedAndReported() throws Exception {
        // Without this the store answers the purchase as unpaid.
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PURCHASED);
        activity._pay.of_buy(SKU);
        Waits.waitFor(() -> Waits.logged("google_iap", "onConsumeResponse() succ"));
        assertTrue(Waits.logged("AppActivity", "buyItemOk " + SKU));
        // The report carries the user id and the purchase JSON, whose orderId starts with GPA.
        assertTrue(Waits.logged("ZFLogReport", "logReport " + DreamPub.of_get_guid_current() + " {\"orderId\":\"GPA."));
        assertTrue(Waits.logged("AppsFlyer", "logEvent af_purchase"));
        assertTrue(Waits.logged("AppsFlyer", "af_revenue=0.99"));
        assertTrue(Waits.logged("AppsFlyer", "af_currency=USD"));
        assertFalse(owned(SKU));
    }

    @Test
    public void unpaidPendingAndUnknownItemsFail() throws Exception {
        // No purchase state set, so the store answers USER_CANCELED.
        activity._pay.of_buy(SKU);
        Waits.waitFor(() -> Waits.logged("AppActivity", "buyItemFail"));

        ShadowLog.clear();
        BillingClient.setNextPurchaseState(Purchase.PurchaseState.PENDING);
        activity._pay.of_buy(PACK);
        Waits.waitFor(() -> Waits.logged("AppActivity", "buyItemFail"));
        // A pending purchase fails in the game but stays owned and unconsumed.
        assertTrue(owned(PACK));

        ShadowLog.clear();
        activity._pay.of_buy("600215.com.telnoro.blastfever.free.unknown");
        // Checked without waiting or idling: an unknown SKU fails inside of_buy itself.
        assertTrue(Waits.logged("AppActivity", "buyItemFail"));
        assertFalse(Waits.logged("AppActivity", "buyItemOk"));
        assertFalse(Waits.logged("ZFLogReport", "logReport"));
    }

    @Test
    public void ownedPurchasesAreRestoredOnResumeAndAtStart() throws Exception {
        payElsewhere(SKU);
        // Resuming makes the app look up owned purchases, then report and consume the one paid
        // elsewhere.
        controller.pause().resume();
        Waits.waitFor(() -> Waits.logged("ZFLogReport", SKU));
        assertFalse(owned(SKU));

        ShadowLog.clear();
        payElsewhere(SKU);
        // A fresh launch does the same lookup at start; the item is consumed but buyItemOk is not
        // called.
        Robolectric.setupActivity(AppActivity.class);
        Waits.waitFor(() -> Waits.logged("google_iap", "call from queryPurchasesAsync()"));
        assertFalse(owned(SKU));
        assertFalse(Waits.logged("AppActivity", "buyItemOk"));
    }

    @Test
    public void verifiedPayIsTracked() {
        DreamPub.is_current_level = "7";
        // Called straight on the PubAdjust that onCreate set, with level 7 current.
        DreamPub._adjust.of_verify("GPA.1", SKU, "token", "payload");
        assertTrue(Waits.logged("AppsFlyer", "af_content_id=buy0099"));
        // Counted to prove the pay reaches DreamPub exactly once.
        assertEquals(1, ShadowLog.getLogsForTag("DreamPub").stream().filter(log -> log.msg.contains("of_umeng_pay_adjust GPA.1 buy0099 0.99")).count());
        assertTrue(Waits.logged("DreamPub", "of_static_track_new_all_event 405 "));
        // The pay count in pub_adjust_count goes from 0 to 1, which picks the money_pay_1 event.
        assertEquals(1, activity.getSharedPreferences("pub_adjust_count", Context.MODE_PRIVATE).getLong("paymoney_count", 0));
        assertTrue(Waits.logged("ori_ad_facebook", "of_track adjust money_pay_1:2b8svz"));
        assertTrue(Waits.logged("XXXXXX", "UMGameAgent.buy( PAY_6"));
    }

    @Test
    public void fifteenthPayOfSalesPackAndUnknownLevel() {
        // Starting at 14 makes this the fifteenth pay, tracked under money_pay_15more.
        activity.getSharedPreferences("pub_adjust_count", Context.MODE_PRIVATE).edit().putLong("paymoney_count", 14).commit();
        // Level "0" is tracked as PAY_UNKNOWN, against PAY_6 for level 7.
        DreamPub.is_current_level = "0";
        DreamPub._adjust.of_verify("GPA.2", "600215.com.telnoro.blastfever.free.salespack2.1699", "token", "payload");
        assertTrue(Waits.logged("DreamPub", "of_umeng_pay_adjust GPA.2 buydiscount2 16.99"));
        assertTrue(Waits.logged("ori_ad_facebook", "of_track adjust money_pay_15more:3e63r4"));
        assertTrue(Waits.logged("XXXXXX", "UMGameAgent.buy( PAY_UNKNOWN"));
    }
}
