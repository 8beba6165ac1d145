/*
 * Shows a three-item menu. Item 1 starts the camera, writing to bikini/camera.jpg, and item 2
 * opens FolderActivity. Both go through the host's startActivityForResult, so the context must be
 * an Activity. Item 3 shows a CustomDialog and then, on a new thread, writes MainPage.roundBitmap
 * to the cache file imagedata.png, starts Rotate, posts dismissal of both dialogs and finishes the
 * host. While an item is pressed it is dimmed to half alpha.
 */
package com.app.bikini.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.RelativeLayout;

import com.app.bikini.R;
import com.app.bikini.gallery.FolderActivity;
import com.app.bikini.view.MainPage;
import com.app.bikini.view.Rotate;

import java.io.File;

public class CustomMenuDialog extends Dialog implements android.view.View.OnClickListener{
	
	private RelativeLayout mainmenu1;
	private RelativeLayout mainmenu2;
	private RelativeLayout mainmenu3;
	
	/**
	 * Item 3 sets this to 0. backgroundThreadProcessing acts only for 0.
	 */
	private int workNum;
	private Context con;
	private CustomDialog custom;
	
	   /**
	    * A no-argument Handler binds to the Looper of the thread that builds the dialog, so
	    * updateGUI runs on that thread.
	    */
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
	    /**
	     * Each call starts a new thread, so each tap on item 3 starts another one.
	     */
	    private void backgroundProcessing(){
	    	Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
	        thread.start();
	    }
	public CustomMenuDialog(Context context) {
		super(context);
		
		con = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.menu);       
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		custom = new CustomDialog(con);
        
		mainmenu1 = (RelativeLayout)findViewById(R.id.menu1);
		mainmenu2 = (RelativeLayout)findViewById(R.id.menu2);
		mainmenu3 = (RelativeLayout)findViewById(R.id.menu3);
		
		
		mainmenu1.setOnClickListener(this);
		mainmenu2.setOnClickListener(this);
		mainmenu3.setOnClickListener(this);
		
		// Returning false leaves the event unconsumed, so onClick still fires after the alpha
		// change.
		mainmenu1.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: 
					setAlpha(mainmenu1,0.5f);
				break;

				case MotionEvent.ACTION_UP : 
					setAlpha(mainmenu1,1);

				break;
				}
				return false;
			}
		});
		mainmenu2.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: 
					setAlpha(mainmenu2,0.5f);
				break;

				case MotionEvent.ACTION_UP : 
					setAlpha(mainmenu2,1);

				break;
				}
				return false;
			}
		});
		mainmenu3.setOnTouchListener(new View.OnTouchListener() {

			public boolean onTouch(View v, MotionEvent event) {

				switch(event.getAction()){
				case MotionEvent.ACTION_DOWN: 
					setAlpha(mainmenu3,0.5f);
				break;

				case MotionEvent.ACTION_UP : 
					setAlpha(mainmenu3,1);

				break;
				}
				return false;
			}
		});
	}
	@Override
	public void onBackPressed() {
		
		super.onBackPressed();
	}	
		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.menu1){
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
   			 	File dir = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/bikini/");
   			 	// made first, so the camera can write into it
   			 	dir.mkdirs();

   			 	File file = new File(dir,"camera.jpg");

				// Stored in MainPage so the result for REQUEST_CODE_CAMERA can find the file the
				// camera wrote.
				MainPage.mImageCaptureUri = Uri.fromFile(file);
				
 			 	intent.putExtra(MediaStore.EXTRA_OUTPUT, MainPage.mImageCaptureUri);
 			 	((Activity)con).startActivityForResult(intent, MainPage.REQUEST_CODE_CAMERA);
				dismiss();
			}
			else if(v.getId()==R.id.menu2){
 			 	Intent intent = new Intent(con, FolderActivity.class);
 			 	((Activity)con).startActivityForResult(intent, MainPage.REQUEST_CODE_PICKALBUM);
 			 	dismiss();
			}
			else if(v.getId()==R.id.menu3){
				// Set before the thread starts, so backgroundThreadProcessing sees 0.
				workNum = 0;
				custom.show();
				backgroundProcessing();
				
			}
		}
	/**
	 * View.setAlpha needs Honeycomb. Older versions instead hold the alpha with a zero-length
	 * AlphaAnimation that keeps its end state.
	 */
	@SuppressLint("NewApi")
	private void setAlpha(View view , float alpha){

		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {

			AlphaAnimation anim = new AlphaAnimation(alpha, alpha);

			anim.setDuration(0);

			anim.setFillAfter(true);

			view.startAnimation(anim);

		} else {

			view.setAlpha(alpha);

		}

	}
	
    private void backgroundThreadProcessing() {
    	if(workNum==0){
    		// Must finish before Rotate starts, because CustomGalleryImageAdapter decodes this
    		// file and throws if the decode fails.
    		ImageUtil.SaveBitmapToFileCache(MainPage.roundBitmap, con.getCacheDir().toString(), "/imagedata.png");
    		Intent intent = new Intent(con, Rotate.class);
    		con.startActivity(intent);
    		// The dialogs are dismissed through the handler, not directly from this worker thread.
    		handler.post(doUpdateGUI);
    		((Activity)con).finish();
    	}
	}
    
    private void updateGUI(){
		custom.dismiss();
		dismiss();
    }
}
