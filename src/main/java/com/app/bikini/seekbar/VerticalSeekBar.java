package com.app.bikini.seekbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar turned on its side: drawn and dragged vertically, with 0 at the bottom. The bar
 * works in its own turned frame, so its length is the view's height.
 */
public class VerticalSeekBar extends SeekBar {

	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener l) {
		listener = l;
		super.setOnSeekBarChangeListener(l);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	// SeekBar places the thumb and track for an upright bar; they are placed again turned.
	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public void setThumb(Drawable thumb) {
		super.setThumb(thumb);
		onSizeChanged(getWidth(), getHeight(), 0, 0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled())
			return false;
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN)
			listener.onStartTrackingTouch(this);
		// the track runs from the bottom padding (the bar's left) up to the top one (its right)
		float len = getHeight() - getPaddingLeft() - getPaddingRight();
		setProgress(Math.round(getMax() * (getHeight() - getPaddingLeft() - event.getY()) / len));
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
			listener.onStopTrackingTouch(this);
		return true;
	}
}
