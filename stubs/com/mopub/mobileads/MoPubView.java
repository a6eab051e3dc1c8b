/*
 * Stand-in for the MoPub ad banner, which can't be had here: an empty view that shows no ad and
 * logs, under the tag MoPubView, the ad unit it was asked to load.
 */
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {

	private static final String TAG = "MoPubView";
	private String mAdUnitId;

	public MoPubView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		mAdUnitId = adUnitId;
	}

	public void loadAd() {
		Log.i(TAG, "loadAd " + mAdUnitId);
	}

	public void destroy() {
		Log.i(TAG, "destroy " + mAdUnitId);
	}
}
