package com.dorvetec.ohbike.ohbikebluetooh.protocol;

// Command 03 01 + token (bytes 2..5), rest zero. Reply 03 02 + state (byte 2: 0 open, 1 locked).
public class BluetoothGetLockStatusProtocol
{
    private byte[] result = new byte[16];

    public BluetoothGetLockStatusProtocol(byte[] token)
    {
        result[0] = 0x03;
        result[1] = 0x01;
        System.arraycopy(token, 0, result, 2, 4);
    }

    public byte[] getResult()
    {
        return result;
    }
}
