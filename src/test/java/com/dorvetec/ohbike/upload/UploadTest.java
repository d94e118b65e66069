/*
 * Robolectric tests of the main scene's upload, support-desk, payment and update paths. Photos
 * come from the camera or gallery after their permission requests, and are sent to account/ as
 * avatars or certification images or to the support desk as report attachments. Recharges reach
 * payment/. The helpers play the other side of each exchange: grant() answers a permission
 * request, snap() writes the photo the camera app would and delivers its result, and sign()
 * answers the page's signature request with the base64 of the query. result() calls
 * onActivityResult by reflection. Three tests drive HttpManager or its responder directly: a file
 * download, a client replaced to record URL schemes, and tag 10 progress and failure handling.
 */
package com.dorvetec.ohbike.upload;

import static android.Manifest.permission.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.dorvetec.ohbike.PageShadow;
import com.dorvetec.ohbike.SceneTestBase;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.SyncHttpClient;
import com.loopj.android.http.TextHttpResponseHandler;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.network.impl.ProviderStore;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.methods.HttpUriRequest;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.protocol.HttpContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class UploadTest extends SceneTestBase
{
    /**
     * The language id whose text is the upload-failure toast.
     */
    private static final String FAILED = "UPLOAD_IMAGE_FAILED";

    private static String b64(String text)
    {
        // NO_WRAP keeps the base64 on one line, so it can sit inside a quoted page argument.
        return Base64.encodeToString(text.getBytes(), Base64.NO_WRAP);
    }

    private static void picture(File file) throws Exception
    {
        // A 64x48 RGB image with no pixels set, so a black JPEG; any readable picture is enough
        // here.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", file);
    }

    private void result(int code, int resultCode, Intent data) throws Exception
    {
        // onActivityResult is called by reflection, so results can be delivered for any request
        // code without a started activity.
        java.lang.reflect.Method m = WXEntryActivity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
        m.setAccessible(true);
        m.invoke(activity, code, resultCode, data);
        // Uploads and page calls triggered by the result are posted to the looper, so it is
        // drained here.
        idle();
    }

    private void grant(String permission, int code)
    {
        // Asserts that the request code the activity used is the expected one before answering it.
        assertEquals(code, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Granting in the shadow application too means later permission checks pass, not only this
        // callback.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(code, new String[]{permission}, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    private IntentForResult started(String action, int code)
    {
        // Takes the next activity started for a result; its action and request code must both
        // match.
        IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        assertEquals(code, started.requestCode);
        return started;
    }

    // The camera app writes its photo where it was told and answers RESULT_OK (request code 3).
    private String snap() throws Exception
    {
        started(MediaStore.ACTION_IMAGE_CAPTURE, 3);
        // The photo is written to the path the activity set for the camera output before the
        // request.
        picture(new File(SystemUploadImageUtil.mImagePath));
        result(3, Activity.RESULT_OK, null);
        // The path is returned because the page is later handed it as the image's URL.
        return SystemUploadImageUtil.mImagePath;
    }

    // What the page does when asked for a signature: hands the query back with its kind.
    private void sign(String kind) throws Exception
    {
        // Waits for a signature request whose last argument is this kind.
        waitForPage("callH5Function('createSignature'", "'" + kind + "')");
        List<String> asks = pageCalls("callH5Function('createSignature'", "'" + kind + "')");
        // Splitting on "','" puts the query at index 1. For
        // "callH5Function('createSignature','Q','recharge')" this gives Q.
        call("setSignature", b64(asks.get(asks.size() - 1).split("','")[1]), kind);
    }

    private static CreateRequest lastRequest()
    {
        // The requests kept by the desk provider for the current identity; the newest is last. An
        // empty list throws.
        List<CreateRequest> kept = ZendeskConfig.INSTANCE.provider().getRequests(ZendeskConfig.INSTANCE.getIdentity());
        return kept.get(kept.size() - 1);
    }

    @Test // Camera (after the camera permission, 1000) → avatar upload to account/ with progress
    public void cameraPhotoBecomesAvatar() throws Exception
    {
        launch();
        activity.redicttoprofilepage();
        activity.changeAvatarFromCamara();
        // The camera request waits for permission code 1000 before starting the capture intent.
        grant(CAMERA, 1000);
        snap();
        sign("uploadAvatarImage");
        waitForPage("userChangeAvatarCompleted()");
        // The upload's progress reaches 100% on the page before completion.
        assertFalse(pageCalls("'setDialogWithLabel','Uploading:100%...'").isEmpty());
        Map<String, String> form = server.lastForm("account");
        assertEquals("update", form.get("t"));
        assertEquals("avatar", form.get("act"));
        // The file field's value ends in .jpg.
        assertTrue(form.get("file").endsWith(".jpg"));
    }

    @Test // Gallery (after the storage permission, 1001) → request code 4 with a file Uri → avatar
    public void galleryPictureBecomesAvatar() throws Exception
    {
        launch();
        activity.redicttoprofilepage();
        activity.changeAvatarFromPhoto();
        grant(READ_EXTERNAL_STORAGE, 1001);
        started(Intent.ACTION_PICK, 4);
        File chosen = new File(activity.getCacheDir(), "chosen.jpg");
        picture(chosen);
        // The gallery answer carries the picture as a file Uri in the intent's data.
        result(4, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(chosen)));
        sign("uploadAvatarImage");
        waitForPage("userChangeAvatarCompleted()");
    }

    @Test // Report photo → desk attachment → request with bike id, remark, contact, location; leaving drops tokens
    public void bikeReportReachesSupportDesk() throws Exception
    {
        launch(CAMERA, ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION);
        // The third argument is the contact; here it is an email, so it appears in the report as
        // Email.
        activity.userdatacallback("tok", "Ann", "ann@example.org", "1", "42");
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(10.75);
        here.setLongitude(106.5);
        // The fix gives the report's location, written later as longitude,latitude (106.5,10.75).
        shadowOf(activity.getSystemService(LocationManager.class)).simulateLocation(here);
        call("joinReportPage");
        call("getBikeId", "rep");
        call("getUploadImageUrl", "rep");
        String dropped = snap();
        sign("uploadNormalImage");
        waitForPage("'setUploadImageUrl','" + dropped + "','rep'");
        // Leaving and rejoining the report page drops the first photo's desk token, while its URL
        // stays in the report.
        call("leaveReportPage");
        call("joinReportPage");
        call("getUploadImageUrl", "rep");
        String kept = snap();
        sign("uploadNormalImage");
        waitForPage("'setUploadImageUrl','" + kept + "','rep'");
        JSONObject report = new JSONObject().put("bikeId", "B7").put("remark", "flat tyre")
                .put("urlList", new JSONArray().put(dropped).put(kept));
        call("reportBikeIssueSubmit", b64(report.toString()));
        waitForPage("'reportBikeIssueComplete'");
        CreateRequest request = lastRequest();
        // The report is one text block. The Email line appears because the contact is an email
        // address.
        assertEquals("Description:flat tyre\nBikeId:B7\nEmail:ann@example.org\nNickName:Ann\nLocation:106.5,10.75",
                request.getDescription());
        // The first attachment is null because its token was dropped on leaving the page.
        assertNull(request.getAttachments().get(0));
        ProviderStore desk = ZendeskConfig.INSTANCE.provider();
        // The second photo's token resolves to a file kept by the desk provider.
        assertTrue(desk.getAttachment(request.getAttachments().get(1)).isFile());
    }

    @Test // The report message with no location fix and a phone number as the contact
    public void reportWithoutLocationOrEmail() throws Exception
    {
        launch();
        activity.userdatacallback("tok", "Bo", "0901234567", "1", "7");
        call("joinReportPage");
        call("reportBikeIssueSubmit", b64("{\"bikeId\":\"B2\",\"remark\":\"bell\",\"urlList\":[]}"));
        waitForPage("'reportBikeIssueComplete'");
        // With a phone number as contact the Email line is left out, and with no fix the location
        // line says so.
        assertEquals("Description:bell\nBikeId:B2\nNickName:Bo\nLocation:can not get device location", lastRequest().getDescription());
    }

    @Test // Certification photo → account/ → URL back to the page; a failed upload → toast (24)
    public void certificationPhotoComesBackAsUrl() throws Exception
    {
        launch(CAMERA);
        call("joinCampusCertificationPage");
        call("getUploadCertificationImageUrl", "card");
        snap();
        sign("uploadCertificationNormalImage");
        // The returned URL is the test server's address with /v1/ replaced by /files/, tagged
        // card.
        waitForPage("'setUploadCertificationImageUrl','" + server.url().replace("/v1/", "/files/"), "','card'");
        assertEquals("uploadauthenticationimage", server.lastForm("account").get("t"));
        call("getUploadCertificationImageUrl", "card");
        snap();
        // Pointing SAAS_VERSION_URL at a missing path makes the second upload fail, as the toast
        // wait below confirms.
        NetworkAdressEnv.SAAS_VERSION_URL = server.url() + "gone/";
        sign("uploadCertificationNormalImage");
        waitFor("the failure toast", () -> LanguagePacketListData.GetLanWithLanId(FAILED).equals(ShadowToast.getTextOfLatestToast()));
        Map<String, String> racks = server.lastForm("vehicle");
        // The failed upload must not have posted its form to vehicle/; the check also passes if
        // vehicle/ got nothing at all.
        assertTrue("no rack list asked", racks == null || !"uploadauthenticationimage".equals(racks.get("t")));
    }

    @Test
    public void helpCentreOpensSupportForUser() throws Exception
    {
        launch();
        activity.userdatacallback("tok", "Bo", "0901234567", "1", "7");
        call("clickReportButton");
        assertEquals(SupportActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The desk identity uses the user id "7" as the name and the contact as the email.
        assertEquals(new AnonymousIdentity.Builder().withNameIdentifier("7").withEmailIdentifier("0901234567").build(),
                ZendeskConfig.INSTANCE.getIdentity());
    }

    @Test // Every field of the signed query reaches payment/; the charge is left unpaid
    public void rechargeReachesPayment() throws Exception
    {
        launch();
        activity.userrecharge("momo", "37");
        sign("recharge");
        // Waits for the payment form that carries this charge's amount, 37.
        waitFor("the charge", () -> server.lastForm("payment") != null && "37".equals(server.lastForm("payment").get("amount")));
        Map<String, String> form = server.lastForm("payment");
        assertEquals("momo", form.get("channel"));
        assertEquals("charge", form.get("t"));
        assertEquals("normal", form.get("type"));
    }

    @Test
    public void hotFixDataDownloadsFile() throws Exception
    {
        byte[] patch = "patch v2".getBytes();
        File[] got = new File[1];
        // The responder stores the file from tag 16 in got[0] and any other tag's file in got[1].
        new HttpManager((int tag, File file, android.content.Context context) -> got[tag == 16 ? 0 : 1] = file, "", "", "1", "t")
                .getHotFixData(RuntimeEnvironment.getApplication(), server.addFile("patch.bin", patch));
        waitFor("the download", () -> got[0] != null);
        // The downloaded file must hold exactly the bytes the test server was given.
        assertArrayEquals(patch, Files.readAllBytes(got[0].toPath()));
    }

    @Test // The hot-fix version and the version data are asked for over TLS
    public void versionAddressesUseTls() throws Exception
    {
        List<String> schemes = new java.util.ArrayList<>();
        HttpManager http = new HttpManager((int tag, File file, android.content.Context context) -> { }, "", "", "1", "t");
        java.lang.reflect.Field client = HttpManager.class.getDeclaredField("httpClient");
        client.setAccessible(true);
        // The private httpClient is replaced by one that records each request's scheme and returns
        // null, so nothing is sent.
        client.set(http, new AsyncHttpClient()
        {
            @Override
            protected RequestHandle sendRequest(DefaultHttpClient c, HttpContext x, HttpUriRequest request, String type, ResponseHandlerInterface handler, android.content.Context context)
            {
                schemes.add(request.getURI().getScheme());
                return null;
            }
        });
        http.getHotFixVersion(RuntimeEnvironment.getApplication());
        http.getVersion();
        // Both version requests must use https.
        assertEquals(java.util.Arrays.asList("https", "https"), schemes);
    }

    @Test // Photo routing by page id: 6 report, 2 profile, 7 certification; other pages and a cancelled photo ask nothing
    public void photoRoutingByPage() throws Exception
    {
        launch();
        // Each case is a page id followed by the signature kind it must ask for, or "-" for none.
        // Only the page-2 "-" case is cancelled; pages 1 and 5 return OK yet ask nothing.
        String[] cases = {"6 uploadNormalImage", "2 uploadAvatarImage", "7 uploadCertificationNormalImage", "1 -", "5 -", "2 -"};
        for (String each : cases)
        {
            // Clearing the recorded page scripts makes each case count only its own calls.
            PageShadow.scripts.clear();
            NowShowPage.nowPageId = Integer.parseInt(each.substring(0, 1));
            result(3, each.endsWith("-") && NowShowPage.nowPageId == 2 ? Activity.RESULT_CANCELED : Activity.RESULT_OK, null);
            List<String> asks = pageCalls("createSignature");
            // The case text is the assertion message, so a failure names the case.
            assertEquals(each, each.endsWith("-") ? 0 : 1, asks.size());
            assertTrue(each, each.endsWith("-") || asks.get(0).endsWith("'" + each.substring(2) + "')"));
        }
    }

    @Test // Tag 10: "sent&total" becomes the label; a refused upload (no file) → toast with the server's message
    public void progressLabelAndRefusedUpload() throws Exception
    {
        launch();
        final IHttpResponder app = field(field(activity, "httpManager"), "responder");
        // Tag 10 text "sent&total" becomes a percentage. 512 of 2048 gives 25%, and 1 of 3 gives
        // 33%, the fraction dropped.
        app.callback(10, "512&2048");
        app.callback(10, "1&3");
        idle();
        assertEquals(1, pageCalls("'Uploading:25%...'").size());
        assertEquals(1, pageCalls("'Uploading:33%...'").size());
        RequestParams noFile = new RequestParams("t", "update");
        // Forces a multipart body with no file in it, so the server refuses the upload.
        noFile.setForceMultipartEntityContentType(true);
        // SyncHttpClient runs the request on this thread, so the handler has run before idle().
        new SyncHttpClient().post(server.url() + "account/", noFile, new TextHttpResponseHandler()
        {
            public void onSuccess(int status, Header[] headers, String body)
            {
                // The server's refusal body is passed to tag 10 as the app's own upload would pass
                // it.
                app.callback(10, body);
            }

            public void onFailure(int status, Header[] headers, String body, Throwable error)
            {
                fail(body);
            }
        });
        idle();
        // The toast joins the failure text and the server's message with a colon.
        assertEquals(LanguagePacketListData.GetLanWithLanId(FAILED) + ":no file uploaded", ShadowToast.getTextOfLatestToast());
        // A refused upload never reports the avatar change as done.
        assertTrue(pageCalls("userChangeAvatarCompleted").isEmpty());
    }
}
