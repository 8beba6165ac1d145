// Stand-in for the Facebook SDK's login result (outside code that can't be had here): never
// made, as no sign-in succeeds.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult {
	private LoginResult() {
	}

	public AccessToken getAccessToken() {
		return null;
	}
}
