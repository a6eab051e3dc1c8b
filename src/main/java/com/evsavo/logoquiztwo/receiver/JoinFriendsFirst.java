/*
 * Stage-one reminder receiver whose notification suggests asking friends for help.
 */
package com.evsavo.logoquiztwo.receiver;

public class JoinFriendsFirst extends PushNotifier {

	public JoinFriendsFirst() {
		super(1, "Stuck on a logo? Ask your friends for help!");
	}
}
