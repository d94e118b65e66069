// Stand-in for Twitter Kit's TwitterAuthClient (sign-in not available here): starts the stand-in OAuthActivity for a result; that result makes the session (kept by TwitterCore) or a failure.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterAuthClient {
    private static final int REQUEST_CODE = 2102;
    private Callback<TwitterSession> pending;

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /**
     * No Twitter server is contacted in this stub: the session comes only from the token or error
     * extra that OAuthActivity returns, unlike Twitter Kit, which runs a real sign-in.
     */
    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        pending = callback;
        activity.startActivityForResult(new Intent(activity, OAuthActivity.class), REQUEST_CODE);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Callback<TwitterSession> callback = pending;
        if (requestCode != REQUEST_CODE || callback == null) {
            return;
        }
        pending = null;
        String error = data == null ? null : data.getStringExtra(OAuthActivity.EXTRA_ERROR);
        String token = data == null ? null : data.getStringExtra(OAuthActivity.EXTRA_AUTH_TOKEN);
        if (error != null) {
            callback.failure(new TwitterException(error));
        } else if (resultCode == Activity.RESULT_OK && token != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(token));
            TwitterCore.getInstance().getSessionManager().setActiveSession(session);
            callback.success(new Result<>(session));
        } else {
            callback.failure(new TwitterException(resultCode == Activity.RESULT_CANCELED ? "Sign-in was cancelled" : "Sign-in returned no token"));
        }
    }
}
