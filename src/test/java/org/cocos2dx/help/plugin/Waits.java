/*
 * Polling and log checks shared by the tests.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;

/** The app's own threads run for real: tests idle the main looper until what they wait for is done. */
class Waits {
    /**
     * Checks before each round, then up to 500 rounds of idling and a 10 ms sleep, at least 5 s,
     * before the assert fails the test.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Any earlier message under the tag counts, so tests clear ShadowLog before looking for a
     * message again.
     */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.contains(text));
    }
}
