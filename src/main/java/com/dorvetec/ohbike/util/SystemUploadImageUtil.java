package com.dorvetec.ohbike.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SystemUploadImageUtil
{
    /** Path of the file the camera was last asked to write its photo to. */
    public static String mImagePath = "";

    /**
     * Opens the camera app; the photo is written to a new file in the app's pictures folder and
     * the result comes back with request code 3.
     */
    public static void getImageFromCamera(Activity activity)
    {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null)
        {
            dir = new File(activity.getCacheDir(), "pictures");
        }
        dir.mkdirs();
        File photo = new File(dir, "photo_" + System.currentTimeMillis() + ".jpg");
        mImagePath = photo.getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
        activity.startActivityForResult(intent, 3);
    }

    /**
     * Opens the gallery to pick a picture; the result comes back with request code 4.
     */
    public static void getImageFromAlbum(Activity activity)
    {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        activity.startActivityForResult(intent, 4);
    }

    /**
     * Decodes the picture scaled down to at most 800 pixels a side and compresses it as JPEG into
     * a new file in the cache folder. Returns null when the path can't be decoded.
     */
    public static File zoomImageForTitleImage(String path, Context context)
    {
        if (path == null || !new File(path).isFile())
        {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0)
        {
            return null;
        }
        int sampleSize = 1;
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > 800)
        {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null)
        {
            return null;
        }
        try
        {
            File file = File.createTempFile("upload_", ".jpg", context.getCacheDir());
            try (FileOutputStream out = new FileOutputStream(file))
            {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            }
            return file;
        }
        catch (IOException e)
        {
            e.printStackTrace();
            return null;
        }
        finally
        {
            bitmap.recycle();
        }
    }
}
