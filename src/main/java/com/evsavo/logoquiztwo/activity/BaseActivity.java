package com.evsavo.logoquiztwo.activity;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.android.vending.billing.Billing;
import com.evsavo.logoquiztwo.Game;
import com.evsavo.logoquiztwo.OnGameInitListener;
import com.evsavo.logoquiztwo.R;
import com.evsavo.logoquiztwo.fragment.GetCoinsDialog;
import com.flurry.android.FlurryAgent;
import com.tapjoy.TapjoyConnect;

/**
 * Loads the game's saved state on creation, runs the analytics session while visible and opens
 * the get-coins dialog, its purchases and the offer wall.
 */
public abstract class BaseActivity extends FragmentActivity implements OnGameInitListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getGame().init(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, getString(R.string.flury_appid));
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public Game getGame() {
		return (Game) getApplication();
	}

	public void handleGetCoins(View v) {
		getGame().playSound(R.raw.opening_dialog_notification);
		GetCoinsDialog dialog = new GetCoinsDialog(this);
		dialog.setStyle(DialogFragment.STYLE_NO_FRAME, 0);
		dialog.show(getSupportFragmentManager(), "getcoins");
	}

	/**
	 * A paid purchase gives the coins shown beside its buy button and turns ads off. An unpaid
	 * one gives nothing.
	 */
	public void startPurchase(String sku) {
		if (!Billing.purchase(this, sku))
			return;
		int coins = 0;
		switch (sku) {
		case "sku_99": coins = 100; break;
		case "sku_199": coins = 250; break;
		case "sku_499": coins = 750; break;
		case "sku_999": coins = 2000; break;
		case "sku_1999": coins = 5000; break;
		}
		getGame().addPoints(coins, this);
		getGame().setNoAd(true);
		Toast.makeText(this, R.string.sku_success_message, Toast.LENGTH_LONG).show();
	}

	public void showTapJoyOffers() {
		TapjoyConnect.requestTapjoyConnect(this, getString(R.string.tapjoy_appid), getString(R.string.tapjoy_secret));
		TapjoyConnect.getTapjoyConnectInstance().showOffers();
	}
}
