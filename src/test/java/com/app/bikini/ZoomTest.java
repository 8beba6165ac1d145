package com.app.bikini;

import static org.junit.Assert.*;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.widget.Gallery;
import android.widget.ImageView;

import com.app.bikini.view.MainPage;
import com.app.bikini.view.Result;
import com.app.bikini.view.Save;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Result, opened from Save's gallery: two fingers zoom, one finger pans the zoomed image.
 */
@RunWith(RobolectricTestRunner.class)
public class ZoomTest {

	static float[] values(ImageView iv) {
		float[] v = new float[9];
		iv.getImageMatrix().getValues(v);
		return v;
	}

	@Test
	public void pinchZoomsAndOneFingerPans() throws Exception {
		com.app.bikini.view.Bottom b = BottomTest.open(HeightTest.withPhoto());
		BottomTest.drag(100, 75, 125, 75);
		b.findViewById(R.id.done).performClick();
		Screens.settle();
		MainPage m = Screens.next(b, MainPage.class);
		m.findViewById(R.id.done).performClick();
		Screens.settle();
		Save s = Screens.next(m, Save.class);
		Gallery g = s.findViewById(R.id.gallery);
		g.performItemClick(g.getChildAt(0), 0, 0);
		Screens.settle();
		Result r = Screens.next(s, Result.class);
		ImageView iv = r.findViewById(R.id.imageView1);
		float[] fit = values(iv);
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
		assertEquals(200 - 2 * (200 - fit[Matrix.MTRANS_X]), z[Matrix.MTRANS_X], 0.5);
		// the finger left pans the zoomed image with it, up to its edges
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 160, 190));
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 130, 170));
		assertEquals(z[Matrix.MTRANS_X] - 30, values(iv)[Matrix.MTRANS_X], 0.5);
		assertEquals(z[Matrix.MTRANS_Y] - 20, values(iv)[Matrix.MTRANS_Y], 0.5);
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_MOVE, 1000, 1000));
		assertEquals(0, values(iv)[Matrix.MTRANS_X], 0.5);
		assertEquals(0, values(iv)[Matrix.MTRANS_Y], 0.5);
		iv.dispatchTouchEvent(BottomTest.ev(MotionEvent.ACTION_UP, 1000, 1000));
	}
}
