/*
 * Robolectric tests of the Bottom warp screen, each opening it from a MainPage that holds the test
 * photo. Drags are given in bitmap coordinates and mapped into the view, then the tests read
 * ImageData.b_Image, b_cursor and the drawn pixels to check warping, undo and redo, brush size and
 * strength, pinch zoom, the reset preview, help and leaving.
 */
package com.app.bikini;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.bikini.common.ImageData;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.view.Bottom;
import com.app.bikini.view.MainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Bottom, opened from MainPage on a 200 x 300 photo of four coloured quarters: drag warps.
 */
@RunWith(RobolectricTestRunner.class)
public class BottomTest {

	/**
	 * Taps MainPage's bottom button and returns the Bottom screen it started.
	 */
	static Bottom open(MainPage m) {
		m.findViewById(R.id.bottom).performClick();
		Screens.settle();
		return Screens.next(m, Bottom.class);
	}

	/** A touch event with one pointer per x, y pair. */
	static MotionEvent ev(int action, float... xy) {
		// Pointer ids run 0 to n-1; an odd count of values drops the last one.
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pp[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		// Down time and event time are the same; meta state, buttons, device, edge flags, source
		// and flags are all 0, and both precisions 1.
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	/** One finger from bitmap point (x0, y0) to (x1, y1) on the photo, in five moves. */
	static void drag(float x0, float y0, float x1, float y1) {
		float[] p = {x0, y0, x1, y1};
		// Mapped through the current image matrix, so a drag hits the same bitmap pixels fitted or
		// zoomed; WarpView maps them back through the inverse.
		Bottom.iv.getImageMatrix().mapPoints(p);
		Bottom.iv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, p[0], p[1]));
		// Each move goes a fifth further, e.g. bitmap x 105, 110, 115, 120, 125 for 100 to 125;
		// each warps from the previous point, and the up ends the stroke as one entry.
		for (int i = 1; i <= 5; i++)
			Bottom.iv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, p[0] + (p[2] - p[0]) * i / 5, p[1] + (p[3] - p[1]) * i / 5));
		Bottom.iv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, p[2], p[3]));
	}

	/**
	 * Reads the bitmap the view draws, so the view must hold a BitmapDrawable.
	 */
	static int[] shown(ImageView iv) {
		Bitmap b = ((BitmapDrawable) iv.getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	/**
	 * Entry 0 is the photo before any stroke.
	 */
	static int[] entry(int i) {
		return ImageData.b_Image.get(i).imageData;
	}

	/** Pixels of the current entry that differ from the original. */
	static int moved() {
		// Compares the original with the entry at the cursor, so after undo to 0 and a new stroke
		// it measures that stroke alone.
		int n = 0;
		for (int i = 0; i < entry(0).length; i++)
			if (entry(0)[i] != entry(ImageData.b_cursor)[i]) n++;
		return n;
	}

	@Test
	public void dragPushesAlongAndLeavesFarPixels() throws Exception {
		open(HeightTest.withPhoto());
		assertFalse(Bottom.isModified);
		drag(100, 75, 125, 75);// red | green border, pushed right
		// One stroke adds one entry after the original and moves the cursor to it.
		assertEquals(2, ImageData.b_Image.size());
		assertEquals(1, ImageData.b_cursor);
		assertTrue(Bottom.isModified);
		assertTrue(Bottom.undo.isEnabled() && Bottom.reset.isEnabled() && !Bottom.dodo.isEnabled());
		assertEquals(View.VISIBLE, Bottom.done.getVisibility());
		// The view draws exactly the stored entry.
		assertArrayEquals(entry(1), shown(Bottom.iv));
		// red now reaches about 20 px into the green, and nothing changed 40 px away
		for (int x = 100; x < 118; x++)
			assertEquals(0xFFFF0000, entry(1)[75 * 200 + x]);
		// The distance is taken to the stroke's segment: x is clamped to 100..125, so pixel (170,
		// 75) is 45 from (125, 75) and must keep its original colour.
		for (int y = 0; y < 300; y++)
			for (int x = 0; x < 200; x++)
				if (Math.hypot(x - Math.max(100, Math.min(125, x)), y - 75) > 40)
					assertEquals(entry(0)[y * 200 + x], entry(1)[y * 200 + x]);
	}

	@Test
	public void sizeAndStrengthSetHowMuchMoves() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		// The weakest strength; undo then returns to the original so the stronger stroke starts
		// from the same pixels.
		b.findViewById(R.id.step1).performClick();
		drag(100, 75, 125, 75);
		int weak = moved();
		b.findViewById(R.id.undo).performClick();
		b.findViewById(R.id.step5).performClick();
		drag(100, 75, 125, 75);
		int strong = moved();
		assertTrue(weak + " < " + strong, weak < strong);

		// the size bar: 0 at its bottom, the top is the largest brush; the indicator shows meanwhile
		View bar = b.findViewById(R.id.vertical_seekbar);
		// A down at the bar's bottom edge gives progress 0, the smallest indicator, 30 wide.
		bar.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 20, bar.getHeight()));
		assertEquals(View.VISIBLE, Bottom.right.getVisibility());
		assertEquals(30, Bottom.right.getLayoutParams().width);
		// Dragging to the top gives the largest progress, an indicator 130 wide, hidden again once
		// the finger lifts.
		bar.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 20, 0));
		bar.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 20, 0));
		assertEquals(130, Bottom.right.getLayoutParams().width);
		assertEquals(View.INVISIBLE, Bottom.right.getVisibility());
		b.findViewById(R.id.undo).performClick();
		drag(100, 75, 125, 75);
		// The wider brush moves more pixels than the narrow one at the same strength.
		assertTrue(strong + " < " + moved(), strong < moved());
	}

	@Test
	public void undoAndRedoStepThroughStrokes() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		drag(100, 75, 125, 75);
		drag(100, 225, 75, 225);
		// Copies are kept because the last drag drops entry 2 from the list.
		int[] one = entry(1).clone(), two = entry(2).clone();
		b.findViewById(R.id.undo).performClick();
		assertArrayEquals(one, shown(Bottom.iv));
		assertTrue(Bottom.dodo.isEnabled());
		b.findViewById(R.id.undo).performClick();
		assertArrayEquals(entry(0), shown(Bottom.iv));
		// Two redos walk forward past both strokes.
		b.findViewById(R.id.dodo).performClick();
		b.findViewById(R.id.dodo).performClick();
		assertArrayEquals(two, shown(Bottom.iv));
		b.findViewById(R.id.undo).performClick();
		b.findViewById(R.id.undo).performClick();

		// a new stroke after undo starts from the undone pixels and drops the strokes after it
		drag(100, 150, 100, 120);
		assertEquals(2, ImageData.b_Image.size());
		assertEquals(1, ImageData.b_cursor);
		// Pixel (110, 75) lay inside the first stroke's push; equal to the original, it shows the
		// new stroke started from entry 0.
		assertEquals(entry(0)[75 * 200 + 110], entry(1)[75 * 200 + 110]);
		// Nothing lies after the cursor, so redo stays off.
		assertFalse(Bottom.dodo.isEnabled());
	}

	@Test
	public void pinchZoomsAndHoldingResetShowsTheFittedOriginal() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		drag(100, 75, 125, 75);
		// The fitted matrix, kept to check that holding reset returns to it.
		Matrix fit = new Matrix(Bottom.iv.getImageMatrix());
		ImageView iv = Bottom.iv;
		// Pointer index 1 is put into the action bits, as the second finger.
		int pd = MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		int pu = MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
		iv.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 140, 160));
		// Two fingers 40 apart; the move spreads them to 80 about the same midpoint, so the zoom
		// doubles.
		iv.dispatchTouchEvent(ev(pd, 140, 160, 180, 160));
		iv.dispatchTouchEvent(ev(MotionEvent.ACTION_MOVE, 120, 160, 200, 160));
		iv.dispatchTouchEvent(ev(pu, 120, 160, 200, 160));
		iv.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 120, 160));
		float[] v = new float[9], f = new float[9];
		iv.getImageMatrix().getValues(v);
		fit.getValues(f);
		assertEquals(2 * f[Matrix.MSCALE_X], v[Matrix.MSCALE_X], 0.01);
		// The second finger hands the gesture to the zoom without a warp move, so no entry is
		// added.
		assertEquals(2, ImageData.b_Image.size());// two fingers did not warp

		View reset = b.findViewById(R.id.reset), orig = b.findViewById(R.id.originalimg);
		// While reset is held the zoom returns to the fit, the warped photo hides and the original
		// shows.
		reset.dispatchTouchEvent(ev(MotionEvent.ACTION_DOWN, 5, 5));
		assertEquals(fit, iv.getImageMatrix());
		assertEquals(View.INVISIBLE, iv.getVisibility());
		assertEquals(View.VISIBLE, orig.getVisibility());
		assertArrayEquals(entry(0), shown((ImageView) orig));
		// Lifting brings the warped photo back.
		reset.dispatchTouchEvent(ev(MotionEvent.ACTION_UP, 5, 5));
		assertEquals(View.VISIBLE, iv.getVisibility());
		assertEquals(View.INVISIBLE, orig.getVisibility());
	}

	@Test
	public void helpOnFirstVisitOnlyAndBackAtOnceWithoutChanges() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		// Help shows on the first visit.
		assertTrue(Bottom.help.isShowing());
		drag(100, 75, 125, 75);
		b.findViewById(R.id.done).performClick();
		Screens.settle();
		// Done returns to MainPage; opening Bottom again should not add a second help dialog.
		b = open(Screens.next(b, MainPage.class));
		int helps = 0;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs())
			if (d instanceof HelpDialog) helps++;
		// ShadowDialog counts dialogs shown across both visits.
		assertEquals(1, helps);
		// the last visit's changes are not this one's
		b.findViewById(R.id.back).performClick();
		assertTrue(b.isFinishing());
		// Without a stroke, back leaves at once to MainPage on the cached image.
		assertEquals("double", Screens.next(b, MainPage.class).getIntent().getStringExtra("type"));
	}

	@Test
	public void backWithChangesAsksFirst() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		drag(100, 75, 125, 75);
		b.findViewById(R.id.back).performClick();
		// With a stroke, back only shows the confirm dialog: the screen stays and nothing starts.
		assertTrue(ShadowDialog.getLatestDialog() instanceof CustomBackDialog);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(b.isFinishing());
		assertNull(shadowOf(b).getNextStartedActivity());
	}

	@Test
	public void doneHandsTheResultToMainPage() throws Exception {
		Bottom b = open(HeightTest.withPhoto());
		drag(100, 75, 125, 75);
		// Copied before done, as the result to look for in MainPage's history.
		int[] result = entry(1).clone();
		b.findViewById(R.id.done).performClick();
		Screens.settle();
		MainPage m = Screens.next(b, MainPage.class);
		// Done makes the stroke MainPage's current history entry and draws it in imageView2.
		assertArrayEquals(result, ImageData.image.get(ImageData.cursor).imageData);
		assertArrayEquals(result, shown((ImageView) m.findViewById(R.id.imageView2)));
	}
}
