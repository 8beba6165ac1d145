/*
 * Two bitmaps are shown in a gallery. Position 0 is the image decoded from the given path.
 * Position 1 is a composite on white: the cached image from imagedata.png on the left, the result
 * on the right, and a logo stamped near the result's lower right corner. getView binds a bitmap to
 * an inflated ImageView. saveCurrentImage uses Save.currPic to pick a position and writes that
 * bitmap once as a timestamped JPG, recording the file name and a saved flag per position. The
 * constructor needs imagedata.png in the cache directory, and it decodes that file synchronously.
 */
package com.app.bikini.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.bikini.R;
import com.app.bikini.view.Save;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.IntBuffer;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class CustomGalleryImageAdapter extends BaseAdapter {

	private Context mContext;
	private LayoutInflater mInflater;  
	/**
	 * Holds the file name saved for each position, or null until saveCurrentImage or setSavedName
	 * fills it.
	 */
	public String[] saveDfileName;
	/**
	 * Index 0 is the decoded result and index 1 is the composite, matching the gallery positions.
	 */
	private Bitmap[] mImages;

	/**
	 * Holds the saved flag for each position. Position 0 starts true, so saveCurrentImage at
	 * position 0 returns false unless the flag is cleared elsewhere.
	 */
	boolean[] mImagech;
	private int count;
	/**
	 * Holds the ImageView bound by the latest getView call. With recycled views this is whichever
	 * position was drawn last, not a fixed one.
	 */
	private ImageView image;
	
	public CustomGalleryImageAdapter(Context c, String path) {
		mContext = c;
		mInflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The copy is mutable and ARGB_8888, so its pixels can be read with getPixels and placed
		// into the composite.
		Bitmap resultImage = BitmapFactory.decodeFile(path).copy(Bitmap.Config.ARGB_8888, true);
		Bitmap abImage= createABImage(resultImage);
		mImages = new Bitmap[]{ resultImage, abImage};
		count = mImages.length;
		mImagech = new boolean[2];
		for(int i=0;i<2;i++){
			mImagech[i] = false;
		}
		mImagech[0] = true;
		saveDfileName = new String[2];
	}

	public ImageView getImageView(){
		return image;
	}
	/**
	 * A pos outside 0..1 throws ArrayIndexOutOfBoundsException, whereas getCurrentBitmap returns
	 * null for such a pos.
	 */
	public boolean getSaved(int pos){
		return mImagech[pos];
	}
	public String getSavedName(int pos){
		return saveDfileName[pos];
	}
	public void setSavedName(int pos, String fileName){
		saveDfileName[pos] = fileName;
	}
	public Bitmap getCurrentBitmap(int pos){
		if(pos == 0)
			return mImages[0];
		else if(pos == 1)
			return mImages[1];
		else
			return null;
	}
	/**
	 * Returns x*y ints of 0xFFFFFFFF, which is opaque white in any channel order. The buffer is
	 * rewound so copyPixelsFromBuffer reads from its start. For example, 3 by 2 gives 6 white
	 * pixels.
	 */
	private static IntBuffer makeBuffer(int x, int y) {
		IntBuffer dst = IntBuffer.allocate(x * y);
		for (int i = 0; i < x * y; i++) {
			dst.put(0xFFFFFFFF);
		}
		dst.rewind();
		return dst;
	}
	public int getCount() {
		return count;
	}

	/**
	 * Returns the position itself, boxed, rather than the bitmap.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Pads the image into a white square whose side is the longer edge, centred on the shorter
	 * axis. For example, 400x300 becomes a 400 square with the image at y=(400-300)/2=50.
	 */
	private Bitmap createInstaImage(Bitmap resultImage) {
		int size;
		Bitmap instaImage;
		
		// check image size
		if (resultImage.getWidth() >= resultImage.getHeight()) 
			size = resultImage.getWidth();
		else
			size = resultImage.getHeight();
		
		// create blank image
		instaImage = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		instaImage.copyPixelsFromBuffer(makeBuffer(size, size));
		int[] pixels = new int[resultImage.getWidth() * resultImage.getHeight()];
		
		// insert image to blank image
		if (resultImage.getWidth() >= resultImage.getHeight()){
			resultImage.getPixels(pixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());
			instaImage.setPixels(pixels, 0, resultImage.getWidth(), 0, (size - resultImage.getHeight()) / 2, resultImage.getWidth(), resultImage.getHeight());
		}
		else{
			resultImage.getPixels(pixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());
			instaImage.setPixels(pixels, 0, resultImage.getWidth(), (size - resultImage.getWidth()) / 2, 0, resultImage.getWidth(), resultImage.getHeight());
		}
		
		return instaImage;
	}
	/**
	 * The canvas width is both widths plus 30, which allows a 10 px margin on each side and a 10
	 * px gap between the images. Each image is centred vertically. For example, two 300x400 images
	 * give rwidth=600 and a 630x620 canvas, with ori at (10,110) and result at (320,110).
	 */
	private Bitmap createABImage(Bitmap resultImage) {
		Bitmap ABImage;
		Bitmap oriImage;
		int i,rwidth = 0;
		
		// Reads the file that CustomMenuDialog writes to the cache before it starts Rotate. This
		// bitmap is recycled below; resultImage is not, because mImages still holds it.
		oriImage = BitmapFactory.decodeFile(mContext.getCacheDir().toString()+"/imagedata.png").copy(Bitmap.Config.ARGB_8888, true);
		
		rwidth = resultImage.getWidth()+oriImage.getWidth();
		
		// When the combined width is at least both heights, the canvas follows that width.
		// Otherwise the else branch builds a square from the taller height.
		if(rwidth>=resultImage.getHeight() && rwidth >= oriImage.getHeight()){
			ABImage = Bitmap.createBitmap(resultImage.getWidth()+oriImage.getWidth()+30, rwidth+20, Bitmap.Config.ARGB_8888);
			ABImage.copyPixelsFromBuffer(makeBuffer(resultImage.getWidth()+oriImage.getWidth()+30, rwidth+20));
			int[] pixels = new int[oriImage.getWidth() * oriImage.getHeight()];
			oriImage.getPixels(pixels, 0, oriImage.getWidth(), 0, 0, oriImage.getWidth(), oriImage.getHeight());
			if(rwidth-oriImage.getHeight() != 0)
				ABImage.setPixels(pixels, 0, oriImage.getWidth(), 10, (rwidth-oriImage.getHeight()) / 2+10, oriImage.getWidth(), oriImage.getHeight());
			else
				ABImage.setPixels(pixels, 0, oriImage.getWidth(), 10, 10, oriImage.getWidth(), oriImage.getHeight());
			pixels = new int[resultImage.getWidth() * resultImage.getHeight()];
			resultImage.getPixels(pixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());
			if(rwidth-resultImage.getHeight() != 0)
				ABImage.setPixels(pixels, 0, resultImage.getWidth(), oriImage.getWidth()+20, (rwidth-resultImage.getHeight()) / 2+10, resultImage.getWidth(), resultImage.getHeight());
			else
				ABImage.setPixels(pixels, 0, resultImage.getWidth(), oriImage.getWidth()+20, 10, resultImage.getWidth(), resultImage.getHeight());
			// The logo is one fifth of the canvas width, and its height is that width divided by
			// 3.188. For a 630 px canvas this gives 126x39.
			Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_ic);
			int lwidth = resultImage.getWidth()+oriImage.getWidth()+30;
			logo = Bitmap.createScaledBitmap(logo, lwidth/5, (int) ((lwidth/5)/3.188), true);
			pixels = new int[logo.getWidth() * logo.getHeight()];
			logo.getPixels(pixels, 0, logo.getWidth(), 0, 0, logo.getWidth(), logo.getHeight());
			int [] backPixels= new int[logo.getWidth() * logo.getHeight()];
			
			// Reads the canvas pixels under the logo's target rectangle, inset 10 px from the
			// result's right and bottom edges. In the example this is x=630-10-126-10=484 and
			// y=100+10+400-39-10=461.
			ABImage.getPixels(backPixels, 0, logo.getWidth(), (resultImage.getWidth()+oriImage.getWidth()+30)-10-logo.getWidth()-10, 
					(rwidth - resultImage.getHeight()) / 2 +10+resultImage.getHeight()-logo.getHeight()-10, 
					logo.getWidth(), logo.getHeight());
			// A non-negative packed ARGB int has alpha below 0x80. Those logo pixels are replaced
			// by the background, so only pixels with alpha of 0x80 or more are stamped, fully
			// opaque.
			for(i=0;i<pixels.length;i++){
				if(pixels[i] >= 0)
					pixels[i] = backPixels[i];
			}
			ABImage.setPixels(pixels, 0, logo.getWidth(), (resultImage.getWidth()+oriImage.getWidth()+30)-10-logo.getWidth()-10, 
					(rwidth - resultImage.getHeight()) / 2 +10+resultImage.getHeight()-logo.getHeight()-10, 
					logo.getWidth(), logo.getHeight());
			ABImage.setHasAlpha(true);
			logo.recycle();
			oriImage.recycle();
			return ABImage;
		}
		else{
			// The square's side is the taller of the two heights. Each image is then centred in
			// its own half, plus a 10 px margin.
			if(resultImage.getHeight()>= oriImage.getHeight()){
				rwidth = resultImage.getHeight();
			}
			else{
				rwidth = oriImage.getHeight();
			}
			// For example, two 300x800 images give rwidth=800 and an 820x820 canvas. Ori is placed
			// at x=(400-300)/2+10=60 and the result at x=60+400=460.
			ABImage = Bitmap.createBitmap(rwidth+20, rwidth+20, Bitmap.Config.ARGB_8888);
			ABImage.copyPixelsFromBuffer(makeBuffer(rwidth+20, rwidth+20));
			int[] pixels = new int[oriImage.getWidth() * oriImage.getHeight()];
			oriImage.getPixels(pixels, 0, oriImage.getWidth(), 0, 0, oriImage.getWidth(), oriImage.getHeight());
			if(rwidth-oriImage.getHeight() != 0)
				ABImage.setPixels(pixels, 0, oriImage.getWidth(), (rwidth/2-oriImage.getWidth())/2+10, (rwidth-oriImage.getHeight()) / 2+10, oriImage.getWidth(), oriImage.getHeight());
			else
				ABImage.setPixels(pixels, 0, oriImage.getWidth(), (rwidth/2-oriImage.getWidth())/2+10, 10, oriImage.getWidth(), oriImage.getHeight());
			pixels = new int[resultImage.getWidth() * resultImage.getHeight()];
			resultImage.getPixels(pixels, 0, resultImage.getWidth(), 0, 0, resultImage.getWidth(), resultImage.getHeight());
			if(rwidth-resultImage.getHeight() != 0)
				ABImage.setPixels(pixels, 0, resultImage.getWidth(), (rwidth/2-resultImage.getWidth())/2+10+(rwidth/2), (rwidth-resultImage.getHeight()) / 2+10, resultImage.getWidth(), resultImage.getHeight());
			else
				ABImage.setPixels(pixels, 0, resultImage.getWidth(), (rwidth/2-resultImage.getWidth())/2+10+(rwidth/2), 10, resultImage.getWidth(), resultImage.getHeight());
			Bitmap logo = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.logo_ic);
			// The logo size still comes from both widths plus 30, not from the square side:
			// 630/5=126 in the example.
			int lwidth = resultImage.getWidth()+oriImage.getWidth()+30;
			logo = Bitmap.createScaledBitmap(logo, lwidth/5, (int) ((lwidth/5)/3.188), true);
			pixels = new int[logo.getWidth() * logo.getHeight()];
			logo.getPixels(pixels, 0, logo.getWidth(), 0, 0, logo.getWidth(), logo.getHeight());
			int []backPixels= new int[logo.getWidth() * logo.getHeight()];
			
			// This places the logo flush with the result's right and bottom edges, with no inset.
			// In the example, x=50+400+300-126+10=634 (right edge 760) and y=0+10+800-39=771
			// (bottom 810).
			ABImage.getPixels(backPixels, 0, logo.getWidth(), (rwidth/2-resultImage.getWidth())/2+((rwidth)/2)+ resultImage.getWidth()-logo.getWidth()+10, 
					(rwidth - resultImage.getHeight()) / 2 +10+resultImage.getHeight()-logo.getHeight(), 
					logo.getWidth(), logo.getHeight());
			// In this branch only fully transparent zero pixels take the background. Partly
			// transparent logo pixels are written as they are.
			for(i=0;i<pixels.length;i++){
				if(pixels[i] == 0)
					pixels[i] = backPixels[i];
			}
			ABImage.setPixels(pixels, 0, logo.getWidth(), (rwidth/2-resultImage.getWidth())/2+((rwidth)/2)+ resultImage.getWidth()-logo.getWidth()+10, 
					(rwidth - resultImage.getHeight()) / 2 +10+resultImage.getHeight()-logo.getHeight(), 
					logo.getWidth(), logo.getHeight());
			ABImage.setHasAlpha(true);
			logo.recycle();
			oriImage.recycle();
			return ABImage;
		}
		
	}
	
	/**
	 * Reuses convertView when one is given. It inflates without a parent, then rebinds the
	 * ImageView and records it in image on every call.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View mview = convertView;
		
		if (mview == null) {
			mview = mInflater.inflate(R.layout.gallery, null);
		} 
		image = (ImageView) mview.findViewById(R.id.image);

		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		image.setImageBitmap(mImages[position]);
		
		return mview;
	}
	
	/**
	 * Save.currPic selects the position and must be 0 or 1. Files go to the BIKINI directory under
	 * external storage.
	 */
	public boolean saveCurrentImage() throws FileNotFoundException{
		boolean used = false;
		// Returns true only when a new file was written. An already-saved position is left alone.
		// A file that can't be written throws, and the position stays unsaved.
		if(mImagech[Save.currPic]){
			// 이미 저장을 한거면...
			used = false;
		}else{
			String fileName = getNowDateTime()+".jpg";
			if(!ImageUtil.SaveBitmapToFileCache(mImages[Save.currPic], Environment.getExternalStorageDirectory().getAbsolutePath() + "/BIKINI/", fileName))
				throw new FileNotFoundException(fileName);
			File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/BIKINI/",fileName);
			// The media scanner broadcast makes the new file visible to gallery apps.
			mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
		
			// Marked only after the write succeeded, so a repeat call for this position returns
			// false.
			mImagech[Save.currPic] = true;
			saveDfileName[Save.currPic] = fileName;
			used = true;
		}
		return used;
	}
	/**
	 * Returns 14 digits at one-second resolution. Two saves within the same second produce the
	 * same file name.
	 */
	public static String getNowDateTime() {
		Calendar calendar = Calendar.getInstance();
        Date date = calendar.getTime();
        
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
        String result = format.format(date);
        
        return result; 
	}
}
