/*
 * A confirm dialog before closing: exit dismisses it and finishes the Activity it was built with,
 * while stay only dismisses it.
 */
package com.app.bikini.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.app.bikini.R;

/**
 * Asks before MainPage's back closes the app.
 */
public class CustomBackDialog2 extends Dialog implements android.view.View.OnClickListener {

	/**
	 * Must be an Activity, since exit casts it to finish it.
	 */
	private Context con;
	private Button exit;
	private Button stay;

	public CustomBackDialog2(Context context) {
		super(context);

		con = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_dialog2);
		// Taps outside are ignored; a button or the back key is needed to close it.
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		exit = (Button)findViewById(R.id.exit);
		stay = (Button)findViewById(R.id.stay);
		exit.setOnClickListener(this);
		stay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.exit) {
			dismiss();
			((Activity)con).finish();
		} else if (v.getId() == R.id.stay) {
			dismiss();
		}
	}
}
