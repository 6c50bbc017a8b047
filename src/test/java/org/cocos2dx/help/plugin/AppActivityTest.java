/*
 * Launches the activity as a user would and checks that every plug-in comes up: the id is made and
 * saved, both ads load, billing connects with its 14 products, and billing logs the line the test
 * waits for.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import org.cocos2dx.cpp.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: AppActivity launched as a user starts the app. */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startJoinsThePlugins() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        String guid = DreamPub.of_get_guid_current();
        // 36 characters, the length of a UUID's text form.
        assertEquals(36, guid.length());
        assertEquals(guid, activity.getSharedPreferences("pub_config_2", Context.MODE_PRIVATE).getString("guid_current", ""));
        Waits.waitFor(() -> AvidlyInterface.interstitialAd.isReady() && AvidlyInterface.rewardedAd.isReady());
        Waits.waitFor(() -> activity._pay.ib_connected && activity._pay.list_skudetails != null);
        assertEquals(14, activity._pay.list_skudetails.size());
        Waits.waitFor(() -> Waits.logged("google_iap", "查询库存 函数的回调"));

        // A second launch must keep the saved id rather than make a new one.
        Robolectric.setupActivity(AppActivity.class);
        assertEquals(guid, DreamPub.of_get_guid_current());
    }
}
