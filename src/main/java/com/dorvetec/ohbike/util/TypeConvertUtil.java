package com.dorvetec.ohbike.util;

import com.loopj.android.http.RequestParams;

import java.util.Iterator;

import org.json.JSONObject;

public class TypeConvertUtil
{
    /**
     * Turns each key of the JSON object into a form field, its value written as a string.
     */
    public static RequestParams sConvertJsonObjectToRequestParams(JSONObject data)
    {
        RequestParams params = new RequestParams();
        Iterator<String> keys = data.keys();
        while (keys.hasNext())
        {
            String key = keys.next();
            params.put(key, data.optString(key));
        }
        return params;
    }
}
