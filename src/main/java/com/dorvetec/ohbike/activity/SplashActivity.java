/*
 * Runs at app launch: it starts crash reporting and push, fills the shared GameData with device
 * info and the cached login, and loads the language pack. After two seconds on a background
 * thread, it hands off to WXEntryActivity and finishes itself. An instance opened only to bring an
 * existing task forward closes at once, before any of this setup runs. httpRespondFunc handles
 * server replies by request key: login replies parse user data and redirect, and the
 * client-version reply compares dotted version strings and can block the app behind an update
 * dialog.
 */
package com.dorvetec.ohbike.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.Window;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.dorvetec.gbikes.R;
import com.dorvetec.ohbike.data.LanguagePacketListData;
import com.dorvetec.ohbike.data.NetworkAdressEnv;
import com.dorvetec.ohbike.data.subdata.GameData;
import com.dorvetec.ohbike.httppro.HttpErrorHandleInfo;
import com.dorvetec.ohbike.httppro.staticinfo.HttpRequestKey;
import com.dorvetec.ohbike.wxapi.WXEntryActivity;
import com.umeng.message.PushAgent;

import io.fabric.sdk.android.Fabric;

import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		Fabric.with(this, new Crashlytics());
		// This check comes after Fabric.with, so crash reporting starts even for an instance that
		// closes at once.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		setContentView(R.layout.activity_splash_layout);
		PushAgent.getInstance(this).onAppStart();

		// This runs before InitDeviceData and InitCacheData, which write into GameData.deviceData
		// and GameData.userData.
		GameData.Init();

		InitDeviceData();
		InitCacheData();
		Toast.makeText(SplashActivity.this, GameData.deviceData.appVersionName, Toast.LENGTH_SHORT).show();

		NetworkAdressEnv.InitEnv();

		// Fills LanguagePacketListData from the fixed languagepack_vn resource before
		// httpRespondFunc looks up any of its texts.
		XmlResourceParser languagePacketParser = getResources().getXml(R.xml.languagepack_vn);
		LanguagePacketListData.ParseDataFromXml(languagePacketParser);

		HttpErrorHandleInfo.changeContext(SplashActivity.this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {

					// The splash stays up for 2 seconds and then opens WXEntryActivity, unless the
					// user left it meanwhile. If the thread is interrupted, the redirect never happens.
					Thread.sleep(2000);
					if (!isFinishing()) {
						redictToMainScene();
					}

				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}).start();

	}

	public void InitCacheData() {
		// Missing keys fall back to an empty string or to userId 0.
		SharedPreferences sp = getSharedPreferences(getString(R.string.key_ohbike_user_info), MODE_PRIVATE);
		GameData.userData.userToken = sp.getString("userToken", "");
		GameData.userData.SetUserNickName(sp.getString("nickName", ""));
		GameData.userData.userEmailAddressOrPhoneNumber = sp.getString("userEmailAddressOrPhoneNumber", "");
		GameData.userData.userId =sp.getInt("userId", 0);
		// isCheckBox is stored as a string and parsed here, with a default of 1; a stored value
		// that is not a number throws NumberFormatException out of onCreate.
		GameData.userData.isCheckBox = Integer.valueOf(sp.getString("isCheckBox", "1"));
	}

	public void InitDeviceData() {
		String pkName = this.getPackageName();
		try {
			// If the package is not found, the exception is only logged and appVersionName keeps
			// its previous value, which the toast in onCreate then shows.
			GameData.deviceData.appVersionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		GameData.deviceData.deviceModel = Build.MODEL;
	}

	private void sendVersionInfoToServer() {
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		tm.getDeviceId();

		String pkName = this.getPackageName();
		try {
			GameData.deviceData.appVersionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	private void redictToMainScene() {
		Intent intent = new Intent(SplashActivity.this, WXEntryActivity.class);
		startActivity(intent);
		// finish removes the splash from the back stack, so Back from the next screen does not
		// return to it; the fade then replaces the default transition.
		this.finish();
		overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	}

	/**
	 * A JSONException anywhere in the switch is caught and logged, and any state changed before it
	 * stays as it is.
	 */
	private void httpRespondFunc(int requestIndex, String response) {
		try {
			switch (requestIndex) {

				case HttpRequestKey.CREATE_OR_LOGIN: {
					try {
						JSONObject jsonData = new JSONObject(response);
						// A reply that is not valid JSON is only logged here; ParseUserData and
						// the redirect still run.
						jsonData.getInt("code");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					GameData.userData.ParseUserData(response);

					redictToMainScene();
				}
				break;

				case HttpRequestKey.ANONYMITY_LOGIN: {
					GameData.userData.ParseUserData(response);
					redictToMainScene();
				}
				break;

				case HttpRequestKey.PUBLISH_CLIENT_VERSION_CODE: {
					JSONObject jsonData = new JSONObject(response);
					int resultStatus = jsonData.getInt("code");
					if (resultStatus == 1) {
						JSONObject data = jsonData.getJSONObject("data");
						String serverVersionName = data.getString("ServerVersion");
						// An exact string match skips the comparison; otherwise both versions are
						// split on literal dots, so 1.3.0 becomes 1, 3 and 0.
						if (!serverVersionName.equals(GameData.deviceData.appVersionName)) {
							String[] serverVersionList = serverVersionName.split("\\.");
							String[] clientVersionList = GameData.deviceData.appVersionName.split("\\.");
							// If either version has fewer than three parts, a toast is shown
							// instead of a comparison.
							if (serverVersionList.length >= 3 && clientVersionList.length >= 3) {
								// A part that is not a number throws NumberFormatException, which
								// the JSONException handler below does not catch.
								int first = Integer.valueOf(clientVersionList[0]);
								int firstServer = Integer.valueOf(serverVersionList[0]);
								// An older major, or an older minor under the same major, forces the
								// update dialog and exits the process. For example, client 1.2.9
								// against server 1.3.0 fails on minor (2 < 3); client 2.0.0 against
								// server 1.3.0 passes. A patch difference alone does nothing.
								if (first < firstServer) {
									AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
									dialogBuilder.setMessage(LanguagePacketListData.GetLanWithLanId("OHBIKE_HAS_NEW_VERSION_PLS_UPDATE"));
									dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
											// Pressing the button ends the whole process, so an
											// older client cannot go on past this dialog.
											System.exit(0);
										}
									});
									dialogBuilder.show();
									// This break leaves the switch, not only the if.
									break;
								} else if (first == firstServer) {
									int second = Integer.valueOf(clientVersionList[1]);
									int secondServer = Integer.valueOf(serverVersionList[1]);
									if (second < secondServer) {
										AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
										dialogBuilder.setMessage(LanguagePacketListData.GetLanWithLanId("OHBIKE_HAS_NEW_VERSION_PLS_UPDATE"));
										dialogBuilder.setPositiveButton("ok", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												dialog.dismiss();
												System.exit(0);
											}
										});
										dialogBuilder.show();
										break;
									} else {
										int third = Integer.parseInt(clientVersionList[2]);
										int thirdServer = Integer.parseInt(serverVersionList[2]);
										if (third < thirdServer) {

										}
										break;
									}
								}
							} else {
								Toast.makeText(this, LanguagePacketListData.GetLanWithLanId("VERSION_INFO_NOT_RIGHT"), Toast.LENGTH_LONG).show();
							}
						}
					} else {
						// A code other than 1 goes to showRetryDialog.
						showRetryDialog();
					}
				}
				break;

				default: {

				}
				break;
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public void showRetryDialog() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
