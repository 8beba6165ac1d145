// Stand-in for Splunk Mint, a crash-report service (outside code that can't be had here):
// starts no session and sends nothing.
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {
	public static void initAndStartSession(Context context, String apiKey) {
		Log.i("Mint", "crash reports are not sent (stand-in)");
	}
}
