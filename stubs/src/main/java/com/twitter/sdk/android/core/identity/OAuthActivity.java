// Stand-in for Twitter Kit's OAuthActivity (sign-in not available here): a plain sign-in screen; its result (token or error extra) decides the login.
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class OAuthActivity extends Activity {
    public static final String EXTRA_AUTH_TOKEN = "com.twitter.auth_token";
    public static final String EXTRA_ERROR = "com.twitter.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Twitter sign-in");
        setContentView(text);
    }
}
