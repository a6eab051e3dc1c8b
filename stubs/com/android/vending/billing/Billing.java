/*
 * Stand-in for in-app billing, which can't be had here: every purchase is answered unpaid.
 * Only a test's own call to setPaid makes it answer paid.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.util.Log;

public final class Billing {

	private static boolean sPaid = false;

	/** For tests only. */
	public static void setPaid(boolean paid) {
		sPaid = paid;
	}

	/** Returns whether the purchase of sku was paid. */
	public static boolean purchase(Activity activity, String sku) {
		Log.i("Billing", "purchase " + sku + (sPaid ? ": paid" : ": unpaid"));
		return sPaid;
	}
}
