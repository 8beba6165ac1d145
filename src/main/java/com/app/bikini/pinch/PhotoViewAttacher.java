package com.app.bikini.pinch;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Pinch zoom on an ImageView through its image matrix: the image starts fitted as the scale type
 * says, two fingers zoom (1 to 3 times the fit) and any finger pans the zoomed image.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	private ImageView iv;
	private ScaleType scaleType;
	private Matrix base = new Matrix();// 맞춤
	private Matrix supp = new Matrix();// 확대, 이동
	private float lastX, lastY, lastDist;
	private boolean restart;

	public PhotoViewAttacher(ImageView imageView) {
		iv = imageView;
		scaleType = iv.getScaleType();
		iv.setScaleType(ScaleType.MATRIX);
		iv.setOnTouchListener(this);
		iv.addOnLayoutChangeListener(this);
		update();
	}

	public void setScaleType(ScaleType scaleType) {
		this.scaleType = scaleType;
		update();
	}

	/** Scale 1 is the fitted view. */
	public void setScale(float scale) {
		supp.setScale(scale, scale, iv.getWidth() / 2f, iv.getHeight() / 2f);
		apply();
	}

	@Override
	public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or,
			int ob) {
		update();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		int n = e.getPointerCount();
		float x = 0, y = 0;
		for (int i = 0; i < n; i++) {
			x += e.getX(i) / n;
			y += e.getY(i) / n;
		}
		float dist = n > 1 ? (float) Math.hypot(e.getX(0) - e.getX(1), e.getY(0) - e.getY(1)) : 0;
		if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !restart) {
			float[] m = new float[9];
			supp.getValues(m);
			float s = lastDist > 0 && dist > 0 ? dist / lastDist : 1;
			s = Math.max(1f, Math.min(3f, m[Matrix.MSCALE_X] * s)) / m[Matrix.MSCALE_X];
			supp.postScale(s, s, x, y);
			supp.postTranslate(x - lastX, y - lastY);
			apply();
		}
		// A lifting finger is still in its event, so the next move starts the gesture again.
		restart = e.getActionMasked() == MotionEvent.ACTION_POINTER_UP;
		lastX = x;
		lastY = y;
		lastDist = dist;
		return true;
	}

	// fits the drawable into the view: filled for FIT_XY, else whole and centred
	private void update() {
		Drawable d = iv.getDrawable();
		base.reset();
		if (d != null && iv.getWidth() > 0) {
			base.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, iv.getWidth(), iv.getHeight()),
					scaleType == ScaleType.FIT_XY ? Matrix.ScaleToFit.FILL : Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	// Keeps the image on screen: a side smaller than the view is centred, a gap at an edge closed.
	private void apply() {
		Matrix m = new Matrix(base);
		m.postConcat(supp);
		Drawable d = iv.getDrawable();
		if (d != null) {
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			m.mapRect(r);
			float dx = shift(r.left, r.right, iv.getWidth());
			float dy = shift(r.top, r.bottom, iv.getHeight());
			supp.postTranslate(dx, dy);
			m.postTranslate(dx, dy);
		}
		iv.setImageMatrix(m);
	}

	private static float shift(float a, float b, int size) {
		if (b - a <= size)
			return (size - a - b) / 2;
		return a > 0 ? -a : b < size ? size - b : 0;
	}
}
