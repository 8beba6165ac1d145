/*
 * Holds app-wide static state that is shared without instances: a package name, a resize rate and
 * seven SharedPreferences handles, which start null.
 */
package com.app.bikini.common;

import android.content.SharedPreferences;
import android.os.Debug;
import android.util.Log;

//변수 설정을 담당
//	프리퍼런스 설정
public class Common {

	public static String app="com.app.bikini";
	
	public static float reSizeRate;
	
	public static SharedPreferences mPref;
	public static SharedPreferences mPref2;
	public static SharedPreferences mReviewPref;
	public static SharedPreferences setting1;
    public static SharedPreferences setting2;
    public static SharedPreferences setting3;
    public static SharedPreferences icon_pref;
	
	/**
	 * Logs the Java heap limit and the allocated native heap bytes, each divided by 1024 to give
	 * KB, under an empty tag.
	 */
	public static void showMemoryStatusLog(){
		
		double Mem = Runtime.getRuntime().maxMemory()/1024.f;
		double AvailMem = (double) Debug.getNativeHeapAllocatedSize()/1024.f;
		Log.i("", "최대 메모리 : " + Mem +"KB "); 
		Log.i("", "사용 메모리 : " + AvailMem + "KB ");
		
		
	}
}
