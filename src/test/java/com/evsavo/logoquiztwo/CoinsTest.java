/*
 * Tests the coin economy: hints paid from the 25 starting points, purchases through the billing
 * hook, the offer wall, and the one-time like and rate rewards. Each test starts the app afresh.
 * The billing flag is reset after each test, so a paid state cannot carry over into the next one.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.android.vending.billing.Billing;

import org.junit.After;
import org.junit.Test;

import java.util.List;

public class CoinsTest extends AppTest {

	@After
	public void unpaid() {
		// setPaid is static, so the flag is put back to unpaid for later tests.
		Billing.setPaid(false);
	}

	private void hint(int button) {
		click(R.id.hint_button);
		// The first click opens the dialog, which is then found by its "hints" tag.
		click(dialog("hints").findViewById(button));
	}

	private void waitForPoints(int points) {
		waitFor(() -> ("" + points).equals(text(activity.findViewById(R.id.points))));
	}

	@Test
	public void exposeFillsASlotWithItsLetterAndHidesTheKey() {
		start();
		play();
		hint(R.id.expose);
		// Expose leaves 10 of the 25 starting points, so it costs 15.
		waitForPoints(10);
		assertNull(dialog("hints"));
		List<TextView> slots = slots();
		int filled = 0;
		// Each filled slot must hold the letter of "google" at the same index, in upper case.
		for (int i = 0; i < slots.size(); i++) {
			String letter = text(slots.get(i));
			if (!letter.isEmpty()) {
				filled++;
				assertEquals(("" + "google".charAt(i)).toUpperCase(), letter);
			}
		}
		assertEquals(1, filled);
		// The key with the exposed letter is hidden, so one of the 12 keys disappears.
		assertEquals(11, visibleKeys().size());
	}

	@Test
	public void hintsDialogWorksAfterTheScreenIsRecreated() {
		start();
		play();
		click(R.id.hint_button);
		// Recreating while the dialog is open rebuilds both, so activity and the dialog are looked
		// up again before use.
		controller.recreate();
		activity = controller.get();
		settle();
		assertTrue(dialog("hints").findViewById(R.id.remove).isEnabled());
		click(dialog("hints").findViewById(R.id.expose));
		waitForPoints(10);
		assertEquals(1, slotLetters().length());
	}

	@Test
	public void removeHidesOtherLettersOncePerQuestion() {
		start();
		play();
		hint(R.id.remove);
		waitForPoints(10);
		List<TextView> keys = visibleKeys();
		// Remove keeps exactly the six keys of "google" out of the 12.
		assertEquals(6, keys.size());
		for (TextView key : keys)
			assertTrue("google".contains(key.getText().toString().toLowerCase()));
		click(R.id.hint_button);
		// Disabled on reopening, because remove can be used once per question.
		assertFalse(dialog("hints").findViewById(R.id.remove).isEnabled());
	}

	@Test
	public void removeIsOffForAnswersOfTwelveLetters() {
		start();
		play();
		// Answers of 12 letters leave no other letter to remove.
		com.evsavo.logoquiztwo.fragment.HintsDialog.newInstance(null, 0, "abcdefghijkl")
				.show(activity.getSupportFragmentManager(), "long");
		settle();
		assertFalse(dialog("long").findViewById(R.id.remove).isEnabled());
	}

	@Test
	public void solveWritesTheAnswerAndMovesOn() {
		start();
		play();
		hint(R.id.solve);
		assertEquals("GOOGLE", slotLetters());
		// Child 1 of the switcher is the panel shown after a solved question.
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals(1, activity.getGame().getPos());
		// A right answer adds one point, so 6 means that solve took 20: 25 - 20 + 1.
		waitForPoints(6);
	}

	@Test
	public void tooFewPointsTakeNothingAndOpenGetCoins() {
		// 14 is one below the 15 that expose costs, as the first test shows.
		save(Game.KEY_POINTS, 14);
		start();
		play();
		hint(R.id.expose);
		assertNotNull(dialog("getcoins"));
		// When the hint cannot be paid for, points, position and slots all stay as they were.
		assertEquals(14, activity.getGame().getPoints());
		assertEquals(0, activity.getGame().getPos());
		for (TextView slot : slots())
			assertEquals("", text(slot));
	}

	@Test
	public void purchasesPayOnlyWhenBillingSaysPaid() {
		start();
		String[][] skus = { { "99", "100" }, { "199", "250" }, { "499", "750" }, { "999", "2000" },
				{ "1999", "5000" } };
		int points = 25;
		for (String[] sku : skus) {
			// Each buy button id is looked up by name from the price, for example buybutton_99.
			int button = activity.getResources().getIdentifier("buybutton_" + sku[0], "id",
					activity.getPackageName());
			click(R.id.getcoins_button);
			click(dialog("getcoins").findViewById(button));
			// The first click is unpaid and must leave the points alone.
			assertEquals(points, activity.getGame().getPoints());

			Billing.setPaid(true);
			click(R.id.getcoins_button);
			click(dialog("getcoins").findViewById(button));
			// Running totals are 125, 375, 1125, 3125 and 8125, counted from the starting 25.
			points += Integer.parseInt(sku[1]);
			assertEquals(points, activity.getGame().getPoints());
			assertTrue(activity.getGame().isNoAd());
			Billing.setPaid(false);
		}
	}

	@Test
	public void freeCoinsOpensTheOfferWall() {
		start();
		click(R.id.getcoins_button);
		click(dialog("getcoins").findViewById(R.id.freecoins_button));
		// The offer-wall request is checked through the TapjoyConnect log line that carries the
		// app id.
		assertTrue(logged("TapjoyConnect", "offer wall asked for "
				+ activity.getString(R.string.tapjoy_appid)));
		assertNull(dialog("getcoins"));
	}

	@Test
	public void likeAndRateGiveThirtyPointsOnce() {
		start();
		click(R.id.getcoins_button);
		click(dialog("getcoins").findViewById(R.id.fblike_button));
		Intent like = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, like.getAction());
		assertTrue(like.getDataString().startsWith("https://www.facebook.com/"));
		// The like gives 25 + 30 = 55; the rate then brings it to 85.
		assertEquals(55, activity.getGame().getPoints());

		click(R.id.getcoins_button);
		click(dialog("getcoins").findViewById(R.id.rate_button));
		Intent rate = shadowOf(activity).getNextStartedActivity();
		assertEquals("market://details?id=com.evsavo.logoquiztwo", rate.getDataString());
		assertEquals(85, activity.getGame().getPoints());

		click(R.id.getcoins_button);
		View coins = dialog("getcoins");
		// Both rewards are one-time, so their buttons are disabled once used.
		assertFalse(coins.findViewById(R.id.fblike_button).isEnabled());
		assertFalse(coins.findViewById(R.id.rate_button).isEnabled());
		click(coins.findViewById(R.id.close_button));
		assertNull(dialog("getcoins"));
		assertEquals(85, activity.getGame().getPoints());
	}
}
