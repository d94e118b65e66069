/*
 * Robolectric tests of the Facebook and Twitter sign-ins started by page calls. signIn() checks
 * which sign-in screen was started for a result and answers it with a chosen result code and
 * optional extra, and the tests check the token sent to the page, each login manager's isLogin
 * flag and the hideLoginLoadingBar calls. A last test signs into both, seeds a stored user, and
 * checks that logoutcompelete clears both sessions, the preferences file and GameData.userData.
 */
package com.dorvetec.ohbike.qr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.identity.OAuthActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class SocialLoginTest extends SceneTestBase
{
    // Starts the sign-in for the page call and answers it as the sign-in screen would.
    private void signIn(String invokeName, Class<?> screen, int resultCode, String extra, String value)
    {
        // The page's bridge call is what starts the sign-in screen.
        call(invokeName);
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The started intent must name the expected screen class.
        assertEquals(screen.getName(), started.intent.getComponent().getClassName());
        // With no extra, no data intent is returned, as when the screen is simply closed.
        Intent data = extra == null ? null : new Intent().putExtra(extra, value);
        // receiveResult sends the answer through the activity's onActivityResult, matched to the
        // started intent.
        shadowOf(activity).receiveResult(started.intent, resultCode, data);
        // The outcome reaches the page from the looper, so it is drained before any check.
        idle();
    }

    // Facebook and Twitter sign-ins hand their token to the page and end the login.
    @Test
    public void signInGivesTokenToPage() throws Exception
    {
        launch(LOCATION);
        signIn("facebooklogin", FacebookActivity.class, Activity.RESULT_OK, FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-tok");
        assertEquals(1, pageCalls("'setFacebookToken','fb-tok'").size());
        // isLogin is back to false once a sign-in succeeds.
        assertFalse(this.<Boolean>field(field(activity, "facebookLoginManager"), "isLogin"));
        signIn("twitterlogin", OAuthActivity.class, Activity.RESULT_OK, OAuthActivity.EXTRA_AUTH_TOKEN, "tw-tok");
        // The Twitter token also reaches the page through setFacebookToken.
        assertEquals(1, pageCalls("'setFacebookToken','tw-tok'").size());
        assertFalse(this.<Boolean>field(field(activity, "twitterLoginManager"), "isLogin"));
        // A successful sign-in never hides the loading bar.
        assertTrue(pageCalls("hideLoginLoadingBar").isEmpty());
    }

    // A cancelled or failed sign-in hides the page's loading bar and gives no token.
    @Test
    public void cancelAndFailureHideLoadingBar() throws Exception
    {
        launch(LOCATION);
        // Each sign-in fails in two ways: cancelled with no data, or RESULT_OK carrying an error
        // extra.
        signIn("facebooklogin", FacebookActivity.class, Activity.RESULT_CANCELED, null, null);
        signIn("facebooklogin", FacebookActivity.class, Activity.RESULT_OK, FacebookActivity.EXTRA_ERROR, "denied");
        signIn("twitterlogin", OAuthActivity.class, Activity.RESULT_CANCELED, null, null);
        signIn("twitterlogin", OAuthActivity.class, Activity.RESULT_OK, OAuthActivity.EXTRA_ERROR, "denied");
        // Exactly one hide per failure, four in all.
        assertEquals(4, pageCalls("'hideLoginLoadingBar'").size());
        assertTrue(pageCalls("setFacebookToken").isEmpty());
    }

    // logoutcompelete signs out of both and forgets the user.
    @Test
    public void logoutSignsOutOfBoth() throws Exception
    {
        launch(LOCATION);
        signIn("facebooklogin", FacebookActivity.class, Activity.RESULT_OK, FacebookActivity.EXTRA_ACCESS_TOKEN, "fb-tok");
        signIn("twitterlogin", OAuthActivity.class, Activity.RESULT_OK, OAuthActivity.EXTRA_AUTH_TOKEN, "tw-tok");
        SharedPreferences prefs = activity.getSharedPreferences(activity.getString(R.string.key_ohbike_user_info), Context.MODE_PRIVATE);
        // A stored user token is seeded, so clearing the preferences file is observable.
        prefs.edit().putString("userToken", "u-tok").commit();
        GameData.userData.userToken = "u-tok";
        GameData.userData.userId = 42;
        assertNotNull(LoginManager.getInstance().getCurrentAccessToken());
        assertNotNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        // The sessions from both sign-ins above must be ended by this one call.
        activity.logoutcompelete();
        assertNull(LoginManager.getInstance().getCurrentAccessToken());
        assertNull(TwitterCore.getInstance().getSessionManager().getActiveSession());
        // The whole user-info preferences file is emptied, not only the token.
        assertTrue(prefs.getAll().isEmpty());
        assertEquals("", GameData.userData.userToken);
        assertEquals(0, GameData.userData.userId);
    }
}
