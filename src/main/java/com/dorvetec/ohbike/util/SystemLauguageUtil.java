package com.dorvetec.ohbike.util;

import com.dorvetec.ohbike.data.NetworkAdressEnv;

import java.util.Locale;

public class SystemLauguageUtil
{
    /**
     * The page's language: Chinese for a Chinese system language, else English.
     */
    public static String getCurrentLauguage()
    {
        if ("zh".equals(Locale.getDefault().getLanguage()))
        {
            return NetworkAdressEnv.HTML5_LANGUAGE_TYPE_CN;
        }
        return NetworkAdressEnv.HTML5_LANGUAGE_TYPE_EN;
    }
}
