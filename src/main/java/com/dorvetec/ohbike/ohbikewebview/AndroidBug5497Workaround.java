package com.dorvetec.ohbike.ohbikewebview;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

/**
 * adjustResize does not shrink a full-screen window for the soft keyboard, so on every layout the
 * content's child is given the height of the visible window frame, keeping it above the keyboard.
 */
public class AndroidBug5497Workaround
{
    public static void assistActivity(Activity activity)
    {
        final View childOfContent = ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
        {
            private final Rect frame = new Rect();
            private int usableHeightPrevious;

            @Override
            public void onGlobalLayout()
            {
                childOfContent.getWindowVisibleDisplayFrame(frame);
                int usableHeightNow = frame.height();
                if (usableHeightNow != usableHeightPrevious)
                {
                    childOfContent.getLayoutParams().height = usableHeightNow;
                    childOfContent.requestLayout();
                    usableHeightPrevious = usableHeightNow;
                }
            }
        });
    }
}
