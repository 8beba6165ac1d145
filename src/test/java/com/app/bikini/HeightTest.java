package com.app.bikini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.app.bikini.common.ImageData;
import com.app.bikini.imagepro.ImageStretch;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.view.Height;
import com.app.bikini.view.MainPage;

import com.googlecode.javacv.cpp.opencv_core.IplImage;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Height, opened from MainPage on a photo: place the lines, stretch the band, hand the result back.
 */
@RunWith(RobolectricTestRunner.class)
public class HeightTest {

	/** MainPage showing a 200 x 300 photo, as after picking it. */
	static MainPage withPhoto() throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), "photo.png");
		try (FileOutputStream os = new FileOutputStream(f)) {
			Screens.quarters(200, 300).compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		Intent it = new Intent(RuntimeEnvironment.getApplication(), MainPage.class)
				.putExtra("path", f.getPath()).putExtra("type", "one");
		MainPage m = Robolectric.buildActivity(MainPage.class, it).setup().get();
		Screens.settle();
		return m;
	}

	static Height open(MainPage m) {
		m.findViewById(R.id.height).performClick();
		Screens.settle();
		return Screens.next(m, Height.class);
	}

	private static int rows(ImageView iv) {
		return ((BitmapDrawable)iv.getDrawable()).getBitmap().getHeight();
	}

	@Test
	public void stretch() throws Exception {
		Height h = open(withPhoto());
		assertTrue(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		ImageView iv = h.findViewById(R.id.imageView2);
		int[] photo = TopTest.shown(h);
		// OK and done with the bar untouched hand back the photo as it was
		h.findViewById(R.id.button1).performClick();
		h.findViewById(R.id.done).performClick();
		Screens.settle();
		MainPage m = Screens.next(h, MainPage.class);
		assertEquals(1, ImageData.image.size());
		assertArrayEquals(photo, ImageData.image.get(0).imageData);

		// seen once, the help stays away
		h = open(m);
		assertFalse(ShadowDialog.getLatestDialog() instanceof HelpDialog);
		iv = h.findViewById(R.id.imageView2);
		int rows = rows(iv);
		assertArrayEquals(photo, TopTest.shown(h));
		assertEquals(rows / 3, Height.line1Y, 2);
		assertEquals(rows * 2 / 3, Height.line2Y, 2);

		// drag line 1 up to a tenth of the photo
		int[] rect = ImageUtil.getBitmapPositionInsideImageView(iv), at = new int[2];
		iv.getLocationOnScreen(at);
		int y = rect[1] + rect[3] / 10;
		long t = SystemClock.uptimeMillis();
		h.findViewById(R.id.btnline1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 0, at[1] + y, 0));
		View line1 = h.findViewById(R.id.line1);
		assertEquals(y, ((ViewGroup.MarginLayoutParams)line1.getLayoutParams()).topMargin);
		assertEquals(rows / 10, Height.line1Y, 2);
		// a band of an odd number of rows comes back whole at the neutral 30
		assertEquals(1, (Height.line2Y - Height.line1Y) % 2);

		h.findViewById(R.id.button1).performClick();
		SeekBar bar = h.findViewById(R.id.seekBar1);
		assertTrue(bar.isShown());
		bar.setProgress(100);
		int tall = rows(iv);
		assertTrue(tall > rows);
		bar.setProgress(0);
		assertTrue(rows(iv) < rows);
		bar.setProgress(30);
		assertArrayEquals(photo, TopTest.shown(h));

		// back in stretch mode returns to the lines
		bar.setProgress(0);
		h.findViewById(R.id.back).performClick();
		assertTrue(line1.isShown());
		assertFalse(bar.isShown());
		assertEquals(rows, rows(iv));

		h.findViewById(R.id.button1).performClick();
		bar.setProgress(100);
		h.findViewById(R.id.done).performClick();
		Screens.settle();
		m = Screens.next(h, MainPage.class);
		assertEquals(2, ImageData.image.size());
		assertEquals(tall, ImageData.image.get(1).height);
		assertEquals(tall, rows((ImageView)m.findViewById(R.id.imageView2)));
	}

	/** The band and the columns may reach the photo's edges: red over blue, red beside green, 20 x 30. */
	@Test
	public void stretchAtTheEdges() {
		Bitmap photo = Screens.quarters(20, 30);
		ImageStretch is = new ImageStretch(photo);
		// 10 rows less, 4 from the band's upper half and 6 from its lower, from the top row
		is.changeHeight(0, 15, 10);
		Bitmap out = is.getImage();
		assertEquals(20, out.getHeight());
		assertEquals(0xFFFF0000, out.getPixel(0, 4));
		assertEquals(0xFF0000FF, out.getPixel(0, 5));
		// down to the bottom row
		is.changeHeight(15, 30, 10);
		out = is.getImage();
		assertEquals(0xFFFF0000, out.getPixel(0, 14));
		assertEquals(0xFF0000FF, out.getPixel(0, 19));
		// 4 columns less, from the left edge, then to the right edge
		IplImage ori = IplImage.create(20, 30, 8, 4);
		photo.copyPixelsToBuffer(ori.getByteBuffer());
		for (int[] c : new int[][] {{0, 5, 6}, {10, 9, 15}}) {
			IplImage x = is.resizeImageX(ori, c[0], 10, 4);
			out = Bitmap.createBitmap(x.width(), 30, Bitmap.Config.ARGB_8888);
			out.copyPixelsFromBuffer(x.getByteBuffer());
			assertEquals(16, out.getWidth());
			assertEquals(0xFFFF0000, out.getPixel(c[1], 0));
			assertEquals(0xFF00FF00, out.getPixel(c[2], 0));
		}
	}
}
