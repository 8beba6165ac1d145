// Stand-in for the Google Analytics tracker (outside code that can't be had here): logs the
// screen name instead of sending a hit.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
	private String screenName;

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Log.i("Tracker", "screen " + screenName + " (not sent)");
	}
}
