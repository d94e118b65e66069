// Stand-in for the Facebook SDK's FacebookActivity (sign-in not available here): a plain sign-in screen; its result (token or error extra) decides the login.
package com.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

public class FacebookActivity extends Activity {
    public static final String EXTRA_ACCESS_TOKEN = "com.facebook.access_token";
    public static final String EXTRA_ERROR = "com.facebook.error";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText("Facebook sign-in");
        setContentView(text);
    }
}
