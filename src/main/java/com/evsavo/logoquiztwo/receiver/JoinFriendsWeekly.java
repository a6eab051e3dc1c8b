/*
 * Stage-three reminder receiver whose notification announces new logos to play with friends.
 */
package com.evsavo.logoquiztwo.receiver;

public class JoinFriendsWeekly extends PushNotifier {

	public JoinFriendsWeekly() {
		super(3, "New logos to guess: play with your friends!");
	}
}
