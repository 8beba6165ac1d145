/*
 * Declares native warping calls backed by the WARPER library, which the static block loads when
 * the class is first initialized; if it cannot be loaded, UnsatisfiedLinkError is thrown there.
 */
package com.app.bikini.utils;

public class Warper {
	private static final String LIB_NAME = "WARPER";
	static
	{
		System.loadLibrary(LIB_NAME);
	}
	/**
	 * Integer codes 0, 1 and 2 for the int type parameter of BeginWarp.
	 */
	public static final int WarperTranslate = 0;
	public static final int WarperGrow = 1;
	public static final int WarperShrink = 2;

	public native int CreateWarper(int width, int height, int controlXCount, int controlYCount, int[] controlPoints);
	public native void BeginWarp(int warper, int controlPointsIndex, int deltaX, int deltaY, int type);
	public native int[] UpdateWarp(int warper, int deltaX, int deltaY);
	public native int[] EndWarp(int warper);
	public native int ReleaseWarper(int warper);
	public native String getString();
}
