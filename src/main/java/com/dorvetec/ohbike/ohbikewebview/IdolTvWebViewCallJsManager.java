package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.content.Context;

import org.xwalk.core.XWalkView;

public class IdolTvWebViewCallJsManager
{
    /**
     * Runs functionName('p1','p2',...) on the page, on the UI thread. Each parameter is a quoted
     * JavaScript string with backslash, quote, newline and carriage return escaped (Base64.DEFAULT
     * text carries newlines); a null parameter is passed as JavaScript null.
     */
    public static void CallJavascript(Context context, final XWalkView view, String functionName, String[] params)
    {
        StringBuilder script = new StringBuilder(functionName).append('(');
        for (int i = 0; i < params.length; i++)
        {
            if (i > 0)
            {
                script.append(',');
            }
            if (params[i] == null)
            {
                script.append("null");
            }
            else
            {
                script.append('\'').append(params[i].replace("\\", "\\\\").replace("'", "\\'")
                        .replace("\n", "\\n").replace("\r", "\\r")).append('\'');
            }
        }
        final String js = script.append(')').toString();
        Runnable run = new Runnable()
        {
            @Override
            public void run()
            {
                view.evaluateJavascript(js, null);
            }
        };
        if (context instanceof Activity)
        {
            ((Activity) context).runOnUiThread(run);
        }
        else
        {
            view.post(run);
        }
    }
}
