/*
 * Starts the game's Java plug-ins and passes activity events on to them. onCreate first fills
 * DreamPub's static activity and PubAdjust fields, starts the ads through AvidlyInterface, then
 * keeps the Google Play pay and Facebook objects. onResume goes on to the pay object and
 * onActivityResult to the Facebook one, so neither may arrive before onCreate has run.
 */
package org.cocos2dx.cpp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import org.cocos2dx.help.plugin.AvidlyInterface;
import org.cocos2dx.help.plugin.DreamPub;
import org.cocos2dx.help.plugin.PubAdjust;
import org.cocos2dx.help.plugin.PubFacebook;
import org.cocos2dx.help.plugin.PubPayGooglePlay;

/**
 * The game's activity, which starts the Java plug-ins. The engine's own activity and the game's
 * native side are not part of this source: buyItemOk and buyItemFail log what they hand to it.
 */
public class AppActivity extends Activity {

    public PubPayGooglePlay _pay;
    public PubFacebook _facebook;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DreamPub._activity = this;
        DreamPub._adjust = new PubAdjust(this);
        AvidlyInterface.initad(this);
        _pay = new PubPayGooglePlay(this);
        _facebook = new PubFacebook(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        _pay.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        _facebook.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * as_good_id is the SKU of a paid item, or VIDEO_PLAY_SUCC or VIDEO_PLAY_CANCEL after a
     * rewarded video, as the tests check.
     */
    public static void buyItemOk(String as_good_id) {
        Log.d("AppActivity", "buyItemOk " + as_good_id);
    }

    public static void buyItemFail() {
        Log.d("AppActivity", "buyItemFail");
    }
}
