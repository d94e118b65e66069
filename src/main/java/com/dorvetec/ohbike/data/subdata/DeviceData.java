/*
 * Keeps per-device details for the session: identifiers, web layout ratios, the Bluetooth battery
 * level and the current order status, which starts at ORDER_STATUS_STANDBY.
 */
package com.dorvetec.ohbike.data.subdata;

public class DeviceData
{
    public static int ORDER_STATUS_RIDING = 0; //开锁后 -> 用车中
    public static int ORDER_STATUS_STANDBY = 1; //刚开锁, 或者 关锁后 -> 待机中
    public String   deviceKey = "";
    public String   appVersionName = "";
    public String   deviceModel = "";

    public float    deviceWebHeightRate = 0f; //web上显示的元素 原本是id = localShowButton的高度 占据一屏的rate
    public float    deviceWebWidthRate = 0f;  //web上显示的元素 原本是id = localShowButton的宽度 占据一屏的rate
    public int      bleDeviceBattery = 0; //当前连接的蓝牙设备的电量
    public int      orderStatus = ORDER_STATUS_STANDBY; //用户开锁后的订单状态

    public DeviceData()
    {
        orderStatus = ORDER_STATUS_STANDBY;
    }

    /**
     * True only when orderStatus equals ORDER_STATUS_STANDBY (1); riding (0) or any other value
     * gives false.
     */
    public boolean checkNowOrderIsStandBy()
    {
        if (orderStatus == ORDER_STATUS_STANDBY)
        {
            return true;
        }
        return false;
    }
    
    
    
}
