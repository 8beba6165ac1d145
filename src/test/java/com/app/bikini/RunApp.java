/*
 * Drives the app in Robolectric from its launcher entry to the first screen that entry starts,
 * then renders that screen off-screen and writes it out as a PNG. It finds the launcher class by
 * resolving a MAIN/LAUNCHER intent limited to the package, then builds and sets up that activity.
 * The intent the launcher started is then handed to Screens.next, which builds and settles the
 * next activity.
 */
package com.app.bikini;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: the manifest's launcher activity, then the screen it opens, and saves a
 * screenshot of that screen to target/app.png. Run with mvn -q test -Dtest=RunApp.
 */
@RunWith(RobolectricTestRunner.class)
public class RunApp {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.app.bikini");
		List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager()
				.queryIntentActivities(main, 0);
		// Takes the first match, so an empty list makes get(0) throw. The unchecked cast here is
		// why the method suppresses the warning.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(found.get(0).activityInfo.name);
		Activity launcher = Robolectric.buildActivity(cls, main).setup().get();
		// peekNextStartedActivity leaves the intent queued, so Screens.next can still take it with
		// getNextStartedActivity.
		Intent next = org.robolectric.Shadows.shadowOf(launcher).peekNextStartedActivity();
		assertNotNull(next);
		Activity screen = Screens.next(launcher, (Class<? extends Activity>) Class.forName(next.getComponent().getClassName()));
		View root = screen.getWindow().getDecorView();
		// A decor view has no size until it is measured and laid out. Exact 1080x1920 specs give
		// the layout the same frame as the bitmap, so drawing fills it pixel for pixel.
		root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 1080, 1920);
		Bitmap shot = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		File out = new File(System.getProperty("user.dir"), "target/app.png");
		// Creates target if it does not exist yet, because FileOutputStream cannot create missing
		// parent folders.
		out.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(out)) {
			// The quality 100 has no effect, since PNG is lossless.
			shot.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
	}
}
