/*
 * Robolectric tests of how a photo enters MainPage and is turned. Media is a ContentProvider
 * registered under the media authority: its query answers from Media.rows, and call() answers with
 * a file's entry URI. photo() writes a coloured-quarter picture, optionally tagged with an EXIF
 * orientation, and corners() reduces a bitmap to four letters so an orientation can be asserted as
 * a string. The tests walk the album picker through load() and returnTo(), the camera through
 * mImageCaptureUri, and Rotate's buttons, done, close and back. They check the shown bitmap and
 * the static ImageData history.
 */
package com.app.bikini;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.ListView;

import com.app.bikini.common.Data;
import com.app.bikini.common.ImageData;
import com.app.bikini.gallery.FolderActivity;
import com.app.bikini.view.Launcher;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Rotate;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

/**
 * Photo in: the album picker, the camera, the photo menu and Rotate.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoInTest {

	/** The phone's media store: one row (path, folder) a photo; null rows answer no cursor; a scanned file's entry names its path. */
	public static class Media extends ContentProvider {
		/**
		 * Static, so each test sets the rows before registering the provider; null makes query
		 * return no cursor at all, which backingOutOfPickerLeavesMainPage uses to get an empty
		 * folder list.
		 */
		static String[][] rows;
		@Override public boolean onCreate() { return true; }
		@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			if (rows == null) return null;
			// Only the file path (DATA) and folder (BUCKET_DISPLAY_NAME) columns are offered,
			// whatever projection, selection or order is asked; each row must give them in that
			// order.
			MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME});
			for (String[] r : rows) c.addRow(r);
			return c;
		}
		/**
		 * Ignores the method name and the extras, treats the argument as a file path, and returns
		 * that file's entry URI under EXTRA_STREAM.
		 */
		@Override public Bundle call(String m, String a, Bundle e) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, entry(new File(a)));
			return b;
		}
		@Override public String getType(Uri u) { return null; }
		@Override public Uri insert(Uri u, ContentValues v) { return null; }
		@Override public int delete(Uri u, String s, String[] a) { return 0; }
		@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	static Uri entry(File f) {
		// The file's path is appended straight after the external-file prefix, leading slash
		// included, so the entry can be rebuilt from the path alone, as takePhoto does.
		return Uri.parse("content://media/external/file" + f.getPath());
	}

	static File photo(String name, Bitmap b, int orientation) throws Exception {
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			// The extension alone picks PNG or JPEG, both at quality 100.
			b.compress(name.endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 100, os);
		}
		// Orientation 0 leaves the file without an orientation tag; the tests give a non-zero
		// value only for a .jpg.
		if (orientation != 0) {
			ExifInterface exif = new ExifInterface(f.getPath());
			exif.setAttribute(ExifInterface.TAG_ORIENTATION, "" + orientation);
			exif.saveAttributes();
		}
		return f;
	}

	/** The corners, top-left, top-right, bottom-left, bottom-right, as R G B Y (the quarters' colours). */
	static String corners(Bitmap b) {
		String s = "";
		for (int[] p : new int[][] {{0, 0}, {b.getWidth() - 1, 0}, {0, b.getHeight() - 1}, {b.getWidth() - 1, b.getHeight() - 1}}) {
			// Masking with 0x808080 keeps only each channel's top bit, so colours shifted by JPEG
			// loss still classify: a pixel of 0xF8, 0x02, 0x03 masks to 0x800000 and reads R, red
			// and green both high read Y, and any other mix reads ?.
			int c = b.getPixel(p[0], p[1]) & 0x808080;
			s += c == 0x800000 ? "R" : c == 0x008000 ? "G" : c == 0x000080 ? "B" : c == 0x808000 ? "Y" : "?";
		}
		return s;
	}

	static Bitmap shown(Activity a, int id) {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) a.findViewById(id)).getDrawable();
		// Returns null when the view has no drawable, so a test can assert that nothing is shown.
		return d == null ? null : d.getBitmap();
	}

	static MainPage start() {
		return Screens.next(Robolectric.buildActivity(Launcher.class).setup().get(), MainPage.class);
	}

	/** Clicks load photo and opens the picker; returns the request the app made. */
	static IntentForResult load(MainPage main) {
		main.findViewById(R.id.loadphoto).performClick();
		Screens.settle();
		// peek leaves the started request queued rather than consuming it, and its request code
		// must be the album-pick code.
		IntentForResult request = shadowOf(main).peekNextStartedActivityForResult();
		assertEquals(MainPage.REQUEST_CODE_PICKALBUM, request.requestCode);
		return request;
	}

	static void returnTo(MainPage main, IntentForResult request, Activity from) {
		assertTrue(from.isFinishing());
		// Hands the picker's own result code and intent to MainPage as the answer to the original
		// request; from must already be finishing, that is, done and closed.
		shadowOf(main).receiveResult(request.intent, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
		Screens.settle();
	}

	@Test
	public void loadPhotoFromAlbum() throws Exception {
		File f = photo("DCIM/Camera/a.jpg", Screens.quarters(40, 20), 6);
		Media.rows = new String[][] {{f.getPath(), "Camera"}};
		Robolectric.setupContentProvider(Media.class, "media");
		MainPage main = start();
		IntentForResult request = load(main);
		FolderActivity picker = Screens.next(main, FolderActivity.class);
		ListView list = (ListView) picker.findViewById(R.id.folderlist);
		// Folders show their name and photo count, and clicking a folder refills the same list
		// with its file names.
		assertEquals("Camera (1)", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		assertEquals("a.jpg", list.getAdapter().getItem(0));
		// back on the photos shows the folders again
		picker.onBackPressed();
		assertFalse(picker.isFinishing());
		assertEquals("Camera (1)", list.getAdapter().getItem(0));
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 0, 0);
		returnTo(main, request, picker);
		// EXIF 6: turned right, so portrait with the top-left quarter at the top right
		Bitmap b = shown(main, R.id.imageView2);
		assertTrue(b.getWidth() < b.getHeight());
		assertEquals("BRYG", corners(b));
		// A loaded photo brings the edit buttons to full alpha and sets oriWidth to the shown
		// width, which is 20 here: the 40 x 20 file turned upright.
		assertEquals(1.0f, main.findViewById(R.id.height).getAlpha(), 0);
		assertEquals(b.getWidth(), ImageData.oriWidth);
	}

	@Test
	public void backingOutOfPickerLeavesMainPage() {
		// no cursor from the media store: an empty list, then back leaves with nothing picked
		Media.rows = null;
		Robolectric.setupContentProvider(Media.class, "media");
		MainPage main = start();
		IntentForResult request = load(main);
		FolderActivity picker = Screens.next(main, FolderActivity.class);
		assertEquals(0, ((ListView) picker.findViewById(R.id.folderlist)).getAdapter().getCount());
		picker.onBackPressed();
		returnTo(main, request, picker);
		assertNull(shown(main, R.id.imageView2));
		assertEquals(0.5f, main.findViewById(R.id.height).getAlpha(), 0);
		// A visibility of 0 is View.VISIBLE, so the main menu still shows; mImgPath stays empty
		// because nothing was picked.
		assertEquals(0, main.findViewById(R.id.mainmenu).getVisibility());
		assertEquals("", MainPage.mImgPath);
	}

	@Test
	public void takePhoto() throws Exception {
		Robolectric.setupContentProvider(Media.class, "media");
		MainPage main = start();
		main.findViewById(R.id.takephoto).performClick();
		Screens.settle();
		IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		File f = new File(Environment.getExternalStorageDirectory(), "bikini/camera.jpg");
		// The capture file is bikini/camera.jpg under external storage, kept in a static field
		// until the result comes back.
		assertEquals(Uri.fromFile(f), MainPage.mImageCaptureUri);
		// the folder is there, so the file is made and the camera writes to its media store entry
		assertEquals(entry(f), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		// The test writes the captured picture itself, then answers RESULT_OK with no data, so the
		// app must read the file behind mImageCaptureUri; MainPage finishes and a new MainPage
		// shows it.
		photo("bikini/camera.jpg", Screens.quarters(40, 20), 0);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);
		assertTrue(main.isFinishing());
		MainPage again = Screens.next(main, MainPage.class);
		assertEquals("RGBY", corners(shown(again, R.id.imageView2)));
		// the photo menu's camera, with the folder gone again
		assertTrue(f.delete() && f.getParentFile().delete());
		again.findViewById(R.id.imageView2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu1).performClick();
		camera = shadowOf(again).getNextStartedActivityForResult();
		assertEquals(entry(f), camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
	}

	/** The shown photo's menu, rotate entry: Rotate on that photo. */
	static Rotate rotate(MainPage main) {
		main.findViewById(R.id.imageView2).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.menu3).performClick();
		Screens.settle();
		// Rotate is started from a finishing MainPage; done, close and back each start a new
		// MainPage.
		assertTrue(main.isFinishing());
		return Screens.next(main, Rotate.class);
	}

	@Test
	public void rotateFromPhotoMenu() throws Exception {
		// A 3 x 2 picture keeps every quarter one pixel wide, so the corners can be read after
		// each turn.
		File f = photo("DCIM/b.png", Screens.quarters(3, 2), 0);
		Intent intent = new Intent().putExtra("path", f.getPath()).putExtra("type", "one");
		MainPage main = Robolectric.buildActivity(MainPage.class, intent).setup().get();
		Screens.settle();
		Rotate r = rotate(main);
		assertEquals("RGBY", corners(shown(r, R.id.imageView123)));
		// right, left, left, right, mirror, flip: each as named
		String[] seen = {"BRYG", "RGBY", "GYRB", "RGBY", "GRYB", "YBGR"};
		int[] buttons = {R.id.rotate_btn2, R.id.rotate_btn, R.id.rotate_btn, R.id.rotate_btn2, R.id.rotate_btn3, R.id.rotate_btn4};
		// Start RGBY, 3 wide; right gives BRYG, 2 wide; left gives RGBY back; left again gives
		// GYRB; right gives RGBY; mirror swaps the columns into GRYB; flip swaps the rows into
		// YBGR, which is what done keeps.
		int[] widths = {2, 3, 2, 3, 3, 3};
		for (int i = 0; i < buttons.length; i++) {
			r.findViewById(buttons[i]).performClick();
			Bitmap b = shown(r, R.id.imageView123);
			assertEquals(seen[i], corners(b));
			assertEquals(widths[i], b.getWidth());
		}
		r.findViewById(R.id.done_btn2).performClick();
		Screens.settle();
		main = Screens.next(r, MainPage.class);
		// Only done adds to history: its one entry's raw pixels, rebuilt at the stored width and
		// height, read YBGR like the screen.
		assertEquals(1, ImageData.image.size());
		Data d = ImageData.image.get(0);
		assertEquals("YBGR", corners(Bitmap.createBitmap(d.imageData, d.width, d.height, Bitmap.Config.ARGB_8888)));
		assertEquals("YBGR", corners(shown(main, R.id.imageView2)));
		// close, then back: MainPage without the turn
		for (int i = 0; i < 2; i++) {
			// Each pass reopens Rotate on the current photo and turns it right before discarding,
			// first with close and then with back; the history must stay at one entry.
			r = rotate(main);
			r.findViewById(R.id.rotate_btn2).performClick();
			if (i == 0) r.findViewById(R.id.close_btn2).performClick();
			else r.onBackPressed();
			main = Screens.next(r, MainPage.class);
			assertEquals(1, ImageData.image.size());
			assertEquals("YBGR", corners(shown(main, R.id.imageView2)));
		}
	}
}
