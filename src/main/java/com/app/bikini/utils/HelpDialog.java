/*
 * Shows a layout as an untitled dialog on a transparent window, and the dialog closes when its
 * touch area is pressed.
 */
package com.app.bikini.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.app.bikini.R;

public class HelpDialog extends Dialog {
	
	LinearLayout li;
	
	/**
	 * The layout must contain a LinearLayout with id touch, otherwise the listener cannot be
	 * attached; touches outside the dialog do not close it.
	 */
	public HelpDialog(Context context,int rayoutId) {
		super(context);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(rayoutId);
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		li = (LinearLayout) findViewById(R.id.touch);
		
		li.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				final int action = event.getAction();
				
				switch (action) {
				// Only the initial press dismisses the dialog, while every event is consumed.
				case MotionEvent.ACTION_DOWN:
					HelpDialog.this.dismiss();
					break;
				}
				return true;
			}
		});
	}
}
