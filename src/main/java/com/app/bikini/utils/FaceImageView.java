/*
 * Shows a photo with the detected faces outlined, lets the user tap one face to crop it, then runs
 * face and facial-feature detection on the crop off the UI thread and marks chin or eye points on
 * it. Before zoom, onDraw turns each face in FACE.faces into a drawn square and two parallel
 * lists: a tap box in view coordinates and a crop box in bitmap coordinates. onTouchEvent matches
 * a tap against the tap boxes, crops FACE.mBmp with the box at the same index, sets isZoom and
 * starts the worker thread. The worker fills FACE and this view's detection fields, then posts
 * updateView back through the handler.
 */
package com.app.bikini.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.app.bikini.view.FACE;
import com.luxand.FSDK;

import java.util.ArrayList;

public class FaceImageView extends ImageView{

	private Paint paint;
	private ArrayList<TouchPoint> cropPointList;
	private ArrayList<TouchPoint> tlist;
	/**
	 * Static, so every instance shares it; it switches onDraw and onTouchEvent between face
	 * picking and feature marking.
	 */
	public	static boolean isZoom = false;
	
	public		int faceImageWidthOrig;
	public		FSDK.FSDK_Features facial_features;
	public		FSDK.TFacePosition detectedFace;
	public int x1 , x2 , y1 , y2;
	private Context context;
	private int workNum = 0;
	/**
	 * Created with the view, so runnables posted from the worker thread run on the thread that
	 * built the view.
	 */
	private Handler handler = new Handler();
	/**
	 * View coordinates of feature points 5 to 11, which are exactly seven entries, filled by
	 * onDraw for menu 1.
	 */
	public int[] chinX,chinY;
	private int chinIdx;
	
	public FaceImageView(Context context) {
		super(context);
		this.context = context;
        init();
	}
	
	public FaceImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public FaceImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }
    
    private void backgroundProcessing(){

		 final Thread backgroundThread = new Thread(null, doBackgroundThreadProcessing, "Background");
		 backgroundThread.start();
	}

    private Runnable doBackgroundThreadProcessing = new Runnable(){

		@Override
		public void run() {
			backgroundThreadProcessing();
		}
	};
    
    /**
     * FSDK loads the crop by file path, so the bitmap is first written to the cache directory and
     * then read back.
     */
    private void backgroundThreadProcessing(){

    	ImageUtil.SaveBitmapToFileCache(FACE.cropBit, context.getCacheDir().toString(), "/cropimagedata.png");
    	String templatePath=context.getCacheDir().toString() + "/cropimagedata.png";

		FACE.faceCoords = new FSDK.TFacePosition();
		FACE.faceCoords.w = 0;

		FACE.picture = new FSDK.HImage();

		int res = FSDK.LoadImageFromFile(FACE.picture, templatePath);

		// A nonzero result means the load failed, and face and feature detection are skipped.
		if (res!=0) {
		} else {
			FSDK.DetectFace(FACE.picture, FACE.faceCoords);
			FACE.features = new FSDK.FSDK_Features();
			FSDK.DetectFacialFeaturesInRegion(FACE.picture, FACE.faceCoords, FACE.features);
		}
		this.detectedFace = FACE.faceCoords;

		// facial_features is set only when the first feature point was filled, which keeps
		// onDraw's feature branch off otherwise.
		if (FACE.features.features[0] != null){
			this.facial_features = FACE.features;
		}
		int width[] = new int[1];

		FSDK.GetImageWidth(FACE.picture, width);
		faceImageWidthOrig = width[0];

		FACE.image2 = new int[FACE.cropBit.getWidth()*FACE.cropBit.getHeight()];
		FACE.cropBit.getPixels(FACE.image2, 0, FACE.cropBit.getWidth(), 0,0, FACE.cropBit.getWidth(), FACE.cropBit.getHeight());

		// three channels per pixel plus one padding value per row
		FACE.rgbImage2 = new int[(FACE.cropBit.getWidth()*3+1) * FACE.cropBit.getHeight()];

		// j walks the output and wc counts pixels in the current row; at a row end a 0 is written
		// and i steps back so the same pixel is handled on the next pass. For width 2, p0 and p1
		// fill slots 0 to 5, slot 6 gets 0, and p2 starts at slot 7.
		int j=0;
		int wc=0;
		for (int i = 0; i < FACE.image2.length; i++) {
			if(wc==FACE.cropBit.getWidth()){
				wc=0;
				FACE.rgbImage2[j] = 0;
				j++;
				i--;

			} else {
				// Bytes are read lowest first, so each pixel is stored as blue, green, red, and
				// alpha is dropped.
				FACE.rgbImage2[j] = (FACE.image2[i] & 0xff);
				FACE.rgbImage2[j + 1] = (FACE.image2[i] & 0xff00) >> 8;
				FACE.rgbImage2[j + 2] = (FACE.image2[i] & 0xff0000) >> 16;
				j=j+3;
				wc++;
			}
		}
		// The pixels are read again and copied, which leaves oriImage2 holding the crop's colors.
		FACE.oriImage2 = new int[FACE.cropBit.getWidth()*FACE.cropBit.getHeight()];
		FACE.cropBit.getPixels(FACE.image2, 0, FACE.cropBit.getWidth(), 0,0, FACE.cropBit.getWidth(), FACE.cropBit.getHeight());

		for (int i = 0; i < FACE.oriImage2.length; i++) {
			FACE.oriImage2[i]=FACE.image2[i];
		}
		handler.post(doUpdateView);
    }
    private Runnable doUpdateView = new Runnable(){

		public void run(){
			updateView();
		}
	};
    
    /**
     * Setting the bitmap redraws the view; with the width and features now set, onDraw draws the
     * feature points.
     */
    private void updateView(){
    	setImageBitmap(FACE.cropBit);
		FACE.custom.dismiss();
    }



	/**
	 * Width 0 and no features keep the feature branch of onDraw off until a crop has been
	 * processed.
	 */
	public void init(){
		this.faceImageWidthOrig = 0;
		this.facial_features = null;

		this.detectedFace = new FSDK.TFacePosition();
		this.detectedFace.w = 0;
		isZoom = false;
		paint = new Paint();
		paint.setColor(Color.parseColor("#FB667C"));
		paint.setStrokeWidth(5); 
		paint.setStyle(Paint.Style.STROKE); 

		cropPointList = new ArrayList<FaceImageView.TouchPoint>();
		tlist = new ArrayList<FaceImageView.TouchPoint>();
		chinX= new int[7];
		chinY= new int[7];
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

	        if (this.faceImageWidthOrig > 0 && this.facial_features != null && (FACE.selectMenu==1 || FACE.selectMenu==2) && isZoom) {

	            chinIdx =0;
	            
	            for (int i=0; i< 66;i++){
	                int cx = this.facial_features.features[i].x;
	                int cy = this.facial_features.features[i].y;
	                
	                // Feature coordinates are in crop pixels, so they become fractions of the crop
	                // size and are scaled into the area the bitmap fills. Example: x 100 in a
	                // 400-wide crop gives 0.25; with a drawn width of 800 and a left offset of 40,
	                // the point lands at 240.
	                float tempx = (float)cx/(float) FACE.cropBit.getWidth();
					float tempy = (float)cy/(float) FACE.cropBit.getHeight();

					// The array is used as left offset, top offset, drawn width and drawn height.
					int[] rect = ImageUtil.getBitmapPositionInsideImageView(this);
					float realx = rect[2]*tempx;
					float realy = rect[3]*tempy;

	                if (i > 4 && i < 12 && FACE.selectMenu == 1) {
						canvas.drawCircle(rect[0]+realx,rect[1]+realy , 3, paint);
						chinX[chinIdx]= (int) (rect[0]+realx);
	                	chinY[chinIdx]= (int) (rect[1]+realy);
	                	chinIdx++;
				    	}	
	                	
	                // Menu 2 marks only points 0 and 1 and stores them in x1, y1 and x2, y2.
	                if (i < 2 && FACE.selectMenu == 2) {
						canvas.drawCircle(rect[0]+realx,rect[1]+realy , 3, paint);
	               		if (i==0){
	               			x1 = (int) (rect[0]+realx);
	               			y1 = (int) (rect[1]+realy);
	                	}else if (i==1) {
	                		x2 = (int) (rect[0]+realx);
	                		y2 = (int) (rect[1]+realy);
						}
					}

	           }
		}
		
	 	// Face picking needs at least two faces; in zoom mode drawing stops here.
	 	if (FACE.faces == null || FACE.faces[1] == null || isZoom)return ;
			
			if (FACE.faces[1] != null && (FACE.selectMenu == 1 || FACE.selectMenu == 2)){
				FACE.rl.setBackgroundColor(Color.parseColor("#88696969"));
				this.setColorFilter(Color.parseColor("#88696969"));
			}else{
				FACE.rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
				this.setColorFilter(Color.parseColor("#00FFFFFF"));
			}
		
		// Both lists are rebuilt on every draw, so entry i of tlist and of cropPointList always
		// describe the same face.
		tlist.clear();
		cropPointList.clear();

		for(int i = 0;i < FACE.faces.length;i++){
			FaceDetector.Face f = FACE.faces[i];
			// The scan stops at the first null face, so any faces after it are neither drawn nor
			// tappable.
			if(f == null) return;
			
			PointF myMidPoint = new PointF();
			f.getMidPoint(myMidPoint);
			float myEyesDistance = f.eyesDistance();

		       if (FACE.selectMenu == 1 || FACE.selectMenu == 2){
					if (FACE.isfaceAvail) {

						int[] rect = ImageUtil.getBitmapPositionInsideImageView(this);
						// Midpoints are in FACE.mBmp pixels of size bmpw by bmph and are mapped
						// into the view like feature points.
						float tempx = myMidPoint.x / FACE.bmpw;
						float tempy = myMidPoint.y / FACE.bmph;
						float realx = rect[2] * tempx;
						float realy = rect[3] * tempy;

						// The outline has a side of 3 times the eye distance, and the tap and crop
						// boxes have 4 times. Example: an eye distance of 50 gives a 150-pixel
						// outline and a 200-pixel box that starts 100 pixels left of and above the
						// midpoint.
						canvas.drawRect((int) (rect[0]+realx- myEyesDistance * 1.5), (int) (rect[1]+realy - myEyesDistance * 1.5),(int) (rect[0]+realx + myEyesDistance * 1.5), (int) (rect[1]+realy + myEyesDistance * 1.5), paint);

						TouchPoint tp = new TouchPoint();
						tp.x = (int) (rect[0]+realx - (myEyesDistance * 2));
						tp.y = (int) (rect[1]+realy - (myEyesDistance * 2));
						tp.w = (int) (myEyesDistance * 2 * 2);
						tp.h = (int) (myEyesDistance * 2 * 2);
						tlist.add(tp);

						TouchPoint tp2 = new TouchPoint();
						tp2.x = (int) (myMidPoint.x - (myEyesDistance * 2));
						tp2.y = (int) (myMidPoint.y - (myEyesDistance * 2));
						tp2.w = (int) (myEyesDistance * 2 * 2);
						tp2.h = (int) (myEyesDistance * 2 * 2);
						cropPointList.add(tp2);
					}
		        }
			
		}

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event is consumed; nothing happens unless at least two faces exist.
		if (FACE.faces == null || FACE.faces[0] == null || FACE.faces[1] == null) return true;
		
		if ((FACE.selectMenu == 1 || FACE.selectMenu == 2) && !isZoom){
			final int action = event.getAction();
			
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				final int touchX = (int) event.getX();
				final int touchY = (int) event.getY();
				
				// The tap is tested in view coordinates, but the crop uses the bitmap-space box at
				// the same index.
				for (int i = 0; i < tlist.size(); i++) {
					if ((touchX >= tlist.get(i).x && touchX <= tlist.get(i).x + tlist.get(i).w) && (touchY >= tlist.get(i).y && touchY <= tlist.get(i).y + tlist.get(i).h)) {
						FACE.cropBit = ImageUtil.cropBitmap(FACE.mBmp, cropPointList.get(i).x, cropPointList.get(i).y, cropPointList.get(i).w, cropPointList.get(i).h);
						FACE.croporiBit=FACE.cropBit.copy(Bitmap.Config.RGB_565, true);
						FACE.oiv.setImageBitmap(FACE.croporiBit);
						// It is dismissed by updateView once the background work is done.
						FACE.custom.show();
						workNum=0;
						backgroundProcessing();
						FACE.rl.setBackgroundColor(Color.parseColor("#00FFFFFF"));
						this.setColorFilter(Color.parseColor("#00FFFFFF"));
						
						// From here on, onDraw takes the feature branch and further taps are
						// ignored.
						isZoom = true;
						
						FACE.okBtn.setEnabled(true);
						setAlpha(FACE.okBtn,1.00f);
						
						FACE.seekBar.setEnabled(true);
						setAlpha(FACE.seekBar,1.00f);
						
						FaceImageView.this.invalidate();
						// only the first face under the finger is cropped
						break;
					}
				}
				break;
			}
		}
		
		return true;
	}
	
	@SuppressLint("NewApi")
	private void setAlpha(View v,float alpha){
		
		// Before API 11 there is no View.setAlpha, so a zero-length animation held with fillAfter
		// keeps the given alpha.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
            final AlphaAnimation alphaAnimation = new AlphaAnimation(alpha, alpha);
            alphaAnimation.setDuration(0);
            alphaAnimation.setFillAfter(true);
            v.startAnimation(alphaAnimation);
          }else {
	        //android 3.x and higher
	        v.setAlpha(alpha);
          }
	}
	
	class TouchPoint{
		
		public int x = 0;
		public int y = 0;
		public int w = 0;
		public int h = 0;
	}
}
