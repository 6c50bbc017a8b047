/*
 * Exercises the Facebook plug-in through a launched activity: login answers are faked by returning
 * a result to the login screen the app starts, and picture requests go to an HTTP server on the
 * loopback address that each test starts and stops. That server answers only the picture lookup
 * for user 1001 with TOKEN and then the image bytes, and only once a test has set picture.
 */
package org.cocos2dx.help.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.login.LoginManager;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.cocos2dx.cpp.AppActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

/** Facebook login, logout, invite and picture, through the started app, against a Graph server of the test's own. */
@RunWith(RobolectricTestRunner.class)
public class PubFacebookTest {
    private HttpServer graph;
    private byte[] picture;
    private AppActivity activity;
    private PubFacebook facebook;

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port, read back on the next line.
        graph = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String address = "http://localhost:" + graph.getAddress().getPort();
        graph.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            byte[] body = null;
            // The lookup must carry the token the faked login hands over; its answer points at the
            // image path on this same server.
            if (picture != null && path.equals("/1001/picture") && exchange.getRequestURI().getQuery().contains("access_token=TOKEN")) {
                body = ("{\"data\":{\"url\":\"" + address + "/1001.png\"}}").getBytes("UTF-8");
            } else if (picture != null && path.equals("/1001.png")) {
                body = picture;
            }
            // Any other request, or no picture set, gets 404 with no body; -1 tells the server
            // there is none.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        graph.start();
        // Set before launching, since the Facebook plug-in is created in onCreate.
        System.setProperty("facebook.graph", address);
        activity = Robolectric.setupActivity(AppActivity.class);
        facebook = activity._facebook;
    }

    @After
    public void stop() {
        LoginManager.getInstance().logOut();
        graph.stop(0);
    }

    /** The login screen answers the login that the app started. */
    private void answerLogin(int resultCode) {
        // Throws a NullPointerException below if the app started no login.
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        Intent result = new Intent().putExtra("access_token", "TOKEN").putExtra("user_id", "1001")
                .putExtra("expires", System.currentTimeMillis() + 3_600_000);
        // The activity's onActivityResult hands this result to the plug-in.
        shadowOf(activity).receiveResult(login.intent, resultCode, result);
    }

    /**
     * A square, solid blue PNG of size by size pixels; 256 gives a picture that is kept, 1 one
     * that is not.
     */
    private static byte[] png(int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void loginIsKeptAndSavedAndLogoutClearsIt() {
        facebook.of_login();
        answerLogin(Activity.RESULT_OK);
        assertEquals(1, facebook.ii_login_state);
        // State 1 is logged in; the next test shows 3 after a cancel and 2 after a failure.
        assertEquals(1, facebook.of_is_logining());
        SharedPreferences saved = activity.getSharedPreferences("pub_config_1", Context.MODE_PRIVATE);
        assertEquals("TOKEN", saved.getString("facebook_current_token", ""));
        assertEquals("1001", saved.getString("facebook_current_user_id", ""));
        // A new activity reads the saved user id back from pub_config_1.
        assertEquals("1001", Robolectric.setupActivity(AppActivity.class)._facebook.is_user_id);

        facebook.of_logout();
        assertEquals(0, facebook.of_is_logining());
        // Logout writes empty strings rather than removing the keys, as a removed key would give
        // the null default here.
        assertEquals("", saved.getString("facebook_current_token", null));
        assertEquals("", saved.getString("facebook_current_user_id", null));
    }

    @Test
    public void cancelledOrFailedLoginGivesNoSession() {
        facebook.of_login();
        answerLogin(Activity.RESULT_CANCELED);
        assertEquals(3, facebook.ii_login_state);
        facebook.of_login();
        answerLogin(Activity.RESULT_FIRST_USER);
        assertEquals(2, facebook.ii_login_state);
        assertEquals(0, facebook.of_is_logining());
        assertEquals("", facebook.is_user_id);
    }

    @Test
    public void inviteLogsInFirstWhenNeeded() {
        facebook.of_invite();
        // Not logged in, invite first opens the login; cancelling it shows no dialog.
        answerLogin(Activity.RESULT_CANCELED);
        assertFalse(Waits.logged("GameRequestDialog", "show"));

        facebook.of_invite();
        answerLogin(Activity.RESULT_OK);
        assertTrue(Waits.logged("GameRequestDialog", "show Come play this level with me."));

        facebook.of_invite();
        // Already logged in, the third invite opens no login and shows the dialog at once, two
        // shows in all.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals(2, ShadowLog.getLogsForTag("GameRequestDialog").size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pictureIsDownloadedAfterLogin() throws Exception {
        picture = png(256);
        facebook.of_login();
        answerLogin(Activity.RESULT_OK);
        Waits.waitFor(() -> !facebook.of_get_user_pic().isEmpty());
        // Cached in the cache folder as facebook_, the user id and .png.
        String path = new File(activity.getCacheDir(), "facebook_1001.png").getPath();
        assertEquals(path, facebook.of_get_user_pic());
        byte[] saved = Files.readAllBytes(Paths.get(path));
        assertEquals(256, BitmapFactory.decodeByteArray(saved, 0, saved.length).getWidth());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tooSmallPictureIsNotReturned() throws Exception {
        picture = png(1);
        facebook.of_login();
        answerLogin(Activity.RESULT_OK);
        // Waits on the field, not the getter: the local path is set, but the getter gives "" for a
        // 1-pixel picture.
        Waits.waitFor(() -> !facebook.is_user_pic_path_local.isEmpty());
        assertEquals("", facebook.of_get_user_pic());
    }
}
