package com.dorvetec.ohbike.qr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.activity.GuideDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GuideDialogTest
{
    private GuideDialog dialog;

    private ViewPager open()
    {
        dialog = new GuideDialog(Robolectric.buildActivity(Activity.class).setup().get());
        dialog.show();
        ShadowLooper.idleMainLooper();
        return dialog.findViewById(R.id.guide_viewpager);
    }

    // The drawable each dot shows, one entry per dot.
    private int[] dots()
    {
        ViewGroup row = dialog.findViewById(R.id.doll_LinearLayout);
        int[] res = new int[row.getChildCount()];
        for (int i = 0; i < res.length; i++)
            res[i] = shadowOf(row.getChildAt(i).getBackground()).getCreatedFromResId();
        return res;
    }

    private static final int ON = R.drawable.guide_doll_select, OFF = R.drawable.guide_doll_unselect;

    // One page and dot per image; the last page shows the button, which closes the dialog.
    @Test
    public void lastPageButtonCloses()
    {
        ViewPager pager = open();
        assertEquals(3, pager.getAdapter().getCount());
        assertArrayEquals(new int[]{ON, OFF, OFF}, dots());
        View button = dialog.findViewById(R.id.guideButton);
        assertEquals(View.GONE, button.getVisibility());
        pager.setCurrentItem(2);
        assertArrayEquals(new int[]{OFF, OFF, ON}, dots());
        assertEquals(View.VISIBLE, button.getVisibility());
        button.performClick();
        assertFalse(dialog.isShowing());
    }

    // Exactly the current page's dot is selected; leaving the last page hides the button again.
    @Test
    public void dotFollowsPage()
    {
        ViewPager pager = open();
        pager.setCurrentItem(1);
        assertArrayEquals(new int[]{OFF, ON, OFF}, dots());
        pager.setCurrentItem(2);
        pager.setCurrentItem(0);
        assertArrayEquals(new int[]{ON, OFF, OFF}, dots());
        assertEquals(View.GONE, dialog.findViewById(R.id.guideButton).getVisibility());
        assertTrue(dialog.isShowing());
    }

    // A page wider than 80 % of the screen is cut to that width, its height in proportion.
    @Test
    public void wideBitmapFitsTheDialog()
    {
        open();
        int screen = dialog.getContext().getResources().getDisplayMetrics().widthPixels;
        Bitmap fit = dialog.fitBitmap(Bitmap.createBitmap(screen, 100, Bitmap.Config.ARGB_8888));
        assertEquals((int) (screen * 0.8), fit.getWidth());
        assertEquals(100 * fit.getWidth() / screen, fit.getHeight());
    }
}
