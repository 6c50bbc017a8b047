/*
 * Handles Facebook login, friend game-request invites and caching of the user's profile picture
 * for one Activity. The constructor starts the SDK, registers the callbacks and restores the saved
 * token, user id and picture fields from SharedPreferences "pub_config_1". A successful login
 * stores the token; of_login_succ_post then saves the user id, asks the Graph API for the picture
 * URL and downloads the picture on a background thread into the cache dir. Each change is
 * persisted through of_save_info. An invite asked for while logged out waits in
 * ib_need_invite_when_logined until onSuccess, and the host must forward onActivityResult so that
 * login callbacks arrive.
 */
package org.cocos2dx.help.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.widget.GameRequestDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import org.json.JSONObject;

public class PubFacebook
{
	/**
	 * These four strings are persisted together by of_save_info; "" means not known yet.
	 */
	public String is_token = "";
	public String is_user_id = "";
	public String is_user_pic_path_local = "";
	public String is_user_pic_server = "";

	Activity activity;

	GameRequestDialog requestDialog;
	CallbackManager callbackManager;

	public PubFacebook(Activity activity)
	{
		this.activity = activity;
		// The SDK is initialised before the CallbackManager and the dialog are created from it.
		FacebookSdk.sdkInitialize(this.activity);
		this.callbackManager = CallbackManager.Factory.create();
		this.requestDialog = new GameRequestDialog(this.activity);
		this.requestDialog.registerCallback(this.callbackManager, new FacebookCallback<GameRequestDialog.Result>()
        {
            @Override
            public void onSuccess(GameRequestDialog.Result result)
            {
            }
            
            @Override
            public void onCancel()
            {
            }
            
            @Override
            public void onError(FacebookException error)
            {
            }
         });
		
		// mCallBackManager and mCallBack are field initialisers, which run before this constructor
		// body, so both are non-null here.
		LoginManager.getInstance().registerCallback(mCallBackManager, mCallBack);
		AccessToken.refreshCurrentAccessTokenAsync();
		// Restores the last saved values, so of_get_user_pic can return a cached picture before
		// any new login.
		of_load_info();
	}

	/**
	 * Login results are routed here through mCallBackManager. Success records the token, fetches
	 * the user and picture, sets state 1 and runs a waiting invite; cancel (3) and error (2) drop
	 * the waiting invite.
	 */
	FacebookCallback<LoginResult> mCallBack = new FacebookCallback<LoginResult>()
	{

		@Override
		public void onSuccess(LoginResult loginResult)
		{
			Log.d("ori_ad_facebook","PubFacebook.onSuccess()");
			is_token = loginResult.getAccessToken().getToken();
			of_login_succ_post(loginResult);
			ii_login_state = 1;			
			if(ib_need_invite_when_logined)
			{
				ib_need_invite_when_logined = false;
				of_invite_do();
			}
		}

		@Override
		public void onCancel()
		{
			Log.d("ori_ad_facebook","PubFacebook.onCancel()");
			ii_login_state = 3;
			ib_need_invite_when_logined = false;
		}

		@Override
		public void onError(FacebookException e)
		{
			Log.d("ori_ad_facebook","PubFacebook.onError()");
			ii_login_state = 2;
			ib_need_invite_when_logined = false;
		}
	};

	public void of_login()
	{
		Log.d("ori_ad_facebook","PubFacebook.of_login()");
		LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "user_friends", "user_birthday","email"));
	}

	public void of_logout()
	{
		Log.d("ori_ad_facebook","PubFacebook.of_logout()");
		LoginManager.getInstance().logOut();
		ii_login_state = 0;
		is_token = "";
		is_user_id = "";
		is_user_pic_path_local = "";
		is_user_pic_server = "";
		of_save_info();
	}

	//获取当前登陆的FaceBook
	public int of_is_logining()
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null)
		{
			return 0;
		}
		if (token.isExpired())
		{
			return 0;
		}
		if (token.getUserId().length()<= 0)
		{
			return 0;
		}
		return 1;
	}

	/**
	 * Last login outcome: 0 logged out or not tried, 1 success, 2 error, 3 cancelled.
	 */
	int ii_login_state = 0;
	boolean ib_need_invite_when_logined = false;
	private CallbackManager mCallBackManager = CallbackManager.Factory.create();

	/**
	 * Only mCallBackManager gets the result, and that manager carries the login callback.
	 */
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{	
		mCallBackManager.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * When logged out, the invite is marked as waiting and a login starts; onSuccess then opens
	 * the dialog.
	 */
	public void of_invite()
	{
		Log.d("ori_ad_facebook","PubFacebook.of_invite()");
		if (of_is_logining() != 1)
		{
			ib_need_invite_when_logined = true;
			of_login();
		}
		else
		{
			of_invite_do();
		}
	}

	public void of_invite_do()
	{
		Log.d("ori_ad_facebook","PubFacebook.of_invite_do()");
		GameRequestContent content = new GameRequestContent.Builder()
		.setMessage("Come play this level with me.")
		.build();
		requestDialog.show(content);	
	}

	/**
	 * The download runs on a new thread; any failure is only printed, and the saved local path
	 * stays as it was.
	 */
	public void of_down_pic(final String as_user_id)
	{
		Runnable r = new Runnable()
		{
			public void run()
			{
				try
				{
					of_down_pic_do(as_user_id);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		};

		Thread t = new Thread(r);
		t.start();
	}

	/**
	 * Returns the cached path only if that file exists and is over 100 bytes, else "".
	 */
	public String of_get_user_pic()
	{
		try
		{
			String local_file = is_user_pic_path_local;
			File file = new File(local_file);
			if (file.exists() && file.isFile())
			{
				// files this small are not a usable picture
				if (file.length() > 100)
				{
					return local_file;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return "";
	}

	public void of_down_pic_do(String as_user_id) throws Exception
	{
		// No picture URL is known yet (e.g. ""), so there is nothing to fetch.
		if (is_user_pic_server.length() < 10)
		{
			return;
		}
		// One file per user id in the app cache dir; the path is stored only after the write
		// finishes.
		String filename = "facebook_" + as_user_id + ".png";
		String local_file = activity.getCacheDir().getPath() + "/" + filename;
		URL url = new URL(is_user_pic_server);
		HttpURLConnection httpURLConnection = (HttpURLConnection) url.openConnection();
		httpURLConnection.setConnectTimeout(3000);
		httpURLConnection.setDoInput(true);
		httpURLConnection.setUseCaches(false);
		try
		{
			InputStream inputStream = httpURLConnection.getInputStream();
			// decodeStream gives null for data that isn't an image; compress then throws, so the
			// local path is not updated.
			Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
			try (FileOutputStream fos = new FileOutputStream(local_file))
			{
				bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
				fos.flush();
			}
			inputStream.close();
		}
		finally
		{
			httpURLConnection.disconnect();
		}
		is_user_pic_path_local = local_file;
		of_save_info();
	}

	/**
	 * The login result is not read; the user id comes from the SDK's current token, and the id is
	 * saved before the picture request.
	 */
	public void of_login_succ_post(LoginResult loginResult)
	{
		AccessToken token = AccessToken.getCurrentAccessToken();
		if (token == null)
		{
			return;
		}
		if (token.isExpired())
		{
			return;
		}
		is_user_id = token.getUserId();
		if (is_user_id.length() <= 0)
		{
			return;
		}
		of_save_info();
		Bundle params = new Bundle();
		// With redirect false the Graph API answers with JSON holding data.url instead of the
		// image bytes.
		params.putBoolean("redirect", false);
		params.putString("height", "256");
		params.putString("type", "normal");
		params.putString("width", "256");
		
		GraphRequest graphRequest = new GraphRequest(AccessToken.getCurrentAccessToken(), "/" + is_user_id + "/picture", params, HttpMethod.GET, new GraphRequest.Callback()
		{
			@Override
			public void onCompleted(GraphResponse response)
			{
				if (response == null) { return; }
				if (response.getError() != null) { return; }
				JSONObject jsonObject = response.getJSONObject();
				if (jsonObject == null) { return; }
				try
				{
					// The URL must be set before of_down_pic, because the download thread reads
					// is_user_pic_server.
					is_user_pic_server = jsonObject.getJSONObject("data").getString("url");
					of_down_pic(is_user_id);
					of_save_info();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		});
		
		graphRequest.executeAsync();
	}

	/**
	 * commit writes synchronously, and it may run on the download thread.
	 */
	public void of_save_info()
	{
		SharedPreferences sp2 = activity.getSharedPreferences("pub_config_1", Context.MODE_PRIVATE);
		SharedPreferences.Editor sp2e = sp2.edit();// 获取编辑器
		sp2e.putString("facebook_current_token", this.is_token);
		sp2e.putString("facebook_current_user_id", this.is_user_id);
		sp2e.putString("facebook_current_user_pic_path_local", this.is_user_pic_path_local);
		sp2e.putString("facebook_current_user_pic_server", this.is_user_pic_server);
		sp2e.commit();// 提交修改
	}

	public void of_load_info()
	{
		SharedPreferences sp2 = activity.getSharedPreferences("pub_config_1", Context.MODE_PRIVATE);

		this.is_token = sp2.getString("facebook_current_token", "");
		this.is_user_id = sp2.getString("facebook_current_user_id", "");
		this.is_user_pic_path_local = sp2.getString("facebook_current_user_pic_path_local", "");
		this.is_user_pic_server = sp2.getString("facebook_current_user_pic_server", "");
	}
}
