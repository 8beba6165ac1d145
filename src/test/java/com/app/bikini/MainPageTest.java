/*
 * Robolectric tests of MainPage. open() writes a 60 x 40 PNG of four coloured quarters and starts
 * MainPage on its path. edit() makes one Rotate edit through the photo menu and returns the
 * MainPage started after done. Besides views, the tests read the static ImageData history (image,
 * cursor) and MainPage.roundBitmap. They cover a fresh start after an exit, undo/redo and the A/B
 * hold across two edits, done writing a JPEG and opening Save, the exit dialog, and the leave
 * dialog of an edit screen with a pending change.
 */
package com.app.bikini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.bikini.common.Common;
import com.app.bikini.common.ImageData;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.CustomBackDialog2;
import com.app.bikini.view.Height;
import com.app.bikini.view.Launcher;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Rotate;
import com.app.bikini.view.Save;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * MainPage's history, save and exit, and leaving an edit screen with changes.
 */
@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

	/**
	 * Opaque ARGB values of the top-left and bottom-left quarters, the two colours the pixel
	 * checks need.
	 */
	static final int RED = 0xFFFF0000, BLUE = 0xFF0000FF;

	/** MainPage on a picked 60x40 photo, quarters R G / B Y. */
	static MainPage open() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "DCIM/p.png");
		// mkdirs creates the DCIM folder first, since FileOutputStream cannot open a file in a
		// folder that does not exist.
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			Screens.quarters(60, 40).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// The type one marks a freshly picked photo, unlike the double that an edit screen sends
		// back when leaving (see the last test).
		Intent intent = new Intent().putExtra("path", f.getPath()).putExtra("type", "one");
		MainPage main = Robolectric.buildActivity(MainPage.class, intent).setup().get();
		Screens.settle();
		return main;
	}

	/** One edit: the photo menu's Rotate, a button, done; the MainPage it returns to. */
	static MainPage edit(MainPage main, int button) {
		main.findViewById(R.id.imageView2).performClick();
		// Clicking the shown photo opens its menu dialog, and menu3 is the entry that starts
		// Rotate.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu3).performClick();
		Screens.settle();
		Rotate r = Screens.next(main, Rotate.class);
		r.findViewById(button).performClick();
		// done_btn2 commits the button's change, and Screens.next picks up the MainPage that
		// Rotate started.
		r.findViewById(R.id.done_btn2).performClick();
		Screens.settle();
		return Screens.next(r, MainPage.class);
	}

	/**
	 * Only for views that hold a BitmapDrawable: an empty ImageView has no drawable, and the cast
	 * chain would fail.
	 */
	static Bitmap shown(Activity a, int id) {
		return ((BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable()).getBitmap();
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	@Test
	public void startShowsNoPhotoAndDimmedEditButtons() throws Exception {
		// a start after an exit from an edited photo
		MainPage old = edit(open(), R.id.rotate_btn2);
		// Exiting after one edit leaves state behind, and a new start through Launcher must not
		// show it.
		old.onBackPressed();
		ShadowDialog.getLatestDialog().findViewById(R.id.exit).performClick();
		MainPage m = Screens.next(Robolectric.buildActivity(Launcher.class).setup().get(), MainPage.class);
		for (int id : new int[] {R.id.undo, R.id.dodo, R.id.ab, R.id.done}) {
			assertFalse(m.findViewById(id).isEnabled());
		}
		assertTrue(m.findViewById(R.id.loadphoto).isShown());
		assertTrue(m.findViewById(R.id.takephoto).isShown());
		// The four edit buttons sit at half alpha yet still react: each click shows the tip toast
		// and starts nothing, as the null next activity confirms.
		for (int id : new int[] {R.id.height, R.id.head, R.id.top, R.id.bottom}) {
			assertEquals(0.5f, m.findViewById(id).getAlpha(), 0);
			click(m, id);
			assertEquals(m.getString(R.string.tip), ShadowToast.getTextOfLatestToast());
		}
		assertNull(shadowOf(m).getNextStartedActivity());
	}

	@Test
	public void undoRedoAndCompareStepThroughTwoEdits() throws Exception {
		// turned right (B R / Y G), then mirrored (R B / G Y)
		MainPage main = edit(edit(open(), R.id.rotate_btn2), R.id.rotate_btn3);
		// Turning right makes the corners B R / Y G, and mirroring that gives R B / G Y, so pixel
		// 0,0 is red; one undo moves the cursor from 1 to 0, the turned frame with blue at 0,0.
		assertEquals(2, ImageData.image.size());
		assertEquals(RED, shown(main, R.id.imageView2).getPixel(0, 0));
		click(main, R.id.undo);
		assertEquals(0, ImageData.cursor);
		assertEquals(BLUE, shown(main, R.id.imageView2).getPixel(0, 0));
		// The second undo takes the cursor to -1, the original, and the third must leave it there,
		// so -1 is the floor.
		click(main, R.id.undo);
		click(main, R.id.undo);
		// the original, 60 wide
		assertEquals(-1, ImageData.cursor);
		assertEquals(View.VISIBLE, main.findViewById(R.id.originalimg).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView2).getVisibility());
		// A width of 60 proves the unturned original is shown, since the turned frames are 40
		// wide.
		assertEquals(60, MainPage.roundBitmap.getWidth());
		assertEquals(RED, shown(main, R.id.originalimg).getPixel(0, 0));
		// Redo from -1 lands on entry 0 (blue at 0,0); the two further redos stop at 1, the last
		// entry, so redo past the end changes nothing.
		click(main, R.id.dodo);
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView2).getVisibility());
		assertEquals(BLUE, MainPage.roundBitmap.getPixel(0, 0));
		click(main, R.id.dodo);
		click(main, R.id.dodo);
		assertEquals(1, ImageData.cursor);
		assertEquals(RED, MainPage.roundBitmap.getPixel(0, 0));
		// hold A/B: the original
		View ab = main.findViewById(R.id.ab);
		// The original shows only while A/B is held down; ACTION_UP brings the edited frame back.
		ab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.originalimg).getVisibility());
		assertEquals(View.INVISIBLE, main.findViewById(R.id.imageView2).getVisibility());
		ab.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(View.VISIBLE, main.findViewById(R.id.imageView2).getVisibility());
	}

	@Test
	public void doneWritesTheJpegAndOpensSave() throws Exception {
		MainPage main = edit(open(), R.id.rotate_btn2);
		click(main, R.id.done);
		Screens.settle();
		assertTrue(main.isFinishing());
		// done finishes MainPage and starts Save, passing in name the file written under BIKINI in
		// external storage.
		Intent save = shadowOf(main).getNextStartedActivity();
		assertEquals(Save.class.getName(), save.getComponent().getClassName());
		String name = save.getStringExtra("name");
		// The name must be 20 followed by twelve digits and .jpg; the message argument prints the
		// actual name on failure.
		assertTrue(name, name.matches("20\\d{12}\\.jpg"));
		Bitmap b = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/BIKINI/" + name);
		// 40 x 60 is the 60 x 40 photo after one right turn, so the written JPEG holds the edited
		// frame, not the original.
		assertEquals(40, b.getWidth());
		assertEquals(60, b.getHeight());
	}

	@Test
	public void backOnMainPageAsksToExit() throws Exception {
		MainPage main = open();
		main.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomBackDialog2 && d.isShowing());
		// stay only dismisses CustomBackDialog2; exit, reached after a second back, finishes
		// MainPage.
		d.findViewById(R.id.stay).performClick();
		assertFalse(d.isShowing());
		assertFalse(main.isFinishing());
		main.onBackPressed();
		d.findViewById(R.id.exit).performClick();
		assertTrue(main.isFinishing());
	}

	@Test
	public void backWithChangesOnAnEditScreenAsksToLeave() throws Exception {
		MainPage main = open();
		click(main, R.id.height);
		Screens.settle();
		Height h = Screens.next(main, Height.class);
		// OK sets the band: a change; the first back only leaves the seek bar
		click(h, R.id.button1);
		h.onBackPressed();
		h.onBackPressed();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d instanceof CustomBackDialog && d.isShowing());
		// stay keeps Height open; leave, after a third back, finishes it and starts MainPage.
		d.findViewById(R.id.stay).performClick();
		assertFalse(d.isShowing());
		assertFalse(h.isFinishing());
		h.onBackPressed();
		d.findViewById(R.id.leave).performClick();
		assertTrue(h.isFinishing());
		Intent back = shadowOf(h).getNextStartedActivity();
		assertEquals(MainPage.class.getName(), back.getComponent().getClassName());
		// The hand-back uses type double with the cache-dir imagedata.png path, and help0 is
		// stored as ok, which keeps Height's help from showing again.
		assertEquals("double", back.getStringExtra("type"));
		assertEquals(h.getCacheDir() + "/imagedata.png", back.getStringExtra("path"));
		assertEquals("ok", Common.mPref.getString("help0", "no"));
	}
}
