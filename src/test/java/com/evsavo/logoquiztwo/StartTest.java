/*
 * Checks first launch: the visible home fragment, 25 saved points and 20 loaded questions. It also
 * checks that the sound button toggles, saves the flag, and controls whether playback is counted
 * in the shared sounds counter.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void launcherShowsHomeWithSavedStateAndQuestions() {
		start();
		Fragment home = activity.getSupportFragmentManager().findFragmentByTag("home");
		assertNotNull(home);
		assertTrue(home.isVisible());
		assertNotNull(activity.findViewById(R.id.play_button));
		assertEquals(25, activity.getGame().getPoints());
		assertEquals(20, activity.mQuestions.size());
		assertEquals("google", activity.mQuestions.get(0).ans);
	}

	@Test
	public void soundButtonTogglesAndSavesSound() {
		start();
		assertTrue(activity.findViewById(R.id.sound).isSelected());
		click(R.id.sound);
		assertFalse(activity.getGame().isSound());
		assertFalse(activity.findViewById(R.id.sound).isSelected());
		// Resets the counter so only playback after sound was turned off is counted.
		sounds.set(0);
		activity.getGame().playSound(R.raw.correct_answer);
		// Lets queued playback work run before the count is read.
		settle();
		assertEquals(0, sounds.get());

		// A new Game.init reads the saved flag.
		activity.getGame().sound = true;
		// Forcing sound on first means only the saved "off" flag can turn it false again; waitFor
		// allows that to land after init returns.
		activity.getGame().init(activity);
		waitFor(() -> !activity.getGame().isSound());

		click(R.id.sound);
		assertTrue(activity.getGame().isSound());
		assertTrue(activity.findViewById(R.id.sound).isSelected());
		settle();
		// Exactly one sound has played since the reset, after sound was switched back on.
		assertEquals(1, sounds.get());
	}
}
