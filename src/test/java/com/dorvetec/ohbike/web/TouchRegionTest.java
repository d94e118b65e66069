package com.dorvetec.ohbike.web;

import static org.junit.Assert.*;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.PageShadow;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.ohbikewebview.OhBikeWebviewHtmlNodes;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;

import org.junit.Test;

public class TouchRegionTest extends SceneTestBase
{
    /** Taps at a point given in page units; true when the tap reached the map (a map click hides the picker). */
    private boolean mapTaken(float pageX, float pageY)
    {
        View root = activity.findViewById(R.id.root_layout);
        float x = pageX / GameData.deviceData.deviceWebWidthRate;
        float y = pageY / GameData.deviceData.deviceWebHeightRate;
        PageShadow.scripts.clear();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
        {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
            root.dispatchTouchEvent(e);
            e.recycle();
        }
        idle();
        return !pageCalls("'hidePicker'").isEmpty();
    }

    // Page elements and the top/bottom bars take touches; any other touch reaches the map
    @Test
    public void touchesOutsidePageElementsReachTheMap()
    {
        launch(LOCATION);
        activity.topbarheight("667", "64", "375");
        activity.initHtmlNodes("btn|100|200|80|40");
        assertFalse(mapTaken(140, 220));
        assertTrue(mapTaken(140, 400));
        assertFalse(mapTaken(140, 30));
        assertFalse(mapTaken(140, 600));
        activity.modifyHtmlNode("btn|100|380|80|40");
        assertFalse(mapTaken(140, 400));
        assertTrue(mapTaken(140, 220));
        activity.addHtmlNode("nav|0|250|375|20");
        assertFalse(mapTaken(10, 260));
        activity.removeHtmlNode("btn|100|380|80|40");
        assertTrue(mapTaken(140, 400));
    }

    // A field count not a multiple of five is an Error and puts nothing; removal takes every fifth field as an id
    @Test
    public void nodeListsAreFiveFieldGroups()
    {
        launch();
        OhBikeWebviewHtmlNodes nodes = ((DorvetecXWalkView) activity.findViewById(R.id.main_webview)).htmlNodes;
        Error e = assertThrows(Error.class, () -> activity.addHtmlNode("c|0|0|10|10|d|1|1|1"));
        assertEquals("elements length not correct", e.getMessage());
        assertFalse(nodes.isPointInElement(5, 5, 1, 1));
        assertThrows(NumberFormatException.class, () -> activity.initHtmlNodes("c|0|x|10|10"));
        activity.initHtmlNodes("a|0|0|10|10|b|20|0|10|10");
        assertTrue(nodes.isPointInElement(5, 5, 1, 1) && nodes.isPointInElement(25, 5, 1, 1));
        activity.removeHtmlNode("a|0|0|0|0|b");
        assertFalse(nodes.isPointInElement(5, 5, 1, 1) || nodes.isPointInElement(25, 5, 1, 1));
    }
}
