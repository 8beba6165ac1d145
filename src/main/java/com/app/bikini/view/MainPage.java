/*
 * Main photo-editing screen: it takes a photo path and load mode from Intent extras, shows the
 * image turned upright from its EXIF orientation, and lets the user step back and forth through
 * the shared ImageData.image history, hold a button to compare with the original, open one of four
 * editing pages, or save the result. It also starts camera, album, store, share and mail intents.
 * Each long action follows one pattern: a click sets workNum (plus pageNum or workNum2), shows the
 * progress dialog custom, and calls backgroundProcessing, whose thread either writes files itself
 * or posts work back to the main-thread handler, then always posts updateGUI to dismiss the
 * dialog. The image on screen is held in the static roundBitmap, which loading, undo and redo
 * replace and which saving writes out. An empty mImgPath means no photo is loaded yet.
 */
package com.app.bikini.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.common.ImageData;
import com.app.bikini.gallery.FolderActivity;
import com.app.bikini.slide.BaseActivity;
import com.app.bikini.utils.CustomBackDialog2;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.CustomMenuDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.ImageUtil;
import com.splunk.mint.Mint;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MainPage extends BaseActivity implements OnClickListener{
	private ImageView iv2;//아이콘
	private ImageView iv5;//아이콘
	private ImageView iv6;//아이콘
	private ImageView iv7;//아이콘
	private RelativeLayout menubtn1;
	private RelativeLayout menubtn2;
	private RelativeLayout mainMenu;
	private TextView mainText;
	private ImageView iv;
	private ImageView oiv;
	
	private CustomDialog custom;
	private CustomBackDialog2 customBackDlg;
	private CustomMenuDialog mainmenu;
	/**
	 * Request codes that onActivityResult uses to tell the album picker's result from the
	 * camera's.
	 */
	public static final int REQUEST_CODE_PICKALBUM = 101;
	public static final int REQUEST_CODE_CAMERA = 102;
	private Button loadPhoto;
	private Button takePhoto;
	private Button back;
	private Button done;
	private Button undo;
	private Button dodo;
	private Button ab;
	private Button height;
	private Button head;
	private Button top;
	private Button bottom;
	private Button menu1;
	private Button menu3;
	private Button menu4;
	private Button menu5;
	
	private Context con;
	/**
	 * Read and reset only when the album request returns; the reload happens only while it is
	 * true.
	 */
	public   static   boolean ALBUMCHECK = false;
	private String callType = null;
	/**
	 * Empty string means no photo is loaded: the edit buttons then show a tip instead of working,
	 * and updateImageView does nothing.
	 */
	public static String mImgPath;
	public static Uri mImageCaptureUri;
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it from
	 * the worker thread run on the UI thread in the order they were posted.
	 */
	private Handler handler = new Handler();
	private Bitmap oriBitmap;
	/**
	 * The current working image: set by loading, undo and redo, and written to files by the save
	 * and edit-page branches.
	 */
	public static Bitmap roundBitmap;
	private Bitmap undoBitmap;
	private Bitmap dodoBitmap;
	/**
	 * Selects the branch in backgroundThreadProcessing: 0 loads the image, 1 opens an edit page, 2
	 * saves, 3 runs the intent that workNum2 picks.
	 */
	private int workNum;
	private int workNum2;
	/**
	 * Edit page for workNum 1: 0 Height, 1 FACE, 2 Top, 3 Bottom.
	 */
	private int pageNum;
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
    private Runnable doUpdateGUI3 = new Runnable() {
        public void run() {
            updateGUI3();
        }
    };
    private Runnable doUpdateView = new Runnable() {
        public void run() {
            updateView();
            // Asks for a collection after a large bitmap has been decoded and shown.
            System.gc();
        }
    };
    
	/**
	 * Starts a new thread on each call. The thread reads workNum, pageNum and workNum2 only when
	 * it runs, so callers must set them before calling.
	 */
	private void backgroundProcessing(){
		Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		thread.start();
	}
	/**
	 * The pattern gives 14 digits, year down to seconds, so a save's file name is those digits
	 * plus ".jpg", 18 characters in all.
	 */
	public static String getNowDateTime() {
		Calendar c = Calendar.getInstance(); 
		Date date = c.getTime(); 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		String formattedDate = sdf.format(date);
	    return formattedDate;
	}
	/**
	 * Runs off the UI thread. Branches 1 and 2 do their file writes here; branches 0 and 3 only
	 * post to the handler. Because updateGUI is posted last, the dialog closes only after the
	 * posted work has run.
	 */
	private void backgroundThreadProcessing(){
		if(workNum == 0){
			handler.post(doUpdateView);
		}else if(workNum == 1){
			
			/* Image Data save */
			ImageUtil.SaveBitmapToFileCache(roundBitmap, con.getCacheDir().toString(), "/imagedata.png");
			
			Intent intent = null;
			// pageNum comes from whichever edit button was tapped; onClick only ever sets it to 0
			// through 3.
			switch(pageNum){
				case 0 : intent = new Intent(con, Height.class);break;
				case 1 : intent = new Intent(con, FACE.class);break;
				case 2 : intent = new Intent(con, Top.class);break;
				case 3 : intent = new Intent(con, Bottom.class);break;
			}
			startActivity(intent);
			// Closes this screen so the chosen edit page replaces it.
			finish();
		}else if(workNum == 2){
			/*이미지 파일이름 정하기*/
			String name = getNowDateTime()+".jpg";
			/* 저장하기*/
			ImageUtil.SaveBitmapToFileCache(roundBitmap, Environment.getExternalStorageDirectory().getAbsolutePath()+"/BIKINI/", name);
			
			// 사진첩에 등록하는 코드
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/BIKINI/", name);
			// Asks the media scanner to index the new file, so gallery apps list it.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
			// 사진첩 등록 끝
			
			ImageUtil.SaveBitmapToFileCache(oriBitmap, con.getCacheDir().toString(), "/imagedata.png");
			Intent intent = new Intent(con, Save.class);
			// The Save page receives the timestamped file name under the "name" extra.
			intent.putExtra("name", name);
			startActivity(intent);
			finish();
		}else if(workNum == 3){
			handler.post(doUpdateGUI3);
		}
		// Posted on every branch, including after finish() in branches 1 and 2, so the progress
		// dialog shown before the call is always dismissed.
		handler.post(doUpdateGUI);
	}
	/**
	 * Dismisses the progress dialog that every caller of backgroundProcessing shows first.
	 */
	private void updateGUI(){
		custom.dismiss();
	}
	/**
	 * Runs on the UI thread. workNum2 picks the action: 0 camera, 1 album, 2 store page, 3 share
	 * text, 4 mail.
	 */
	private void updateGUI3(){
		if(workNum2 == 0){
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The lowercase "bikini" folder holds only the camera capture, and this path must
			// match the one onActivityResult passes on. Saved results go to "BIKINI" instead.
			// The folder is made first, so the camera can write into it.
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/bikini/", "camera.jpg");
			file.getParentFile().mkdirs();
			mImageCaptureUri = Uri.fromFile(file);
			// With EXTRA_OUTPUT set, the camera writes the full photo to this file, and the
			// returned Intent is not needed.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri);
			startActivityForResult(intent, REQUEST_CODE_CAMERA);
		}else if(workNum2 == 1){
			Intent it = new Intent(this, FolderActivity.class);
			startActivityForResult(it, REQUEST_CODE_PICKALBUM);
		}else if(workNum2 == 2){
			// A market: URI opens the store listing for the package id held in Common.app.
			Uri uri_manager = Uri.parse("market://details?id="+Common.app);
			Intent app_manager = new Intent(Intent.ACTION_VIEW,uri_manager);
			// A phone with no store app has nothing to open it with.
			try {
				con.startActivity(app_manager);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}
		}else if(workNum2 == 3){
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			// Shares only the string resource, with no image attached.
			sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.sharetext));
			sendIntent.setType("text/plain");
			startActivity(sendIntent);
		}else if(workNum2 == 4){
			Intent it = new Intent(Intent.ACTION_SEND); 
			it.setType("plain/text"); 
			// EXTRA_EMAIL expects an array of addresses, even when there is only one.
			String[] tos={"support@mail.example"}; 
			it.putExtra(Intent.EXTRA_EMAIL,tos); 
			startActivity(it);
		}		
	}
	private void updateView(){
		updateImageView();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // The no-title feature must be requested before setContentView adds any content, or the
        // call throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_mainpage);
        
        customBackDlg = new CustomBackDialog2(this);
        
        fragmentReplace(0);
        
        Mint.initAndStartSession(this, "YOUR_MINT_API_KEY");
        
        Common.mPref = PreferenceManager.getDefaultSharedPreferences(this);
        // Both shared fields get the same default preferences object.
        Common.mPref2 = PreferenceManager.getDefaultSharedPreferences(this);
        
        // Keeps the activity as a Context for the worker thread and for the intents built there.
        con = this;
        custom = new CustomDialog(this);
        mainmenu = new CustomMenuDialog(this);
        
        
        menubtn1 = (RelativeLayout)findViewById(R.id.menubtn1);
        menubtn2 = (RelativeLayout)findViewById(R.id.menubtn2);
        
        iv = (ImageView)findViewById(R.id.imageView2);
        oiv = (ImageView)findViewById(R.id.originalimg);
        back = (Button)findViewById(R.id.back);
        done = (Button)findViewById(R.id.done);
        undo = (Button)findViewById(R.id.undo);
        dodo = (Button)findViewById(R.id.dodo);
        ab = (Button)findViewById(R.id.ab);
        height = (Button)findViewById(R.id.height);
        head = (Button)findViewById(R.id.head);
        top = (Button)findViewById(R.id.top);
        bottom = (Button)findViewById(R.id.bottom);
        mainMenu = (RelativeLayout)findViewById(R.id.mainmenu);
        mainText = (TextView)findViewById(R.id.maintext);
        
        loadPhoto = (Button)findViewById(R.id.loadphoto);
        takePhoto = (Button)findViewById(R.id.takephoto);
        menu1 = (Button)findViewById(R.id.menu1);
        menu3 = (Button)findViewById(R.id.menu3);
        menu4 = (Button)findViewById(R.id.menu4);
        menu5 = (Button)findViewById(R.id.menu5);
        
        iv2 = (ImageView)findViewById(R.id.iv2);
        iv5 = (ImageView)findViewById(R.id.imageView5);
        iv6 = (ImageView)findViewById(R.id.imageView6);
        iv7 = (ImageView)findViewById(R.id.imageView7);
        
        
        // The four menu touch listeners swap an icon to its pressed drawable on touch-down and
        // back on touch-up. Each returns false, so the view still handles the touch and the click
        // listener below still fires.
        menu1.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					 iv2.setImageResource(R.drawable.cup_bnd);
					break;
				}
				case MotionEvent.ACTION_UP : {
					iv2.setImageResource(R.drawable.cup_bn);
					break;
				}

				}
				return false;
			}
		});
        menu3.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					 iv5.setImageResource(R.drawable.invite_bnd);
					break;
				}
				case MotionEvent.ACTION_UP : {
					iv5.setImageResource(R.drawable.invite_bn);
					break;
				}

				}
				return false;
			}
		});
        menu4.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					 iv6.setImageResource(R.drawable.help_bnd);
					break;
				}
				case MotionEvent.ACTION_UP : {
					iv6.setImageResource(R.drawable.help_bn);
					break;
				}

				}
				return false;
			}
		});
        
        menu5.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					 iv7.setImageResource(R.drawable.setting_bnd);
					break;
				}
				case MotionEvent.ACTION_UP : {
					iv7.setImageResource(R.drawable.setting_bn);
					break;
				}

				}
				return false;
			}
		});
        
        
        menu1.setOnClickListener(this);
        menu3.setOnClickListener(this);
        menu4.setOnClickListener(this);
        menu5.setOnClickListener(this);
        
        
        // Dims the row around a photo button while it is pressed. Returning false leaves the click
        // to onClick.
        takePhoto.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					setAlpha(menubtn1, 0.5f);
					break;
				}
				case MotionEvent.ACTION_UP : {
					setAlpha(menubtn1, 1.0f);
					break;
				}

				}
				return false;
			}
		});
        loadPhoto.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					setAlpha(menubtn2, 0.5f);
					break;
				}
				case MotionEvent.ACTION_UP : {
					setAlpha(menubtn2, 1.0f);
					break;
				}

				}
				return false;
			}
		});
        
        
        loadPhoto.setOnClickListener(this);
        takePhoto.setOnClickListener(this);
        back.setOnClickListener(this);
        done.setOnClickListener(this);
        undo.setOnClickListener(this);
        dodo.setOnClickListener(this);
        height.setOnClickListener(this);
        head.setOnClickListener(this);
        top.setOnClickListener(this);
        bottom.setOnClickListener(this);
        
        
        Intent intent = getIntent();
        // Precondition: the launching Intent must carry non-null "path" and "type" extras; an
        // empty "path" starts the screen with no photo.
        mImgPath = intent.getExtras().getString("path");
		callType = intent.getExtras().getString("type");
		if(mImgPath.equals("")){
			// Only dims the edit buttons without disabling them, so taps still reach onClick,
			// which shows the tip toast.
			setAlpha(height, 0.5f);
			setAlpha(head, 0.5f);
			setAlpha(top, 0.5f);
			setAlpha(bottom, 0.5f);
			mainMenu.setVisibility(View.VISIBLE);
			mainText.setVisibility(View.VISIBLE);
		}
		// Empty history means undo, redo, compare and save have nothing to act on, so they are
		// dimmed and disabled.
		if(ImageData.image.size() == 0){
			setAlpha(ab, 0.5f);
			setAlpha(done, 0.5f);
			setAlpha(undo, 0.5f);
			setAlpha(dodo, 0.5f);
			ab.setEnabled(false);
			done.setEnabled(false);
			undo.setEnabled(false);
			dodo.setEnabled(false);
		}else{
			// Points the cursor at the newest entry: with 4 entries it becomes 3.
			ImageData.cursor = ImageData.image.size()-1;
		}
		
		// Holding the button shows the original and releasing it shows the edit again. It returns
		// true: a view that does not consume ACTION_DOWN gets no ACTION_UP.
		ab.setOnTouchListener(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				switch( action ) {
				case MotionEvent.ACTION_DOWN : {
					iv.setVisibility(View.INVISIBLE);
					oiv.setVisibility(View.VISIBLE);
					break;
				}
				case MotionEvent.ACTION_UP : {
					iv.setVisibility(View.VISIBLE);
					oiv.setVisibility(View.INVISIBLE);
					break;
				}

				}
				return true;
			}
		});
        // Shows the dialog before starting the thread. Branch 0 then posts updateImageView, so
        // decoding happens on the UI thread and the dismiss runs after it.
        custom.show();
        workNum = 0;
        backgroundProcessing();
        Common.showMemoryStatusLog();
    }
	
	/**
	 * Loads mImgPath as callType directs. "double" first rebuilds oriBitmap from ImageData's saved
	 * pixels. "one" and "three" clear the history and disable the controls that depend on it. The
	 * decoded bitmap is then rotated, shown and kept as roundBitmap.
	 */
	private void updateImageView(){
		if(!mImgPath.equals("")){
		      iv.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						mainmenu.show();
					}
				});
		      int flag = 0;
		      
		      /* exif 값으로 이미지 회전하기 */
		      int orientation = ImageUtil.GetExifOrientation(mImgPath);
		      Bitmap bitmap = null;
		      if(callType.equals("double")){
		    	  oriBitmap = Bitmap.createBitmap(ImageData.oriWidth, ImageData.oriHeight, Config.ARGB_8888);
		    	  // Offset 0 and stride oriWidth mean the pixel rows are packed: a 720 by 1280
		    	  // image needs 921,600 ints.
		    	  oriBitmap.setPixels(ImageData.oriImageData, 0, ImageData.oriWidth, 0,0, ImageData.oriWidth, ImageData.oriHeight);
		    	  oiv.setImageBitmap(oriBitmap);
		    	  bitmap = ImageUtil.loadBackgroundBitmap(this, mImgPath,1);
		      }else if(callType.equals("one")){
		    	  	/*갤러리에서 불러왔을 때, 앱을 실행하고 두번째 불러왔을 때 image 데이터를 clear 해주기*/
		    	  Log.v("imgaeSize", "Image Size : "+ImageData.image.size()); 
		    	  // Clears the history so that steps from an earlier photo don't mix with the new
		    	  // one.
		    	  if(ImageData.image.size() != 0){
			    	  ImageData.image.clear();
			    	  Log.v("clear", "Image Data Clear");
			    	  if(ImageData.image.size() == 0){
			    		  setAlpha(ab, 0.5f);
							setAlpha(done, 0.5f);
							setAlpha(undo, 0.5f);
							setAlpha(dodo, 0.5f);
			    		  ab.setEnabled(false);
				    	  done.setEnabled(false);
				    	  undo.setEnabled(false);
				    	  dodo.setEnabled(false);
				    	  // Removes any touch handling on the main image along with the disabled
				    	  // controls.
				    	  iv.setOnTouchListener(null);
			    	  }
		    	  }
		    	  // Only "one" decodes with mode 0; "double" and "three" pass 1.
		    	  bitmap = ImageUtil.loadBackgroundBitmap(this, mImgPath, 0);
		    	  flag = 1;
		      }else if(callType.equals("three")){
		    	  Log.v("imgaeSize", "Image Size : "+ImageData.image.size()); 
		    	  if(ImageData.image.size() != 0){
			    	  ImageData.image.clear();
			    	  Log.v("clear", "Image Data Clear");
			    	  if(ImageData.image.size() == 0){
			    		  setAlpha(ab, 0.5f);
							setAlpha(done, 0.5f);
							setAlpha(undo, 0.5f);
							setAlpha(dodo, 0.5f);
			    		  ab.setEnabled(false);
				    	  done.setEnabled(false);
				    	  undo.setEnabled(false);
				    	  dodo.setEnabled(false);
				    	  iv.setOnTouchListener(null);
			    	  }
		    	  }
		    	  bitmap = ImageUtil.loadBackgroundBitmap(this, mImgPath, 1);
		      }
		      // Every branch ends here, so roundBitmap always holds the upright image just shown.
		      roundBitmap = ImageUtil.GetRotatedBitmap(bitmap, orientation);
		      iv.setImageBitmap(roundBitmap);
		      // Only the "one" branch sets flag. When the history is also empty, the upright image
		      // is stored through saveOriginalImage.
		      if( (flag == 1) && ImageData.image.size() == 0 ){
		    	  ImageUtil.saveOriginalImage(roundBitmap);
	      }
		}
	}
	/**
	 * Ids differ, so at most one branch across both if-chains runs for a click.
	 */
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.back){
			toggle();
		}else if(v.getId() == R.id.done){
			// Save branch: the dialog is shown and workNum set before the thread starts.
			custom.show();
			workNum =2;
			backgroundProcessing();
		}else if(v.getId() == R.id.undo){
			// The cursor indexes ImageData.image, and -1 means the original is shown. With 3
			// entries at cursor 2, undo goes to 1, then 0, then -1, which shows oriBitmap; a
			// further undo does nothing.
			if(ImageData.cursor == 0){
	    		  ImageData.cursor = -1;
	    		  iv.setVisibility(View.INVISIBLE);
	    		  oiv.setVisibility(View.VISIBLE);
	    		  roundBitmap = oriBitmap;
	    		  iv.setImageBitmap(roundBitmap);
	    	  }else{
	    		  if(ImageData.cursor != -1){
	    			  ImageData.cursor--;
	    			  // Rebuilds a bitmap from the entry's stored pixel array, with the width as
	    			  // stride.
	    			  undoBitmap = Bitmap.createBitmap(ImageData.image.get(ImageData.cursor).width, ImageData.image.get(ImageData.cursor).height, Config.ARGB_8888);
	    			  undoBitmap.setPixels(ImageData.image.get(ImageData.cursor).imageData, 0, ImageData.image.get(ImageData.cursor).width, 0,0, ImageData.image.get(ImageData.cursor).width, ImageData.image.get(ImageData.cursor).height);
	    			  iv.setImageBitmap(undoBitmap);
	    			  roundBitmap = undoBitmap;
	    			  Log.v("cursor Position undo", " "+ImageData.cursor);
	    		  }
	    	  }
		}else if(v.getId() == R.id.dodo){
			// Redo steps forward until the last index. With 3 entries: -1 to 0, 1, 2, then no
			// change. It also brings back the edited view that undo to -1 hid.
			if(ImageData.image.size()-1 > ImageData.cursor){
				ImageData.cursor++;
				dodoBitmap = Bitmap.createBitmap(ImageData.image.get(ImageData.cursor).width, ImageData.image.get(ImageData.cursor).height, Config.ARGB_8888);
				dodoBitmap.setPixels(ImageData.image.get(ImageData.cursor).imageData, 0, ImageData.image.get(ImageData.cursor).width, 0,0, ImageData.image.get(ImageData.cursor).width, ImageData.image.get(ImageData.cursor).height);
				iv.setImageBitmap(dodoBitmap);
				iv.setVisibility(View.VISIBLE);
	  		  	oiv.setVisibility(View.INVISIBLE);
	  		  	roundBitmap = dodoBitmap;
	  		  	Log.v("cursor Position dodo", " "+ImageData.cursor);
			}
		}else if(v.getId() == R.id.height){
			// Each edit page needs a loaded photo; without one, only the tip is shown.
			if(mImgPath.equals("")){
				Toast.makeText(this, getString(R.string.tip), Toast.LENGTH_SHORT).show();
			}else{
				workNum = 1;
				pageNum = 0;
				custom.show();
				backgroundProcessing();
			}
		}else if(v.getId() == R.id.head){
			if(mImgPath.equals("")){
				Toast.makeText(this, getString(R.string.tip), Toast.LENGTH_SHORT).show();
			}else{
				workNum = 1;
				pageNum = 1;
				custom.show();
				backgroundProcessing();
			}
		}else if(v.getId() == R.id.top){
			if(mImgPath.equals("")){
				Toast.makeText(this, getString(R.string.tip), Toast.LENGTH_SHORT).show();
			}else{
				workNum = 1;
				pageNum = 2;
				custom.show();
				backgroundProcessing();
			}
		}else if(v.getId() == R.id.bottom){
			if(mImgPath.equals("")){
				Toast.makeText(this, getString(R.string.tip), Toast.LENGTH_SHORT).show();
			}else{
				workNum = 1;
				pageNum = 3;
				custom.show();
				backgroundProcessing();
			}
		}
		
		// A separate chain for the home menu and photo buttons; all but settings go through
		// workNum 3, with workNum2 picking the intent.
		if(v.getId() == R.id.loadphoto){
			workNum = 3;
			workNum2 = 1;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.takephoto){
			workNum = 3;
			workNum2 = 0;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.menu1){//업데이트
			workNum = 3;
			workNum2 = 2;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.menu2){
			Toast.makeText(con, "Coming soon", Toast.LENGTH_SHORT).show();
		}else if(v.getId() == R.id.menu3){//친구 초대
			workNum = 3;
			workNum2 = 3;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.menu4){//도움
			workNum = 3;
			workNum2 = 4;
			custom.show();
			backgroundProcessing();
		}else if(v.getId() == R.id.menu5){//설정
			// Settings opens directly, with no dialog or worker thread.
			Intent intent = new Intent(this, Setting.class);
			startActivity(intent);
		}
	}
	@Override
	public void onBackPressed() {
		// Shows the custom dialog instead of calling super, so back alone does not close the
		// screen.
		customBackDlg.show();
	}
	/**
	 * Looks up the DATA column for a content Uri and returns its value from the first row.
	 */
	private String getPath(Uri uri) {
        String[] projection  = { MediaStore.Images.Media.DATA };
        Cursor cursor = managedQuery(uri, projection, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();

        return cursor.getString(columnIndex);
    }
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_PICKALBUM) {
			// The reload uses mImgPath as it stands when the result arrives; the returned Intent
			// is not read.
			if(ALBUMCHECK){
				ALBUMCHECK = false;
				if(!mImgPath.equals("")){
					setAlpha(height, 1.0f);
					setAlpha(head, 1.0f);
					setAlpha(top, 1.0f);
					setAlpha(bottom, 1.0f);
					height.setEnabled(true);
					head.setEnabled(true);
					top.setEnabled(true);
					bottom.setEnabled(true);
					mainText.setVisibility(View.INVISIBLE);
					mainMenu.setVisibility(View.INVISIBLE);
				}
				// Reloads in "one" mode, which clears the old history and saves the new baseline.
				custom.show();
				workNum = 0;
				callType = "one";
				backgroundProcessing();
			}
		}else if(requestCode == REQUEST_CODE_CAMERA){
			if(resultCode == RESULT_OK){
				// A successful capture restarts this screen on the captured file instead of
				// loading it in place.
				Intent intent = new Intent(this, MainPage.class);
				intent.setDataAndType(mImageCaptureUri, "image/*");
				String s = Environment.getExternalStorageDirectory().getAbsolutePath()+"/bikini";
				File file = new File(s);
				if(!file.exists()){
					file.mkdirs();
				}
				// Must be the same file the capture intent was given in updateGUI3.
				intent.putExtra("path", Environment.getExternalStorageDirectory().getAbsolutePath()+"/bikini/camera.jpg");
				intent.putExtra("type", "one");
				startActivity(intent);
				finish();
			}
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		// Records a screen view named "MainPage" each time the activity becomes visible.
		GoogleAnalyticsHits.hitScreen(this, "MainPage");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@SuppressLint("NewApi") 
    private void setAlpha(View view, float alpha) // Alpha 값을 변경해주는 함수. View 객체와 alpha 값을 넘겨준다.
    {
		// SDK Version 을 확인해서 낮으면 애니메이션으로 처리해준다.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) 
		{
			// From and to values are equal, the duration is zero and fill-after is set, so the
			// alpha takes effect at once and stays after the animation ends.
			AlphaAnimation alphaup = new AlphaAnimation(alpha, alpha);
	        alphaup.setDuration(0);
	        alphaup.setFillAfter(true);
	        view.startAnimation(alphaup);
		} 
		// SDK Vesrion이 높은 경우에는 setAlpha 메서드를 사용해준다.
		else 
		{
			// Sets only how the view looks; its enabled state and click handling stay as they
			// were.
			view.setAlpha(alpha);
		}
    }
}
