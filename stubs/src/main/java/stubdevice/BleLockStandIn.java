// Stand-in for the physical Bluetooth lock, for tests: answers the app's encrypted 16-byte commands as the lock would.
package stubdevice;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Layout (AES/ECB/NoPadding under the lock's 16-char key): bytes 0..1 code, 2..5 token, 6..15 password (zero padded).
 * 06 01 -> 06 02 + new token; 02 01 -> 02 02 + battery; 03 01 -> 03 02 + state (0 open, 1 locked);
 * 05 01 -> 05 02 + 0 opened / 1 wrong password. A command without the current token gets no answer (null).
 */
public class BleLockStandIn
{
    public String key;
    public String password;
    public boolean locked;
    public int battery;
    private byte[] token;
    private final SecureRandom random = new SecureRandom();

    public BleLockStandIn(String key, String password, boolean locked, int battery)
    {
        this.key = key;
        this.password = password;
        this.locked = locked;
        this.battery = battery;
    }

    public byte[] answer(byte[] encryptedCommand)
    {
        byte[] cmd = crypt(Cipher.DECRYPT_MODE, encryptedCommand);
        if (cmd[1] != 0x01)
        {
            return null;
        }
        byte[] reply = new byte[16];
        reply[0] = cmd[0];
        reply[1] = 0x02;
        if (cmd[0] == 0x06)
        {
            token = new byte[4];
            random.nextBytes(token);
            System.arraycopy(token, 0, reply, 2, 4);
            return crypt(Cipher.ENCRYPT_MODE, reply);
        }
        if (token == null || !Arrays.equals(token, Arrays.copyOfRange(cmd, 2, 6)))
        {
            return null;
        }
        switch (cmd[0])
        {
            case 0x02:
                reply[2] = (byte) battery;
                break;
            case 0x03:
                reply[2] = (byte) (locked ? 1 : 0);
                break;
            case 0x05:
                byte[] expected = Arrays.copyOf(password.getBytes(), 10);
                if (Arrays.equals(expected, Arrays.copyOfRange(cmd, 6, 16)))
                {
                    locked = false;
                } else
                {
                    reply[2] = 1;
                }
                break;
            default:
                return null;
        }
        return crypt(Cipher.ENCRYPT_MODE, reply);
    }

    private byte[] crypt(int mode, byte[] data)
    {
        try
        {
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(mode, new SecretKeySpec(key.getBytes(), "AES"));
            return cipher.doFinal(data);
        } catch (Exception e)
        {
            throw new IllegalStateException(e);
        }
    }
}
