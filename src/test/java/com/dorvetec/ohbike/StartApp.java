package com.dorvetec.ohbike;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stubserver.SaasServer;

/**
 * The start: Robolectric hosts the app (no device here). Starts the app's HTTP server replacement, launches the
 * splash, follows it into the main scene and prints what the scene shows. Run: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public class StartApp
{
    @Test
    public void start() throws Exception
    {
        SaasServer server = SaasServer.start();
        NetworkAdressEnv.SAAS_VERSION_URL = server.url();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        System.out.println("Splash shows its toast: " + ShadowToast.getTextOfLatestToast());
        Thread.sleep(2200);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 2 s the splash opens " + next.getComponent().getClassName());

        WXEntryActivity scene = Robolectric.buildActivity(WXEntryActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        WebView page = scene.findViewById(R.id.main_webview);
        System.out.println("The main scene loads the page " + shadowOf(page).getLastLoadedUrl() + " over the map");
        // No JavaScript runs here, so the page's own call on load is made the way the page makes it.
        scene.indexready();
        shadowOf(Looper.getMainLooper()).idle();
        for (String script : PageShadow.scripts)
        {
            System.out.println("The app calls the page: " + script);
        }
        server.stop();
    }
}
