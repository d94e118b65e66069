/*
 * connect drops any old connection, starts the timeout and opens GATT. Service discovery hands the
 * write characteristic to the protocol manager and switches notifications on, and then the token
 * is requested. Each notification is decrypted on the main thread in onReply. A token reply leads
 * to a lock-state or battery query depending on isCheckLockStates, and the final reply clears the
 * timer and reports to callback. beginUnlock sends the open command with the stored token and
 * password. Every step restarts the same timeout.
 */
package com.dorvetec.ohbike.ohbikebluetooh;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.ohbikebluetooh.protocol.BluetoothProtocolManager;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;

import java.util.Arrays;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Talks to the lock: every 16-byte command/reply is AES/ECB/NoPadding under the lock's key, bytes 0..1 a code
 * (command xx01, reply xx02). Reported ids: 0x0502 opened, 0xFFFF unlock refused, 0xFEFE connected (code =
 * battery), 0xFDFD no answer within TIMEOUT_MS, lock state 0 open / 1 locked (code 1 when locked).
 */
public class OhBikeBluetoothAdapter
{
    /**
     * Commands are written to the ff01 characteristic of this service and replies arrive as
     * notifications on ff02.
     */
    public static final UUID SERVICE_UUID = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE_UUID = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY_UUID = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    /**
     * The standard client configuration descriptor; writing the enable value to it makes the lock
     * push replies.
     */
    private static final UUID CCCD_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Each step gets this window, because the timer restarts at every step.
     */
    public static final long TIMEOUT_MS = 10000;

    /**
     * Must be set before connect, since the timeout and every reply call it directly.
     */
    public IBluetoothOperationCallback callback;
    /**
     * Chooses the query sent after the token: true asks for lock state, false asks for battery.
     */
    public boolean isCheckLockStates = false;
    public String openLockMacAddress = "";

    private Context mContext;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private BluetoothProtocolManager protocolManager = new BluetoothProtocolManager();
    private BluetoothGatt mGatt;
    /**
     * The 4 bytes from the last 06 02 reply. It is null before that and after disconnect, and
     * every later command carries it.
     */
    private byte[] token;

    private Runnable timeoutRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            callback.OnBlueToothOperationCallback(0xFDFD, 0);
        }
    };

    public OhBikeBluetoothAdapter(Context context)
    {
        mContext = context;
    }

    private static String blePermission()
    {
        // API 31 and above need BLUETOOTH_CONNECT; earlier versions check fine location instead.
        return Build.VERSION.SDK_INT >= 31 ? Manifest.permission.BLUETOOTH_CONNECT : Manifest.permission.ACCESS_FINE_LOCATION;
    }

    private BluetoothAdapter getAdapter()
    {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        return manager == null ? null : manager.getAdapter();
    }

    public void connect(String mac)
    {
        openLockMacAddress = mac;
        // Without permission it asks with code 1006 and returns before the timer starts, so
        // connect must be called again after the grant. mContext must be an Activity for this
        // cast.
        if (ContextCompat.checkSelfPermission(mContext, blePermission()) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{blePermission()}, 1006);
            return;
        }
        // Clears the old token and connection first, so nothing from an earlier lock is reused.
        disconnect();
        // Started before connecting, so a lock that never answers is reported as 0xFDFD after 10
        // s.
        startTimer();
        mGatt = getAdapter().getRemoteDevice(mac).connectGatt(mContext, false, gattCallback);
    }

    public void beginUnlock()
    {
        // The timer restarts even without a connection or token; then nothing is sent and the only
        // report is 0xFDFD.
        startTimer();
        if (mGatt != null && token != null)
        {
            // The open command keeps at most the first 10 password bytes.
            protocolManager.openBLELock(mGatt, token, GameData.bluetoothLocalData.password.getBytes());
        }
    }

    private void startTimer()
    {
        // Removing before posting keeps at most one pending timeout.
        mHandler.removeCallbacks(timeoutRunnable);
        mHandler.postDelayed(timeoutRunnable, TIMEOUT_MS);
    }

    public void clearTimer()
    {
        mHandler.removeCallbacks(timeoutRunnable);
    }

    public void disconnect()
    {
        // Cleared first so beginUnlock sends nothing until a new token arrives.
        token = null;
        if (mGatt != null)
        {
            mGatt.disconnect();
            mGatt.close();
            mGatt = null;
        }
    }

    /**
     * True when the permission is held and Bluetooth is on; otherwise asks for the missing one (8888, or the
     * system's enable dialog) and returns false.
     */
    public boolean checkBlueToothPermission()
    {
        if (ContextCompat.checkSelfPermission(mContext, blePermission()) != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{blePermission()}, 8888);
            return false;
        }
        BluetoothAdapter adapter = getAdapter();
        if (adapter == null)
        {
            return false;
        }
        if (!adapter.isEnabled())
        {
            // The enable dialog's outcome is not awaited, so the caller has to check again later.
            mContext.startActivity(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE));
            return false;
        }
        return true;
    }

    private void onReply(BluetoothGatt gatt, byte[] value)
    {
        byte[] data;
        try
        {
            // Any failure, such as a key that is not 16, 24 or 32 bytes or a value not a multiple
            // of 16, drops the reply silently and leaves the timer running.
            Cipher cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(GameData.bluetoothLocalData.bleKey.getBytes(), "AES"));
            data = cipher.doFinal(value);
        } catch (Exception e)
        {
            return;
        }
        // Byte 2 holds the reply's value: battery, lock state or unlock result.
        int state = data[2] & 0xff;
        // Bytes 0 and 1 form the code big-endian, so 0x06, 0x02 gives 0x0602; unknown codes are
        // ignored.
        switch (((data[0] & 0xff) << 8) | (data[1] & 0xff))
        {
            case 0x0602:
                // Copied out, so the next decrypted reply cannot change the stored token.
                token = Arrays.copyOfRange(data, 2, 6);
                // Restarted so the follow-up query gets its own window.
                startTimer();
                if (isCheckLockStates)
                {
                    protocolManager.getLockStatus(gatt, token);
                } else
                {
                    protocolManager.getPower(gatt, token);
                }
                break;
            case 0x0202:
                clearTimer();
                // Stored before reporting; for example byte 2 = 0x5A is reported as 0xFEFE with
                // code 90.
                GameData.deviceData.bleDeviceBattery = state;
                callback.OnBlueToothOperationCallback(0xFEFE, state);
                break;
            case 0x0302:
                clearTimer();
                // The state itself is the reported id: 1 gives (1, 1) and 0 gives (0, 0); any
                // other state gives code 0.
                callback.OnBlueToothOperationCallback(state, state == 1 ? 1 : 0);
                break;
            case 0x0502:
                clearTimer();
                // 0 becomes 0x0502; any other result becomes 0xFFFF with the result as code.
                callback.OnBlueToothOperationCallback(state == 0 ? 0x0502 : 0xFFFF, state);
                break;
        }
    }

    private BluetoothGattCallback gattCallback = new BluetoothGattCallback()
    {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState)
        {
            // Only connection is handled; a drop leaves the pending timer to report 0xFDFD.
            if (newState == BluetoothProfile.STATE_CONNECTED)
            {
                gatt.discoverServices();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status)
        {
            // A device without the service gets no further step, so the timeout reports it.
            BluetoothGattService service = gatt.getService(SERVICE_UUID);
            if (service == null)
            {
                return;
            }
            protocolManager.initData(service.getCharacteristic(WRITE_UUID));
            BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY_UUID);
            gatt.setCharacteristicNotification(notify, true);
            BluetoothGattDescriptor descriptor = notify.getDescriptor(CCCD_UUID);
            if (descriptor != null)
            {
                // The token is asked for once the lock has taken the notification switch.
                descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                gatt.writeDescriptor(descriptor);
            } else
            {
                // With no descriptor to write, the write callback is called by hand so the token
                // is still requested.
                onDescriptorWrite(gatt, null, BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status)
        {
            // The write status is not checked; the token is requested either way.
            startTimer();
            protocolManager.getToken(gatt);
        }

        @Override
        public void onCharacteristicChanged(final BluetoothGatt gatt, BluetoothGattCharacteristic characteristic)
        {
            // Handling moves to the main thread, where the timer and the other callbacks also run,
            // so token and timer are touched from one thread.
            final byte[] value = characteristic.getValue();
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    onReply(gatt, value);
                }
            });
        }
    };
}
