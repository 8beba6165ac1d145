/*
 * Displays the image cached as imagedata.png in the app cache directory with pinch zoom, under a
 * title chosen by the "pic" extra. onCreate shows a progress dialog, sets workNum to 0 and starts
 * a background thread that only posts runnables to the handler. updateView decodes the file, shows
 * it and attaches PhotoViewAttacher, and then updateGUI dismisses the dialog. Both run on the main
 * thread in the order posted, so the dialog closes only after the image is set. The close button
 * finishes the activity, and onDestroy recycles the loaded bitmap.
 */
package com.app.bikini.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.app.bikini.R;
import com.app.bikini.pinch.PhotoViewAttacher;
import com.app.bikini.utils.CustomDialog;

public class Result extends Activity implements OnClickListener{
	
	private CustomDialog custom;
	private ImageView iv;
	private String imagePath;
	private Button close;
	private TextView tv;
	private int workNum;
	private PhotoViewAttacher mAttacher;
	private Bitmap image;
	
	/**
	 * Created while the activity is constructed on the main thread, so runnables posted to it run
	 * there and may touch views.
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
	
	private Runnable doUpdateView = new Runnable() {
		public void run() {
				updateView();
		}
		};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
	
			super.onCreate(savedInstanceState);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
	        setContentView(R.layout.activity_result);
	        
	        custom = new CustomDialog(this);
	        close = (Button) findViewById(R.id.close_btn);
		 	iv = (ImageView) findViewById(R.id.imageView1);
			tv = (TextView) findViewById(R.id.title);
		 	close.setOnClickListener(this);
		 	
	        Intent intent = getIntent();
		 	// Any value other than 0, 1 or 2 leaves the title as the layout set it.
		 	int num = intent.getExtras().getInt("pic");
		 	
		 	if (num==0){
		 		tv.setText(getString(R.string.instaimg));
		 	} else if (num==1){
		 		tv.setText(getString(R.string.resultimg));
		 	} else if (num==2){
		 		tv.setText(getString(R.string.anb));
		 	}
			imagePath = getCacheDir().toString()+"/imagedata.png";
			custom.show();
			workNum=0;
	        backgroundProcessing();
	 }
	
	private void backgroundProcessing() {
		 Thread thread = new Thread(null, doBackgroundThreadProcessing, "Background");
		 thread.start();
    }
		 
	private void backgroundThreadProcessing() {
		 if (workNum==0){
			 handler.post(doUpdateView);
		 } 
		 handler.post(doUpdateGUI);

    }
	
	private void updateGUI() {
		custom.dismiss();
		
    }

	private void updateView() {
		// The mutable ARGB_8888 copy is kept in image so that onDestroy can recycle it.
		image=BitmapFactory.decodeFile(imagePath).copy(Bitmap.Config.ARGB_8888, true); 
		iv.setImageBitmap(image);
		mAttacher = new PhotoViewAttacher(iv);
		mAttacher.setScaleType(ScaleType.FIT_CENTER);
	}

	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.close_btn){
			finish();
		} 
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy(); 
		// image is still null if the activity is destroyed before updateView has run.
		if (image!=null){
			image.recycle();
		}
	}
}
