/*
 * Fetches one JSON promotion on a background thread and shows it as an alert once the game reports
 * reaching its position. init must run first: it keeps the activity that later builds the dialog
 * and starts the fetch. A call to onLevelChange before the fetch has finished finds no promotion
 * and shows nothing.
 */
package com.evsavo.logoquiztwo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import org.json.JSONObject;

import java.net.URL;

/**
 * Fetches a promotion (pos, title, message, link) from promotion_url and shows it as a dialog
 * when the player reaches its position. A failed fetch leaves no promotion.
 */
public class RemotePromotionDialog {

	static Activity sActivity;
	/**
	 * Written by the fetch thread and read on the UI thread, hence volatile; null means there is
	 * no promotion.
	 */
	static volatile JSONObject sPromotion;

	public static void init(Activity activity) {
		sActivity = activity;
		final String url = activity.getString(R.string.promotion_url);
		new Thread(new Runnable() {

			public void run() {
				try {
					sPromotion = new JSONObject(DataLoader.readText(new URL(url).openStream()));
				} catch (Exception e) {
					sPromotion = null;
					Log.w("RemotePromotionDialog", "No promotion: " + e);
				}
			}
		}).start();
	}

	public static void onLevelChange(int pos) {
		// Read once into a local, so the check and the dialog both use the same object even if the
		// field changes.
		final JSONObject promotion = sPromotion;
		if (promotion == null || promotion.optInt("pos", -1) != pos)
			return;
		new AlertDialog.Builder(sActivity)
				.setTitle(promotion.optString("title"))
				.setMessage(promotion.optString("message"))
				.setPositiveButton("Open", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						sActivity.startActivity(new Intent(Intent.ACTION_VIEW,
								Uri.parse(promotion.optString("link"))));
					}
				}).setNegativeButton("Close", null).create().show();
	}
}
