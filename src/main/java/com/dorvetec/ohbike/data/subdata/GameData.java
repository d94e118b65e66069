/*
 * Static fields for shared user, device and Bluetooth data stay null until Init runs. An avatar
 * URL is AVATAR_SERVER_ADDRESS plus the id (42 appends "42"), so InitEnv must have run first.
 */
package com.dorvetec.ohbike.data.subdata;

import com.dorvetec.ohbike.data.NetworkAdressEnv;

public class GameData
{
    public static UserData      userData;
    public static DeviceData    deviceData;

    public static BluetoothLocalData    bluetoothLocalData;
    private static final String REPORT_LOCAL_DATA_KEY = "UserReportInfo";
    public static void Init()
    {
        userData =  new UserData();
        deviceData = new DeviceData();

        bluetoothLocalData  = new BluetoothLocalData();
    }

    public static String getUserAvatarUrlWithAvatarId(int avatarId)
    {
        return NetworkAdressEnv.AVATAR_SERVER_ADDRESS + avatarId;
    }

}
