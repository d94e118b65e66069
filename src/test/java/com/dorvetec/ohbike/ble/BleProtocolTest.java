/*
 * Checks the exact 16-byte frames that the Bluetooth lock command classes build, comparing each
 * getResult against a zero-padded expected array.
 */
package com.dorvetec.ohbike.ble;

import static org.junit.Assert.assertArrayEquals;

import com.dorvetec.ohbike.ohbikebluetooh.protocol.*;

import org.junit.Test;

import java.util.Arrays;

public class BleProtocolTest
{
    /**
     * b(6, 1) yields 06 01 followed by fourteen zero bytes. Values above 127 wrap, so 0xF6 becomes
     * -10.
     */
    static byte[] b(int... v)
    {
        byte[] r = new byte[16];
        for (int i = 0; i < v.length; i++)
        {
            r[i] = (byte) v[i];
        }
        return r;
    }

    // Each command is 16 bytes: code xx01, token in bytes 2..5, password in 6..15 (cut at 10)
    @Test
    public void commandBytes()
    {
        byte[] t = {9, 8, 7, (byte) 0xF6};
        assertArrayEquals(b(6, 1), new BluetoothGetTokenProtocol().getResult());
        assertArrayEquals(b(2, 1, 9, 8, 7, 0xF6), new BluetoothGetPowerProtocol(t).getResult());
        assertArrayEquals(b(3, 1, 9, 8, 7, 0xF6), new BluetoothGetLockStatusProtocol(t).getResult());
        assertArrayEquals(b(5, 1, 9, 8, 7, 0xF6, '1', '2', '3', '4', '5', '6'), new BluetoothOpenLockProtocol(t, "123456".getBytes()).getResult());
        // A 12-digit password is given here, so the assertion below shows that its last two digits
        // are dropped.
        byte[] open = new BluetoothOpenLockProtocol(t, "123456789012".getBytes()).getResult();
        assertArrayEquals("1234567890".getBytes(), Arrays.copyOfRange(open, 6, 16));
    }
}
