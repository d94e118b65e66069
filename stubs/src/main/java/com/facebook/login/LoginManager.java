// Stand-in for the Facebook SDK's LoginManager (sign-in not available here): starts the stand-in FacebookActivity for a result and turns that result into success, cancel or error; keeps the current token.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

public class LoginManager {
    public static final int REQUEST_CODE = 2101;
    private static LoginManager instance;
    private AccessToken currentAccessToken;

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    public AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        callbackManager.registerHandler(REQUEST_CODE, new CallbackManager.ResultHandler() {
            @Override
            public void onActivityResult(int resultCode, Intent data) {
                String error = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ERROR);
                String token = data == null ? null : data.getStringExtra(FacebookActivity.EXTRA_ACCESS_TOKEN);
                if (error != null) {
                    callback.onError(new FacebookException(error));
                } else if (resultCode == Activity.RESULT_OK && token != null) {
                    currentAccessToken = new AccessToken(token);
                    callback.onSuccess(new LoginResult(currentAccessToken));
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    callback.onCancel();
                } else {
                    callback.onError(new FacebookException("Sign-in returned no access token"));
                }
            }
        });
    }

    /**
     * This stub ignores the permissions argument, unlike the Facebook SDK, which asks the user to
     * grant those read permissions.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class), REQUEST_CODE);
    }

    /**
     * This stub only forgets its own token, unlike the SDK, which also clears the shared current
     * access token and profile.
     */
    public void logOut() {
        currentAccessToken = null;
    }
}
