// Stand-in for the Facebook SDK's Graph API request (outside code that can't be had here):
// nothing is sent; the callback gets an error response.
package com.facebook;

import org.json.JSONObject;

public class GraphRequest {
	public interface GraphJSONObjectCallback {
		void onCompleted(JSONObject object, GraphResponse response);
	}

	private final GraphJSONObjectCallback callback;

	private GraphRequest(GraphJSONObjectCallback callback) {
		this.callback = callback;
	}

	public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
		return new GraphRequest(callback);
	}

	public void executeAsync() {
		callback.onCompleted(null, new GraphResponse(new FacebookException("nobody is signed in")));
	}
}
