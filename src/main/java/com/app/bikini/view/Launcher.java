/*
 * A start-up screen: it empties MainPage's edit history, opens MainPage in "one" mode with an
 * empty path, and finishes at once so back does not return here.
 */
package com.app.bikini.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.app.bikini.common.ImageData;

/**
 * Opens MainPage with no photo, and so with an empty history.
 */
public class Launcher extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		ImageData.image.clear();
		Intent intent = new Intent(this, MainPage.class);
		intent.putExtra("path", "");
		intent.putExtra("type", "one");
		startActivity(intent);
		finish();
	}
}
