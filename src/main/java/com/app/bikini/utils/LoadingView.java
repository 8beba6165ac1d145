/*
 * Draws a looping twelve-frame animation from drawable resources and advances one frame per
 * redraw. Each onDraw draws the current frame and schedules the next invalidate through the
 * handler, and setPaused stops or restarts that chain.
 */
package com.app.bikini.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.app.bikini.R;

/**
 * Looping frame-by-frame loading animation.
 *
 */
public class LoadingView extends View{

	
	private int imageNumber = 0;
	/**
	 * All twelve frames are decoded when the view is constructed and are kept for its lifetime.
	 */
	private Bitmap image0 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading000);
	private Bitmap image1 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading001);
	private Bitmap image2 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading002);
	private Bitmap image3 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading003);
	private Bitmap image4 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading004);
	private Bitmap image5 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading005);
	private Bitmap image6 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading006);
	private Bitmap image7 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading007);
	private Bitmap image8 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading008);
	private Bitmap image9 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading009);
	private Bitmap image10 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading010);
	private Bitmap image11 = BitmapFactory.decodeResource(getResources(),
			R.drawable.loading011);
	
	private Paint paint = new Paint();
	private Handler h = new Handler();
	private Runnable r;
	/**
	 * The size comes from the first frame, and every frame is drawn unscaled at the top-left
	 * corner.
	 */
	private int width = image0.getWidth();
	private int height = image0.getHeight();
	private boolean isPaused;
	
	
	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		drawBitmap(canvas);
	}

	private void drawBitmap(Canvas canvas) {
		
		
		canvas.drawBitmap(getBitmap(), 0, 0, paint);

		// Each draw schedules the next redraw, so the animation keeps looping until it is paused.
		// A redraw still pending is dropped first, so only one chain runs.
		h.removeCallbacks(r);
		r = new Runnable() {
			public void run() {
				invalidate();
			}
		};

		if (isPaused == false) {
			h.postDelayed(r, getDelay());
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The parent's measure specs are overridden, so the view always reports the first frame's
		// size.
		setMeasuredDimension(width, height);

	}
	
	/***
	 * Returns bitmap from the image array.
	 */
	private Bitmap getBitmap() {
		// Returns the frame for imageNumber and then advances it, wrapping from 11 back to 0, so
		// the frames repeat 0 through 11.
		Bitmap bmp = null;
		switch (imageNumber) {
		case 0:
			bmp = image0;
			break;
		case 1:
			bmp = image1;
			break;
		case 2:
			bmp = image2;
			break;
		case 3:
			bmp = image3;
			break;
		case 4:
			bmp = image4;
			break;
		case 5:
			bmp = image5;
			break;
		case 6:
			bmp = image6;
			break;
		case 7:
			bmp = image7;
			break;
		case 8:
			bmp = image8;
			break;	
		case 9:
			bmp = image9;
			break;
		case 10:
			bmp = image10;
			break;
		case 11:
			bmp = image11;
			break;	 	  	    	  	    	  
		}

		imageNumber = imageNumber + 1;
		if (imageNumber > 11) {
			imageNumber = 0;
		}
		return bmp;
	}

	/***
	 * Returns the delay between switching images.
	 */
	private int getDelay() {
		final int SMALL_DELAY = 50;
		final int LONG_DELAY = 50;
		int delay = SMALL_DELAY;
		
		// imageNumber has already advanced, so 1 means frame 0 was just drawn. Both delays are 50
		// ms, so every frame waits 50 ms, which is about 20 frames per second.
		if (imageNumber == 1) {
			delay = LONG_DELAY;
		}
		return delay;
	}

	/***
	 * Sets the paused property
	 *
	 * @param isPaused
	 *            Determines if the loadereffect is paused
	 */
	public void setPaused(boolean isPaused) {
		this.isPaused = isPaused;
		// Resuming forces a redraw, which restarts the scheduling chain, and pausing removes the
		// pending redraw so no further frame is queued.
		if (isPaused == false) {
			invalidate();
		} else {
			h.removeCallbacks(r);
		}
	}
}
