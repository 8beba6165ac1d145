package com.app.bikini.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.app.bikini.R;

/**
 * An on/off switch: a tap toggles it, and the switch_button drawable shows the two states apart.
 */
public class SwitchButton extends CompoundButton {
	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Without a button style the view would not take taps.
		setClickable(true);
		setBackgroundResource(R.drawable.switch_button);
	}
}
