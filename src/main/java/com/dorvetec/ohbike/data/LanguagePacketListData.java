package com.dorvetec.ohbike.data;

import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;

/**
 * The texts of the language pack (res/xml/languagepack_vn.xml), each <lan id="...">text</lan>.
 */
public class LanguagePacketListData
{
    private static HashMap<String, String> lanMap = new HashMap<>();

    public static void ParseDataFromXml(XmlResourceParser parser)
    {
        try
        {
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                if (eventType == XmlPullParser.START_TAG && "lan".equals(parser.getName()))
                {
                    String lanId = parser.getAttributeValue(null, "id");
                    lanMap.put(lanId, parser.nextText());
                }
                eventType = parser.next();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        finally
        {
            parser.close();
        }
    }

    /**
     * An id that the pack does not hold comes back as the id itself.
     */
    public static String GetLanWithLanId(String lanId)
    {
        String lan = lanMap.get(lanId);
        return lan == null ? lanId : lan;
    }
}
