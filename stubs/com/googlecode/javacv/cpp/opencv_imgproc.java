// Stand-in for javacv's opencv_imgproc (outside code that can't be had here): cvResize only,
// in pure Java.
package com.googlecode.javacv.cpp;

import com.googlecode.javacv.cpp.opencv_core.CvRect;
import com.googlecode.javacv.cpp.opencv_core.IplImage;

public class opencv_imgproc {
	public static final int CV_INTER_LINEAR = 1;
	public static final int CV_INTER_CUBIC = 2;

	// Resamples the source ROI into the destination ROI. Bilinear for both kinds, over pixel
	// centres, with edge pixels repeated.
	public static void cvResize(IplImage src, IplImage dst, int interpolation) {
		CvRect s = src.area(), d = dst.area();
		int ch = src.ch;
		if (ch != dst.ch || (s.w * s.h == 0 && d.w * d.h > 0)) throw new IllegalArgumentException("bad sizes");
		byte[] in = src.read(), out = new byte[d.w * d.h * ch];
		for (int y = 0; y < d.h; y++) {
			float fy = Math.min(Math.max((y + 0.5f) * s.h / d.h - 0.5f, 0), s.h - 1);
			int y0 = (int) fy, y1 = Math.min(y0 + 1, s.h - 1);
			float wy = fy - y0;
			for (int x = 0; x < d.w; x++) {
				float fx = Math.min(Math.max((x + 0.5f) * s.w / d.w - 0.5f, 0), s.w - 1);
				int x0 = (int) fx, x1 = Math.min(x0 + 1, s.w - 1);
				float wx = fx - x0;
				for (int c = 0; c < ch; c++) {
					float top = px(in, s.w, x0, y0, c, ch) * (1 - wx) + px(in, s.w, x1, y0, c, ch) * wx;
					float bottom = px(in, s.w, x0, y1, c, ch) * (1 - wx) + px(in, s.w, x1, y1, c, ch) * wx;
					out[(y * d.w + x) * ch + c] = (byte) Math.round(top * (1 - wy) + bottom * wy);
				}
			}
		}
		dst.write(out);
	}

	private static int px(byte[] in, int w, int x, int y, int c, int ch) {
		return in[(y * w + x) * ch + c] & 0xff;
	}
}
