/*
 * Lets the user rotate the cached imagedata.png by 90 degrees either way or mirror it, then saves
 * it and hands it back to MainPage. workNum selects what the background thread does. With 0 it
 * posts updateView to load the file, sleeps 500 ms and posts the dialog dismissal. With 1 it
 * writes image through ImageUtil and then posts updateGUI2, which opens MainPage with the path and
 * type "double". Each rotate or flip click replaces image with a new bitmap and shows it. Close
 * and Back open MainPage without writing, so edits made here are dropped.
 */
package com.app.bikini.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.app.bikini.R;
import com.app.bikini.utils.CustomDialog;
import com.app.bikini.utils.GoogleAnalyticsHits;
import com.app.bikini.utils.ImageUtil;

public class Rotate extends Activity implements OnClickListener{
	
	private Button close, done,rotate_btn,rotate_btn2, rotate_btn3, rotate_btn4;
	private ImageView iv;
	private CustomDialog custom;
	/**
	 * Must be set before backgroundProcessing is called, because the started thread reads it once
	 * to choose loading (0) or saving (1).
	 */
	private int workNum;
	private Bitmap image;
	private String imagePath;
	
	private Handler handler = new Handler();
	 
	private Runnable doBackgroundThreadProcessing = new Runnable() {
	public void run() {
			backgroundThreadProcessing();
	}
	};
		 
	private Runnable doUpdateView = new Runnable() {
	public void run() {
			updateView();
	}
	};
	
	private Runnable doUpdateGUI = new Runnable() {
	public void run() {
			updateGUI();
	}
	};
	
	private Runnable doUpdateGUI2 = new Runnable() {
	public void run() {
			updateGUI2();
	}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_rotate);
	        
	        imagePath = getCacheDir().toString()+"/imagedata.png";
	        
	        custom = new CustomDialog(this);
	        done = (Button) findViewById(R.id.done_btn2);
		 	close = (Button) findViewById(R.id.close_btn2);
		 	iv = (ImageView) findViewById(R.id.imageView123);
		 	close.setOnClickListener(this);
		 	done.setOnClickListener(this);
		 	
		 	rotate_btn = (Button) findViewById(R.id.rotate_btn);
		 	rotate_btn2 = (Button) findViewById(R.id.rotate_btn2);
		 	rotate_btn3 = (Button) findViewById(R.id.rotate_btn3);
		 	rotate_btn4 = (Button) findViewById(R.id.rotate_btn4);
		 	rotate_btn.setOnClickListener(this);
		 	rotate_btn2.setOnClickListener(this);
		 	rotate_btn3.setOnClickListener(this);
		 	rotate_btn4.setOnClickListener(this);
		 	
		 	custom.show();
			workNum=0;
	        backgroundProcessing();
	        
	}
	
	@Override
	public void onBackPressed() {
		// By default super already finishes the activity, and MainPage is still started afterwards
		// with the unchanged file path.
		super.onBackPressed();
		Intent intent = new Intent(this, MainPage.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("type", "double");
		startActivity(intent);
		finish();
	}
	
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.close_btn2){
			onBackPressed();
		} else if (v.getId()==R.id.done_btn2){
			custom.show();
			workNum=1;
			backgroundProcessing();
			
		} else if (v.getId()==R.id.rotate_btn){
			// Positive Matrix degrees turn clockwise on screen, so -90 turns left, and a 400x300
			// bitmap comes back 300x400.
			image=rotateImage(image,-90);
			iv.setImageBitmap(image);
		} else if (v.getId()==R.id.rotate_btn2){
			image=rotateImage(image,90);
			iv.setImageBitmap(image);
		} else if (v.getId()==R.id.rotate_btn3){
			image=rotateImage2(image);
			iv.setImageBitmap(image);
		} else if (v.getId()==R.id.rotate_btn4){
			image=rotateImage3(image);
			iv.setImageBitmap(image);
		} 
	}
	
	private void backgroundProcessing() {
		 Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		 thread.start();
    }
		 
	private void backgroundThreadProcessing() {
		 if (workNum==0){
			 handler.post(doUpdateView);
			 try {
				// The handler runs posts in order, so the load still happens first. The pause
				// keeps the dialog up until about half a second after the load was queued.
				Thread.sleep(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			 handler.post(doUpdateGUI);
		 } else if (workNum==1){
			 ImageUtil.saveTempImage(image);
			 // The directory and name match imagePath, so MainPage, given that path, reads the
			 // edited image.
			 ImageUtil.SaveBitmapToFileCache(image, getCacheDir().toString(), "/imagedata.png");
			 handler.post(doUpdateGUI2);
		 }

    }
	
	private void updateView() {
		// This mutable ARGB_8888 copy is the starting point that later clicks replace with new
		// bitmaps.
		image=BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true); 
		iv.setImageBitmap(image);
	}
	
	private void updateGUI() {
		custom.dismiss();
    }
	
	private void updateGUI2() {
		custom.dismiss();
		Intent intent = new Intent(this, MainPage.class);
		intent.putExtra("path", imagePath);
		intent.putExtra("type", "double");
		startActivity(intent);
		finish();
    }
	
	@Override
	protected void onStart() {
		super.onStart();
		// Reports a screen view named "Rotate" each time the activity starts.
		GoogleAnalyticsHits.hitScreen(this, "Rotate");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	public Bitmap rotateImage(Bitmap src, float degree) {
		 
		  Matrix matrix = new Matrix();
		  matrix.postRotate(degree);
		 
		  // createBitmap sizes the output to the rotated bounds, and filtering smooths the
		  // resampled pixels.
		  Bitmap bmp = Bitmap.createBitmap(src, 0, 0,src.getWidth(), src.getHeight(), matrix, true);
		  
		  return bmp;
	}
	
	public Bitmap rotateImage2(Bitmap src) {
		//side inversion
		Matrix sideInversion = new Matrix();
		// A scale of -1 on x mirrors left to right. createBitmap moves the result back into place,
		// keeps width and height, and runs without filtering because each pixel maps one to one.
		sideInversion.setScale(-1, 1);
				 
		Bitmap sideInversionImg = Bitmap.createBitmap(src, 0, 0,
		                          src.getWidth(), src.getHeight(), sideInversion, false);
		return sideInversionImg;
	}
	
	public Bitmap rotateImage3(Bitmap src) {
		//up-down inversion
		Matrix updownInversion = new Matrix();
		// Works like rotateImage2, but the -1 on y flips the image top to bottom.
		updownInversion.setScale(1, -1);
				 
		Bitmap updownInversionImg = Bitmap.createBitmap(src, 0, 0, src.getWidth(),
		                                           src.getHeight(), updownInversion, false);
		return updownInversionImg;
	}
	
}
