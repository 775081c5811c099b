// Stand-in for the Facebook Android SDK (com.facebook.GraphRequest): the "me" request answers,
// on the main thread, with the signed-in account's profile limited to the requested "fields"
// (id and name when none are asked for), or with null when no one is signed in.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        final JSONObject me = accessToken == null ? null : me();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The response is always empty, even when object is null; the SDK's GraphResponse
                // carries a request's error, and this one carries nothing.
                callback.onCompleted(me, new GraphResponse());
            }
        });
    }

    private JSONObject me() {
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                field = field.trim();
                if (accessToken.profile.has(field)) {
                    me.put(field, accessToken.profile.get(field));
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return me;
    }
}
