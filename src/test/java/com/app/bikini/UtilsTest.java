/*
 * Checks ImageUtil helpers directly, without screens. It covers the edit history kept in
 * ImageData's static list and cursor, and saving bitmaps as PNG or JPEG according to the name. It
 * also covers clamped cropping that records its corner in FACE's static fields, mapping view
 * points to bitmap pixels under fit-centre and matrix scaling, EXIF-based turning, and screen-fit
 * loading. The history test clears ImageData first, since its list and cursor are static.
 */
package com.app.bikini;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.app.bikini.common.ImageData;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.view.FACE;

import java.io.File;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rules of utils.ImageUtil the screens rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	/**
	 * The opaque colours of Screens.quarters' top-left, top-right and bottom-left quarters.
	 */
	static final int RED = 0xFFFF0000, GREEN = 0xFF00FF00, BLUE = 0xFF0000FF;

	@Test
	public void historyDropsWhatFollowsTheCursor() {
		ImageData.image.clear();
		ImageData.cursor = -1;
		Bitmap b = Screens.quarters(4, 2);
		// Three saves into an empty history leave the cursor at the last index, 2.
		for (int i = 0; i < 3; i++) ImageUtil.saveTempImage(b);
		assertEquals(2, ImageData.cursor);
		// two undos, then a new edit: the two undone entries go
		ImageData.cursor = 0;
		b.setPixel(0, 0, GREEN);
		ImageUtil.saveTempImage(b);
		assertEquals(2, ImageData.image.size());
		assertEquals(1, ImageData.cursor);
		assertEquals(RED, ImageData.image.get(0).imageData[0]);
		assertEquals(GREEN, ImageData.image.get(1).imageData[0]);
		// an edit of the original (-1) starts the history again
		ImageData.cursor = -1;
		ImageUtil.saveTempImage(Screens.quarters(2, 6));
		assertEquals(1, ImageData.image.size());
		assertEquals(0, ImageData.cursor);
		assertEquals(2, ImageData.image.get(0).width);
		assertEquals(6, ImageData.image.get(0).height);
	}

	/**
	 * Reads the first two bytes of the file as ints from 0 to 255.
	 */
	static int[] head(File f) throws Exception {
		try (FileInputStream in = new FileInputStream(f)) {
			return new int[] {in.read(), in.read()};
		}
	}

	@Test
	public void savesPngOrJpegByNameIntoANewFolder() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "new/folder");
		Bitmap b = Screens.quarters(8, 6);
		// The two calls pass the folder with and without a trailing slash, and the name with and
		// without a leading one. Both files land in dir, which does not exist yet.
		ImageUtil.SaveBitmapToFileCache(b, dir.toString(), "/imagedata.png");
		ImageUtil.SaveBitmapToFileCache(b, dir + "/", "20261217120000.jpg");
		// 0x89 'P' begins the PNG signature and 0xFF 0xD8 the JPEG start-of-image, so the format
		// follows the extension.
		assertArrayEquals(new int[] {0x89, 'P'}, head(new File(dir, "imagedata.png")));
		assertArrayEquals(new int[] {0xFF, 0xD8}, head(new File(dir, "20261217120000.jpg")));
	}

	@Test
	public void cropIsClampedAndRecordsItsCorner() {
		Bitmap b = Screens.quarters(100, 80);
		// x -10 clamps to 0 and the width of 40 loses the 10 cut off, leaving 30. y 50 plus height
		// 60 passes the 80-pixel bottom, so the height is 30. The corner (0,50) lies in the blue
		// lower-left quarter.
		Bitmap c = ImageUtil.cropBitmap(b, -10, 50, 40, 60);
		assertEquals(30, c.getWidth());
		assertEquals(30, c.getHeight());
		assertEquals(0, FACE.cropStartX);
		assertEquals(50, FACE.cropStartY);
		assertEquals(BLUE, c.getPixel(0, 0));
		assertTrue(c.isMutable());
		// x 90 leaves 10 columns. y -5 clamps to 0 and the height of 20 loses 5, leaving 15. The
		// corner (90,0) lies in the green top-right quarter.
		c = ImageUtil.cropBitmap(b, 90, -5, 20, 20);
		assertEquals(10, c.getWidth());
		assertEquals(15, c.getHeight());
		assertEquals(90, FACE.cropStartX);
		assertEquals(0, FACE.cropStartY);
		assertEquals(GREEN, c.getPixel(0, 0));
	}

	@Test
	public void viewPointsMapToBitmapPixels() {
		ImageView iv = new ImageView(RuntimeEnvironment.getApplication());
		iv.setImageBitmap(Screens.quarters(100, 50));
		int spec = View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY);
		iv.measure(spec, spec);
		iv.layout(0, 0, 200, 200);
		// fit centre: twice the size, 50 down
		assertArrayEquals(new int[] {0, 50, 200, 100}, ImageUtil.getBitmapPositionInsideImageView(iv));
		assertArrayEquals(new int[] {50, 25}, ImageUtil.bmgPosToImgPos(iv, 100, 100));
		// zoomed through the image matrix, as PhotoViewAttacher does
		iv.setScaleType(ImageView.ScaleType.MATRIX);
		Matrix m = new Matrix();
		m.setScale(4, 4);
		m.postTranslate(-100, -20);
		iv.setImageMatrix(m);
		// Scale 4 followed by the translation puts the bitmap at (-100,-20) with size 400x200.
		// Point (100,100) maps to ((100+100)/4, (100+20)/4) = (50,30).
		assertArrayEquals(new int[] {-100, -20, 400, 200}, ImageUtil.getBitmapPositionInsideImageView(iv));
		assertArrayEquals(new int[] {50, 30}, ImageUtil.bmgPosToImgPos(iv, 100, 100));
	}

	@Test
	public void photoIsTurnedByExifAndFitsTheScreen() throws Exception {
		Context ctx = RuntimeEnvironment.getApplication();
		File dir = ctx.getCacheDir();
		// EXIF orientation codes, each paired with the degrees GetExifOrientation returns for it.
		int[][] tags = {{6, 90}, {3, 180}, {8, 270}};
		for (int[] t : tags) {
			ImageUtil.SaveBitmapToFileCache(Screens.quarters(4, 2), dir.toString(), "e.jpg");
			String path = new File(dir, "e.jpg").getPath();
			ExifInterface exif = new ExifInterface(path);
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + t[0]);
			exif.saveAttributes();
			assertEquals(t[1], ImageUtil.GetExifOrientation(path));
		}
		// A missing file yields 0 rather than an exception.
		assertEquals(0, ImageUtil.GetExifOrientation(new File(dir, "none.jpg").getPath()));
		Bitmap b = Screens.quarters(40, 20);
		// A turn of 0 degrees returns the same bitmap object.
		assertSame(b, ImageUtil.GetRotatedBitmap(b, 0));
		Bitmap r = ImageUtil.GetRotatedBitmap(b, 90);
		assertEquals(20, r.getWidth());
		// The 40x20 bitmap becomes 20x40, and the blue lower-left quarter moves to the top left,
		// so the turn is clockwise.
		assertEquals(BLUE, r.getPixel(0, 0));
		// a new photo is scaled to the screen, the app's own file is not
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		int screen = Math.max(dm.widthPixels, dm.heightPixels);
		// Three screens wide and half as tall: a screen of 470 gives 1410x705.
		ImageUtil.SaveBitmapToFileCache(Screens.quarters(screen * 3, screen * 3 / 2), dir.toString(), "big.png");
		String path = new File(dir, "big.png").getPath();
		// Flag 0 scales the longer side to the screen's larger size, e.g. 1410x705 becomes
		// 470x235.
		Bitmap scaled = ImageUtil.loadBackgroundBitmap(ctx, path, 0);
		assertEquals(screen, scaled.getWidth());
		assertEquals(screen / 2, scaled.getHeight());
		assertTrue(scaled.isMutable());
		// Flag 1 keeps the full size. Like the scaled bitmap, it comes back mutable.
		Bitmap kept = ImageUtil.loadBackgroundBitmap(ctx, path, 1);
		assertEquals(screen * 3, kept.getWidth());
		assertTrue(kept.isMutable());
	}
}
