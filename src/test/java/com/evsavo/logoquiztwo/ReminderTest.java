/*
 * Tests the reminder stages kept in the "push" preference, which defaults to 1. Leaving the app
 * schedules one alarm for the receiver of the current stage, and each receiver posts its own
 * notification. Opening the app from a notification gives that stage's reward and moves the stage
 * on.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.evsavo.logoquiztwo.activity.MainActivity;
import com.evsavo.logoquiztwo.receiver.FreePointsNotifier;
import com.evsavo.logoquiztwo.receiver.JoinFriendsFirst;
import com.evsavo.logoquiztwo.receiver.JoinFriendsWeekly;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class ReminderTest extends AppTest {

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The shadow lists scheduled alarms so their targets and times can be inspected.
	 */
	private final ShadowAlarmManager alarms = shadowOf(
			(AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

	private int push() {
		return PreferenceManager.getDefaultSharedPreferences(app).getInt("push", 1);
	}

	private void leaveAndExpect(Class<?> receiver, long delay) {
		start();
		// Taken before leaving, so the trigger time should be close to before plus delay.
		long before = System.currentTimeMillis();
		// Destroying the activity is what schedules the reminder.
		controller.pause().stop().destroy();
		waitFor(() -> alarms.getScheduledAlarms().size() == 1);
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		assertEquals(receiver.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Allows a minute of slack either way around the expected trigger time.
		assertTrue(Math.abs(alarm.getTriggerAtMs() - before - delay) < 60000);
	}

	@Test
	public void leavingSchedulesTheReminderOfTheStage() {
		// Stage 1 waits one day: 86,400,000 ms.
		leaveAndExpect(JoinFriendsFirst.class, 24L * 60 * 60 * 1000);
	}

	@Test
	public void weeklyReminderAtStageThree() {
		save("push", 3);
		// Stage 3 waits one week: 604,800,000 ms.
		leaveAndExpect(JoinFriendsWeekly.class, 7L * 24 * 60 * 60 * 1000);
	}

	@Test
	public void eachReceiverPostsANotificationOpeningItsStage() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Class<?>[] receivers = { JoinFriendsFirst.class, FreePointsNotifier.class, JoinFriendsWeekly.class };
		for (int stage = 1; stage <= 3; stage++) {
			// The array is in stage order, so index stage - 1 holds that stage's receiver.
			app.sendBroadcast(new Intent(app, receivers[stage - 1]));
			settle();
			// The notification id is the stage.
			Notification notification = shadowOf(manager).getNotification(stage);
			assertEquals(app.getString(R.string.app_name),
					notification.extras.getString(Notification.EXTRA_TITLE));
			Intent open = shadowOf(notification.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
			// The extra tells MainActivity which stage it was opened from.
			assertEquals(stage, open.getIntExtra("push", 0));
		}
		assertTrue(shadowOf(manager).getNotification(2).extras
				.getString(Notification.EXTRA_TEXT).contains("30 free coins"));
	}

	/**
	 * Builds the intent that a notification of that stage opens.
	 */
	private Intent fromNotification(int stage) {
		return new Intent(app, MainActivity.class).putExtra("push", stage);
	}

	@Test
	public void openingFromANotificationAdvancesTheStage() {
		AlarmManager manager = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// A stage-two alarm is set first, so the test can see the launch clear it.
		manager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000,
				PendingIntent.getBroadcast(app, 0, new Intent(app, FreePointsNotifier.class), 0));
		save("push", 2);
		start(fromNotification(2));
		// Stage 2 rewards 30 points: 25 + 30 = 55.
		waitFor(() -> activity.getGame().getPoints() == 55);
		waitFor(() -> push() == 3);
		waitFor(() -> alarms.getNextScheduledAlarm() == null);
		// Turning the screen recreates the activity with the same intent: no second reward.
		controller.recreate();
		settle();
		assertEquals(55, activity.getGame().getPoints());
	}

	@Test
	public void stageOneAdvancesAndAPlainLaunchChangesNothing() {
		start(fromNotification(1));
		waitFor(() -> push() == 2);
		controller.pause().stop().destroy();
		start();
		// A launch without the extra leaves stage 2 and the 25 points unchanged.
		assertEquals(2, push());
		assertEquals(25, activity.getGame().getPoints());
	}
}
