package com.dorvetec.ohbike;

import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Robolectric's web view keeps only the last script; this one keeps every script the app runs on the page. */
@Implements(WebView.class)
public class PageShadow extends ShadowWebView
{
    public static final List<String> scripts = Collections.synchronizedList(new ArrayList<String>());

    @Implementation
    @Override
    protected void evaluateJavascript(String script, ValueCallback<String> callback)
    {
        scripts.add(script);
        super.evaluateJavascript(script, callback);
    }
}
