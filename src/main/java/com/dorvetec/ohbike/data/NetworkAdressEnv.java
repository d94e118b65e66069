/*
 * Holds app-wide network and mode settings as statics: fixed codes for the server environment,
 * coordinate system and login type, and mutable endpoint fields that InitEnv fills in. InitEnv
 * reads envStates and overwrites, in one step, the socket address and port, the HTTP and upload
 * bases, the avatar prefix and the VTC id and key. Until it runs, HTTP_IP_ADDRESS,
 * UPLOAD_IMAGE_ADDRESS, AVATAR_SERVER_ADDRESS and the VTC fields stay empty, so it must be called
 * before any of them are read.
 */
package com.dorvetec.ohbike.data;

import com.dorvetec.ohbike.util.SystemLauguageUtil;

public class NetworkAdressEnv
{
    //环境地址
    public static final int ENV_LOCAL           = 0; //本地
    public static final int ENV_LIVE_ON_13      = 1; //线上1.3服务器
    public static final int ENV_LIVE_ON_131     = 2; //线上1.31服务器
    public static final String HTML5_LANGUAGE_TYPE_CN="zh-CN";
    public static final String HTML5_LANGUAGE_TYPE_EN="en-US";
    
    //定位类型
    public static final int LOCATION_TYPE_WGS84  = 1; //原始坐标(GPS硬件提供的坐标系)
    public static final int LOCATION_TYPE_GCJ02  = 2; //谷歌地图
    public static final int LOCATION_TYPE_BD09   = 3; //百度地图
    public static final int NOW_MAP_LOCATION_TYPE= LOCATION_TYPE_WGS84; //现在地图用的类型
    
    //登陆类型
    public static final int LOGIN_TYPE_PHONE = 0;
    public static final int LOGIN_TYPE_EMAIL = 1;

    //线上环境
    public static int FINISH_PAGE_LOAD_ENV;
    //在本地还是线上的调试
    
    public static String SOCKET_ADDRESS = "192.168.0.190";
    public static int SOCKET_PORT = 8282;
    public static String HTTP_IP_ADDRESS = "";
    public static String UPLOAD_IMAGE_ADDRESS = "";

    /**
     * Picks which case InitEnv applies; changing it later has no effect on the endpoint fields
     * until InitEnv is called again.
     */
    public static int  envStates = ENV_LIVE_ON_13;
    public static String AVATAR_SERVER_ADDRESS = "";

    public static String VTC_PRIVATE_ID = "";
    public static String VTC_PRIVATE_KEY = "";
    public static int loginType = LOGIN_TYPE_EMAIL;
    /**
     * Evaluated once when the class is loaded, so a later change of system language is not picked
     * up unless this field is reassigned.
     */
    public static String h5LanguageType = SystemLauguageUtil.getCurrentLauguage();
    public static String SAAS_VERSION_URL="https://saas-api.example/v1/";



    /**
     * Each case writes every endpoint field, so calling this again after changing envStates fully
     * switches environments; FINISH_PAGE_LOAD_ENV is set alongside.
     */
    public static void InitEnv()
    {
        switch (envStates)
        {
            case ENV_LOCAL: //本地
                SOCKET_ADDRESS = "192.168.0.190";
                SOCKET_PORT = 8282;

                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";

                UPLOAD_IMAGE_ADDRESS = "http://203.0.113.20";

                AVATAR_SERVER_ADDRESS = "http://203.0.113.20/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = ENV_LOCAL;
                break;
            case ENV_LIVE_ON_13: //线上
                SOCKET_ADDRESS = "203.0.113.20";
                SOCKET_PORT = 8282;

                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";

                UPLOAD_IMAGE_ADDRESS = "http://203.0.113.20";

                AVATAR_SERVER_ADDRESS = "http://203.0.113.20/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = ENV_LIVE_ON_13;
                break;
            case ENV_LIVE_ON_131: //线上
                SOCKET_ADDRESS = "203.0.113.21";
                SOCKET_PORT = 8282;
                HTTP_IP_ADDRESS = "http://203.0.113.10/v1/";
                UPLOAD_IMAGE_ADDRESS = "http://media.example";
                AVATAR_SERVER_ADDRESS = "http://media.example/uc/uc_server/avatar.php?uid=";
                VTC_PRIVATE_ID = "YOUR_VTC_PRIVATE_ID_ALT";
                VTC_PRIVATE_KEY = "YOUR_VTC_PRIVATE_KEY";
                FINISH_PAGE_LOAD_ENV = ENV_LIVE_ON_13;
                break;
            default:
                // An envStates outside the three codes throws Error rather than an Exception, so
                // catch blocks for Exception do not stop it and startup fails.
                throw new Error("The Env is Wrong");
        }
        
        
    }
    
    public static final int ShowBikeBackRackMinZoomLevel = 15;


}
