package com.dorvetec.ohbike.util;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;

public class FlurryUtil
{
    // Hands the event with its parameters to Flurry.
    public static void setLogEvent(String eventId, HashMap<String, String> params)
    {
        FlurryAgent.logEvent(eventId, params);
    }
}
