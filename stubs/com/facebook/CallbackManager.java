package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

/**
 * Stand-in for Facebook's callback manager: it turns the login screen's result into the login
 * callback. A result of OK with "access_token", "user_id" and "expires" (milliseconds) extras makes
 * that token current and succeeds; cancelled cancels; anything else is an error.
 */
public class CallbackManager {

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }

    private FacebookCallback<LoginResult> loginCallback;

    public void setLoginCallback(FacebookCallback<LoginResult> loginCallback) {
        this.loginCallback = loginCallback;
    }

    /**
     * The request code is ignored and true is always returned, whereas the SDK dispatches by
     * request code and returns false when nothing is registered for it.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_CANCELED) {
            loginCallback.onCancel();
        } else if (resultCode == Activity.RESULT_OK && data != null
                && data.hasExtra("access_token") && data.hasExtra("user_id")) {
            AccessToken token = new AccessToken(data.getStringExtra("access_token"),
                    data.getStringExtra("user_id"), data.getLongExtra("expires", 0));
            AccessToken.setCurrentAccessToken(token);
            loginCallback.onSuccess(new LoginResult(token));
        } else {
            loginCallback.onError(new FacebookException("login failed"));
        }
        return true;
    }
}
