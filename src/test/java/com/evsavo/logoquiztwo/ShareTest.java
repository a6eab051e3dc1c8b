/*
 * Drives the app through the AppTest helpers and checks the intents and uploads that its share
 * controls produce. Each test reads started activities in order with getNextStartedActivity. The
 * photo upload is checked through the "Request" log that RequestAsyncTask writes from a background
 * thread, and through the toast shown once the request completes.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTest {

	/**
	 * Expected Play Store address, appended after a space to the home share message and after "
	 * Google Play : " in the upload caption.
	 */
	private static final String STORE = "https://play.google.com/store/apps/details?id=com.evsavo.logoquiztwo";

	@Test
	public void homeShareSendsTheMessageAndStoreLink() {
		start();
		click(R.id.share);
		Intent share = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertEquals("text/plain", share.getType());
		assertEquals(activity.getString(R.string.share_message_home) + " " + STORE,
				share.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void moreAppsOpensItsLink() {
		start();
		click(R.id.moreapps_button);
		Intent more = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, more.getAction());
		assertTrue(more.getDataString().contains("more_apps"));
	}

	@Test
	public void solvedLogoSharesToFacebookAndTwitter() {
		start();
		play();
		// Solves the current logo so the small share buttons act on a solved logo.
		type(answer());
		click(R.id.fb_small);
		Uri feed = shadowOf(activity).getNextStartedActivity().getData();
		assertTrue(feed.toString().startsWith("https://m.facebook.com/dialog/feed?"));
		// Expected share link for the first logo; the Facebook link parameter and the tweet text
		// both carry it.
		String link = "http://quizshare.example/logos/s.php?i=logo01";
		assertEquals(link, feed.getQueryParameter("link"));
		assertEquals(activity.getString(R.string.facebook_appid), feed.getQueryParameter("app_id"));

		click(R.id.twitter_small);
		Uri tweet = shadowOf(activity).getNextStartedActivity().getData();
		assertTrue(tweet.toString().startsWith("https://twitter.com/intent/tweet?"));
		assertEquals(activity.getString(R.string.share_message_twitter) + " " + link,
				tweet.getQueryParameter("text"));
	}

	@Test
	public void askFriendsUploadsAScreenshotWithTheCaption() {
		start();
		play();
		click(R.id.fb_button);
		// The upload completes on a later main-thread callback, so the test polls for the success
		// toast before checking the session and log.
		waitFor(() -> "Image successfully uploaded".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(Session.getActiveSession().isOpened());
		assertTrue(Session.getActiveSession().getPermissions().contains("publish_actions"));
		String caption = activity.getString(R.string.share_message_question) + " Google Play : " + STORE;
		assertTrue(logged("Request", "POST me/photos"));
		assertTrue(logged("Request", "caption: " + caption));
		String photo = null;
		// Each pass overwrites photo, so the last Request entry wins; its whole message is
		// replaced by the captured byte count, and a message without "photo: N bytes" stays
		// unchanged and makes parseInt fail.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Request"))
			photo = item.msg.replaceAll(".*photo: (\\d+) bytes.*", "$1");
		assertTrue(Integer.parseInt(photo) > 0);
	}
}
