// Stand-in for Twitter Kit's TwitterAuthToken (sign-in not available here): the token string a sign-in returned.
package com.twitter.sdk.android.core;

public class TwitterAuthToken {
    public final String token;

    public TwitterAuthToken(String token) {
        this.token = token;
    }
}
