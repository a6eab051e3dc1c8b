/*
 * Plays through the real question data: a position saved before start picks the question, and keys
 * and slots are driven by taps. The tests check the answer panel, level changes, the end of the
 * game and the ad banner. Levels hold ten questions each, so positions 0 to 9 show level 1.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.List;

public class GameTest extends AppTest {

	@Test
	public void playShowsTheQuestionAtTheSavedPosition() {
		save(Game.KEY_POS, 3);
		start();
		play();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("game").isVisible());
		assertEquals("Drinks", text(activity.findViewById(R.id.category)));
		assertEquals("pepsi", answer());
		// One slot per letter of "pepsi".
		assertEquals(5, slots().size());
		List<TextView> keys = visibleKeys();
		assertEquals(12, keys.size());
		String letters = "";
		for (TextView key : keys)
			letters += key.getText().toString().toLowerCase();
		// replaceFirst removes each matched letter, so the repeated p must appear on two keys.
		for (char c : "pepsi".toCharArray()) {
			assertTrue(letters.contains("" + c));
			letters = letters.replaceFirst("" + c, "");
		}
		// A fresh save starts with 25 points.
		assertEquals("25", text(activity.findViewById(R.id.points)));
		assertEquals("1", text(activity.findViewById(R.id.level)));

		activity.onBackPressed();
		settle();
		assertTrue(activity.getSupportFragmentManager().findFragmentByTag("home").isVisible());
	}

	@Test
	public void twoWordAnswerFillsBothRowsAndTheNextWordLeavesTheTopRowBlank() {
		save(Game.KEY_POS, 9);
		start();
		play();
		assertEquals("burger king", answer());
		// Six slots for "burger" and four for "king", spread across both rows.
		assertEquals(10, slots().size());
		type("burger king");
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());

		click(R.id.continue_button);
		assertEquals("nokia", answer());
		type("nok");
		// Tapping every top-row slot must change nothing, since the five-letter answer uses only
		// the bottom row.
		ViewGroup top = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.answercanvas)).getChildAt(0);
		for (int i = 0; i < 7; i++)
			((ViewGroup) top.getChildAt(i)).getChildAt(0).performClick();
		settle();
		assertEquals(5, slots().size());
		assertEquals("NOK", slotLetters());
		// 12 keys less the three typed.
		assertEquals(9, visibleKeys().size());
	}

	@Test
	public void rightAnswerShowsCorrectPanelAndAddsAPoint() {
		start();
		play();
		type("goo");
		// Tapping a filled slot gives its letter back to the keyboard.
		TextView third = slots().get(2);
		assertEquals("O", text(third));
		click(third);
		assertEquals("", text(third));
		// Three letters typed and one given back: 12 - 3 + 1 = 10.
		assertEquals(10, visibleKeys().size());
		// The typed o goes into the emptied third slot before g, l and e fill the rest.
		type("ogle");
		assertEquals("GOOGLE", slotLetters());
		// The right answer adds one point to the 25.
		waitFor(() -> "26".equals(text(activity.findViewById(R.id.points))));
		assertEquals(1, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals(26, activity.getGame().getPoints());
		assertEquals(1, activity.getGame().getPos());
	}

	@Test
	public void wrongAnswerFlashesRedThenBlack() {
		start();
		play();
		List<TextView> wrong = visibleKeys();
		// Only keys whose letters are not in "google" remain, so filling the six slots with them
		// gives a wrong answer.
		wrong.removeIf(key -> "google".contains(key.getText().toString().toLowerCase()));
		for (TextView key : wrong.subList(0, 5))
			click(key);
		// The sixth key is pressed without settle, and the looper is stepped in 20 ms slices to
		// catch the red flash.
		wrong.get(5).performClick();
		TextView slot = slots().get(0);
		for (int i = 0; i < 20 && slot.getCurrentTextColor() != Color.RED; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		assertEquals(Color.RED, slot.getCurrentTextColor());
		// The flash is over within a further 310 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(310));
		assertEquals(Color.BLACK, slot.getCurrentTextColor());
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals(0, activity.getGame().getPos());
	}

	@Test
	public void continueAfterTheTenthSolveCompletesTheLevel() {
		// Position 8 is the ninth question; solving it and then burger king at position 9 makes
		// ten.
		save(Game.KEY_POS, 8);
		start();
		play();
		type(answer());
		click(R.id.continue_button);
		// The next question slides in, still in level 1.
		assertEquals("burger king", answer());
		assertEquals("Fast food", text(activity.findViewById(R.id.category)));
		assertEquals(0, ((ViewSwitcher) activity.findViewById(R.id.switcher)).getDisplayedChild());
		assertEquals("1", text(activity.findViewById(R.id.level)));

		type(answer());
		// Clicked without settle, so the star animation and the blank level text can be seen
		// mid-transition.
		activity.findViewById(R.id.continue_button).performClick();
		View star = activity.findViewById(R.id.star);
		assertNotNull(star.getAnimation());
		assertEquals("", text(activity.findViewById(R.id.level)));
		settle();
		// Level 2 shows only once the animation has run, at position 10.
		assertEquals("2", text(activity.findViewById(R.id.level)));
		assertEquals("nokia", answer());
	}

	@Test
	public void passingTheLastQuestionOffersToPlayAgain() {
		// Position 19 is the last question.
		save(Game.KEY_POS, 19);
		start();
		play();
		type(answer());
		click(R.id.continue_button);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.game_completed_message),
				shadowOf(dialog).getMessage().toString());
		click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
		// Playing again returns to position 0, the Internet question.
		assertEquals(0, activity.getGame().getPos());
		assertEquals("Internet", text(activity.findViewById(R.id.category)));
	}

	@Test
	public void bannerLoadsUnlessAdsAreOff() {
		start();
		play();
		View ad = activity.findViewById(R.id.ad_view);
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The banner's load is checked through the MoPubView log line that carries the ad unit id.
		assertTrue(logged("MoPubView", "loadAd " + activity.getString(R.string.mopub_id)));
		// Robolectric's screen is under 500 pixels high.
		assertEquals(1, ad.getLayoutParams().height);

		activity.getGame().setNoAd(true);
		// Adds no points; this only makes the screen refresh so that the ad flag takes effect.
		activity.getGame().addPoints(0, activity);
		waitFor(() -> ad.getVisibility() == View.INVISIBLE);
	}

	@Test
	public void pointsChangesReachThePointsText() {
		start();
		play();
		activity.getGame().addPoints(7, activity);
		// 25 + 7 = 32, shown once the update reaches the UI.
		waitFor(() -> "32".equals(text(activity.findViewById(R.id.points))));
	}
}
