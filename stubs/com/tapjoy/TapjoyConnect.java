/*
 * Stand-in for the Tapjoy offer wall, which can't be had here: it connects nowhere, shows no
 * offers, credits nothing and logs, under the tag TapjoyConnect, that the wall was asked for.
 */
package com.tapjoy;

import android.content.Context;
import android.util.Log;

public class TapjoyConnect {

	private static final String TAG = "TapjoyConnect";
	private static TapjoyConnect sInstance;
	private final String mAppId;

	private TapjoyConnect(String appId) {
		mAppId = appId;
	}

	public static void requestTapjoyConnect(Context context, String appId, String secretKey) {
		sInstance = new TapjoyConnect(appId);
		Log.i(TAG, "connected " + appId);
	}

	public static TapjoyConnect getTapjoyConnectInstance() {
		return sInstance;
	}

	public void showOffers() {
		Log.i(TAG, "offer wall asked for " + mAppId + ": no offers");
	}
}
