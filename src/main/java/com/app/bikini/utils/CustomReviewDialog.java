/*
 * Shows a review prompt that back presses and outside taps cannot close. OK opens the store page
 * for Common.app, sets Save.reviewCheck when a store app opened it, and stores reviewCnt as 20.
 * Cancel stores Save.reviewCnt plus one. Both buttons commit the preference synchronously and
 * close the dialog.
 */
package com.app.bikini.utils;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.view.Save;

public class CustomReviewDialog extends Dialog implements android.view.View.OnClickListener{
	
	private Context con;
	private Button ok;
	private Button cancle;
	
	public CustomReviewDialog(Context context) {
		super(context);
		
		con = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		setContentView(R.layout.review);  		
		setCanceledOnTouchOutside(false);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		ok = (Button)findViewById(R.id.okokok);
		cancle = (Button)findViewById(R.id.cancle);
		
		ok.setOnClickListener(this);
		cancle.setOnClickListener(this);
	}
	/**
	 * Empty on purpose, so only the two buttons close the dialog.
	 */
	@Override
	public void onBackPressed() {
	}	
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.okokok){
				Uri uri = Uri.parse("market://details?id="+Common.app);
				Intent it = new Intent(Intent.ACTION_VIEW,uri);
				// A phone with no store app has nothing to open it with.
				try {
					con.startActivity(it);
					// Reached only when startActivity did not throw.
					Save.reviewCheck = true;
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				dismiss();
				SharedPreferences.Editor edit;
				edit = com.app.bikini.common.Common.mReviewPref.edit();
				// Stores 20, whether or not the store page opened.
				edit.putInt("reviewCnt", 20);
				edit.commit();
			} else if(v.getId() == R.id.cancle){
				SharedPreferences.Editor edit;
				edit = com.app.bikini.common.Common.mReviewPref.edit();
				// Increments the in-memory Save.reviewCnt, not a value read back from the
				// preferences.
				edit.putInt("reviewCnt", Save.reviewCnt+1);
				edit.commit();
				dismiss();
			}
		}

}
