/*
 * Receives the outcome of a Twitter login: the session result on success, or the TwitterException
 * on failure.
 */
package com.dorvetec.ohbike.login;

import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public interface TwitterLoginCallback {

    void onTwitterSuccess(Result<TwitterSession> twitterSessionResult);

    void onTwitterFailed(TwitterException exception);
}
