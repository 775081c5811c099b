// Stand-in for the Facebook Android SDK (com.facebook.login.widget.LoginButton): a plain Button.
// A tap signs in the one account described by the setting file <app files dir>/facebook_account.json
// (the Graph "me" fields: id, email, first_name, last_name, age_range, gender, timezone, ...):
// it becomes the current AccessToken and the callback gets onSuccess. With no such file the
// callback gets onCancel; an unreadable file, or one without "id", gives onError.
package com.facebook.login.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoginButton extends Button {

    public static final String ACCOUNT_FILE = "facebook_account.json";

    private FacebookCallback<LoginResult> callback;

    public LoginButton(Context context) {
        this(context, null);
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                logIn();
            }
        });
    }

    /**
     * Permissions are ignored, unlike the SDK's button, which requests them at sign-in; the fields
     * come only from the setting file.
     */
    public void setReadPermissions(String... permissions) {
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        // The manager is ignored and the callback runs straight from the tap, while the SDK
        // delivers results through CallbackManager.onActivityResult.
        this.callback = callback;
    }

    private void logIn() {
        if (callback == null) {
            return;
        }
        File file = new File(getContext().getFilesDir(), ACCOUNT_FILE);
        if (!file.exists()) {
            callback.onCancel();
            return;
        }
        AccessToken token;
        try {
            JSONObject account = new JSONObject(read(file));
            token = new AccessToken(account.getString("id"), account);
        } catch (IOException | JSONException e) {
            callback.onError(new FacebookException("Cannot read " + file, e));
            return;
        }
        AccessToken.setCurrentAccessToken(token);
        callback.onSuccess(new LoginResult(token));
    }

    private static String read(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
