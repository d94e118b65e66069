/*
 * Sends asynchronous requests to the app backend, the Google Directions web service and a hotfix
 * file host through one loopj AsyncHttpClient, and uses the Zendesk SDK for image uploads and
 * support tickets. Every httpClient request carries the identity headers set at construction. Each
 * result is tagged with an HttpRequestKey integer so that one responder can tell the requests
 * apart. Text results go to IHttpResponder.callback, or to loadError through handleError, and
 * downloaded files go to IHttpFileResponder. Each constructor sets only one of the two responders,
 * so an instance serves either text requests or file downloads. Destroy cancels pending work and
 * drops the client.
 */
package com.dorvetec.ohbike.httppro;

import android.content.Context;
import android.widget.Toast;

import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.httppro.callback.IHttpFileResponder;
import com.dorvetec.ohbike.httppro.callback.IHttpResponder;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;
import com.dorvetec.ohbike.util.SystemUploadImageUtil;
import com.dorvetec.ohbike.util.TypeConvertUtil;
import com.google.android.gms.maps.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.zendesk.sdk.model.access.AnonymousIdentity;
import com.zendesk.sdk.model.access.Identity;
import com.zendesk.sdk.model.request.CreateRequest;
import com.zendesk.sdk.model.request.UploadResponse;
import com.zendesk.sdk.network.RequestProvider;
import com.zendesk.sdk.network.UploadProvider;
import com.zendesk.sdk.network.impl.ZendeskConfig;
import com.zendesk.service.ErrorResponse;
import com.zendesk.service.ZendeskCallback;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpManager
{
    private IHttpResponder responder;                       //用来回调结果的接口
    private IHttpFileResponder iHttpFileResponder;          //用来回调结果的文件接口
    private AsyncHttpClient httpClient;                     //异步http请求类

    /**
     * 回调用构造函数
     * @param responder                             //请求成功后返回结果的处理接口
     * @param userKey                               //Header头部文件里面要塞入的userKey的值
     * @param deviceKey                             //Header头部文件里面要塞入的deviceKey的值
     * @param appVersionName                        //Header头部文件里面要塞入的APP版本号
     * @param deviceModel                           //Header头部文件里面要塞入的设备类型
     */
    public HttpManager(IHttpResponder responder,String userKey,String deviceKey,String appVersionName,String deviceModel)
    {
        // The arguments turn off loopj's NoHttpResponse workaround and set the HTTP and HTTPS
        // ports to 80 and 443; the four headers are client-wide, so every request from this
        // instance sends them.
        httpClient = new AsyncHttpClient(false, 80, 443);
        httpClient.addHeader("uk",userKey);
        httpClient.addHeader("sk",deviceKey);
        httpClient.addHeader("ver", appVersionName);
        httpClient.addHeader("model",deviceModel);
        // Only the text responder is set here; iHttpFileResponder stays null for this instance.
        this.responder = responder;
    }

    /**
     * 文件回调接口
     * @param iHttpFileResponder
     * @param userKey
     * @param deviceKey
     * @param appVersionName
     * @param deviceModel
     */
    public HttpManager(IHttpFileResponder iHttpFileResponder,String userKey,String deviceKey,String appVersionName,String deviceModel)
    {
        httpClient = new AsyncHttpClient(false, 80, 443);
        httpClient.addHeader("uk",userKey);
        httpClient.addHeader("sk",deviceKey);
        httpClient.addHeader("ver", appVersionName);
        httpClient.addHeader("model",deviceModel);
        // Only the file responder is set here; responder stays null, so this instance suits the
        // hotfix download methods.
        this.iHttpFileResponder = iHttpFileResponder;
    }

    /**
     * 当用户Key更新的时候更新Header头部文件的信息
     * @param userKey
     */
    public void updateUserKeyForHeader(String userKey)
    {
        // The old value is removed before the new one is added, so later requests from this client
        // carry only the new user key.
        httpClient.removeHeader("uk");
        httpClient.addHeader("uk",userKey);
    }

    /**
     * 当设备Key更新的时候更新Header头部文件的信息
     * @param deviceKey
     */
    public void updateDeviceKeyForHeader(String deviceKey)
    {
        httpClient.removeHeader("sk");
        httpClient.addHeader("sk",deviceKey);
    }

    /**
     * 把程序的版本号和UUID上报给服务器
     * @param version                   软件版本号
     * @param UUID                      系统返回的UUID
     */
    public void publishVersionAndUUIDToServer(String version,String UUID)
    {
        // Both values are concatenated into the query string as they are given; the POST sends no
        // form parameters.
        String url = NetworkAdressEnv.HTTP_IP_ADDRESS+"/Globals/updateDeviceNumber?deviceNumber=" + UUID + "&clientVersion=" + version;
        try
        {
            httpClient.post(url, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] header, byte[] result) {
                    // new String(byte[]) decodes the body with the platform default charset before
                    // it is passed on as JSON text.
                    String jsonData = new String(result);
                    responder.callback(HttpRequestKey.PUBLISH_CLIENT_VERSION_CODE, jsonData);
                }

                @Override
                public void onFailure(int status, Header[] header, byte[] result, Throwable throwable) {
                    handleError(result,HttpRequestKey.PUBLISH_CLIENT_VERSION_CODE);
                }
            });
        }
        catch (Exception er)
        {

        }
    }

    /**
     * 获取单车列表数据的请求
     * @param data
     * @throws JSONException
     */
    public void getBikesListSaas(JSONObject data) throws JSONException {
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "vehicle/";
        // The data must hold a "bounds" key; if it does not, getString throws JSONException and no
        // request is sent.
        String bounds = data.getString("bounds");
        // Each JSON field becomes a form parameter of the POST.
        RequestParams postData = TypeConvertUtil.sConvertJsonObjectToRequestParams(data);

        httpClient.post(url, postData, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                responder.callback(HttpRequestKey.GET_BIKES_LIST, jsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody,HttpRequestKey.GET_BIKES_LIST);
            }
        });
    }

    /**
     * 获取地理围栏信息
     * @param data
     */
    public void getGeofence(JSONObject data){
        // The request goes to the region/ endpoint; the reply reaches the responder under
        // GET_GEOFENCING, and failures go through handleError with the same key.
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "region/";
        RequestParams postData = TypeConvertUtil.sConvertJsonObjectToRequestParams(data);
        httpClient.post(url, postData, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                responder.callback(HttpRequestKey.GET_GEOFENCING, jsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody,HttpRequestKey.GET_GEOFENCING);
            }
        });

    }

    /**
     * 支付信息相关的请求
     * @param paymentData
     */
    public void getPaymentRequestSaas(JSONObject paymentData) {
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "payment/";
        // The payment JSON is sent as form parameters, and the reply comes back under
        // GET_PAYMENT_REQUEST.
        RequestParams renterPostData = TypeConvertUtil.sConvertJsonObjectToRequestParams(paymentData);

        try
        {
            httpClient.post(url, renterPostData, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    responder.callback(HttpRequestKey.GET_PAYMENT_REQUEST,jsonData);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handleError(responseBody,HttpRequestKey.GET_PAYMENT_REQUEST);
                }
            });
        }
        catch (Exception er)
        {

        }
    }

    /**
     * 上传图片信息上传到服务器
     * @param icon
     * @param data
     */
    public void uploadImageToServerSaas(File icon, JSONObject data) {
        // A null file returns without sending a request and without any callback.
        if (icon != null) {
            try {
                RequestParams body = TypeConvertUtil.sConvertJsonObjectToRequestParams(data);
                // Adding a File makes the request multipart, with the image in the "file" part
                // next to the converted JSON fields.
                body.put("file", icon);

                httpClient.post(NetworkAdressEnv.SAAS_VERSION_URL + "account/", body, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] header, byte[] result) {
                        String jsonData = new String(result);
                        responder.callback(HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL, jsonData);
                    }

                    @Override
                    public void onFailure(int status, Header[] header, byte[] result, Throwable throwable) {
                        handleError(result,HttpRequestKey.UPLOAD_IMAGE_FAILED);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                        // Progress uses the same key as the final success, with text of the form
                        // "written&total", for example "2048&8192"; a receiver can tell it apart
                        // from the JSON body by that shape.
                        responder.callback(HttpRequestKey.UPLOAD_IMAGE_SUCCESSFUL, bytesWritten + "&" + totalSize);
                    }
                });
            } catch (Exception er) {
                // A failure while building or sending the request, for example a file that cannot
                // be read, is reported with an empty error body.
                handleError(null, HttpRequestKey.UPLOAD_IMAGE_FAILED);
            }
        }
    }


    /**
     * 上传认证图片信息上传到服务器
     * @param icon
     * @param data
     */
    public void uploadCertificationImageToServerSaas(File icon, JSONObject data) {
        if (icon != null) {
            try {
                RequestParams body = TypeConvertUtil.sConvertJsonObjectToRequestParams(data);
                body.put("file", icon);

                // Same endpoint and multipart body as the image upload, but under the
                // certification keys.
                httpClient.post(NetworkAdressEnv.SAAS_VERSION_URL + "account/", body, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int status, Header[] header, byte[] result) {
                        String jsonData = new String(result);
                        responder.callback(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_SUCCESSFUL, jsonData);
                    }

                    @Override
                    public void onFailure(int status, Header[] header, byte[] result, Throwable throwable) {
                        // Unlike handleError, this failure path passes the Throwable's string form
                        // and not the response body.
                        responder.loadError(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED,""+throwable);
                    }

                    @Override
                    public void onProgress(long bytesWritten, long totalSize) {
                    }
                });
            } catch (Exception er) {
                // A failure while building the request is reported under the same failure key,
                // with the exception's text.
                responder.loadError(HttpRequestKey.UPLOAD_CERTIFICATION_IMAGE_FAILED, "" + er);
            }
        }
    }



    /***
     * 去Google的接口获取从用户的定位地址到机车停放位置的路线
     * @param currentLocation               当前用户位置
     * @param destination                   机车停放位置
     * @param directionRequestUrlKey        Google Direction Request APi 的Key
     */
    public void getRoutePointListFromGoogleApiWithOriginLoc(final LatLng currentLocation,LatLng destination,String directionRequestUrlKey)
    {
        try
        {
            RequestParams params = new RequestParams();
            // Coordinates are sent as "lat,lng"; for example LatLng(25.03, 121.56) becomes
            // "25.03,121.56".
            params.put("origin",currentLocation.latitude+","+currentLocation.longitude);
            params.put("destination",destination.latitude+","+destination.longitude);
            params.put("key",directionRequestUrlKey);
            // A walking route is requested; the key authenticates the call to the Directions
            // service.
            params.put("mode","walking");
            // The client-wide identity headers also go out on this request to the external
            // service.
            httpClient.get("https://maps.googleapis.com/maps/api/directions/json", params, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int status, Header[] header, byte[] result) {
                    String jsonData = new String(result);
                    responder.callback(HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API, jsonData);
                }

                @Override
                public void onFailure(int status, Header[] header, byte[] result, Throwable throwable) {
                    handleError(result,HttpRequestKey.GET_ROUTE_POINTS_FROM_GOOGLE_API);
                }
            });
        }
        catch (Exception er)
        {

        }

    }

    /**
     * 获取Rack列表接口
     * @param data
     */
    public void getBikeRackList(JSONObject data) throws JSONException
    {
        // Same endpoint as getBikesListSaas; only the result key GET_BIKE_BACK_RACK_LIST tells the
        // replies apart, so the JSON data must choose the content.
        String url = NetworkAdressEnv.SAAS_VERSION_URL + "vehicle/";
        RequestParams postData = TypeConvertUtil.sConvertJsonObjectToRequestParams(data);
        try
        {
            httpClient.post(url, postData, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    String jsonData = new String(responseBody);
                    responder.callback(HttpRequestKey.GET_BIKE_BACK_RACK_LIST, jsonData);
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    handleError(responseBody,HttpRequestKey.GET_BIKE_BACK_RACK_LIST);
                }
            });
        }
        catch (Exception er)
        {

        }
    }

    /**
     * 当处理错误信息得时候把结果是服务器出现得错误信息抛回处理
     * @param data              后台返回的JSON数据
     * @param identity          返回的标示
     */
    private void handleError(byte[] data,int identity)
    {
        String errorData = "";
        // A failure without a body, or an upload whose request could not be built, reaches
        // loadError as an empty string rather than null.
        if (data != null)
        {
            errorData = new String(data);
        }
        responder.loadError(identity, errorData);
    }

    /**
     * 销毁的时候
     */
    public void Destroy()
    {
        // Pending requests are cancelled, with interruption allowed, before the reference is
        // cleared; after this the instance cannot send further requests, and repeated calls do
        // nothing.
        if (httpClient != null) {
            httpClient.cancelAllRequests(true);
            httpClient = null;
        }
    }

    /**     HotFix 接口     **/

    /**
     * 获取热更新的版本号
     */
    public void getHotFixVersion(final Context mContext)
    {
        String hotFixVersionUrl = "https://hotfix.example/update/version.txt";
        // FileAsyncHttpResponseHandler writes the response body to a temporary file in the app's
        // cache.
        httpClient.get(mContext,hotFixVersionUrl,new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                // The downloaded file and the context are passed on, so the receiver can read the
                // version text.
                iHttpFileResponder.callback(HttpRequestKey.GET_HOTFIX_VERSION,file,mContext);
            }
        });
    }

    /**
     * 获取版本号信息
     */
    public void getVersion()
    {
        String url = "https://hotfix.example/update/version.json";
        // Unlike getHotFixVersion, this reads the version data as JSON text through the text
        // responder.
        httpClient.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                String jsonData = new String(responseBody);
                responder.callback(HttpRequestKey.GET_VERSION_DATA, jsonData);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                handleError(responseBody, HttpRequestKey.GET_VERSION_DATA);
            }


        });
    }

    /**
     * 直接访问指定下载地址下载文件
     * @param url
     * @param mContext
     */
    public void getHotFixData(final Context mContext,String url)
    {
        // The URL is used as it is given; the content is saved to a temporary file and passed on
        // under GET_HOTFIX_DATA.
        httpClient.get(mContext,url,new FileAsyncHttpResponseHandler(mContext) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {

            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                iHttpFileResponder.callback(HttpRequestKey.GET_HOTFIX_DATA,file,mContext);
            }
        });
    }


    /*****  ZenDesk 接口  ***/

    /**
     * 上传图片到Zen服务器上去
     * @param mContext
     * @param photoAdress       传递过来的能够直接访问到的图片路径
     */
    public void uploadImgToZendesk(final Context mContext,final String photoAdress)
    {
        // The Zendesk SDK must already be set up through ZendeskConfig.INSTANCE before this call.
        UploadProvider uploadProvider = ZendeskConfig.INSTANCE.provider().uploadProvider();
        // The image at the given path is first scaled by SystemUploadImageUtil, and that result is
        // uploaded as JPEG.
        File originalImage = SystemUploadImageUtil.zoomImageForTitleImage(photoAdress, mContext);
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
        // The name is a slash, fourteen digits from year down to second, then ".jpg"; uploads in
        // the same second get the same name.
        String filename = "/"+formatter.format(new Date())+".jpg";

        uploadProvider.uploadAttachment(filename, originalImage, "image/jpeg", new ZendeskCallback<UploadResponse>() {
            @Override
            public void onSuccess(UploadResponse uploadResponse) {
                // The success text is "path;token", so the caller can match each local image to
                // the token it later attaches to a ticket.
                responder.callback(HttpRequestKey.UPLOAD_IMG_TO_ZENDESK,photoAdress+";"+uploadResponse.getToken());
            }

            @Override
            public void onError(ErrorResponse errorResponse) {
                // On failure the user sees a localized toast and the responder gets the error text
                // under the error key.
                Toast.makeText(mContext, LanguagePacketListData.GetLanWithLanId("UPLOAD_IMAGE_FAILED"),Toast.LENGTH_SHORT).show();
                responder.loadError(HttpRequestKey.UPLOAD_IMG_TO_ZENDESK_ERROR,""+errorResponse);
            }
        });
    }

    /**
     * 在Zen服务器上创建反馈请求
     * @param mContext
     * @param bikeId
     * @param remark
     * @param uploadImageReturnKey
     * @param nowLocation
     */
    public void createZendeskRequest(final Context mContext,String bikeId,String remark,List<String> uploadImageReturnKey,LatLng nowLocation)
    {
        // The ticket is tied to an anonymous identity built from the shared GameData user id and
        // the stored email or phone value.
        Identity identity = new AnonymousIdentity.Builder()
                .withNameIdentifier(String.valueOf(GameData.userData.userId))
                .withEmailIdentifier(GameData.userData.userEmailAddressOrPhoneNumber).build();

        // The identity is set on the global Zendesk configuration before the request provider is
        // fetched, so the new ticket is filed under this user.
        ZendeskConfig.INSTANCE.setIdentity(identity);

        StringBuffer stringBuffer = new StringBuffer();
        String userEmailAddressOrPhoneNumber = GameData.userData.userEmailAddressOrPhoneNumber;

        // The ticket body is built into stringBuffer here, before the request object is filled in.
        customizeReportMessage(bikeId, remark, nowLocation, stringBuffer, userEmailAddressOrPhoneNumber);

        CreateRequest createRequest = new CreateRequest();
        createRequest.setSubject("Custom ticket");
        // The attachments are the upload tokens returned through UPLOAD_IMG_TO_ZENDESK.
        createRequest.setAttachments(uploadImageReturnKey);
        createRequest.setDescription(stringBuffer.toString());

        RequestProvider provider = ZendeskConfig.INSTANCE.provider().requestProvider();
        provider.createRequest(createRequest, new ZendeskCallback<CreateRequest>() {
            @Override
            public void onSuccess(CreateRequest result) {
                // On success the created request's string form is passed on under
                // SUMBIT_ISSUE_TO_ZENDESK.
                responder.callback(HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK,""+result);
            }

            @Override
            public void onError(ErrorResponse error) {
                responder.loadError(HttpRequestKey.SUMBIT_ISSUE_TO_ZENDESK_ERROR,""+error);
                Toast.makeText(mContext, LanguagePacketListData.GetLanWithLanId("UPLOAD_IMAGE_FAILED"), Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 客制化报错信息
     * @param bikeId
     * @param remark
     * @param nowLocation
     * @param stringBuffer
     * @param userEmailAddressOrPhoneNumber
     */
    private void customizeReportMessage(String bikeId, String remark, LatLng nowLocation, StringBuffer stringBuffer, String userEmailAddressOrPhoneNumber)
    {
        // Without a location both values stay 0.0, and the location check below then takes its
        // fallback text.
        double lat = 0.0;
        double lng = 0.0;
        if (nowLocation != null)
        {
            lat = nowLocation.latitude;
            lng = nowLocation.longitude;
        }

        stringBuffer.append("Description:").append(remark).append("\n").append("BikeId:").append(bikeId);
        // The contact value must not be null. Only a value containing "@" adds an Email line; a
        // phone number and an empty value both produce just the NickName line.
        if (!userEmailAddressOrPhoneNumber.isEmpty())
        {
            if (userEmailAddressOrPhoneNumber.contains("@"))
            {
                stringBuffer.append("\n").append("Email:").append(userEmailAddressOrPhoneNumber).append("\nNickName:").append(GameData.userData.GetUserNickName());
            }
            else
            {
                stringBuffer.append("\n").append("NickName:").append(GameData.userData.GetUserNickName());
            }
        }
        else
        {
            stringBuffer.append("\n").append("NickName:").append(GameData.userData.GetUserNickName());
        }
        // A location counts as missing when either coordinate is exactly 0.0. Otherwise it is
        // written longitude first, as "Location:lng,lat".
        if (lat != 0.0 && lng != 0.0)
            stringBuffer.append("\n").append("Location:").append(lng).append(",").append(lat);
        else
            stringBuffer.append("\n").append("Location:can not get device location");
    }
}
