/*
 * A confirm dialog for leaving an edit screen that has changes: leave dismisses it, starts
 * MainPage on imagePath in "double" mode, marks the screen's help as seen and finishes the screen;
 * stay only dismisses it.
 */
package com.app.bikini.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.view.MainPage;

/**
 * Asks before an edit screen drops its changes. type is the screen's help number: Height 0,
 * FACE 1, Top 2, Bottom 3.
 */
public class CustomBackDialog extends Dialog implements android.view.View.OnClickListener {

	/**
	 * The edit screen itself; leave casts it to Activity to finish it, so the dialog must be built
	 * with an Activity.
	 */
	private Context con;
	private int type;
	private String imagePath;
	private Button leave;
	private Button stay;

	public CustomBackDialog(Context context, int type, String imagePath) {
		super(context);

		con = context;
		this.type = type;
		this.imagePath = imagePath;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.back_dialog);
		// Taps outside are ignored, so only the two buttons or the back key close it.
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		leave = (Button)findViewById(R.id.leave);
		stay = (Button)findViewById(R.id.stay);
		leave.setOnClickListener(this);
		stay.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.leave) {
			// Leaves as the screen does without changes: MainPage on the cached image, help seen.
			dismiss();
			Intent intent = new Intent(con, MainPage.class);
			intent.putExtra("path", imagePath);
			intent.putExtra("type", "double");
			con.startActivity(intent);
			SharedPreferences.Editor editor = Common.mPref.edit();
			// The key is "help" plus type, e.g. "help3" for Bottom; commit writes it before the
			// screen finishes.
			editor.putString("help" + type, "ok");
			editor.commit();
			((Activity)con).finish();
		} else if (v.getId() == R.id.stay) {
			dismiss();
		}
	}
}
