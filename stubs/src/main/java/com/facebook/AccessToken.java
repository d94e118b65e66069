// Stand-in for the Facebook SDK's AccessToken (sign-in not available here): the token string a sign-in returned.
package com.facebook;

public class AccessToken {
    private final String token;

    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
