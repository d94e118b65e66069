/*
 * Fakes a Bluetooth lock at a given MAC address under Robolectric. When the app opens a GATT
 * connection to that device, the interceptor builds the lock's service with write and notify
 * characteristics, wraps the app's callback, records the GATT and then reports the connection.
 */
package com.dorvetec.ohbike.ble;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.*;
import android.content.Context;

import com.dorvetec.ohbike.ohbikebluetooh.OhBikeBluetoothAdapter;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

// A lock behind Robolectric's GATT: each command the app writes goes to reply; a non-null answer comes back as a notification.
class LockWiring
{
    /**
     * Holds one entry per connection attempt, in order, so tests can count connects and reach the
     * latest GATT's shadow.
     */
    final List<BluetoothGatt> gatts = new ArrayList<>();

    LockWiring(Context context, String mac, Function<byte[], byte[]> reply)
    {
        BluetoothDevice device = context.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(mac);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt sg = shadowOf(gatt);
            BluetoothGattService svc = new BluetoothGattService(OhBikeBluetoothAdapter.SERVICE_UUID, 0);
            BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(OhBikeBluetoothAdapter.NOTIFY_UUID, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
            svc.addCharacteristic(new BluetoothGattCharacteristic(OhBikeBluetoothAdapter.WRITE_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
            svc.addCharacteristic(notify);
            sg.addDiscoverableService(svc);
            // The app's callback is captured before it is replaced, so each override can delegate
            // to it.
            BluetoothGattCallback app = sg.getGattCallback();
            sg.setGattCallback(new BluetoothGattCallback()
            {
                @Override
                public void onConnectionStateChange(BluetoothGatt g, int status, int state)
                {
                    app.onConnectionStateChange(g, status, state);
                }

                @Override
                public void onServicesDiscovered(BluetoothGatt g, int status)
                {
                    app.onServicesDiscovered(g, status);
                }

                @Override
                public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status)
                {
                    // c.getValue() holds the frame the app just wrote, so the reply function sees
                    // each command the app sends.
                    byte[] r = reply.apply(c.getValue());
                    if (r != null)
                    {
                        notify.setValue(r);
                        // The answer is delivered synchronously inside the write callback, before
                        // the write handling returns.
                        app.onCharacteristicChanged(g, notify);
                    }
                }
            });
            gatts.add(gatt);
            // The connection is reported last, so the app's connected callback runs only once the
            // services are in place for discovery.
            sg.notifyConnection(mac);
        });
    }
}
