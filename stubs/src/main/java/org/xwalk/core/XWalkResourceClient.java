// Stand-in for Crosswalk's XWalkResourceClient (renderer not available here): the web view's default client, so pages and links load inside the view.
package org.xwalk.core;

import android.webkit.WebViewClient;

public class XWalkResourceClient extends WebViewClient
{
    public XWalkResourceClient(XWalkView view)
    {
    }
}
