/*
 * A callback from Game that receives points, the ad flag and the position.
 */
package com.evsavo.logoquiztwo;

public interface OnGameInitListener {
	public void onGameinit(int points, boolean noAds, int pos);
}
