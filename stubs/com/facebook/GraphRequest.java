package com.facebook;

import android.net.Uri;
import android.os.Bundle;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Stand-in for Facebook's Graph request: an HTTP request of the path, its parameters and the token,
 * sent to the Graph address that the system property "facebook.graph" sets.
 */
public class GraphRequest {

    public interface Callback {
        void onCompleted(GraphResponse response);
    }

    private final AccessToken accessToken;
    private final String graphPath;
    private final Bundle parameters;
    private final HttpMethod httpMethod;
    private final Callback callback;

    public GraphRequest(AccessToken accessToken, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
        this.accessToken = accessToken;
        this.graphPath = graphPath;
        this.parameters = parameters;
        this.httpMethod = httpMethod;
        this.callback = callback;
    }

    /**
     * The callback runs on this new background thread, whereas the SDK's executeAsync delivers it
     * on the main thread.
     */
    public void executeAsync() {
        new Thread(() -> callback.onCompleted(execute())).start();
    }

    private GraphResponse execute() {
        try {
            Uri.Builder uri = Uri.parse(System.getProperty("facebook.graph", "https://graph.facebook.com") + graphPath).buildUpon();
            for (String key : parameters.keySet()) {
                uri.appendQueryParameter(key, String.valueOf(parameters.get(key)));
            }
            uri.appendQueryParameter("access_token", accessToken.getToken());
            HttpURLConnection connection = (HttpURLConnection) new URL(uri.build().toString()).openConnection();
            connection.setRequestMethod(httpMethod.name());
            try (InputStream in = connection.getInputStream()) {
                return new GraphResponse(new JSONObject(new String(in.readAllBytes(), "UTF-8")), null);
            }
        } catch (Exception e) {
            return new GraphResponse(null, new FacebookException(e.toString()));
        }
    }
}
