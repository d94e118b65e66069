package com.dorvetec.ohbike.ohbikewebview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.data.subdata.GameData;

import org.xwalk.core.XWalkView;

/**
 * The transparent page over the map. A gesture whose ACTION_DOWN lands on a reported page element
 * or on the page's top or bottom bar goes to the page; any other gesture is not taken, so the
 * parent FrameLayout hands it to the map view below.
 */
public class DorvetecXWalkView extends XWalkView
{
    public OhBikeWebviewHtmlNodes htmlNodes;
    private int startTopHeight = 0;
    private int startBottomHeight = Integer.MAX_VALUE;
    private boolean isPageTouch;

    public DorvetecXWalkView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    // Touches above startTopHeight px or below startBottomHeight px belong to the page's bars.
    public void updateHeightRegion(int startTopHeight, int startBottomHeight)
    {
        this.startTopHeight = startTopHeight;
        this.startBottomHeight = startBottomHeight;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
        {
            float y = event.getY();
            DeviceData deviceData = GameData.deviceData;
            isPageTouch = y < startTopHeight || y > startBottomHeight
                    || (htmlNodes != null && htmlNodes.isPointInElement(event.getX(), y, deviceData.deviceWebWidthRate, deviceData.deviceWebHeightRate));
        }
        return isPageTouch && super.dispatchTouchEvent(event);
    }
}
