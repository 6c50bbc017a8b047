/*
 * Drives interstitial and rewarded-video ads through the static AvidlyInterface and checks their
 * pacing, which comes from JSON rules and daily counters in the ad_config and video_config
 * preferences. Each test starts from a launched app whose two ads have loaded and whose highest
 * level is 10, writes rules or counters straight into the preferences, then asks
 * of_can_show_intervalad or of_can_show_video.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.cocos2dx.cpp.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Interstitial and rewarded video, through the started app, and the pacing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class AvidlyInterfaceTest {
    private SharedPreferences ads;
    private SharedPreferences videos;

    @Before
    public void start() throws Exception {
        AppActivity activity = Robolectric.setupActivity(AppActivity.class);
        // Both ads being ready at the start means a false answer below comes from the rules, not
        // from loading.
        Waits.waitFor(() -> AvidlyInterface.interstitialAd.isReady() && AvidlyInterface.rewardedAd.isReady());
        DreamPub.il_max_level = 10;
        ads = activity.getSharedPreferences("ad_config", Context.MODE_PRIVATE);
        videos = activity.getSharedPreferences("video_config", Context.MODE_PRIVATE);
    }

    /**
     * Key of a daily counter: today's date, the page and the name joined by underscores; since the
     * date is part of the key, one day's counts are not seen on the next.
     */
    private static String today(String page, String what) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis())) + "_" + page + "_" + what;
    }

    /**
     * Runs what is posted to the main looper now, such as the reload after a show, without moving
     * the clock.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void interstitialIsShownCountedAndReloaded() {
        ads.edit().putString("global_json", "{\"interstitial\":{\"maxTimes\":5,\"cdSeconds\":0}}")
                .putString("levelPass_json", "{\"open\":1,\"minLevel\":3}").commit();
        // Level 10 is above minLevel 3 and nothing has played today, so the page is open.
        assertTrue(AvidlyInterface.of_can_show_intervalad("levelPass"));

        AvidlyInterface.of_show_intervalad("levelPass");
        assertEquals(1, ads.getInt(today("levelPass", "play_count"), 0));
        assertEquals(1, ads.getInt(today("global", "play_count"), 0));
        assertTrue(Waits.logged("DreamPub", "T0S U:" + DreamPub.of_get_guid_current() + ";M:;I:levelPass;R:1;E:1"));
        // Closed only until the reload runs, since maxTimes 5 and cdSeconds 0 allow another play:
        // the shown ad is no longer ready.
        assertFalse(AvidlyInterface.of_can_show_intervalad("levelPass"));
        idle();
        assertTrue(AvidlyInterface.of_can_show_intervalad("levelPass"));
    }

    @Test
    public void interstitialPacingRules() {
        // With no rules saved the page is closed, and asking writes "{}" for both the page and the
        // global rules.
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));
        assertEquals("{}", ads.getString("backToMap_json", null));
        assertEquals("{}", ads.getString("global_json", null));

        ads.edit().putString("global_json", "{\"interstitial\":{\"maxTimes\":2,\"cdSeconds\":60}}")
                .putString("backToMap_json", "{\"open\":1,\"minLevel\":11}").commit();
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));
        DreamPub.il_max_level = 11;
        assertTrue(AvidlyInterface.of_can_show_intervalad("backToMap"));

        // a play on any page starts the shared cool-down and counts towards maxTimes
        AvidlyInterface.of_show_intervalad("wakeUp");
        idle();
        // wakeUp's play started the 60 s global cool-down, which closes backToMap too.
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));
        long shown = ads.getLong(today("global", "last_play_time"), 0);
        // Moving the recorded play 60 s back ends the cool-down.
        ads.edit().putLong(today("global", "last_play_time"), shown - 60_000).commit();
        assertTrue(AvidlyInterface.of_can_show_intervalad("backToMap"));
        ads.edit().putInt(today("global", "play_count"), 2).commit();
        // Two plays today reach maxTimes 2.
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));

        ads.edit().putInt(today("global", "play_count"), 0).putString("backToMap_json", "{\"open\":0}").commit();
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));
        ads.edit().putString("backToMap_json", "{\"open\":").commit();
        // Rules that are not valid JSON close the page instead of throwing.
        assertFalse(AvidlyInterface.of_can_show_intervalad("backToMap"));
    }

    @Test
    public void failedLoadIsRetriedWithBackOff() {
        AvidlyInterface.interstitialAd.failNextLoad();
        // This load fails, so interstitial_retryAttempt becomes 1 and a retry is scheduled.
        AvidlyInterface.of_show_intervalad("levelPass");
        idle();
        assertEquals(1, AvidlyInterface.interstitial_retryAttempt);
        AvidlyInterface.interstitialAd.failNextLoad();
        // The retry comes within 2 s and fails again, raising the count to 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(2, AvidlyInterface.interstitial_retryAttempt);
        // The next retry waits longer: not due 3 s on, due one second later, about 4 s after the
        // second failure; the load that succeeds resets the count to 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(AvidlyInterface.interstitialAd.isReady());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(AvidlyInterface.interstitialAd.isReady());
        assertEquals(0, AvidlyInterface.interstitial_retryAttempt);
    }

    @Test
    public void rewardedVideoIsShownAndCounted() {
        videos.edit().putString("addStep_json", "{\"open\":1,\"maxTimes\":1,\"cdSeconds\":0,\"minLevel\":0}").commit();
        assertTrue(AvidlyInterface.of_can_show_video("addStep"));

        AvidlyInterface.of_show_video("addStep");
        // A finished video pays its reward through buyItemOk and is counted for the page.
        assertTrue(Waits.logged("AppActivity", "buyItemOk VIDEO_PLAY_SUCC"));
        assertEquals(1, videos.getInt(today("addStep", "play_count"), 0));
        idle();
        assertTrue(AvidlyInterface.rewardedAd.isReady());
        // The ad has reloaded, so the refusal comes only from maxTimes 1 being used up.
        assertFalse(AvidlyInterface.of_can_show_video("addStep"));
    }

    @Test
    public void videoClosedBeforeRewardIsCancelledAndNotCounted() {
        AvidlyInterface.rewardedAd.closeBeforeReward();
        AvidlyInterface.of_show_video("addStep");
        assertTrue(Waits.logged("AppActivity", "buyItemOk VIDEO_PLAY_CANCEL"));
        assertFalse(Waits.logged("AppActivity", "buyItemOk VIDEO_PLAY_SUCC"));
        // A cancelled video does not use up the page's daily plays.
        assertEquals(0, videos.getInt(today("addStep", "play_count"), 0));
    }

    @Test
    public void videoPacingRules() {
        assertFalse(AvidlyInterface.of_can_show_video("freeCoins"));
        assertEquals("{}", videos.getString("freeCoins_json", null));

        String open = "{\"open\":1,\"maxTimes\":5,\"cdSeconds\":60,\"minLevel\":10}";
        videos.edit().putString("propsGameBegin_json", open).putInt(today("addStep", "play_count"), 6)
                .putInt(today("packageReward", "play_count"), 3).commit();
        // addStep's 6 and packageReward's 3 make 9 shared plays, one short of 10, and
        // propsGameBegin's own count is 0, so it is open.
        assertTrue(AvidlyInterface.of_can_show_video("propsGameBegin"));
        DreamPub.il_max_level = 9;
        assertFalse(AvidlyInterface.of_can_show_video("propsGameBegin"));
        DreamPub.il_max_level = 10;

        // the tenth play of the four shared pages closes all of them
        AvidlyInterface.of_show_video("packageReward");
        // packageReward has no rules saved, yet its play still counts, taking the shared total to
        // 10.
        idle();
        assertFalse(AvidlyInterface.of_can_show_video("propsGameBegin"));
        videos.edit().putString("freeCoins_json", open).commit();
        // freeCoins is not one of the shared pages, so the total of 10 does not close it.
        assertTrue(AvidlyInterface.of_can_show_video("freeCoins"));

        AvidlyInterface.of_show_video("freeCoins");
        idle();
        assertFalse(AvidlyInterface.of_can_show_video("freeCoins"));
        long shown = videos.getLong(today("freeCoins", "last_play_time"), 0);
        // Moving the play 60 s back ends freeCoins' own cool-down, leaving only its count of 5 to
        // close it below.
        videos.edit().putLong(today("freeCoins", "last_play_time"), shown - 60_000).commit();
        assertTrue(AvidlyInterface.of_can_show_video("freeCoins"));
        videos.edit().putInt(today("freeCoins", "play_count"), 5).commit();
        assertFalse(AvidlyInterface.of_can_show_video("freeCoins"));
    }
}
