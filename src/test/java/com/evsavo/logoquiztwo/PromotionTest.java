/*
 * Serves a promotion from a local HTTP server at the port and path of promotion_url, then plays up
 * to the promotion's position. The body comes from stubs/promotion.json. served counts finished
 * responses, so a test can wait until the app's fetch has read the promotion before playing.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

public class PromotionTest extends AppTest {

	private HttpServer server;
	private final AtomicInteger served = new AtomicInteger();

	/** Serves body at promotion_url, as the stand-in server does. */
	private void serve(byte[] body) throws Exception {
		URI url = URI.create(RuntimeEnvironment.getApplication().getString(R.string.promotion_url));
		server = HttpServer.create(new InetSocketAddress("localhost", url.getPort()), 0);
		// The handler answers every request with status 200 and the fixed body.
		server.createContext(url.getPath(), exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
			// Counted after close, so the response is complete before waitFor sees the count.
			served.incrementAndGet();
		});
		server.start();
	}

	@After
	public void stop() {
		// A test that throws before calling serve leaves server null.
		if (server != null)
			server.stop(0);
	}

	private JSONObject promotion() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/promotion.json")), "UTF-8"));
	}

	/** Starts at the question before pos, once the promotion was fetched. */
	private void playBefore(int pos) {
		// Saving pos - 1 makes the first solve land on pos.
		save(Game.KEY_POS, pos - 1);
		start();
		waitFor(() -> served.get() > 0);
		// Lets the fetch thread finish parsing after the response was sent.
		settle();
		play();
	}

	/** Solves the question at the saved position and continues to the next. */
	private void solveAndContinue() {
		type(answer());
		click(R.id.continue_button);
	}

	@Test
	public void promotionShowsAtItsPosition() throws Exception {
		JSONObject promotion = promotion();
		serve(promotion.toString().getBytes("UTF-8"));
		// Starts two questions before the promotion's position, so the first solve lands one short
		// of it and shows nothing.
		playBefore(promotion.getInt("pos") - 1);
		solveAndContinue();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The second solve reaches the position and opens the dialog.
		solveAndContinue();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(promotion.getString("title"), shadowOf(dialog).getTitle().toString());
		assertEquals(promotion.getString("message"), shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		Intent open = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(promotion.getString("link"), open.getDataString());
	}

	@Test
	public void invalidPromotionShowsNothing() throws Exception {
		serve("not json".getBytes("UTF-8"));
		// Here the first solve reaches the position, but the unparsable body left no promotion to
		// show.
		playBefore(promotion().getInt("pos"));
		solveAndContinue();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}
}
