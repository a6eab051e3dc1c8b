/*
 * Hint dialog for the current question: reveal a letter, remove letters, solve, or buy coins. Each
 * paid action checks the player's points, subtracts the cost by calling addPoints with a negative
 * amount, and calls back into the GameFragment. With too few points it opens the get-coins flow
 * instead. newInstance stores the position and answer in the arguments and sets the game fragment
 * as target. onActivityCreated reads them back before deciding whether removal is offered.
 */
package com.evsavo.logoquiztwo.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.activity.BaseActivity;

public class HintsDialog extends DialogFragment {

	View mExpose;
	View mRemove;
	View mBuy;
	View mSolveButton;
	View mCloseButton;
	public int _pos;
	public GameFragment mGameFragment;
	/**
	 * The answer whose length onActivityCreated checks. Like _pos and mGameFragment, it is kept in
	 * the arguments and the target fragment, so a recreated dialog gets it back.
	 */
	String mAnswer;
	BaseActivity mActivity;
	
	/**
	 * The fields are set for immediate use. The arguments and the target fragment carry the same
	 * values into a recreated instance.
	 */
	public static HintsDialog newInstance(GameFragment gameFragment, int pos, String answer){
		HintsDialog f = new HintsDialog();
		f.mGameFragment = gameFragment;
		f._pos = pos;
		f.mAnswer = answer;
		Bundle args = new Bundle();
		args.putInt("pos", pos);
		args.putString("answer", answer);
		f.setArguments(args);
		f.setTargetFragment(gameFragment, 0);
		return f;
	}
	
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try {
				// The dialog is dismissed first, so it is already closing when the chosen action
				// or the coin dialog runs.
				getDialog().dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			switch (v.getId()) {
			
			case R.id.expose:
				int points = mActivity.getGame().getPoints();
				// Revealing a letter costs 15 points, and exactly 15 is enough. For example, 17
				// points leaves 2 after a reveal, while 14 opens the coin flow and nothing is
				// deducted.
				if(points >= 15){
					mActivity.getGame().addPoints(-15, mActivity);
					mGameFragment.exposeLetter();
					mActivity.getGame().playSound(R.raw.changing_screens);
				}else{
					mActivity.handleGetCoins(null);
				}
				break;
				
			case R.id.remove:

				points = mActivity.getGame().getPoints();
				if(points >= 15){
					mActivity.getGame().addPoints(-15, mActivity);
					mGameFragment.removeLetters();
					mActivity.getGame().playSound(R.raw.changing_screens);
				}else{
					mActivity.handleGetCoins(null);
				}
				break;
				
			case R.id.buycoins:
				mActivity.handleGetCoins(null);
				break;
				
			case R.id.solve:
				// Solving costs 20 points. A player with 17 points can reveal or remove but is
				// sent to buy coins here.
				if(mActivity.getGame().getPoints() >= 20){
					mActivity.getGame().addPoints(-20, mActivity);
					mGameFragment.solveIt();
					mActivity.getGame().playSound(R.raw.changing_screens);
				}else{
					mActivity.handleGetCoins(null);
				}
				break;

			// Close only plays the sound, because the dismiss at the top of the listener has
			// already closed the dialog.
			case R.id.close_button:
				mActivity.getGame().playSound(R.raw.changing_screens);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.dialog_hints, null);
		
		mExpose = v.findViewById(R.id.expose);
		mRemove = v.findViewById(R.id.remove);
		mBuy = v.findViewById(R.id.buycoins);
		mSolveButton = v.findViewById(R.id.solve);
		mCloseButton = v.findViewById(R.id.close_button);
		
		mCloseButton.setOnClickListener(mClickListener);
		mExpose.setOnClickListener(mClickListener);
		mRemove.setOnClickListener(mClickListener);
		mBuy.setOnClickListener(mClickListener);
		mSolveButton.setOnClickListener(mClickListener);
		return v;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// These values come back from the arguments and the target fragment, so a dialog recreated
		// with the no-argument constructor has its position, answer and game fragment again.
		_pos = getArguments().getInt("pos");
		mAnswer = getArguments().getString("answer");
		mGameFragment = (GameFragment) getTargetFragment();
	    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	    
		// Letters can be removed only once per question and not for long answers
		if(_pos == mActivity.getGame().getLastRemoved() || mAnswer.length() >= 12){
			// For example, an 11-letter answer keeps removal enabled unless this position is the
			// one last used for removal, while a 12-letter answer always disables it.
			mRemove.setEnabled(false);
		}
	}
	
	

}
