package com.dorvetec.ohbike.ohbikebluetooh.protocol;

// Command 06 01, rest zero. Reply 06 02 + a 4-byte token (bytes 2..5).
public class BluetoothGetTokenProtocol
{
    private byte[] result = new byte[16];

    public BluetoothGetTokenProtocol()
    {
        result[0] = 0x06;
        result[1] = 0x01;
    }

    public byte[] getResult()
    {
        return result;
    }
}
