/*
 * Robolectric tests of the QR scanning scene. Page calls start and stop a camera preview that
 * takes the web view's place in the root layout, and synthetic NV21 frames go through the camera
 * shadow's preview callback. The checks cover what the activity sends back to the page, the map
 * fragment's visibility, the torch mode and the camera's life across the permission request, pause
 * and resume. camera() reads the scan view's camera by reflection and returns null once the camera
 * is released.
 */
package com.dorvetec.ohbike.qr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.SceneTestBase;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;

import java.util.Arrays;

public class ScanQrTest extends SceneTestBase
{
    private Camera camera() throws Exception
    {
        // Two reflective reads: the activity's scanQRCodeView, then its mCamera.
        return field(field(activity, "scanQRCodeView"), "mCamera");
    }

    // A 640x480 NV21 frame: white, with the QR code for text (or nothing) in dark pixels.
    private void frame(String text) throws Exception
    {
        // The NV21 size is a full luma plane plus a half-size chroma plane: 307200 + 153600 =
        // 460800 bytes.
        byte[] f = new byte[640 * 480 * 3 / 2];
        // A luma of 255 makes every pixel white.
        Arrays.fill(f, (byte) 255);
        // A chroma of 128 in every byte means no colour, so the frame is pure grey-scale.
        Arrays.fill(f, 640 * 480, f.length, (byte) 128);
        if (text != null)
        {
            // The code is rendered as a 300x300 module matrix.
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < 300; y++)
                for (int x = 0; x < 300; x++)
                    if (m.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
        }
        shadowOf(camera()).invokePreviewCallback(f);
        // The decode result is handled on the main looper, so it is drained before any assertion.
        idle();
    }

    private int mapVisibility() throws Exception
    {
        return this.<SupportMapFragment>field(activity, "mapview").getView().getVisibility();
    }

    // Preview at the web view's place, a QR code opens the bike, torch, close brings the map back.
    @Test
    public void scanOpensBikeAndCloses() throws Exception
    {
        launch(Manifest.permission.CAMERA);
        FrameLayout root = activity.findViewById(R.id.root_layout);
        // The web view's index is taken before the scan starts, so the preview's place can be
        // checked at the same index.
        int index = root.indexOfChild(activity.findViewById(R.id.main_webview));
        call("scanQrCodeReady");
        assertTrue(root.getChildAt(index) instanceof SurfaceView);
        // The map fragment is hidden, not removed, while scanning.
        assertEquals(View.INVISIBLE, mapVisibility());
        assertEquals(1, pageCalls("'cameraAdded'").size());
        call("openFlashLight");
        // The torch state is read back from the camera's own parameters.
        assertEquals("torch", camera().getParameters().getFlashMode());
        assertEquals(1, pageCalls("'setFlashLightButtonType','1'").size());
        call("closeFlashLight");
        assertEquals("off", camera().getParameters().getFlashMode());
        assertEquals(1, pageCalls("'setFlashLightButtonType','0'").size());
        frame("GB-10042");
        assertEquals(Arrays.asList("showOpenAction('GB-10042')"), pageCalls("showOpenAction"));
        // A decoded code removes the preview from the web view's place at once.
        assertFalse(root.getChildAt(index) instanceof SurfaceView);
        call("scanQrCodeClose");
        assertEquals(View.VISIBLE, mapVisibility());
        assertEquals(1, pageCalls("'cameraRemoved'").size());
        // Closing also releases the camera, so the reflective read returns null.
        assertNull(camera());
    }

    // Without the camera permission the scan waits for request 1005; denied starts nothing.
    @Test
    public void cameraPermissionAskedFirst() throws Exception
    {
        launch(LOCATION);
        FrameLayout root = activity.findViewById(R.id.root_layout);
        // The child count is taken first, since a started scan adds exactly one view.
        int children = root.getChildCount();
        call("scanQrCodeReady");
        assertEquals(1005, shadowOf(activity).getLastRequestedPermission().requestCode);
        String[] cam = {Manifest.permission.CAMERA};
        activity.onRequestPermissionsResult(1005, cam, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        // A denied result adds no view and tells the page nothing.
        assertEquals(children, root.getChildCount());
        assertTrue(pageCalls("cameraAdded").isEmpty());
        activity.onRequestPermissionsResult(1005, cam, new int[]{PackageManager.PERMISSION_GRANTED});
        idle();
        // A grant for the same request code starts the scan as if it had been asked directly.
        assertEquals(children + 1, root.getChildCount());
        assertEquals(1, pageCalls("'cameraAdded'").size());
        assertNotNull(camera());
    }

    // On the report page the code fills the bike id; a frame without a code reports nothing.
    @Test
    public void reportPageTakesBikeId() throws Exception
    {
        launch(Manifest.permission.CAMERA);
        call("joinReportPage");
        // The second argument comes back as the last field of setBikeId.
        call("getBikeId", "lock");
        call("scanQrCodeReady");
        // A blank frame decodes to nothing, so no setBikeId may be sent.
        frame(null);
        assertTrue(pageCalls("setBikeId").isEmpty());
        frame("GB-777");
        assertEquals(1, pageCalls("'setBikeId','GB-777','lock'").size());
        // On the report page a code fills the id only and never opens the bike.
        assertTrue(pageCalls("showOpenAction").isEmpty());
    }

    // Pausing the scene frees the camera, resuming takes it back.
    @Test
    public void pauseFreesCamera() throws Exception
    {
        launch(Manifest.permission.CAMERA);
        call("scanQrCodeReady");
        Camera first = camera();
        controller.pause();
        // Pausing releases the camera the scan took.
        assertTrue(shadowOf(first).isReleased());
        assertNull(camera());
        controller.resume();
        idle();
        // Resuming takes a new camera; the frame below proves decoding works on it.
        assertNotNull(camera());
        frame("GB-5");
        assertEquals(1, pageCalls("showOpenAction('GB-5')").size());
    }
}
