// Stand-in for javacv's opencv_core (outside code that can't be had here): a small pure-Java
// image of 8-bit channels with just what imagepro.ImageStretch calls.
package com.googlecode.javacv.cpp;

import java.nio.ByteBuffer;

public class opencv_core {
	public static final int IPL_DEPTH_8U = 8;

	public static class CvSize {
		int w, h;

		public CvSize width(int w) { this.w = w; return this; }
		public CvSize height(int h) { this.h = h; return this; }
	}

	public static class CvRect {
		int x, y, w, h;

		public int width() { return w; }
		public int height() { return h; }
	}

	// Rows are packed one after another, width*nChannels bytes each, as a Bitmap copies them.
	public static class IplImage {
		final int w, h, ch;
		final ByteBuffer buf;
		CvRect roi; // null: the whole image

		IplImage(int w, int h, int ch) {
			this.w = w;
			this.h = h;
			this.ch = ch;
			buf = ByteBuffer.allocateDirect(w * h * ch);
		}

		public static IplImage create(int width, int height, int depth, int channels) {
			return cvCreateImage(cvSize(width, height), depth, channels);
		}

		// a new view from position 0 on each call, so callers may move its position
		public ByteBuffer getByteBuffer() { return buf.duplicate(); }
		public int width() { return w; }
		public int height() { return h; }
		public int depth() { return IPL_DEPTH_8U; }
		public int nChannels() { return ch; }

		CvRect area() { return roi != null ? roi : cvRect(0, 0, w, h); }

		// the bytes under the ROI, row after row
		byte[] read() {
			CvRect r = area();
			int row = r.w * ch;
			byte[] out = new byte[row * r.h];
			ByteBuffer b = buf.duplicate();
			for (int y = 0; y < r.h; y++) {
				b.position(((r.y + y) * w + r.x) * ch);
				b.get(out, y * row, row);
			}
			return out;
		}

		void write(byte[] in) {
			CvRect r = area();
			int row = r.w * ch;
			ByteBuffer b = buf.duplicate();
			for (int y = 0; y < r.h; y++) {
				b.position(((r.y + y) * w + r.x) * ch);
				b.put(in, y * row, row);
			}
		}
	}

	public static CvSize cvSize(int width, int height) {
		return new CvSize().width(width).height(height);
	}

	public static CvRect cvRect(int x, int y, int width, int height) {
		CvRect r = new CvRect();
		r.x = x;
		r.y = y;
		r.w = width;
		r.h = height;
		return r;
	}

	public static IplImage cvCreateImage(CvSize size, int depth, int channels) {
		if (depth != IPL_DEPTH_8U) throw new IllegalArgumentException("only 8-bit channels");
		return new IplImage(size.w, size.h, channels);
	}

	// the ROI is clipped to the image
	public static void cvSetImageROI(IplImage img, CvRect rect) {
		int x = Math.max(rect.x, 0), y = Math.max(rect.y, 0);
		int w = Math.min(rect.x + rect.w, img.w) - x, h = Math.min(rect.y + rect.h, img.h) - y;
		img.roi = cvRect(x, y, Math.max(w, 0), Math.max(h, 0));
	}

	public static void cvResetImageROI(IplImage img) {
		img.roi = null;
	}

	// from the source ROI into the destination ROI; both must be the same size
	public static void cvCopy(IplImage src, IplImage dst) {
		CvRect s = src.area(), d = dst.area();
		if (s.w != d.w || s.h != d.h || src.ch != dst.ch) throw new IllegalArgumentException("sizes differ");
		dst.write(src.read());
	}

	// the garbage collector frees the buffer
	public static void cvReleaseImage(IplImage img) {
	}
}
