/*
 * Background service that holds the popup's shared static state and its link back to the host SDK.
 * onCreate must run first: it sets instance, which every BI broadcast is sent through, opens
 * basicDataHelper, and registers a connectivity receiver that starts the downloads queued in
 * wifiList once WiFi is active. onStartCommand stores the host's verify code, which each BI
 * broadcast carries.
 */
package com.igexin.getuiext.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.igexin.getuiext.data.Consts;
import com.igexin.getuiext.view.GetuiExtDialogView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GetuiExtService extends Service {

	/**
	 * Maps package name to its b info; the host registers the popup's own app here before launch.
	 */
	public static Map appInfoMap = new HashMap();
	/**
	 * Maps download id to the b being downloaded; ArchiverUtil.saveDownload fills it.
	 */
	public static Map notificationInfoMap = new HashMap();
	public static com.igexin.getuiext.a.BasicDataHelper basicDataHelper;
	// downloads waiting for WiFi
	public static List wifiList = new ArrayList();
	static GetuiExtService instance;

	BroadcastReceiver wifiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs on every connectivity change; queued downloads start only on connected WiFi,
			// and the queue is then emptied so none starts twice.
			if (isWifi(context)) {
				for (Object info : wifiList) {
					GetuiExtDialogView.startDownloadService((com.igexin.getuiext.data.b) info, true);
				}
				wifiList.clear();
			}
		}
	};

	public static GetuiExtService getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		basicDataHelper = new com.igexin.getuiext.a.BasicDataHelper(this);
		registerReceiver(wifiReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart delivers a null intent, which keeps the code already stored.
		if (intent != null && intent.hasExtra("verifyCode")) {
			Consts.verifyCode = intent.getStringExtra("verifyCode");
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public static boolean isWifi(Context context) {
		NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return network != null && network.isConnected() && network.getType() == ConnectivityManager.TYPE_WIFI;
	}

	public Bitmap getImageFromAssetsFile(String name) {
		try {
			InputStream is = getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(is);
			is.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}

	/** One BI line: package|action|1 or 0 for an upgrade|position|time in ms. */
	public static String getBIData(com.igexin.getuiext.data.b info, int action, boolean isUpgrade) {
		// For example, com.foo with action 3, an upgrade, at position 0 gives com.foo|3|1|0|
		// followed by the current time.
		return info.k() + "|" + action + "|" + (isUpgrade ? "1" : "0") + "|" + info.c() + "|" + System.currentTimeMillis();
	}

	/** Hands BI lines to the host SDK. */
	public static void sendBIMessage(String lines, String type) {
		Intent intent = new Intent("com.igexin.increment");
		intent.putExtra("action", "bi");
		intent.putExtra("data", lines);
		intent.putExtra("type", type);
		intent.putExtra("verifyCode", Consts.verifyCode);
		instance.sendBroadcast(intent);
	}

	public static void uploadBIData(com.igexin.getuiext.data.b info, int action, boolean isUpgrade) {
		sendBIMessage(getBIData(info, action, isUpgrade), "3");
	}

	/** Reports the start of info's download from its original URL. */
	public static void DownLoadFormOriginalUrl(com.igexin.getuiext.data.b info) {
		// The upgrade flag is true only for the popup's own app, whose package equals the launch
		// intent's pkgname extra.
		uploadBIData(info, 3, info.k().equals(GetuiExtDialogView.itent.getStringExtra("pkgname")));
	}
}
