/*
 * Sends one Google Analytics screen-view hit for the given screen name.
 */
package com.app.bikini.utils;

import android.app.Application;
import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHits extends Application {
	
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";
	public static void hitScreen(Context context,String screenName){
		
		
		// A new tracker is built on every call; the context serves only to reach the
		// GoogleAnalytics instance.
		Tracker t = GoogleAnalytics.getInstance(context).newTracker(PROPERTY_ID);
		
		t.setScreenName(screenName);
		
		t.send(new HitBuilders.AppViewBuilder().build());
	}

}
