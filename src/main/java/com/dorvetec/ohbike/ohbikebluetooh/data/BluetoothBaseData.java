/*
 * Pairs a Bluetooth device with its GATT connection; note the constructor takes the GATT first,
 * then the device.
 */
package com.dorvetec.ohbike.ohbikebluetooh.data;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;

public class BluetoothBaseData {
    public BluetoothDevice device;//蓝牙设备
    public BluetoothGatt bluetoothGatt;//蓝牙通道

    public BluetoothBaseData(BluetoothGatt gatt, BluetoothDevice bluetoothDevice) {
        this.device = bluetoothDevice;
        this.bluetoothGatt = gatt;
    }
}
