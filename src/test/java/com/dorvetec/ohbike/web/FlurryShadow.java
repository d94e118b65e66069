/*
 * Tests that list this shadow get every Flurry event in a static list instead of having it sent,
 * and they clear the list before comparing it.
 */
package com.dorvetec.ohbike.web;

import com.flurry.android.FlurryAgent;
import com.flurry.android.FlurryEventRecordStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Records what reaches Flurry: each event as "id" followed by its parameters. */
@Implements(FlurryAgent.class)
public class FlurryShadow
{
    public static final List<String> events = new ArrayList<>();

    @Implementation
    protected static FlurryEventRecordStatus logEvent(String id, Map<String, String> params)
    {
        // Map.toString formats the parameters, so "ride" with {from=map} becomes "ride{from=map}".
        events.add(id + params);
        return FlurryEventRecordStatus.kFlurryEventRecorded;
    }
}
