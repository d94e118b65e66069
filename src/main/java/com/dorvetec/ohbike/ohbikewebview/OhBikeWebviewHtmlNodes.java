package com.dorvetec.ohbike.ohbikewebview;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The page's touchable elements by id, each as left, top, width, height in page units. The page
 * reports them from its own thread while touches read them on the UI thread.
 */
public class OhBikeWebviewHtmlNodes
{
    private Map<String, float[]> htmlElements = new ConcurrentHashMap<String, float[]>();

    // Putting an id that is already kept replaces its element.
    public void putHTMLElement(String id, float left, float top, float width, float height)
    {
        htmlElements.put(id, new float[]{left, top, width, height});
    }

    public void removeHTMLElement(String id)
    {
        htmlElements.remove(id);
    }

    /**
     * Whether the pixel point (x, y) lies inside any element. The rates are page units per pixel,
     * so a point is x * widthRate page units from the left; a rate of 0 (not known yet) hits none.
     */
    public boolean isPointInElement(float x, float y, float widthRate, float heightRate)
    {
        if (widthRate <= 0f || heightRate <= 0f)
        {
            return false;
        }
        float pageX = x * widthRate;
        float pageY = y * heightRate;
        for (float[] e : htmlElements.values())
        {
            if (pageX >= e[0] && pageX <= e[0] + e[2] && pageY >= e[1] && pageY <= e[1] + e[3])
            {
                return true;
            }
        }
        return false;
    }
}
