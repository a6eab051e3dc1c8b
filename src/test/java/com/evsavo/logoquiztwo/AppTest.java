/*
 * Shared base for the Robolectric tests: it starts MainActivity, drives its views by id and by
 * layout position, and waits for both background threads and the main looper. Call start first,
 * because the other helpers read activity. waitFor and settle alternate real sleeps with looper
 * idling, so work that threads post back to the main thread gets to run. Values meant to be read
 * at launch must be written with save before start.
 */
package com.evsavo.logoquiztwo;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.logoquiztwo.activity.MainActivity;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Starts the app as its launcher does and waits for the loader's and Game's threads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	protected ActivityController<MainActivity> controller;
	protected MainActivity activity;

	/** Counts the media players that Game creates to play a sound. */
	protected static final AtomicInteger sounds = new AtomicInteger();

	@Before
	public void giveSoundsMediaInfo() {
		// Each sound gets a 100 ms duration and no preparation delay, so MediaPlayer calls succeed
		// under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(100, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> sounds.incrementAndGet());
	}

	protected MainActivity start(Intent intent) {
		// setup drives create, start and resume, and makes the window visible.
		controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
		activity = controller.get();
		// The loader delivers the questions asynchronously; settle then lets the rest of startup
		// finish.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return activity.mQuestions != null;
			}
		});
		settle();
		return activity;
	}

	protected MainActivity start() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.evsavo.logoquiztwo", MainActivity.class.getName());
		return start(launcher);
	}

	protected static void waitFor(Callable<Boolean> condition) {
		try {
			// Up to 200 rounds of a 20 ms sleep plus looper idling, about four seconds, before the
			// final assertion.
			for (int i = 0; i < 200 && !condition.call(); i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			// Checked once more, so a condition that turns true on the last round still passes.
			assertTrue("timed out", condition.call());
		} catch (Exception e) {
			// Exceptions thrown by the condition become test failures.
			throw new AssertionError(e);
		}
	}

	/** Lets background threads finish and the main looper run past pending animations. */
	protected static void settle() {
		// Five rounds, each a 30 ms real sleep followed by 500 ms of simulated looper time: 2.5 s
		// of looper time in all.
		for (int i = 0; i < 5; i++) {
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		}
	}

	protected void click(int id) {
		click(activity.findViewById(id));
	}

	protected static void click(View view) {
		// performClick is true only when a click listener ran, so clicking a view with no listener
		// fails here.
		assertTrue(view.performClick());
		settle();
	}

	/** Saves a value as the game would have, before the app starts. */
	protected static void save(String key, int value) {
		// commit writes synchronously, so the value is stored before the activity reads it.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putInt(key, value).commit();
	}

	protected void play() {
		click(R.id.play_button);
		// The logo image has a drawable once the game screen has loaded its question.
		waitFor(() -> ((ImageView) activity.findViewById(R.id.image)).getDrawable() != null);
	}

	/** The 12 keyboard keys, top row first. */
	protected List<TextView> keys() {
		List<TextView> keys = new ArrayList<TextView>();
		// Each row holds one container per key, with the key's TextView as the container's first
		// child.
		for (int id : new int[] { R.id.top, R.id.bottom }) {
			ViewGroup row = activity.findViewById(id);
			for (int i = 0; i < row.getChildCount(); i++)
				keys.add((TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0));
		}
		return keys;
	}

	/** The answer slots in use, in answer order. */
	protected List<TextView> slots() {
		List<TextView> slots = new ArrayList<TextView>();
		ViewGroup canvas = activity.findViewById(R.id.answercanvas);
		// The canvas has two rows of seven slot containers, fourteen slots in all.
		for (int r = 0; r < 2; r++) {
			ViewGroup row = (ViewGroup) canvas.getChildAt(r);
			for (int i = 0; i < 7; i++) {
				TextView slot = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
				// Slots out of use have a plain transparent colour.
				if (slot.getBackground() != null && !(slot.getBackground() instanceof ColorDrawable))
					slots.add(slot);
			}
		}
		return slots;
	}

	protected String slotLetters() {
		String letters = "";
		for (TextView slot : slots())
			letters += text(slot);
		return letters;
	}

	protected List<TextView> visibleKeys() {
		List<TextView> visible = new ArrayList<TextView>();
		for (TextView key : keys())
			if (key.getVisibility() == View.VISIBLE)
				visible.add(key);
		return visible;
	}

	/** Presses a visible key of each letter in turn. */
	protected void type(String letters) {
		// Spaces are dropped, so a two-word answer such as "burger king" can be typed as written.
		for (char c : letters.replace(" ", "").toCharArray()) {
			TextView key = null;
			// Matches case-insensitively; if several keys show the letter, the last one in keys
			// order is used.
			for (TextView k : visibleKeys())
				if (k.getText().toString().equalsIgnoreCase("" + c))
					key = k;
			click(key);
		}
	}

	protected String answer() {
		// The answer of the question at the game's current position, taken from the loaded list.
		return activity.mQuestions.get(activity.getGame().getPos()).ans;
	}

	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	protected static boolean logged(String tag, String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
			if (item.msg.contains(message))
				return true;
		return false;
	}

	/** The view of the dialog fragment shown under tag. */
	protected View dialog(String tag) {
		DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager()
				.findFragmentByTag(tag);
		// null unless the fragment exists and its dialog is showing, so a dismissed dialog also
		// reads as null.
		return dialog == null || dialog.getDialog() == null || !dialog.getDialog().isShowing()
				? null : dialog.getView();
	}
}
