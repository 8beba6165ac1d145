package com.app.bikini;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.app.bikini.common.ImageData;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.Warper;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Top;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Top, opened from MainPage on a white 240 x 320 photo with black discs under the two boxes and black
 * bars at the line's ends (where they open on the default 320 x 470 screen).
 */
@RunWith(RobolectricTestRunner.class)
public class TopTest {

	/** A white w x h photo with a black disc of radius r at each (x, y). */
	static Bitmap discs(int w, int h, int r, int... xy) {
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xFFFFFFFF);
		Paint p = new Paint();
		p.setColor(0xFF000000);
		for (int i = 0; i < xy.length; i += 2) new Canvas(b).drawCircle(xy[i], xy[i + 1], r, p);
		return b;
	}

	/** MainPage on the photo b, as after picking it. */
	static MainPage withPhoto(Bitmap b) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainPage.class)
				.putExtra("path", f.getPath()).putExtra("type", "one");
		MainPage m = Robolectric.buildActivity(MainPage.class, it).setup().get();
		Screens.settle();
		return m;
	}

	static Top open() throws Exception {
		Bitmap b = discs(240, 320, 7, 116, 128, 163, 128);
		new Canvas(b).drawRect(63, 150, 73, 195, new Paint());
		new Canvas(b).drawRect(191, 150, 201, 195, new Paint());
		MainPage m = withPhoto(b);
		m.findViewById(R.id.top).performClick();
		Screens.settle();
		return Screens.next(m, Top.class);
	}

	static int[] shown(Activity a) {
		Bitmap b = ((BitmapDrawable) ((ImageView) a.findViewById(R.id.imageView2)).getDrawable()).getBitmap();
		int[] px = new int[b.getWidth() * b.getHeight()];
		b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
		return px;
	}

	/** Dark pixels of a w-wide ARGB image in columns [from, to). */
	static int dark(int[] px, int w, int from, int to) {
		int n = 0;
		for (int i = 0; i < px.length; i++)
			if (i % w >= from && i % w < to && (px[i] >> 16 & 255) < 128) n++;
		return n;
	}

	/** Mean x of the dark pixels in row y, columns [from, to). */
	static double centre(int[] px, int w, int y, int from, int to) {
		double s = 0, n = 0;
		for (int x = from; x < to; x++)
			if ((px[y * w + x] >> 16 & 255) < 128) {
				s += x;
				n++;
			}
		return s / n;
	}

	@Test
	public void sizeTab() throws Exception {
		Top t = open();
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		SeekBar bar = t.findViewById(R.id.seekBar1);
		assertFalse(bar.isShown());
		int[] before = shown(t);
		t.findViewById(R.id.button1_seek).performClick();
		Screens.settle();
		assertTrue(bar.isShown());
		assertFalse(t.findViewById(R.id.right_img).isShown());
		bar.setProgress(100);
		int[] big = shown(t);
		assertTrue(dark(big, 240, 0, 140) > dark(before, 240, 0, 140) + 50);
		assertTrue(dark(big, 240, 140, 240) > dark(before, 240, 140, 240) + 50);
		bar.setProgress(0);
		int[] small = shown(t);
		assertTrue(dark(small, 240, 0, 140) < dark(before, 240, 0, 140) - 20);
		assertTrue(dark(small, 240, 140, 240) < dark(before, 240, 140, 240) - 20);
		bar.setProgress(30);
		assertArrayEquals(before, shown(t));

		bar.setProgress(100);
		t.findViewById(R.id.done).performClick();
		Screens.settle();
		MainPage m = Screens.next(t, MainPage.class);
		assertEquals(1, ImageData.image.size());
		assertArrayEquals(big, ImageData.image.get(0).imageData);
		assertArrayEquals(big, shown(m));
	}

	@Test
	public void lineTabs() throws Exception {
		Top t = open();
		SeekBar bar = t.findViewById(R.id.seekBar1);
		int[] px = shown(t);
		double l = centre(px, 240, 172, 20, 116), r = centre(px, 240, 172, 140, 240);
		// waist: the ends come in
		t.findViewById(R.id.button2).performClick();
		assertTrue(t.findViewById(R.id.new_line).isShown());
		t.findViewById(R.id.button1_seek).performClick();
		bar.setProgress(100);
		assertArrayEquals(px, shown(t));
		t.onStopTrackingTouch(bar);
		px = shown(t);
		assertTrue(centre(px, 240, 172, 20, 116) > l + 8);
		assertTrue(centre(px, 240, 172, 140, 240) < r - 8);
		l = centre(px, 240, 172, 20, 116);
		r = centre(px, 240, 172, 140, 240);
		// pelvis: they go out again
		t.findViewById(R.id.button3).performClick();
		t.findViewById(R.id.button1_seek).performClick();
		bar.setProgress(100);
		t.onStopTrackingTouch(bar);
		px = shown(t);
		assertTrue(centre(px, 240, 172, 20, 116) < l - 8);
		assertTrue(centre(px, 240, 172, 140, 240) > r + 8);
		// the size tab starts from that result, and done keeps it
		t.findViewById(R.id.button1).performClick();
		t.findViewById(R.id.button1_seek).performClick();
		Screens.settle();
		bar.setProgress(60);
		bar.setProgress(30);
		assertArrayEquals(px, shown(t));
		t.findViewById(R.id.done).performClick();
		Screens.settle();
		Screens.next(t, MainPage.class);
		assertArrayEquals(px, ImageData.image.get(0).imageData);
	}

	@Test
	public void link() throws Exception {
		Top t = open();
		View left = t.findViewById(R.id.left_img), right = t.findViewById(R.id.right_img);
		int lw = left.getLayoutParams().width, rw = right.getLayoutParams().width;
		t.findViewById(R.id.link).performClick();
		assertFalse(t.findViewById(R.id.btn_left).isShown());
		View handle = t.findViewById(R.id.btn_right);
		long now = SystemClock.uptimeMillis();
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 100, 0));
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 120, 0));
		assertEquals(rw + 7, right.getLayoutParams().width);
		assertEquals(lw + 7, left.getLayoutParams().width);
		// unlinked, the right handle sizes the right box alone
		t.findViewById(R.id.link).performClick();
		handle.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 0, 120, 0));
		assertEquals(rw + 14, right.getLayoutParams().width);
		assertEquals(lw + 7, left.getLayoutParams().width);
	}

	/** B,G,R rows with one pad value each, as Top and FACE hand them to the Warper. */
	static int[] rgb(int[] px, int w) {
		int[] out = new int[(w * 3 + 1) * (px.length / w)];
		for (int i = 0; i < px.length; i++) {
			int j = i / w * (w * 3 + 1) + i % w * 3;
			out[j] = px[i] & 255;
			out[j + 1] = px[i] >> 8 & 255;
			out[j + 2] = px[i] >> 16 & 255;
		}
		return out;
	}

	/** The dark pixels of an EndWarp patch: B,G,R triples then x, y, w, h, steps. */
	static int dark(int[] patch) {
		int n = 0;
		for (int i = 2; i < patch.length - 5; i += 3)
			if (patch[i] < 128) n++;
		return n;
	}

	static int[] warp(Warper w, int[] rgb, int x, int y, int r, int type, int steps) {
		int id = w.CreateWarper(40, 30, 121, 3, rgb);
		w.BeginWarp(id, x, y, r, type);
		for (int i = 0; i < steps; i++) w.UpdateWarp(id, x, y);
		int[] patch = w.EndWarp(id);
		w.ReleaseWarper(id);
		w.ReleaseWarper(id);
		return patch;
	}

	@Test
	public void warpRules() {
		int[] px = new int[40 * 30];
		discs(40, 30, 5, 20, 15).getPixels(px, 0, 40, 0, 0, 40, 30);
		int[] rgb = rgb(px, 40);
		Warper w = new Warper();

		// the patch: the square of side 2r round the centre, clipped at the image edge
		int[] edge = warp(w, rgb, 3, 28, 10, Warper.WarperGrow, 2);
		assertArrayEquals(new int[] {0, 18, 13, 12, 2}, Arrays.copyOfRange(edge, edge.length - 5, edge.length));
		assertEquals(13 * 12 * 3 + 5, edge.length);

		// grow enlarges the disc, shrink makes it smaller, more steps more so; the corners stay
		int same = dark(warp(w, rgb, 20, 15, 10, Warper.WarperGrow, 0));
		int grow2 = dark(warp(w, rgb, 20, 15, 10, Warper.WarperGrow, 2));
		int[] grow8 = warp(w, rgb, 20, 15, 10, Warper.WarperGrow, 8);
		int shrink2 = dark(warp(w, rgb, 20, 15, 10, Warper.WarperShrink, 2));
		int shrink4 = dark(warp(w, rgb, 20, 15, 10, Warper.WarperShrink, 4));
		assertTrue(same < grow2 && grow2 < dark(grow8));
		assertTrue(same > shrink2 && shrink2 > shrink4);
		assertArrayEquals(new int[] {10, 5, 20, 20, 8}, Arrays.copyOfRange(grow8, grow8.length - 5, grow8.length));
		assertEquals(255, grow8[0]);
		assertTrue(w.CreateWarper(40, 30, 121, 3, rgb) < w.CreateWarper(40, 30, 121, 3, rgb));

		// the push: none with zero distance; else the disc follows the drag, nothing beyond the brush moves
		Top t = Robolectric.buildActivity(Top.class).get();
		int[] img = px.clone();
		assertSame(img, t.warpPhotoFromC(img, 30, 40, 10, 20, 15, 20, 15));
		assertArrayEquals(px, img);
		t.warpPhotoFromC(img, 30, 40, 10, 20, 15, 26, 15);
		assertTrue(centre(img, 40, 15, 0, 40) > centre(px, 40, 15, 0, 40) + 2);
		for (int i = 0; i < px.length; i++)
			if (Math.hypot(i % 40 - 20, i / 40 - 15) >= 10) assertEquals(px[i], img[i]);
	}
}
