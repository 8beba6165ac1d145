package com.app.bikini;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;

import org.robolectric.Robolectric;

/**
 * Test helpers: runs the app's "Background" workers to their end and follows the screens it starts.
 */
public class Screens {

	/** Idles the main looper until no "Background" worker is left and nothing more is posted. */
	public static void settle() {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean busy = false;
			for (Thread t : Thread.getAllStackTraces().keySet()) {
				if (t.getName().equals("Background") && t.isAlive()) busy = true;
			}
			if (!busy) {
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		throw new AssertionError("a Background worker did not end");
	}

	/** Starts the screen that from started last, as the app asked for it, and settles it. */
	public static <T extends Activity> T next(Activity from, Class<T> cls) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		settle();
		return activity;
	}

	/** A w x h photo: four coloured quarters, so turns and flips can be told apart. */
	public static Bitmap quarters(int w, int h) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < h; y++) {
			for (int x = 0; x < w; x++) {
				int q = (x < w / 2 ? 0 : 1) + (y < h / 2 ? 0 : 2);
				b.setPixel(x, y, new int[] {0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFF00}[q]);
			}
		}
		return b;
	}
}
