/*
 * initView adds a full-size SurfaceView at the given child index and opens the camera. Preview
 * starts once both the camera and the surface exist, from openCamera or surfaceCreated, whichever
 * comes second. Each frame is decoded until one succeeds. The text is then posted to the main
 * thread and delivered only if the view is still attached. onPause, onDestroy and removeView
 * release the camera; onResume reopens it only while the view is attached, and reopening allows a
 * new scan.
 */
package com.dorvetec.ohbike.GUI;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

// Camera preview at an index of the parent; each NV21 frame is decoded for a QR code, the first text found goes to callback once per scan.
public class ScanQRCodeView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    /**
     * Must be set before a code is decoded, since the posted runnable calls it directly; it runs
     * on the main thread.
     */
    public IScanQRCodeResultCallback callback;
    private Context mContext;
    private FrameLayout mParent;
    private int mIndex;
    private SurfaceView mSurfaceView;
    private Camera mCamera;
    private int mPreviewWidth;
    private int mPreviewHeight;
    /**
     * True between surfaceCreated and surfaceDestroyed; openCamera checks it to decide whether
     * preview can start at once.
     */
    private boolean mSurfaceReady;
    /**
     * Reset only in openCamera, so each opening of the camera delivers at most one result.
     */
    private boolean mScanned;
    private final QRCodeReader mReader = new QRCodeReader();
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ScanQRCodeView(Context context, FrameLayout parent, int index)
    {
        mContext = context;
        mParent = parent;
        mIndex = index;
    }

    public void initView()
    {
        // Created once and reused by later initView calls, so the holder callback is registered
        // only once.
        if (mSurfaceView == null)
        {
            mSurfaceView = new SurfaceView(mContext);
            mSurfaceView.getHolder().addCallback(this);
        }
        // Adding a view that already has a parent throws, so a repeated initView skips this step.
        if (mSurfaceView.getParent() == null)
        {
            mParent.addView(mSurfaceView, mIndex, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        openCamera();
    }

    private void openCamera()
    {
        if (mCamera != null)
        {
            return;
        }
        // Camera.open() gives the first back-facing camera, or null when there is none; in that
        // case no preview or scan happens.
        mCamera = Camera.open();
        if (mCamera == null)
        {
            return;
        }
        mScanned = false;
        // Read once here; onPreviewFrame treats every frame as this size.
        Camera.Size size = mCamera.getParameters().getPreviewSize();
        mPreviewWidth = size.width;
        mPreviewHeight = size.height;
        // Rotates only the on-screen preview; the bytes given to onPreviewFrame stay unrotated.
        mCamera.setDisplayOrientation(90);
        mCamera.setPreviewCallback(this);
        if (mSurfaceReady)
        {
            startPreview();
        }
    }

    private void startPreview()
    {
        try
        {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    private void releaseCamera()
    {
        if (mCamera == null)
        {
            return;
        }
        // The frame callback is cleared before stopping and releasing, so no frame reaches a
        // released camera.
        mCamera.setPreviewCallback(null);
        mCamera.stopPreview();
        mCamera.release();
        mCamera = null;
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (mScanned)
        {
            return;
        }
        // The full frame is used, and only the leading luminance plane is read. For example,
        // 640x480 covers the first 307200 bytes. false means no horizontal flip.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, mPreviewWidth, mPreviewHeight, 0, 0, mPreviewWidth, mPreviewHeight, false);
        try
        {
            // A ReaderException means no code was found in this frame; it is swallowed and the
            // next frame is tried.
            final String text = mReader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            // This is set before posting, so later frames are skipped even before the callback
            // runs.
            mScanned = true;
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // A result that arrives after removeView is dropped.
                    if (mSurfaceView.getParent() != null)
                    {
                        callback.OnScanResultCallbak(text);
                    }
                }
            });
        } catch (ReaderException e)
        {
        } finally
        {
            // Runs on both success and failure, so the shared reader starts each frame fresh.
            mReader.reset();
        }
    }

    /**
     * mode is a Camera.Parameters flash mode string; the call does nothing while the camera is
     * closed.
     */
    public void changeTorchStatus(String mode)
    {
        if (mCamera == null)
        {
            return;
        }
        Camera.Parameters parameters = mCamera.getParameters();
        parameters.setFlashMode(mode);
        mCamera.setParameters(parameters);
    }

    public void removeView()
    {
        removeView(mParent);
    }

    public void removeView(FrameLayout parent)
    {
        releaseCamera();
        parent.removeView(mSurfaceView);
    }

    public void onPause()
    {
        releaseCamera();
    }

    public void onResume()
    {
        // After removeView the view has no parent, so resuming does not reopen the camera.
        if (mSurfaceView != null && mSurfaceView.getParent() != null)
        {
            openCamera();
        }
    }

    public void onDestroy()
    {
        releaseCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        mSurfaceReady = true;
        if (mCamera != null)
        {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Only the preview stops; the camera stays open, so the next surfaceCreated restarts
        // preview on the same camera.
        mSurfaceReady = false;
        if (mCamera != null)
        {
            mCamera.stopPreview();
        }
    }
}
