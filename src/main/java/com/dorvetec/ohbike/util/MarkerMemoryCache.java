package com.dorvetec.ohbike.util;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.google.android.gms.maps.model.BitmapDescriptor;

import java.util.HashMap;

/**
 * Marker images shared by the whole process: decoded and scaled bitmaps in an LruCache sized to an
 * eighth of the heap, and the marker descriptors made from them, both by key.
 */
public class MarkerMemoryCache
{
    private static final LruCache<String, Bitmap> mBitmapCache = new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 1024 / 8))
    {
        @Override
        protected int sizeOf(String key, Bitmap bitmap)
        {
            return bitmap.getByteCount() / 1024;
        }
    };
    private static final HashMap<String, BitmapDescriptor> mDescriptorMap = new HashMap<>();

    public static Bitmap getBitmapFromMemCache(String key)
    {
        return mBitmapCache.get(key);
    }

    public static void addBitmapToMemoryCache(String key, Bitmap bitmap)
    {
        if(getBitmapFromMemCache(key) == null)
        {
            mBitmapCache.put(key, bitmap);
        }
    }

    public static synchronized BitmapDescriptor get(String key)
    {
        return mDescriptorMap.get(key);
    }

    public static synchronized void put(String key, BitmapDescriptor descriptor)
    {
        mDescriptorMap.put(key, descriptor);
    }
}
