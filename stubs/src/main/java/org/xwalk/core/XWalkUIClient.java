// Stand-in for Crosswalk's XWalkUIClient (renderer not available here): the web view's default chrome client (page dialogs, titles).
package org.xwalk.core;

import android.webkit.WebChromeClient;

public class XWalkUIClient extends WebChromeClient
{
    public XWalkUIClient(XWalkView view)
    {
    }
}
