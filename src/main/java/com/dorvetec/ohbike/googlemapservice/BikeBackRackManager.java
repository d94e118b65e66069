/*
 * Tracks which map cells of 0.01 degrees have their GeoJSON layers shown, and which layers are
 * cached. getNeedAddRegionKeys turns the visible bounds into cell keys and returns the cells still
 * to add. The caller can then test fetched data with checkDataIsUseful and checkNeedShowOrNot,
 * store layers with setCache and setNowShowMarkerHashMap, and reuse them through getCacheData.
 * Keys are "south_west_north_east" integers in hundredths of a degree. Server bounds strings
 * convert to the same keys only because REGION_LENGTH times REGION_STEP is 1.
 */
package com.dorvetec.ohbike.googlemapservice;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.geojson.GeoJsonLayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public class BikeBackRackManager
{
    public static final int REGION_LENGTH = 100;
    private static final float REGION_STEP = 0.01f; //0.01

    /**
     * 用hashMap来存 当前地图下, 需要显示的Marker
     * 准备用两个HashMap来存
     */
    private HashMap<String, GeoJsonLayer> nowShowMarkerHashMap = new HashMap<>();
    /**
     * Null until the first getNeedAddRegionKeys call, which replaces it each time and returns this
     * same set object, so a caller's changes to the returned set affect checkDataIsUseful.
     */
    private HashSet<String>           sorAddRegionSet;
    /**
     * Never evicted here; clearAllMarkers leaves it intact, so layers stay available through
     * getCacheData after they are hidden.
     */
    private HashMap<String, GeoJsonLayer> cacheRegionMap = new HashMap<>();


    public BikeBackRackManager()
    {

    }

    /**
     * Returns the cells touched by the bounds that are not yet shown. As side effects, shown
     * layers outside the bounds are removed from the map and forgotten, and sorAddRegionSet is
     * rebuilt for checkDataIsUseful. The four corners' cells and every cell between them are
     * collected.
     */
    public HashSet<String> getNeedAddRegionKeys(LatLngBounds bounds)
    {
        ArrayList<String> needAddRegionKey = new ArrayList<>();

        LatLng southWest = bounds.southwest;
        LatLng northEast = bounds.northeast;
        LatLng northWest = new LatLng(northEast.latitude, southWest.longitude);
        LatLng southEast = new LatLng(southWest.latitude, northEast.longitude);

        sorAddRegionSet = new HashSet<>();
        sorAddRegionSet.add(getRegionKeyWithLatLng(southWest));
        sorAddRegionSet.add(getRegionKeyWithLatLng(northEast));
        sorAddRegionSet.add(getRegionKeyWithLatLng(northWest));
        sorAddRegionSet.add(getRegionKeyWithLatLng(southEast));
        // Half-cell steps from the south-west corner, the last held at the north-east edge, reach
        // every cell in between.
        for (double lat = southWest.latitude; lat < northEast.latitude + REGION_STEP / 2; lat += REGION_STEP / 2)
        {
            for (double lng = southWest.longitude; lng < northEast.longitude + REGION_STEP / 2; lng += REGION_STEP / 2)
            {
                sorAddRegionSet.add(getRegionKeyWithLatLng(new LatLng(Math.min(lat, northEast.latitude), Math.min(lng, northEast.longitude))));
            }
        }



        //得到要增加的点(已经存在的不需要增加)
        //已经存在的点removeFormMap
        ArrayList<String> needRemoveKeyList = new ArrayList<>();

        //TODO: 这个hashMap需要在bounds变化的时候修改
        for (Map. Entry<String, GeoJsonLayer> data : nowShowMarkerHashMap.entrySet())
        {
            // Keys are only collected here and removed after the loop, since removing from the map
            // during entrySet iteration would throw ConcurrentModificationException.
            if(!sorAddRegionSet.contains(data.getKey()))
            {
                needRemoveKeyList.add(data.getKey());
                GeoJsonLayer geoJsonLayer = data.getValue();
                geoJsonLayer.removeLayerFromMap();
            }
            else
            {
                sorAddRegionSet.remove(data.getKey());
            }
        }

        for (String needRemoveKey : needRemoveKeyList)
        {
            nowShowMarkerHashMap.remove(needRemoveKey);
        }

        return sorAddRegionSet;
    }

    /**
     * Truncates latitude and longitude divided by 0.01 to ints, then shifts zero and negative
     * indexes down by one. E.g. latitude 22.345 gives index 2234 and the span 2234 to 2235; -0.015
     * truncates to -1, then becomes -2, the cell from -0.02 to -0.01.
     */
    private String getRegionKeyWithLatLng(LatLng location)
    {
        int southWestLat = calSouthWestLocation((int) (location.latitude / REGION_STEP), 1);
        int southWestLng = calSouthWestLocation((int) (location.longitude / REGION_STEP), 1);

        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf(southWestLat)).append("_")
                .append(String.valueOf(southWestLng)).append("_")
                .append(String.valueOf(southWestLat + 1)).append("_")
                .append(String.valueOf(southWestLng + 1));

        return sb.toString();
    }

    private int calSouthWestLocation(int nowLocation, int step)
    {
        return nowLocation > 0 ? nowLocation * step : nowLocation * step - step;
    }



    private String getKeyWithBounds(LatLngBounds bounds)
    {
        StringBuffer sb = new StringBuffer();
        sb.append(String.valueOf((int)(bounds.southwest.latitude * REGION_LENGTH))).append("_")
                  .append(String.valueOf((int)(bounds.southwest.longitude * REGION_LENGTH))).append("_")
                  .append(String.valueOf((int)(bounds.northeast.latitude * REGION_LENGTH))).append("_")
                  .append(String.valueOf((int)(bounds.northeast.longitude * REGION_LENGTH)));

        return sb.toString();
    }

    /**
     * Turns a cell key back into "lat,lng;lat,lng" degrees by dividing each part by REGION_LENGTH;
     * "2234_11398_2235_11399" gives "22.34,113.98;22.35,113.99".
     */
    public static String getRequestKey(String key)
    {
        String[] locationArr = key.split("_");
        StringBuffer sb = new StringBuffer();

        sb.append(String.valueOf(Float.valueOf(locationArr[0]) / REGION_LENGTH)).append(",")
                .append(String.valueOf(Float.valueOf(locationArr[1]) / REGION_LENGTH)).append(";")
                .append(String.valueOf(Float.valueOf(locationArr[2]) / REGION_LENGTH)).append(",")
                .append(String.valueOf(Float.valueOf(locationArr[3]) / REGION_LENGTH));

        return sb.toString();
    }

    /**
     * Returns null when the cell has never been cached.
     */
    public GeoJsonLayer getCacheData(String key)
    {
        if(cacheRegionMap.containsKey(key))
        {
            return cacheRegionMap.get(key);
        }

        return null;
    }

    /**
     * Hides and forgets every shown layer but keeps cacheRegionMap, so getCacheData still returns
     * those layers.
     */
    public void clearAllMarkers()
    {
        for (Map.Entry<String, GeoJsonLayer> data : nowShowMarkerHashMap.entrySet())
        {
            GeoJsonLayer geoJsonLayer = data.getValue();
            geoJsonLayer.removeLayerFromMap();
        }
        nowShowMarkerHashMap.clear();
    }

    /**
     * Accepts either a cell key (contains "_") or a "lat,lng;lat,lng" string; requires
     * getNeedAddRegionKeys to have run, since sorAddRegionSet is null before that.
     */
    public boolean checkDataIsUseful(String  bounds)
    {
        String key;
        if(bounds.contains("_"))
        {
            key = bounds;
        }
        else
        {
            key = convertBoundsToKey(bounds);
        }
        if(sorAddRegionSet.contains(key))
        {
            return true;
        }

        return false;
    }

    /**
     * Multiplies each degree value by REGION_LENGTH and truncates toward zero, e.g.
     * "22.25,114.5;..." starts "2225_11450_". The input needs one ';' and a ',' in each half, or
     * the array indexing throws.
     */
    public static String convertBoundsToKey(String bounds)
    {
        String[] locationArr = bounds.split(";");
        StringBuffer sb = new StringBuffer();

        String[] southWestArr   = locationArr[0].split(",");
        String[] northEastArr   = locationArr[1].split(",");
        sb.append(String.valueOf((int)(Float.valueOf(southWestArr[0]) * REGION_LENGTH))).append("_")
                .append(String.valueOf((int)(Float.valueOf(southWestArr[1]) * REGION_LENGTH))).append("_")
                .append(String.valueOf((int)(Float.valueOf(northEastArr[0]) * REGION_LENGTH))).append("_")
                .append(String.valueOf((int)(Float.valueOf(northEastArr[1]) * REGION_LENGTH)));

        return sb.toString();
    }

    /**
     * True when no layer is shown for the cell yet; keys are handled the same way as in
     * checkDataIsUseful.
     */
    public boolean checkNeedShowOrNot(String bounds)
    {
        String key;
        if(bounds.contains("_"))
        {
            key = bounds;
        }
        else
        {
            key = convertBoundsToKey(bounds);
        }

        if(!nowShowMarkerHashMap.containsKey(key))
        {
            return true;
        }

        return false;
    }

    /**
     * The first layer stored for a key wins; later calls with the same key are ignored.
     */
    public void setCache(String bounds, GeoJsonLayer data)
    {
        String key;
        if(bounds.contains("_"))
        {
            key = bounds;
        }
        else
        {
            key = convertBoundsToKey(bounds);
        }


        if(!cacheRegionMap.containsKey(key))
        {
            cacheRegionMap.put(key, data);
        }
    }

    /**
     * Unlike setCache, no bounds-string conversion happens here, so only cell-form keys match what
     * getNeedAddRegionKeys compares; an existing key keeps its first layer.
     */
    public void setNowShowMarkerHashMap(String key, GeoJsonLayer data)
    {
        if(!nowShowMarkerHashMap.containsKey(key))
        {
            nowShowMarkerHashMap.put(key, data);
        }
    }

}
