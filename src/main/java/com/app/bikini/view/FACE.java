/*
 * Lets the user retouch the photo stored in the cache file imagedata.png, in three tabs:
 * selectMenu 0 warps the whole picture around a draggable, resizable box, while 1 and 2 work on
 * the face crop cropBit and warp it at chin points or eye points that iv supplies. Slow work runs
 * on a new background thread whose branch is picked by workNum, and each branch ends by posting a
 * Runnable to the main-thread handler, which updates views and dismisses the custom dialog. For
 * tabs 0 and 2, ok precomputes ten warp strengths into ImageData.grow and the seek bar then pastes
 * the matching slot; tab 1 warps the chin once, when the seek bar is released. oriImage and
 * oriImage2 hold snapshots that back restores, and done writes mBmp back to imagedata.png and
 * opens MainPage.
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
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import android.widget.Toast;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.common.GrowData;
import com.app.bikini.common.ImageData;
import com.app.bikini.utils.CustomBackDialog;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.FaceImageView;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.HelpDialog;
import com.app.bikini.utils.ImageUtil;
import com.app.bikini.utils.Warper;
import com.luxand.FSDK;

/**
 * Most state is shared between the UI thread and the background thread through fields. Many fields
 * are static, so they outlive one instance, and onCreate resets only some of them (croporiBit,
 * image2, oriImage2, rgbImage2).
 */
public class FACE extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener{

	static{
	    // Runs once, when the class is initialized, so the native library is loaded before
	    // onCreate calls the native initArray and before onStopTrackingTouch calls warpPhotoFromC.
	    System.loadLibrary("Hello3");
	}
	
	/**
	 * Set to this in onCreate and used only for resources, display density and the cache
	 * directory.
	 */
	private Context con;
	
	// 제목 타이틀
	private TextView title;
	// 도움말 다이얼로그
	private HelpDialog help;
	// 도움말을 보여줄지 판별하는 변수
	private String preValue; 
	
	// FACE SDK 활성화 여부
	private boolean faceSdkCheck = true;
	
	// 시크바
	public static SeekBar seekBar;
	// 퍼센트
	private TextView percent;
	// 작업 취소시 이전 pixel 값들을 저장할 변수
	private int[] oriImage;
	
	// 작업시 쓰일 픽셀 값들을 들고 있는 변수 image, rgbImage
	// image는 ARGB 픽셀 값, rgbImage는 Warper에 넘기는 값으로 행마다 한 칸씩 덧붙인 RGB 값
	private int[] image,rgbImage;	
	
	// 사진을 불러들인 imagePath
	private String imagePath;
	
	// face 디텍트 하는데 사용 
	// Custom ImageView face 디텍트한 좌표값들을 전달하는 ImageView
	private FaceImageView iv;
	
	// 원본 이미지를 들고있는 ImageView (AB 테스트 용도)
	public static ImageView oiv;
	
	// AB 테스트용 버튼과 시크바 썸 변경을 위한 드로어블 변수들
	private Button ab;
	/**
	 * Seek bar thumbs scaled in the first pre-draw pass: thumd_bn is shown at rest and thumd_bnd
	 * while the thumb is dragged. Both stay null until that pass has run.
	 */
	private Drawable thumd_bn;
	private Drawable thumd_bnd;
	
	// 확대 브러시 크기
	private int rbrushSize = 20;
	/**
	 * Working picture: edits are pasted into it and done saves it. It is decoded as a mutable
	 * RGB_565 copy, so setPixels works on it and FaceDetector accepts it.
	 */
	public static Bitmap mBmp;
	/**
	 * Separate unedited copy of the same file; it is only displayed in oiv and recycled in
	 * onDestroy.
	 */
	private Bitmap oriBmp;
	/**
	 * Seek bar step: progress is floored to a multiple of 10 before a slot is chosen.
	 */
	private int interval = 10;
	/**
	 * Selects the branch the background thread runs (0 detect, 1 box warp slots, 2 save, 3 crop
	 * analysis, 4 eye warp slots, 5 refresh). It is assigned before backgroundProcessing, and
	 * Thread.start makes that write visible to the new thread.
	 */
	private int workNum;
	public static CustomDialog custom;
	public static final float cropSize = 2;
	
	/**
	 * Box marking the warp area in tab 0, with right_btn as its resize handle near the lower right
	 * corner. Both are moved by installing new layout params with new margins.
	 */
	private RelativeLayout right;
	private Button  right_btn;
	/**
	 * Raw screen position of the last accepted touch, shared by the drag handler and the resize
	 * handler.
	 */
	float oriX = 0;
	float oriY = 0;
	public static Bitmap cropBit;
	// 이미지뷰와 실제 비트맵 위치
	int[] rect;	
	// face 디텍트 결과 값을 받는 변수
	public static FaceDetector.Face[] faces;
	
	// 얼굴 특징점 디텍트 결과값을 받는 변수
	public static FSDK.FSDK_Features features;
	public static int bmpw;
	public static int bmph;
	public static boolean isfaceAvail;
	public static FSDK.TFacePosition faceCoords;
	public static FSDK.HImage picture;
	public static String picturePath;
	/**
	 * Offset at which the face crop is pasted back into mBmp; this class only reads it.
	 */
	public static int cropStartX;
	public static int cropStartY;
	public static Bitmap croporiBit;
	/**
	 * Current ARGB pixels of cropBit, their undo snapshot oriImage2 and the padded BGR copy
	 * rgbImage2 for warper2. They mirror image, oriImage and rgbImage for mBmp.
	 */
	public static int[] image2;
	public static int[] oriImage2;
	public static int[] rgbImage2;
	
	/**
	 * Active tab: 0 box warp on the whole picture, 1 chin on the crop, 2 eyes on the crop.
	 * updateGUI sets it to 0 after detection.
	 */
	public static int selectMenu;
	private Button done;
	private boolean imageChange = false;
	public static Button okBtn;
	/**
	 * True from a successful ok press until back or a tab change closes the seek bar session; back
	 * uses it to choose between undo and leaving.
	 */
	private boolean okStatus = false;
	private LinearLayout li1, li2, li3;
	public static RelativeLayout rl;
	private Button btn1, btn2, btn3;
	private Button back;
	private CustomBackDialog customBackDlg;
	
	/**
	 * warper works on rgbImage of mBmp and warper2 on rgbImage2 of the crop. The ids hold the last
	 * warper created, and stay -1 until one is created.
	 */
	private Warper warper;
	private Warper warper2;
	private int m_iWarperId = -1;
	private int m_iWarperId2 = -1;
	
	/**
	 * Progress value treated as zero: 30 for tabs 0 and 2, where slots 7..9 lie below it, and 0
	 * for the chin tab, where only positive strengths exist.
	 */
	private float initValue = 30;
	
	private int eyeSize = 6; // 눈 워프 브러시 크기(픽셀)
	private double eyeTemp = 24.7234;
	/**
	 * Chin warp radius, recomputed from the crop width on each seek bar release with nonzero
	 * progress; it is 90 until then.
	 */
	private int chinSize = 90;
	/**
	 * Set by ok or by any seek bar drag. When it is set, leaving through back shows customBackDlg
	 * instead of returning directly.
	 */
	private boolean isModified = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		 // Room for up to ten faces. FaceDetector is created with faces.length as its limit, and
		 // entries it doesn't fill stay null, which later code reads as "no further face".
		 faces  = new FaceDetector.Face[10];
			try{
				// A nonzero activation result or any exception clears faceSdkCheck, which keeps
				// isfaceAvail false and blocks the chin and eye tabs.
				int res=FSDK.ActivateLibrary("FSDK_LICENSE_KEY_PLACEHOLDER");
				FSDK.Initialize();
				FSDK.SetFaceDetectionParameters(false, false, 100);
				FSDK.SetFaceDetectionThreshold(5);
				if(res!=0)faceSdkCheck = false;
			}
			catch(Exception e){
				Toast.makeText(FACE.this, "FaceSDK activation Error num2", Toast.LENGTH_SHORT).show();
				faceSdkCheck=false;
			}
		
		// Native setup call; its return value is not checked.
		initArray();
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activity_face);
		con = this;

		custom = new CustomDialog(FACE.this);
		// Help shows while help1 is "no", or whenever help in mPref2 is "yes". Leaving through
		// done or back sets help1 to "ok".
		preValue=Common.mPref.getString("help1", "no");
		String preValue2=Common.mPref2.getString("help", "no");
		if(preValue2.equals("yes"))
			preValue="no";
		
		// help exists only when preValue is "no", and updateView shows it under the same test, so
		// help.show is never reached while help is null.
		if(preValue.equals("no")){
			help = new HelpDialog(FACE.this, R.layout.help_head);
		}
		
		// Two warpers so the whole picture and the crop each have their own warper ids.
		warper=new Warper();
		warper2=new Warper();
		rl = (RelativeLayout)findViewById(R.id.dimlay);
		btn1 = (Button)findViewById(R.id.button1);
		btn2 = (Button)findViewById(R.id.button2);
		btn3 = (Button)findViewById(R.id.button3);
		li1 = (LinearLayout)findViewById(R.id.button1_lia);
		li2 = (LinearLayout)findViewById(R.id.button2_lia);
		li3 = (LinearLayout)findViewById(R.id.button3_lia);
		li1.setOnClickListener(this);
		li2.setOnClickListener(this);
		li3.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn1.setSelected(true);
		btn2.setSelected(false);
		btn3.setSelected(false);
		
		title = (TextView)findViewById(R.id.title);
		
		// Input and output share this cache path: the picture is read from it here, and done
		// overwrites it before MainPage is opened with the same path.
		imagePath =getCacheDir().toString()+"/imagedata.png";
		customBackDlg = new CustomBackDialog(FACE.this, 1, imagePath);
		iv = (FaceImageView)findViewById(R.id.imageView2);
		iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
		oiv = (ImageView)findViewById(R.id.originalimg);
		
	    seekBar = (SeekBar)findViewById(R.id.seekBar1);
	    // 30 is the unwarped position for tab 0 (see the slot mapping in onProgressChanged).
	    seekBar.setProgress((int)initValue);
	    seekBar.setOnSeekBarChangeListener(this );
	    
	    ab = (Button) findViewById(R.id.ab);
	    // The compare button stays dim and disabled until onProgressChanged first runs.
	    setAlpha(ab, 0.5f);
	    ab.setEnabled(false);
	    ab.setOnClickListener(this);
	    
	    // Holding ab hides the edited view and shows the original in oiv; releasing swaps them
	    // back.
	    ab.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				int action = event.getAction();
				switch(action)
				{
				case MotionEvent.ACTION_DOWN:
					iv.setVisibility(View.INVISIBLE);
					oiv.setVisibility(View.VISIBLE);
					break;
				case MotionEvent.ACTION_UP :
					iv.setVisibility(View.VISIBLE);
					oiv.setVisibility(View.INVISIBLE);
					break;
					
				}
				// Returning true consumes every event, so the OnClickListener set on ab above is
				// not invoked by touches.
				return true;
			}
		});
	    
	    
	    // 시크바 썸을 바꾸기 위한 view 옵저버
	    ViewTreeObserver vto = seekBar.getViewTreeObserver();
	    // The bar's measured height is only known at draw time, so the thumbs are built in the
	    // first pre-draw pass.
	    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
	         @Override
	         public boolean onPreDraw() {
	         
		        Resources res = getResources();
				Drawable thumb = res.getDrawable(R.drawable.head_bn_bar);
				// The thumb is a square 1.5 times the bar height: a 40 px bar gives a 60×60 thumb.
				int h = (int) ((seekBar.getMeasuredHeight()) * 1.5);
				int w = h;
				Bitmap bmpOrg = ((BitmapDrawable) thumb).getBitmap();
				Bitmap bmpScaled = Bitmap.createScaledBitmap(bmpOrg, w, h, true);
				Drawable newThumb = new BitmapDrawable(res, bmpScaled);
				newThumb.setBounds(0, 0, newThumb.getIntrinsicWidth(), newThumb.getIntrinsicHeight());
				thumd_bn = newThumb;
				
				Resources res2 = getResources();
				Drawable thumb2 = res2.getDrawable(R.drawable.head_bnd_bar);
				int h2 = (int) ((seekBar.getMeasuredHeight()) * 1.5);
				int w2 = h2;
				Bitmap bmpOrg2 = ((BitmapDrawable) thumb2).getBitmap();
				Bitmap bmpScaled2 = Bitmap.createScaledBitmap(bmpOrg2, w2, h2, true);
				Drawable newThumb2 = new BitmapDrawable(res2, bmpScaled2);
				newThumb2.setBounds(0, 0, newThumb2.getIntrinsicWidth(), newThumb2.getIntrinsicHeight());
				thumd_bnd = newThumb2;
				
				seekBar.setThumb(newThumb);

				// Removing the listener makes the scaling run once; without it each frame would
				// rebuild both bitmaps.
				seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
	           return true;
	         }
	       });
		
		percent = (TextView)findViewById(R.id.percent);
		back= (Button) findViewById(R.id.back);
		back.setOnClickListener(this);
		done = (Button) findViewById(R.id.done);
		done.setOnClickListener(this);
		done.setVisibility(View.INVISIBLE);
		okBtn = (Button) findViewById(R.id.okBtn);
		okBtn.setOnClickListener(this);
		setAlpha(okBtn, 0.8f);
		
		okBtn.setOnTouchListener(new View.OnTouchListener() {
			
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
				// Returning false leaves the touch to the button itself, so the click still
				// reaches onClick.
				return false;
			}
		});
		right = (RelativeLayout)findViewById(R.id.right_img);
		right_btn = (Button) findViewById(R.id.btn_right);
		
		
		// Drags the box, which may not leave the picture area drawn inside iv.
		right.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch (action) {
				case MotionEvent.ACTION_DOWN:
					// Raw coordinates are screen based, so they don't shift when the box moves
					// under the finger.
					oriX = event.getRawX();
					oriY = event.getRawY();
					break;
				case MotionEvent.ACTION_MOVE:
					float currX = event.getRawX();
					float currY = event.getRawY();
					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(right.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(right_btn.getLayoutParams());
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)right.getLayoutParams();
					int oriMar_x = lp.leftMargin;
					int oriMar_y = lp.topMargin;
					RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams)iv.getLayoutParams();
					// 10 dp of slack past the right and bottom edges of the picture.
					int marginRight =  (int) (10 * con.getResources().getDisplayMetrics().density);
					
					// Picture bounds in parent coordinates are the ivm margin plus the rect
					// offset, with rect[2] and rect[3] as the drawn size. Example: ivm.leftMargin
					// 0, rect[0] 20, rect[2] 600, lp.width 150 and density 2 give a left-margin
					// range of 20..490. When both axes fit, both move; the next branches move only
					// the axis that still fits, so the box slides along an edge.
					if((oriMar_x+(currX-oriX) >= (ivm.leftMargin+rect[0]) && oriMar_x+(currX-oriX) <= (ivm.leftMargin+rect[0]+rect[2]-lp.width+marginRight)) 
						&& ((oriMar_y+(currY-oriY) >= (ivm.topMargin+rect[1]) && oriMar_y+(currY-oriY) <= (ivm.topMargin+rect[1]+rect[3]-lp.height+marginRight)))){
						marginParams1.setMargins((int)(oriMar_x+(currX-oriX)), (int)(oriMar_y+(currY-oriY)), 0, 0);
						
						// oriX and oriY advance only when a move is applied. After a rejected move
						// the old anchor stays, so the offset keeps growing until it fits.
						oriX = currX;
						oriY = currY;
						
						int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
						
						// The handle sits near the box's lower right corner: width 200, leftMargin
						// 100 and density 2 give 200 + 100 - 30 - 10 - 25 = 235. The vertical
						// formula also uses width/8, which matches because the resize handler
						// keeps the box square. lp still holds the params from before this move.
						int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
						int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
						marginParams2.setMargins(marginX, marginY, 0, 0);
						
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
						
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					}else if((oriMar_x+(currX-oriX) >= (ivm.leftMargin+rect[0]) && oriMar_x+(currX-oriX) <= (ivm.leftMargin+rect[0]+rect[2]-lp.width+marginRight))){
						
						lp = (RelativeLayout.LayoutParams)right.getLayoutParams();
						
						marginParams1.setMargins((int)(oriMar_x+(currX-oriX)), lp.topMargin, 0, 0);
						
						oriX = currX;
						oriY = currY;
						
						int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
						
						int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
						int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
						marginParams2.setMargins(marginX, marginY, 0, 0);
						
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
						
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					}else if((oriMar_y+(currY-oriY) >= (ivm.topMargin+rect[1]) && oriMar_y+(currY-oriY) <= (ivm.topMargin+rect[1]+rect[3]-lp.height+marginRight))){
						
						 lp = (RelativeLayout.LayoutParams)right.getLayoutParams();

						marginParams1.setMargins(lp.leftMargin, (int)(oriMar_y+(currY-oriY)), 0, 0);
						
						oriX = currX;
						oriY = currY;
						
						int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
						
						int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
						int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
						marginParams2.setMargins(marginX, marginY, 0, 0);
						
						RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
						RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
						
						right.setLayoutParams(layoutParams1);
						right_btn.setLayoutParams(layoutParams2);
					}
					break;
				}
				return true;
			}
		});
		
		// Resizes the box by vertical drags on the handle, adding the same amount to width and
		// height so the box stays square.
		right_btn.setOnTouchListener(new View.OnTouchListener()
		{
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
					
					ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(right.getLayoutParams());
					ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(right_btn.getLayoutParams());
					
					
					// oriY is not updated while moving, so sizeY is the distance from the press
					// point, clamped to ±7. Holding the finger 30 px below the press grows the box
					// by 7 px on each move event.
					int sizeY = (int)((currY - oriY));
					if(sizeY >=7) sizeY=7;
					else if(sizeY <=-7) sizeY =-7;
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)right.getLayoutParams();
					
					int px =  (int) (50 * con.getResources().getDisplayMetrics().density);
					

					
					// Width must stay at least 50 dp and below the smaller drawn side of the
					// picture: with rect 600×450 the box stays under 450.
					if(marginParams1.width + sizeY >= px 
							&& marginParams1.width + sizeY < Math.min(rect[2], rect[3]))
					{
						marginParams1.width += sizeY ;
						marginParams1.height += sizeY ;
						

						RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams)iv.getLayoutParams();
						
						int marginRight =  (int) (5 * con.getResources().getDisplayMetrics().density);
						// A growth is applied only if the box, shifted up and left by sizeY, still
						// starts inside the picture (5 dp slack).
						if( ((lp.leftMargin-sizeY >= (ivm.leftMargin+rect[0]) && lp.leftMargin-sizeY <= (ivm.leftMargin+rect[0]+rect[2]-lp.width+marginRight)) 
								&& ((lp.topMargin-sizeY >= (ivm.topMargin+rect[1]) && lp.topMargin-sizeY <= (ivm.topMargin+rect[1]+rect[3]-lp.height+marginRight)))))
						{

							// Shifting by half the change keeps the centre fixed; integer division
							// makes a sizeY of 7 shift by 3.
							marginParams1.setMargins(lp.leftMargin-(sizeY/2), lp.topMargin-(sizeY/2), 0, 0);
							
							
							int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
							
							int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
							int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
							marginParams2.setMargins(marginX, marginY, 0, 0);
							
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
							
							
							right.setLayoutParams(layoutParams1);
							right_btn.setLayoutParams(layoutParams2);
						}else if(sizeY < 0){
	
							marginParams1.setMargins(lp.leftMargin-(sizeY/2), lp.topMargin-(sizeY/2), 0, 0);
							
							
							int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
							
							int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
							int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
							marginParams2.setMargins(marginX, marginY, 0, 0);
							
							RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
							RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(marginParams2);
							
							right.setLayoutParams(layoutParams1);
							right_btn.setLayoutParams(layoutParams2);
							
						}
					}


					break;
				case MotionEvent.ACTION_UP:
					// Release restores the normal handle image.
					right_btn.setBackgroundResource(R.drawable.right_size_bn);
					break;
				}
				return true;
			}
		});
		
		// These statics may still hold a previous instance's crop data, so they are cleared before
		// any tab can read them.
		croporiBit = null;
		
		image2 = null;
		oriImage2 = null;
		rgbImage2= null;
		// Decoded twice so mBmp and oriBmp are separate bitmaps. RGB_565 is the format
		// FaceDetector requires, and copy(..., true) makes the bitmaps mutable for setPixels.
		mBmp = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.RGB_565, true);
		oriBmp = BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.RGB_565, true);
		iv.setImageBitmap(mBmp);
		oiv.setImageBitmap(oriBmp);
		
		// The dialog stays up until updateGUI dismisses it after detection.
		custom.show();
		workNum=0;
		backgroundProcessing();
	}
	/**
	 * Implemented in the native library loaded by the static block; onCreate calls it once.
	 */
	public  native int initArray();
	
	
	private Runnable doUpdateView = new Runnable() {
		
		@Override
		public void run() {
			updateView();
			
		}
	};
	
	/**
	 * Runs on the main thread through doUpdateView; help is non-null exactly when preValue is
	 * "no".
	 */
	private void updateView()
	{
		if(preValue.equals("no")){
			help.show();
		
		}
	}
	
	/**
	 * Each call starts a new thread. Every caller shows custom first, and the Runnable that the
	 * chosen branch posts at its end dismisses it (doUpdateView2 also leaves the activity).
	 */
	private void backgroundProcessing() {
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}

	private Runnable doBackgroundThreadProcessing = new Runnable() {
		@Override
		public void run() {
			backgroundThreadProcessing();
		}
	};

	private void backgroundThreadProcessing() {
		
		if(workNum == 0)
		{
			// Posted first, so help can appear while detection is still running.
			handler.post(doUpdateView);
			bmph = mBmp.getHeight();
			bmpw = mBmp.getWidth();
			
			FaceDetector detector =
			new FaceDetector(
				mBmp.getWidth(), mBmp.getHeight(), // The bitmap must be in 565 format.
				faces.length);                             // Number of faces desired.
			// Afterwards faces[0] == null means no face was found, and faces[1] != null means more
			// than one. updateGUI, onBackPressed and the chin and eye tabs branch on these two
			// entries.
			detector.findFaces(mBmp, faces);
			
			// image is the working ARGB copy, and oriImage is the undo snapshot taken before any
			// edit.
			image = new int[mBmp.getWidth() * mBmp.getHeight()];	
			oriImage = new int[mBmp.getWidth() * mBmp.getHeight()];	
			mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());
			
			
			for (int i = 0; i < oriImage.length; i++)
				oriImage[i] = image[i];
			// One row is width BGR triples plus one pad entry, so the stride is width*3+1; a row 2
			// px wide is B0 G0 R0 B1 G1 R1 0.
			rgbImage = new int[(mBmp.getWidth()*3+1)*mBmp.getHeight()];
			
			int j=0;
			int wc = 0;
			
			for(int i = 0; i< image.length; i++)
			{
				// At the end of a row the pad is written and i is stepped back, so the same pixel
				// is handled on the next pass as the first of the new row. The last row's pad is
				// never written and keeps the array's default 0.
				if(wc == mBmp.getWidth())
				{
					wc =0;
					rgbImage[j] = 0;
					j++;
					i--;
				}
				else
				{
					// The low byte of an ARGB pixel is blue, so each triple is stored as B, G, R.
					rgbImage[j]= image[i] & 0x000000ff;
					rgbImage[j+1]= (image[i] & 0x0000ff00) >> 8 ;
					rgbImage[j+2]= (image[i] & 0x00ff0000) >> 16 ;
					j+=3;
					wc++;
				}
			}
			// Drops any warper left from an earlier pass before the ids are reused.
			if(m_iWarperId >= 0)
				warper.ReleaseWarper(m_iWarperId);
			if(m_iWarperId2 >=0)
				warper2.ReleaseWarper(m_iWarperId2);
			
			handler.post(doUpdateGUI);
		}
		else if(workNum == 1){
			// 줌 관련 리셋
			ImageData.grow.clear();
			
			// 브러시 중심 좌표
			int eyeX, eyeY;
			// Tab 0 slots: the box centre becomes the brush point.
			RelativeLayout.LayoutParams ivm = (RelativeLayout.LayoutParams)iv.getLayoutParams();
			RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)right.getLayoutParams();
			
			// Box centre relative to iv, less 15 px: leftMargin 200, ivm.leftMargin 0 and width
			// 150 give 200 + 75 - 15 = 260.
			eyeX = rp.leftMargin - ivm.leftMargin+rp.width/2-15;
			eyeY = rp.topMargin - ivm.topMargin+rp.height/2-15;
			
			// Stored in the field rpoint; the result is passed to the warper as the brush centre.
			rpoint=ImageUtil.bmgPosToImgPos(iv, eyeX, eyeY);
			GrowData temp;
			
			// Slots 0..6 use WarperShrink with 2 to 8 UpdateWarp calls (i+1 in the loop plus one
			// more), so each slot is a stronger step than the last. A new warper is created from
			// rgbImage each time, so every slot starts from the same source, not from the previous
			// slot.
			for(int i=0; i<7; i++){
				
				// Width, height, row stride width*3+1 and 3 channels match the layout built in
				// rgbImage.
				m_iWarperId = warper.CreateWarper(mBmp.getWidth(),mBmp.getHeight(), mBmp.getWidth()*3+1, 3, rgbImage);
				warper.BeginWarp(m_iWarperId, rpoint[0], rpoint[1], rbrushSize, Warper.WarperShrink);
				for(int j=0; j<=i; j++)
					warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				temp = new GrowData();
				warper.UpdateWarp(m_iWarperId, rpoint[0], rpoint[1]);
				temp.imageDataR = warper.EndWarp(m_iWarperId);
				// EndWarp returns the warped patch followed by five ints: the patch's x, y, width,
				// height and s. drawImage later pastes the patch at x, y with that size.
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];
				ImageData.grow.add(temp);
				Log.v("ReleaseWarper", "ReleaseWarper Num : " + m_iWarperId);
				// Each warper is released right after its result is copied, so at most one exists
				// at a time.
				warper.ReleaseWarper(m_iWarperId);
				
			}
			
			// Slots 7..9 use WarperGrow with 2 to 4 updates. onProgressChanged maps progress 20, 10
			// and 0 to slots 7, 8 and 9, and 40..100 to slots 0..6, leaving 30 as the unwarped
			// image. All ten slots must exist before the seek bar moves.
			for(int i=0; i<3; i++){
				m_iWarperId = warper.CreateWarper(mBmp.getWidth(),mBmp.getHeight(), mBmp.getWidth()*3+1, 3, rgbImage);
				warper.BeginWarp(m_iWarperId, rpoint[0],  rpoint[1], rbrushSize, Warper.WarperGrow);
				for(int j=0; j<=i; j++)
					warper.UpdateWarp(m_iWarperId, rpoint[0],  rpoint[1]);
				 temp = new GrowData();
				warper.UpdateWarp(m_iWarperId, rpoint[0],  rpoint[1]);
				temp.imageDataR = warper.EndWarp(m_iWarperId);
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];
				ImageData.grow.add(temp);
				Log.v("ReleaseWarper(2)", "ReleaseWarper Num(2) : " + m_iWarperId);
				warper.ReleaseWarper(m_iWarperId);
				
				
			}
			
			// All ten slots exist before updateView3 dismisses the dialog.
			handler.post(doUpdateView3);
		}
		else if(workNum == 2 ){
			// workNum 2 saves mBmp, then leaves through updateView2.
			ImageUtil.saveTempImage(mBmp);
			// Overwrites the file that onCreate read.
			ImageUtil.SaveBitmapToFileCache(mBmp,con.getCacheDir().toString(),"/imagedata.png");
			handler.post(doUpdateView2);
		}
		else if(workNum == 3){
			// workNum 3: the crop is written to a file because FSDK.LoadImageFromFile reads from a
			// path.
			ImageUtil.SaveBitmapToFileCache(cropBit,con.getCacheDir().toString(),"/cropimagedata.png");
			String dir = getCacheDir().toString()+"/cropimagedata.png";
			faceCoords = new FSDK.TFacePosition();		
	    	// w stays 0 when loading fails, since DetectFace is skipped in that case.
	    	faceCoords.w=0;
	    	 
	    	int[] realWidth = new int[1];
	    	int result;
	    	
	    	picture=new FSDK.HImage();
	    	result = FSDK.LoadImageFromFile(picture, dir);
	    	
	    	
	    	
	            if (result == FSDK.FSDKE_OK)
	            {
	            	FSDK.DetectFace(picture, faceCoords);
	            	
	            	features = new FSDK.FSDK_Features();
	            	FSDK.DetectFacialFeaturesInRegion(picture, faceCoords, features);
	            
	            }
	            
	            // The view receives the face position and the crop width as FSDK measured it.
	            iv.detectedFace = faceCoords;

				// features is handed to the view only when its first point was filled.
				if (features.features[0]!=null)
					iv.facial_features=features;
				
				FSDK.GetImageWidth(picture, realWidth);
			    iv.faceImageWidthOrig = realWidth[0];
				
				// Crop pixels and their padded BGR copy for warper2, built the same way as
				// rgbImage.
				image2 = new int[cropBit.getWidth()*cropBit.getHeight()];
				cropBit.getPixels(image2, 0, cropBit.getWidth(), 0, 0, cropBit.getWidth(),cropBit.getHeight());
			
				
				rgbImage2 = new int[(cropBit.getWidth()*3+1)*cropBit.getHeight()];
				
				int j=0, i;
				int wc = 0;
				for(i = 0; i < image2.length; i++)
				{
					
					if(wc == cropBit.getWidth())
					{
						wc =0;
						rgbImage2[j] = 0;
						j++;
						i--;
					}
					else
					{
						rgbImage2[j]= image2[i] & 0x000000ff;
						rgbImage2[j+1]= (image2[i] & 0x0000ff00) >> 8 ;
						rgbImage2[j+2]= (image2[i] & 0x00ff0000) >> 16 ;
						j+=3;
						wc++;
					}
					
				}
				
				oriImage2 = new int[cropBit.getWidth()*cropBit.getHeight()];		
				// cropBit hasn't changed since the first read, so oriImage2 ends up equal to
				// image2; it is the snapshot that back restores in tabs 1 and 2.
				cropBit.getPixels(image2, 0, cropBit.getWidth(), 0, 0, cropBit.getWidth(),cropBit.getHeight());
				for (i = 0; i < oriImage2.length; i++)
					oriImage2[i] = image2[i];
	        	handler.post(doUpdateGUIzz);
		}
		else if(workNum ==4)
		{
			// workNum 4: eye slots from the two points iv holds in x1/y1 and x2/y2.
			ImageData.grow.clear();
			
			int x1, y1, x2, y2;
			x1 = iv.x1;
			// Both y values are shifted down 10 view pixels before conversion.
			y1 = iv.y1+10;
			x2 = iv.x2;
			y2 = iv.y2+10;
		
			int[] rpoint=ImageUtil.bmgPosToImgPos(iv, x1, y1);
			int[] lpoint=ImageUtil.bmgPosToImgPos(iv, x2, y2);
			
			GrowData temp;
			// This uses the same ten-slot layout as workNum 1, but here slots 0..6 use WarperGrow
			// and slots 7..9 use WarperShrink. Each slot holds the right point (R fields) and the
			// left point (L fields), each warped separately from rgbImage2.
			for(int i=0; i<7; i++){
				// Slot i holds both eyes, each warped with i+2 updates.
				temp = new GrowData();
				m_iWarperId2 = warper2.CreateWarper(cropBit.getWidth(),cropBit.getHeight(), cropBit.getWidth()*3+1, 3, rgbImage2);
				warper2.BeginWarp(m_iWarperId2, rpoint[0], rpoint[1], eyeSize, Warper.WarperGrow);
				for(int j=0; j<=i; j++)
					warper2.UpdateWarp(m_iWarperId2, rpoint[0], rpoint[1]);
				warper2.UpdateWarp(m_iWarperId2, rpoint[0], rpoint[1]);
				temp.imageDataR = warper2.EndWarp(m_iWarperId2);
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];
				// The right-point warper is released before the left-point one is created, so each
				// eye is warped from the unedited rgbImage2 and neither patch includes the other's
				// change.
				warper2.ReleaseWarper(m_iWarperId2);
				m_iWarperId2 = warper2.CreateWarper(cropBit.getWidth(),cropBit.getHeight(), cropBit.getWidth()*3+1, 3, rgbImage2);
				warper2.BeginWarp(m_iWarperId2, lpoint[0], lpoint[1], eyeSize, Warper.WarperGrow);
				for(int j=0; j<=i; j++)
					warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				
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
			for(int i=0; i<3; i++){
				temp = new GrowData();
				m_iWarperId2 = warper2.CreateWarper(cropBit.getWidth(),cropBit.getHeight(), cropBit.getWidth()*3+1, 3, rgbImage2);
				warper2.BeginWarp(m_iWarperId2, rpoint[0], rpoint[1], eyeSize, Warper.WarperShrink);
				for(int j=0; j<=i; j++)
					warper2.UpdateWarp(m_iWarperId2, rpoint[0], rpoint[1]);
				
				warper2.UpdateWarp(m_iWarperId2, rpoint[0], rpoint[1]);
				temp.imageDataR = warper2.EndWarp(m_iWarperId2);
				temp.xr = temp.imageDataR[temp.imageDataR.length - 5];
				temp.yr = temp.imageDataR[temp.imageDataR.length - 4];
				temp.wr = temp.imageDataR[temp.imageDataR.length - 3];
				temp.hr = temp.imageDataR[temp.imageDataR.length - 2];
				temp.sr = temp.imageDataR[temp.imageDataR.length - 1];
				warper2.ReleaseWarper(m_iWarperId2);
				m_iWarperId2 = warper2.CreateWarper(cropBit.getWidth(),cropBit.getHeight(), cropBit.getWidth()*3+1, 3, rgbImage2);
				warper2.BeginWarp(m_iWarperId2, lpoint[0], lpoint[1], eyeSize, Warper.WarperShrink);
				for(int j=0; j<=i; j++)
					warper2.UpdateWarp(m_iWarperId2, lpoint[0], lpoint[1]);
				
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
			
			handler.post(doUpdateView4);
		}
		else if(workNum ==5)
		{
			// workNum 5 only refreshes the crop view.
			handler.post(doUpdateView4);
		}
		
	}
	
	
	private Runnable doUpdateView3 = new Runnable() {
		
		@Override
		public void run() {
			updateView3();
			
		}
	};
	/**
	 * Shown after the tab 0 slots are ready; mBmp stays unchanged until the seek bar moves.
	 */
	private void updateView3()
	{
		custom.dismiss();
		iv.setImageBitmap(mBmp);
	
	}
	
	private Runnable doUpdateView2 = new Runnable() {
		
		@Override
		public void run() {

			updateView2();
			
		}
	};
	/**
	 * Runs after the save: releases warper ids from the last id minus one down to 1 on both
	 * warpers, starts MainPage with the saved path and marks help1 as "ok", so help is skipped
	 * next time unless mPref2 asks for it.
	 */
	private void updateView2()
	{
		custom.dismiss();
		for(int i = m_iWarperId - 1; i > 0; i--)
		{
			
			warper.ReleaseWarper(i);
		}
		for(int i = m_iWarperId2 - 1; i >0; i--)
		{
			warper2.ReleaseWarper(i);
					
		}
		
		Intent intent = new Intent(FACE.this, MainPage.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("type", "double");
		startActivity(intent);
		ImageData.grow.clear();
		SharedPreferences.Editor editor = Common.mPref.edit();
		editor.putString("help1", "ok");
		editor.commit();
		
		finish();
	}
	
	private Runnable doUpdateView4 = new Runnable() {
		
		@Override
		public void run() {

			updateView4();
			
		}
	};
	/**
	 * Shows cropBit after the eye slots are ready, or for workNum 5.
	 */
	private void updateView4()
	{
		custom.dismiss();
		iv.setImageBitmap(cropBit);
		
	}
	
	
	
	/**
	 * Created during construction on the main thread, so Runnables posted from the background
	 * thread run on the main thread.
	 */
	private Handler handler = new Handler();
	private Runnable doUpdateGUI = new Runnable() {
		public void run() {
			
			updateGUI();
		}
	};
	
	/**
	 * Box centre in bitmap pixels, set by workNum 1.
	 */
	int rpoint[];
	/**
	 * Runs after detection: records where the picture sits in iv, places the box and its handle,
	 * decides whether a face is usable and dismisses the dialog.
	 */
	private void updateGUI()
	{   

		// rect is used as [left, top, width, height] of the picture drawn inside iv. The drag
		// handler, the resize handler and ok read it, so they rely on this method having run.
		rect= ImageUtil.getBitmapPositionInsideImageView(iv);
		int divX = rect[2]/2;
		int divY = rect[3]/5;
				
		// The box starts near the middle and a fifth of the way down: rect 20,0,600,800 and a box
		// 200 wide give 20 + 300 - 50 = 270 and 0 + 160 = 160.
		int marginx=rect[0]+divX-right.getWidth()/4;
		int marginy=rect[1]+divY;
		
		
		FaceDetector.Face face = faces[0];
		// A face counts only when FaceDetector found one and the SDK activated; the chin and eye
		// tabs test isfaceAvail.
		if (face != null && faceSdkCheck){        
				    isfaceAvail = true;
				    selectMenu=0;
			       
		     } else {
		    	 isfaceAvail=false;
		    	 selectMenu=0;
		     }
		
		ViewGroup.MarginLayoutParams marginParams2 = new ViewGroup.MarginLayoutParams(right.getLayoutParams());
		marginParams2.setMargins(marginx, marginy, 0, 0);
		
		
		RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(	marginParams2);
		
		right.setLayoutParams(layoutParams2);		
		right.setVisibility(View.VISIBLE);

		right_btn.setVisibility(View.VISIBLE);
		
		ViewGroup.MarginLayoutParams marginParams1 = new ViewGroup.MarginLayoutParams(right_btn.getLayoutParams());
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)right.getLayoutParams();
		
		int dpto =  (int) (15 * con.getResources().getDisplayMetrics().density);
		
		int marginX = lp.width + lp.leftMargin - dpto-10-(lp.width/8);
		int marginY = lp.height+ lp.topMargin-dpto-10-(lp.width/8);
		marginParams1.setMargins(marginX, marginY, 0, 0);

		RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(marginParams1);
		
		right_btn.setLayoutParams(layoutParams1);
			
	
		iv.invalidate();
		
		
		custom.dismiss();
	}

	
	private Runnable doUpdateGUIzz = new Runnable() {
		public void run() {
			
			updateGUIzz();
		}
	};
	
	
	/**
	 * Shows the new crop once workNum 3 has built its pixel arrays.
	 */
	private void updateGUIzz()
	{
		iv.setImageBitmap(cropBit);
		custom.dismiss();
	}

	
	/**
	 * Reads the shown result (mBmp, with any chin edits) into image, snapshots it into oriImage
	 * for undo and rebuilds rgbImage from it as the warp source.
	 */
	public void saveCurrentImage(){
		mBmp.getPixels(image, 0, mBmp.getWidth(), 0,0, mBmp.getWidth(), mBmp.getHeight());
		//수정 시작전 이미지 저장
		for(int i = 0; i< oriImage.length; i++){
			oriImage[i] = image[i];
		}
		int j=0;
		int wc = 0;
		
		// rgbImage is refilled in place; mBmp's size doesn't change, so the array from the first
		// pass still fits.
		for(int i = 0; i< image.length; i++)
		{
			if(wc == mBmp.getWidth())
			{
				wc =0;
				rgbImage[j] = 0;
				j++;
				i--;
			}
			else
			{
				rgbImage[j]= image[i] & 0x000000ff;
				rgbImage[j+1]= (image[i] & 0x0000ff00) >> 8 ;
				rgbImage[j+2]= (image[i] & 0x00ff0000) >> 16 ;
				j+=3;
				wc++;
			}
			
		}
	}
	
	/**
	 * Pastes one EndWarp patch into mBmp. b holds w*h triples in B, G, R order, so b[gap] is red,
	 * b[gap-1] green and b[gap-2] blue.
	 */
	public void drawImage(int[] b, int x, int y, int w, int h, int s) {
		int[] c = new int[w * h];
		int gap = 2;
		for (int i = 0; i < c.length; i++) {
			c[i] = Color.rgb(b[gap], b[gap - 1], b[gap - 2]);

			gap += 3;
		}
		// mBmp is first reset to image, then the patch is laid on top.
		mBmp.setPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());		
		mBmp.setPixels(c, 0, w, x, y, w, h);
		iv.setImageBitmap(mBmp);
		// Reading back makes image match what is shown, so the next call pastes over this result.
		mBmp.getPixels(image, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());		
	}
	/**
	 * Works like drawImage on cropBit and image2, then copies the whole crop into mBmp at
	 * cropStartX, cropStartY so the full picture follows the crop.
	 */
	public void drawImage2(int[] b, int x, int y, int w, int h, int s) {
		int[] c = new int[w * h];
		int gap = 2;
		for (int i = 0; i < c.length; i++) {
			c[i] = Color.rgb(b[gap], b[gap - 1], b[gap - 2]);

			gap += 3;
		}
		cropBit.setPixels(image2, 0, cropBit.getWidth(), 0, 0, cropBit.getWidth(), cropBit.getHeight());
		cropBit.setPixels(c, 0, w, x, y, w, h);
		iv.setImageBitmap(cropBit);
		cropBit.getPixels(image2, 0, cropBit.getWidth(), 0, 0, cropBit.getWidth(), cropBit.getHeight());
		mBmp.setPixels(image2, 0, cropBit.getWidth(), cropStartX, cropStartY, cropBit.getWidth(), cropBit.getHeight());	
	
	}
	/**
	 * With a seek bar session open, back undoes that session. Otherwise it leaves, or, when
	 * several faces exist and one is zoomed, returns to the full picture.
	 */
	@Override
	public void onBackPressed()
	{


		if (okStatus){
			if (selectMenu == 1 || selectMenu == 2) {
				seekBar.setVisibility(View.INVISIBLE);
				okBtn.setVisibility(View.VISIBLE);
				okStatus = false;

				// The crop and image2 go back to oriImage2, the snapshot taken when the crop was
				// analysed.
				cropBit.setPixels(oriImage2, 0, cropBit.getWidth(), 0, 0,
						cropBit.getWidth(), cropBit.getHeight());
				for (int i = 0; i < image2.length; i++) {
					image2[i] = oriImage2[i];
				}

				if (!imageChange) {
					done.setVisibility(View.INVISIBLE);
				} else {
					done.setVisibility(View.VISIBLE);
				}
			}else if (selectMenu == 0) {
				right.setVisibility(View.VISIBLE);
				right_btn.setVisibility(View.VISIBLE);
				seekBar.setVisibility(View.INVISIBLE);
				okBtn.setVisibility(View.VISIBLE);
				okStatus = false;

				// The whole picture and image go back to oriImage, taken by saveCurrentImage or by
				// the first pass.
				mBmp.setPixels(oriImage, 0, mBmp.getWidth(), 0, 0,
						mBmp.getWidth(), mBmp.getHeight());
				for (int i = 0; i < image.length; i++) {
					image[i] = oriImage[i];
				}

				if (!imageChange) {
					done.setVisibility(View.INVISIBLE);
				} else {
					done.setVisibility(View.VISIBLE);
				}
			}
		}
		else {
			// Leaves unless more than one face was found and a crop is zoomed.
			if(faces == null || faces[1] == null || FaceImageView.isZoom ==false) {
				for(int i = m_iWarperId - 1; i > 0; i--)
				{
					
					warper.ReleaseWarper(i);
				}
				for(int i = m_iWarperId2 - 1; i >0; i--)
				{
					warper2.ReleaseWarper(i);
							
				}
				ImageData.grow.clear();

				
				// A modified photo asks through customBackDlg before leaving; an unmodified one
				// returns to MainPage directly.
				if(isModified){
					customBackDlg.show();
				} else{
					// super.onBackPressed finishes the activity; MainPage is then started with the
					// unchanged path.
					super.onBackPressed();
			
					Intent intent = new Intent(FACE.this, MainPage.class);
					intent.putExtra("path", imagePath);
					intent.putExtra("type", "double");
					startActivity(intent);
					
					SharedPreferences.Editor editor = Common.mPref.edit();
					editor.putString("help1", "ok");
					editor.commit();
					
					finish();
				}		
			} else {
				// Returns to the full picture. ok is dimmed and disabled, and the first tab
				// enables it again.
				okBtn.setEnabled(false);
		    	setAlpha(okBtn, 0.5f);
				FaceImageView.isZoom = false;
				iv.facial_features=null;
				oiv.setImageBitmap(oriBmp);
				iv.setImageBitmap(mBmp);
				iv.invalidate();
			}
		}
	};
	
	
	/**
	 * Handles back, done, ok and the three tabs. A tab's layout always responds, but its button
	 * responds only when that tab isn't already active.
	 */
	@Override
	public void onClick(View v) {
		
		if (v.getId() == R.id.back) {
			
			onBackPressed();

		} else if(v.getId() == R.id.done){
			 custom.show();
			 // Saving runs in the background, and updateView2 leaves afterwards.
			 workNum = 2;
			 backgroundProcessing();
			
		}else if (v.getId() == R.id.okBtn){
			isModified = true;
			
			// Eye mode needs both eye points at least 10 px from the view's top and left;
			// otherwise it warns and opens no session.
			if(selectMenu ==2 && (iv.x1 < 10 || iv.y1 < 10 || iv.x2 <10 || iv.y2 <10)){
				Toast.makeText(this, getString(R.string.eye_detect_fail), Toast.LENGTH_SHORT).show();  
				}else{
					okStatus = true;
					seekBar.setVisibility(View.VISIBLE);
					okBtn.setVisibility(View.INVISIBLE);
					right.setVisibility(View.INVISIBLE);
					right_btn.setVisibility(View.INVISIBLE);
					done.setVisibility(View.VISIBLE);
					
					// The seek bar restarts at 30, the unwarped slot, for each new session.
					initValue = 30;
					seekBar.setProgress((int)initValue);
					if(selectMenu == 0){
						
						
						RelativeLayout.LayoutParams rp = (RelativeLayout.LayoutParams)right.getLayoutParams();
						
						// Brush radius follows the box size in bitmap pixels: a 1200 px picture
						// drawn 600 px wide gives 2.0, a 150 px box gives 300, and rbrushSize
						// becomes round(300/4.5) = 67.
						float w1w2 = (float)mBmp.getWidth() / rect[2];
						int newBrush = (int)(w1w2 * rp.width);
						
						rbrushSize = Math.round(newBrush/4.5f);
						
						custom.show();
						workNum = 1;
						backgroundProcessing();
						
					}else if(selectMenu == 2){
						// The eye brush scales with the crop: a 400 px crop gives
						// round(400/24.7234) = 16.
						eyeSize = (int) Math.round(cropBit.getWidth()/eyeTemp);
						
						custom.show();
						workNum = 4;
						backgroundProcessing();
					}
				}
				
			}
				
		
		// Tab 1 (box mode) resets zoom, enables the seek bar and ok again and shows the full
		// pictures.
		if (v.getId() == R.id.button1_lia || (v.getId() == R.id.button1 && selectMenu != 0)) {
			
			if(selectMenu == 1){
				// When leaving the chin tab, the crop's current pixels are written into mBmp
				// first, so saveCurrentImage snapshots them.
				if(image2 != null && cropBit != null){
					cropBit.getPixels(image2, 0, cropBit.getWidth(), 0, 0,
							cropBit.getWidth(), cropBit.getHeight());
					mBmp.setPixels(image2, 0, cropBit.getWidth(), cropStartX,
							cropStartY, cropBit.getWidth(), cropBit.getHeight());
				}
			}
			
			selectMenu=0;
			
			
			
			
			// Fresh undo snapshot and warp source taken from the current picture.
			saveCurrentImage();

			seekBar.setEnabled(true);
			setAlpha(seekBar, 1f);
			 
			okBtn.setEnabled(true);
			setAlpha(okBtn, 1f);
			
			
			FaceImageView.isZoom = false;
			
			
			
			okStatus = false;
			
			btn1.setSelected(true);
			btn2.setSelected(false);
			btn3.setSelected(false);
			li1.setBackgroundColor(Color.parseColor("#FFFFFF"));
			li2.setBackgroundColor(Color.parseColor("#CCCCCC"));
			li3.setBackgroundColor(Color.parseColor("#CCCCCC"));
			
			right.setVisibility(View.VISIBLE);
			right_btn.setVisibility(View.VISIBLE);
			seekBar.setVisibility(View.INVISIBLE);
			okBtn.setVisibility(View.VISIBLE);
			
			title.setText(getString(R.string.title_face));
			iv.setImageBitmap(mBmp);
			oiv.setImageBitmap(oriBmp);
			iv.invalidate();
		} else if (v.getId() == R.id.button2_lia || (v.getId() == R.id.button2 && selectMenu != 1)) {
				
			
				// Tab 2 (chin) opens only when a usable face exists.
				if (isfaceAvail){
					selectMenu=1;
					
					saveCurrentImage();
					
					
					
					seekBar.setEnabled(true);
					
					setAlpha(seekBar, 1f);
					
					// The chin tab counts from 0, so the label shows only positive percentages.
					initValue = 0;
					seekBar.setProgress((int)initValue);
					
					// Several faces but none zoomed: the user has to pick one first, so the seek
					// bar is disabled.
					if (faces[1]!=null && FaceImageView.isZoom==false){
						Toast.makeText(this, getString(R.string.face_choice), Toast.LENGTH_SHORT).show();  
						seekBar.setEnabled(false);
						setAlpha(seekBar, 0.5f);
						}else if (faces[1]!=null && FaceImageView.isZoom==true){
							// Several faces with a crop already zoomed: only rgbImage2 is rebuilt
							// from image2.
							rgbImage2 = new int[(cropBit.getWidth()*3+1)*cropBit.getHeight()];
							
							int j=0, i;
							int wc = 0;
							for(i = 0; i < image2.length; i++)
							{
								
								if(wc == cropBit.getWidth())
								{
									wc =0;
									rgbImage2[j] = 0;
									j++;
									i--;
								}
								else
								{
									rgbImage2[j]= image2[i] & 0x000000ff;
									rgbImage2[j+1]= (image2[i] & 0x0000ff00) >> 8 ;
									rgbImage2[j+2]= (image2[i] & 0x00ff0000) >> 16 ;
									j+=3;
									wc++;
								}
								
							}
						}else{
							// Otherwise a square around face 0 is cropped and analysed in workNum
							// 3.
							FaceImageView.isZoom=true;
							iv.facial_features=null;
							FaceDetector.Face face = faces[0];
						       
						        
								PointF myMidPoint = new PointF();   
								  
								face.getMidPoint(myMidPoint);
								
								float myEyesDistance = face.eyesDistance();
								
								
								
								// Square of side 4 × eye distance centred on the midpoint:
								// midpoint 300,400 with distance 50 gives origin 200,300 and size
								// 200×200.
								cropBit= ImageUtil.cropBitmap(mBmp, (int)(myMidPoint.x-2*myEyesDistance),(int) (myMidPoint.y-2*myEyesDistance),(int)( 2*myEyesDistance*2), (int)(2*myEyesDistance*2));
								// Unedited copy shown in oiv, so the compare button shows the crop
								// as it was before edits.
								croporiBit= cropBit.copy(Bitmap.Config.RGB_565, true);
								
								oiv.setImageBitmap(croporiBit);
								custom.show();
								workNum=3;
								backgroundProcessing();
						}
					
					
					okStatus = false;
				
					btn1.setSelected(false);
					btn2.setSelected(true);
					btn3.setSelected(false);
					li1.setBackgroundColor(Color.parseColor("#CCCCCC"));
					li2.setBackgroundColor(Color.parseColor("#FFFFFF"));
					li3.setBackgroundColor(Color.parseColor("#CCCCCC"));
					right.setVisibility(View.INVISIBLE);
					right_btn.setVisibility(View.INVISIBLE);
					seekBar.setVisibility(View.VISIBLE);
					okBtn.setVisibility(View.INVISIBLE);
					title.setText(getString(R.string.title_face2));
					iv.invalidate();
					
				} else if (!faceSdkCheck) {
					Toast.makeText(this, "Please try again later", Toast.LENGTH_SHORT).show();
				} else {
					    Toast.makeText(this, getString(R.string.face_detect_fail), Toast.LENGTH_SHORT).show();   
				}    
		}     
		else if (v.getId() == R.id.button3_lia || (v.getId() == R.id.button3 && selectMenu != 2)) { 
			// 눈   
				
				if(selectMenu == 1&& image2 != null && cropBit != null){
					// When leaving the chin tab, the crop is written back into mBmp first.
					cropBit.getPixels(image2, 0, cropBit.getWidth(), 0, 0,
							cropBit.getWidth(), cropBit.getHeight());
					mBmp.setPixels(image2, 0, cropBit.getWidth(), cropStartX,
							cropStartY, cropBit.getWidth(), cropBit.getHeight());
				}
				saveCurrentImage();
				
				// The tab switches only with a usable face; the write-back and snapshot above
				// happen either way.
				if (isfaceAvail){
					selectMenu=2;
					
					
					seekBar.setEnabled(true);
					setAlpha(seekBar, 1f);

					
					// Several faces, none zoomed: ok is disabled until one is picked.
					if (faces[1]!=null && FaceImageView.isZoom==false){
						Toast.makeText(this, getString(R.string.face_choice), Toast.LENGTH_SHORT).show();  
						okBtn.setEnabled(false);
						setAlpha(okBtn, 0.5f);
						}else if (faces[1]!=null && FaceImageView.isZoom==true){
							rgbImage2 = new int[(cropBit.getWidth()*3+1)*cropBit.getHeight()];
							
							int j=0, i;
							int wc = 0;
							for(i = 0; i < image2.length; i++)
							{
								
								if(wc == cropBit.getWidth())
								{
									wc =0;
									rgbImage2[j] = 0;
									j++;
									i--;
								}
								else
								{
									rgbImage2[j]= image2[i] & 0x000000ff;
									rgbImage2[j+1]= (image2[i] & 0x0000ff00) >> 8 ;
									rgbImage2[j+2]= (image2[i] & 0x00ff0000) >> 16 ;
									j+=3;
									wc++;
								}
								
							}
						}else{
							FaceImageView.isZoom=true;
							iv.facial_features=null;
							FaceDetector.Face face = faces[0];
						       
						        
								PointF myMidPoint = new PointF();   
								  
								face.getMidPoint(myMidPoint);
								
								float myEyesDistance = face.eyesDistance();
								
								
								
								cropBit= ImageUtil.cropBitmap(mBmp, (int)(myMidPoint.x-2*myEyesDistance),(int) (myMidPoint.y-2*myEyesDistance),(int)( 2*myEyesDistance*2), (int)(2*myEyesDistance*2));
								croporiBit= cropBit.copy(Bitmap.Config.RGB_565, true);
								
								oiv.setImageBitmap(croporiBit);
								custom.show();
								workNum=3;
								backgroundProcessing();
						}
					
					
					okStatus = false;
					

					
					btn1.setSelected(false);
					btn2.setSelected(false);
					btn3.setSelected(true);
					li1.setBackgroundColor(Color.parseColor("#CCCCCC"));
					li2.setBackgroundColor(Color.parseColor("#CCCCCC"));
					li3.setBackgroundColor(Color.parseColor("#FFFFFF"));
					right.setVisibility(View.INVISIBLE);
					right_btn.setVisibility(View.INVISIBLE);
					// Eye mode waits for ok, which builds the slots, before the seek bar is shown.
					seekBar.setVisibility(View.INVISIBLE);
					okBtn.setVisibility(View.VISIBLE);
					title.setText(getString(R.string.title_face3));
					iv.invalidate();

				} else if (!faceSdkCheck) {
					Toast.makeText(this, "Please try again later", Toast.LENGTH_SHORT).show();
				} else {
					    Toast.makeText(this, getString(R.string.face_detect_fail), Toast.LENGTH_SHORT).show();   
				}	
			}
			
	};
	
	 /**
	  * Updates the percent label, pastes the slot for the snapped progress in tabs 0 and 2, and
	  * enables the compare button.
	  */
	 @Override
	    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
	    	// At or below initValue the label is the plain difference: progress 10 with initValue
	    	// 30 shows -20%. Above it the difference is scaled by 1.4285, so 70 steps reach about
	    	// 100 and progress 80 shows 71%. (100 - 30) * 1.4285 = 99.995 truncates to 99, which
	    	// is why the maximum is forced to 100%.
	    	if (seekBar.getProgress() <= initValue){
	    		percent.setText(String.valueOf((int)(seekBar.getProgress() - initValue)) + "%");
	    	} else if (seekBar.getProgress() > initValue){
	    		percent.setText(String.valueOf((int)((seekBar.getProgress() - initValue)*1.4285)) + "%");
	    	}
	    	if (seekBar.getProgress() == seekBar.getMax()){
	    		percent.setText("100%");
	    	}
	    	
	    	if(selectMenu == 0){
	    		GrowData grow;
	    		
	    		// progress/interval is integer division, so the value is floored before Math.round
	    		// sees it: 37 becomes 30 and 99 becomes 90. Each multiple of 10 from 0 to 100 has
	    		// a case.
	    		switch(Math.round(seekBar.getProgress()/interval)*interval) {
		    	case 0:
		    		grow = ImageData.grow.get(9);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
					
		    		break;
		    		
		    	case 10:
		    		grow = ImageData.grow.get(8);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 20:
		    		grow = ImageData.grow.get(7);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	// 30 restores the snapshot oriImage instead of pasting a slot.
		    	case 30:
		    		mBmp.setPixels(oriImage, 0, mBmp.getWidth(), 0, 0, mBmp.getWidth(), mBmp.getHeight());
		    		iv.setImageBitmap(mBmp);
		    		break;
		    		
		    	case 40:
		    		grow = ImageData.grow.get(0);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 50:
		    		grow = ImageData.grow.get(1);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 60:
		    		grow = ImageData.grow.get(2);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 70:
		    		grow = ImageData.grow.get(3);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 80:
		    		grow = ImageData.grow.get(4);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 90:
		    		grow = ImageData.grow.get(5);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	case 100:
		    		grow = ImageData.grow.get(6);
		    		drawImage(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					drawImage(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		break;
		    		
		    	}
	    	}else if(selectMenu == 2){
	    		// Eye mode uses the same slot mapping on the crop, through drawImage2.
	    		GrowData grow;
	    		
	    		switch(Math.round(seekBar.getProgress()/interval)*interval) {
		    	case 0:
		    		grow = ImageData.grow.get(9);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
			    	
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);

		    		break;
		    		
		    	case 10:
		    		grow = ImageData.grow.get(8);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
				
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);

		    		break;
		    		
		    	case 20:
		    		grow = ImageData.grow.get(7);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
			    	
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		

		    		break;
		    		
		    	// 30 redraws cropBit from image2.
		    	case 30:
		    		cropBit.setPixels(image2, 0, cropBit.getWidth(), 0, 0, cropBit.getWidth(), cropBit.getHeight());
		    		iv.setImageBitmap(cropBit);
		    		break;
		    		
		    	case 40:
		    		grow = ImageData.grow.get(0);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
		    	
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		
		    		break;
		    		
		    	case 50:
		    		grow = ImageData.grow.get(1);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
				
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);

		    		break;
		    		
		    	case 60:
		    		grow = ImageData.grow.get(2);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
					
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		
		    		break;
		    		
		    	case 70:
		    		grow = ImageData.grow.get(3);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
		    		
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		
		    		break;
		    		
		    	case 80:
		    		grow = ImageData.grow.get(4);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
		    		
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		

		    		break;
		    		
		    	case 90:
		    		grow = ImageData.grow.get(5);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
				
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		
		    		break;
		    		
		    	case 100:
		    		grow = ImageData.grow.get(6);
		    		drawImage2(grow.imageDataR, grow.xr, grow.yr, grow.wr, grow.hr, grow.sr);
			
		    		drawImage2(grow.imageDataL, grow.xl, grow.yl, grow.wl, grow.hl, grow.sl);
		    		
		    		break;
		    		
		    	}
	    	}	
	    	
	    	// Any progress change, including the setProgress calls in onClick, enables the compare
	    	// button.
	    	ab.setEnabled(true);
	    	setAlpha(ab, 1f);

	    }
	 
	
	    /**
	     * Marks the photo as modified, shows the label and swaps in the pressed thumb on the next
	     * draw.
	     */
	    @Override
	    public void onStartTrackingTouch(SeekBar seekBar) {
	    	isModified = true;
	    	percent.setVisibility(View.VISIBLE);
	    	ViewTreeObserver vto = seekBar.getViewTreeObserver();
		    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		         @Override
		         public boolean onPreDraw() {
		        	
		        	 seekBar.setThumb(thumd_bnd);
		        	 
		        	 seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		        	 return true;
		         }
		       });	    	
	    }
	    
	    
	    /**
	     * Hides the label, restores the normal thumb and, in the chin tab, applies the chin warp
	     * for the released position.
	     */
	    @Override
	    public void onStopTrackingTouch(SeekBar seekBar) {
	    	percent.setVisibility(View.INVISIBLE);
	    	ViewTreeObserver vto = seekBar.getViewTreeObserver();
		    vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
		         @Override
		         public boolean onPreDraw() {
		        	
		        	 seekBar.setThumb(thumd_bn);
		        	 
		        	 seekBar.getViewTreeObserver().removeOnPreDrawListener(this);
		        	 return true;
		         }
		       });	
		    
		    // Same flooring to a multiple of 10 as in onProgressChanged.
		    int progress = Math.round(seekBar.getProgress()/interval)*interval;
		    int value=0;   
		  if(selectMenu == 1){
			  // At progress 0, value stays 0, so the warps below move nothing, and chinSize keeps
			  // its earlier value.
			  if (progress != 0) {
				  // Wider crops get a larger shift and radius: a 250 px crop at progress 60 gives
				  // value round(60/12) = 5 and chinSize round(250/7) = 36.
				  if (cropBit.getWidth() < 100) {
						value = (int) Math.round(progress/20.0);
						chinSize = (int) Math.round(cropBit.getWidth()/9.0);
					} else if (cropBit.getWidth() >= 100 && cropBit.getWidth() < 200) {
						value = (int) Math.round(progress/16.0);
						chinSize = (int) Math.round(cropBit.getWidth()/8.0);
					} else if (cropBit.getWidth() >= 200 && cropBit.getWidth() < 300) {
						value = (int) Math.round(progress/12.0);
						chinSize = (int) Math.round(cropBit.getWidth()/7.0);
					} else if (cropBit.getWidth() >= 300 && cropBit.getWidth() < 500) {
						value = (int) Math.round(progress/8.0);
						chinSize = (int) Math.round(cropBit.getWidth()/6.0);
					} else {
						value = (int) Math.round(progress/4.0);
						chinSize = (int) Math.round(cropBit.getWidth()/5.0);
					}
					
			  }
			  done.setVisibility(View.VISIBLE);
			  int[] point = ImageUtil.bmgPosToImgPos(iv, iv.chinX[0],
			  		iv.chinY[0]);
			  	int[] point2 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[1],
			  		iv.chinY[1]);
			  	int[] point3 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[2],
			  		iv.chinY[2]);
			  	int[] point4 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[3],
			  		iv.chinY[3]);
			  	int[] point5 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[4],
			  		iv.chinY[4]);
			  	int[] point6 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[5],
			  		iv.chinY[5]);
			  	int[] point7 = ImageUtil.bmgPosToImgPos(iv, iv.chinX[6],
			  		iv.chinY[6]);

			  	// The warps run on a copy of image2, which this method never changes, so each
			  	// release starts from the same pixels instead of stacking on the previous release.
			  	int[] temp = new int[image2.length];
	        	for(int i=0; i<image2.length; i++){
	        		temp[i] = image2[i];
	        	}
				// All seven points move up; chinX[0], [2] and [4] shift right, [1], [3] and [5]
				// shift left, and [6] moves straight up. value is an int, so value/1.5 keeps its
				// fraction but value/4, value/3 and value/2 truncate: value 5 moves point by
				// +3.33, -1 and point7 up by 2. The return value is ignored, and the result is
				// read from temp afterwards.
				warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point[0], point[1], point[0]+ (value/1.5), point[1]- (value/4));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point3[0], point3[1], point3[0]+ (value/2), point3[1]- (value/3));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point5[0], point5[1], point5[0]+ (value/3), point5[1]- (value/2));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point7[0], point7[1], point7[0], point7[1]- (value/2));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point6[0], point6[1], point6[0]- (value/3), point6[1]- (value/2));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point4[0], point4[1], point4[0]- (value/2), point4[1]- (value/3));
			  warpPhotoFromC(temp, cropBit.getHeight(), cropBit.getWidth(), chinSize, point2[0], point2[1], point2[0]- (value/1.5), point2[1]- (value/4));
			  // The result replaces the crop and is copied into mBmp at the crop offset, so done
			  // saves it.
			  cropBit.setPixels(temp, 0, cropBit.getWidth(),0, 0, cropBit.getWidth(), cropBit.getHeight());
	        	iv.setImageBitmap(cropBit);
	        	mBmp.setPixels(temp, 0, cropBit.getWidth(), cropStartX, cropStartY, cropBit.getWidth(), cropBit.getHeight());
		  }
	    }
	    /**
	     * Native chin warp, called with the pixel array, the size, the radius and a from-to pair
	     * of points.
	     */
	    public native int[] warpPhotoFromC(int[] pixels, int height, int width, double brushSize, double x1, double y1, double x2, double y2);

		@Override
		protected void onStart() {
			super.onStart();
			GoogleAnalyticsHits.hitScreen(this, "FACE");
		}
		
		@Override
		protected void  onStop(){
			super.onStop();
		}
		
		/**
		 * Recycling frees the pixel memory of both bitmaps; mBmp is static, so nothing may draw it
		 * after this.
		 */
		@Override
		protected void onDestroy() {
			
			super.onDestroy();
			customBackDlg.dismiss();		
			if(mBmp!=null)
				mBmp.recycle();
			if(oriBmp!=null)
				oriBmp.recycle();
		}
		
		/**
		 * View.setAlpha exists only from API 11 (Honeycomb); older versions get a zero-length
		 * AlphaAnimation that setFillAfter keeps applied.
		 */
		@SuppressLint("NewApi")
		private void setAlpha(View view, float alpha) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
				AlphaAnimation animation = new AlphaAnimation(alpha, alpha);
				animation.setDuration(0);
				animation.setFillAfter(true);
				view.startAnimation(animation);
			} else
				view.setAlpha(alpha);
		}
}
