package com.dorvetec.ohbike.httppro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

/**
 * Shows alerts on the screen that is in front now (set through changeContext).
 */
public class HttpErrorHandleInfo
{
    private static Context mContext;

    public static void changeContext(Context context)
    {
        mContext = context;
    }

    /**
     * The second button is shown only when its text is not empty. Called from page threads too, so
     * the dialog is built on the main thread.
     */
    public static void ShowAlertDialog(final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(message);
                builder.setPositiveButton(positiveText, positiveListener);
                if (negativeText != null && !negativeText.isEmpty())
                {
                    builder.setNegativeButton(negativeText, negativeListener);
                }
                builder.show();
            }
        });
    }
}
