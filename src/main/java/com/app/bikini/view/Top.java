/*
 * Runs an image reshaping screen. It loads the picture cached at imagedata.png into a mutable
 * bitmap, lets the user place markers over it, and previews warps chosen with a seek bar. Each tab
 * switch copies the shown bitmap into image, oriImage and the packed rgbImage, which become the
 * baseline for the next warp and the target of a revert. The first tab precomputes ten warp
 * results on a worker thread through two Warper objects into ImageData.grow, and onProgressChanged
 * pastes one of them per 10-step bucket; the second and third tabs call the native warpPhotoFromC
 * when the thumb is released. Worker jobs are picked by workNum and post their UI work back
 * through a Handler, and updateGUI must run before any marker touch or OK press, since it fills
 * rect and the pixel arrays.
 */
package com.app.bikini.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.common.GrowData;
import com.app.bikini.common.ImageData;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.utils.Warper;

/**
 * Acts as its own click and seek-bar listener: onClick tells the buttons apart by view id, and the
 * three seek-bar callbacks drive the previews. The fields hold the views, the two bitmaps, the
 * pixel arrays and the state that the nested touch listeners share.
 */
public class Top extends Activity implements OnClickListener,
		OnSeekBarChangeListener {

	/**
	 * The three tab buttons; the one pressed decides currentTap, m_iWarperType and initValue in
	 * onClick.
	 */
	private Button btn1;
	private Button btn2;
	private Button btn3;
	/**
	 * Compare button: while held it shows the untouched oriBmp in place of the edited picture.
	 */
	private Button ab;
	/**
	 * Confirms marker placement and switches from marker mode to seek-bar mode.
	 */
	private Button okBtn;
	/**
	 * Starts the save job (workNum 1), after which the screen leaves through onBackPressed.
	 */
	private Button done;
	/**
	 * Toggles linkStatus, which ties the left marker's size to the right one's.
	 */
	private Button link;
	/**
	 * Shows the seek value as a percentage while the thumb is being dragged.
	 */
	private TextView percent;
	private TextView title;
	private Button back;

	/**
	 * Two movable markers on the first tab. Their margins relative to iv give the two warp centres
	 * and their widths give the brush sizes.
	 */
	private RelativeLayout right;
	private RelativeLayout left;

	/**
	 * Resize handles pinned near the bottom corners of left and right; new_line_btn sits at the
	 * bottom-right corner of new_line.
	 */
	private Button left_btn;
	private Button right_btn;
	private Button new_line_btn;

	/**
	 * Centre and end pieces of the horizontal bar used on the second and third tabs; resizing the
	 * bar resizes these pieces.
	 */
	private LinearLayout new_line_center;
	private LinearLayout new_line_right;
	private LinearLayout new_line_left;

	/**
	 * The bar itself; its position and the widths of its end pieces give the two warp points in
	 * onStopTrackingTouch.
	 */
	private LinearLayout new_line;
	private ImageView iv_new_line_right;
	private ImageView iv_new_line_left;

	/**
	 * iv shows mBmp, the bitmap being edited; oiv shows oriBmp, a second decode of the same file
	 * that is never edited.
	 */
	private ImageView iv;
	private ImageView oiv;
	private Bitmap mBmp;
	private Bitmap oriBmp;

	/**
	 * Backgrounds of the three tabs; the selected one is set white and the others grey.
	 */
	private LinearLayout li1;
	private LinearLayout li2;
	private LinearLayout li3;

	/**
	 * The value "no" means the help dialog is built in onCreate and shown by updateView; any other
	 * value skips both.
	 */
	private String preValue;
	private HelpDialog help;

	/**
	 * True while the seek bar is showing; onBackPressed then reverts to the baseline and returns
	 * to marker mode instead of leaving.
	 */
	private boolean okStatus = false;
	/**
	 * When true, dragging the right resize handle also resizes the left marker, and the left
	 * handle is hidden.
	 */
	private boolean linkStatus = false;

	private SeekBar seekBar;

	/**
	 * Selects the worker job: 0 places the controls and shows help, 1 saves and leaves, 2 builds
	 * the grow table. It must be set before backgroundProcessing, because the thread reads it when
	 * it runs.
	 */
	private int workNum;

	private Context con;

	private CustomDialog custom;
	private CustomBackDialog customBackDlg;

	/**
	 * Last raw touch point, shared by every marker and handle listener. Each ACTION_DOWN resets
	 * it; the drag listeners advance it with each accepted step, while the resize handles leave it
	 * at the down point.
	 */
	float oriX = 0;
	float oriY = 0;

	/**
	 * Ids of the current native warpers, -1 until one is created; updateGUI releases them only
	 * when they are not negative.
	 */
	private int m_iWarperId = -1;
	private int m_iWarperId2 = -1;
	/**
	 * 1 on the first tab (precomputed table, with 30 as the neutral seek value), 0 on the second
	 * and third (warp on release, with 0 as neutral).
	 */
	private int m_iWarperType = 1;
	/**
	 * Brush sizes in bitmap pixels for the right and left centres, recomputed from the marker
	 * widths on each OK press.
	 */
	private int rbrushSize = 20;
	private int lbrushSize = 20;
	/**
	 * Bucket width for seek progress; progress is floored to a multiple of it before it is used.
	 */
	private int interval = 10;

	/**
	 * Seek value that means no change: 30 on the first tab, 0 on the others. The percent label is
	 * shown relative to it.
	 */
	private float initValue = 30;

	/**
	 * Index of the active tab: 0, 1 or 2.
	 */
	private int currentTap = 0;

	/**
	 * Seek bar thumbs scaled in onCreate's pre-draw pass: thumd_bnd is set while tracking, and
	 * thumd_bn when tracking stops.
	 */
	private Drawable thumd_bn;
	private Drawable thumd_bnd;

	/**
	 * Bitmap placement inside iv from ImageUtil: [0] and [1] are offsets added to iv's margins,
	 * and [2] and [3] are the drawn width and height. It is filled by updateGUI, and every marker
	 * bound and the screen-to-bitmap scale read it.
	 */
	int[] rect;
	/**
	 * Warp centres of the right and left markers in bitmap pixels, set when the grow table is
	 * built.
	 */
	int[] rpoint;
	int[] lpoint;
	/**
	 * Cache file the picture is read from; the save job writes to the same path, and the path is
	 * handed to MainPage.
	 */
	private String imagePath;

	/**
	 * image holds the current ARGB pixels and oriImage a copy of the baseline used to revert.
	 * rgbImage is the baseline packed as three channel values per pixel plus one zero at the end
	 * of each row, so a row spans width*3+1 entries.
	 */
	public int[] image;
	public int[] oriImage;
	public int[] rgbImage;

	/**
	 * One warper per marker, so the right and left results are built independently.
	 */
	private Warper warper;
	private Warper warper2;

	/**
	 * Set by OK; while it is set and realBack is not, leaving shows customBackDlg instead of
	 * returning.
	 */
	private boolean isModified = false;
	/**
	 * Set after the save job finishes, so the following onBackPressed skips the back dialog.
	 */
	private boolean realBack = false;

	/**
	 * Created with the activity on the main thread, so runnables posted to it from the worker
	 * thread run on the UI thread.
	 */
	private Handler handler = new Handler();

	/**
	 * Runs on the worker thread started by backgroundProcessing.
	 */
	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};

	/**
	 * Posted to handler so that updateGUI touches views on the UI thread.
	 */
	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			updateGUI();
		}
	};

	/**
	 * Posted just before doUpdateGUI, so the help dialog appears before the controls are placed.
	 */
	private Runnable doUpdateView = new Runnable() {
		public void run() {
			updateView();
		}
	};

	/**
	 * Posted after the save job has written the file.
	 */
	private Runnable doUpdateView2 = new Runnable() {
		public void run() {
			updateView2();
		}
	};

	/**
	 * Posted after the grow table is complete.
	 */
	private Runnable doUpdateView3 = new Runnable() {
		public void run() {
			updateView3();
		}
	};

	static {
		// Loads the native library behind initArray and warpPhotoFromC; static initialisation runs
		// before onCreate, which calls initArray.
		System.loadLibrary("Hello2");
	}

	/**
	 * Each call starts a new thread named Background; the job is chosen from workNum when that
	 * thread runs.
	 */
	private void backgroundProcessing() {
		Thread thread = new Thread(null, doBackgroundThreadProcessing,
				"Background");
		thread.start();
	}

	/**
	 * Dispatches on workNum. Job 0 does no work here and only posts updateView and then updateGUI,
	 * which run on the UI thread in that order. Job 1 writes mBmp out twice and posts updateView2.
	 * Job 2 rebuilds ImageData.grow and posts updateView3.
	 */
	private void backgroundThreadProcessing() {
		if (workNum == 0) {
			handler.post(doUpdateView);
			handler.post(doUpdateGUI);
		} else if (workNum == 1) {
			// Saves through ImageUtil, then writes imagedata.png to the cache directory, the path
			// onCreate reads and MainPage receives.
			ImageUtil.saveTempImage(mBmp);
			ImageUtil.SaveBitmapToFileCache(mBmp, con.getCacheDir().toString(),
					"/imagedata.png");
			handler.post(doUpdateView2);

		} else if (workNum == 2) {
			// Clears the table so the new entries land at indexes 0 to 9 in build order.
			ImageData.grow.clear();
			RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
					.getLayoutParams();
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) right
					.getLayoutParams();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left
					.getLayoutParams();

			// Marker centres in iv coordinates: the margin offset from iv plus half the marker
			// size, with rx shifted 15 px left, lx 15 px right and both 15 px up. Example:
			// rp.leftMargin 300, ivm.leftMargin 0 and rp.width 100 give rx = 300 + 50 - 15 = 335.
			int rx = rp.leftMargin - ivm.leftMargin + rp.width / 2 - 15;
			int ry = rp.topMargin - ivm.topMargin + rp.height / 2 - 15;
			int lx = lp.leftMargin - ivm.leftMargin + lp.width / 2 + 15;
			int ly = lp.topMargin - ivm.topMargin + lp.height / 2 - 15;

			// Maps the iv coordinates to bitmap pixels; index 0 is x and index 1 is y.
			rpoint = ImageUtil.bmgPosToImgPos(iv, rx, ry);
			lpoint = ImageUtil.bmgPosToImgPos(iv, lx, ly);
			int i, j;

			// Builds grow entries 0 to 6. Each one starts a fresh warper from rgbImage in WarperGrow
			// at the same point, so entries do not build on each other. Entry i gets i+2
			// UpdateWarp calls (i+1 in the loop plus one after it). onProgressChanged maps buckets
			// 40 to 100 onto these indexes, so the order matters.
			for (i = 0; i < 7; i++) {
				GrowData temp = new GrowData();
				// The row stride width*3+1 and the 3 channels match the rgbImage packing done in
				// updateGUI and on each tab switch.
				m_iWarperId = warper.CreateWarper(mBmp.getWidth(),
						mBmp.getHeight(),
						mBmp.getWidth() * 3 + 1, 3, rgbImage);
				warper.BeginWarp(m_iWarperId, rpoint[0], rpoint[1], rbrushSize,
						Warper.WarperGrow);
				for (j = 0; j <= i; j++) {
					warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				}
				warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				// EndWarp's array ends with five values, read here as x, y, width, height and s.
				// drawImage takes them as the patch position, size and scale, and reads the
				// leading width*height triples as the patch pixels.
				temp.imageDataR = warper.EndWarp(m_iWarperId);
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];

				// Released before the next entry, so each warper id is used for one entry only.
				warper.ReleaseWarper(m_iWarperId);

				// Same steps for the left marker, using warper2, lpoint and lbrushSize.
				m_iWarperId2 = warper2.CreateWarper(mBmp.getWidth(),
						mBmp.getHeight(),
						mBmp.getWidth() * 3 + 1, 3, rgbImage);
				warper2.BeginWarp(m_iWarperId2, lpoint[0], lpoint[1],
						lbrushSize, Warper.WarperGrow);
				for (j = 0; j <= i; j++) {
					warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				}
				warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				temp.imageDataL = warper2.EndWarp(m_iWarperId2);
				temp.xl = temp.imageDataL[temp.imageDataL.length - 5];
				temp.yl = temp.imageDataL[temp.imageDataL.length - 4];
				temp.wl = temp.imageDataL[temp.imageDataL.length - 3];
				temp.hl = temp.imageDataL[temp.imageDataL.length - 2];
				temp.sl = temp.imageDataL[temp.imageDataL.length - 1];

				warper2.ReleaseWarper(m_iWarperId2);

				ImageData.grow.add(temp);
			}
			// Entries 7 to 9 use WarperShrink with 2, 3 and 4 UpdateWarp calls; buckets 20, 10 and 0
			// read them.
			for (i = 0; i < 3; i++) {
				GrowData temp = new GrowData();
				m_iWarperId = warper.CreateWarper(mBmp.getWidth(),
						mBmp.getHeight(),
						mBmp.getWidth() * 3 + 1, 3, rgbImage);
				warper.BeginWarp(m_iWarperId, rpoint[0], rpoint[1], rbrushSize,
						Warper.WarperShrink);
				for (j = 0; j <= i; j++) {
					warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				}
				warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				temp.imageDataR = warper.EndWarp(m_iWarperId);
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];

				warper.ReleaseWarper(m_iWarperId);

				m_iWarperId2 = warper2.CreateWarper(mBmp.getWidth(),
						mBmp.getHeight(),
						mBmp.getWidth() * 3 + 1, 3, rgbImage);
				warper2.BeginWarp(m_iWarperId2, lpoint[0], lpoint[1],
						lbrushSize, Warper.WarperShrink);
				for (j = 0; j <= i; j++) {
					warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				}
				warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				temp.imageDataL = warper2.EndWarp(m_iWarperId2);
				temp.xl = temp.imageDataL[temp.imageDataL.length - 5];
				temp.yl = temp.imageDataL[temp.imageDataL.length - 4];
				temp.wl = temp.imageDataL[temp.imageDataL.length - 3];
				temp.hl = temp.imageDataL[temp.imageDataL.length - 2];
				temp.sl = temp.imageDataL[temp.imageDataL.length - 1];

				warper2.ReleaseWarper(m_iWarperId2);

				ImageData.grow.add(temp);
			}

			// The table is complete before updateView3 dismisses the dialog.
			handler.post(doUpdateView3);
		}
	}

	/**
	 * First UI pass after loading: places the markers, the bar and their handles over the drawn
	 * bitmap, then captures mBmp into image, oriImage and rgbImage. It runs through the handler
	 * after updateView, and rect and rgbImage stay null until it has run.
	 */
	private void updateGUI() {
		// Closes the progress dialog that onCreate showed before starting job 0.
		custom.dismiss();

		rect = ImageUtil.getBitmapPositionInsideImageView(iv);

		// Splits the drawn bitmap into quarters across and thirds down. Example: rect [0, 100,
		// 800, 600] at density 2 gives divX 200, divY 200, px 20 and px2 50, so left goes to (220,
		// 300) and right to (450, 300).
		int divX = rect[2] / 4;
		int divY = rect[3] / 3;

		ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
				left.getLayoutParams());

		int px = (int) (10 * con.getResources().getDisplayMetrics().density);
		int px2 = (int) (25 * con.getResources().getDisplayMetrics().density);

		marginParams1.setMargins(rect[0] + divX + px, rect[1] + divY, 0, 0);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
				marginParams1);
		left.setLayoutParams(layoutParams1);

		ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
				right.getLayoutParams());
		marginParams2.setMargins(rect[0] + divX * 2 + px2, rect[1] + divY, 0, 0);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
				marginParams2);
		right.setLayoutParams(layoutParams2);

		// Centres new_line on the drawn bitmap, offset by half of new_line_btn's size.
		divX = rect[2] / 2;
		divY = rect[3] / 2;

		ViewGroup.MarginLayoutParams marginParams11 = new ViewGroup.MarginLayoutParams(
				new_line.getLayoutParams());
		marginParams11.setMargins(rect[0] + divX - new_line.getWidth() / 2
				+ new_line_btn.getWidth() / 2 , rect[1] + divY
				- new_line.getHeight() / 2 + new_line_btn.getHeight() / 2, 0, 0);
		RelativeLayout.LayoutParams layoutParams11 = new RelativeLayout.LayoutParams(
				marginParams11);
		new_line.setLayoutParams(layoutParams11);

		right.setVisibility(View.VISIBLE);
		left.setVisibility(View.VISIBLE);
		right_btn.setVisibility(View.VISIBLE);

		ViewGroup.MarginLayoutParams marginParams12 = new ViewGroup.MarginLayoutParams(
				right_btn.getLayoutParams());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right
				.getLayoutParams();

		int dpto = (int) (15 * con.getResources().getDisplayMetrics().density);

		// Pins right_btn inside the bottom-right corner of right: 15dp plus 10 px back from the
		// corner, minus an eighth of the width. Example: width 160, leftMargin 450 and density 2
		// give 160 + 450 - 30 - 10 - 20 = 550. The drag and resize listeners repeat this formula.
		int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
		int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

		marginParams12.setMargins(marginX, marginY, 0, 0);
		RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams(
				marginParams12);
		right_btn.setLayoutParams(layoutParams12);

		left_btn.setVisibility(View.VISIBLE);
		ViewGroup.MarginLayoutParams marginParams13 = new ViewGroup.MarginLayoutParams(
				left_btn.getLayoutParams());
		RelativeLayout.LayoutParams lp1 = (RelativeLayout.LayoutParams) left
				.getLayoutParams();
		// Mirrors the right handle onto left's bottom-left corner; here the eighth of the width is
		// added instead of subtracted.
		marginX = lp1.leftMargin - dpto - 10 + lp1.width/8;
		marginY = lp1.height + lp1.topMargin - dpto - 10 - lp1.width/8;

		marginParams13.setMargins(marginX, marginY, 0, 0);
		RelativeLayout.LayoutParams layoutParams13 = new RelativeLayout.LayoutParams(
				marginParams13);
		left_btn.setLayoutParams(layoutParams13);

		ViewGroup.MarginLayoutParams marginParams14 = new ViewGroup.MarginLayoutParams(
				new_line_btn.getLayoutParams());
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) new_line
				.getLayoutParams();

		// new_line_btn sits 10 px in from new_line's bottom-right corner; the bar's listeners keep
		// this offset.
		marginX = new_line.getWidth() + lp2.leftMargin - 10;
		marginY = new_line.getHeight() + lp2.topMargin - 10;

		marginParams14.setMargins(marginX, marginY, 0, 0);
		RelativeLayout.LayoutParams layoutParams14 = new RelativeLayout.LayoutParams(
				marginParams14);
		new_line_btn.setLayoutParams(layoutParams14);

		// Baseline capture: image gets mBmp's ARGB pixels, and oriImage gets a copy that bucket 30
		// and onBackPressed use to revert.
		image = new int[mBmp.getWidth() * mBmp.getHeight()];
		oriImage = new int[mBmp.getWidth() * mBmp.getHeight()];

		mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight());
		for (int i = 0; i < oriImage.length; i++) {
			oriImage[i] = image[i];
		}

		// A new array starts zeroed, so the zero after the last row, which the loop never writes,
		// is already in place.
		rgbImage = new int[(mBmp.getWidth() * 3 + 1) * mBmp.getHeight()];
		int j = 0;
		int wc = 0;
		// Packs each pixel as blue, green and red (low byte first) and writes a 0 after each full
		// row; i-- makes the loop revisit the pixel that was due when the pad was written.
		// Example, width 2: pixels 0 and 1 fill entries 0 to 5, the pad goes to entry 6, and pixel
		// 2 starts at entry 7.
		for (int i = 0; i < image.length; i++) {
			if (wc == mBmp.getWidth()) {
				wc = 0;
				rgbImage[j] = 0;
				j++;
				i--;
			} else {
				rgbImage[j] = (image[i] & 0xFF);
				rgbImage[j + 1] = (image[i] & 0xFF00) >> 8;
				rgbImage[j + 2] = (image[i] & 0xFF0000) >> 16;
				j = j + 3;
				wc++;
			}
		}

		// Releases any warper ids left over; on the first run both are -1 and nothing is released.
		if (m_iWarperId >= 0) {
			warper.ReleaseWarper(m_iWarperId);
		}
		if (m_iWarperId2 >= 0) {
			warper2.ReleaseWarper(m_iWarperId2);
		}
	}

	/**
	 * Shows help only in the case where onCreate built it, so help is not null here.
	 */
	private void updateView() {
		if (preValue.equals("no")) {
			help.show();
		}
	}

	/**
	 * Runs after saving. realBack, together with okStatus already cleared by the done button,
	 * sends onBackPressed down its leaving branch without the back dialog.
	 */
	private void updateView2() {
		custom.dismiss();
		realBack = true;
		onBackPressed();
	}

	/**
	 * Shows mBmp once the grow table is ready; no table entry is drawn until the seek bar moves.
	 */
	private void updateView3() {
		custom.dismiss();
		iv.setImageBitmap(mBmp);
	}

	/**
	 * Builds the screen, loads the cached picture into two bitmaps and starts job 0. Touching a
	 * marker and pressing OK both depend on updateGUI having run from that job.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_top);

		// Native set-up; the returned value is not used.
		initArray();

		con = this;
		custom = new CustomDialog(this);

		// help2 from mPref decides whether help shows, but help shows anyway when mPref2 holds
		// "yes" under help. onBackPressed stores "ok" under help2 when leaving.
		preValue = Common.mPref.getString("help2", "no");

		String temp = Common.mPref2.getString("help", "no");
		if (temp.equals("yes")) {
			preValue = "no";
		}
		if (preValue.equals("no")) {
			help = new HelpDialog(this, R.layout.help_top);
		}

		// Same path the save job writes; it is decoded below into both mBmp and oriBmp.
		imagePath = getCacheDir().toString() + "/imagedata.png";
		customBackDlg = new CustomBackDialog(this, 2, imagePath);

		iv = (ImageView) findViewById(R.id.imageView2);
		oiv = (ImageView) findViewById(R.id.originalimg);

		warper = new Warper();
		warper2 = new Warper();

		seekBar = (SeekBar) findViewById(R.id.seekBar1);

		// Progress is set before the listener is attached, so this first value does not reach
		// onProgressChanged before the pixel arrays exist.
		seekBar.setProgress((int) initValue);
		seekBar.setOnSeekBarChangeListener(this);
		seekBar.setMax(100);

		percent = (TextView) findViewById(R.id.percent);

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		// Runs once before the first draw, when the seek bar has a measured height. Both thumb
		// images are scaled to a square 1.5 times that height, so 40 px gives 60 by 60. The casts
		// expect both drawables to be bitmap drawables.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			public boolean onPreDraw() {
				Resources res = getResources();
				Drawable thumb = res.getDrawable(R.drawable.scale_bn);
				int h = (int) (seekBar.getMeasuredHeight() * 1.5);
				int w = h;

				Bitmap bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				Drawable newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
						newThumb.getIntrinsicHeight());

				thumd_bn = newThumb;

				res = getResources();
				thumb = res.getDrawable(R.drawable.scale_bnd);
				h = (int) (seekBar.getMeasuredHeight() * 1.5);
				w = h;

				bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				Drawable newThumb2 = new BitmapDrawable(res, bmpScaled);
				newThumb2.setBounds(0, 0, newThumb2.getIntrinsicWidth(),
						newThumb2.getIntrinsicHeight());

				thumd_bnd = newThumb2;

				// start with the normal (not pressed) thumb
				seekBar.setThumb(newThumb);

				// Removing the listener after one pass keeps the scaling from repeating on every
				// frame.
				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});

		title = (TextView) findViewById(R.id.title);
		title.setText(getString(R.string.title_top1));

		btn1 = (Button) findViewById(R.id.button1);
		btn2 = (Button) findViewById(R.id.button2);
		btn3 = (Button) findViewById(R.id.button3);
		link = (Button) findViewById(R.id.link);
		okBtn = (Button) findViewById(R.id.button1_seek);
		done = (Button) findViewById(R.id.done);

		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		okBtn.setOnClickListener(this);
		done.setOnClickListener(this);
		link.setOnClickListener(this);

		// Opens on the first tab, which matches the initial currentTap 0, m_iWarperType 1 and
		// initValue 30.
		btn1.setSelected(true);
		btn2.setSelected(false);
		btn3.setSelected(false);

		li1 = (LinearLayout) findViewById(R.id.button1_lia);
		li2 = (LinearLayout) findViewById(R.id.button2_lia);
		li3 = (LinearLayout) findViewById(R.id.button3_lia);

		ab = (Button) findViewById(R.id.ab);
		// Starts dimmed and disabled; onProgressChanged enables it. A view's touch listener is not
		// called while the view is disabled, so the compare swap below does nothing until then.
		setAlpha(ab, 0.5f);
		ab.setEnabled(false);
		ab.setOnClickListener(this);

		ab.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Down hides the edited picture and shows the original, up swaps back; returning
				// true consumes the whole gesture.
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					iv.setVisibility(View.INVISIBLE);
					oiv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP:
					iv.setVisibility(View.VISIBLE);
					oiv.setVisibility(View.INVISIBLE);
					break;
				}
				return true;
			}

		});

		right = (RelativeLayout) findViewById(R.id.right_img);
		left = (RelativeLayout) findViewById(R.id.left_img);
		new_line = (LinearLayout) findViewById(R.id.new_line);
		new_line_center = (LinearLayout) findViewById(R.id.new_line_center);
		iv_new_line_right = (ImageView) findViewById(R.id.iv_new_line_right);
		iv_new_line_left = (ImageView) findViewById(R.id.iv_new_line_left);
		right_btn = (Button) findViewById(R.id.btn_right);
		left_btn = (Button) findViewById(R.id.btn_left);
		new_line_btn = (Button) findViewById(R.id.new_line_btn);
		new_line_left = (LinearLayout) findViewById(R.id.new_line_left);
		new_line_right = (LinearLayout) findViewById(R.id.new_line_right);

		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		// Drags the right marker along with its resize handle. Each MOVE adds the finger's travel
		// since the last accepted point to the margins, within the drawn bitmap plus 10dp to the
		// right and 15dp below; if only one axis fits, only that axis moves.
		right.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Start point for the drag deltas below.
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currX = event.getRawX();
					float currY = event.getRawY();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							right.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							right_btn.getLayoutParams());

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right
							.getLayoutParams();

					int oriMar_x = lp.leftMargin;
					int oriMar_y = lp.topMargin;

					RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
							.getLayoutParams();

					int marginRightX = (int) (10 * con.getResources()
							.getDisplayMetrics().density);
					int marginRightY = (int) (15 * con.getResources()
							.getDisplayMetrics().density);

					// Both axes inside the bounds. Example: rect [0, 100, 800, 600], iv margins 0,
					// a 160 by 160 marker and density 2 let leftMargin run from 0 to 660 and
					// topMargin from 100 to 570.
					if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0]
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - lp.width + marginRightX
							&& oriMar_y + (currY - oriY) >= ivm.topMargin
									+ rect[1]
							&& oriMar_y + (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - lp.height + marginRightY) {
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)),
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						// The reference point advances only when a move is applied; after a
						// blocked move the next delta is still measured from the last accepted
						// point.
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
						int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0]
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - lp.width + marginRightX) {
						// Only x fits: move horizontally and keep the top margin.
						lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)), lp.topMargin,
								0, 0);
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
						int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_y + (currY - oriY) >= ivm.topMargin
							+ rect[1]
							&& oriMar_y
									+ (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - lp.height + marginRightY) {
						// Only y fits: move vertically and keep the left margin. If neither axis
						// fits, nothing changes.
						lp = (RelativeLayout.LayoutParams) right.getLayoutParams();
						marginParams1.setMargins(lp.leftMargin,
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
						int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					}

					break;
				}
				// Consuming ACTION_DOWN is what makes the later MOVE events of the gesture arrive
				// here.
				return true;
			}
		});

		// Resizes the right marker by vertical drag. The distance from the DOWN point, clamped to
		// ±7, is added to width and height on each MOVE, since oriY is not advanced; holding the
		// finger 30 px below the start grows the marker by 7 px per event.
		right_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					right_btn.setBackgroundResource(R.drawable.right_size_bnd);
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currY = event.getRawY();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							right.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							right_btn.getLayoutParams());

					// Clamps the change to ±7 per MOVE event.
					int sizeY = (int) (currY - oriY);
					if (sizeY >= 7) {
						sizeY = 7;
					} else if(sizeY <= -7){
						sizeY = -7;
					}
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) right
							.getLayoutParams();

					int px = (int) (50 * con.getResources()
							.getDisplayMetrics().density);
					// The size must stay at least 50dp and below the shorter side of the drawn
					// bitmap. Example: density 2 and rect 800 by 600 allow widths from 100 to 599.
					if (marginParams1.width + sizeY >= px
							&& marginParams1.width + sizeY < Math.min(rect[2],rect[3])) {
						marginParams1.width += sizeY;
						marginParams1.height += sizeY;

						RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
								.getLayoutParams();

						int marginRightX = (int) (5 * con.getResources()
								.getDisplayMetrics().density);
						int marginRightY = (int) (10 * con.getResources()
								.getDisplayMetrics().density);

						// Growth is applied only if the margins shifted by sizeY stay within the
						// bounds; shrinking is applied even outside them, in the branch below.
						if (lp.leftMargin - sizeY >= ivm.leftMargin
								+ rect[0]
								&& lp.leftMargin - sizeY <= ivm.leftMargin
										+ rect[0] + rect[2] - lp.width + marginRightX
								&& lp.topMargin - sizeY >= ivm.topMargin
										+ rect[1]
								&& lp.topMargin - sizeY <= ivm.topMargin
										+ rect[1] + rect[3] - lp.height + marginRightY) {
							// Margins move back by half the change so the centre stays put, up to
							// integer division: +7 shifts them by 3.
							marginParams1.setMargins(lp.leftMargin - sizeY / 2,
									lp.topMargin - sizeY / 2, 0, 0);

							int dpto = (int) (15 * con.getResources()
									.getDisplayMetrics().density);

							int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
							int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							right.setLayoutParams(layoutParams1);
							right_btn.setLayoutParams(layoutParams2);
						} else if (sizeY < 0) {
							marginParams1.setMargins(lp.leftMargin - sizeY / 2,
									lp.topMargin - sizeY / 2, 0, 0);

							int dpto = (int) (15 * con.getResources()
									.getDisplayMetrics().density);

							int marginX = lp.width + lp.leftMargin - dpto - 10 - lp.width/8;
							int marginY = lp.height + lp.topMargin - dpto - 10 - lp.width/8;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							right.setLayoutParams(layoutParams1);
							right_btn.setLayoutParams(layoutParams2);
						}
					}

					// When linked, the same sizeY is applied to left, checked against its own
					// bounds given here in raw pixels.
					if (linkStatus) {
						marginParams1 = new ViewGroup.MarginLayoutParams(
								left.getLayoutParams());
						marginParams2 = new ViewGroup.MarginLayoutParams(
								left_btn.getLayoutParams());
						lp = (RelativeLayout.LayoutParams) left.getLayoutParams();

						px = (int) (50 * con.getResources().getDisplayMetrics().density);
						if (marginParams1.width + sizeY >= px
								&& marginParams1.width + sizeY < Math.min(rect[2],rect[3])) {
							marginParams1.width += sizeY;
							marginParams1.height += sizeY;

							RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
									.getLayoutParams();

							if (lp.leftMargin - sizeY >= ivm.leftMargin
									+ rect[0] - 30
									&& lp.leftMargin - sizeY <= ivm.leftMargin
											+ rect[0] + rect[2] - lp.width - 10
									&& lp.topMargin - sizeY >= ivm.topMargin
											+ rect[1]
									&& lp.topMargin - sizeY <= ivm.topMargin
											+ rect[1] + rect[3] - lp.height + 25) {
								marginParams1.setMargins(lp.leftMargin - sizeY
										/ 2, lp.topMargin - sizeY / 2, 0, 0);

								int dpto = (int) (15 * con.getResources()
										.getDisplayMetrics().density);

								// Left handle formula, as in updateGUI.
								int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
								int marginY = lp.topMargin + lp.height - dpto
										- 10 - lp.width/8;

								marginParams2.setMargins(marginX, marginY, 0, 0);
								RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
										marginParams1);
								RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
										marginParams2);
								left.setLayoutParams(layoutParams1);
								left_btn.setLayoutParams(layoutParams2);
							} else if (sizeY < 0) {
								marginParams1.setMargins(lp.leftMargin - sizeY
										/ 2, lp.topMargin - sizeY / 2, 0, 0);

								int dpto = (int) (15 * con.getResources()
										.getDisplayMetrics().density);

								int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
								int marginY = lp.topMargin + lp.height - dpto
										- 10 - lp.width/8;

								marginParams2.setMargins(marginX, marginY, 0, 0);
								RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
										marginParams1);
								RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
										marginParams2);
								left.setLayoutParams(layoutParams1);
								left_btn.setLayoutParams(layoutParams2);
							}
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					right_btn.setBackgroundResource(R.drawable.right_size_bn);
					break;
				}
				return true;
			}
		});

		// Drags the left marker like the right one, with its own slack: the left edge may go 11dp
		// past the bitmap's left side, the right limit is 5dp inside, and 14dp is allowed below.
		left.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currX = event.getRawX();
					float currY = event.getRawY();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							left.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							left_btn.getLayoutParams());

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left
							.getLayoutParams();

					int oriMar_x = lp.leftMargin;
					int oriMar_y = lp.topMargin;

					RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
							.getLayoutParams();

					int marginRightX = (int) (5 * con.getResources()
							.getDisplayMetrics().density);
					int marginRightX2 = (int) (11 * con.getResources()
							.getDisplayMetrics().density);
					int marginRightY = (int) (14 * con.getResources()
							.getDisplayMetrics().density);

					if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0] - marginRightX2
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - lp.width - marginRightX
							&& oriMar_y + (currY - oriY) >= ivm.topMargin
									+ rect[1]
							&& oriMar_y + (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - lp.height + marginRightY) {
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)),
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
						int marginY = lp.topMargin + lp.height - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						left.setLayoutParams(layoutParams1);
						left_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0] - marginRightX2
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - lp.width - marginRightX) {
						lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)), lp.topMargin,
								0, 0);
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
						int marginY = lp.topMargin + lp.height - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						left.setLayoutParams(layoutParams1);
						left_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_y + (currY - oriY) >= ivm.topMargin
							+ rect[1]
							&& oriMar_y
									+ (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - lp.height + marginRightY) {
						lp = (RelativeLayout.LayoutParams) left.getLayoutParams();
						marginParams1.setMargins(lp.leftMargin,
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						oriX = currX;
						oriY = currY;

						int dpto = (int) (15 * con.getResources()
								.getDisplayMetrics().density);

						int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
						int marginY = lp.topMargin + lp.height - dpto - 10 - lp.width/8;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						left.setLayoutParams(layoutParams1);
						left_btn.setLayoutParams(layoutParams2);
					}

					break;
				}
				return true;
			}
		});

		// Resizes the left marker the way right_btn resizes the right one, but never changes the
		// right marker.
		left_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					left_btn.setBackgroundResource(R.drawable.left_size_bnd);
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currY = event.getRawY();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							left.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							left_btn.getLayoutParams());

					// Same ±7 clamp on the vertical distance from the DOWN point.
					int sizeY = (int) (currY - oriY);
					if (sizeY >= 7) {
						sizeY = 7;
					} else if(sizeY <= -7){
						sizeY = -7;
					}
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left
							.getLayoutParams();

					int px = (int) (50 * con.getResources()
							.getDisplayMetrics().density);
					if (marginParams1.width + sizeY >= px
							&& marginParams1.width + sizeY < Math.min(rect[2],rect[3])) {
						marginParams1.width += sizeY;
						marginParams1.height += sizeY;

						RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
								.getLayoutParams();

						int marginRightX = (int) (10 * con.getResources()
								.getDisplayMetrics().density);
						int marginRightX2 = (int) (11 * con.getResources()
								.getDisplayMetrics().density);

						// Bounds for left: 30 px slack on the left, 10dp inside on the right and
						// 11dp below.
						if (lp.leftMargin - sizeY >= ivm.leftMargin
								+ rect[0] - 30
								&& lp.leftMargin - sizeY <= ivm.leftMargin
										+ rect[0] + rect[2] - lp.width - marginRightX
								&& lp.topMargin - sizeY >= ivm.topMargin
										+ rect[1]
								&& lp.topMargin - sizeY <= ivm.topMargin
										+ rect[1] + rect[3] - lp.height + marginRightX2) {
							marginParams1.setMargins(lp.leftMargin - sizeY / 2,
									lp.topMargin - sizeY / 2, 0, 0);

							int dpto = (int) (15 * con.getResources()
									.getDisplayMetrics().density);

							int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
							int marginY = lp.topMargin + lp.height - dpto - 10 - lp.width/8;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							left.setLayoutParams(layoutParams1);
							left_btn.setLayoutParams(layoutParams2);
						} else if (sizeY < 0) {
							marginParams1.setMargins(lp.leftMargin - sizeY / 2,
									lp.topMargin - sizeY / 2, 0, 0);

							int dpto = (int) (15 * con.getResources()
									.getDisplayMetrics().density);

							int marginX = lp.leftMargin - dpto - 10 + lp.width/8;
							int marginY = lp.topMargin + lp.height - dpto - 10 - lp.width/8;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							left.setLayoutParams(layoutParams1);
							left_btn.setLayoutParams(layoutParams2);
						}
					}

					break;
				case MotionEvent.ACTION_UP:
					left_btn.setBackgroundResource(R.drawable.left_size_bn);
					break;
				}
				return true;
			}
		});

		// Drags the bar within the drawn bitmap, with the same per-axis fallback as the markers.
		new_line.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currX = event.getRawX();
					float currY = event.getRawY();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							new_line.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							new_line_btn.getLayoutParams());

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) new_line
							.getLayoutParams();

					int oriMar_x = lp.leftMargin;
					int oriMar_y = lp.topMargin;

					RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
							.getLayoutParams();

					// No slack here: the limits subtract the bar's current width and height, so
					// the whole bar stays on the bitmap.
					if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0]
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - new_line.getWidth()
							&& oriMar_y + (currY - oriY) >= ivm.topMargin
									+ rect[1]
							&& oriMar_y + (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - new_line.getHeight()) {
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)),
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						oriX = currX;
						oriY = currY;

						int marginX = new_line.getWidth() + lp.leftMargin - 10;
						int marginY = new_line.getHeight() + lp.topMargin - 10;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						new_line.setLayoutParams(layoutParams1);
						new_line_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_x + (currX - oriX) >= ivm.leftMargin
							+ rect[0]
							&& oriMar_x
									+ (currX - oriX) <= ivm.leftMargin
									+ rect[0] + rect[2] - new_line.getWidth()) {
						lp = (RelativeLayout.LayoutParams) new_line
								.getLayoutParams();
						marginParams1.setMargins(
								(int) (oriMar_x + (currX - oriX)), lp.topMargin,
								0, 0);
						oriX = currX;
						oriY = currY;

						int marginX = new_line.getWidth() + lp.leftMargin - 10;
						int marginY = new_line.getHeight() + lp.topMargin - 10;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						new_line.setLayoutParams(layoutParams1);
						new_line_btn.setLayoutParams(layoutParams2);
					} else if (oriMar_y + (currY - oriY) >= ivm.topMargin
							+ rect[1]
							&& oriMar_y
									+ (currY - oriY) <= ivm.topMargin
									+ rect[1] + rect[3] - new_line.getHeight()) {
						lp = (RelativeLayout.LayoutParams) new_line
								.getLayoutParams();
						marginParams1.setMargins(lp.leftMargin,
								(int) (oriMar_y + (currY - oriY)), 0, 0);
						oriX = currX;
						oriY = currY;

						int marginX = new_line.getWidth() + lp.leftMargin - 10;
						int marginY = new_line.getHeight() + lp.topMargin - 10;

						marginParams2.setMargins(marginX, marginY, 0, 0);
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
								marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
								marginParams2);
						new_line.setLayoutParams(layoutParams1);
						new_line_btn.setLayoutParams(layoutParams2);
					}

					break;
				}
				return true;
			}
		});

		// Resizes the bar by horizontal drag, clamped to ±7 per MOVE from the DOWN point. The
		// centre piece widens by sizeX and all three pieces grow by sizeX/2 in height; the end
		// pieces' width follows from the right piece's new height.
		new_line_btn.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					new_line_btn.setBackgroundResource(R.drawable.size_bnd);
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:

					float currX = event.getRawX();

					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
							new_line.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
							new_line_btn.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams3 = new ViewGroup.MarginLayoutParams(
							new_line_center.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams4 = new ViewGroup.MarginLayoutParams(
							new_line_left.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams5 = new ViewGroup.MarginLayoutParams(
							new_line_right.getLayoutParams());

					// Same ±7 clamp, on the horizontal distance from the DOWN point.
					int sizeX = (int) (currX - oriX);
					if (sizeX >= 7) {
						sizeX = 7;
					} else if(sizeX <= -7){
						sizeX = -7;
					}

					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) new_line
							.getLayoutParams();

					int px = (int) (30 * con.getResources()
							.getDisplayMetrics().density);
					// The bar width must stay at least 30dp and below the drawn bitmap's width.
					if (new_line.getWidth() + sizeX >= px
							&& new_line.getWidth() + sizeX < rect[2]) {
						marginParams3.width = new_line_center.getWidth() + sizeX;
						marginParams3.height = new_line_center.getHeight()
								+ sizeX / 2;

						marginParams4.height = new_line_left.getHeight()
								+ sizeX / 2;
						marginParams5.height = new_line_right.getHeight()
								+ sizeX / 2;

						// Both end widths are derived from marginParams5.height, so the two end
						// pieces stay equal in width.
						marginParams4.width = (int) (marginParams5.height / 3.954545);
						marginParams5.width = (int) (marginParams5.height / 3.954545);

						RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams) iv
								.getLayoutParams();

						// Four cases. Fully inside: shift left by sizeX/2 and up by sizeX/2/2 to
						// keep the centre, which for sizeX 7 is 3 and 1. Shrinking: shift left
						// only. Only the upper x limit holds: keep the margins. Only the lower x
						// limit holds: shift left by sizeX+1. If none match, no view changes.
						if (lp.leftMargin - sizeX >= ivm.leftMargin
								+ rect[0]
								&& lp.leftMargin - sizeX <= ivm.leftMargin
										+ rect[0] + rect[2] - new_line.getWidth()
								&& lp.topMargin - sizeX / 2 >= ivm.topMargin
										+ rect[1]
								&& lp.topMargin - sizeX / 2 <= ivm.topMargin
										+ rect[1] + rect[3] - new_line.getHeight()) {
							marginParams1.setMargins(lp.leftMargin - sizeX / 2,
									lp.topMargin - sizeX / 2 / 2, 0, 0);

							int marginX = new_line.getWidth() + lp.leftMargin
									- 10;
							int marginY = new_line.getHeight() + lp.topMargin
									- 10;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
									marginParams3);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
									marginParams4);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
									marginParams5);
							new_line.setLayoutParams(layoutParams1);
							new_line_btn.setLayoutParams(layoutParams2);
							new_line_center.setLayoutParams(layoutParams3);
							new_line_left.setLayoutParams(layoutParams4);
							new_line_right.setLayoutParams(layoutParams5);
						} else if (sizeX < 0) {
							marginParams1.setMargins(lp.leftMargin - sizeX / 2,
									lp.topMargin, 0, 0);

							int marginX = new_line.getWidth() + lp.leftMargin
									- 10;
							int marginY = new_line.getHeight() + lp.topMargin
									- 10;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
									marginParams3);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
									marginParams4);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
									marginParams5);
							new_line.setLayoutParams(layoutParams1);
							new_line_btn.setLayoutParams(layoutParams2);
							new_line_center.setLayoutParams(layoutParams3);
							new_line_left.setLayoutParams(layoutParams4);
							new_line_right.setLayoutParams(layoutParams5);
						} else if (lp.leftMargin - sizeX <= ivm.leftMargin
								+ rect[0] + rect[2] - new_line.getWidth()
								&& lp.topMargin - sizeX / 2 >= ivm.topMargin
										+ rect[1]
								&& lp.topMargin - sizeX / 2 <= ivm.topMargin
										+ rect[1] + rect[3] - new_line.getHeight()) {
							marginParams1.setMargins(lp.leftMargin,
									lp.topMargin, 0, 0);

							int marginX = new_line.getWidth() + lp.leftMargin
									- 10;
							int marginY = new_line.getHeight() + lp.topMargin
									- 10;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
									marginParams3);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
									marginParams4);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
									marginParams5);
							new_line.setLayoutParams(layoutParams1);
							new_line_btn.setLayoutParams(layoutParams2);
							new_line_center.setLayoutParams(layoutParams3);
							new_line_left.setLayoutParams(layoutParams4);
							new_line_right.setLayoutParams(layoutParams5);
						} else if (lp.leftMargin - sizeX >= ivm.leftMargin
								+ rect[0]
								&& lp.topMargin - sizeX / 2 >= ivm.topMargin
										+ rect[1]
								&& lp.topMargin - sizeX / 2 <= ivm.topMargin
										+ rect[1] + rect[3] - new_line.getWidth()) {
							marginParams1.setMargins(lp.leftMargin - sizeX - 1,
									lp.topMargin, 0, 0);

							int marginX = new_line.getWidth() + lp.leftMargin
									- 10;
							int marginY = new_line.getHeight() + lp.topMargin
									- 10;

							marginParams2.setMargins(marginX, marginY, 0, 0);
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
									marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
									marginParams2);
							LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
									marginParams3);
							LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
									marginParams4);
							LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(
									marginParams5);
							new_line.setLayoutParams(layoutParams1);
							new_line_btn.setLayoutParams(layoutParams2);
							new_line_center.setLayoutParams(layoutParams3);
							new_line_left.setLayoutParams(layoutParams4);
							new_line_right.setLayoutParams(layoutParams5);
						}
					}
					break;
				case MotionEvent.ACTION_UP:
					new_line_btn.setBackgroundResource(R.drawable.size_bn);
					break;
				}
				return true;
			}
		});

		// okBtn sits at 80% opacity.
		setAlpha(okBtn, 0.8f);

		okBtn.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					okBtn.setTextColor(Color.parseColor("#c95260"));
					break;
				case MotionEvent.ACTION_UP:
					okBtn.setTextColor(Color.parseColor("#ff5466"));
					break;
				}

				// Returns false so the touch still reaches onClick after the colour change.
				return false;
			}
		});

		// Decoded twice so that mBmp and oriBmp are separate bitmaps; copy with true makes them
		// mutable, which setPixels on mBmp needs.
		mBmp = BitmapFactory.decodeFile(imagePath).copy(
				Bitmap.Config.ARGB_8888, true);
		oriBmp = BitmapFactory.decodeFile(imagePath).copy(
				Bitmap.Config.ARGB_8888, true);
		iv.setImageBitmap(mBmp);
		oiv.setImageBitmap(oriBmp);

		// The progress dialog stays up until updateGUI dismisses it.
		custom.show();
		workNum = 0;
		backgroundProcessing();
	}

	/**
	 * Pastes a warp patch into mBmp. rgbData starts with width*height blue, green, red triples,
	 * each turned into a colour; width 3 and height 2 read entries 0 to 17. mBmp is first reset
	 * from image, then the patch is set at (x, y), and image is reloaded from mBmp, so the next
	 * call, such as the left patch after the right, builds on this one.
	 */
	public void drawImage(int[] rgbData, int x, int y, int width, int height,
			int scale) {
		int[] c = new int[width * height];

		int gap = 2;
		for (int i = 0; i < c.length; i++) {
			// gap points at the red entry of each triple; green and blue sit one and two entries
			// before it.
			c[i] = Color.rgb(rgbData[gap], rgbData[gap - 1], rgbData[gap - 2]);
			gap = gap + 3;
		}

		mBmp.setPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight());
		mBmp.setPixels(c, 0, width, x, y, width, height);

		iv.setImageBitmap(mBmp);

		mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight());
	}

	/**
	 * Handles every button registered with this listener, by id: the three tabs, OK, back, done
	 * and link.
	 */
	@Override
	public void onClick(View v) {
		// First tab: the two markers, the table preview and 30 as the neutral seek value.
		if (v.getId() == R.id.button1) {
			initValue = 30;
			seekBar.setProgress((int) initValue);
			btn1.setSelected(true);
			btn2.setSelected(false);
			btn3.setSelected(false);
			li1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			li2.setBackgroundColor(Color.parseColor("#CCCCCC"));
			li3.setBackgroundColor(Color.parseColor("#CCCCCC"));
			okStatus = false;
			link.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			right.setVisibility(View.VISIBLE);
			right_btn.setVisibility(View.VISIBLE);
			new_line.setVisibility(View.INVISIBLE);
			new_line_btn.setVisibility(View.INVISIBLE);
			left.setVisibility(View.VISIBLE);
			// Linked mode hides the left handle, since the right handle then sizes both markers.
			if (linkStatus) {
				left_btn.setVisibility(View.INVISIBLE);
			} else {
				left.setVisibility(View.VISIBLE);
				left_btn.setVisibility(View.VISIBLE);
			}
			m_iWarperType = 1;
			currentTap = 0;

			// Switching tabs commits the shown result (mBmp) into image as the new baseline and
			// rebuilds rgbImage from it, so the next warps start from the result so far.
			mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
					mBmp.getHeight());
			for (int i = 0; i < oriImage.length; i++) {
				oriImage[i] = image[i];
			}

			int j = 0;
			int wc = 0;
			for (int i = 0; i < image.length; i++) {
				if (wc == mBmp.getWidth()) {
					wc = 0;
					rgbImage[j] = 0;
					j++;
					i--;
				} else {
					rgbImage[j] = (image[i] & 0xFF);
					rgbImage[j + 1] = (image[i] & 0xFF00) >> 8;
					rgbImage[j + 2] = (image[i] & 0xFF0000) >> 16;
					j = j + 3;
					wc++;
				}
			}

			title.setText(getString(R.string.title_top1));
		} else if (v.getId() == R.id.button2) {
			// Second tab: the bar with waist_r and waist_l as end images, warp on release, and 0
			// as the neutral value.
			initValue = 0;
			currentTap = 1;
			btn1.setSelected(false);
			btn2.setSelected(true);
			btn3.setSelected(false);
			li1.setBackgroundColor(Color.parseColor("#CCCCCC"));
			li2.setBackgroundColor(Color.parseColor("#FFFFFF"));
			li3.setBackgroundColor(Color.parseColor("#CCCCCC"));
			okStatus = false;
			link.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right_btn.setVisibility(View.INVISIBLE);
			left_btn.setVisibility(View.INVISIBLE);
			new_line.setVisibility(View.VISIBLE);
			new_line_btn.setVisibility(View.VISIBLE);
			iv_new_line_right.setImageResource(R.drawable.waist_r);
			iv_new_line_left.setImageResource(R.drawable.waist_l);
			m_iWarperType = 0;

			// Commits the shown picture as the new baseline and repacks rgbImage, as the first tab
			// does.
			mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
					mBmp.getHeight());
			for (int i = 0; i < oriImage.length; i++) {
				oriImage[i] = image[i];
			}

			int j = 0;
			int wc = 0;
			for (int i = 0; i < image.length; i++) {
				if (wc == mBmp.getWidth()) {
					wc = 0;
					rgbImage[j] = 0;
					j++;
					i--;
				} else {
					rgbImage[j] = (image[i] & 0xFF);
					rgbImage[j + 1] = (image[i] & 0xFF00) >> 8;
					rgbImage[j + 2] = (image[i] & 0xFF0000) >> 16;
					j = j + 3;
					wc++;
				}
			}

			title.setText(getString(R.string.title_top2));
		} else if (v.getId() == R.id.button3) {
			// Third tab: same as the second, with pelvis_r and pelvis_l end images;
			// onStopTrackingTouch swaps the point roles for this tab.
			initValue = 0;
			btn1.setSelected(false);
			btn2.setSelected(false);
			btn3.setSelected(true);
			currentTap = 2;
			li1.setBackgroundColor(Color.parseColor("#CCCCCC"));
			li2.setBackgroundColor(Color.parseColor("#CCCCCC"));
			li3.setBackgroundColor(Color.parseColor("#FFFFFF"));
			okStatus = false;
			link.setVisibility(View.INVISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right_btn.setVisibility(View.INVISIBLE);
			left_btn.setVisibility(View.INVISIBLE);
			new_line.setVisibility(View.VISIBLE);
			new_line_btn.setVisibility(View.VISIBLE);
			iv_new_line_right.setImageResource(R.drawable.pelvis_r);
			iv_new_line_left.setImageResource(R.drawable.pelvis_l);
			m_iWarperType = 0;

			mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
					mBmp.getHeight());
			for (int i = 0; i < oriImage.length; i++) {
				oriImage[i] = image[i];
			}

			int j = 0;
			int wc = 0;
			for (int i = 0; i < image.length; i++) {
				if (wc == mBmp.getWidth()) {
					wc = 0;
					rgbImage[j] = 0;
					j++;
					i--;
				} else {
					rgbImage[j] = (image[i] & 0xFF);
					rgbImage[j + 1] = (image[i] & 0xFF00) >> 8;
					rgbImage[j + 2] = (image[i] & 0xFF0000) >> 16;
					j = j + 3;
					wc++;
				}
			}

			title.setText(getString(R.string.title_top3));
		} else if (v.getId() == R.id.button1_seek) { // ok btn
			// Switches to seek-bar mode: markers and bar are hidden, the seek bar is shown, and
			// leaving will now ask first.
			okStatus = true;
			isModified = true;
			seekBar.setVisibility(View.VISIBLE);
			okBtn.setVisibility(View.INVISIBLE);
			right.setVisibility(View.INVISIBLE);
			left.setVisibility(View.INVISIBLE);
			right_btn.setVisibility(View.INVISIBLE);
			left_btn.setVisibility(View.INVISIBLE);
			link.setVisibility(View.INVISIBLE);
			new_line.setVisibility(View.INVISIBLE);
			new_line_btn.setVisibility(View.INVISIBLE);

			// Resets progress to the neutral value. When the value changes this can call
			// onProgressChanged; on the first tab that lands in bucket 30, which reads no grow
			// entry, so it needs no table yet.
			if (m_iWarperType == 0) {
				initValue = 0;
				seekBar.setProgress((int) initValue);
			} else {
				initValue = 30;
				seekBar.setProgress((int) initValue);
			}

			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams) right
					.getLayoutParams();
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) left
					.getLayoutParams();

			// Screen-to-bitmap scale. Example: a bitmap 1600 px wide drawn 800 px wide gives 2.0,
			// so a 160 px marker becomes 320 bitmap pixels and a brush of round(320 / 5) = 64.
			float w1w2 = (float) mBmp.getWidth() / rect[2];

			int newBrush = (int) (rp.width * w1w2);

			int newBrush_ = (int) (lp.width * w1w2);

			rbrushSize = Math.round(newBrush / 5f);
			lbrushSize = Math.round(newBrush_ / 5f);

			// Only the first tab needs the precomputed table; the others warp when the thumb is
			// released.
			if (currentTap == 0) {
				custom.show();
				workNum = 2;
				backgroundProcessing();
			}
		} else if (v.getId() == R.id.back) {
			// onBackPressed reverts to marker mode while okStatus is set, and leaves the screen
			// otherwise.
			onBackPressed();
		} else if (v.getId() == R.id.done) {
			// okStatus is cleared so that, when updateView2 calls onBackPressed after saving, the
			// leaving branch runs.
			okStatus = false;
			custom.show();
			workNum = 1;
			backgroundProcessing();
		} else if (v.getId() == R.id.link) {
			// Toggles linking; the left handle is hidden while the markers are linked.
			if (!linkStatus) {
				linkStatus = true;
				link.setBackgroundResource(R.drawable.btn_link);
				left_btn.setVisibility(View.INVISIBLE);
			} else {
				linkStatus = false;
				link.setBackgroundResource(R.drawable.btn_unlink);
				left_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Updates the percent label and, on the first tab, shows the precomputed entry for the current
	 * bucket. Any change also enables the compare button.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {

		// The second and third tabs only show the raw value; their warp happens in
		// onStopTrackingTouch.
		if (m_iWarperType == 0) {
			percent.setText(seekBar.getProgress() + "%");
		} else if (m_iWarperType == 1 || m_iWarperType == 2) {
			// Below the neutral 30 the label is negative: progress 10 shows -20%.
			if (seekBar.getProgress() <= initValue) {
				percent.setText((int) (seekBar.getProgress() - initValue)
						+ "%");
			} else if (seekBar.getProgress() > initValue) {
				// Above it, 30 to 100 is stretched by 1.4285: progress 65 shows (int)(35 * 1.4285)
				// = 49%. Progress 100 would give 99, so the maximum is forced to 100% below.
				percent.setText((int) (((seekBar.getProgress() - initValue)) * 1.4285)
						+ "%");
			}
			if (seekBar.getProgress() == seekBar.getMax()) {
				percent.setText("100%");
			}

			int value = 0;
			// progress / interval divides integers first, so 39 gives 3 and bucket 30, while 40
			// gives bucket 40. Every bucket except 30 reads ImageData.grow, so the table built by
			// job 2 must exist.
			switch (Math.round(seekBar.getProgress() / interval) * interval) {
			// Buckets 0, 10 and 20 show grow entries 9, 8 and 7. These are the WarperShrink entries
			// built with 4, 3 and 2 UpdateWarp calls, so the effect grows as the thumb moves down
			// from 30.
			case 0:
				value = 9;
				GrowData grow = ImageData.grow.get(value);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 10:
				value = 8;
				grow = ImageData.grow.get(value);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 20:
				value = 7;
				grow = ImageData.grow.get(value);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			// Puts oriImage, the baseline from the last tab switch, back on mBmp.
			case 30:
				mBmp.setPixels(oriImage, 0, mBmp.getWidth(), 0, 0,
						mBmp.getWidth(), mBmp.getHeight());
				iv.setImageBitmap(mBmp);
				break;
			// Buckets 40 to 100 show grow entries 0 to 6, the WarperGrow entries built with 2 to 8
			// UpdateWarp calls.
			case 40:
				grow = ImageData.grow.get(0);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 50:
				grow = ImageData.grow.get(1);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 60:
				grow = ImageData.grow.get(2);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 70:
				grow = ImageData.grow.get(3);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 80:
				grow = ImageData.grow.get(4);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 90:
				grow = ImageData.grow.get(5);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			case 100:
				grow = ImageData.grow.get(6);
				drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr,
						grow.sr);
				drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl,
						grow.sl);
				break;
			}
		}
		// Any progress change, on any tab, makes the compare button usable.
		ab.setEnabled(true);
		setAlpha(ab, 1.0f);

	}

	/**
	 * Shows the label and swaps to the tracking thumb on the next pre-draw pass; the listener
	 * removes itself after one run.
	 */
	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {

		percent.setVisibility(View.VISIBLE);

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {

				seekBar.setThumb(thumd_bnd);

				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});
	}

	/**
	 * Hides the label, restores the normal thumb and, on the second and third tabs, applies the
	 * warp for the released value.
	 */
	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {

		percent.setVisibility(View.INVISIBLE);

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			public boolean onPreDraw() {

				seekBar.setThumb(thumd_bn);

				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}
		});

		RelativeLayout.LayoutParams ivm  = (RelativeLayout.LayoutParams) iv.getLayoutParams();
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) new_line.getLayoutParams();


		int rx = 0;
		int ry = 0;
		int lx = 0;
		int ly = 0;

		if (m_iWarperType == 0) {
			// The brush is the bar width in bitmap pixels divided by 3: 300 px at scale 2.0 gives
			// 600 and a brush of 200.
			float w1w2 = (float) mBmp.getWidth() / rect[2];

			int newBrush = (int) (new_line.getWidth() * w1w2);

			newBrush = Math.round(newBrush / 3f);

			// Bucket as in onProgressChanged, then a shift of bucket / 5 pixels: bucket 50 gives
			// 10, bucket 0 gives 0.
			int progress = Math.round(seekBar.getProgress() / interval)
					* interval;
			int value = 0;

			if (progress != 0) {
				value = progress / 5;
			}

			// The points sit at the inner edges of the end pieces, at half their height. On the
			// third tab rx takes the left edge and lx the right, and the second tab swaps them.
			// With the shifts below, the second tab's end points lie toward the bar centre and the
			// third tab's lie away from it.
			if (currentTap == 2) {
				rx = lp.leftMargin - ivm.leftMargin + new_line_left.getWidth();
				ry = lp.topMargin - ivm.topMargin + new_line_right.getHeight()/2;
				lx = lp.leftMargin + new_line.getWidth()
						- new_line_right.getWidth() - ivm.leftMargin;
				ly = lp.topMargin - ivm.topMargin + new_line_left.getHeight()/2;
			} else if (currentTap == 1) {
				lx = lp.leftMargin - ivm.leftMargin + new_line_left.getWidth();
				ly = lp.topMargin - ivm.topMargin + new_line_right.getHeight()/2;
				rx = lp.leftMargin + new_line.getWidth()
						- new_line_right.getWidth() - ivm.leftMargin;
				ry = lp.topMargin - ivm.topMargin + new_line_left.getHeight()/2;
			}

			// These local rpoint and lpoint hide the fields of the same name, which keep the first
			// tab's centres.
			int[] rpoint = ImageUtil.bmgPosToImgPos(iv, rx, ry);
			int[] lpoint = ImageUtil.bmgPosToImgPos(iv, lx, ly);

			// Each release starts from a copy of image, so repeated releases do not stack; the
			// result reaches image only when a tab switch reads mBmp.
			int[] temp = new int[image.length];
			for (int i = 0; i < image.length; i++) {
				temp[i] = image[i];
			}
			// the native warp works on temp in place
			warpPhotoFromC(temp, mBmp.getHeight(), mBmp.getWidth(),
					newBrush, rpoint[0], rpoint[1], rpoint[0] - value,
					rpoint[1]);
			// The left point's end lies value pixels to its right, mirroring the right point's
			// shift to the left.
			warpPhotoFromC(temp, mBmp.getHeight(), mBmp.getWidth(),
					newBrush, lpoint[0], lpoint[1], lpoint[0] + value,
					lpoint[1]);
			// Shows the warped copy; image and oriImage are left unchanged.
			mBmp.setPixels(temp, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
					mBmp.getHeight());
			iv.setImageBitmap(mBmp);
		}
	}

	/**
	 * Two modes. In seek mode it returns to marker mode and reverts to the baseline. Otherwise it
	 * clears the grow table and either asks through customBackDlg or returns to MainPage.
	 */
	@Override
	public void onBackPressed() {
		if (okStatus) {
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			// Restores the controls of the active tab, following linkStatus for the left handle.
			if (currentTap == 0) {
				right.setVisibility(View.VISIBLE);
				right_btn.setVisibility(View.VISIBLE);
				left.setVisibility(View.VISIBLE);
				link.setVisibility(View.VISIBLE);

				if (linkStatus) {
					left_btn.setVisibility(View.INVISIBLE);
				} else {
					left_btn.setVisibility(View.VISIBLE);
				}
			} else if (currentTap == 1 || currentTap == 2) {
				new_line.setVisibility(View.VISIBLE);
				new_line_btn.setVisibility(View.VISIBLE);
				link.setVisibility(View.INVISIBLE);
			}
			okStatus = false;

			// Reverts both the shown bitmap and image to oriImage, dropping any preview.
			mBmp.setPixels(oriImage, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
					mBmp.getHeight());
			for (int i = 0; i < image.length; i++) {
				image[i] = oriImage[i];
			}
			iv.setImageBitmap(mBmp);

		} else {
			for (int i = m_iWarperId - 1; i > 0; i--) {
				warper.ReleaseWarper(i);
			}
			// The table lives in ImageData rather than in this activity, so it is cleared on
			// leaving.
			ImageData.grow.clear();
			// Changes since OK make leaving ask first; after the save job realBack is set and this
			// branch goes straight on.
			if (isModified && !realBack) {
				customBackDlg.show();
			} else {
				super.onBackPressed();

				// Hands the saved path to MainPage, with "double" as the type extra.
				Intent intent = new Intent(this, MainPage.class);
				intent.putExtra("path", imagePath);
				intent.putExtra("type", "double");
				startActivity(intent);
				
				// Marks help as seen, so onCreate skips it next time unless mPref2 asks for it.
				SharedPreferences.Editor editor = Common.mPref.edit();
				editor.putString("help2", "ok");
				editor.commit();

				finish();
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Reports the screen as "Top" each time the activity starts.
		GoogleAnalyticsHits.hitScreen(this, "Top");

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Dismisses the back dialog and recycles both bitmaps; they cannot be drawn after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		customBackDlg.dismiss();
		if (mBmp != null) {
			mBmp.recycle();
		}
		if (oriBmp != null) {
			oriBmp.recycle();
		}
	}

	/**
	 * Sets a view's opacity. Before Honeycomb View.setAlpha is not available, so a zero-length
	 * AlphaAnimation with fillAfter holds the value instead; the NewApi lint warning is suppressed
	 * because the newer call is guarded by the version check.
	 */
	@SuppressLint("NewApi")
	private void setAlpha(View view, float alpha) {

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);

			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}
	}

	/**
	 * Implemented in the native library loaded by the static block; onCreate calls it before
	 * building the views.
	 */
	public native int initArray();

	/**
	 * Native warp called from onStopTrackingTouch with a brush size, a start point and an end
	 * point; the caller passes a copy of image and ignores the returned array.
	 */
	public native int[] warpPhotoFromC(int[] pixels, int height, int width,
			double brushSize, double x1, double y1, double x2, double y2);
}
