/*
 * Lets the user mark a horizontal band of a photo with two draggable lines, then stretch or shrink
 * that band with a seek bar. onCreate loads the cached image, shows a progress dialog and starts a
 * worker thread whose workNum 0 branch posts back to the main thread to place the lines at one
 * third and two thirds of the displayed bitmap and to create the ImageStretch. Dragging either
 * line updates a view-space margin and the matching static row in bitmap space. The OK button
 * orders the two rows and fixes perValue, after which every seek bar change reapplies changeHeight
 * to the band. Done runs the workNum 1 branch, which saves the result back to the same cache file
 * and opens MainPage.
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
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.imagepro.ImageStretch;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.utils.ScalableLayout;

/**
 * Acts as its own seek bar listener and as the click listener for the back and done buttons; the
 * line handles and the OK button get their own anonymous listeners in onCreate.
 */
public class Height extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener{

	private Button line1, line2, done, back, okBtn;
	private SeekBar seekBar;

	private String imagePath, preValue;
	private ImageView iv, oiv;
	private TextView helperText1, helperText2, percent; 

	private RelativeLayout rl;
	private ScalableLayout line1_, line2_;
	public Button ab;
	private LinearLayout line1_background, line2_background;
	private boolean lineChanged = false, imageChange = false;
	private Bitmap image;
	/**
	 * Neutral seek bar position: progress 30 passes an amount of zero to changeHeight, and the
	 * percent label reads 0%.
	 */
	private float initValue = 30;
	/**
	 * Set when OK is pressed as ((line2Y - line1Y) / 5) / 50f with integer division first, so a
	 * 500 or 503 row band both give 100 / 50f = 2.0 per seek bar step.
	 */
	private float perValue = 0;

	/**
	 * Thumbs built once in the pre-draw listener: thumd_bn for the idle bar and thumd_bnd while it
	 * is being dragged.
	 */
	private Drawable thumd_bn, thumd_bnd;
	private Context con;

	/**
	 * Rows of the two lines in bitmap coordinates, as returned by ImageUtil.bmgPosToImgPos; being
	 * static, every instance of this activity shares them.
	 */
	public static int line1Y;
	public static int line2Y;

	/**
	 * Top margins of the line layouts, measured in view pixels from the top of iv on screen; both
	 * stay 0 until updateGUI places the lines, and the colour swap in the drag handlers waits for
	 * both to be nonzero.
	 */
	private int margin_line1, margin_line2;

	/**
	 * Filled by ImageUtil.getBitmapPositionInsideImageView; index 1 is used as the bitmap's top
	 * offset inside iv and index 3 as its displayed height.
	 */
	int rect[];

	private ImageStretch is;

	private CustomDialog custom;
	private CustomBackDialog customBackDlg;
	private HelpDialog help;
	private boolean okStatus = false, isModified = false;

	// proc value
	private int workNum;

	// handler
	private Handler handler = new Handler();

	private Runnable doBackgroundThreadProcessing = new Runnable() {
		public void run() {
			backgroundThreadProcessing();
		}
	};

	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			updateGUI();
		}
	};

	private Runnable doUpdateView = new Runnable() {
		public void run() {
			updateView();
		}
	};

	private Runnable doUpdateView2 = new Runnable() {
		public void run() {
			updateView2();
		}
	};

	/**
	 * Starts a fresh thread on each call; workNum must be set before the call because the thread
	 * reads it to choose its branch.
	 */
	private void backgroundProcessing() {
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}

	/**
	 * Runs on the worker thread. workNum 0 only posts UI work back to the main thread. workNum 1
	 * writes the stretched bitmap off the main thread and then posts the hand-off.
	 */
	private void backgroundThreadProcessing() {
		if(workNum == 0){
			handler.post(doUpdateView);
			handler.post(doUpdateGUI);
		}else if(workNum == 1){
			// The result is written to the cache path that onCreate reads from and that is passed
			// to MainPage as "path", so the next screen opens the stretched image.
			ImageUtil.saveTempImage(is.getImage());
			ImageUtil.SaveBitmapToFileCache(is.getImage(), con.getCacheDir().toString(),"/imagedata.png");
			// Posting to the handler runs the dismiss and the activity switch on the main thread,
			// after both files have been written.
			handler.post(doUpdateView2);
		}
	}

	private void updateGUI() 
	{
		custom.dismiss();

		rect = ImageUtil.getBitmapPositionInsideImageView(iv);

		int div = rect[3] / 3;
		
		// line1 set
		ViewGroup.MarginLayoutParams mlp1 = new ViewGroup.MarginLayoutParams(line1_.getLayoutParams());
		mlp1.setMargins(0, rect[1] + div, 0, 0);
		RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(mlp1);

		margin_line1 = rect[1] + div;
		line1_.setLayoutParams(relParams1);
		
		
		// line2 set

		ViewGroup.MarginLayoutParams mlp2 = new ViewGroup.MarginLayoutParams(line2_.getLayoutParams());
		mlp2.setMargins(0, rect[1] + (div*2), 0, 0);
		RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(mlp2);

		margin_line2 = rect[1] + (div*2);
		line2_.setLayoutParams(relParams2);

		// preview
		line1_.setVisibility(View.VISIBLE);
		line2_.setVisibility(View.VISIBLE);

		// Only the vertical position matters, so x is passed as 0 and only index 1 of the result
		// is kept.
		int[] line1Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line1);
		int[] line2Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line2);

		line1Y = line1Pos[1];
		line2Y = line2Pos[1];

		is = new ImageStretch(image);

	}

	private void updateView() 
	{
		// help is only created in onCreate when preValue is "no", so the show call is guarded by
		// the same test.
		if(preValue.equals("no"))
			help.show();
	}

	/**
	 * Finishes after the save: opens MainPage on the cached image and sets help0 to "ok", so the
	 * help dialog is skipped on later visits unless mPref2's "help" is "yes".
	 */
	private void updateView2() 
	{
		custom.dismiss();
		Intent intent = new Intent(this, MainPage.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("type", "double");
		startActivity(intent);
		SharedPreferences.Editor mPrefEditor = Common.mPref.edit();
		mPrefEditor.putString("help0", "ok");
		mPrefEditor.commit();
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_height);

		con = this;
		custom = new CustomDialog(this);
		
		// The help dialog appears when help0 has never been set to "ok", or whenever the "help"
		// key in mPref2 is "yes", which forces preValue back to "no".
		preValue = Common.mPref.getString("help0", "no");
		String help2 = Common.mPref2.getString("help", "no");

		if(help2.equals("yes")) preValue = "no";
		
		if(preValue.equals("no"))
			help = new HelpDialog(this, R.layout.help_height);

		// The same cache path serves as this screen's input and as the output that the done branch
		// writes.
		imagePath = getCacheDir().toString() +"/imagedata.png";

		customBackDlg = new CustomBackDialog(this, 0, imagePath);
		iv = (ImageView)findViewById(R.id.imageView2);
		oiv = (ImageView)findViewById(R.id.originalimg);

		seekBar = (SeekBar)findViewById(R.id.seekBar1);
		seekBar.setProgress((int)initValue);
		seekBar.setOnSeekBarChangeListener(this);

		ViewTreeObserver vto = seekBar.getViewTreeObserver();

		// Deferred to the first pre-draw so the seek bar has a measured height; the listener
		// removes itself, so the thumbs are scaled only once.
		vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@SuppressWarnings("deprecation")
			public boolean onPreDraw() {
				Resources res = getResources();
				Drawable thumb = res.getDrawable(R.drawable.height_bn_sizebar);

				// The thumb is 1.5 times the bar height and 1/1.7 as wide; a 40 px bar gives 60 px
				// high and (int)(60 / 1.7) = 35 px wide.
				int interH = (int)(seekBar.getMeasuredHeight() * 1.5);
				int interW = (int)(interH / 1.7);

				// The cast requires the thumb resource to decode as a BitmapDrawable; any other
				// drawable type throws ClassCastException here.
				Bitmap bmpOrg = ((BitmapDrawable)thumb).getBitmap();
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, interW, interH, true);
				Drawable newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());

				thumd_bn = newThumb;

				Resources res2 = getResources();
				Drawable thumb2 = res2.getDrawable(R.drawable.height_bnd_sizebar);

				int interH2 = (int)(seekBar.getMeasuredHeight() * 1.5);
				int interW2 = (int)(interH2 / 1.7);

				Bitmap bmpOrg2 = ((BitmapDrawable)thumb2).getBitmap();
				Bitmap bmpScaled2 = Bitmap.createScaledBitmap(bmpOrg2, interW2, interH2, true);
				Drawable newThumb2 = new BitmapDrawable(res2, bmpScaled2);
				newThumb2.setBounds(0, 0, newThumb2.getIntrinsicWidth(), newThumb2.getIntrinsicHeight());

				thumd_bnd = newThumb2;

				seekBar.setThumb(newThumb);
				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});

		rl  = (RelativeLayout)findViewById(R.id.dimlay);

		back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);

		done = (Button)findViewById(R.id.done);
		done.setOnClickListener(this);
		done.setVisibility(View.INVISIBLE);


		// The compare button starts half transparent and disabled, and is enabled by the first
		// seek bar change.
		ab = (Button)findViewById(R.id.ab);
		setAlpha(ab, 0.5f);
		ab.setEnabled(false);
		ab.setOnClickListener(this);
		// While the compare button is held, the original bitmap in oiv replaces the edited one in
		// iv, and iv comes back on release.
		ab.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch(action)
				{
				case MotionEvent.ACTION_DOWN :

					iv.setVisibility(View.INVISIBLE);
					oiv.setVisibility(View.VISIBLE);

					return true;

				case MotionEvent.ACTION_UP : 

					iv.setVisibility(View.VISIBLE);
					oiv.setVisibility(View.INVISIBLE);

					return true;

				default:
					break;
				}
				return true;
			}
		});

		helperText1 = (TextView)findViewById(R.id.helpertext2);
		helperText2 = (TextView)findViewById(R.id.helpertext1);
		percent = (TextView)findViewById(R.id.percent);

		line1 = (Button)findViewById(R.id.btnline1);
		line1_ = (ScalableLayout)findViewById(R.id.line1);
		line1_background = (LinearLayout)findViewById(R.id.line1_);
		// On press, dims the screen and the image and shows the helper text for whichever line is
		// on top; on release, clears the dimming. On move, the line follows the finger's raw Y,
		// but only while the finger is inside the bitmap's vertical span on screen.
		line1.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch(action)
				{
				case MotionEvent.ACTION_DOWN :
					line1_background.setBackgroundResource(R.drawable.pattern_bg_click);
					rl.setBackgroundColor(Color.parseColor("#88696969"));
					iv.setColorFilter(Color.parseColor("#50696969"));
					if(lineChanged){
						helperText1.setVisibility(View.INVISIBLE);
						helperText2.setVisibility(View.VISIBLE);
					}else{
						helperText1.setVisibility(View.VISIBLE);
						helperText2.setVisibility(View.INVISIBLE);
					}
					return true;

				case MotionEvent.ACTION_UP :
					line1_background.setBackgroundResource(R.drawable.pattern_bg);
					rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					iv.setColorFilter(Color.parseColor("#00FFFFFF"));
					helperText1.setVisibility(View.INVISIBLE);
					helperText2.setVisibility(View.INVISIBLE);
					return true;

				case MotionEvent.ACTION_MOVE :
					float y2 = event.getRawY();
					int[] location1 = new int[2];
					iv.getLocationOnScreen(location1);
					int vertical1 = rect[1];

					// Example: iv top at screen y 200, rect[1] = 100 and rect[3] = 900 accept raw
					// Y from 300 to 1200, and a raw Y of 650 sets the margin to 450.
					if(y2>=location1[1] + vertical1 && 
							y2<=location1[1] + vertical1 + rect[3]){
						ViewGroup.MarginLayoutParams mlp1 = new ViewGroup.MarginLayoutParams(line1_.getLayoutParams());
						mlp1.setMargins(0, (int) (y2-location1[1]), 0, 0);
						RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(mlp1);

						margin_line1 = (int) (y2-location1[1]);
						int[] line1Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line1);
						line1Y = line1Pos[1];
						line1_.setLayoutParams(relParams1);
					}
					if(margin_line1 != 0 && margin_line2 != 0){
						if(margin_line1 < margin_line2){
							line1.setBackgroundResource(R.drawable.btn_line1);
							line2.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = false;
						}else{
							line2.setBackgroundResource(R.drawable.btn_line1);
							line1.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = true;
						}
					}
					return true;
				}

				return true;
			}
		});

		// Dragging the line layout itself behaves like dragging its button, and also swaps the
		// button art to the pressed pelvis image while it is held.
		line1_.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch(action)
				{
				case MotionEvent.ACTION_DOWN :
					line1.setBackgroundResource(R.drawable.pelvis_bnd);
					line1_background.setBackgroundResource(R.drawable.pattern_bg_click);
					rl.setBackgroundColor(Color.parseColor("#88696969"));
					iv.setColorFilter(Color.parseColor("#50696969"));
					if(lineChanged){
						helperText1.setVisibility(View.INVISIBLE);
						helperText2.setVisibility(View.VISIBLE);
					}else{
						helperText1.setVisibility(View.VISIBLE);
						helperText2.setVisibility(View.INVISIBLE);
					}
					return true;

				case MotionEvent.ACTION_UP :
					line1.setBackgroundResource(R.drawable.pelvis_bn);
					line1_background.setBackgroundResource(R.drawable.pattern_bg);
					rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					iv.setColorFilter(Color.parseColor("#00FFFFFF"));
					helperText1.setVisibility(View.INVISIBLE);
					helperText2.setVisibility(View.INVISIBLE);
					return true;

				case MotionEvent.ACTION_MOVE :
					float y2 = event.getRawY();
					int[] location1 = new int[2];
					iv.getLocationOnScreen(location1);
					int vertical1 = rect[1];

					if(y2>=location1[1] + vertical1 && 
							y2<=location1[1] + vertical1 + rect[3]){
						ViewGroup.MarginLayoutParams mlp1 = new ViewGroup.MarginLayoutParams(line1_.getLayoutParams());
						mlp1.setMargins(0, (int) (y2-location1[1]), 0, 0);
						RelativeLayout.LayoutParams relParams1 = new RelativeLayout.LayoutParams(mlp1);

						margin_line1 = (int) (y2-location1[1]);
						int[] line1Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line1);
						line1Y = line1Pos[1];
						line1_.setLayoutParams(relParams1);
					}
					if(margin_line1 != 0 && margin_line2 != 0){
						if(margin_line1 < margin_line2){
							line1.setBackgroundResource(R.drawable.btn_line1);
							line2.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = false;
						}else{
							line2.setBackgroundResource(R.drawable.btn_line1);
							line1.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = true;
						}
					}
					return true;
				}

				return true;
			}

		});

		line2 = (Button)findViewById(R.id.btnline2);
		line2_ = (ScalableLayout)findViewById(R.id.line2);
		line2_background = (LinearLayout)findViewById(R.id.line2_);
		line2.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch(action)
				{
				case MotionEvent.ACTION_DOWN :
					line2_background.setBackgroundResource(R.drawable.pattern_bg_click);
					rl.setBackgroundColor(Color.parseColor("#88696969"));
					iv.setColorFilter(Color.parseColor("#50696969"));
					if(lineChanged){
						helperText1.setVisibility(View.VISIBLE);
						helperText2.setVisibility(View.INVISIBLE);
					}else{
						helperText1.setVisibility(View.INVISIBLE);
						helperText2.setVisibility(View.VISIBLE);
					}
					return true;

				case MotionEvent.ACTION_UP :
					line2_background.setBackgroundResource(R.drawable.pattern_bg);
					rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					iv.setColorFilter(Color.parseColor("#00FFFFFF"));
					helperText1.setVisibility(View.INVISIBLE);
					helperText2.setVisibility(View.INVISIBLE);
					return true;

				case MotionEvent.ACTION_MOVE :
					float y2 = event.getRawY();
					int[] location1 = new int[2];
					iv.getLocationOnScreen(location1);
					int vertical1 = rect[1];

					if(y2>=location1[1] + vertical1 && 
							y2<=location1[1] + vertical1 + rect[3]){
						ViewGroup.MarginLayoutParams mlp2 = new ViewGroup.MarginLayoutParams(line2_.getLayoutParams());
						mlp2.setMargins(0, (int) (y2-location1[1]), 0, 0);
						RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(mlp2);
						margin_line2 = (int) (y2-location1[1]);
						int[] line2Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line2);
						line2Y = line2Pos[1];
						line2_.setLayoutParams(relParams2);
					}
					if(margin_line1 != 0 && margin_line2 != 0){
						if(margin_line1 < margin_line2){
							line1.setBackgroundResource(R.drawable.btn_line1);
							line2.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = false;
						}else{
							line2.setBackgroundResource(R.drawable.btn_line1);
							line1.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = true;
						}
					}
					return true;
				}

				return true;
			}
		});

		line2_.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				switch(action)
				{
				case MotionEvent.ACTION_DOWN :
					line2.setBackgroundResource(R.drawable.ankle_bnd);
					line2_background.setBackgroundResource(R.drawable.pattern_bg_click);
					rl.setBackgroundColor(Color.parseColor("#88696969"));
					iv.setColorFilter(Color.parseColor("#50696969"));
					if(lineChanged){
						helperText1.setVisibility(View.VISIBLE);
						helperText2.setVisibility(View.INVISIBLE);
					}else{
						helperText1.setVisibility(View.INVISIBLE);
						helperText2.setVisibility(View.VISIBLE);
					}
					return true;

				case MotionEvent.ACTION_UP :
					line2.setBackgroundResource(R.drawable.ankle_bn);
					line2_background.setBackgroundResource(R.drawable.pattern_bg);
					rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
					iv.setColorFilter(Color.parseColor("#00FFFFFF"));
					helperText1.setVisibility(View.INVISIBLE);
					helperText2.setVisibility(View.INVISIBLE);
					return true;

				case MotionEvent.ACTION_MOVE :
					float y2 = event.getRawY();
					int[] location1 = new int[2];
					iv.getLocationOnScreen(location1);
					int vertical1 = rect[1];

					if(y2>=location1[1] + vertical1 && 
							y2<=location1[1] + vertical1 + rect[3]){
						ViewGroup.MarginLayoutParams mlp2 = new ViewGroup.MarginLayoutParams(line2_.getLayoutParams());
						mlp2.setMargins(0, (int) (y2-location1[1]), 0, 0);
						RelativeLayout.LayoutParams relParams2 = new RelativeLayout.LayoutParams(mlp2);
						margin_line2 = (int) (y2-location1[1]);
						int[] line2Pos = ImageUtil.bmgPosToImgPos(iv, 0, margin_line2);
						line2Y = line2Pos[1];
						line2_.setLayoutParams(relParams2);
					}
					if(margin_line1 != 0 && margin_line2 != 0){
						if(margin_line1 < margin_line2){
							line1.setBackgroundResource(R.drawable.btn_line1);
							line2.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = false;
						}else{
							line2.setBackgroundResource(R.drawable.btn_line1);
							line1.setBackgroundResource(R.drawable.btn_line2);
							lineChanged = true;
						}
					}
					return true;
				}

				return true;
			}
		});

		okBtn = (Button)findViewById(R.id.button1);
		// Switches from placing the lines to stretching: hides the lines and OK, shows the seek
		// bar and done, and sets isModified so that back now asks for confirmation.
		okBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				isModified = true;
				okStatus = true;
				line1_.setVisibility(View.INVISIBLE);
				line2_.setVisibility(View.INVISIBLE);
				seekBar.setVisibility(View.VISIBLE);
				okBtn.setVisibility(View.INVISIBLE);
				done.setVisibility(View.VISIBLE);
				int temp;
				// Orders the rows so line1Y is the top of the band before perValue is derived from
				// their difference.
				if(line1Y >= line2Y){
					temp = line1Y;
					line1Y = line2Y;
					line2Y = temp;
				}

				// stretch amount per seek bar step, derived from the selected region height
				perValue = ((line2Y - line1Y)/ 5)/50f;
			}
		});

		setAlpha(okBtn, 0.8f);
		// Returns false so the click listener above still fires after the text colour changes.
		okBtn.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN :
					okBtn.setTextColor(Color.parseColor("#c95260"));
					break;
				case MotionEvent.ACTION_UP :
					okBtn.setTextColor(Color.parseColor("#ff5466"));
					break;
				}
				return false;
			}
		});

		// A mutable ARGB_8888 copy of the cached file; oiv keeps showing this bitmap for the
		// compare button while iv is later given is.getImage().
		image = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true);
		iv.setImageBitmap(image);
		oiv.setImageBitmap(image);

		// workNum 0 makes the thread post updateView and updateGUI, and updateGUI dismisses the
		// dialog shown here.
		workNum = 0;
		custom.show();
		backgroundProcessing();
	}

	/**
	 * Back has three outcomes: from stretch mode it returns to line placement, after any OK it
	 * asks through customBackDlg, and otherwise it opens MainPage without saving.
	 */
	@Override
	public void onBackPressed() 
	{
		if(okStatus)
		{
			line1_.setVisibility(View.VISIBLE);
			line2_.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);

			okStatus = false;
			// Resetting progress to 30 calls onProgressChanged if the value changed, which
			// reapplies changeHeight with an amount of zero.
			seekBar.setProgress((int)initValue);

			if(!imageChange)
				done.setVisibility(View.INVISIBLE);
			else
				done.setVisibility(View.VISIBLE);

		} else if(isModified) {
			customBackDlg.show();
		} else {
			super.onBackPressed();
			Intent intent = new Intent(this, MainPage.class);
			intent.putExtra("path", imagePath);
			intent.putExtra("type", "double");
			startActivity(intent);
			SharedPreferences.Editor mPrefEditor = Common.mPref.edit();
			mPrefEditor.putString("help0", "ok");
			mPrefEditor.commit();
			finish();
		}
	}

	/**
	 * Reorders the rows, keeps them 2 px away from the bitmap's top and bottom edges, updates the
	 * percent label and reapplies the stretch to the stored band.
	 */
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		int temp;
		if(line1Y >= line2Y){
			temp = line1Y;
			line1Y = line2Y;
			line2Y = temp;
		}

		if(line1Y == 0) line1Y += 2;
		if(line2Y == is.getImage().getHeight()) line2Y -= 2;

		// Below neutral the label is progress minus 30, so progress 0 reads -30%; above it the
		// offset is scaled by 1.4285, so progress 65 gives (int) 49.99 = 49%, and the maximum
		// always reads 100%.
		if(seekBar.getProgress() <= initValue)
			percent.setText((int)(seekBar.getProgress()-initValue)+"%");
		else if(seekBar.getProgress() > initValue)
			percent.setText((int)((seekBar.getProgress()-initValue) * 1.4285)+"%");
		if(seekBar.getProgress() == seekBar.getMax())
			percent.setText("100%");

		// The amount is (progress - 30) * -perValue, truncated; with perValue 2.0, progress 20
		// passes 20 and progress 40 passes -20.
		is.changeHeight(line1Y, line2Y, (int)((seekBar.getProgress() - initValue)*(-perValue)));
		iv.setImageBitmap(is.getImage());
		ab.setEnabled(true);
		setAlpha(ab, 1f);
	}

	/**
	 * The thumb swap is deferred to the next pre-draw and the listener removes itself after one
	 * pass; thumd_bnd was built by onCreate's pre-draw listener.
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
	}

	/**
	 * Back goes through onBackPressed so the three-state logic applies; done shows the progress
	 * dialog and starts the save branch of the worker thread.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.back){
			onBackPressed();
		}
		else if(v.getId()==R.id.done){

			custom.show();
			workNum = 1;
			backgroundProcessing();
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Sends a screen hit each time the activity becomes visible.
		GoogleAnalyticsHits.hitScreen(this,"HEIGHT");
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses the dialog so its window is not left attached after the activity is destroyed,
		// then recycles the loaded bitmap, which must not be drawn afterward.
		customBackDlg.dismiss();
		if(image!=null){
			image.recycle();
		}
	}

	/**
	 * View.setAlpha is unavailable before Honeycomb, so older devices get a zero-length
	 * AlphaAnimation with fillAfter, which holds the alpha at that value.
	 */
	@SuppressLint("NewApi") 
	private void setAlpha(View view, float alpha) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			final AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
			animation.setDuration(0);
			animation.setFillAfter(true);
			view.startAnimation(animation);
		} else {
			view.setAlpha(alpha);
		}
	}
}
