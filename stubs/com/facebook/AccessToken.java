// Stand-in for the Facebook SDK's access token (outside code that can't be had here):
// nobody is signed in, so there is none.
package com.facebook;

import java.util.Collections;
import java.util.Set;

public class AccessToken {
	private AccessToken() {
	}

	public static AccessToken getCurrentAccessToken() {
		return null;
	}

	public Set<String> getPermissions() {
		return Collections.emptySet();
	}
}
