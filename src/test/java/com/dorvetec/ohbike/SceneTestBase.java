/*
 * Base for Robolectric tests that drive the main scene activity through its JavaScript bridge.
 * Before each test, the server address is pointed at a shared stub server and the recorded page
 * scripts are cleared. launch grants permissions, initialises static app data and starts the
 * activity. call sends a bridge call encoded the way the page encodes it. pageCalls, waitFor and
 * waitForPage inspect the scripts PageShadow records, running the main looper between checks.
 */
package com.dorvetec.ohbike;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;
import android.util.Base64;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.SaasServer;

/** The main scene as the splash leaves it, with the app's HTTP server replacement on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = PageShadow.class)
public abstract class SceneTestBase
{
    /**
     * Static, so the server started by the first test is reused by later ones instead of being
     * started again for each test.
     */
    protected static SaasServer server;
    protected ActivityController<WXEntryActivity> controller;
    protected WXEntryActivity activity;

    @Before
    public void pointAtServer()
    {
        if (server == null)
        {
            server = SaasServer.start();
        }
        NetworkAdressEnv.SAAS_VERSION_URL = server.url();
        PageShadow.scripts.clear();
        // Static state survives between tests, so the shown page id is reset to 1 each time.
        NowShowPage.nowPageId = 1;
    }

    protected static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    protected WXEntryActivity launch(String... granted)
    {
        Application app = RuntimeEnvironment.getApplication();
        // Permissions that are not listed stay ungranted, so a test can launch without one and
        // check the path that requests it.
        shadowOf(app).grantPermissions(granted);
        // Static data is set up before buildActivity, because the activity is created and set up
        // inside that call.
        GameData.Init();
        NetworkAdressEnv.InitEnv();
        LanguagePacketListData.ParseDataFromXml(app.getResources().getXml(R.xml.languagepack_vn));
        controller = Robolectric.buildActivity(WXEntryActivity.class).setup();
        activity = controller.get();
        // Runs the main-looper tasks posted during setup, so the scene has settled before the test
        // acts.
        idle();
        return activity;
    }

    /** A page call into the bridge, as the page makes it: callSystemFunction(name, base64(JSON array)). */
    protected void call(String invokeName, Object... args)
    {
        // For example, call("setOrderStatus", 0) sends Base64 of [0]. A string argument such as
        // lock JSON becomes an escaped JSON string inside the array.
        String json = new JSONArray(Arrays.asList(args)).toString();
        activity.callSystemFunction(invokeName, Base64.encodeToString(json.getBytes(), Base64.NO_WRAP));
        idle();
    }

    protected static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The scripts the app ran on the page that contain every given part. */
    protected static List<String> pageCalls(String... parts)
    {
        List<String> found = new ArrayList<>();
        // Iterating a synchronized list needs its lock held, because scripts may be added from
        // another thread during the loop.
        synchronized (PageShadow.scripts)
        {
            for (String script : PageShadow.scripts)
            {
                boolean all = true;
                for (String part : parts)
                {
                    // A script is kept only if every part matches. With no parts given, every
                    // script matches.
                    all &= script.contains(part);
                }
                if (all)
                {
                    found.add(script);
                }
            }
        }
        return found;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(String what, Callable<Boolean> condition) throws Exception
    {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.call())
        {
            // The condition is checked before the deadline, so a condition that becomes true is
            // never reported as failed. fail throws, which ends the loop.
            if (System.currentTimeMillis() > deadline)
            {
                fail("timed out waiting for " + what);
            }
            // The sleep gives background threads time to progress between looper idles.
            Thread.sleep(20);
            idle();
        }
    }

    protected static void waitForPage(final String... parts) throws Exception
    {
        waitFor(Arrays.toString(parts), () -> !pageCalls(parts).isEmpty());
    }

    @SuppressWarnings("unchecked")
    protected static <T> T field(Object owner, String name) throws Exception
    {
        // getDeclaredField looks only at the runtime class itself, so a field inherited from a
        // superclass is not found.
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return (T) f.get(owner);
    }
}
