/*
 * Tests the save screen and the full-screen result view by driving the app as a user would. open()
 * writes a four-colour JPEG, loads it on MainPage, turns it left on Rotate and taps done, so Save
 * opens with the turned photo already written once to the BIKINI folder. Each step settles the
 * main looper and the Background workers, and follows the next started activity through Screens.
 * click() waits for a new wall-clock second before tapping, so saved names differ, and scroll()
 * steps the fake clock so Gallery animations end. Assertions check written files, toasts, label
 * texts, share intents and pixel colours within a tolerance.
 */
package com.app.bikini;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.bikini.utils.CustomReviewDialog;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Result;
import com.app.bikini.view.Rotate;
import com.app.bikini.view.Save;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

/**
 * Save and Result, reached as a user does: a JPEG loaded on MainPage, turned left on Rotate, MainPage done.
 */
@RunWith(RobolectricTestRunner.class)
public class SaveTest {

	/**
	 * The folder the app saves into, under the emulated external storage. Tests count its entries
	 * to see how many images were written.
	 */
	static File dir() {
		return new File(Environment.getExternalStorageDirectory(), "BIKINI");
	}

	/** The 60x40 photo R G / B Y, turned left (G Y / R B, 40x60), saved. */
	static Save open() throws Exception {
		// MainPage takes a file path extra, so the photo is first written to storage.
		File f = new File(Environment.getExternalStorageDirectory(), "p.jpg");
		try (FileOutputStream os = new FileOutputStream(f)) {
			// Even at quality 100, JPEG shifts colours a little, which is why pixel checks go
			// through near() with a tolerance.
			Screens.quarters(60, 40).compress(Bitmap.CompressFormat.JPEG, 100, os);
		}
		MainPage m = Robolectric.buildActivity(MainPage.class, new Intent().putExtra("path", f.getPath()).putExtra("type", "one")).setup().get();
		Screens.settle();
		m.findViewById(R.id.imageView2).performClick();
		// imageView2 opens a menu dialog, and menu3 in it starts Rotate, as the Screens.next check
		// below confirms.
		ShadowDialog.getLatestDialog().findViewById(R.id.menu3).performClick();
		Screens.settle();
		Rotate r = Screens.next(m, Rotate.class);
		r.findViewById(R.id.rotate_btn).performClick();
		r.findViewById(R.id.done_btn2).performClick();
		Screens.settle();
		// Rotate's done starts MainPage again. Its done then saves the result and starts Save, so
		// by the time open() returns the folder holds one file.
		m = Screens.next(r, MainPage.class);
		m.findViewById(R.id.done).performClick();
		Screens.settle();
		return Screens.next(m, Save.class);
	}

	/**
	 * A user's click in the next second of the wall clock (saved names are to the second), and
	 * what follows; a Gallery fling steps the clock, as its scroll reposts itself.
	 */
	static void click(Save s, int id) throws InterruptedException {
		// Whole seconds: at 12345.980 s the value is 12345, so the loop sleeps until 12346.000.
		// Two clicks therefore never fall in the same second.
		long second = System.currentTimeMillis() / 1000;
		while (System.currentTimeMillis() / 1000 == second) Thread.sleep(20);
		s.findViewById(id).performClick();
		scroll();
	}

	/** Runs a Gallery scroll to its end, stepping the clock, and what follows. */
	static void scroll() {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// Each pass runs one task after first moving the clock 10 ms, so delayed scroll frames
		// become due. The 500-pass cap bounds a scroll that keeps reposting to about 5 s of fake
		// time.
		for (int i = 0; i < 500 && !l.isIdle(); i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			l.runOneTask();
		}
		Screens.settle();
	}

	static String text(Save s, int id) {
		return ((TextView) s.findViewById(id)).getText().toString();
	}

	static Bitmap shown(Save s) {
		// The Gallery's views are looked up through its selected child, so this is the image
		// currently centred in the gallery.
		ImageView iv = ((Gallery) s.findViewById(R.id.gallery)).getSelectedView().findViewById(R.id.image);
		return ((BitmapDrawable) iv.getDrawable()).getBitmap();
	}

	static void near(int want, int got) {
		// Compares the four 8-bit channels (shifts 0, 8, 16 and 24: blue, green, red, alpha),
		// allowing each to differ by up to 40. For example, want 0xFF00FF00 and got 0xFF0AF205
		// pass, since the differences are 10, 13 and 5.
		for (int sh = 0; sh < 32; sh += 8) {
			assertEquals(Integer.toHexString(got), want >> sh & 255, got >> sh & 255, 40);
		}
	}

	static Intent shared(Save s) {
		// getNextStartedActivity removes the intent it returns, so each call uses up one started
		// activity. The share arrives as a chooser that wraps the SEND intent.
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		return send;
	}

	@Test
	public void galleryHoldsResultAndBeforeAfter() throws Exception {
		Save s = open();
		// Only open() has saved so far, so the single entry is the result file.
		String name = dir().list()[0];
		assertEquals(1, dir().list().length);
		assertEquals(name + " saved", text(s, R.id.savemsg));
		assertEquals("Result", text(s, R.id.imageTitle));
		Bitmap res = shown(s);
		assertEquals(40, res.getWidth());
		near(0xFF00FF00, res.getPixel(10, 15));
		// Moves the Gallery to its second item, the before-and-after image, which has not been
		// saved yet.
		click(s, R.id.right_btn);
		assertEquals("Before and after", text(s, R.id.imageTitle));
		assertEquals("Tap save to keep this image", text(s, R.id.savemsg));
		// the original at (10,40), the result at (80,30), the logo (26x8) over the result's lower left
		Bitmap ab = shown(s);
		assertEquals(130, ab.getWidth());
		assertEquals(120, ab.getHeight());
		near(0xFFFFFFFF, ab.getPixel(5, 5));
		// (25,50) is (15,10) inside the 60x40 original, which is its red top-left quarter.
		near(0xFFFF0000, ab.getPixel(25, 50));
		// (90,45) is (10,15) in the 40x60 result, which is its green top-left quarter after the
		// left turn.
		near(0xFF00FF00, ab.getPixel(90, 45));
		// (96,75) is (16,45) in the result, so it falls on the logo rather than the red quarter
		// beneath it.
		near(0xFFE04080, ab.getPixel(96, 75));
		click(s, R.id.left_btn);
		assertEquals("Result", text(s, R.id.imageTitle));
		assertEquals(name + " saved", text(s, R.id.savemsg));
	}

	@Test
	public void saveWritesTheBeforeAfterOnce() throws Exception {
		Save s = open();
		click(s, R.id.right_btn);
		// Saving the unsaved before-and-after adds a second file.
		click(s, R.id.save);
		assertEquals(2, dir().list().length);
		assertEquals("Saved to the BIKINI folder", ShadowToast.getTextOfLatestToast());
		String[] names = dir().list();
		// Names are distinct to the second, and the later one compares greater, so it is the
		// before-and-after.
		String ab = names[0].compareTo(names[1]) > 0 ? names[0] : names[1];
		assertEquals(ab + " saved", text(s, R.id.savemsg));
		// A second save of the same image writes nothing and only shows a toast.
		click(s, R.id.save);
		assertEquals(2, dir().list().length);
		assertEquals("This image is already saved", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aFolderThatCannotBeWrittenSavesAndSharesNothing() throws Exception {
		Save s = open();
		// a file where the BIKINI folder was
		for (File f : dir().listFiles()) f.delete();
		assertTrue(dir().delete() && dir().createNewFile());
		click(s, R.id.right_btn);
		// All three buttons save before acting, so each one reports the failure. Resetting the
		// toasts makes each pass check its own toast.
		for (int id : new int[] {R.id.save, R.id.more, R.id.insta}) {
			ShadowToast.reset();
			click(s, id);
			assertEquals("The image could not be saved", ShadowToast.getTextOfLatestToast());
		}
		assertEquals("Tap save to keep this image", text(s, R.id.savemsg));
		assertNull(shadowOf(s).getNextStartedActivity());
	}

	@Test
	public void shareInstagramAndFacebook() throws Exception {
		Save s = open();
		// insta shares the result that open() saved, by file URI.
		Uri result = Uri.fromFile(new File(dir(), dir().list()[0]));
		click(s, R.id.insta);
		Intent insta = shared(s);
		assertEquals("com.instagram.android", insta.getPackage());
		assertEquals(result, insta.getParcelableExtra(Intent.EXTRA_STREAM));
		// facebook: the sign-in is refused, nothing opens, the progress dialog is gone
		click(s, R.id.facebook);
		// Neither a chooser nor a sign-in screen was started.
		assertNull(shadowOf(s).getNextStartedActivity());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// more on the unsaved before/after saves it first
		click(s, R.id.right_btn);
		click(s, R.id.more);
		assertEquals(2, dir().list().length);
		Intent more = shared(s);
		// No package is set, so any app can take the share from the chooser.
		assertNull(more.getPackage());
		Uri ab = more.getParcelableExtra(Intent.EXTRA_STREAM);
		assertNotEquals(result, ab);
		// The URI is a file path, and that file now exists in the folder.
		assertTrue(new File(ab.getPath()).exists());
	}

	/**
	 * Reads the 3x3 image matrix as nine floats, so whole matrices can be compared and MSCALE_X or
	 * MTRANS_X looked up.
	 */
	static float[] values(ImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void tapOpensResultWhichZoomsPansAndCloses() throws Exception {
		Save s = open();
		// the result is selected; the tap is on the before/after beside it
		Gallery g = s.findViewById(R.id.gallery);
		// A child's index is its adapter position minus the first visible position. Averaging item
		// 1's left edge with the gallery width gives a point inside that item, e.g. left 250 and
		// width 320 give x 285.
		int x = (g.getChildAt(1 - g.getFirstVisiblePosition()).getLeft() + g.getWidth()) / 2;
		assertTrue(x < g.getWidth());
		long t = SystemClock.uptimeMillis();
		g.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 150, 0));
		g.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, 150, 0));
		// Runs out the scroll the tap starts, and what it posts, before Result is looked for.
		scroll();
		Result r = Screens.next(s, Result.class);
		assertEquals("Before and after", ((TextView) r.findViewById(R.id.title)).getText().toString());
		ImageView iv = r.findViewById(R.id.imageView1);
		assertEquals(130, ((BitmapDrawable) iv.getDrawable()).getBitmap().getWidth());
		float[] fit = values(iv);
		// A second pointer's down and up: the action code with pointer index 1 shifted into the
		// index bits.
		int pd = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pu = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		// fitted, one finger moves nothing
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_DOWN, 140, 160));
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 180, 190));
		assertArrayEquals(fit, values(iv), 0.001f);
		// the fingers spread twice as far: twice the fit, about their middle
		iv.dispatchTouchEvent(BottomTest.ev(pd, 180, 190, 220, 190));
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 160, 190, 240, 190));
		iv.dispatchTouchEvent(BottomTest.ev(pu, 160, 190, 240, 190));
		float[] z = values(iv);
		assertEquals(2 * fit[Matrix.MSCALE_X], z[Matrix.MSCALE_X], 0.001);
		// Scaling by 2 about x = 200, the fingers' middle ((180+220)/2 = (160+240)/2), maps a
		// translation tx to 200 - 2(200 - tx). For example, tx 40 becomes -120.
		assertEquals(200 - 2 * (200 - fit[Matrix.MTRANS_X]), z[Matrix.MTRANS_X], 0.5);
		// the finger left pans the zoomed image with it, up to its edges
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 160, 190));
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 130, 170));
		// After the second finger lifts, the first finger's move from (160,190) to (130,170)
		// shifts the image by -30 and -20.
		assertEquals(z[Matrix.MTRANS_X] - 30, values(iv)[Matrix.MTRANS_X], 0.5);
		assertEquals(z[Matrix.MTRANS_Y] - 20, values(iv)[Matrix.MTRANS_Y], 0.5);
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 1000, 1000));
		// A far drag down and right stops where the zoomed image's left and top edges meet the
		// view's, at translation 0.
		assertEquals(0, values(iv)[Matrix.MTRANS_X], 0.5);
		assertEquals(0, values(iv)[Matrix.MTRANS_Y], 0.5);
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_UP, 1000, 1000));
		r.findViewById(R.id.close_btn).performClick();
		assertTrue(r.isFinishing());
		// Close finishes only Result, and Save beneath it stays.
		assertFalse(s.isFinishing());
	}

	@Test
	public void reviewOnTheFifthSave() throws Exception {
		android.content.SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
		// reviewCnt is 4 before open(), and open() leaves it at 5.
		p.edit().putInt("reviewCnt", 4).commit();
		Save s = open();
		// The Save that open() reaches shows no review dialog, even though the count ends at 5.
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomReviewDialog);
		assertEquals(5, p.getInt("reviewCnt", 0));
		// rate: the store page, and never asked again
		s = Robolectric.buildActivity(Save.class, s.getIntent()).setup().get();
		Screens.settle();
		Dialog review = ShadowDialog.getLatestDialog();
		assertTrue(review.isShowing() && review instanceof CustomReviewDialog);
		review.findViewById(R.id.okokok).performClick();
		assertEquals("market://details?id=com.app.bikini", shadowOf(s).getNextStartedActivity().getDataString());
		// Rating stores 20.
		assertEquals(20, p.getInt("reviewCnt", 0));
		// later: asked again on the tenth
		p.edit().putInt("reviewCnt", 5).commit();
		s = Robolectric.buildActivity(Save.class, s.getIntent()).setup().get();
		Screens.settle();
		review = ShadowDialog.getLatestDialog();
		review.findViewById(R.id.cancle).performClick();
		assertFalse(review.isShowing());
		// Cancel only adds one.
		assertEquals(6, p.getInt("reviewCnt", 0));
		// no store app: rate opens nothing, is kept all the same, and the screen stays
		p.edit().putInt("reviewCnt", 10).commit();
		// Makes startActivity throw when no activity resolves the intent, as happens when no store
		// app is installed.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ActivityController<Save> c = Robolectric.buildActivity(Save.class, s.getIntent()).setup();
		Screens.settle();
		ShadowDialog.getLatestDialog().findViewById(R.id.okokok).performClick();
		// The count is set to 20 even though the store page could not open.
		assertEquals(20, p.getInt("reviewCnt", 0));
		// Pausing and resuming checks that the screen survives the failed start.
		c.pause().resume();
		assertFalse(c.get().isFinishing());
	}

	@Test
	public void backAndHomeReturnToMainPage() throws Exception {
		Save s = open();
		String path = new File(dir(), dir().list()[0]).getPath();
		Intent again = s.getIntent();
		// back finishes Save and starts MainPage on the saved result, with type three.
		click(s, R.id.back);
		assertTrue(s.isFinishing());
		MainPage m = Screens.next(s, MainPage.class);
		assertEquals("three", m.getIntent().getStringExtra("type"));
		assertEquals(path, m.getIntent().getStringExtra("path"));
		// roundBitmap is a static MainPage field, and 40 is the turned result's width.
		assertEquals(40, MainPage.roundBitmap.getWidth());
		// A new Save is built from the kept intent, since the first one is finishing.
		s = Robolectric.buildActivity(Save.class, again).setup().get();
		Screens.settle();
		click(s, R.id.home);
		assertEquals(path, Screens.next(s, MainPage.class).getIntent().getStringExtra("path"));
	}
}
