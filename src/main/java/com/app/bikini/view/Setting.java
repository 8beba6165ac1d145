/*
 * Settings screen with three switch buttons whose states persist as "yes"/"no" strings in the
 * default SharedPreferences. onCreate loads each switch from its key before attaching listeners,
 * so loading does not pass through them. Each listener then writes its own key on every change,
 * and the first switch also writes "help" into Common.mPref2. The developer-info row dims while
 * pressed and only shows a toast on click.
 */
package com.app.bikini.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.app.bikini.R;
import com.app.bikini.common.Common;
import com.app.bikini.utils.SwitchButton;

public class Setting extends Activity implements View.OnClickListener{
	private Button back;
	private RelativeLayout develper_info;
	private SwitchButton swtich1,swtich2,swtich3;
	private boolean conf1, conf2,conf3;
	private Context con;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		con = this;
		// All three fields get the same default preferences; the keys "setting1" to "setting3"
		// keep the values apart.
		Common.setting1 = PreferenceManager.getDefaultSharedPreferences(this);
		Common.setting2 = PreferenceManager.getDefaultSharedPreferences(this);
		Common.setting3 = PreferenceManager.getDefaultSharedPreferences(this);
		back = (Button) findViewById(R.id.back);
		back.setOnClickListener(this);	
		develper_info = (RelativeLayout) findViewById(R.id.develper_info);
		develper_info.setOnClickListener(this);
		// Returns false so the click listener still receives the tap; UP and CANCEL both restore
		// full opacity.
		develper_info.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch(event.getAction()) 
		        { 
			         case MotionEvent.ACTION_DOWN: 
			        		setAlpha(develper_info,0.5f);
			        		break;
			         case MotionEvent.ACTION_UP: 	
			         case MotionEvent.ACTION_CANCEL:
				            setAlpha(develper_info,1);
				            break;
		         } 
		         return false; 
			}
		});
		
		swtich1 = (SwitchButton) findViewById(R.id.sb_ios); 
		swtich2 = (SwitchButton) findViewById(R.id.sb_ios2);
		swtich3 = (SwitchButton) findViewById(R.id.sb_ios3); 
		
		// An absent "setting1" defaults to "no" (off), while "setting2" and "setting3" default to
		// "yes" (on); any stored value other than "no" counts as on.
		if(Common.setting1.getString("setting1","no").equals("no")){ 
			swtich1.setChecked(false);
		}else{ 
			swtich1.setChecked(true); 
		}
		if(Common.setting2.getString("setting2","yes").equals("no")){ 
			swtich2.setChecked(false);
		}else{ 
			swtich2.setChecked(true); 
		}
		if(Common.setting3.getString("setting3","yes").equals("no")){ 
			swtich3.setChecked(false);
		}else{ 
			swtich3.setChecked(true); 
		}
		
		
		swtich1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					conf1 = isChecked;
					if(conf1){ 
						// Besides its own key, this switch mirrors its state into the "help"
						// preference.
						SharedPreferences.Editor editor = Common.mPref2.edit();
						editor.putString("help", "yes");
						editor.commit();
						SharedPreferences.Editor editor2 = Common.setting1.edit();
						editor2.putString("setting1", "yes");
						editor2.commit();
					}else{ 
						SharedPreferences.Editor editor = Common.mPref2.edit();
						editor.putString("help", "no");
						editor.commit();
						SharedPreferences.Editor editor2 = Common.setting1.edit();
						editor2.putString("setting1", "no");
						editor2.commit();
					}
			}	
			
		});
		
		swtich2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					conf2 = isChecked;
					if(conf2){ 
						SharedPreferences.Editor editor2 = Common.setting2.edit();
						editor2.putString("setting2", "yes");
						editor2.commit();
					}else{ 
						SharedPreferences.Editor editor2 = Common.setting2.edit();
						editor2.putString("setting2", "no");
						editor2.commit();
					}
			}	
			
		});
		
		swtich3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					conf3 = isChecked;
					if(conf3){ 
						SharedPreferences.Editor editor2 = Common.setting3.edit();
						editor2.putString("setting3", "yes");
						editor2.commit();
					}else{ 
						SharedPreferences.Editor editor2 = Common.setting3.edit();
						editor2.putString("setting3", "no");
						editor2.commit();
					}
			}	
			
		});
	}

	@Override
	public void onClick(View v) {
		// Back only finishes; the switches already committed their values.
		if (v.getId() == R.id.back) {
			finish();
		}else if (v.getId() == R.id.develper_info) {
			Toast.makeText(con,"Coming soon",Toast.LENGTH_SHORT).show();
		}	
	}
	/**
	 * View.setAlpha is not available before Honeycomb, so older versions use a zero-length
	 * animation kept with fillAfter; the lint warning is suppressed because the newer call sits
	 * behind the version check.
	 */
	@SuppressLint("NewApi")  private void setAlpha(View view, float alpha) {
		 if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) { 
			   AlphaAnimation animation = new AlphaAnimation(alpha, alpha); 
			   animation.setDuration(0); 
			   animation.setFillAfter(true);
			   view.startAnimation(animation);
		 } else { 
			   view.setAlpha(alpha);
		 }
	}
}
