// Stand-in for the Facebook SDK's share result type (outside code that can't be had here).
package com.facebook.share;

public interface Sharer {
	class Result {
	}
}
