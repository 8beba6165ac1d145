/*
 * Runs a photo-warping editor screen. It loads the cached image into a WarpView and records its
 * pixels as entry 0 of the shared ImageData history. The user can pick a brush strength, resize a
 * brush preview with a vertical seek bar, step through the history with undo and redo, and hold
 * reset to see the original. Work is chosen by workNum and run on a background thread that posts
 * Runnables to a Handler on the UI thread: 0 finishes setup after onCreate, and 1 saves the bitmap
 * and returns to MainPage. Many fields are public static, so the views, animations, strength and
 * help dialogs belong to the class rather than to one instance.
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
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.common.Data;
import com.app.bikini.common.ImageData;
import com.app.bikini.imagepro.WarpView;
import com.app.bikini.pinch.PhotoViewAttacher;
import com.app.bikini.seekbar.VerticalSeekBar;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.CustomHelpDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.ImageUtil;

/**
 * Registered as the click listener for the step, back, done, undo, redo and reset buttons and as
 * the seek bar listener, so onClick dispatches on view id.
 */
public class Bottom extends Activity implements View.OnClickListener,
		SeekBar.OnSeekBarChangeListener {

	static {
		// Loads the native library once, when the class is first initialized, which is before
		// onCreate calls initArray.
		System.loadLibrary("Hello");

	}

	/**
	 * Implemented in the native library loaded above; onCreate calls it each time the activity is
	 * created.
	 */
	public native int initArray();

	public static WarpView iv;
	private ImageView oiv;
	public static RelativeLayout right;
	// Android OS용 PhotoView 이미지 줌 컴포넌트
	public static PhotoViewAttacher mAttacher;
	public static TextView percent;
	private Button step1, step2, step3, step4, step5;
	private VerticalSeekBar seekBar;
	/**
	 * Initial seek bar progress; the brush size shown is progress plus 30, so the size starts at
	 * 45.
	 */
	private float initValue = 15f;
	public static Animation alphaAnim;// 사라지는 애니메이션 xml
	public static Animation alphaAnimText;// 텍스트 값 사라지는 애니메이션
	public static Animation re_alphaAnim;// 나타나는 애니메이션 xml

	/**
	 * Filled in updateGUI from where the bitmap sits inside iv, and read by onProgressChanged to
	 * center the brush preview; it stays null until updateGUI runs.
	 */
	public static int[] rect; // x,y,w,h
	public static Button undo, done, dodo, reset;
	static public float brushSzie = 20;
	/**
	 * Set by the step buttons to 2, 4, 6, 8 or 12 for levels 1 to 5; the default of 6 matches step
	 * 3, which onCreate preselects.
	 */
	static public int strength = 6;
	/**
	 * When true, back shows customBackDlg instead of leaving at once.
	 */
	static public boolean isModified = false;// 이미지가 변경되었는가

	private Bitmap mBmp, oriBmp;
	private String imagePath;
	private Button back;
	/**
	 * Width times height ARGB buffers filled from mBmp in updateGUI; undo and redo reuse image to
	 * hand a history entry to iv.
	 */
	private int[] oriImage;// 이미지
	private int[] image;// 이미지
	/**
	 * The value "no" means the bottom help dialog is created and shown; it is read from help3 and
	 * forced to "no" when help in mPref2 is "yes".
	 */
	public static String preValue;

	float oriX = 0.0f, oriY = 0.0f;
	private Handler handler;
	private Runnable doUpdateGUI, doBackgroundThreadProcessing, doUpdateView, // 화면
			// 업데이트
			doUpdateView2; // 화면 업데이트2

	private Context con;

	/**
	 * Selects what backgroundThreadProcessing does: 0 for first setup, 1 for saving and leaving;
	 * it is set before each backgroundProcessing call.
	 */
	private int workNum;
	/**
	 * Scaled seek bar thumbs built on the first pre-draw: thumd_bnd is shown while dragging and
	 * thumd_bn otherwise.
	 */
	private Drawable thumd_bn, thumd_bnd;
	private CustomDialog custom;
	public static CustomHelpDialog chd;
	private CustomBackDialog customBackDlg;
	public static HelpDialog help;

	public Bottom() {
		// Created while the activity is constructed on the main thread, so every posted Runnable
		// runs on the UI thread.
		handler = new Handler();

		// 화면을 업데이트 하는 runnable
		doUpdateGUI = new Runnable() {
			public void run() {
				updateGUI();
			}
		};

		doUpdateView = new Runnable() {
			public void run() {
				updateView();
			}
		};

		doUpdateView2 = new Runnable() {
			public void run() {
				updateView2();
			}
		};

		doBackgroundThreadProcessing = new Runnable() {
			public void run() {
				backgroundThreadProcessing();
			}
		};
	}

	private void backgroundProcessing() {
		// Starts a new thread on each call; results reach the views only through handler posts.
		Thread thread = new Thread(null, doBackgroundThreadProcessing,
				"Background");
		thread.start();
	}

	private void backgroundThreadProcessing() {
		if (workNum == 0) {
			// Both runnables run on the UI thread in posting order: first the help dialog, then
			// the GUI setup.
			handler.post(doUpdateView);

			handler.post(doUpdateGUI);
		} else if (workNum == 1) {
			// Both writes finish on the worker thread before doUpdateView2 is posted, and they use
			// the same cache directory and file name as imagePath, so MainPage opens the saved
			// image.
			ImageUtil.saveTempImage(mBmp);
			ImageUtil.SaveBitmapToFileCache(mBmp, con.getCacheDir().toString(),
					"/imagedata.png");
			handler.post(doUpdateView2);
		}
	}

	private void updateView2() {
		// Closes the progress dialog opened by the done branch. Storing help3 as "ok" makes the
		// next onCreate skip the help dialog unless mPref2 overrides it.
		custom.dismiss();

		Intent intent = new Intent(Bottom.this, MainPage.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("type", "double");
		startActivity(intent);

		SharedPreferences.Editor ed = Common.mPref.edit();

		ed.putString("help3", "ok");
		ed.commit();

		finish();
	}

	private void updateGUI() {
		custom.dismiss();
		chd.show();
		// Records the bitmap's on-screen x, y, w and h, which onProgressChanged needs before it
		// can place the preview.
		rect = ImageUtil.getBitmapPositionInsideImageView(iv);

		// Resets the shared history so it holds only this image: entry 0 is the unedited pixels
		// and b_cursor starts there.
		if (ImageData.b_Image.size() != 0) {
			ImageData.b_Image.clear();
		}

		image = new int[mBmp.getWidth() * mBmp.getHeight()];
		oriImage = new int[mBmp.getWidth() * mBmp.getHeight()];

		Data data = new Data(); // 데이터테이블에 사용할 Data()
		// Three separate buffers are used, so history entry 0 stays unchanged while image is
		// overwritten by undo and redo.
		data.imageData = new int[mBmp.getWidth() * mBmp.getHeight()]; // data에
																		// 비트맵크기만큼
																		// 할당 해주기
		mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight());
		mBmp.getPixels(oriImage, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight());

		mBmp.getPixels(data.imageData, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(),
				mBmp.getHeight()); // 테이블에 원본이미지 저장

		ImageData.b_cursor = 0; // 원본이미지 인덱스

		ImageData.b_Image.add(data); // 데이터 테이블 인덱스 0번부터 원본 이미지 저장

		ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
				right.getLayoutParams());
		// Sizes the preview square from progress: the initial 15 gives 45 dp, which is 90 px at
		// density 2.0.
		marginParams1.width = (int) ((seekBar.getProgress() + 30) * getResources()
				.getDisplayMetrics().density);
		marginParams1.height = (int) ((seekBar.getProgress() + 30) * getResources()
				.getDisplayMetrics().density);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
		right.setLayoutParams(layoutParams1);
	}

	private void updateView() {
		// help exists only when preValue was "no" in onCreate, so this check matches the one that
		// created it.
		if (preValue.equals("no"))
			help.show();
	}

	@Override
	public void onBackPressed() {
		if (isModified) {
			customBackDlg.show();
		} else {
			// After super returns, this starts MainPage on the same cached path and marks help3 as
			// "ok", the same steps as updateView2.
			super.onBackPressed();
			Intent intent = new Intent(Bottom.this, MainPage.class);
			intent.putExtra("path", imagePath);
			intent.putExtra("type", "double");
			startActivity(intent);

			SharedPreferences.Editor ed = Common.mPref.edit();

			ed.putString("help3", "ok");
			ed.commit();

			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		con = this;
		custom = new CustomDialog(this);
		chd = new CustomHelpDialog(this);
		preValue = Common.mPref.getString("help3", "no");
		// A "yes" in mPref2 overrides a stored "ok", so the help dialog is shown again.
		if (Common.mPref2.getString("help", "no").equals("yes"))
			preValue = "no";

		initArray();
		strength = 6;
		if (preValue.equals("no"))
			help = new HelpDialog(this, R.layout.help_bottom);

		// Must come before setContentView, since Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bottom);

		imagePath = getCacheDir().toString() + "/" + "imagedata.png";
		customBackDlg = new CustomBackDialog(this, 3, imagePath);

		iv = (WarpView) findViewById(R.id.imageView2);// 중앙에 보여지는 view
		oiv = (ImageView) findViewById(R.id.originalimg);

		done = (Button) findViewById(R.id.done);// working 버튼
		done.setOnClickListener(this);// working 버튼 클릭 event
		done.setVisibility(View.INVISIBLE);

		percent = (TextView) findViewById(R.id.percent);
		alphaAnim = AnimationUtils.loadAnimation(this, R.anim.alpha);// 서서히
																	// 사라지는
																	// animation
		alphaAnimText = AnimationUtils.loadAnimation(this, R.anim.alphatext);// 텍스트
		re_alphaAnim = AnimationUtils.loadAnimation(this, R.anim.re_alpha);

		undo = (Button) findViewById(R.id.undo);
		dodo = (Button) findViewById(R.id.dodo);
		reset = (Button) findViewById(R.id.reset);

		// Undo, redo and reset start disabled and half transparent; a successful undo re-enables
		// redo.
		undo.setEnabled(false);
		dodo.setEnabled(false);
		reset.setEnabled(false);
		this.setAlpha(dodo, 0.5f);
		this.setAlpha(undo, 0.5f);
		this.setAlpha(reset, 0.5f);

		undo.setOnClickListener(this);
		dodo.setOnClickListener(this);
		reset.setOnClickListener(this);

		seekBar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar); // seekbar
																			// 생성

		seekBar.setProgress((int) initValue); // working size 지정
		// The listener is attached after setProgress, so the initial value does not reach
		// onProgressChanged, which reads rect before updateGUI has set it.
		seekBar.setOnSeekBarChangeListener(this); // seekbar 클릭 event
		seekBar.setMax(100);

		step1 = (Button) findViewById(R.id.step1);
		step2 = (Button) findViewById(R.id.step2);
		step3 = (Button) findViewById(R.id.step3);
		step4 = (Button) findViewById(R.id.step4);
		step5 = (Button) findViewById(R.id.step5);
		step1.setOnClickListener(this);
		step2.setOnClickListener(this);
		step3.setOnClickListener(this);
		step4.setOnClickListener(this);
		step5.setOnClickListener(this);

		// Preselects steps 1 to 3 to match the default strength of 6.
		step1.setSelected(true);
		step2.setSelected(true);
		step3.setSelected(true);
		step4.setSelected(false);
		step5.setSelected(false);

		reset.setOnTouchListener(new View.OnTouchListener() { // reset 을
															// 누르고 있는 동안
															// 원본사진 보여주기
					@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes every event: while reset is held, oriBmp is shown at
					// zoom 1, and on release the warp view comes back.
					final int action = event.getAction();

					switch (action) {
					case MotionEvent.ACTION_DOWN: // 누를때
						mAttacher.setScale(1.0f);
						iv.setVisibility(View.INVISIBLE); // WarpView 를 보이지
															// 않게 해주고
						oiv.setVisibility(View.VISIBLE);// 원본 이미지 보여주기
						break;
					case MotionEvent.ACTION_MOVE: // 움직이는 동안
						break;
					case MotionEvent.ACTION_UP: // 놨을때 WarpView 를 보여주기
						iv.setVisibility(View.VISIBLE);
						oiv.setVisibility(View.INVISIBLE);
						break;
					}
					return true;
				}
			});

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				Resources res = getResources();
				Drawable thumb = res.getDrawable(R.drawable.scale_bn);
				// This runs on the first pre-draw, once the seek bar has a measured width. Both
				// thumbs become squares 1.3 times that width; for example, 40 px gives 52 by 52.
				int h = (int) (seekBar.getMeasuredWidth() * 1.3);
				int w = h;
				Bitmap bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				Drawable newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
						newThumb.getIntrinsicHeight());

				thumd_bn = newThumb;

				res = getResources();
				thumb = res.getDrawable(R.drawable.scale_bnd);
				h = (int) (seekBar.getMeasuredWidth() * 1.3);
				w = h;
				bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(),
						newThumb.getIntrinsicHeight());

				thumd_bnd = newThumb;

				seekBar.setThumb(thumd_bn);

				// Removing the listener keeps the thumbs from being rebuilt on every frame.
				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}

		});

		right = (RelativeLayout) findViewById(R.id.right_img);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);

		// copy makes a mutable ARGB_8888 bitmap, so setPixels can write into it on undo and redo.
		// Decoding twice keeps the edited mBmp and the original oriBmp from sharing pixels.
		mBmp = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888,
				true);
		oriBmp = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888,
				true);

		iv.setImageBitmap(mBmp);
		iv.setWarpBitmap(mBmp);
		oiv.setImageBitmap(oriBmp);

		mAttacher = new PhotoViewAttacher(iv);
		workNum = 0;
		// The progress dialog stays up until updateGUI dismisses it on the UI thread.
		custom.show();
		backgroundProcessing();
	}

	@SuppressLint("NewApi")
	private void setAlpha(View v, float alpha) {

		// Before Honeycomb, View.setAlpha is not available, so a zero-length AlphaAnimation that
		// fills after it ends holds the alpha instead.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			AlphaAnimation animation = new AlphaAnimation(alpha, alpha);

			animation.setDuration(0);

			animation.setFillAfter(true);

			v.startAnimation(animation);

		} else {
			v.setAlpha(alpha);
		}
	}

	@Override
	public void onClick(View v) {

		// Each step selects itself and every lower step, like a level bar. It shows a level from 1
		// to 5 while the strength passed on is 2, 4, 6, 8 or 12.
		if (v.getId() == R.id.step1) {
			step1.setSelected(true);
			step2.setSelected(false);
			step3.setSelected(false);
			step4.setSelected(false);
			step5.setSelected(false);

			strength = 2;

			percent.setVisibility(View.VISIBLE);
			percent.setText("Strength : 1");
			percent.startAnimation(alphaAnimText);
			// The label is hidden right after the fade starts; the running animation still draws
			// it until the fade ends.
			percent.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.step2) {
			step1.setSelected(true);
			step2.setSelected(true);
			step3.setSelected(false);
			step4.setSelected(false);
			step5.setSelected(false);
			strength = 4;
			percent.setVisibility(View.VISIBLE);
			percent.setText("Strength : 2");
			percent.startAnimation(alphaAnimText);
			percent.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.step3) {
			step1.setSelected(true);
			step2.setSelected(true);
			step3.setSelected(true);
			step4.setSelected(false);
			step5.setSelected(false);
			strength = 6;
			percent.setVisibility(View.VISIBLE);
			percent.setText("Strength : 3");
			percent.startAnimation(alphaAnimText);
			percent.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.step4) {
			step1.setSelected(true);
			step2.setSelected(true);
			step3.setSelected(true);
			step4.setSelected(true);
			step5.setSelected(false);
			strength = 8;
			percent.setVisibility(View.VISIBLE);
			percent.setText("Strength : 4");
			percent.startAnimation(alphaAnimText);
			percent.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.step5) {
			step1.setSelected(true);
			step2.setSelected(true);
			step3.setSelected(true);
			step4.setSelected(true);
			step5.setSelected(true);
			strength = 12;
			percent.setVisibility(View.VISIBLE);
			percent.setText("Strength : 5");
			percent.startAnimation(alphaAnimText);
			percent.setVisibility(View.INVISIBLE);
		} else if (v.getId() == R.id.back) {
			onBackPressed(); // go to main page
		} else if (v.getId() == R.id.done) {

			custom.show();
			// Reuses the background path with workNum 1, which saves and then leaves for MainPage.
			workNum = 1;
			backgroundProcessing();

		} else if (v.getId() == R.id.undo) {

			// Steps back only while the cursor is above entry 0, the original; for example, with 3
			// entries and the cursor at 2, undo moves it to 1 and enables redo.
			if (ImageData.b_cursor != 0) {

				ImageData.b_cursor--;

				// The entry is copied into image for iv and also set into mBmp, so the shown
				// bitmap and the warp data match.
				for (int i = 0; i < ImageData.b_Image.get(ImageData.b_cursor).imageData.length; i++) {
					image[i] = ImageData.b_Image.get(ImageData.b_cursor).imageData[i];
				}
				iv.setDoUndoImage(image);// 데이터 테이블에서 불러온 이미지정보로 변경된 이미지 정보 컴포짓하기
				mBmp.setPixels(ImageData.b_Image.get(ImageData.b_cursor).imageData,
						0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());
				iv.setImageBitmap(mBmp);
				// now there is something to redo
				dodo.setEnabled(true);
				this.setAlpha(dodo, 1.0f);
			}

		} else if (v.getId() == R.id.dodo) {
			// 현재 커서가 어레이 사이즈보다 작아야만함.
			if (ImageData.b_cursor < ImageData.b_Image.size() - 1) {

				// Steps forward only while a later entry exists: with 3 entries the cursor goes
				// from 1 to 2, and at 2 the check 2 < 2 fails.
				ImageData.b_cursor++;
				for (int i = 0; i < ImageData.b_Image.get(ImageData.b_cursor).imageData.length; i++) {
					image[i] = ImageData.b_Image.get(ImageData.b_cursor).imageData[i];
				}
				iv.setDoUndoImage(image);// 데이터 테이블에서 불러온 이미지정보로 변경된 이미지 정보 컴포짓하기
				mBmp.setPixels(ImageData.b_Image.get(ImageData.b_cursor).imageData,
						0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());
				iv.setImageBitmap(mBmp);

			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen hit named "Bottom" each time the activity becomes visible.
		GoogleAnalyticsHits.hitScreen(this, "Bottom");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Layout is applied twice: first to resize the preview square, then to a copy carrying
		// that size, with margins that center the square on rect and shift it right by 2 px and
		// down by px.
		ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(
				right.getLayoutParams());
		marginParams1.width = (int) ((seekBar.getProgress() + 30) * getResources()
				.getDisplayMetrics().density);
		marginParams1.height = (int) ((seekBar.getProgress() + 30) * getResources()
				.getDisplayMetrics().density);
		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
		right.setLayoutParams(layoutParams1);

		// For example, with rect {0, 100, 600, 800}, density 2.0 and progress 15, the size is 90
		// and px is 30, so left is 0+300-45+60 = 315 and top is 100+400-45+30 = 485.
		int divX = rect[2] / 2;
		int divY = rect[3] / 2;
		int px = (int) (15 * con.getResources().getDisplayMetrics().density);

		ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(
				right.getLayoutParams());
		marginParams2.setMargins(rect[0] + divX - marginParams1.width / 2 + px
				* 2,
				rect[1] + divY - marginParams1.height / 2 + px, 0, 0);
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
		right.setLayoutParams(layoutParams2);

		percent.setText("Size : " + (seekBar.getProgress() + 30));
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {

		// The thumb swap waits for the next pre-draw, and the listener then removes itself, so
		// each swap happens once.
		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				seekBar.setThumb(thumd_bnd);

				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}

		});

		// Fades the brush preview in and shows its size while the user drags.
		right.startAnimation(re_alphaAnim);
		right.setVisibility(View.VISIBLE);
		percent.setVisibility(View.VISIBLE);
		percent.setText("Size : " + (seekBar.getProgress() + 30));

	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

		ViewTreeObserver vto = seekBar.getViewTreeObserver();
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {

				seekBar.setThumb(thumd_bn);

				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);

				return true;
			}

		});

		// Fades the preview and the size label out; like the step labels, each stays hidden once
		// its animation ends.
		right.startAnimation(alphaAnim);
		right.setVisibility(View.INVISIBLE);
		percent.startAnimation(alphaAnimText);
		percent.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the back dialog so its window does not outlive the activity. The bitmaps are
		// then recycled and the shared history cleared, so the next editor starts empty.
		customBackDlg.dismiss();
		if (mBmp != null)
			mBmp.recycle();
		if (oriBmp != null)
			oriBmp.recycle();
		ImageData.b_Image.clear();
	}
}
