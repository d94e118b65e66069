package com.dorvetec.ohbike.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

public class PerimissUtil
{
    /**
     * Opens the camera when the camera permission is held; otherwise asks for it with code 1000,
     * and onRequestPermissionsResult opens the camera after a grant. The photo goes to the app's
     * own folder, which needs no storage permission.
     */
    public static void requestCameraPermission(Activity activity)
    {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED)
        {
            SystemUploadImageUtil.getImageFromCamera(activity);
        }
        else
        {
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA}, 1000);
        }
    }

    /**
     * Tells that a permission is missing and offers the app's settings page, where it can be given.
     */
    public static void showDialog(final Activity activity)
    {
        new AlertDialog.Builder(activity)
                .setMessage("A permission the app needs is missing. Please allow it in the app's settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null)));
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }
}
