/*
 * Robolectric tests of the app's start. They check how SplashActivity fills GameData,
 * NetworkAdressEnv and the language pack from the package and the cached user before handing over
 * to WXEntryActivity. They also check the main scene's page URL and JavaScript bridge, and its
 * return to the splash when GameData.userData is null. A last test covers unknown language ids,
 * the choice of page language from the default locale, and NetworkAdressEnv.InitEnv for a known
 * and an unknown environment.
 */
package com.dorvetec.ohbike.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.util.SystemLauguageUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class StartTest extends SceneTestBase
{
    // The splash fills GameData from the package and the cached user, parses the language pack, toasts the version and opens the main scene after 2 s
    @Test
    public void splashPreparesTheAppAndOpensTheMainScene() throws Exception
    {
        Context app = RuntimeEnvironment.getApplication();
        // The cached user is written to the same preferences file the splash reads, before the
        // splash is built.
        app.getSharedPreferences(app.getString(R.string.key_ohbike_user_info), 0).edit()
                .putString("userToken", "tok-1").putString("nickName", "Lan").putInt("userId", 42).commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals("1.0.0", ShadowToast.getTextOfLatestToast());
        assertEquals("tok-1", GameData.userData.userToken);
        assertEquals("Lan", GameData.userData.GetUserNickName());
        assertEquals(42, GameData.userData.userId);
        assertEquals(1, GameData.userData.isCheckBox);
        // The splash has chosen this HTTP address for the current environment.
        assertEquals("http://203.0.113.10/v1/", NetworkAdressEnv.HTTP_IP_ADDRESS);
        // Proves the language pack was parsed: the id OK maps to its translated text.
        assertEquals("Đồng ý", LanguagePacketListData.GetLanWithLanId("OK"));
        // The splash finishing marks the handover, about 2 s after it starts.
        waitFor("the splash to hand over", splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), next.getComponent().getClassName());
        WXEntryActivity scene = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
        // The scene stays open because GameData was filled by the splash.
        assertTrue(!scene.isFinishing());
    }

    // Back during the splash leaves the app; the main scene is not opened after it
    @Test
    public void backDuringSplashOpensNothing() throws Exception
    {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        splash.onBackPressed();
        // The sleep lasts longer than the splash's 2 s delay, so a handover would have happened by
        // now.
        Thread.sleep(3000);
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    // The main scene loads the page over the map and bridges it; a process that lost its state goes back to the splash
    @Test
    public void mainSceneServesThePageOrRestartsFromTheSplash()
    {
        WXEntryActivity scene = launch();
        WebView page = scene.findViewById(R.id.main_webview);
        // The page's URL carries the chosen page language as languageName.
        assertEquals("file:///android_asset/www/index.html?languageName=" + NetworkAdressEnv.h5LanguageType, shadowOf(page).getLastLoadedUrl());
        // The activity itself is the bridge object, registered as indexPlugin.
        assertSame(scene, shadowOf(page).getJavascriptInterface("indexPlugin"));

        // A null userData stands for a process that lost its state; the next scene must send the
        // user back to the splash and finish.
        GameData.userData = null;
        WXEntryActivity lost = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        assertEquals(SplashActivity.class.getName(), shadowOf(lost).getNextStartedActivity().getComponent().getClassName());
        assertTrue(lost.isFinishing());
    }

    // Rules of the start: unknown language ids, the page language, and the address environments
    @Test
    public void startRules()
    {
        // An unknown id is returned unchanged.
        assertEquals("NO_SUCH_TEXT", LanguagePacketListData.GetLanWithLanId("NO_SUCH_TEXT"));
        // The default locale is saved so it can be restored after the two locale cases.
        Locale before = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals(NetworkAdressEnv.HTML5_LANGUAGE_TYPE_CN, SystemLauguageUtil.getCurrentLauguage());
        Locale.setDefault(Locale.FRANCE);
        // A locale other than Chinese falls back to the English page language.
        assertEquals(NetworkAdressEnv.HTML5_LANGUAGE_TYPE_EN, SystemLauguageUtil.getCurrentLauguage());
        Locale.setDefault(before);
        NetworkAdressEnv.envStates = NetworkAdressEnv.ENV_LIVE_ON_131;
        NetworkAdressEnv.InitEnv();
        assertEquals("http://media.example/uc/uc_server/avatar.php?uid=", NetworkAdressEnv.AVATAR_SERVER_ADDRESS);
        // 7 is not a known environment, so InitEnv must throw an Error with this message.
        NetworkAdressEnv.envStates = 7;
        try
        {
            NetworkAdressEnv.InitEnv();
            fail("an unknown environment must stop the start");
        }
        catch (Error expected)
        {
            assertEquals("The Env is Wrong", expected.getMessage());
        }
        finally
        {
            // Resets to ENV_LIVE_ON_13 even when the assertion fails, so later tests see that
            // environment.
            NetworkAdressEnv.envStates = NetworkAdressEnv.ENV_LIVE_ON_13;
        }
    }
}
