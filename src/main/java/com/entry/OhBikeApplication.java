/*
 * Registers a Umeng push handler when the application starts. The handler forwards each custom
 * message's payload to the PushCallback currently set on the application.
 */
package com.entry;

import android.app.Application;
import android.content.Context;

import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

public class OhBikeApplication extends Application
{
    /**
     * The main scene sets itself here; custom push messages are handed to it.
     */
    public PushCallback pushCallback;

    @Override
    public void onCreate()
    {
        super.onCreate();
        PushAgent.getInstance(this).setMessageHandler(new UmengMessageHandler()
        {
            @Override
            public void dealWithCustomMessage(Context context, UMessage msg)
            {
                // Messages that arrive before a scene sets the callback, or after it is cleared,
                // are dropped without any record.
                if (pushCallback != null)
                {
                    pushCallback.onPushCustomSuccess(msg.custom);
                }
            }
        });
    }
}
