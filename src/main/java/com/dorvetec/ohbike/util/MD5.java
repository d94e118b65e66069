/*
 * Produces the MD5 hash of a string as 32 lower-case hex characters, two for each of the 16 digest
 * bytes.
 */
package com.dorvetec.ohbike.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5
{
    /**
     * Lower-case hex MD5 of the UTF-8 bytes of str.
     */
    public static String encode(String str) throws NoSuchAlgorithmException
    {
        byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(java.nio.charset.StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest)
        {
            // b & 0xff lifts each signed byte into 0..255, and %02x pads it to two digits, so 0x05
            // gives 05 and -1 gives ff.
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
