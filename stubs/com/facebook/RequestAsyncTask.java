/*
 * Stand-in for the Facebook SDK's request runner (see Session). It sends nothing: off the main
 * thread it logs, under the tag Request, the graph path and each parameter (a byte array as its
 * length), then completes on the main thread with a response without error.
 */
package com.facebook;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

public class RequestAsyncTask extends AsyncTask<Void, Void, Response> {

	private final Request mRequest;

	public RequestAsyncTask(Request request) {
		mRequest = request;
	}

	@Override
	protected Response doInBackground(Void... params) {
		Bundle parameters = mRequest.mParameters;
		StringBuilder log = new StringBuilder(mRequest.mHttpMethod + " " + mRequest.mGraphPath);
		for (String key : parameters.keySet()) {
			Object value = parameters.get(key);
			log.append(", ").append(key).append(": ")
					.append(value instanceof byte[] ? ((byte[]) value).length + " bytes" : value);
		}
		Log.i("Request", log.toString());
		return new Response(null);
	}

	@Override
	protected void onPostExecute(Response response) {
		if (mRequest.mCallback != null)
			mRequest.mCallback.onCompleted(response);
	}
}
