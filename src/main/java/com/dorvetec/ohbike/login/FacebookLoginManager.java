/*
 * beginLogin registers the given callback on this instance's CallbackManager and starts a
 * read-permission login for profile and email. The activity must pass its onActivityResult to
 * setOnActivityResult so the manager can deliver the login result to that callback.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.util.Arrays;

// isLogin stays true from beginLogin until the activity's callback resets it.
public class FacebookLoginManager
{
    public boolean isLogin;
    private Activity mActivity;
    private CallbackManager callbackManager;

    public FacebookLoginManager(Activity activity)
    {
        mActivity = activity;
        // Results reach only callbacks registered on this manager, which is why beginLogin
        // registers here.
        callbackManager = CallbackManager.Factory.create();
    }

    public void beginLogin(FacebookCallback<LoginResult> callback)
    {
        LoginManager.getInstance().registerCallback(callbackManager, callback);
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
        isLogin = true;
    }

    public void setOnActivityResult(int requestCode, int resultCode, Intent data)
    {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    public void logout()
    {
        LoginManager.getInstance().logOut();
    }
}
