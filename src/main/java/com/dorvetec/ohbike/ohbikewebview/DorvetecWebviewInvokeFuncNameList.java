/*
 * Holds exact function-name strings as constants so code compares against one spelling. The string
 * values, not the constant names, are what must match, and several differ from their constant
 * names in wording or case.
 */
package com.dorvetec.ohbike.ohbikewebview;

public class DorvetecWebviewInvokeFuncNameList {
    public static final String PUSH_FLURRY_POINT = "pushFlurryPoint";
    public static final String CHANGE_TO_TEST_SERVER = "changeToTestServer";
    /**
     * Starts with a capital A, unlike most values here.
     */
    public static final String APP_EXIT = "AppExit";
    public static final String JOIN_REPORT_PAGE = "joinReportPage";
    /**
     * The value is searchBluetoothDevice, not a form of the constant's name.
     */
    public static final String NEED_OPEN_BLUETOOTH_DEVICE = "searchBluetoothDevice";
    /**
     * Written entirely in lowercase.
     */
    public static final String NEED_CHECK_BLUETOOTH_BEFORE_SCAN = "needcheckbluetoothbeforescan";
    public static final String SET_SIGNATURE = "setSignature";
    public static final String GET_SEARCH_HISTORY = "getSearchHistory";
    public static final String SET_ORDER_ID = "setOrderId";
    public static final String SET_ORDER_STATUS = "setOrderStatus";
    public static final String CREATE_ORDER_COMPLETE = "createOrderComplete";
    public static final String OPEN_FLASH_LIGHT = "openFlashLight";
    public static final String CLOSE_FLASH_LIGHT = "closeFlashLight";
    public static final String CHECK_BLUETOOTH_DEVICE = "checkBluetoothDevice";
    public static final String RECONNECT_BLUETOOTH = "reconnectBlueTooth";
    public static final String REPORT_BIKE_ISSUE_SUBMIT = "reportBikeIssueSubmit";
    /**
     * This and the next value leave out the REPORT prefix of their constant names.
     */
    public static final String REPORT_GET_BIKE_ID = "getBikeId";
    public static final String REPORT_UPLOAD_IMAGE_URL = "getUploadImageUrl";
    public static final String CERTIFICATION_UPLOAD_IMAGE_URL = "getUploadCertificationImageUrl";

    public static final String SCAN_QR_CODE_READY = "scanQrCodeReady";
    public static final String SCAN_QR_CODE_CLOSE = "scanQrCodeClose";
    public static final String CLEAR_SEARCH_HISTORY = "clearSearchHistory";
    public static final String PICKER_CLOSED = "pickerClosed";
    public static final String SET_NOTIFICATION = "setNotification";
    public static final String CLICK_REPORT_BUTTON = "clickReportButton";
    public static final String SHARE_TO_SNS = "shareToSNS";

    /**
     * Both login values are all lowercase.
     */
    public static final String TWITTER_LOGIN = "twitterlogin";
    public static final String FACEBOOK_LOGIN = "facebooklogin";
    public static final String LEAVE_REPORT_PAGE = "leaveReportPage";

    /**
     * The value reads shareInvitingCodePage, longer than the constant name.
     */
    public static final String SHARE_INVITE_CODE_PAGE = "shareInvitingCodePage";

    /**
     * The value adds Campus, which the constant name and its LEAVE counterpart lack.
     */
    public static final String JOIN_CERTIFICATION_PAGE = "joinCampusCertificationPage";
    public static final String LEAVE_CERTIFICATION_PAGE = "leaveCertificationPage";

    public static final String ADD_SEARCH_HISTORY = "addSearchHistory";
}
