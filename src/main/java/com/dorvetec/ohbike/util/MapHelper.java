/*
 * Builds Google Maps overlay options from a JSON array of latitude/longitude objects: drawGeofence
 * gives a translucent polygon with no stroke, and drawDashLine gives a dashed outline in the same
 * hue. Both walk the array in order through getLatLng, so a point missing either key, or holding a
 * non-numeric value, throws JSONException.
 */
package com.dorvetec.ohbike.util;

import android.content.Context;

import com.google.android.gms.maps.model.Dash;
import com.google.android.gms.maps.model.Gap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PatternItem;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;

/**
 * Draws a geofence from its points, each {"latitude":..,"longitude":..}: a filled area, and a
 * dashed outline closed back to the first point. Sizes are in dp, scaled by the screen density.
 */
public class MapHelper
{
    /**
     * The same blue as the line colour, with alpha 0x33 (about 20% opaque), so the map stays
     * visible under the area.
     */
    private static final int GEOFENCE_FILL_COLOR = 0x3300A0E9;
    private static final int GEOFENCE_LINE_COLOR = 0xFF00A0E9;

    public static PolygonOptions drawGeofence(Context context, JSONArray bounds) throws JSONException
    {
        // Stroke width 0 leaves the polygon with no border, because the dashed polyline draws the
        // border instead.
        PolygonOptions polygonOptions = new PolygonOptions().fillColor(GEOFENCE_FILL_COLOR).strokeWidth(0);
        for (int i = 0; i < bounds.length(); i++)
        {
            polygonOptions.add(getLatLng(bounds.getJSONObject(i)));
        }
        return polygonOptions;
    }

    public static PolylineOptions drawDashLine(Context context, JSONArray bounds) throws JSONException
    {
        float density = context.getResources().getDisplayMetrics().density;
        // With a density of 2.0 this gives a 4 px line of 20 px dashes separated by 12 px gaps.
        PolylineOptions polylineOptions = new PolylineOptions().color(GEOFENCE_LINE_COLOR).width(2 * density)
                .pattern(Arrays.<PatternItem>asList(new Dash(10 * density), new Gap(6 * density)));
        for (int i = 0; i < bounds.length(); i++)
        {
            polylineOptions.add(getLatLng(bounds.getJSONObject(i)));
        }
        // Repeating point 0 closes the ring, because a polyline is not closed on its own. The
        // guard keeps an empty array from throwing on index 0.
        if (bounds.length() > 0)
        {
            polylineOptions.add(getLatLng(bounds.getJSONObject(0)));
        }
        return polylineOptions;
    }

    private static LatLng getLatLng(JSONObject point) throws JSONException
    {
        return new LatLng(point.getDouble("latitude"), point.getDouble("longitude"));
    }
}
