/*
 * Stand-in for the Facebook SDK's sign-in session, which can't be had here. It reaches no
 * network: opening it opens it at once, and publish permission is granted when asked for; each
 * change of state calls the status callback given when it was opened.
 */
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.ArrayList;
import java.util.List;

public class Session {

	private static Session sActiveSession;

	private final List<String> mPermissions = new ArrayList<String>();
	private SessionState mState = SessionState.CREATED;
	private StatusCallback mCallback;

	public Session(Context context) {
	}

	public static Session getActiveSession() {
		return sActiveSession;
	}

	public static void setActiveSession(Session session) {
		sActiveSession = session;
	}

	public static Session openActiveSession(Activity activity, Fragment fragment,
			boolean allowLoginUI, StatusCallback callback) {
		Session session = getActiveSession();
		if (session == null) {
			session = new Session(activity);
			setActiveSession(session);
		}
		session.mCallback = callback;
		session.changeState(SessionState.OPENED);
		return session;
	}

	public boolean isOpened() {
		return mState == SessionState.OPENED || mState == SessionState.OPENED_TOKEN_UPDATED;
	}

	public List<String> getPermissions() {
		return new ArrayList<String>(mPermissions);
	}

	public void requestNewPublishPermissions(NewPermissionsRequest request) {
		mPermissions.addAll(request.mPermissions);
		changeState(SessionState.OPENED_TOKEN_UPDATED);
	}

	/** No sign-in screen is ever started, so there is no result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private void changeState(SessionState state) {
		mState = state;
		if (mCallback != null)
			mCallback.call(this, state, null);
	}

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class NewPermissionsRequest {
		final List<String> mPermissions;

		public NewPermissionsRequest(Fragment fragment, List<String> permissions) {
			mPermissions = permissions;
		}
	}
}
