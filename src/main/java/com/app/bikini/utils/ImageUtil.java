package com.app.bikini.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.app.bikini.common.Data;
import com.app.bikini.common.ImageData;
import com.app.bikini.view.FACE;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtil {

	/**
	 * Writes the bitmap to folder/name, making the folder if it is missing. A name ending in .png
	 * is written as PNG, any other as JPEG. Returns false when the file could not be written.
	 */
	public static boolean SaveBitmapToFileCache(Bitmap bitmap, String folder, String name) {
		File dir = new File(folder);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		Bitmap.CompressFormat format = name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
			return bitmap.compress(format, 100, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Adds an edit to MainPage's history. Entries after the cursor (all of them at -1, the
	 * original) are dropped first, and the cursor then points at the new entry.
	 */
	public static void saveTempImage(Bitmap bitmap) {
		while (ImageData.image.size() > ImageData.cursor + 1) {
			ImageData.image.remove(ImageData.image.size() - 1);
		}
		Data data = new Data();
		data.width = bitmap.getWidth();
		data.height = bitmap.getHeight();
		data.imageData = new int[data.width * data.height];
		bitmap.getPixels(data.imageData, 0, data.width, 0, 0, data.width, data.height);
		ImageData.image.add(data);
		ImageData.cursor = ImageData.image.size() - 1;
	}

	/**
	 * Keeps the photo as the original, which MainPage's "double" path rebuilds.
	 */
	public static void saveOriginalImage(Bitmap bitmap) {
		ImageData.oriWidth = bitmap.getWidth();
		ImageData.oriHeight = bitmap.getHeight();
		ImageData.oriImageData = new int[ImageData.oriWidth * ImageData.oriHeight];
		bitmap.getPixels(ImageData.oriImageData, 0, ImageData.oriWidth, 0, 0, ImageData.oriWidth, ImageData.oriHeight);
	}

	/**
	 * Decodes a mutable ARGB_8888 bitmap. Flag 0 (a new photo) scales it down so its longer side
	 * fits the screen's longer side; flag 1 (a file the app wrote) keeps its size.
	 */
	public static Bitmap loadBackgroundBitmap(Context context, String path, int flag) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inMutable = true;
		if (flag == 0) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int screen = Math.max(dm.widthPixels, dm.heightPixels);
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bounds);
			// Halves while the result stays at least screen-sized, then scales the rest exactly.
			int side = Math.max(bounds.outWidth, bounds.outHeight);
			options.inSampleSize = 1;
			while (side / (options.inSampleSize * 2) >= screen) {
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = BitmapFactory.decodeFile(path, options);
			if (bitmap == null) return null;
			side = Math.max(bitmap.getWidth(), bitmap.getHeight());
			if (side > screen) {
				float rate = (float) screen / side;
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * rate), Math.round(bitmap.getHeight() * rate), true);
			}
			return bitmap.isMutable() ? bitmap : bitmap.copy(Bitmap.Config.ARGB_8888, true);
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * The EXIF orientation in degrees: 0, 90, 180 or 270 (0 when the file has none).
	 */
	public static int GetExifOrientation(String path) {
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1)) {
			case ExifInterface.ORIENTATION_ROTATE_90: degree = 90; break;
			case ExifInterface.ORIENTATION_ROTATE_180: degree = 180; break;
			case ExifInterface.ORIENTATION_ROTATE_270: degree = 270; break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * The bitmap turned clockwise by degrees; the same bitmap for 0.
	 */
	public static Bitmap GetRotatedBitmap(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) return bitmap;
		Matrix m = new Matrix();
		m.setRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
	}

	/**
	 * Left, top, width and height of the drawn bitmap inside the view, from its image matrix.
	 */
	public static int[] getBitmapPositionInsideImageView(ImageView imageView) {
		int[] ret = new int[4];
		Drawable d = imageView.getDrawable();
		if (d == null) return ret;
		float[] f = new float[9];
		imageView.getImageMatrix().getValues(f);
		ret[0] = imageView.getPaddingLeft() + Math.round(f[Matrix.MTRANS_X]);
		ret[1] = imageView.getPaddingTop() + Math.round(f[Matrix.MTRANS_Y]);
		ret[2] = Math.round(d.getIntrinsicWidth() * f[Matrix.MSCALE_X]);
		ret[3] = Math.round(d.getIntrinsicHeight() * f[Matrix.MSCALE_Y]);
		return ret;
	}

	/**
	 * The bitmap pixel under the view point (x, y), through the inverse of the image matrix, so
	 * it also holds while the view is zoomed.
	 */
	public static int[] bmgPosToImgPos(ImageView imageView, int x, int y) {
		Matrix inverse = new Matrix();
		imageView.getImageMatrix().invert(inverse);
		float[] p = { x - imageView.getPaddingLeft(), y - imageView.getPaddingTop() };
		inverse.mapPoints(p);
		return new int[] { (int) p[0], (int) p[1] };
	}

	/**
	 * The part of the bitmap inside the rectangle, clamped to the bitmap, as a mutable copy. Its
	 * top-left corner goes to FACE.cropStartX/Y, where FACE pastes the edited crop back.
	 */
	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int w, int h) {
		int left = Math.max(0, x);
		int top = Math.max(0, y);
		int width = Math.min(bitmap.getWidth(), x + w) - left;
		int height = Math.min(bitmap.getHeight(), y + h) - top;
		FACE.cropStartX = left;
		FACE.cropStartY = top;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, left, top, width, height);
		Bitmap crop = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		crop.setPixels(pixels, 0, width, 0, 0, width, height);
		return crop;
	}
}
