// Stand-in for the Facebook SDK's direct share (outside code that can't be had here): nothing
// is shared; the callback gets an error.
package com.facebook.share;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.SharePhotoContent;

public class ShareApi {
	public static void share(SharePhotoContent content, FacebookCallback<Sharer.Result> callback) {
		callback.onError(new FacebookException("nobody is signed in"));
	}
}
