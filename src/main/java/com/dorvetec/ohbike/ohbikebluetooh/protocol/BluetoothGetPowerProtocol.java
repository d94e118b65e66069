package com.dorvetec.ohbike.ohbikebluetooh.protocol;

// Command 02 01 + token (bytes 2..5), rest zero. Reply 02 02 + battery percent (byte 2).
public class BluetoothGetPowerProtocol
{
    private byte[] result = new byte[16];

    public BluetoothGetPowerProtocol(byte[] token)
    {
        result[0] = 0x02;
        result[1] = 0x01;
        System.arraycopy(token, 0, result, 2, 4);
    }

    public byte[] getResult()
    {
        return result;
    }
}
