package com.dorvetec.ohbike.data.subdata;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothLocalData
{
    public String bleKey = ""; //16 characters, the lock's AES key
    public String deviceMacAddress = "";
    public String password = ""; //unlock password, sent as its ASCII bytes (at most 10)

    // Lock details from the page: {"mac":"AA:BB:CC:DD:EE:FF","key":"16-char AES key","password":"123456"}
    public void parseLockDetailFromData(String json) throws JSONException
    {
        JSONObject obj = new JSONObject(json);
        deviceMacAddress = obj.getString("mac");
        bleKey = obj.getString("key");
        password = obj.getString("password");
    }
}
