package com.app.bikini.imagepro;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.app.bikini.common.Data;
import com.app.bikini.common.ImageData;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.view.Bottom;

/**
 * The Bottom screen's photo. A one-finger drag pushes the pixels under the brush along with the
 * finger; each lift becomes a new entry in ImageData.b_Image. Two fingers go to Bottom.mAttacher.
 */
public class WarpView extends ImageView {

	private Bitmap mBmp;// 편집 중인 비트맵
	private int[] image;// 작업 이미지
	private int lastX, lastY;// 마지막 터치 위치 (비트맵 좌표)
	private boolean zoom, moved;

	// In the Hello library that Bottom loads: pixels within brushSize of (x1,y1) are pushed
	// toward (x2,y2), in place, and the same array is returned.
	public native int[] warpPhotoFromC(int[] pixels, int height, int width,
			double brushSize, double x1, double y1, double x2, double y2);

	public WarpView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Takes the bitmap to edit and its pixels as the working image, starting a new session. */
	public void setWarpBitmap(Bitmap bitmap) {
		mBmp = bitmap;
		image = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(image, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		Bottom.isModified = false;
	}

	public void setDoUndoImage(int[] image) {
		this.image = image;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		// A second finger ends the stroke and hands the gesture to the zoom until the next down.
		if (event.getPointerCount() > 1 && !zoom) {
			zoom = true;
			endStroke();
		} else if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			zoom = false;
		}
		return zoom ? Bottom.mAttacher.onTouch(this, event) : onTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int[] p = ImageUtil.bmgPosToImgPos(this, (int) event.getX(), (int) event.getY());
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			// The brush is as wide as the size indicator, in bitmap pixels; strength 6 (step 3)
			// moves the pixels as far as the finger.
			int[] rect = ImageUtil.getBitmapPositionInsideImageView(this);
			Bottom.brushSzie = Bottom.right.getLayoutParams().width / 2f * mBmp.getWidth() / rect[2];
			float s = Bottom.strength / 6f;
			warpPhotoFromC(image, mBmp.getHeight(), mBmp.getWidth(), Bottom.brushSzie, lastX,
					lastY, lastX + (p[0] - lastX) * s, lastY + (p[1] - lastY) * s);
			mBmp.setPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());
			invalidate();
			moved = true;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			endStroke();
			break;
		}
		lastX = p[0];
		lastY = p[1];
		return true;
	}

	// The stroke becomes the entry after the cursor; entries after it are dropped.
	private void endStroke() {
		if (!moved)
			return;
		moved = false;
		Data data = new Data();
		data.imageData = image.clone();
		ImageData.b_Image.subList(ImageData.b_cursor + 1, ImageData.b_Image.size()).clear();
		ImageData.b_Image.add(data);
		ImageData.b_cursor = ImageData.b_Image.size() - 1;
		Bottom.isModified = true;
		Bottom.undo.setEnabled(true);
		Bottom.undo.setAlpha(1f);
		Bottom.reset.setEnabled(true);
		Bottom.reset.setAlpha(1f);
		Bottom.dodo.setEnabled(false);
		Bottom.dodo.setAlpha(0.5f);
		Bottom.done.setVisibility(View.VISIBLE);
	}
}
