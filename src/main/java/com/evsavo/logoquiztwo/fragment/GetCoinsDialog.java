/*
 * Dialog for getting coins: five coin packs to buy, free-coin offers, and one-time rewards for
 * liking a page and rating the app. The view is inflated once, either by the constructor that
 * takes the activity or by the first onCreateView, and is cached in mView. One click listener
 * sends every button by view id to the host BaseActivity, then plays a sound and dismisses the
 * dialog. The like and rate rewards each add 30 points and set a flag in the game state. On later
 * inflations that flag disables the button and shows it in grey.
 */
package com.evsavo.logoquiztwo.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.activity.BaseActivity;
import com.flurry.android.FlurryAgent;

/**
 * The constructor that takes the activity breaks the usual fragment rule. When the framework
 * recreates this dialog it uses the no-argument constructor, and onCreateView then inflates the
 * view because mView is still null.
 */
@SuppressLint("ValidFragment")
public class GetCoinsDialog extends DialogFragment {
	
	View mView;
	View mBuy99;
	View mBuy199;
	View mBuy499;
	View mBuy999;
	View mBuy1999;
	View mFreeCoins;
	View mCloseButton;
	View mFBLike;
	View mRate;
	
	BaseActivity mActivity;
	
	/**
	 * The close button has no case of its own. It falls to default and is still closed by the
	 * sound and dismiss steps after the switch.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.buybutton_99:
				// Each pack button passes its SKU string to startPurchase, and the host activity
				// runs the purchase flow.
				mActivity.startPurchase("sku_99");
				break;
				
			case R.id.buybutton_199:
				mActivity.startPurchase("sku_199");
				break;
				
			case R.id.buybutton_499:
				mActivity.startPurchase("sku_499");
				break;
				
			case R.id.buybutton_999:
				mActivity.startPurchase("sku_999");
				break;
				
			case R.id.buybutton_1999:
				mActivity.startPurchase("sku_1999");
				break;
				
			case R.id.freecoins_button:
				mActivity.showTapJoyOffers();
				FlurryAgent.logEvent("Free Coins");
				break;
				
			case R.id.fblike_button:
				FlurryAgent.logEvent("Facebook Like");
				// The liked flag is set and the points are added before the page opens, so the
				// reward does not depend on what the user does on that page.
				mActivity.getGame().setLiked(true);
				mActivity.getGame().addPoints(30, null);
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse("https://www.facebook.com/pages/Example-Page/000000000000000")));
				break;
				
			case R.id.rate_button:
				FlurryAgent.logEvent("Rate App");
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://details?id=" + mActivity.getPackageName()));
				mActivity.startActivity(intent);
				mActivity.getGame().setRated(true);
				mActivity.getGame().addPoints(30, null);
				
				break;
				
			default:
				break;
			}
			
			mActivity.getGame().playSound(R.raw.changing_screens);
			// Errors while dismissing are printed, not thrown, so a click after the dialog has
			// gone cannot crash the listener.
			try {
				getDialog().dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The cached view is returned so the constructor's inflation and listener setup are not
		// repeated.
		if(mView != null)
			return mView;
		else
			return inflate(inflater);
	}
	
	/**
	 * Inflates at once with the activity's inflater, so the game state it reads must already
	 * exist.
	 */
	public GetCoinsDialog(BaseActivity activity) {
		mActivity = activity;
		inflate(activity.getLayoutInflater());
	}
	
	private View inflate(LayoutInflater inflater){
		mView = inflater.inflate(R.layout.dialog_getcoins, null);
		
		mBuy99 = mView.findViewById(R.id.buybutton_99);
		mBuy99.setOnClickListener(mClickListener);
		mBuy199 = mView.findViewById(R.id.buybutton_199);
		mBuy199.setOnClickListener(mClickListener);
		mBuy499 = mView.findViewById(R.id.buybutton_499);
		mBuy499.setOnClickListener(mClickListener);
		mBuy999 = mView.findViewById(R.id.buybutton_999);
		mBuy999.setOnClickListener(mClickListener);
		mBuy1999 = mView.findViewById(R.id.buybutton_1999);
		mBuy1999.setOnClickListener(mClickListener);
		
		mFBLike = mView.findViewById(R.id.fblike_button);
		mFBLike.setOnClickListener(mClickListener);
		
		mRate = mView.findViewById(R.id.rate_button);
		mRate.setOnClickListener(mClickListener);
		
		// Only the like and rate buttons depend on game state. A claimed reward leaves its button
		// disabled, so the 30 points can be taken once.
		mRate.setEnabled(!mActivity.getGame().isRated());
		mFBLike.setEnabled(!mActivity.getGame().isLiked());
		
		Typeface tf = Typeface.createFromAsset(inflater.getContext().getAssets(), "extrabold.ttf");
		
		TextView tv = (TextView) mView.findViewById(R.id.coins_100);
		tv.setTypeface(tf);
		tv = (TextView) mView.findViewById(R.id.coins_250);
		tv.setTypeface(tf);
		tv = (TextView) mView.findViewById(R.id.coins_750);
		tv.setTypeface(tf);
		tv = (TextView) mView.findViewById(R.id.coins_2000);
		tv.setTypeface(tf);
		tv = (TextView) mView.findViewById(R.id.coins_5000);
		tv.setTypeface(tf);
		
		// Grey out rewards that were already claimed
		if(mActivity.getGame().isLiked()){
			// A saturation of 0 turns the drawable's colours to greys.
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			((ImageView) mFBLike).getDrawable().setColorFilter(filter);
		}
		
		if(mActivity.getGame().isRated()){
			ColorMatrix matrix = new ColorMatrix();
			matrix.setSaturation(0);

			ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
			((ImageView) mRate).getDrawable().setColorFilter(filter);
		}
		
		mFreeCoins = mView.findViewById(R.id.freecoins_button);
		mFreeCoins.setOnClickListener(mClickListener);
		mCloseButton = mView.findViewById(R.id.close_button);
		mCloseButton.setOnClickListener(mClickListener);
		
		return mView;
	}

	/**
	 * Used by the framework on recreation. mActivity is then set in onAttach, before onCreateView
	 * needs it.
	 */
	public GetCoinsDialog() {
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = (BaseActivity) activity;
	}
	


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	    // The animation style can be set only here, once the dialog and its window exist.
	    getDialog().getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
	}
}
