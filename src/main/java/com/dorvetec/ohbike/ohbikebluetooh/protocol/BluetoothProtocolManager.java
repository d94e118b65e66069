/*
 * Builds lock command frames from protocol classes, encrypts each with AES under the key in
 * GameData.bluetoothLocalData.bleKey, and writes it to one GATT characteristic. Every command
 * method takes the same path: construct a protocol object, take getResult(), pass the bytes to
 * sendData. The characteristic is shared by all writes and set only by initData, so initData has
 * to run first. getToken is the only command built without a token.
 */
package com.dorvetec.ohbike.ohbikebluetooh.protocol;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import com.dorvetec.ohbike.data.subdata.GameData;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class BluetoothProtocolManager {
    public BluetoothGattCharacteristic writeCharacteristic;

    /**
     * Stores the characteristic every later write goes to; until this is called,
     * writeCharacteristic is null.
     */
    public void initData(BluetoothGattCharacteristic characteristic) {
        this.writeCharacteristic = characteristic;
    }

    /**
     * 开关锁
     *
     * @param token    上次传回来的token
     * @param password 密码
     */
    public void openBLELock(BluetoothGatt gatt, byte[] token, byte[] password) {
        BluetoothOpenLockProtocol protocol = new BluetoothOpenLockProtocol(token, password);
        byte[] result = protocol.getResult();
        sendData(gatt, result);
    }

    /**
     * 获取Token
     */
    public void getToken(BluetoothGatt gatt) {
        BluetoothGetTokenProtocol protocol = new BluetoothGetTokenProtocol();
        byte[] result = protocol.getResult();
        sendData(gatt, result);
    }

    /**
     * 获取电量
     */
    public void getPower(BluetoothGatt gatt, byte[] token) {
        BluetoothGetPowerProtocol protocol = new BluetoothGetPowerProtocol(token);
        byte[] sorData = protocol.getResult();
        sendData(gatt, sorData);
    }

    /**
     * 获取锁的状态
     */
    public void getLockStatus(BluetoothGatt gatt, byte[] token) {
        BluetoothGetLockStatusProtocol protocol = new BluetoothGetLockStatusProtocol(token);
        byte[] sorData = protocol.getResult();
        sendData(gatt, sorData);
    }

    private void sendData(BluetoothGatt gatt, byte[] sorData) {
        // The key bytes come from String.getBytes() in the platform default charset; when
        // encryption returns null, nothing is written and the caller is not told.
        byte[] result = Encrypt(sorData, GameData.bluetoothLocalData.bleKey.getBytes());
        if (result != null) {
            writeCharacteristic.setValue(result);
            gatt.writeCharacteristic(writeCharacteristic);
        }
    }

    /**
     * @param sSrc 需要加密的数据
     * @param sKey 密钥
     * @return 加密结果，失败时为null
     */
    public byte[] Encrypt(byte[] sSrc, byte[] sKey) {
        try {
            // With NoPadding the input must be a multiple of 16 bytes and the key 16, 24 or 32
            // bytes long; anything else throws inside the try and the method returns null. A
            // 16-byte frame with a 16-byte key gives 16 encrypted bytes.
            SecretKeySpec skeySpec = new SecretKeySpec(sKey, "AES");
            // 算法参数，提供基于 ECB 模式的 AES算法，不使用填充方案
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            // 指定为加密模式
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // 开始加密
            byte[] encrypted = cipher.doFinal(sSrc);
            return encrypted;
        } catch (Exception e) {
            return null;
        }
    }

}
