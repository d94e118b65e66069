package com.dorvetec.ohbike.util;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * Decodes an encoded polyline (the Directions service's overview_polyline.points): each value is
 * the difference from the previous point in 1e-5 degrees, zig-zag signed, sent in 5-bit groups
 * plus 63, lowest group first, 0x20 marking that another group follows.
 */
public class GoogleMapOverviewPolylineEncoder
{
    public static List<LatLng> decodeOverviewPolyline(String encoded)
    {
        List<LatLng> points = new ArrayList<>();
        int index = 0;
        int lat = 0;
        int lng = 0;
        while (index < encoded.length())
        {
            int[] delta = new int[2];
            for (int i = 0; i < 2; i++)
            {
                int shift = 0;
                int result = 0;
                int b;
                do
                {
                    b = encoded.charAt(index++) - 63;
                    result |= (b & 0x1f) << shift;
                    shift += 5;
                } while (b >= 0x20);
                delta[i] = (result & 1) != 0 ? ~(result >> 1) : (result >> 1);
            }
            lat += delta[0];
            lng += delta[1];
            points.add(new LatLng(lat / 1e5, lng / 1e5));
        }
        return points;
    }
}
