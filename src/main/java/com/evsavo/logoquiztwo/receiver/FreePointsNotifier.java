/*
 * Stage-two reminder receiver whose notification announces 30 free coins.
 */
package com.evsavo.logoquiztwo.receiver;

public class FreePointsNotifier extends PushNotifier {

	public FreePointsNotifier() {
		super(2, "30 free coins are waiting for you!");
	}
}
