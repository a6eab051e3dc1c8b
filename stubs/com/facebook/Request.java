/* Stand-in for a Facebook Graph API request (see Session); RequestAsyncTask runs it. */
package com.facebook;

import android.os.Bundle;

public class Request {

	final String mGraphPath;
	final Bundle mParameters;
	final HttpMethod mHttpMethod;
	final Callback mCallback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		mGraphPath = graphPath;
		mParameters = parameters;
		mHttpMethod = httpMethod;
		mCallback = callback;
	}

	public interface Callback {
		void onCompleted(Response response);
	}
}
