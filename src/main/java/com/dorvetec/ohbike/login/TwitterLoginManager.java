/*
 * Runs Twitter sign-in through one TwitterAuthClient. logIn starts authorization, and its success
 * or failure goes straight to the activity's onTwitterSuccess or onTwitterFailed. The activity
 * must forward its onActivityResult here so the client can finish the flow. logOut clears the
 * active session.
 */
package com.dorvetec.ohbike.login;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;

// The activity is also the TwitterLoginCallback; isLogin stays true until that callback resets it.
public class TwitterLoginManager
{
    public TwitterAuthClient authClient;
    public boolean isLogin;
    private Activity mActivity;
    private TwitterLoginCallback mCallback;

    public TwitterLoginManager(Activity activity)
    {
        mActivity = activity;
        // Throws ClassCastException unless the activity implements TwitterLoginCallback, so only
        // such activities can build this manager.
        mCallback = (TwitterLoginCallback) activity;
        authClient = new TwitterAuthClient();
    }

    public void logIn()
    {
        isLogin = true;
        authClient.authorize(mActivity, new Callback<TwitterSession>()
        {
            @Override
            public void success(Result<TwitterSession> result)
            {
                mCallback.onTwitterSuccess(result);
            }

            @Override
            public void failure(TwitterException exception)
            {
                mCallback.onTwitterFailed(exception);
            }
        });
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        authClient.onActivityResult(requestCode, resultCode, data);
    }

    public void logOut()
    {
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }
}
