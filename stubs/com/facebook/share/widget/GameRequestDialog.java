package com.facebook.share.widget;

import android.app.Activity;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.model.GameRequestContent;

/**
 * Stand-in for Facebook's game request dialog; the request service is not rebuilt, so showing a
 * request logs its message and nothing answers the callback.
 */
public class GameRequestDialog {

    public static class Result {
    }

    public GameRequestDialog(Activity activity) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
    }

    public void show(GameRequestContent content) {
        Log.d("GameRequestDialog", "show " + content.getMessage());
    }
}
