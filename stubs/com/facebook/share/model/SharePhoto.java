// Stand-in for the Facebook SDK's shared photo (outside code that can't be had here): nothing
// is shared, so the bitmap is not kept.
package com.facebook.share.model;

import android.graphics.Bitmap;

public class SharePhoto {
	public static class Builder {
		public Builder setBitmap(Bitmap bitmap) {
			return this;
		}

		public SharePhoto build() {
			return new SharePhoto();
		}
	}
}
