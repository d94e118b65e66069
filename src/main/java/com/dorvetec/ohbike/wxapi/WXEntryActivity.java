/*
 * Hosts the app's main screen: a Google Maps fragment lies under a transparent Crosswalk web view,
 * and the page in that view drives the UI. The page calls back into this activity through the
 * @JavascriptInterface methods registered as "indexPlugin". Most of these calls go through
 * callSystemFunction, which dispatches on an invoke name with Base64-encoded JSON arguments.
 * Replies go back to the page through MainSceneWebviewDelegate, and HttpManager results reach
 * httpRespondFunc or httpErrorCallback by tag. Bike and back-rack lists become GeoJSON layers in
 * AsyncTasks before they are put on the map. Static state in GameData, NowShowPage and
 * NetworkAdressEnv carries user, order, device and page status between these paths, and
 * NowShowPage.nowPageId decides where camera and scan results are sent.
 */
package com.dorvetec.ohbike.wxapi;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.util.ArrayMap;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ShareActionProvider;
import android.widget.Toast;

import com.entry.OhBikeApplication;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.flurry.android.FlurryAgent;
import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.GUI.IScanQRCodeResultCallback;
import com.dorvetec.ohbike.GUI.ScanQRCodeView;
import com.dorvetec.ohbike.activity.SplashActivity;
import com.dorvetec.ohbike.customthread.RefreshBikeListRunnable;
import com.dorvetec.ohbike.customthread.delegate.IRefreshBikeListThreadCallback;
import com.dorvetec.ohbike.data.BikeData;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.DeviceData;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.googlemapservice.BikeBackRackManager;
import com.dorvetec.ohbike.googlemapservice.GoogleMapClientService;
import com.dorvetec.ohbike.googlemapservice.delegate.OnMylocationCallback;
import com.dorvetec.ohbike.googlemapservice.delegate.OnPOISearchResultCallback;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.httppro.HttpManager;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.httppro.callback.PushCallback;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;
import com.dorvetec.ohbike.login.FacebookLoginManager;
import com.dorvetec.ohbike.login.TwitterLoginCallback;
import com.dorvetec.ohbike.login.TwitterLoginManager;
import com.dorvetec.ohbike.ohbikebluetooh.OhBikeBluetoothAdapter;
import com.dorvetec.ohbike.ohbikewebview.AndroidBug5497Workaround;
import com.dorvetec.ohbike.ohbikewebview.DorvetecWebviewInvokeFuncNameList;
import com.dorvetec.ohbike.ohbikewebview.DorvetecXWalkView;
import com.dorvetec.ohbike.ohbikewebview.OhBikeWebviewHtmlNodes;
import com.dorvetec.ohbike.ohbikewebview.webviewDelegate.MainSceneWebviewDelegate;
import com.dorvetec.ohbike.staticinfo.Delegate.IBluetoothOperationCallback;
import com.dorvetec.ohbike.staticinfo.NowShowPage;
import com.dorvetec.ohbike.staticinfo.PaymentStatic;
import com.dorvetec.ohbike.util.FlurryUtil;
import com.dorvetec.ohbike.util.GoogleMapOverviewPolylineEncoder;
import com.dorvetec.ohbike.util.MD5;
import com.dorvetec.ohbike.util.MapHelper;
import com.dorvetec.ohbike.util.MarkerMemoryCache;
import com.dorvetec.ohbike.util.PerimissUtil;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.maps.android.geojson.GeoJsonFeature;
import com.google.maps.android.geojson.GeoJsonLayer;
import com.google.maps.android.geojson.GeoJsonPointStyle;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.sdk.support.SupportActivity;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xwalk.core.JavascriptInterface;
import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkUIClient;

/**
 * The activity implements every SDK and helper callback itself, so the Facebook and Twitter
 * logins, QR scans, location and place searches, push messages, camera moves and map readiness all
 * report here directly. Each report is turned into a call on the web page or a map change.
 */
public class WXEntryActivity extends FragmentActivity implements FacebookCallback<LoginResult>
        , IScanQRCodeResultCallback, OnMylocationCallback, OnPOISearchResultCallback
        , PushCallback, TwitterLoginCallback
        , GoogleMap.OnCameraChangeListener, OnMapReadyCallback
{
    private static final String LTAG = WXEntryActivity.class.getSimpleName();
    /**
     * Static, and set to the newest instance in onCreate. Anonymous runnables and permission
     * requests use it, and those requests cast it to Activity, so it must hold an activity rather
     * than an application context.
     */
    private static Context mContext;
    private GoogleMap googleMap;
    private OhBikeBluetoothAdapter bluetoothAdapter;
    /**
     * File path of the image chosen for an avatar or certification upload. onActivityResult sets
     * it for request code 4 (album) or 3 (camera), and the SET_SIGNATURE upload cases read it once
     * the page returns a signed query.
     */
    private String uploadImagePath;
    /**
     * Maps each uploaded image URL to the Zendesk upload token returned with it.
     * UPLOAD_IMG_TO_ZENDESK replies fill it, REPORT_BIKE_ISSUE_SUBMIT reads it, and leaving the
     * report page or a successful submission empties it and sets it to null.
     */
    private ArrayMap<String, String> zendeskMap;
    /**
     * Tag sent by the page with an image or scan request. It is echoed back unchanged with the
     * uploaded image URL or the scanned code, so the page can tell which field the result belongs
     * to.
     */
    private String reportClass;
    private ScanQRCodeView scanQRCodeView;
    private List<Marker> markerList;
    private HttpManager httpManager;
    private GoogleMapClientService googleMapClientService;
    private FacebookLoginManager facebookLoginManager;
    private TwitterLoginManager twitterLoginManager;
    /**
     * Route line to the last tapped marker. A new route reply removes it first, and so does any
     * tap on empty map.
     */
    private Polyline pathPolyLine;
    private BikeBackRackManager bikeBackRackManager;
    private MarkerMemoryCache markerMemoryCache;
    private SupportMapFragment mapview;
    /**
     * End point of the route being requested. The marker click handler sets it before asking for
     * directions, and the GET_ROUTE_POINTS_FROM_GOOGLE_API reply closes the polyline at this
     * point.
     */
    private LatLng nowSearchPathMarkerLocation;
    /**
     * True while the QR camera view is open. onPause and onResume pass lifecycle events to the
     * scanner only while this is true.
     */
    private Boolean isJoinScan = false;
    /**
     * Back-rack details are keyed "latitude;longitude" for marker taps. Both maps are refilled by
     * the list tasks off the UI thread while taps read them, hence concurrent maps.
     */
    private Map<String, JSONObject> discountMap = new ConcurrentHashMap<String, JSONObject>();
    private Map<String, JSONObject> bikeMap = new ConcurrentHashMap<String, JSONObject>();
    /**
     * Lets refreshbikelist ask for the geofence signature on its first successful run only.
     * Geofence polygons are added to the map each time a reply arrives and are never removed, so
     * asking once keeps them from piling up.
     */
    private boolean isFirstCreateGeofence = true;
    /**
     * GeoJSON layer of the bikes now shown. addStaticLocationToMap replaces it with each new bike
     * list, and removeAllBikeList takes it off the map when the order status leaves standby.
     */
    private GeoJsonLayer bikeGetLayer;
    /**
     * Back-rack layer now shown. It is replaced with each rack list and removed when the camera
     * zooms out to or below NetworkAdressEnv.ShowBikeBackRackMinZoomLevel.
     */
    private GeoJsonLayer bikeBackRackLayer;
    /**
     * Up to five searched place names, oldest first. Each change is mirrored to shared preferences
     * as a JSON string.
     */
    private JSONArray searchHistory;
    /**
     * Camera target at the last completed bike refresh. onCameraChange measures movement from
     * here, so small moves add up until together they pass the threshold.
     */
    private LatLng lastRefreshLocation;
    /**
     * Centre for the next bike list query. It is set by mylocationHaveChanged and by the end of a
     * camera-triggered refresh, and refreshbikelist does nothing while it is null.
     */
    private LatLng markerLocation;
    /**
     * Refresh runnable started by the latest large camera move. Before a new one starts, isStop is
     * set on the previous one.
     */
    private RefreshBikeListRunnable refreshBikeListRunnable;
    /**
     * Visible map bounds captured when the last bike list request was made. They are sent to the
     * page together with the query centre.
     */
    private LatLngBounds nowCameraBounds;
    private boolean isWxActivity = true;
    private ShareActionProvider mShareActionProvider;
    /**
     * Milliseconds the refresh button spins before stopping. The button then stays hidden for
     * REFRESH_BUTTON_SHOW_TIME more milliseconds.
     */
    private static final int REFRESH_BUTTON_SHOW_ANIMATION_TIME = 3000;
    private static final int REFRESH_BUTTON_SHOW_TIME = 3000;
    FrameLayout layout;
    ArrayList<GeoJsonLayer> bikeBackRackLayerList = new ArrayList<>();

    /**
     * Start-up order matters here. The window feature is requested first, a duplicate launch is
     * dropped, and missing user data sends the user back to the splash screen. Only then are the
     * push agent, map, web view, HTTP client, scanner and saved search history set up.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // requestWindowFeature must run before any content view is added, otherwise the platform
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // FLAG_ACTIVITY_BROUGHT_TO_FRONT means an existing task was only brought forward. This new
        // instance finishes at once, so no second map, web view and HTTP client are built.
        if((this.getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            finish();
            return;
        }
        setContentView(R.layout.activity_main_layout);
        // restartActivity starts SplashActivity and finishes this instance when GameData.userData
        // is null. Nothing below may run then, because the HttpManager setup reads
        // GameData.userData.userToken.
        if(restartActivity())
            return;
        PushAgent mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        layout= (FrameLayout) findViewById(R.id.root_layout);
        markerMemoryCache = new MarkerMemoryCache();
        AndroidBug5497Workaround.assistActivity(this);
        // The map fragment comes from the layout. getMapAsync below delivers the GoogleMap later
        // in onMapReady, and until then googleMap is null, which is why map-using methods check
        // it.
        mapview =(SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        googleMapClientService = new GoogleMapClientService(this);
        googleMapClientService.onMyLocationCallback = this;
        googleMapClientService.onPOISearchResultCallback = this;
        mapview.getMapAsync(this);
        ((OhBikeApplication)getApplication()).pushCallback = this;
        // mContext is set before the web view's delegate is built, because
        // MainSceneWebviewDelegate receives it on the next lines. HttpErrorHandleInfo also gets
        // this activity as its context, for its dialogs.
        mContext = this;
        HttpErrorHandleInfo.changeContext(this);
        webview = (DorvetecXWalkView) findViewById(R.id.main_webview);
        // The web view is given the full display height from getContentHeight, not the height the
        // layout would give it.
        int height = getContentHeight(this);
        webview.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,height));
        webview.htmlNodes = new OhBikeWebviewHtmlNodes();
        webview.setUIClient(new XWalkUIClient(webview));
        webview.setResourceClient(new XWalkResourceClient(webview));
        // A transparent background and z-order on top let the map show through the page where the
        // page draws nothing, while the page's controls stay above the map surface.
        webview.setBackgroundColor(Color.TRANSPARENT);
        // Exposes every @JavascriptInterface method of this activity to the page script under the
        // name "indexPlugin".
        webview.addJavascriptInterface(this,"indexPlugin");
        // The page is loaded from the app's assets, with the language passed as the languageName
        // query parameter so the page can choose its strings.
        webview.load("file:///android_asset/www/index.html?languageName=" + NetworkAdressEnv.h5LanguageType,null);
        webview.setZOrderOnTop(true);
        webviewDelegate = new MainSceneWebviewDelegate(mContext,webview);
        mContext=this ;
        DeviceData deviceData = GameData.deviceData;
        // Both responder callbacks only forward by tag to httpErrorCallback or httpRespondFunc.
        // The token, device key, version and model given here are the initial header values;
        // readDeviceId and userdatacallback update the device key and token later.
        httpManager = new HttpManager(new IHttpResponder(){
            @Override
            public void loadError(int tag, String error)
            {
                httpErrorCallback(tag,error);
            }

            @Override
            public void callback(int tag, String data)
            {
                httpRespondFunc(tag,data);
            }
        },GameData.userData.userToken, deviceData.deviceKey, deviceData.appVersionName, deviceData.deviceModel);
        // The scanner view is given the root layout and the web view's index in it, and reports
        // scan results through OnScanResultCallbak.
        scanQRCodeView = new ScanQRCodeView(mContext, layout,layout.indexOfChild(webview));
        scanQRCodeView.callback = this;
        bikeBackRackManager = new BikeBackRackManager();
        SharedPreferences sharedPreference  = getSharedPreferences(getString(R.string.key_user_search_history),MODE_PRIVATE);
        String searchHistoryStr = sharedPreference.getString(getString(R.string.key_word_user_search_history),"");
        // An empty stored string, including the default when nothing has been saved yet, starts a
        // fresh empty history.
        if(searchHistoryStr.equals(""))
        {
            searchHistory = new JSONArray();
        }
        else
        {
            try
            {
                // If the stored text does not parse as a JSON array, searchHistory stays null and
                // GET_SEARCH_HISTORY then sends nothing to the page.
                searchHistory =  new JSONArray(sharedPreference.getString(getString(R.string.key_word_user_search_history),"[]"));
            } catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 读取手机标识码权限
     */
    private void readDeviceId()
    {
        // Hashes the TelephonyManager device id with MD5 into GameData.deviceData.deviceKey and
        // pushes it into the HTTP header when the client exists. Any exception, such as a missing
        // READ_PHONE_STATE grant, is printed and leaves deviceKey unchanged.
        try
        {
            TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE);
            String DEVICE_ID = tm.getDeviceId();
            GameData.deviceData.deviceKey = MD5.encode(DEVICE_ID);
            if(httpManager != null)
            {
                httpManager.updateDeviceKeyForHeader(GameData.deviceData.deviceKey);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Each request code matches a requestPermissions call that asks for a feature. A grant resumes
     * that feature here, while a denial is mostly ignored; only codes 8888 and 1008 show a
     * message. An empty grantResults array means the request was cancelled and counts as a denial.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {

        switch (requestCode)
        {
            /**
             * 读取手机标识码权限
             */
            case 1007:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Code 1007 is the READ_PHONE_STATE request made by initMapLocationData. A
                    // grant reads the device id that could not be read at start-up.
                    readDeviceId();
                }
                break;
            }

            /**
             * 定位权限
             */
            case 1004:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Code 1004 is the location request made by onMapReady and
                    // initMapLocationData. The map must exist before its location layer and
                    // listeners can be set up, so without a map nothing happens here.
                    if(googleMap!=null)
                    {
                        initMapLocationData();
                    }
                }
                break;
            }



            // Code 1001 is the READ_EXTERNAL_STORAGE request made by changeAvatarFromPhoto. A
            // grant opens the album picker, and its result returns through onActivityResult with
            // request code 4.
            case 1001:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    SystemUploadImageUtil.getImageFromAlbum(WXEntryActivity.this);
                }
                break;
            }

            /**
             * 拍照权限
             */
            case 1000:
            // If the first result is not a grant, the camera still opens when CAMERA itself is
            // granted. A request that listed another permission first can therefore still open the
            // camera.
            case 1002:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                } else
                {
                    if (ContextCompat.checkSelfPermission(WXEntryActivity.this,
                            Manifest.permission.CAMERA)
                            == PackageManager.PERMISSION_GRANTED)
                    {
                        SystemUploadImageUtil.getImageFromCamera(WXEntryActivity.this);
                    }
                }
                break;
            }

            // Code 1005 is the CAMERA request made when the page reports SCAN_QR_CODE_READY. A
            // grant opens the QR scanner view.
            case 1005:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    initCamera();
                }
                break;
            }

            // A denial shows a localized message with a single OK button whose handler does
            // nothing, so the dialog simply closes.
            case 8888:
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    HttpErrorHandleInfo.ShowAlertDialog(LanguagePacketListData
                            .GetLanWithLanId("USER_CAN_NOT_OPEN_LOCK"), LanguagePacketListData
                            .GetLanWithLanId("OK"), new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {

                        }
                    }, "", null);

                }
                break;

            // A denial hands over to PerimissUtil.showDialog. A grant needs no further step here.
            case 1008:
            {
                if (!(grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    PerimissUtil.showDialog(WXEntryActivity.this);
                }
                break;
            }

            // A grant connects straight to the lock MAC address stored in
            // GameData.bluetoothLocalData. This expects bluetoothAdapter to have been created
            // earlier by initBluetoothManager.
            case 1006:
            {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                }
                break;
            }

        }
    }

    /**
     * Empty words are ignored. Other words start a place search, whose results come back through
     * OnPOIDetailInformationCallback.
     */
    private void getSearchRecommandData(String word)
    {
        if(word.equals(""))
            return;
        googleMapClientService.getPOIListFromWords(word);
    }

    /**
     * Reads records of five fields: an element name followed by four numbers, all passed to
     * putHTMLElement. For example "a|1|2|3|4|b|5|6|7|8" stores two elements. A length that is not
     * a multiple of five throws an Error, and a non-numeric field throws NumberFormatException;
     * the caller catches neither.
     */
    private void parsehtmlNode(String[] arr)
    {
        if(arr.length%5 != 0)
        {
            throw new Error("elements length not correct");
        }
        for(int i = 0 ; i < arr.length ;)
        {
            // Float.valueOf parses each of the four numeric fields. The loop steps by five so that
            // arr[i] is always a name.
            webview.htmlNodes.putHTMLElement(arr[i], Float.valueOf(arr[i+1]), Float.valueOf(arr[i+2]), Float.valueOf(arr[i+3]),Float.valueOf(arr[i+4]));
            i+=5;
        }
    }

    /**
     * If push registration already has an id, the id is sent to the server with the user id and
     * the alias is set at once. Otherwise push is enabled, and the same two steps run when
     * registration completes.
     */
    private void addPushAlias(String userId)
    {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        final String registrationId = mPushAgent.getRegistrationId();
        // isEmpty is called directly on the registration id, so this expects getRegistrationId to
        // return a string rather than null.
        if(!registrationId.isEmpty())
        {
            webviewDelegate.updateTokenKeyToServer(registrationId,userId,MainSceneWebviewDelegate.OSTYPE);
            mPushAgent.setAlias(String.valueOf(GameData.userData.userId), "Gbikes");
        }
        else
        {
            // The work inside the registration callback is posted through a Handler created in
            // that callback, not run inline.
            mPushAgent.enable(new IUmengRegisterCallback()
            {
                @Override
                public void onRegistered(final String registrationId)
                {
                    Handler handler = new Handler();
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            webviewDelegate.updateTokenKeyToServer(registrationId,userId,MainSceneWebviewDelegate.OSTYPE);
                            Log.e("device_token111", registrationId);
                            mPushAgent.setExclusiveAlias(String.valueOf(GameData.userData.userId), "Gbikes");
                        }
                    });
                }
            });

        }
    }

    /**
     * Called from logoutcompelete before GameData.userData.userId is reset to 0, so the alias
     * removed is the one of the user who is logging out. Any exception from the push agent or the
     * delegate is printed and swallowed.
     */
    private void removeAlias()
    {
        PushAgent mPushAgent = PushAgent.getInstance(this);
        try
        {
            // After the alias is deleted, the registration id is sent to the server again with the
            // same user id.
            mPushAgent.deleteAlias(String.valueOf(GameData.userData.userId), "Gbikes");
            webviewDelegate.updateTokenKeyToServer(mPushAgent.getRegistrationId(), String.valueOf(GameData.userData.userId),MainSceneWebviewDelegate.OSTYPE);
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * The page sends the clickable regions of its HTML elements in the pipe-separated five-field
     * form that parsehtmlNode reads.
     */
    @JavascriptInterface
    public void initHtmlNodes(String htmlNode)
    {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    /**
     * Uses the same five-field format as initHtmlNodes. putHTMLElement stores each element again
     * under its name.
     */
    @JavascriptInterface
    public void addHtmlNode(String htmlNode)
    {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    /**
     * Uses the same five-field records, but only the name at every fifth position is used. For
     * example "a|1|2|3|4|b|5|6|7|8" removes "a" and "b".
     */
    @JavascriptInterface
    public void removeHtmlNode(String htmlNode)
    {
        String[] strArr = htmlNode.split("\\|");
        // Stepping by five skips the four numbers of each record, so the page can send the same
        // string it used to add the element.
        for(int i = 0 ; i < strArr.length;)
        {
            webview.htmlNodes.removeHTMLElement(strArr[i]);
            i+=5;
        }
    }

    /**
     * A modified element is stored again through parsehtmlNode, just as an added one is.
     */
    @JavascriptInterface
    public void modifyHtmlNode(String htmlNode)
    {
        String[] strArr = htmlNode.split("\\|");
        parsehtmlNode(strArr);
    }

    /**
     * The location client is connected while the activity is visible and disconnected in onStop.
     * The null check covers instances that finished inside onCreate.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        if(googleMapClientService != null)
        {
            googleMapClientService.connect();
        }

    }

    /**
     * isWxActivity becomes false here and true again in onResume.
     */
    @Override
    protected void onStop()
    {
        super.onStop();
        if(googleMapClientService!= null)
        {
            googleMapClientService.disconnect();
        }
        isWxActivity = false;
    }

    /**
     * Entry point for most page requests. extraData is a Base64 string of a JSON array whose
     * layout depends on invokeName. A JSONException anywhere stops the current branch and is
     * printed, and an unknown invokeName does nothing. Branches that touch views wrap the work in
     * runOnUiThread.
     */
    @JavascriptInterface
    public void callSystemFunction(String invokeName, String extraData)
    {
        JSONArray jsonArr;

        try
        {
            // Base64.DEFAULT decoding accepts line breaks in the page's encoding. Invalid Base64
            // throws IllegalArgumentException, which the JSONException handler does not catch.
            jsonArr = new JSONArray(new String(Base64.decode(extraData, Base64.DEFAULT)));
            switch (invokeName)
            {
                // Both lock branches parse the lock details from element 0, create the Bluetooth
                // adapter if needed and connect to the stored MAC address. They differ only in
                // isCheckLockStates, which is true here and false in the open-lock branch.
                case DorvetecWebviewInvokeFuncNameList.CHECK_BLUETOOTH_DEVICE:
                    GameData.bluetoothLocalData.parseLockDetailFromData(jsonArr.getString(0));
                    initBluetoothManager();
                    bluetoothAdapter.isCheckLockStates = true;
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    break;
                case DorvetecWebviewInvokeFuncNameList.NEED_OPEN_BLUETOOTH_DEVICE:
                    GameData.bluetoothLocalData.parseLockDetailFromData(jsonArr.getString(0));
                    initBluetoothManager();
                    bluetoothAdapter.isCheckLockStates = false;
                    bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    break;
                // Page id 7 sends camera results to the certification upload in onActivityResult.
                // Leaving the page sets id 2, the same value redicttoprofilepage uses.
                case DorvetecWebviewInvokeFuncNameList.JOIN_CERTIFICATION_PAGE:
                    NowShowPage.nowPageId = 7;
                    break;
                case DorvetecWebviewInvokeFuncNameList.LEAVE_CERTIFICATION_PAGE:
                    NowShowPage.nowPageId = 2;
                    break;
                // Element 0 is the tag returned with the uploaded image URL. The camera opens only
                // after PerimissUtil has the permission, and the photo then comes back through
                // onActivityResult with request code 3.
                case DorvetecWebviewInvokeFuncNameList.CERTIFICATION_UPLOAD_IMAGE_URL:
                    reportClass = jsonArr.getString(0);
                    getImageFromCamera();

                    break;
                // Element 1 names the signed request and element 0 is its Base64 JSON query. Each
                // name goes to the matching HttpManager call, and an unlisted name is ignored.
                case DorvetecWebviewInvokeFuncNameList.SET_SIGNATURE:
                    String signatureType = jsonArr.getString(1);
                    String query = new String(Base64.decode(jsonArr.getString(0), Base64.DEFAULT));
                    switch (signatureType)
                    {
                        case "getBikeListSignature":
                            httpManager.getBikesListSaas(new JSONObject(query));
                            break;
                        case "uploadAvatarImage":
                            // uploadImagePath is the file path stored by onActivityResult for
                            // request code 3 or 4.
                            File compressImage = SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, this);
                            httpManager.uploadImageToServerSaas(compressImage, new JSONObject(query));
                            break;
                        // This case uses the last camera image path held by SystemUploadImageUtil
                        // and skips the upload when that path is empty. The loading bar type "1"
                        // stays until the Zendesk reply or its error sets it to "0".
                        case "uploadNormalImage":
                            if (!SystemUploadImageUtil.mImagePath.isEmpty())
                            {
                                webviewDelegate.setLoadingBarType("1");
                                httpManager.uploadImgToZendesk(this, SystemUploadImageUtil.mImagePath);
                            }
                            break;
                        case "getGeofenceSignature":
                            httpManager.getGeofence(new JSONObject(query));
                            break;
                        case "recharge":
                            httpManager.getPaymentRequestSaas(new JSONObject(query));
                            break;
                        // Uses the same reduced image as the avatar upload. httpErrorCallback
                        // clears the loading bar and shows a toast if the certification upload
                        // fails.
                        case "uploadCertificationNormalImage":
                            webviewDelegate.setLoadingBarType("1");
                            compressImage = SystemUploadImageUtil.zoomImageForTitleImage(uploadImagePath, this);
                            httpManager.uploadCertificationImageToServerSaas(compressImage, new JSONObject(query));
                            break;
                        case "getBikeBackRackList":
                            httpManager.getBikeRackList(new JSONObject(query));
                            break;
                    }
                    break;
                // Adds a Base64-encoded place name with no duplicates and a limit of five,
                // dropping the oldest entry. For example, adding "f" to [a,b,c,d,e] gives
                // [b,c,d,e,f]. Adding "c" again changes nothing, not even the order.
                case DorvetecWebviewInvokeFuncNameList.ADD_SEARCH_HISTORY:
                {
                    if (jsonArr.length() > 0)
                    {
                        String locationName = new String(Base64.decode(jsonArr.getString(0), Base64.DEFAULT));
                        boolean isExist = false;
                        if(searchHistory != null)
                        {
                            for (int i = 0; i < searchHistory.length(); i++)
                            {
                                String historyWord = searchHistory.getString(i);
                                if(historyWord.equals(locationName))
                                {
                                    isExist = true;
                                    break;
                                }
                            }
                        }
                        // Only a new name changes the list and the stored preference. A name
                        // already present leaves both untouched.
                        if(!isExist)
                        {
                            if(searchHistory.length()>=5)
                            {
                                // JSONArray.remove exists only from API level 19. Older systems
                                // copy every entry except index 0 into a new array, which has the
                                // same effect.
                                if(Build.VERSION.SDK_INT >= 19)
                                {
                                    searchHistory.remove(0);
                                }
                                else
                                {
                                    JSONArray nowSwapJsonArr = searchHistory;
                                    searchHistory = new JSONArray();
                                    for(int i = 1 ; i < nowSwapJsonArr.length() ; i++)
                                    {
                                        searchHistory.put(nowSwapJsonArr.get(i));
                                    }
                                }
                            }
                            searchHistory.put(locationName);
                            SharedPreferences sharedPreferences = getSharedPreferences(this.getString(R.string.key_user_search_history),MODE_PRIVATE);
                            SharedPreferences.Editor sharedPreferenceEditor = sharedPreferences.edit();
                            sharedPreferenceEditor.putString(this.getString(R.string.key_word_user_search_history),searchHistory.toString());
                            // commit writes synchronously, so the saved history is on disk before
                            // the page sends its next request.
                            sharedPreferenceEditor.commit();
                        }
                    }
                    break;
                }
                // Clearing the editor wipes the whole search-history preference file, not only the
                // history key, and the in-memory list becomes empty at the same time.
                case DorvetecWebviewInvokeFuncNameList.CLEAR_SEARCH_HISTORY:
                {
                    searchHistory = new JSONArray();
                    SharedPreferences sharedPreferences = getSharedPreferences(this.getString(R.string.key_user_search_history),MODE_PRIVATE);
                    sharedPreferences.edit().clear().commit();
                    break;
                }
                // Sends {"words":[...]} to the page as Base64. It sends nothing when loading the
                // history at start-up failed.
                case DorvetecWebviewInvokeFuncNameList.GET_SEARCH_HISTORY:
                {
                    if(searchHistory != null)
                    {
                        JSONObject nowData = new JSONObject();
                        nowData.put("words", searchHistory);
                        webviewDelegate.setSearchHistory(Base64.encodeToString(nowData.toString().getBytes(), Base64.DEFAULT));
                    }
                    break;
                }
                case DorvetecWebviewInvokeFuncNameList.RECONNECT_BLUETOOTH:
                {
                    // This reconnects only while an order is running, reusing the adapter built by
                    // an earlier lock request; before any, no lock is known to reconnect to.
                    if(!GameData.deviceData.checkNowOrderIsStandBy() && bluetoothAdapter != null)
                    {
                        bluetoothAdapter.isCheckLockStates = true;
                        bluetoothAdapter.connect(GameData.bluetoothLocalData.deviceMacAddress);
                    }
                    break;
                }
                // The scan page is shown only when checkBlueToothPermission returns true.
                // Otherwise nothing further is sent to the page from here.
                case DorvetecWebviewInvokeFuncNameList.NEED_CHECK_BLUETOOTH_BEFORE_SCAN:
                    initBluetoothManager();
                    if (bluetoothAdapter != null)
                    {
                        // The return value is used as "Bluetooth is usable"; the check itself is
                        // done inside the adapter.
                        boolean isOpenBlueTooth = bluetoothAdapter.checkBlueToothPermission();
                        if(isOpenBlueTooth)
                        {
                            webviewDelegate.beginShowScanPage();
                        }
                    }
                    break;
                case DorvetecWebviewInvokeFuncNameList.PICKER_CLOSED:
                    break;
                // The map fragment's view becomes INVISIBLE, keeping its layout space, so the
                // camera preview shows beneath the page. The camera opens now, or after the 1005
                // permission grant.
                case DorvetecWebviewInvokeFuncNameList.SCAN_QR_CODE_READY:
                    this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mapview.getView().setVisibility(View.INVISIBLE);
                            int cameraPermission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA);
                            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                                ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.CAMERA}, 1005);
                            } else {
                                initCamera();
                            }
                        }
                    });

                    break;

                // Undoes SCAN_QR_CODE_READY in reverse order: scanning is marked off, the scanner
                // view is removed, the map is shown again and the page's camera callback is
                // removed.
                case DorvetecWebviewInvokeFuncNameList.SCAN_QR_CODE_CLOSE:
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            isJoinScan = false;
                            scanQRCodeView.removeView();
                            mapview.getView().setVisibility(View.VISIBLE);
                            webviewDelegate.removeCameraCallback();
                        }
                    });
                    break;

                // The torch strings "torch" and "off" go to the scanner, and the page is told the
                // new state as 1 or 0 so its button matches.
                case DorvetecWebviewInvokeFuncNameList.OPEN_FLASH_LIGHT:
                    scanQRCodeView.changeTorchStatus("torch");
                    webviewDelegate.changePageTorchStatus(1);
                    break;

                case DorvetecWebviewInvokeFuncNameList.CLOSE_FLASH_LIGHT:
                    scanQRCodeView.changeTorchStatus("off");
                    webviewDelegate.changePageTorchStatus(0);
                    break;

                case DorvetecWebviewInvokeFuncNameList.JOIN_REPORT_PAGE:
                    NowShowPage.nowPageId = 6;
                    break;

                // Leaving the report page drops any Zendesk upload tokens that were not submitted,
                // so a later report cannot send images from an earlier one, and the page id goes
                // back to 1.
                case DorvetecWebviewInvokeFuncNameList.LEAVE_REPORT_PAGE:
                {
                    if (zendeskMap != null)
                    {
                        zendeskMap.clear();
                        zendeskMap = null;
                    }
                    NowShowPage.nowPageId = 1;
                    break;
                }

                // Stores the tag that OnScanResultCallbak returns with the scanned bike code while
                // page id 6 is open.
                case DorvetecWebviewInvokeFuncNameList.REPORT_GET_BIKE_ID:
                    reportClass = jsonArr.getString(0);
                    break;

                case DorvetecWebviewInvokeFuncNameList.REPORT_UPLOAD_IMAGE_URL:
                    reportClass = jsonArr.getString(0);
                    getImageFromCamera();
                    break;
                // The Facebook manager is created on first use. Its result comes back through
                // onActivityResult, which forwards it while isLogin is true, and then through
                // onSuccess, onCancel or onError.
                case DorvetecWebviewInvokeFuncNameList.FACEBOOK_LOGIN:
                    if (facebookLoginManager == null)
                    {
                        facebookLoginManager = new FacebookLoginManager(this);
                    }
                    facebookLoginManager.beginLogin(this);
                    break;
                // The order id is saved in the user-info preferences. indexready and onResume read
                // it back, and logoutcompelete clears it together with the rest of that file.
                case DorvetecWebviewInvokeFuncNameList.SET_ORDER_ID:
                    String orderId = jsonArr.getString(0);
                    SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
                    SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
                    sharedPreferencesEditor.putString("orderId", orderId);
                    sharedPreferencesEditor.commit();
                    break;

                // A standby status stops the Bluetooth timer, disconnects and reloads the bikes.
                // Any other status removes the bike layer, and refreshbikelist also refuses to run
                // outside standby, so bikes appear only in standby.
                case DorvetecWebviewInvokeFuncNameList.SET_ORDER_STATUS:
                    GameData.deviceData.orderStatus = jsonArr.getInt(0);
                    if(GameData.deviceData.checkNowOrderIsStandBy())
                    {
                        if(bluetoothAdapter != null)
                        {
                            bluetoothAdapter.clearTimer();
                            bluetoothAdapter.disconnect();
                        }
                        refreshbikelist();
                    }
                    else
                    {
                        removeAllBikeList();
                    }
                    break;

                // Zendesk gets an anonymous identity carrying the user id and the e-mail or phone
                // number before the support screen opens, so requests made there are tied to this
                // user.
                case DorvetecWebviewInvokeFuncNameList.CLICK_REPORT_BUTTON:
                {
                    Identity identity = new AnonymousIdentity.Builder()
                            .withNameIdentifier(String.valueOf(GameData.userData.userId))
                            .withEmailIdentifier(GameData.userData.userEmailAddressOrPhoneNumber)
                            .build();
                    ZendeskConfig.INSTANCE.setIdentity(identity);
                    SupportActivity.Builder builder = new SupportActivity.Builder()
                            .withCategoriesCollapsed(true);
                    builder.show(this);
                    break;
                }

                // System.exit ends the whole process without the normal activity finish.
                case DorvetecWebviewInvokeFuncNameList.APP_EXIT:
                    System.exit(0);
                    break;

                // Runs only when an adapter exists from an earlier lock request. It starts the
                // unlock, then moves the camera close enough to show back racks.
                case DorvetecWebviewInvokeFuncNameList.CREATE_ORDER_COMPLETE:
                    if(bluetoothAdapter != null)
                    {
                        bluetoothAdapter.beginUnlock();
                        zoomShowBikeRack();
                    }
                    break;

                // Joins all elements with newlines into one shared text. For example ["Hi","code
                // 12"] becomes "Hi\ncode 12".
                case DorvetecWebviewInvokeFuncNameList.SHARE_TO_SNS:
                {
                    int length = jsonArr.length();
                    StringBuilder stringBuilder = new StringBuilder();
                    for(int i = 0 ; i < length ; i++)
                    {
                        if(i == 0)
                        {
                            stringBuilder.append(jsonArr.get(i));
                        }
                        else
                        {
                            stringBuilder.append("\n");
                            stringBuilder.append(jsonArr.get(i));
                        }
                    }
                    shareApp(stringBuilder.toString());
                    break;
                }

                // Element 1 is the company name and element 2 is Base64 JSON with "title" and
                // "text"; element 0 is not read. The shared text is the title, the name and the
                // text on three lines.
                case DorvetecWebviewInvokeFuncNameList.SHARE_INVITE_CODE_PAGE:
                {
                    String companyName = jsonArr.getString(1);
                    JSONObject subdata = new JSONObject(new String(Base64.decode(jsonArr.getString(2), Base64.DEFAULT)));
                    String title = subdata.getString("title");
                    String content = subdata.getString("text");
                    String shareText = title + "\n" + companyName +"\n"+ content;
                    shareApp(shareText);
                    break;
                }

                // The Twitter manager is created on first use. onActivityResult forwards the
                // result when the request code matches its auth client, and the outcome arrives in
                // onTwitterSuccess or onTwitterFailed.
                case DorvetecWebviewInvokeFuncNameList.TWITTER_LOGIN:
                    if(twitterLoginManager == null)
                    {
                        twitterLoginManager = new TwitterLoginManager(this);
                    }
                    twitterLoginManager.logIn();
                    break;

                // Shows the title and content as one alert with a single OK button that only
                // closes it.
                case DorvetecWebviewInvokeFuncNameList.SET_NOTIFICATION:
                {
                    String title = jsonArr.getString(0);
                    String content = jsonArr.getString(1);
                    if(title == null)
                        title = "";
                    if(content == null)
                        content = "";
                    HttpErrorHandleInfo.ShowAlertDialog(title +"\n"+ content , LanguagePacketListData.GetLanWithLanId("OK"), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    }, "",null);
                    break;
                }
                // Replaces the static NetworkAdressEnv.SAAS_VERSION_URL for the rest of the
                // process, or until something sets it again.
                case DorvetecWebviewInvokeFuncNameList.CHANGE_TO_TEST_SERVER:
                    NetworkAdressEnv.SAAS_VERSION_URL = "http://203.0.113.10/api/v1/";
                    break;
                // Element 0 is Base64 JSON with "urlList", "bikeId" and "remark". Each URL is
                // turned into the Zendesk token stored when that image was uploaded; a URL with no
                // stored token adds null to the list.
                case DorvetecWebviewInvokeFuncNameList.REPORT_BIKE_ISSUE_SUBMIT:
                    JSONObject jsonObject = new JSONObject(new String(Base64.decode(jsonArr.getString(0),Base64.DEFAULT)));
                    JSONArray urlList = jsonObject.getJSONArray("urlList");
                    webviewDelegate.setLoadingBarType("1");
                    ArrayList<String> imgList = new ArrayList<>();
                    if(zendeskMap == null)
                    {
                        zendeskMap = new ArrayMap<>();
                    }
                    int length = urlList.length();
                    if(length > 0 )
                    {
                        for(int i = 0 ; i < length ;i++)
                        {
                            String token = zendeskMap.get(urlList.getString(i));
                            imgList.add(token);
                        }
                    }
                    // The location goes with the report when one is known. It is null when the
                    // location service is missing or has no fix yet.
                    LatLng latLng = null;
                    if(googleMapClientService!= null)
                    {
                        latLng = googleMapClientService.nowLocation;
                    }
                    httpManager.createZendeskRequest(WXEntryActivity.this,jsonObject.getString("bikeId"),jsonObject.getString("remark"),imgList,latLng);
                    break;

                // Element 0 is the Flurry event name and element 1 is Base64 JSON of event
                // parameters.
                case DorvetecWebviewInvokeFuncNameList.PUSH_FLURRY_POINT:
                    String flurryKey = jsonArr.getString(0);
                    jsonObject = new JSONObject(new String(Base64.decode(jsonArr.getString(1),Base64.DEFAULT)));
                    //取出字符串
                    HashMap<String,String> hashMap = new HashMap<>();
                    Iterator<String> keys = jsonObject.keys();
                    // The if statement copies the first key and value returned by the iterator
                    // into the event map, and no other pairs.
                    if(keys.hasNext())
                    {
                        String name = keys.next();
                        String value = jsonObject.getString(name);
                        hashMap.put(name,value);
                    }
                    FlurryUtil.setLogEvent(flurryKey,hashMap);
                    break;

            }
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }


    /**
     * Permission handling is left to PerimissUtil. The camera capture that follows reports back to
     * onActivityResult with request code 3.
     */
    private void getImageFromCamera()
    {
        PerimissUtil.requestCameraPermission(this);
    }

    // Share plain text with other apps
    private void shareApp(String str)
    {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, str);
        sendIntent.setType("text/plain");
        // The same intent also goes to the menu's share provider when onCreateOptionsMenu has
        // created one, before the chooser activity starts.
        setShareIntent(sendIntent);
        startActivity(sendIntent);
    }

    /**
     * Creates the adapter once and keeps it for the life of the activity, so later lock requests
     * reuse the same connection and callback. The callback turns each protocol id into a page
     * call; ids not listed are ignored.
     */
    private void initBluetoothManager()
    {
        if(bluetoothAdapter == null)
        {
            bluetoothAdapter = new OhBikeBluetoothAdapter(this);
            bluetoothAdapter.callback = new IBluetoothOperationCallback()
            {
                @Override
                public void OnBlueToothOperationCallback(int protocolId, int code)
                {
                    Log.e("order111",protocolId+"==protocolId+code=="+code);
                    // Each case passes the adapter's openLockMacAddress and the battery value from
                    // GameData.deviceData to the page.
                    switch (protocolId)
                    {
                        // Besides telling the page, this case logs a Flurry openLock event with
                        // success "true" and reloads the bike list, which runs only in standby.
                        case 1282:
                            webviewDelegate.callH5Func(new String[]{"openBluetoothDevice", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery)});
                            HashMap<String, String> hashMap = new HashMap<String, String>();
                            hashMap.put("flurryBluetoothOpenLockSuccess","true");
                            FlurryUtil.setLogEvent("openLock", hashMap);
                            refreshbikelist();
                            break;

                        // The retry-and-contact dialog appears only when checkNowOrderIsStandBy is
                        // false.
                        case 65021:
                            if(!GameData.deviceData.checkNowOrderIsStandBy())
                            {
                                webviewDelegate.showRetryAndContactDialog();
                            }
                            break;

                        // For ids 0 and 1, a code of 1 calls forcedEndOfOrder and logs a Flurry
                        // event. Any other code calls connectBluetoothDeviceComplete with the
                        // protocol id added as a fourth value.
                        case 0:
                        case 1:
                            if(code == 1)
                            {
                                webviewDelegate.callH5Func(new String[]{"forcedEndOfOrder", String.valueOf(protocolId), String.valueOf(GameData.deviceData.bleDeviceBattery)});
                                FlurryAgent.logEvent("flurryUserEndOrderBeforeLockTheLocker");
                            } else
                            {
                                webviewDelegate.callH5Func(new String[]{"connectBluetoothDeviceComplete", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery), String.valueOf(protocolId)});
                            }
                            break;

                        // Calls connectBluetoothDeviceComplete with only three values, without the
                        // protocol id that the 0 and 1 cases add.
                        case 65278:
                            webviewDelegate.callH5Func(new String[]{"connectBluetoothDeviceComplete", bluetoothAdapter.openLockMacAddress, String.valueOf(GameData.deviceData.bleDeviceBattery)});
                            break;
                        // Tells the page through unlockChangeToFail with no further data.
                        case 65535:
                            webviewDelegate.callH5Func(new String[]{"unlockChangeToFail"});
                            break;

                    }
                }
            };
        }
    }

    /**
     * Keeps the share item's action provider so shareApp can give it each new share intent.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.share_menu, menu);
        MenuItem item = menu.findItem(R.id.menu_item_share);
        mShareActionProvider = (ShareActionProvider) item.getActionProvider();
        return true;
    }
    /**
     * Does nothing until the options menu has been created.
     */
    private void setShareIntent(Intent shareIntent)
    {
        if (mShareActionProvider != null)
        {
            mShareActionProvider.setShareIntent(shareIntent);
        }
    }
    /**
     * isJoinScan is set before the view opens, so any pause or resume from here on is passed to
     * the scanner.
     */
    private void initCamera()
    {
        isJoinScan = true;
        scanQRCodeView.initView();
        webviewDelegate.addCameraCallback();
    }
    /**
     * Both fields are assigned in onCreate. Methods that run before onCreate reaches them, or
     * after it returned early, would find them null.
     */
    private DorvetecXWalkView webview;
    private MainSceneWebviewDelegate webviewDelegate;
    /**
     * The page calls this once it has loaded. It receives the user, device and language data, the
     * saved order id and a label of the Zendesk SDK app_name string plus the version. Push
     * registration follows, then any push payload the launch intent carried.
     */
    @JavascriptInterface
    public void indexready() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        String orderId = sharedPreferences.getString("orderId", "");
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName(), GameData.deviceData.deviceKey , GameData.deviceData.appVersionName, GameData.deviceData.deviceModel, NetworkAdressEnv.loginType,NetworkAdressEnv.h5LanguageType,orderId,String.valueOf(GameData.userData.isCheckBox),getResources().getString(com.zendesk.sdk.R.string.app_name)+ " " + GameData.deviceData.appVersionName);
        // The push alias is registered only after initUserInfo, using the user id held in GameData
        // at this point.
        addPushAlias(String.valueOf(GameData.userData.userId));
        dealWithClickPushMessage();
    }

    /**
     * Reads the "custom" extra of the current intent, which onNewIntent keeps up to date.
     * Bundle.getString returns null when the extra is absent, and that null is passed to
     * showExchangePanel.
     */
    private void dealWithClickPushMessage()
    {
        Intent intent = getIntent();
        if(intent != null)
        {
            Bundle bundle = intent.getExtras();
            if(bundle != null)
            {
                // Runs whenever the launch intent has any extras, whether or not "custom" is among
                // them.
                String custom = bundle.getString("custom");
                webviewDelegate.showExchangePanel(custom);
            }
        }
    }

    /**
     * Sends the current fix to the page with mode 1. Nothing is sent when there is no service or
     * fix yet.
     */
    @JavascriptInterface
    public void getNowPhoneLocation()
    {
        if(googleMapClientService != null && googleMapClientService.nowLocation != null)
        {
            // A latitude of (almost) zero is not reported
            if(googleMapClientService.nowLocation.latitude > -0.000001f && googleMapClientService.nowLocation.latitude < 0.000001f )
            {
                return;
            }
            // The page receives nowLocation as it stands, with no new location request made.
            webviewDelegate.setNowPhoneLocation(googleMapClientService.nowLocation,1);
        }
    }

    /**
     * The amount must be an integer string. For example "50" becomes 50, while "5.0" throws
     * NumberFormatException back into the page bridge.
     */
    @JavascriptInterface
    public void userrecharge(String rechargeChannel, String amount)
    {
        // Only the signature request starts here. The signed recharge query returns as
        // SET_SIGNATURE "recharge", which calls getPaymentRequestSaas.
        webviewDelegate.getRechargeSignature(rechargeChannel, Integer.valueOf(amount),PaymentStatic.PAYMENT_TYPE_NORMAL);
    }

    /**
     * Goes through the same permission path as the report and certification photos.
     * onActivityResult sends the avatar upload when page id 2 is open.
     */
    @JavascriptInterface
    public void changeAvatarFromCamara()
    {
        getImageFromCamera();

    }

    /**
     * With READ_EXTERNAL_STORAGE already granted the album opens at once. Otherwise it opens from
     * onRequestPermissionsResult code 1001 after a grant.
     */
    @JavascriptInterface
    public void changeAvatarFromPhoto()
    {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    1001);
        }else
        {
            SystemUploadImageUtil.getImageFromAlbum(this);
        }
    }

    /**
     * The argument is a place id. The place details arrive in
     * OnLocationDetailInformationWithPlaceID, which moves the camera there.
     */
    @JavascriptInterface
    public void setsearchlocationfinaldata(String location)
    {
        googleMapClientService.getLocationDetailInfoWithPlaceID(location);
    }

    /**
     * Converts the page's top and bottom bar heights from page units into screen pixels for the
     * web view's regions, and stores page-to-pixel rates. With deviceHeight 667, nowHeight 64 and
     * a 1334 px screen, the top is 128 px, the bottom starts at 1106 px and deviceWebHeightRate is
     * 0.5.
     */
    @JavascriptInterface
    public void topbarheight(String deviceHeight, String nowHeight, String deviceWidth)
    {
        //Android 高度
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        // Display.getHeight is the height in pixels used for every scale factor below.
        int androidHeight = wm.getDefaultDisplay().getHeight();

        // The ratio is taken in floats before the cast, so the fraction is not lost. 64/667 × 1334
        // gives exactly 128.
        int startTopHeight = (int) ((Float.valueOf(nowHeight)/ Float.valueOf(deviceHeight)) * androidHeight);
        // The bottom region starts 114 page units (120 − 6) above the bottom of the screen. With
        // the numbers above that is 1334 − 228 = 1106 px.
        int startBottomHeight = androidHeight - (int) ((120f-6f)/ Float.valueOf(deviceHeight) * androidHeight);
        webview.updateHeightRegion(startTopHeight, startBottomHeight);
        // The rates are page units per pixel and are left in GameData.deviceData for other code to
        // use.
        GameData.deviceData.deviceWebHeightRate = Float.valueOf(deviceHeight) / wm.getDefaultDisplay().getHeight();
        GameData.deviceData.deviceWebWidthRate = Float.valueOf(deviceWidth) / wm.getDefaultDisplay().getWidth();
    }

    @JavascriptInterface
    public void redicttoprofilepage()
    {
        NowShowPage.nowPageId = 2;
    }

    /**
     * Sets page id 4, then geocodes the current fix on a new thread, because
     * Geocoder.getFromLocation blocks on network I/O. The first address line of the first result
     * is sent to the page.
     */
    @JavascriptInterface
    public  void redicttosearchpage()
    {
        NowShowPage.nowPageId = 4;
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                Geocoder geocoder=new Geocoder(mContext,Locale.getDefault());
                try
                {
                    if(googleMapClientService != null && googleMapClientService.nowLocation != null)
                    {
                        // The location is read from the service on the worker thread. With no
                        // service or fix, nothing is sent.
                        List<Address> addresses=geocoder.getFromLocation(googleMapClientService.nowLocation.latitude, googleMapClientService.nowLocation.longitude,1);

                        // An empty result list sends nothing. An IOException from the geocoder is
                        // only printed.
                        if(addresses.size() > 0)
                        {
                            String addressString=addresses.get(0).getAddressLine(0);
                            webviewDelegate.setSearchLocation(addressString);
                        }
                    }
                } catch (IOException e)
                {
                    e.printStackTrace();
                }

            }
        }).start();
    }

    /**
     * Stores the session in GameData and in the user-info preferences, updates the HTTP header,
     * sends the user info back to the page and registers push for the user. Before commit,
     * Integer.valueOf throws on a non-numeric userId, so nothing is saved; the token and nickname
     * were already changed in GameData by then.
     */
    @JavascriptInterface
    public  void userdatacallback(String userToken, String nickName, String emailAddress, String isCheckBox, String userId)
    {

        GameData.userData.userToken = userToken;
        GameData.userData.SetUserNickName(nickName);

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
        sharedPreferencesEditor.putString("userToken", GameData.userData.userToken);
        sharedPreferencesEditor.putString("nickName", GameData.userData.GetUserNickName());
        sharedPreferencesEditor.putString("userEmailAddressOrPhoneNumber", emailAddress);
        sharedPreferencesEditor.putString("isCheckBox", isCheckBox);
        // The user id is stored as an int. isCheckBox stays a string in preferences but becomes an
        // int in GameData.
        sharedPreferencesEditor.putInt("userId", Integer.valueOf(userId));

        GameData.userData.userEmailAddressOrPhoneNumber = emailAddress;
        GameData.userData.isCheckBox = Integer.valueOf(isCheckBox);
        GameData.userData.userId = Integer.valueOf(userId);

        // The editor has not changed "orderId", so reading it before commit still returns the
        // saved order.
        String orderId = sharedPreferences.getString("orderId", "");

        sharedPreferencesEditor.commit();

        // Later requests carry the new token in their header, not the one given to HttpManager in
        // onCreate.
        httpManager.updateUserKeyForHeader(GameData.userData.userToken);
        webviewDelegate.initUserInfo(GameData.userData.userToken, GameData.userData.GetUserNickName(), GameData.deviceData.deviceKey , GameData.deviceData.appVersionName, GameData.deviceData.deviceModel, NetworkAdressEnv.loginType,NetworkAdressEnv.h5LanguageType,orderId,String.valueOf(GameData.userData.isCheckBox),getResources().getString(com.zendesk.sdk.R.string.app_name)+ " " + GameData.deviceData.appVersionName);
        addPushAlias(userId);
    }

    /**
     * removeAlias runs first, while GameData.userData.userId still holds the user logging out.
     * Then the user-info preferences, including the saved order id, are cleared and the Facebook
     * and Twitter sessions are ended. The managers are created here if they were never used.
     */
    @JavascriptInterface
    public  void logoutcompelete()
    {
        removeAlias();
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        // Clears the whole user-info preference file. The search history lives in another file and
        // is kept.
        sharedPreferences.edit().clear().commit();
        GameData.userData.userToken = "";
        GameData.userData.SetUserNickName("");
        GameData.userData.userId = 0;
        if(facebookLoginManager == null)
        {
            facebookLoginManager = new FacebookLoginManager(this);
        }
        facebookLoginManager.logout();
        if(twitterLoginManager == null)
        {
            twitterLoginManager = new TwitterLoginManager(this);
        }
        twitterLoginManager.logOut();
    }


    @JavascriptInterface
    public  void redicttologinpage()
    {
        NowShowPage.nowPageId = 3;
    }

    @JavascriptInterface
    public void locationsearchwithword(String word)
    {
        getSearchRecommandData(word);
    }

    @JavascriptInterface
    public  void  redicttomainpage()
    {
        NowShowPage.nowPageId = 1;
    }

    /**
     * Runs only in standby and only once both the map and markerLocation exist. It spins the
     * refresh button and sends the page a 700 query around markerLocation with the visible bounds
     * and zoom. The signed query comes back as SET_SIGNATURE "getBikeListSignature", and its
     * GET_BIKES_LIST reply becomes the bike layer.
     */
    @JavascriptInterface
    public  void refreshbikelist()
    {
         if(!GameData.deviceData.checkNowOrderIsStandBy())
        {
            return;
        }

        if(googleMap == null || markerLocation == null)
        {
            return;
        }

        // The geofence signature is requested once per activity, on the first refresh that passes
        // the checks above.
        if(isFirstCreateGeofence)
        {
            webviewDelegate.getGeofenceSignature();
            isFirstCreateGeofence = false;
        }
        showRefreshButtonAnimation();
        // Projection and camera position are read inside runOnUiThread, because GoogleMap must be
        // used from the main thread and this method is also called from the page bridge.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Projection projection = googleMap.getProjection();
                if(projection != null)
                {
                    VisibleRegion region = projection.getVisibleRegion();
                    if(region != null)
                    {
                        nowCameraBounds = region.latLngBounds;
                        // The visible region is stored in nowCameraBounds before it is sent, so
                        // the field matches the last request made.
                        webviewDelegate.getBikeListSignature(markerLocation.latitude, markerLocation.longitude, 700, NetworkAdressEnv.NOW_MAP_LOCATION_TYPE, nowCameraBounds,googleMap.getCameraPosition().zoom);
                    }
                }
            }
        });
    }

    /**
     * Moves the camera back to the user only when the service reports isLocation.
     * mylocationHaveChanged also resets markerLocation.
     */
    @JavascriptInterface
    public void relocmyposition()
    {
        if(googleMapClientService != null)
        {
            if(googleMapClientService.isLocation)
            {
                mylocationHaveChanged(googleMapClientService.nowLocation);
            }
        }
    }

    private void checkStoragePermission()
    {
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED)
        {
            ActivityCompat.requestPermissions(this,new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},0);

        }
    }

    @JavascriptInterface
    public  void redicttoalertpage()
    {
        NowShowPage.nowPageId = 5;
    }

    /**
     * Timing: the button is shown and spins at once, stops and hides after 3000 ms, and shows
     * again 3000 ms later. Each call starts its own sleeping thread, so refreshes less than six
     * seconds apart have overlapping timers.
     */
    private void showRefreshButtonAnimation()
    {
        webviewDelegate.showRefreshButton();
        webviewDelegate.beginRefreshButton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    // The delegate is then called from this background thread, not from the main
                    // thread.
                    Thread.sleep(REFRESH_BUTTON_SHOW_ANIMATION_TIME);
                    stopRefreshButtonAnimation();
                } catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Hides the button once it stops spinning, then shows it again from another background thread
     * after REFRESH_BUTTON_SHOW_TIME.
     */
    private void stopRefreshButtonAnimation()
    {
        webviewDelegate.stopRefreshButton();
        webviewDelegate.hideRefreshButton();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    Thread.sleep(REFRESH_BUTTON_SHOW_TIME);
                    webviewDelegate.showRefreshButton();
                }catch (InterruptedException e)
                {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The scanner is paused only while it is open. Location updates are stopped only when both
     * location permissions are granted, because otherwise they were never started.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(scanQRCodeView != null && isJoinScan)
        {
            scanQRCodeView.onPause();
        }

        if(googleMapClientService != null)
        {
            int checkCoarsePermissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkFinePermissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCoarsePermissionResult == PackageManager.PERMISSION_GRANTED  && checkFinePermissionResult == PackageManager.PERMISSION_GRANTED)
            {
                googleMapClientService.stopUpdateLocation();
            }
        }

    }

    /**
     * Resumes the scanner if it is open and restarts location updates. When either location
     * permission is missing the method returns early, which also skips setting isWxActivity and
     * the saved-order check below.
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        if(scanQRCodeView != null)
        {
            if(isJoinScan)
                scanQRCodeView.onResume();
        }
        if(googleMapClientService != null)
        {
            int checkCoarsePermissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION);
            int checkFinePermissionResult = ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION);
            if (checkCoarsePermissionResult != PackageManager.PERMISSION_GRANTED || checkFinePermissionResult != PackageManager.PERMISSION_GRANTED)
            {
                return;
            }
            googleMapClientService.startLocationUpdates();
        }

        isWxActivity = true;

        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
        String orderId = sharedPreferences.getString("orderId", "");
        // A saved order id means an order is in progress, so the page is told through enableApp on
        // every resume.
        if(!orderId.isEmpty())
        {
            webviewDelegate.enableApp(orderId);
        }

    }


    /**
     * When the zoom is below NetworkAdressEnv.ShowBikeBackRackMinZoomLevel, the camera centres on
     * the user at zoom 18. The next onCameraChange then sees a zoom above that level and asks for
     * the back racks.
     */
    private void zoomShowBikeRack()
    {
        if(googleMap == null || googleMapClientService == null || googleMapClientService.nowLocation == null )
        {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The zoom check and camera moves run on the main thread, as GoogleMap requires. A
                // camera already zoomed in is left where it is.
                if(googleMap.getCameraPosition().zoom < NetworkAdressEnv.ShowBikeBackRackMinZoomLevel)
                {
                    googleMap.moveCamera(CameraUpdateFactory.newLatLng(googleMapClientService.nowLocation));
                    googleMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        if(scanQRCodeView != null)
        {
            scanQRCodeView.onDestroy();
        }
    }

    /**
     * Results go first to the social login managers, then to image handling. Code 4 is the album
     * pick, whose file path is resolved for upload. Code 3 is the camera photo, taken from
     * SystemUploadImageUtil.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Facebook receives results only while a login is in progress, so unrelated results do not
        // reach its SDK.
        if(facebookLoginManager != null)
        {
            if(facebookLoginManager.isLogin)
            {
                facebookLoginManager.setOnActivityResult(requestCode, resultCode, data);
            }
        }

        // Twitter receives only results whose request code matches its auth client while its login
        // is in progress.
        if(twitterLoginManager != null )
        {
            if(requestCode == twitterLoginManager.authClient.getRequestCode())
            {
                if(twitterLoginManager.isLogin)
                {
                    twitterLoginManager.onActivityResult(requestCode, resultCode, data);
                }
            }
        }

        // An album result with no data is ignored, so cancelling the picker leaves uploadImagePath
        // unchanged.
        if (requestCode == 4)
        {
            if (data != null)
            {
                Uri uri = data.getData();
                String[] proj = { MediaStore.Images.Media.DATA };
                // Looks up the file path behind the returned URI through the MediaStore DATA
                // column.
                Cursor actualimagecursor = mContext.getContentResolver().query(uri, proj, null, null, null);
                String img_path;
                if (actualimagecursor != null)
                {
                int actual_image_column_index = actualimagecursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                actualimagecursor.moveToFirst();
                     img_path = actualimagecursor.getString(actual_image_column_index);
                actualimagecursor.close();
                }else
                {
                    img_path = uri.getPath();
                }
                // The avatar signature request follows the path, and the signed query returns as
                // SET_SIGNATURE "uploadAvatarImage", which reads this path.
                uploadImagePath = img_path;
                webviewDelegate.getUploadAvatarImageSingnature();
            }
        }else if (requestCode == 3)
        {
            // For request code 3, any result other than RESULT_CANCELED asks for an upload
            // signature based on the open page: 6 report, 2 profile, 7 certification. Other pages
            // ignore the result.
            if (resultCode != RESULT_CANCELED)
            {
                if(NowShowPage.nowPageId == 6)
                {
                    webviewDelegate.getUploadNormalImageSingnature("uploadNormalImage");
                }else if (NowShowPage.nowPageId == 2)
                {
                    webviewDelegate.getUploadAvatarImageSingnature();
                } else if (NowShowPage.nowPageId == 7)
                {
                    webviewDelegate.getUploadCertificationImageSingnature("uploadCertificationNormalImage");
                }
            }
            // uploadImagePath takes the photo's path kept by SystemUploadImageUtil.
            uploadImagePath = SystemUploadImageUtil.mImagePath;
        }
    }

    /**
     * setIntent stores the new intent, so later calls to getIntent, including
     * dealWithClickPushMessage, see the latest push extras and not the first launch ones.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        setIntent(intent);
    }

    /**
     * Clears the page's loading bar for the Zendesk upload, Zendesk submit and certification
     * upload errors; the certification error also shows a toast. Errors with other tags are
     * ignored here.
     */
    private void httpErrorCallback(int tag, String error)
    {
        switch (tag)
        {
            case HttpRequestKey.UPLOAD_IMG_TO_ZENDESK_ERROR:
                webviewDelegate.setLoadingBarType("0");
                break;

            case HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK_ERROR:
                webviewDelegate.setLoadingBarType("0");
                break;

            case HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED:
                Toast.makeText(WXEntryActivity.this, LanguagePacketListData.GetLanWithLanId("UPLOAD_IMAGE_FAILED"), Toast.LENGTH_SHORT).show();
                webviewDelegate.setLoadingBarType("0");
                break;
        }
    }

    

    /**
     * Dispatches HTTP replies by tag. Map changes are made on the main thread or in AsyncTasks,
     * and page updates go through the delegate. Parse errors are printed, and the reply is then
     * dropped.
     */
    private void httpRespondFunc(int tag, String data)
    {
        switch (tag)
        {
            //获取geofence
            case HttpRequestKey.GET_GEOFENCING:
                try {
                    // Expects a "data" array whose items each hold a "bounds" array.
                    JSONObject geofence = new JSONObject(data);
                    final JSONArray data_geofence = geofence.getJSONArray("data");
                    // An empty geofence list draws nothing and posts nothing to the main thread.
                    if (data_geofence.length() != 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each fence gets a polygon and a dashed outline. An item that
                                // fails is skipped without stopping the rest.
                                int len = data_geofence.length();
                                for(int i=0;i<len;i++)
                                {
                                    JSONObject item;
                                    try {
                                        item = data_geofence.getJSONObject(i);
                                        JSONArray bounds = item.getJSONArray("bounds");
                                        googleMap.addPolygon(MapHelper.drawGeofence(WXEntryActivity.this, bounds));
                                        googleMap.addPolyline(MapHelper.drawDashLine(WXEntryActivity.this, bounds));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    }
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case HttpRequestKey.GET_BIKE_BACK_RACK_LIST:
            {
                try
                {
                    JSONObject responder = new JSONObject(data);
                    // A reply without "bounds" is dropped; this return leaves httpRespondFunc
                    // altogether.
                    if(!responder.has("bounds"))
                    {
                        return;
                    }
                    String searchLatLngBounds = responder.getString("bounds");
                    JSONArray searchData = responder.getJSONArray("data");
                    // The bounds string is turned into a key by BikeBackRackManager and handed to
                    // the rack task with the data.
                    addBikeBackRackDataToMap(searchData, BikeBackRackManager.convertBoundsToKey(searchLatLngBounds), searchLatLngBounds);
                }catch (JSONException e)
                {
                    e.printStackTrace();
                }

            }
                break;

            case HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API:
                try
                {
                    JSONObject getPolyLineData = new JSONObject(data);
                    JSONArray routes = getPolyLineData.getJSONArray("routes");
                    // Only the first route's overview polyline is used. An empty "routes" array
                    // throws before the old line is removed, so the previous route stays on the
                    // map.
                    String encodePoint = routes.getJSONObject(0).getJSONObject("overview_polyline").getString("points");
                    // The previous route is removed only once the new points have been read, so a
                    // route is always shown until a newer one replaces it.
                    removePathPolyLine();
                    List<LatLng> routePointList = GoogleMapOverviewPolylineEncoder.decodeOverviewPolyline(encodePoint);
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.width(18).color(Color.BLUE);
                    // The line starts at the current location, runs through the decoded points and
                    // ends at the tapped marker, so it touches both ends even if the route is not
                    // exact.
                    polylineOptions.add(googleMapClientService.nowLocation);
                    for(int i = 0 ; i < routePointList.size(); i++)
                    {
                        polylineOptions.add(routePointList.get(i));
                    }
                    polylineOptions.add(nowSearchPathMarkerLocation);
                    pathPolyLine = googleMap.addPolyline(polylineOptions);
                }catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;

            case HttpRequestKey.GET_BIKES_LIST:
                // A bike list that arrives after the order left standby is dropped. The GeoJSON is
                // built on the thread pool so parsing does not block the main thread.
                if(GameData.deviceData.checkNowOrderIsStandBy())
                {
                    new GoogleMapAddBikeListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, data);
                }
                break;

            case HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL:
                // Progress messages have the form "sent&total". For example "512&2048" gives 0.25,
                // shown as "Uploading:25%...". Any other message is parsed as the final JSON
                // result.
                if (data.indexOf("&") != -1)
                {
                    String[] strList = data.split("&");
                    // Multiplying by 1.0f makes the division a float division. Integer division
                    // would give 0 until the upload finished.
                    float nowRate = (Integer.valueOf(strList[0])* 1.0f/ Integer.valueOf(strList[1]) *1.0f);
                    Log.d("uploadAvatar", "upload image:" + String.valueOf((nowRate)*100f));
                    webviewDelegate.setDialogWithLabel("Uploading:"+String.valueOf((int) ((nowRate)*100)) + "%...");
                }else
                {
                    try
                    {
                        JSONObject jsonData = new JSONObject(data);
                        int errorCode  = jsonData.getInt("errcode");
                        // An errcode of 0 is success. Any other code shows a toast with the
                        // server's message.
                        if(errorCode == 0)
                        {
                            // On the report page (id 6) a success does not trigger the avatar
                            // completion, because report images are handled through the Zendesk
                            // replies.
                            if(NowShowPage.nowPageId != 6)
                            {
                                webviewDelegate.userChangeAvatarCompleted();
                                webviewDelegate.hideDialogWithLabel();
                            }

                        }else
                        {
                            String errorMsg = jsonData.getString("message");
                            Toast.makeText(mContext, LanguagePacketListData.GetLanWithLanId("UPLOAD_IMAGE_FAILED")+":" + errorMsg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (JSONException e)
                    {
                        e.printStackTrace();
                    }
                }
                break;

            case HttpRequestKey.UPLOAD_IMG_TO_ZENDESK:
                if (zendeskMap == null)
                {
                    zendeskMap = new ArrayMap<>();
                }
                // The reply has the form "url;token". The token is kept for the report submission,
                // and only the URL and reportClass go to the page.
                String[] split = data.split(";");
                zendeskMap.put(split[0], split[1]);
                webviewDelegate.setUploadImageUrl(split[0], reportClass);
                webviewDelegate.setLoadingBarType("0");
                break;

            case HttpRequestKey.UPLOAD_IMAGE_FAILED:
                Toast.makeText(mContext, LanguagePacketListData.GetLanWithLanId("UPLOAD_IMAGE_SUCESS"), Toast.LENGTH_SHORT).show();
                break;

            // A successful submission clears the stored upload tokens, so the next report starts
            // with none.
            case HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK:
                webviewDelegate.setLoadingBarType("0");
                if (zendeskMap != null)
                {
                    zendeskMap.clear();
                    zendeskMap = null;
                }
                webviewDelegate.reportBikeIssueComplete();
                break;

            case HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_SUCCESSFUL:
                try
                {
                    JSONObject jsonData = new JSONObject(data);
                    // The "data" field holds the uploaded image URL. It is returned with
                    // reportClass so the page can fill the right certification field.
                    String imgUrl = jsonData.getString("data");
                    webviewDelegate.setUploadCertificationImageUrl(imgUrl, reportClass);
                    webviewDelegate.setLoadingBarType("0");
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Runs from onPostExecute on the main thread. Standby is checked again because the order
     * status may have changed while the task ran.
     */
    private void addStaticLocationToMap(final GeoJsonLayer result)
    {
        if(!GameData.deviceData.checkNowOrderIsStandBy())
        {
            return;
        }
        // Called from the main thread, runOnUiThread runs the removal at once, so the old layer is
        // off the map before bikeGetLayer is replaced.
        removeAllBikeList();
        bikeGetLayer = result;
        bikeGetLayer.addLayerToMap();
    }

    /**
     * Uses runOnUiThread because it is also called from the page bridge through SET_ORDER_STATUS,
     * and layer removal must happen on the main thread.
     */
    private void removeAllBikeList()
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bikeGetLayer != null)
                {
                    bikeGetLayer.removeLayerFromMap();
                    bikeGetLayer = null;
                }
            }
        });
    }

    /**
     * Only one rack layer is kept at a time. The old one is taken off the map before the new one
     * is added.
     */
    private void addBackRackListToMap(GeoJsonLayer data, String key , int resouceId)
    {
        if(bikeBackRackLayer != null)
        {
            bikeBackRackLayer.removeLayerFromMap();
            bikeBackRackLayer = null;
        }
        bikeBackRackLayer = data;
        bikeBackRackLayer.addLayerToMap();
    }

    /***
     * 响应返回按钮
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Only the first down event of the back key reaches the page. The method returns true for
        // every key, so the activity never handles keys itself and back never finishes it.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            webviewDelegate.clickBackButton();
        }
        return true;
    }

    /**
     * Location permission is requested (code 1004) only when both fine and coarse location are
     * denied. If either is granted, the map is set up at once.
     */
    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        this.googleMap = googleMap;
        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setBuildingsEnabled(false);
        // The permission prompt is started from mContext cast to Activity, which is this instance.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1004);
        } else {
            initMapLocationData();
        }
    }

    /**
     * Checks permission again, because it is also called from onRequestPermissionsResult. It then
     * reads or requests the device id, starts location updates and sets up the my-location layer,
     * zoom limits and camera, marker and map listeners.
     */
    private void initMapLocationData() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions((Activity) mContext, new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 1004);
        } else {
            // Asking for READ_PHONE_STATE here means the device id is read after location has been
            // settled. Its grant continues in onRequestPermissionsResult code 1007.
            if (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions((Activity) mContext,
                        new String[]{Manifest.permission.READ_PHONE_STATE},
                        1007);
            }else
            {
                readDeviceId();
            }
            // After this point, location changes reach mylocationHaveChanged through the service
            // callback.
            googleMapClientService.startLocationUpdates();
            googleMap.setMyLocationEnabled(true);
            // Zoom is limited to the range 12 to 19. Values outside it are clamped by the map.
            googleMap.setMaxZoomPreference(19.0f);
            googleMap.setMinZoomPreference(12.0f);
            googleMap.setOnCameraChangeListener(this);
            // A tap checks both lookup maps, because a marker may be a back rack or a bike, and
            // then asks for a route from the current location to it using the Directions key
            // resource.
            googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                @Override
                public boolean onMarkerClick(Marker marker) {
                    showDiscount(marker);
                    reportBikeId(marker);
                    nowSearchPathMarkerLocation = marker.getPosition();
                    httpManager.getRoutePointListFromGoogleApiWithOriginLoc(googleMapClientService.nowLocation, marker.getPosition(), getString(R.string.google_directions_api_key));
                    // Returning true tells the map the tap is handled, so it does not open its
                    // default info window or move the camera.
                    return true;
                }

            });

            // Tapping empty map clears the route and closes the page's picker.
            googleMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng latLng) {
                    removePathPolyLine();
                    webviewDelegate.hidePicker();
                }
            });
        }
    }

    /**
     * Shows the rack picker with the rack's JSON when the tapped position is a known back rack.
     * Any other position hides the picker.
     */
    private void showDiscount(Marker marker)
    {
        LatLng nowClickLatLng = marker.getPosition();
        // The key is built the same way as in the rack task, from double values joined by ";", so
        // a marker at the same coordinates finds the same entry.
        String discountKey = nowClickLatLng.latitude + ";" +nowClickLatLng.longitude;
        boolean isBackRack = discountMap.containsKey(discountKey);
        if(isBackRack)
        {
            JSONObject nowDetailData = discountMap.get(discountKey);
            try
            {
                boolean isRealBackRack = nowDetailData.getBoolean("isBackRack");
                if(isRealBackRack)
                {
                    webviewDelegate.showPicker(nowDetailData.toString());
                }
            } catch (JSONException e)
            {
                e.printStackTrace();
            }

        }else
        {
            webviewDelegate.hidePicker();
        }
    }

    /**
     * Sends the page the bike's JSON when the tapped position is a known bike. Entries whose
     * isBackRack flag is true are not sent.
     */
    private void reportBikeId(Marker marker)
    {
        LatLng nowClickLatLng = marker.getPosition();
        String key = nowClickLatLng.latitude +";" + nowClickLatLng.longitude;
        boolean isBike = bikeMap.containsKey(key);
        if(isBike)
        {
            JSONObject nowClickData = bikeMap.get(key);
            try
            {
                boolean isBackRack = nowClickData.getBoolean("isBackRack");
                if(!isBackRack)
                {
                    webviewDelegate.reportBikeId(nowClickData.toString());
                }
            }catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Removing the polyline and nulling the field lets a second call do nothing.
     */
    private void removePathPolyLine()
    {
        if(pathPolyLine != null)
        {
            pathPolyLine.remove();
            pathPolyLine = null;
        }
    }

    /**
     * Runs on the main thread because the service may call it from elsewhere. A non-null fix
     * becomes the bike query centre, and the camera moves there at zoom 18; a null location is
     * ignored.
     */
    @Override
    public void mylocationHaveChanged(final LatLng location)
    {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (location != null)
                {
                    markerLocation = location;
                    if (googleMap != null)
                    {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                        googleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
                    }
                }
            }
        });
    }

    /**
     * Makes the first camera change start a refresh whatever the distance, so bikes load as soon
     * as the map first settles.
     */
    private boolean isFirGetLocation = true;
    /**
     * Starts a bike refresh when the camera target has moved more than 0.001 degrees from
     * lastRefreshLocation. It also shows or hides back racks around the
     * NetworkAdressEnv.ShowBikeBackRackMinZoomLevel zoom.
     */
    @Override
    public void onCameraChange(final CameraPosition cameraPosition)
    {
        // The first call has nothing to compare with, so the current target becomes the reference
        // and the distance is 0.
        if (lastRefreshLocation == null)
        {
            lastRefreshLocation = cameraPosition.target;
        }
        // Straight-line distance in degrees, with latitude and longitude treated alike. From
        // (22.3000, 114.1000) to (22.3008, 114.1006) it is √(0.0008² + 0.0006²) = 0.001. That is
        // not above the float 0.001f, so no refresh starts.
        double distanceBtLL = Math.sqrt(Math.pow(cameraPosition.target.latitude - lastRefreshLocation.latitude, 2) + Math.pow(cameraPosition.target.longitude - lastRefreshLocation.longitude, 2));
        Log.d("distance", String.valueOf(distanceBtLL));
        if (isFirGetLocation || distanceBtLL - 0.001f > 0)
        {
            isFirGetLocation = false;
            // The previous runnable is flagged with isStop before a new one starts.
            if (refreshBikeListRunnable != null) {
                refreshBikeListRunnable.isStop = true;
            }
            refreshBikeListRunnable = new RefreshBikeListRunnable(new IRefreshBikeListThreadCallback()
            {
                @Override
                public void refreshOver()
                {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // markerLocation and lastRefreshLocation move to the target that
                            // started this refresh, which resets the distance measure.
                            markerLocation = cameraPosition.target;
                            lastRefreshLocation = cameraPosition.target;
                            refreshbikelist();
                        }
                    });
                }
            });
            new Thread(refreshBikeListRunnable).start();
        }
        // Above the threshold the rack tips are hidden and racks are requested for the visible
        // bounds, again on each camera change. At or below it the tips are shown and the current
        // rack layer is removed.
        if(googleMap.getCameraPosition().zoom > NetworkAdressEnv.ShowBikeBackRackMinZoomLevel)
        {
            webviewDelegate.changeBackRackTipsStatus(false);
            showBackRackInfomation();
        }else
        {
            webviewDelegate.changeBackRackTipsStatus(true);
            if(bikeBackRackLayer != null)
            {
                bikeBackRackLayer.removeLayerFromMap();
                bikeBackRackLayer = null;
            }
        }
    }

    /**
     * A stored layer counts as in view if the view holds its southwest or northeast corner, its
     * centre, or the points 0.05 degrees north or east of its southwest corner. Layers out of view
     * are taken off the map and dropped from the list.
     */
    private void removeBackLayer()
    {
        int len = bikeBackRackLayerList.size();
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLngBounds nowCameraBounds = visibleRegion.latLngBounds;
        ArrayList<GeoJsonLayer> BackRackLayerList = new ArrayList<>();
        for(int i = 0 ; i < len ; i++)
        {
            GeoJsonLayer geoJsonLayer = bikeBackRackLayerList.get(i);
            LatLngBounds latLngBounds = geoJsonLayer.getBoundingBox();
            if(latLngBounds != null)
            {
                LatLng southwest = latLngBounds.southwest;
                LatLng northeast = latLngBounds.northeast;
                // The two extra points are offsets from the southwest corner, not the box's other
                // corners.
                LatLng northwest = new LatLng(southwest.latitude + 0.05, southwest.longitude);
                LatLng southeast = new LatLng(southwest.latitude, southwest.longitude + 0.05);
                if(nowCameraBounds.contains(southwest) || nowCameraBounds.contains(northeast) || nowCameraBounds.contains(northwest) || nowCameraBounds.contains(southeast)
                        || nowCameraBounds.contains(latLngBounds.getCenter()))
                {
                    continue;
                }else
                {
                    geoJsonLayer.removeLayerFromMap();
                    BackRackLayerList.add(geoJsonLayer);
                }
            }
        }
        // Removal is done after the loop, so the list is not changed while it is being walked by
        // index.
        bikeBackRackLayerList.removeAll(BackRackLayerList);
    }

    /**
     * Sends the page the visible bounds and zoom. The signed query comes back as SET_SIGNATURE
     * "getBikeBackRackList" and then as GET_BIKE_BACK_RACK_LIST.
     */
    private void showBackRackInfomation()
    {
        VisibleRegion visibleRegion = googleMap.getProjection().getVisibleRegion();
        LatLngBounds nowCameraBounds = visibleRegion.latLngBounds;
        webviewDelegate.getBikeBackRackList(nowCameraBounds, googleMap.getCameraPosition().zoom);
    }



    /**
     * AsyncTask parameters share one type, so the key is wrapped as {"key":key} in a one-element
     * JSONArray and passed as the second argument after the rack data.
     */
    private void addBikeBackRackDataToMap(JSONArray jsonArray,String key ,final String bounds)
    {
        try
        {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("key",key);
            JSONArray data = new JSONArray();
            data.put(jsonObject);
            new GoogleMapAddBikeBackRackListAsyncTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, jsonArray,data);
        } catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Closes the scanner and sends the scanned text to the page. On the report page (id 6) it goes
     * back as the reported bike id with reportClass; on any other page it is offered as the open
     * action.
     */
    @Override
    public void OnScanResultCallbak(String content)
    {
        scanQRCodeView.removeView(layout);
        if(NowShowPage.nowPageId != 6)
        {
            webviewDelegate.showOpenAction(content);
        }else
        {
            webviewDelegate.setReportBikeId(content,reportClass);
        }
    }

    /**
     * Place search results are sent on to the page as they arrive from the map service.
     */
    @Override
    public void OnPOIDetailInformationCallback(String content)
    {
          webviewDelegate.setLocationSearchResult(content);
    }

    /**
     * Moves the camera to the chosen place at zoom 18, which in turn starts a bike refresh through
     * onCameraChange, and logs the coordinates to Flurry.
     */
    @Override
    public void OnLocationDetailInformationWithPlaceID(Place place)
    {
        googleMap.moveCamera(CameraUpdateFactory.newLatLng(place.getLatLng()));
        googleMap.moveCamera(CameraUpdateFactory.zoomTo(18.0f));
        HashMap<String,String> locationMap = new HashMap<>();
        locationMap.put("latitude",String.valueOf(place.getLatLng().latitude));
        locationMap.put("longitude",String.valueOf(place.getLatLng().longitude));
        FlurryUtil.setLogEvent("flurrySearchLocation", locationMap);
    }

    /**
     * The access token goes to the page for the server login. isLogin is reset so onActivityResult
     * stops passing results to the Facebook SDK.
     */
    @Override
    public void onSuccess(LoginResult loginResult)
    {
        webviewDelegate.setFacebookToken(loginResult.getAccessToken().getToken());
        facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginSuccess");
    }

    /**
     * A cancelled or failed login hides the page's loading bar and resets isLogin as well.
     */
    @Override
    public void onCancel()
    {
        webviewDelegate.hideLoginLoadingBar();
        facebookLoginManager.isLogin = false;
    }

    @Override
    public void onError(FacebookException error)
    {
        webviewDelegate.hideLoginLoadingBar();
        facebookLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryFacebookLoginFailed");
    }

    /**
     * Builds the back-rack layer off the main thread. Each rack's JSON gets the flag isBackRack
     * true and is stored in discountMap under "latitude;longitude". Parsing stops at the first bad
     * rack, and the racks read before it are still drawn.
     */
    public class GoogleMapAddBikeBackRackListAsyncTask extends AsyncTask<JSONArray,Void,GeoJsonLayer>
    {
        private String key;

        @Override
        protected GeoJsonLayer doInBackground(JSONArray... bikeBackRackDatas)
        {
            // The map is cleared before it is refilled, so during the task a tap can find only
            // some of the racks.
            discountMap.clear();
            ArrayList<BikeData> bikeRackDatas = new ArrayList<>();

            try
            {
                // The second argument carries the key built by addBikeBackRackDataToMap. It is
                // read before the racks are parsed.
                this.key = bikeBackRackDatas[1].getJSONObject(0).getString("key");
                int len = bikeBackRackDatas[0].length();
                for (int i = 0; i < len; i++)
                {
                    BikeData bikeData = new BikeData();
                    JSONObject bikeRealData = bikeBackRackDatas[0].getJSONObject(i);
                    double latitude = bikeRealData.getDouble("latitude");
                    double longitude = bikeRealData.getDouble("longitude");
                    bikeData.location = new LatLng(latitude,longitude);
                    bikeData.discount = bikeRealData.getDouble("discount");
                    bikeData.isBike = false;
                    // The flag is added to the object that is also stored in discountMap. This is
                    // how showDiscount tells racks from bikes.
                    bikeRealData.put("isBackRack",true);
                    discountMap.put(latitude+";"+longitude,bikeRealData);
                    bikeRackDatas.add(bikeData);
                }
            }catch (Exception e)
            {
                e.printStackTrace();
            }



            // The GeoJSON layer is built here in the background, but it is attached to the map
            // only in onPostExecute.
            JSONObject jsonObject = getGeoJsonData(bikeRackDatas);
            GeoJsonLayer data = new GeoJsonLayer(googleMap, jsonObject);
            GeoJsonPointStyle pointStyle ;
            for (GeoJsonFeature feature : data.getFeatures())
            {
                // The discount is read back from the GeoJSON properties as a string and parsed. A
                // value within 0.000001 of zero gets the plain rack icon and a title, for example
                // 0.0; any other value, for example 0.2, gets the reward icon.
                double discount = Double.valueOf(feature.getProperty("discount"));
                if(discount > -0.000001f && discount < 0.000001f)
                {
                    pointStyle = getGeoJsonPointStyle(feature,R.drawable.cycleparking_good,0.6f);
                    pointStyle.setTitle("I don't have reward");
                }else
                {
                    pointStyle = getGeoJsonPointStyle(feature,R.drawable.cycleparking_reward,0.6f);
                }
                feature.setPointStyle(pointStyle);
            }
            return data;
        }

        @Override
        protected void onPostExecute(GeoJsonLayer result)
        {
            // Runs on the main thread, so the map layer can be swapped here.
            addBackRackListToMap(result,key,R.drawable.cycleparking_good);
        }
    }

    /**
     * Builds the bike layer off the main thread. Each bike's JSON is stored in bikeMap under
     * "latitude;longitude" with the flag isBackRack false. An "outside" value of 0 gets the normal
     * bike icon and any other value the geofence-out icon, both at 0.4 scale.
     */
    public class GoogleMapAddBikeListAsyncTask extends AsyncTask<String,Void,GeoJsonLayer>
    {

        @Override
        protected GeoJsonLayer doInBackground(String... params) {
            ArrayList<BikeData> bikeDatas = new ArrayList<>();
            // As with the rack map, clearing before refilling means taps during the task see only
            // some of the bikes.
            bikeMap.clear();
            try
            {
                JSONObject responder = new JSONObject(params[0]);
                JSONArray bikeDataList = responder.getJSONArray("data");
                int len = bikeDataList.length();
                for (int i = 0; i < len; i++)
                {
                    BikeData bikeData = new BikeData();
                    JSONObject bikeDetailData = bikeDataList.getJSONObject(i);
                    double latitude = bikeDetailData.getDouble("latitude");
                    double longitude = bikeDetailData.getDouble("longitude");
                    bikeData.location = new LatLng(latitude,longitude);
                    bikeData.outside = bikeDetailData.getInt("outside");
                    bikeMap.put(latitude+";"+longitude, bikeDetailData);
                    // The flag is added after the object is stored, but it is the same object, so
                    // the stored entry still gets it.
                    bikeDetailData.put("isBackRack",false);
                    bikeDatas.add(bikeData);
                }
            } catch (Exception e)
            {
                e.printStackTrace();
            }

            JSONObject jsonObject = getGeoJsonData(bikeDatas);
            GeoJsonLayer data = new GeoJsonLayer(googleMap, jsonObject);
            GeoJsonPointStyle pointStyle ;
            for (GeoJsonFeature feature : data.getFeatures())
            {
                // The "outside" property comes back as a string and must parse as an integer, or
                // NumberFormatException ends the task.
                if(Integer.parseInt(feature.getProperty("outside")) == 0)
                {
                    pointStyle = getGeoJsonPointStyle(feature,R.drawable.icon_marka,0.4f);
                }else
                {
                    pointStyle = getGeoJsonPointStyle(feature,R.drawable.bike_marker_geofence_out,0.4f);
                }
                feature.setPointStyle(pointStyle);
            }
            return data;
        }

        @Override
        protected void onPostExecute(GeoJsonLayer result)
        {
            addStaticLocationToMap(result);
        }
    }


    /**
     * Calls Display.getRealMetrics through reflection to get the full physical height. Any failure
     * is printed and 0 is returned.
     */
    public static int getRealScreenHeight(Context context)
    {
        int realHeight = 0;
        WindowManager windowManager = (WindowManager) context.getSystemService(WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        @SuppressWarnings("rawtypes")
        Class c;
        try
        {
            // The lookup is done by name, so a system without getRealMetrics fails inside the try
            // block.
            c = Class.forName("android.view.Display");
            @SuppressWarnings("unchecked")
            Method method = c.getMethod("getRealMetrics", DisplayMetrics.class);
            method.invoke(display, displayMetrics);
            realHeight = displayMetrics.heightPixels;
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        return realHeight;
    }

    /**
     * getMetrics reports the display area given to apps, which can be smaller than the physical
     * screen by the system bars.
     */
    public static int getScreenHeight(Context context){
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }




    /**
     * The web view height in onCreate comes from here, so changing this changes how tall the page
     * is.
     */
    public static int getContentHeight(Context context)
    {
        return getScreenHeight(context);
    }

    /**
     * Returns true after starting SplashActivity and finishing this instance when no user data is
     * loaded. onCreate stops at once in that case.
     */
    private boolean restartActivity()
    {

        boolean isNeedToRestart = false;
        if(GameData.userData == null)
        {
            Intent intent = new Intent(this, SplashActivity.class);
            this.startActivity(intent);
            this.finish();
            isNeedToRestart = true;
        }

        return isNeedToRestart;
    }


    /**
     * Builds a GeoJSON FeatureCollection with one Point feature per entry. Bikes carry an
     * "outside" property and racks a "discount" property, and ids are a fixed prefix followed by
     * the list index.
     */
    private JSONObject getGeoJsonData(List<BikeData> bikeDatas)
    {
        JSONObject jsonObject = new JSONObject();
        JSONObject newBikeDetailData,properties,pointDetailData;
        JSONArray detailData;
        try {
            jsonObject.put("type","FeatureCollection");
            jsonObject.put("metadata",null);
            detailData = new JSONArray();
            int size = bikeDatas.size();
            for(int i=0;i<size;i++)
            {
                newBikeDetailData = new JSONObject();
                newBikeDetailData.put("type", "Feature");
                properties = new JSONObject();
                // isBike decides which of the two properties a feature carries, and the styling
                // loops in the tasks read that property.
                if(bikeDatas.get(i).isBike)
                {
                    properties.put("outside", bikeDatas.get(i).outside);
                }else
                {
                    properties.put("discount", bikeDatas.get(i).discount);
                }
                newBikeDetailData.put("properties", properties);
                pointDetailData = new JSONObject();
                pointDetailData.put("type","Point");
                // GeoJSON lists longitude before latitude, with altitude set to 0. A bike at
                // (22.3, 114.1) becomes [114.1, 22.3, 0.0].
                pointDetailData.put("coordinates", new JSONArray().put(bikeDatas.get(i).location.longitude).put(bikeDatas.get(i).location.latitude).put(0.0));
                newBikeDetailData.put("geometry", pointDetailData);
                newBikeDetailData.put("id", "YoBike"+String.valueOf(i));
                detailData.put(newBikeDetailData);
            }
            jsonObject.put("features", detailData);
        }catch (Exception e)
        {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * The Twitter auth token goes to the page through setFacebookToken. isLogin is reset so
     * onActivityResult stops passing results on.
     */
    @Override
    public void onTwitterSuccess(com.twitter.sdk.android.core.Result<TwitterSession> result)
    {
        TwitterSession session = result.data;
        webviewDelegate.setFacebookToken(session.getAuthToken().token);
        twitterLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryTwitterLoginSuccess");
    }

    @Override
    public void onTwitterFailed(TwitterException exception)
    {
        webviewDelegate.hideLoginLoadingBar();
        twitterLoginManager.isLogin = false;
        FlurryAgent.logEvent("flurryTwitterLoginFailed");
    }

    /**
     * Turns a drawable into a scaled marker icon with three cache entries. The decoded source is
     * cached under the resource id string and the scaled bitmap under the source bitmap's
     * toString. The descriptor is cached under the resource id.
     */
    private BitmapDescriptor createBitmapDescriptor(int imgRes, float scale)
    {
        String key = String.valueOf(imgRes);
        // A cache hit avoids decoding the resource again for every marker in a large list.
        Bitmap bitmap = MarkerMemoryCache.getBitmapFromMemCache(key);
        if (bitmap == null)
        {
            bitmap = BitmapFactory.decodeResource(getResources(), imgRes);
            MarkerMemoryCache.addBitmapToMemoryCache(key, bitmap);
        }

        float nowWidth = bitmap.getWidth();
        float nowHeight = bitmap.getHeight();
        // The matrix scales both sides by the same factor. A 100×80 px icon at 0.4 becomes 40×32
        // px.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        BitmapDescriptor pointIcon;
        // The scaled bitmap is looked up under the source bitmap's toString, which includes its
        // identity, so a newly decoded source starts a new scaled entry.
        Bitmap newBitmap = MarkerMemoryCache.getBitmapFromMemCache(bitmap.toString());
        if (newBitmap != null)
        {
            // The descriptor is cached by resource id alone, so a resource keeps the scale it was
            // first built with, whatever scale later calls pass.
            pointIcon = MarkerMemoryCache.get(key);
        } else
        {
            // createBitmap applies the matrix with filtering turned on, so the reduced icon is
            // smoothed rather than just sampled.
            newBitmap = Bitmap.createBitmap(bitmap, 0, 0, Float.valueOf(nowWidth).intValue(), Float.valueOf(nowHeight).intValue(), matrix, true);
            pointIcon = BitmapDescriptorFactory.fromBitmap(newBitmap);
            MarkerMemoryCache.addBitmapToMemoryCache(bitmap.toString(), newBitmap);
            MarkerMemoryCache.put(key, pointIcon);
        }
        return pointIcon;
    }

    @Override
    public void onPushGetTokenSuccess(String deviceToken)
    {

    }

    /**
     * A push message received while the app runs is shown in the same exchange panel used for a
     * push message that launched the app.
     */
    @Override
    public void onPushCustomSuccess(String msg)
    {
        webviewDelegate.showExchangePanel(msg);
    }

    /**
     * All features that use the same resource share one descriptor. Each style gets a fixed title
     * and a snippet built from the feature's "place" property; the rack task later replaces the
     * title on zero-discount racks.
     */
    @NonNull
    private GeoJsonPointStyle getGeoJsonPointStyle(GeoJsonFeature feature,int imgRes,float scale) {
        BitmapDescriptor pointIcon = createBitmapDescriptor(imgRes,scale);
        GeoJsonPointStyle pointStyle = new GeoJsonPointStyle();
        pointStyle.setIcon(pointIcon);
        // The fixed text is stored in the style only; marker taps are handled by the listener in
        // initMapLocationData, which returns true before any info window could open.
        pointStyle.setTitle("Magnitude of ");
        pointStyle.setSnippet("Earthquake occured " + feature.getProperty("place"));
        return pointStyle;
    }
}
