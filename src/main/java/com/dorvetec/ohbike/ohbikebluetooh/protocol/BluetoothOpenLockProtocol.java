package com.dorvetec.ohbike.ohbikebluetooh.protocol;

// Command 05 01 + token (bytes 2..5) + password (bytes 6..15, zero padded).
// Reply 05 02 + result (byte 2: 0 opened, 1 wrong password).
public class BluetoothOpenLockProtocol
{
    private byte[] result = new byte[16];

    public BluetoothOpenLockProtocol(byte[] token, byte[] password)
    {
        result[0] = 0x05;
        result[1] = 0x01;
        System.arraycopy(token, 0, result, 2, 4);
        System.arraycopy(password, 0, result, 6, Math.min(password.length, 10));
    }

    public byte[] getResult()
    {
        return result;
    }
}
