/*
 * A compound view that shows a level number over a star with a progress image; each constructor
 * inflates the same layout and binds its three children. setPercentage sets the progress image's
 * drawable level. setLock disables the star and blanks the number. startAnimation spins the star
 * and hides the number until the spin ends.
 */
package com.evsavo.logoquiztwo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class LevelStatusViewLarge extends RelativeLayout{

	Context mContext;
	
	ImageView mStar;
	ImageView mProgressbar;
	TextView mLevel;
	
	public LevelStatusViewLarge(Context context) {
		super(context);
		init(context);
	}
	
	public LevelStatusViewLarge(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public LevelStatusViewLarge(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void startAnimation() {
		// The text is captured before it is blanked so onAnimationEnd can restore it. A setLevel
		// call made during the spin is overwritten when the spin ends.
		final String text = mLevel.getText().toString();
		mLevel.setText("");
		Animation rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate);
		rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			public void onAnimationStart(Animation animation) {}
			
			public void onAnimationRepeat(Animation animation) {}
			
			public void onAnimationEnd(Animation animation) {
				mLevel.setText(text);
			}
		});
		mStar.startAnimation(rotateAnimation);
	}
	
	private void init(Context context) {
		mContext = context;
		addView(LayoutInflater.from(mContext).inflate(R.layout.level_status_large, null));
		mProgressbar = (ImageView) findViewById(R.id.progressbar);
		mStar = (ImageView) findViewById(R.id.star);
		mLevel = (TextView) findViewById(R.id.level);
	}
	
	public void setPercentage(int percentage) {
		mProgressbar.setImageLevel(percentage);
	}
	
	public void setLevel(int level) {
		mLevel.setText(""+level);
	}
	
	/**
	 * Unlocking re-enables the star but does not bring back the number, so setLevel must be called
	 * again.
	 */
	public void setLock(boolean value) {
		if(value) {
			mStar.setEnabled(false);
			mLevel.setText("");
		} else {
			mStar.setEnabled(true);
		}
	}
}
