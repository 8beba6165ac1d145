package com.app.bikini.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Holder of a movable line; its owner places it through RelativeLayout.LayoutParams margins.
 */
public class ScalableLayout extends RelativeLayout {
	public ScalableLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
