package com.dorvetec.ohbike.ble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.pm.PackageManager;

import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.ohbikebluetooh.protocol.BluetoothProtocolManager;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.Function;

import stubdevice.BleLockStandIn;

public class BleLockTest extends SceneTestBase
{
    static final String MAC = "AA:BB:CC:DD:EE:FF", KEY = "0123456789abcdef", BLE = Manifest.permission.BLUETOOTH_CONNECT;
    final BleLockStandIn lock = new BleLockStandIn(KEY, "123456", true, 87);
    LockWiring wiring;

    void start(Function<byte[], byte[]> reply, String... granted)
    {
        launch(granted);
        wiring = new LockWiring(activity, MAC, reply);
    }

    static String lockJson(String password)
    {
        return "{\"mac\":\"" + MAC + "\",\"key\":\"" + KEY + "\",\"password\":\"" + password + "\"}";
    }

    static int page(String... args)
    {
        return pageCalls("callH5Function('" + String.join("','", args) + "')").size();
    }

    static void wait11s()
    {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    // searchBluetoothDevice connects, reads the battery and tells the page
    @Test
    public void searchConnectsAndReportsBattery()
    {
        start(lock::answer, BLE);
        call("searchBluetoothDevice", lockJson("123456"));
        assertEquals(1, page("connectBluetoothDeviceComplete", MAC, "87"));
        assertEquals(87, GameData.deviceData.bleDeviceBattery);
    }

    // checkBluetoothDevice on a locked lock during a ride ends the order
    @Test
    public void lockedLockDuringRideEndsOrder()
    {
        start(lock::answer, BLE);
        call("setOrderStatus", 0);
        call("checkBluetoothDevice", lockJson("123456"));
        assertEquals(1, pageCalls("callH5Function('forcedEndOfOrder','1',").size());
    }

    // createOrderComplete unlocks with the token and password, and the page hears openBluetoothDevice
    @Test
    public void createOrderCompleteUnlocks()
    {
        start(lock::answer, BLE);
        call("searchBluetoothDevice", lockJson("123456"));
        call("createOrderComplete");
        assertFalse(lock.locked);
        assertEquals(1, page("openBluetoothDevice", MAC, "87"));
    }

    // A wrong password leaves the lock shut and tells the page unlockChangeToFail
    @Test
    public void wrongPasswordFails()
    {
        start(lock::answer, BLE);
        call("searchBluetoothDevice", lockJson("000000"));
        call("createOrderComplete");
        assertTrue(lock.locked);
        assertEquals(1, page("unlockChangeToFail"));
        assertEquals(0, pageCalls("openBluetoothDevice").size());
    }

    // A lock that never answers brings the alert during a ride, nothing in standby
    @Test
    public void silentLockAlertsOnlyDuringRide()
    {
        start(cmd -> null, BLE);
        call("searchBluetoothDevice", lockJson("123456"));
        wait11s();
        assertEquals(0, page("showAlertByBlueTooth"));
        call("setOrderStatus", 0);
        call("checkBluetoothDevice", lockJson("123456"));
        wait11s();
        assertEquals(1, page("showAlertByBlueTooth"));
    }

    // reconnectBlueTooth connects afresh (new token) during a ride only, once a lock request named the lock; an open lock reports state 0
    @Test
    public void reconnectDuringRide()
    {
        start(lock::answer, BLE);
        call("setOrderStatus", 0);
        call("reconnectBlueTooth");
        assertEquals(0, wiring.gatts.size());
        call("setOrderStatus", 1);
        call("searchBluetoothDevice", lockJson("123456"));
        call("reconnectBlueTooth");
        assertEquals(1, wiring.gatts.size());
        call("setOrderStatus", 0);
        lock.locked = false;
        call("reconnectBlueTooth");
        assertEquals(2, wiring.gatts.size());
        assertEquals(1, page("connectBluetoothDeviceComplete", MAC, "87", "0"));
    }

    // Back to standby stops the no-answer timer and disconnects
    @Test
    public void standbyStopsTimerAndDisconnects()
    {
        start(cmd -> null, BLE);
        call("setOrderStatus", 0);
        call("checkBluetoothDevice", lockJson("123456"));
        call("setOrderStatus", 1);
        assertTrue(shadowOf(wiring.gatts.get(0)).isClosed());
        call("setOrderStatus", 0);
        wait11s();
        assertEquals(0, page("showAlertByBlueTooth"));
    }

    // needcheckbluetoothbeforescan opens the scan only with Bluetooth on and the permission, else asks
    @Test
    public void scanNeedsBluetoothAndPermission()
    {
        start(lock::answer, BLE);
        BluetoothAdapter bt = activity.getSystemService(BluetoothManager.class).getAdapter();
        shadowOf(bt).setEnabled(true);
        call("needcheckbluetoothbeforescan");
        assertEquals(1, page("beginToScan"));
        shadowOf(bt).setEnabled(false);
        call("needcheckbluetoothbeforescan");
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());
        shadowOf(activity.getApplication()).denyPermissions(BLE);
        call("needcheckbluetoothbeforescan");
        assertEquals(8888, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(1, page("beginToScan"));
    }

    // Without the permission the lock request asks for it (1006); granting it connects
    @Test
    public void grantedPermissionConnects()
    {
        start(lock::answer);
        call("searchBluetoothDevice", lockJson("123456"));
        assertEquals(1006, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, wiring.gatts.size());
        shadowOf(activity.getApplication()).grantPermissions(BLE);
        activity.onRequestPermissionsResult(1006, new String[]{BLE}, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        assertEquals(1, page("connectBluetoothDeviceComplete", MAC, "87"));
    }

    // A reply under another key is ignored (the timer runs out); under the lock's key byte 2 is the battery
    @Test
    public void replyUnderOtherKeyIsIgnored()
    {
        String[] replyKey = {"fedcba9876543210"};
        int[] n = {0};
        start(cmd -> {
            byte[] r = lock.answer(cmd);
            return r == null || ++n[0] == 1 ? r : new BluetoothProtocolManager().Encrypt(Arrays.copyOf(new byte[]{2, 2, 55}, 16), replyKey[0].getBytes());
        }, BLE);
        call("setOrderStatus", 0);
        call("searchBluetoothDevice", lockJson("123456"));
        wait11s();
        assertEquals(0, pageCalls("connectBluetoothDeviceComplete").size());
        assertEquals(1, page("showAlertByBlueTooth"));
        replyKey[0] = KEY;
        n[0] = 0;
        call("searchBluetoothDevice", lockJson("123456"));
        assertEquals(1, page("connectBluetoothDeviceComplete", MAC, "55"));
    }
}
