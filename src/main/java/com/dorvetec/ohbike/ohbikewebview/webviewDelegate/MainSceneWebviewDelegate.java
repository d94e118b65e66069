/*
 * Turns native events into JavaScript calls on an XWalkView, each going through
 * IdolTvWebViewCallJsManager.CallJavascript with the context and view given to the constructor and
 * a String array of positional arguments. Some methods call a named page function directly; most
 * go through callH5Func, which always calls callH5Function with the page-side action name in the
 * first array slot. The signature methods build a JSONObject whose "t" field names the request
 * kind, then send createSignature with the JSON text and a label as the third slot. Nothing
 * changes after construction, so every call reaches the same view.
 */
package com.dorvetec.ohbike.ohbikewebview.webviewDelegate;

import android.content.Context;

import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.ohbikewebview.IdolTvWebViewCallJsManager;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.XWalkView;

public class MainSceneWebviewDelegate {
    public final static String OSTYPE = "2";
    private Context mContext;
    private XWalkView webview;

    public MainSceneWebviewDelegate(Context context, XWalkView webview) {
        this.mContext = context;
        this.webview = webview;
    }

    /**
     * Sends eleven strings in a fixed order: the nine inputs up to isCheckBox, then the time zone,
     * then appNameAndVersion; the array is positional, so inserting a field shifts every later
     * slot.
     */
    public void initUserInfo(String userKey, String nickName, String deviceKey, String appVersionName, String deviceModel, int loginType, String language, String orderId, String isCheckBox, String appNameAndVersion) {
        TimeZone tz = TimeZone.getDefault();
        // The time zone slot keeps the standard-time short display name up to its first colon:
        // "GMT+08:00" becomes "GMT+08", and a name with no colon, such as "PST", is sent whole.
        String[] initUserInfoParams = {userKey, nickName, deviceKey, appVersionName, deviceModel, String.valueOf(loginType), language, orderId, isCheckBox, tz.getDisplayName(false, TimeZone.SHORT).split(":")[0], appNameAndVersion};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "initUserInfo", initUserInfoParams);
    }

    /**
     * The first slot is always the literal "1"; distance, minute and selectedBikeId are
     * stringified, e.g. 350.5f becomes "350.5", followed by baseUrl unchanged.
     */
    public void showBookingBikePage(float distance, int minute, int selectedBikeId, String baseUrl) {
        String[] showBookingBikePageParams = {"1", String.valueOf(distance), String.valueOf(minute), String.valueOf(selectedBikeId), baseUrl};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "showBookingBikePage", showBookingBikePageParams);
    }

    public void setLocationSearchResult(String str) {
        String[] setlocationsearchresultParams = {str};
        // The page function name here is all lowercase, unlike the Java method name, and
        // JavaScript names must match exactly.
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setlocationsearchresult", setlocationsearchresultParams);
    }

    public void setSearchLocation(String location) {
        String[] setSearchLocationParams = {location};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setSearchLocation", setSearchLocationParams);
    }


    public void showOpenAction(String result) {
        String[] showOpenActionParams = {result};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "showOpenAction", showOpenActionParams);
    }

    public void userRechargeCompleted() {
        // An empty array calls the page function with no arguments; the refresh-button and avatar
        // methods below follow the same pattern.
        String[] userRechargeCompletedParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "userRechargeCompleted", userRechargeCompletedParams);
    }

    public void showRefreshButton() {
        String[] showRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "showRefreshButton", showRefreshButtonParams);
    }

    public void hideRefreshButton() {
        String[] hideRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "hideRefreshButton", hideRefreshButtonParams);
    }

    public void beginRefreshButton() {
        String[] beginRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "beginRefreshButton", beginRefreshButtonParams);
    }

    public void stopRefreshButton() {
        String[] stopRefreshButtonParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "stopRefreshButton", stopRefreshButtonParams);
    }

    public void userChangeAvatarCompleted() {
        String[] userChangeAvatarCompletedParams = {};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "userChangeAvatarCompleted", userChangeAvatarCompletedParams);
    }


    /**
     * Every action routed through here reaches the single page function callH5Function; params[0]
     * names the action and the rest are its arguments, so callers put the action name first.
     */
    public void callH5Func(String[] params) {
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "callH5Function", params);
    }

    /**
     * Sends lat, lng, distance and coordType as JSON numbers but zoom as a string, with t=geonear
     * and the bounds text. JSONObject.put throws JSONException for a NaN or infinite double, which
     * is caught, so such a position sends nothing. bounds must be non-null, since only
     * JSONException is caught.
     */
    public void getBikeListSignature(double lat, double lng, int distance, int coordType, LatLngBounds bounds, float zoom) {
        JSONObject info = new JSONObject();
        try {
            info.put("lat", lat);
            info.put("lng", lng);
            info.put("distance", distance);
            info.put("coordType", coordType);
            info.put("t", "geonear");

            // Bounds text is "swLat,swLng;neLat,neLng": southwest (22.1, 113.9) and northeast
            // (22.4, 114.2) give "22.1,113.9;22.4,114.2".
            String bound = String.valueOf(bounds.southwest.latitude)
                    + "," + String.valueOf(bounds.southwest.longitude)
                    + ";" +
                    String.valueOf(bounds.northeast.latitude)
                    + "," + String.valueOf(bounds.northeast.longitude);

            info.put("bounds", bound);

            info.put("zoom", String.valueOf(zoom));

            // The third slot is the label sent with the signature request; each signature method
            // passes its own label or the caller's.
            String[] getSignatureParams = {"createSignature", info.toString(), "getBikeListSignature"};
            callH5Func(getSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a signature for t=fences with no other fields.
     */
    public void getGeofenceSignature() {
        JSONObject info = new JSONObject();
        try {
            info.put("t", "fences");
            String[] getSignatureParams = {"createSignature", info.toString(), "getGeofenceSignature"};
            callH5Func(getSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * amount goes as a JSON number from the int, e.g. 500 gives "amount":500, while channel and
     * type are strings; the label is recharge.
     */
    public void getRechargeSignature(String channel, int moneyCount, String paymentType) {
        JSONObject info = new JSONObject();
        try {
            info.put("channel", channel);
            info.put("amount", moneyCount);
            info.put("type", paymentType);
            info.put("t", "charge");
            String[] getRechargeSignatureParams = {"createSignature", info.toString(), "recharge"};
            callH5Func(getRechargeSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Avatar uploads use t=update with act=avatar, distinct from the t=upload used for ordinary
     * images.
     */
    public void getUploadAvatarImageSingnature() {
        JSONObject info = new JSONObject();
        try {
            info.put("act", "avatar");
            info.put("t", "update");
            String[] getUploadAvatarImageSingnatureParams = {"createSignature", info.toString(), "uploadAvatarImage"};
            callH5Func(getUploadAvatarImageSingnatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The caller's param becomes the label, so the same t=upload request can be tied to different
     * callers.
     */
    public void getUploadNormalImageSingnature(String param) {
        JSONObject info = new JSONObject();
        try {
            info.put("t", "upload");
            String[] getSignatureParams = {"createSignature", info.toString(), param};
            callH5Func(getSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same shape as getUploadNormalImageSingnature, but with t=uploadauthenticationimage.
     */
    public void getUploadCertificationImageSingnature(String param) {
        JSONObject info = new JSONObject();
        try {
            info.put("t", "uploadauthenticationimage");
            String[] getSignatureParams = {"createSignature", info.toString(), param};
            callH5Func(getSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page action is setFlashLightButtonType, with status sent as its decimal string, e.g. 1
     * becomes "1".
     */
    public void changePageTorchStatus(int status) {
        String[] changePageTorchStatusParams = {"setFlashLightButtonType", String.valueOf(status)};
        callH5Func(changePageTorchStatusParams);
    }


    /**
     * Both upload-url setters pass the image result and reportClass through unchanged and differ
     * only in the page action name.
     */
    public void setUploadImageUrl(String result_img, String reportClass) {
        String[] setUploadImageUrlParams = {"setUploadImageUrl", result_img, reportClass};
        callH5Func(setUploadImageUrlParams);
    }

    public void setUploadCertificationImageUrl(String result_img, String reportClass) {
        String[] setUploadCertificationImageUrlParams = {"setUploadCertificationImageUrl", result_img, reportClass};
        callH5Func(setUploadCertificationImageUrlParams);
    }

    public void setReportBikeId(String id, String reportClass) {
        JSONObject info = new JSONObject();
        try {
            info.put("act", "avatar");
            info.put("t", "update");
            String[] getSetBikeIdParams = {"setBikeId", id, reportClass};
            callH5Func(getSetBikeIdParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void hideLoginLoadingBar() {
        String[] hideLoginLoadingBarParams = {"hideLoginLoadingBar"};
        callH5Func(hideLoginLoadingBarParams);
    }

    /**
     * Calls setNowPhoneLocation directly rather than through callH5Func; latitude and longitude
     * are stringified doubles, and nowLocation must not be null.
     */
    public void setNowPhoneLocation(LatLng nowLocation, int needParams) {
        String[] setNowPhoneLocationParams = {String.valueOf(nowLocation.latitude), String.valueOf(nowLocation.longitude), String.valueOf(needParams)};
        IdolTvWebViewCallJsManager.CallJavascript(mContext, webview, "setNowPhoneLocation", setNowPhoneLocationParams);
    }

    public void setFacebookToken(String accessToken) {
        String[] setFacebookToken = {"setFacebookToken", accessToken};
        callH5Func(setFacebookToken);
    }

    public void clickBackButton() {
        String[] clickBackButton = {"clickBackButton"};
        callH5Func(clickBackButton);
    }

    public void reportBikeIssueComplete() {
        String[] reportBikeIssueComplete = {"reportBikeIssueComplete"};
        callH5Func(reportBikeIssueComplete);
    }

    public void enableApp(String signature) {
        String[] enableApp = {"enableApp", signature};
        callH5Func(enableApp);
    }

    /**
     * isShowTips is a Boolean object, so the if unboxes it and a null value throws
     * NullPointerException; true sends showTipsBike and false sends hideTipsBike.
     */
    public void changeBackRackTipsStatus(Boolean isShowTips) {
        if (isShowTips) {
            String[] showTipsBike = {"showTipsBike"};
            callH5Func(showTipsBike);
        } else {
            String[] hideTipsBike = {"hideTipsBike"};
            callH5Func(hideTipsBike);
        }
    }

    /**
     * Builds a signature request with t=racklist and minz from
     * NetworkAdressEnv.ShowBikeBackRackMinZoomLevel, with bounds and zoom in the same formats as
     * getBikeListSignature; a JSONException means nothing is sent.
     */
    public void getBikeBackRackList(LatLngBounds latLngBounds, float zoom) {
        JSONObject info = new JSONObject();
        try {
            info.put("minz", NetworkAdressEnv.ShowBikeBackRackMinZoomLevel);
            info.put("t", "racklist");
            String bound = String.valueOf(latLngBounds.southwest.latitude)
                    + "," + String.valueOf(latLngBounds.southwest.longitude)
                    + ";" +
                    String.valueOf(latLngBounds.northeast.latitude)
                    + "," + String.valueOf(latLngBounds.northeast.longitude);
            info.put("bounds", bound);
            info.put("zoom", String.valueOf(zoom));
            String[] getSignatureParams = {"createSignature", info.toString(), "getBikeBackRackList"};
            callH5Func(getSignatureParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The page action is shareInvitingCodeCallback, not the method's name; success is sent as its
     * decimal string and exception is passed unchanged.
     */
    public void setShareTypeCallback(String type, int success, String exception) {
        String[] shareInvitingCodeCallback = {"shareInvitingCodeCallback", type, String.valueOf(success), exception};
        callH5Func(shareInvitingCodeCallback);
    }

    /**
     * Camera add and remove events each send a single action name with no arguments.
     */
    public void addCameraCallback() {
        String[] addCameraCallbackParams = {"cameraAdded"};
        callH5Func(addCameraCallbackParams);
    }


    public void removeCameraCallback() {
        String[] removeCameraCallbackParams = {"cameraRemoved"};
        callH5Func(removeCameraCallbackParams);
    }

    public void setDialogWithLabel(String content) {
        String[] setDialogWithLabelParams = {"setDialogWithLabel", content};
        callH5Func(setDialogWithLabelParams);
    }

    public void setLoadingBarType(String content) {
        String[] setLoadingBarTypeParams = {"setLoadingBarType", content};
        callH5Func(setLoadingBarTypeParams);
    }

    public void hideDialogWithLabel() {
        String[] hideDialogWithLabelParams = {"hideDialogWithLabel"};
        callH5Func(hideDialogWithLabelParams);
    }

    public void showPicker(String jsonString) {
        String[] showPickerParams = {"showPicker", jsonString};
        callH5Func(showPickerParams);
    }

    /**
     * The page action is showIdPanel, carrying the JSON text as given.
     */
    public void reportBikeId(String jsonString) {
        String[] reportBikeIdParams = {"showIdPanel", jsonString};
        callH5Func(reportBikeIdParams);
    }


    public void hidePicker() {
        String[] hidePickerParams = {"hidePicker"};
        callH5Func(hidePickerParams);
    }

    /**
     * Sends the page action beginToScan.
     */
    public void beginShowScanPage() {
        String[] showScanPage = {"beginToScan"};
        callH5Func(showScanPage);
    }

    /**
     * Sends the page action showAlertByBlueTooth.
     */
    public void showRetryAndContactDialog() {
        String[] showRetryAndContactDialogParams = {"showAlertByBlueTooth"};
        callH5Func(showRetryAndContactDialogParams);
    }

    public void showExchangePanel(String result) {
        String[] showExchangePanel = {"showExchangePanel", result};
        callH5Func(showExchangePanel);
    }

    /**
     * Forwards token, userId and ostype as the action's three arguments, in that order.
     */
    public void updateTokenKeyToServer(String token, String userId, String ostype) {
        String[] updateTokenKeyToServerParams = {"updateTokenKeyToServer", token, userId, ostype};
        callH5Func(updateTokenKeyToServerParams);
    }

    /**
     * searchArray is passed as one string; any encoding of the list is left to the caller.
     */
    public void setSearchHistory(String searchArray) {
        String[] setSearchHistory = {"setSearchHistory", searchArray};
        callH5Func(setSearchHistory);
    }
}
