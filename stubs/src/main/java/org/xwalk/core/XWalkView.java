// Stand-in for Crosswalk's XWalkView (its web renderer is not available here): a plain android.webkit.WebView with the members the app calls.
package org.xwalk.core;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class XWalkView extends WebView
{
    private boolean zOrderOnTop;

    public XWalkView(Context context)
    {
        super(context);
        getSettings().setJavaScriptEnabled(true);
    }

    public XWalkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
    }

    // Loads the url, or the given content with the url as its base when content is not null.
    public void load(String url, String content)
    {
        if (content == null)
        {
            loadUrl(url);
        }
        else
        {
            loadDataWithBaseURL(url, content, "text/html", "UTF-8", null);
        }
    }

    public void setUIClient(XWalkUIClient client)
    {
        setWebChromeClient(client);
    }

    public void setResourceClient(XWalkResourceClient client)
    {
        setWebViewClient(client);
    }

    // Like a renderer, the view takes the size and frame its parent gives it and each touch that reaches it.
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
    {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(getDefaultSize(getMeasuredWidth(), widthMeasureSpec), getDefaultSize(getMeasuredHeight(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        setLeft(l);
        setTop(t);
        setRight(r);
        setBottom(b);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        super.onTouchEvent(event);
        return true;
    }

    // A WebView draws in the window's own surface, so the flag is only kept.
    public void setZOrderOnTop(boolean onTop)
    {
        zOrderOnTop = onTop;
    }
}
