/*
 * Shows a title-less dialog with a transparent window background and the help-loading layout. Its
 * bottom text view is published through a static field so other code can change the text.
 */
package com.app.bikini.utils;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.TextView;

import com.app.bikini.R;

public class CustomHelpDialog extends Dialog{

	/**
	 * Each new instance overwrites this field, so it points to the text view of the most recently
	 * constructed dialog.
	 */
	public static TextView bottom_help;
	
	public CustomHelpDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.activty_help_loading);       
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		bottom_help = (TextView)findViewById(R.id.bottom_help);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
