/*
 * Robolectric tests that drive the activity's page-facing bridge methods, either by name through
 * call() or by calling the activity directly, and then check the results: the page scripts that
 * pageCalls finds, shared preferences, push aliases, started intents, dialogs and Flurry events.
 * Every test first launches the scene, and most run idle() so queued work finishes before the
 * checks. GameData, NowShowPage, NetworkAdressEnv and the recorded scripts and events are static
 * and shared across tests, so some tests clear or restore them before relying on them.
 */
package com.dorvetec.ohbike.web;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.PopupMenu;
import android.widget.ShareActionProvider;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.PageShadow;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;

import java.security.Permission;
import java.util.Map;

/**
 * The two shadows from this package are added to PageShadow, so share intents and Flurry events
 * are captured for the checks.
 */
@Config(shadows = {PageShadow.class, FlurryShadow.class, BridgeTest.ShareShadow.class})
public class BridgeTest extends SceneTestBase
{
    /** The share provider's chooser model needs a package monitor Robolectric lacks; this keeps the intent it is given. */
    @Implements(ShareActionProvider.class)
    public static class ShareShadow
    {
        /**
         * Holds the last share intent given to the provider, and the share test reads it back
         * through Shadow.extract.
         */
        Intent intent;

        @Implementation
        protected void setShareIntent(Intent shareIntent)
        {
            // The intent is stored and nothing is forwarded to the real provider.
            intent = shareIntent;
        }
    }

    // The key is a string resource id, and the file name is that resource's text, so the tests
    // read the same preferences file the activity writes.
    private SharedPreferences prefs(int key)
    {
        return activity.getSharedPreferences(activity.getString(key), Context.MODE_PRIVATE);
    }

    // Encoded with the platform's default charset and without line breaks, because the bridge
    // methods under test take their text arguments as Base64.
    private static String b64(String s)
    {
        return Base64.encodeToString(s.getBytes(), Base64.NO_WRAP);
    }

    // Asks the push agent for the aliases kept under "Gbikes", so the tests can see whether a user
    // id was registered or removed.
    private static java.util.Set<String> aliases()
    {
        return PushAgent.getInstance(null).aliasesOf("Gbikes");
    }

    // indexready sends the session and saved order to the page, registers the push alias, shows the launch push
    @Test
    public void pageReadySendsSessionAliasAndLaunchPush() throws Exception
    {
        launch();
        GameData.userData.userToken = "tok9";
        GameData.userData.userId = 42;
        // The order id is saved before indexready so that initUserInfo carries it, as in the
        // ",'ord5','1'," fragment checked below.
        prefs(R.string.key_ohbike_user_info).edit().putString("orderId", "ord5").commit();
        // The "custom" extra stands for a push that opened the app, and its JSON is expected
        // unchanged in showExchangePanel.
        activity.setIntent(new Intent().putExtra("custom", "{\"gift\":3}"));
        activity.indexready();
        idle();
        // Only the first initUserInfo call is checked, and passing it as the message prints the
        // actual script if the check fails.
        String init = pageCalls("initUserInfo(").get(0);
        assertTrue(init, init.startsWith("initUserInfo('tok9','") && init.contains(",'ord5','1',"));
        waitForPage("updateTokenKeyToServer", "'42','2')");
        assertTrue(aliases().contains("42"));
        assertEquals(1, pageCalls("'showExchangePanel','{\"gift\":3}'").size());
    }

    // userdatacallback keeps the user (preferences, header uk, page re-init, alias); logoutcompelete clears them
    @Test
    public void signInIsKeptAndLogoutClearsIt() throws Exception
    {
        launch();
        // The name holds a quote, a backslash and a newline to test escaping: O'Ne\il followed by
        // a newline must reach the page as O\'Ne\\il\n inside the single-quoted string.
        activity.userdatacallback("tok1", "O'Ne\\il\n", "a@b.c", "0", "77");
        SharedPreferences user = prefs(R.string.key_ohbike_user_info);
        assertEquals("tok1", user.getString("userToken", null));
        assertEquals(77, user.getInt("userId", 0));
        // Private fields are followed from httpManager to httpClient to clientHeaderMap, where the
        // "uk" header must carry the new token.
        Map<String, String> headers = field(field(field(activity, "httpManager"), "httpClient"), "clientHeaderMap");
        assertEquals("tok1", headers.get("uk"));
        waitForPage("initUserInfo('tok1','O\\'Ne\\\\il\\n',");
        waitFor("alias", () -> aliases().contains("77"));
        activity.logoutcompelete();
        idle();
        assertTrue(user.getAll().isEmpty());
        // After logout the token is the empty string, not null.
        assertEquals("", GameData.userData.userToken);
        assertFalse(aliases().contains("77"));
        assertEquals(2, pageCalls("updateTokenKeyToServer", "'77','2')").size());
    }

    // setOrderId survives to onResume (enableApp); riding hides the bikes, standby lists them again
    @Test
    public void orderIdAndStatusDriveTheBikeLayer() throws Exception
    {
        launch(LOCATION);
        call("setOrderId", "ord-7");
        // Pausing and resuming replays onResume, which must send the order id saved earlier
        // through enableApp.
        controller.pause().resume();
        idle();
        assertEquals(1, pageCalls("'enableApp','ord-7'").size());
        GoogleMap map = field(activity, "googleMap");
        // The geonear payload gives the map bounds as two corners, and the location used later
        // lies inside them.
        call("setSignature", b64("{\"t\":\"geonear\",\"bounds\":\"20.9,105.7;21.1,105.95\"}"), "getBikeListSignature");
        waitFor("bikes", () -> !map.getMarkers().isEmpty());
        // Status 0 (riding) removes the markers at once, with no idle() needed.
        call("setOrderStatus", 0);
        assertTrue(map.getMarkers().isEmpty());
        // Clearing the recorded scripts means the following checks see only calls made after this
        // point.
        PageShadow.scripts.clear();
        activity.mylocationHaveChanged(new LatLng(21.02, 105.84));
        idle();
        activity.refreshbikelist();
        idle();
        // While riding, neither a location change nor a refresh asks the page for a bike list.
        assertTrue(pageCalls("getBikeListSignature").isEmpty());
        // Status 1 (standby) asks for a new bike-list signature straight away.
        call("setOrderStatus", 1);
        assertFalse(pageCalls("'createSignature'", "getBikeListSignature").isEmpty());
    }

    // Page ids set by the page route a scan result (report page: setBikeId, elsewhere: showOpenAction)
    @Test
    public void pageIdsRouteScanResults()
    {
        launch();
        // "rc1" is kept and later sent together with the scanned bike id in setBikeId.
        call("getBikeId", "rc1");
        call("joinReportPage");
        assertEquals(6, NowShowPage.nowPageId);
        activity.OnScanResultCallbak("B77");
        idle();
        assertEquals(1, pageCalls("'setBikeId','B77','rc1'").size());
        // Once the report page is left, a scan result goes to showOpenAction instead of setBikeId.
        call("leaveReportPage");
        activity.OnScanResultCallbak("B78");
        idle();
        assertEquals(1, pageCalls("showOpenAction('B78')").size());
        call("joinCampusCertificationPage");
        assertEquals(7, NowShowPage.nowPageId);
        // Leaving certification goes back to id 2, the profile page, not the main page.
        call("leaveCertificationPage");
        assertEquals(2, NowShowPage.nowPageId);
        activity.redicttologinpage();
        assertEquals(3, NowShowPage.nowPageId);
        activity.redicttosearchpage();
        assertEquals(4, NowShowPage.nowPageId);
        activity.redicttoalertpage();
        assertEquals(5, NowShowPage.nowPageId);
        activity.redicttomainpage();
        assertEquals(1, NowShowPage.nowPageId);
        activity.redicttoprofilepage();
        assertEquals(2, NowShowPage.nowPageId);
    }

    // setNotification alert, back key, changeToTestServer, pushFlurryPoint (first pair only), custom push
    @Test
    public void smallCalls() throws Exception
    {
        launch();
        call("setNotification", "Hi", "Body");
        // The alert message is the title and the body joined by a newline.
        assertEquals("Hi\nBody", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // The second key event is a repeat (count 1); both are consumed, and only one
        // clickBackButton is expected, so the repeat does not reach the page.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent.changeTimeRepeat(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK), 0, 1)));
        idle();
        assertEquals(1, pageCalls("'clickBackButton'").size());
        // The static URL is saved so that it can be put back after the server switch is checked.
        String saas = NetworkAdressEnv.SAAS_VERSION_URL;
        call("changeToTestServer");
        assertEquals("http://203.0.113.10/api/v1/", NetworkAdressEnv.SAAS_VERSION_URL);
        NetworkAdressEnv.SAAS_VERSION_URL = saas;
        FlurryShadow.events.clear();
        // Of the two pairs, only from=map is expected in the event text.
        call("pushFlurryPoint", "ride", b64("{\"from\":\"map\",\"to\":\"scan\"}"));
        assertEquals("[ride{from=map}]", FlurryShadow.events.toString());
        // A custom push message is forwarded to showExchangePanel in the same way as the launch
        // extra.
        PushAgent.getInstance(activity).getMessageHandler().dealWithCustomMessage(activity, new UMessage("{\"n\":1}"));
        idle();
        assertEquals(1, pageCalls("'showExchangePanel','{\"n\":1}'").size());
    }

    // Excluded from Robolectric instrumentation so it runs as a plain JVM security manager.
    // Because checkPermission allows everything, the test can still remove the manager afterwards,
    // while any exit throws with its status in the message.
    @DoNotInstrument
    static class NoExit extends SecurityManager
    {
        @Override
        public void checkPermission(Permission perm)
        {
        }

        @Override
        public void checkExit(int status)
        {
            throw new SecurityException("exit " + status);
        }
    }

    // AppExit ends the process with status 0 (the exit is stopped by a security manager)
    @Test
    public void appExitEndsTheProcess()
    {
        launch();
        // With the manager in place, System.exit throws instead of ending the JVM, and the finally
        // block removes it so later tests are unaffected.
        System.setSecurityManager(new NoExit());
        try
        {
            call("AppExit");
            // This line is reached only if AppExit returns without trying to exit. The
            // AssertionError from fail is not a SecurityException, so the catch does not swallow
            // it.
            fail("no exit");
        }
        catch (SecurityException e)
        {
            assertEquals("exit 0", e.getMessage());
        }
        finally
        {
            System.setSecurityManager(null);
        }
    }

    // addSearchHistory (Base64 names) is kept, getSearchHistory answers Base64 {"words":[...]}, clear empties it
    @Test
    public void searchHistoryRoundTrip() throws Exception
    {
        launch();
        // The non-ASCII letters check that the text survives both the Base64 argument and the
        // Base64 reply.
        call("addSearchHistory", b64("Hồ Gươm"));
        call("getSearchHistory");
        // Splitting "...'setSearchHistory','DATA'..." on quotes leaves DATA at index 3. Removing
        // the escaped \n sequences joins any line-wrapped Base64 before it is decoded.
        String sent = pageCalls("'setSearchHistory'").get(0).split("'")[3].replace("\\n", "");
        assertEquals("Hồ Gươm", new JSONObject(new String(Base64.decode(sent, Base64.DEFAULT))).getJSONArray("words").get(0));
        call("clearSearchHistory");
        assertTrue(prefs(R.string.key_user_search_history).getAll().isEmpty());
    }

    // No repeats, at most five (oldest dropped), kept across a new scene
    @Test
    public void historyKeepsFiveWithoutRepeats() throws Exception
    {
        launch();
        // Trace: the second b keeps its first place instead of moving to the end, so seven words
        // give a,b,c,d,e,f and dropping the oldest leaves b,c,d,e,f.
        for (String word : new String[]{"a", "b", "c", "b", "d", "e", "f"})
        {
            call("addSearchHistory", b64(word));
        }
        // A second launch builds a new scene, so the history must come back from storage.
        launch();
        call("getSearchHistory");
        String sent = pageCalls("'setSearchHistory'").get(0).split("'")[3].replace("\\n", "");
        assertEquals("{\"words\":[\"b\",\"c\",\"d\",\"e\",\"f\"]}", new String(Base64.decode(sent, Base64.DEFAULT)));
    }

    // shareToSNS and shareInvitingCodePage send ACTION_SEND text, also given to the menu's share provider
    @Test
    public void shareSendsTextAndFeedsTheShareProvider() throws Exception
    {
        launch();
        // PopupMenu only supplies a real Menu for the options to inflate into, so no anchor view
        // is needed.
        Menu menu = new PopupMenu(activity, null).getMenu();
        activity.onCreateOptionsMenu(menu);
        ShareActionProvider provider = (ShareActionProvider) menu.findItem(R.id.menu_item_share).getActionProvider();
        call("shareToSNS", "Ride", "http://x/y");
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("text/plain", sent.getType());
        assertEquals("Ride\nhttp://x/y", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The provider must receive the very intent that was started, not a copy.
        assertSame(sent, ((ShareShadow) Shadow.extract(provider)).intent);
        call("shareInvitingCodePage", "x", "Acme", b64("{\"title\":\"T\",\"text\":\"Code 9\"}"));
        // The expected text joins the title, the second argument and the text from the Base64 JSON
        // with newlines.
        assertEquals("T\nAcme\nCode 9", shadowOf(activity).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
    }
}
