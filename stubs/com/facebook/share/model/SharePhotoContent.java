// Stand-in for the Facebook SDK's photo share content (outside code that can't be had here):
// nothing is shared, so the photos are not kept.
package com.facebook.share.model;

import java.util.List;

public class SharePhotoContent {
	public static class Builder {
		public Builder setPhotos(List<SharePhoto> photos) {
			return this;
		}

		public SharePhotoContent build() {
			return new SharePhotoContent();
		}
	}
}
