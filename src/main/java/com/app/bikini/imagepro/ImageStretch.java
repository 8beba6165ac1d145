package com.app.bikini.imagepro;

import static com.googlecode.javacv.cpp.opencv_core.*;
import static com.googlecode.javacv.cpp.opencv_imgproc.*;

import android.graphics.Bitmap;

import com.googlecode.javacv.cpp.opencv_core.CvRect;
import com.googlecode.javacv.cpp.opencv_core.CvSize;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

public class ImageStretch {

	private IplImage ori;
	private IplImage dst;
	
	/**
	 * Both buffers are 8-bit with 4 channels to match the 4 bytes per pixel of an ARGB_8888
	 * bitmap. dst starts as the photo itself, until changeHeight replaces it.
	 */
	public ImageStretch(Bitmap pImage){
		ori = IplImage.create(pImage.getWidth(), pImage.getHeight(), IPL_DEPTH_8U, 4);
		dst = IplImage.create(pImage.getWidth(), pImage.getHeight(), IPL_DEPTH_8U, 4);
		
		pImage.copyPixelsToBuffer(ori.getByteBuffer());
		pImage.copyPixelsToBuffer(dst.getByteBuffer());
	}
	
	/**
	 * Keeps the columns left of pd1 and from pd1+pd2 on, and squeezes the pd2-wide middle by pd3.
	 * Width 100, pd1 30, pd2 40, pd3 10 gives 30+30+30=90. Returns null unless pd3 is below the
	 * middle width. A side of no columns (pd1 0, or the middle reaching the right edge) is skipped.
	 */
	public IplImage resizeImageX( final IplImage origImg, int pd1, int pd2, int pd3 ) {
		
		IplImage out = cvCreateImage( cvSize( origImg.width()-pd3, origImg.height() ), origImg.depth(), origImg.nChannels() );
		
		IplImage center = cropImage(origImg, 
				cvRect(pd1, 0, pd2, origImg.height()));
		
		IplImage testLeft = cropImage(origImg,
				cvRect(0,0,pd1,origImg.height()));
		
		IplImage testRight = cropImage(origImg,
				cvRect(pd1+pd2,0,origImg.width()-(pd1+pd2),origImg.height()));
		
		int centerWidth = 0;
		int centerHeight = 0;
		
		if(center != null){
			centerWidth = center.width();
			centerHeight = center.height();
		}
		
		if(center == null ||
				center.width()-pd3 <= 0 || center.height() <= 0
				|| centerWidth <= 0 || centerHeight <= 0){
			cvReleaseImage(out);
			if(center != null) cvReleaseImage(center);
			if(testLeft != null) cvReleaseImage(testLeft);
			if(testRight != null) cvReleaseImage(testRight);
			out = null;
			
		} else {
			
			IplImage outCenter = cvCreateImage( cvSize(center.width()-pd3, center.height()), 
					center.depth(), center.nChannels() );
			
			if(center.width()-pd3 > center.width() && center.height() > center.height()){
				cvResetImageROI(center);
				cvResize( center, outCenter, CV_INTER_LINEAR );
			} else {
				cvResetImageROI(center);
				cvResize( center, outCenter, CV_INTER_LINEAR );
			}
			
			// Each part is copied into a ROI of out at the running x offset, so the parts sit side
			// by side.
			if(testLeft != null){
				cvSetImageROI(out, cvRect(0, 0, testLeft.width(), testLeft.height()));
				cvCopy(testLeft, out);
			}
			
			cvSetImageROI(out, cvRect(pd1, 0, outCenter.width(),outCenter.height()));
			cvCopy(outCenter, out);
			
			if(testRight != null){
				cvSetImageROI(out, cvRect( pd1+outCenter.width(), 0, testRight.width(), testRight.height()));
				cvCopy(testRight, out);
			}
			
			cvResetImageROI(out);
			
			cvReleaseImage(outCenter);
			cvReleaseImage(center);
			if(testLeft != null) cvReleaseImage(testLeft);
			if(testRight != null) cvReleaseImage(testRight);
			
		}
		return out;
	}
	
	/**
	 * Keeps the rows above pd1 and from pd2 on, splits the rows between into two halves (the
	 * second takes the odd row), and shrinks each half separately. A part of no rows above pd1
	 * (pd1 0) or from pd2 on (pd2 at the bottom) is skipped.
	 */
	private IplImage resizeImageY( final IplImage origImg, int pd1, int pd2, int pd3 ) {
		
		IplImage center1 = cropImage(origImg, 
				cvRect(0, pd1, origImg.width(), (pd2-pd1)/2));
		
		IplImage center2 = cropImage(origImg, 
				cvRect(0, (pd2-pd1)/2+pd1, origImg.width(), pd2-pd1-(pd2-pd1)/2));
		
		IplImage testTop = cropImage(origImg,
				cvRect(0,0,origImg.width(),pd1));
		
		IplImage testBottom = cropImage(origImg,
				cvRect(0,pd2,origImg.width(),origImg.height()-pd2));
		
		int centerWidth = 0;
		int centerHeight = 0;
		
		// 줄일 높이를 위쪽 40%, 아래쪽 60%로 나눔
		int pd3_1 = (int)(pd3*0.4);
		// Truncation can lose a row: pd3 of 7 gives 2 and 4, shrinking by 6 in total.
		int pd3_2 = (int)(pd3*0.6);
		
		if(center1 != null){
			centerWidth = center1.width();
			centerHeight = center1.height();
		}
		
		// Null if either half crops to nothing or is not taller than its share of pd3.
		if(center1 == null ||
				center1.width() <= 0 || center1.height()-pd3_1 <= 0
				|| centerWidth <= 0 || centerHeight <= 0){
			return null;
		}
		
		if(center2 != null){
			centerWidth = center2.width();
			centerHeight = center2.height();
		}
		
		if(center2 == null ||
				center2.width() <= 0 || center2.height()-pd3_2 <= 0
				|| centerWidth <= 0 || centerHeight <= 0){
			return null;
		}
		
		IplImage outCenter1 = cvCreateImage( cvSize(center1.width(), center1.height()-pd3_1), 
				center1.depth(), center1.nChannels() );
		
		IplImage outCenter2 = cvCreateImage( cvSize(center2.width(), center2.height()-pd3_2), 
				center2.depth(), center2.nChannels() );
		
		IplImage out = cvCreateImage( cvSize(origImg.width(), origImg.height()-pd3_1-pd3_2), 
				origImg.depth(), origImg.nChannels() );
		
		
		if(center1.width() > center1.width() && center1.height()-pd3_1 > center1.height()){
			cvResetImageROI(center1);
			cvResize( center1, outCenter1, CV_INTER_LINEAR );
		} else {
			cvResetImageROI(center1);
			cvResize( center1, outCenter1, CV_INTER_CUBIC );
		}
		
		if(center2.width() > center2.width() && center2.height()-pd3_2 > center2.height()){
			cvResetImageROI(center2);
			cvResize( center2, outCenter2, CV_INTER_LINEAR );
		} else {
			cvResetImageROI(center2);
			cvResize( center2, outCenter2, CV_INTER_CUBIC );
		}
		
		
		// Parts are stacked by moving out's ROI down by the heights copied so far. The final reset
		// makes the full image visible again.
		if(testTop != null){
			cvSetImageROI(out, cvRect(0,0,testTop.width(),testTop.height()));
			cvCopy(testTop, out);
		}
		
		cvSetImageROI(out, cvRect(0,pd1,outCenter1.width(),outCenter1.height()));
		cvCopy(outCenter1, out);
		
		cvSetImageROI(out, cvRect(0, pd1+outCenter1.height(), outCenter2.width(), outCenter2.height()));
		cvCopy(outCenter2, out);
		
		if(testBottom != null){
			cvSetImageROI(out, cvRect(0, pd1+outCenter1.height()+outCenter2.height(), testBottom.width(), testBottom.height()));
			cvCopy(testBottom, out);
		}
		
		cvResetImageROI(out);
		
		cvReleaseImage(outCenter1);
		cvReleaseImage(outCenter2);
		
		cvReleaseImage(center1);
		cvReleaseImage(center2);
		if(testTop != null) cvReleaseImage(testTop);
		if(testBottom != null) cvReleaseImage(testBottom);
		
		return out;
	}
	
	/**
	 * Returns null for an empty image or region, or for a source that is not 8-bit unsigned.
	 * Leaves region set as img's ROI.
	 */
	public  IplImage cropImage(final IplImage img, final CvRect region)
    {
        IplImage imageCropped = null;
        CvSize size = new CvSize();
        if (img.width() > 0 && img.height() > 0 && region.width() > 0 && region.height() > 0) {
                if (img.depth() == IPL_DEPTH_8U) {
                        cvSetImageROI(img, region);
                size.width(region.width());
                size.height(region.height());
        imageCropped = cvCreateImage(size, IPL_DEPTH_8U, img.nChannels());
                        cvCopy(img, imageCropped);
                }
            }
            return imageCropped;
    }
	
	public void changeHeight(int pStartpoint,int pEndpoint,int pHeight){
		
		// dst becomes null when resizeImageY rejects the bounds, so getImage must not follow a
		// failed call. The previous dst is released first.
		if(dst != null) cvReleaseImage(dst);
		dst = resizeImageY(ori,pStartpoint,pEndpoint,pHeight);
		
	}
	
	public Bitmap getImage(){
		// Copies raw bytes, so dst must keep the 8-bit, 4-channel layout created from ori.
		Bitmap temp = Bitmap.createBitmap(dst.width(), dst.height(), Bitmap.Config.ARGB_8888);
		temp.copyPixelsFromBuffer(dst.getByteBuffer());
		
		return temp;
	}
}
