/*
 * Posts the reminder notification for one stage, and each subclass only fixes the stage number and
 * the text. The stage is used both as the notification id and as the PendingIntent request code.
 * That gives each stage its own notification and its own intent, whose "push" extra MainActivity
 * reads when it is launched.
 */
package com.evsavo.logoquiztwo.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.activity.MainActivity;

/**
 * A reminder alarm's receiver: posts a notification that opens MainActivity with the extra
 * "push" set to its stage, which MainActivity reads to advance the stage.
 */
public abstract class PushNotifier extends BroadcastReceiver {

	final int mStage;
	final String mText;

	PushNotifier(int stage, String text) {
		mStage = stage;
		mText = text;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent open = new Intent(context, MainActivity.class);
		open.putExtra("push", mStage);
		// FLAG_UPDATE_CURRENT refreshes the extras of a matching intent that is already held.
		PendingIntent contentIntent = PendingIntent.getActivity(context, mStage, open,
				PendingIntent.FLAG_UPDATE_CURRENT);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(mText)
				.setContentIntent(contentIntent)
				.setAutoCancel(true)
				.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Posting the same id again replaces an earlier notification of that stage.
		manager.notify(mStage, notification);
	}
}
