/*
 * Runs one screen of a letter-spelling quiz. It shows a question's image and category, lays out
 * answer slots and twelve shuffled letter keys, and checks the letters the player spells.
 * populateQuestion reads the question at pos from the activity's list, decodes its image off the
 * main thread, and calls populateAnswerCanvas, which rebuilds mGameKeys and mRightAnswer and then
 * deals the keys. Key taps go through assignKeyToAnswer and moveView, and when the flight
 * animation ends, status decides between success, a wrong-answer flash, or nothing; slot taps hand
 * letters back. A correct answer advances pos, stores it in the game and flips the ViewSwitcher to
 * the result view, whose continue button loads the next question; hint actions and sharing work on
 * the same shared fields.
 */
package com.evsavo.logoquiztwo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.util.SparseArrayCompat;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.evsavo.logoquiztwo.GameKey;
import com.evsavo.logoquiztwo.LevelStatusViewLarge;
import com.evsavo.logoquiztwo.Question;
import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.RemotePromotionDialog;
import com.evsavo.logoquiztwo.ViewRefernce;
import com.evsavo.logoquiztwo.activity.MainActivity;
import com.facebook.FacebookRequestError;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.SessionState;
import com.flurry.android.FlurryAgent;
import com.mopub.mobileads.MoPubView;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class GameFragment extends Fragment {
	/**
	 * Inflates the view at creation so the layout exists before the fragment is attached;
	 * onCreateView then returns this cached view instead of inflating a second one.
	 */
	public static GameFragment newInstance(LayoutInflater inflater) {
		GameFragment fragment = new GameFragment();
		fragment.inflateView(inflater);
		return fragment;
	}

	/**
	 * 0 not yet complete, 1 solved, -1 wrong answer
	 */
	int status = 0;
	boolean animationRunning = false;
	/**
	 * Set by publishFeedDialog once a publish-permission request has been sent, so a repeated
	 * status callback sends no second request; fbAsk clears it at the start of each new ask.
	 */
	boolean extending = false;
	
	/**
	 * Hands control to publishFeedDialog when the Facebook session reports it is open.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();

	TextView mTokenText;
	TextView mCategoryText;
	LinearLayout mAnswerCanvas;
	LinearLayout mTopKeys;
	LinearLayout mBottomKeys;

	View mKeyContainer;
	TextView mAnimatingView;
	ImageView mCorrectImage;
	ImageView mOnePlus;
	ImageView mImageView;

	String mRightAnswer;
	/**
	 * Root of the inflated layout; kept so onCreateView reuses it, cleared in onDestroy so a later
	 * onCreateView inflates afresh.
	 */
	View v;

	LevelStatusViewLarge mLevelStatusView;

	ViewSwitcher mFlipper;

	MainActivity mActivity;
	MoPubView mAdView;

	/**
	 * Index into mActivity.mQuestions of the current question, mirrored into the game via setPos;
	 * level is pos / 10 + 1 and progress is pos % 10.
	 */
	int pos = 0;

	
	View mFacebookButton;
	View mHintButton;
	
	/**
	 * Permission publishFeedDialog checks with isSubsetOf before it uploads a screenshot.
	 */
	private static final List<String> PERMISSIONS = Arrays
			.asList("publish_actions");

	/**
	 * ViewRefernces for top row
	 */
	ViewRefernce[] mTopReferences;
	/**
	 * ViewRefernces for bottom row
	 */
	ViewRefernce[] mBottomRefernces;

	/**
	 * Reached from the continue button when pos is a multiple of ten, that is, right after the
	 * last question of a level was solved.
	 */
	private void handleLevelComplete() {
		mActivity.getGame().playSound(R.raw.new_level);
		mLevelStatusView.startAnimation();
	}

	/**
	 * Entry point once questions are loaded; skipped while detached because populateQuestion
	 * dereferences mActivity, and onActivityCreated covers questions that were ready earlier.
	 */
	public void onLoadedFinish() {
		if (mActivity != null) {
			populateQuestion();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (MainActivity) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Drops pending hint-wiggle runnables so none fires after detach, when mActivity becomes
		// null.
		handler.removeCallbacksAndMessages(null);
		mAdView.destroy();
		mActivity = null;
	}

	/**
	 * Pool that populateKeys draws filler letters from.
	 */
	final char[] ALPHABETS = { 'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'i',
			'j', 'k', 'l', 'm', 'n', 'o', 'p', 'q', 'r', 's', 't', 'u', 'v',
			'w', 'x', 'y', 'z' };

	/**
	 * @param row
	 *            : row of the key clicked
	 * @param col
	 *            : col of the key clickes
	 * @param ch
	 *            : character of the key clicked
	 */
	private void assignKeyToAnswer(int row, int col, char ch, View v) {

		// Reset so an earlier wrong result does not linger; status stays 0 unless this tap fills
		// the last empty slot.
		status = 0;
		int i = 0;
		int size = mGameKeys.size();
		// _find marks that the first empty slot has been taken by this letter; _final turns false
		// if any further slot is still empty. For answer "cat" with slots [C,empty,empty], tapping
		// A fills slot two, slot three stays empty, so status remains 0.
		boolean _final = true;
		boolean _find = false;
		StringBuilder answerBuilder = new StringBuilder();
		// mGameKeys is in slot order, top row then bottom, which matches how mRightAnswer joins
		// the words, so appending characters in this loop rebuilds the guess.
		for (GameKey gameKey : mGameKeys) {
			if (gameKey.character == '\0') {
				// Key is free to use
				if (_find == false) {
					// The source key's row and column are kept so mAnswerPressed and solveIt can
					// show that key again.
					gameKey.keyCol = col;
					gameKey.keyRow = row;
					gameKey.character = ch;
					_find = true;
					moveView((TextView) v, gameKey.view);
				} else {
					_final = false;
				}
			}
			i++;
			answerBuilder.append(gameKey.character);
			// Checked only on the last slot and only when no slot is empty; the guess holds
			// uppercase key labels while mRightAnswer is lowercase, hence equalsIgnoreCase.
			if(_final == true && size == i){
				if(answerBuilder.toString().equalsIgnoreCase(mRightAnswer)){
					status =1;
				}else{
					status =-1;
				}
			}
		}
	}

	/**
	 * Moves View from v1 to v2, Used to move keys to answer locations
	 * 
	 * @param v1
	 * @param v2
	 */
	private void moveView(final TextView v1, final TextView v2) {
		// Set here and cleared in onAnimationEnd. mKeyPressed and mAnswerPressed ignore taps while
		// it is true, so only one letter is in flight at a time.
		animationRunning = true;
		// The floating copy is placed with RelativeLayout margins taken from the source key's
		// on-screen position, raised by half its own height.
		int[] v1Loc = new int[2];
		v1.getLocationOnScreen(v1Loc);
		float xin = v1Loc[0];
		float yin = v1Loc[1];
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mAnimatingView
				.getLayoutParams();
		params.topMargin = (int) yin - mAnimatingView.getHeight() / 2;
		params.leftMargin = (int) xin;
		mAnimatingView.setLayoutParams(params);
		mAnimatingView.setVisibility(View.VISIBLE);
		mAnimatingView.setText(v1.getText().toString());
		// The source key hides while the copy flies for 300 ms; its slot receives the letter only
		// when the flight ends.
		v1.setVisibility(View.GONE);
		int[] v2Loc = new int[2];
		v2.getLocationOnScreen(v2Loc);
        float xend =     v2Loc[0];
        float yend =     v2Loc[1];

		// Deltas are end minus start: a key at (100, 800) flying to a slot at (40, 300) moves by
		// (-60, -500).
		TranslateAnimation fromAtoB = new TranslateAnimation(0, (xend - xin), 0,
				(yend - yin));

		fromAtoB.setDuration(300);
		fromAtoB.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
				animationRunning = false;
				v2.setText(v1.getText().toString());
				v2.setBackgroundResource(R.drawable.key);
				mAnimatingView.post(new Runnable() {
					@Override
					public void run() {
						mAnimatingView.setVisibility(View.GONE);
					}
				});
				// status is read here rather than when the flight starts because assignKeyToAnswer
				// sets it after calling moveView, later in the same loop.
				if (status == 1) {
					mActivity.getGame().playSound(R.raw.correct_answer);
					// On success the source key shows again for the next question; pos is advanced
					// before logging, so the solved question is at pos - 1.
					v1.setVisibility(View.VISIBLE);
					pos++;
					mActivity.getGame().setPos(pos);
					mFlipper.showNext();
					startAnimation();
					Map<String, String> articleParams = new HashMap<String, String>();
					articleParams.put("Question", ""+mActivity.mQuestions.get(pos-1).ans);
					FlurryAgent.logEvent("Solved", articleParams, true);
				} else {
					// The key stays hidden while its letter sits in a slot; mAnswerPressed makes
					// it visible again.
					v1.setVisibility(View.GONE);
					if (status == -1) {
						mActivity.getGame().playSound(R.raw.wrong_answer);
						// A full but wrong guess turns every slot's text red for 300 ms; the
						// letters stay in place until the player clears them.
						for (GameKey freeKey : mGameKeys) {
							freeKey.view.setTextColor(Color.RED);
						}
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								for (GameKey freeKey : mGameKeys) {
									freeKey.view.setTextColor(Color.BLACK);
								}
							}
						}, 300);
					}

				}

			}
		});
		mAnimatingView.startAnimation(fromAtoB);
	}

	/**
	 * 
	 * ++++++++++ VIEW SETUP OPERATIONS ++++++++++++++++
	 * 
	 */
	private View.OnClickListener mAnswerPressed = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps are ignored mid-flight because the target slot is not yet showing its letter.
			if (animationRunning)
				return;
			mActivity.getGame().playSound(R.raw.changing_screens);
			// Only slots made in populateAnswerCanvas carry a GameKey tag; a slot that is already
			// empty is left alone.
			if (v.getTag() != null) {
				GameKey key = (GameKey) v.getTag();
				if (key.character != '\0') {
					key.character = '\0';
					key.view.setText("");
					key.view.setBackgroundResource(R.drawable.key_answer_black);
					// Row 0 is the top key row; keyCol is the child index inside that row, as
					// recorded when the letter was placed.
					if (key.keyRow == 0) {
						((LinearLayout) mTopKeys
								.getChildAt(key.keyCol)).getChildAt(0)
								.setVisibility(View.VISIBLE);
					} else {
						((LinearLayout) mBottomKeys
								.getChildAt(key.keyCol)).getChildAt(0)
								.setVisibility(View.VISIBLE);
					}
				}
			}

		}
	};
	
	/**
	 * Dispatches on view id. Hint and Ask read the question at pos, while the share buttons sit on
	 * the result view shown after pos was advanced, so they read pos - 1.
	 */
	public View.OnClickListener mGameActionsClickListener= new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.hint_button){
				mActivity.getGame().playSound(R.raw.opening_dialog_notification);
				HintsDialog dialog = HintsDialog.newInstance(GameFragment.this, pos , mRightAnswer);
				dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
				dialog.show(mActivity.getSupportFragmentManager(), "hints");
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Question", ""+mActivity.mQuestions.get(pos).ans);
				FlurryAgent.logEvent("Hint", articleParams , true);
			}else if(v.getId()==R.id.continue_button){
				  // Slide-up animations carry the flipper back to the question view; the new
				  // question is filled in first so it is ready as it slides in, then slide-down
				  // animations are restored for the next correct answer's showNext.
				  mFlipper.setInAnimation(mActivity, R.anim.slide_up);
		          mFlipper.setOutAnimation(mActivity, R.anim.slide_up2);   
		          populateQuestion();
				  mFlipper.showPrevious();
				  mFlipper.setInAnimation(mActivity, R.anim.slide_down2);
		          mFlipper.setOutAnimation(mActivity, R.anim.slide_down);
		          mCorrectImage.setVisibility(View.INVISIBLE);
		          Animation outAnimation = AnimationUtils.loadAnimation(mActivity, R.anim.zoom_out_animation);
		          outAnimation.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						mOnePlus.post(new Runnable() {
							@Override
							public void run() {
								mOnePlus.setVisibility(View.INVISIBLE);
							}
						});
						RemotePromotionDialog.onLevelChange(pos);
					}
		          });
		          mOnePlus.startAnimation(outAnimation);
		          // pos was already advanced, so pos 10 (after solving index 9) means a level was
		          // finished.
		          if(pos%10==0){
		        	  //Level completed
		        	  handleLevelComplete();
		          }else{
		        	  mActivity.getGame().playSound(R.raw.changing_screens);
		          }
			}else if(v.getId() == R.id.fb_small){
				 onFacebookShare(mActivity.mQuestions.get(pos-1).img);
				 Map<String, String> articleParams = new HashMap<String, String>();
				 articleParams.put("Method", "Facebook");
				 articleParams.put("Question", ""+mActivity.mQuestions.get(pos-1).ans);
				 FlurryAgent.logEvent("Share", articleParams , true);
			}else if(v.getId() == R.id.twitter_small){
				onTwitterShare(mActivity.mQuestions.get(pos-1).img);
				Map<String, String> articleParams = new HashMap<String, String>();
				articleParams.put("Method", "Twitter");
				articleParams.put("Question", ""+mActivity.mQuestions.get(pos-1).ans);
				FlurryAgent.logEvent("Share", articleParams , true);
			}else if(v.getId()==R.id.fb_button){
				fbAsk();
				 Map<String, String> articleParams = new HashMap<String, String>();
				 articleParams.put("Question", ""+mActivity.mQuestions.get(pos).ans);
				 FlurryAgent.logEvent("Ask On Facebook", articleParams , true);
			}
		}
	};

	private View.OnClickListener mKeyPressed = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Row and column tags come from populateKeys; the label is a single uppercase letter.
			if (animationRunning)
				return;
			mActivity.getGame().playSound(R.raw.changing_screens);
			int row = (Integer) v.getTag(R.id.row);
			int col = (Integer) v.getTag(R.id.coulumn);
			char val = ((TextView) v).getText().toString().charAt(0);
			assignKeyToAnswer(row, col, val, v);
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Returns the view built by newInstance; inflates only when v was never set or was cleared
		// by onDestroy.
		return v!=null? v:inflateView(inflater);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Forces the next onCreateView to inflate a fresh layout.
		v=null;
	}
	
	private View inflateView(LayoutInflater inflater){
		v = inflater.inflate(R.layout.fragment_game, null, false);
		/**
		 * Initialize the views
		 */
		mCategoryText = (TextView) v.findViewById(R.id.category);
		mImageView = (ImageView) v.findViewById(R.id.image);
		mAnswerCanvas = (LinearLayout) v.findViewById(R.id.answercanvas);
		mTopKeys = (LinearLayout) v.findViewById(R.id.top);
		mBottomKeys = (LinearLayout) v.findViewById(R.id.bottom);
		
		Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "extrabold.ttf");
		// Both answer rows have seven cells and each key row has six, hence the i < 6 guard; the
		// typeface is loaded once and shared.
		for(int i=0;i<7;i++){
			//AnswerCanvas set
			TextView tv = (TextView)((LinearLayout)((LinearLayout)mAnswerCanvas.getChildAt(0)).getChildAt(i)).getChildAt(0);
			tv.setTypeface(tf);
			tv= (TextView)((LinearLayout)((LinearLayout)mAnswerCanvas.getChildAt(1)).getChildAt(i)).getChildAt(0);
			tv.setTypeface(tf);
			if(i<6){
				tv = (TextView) ((ViewGroup)mTopKeys.getChildAt(i)).getChildAt(0);
				tv.setTypeface(tf);
				tv = (TextView) ((ViewGroup)mBottomKeys.getChildAt(i)).getChildAt(0);
				tv.setTypeface(tf);
			}
		}
		mTokenText = (TextView) v.findViewById(R.id.points);
		mLevelStatusView = (LevelStatusViewLarge) v.findViewById(R.id.progress);
		mFlipper = (ViewSwitcher) v.findViewById(R.id.switcher);
		mCorrectImage = (ImageView) v.findViewById(R.id.youarecorrect);
		mKeyContainer = v.findViewById(R.id.keyContainer);
		mAnimatingView = (TextView) v.findViewById(R.id.animatingView);
		mOnePlus = (ImageView) v.findViewById(R.id.plusone);
		mAdView = (MoPubView) v.findViewById(R.id.ad_view);
		mFacebookButton = v.findViewById(R.id.fb_button);
		mFacebookButton.setOnClickListener(mGameActionsClickListener);
		mHintButton = v.findViewById(R.id.hint_button);
		mHintButton.setOnClickListener(mGameActionsClickListener);
		v.findViewById(R.id.continue_button).setOnClickListener(mGameActionsClickListener);
		v.findViewById(R.id.fb_small).setOnClickListener(mGameActionsClickListener);
		v.findViewById(R.id.twitter_small).setOnClickListener(mGameActionsClickListener);
		return v;
	}
	
	private void startAnimation(){
		// Shows the correct-answer image and the +1 zoom; the point is added when the zoom starts,
		// for both a typed answer and solveIt.
		Animation a1 = AnimationUtils.loadAnimation(mActivity, R.anim.animation);
		a1.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {

				mCorrectImage.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
		mCorrectImage.startAnimation(a1);
		Animation zoomAnimation = AnimationUtils.loadAnimation(mActivity,
				R.anim.zoom_animation);
		zoomAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
				mOnePlus.setVisibility(View.VISIBLE);
				mActivity.getGame().addPoints(1, mActivity);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
		mOnePlus.startAnimation(zoomAnimation);
	}

	ProgressDialog progressDialog;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// pos is restored from the stored game, so reopening resumes at the saved question.
		mTokenText.setText("" + mActivity.getGame().getPoints());
		pos = mActivity.getGame().getPos();
		progressDialog = new ProgressDialog(mActivity);

		progressDialog.setMessage(getString(R.string.activity_indicator));

		DisplayMetrics displaymetrics = new DisplayMetrics();
		mActivity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		int height = displaymetrics.heightPixels;
		// Displays under 500 px tall get a 1x1 ad view instead of a full-size one.
		if (height < 500) {
			android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) mAdView
					.getLayoutParams();
			params.width = 1;
			params.height = 1;
			mAdView.setLayoutParams(params);
		}

		// With the no-ad setting the view is hidden and no ad is requested.
		if (mActivity.getGame().isNoAd()) {
			mAdView.setVisibility(View.INVISIBLE);
		} else {
			mAdView.setAdUnitId(getString(R.string.mopub_id));
			mAdView.loadAd();
		}
		// Questions may still be loading; onLoadedFinish populates the screen once they arrive.
		if(mActivity.mQuestions!=null){
			populateQuestion();
		}
	}

	/**
	 * Refreshes points, position and ad state when game data changes; ignored while detached.
	 */
	public void onPointsUpdate(int newPoints, boolean noAds, int position) {
		if(mActivity!=null){
			mTokenText.setText(newPoints + "");
			pos = position;
			if (noAds) {
				mAdView.setVisibility(View.INVISIBLE);
			} else {
				mAdView.setAdUnitId(getString(R.string.mopub_id));
				mAdView.loadAd();
			}
		}
		
	}

	/**
	 * Clears the slots, then lays out the answer. Two words go to the top and bottom rows with the
	 * space dropped: "coca cola" gives rows "coca" and "cola", mRightAnswer "cocacola", and keys
	 * dealt from "cocacola". A single word uses the bottom row only and blanks the top row.
	 */
	private void populateAnswerCanvas(String text) {
		mGameKeys.clear();
		if (text.contains(" ")) {
			String[] split = text.split(" ");
			populateAnswerCanvas(0, split[0]);
			populateAnswerCanvas(1, split[1]);
			populateKeys(split[0] + split[1]);
			mRightAnswer = split[0] + split[1];
		} else {
			populateAnswerCanvas(1, text);
			populateAnswerCanvas(0, null);
			populateKeys(text);
			mRightAnswer = text;
		}

	}

	/**
	 * Populate answer canvas row position
	 * 
	 * @param row
	 *            the row to populate
	 * @param text
	 *            the text to be populated
	 */
	private void populateAnswerCanvas(int row, String text) {
		// Null or empty text blanks all seven cells and removes their listeners; no GameKey is
		// added for this row.
		if (TextUtils.isEmpty(text)) {
			for (int i = 0; i < 7; i++) {
				TextView tv = (TextView) ((LinearLayout) ((LinearLayout) mAnswerCanvas
						.getChildAt(row)).getChildAt(i)).getChildAt(0);
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setText("");
				tv.setOnClickListener(null);
			}
			return;
		}
		// For even lengths the seventh cell is hidden so the word stays centred among six cells:
		// length 4 gives start (7-4)/2 = 1 and end 5, so cells 1 to 4 are used and cells 0 and 5
		// stay blank. Length 5 uses cells 1 to 5 of all seven.
		if (text.length() % 2 == 0) {
			((LinearLayout) ((LinearLayout) mAnswerCanvas.getChildAt(row))
					.getChildAt(6)).setVisibility(View.GONE);
		} else
			((LinearLayout) ((LinearLayout) mAnswerCanvas.getChildAt(row))
					.getChildAt(6)).setVisibility(View.VISIBLE);

		int start = (7 - text.length()) / 2;
		int end = start + text.length();
		for (int i = 0; i < 7; i++) {
			TextView tv = (TextView) ((LinearLayout) ((LinearLayout) mAnswerCanvas
					.getChildAt(row)).getChildAt(i)).getChildAt(0);
			tv.setText("");
			if (i >= start && i < end) {
				tv.setOnClickListener(mAnswerPressed);
				tv.setBackgroundResource(R.drawable.key_answer_black);
				// Each used slot is tagged with its GameKey, which starts empty as '\0', so
				// mAnswerPressed can find it from the tapped view.
				mGameKeys.add(new GameKey(row, i, '\0', tv));
				tv.setTag(mGameKeys.get(mGameKeys.size() - 1));
			} else {
				tv.setBackgroundColor(Color.TRANSPARENT);
				tv.setOnClickListener(null);
			}

		}
	}

	/**
	 * Main-thread handler for the hint wiggle; populateQuestion and onDetach clear it.
	 */
	Handler handler = new Handler();

	/**
	 * Wiggles the hint and Facebook buttons, then reposts itself every 7 seconds until the handler
	 * is cleared.
	 */
	class HintWiggleRunnable implements Runnable {

		@Override
		public void run() {
			
			mHintButton.startAnimation(
					AnimationUtils.loadAnimation(mActivity, R.anim.wiggle));
			mFacebookButton.startAnimation(
					AnimationUtils.loadAnimation(mActivity, R.anim.wiggle));
			handler.postDelayed(this, 7000);

		}

	}

	/**
	 * Builds twelve letters: the answer's letters with duplicates kept, then random fillers. For
	 * "cat" that is c, a, t and nine fillers, each redrawn until it is not in the answer. Fillers
	 * are checked only against the answer, so they may repeat one another. The letters are then
	 * dealt at random, places 0-5 to the top row and 6-11 to the bottom.
	 */
	private void populateKeys(String text) {
		int len = text.length();
		List<Character> characters = new ArrayList<Character>();
		int i;
		for (i = 0; i < 12; i++) {
			if (i < len) {
				characters.add(text.charAt(i));
			} else {
				char ch;
				do {
					int randPicker = (int) (Math.random() * ALPHABETS.length);
					ch = ALPHABETS[randPicker];
				} while (text.contains(ch + ""));
				// Avoid Dubbing with existing characters
				characters.add(ch);
			}
		}

		i = 0;
		
		mTopReferences = new ViewRefernce[6];
		mBottomRefernces= new ViewRefernce[6];
		
		// Removing a random element each round shuffles the letters; i counts the keys dealt so
		// far.
		while (characters.size() != 0) {
			int randPicker = (int) (Math.random() * characters.size());
			char character = characters.remove(randPicker);
			TextView tv;
			// Each ViewRefernce links a key's letter to its view and column so removeLetters,
			// solveIt and exposeLetter can find keys by character.
			if (i > 5) {
				tv = (TextView) ((LinearLayout) mBottomKeys
						.getChildAt(i - 6)).getChildAt(0);
				tv.setTag(R.id.row, 1);
				tv.setTag(R.id.coulumn, i - 6);
				ViewRefernce ref = new ViewRefernce();
				ref.view = tv;
				ref.character = character;
				ref.pos = i-6;
				mBottomRefernces[i-6] = ref;
			} else {
				tv = (TextView) ((LinearLayout) mTopKeys.getChildAt(i))
						.getChildAt(0);
				tv.setTag(R.id.row, 0);
				tv.setTag(R.id.coulumn, i);
				ViewRefernce ref = new ViewRefernce();
				ref.view = tv;
				ref.character = character;
				ref.pos = i;
				mTopReferences[i] = ref;
			}
			tv.setOnClickListener(mKeyPressed);
			tv.setText(String.valueOf(character)
					.toUpperCase());
			// Brings back keys hidden by the previous question or by removeLetters.
			tv.setVisibility(View.VISIBLE);
			i++;

		}

	}

	/**
	 * This method populates all
	 * the Views with data for the curret level
	 */
	private void populateQuestion() {
		// Past the last question it shows the completion dialog and steps pos back into range;
		// Play again then resets pos to 0.
		if (pos >= mActivity.mQuestions.size()) {
			// all the questions are solved
			showGameCompletedDialog();
			pos--;
		}
		// Restarts the wiggle timer so only one self-reposting chain runs.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new HintWiggleRunnable(), 7000);
		// For example, pos 23 gives level 3 with progress 3.
		int level =  (pos) / 10 +1;
		int progress = (pos % 10) ;
		mLevelStatusView.setPercentage(progress);
		mLevelStatusView.setLevel(level);

		if (pos < mActivity.mQuestions.size()) {
			Question question = mActivity.mQuestions.get(pos);
			final AssetManager assetManager = mActivity.getAssets();
			// The image is read from assets/img and decoded off the main thread; on IOException
			// the result is null and the image view shows no picture.
			new AsyncTask<String, Void, Bitmap>() {

				@Override
				protected Bitmap doInBackground(String... params) {
					InputStream is = null;
					Bitmap bitmap = null;
					try {
						is = assetManager.open("img/" + params[0]);
						bitmap = BitmapFactory.decodeStream(is);
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					return bitmap;
				}

				@Override
				protected void onPostExecute(Bitmap result) {
					super.onPostExecute(result);
					mImageView.setImageBitmap(result);
				}
			}.execute(question.img);

			mCategoryText.setText(question.type);
			// Lowercasing makes mRightAnswer lowercase, which the comparison in assignKeyToAnswer
			// relies on.
			populateAnswerCanvas(question.ans.toLowerCase());
		}
	}

	private void showGameCompletedDialog() {
		new AlertDialog.Builder(mActivity)
				.setTitle(getString(R.string.app_name))
				.setMessage(R.string.game_completed_message)
				.setPositiveButton("Play again", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface arg0, int arg1) {
						pos=0;
						mActivity.getGame().setPos(pos);
						populateQuestion();
					}
				}).setNegativeButton("Share", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mActivity.onShare(null);
					}
				}).create().show();
		FlurryAgent.logEvent("Game Completed");
	}

	/**
	 * Hides every key whose letter is not in the answer and records pos via setLastRemoved; keys
	 * whose letters do appear are kept, surplus duplicates included.
	 */
	public void removeLetters() {
		mActivity.getGame().setLastRemoved(pos);
		for (ViewRefernce refernce : mTopReferences) {
			if (!mRightAnswer.contains("" + (refernce.character))) {
				refernce.view.setVisibility(View.GONE);
			}
		}
		for (ViewRefernce refernce : mBottomRefernces) {
			if (!mRightAnswer.contains("" + (refernce.character))) {
				refernce.view.setVisibility(View.GONE);
			}
		}
		Map<String, String> articleParams = new HashMap<String, String>();;
		articleParams.put("Question", ""+mActivity.mQuestions.get(pos).ans);
		FlurryAgent.logEvent("Remove Letters", articleParams, true);
	}

	/**
	 * First sends any letter in a slot back to its key, then writes the correct letter in each
	 * slot and hides one matching visible key, trying the top row first, while recording that
	 * key's row and column. It then advances exactly as a correct answer does, with the same
	 * sound, flip and +1 animation.
	 */
	public void solveIt() {
		Map<String, String> articleParams = new HashMap<String, String>();;
		articleParams.put("Question", ""+mActivity.mQuestions.get(pos).ans);
		FlurryAgent.logEvent("Solve it", articleParams, true);
		int i=0;
		for (GameKey key : mGameKeys) {
			if (key.character != '\0') {
				key.character = '\0';
				key.view.setText("");
				key.view.setBackgroundResource(R.drawable.key_answer_black);
				if (key.keyRow == 0) {
					((LinearLayout) mTopKeys
							.getChildAt(key.keyCol)).getChildAt(0)
							.setVisibility(View.VISIBLE);
				} else {
					((LinearLayout) mBottomKeys
							.getChildAt(key.keyCol)).getChildAt(0)
							.setVisibility(View.VISIBLE);
				}

			}
			// i walks mRightAnswer in step with mGameKeys, which are in the same slot order.
			char c = mRightAnswer.charAt(i) ;
			key.character = c;
			key.view.setBackgroundResource(R.drawable.key);
			key.view.setText(String.valueOf(c).toUpperCase());

			
			boolean find = false;
			i++;
			for (ViewRefernce refernce : mTopReferences) {
				if(refernce.character == c && refernce.view.getVisibility() == View.VISIBLE){
					refernce.view.setVisibility(View.GONE);
					key.keyRow = 0;
					key.keyCol = refernce.pos;
					find = true;
					break;
				}
			}
			if(find){
				continue; //We found a key. Priorities top keys
			}
			for (ViewRefernce refernce : mBottomRefernces) {
				if(refernce.character == c && refernce.view.getVisibility() == View.VISIBLE){
					refernce.view.setVisibility(View.GONE);
					key.keyRow = 1;
					key.keyCol = refernce.pos;
					break;
				}
			}
		}

		mActivity.getGame().playSound(R.raw.correct_answer);
		pos++;
		mActivity.getGame().setPos(pos);
		mFlipper.showNext();
		startAnimation();

	}

	public void exposeLetter() {
		Map<String, String> articleParams = new HashMap<String, String>();;
		articleParams.put("Question", ""+mActivity.mQuestions.get(pos).ans);
		FlurryAgent.logEvent("Expose Letters", articleParams, true);
		int i = 0;
		// Collects the empty slots, keyed by slot index, which is also the index into
		// mRightAnswer.
		SparseArrayCompat<GameKey> array = new SparseArrayCompat<GameKey>();
		for (GameKey key : mGameKeys) {
			if (key.character == '\0') {
				array.put(i, key);
			} 
			i++;
		}

		// Picks one empty slot at random: for "cat" with slots [C,empty,empty] the keys are {1,
		// 2}, and picking 2 writes 't'.
		int randPicker = (int) (Math.random() * array.size());
		i = array.keyAt(randPicker);
		GameKey key = array.get(i);

		if(key !=null){
			char ch = mRightAnswer.charAt(i);
			key.character = ch;
			key.view.setBackgroundResource(R.drawable.key);

			key.view.setText(String.valueOf(ch).toUpperCase());

			// Hides the first visible key with that letter, top row first, and records its
			// position so clearing the slot can restore it.
			for (ViewRefernce refernce : mTopReferences) {
				if(refernce.character == ch && refernce.view.getVisibility() == View.VISIBLE){
					refernce.view.setVisibility(View.GONE);
					key.keyRow = 0;
					key.keyCol = refernce.pos;
					return;
				}
			}
			for (ViewRefernce refernce : mBottomRefernces) {
				if(refernce.character == ch && refernce.view.getVisibility() == View.VISIBLE){
					refernce.view.setVisibility(View.GONE);
					key.keyRow = 1;
					key.keyCol = refernce.pos;
					return;
				}
			}
		}else{
			// If no GameKey is found for the chosen index, 15 points are added instead.
			mActivity.getGame().addPoints(15, mActivity);
		}


		
	}

	/**
	 * Answer slots of the current question in slot order; rebuilt by populateAnswerCanvas for each
	 * question.
	 */
	List<GameKey> mGameKeys = new ArrayList<GameKey>();
	
	
	
	
	/**
	 * Sharing section of the game
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state,
				Exception exception) {
			Log.e("Session", ""+session.isOpened());
			if (session.isOpened()) {
				publishFeedDialog();
			}
		}
	}
	
	/**
	 * Shares through a browser instead of the SDK session: it builds a feed-dialog URL whose link
	 * uses the image name up to the first '.', encodes each parameter, and opens it with
	 * ACTION_VIEW. The click handler logs its own Share event as well.
	 */
	public void onFacebookShare(String img) {
		mActivity.getGame().playSound(R.raw.changing_screens);
		Intent i = new Intent(Intent.ACTION_VIEW);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		String link = "http://quizshare.example/logos/s.php?i=" + img.substring(0,img.indexOf('.'));
		parameters.add(new BasicNameValuePair("link", link));
		parameters.add(new BasicNameValuePair("picture",
				"http://quizshare.example/iconmania/i/" + img));
		parameters.add(new BasicNameValuePair("app_id",
				getString(R.string.facebook_appid)));
		parameters.add(new BasicNameValuePair("name",
				getString(R.string.app_name)));
		parameters.add(new BasicNameValuePair("redirect_uri",
				"fbconnect://success"));
		parameters.add(new BasicNameValuePair("description",
				getString(R.string.share_message_facebook)));
		String url = "https://m.facebook.com/dialog/feed?"
				+ URLEncodedUtils.format(parameters, "utf-8");
		i.setData(Uri.parse(url));
		mActivity.startActivity(i);
		Map<String, String> articleParams = new HashMap<String, String>();
		articleParams.put("Type", "Facebook");
		articleParams.put("Answer", img);
		FlurryAgent.logEvent("Share", articleParams, true);
	}
	
/**
 * img must contain a '.'; the part before it names the shared page appended to the tweet text.
 */
public  void onTwitterShare(String img) {
	// Builds a tweet intent URL whose text joins the share message with the same page link, then
	// opens it with ACTION_VIEW.
	mActivity.getGame().playSound(R.raw.changing_screens);
		String link = "http://quizshare.example/logos/s.php?i=" + img.substring(0,img.indexOf('.'));
		Intent i = new Intent(Intent.ACTION_VIEW);
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("via",
				getString(R.string.tweet_hashtag)));
		parameters.add(new BasicNameValuePair("text",
				(getString(R.string.share_message_twitter)) + " " + link));
		String url = "https://twitter.com/intent/tweet?"
				+ URLEncodedUtils.format(parameters, "utf-8");
		i.setData(Uri.parse(url));
		mActivity.startActivity(i);
		Map<String, String> articleParams = new HashMap<String, String>();;
		articleParams.put("Type", "Twitter");
		articleParams.put("Answer", img);
		FlurryAgent.logEvent("Share", articleParams, true);
	}
	
	/**
	 * Makes sure an active session exists; if it is not open, it opens it with statusCallback,
	 * which leads to publishFeedDialog.
	 */
	private void fbAsk() {
		extending = false;
		mActivity.getGame().playSound(R.raw.changing_screens);
		Session session = Session.getActiveSession();

		if (session == null) {
			session = new Session(mActivity);
			Session.setActiveSession(session);
		}
		if (session.isOpened()) {
			publishFeedDialog();
		} else {
			Session.openActiveSession(mActivity, this, true, statusCallback);
		}
	}

	/**
	 * Without the publish permission it requests it once and returns without uploading. With it,
	 * it captures the root view as a PNG screenshot, whose quality argument is ignored because PNG
	 * is lossless, and posts it to me/photos with a caption carrying the store link. The progress
	 * dialog is dismissed in the callback.
	 */
	private void publishFeedDialog() {

		Session session = Session.getActiveSession();
		List<String> permissions = session.getPermissions();
		if (!isSubsetOf(PERMISSIONS, permissions)) {
			if (extending)
				return; // Avoid multiple request to FB
			extending = true;
			Session.NewPermissionsRequest newPermissionsRequest = new Session.NewPermissionsRequest(
					this, PERMISSIONS);
			session.requestNewPublishPermissions(newPermissionsRequest);
			return;
		} else {
			if (progressDialog != null && !progressDialog.isShowing()) {
				progressDialog.show();
			}
			View v1 = v.getRootView();
			v1.setDrawingCacheEnabled(true);
			Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, stream);
			byte[] byteArray = stream.toByteArray();

			com.facebook.Request.Callback callback = new Request.Callback() {
				@Override
				public void onCompleted(com.facebook.Response response) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					FacebookRequestError error = response.getError();
					if (error != null) {
						Toast.makeText(getActivity().getApplicationContext(),
								error.getErrorMessage(), Toast.LENGTH_SHORT)
								.show();
					} else {
						Toast.makeText(mActivity,
								"Image successfully uploaded",
								Toast.LENGTH_LONG).show();
					}
				}
			};
			Bundle param = new Bundle();
			String link = "https://play.google.com/store/apps/details?id="
					+ mActivity.getPackageName();

			String catption = getString(R.string.share_message_question)
					+ " Google Play : " + link;
			param.putString("caption", catption);
			param.putByteArray("photo", byteArray);

			Request request = new Request(Session.getActiveSession(),
					"me/photos", param, HttpMethod.POST, callback);

			RequestAsyncTask task = new RequestAsyncTask(request);
			task.execute();
		}

	}

	/**
	 * True when every element of subset is in superset; an empty subset gives true.
	 */
	private boolean isSubsetOf(Collection<String> subset,
			Collection<String> superset) {
		for (String string : subset) {
			if (!superset.contains(string)) {
				return false;
			}
		}
		return true;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result to the active session so login and permission flows started from this
		// fragment can finish.
		if (Session.getActiveSession() != null)
			Session.getActiveSession().onActivityResult(getActivity(),
					requestCode, resultCode, data);
	}

	
	
}
