/*
 * Keeps static image state shared app-wide: the original size and pixels, two lists of Data, one
 * list of GrowData, and two cursors.
 */
package com.app.bikini.common;

import java.util.ArrayList;

public class ImageData {
	
	public static int oriWidth;
	public static int oriHeight;
	
	public static int[] oriImageData;
	
	public static ArrayList<Data> b_Image = new ArrayList<Data>();
	public static ArrayList<Data> image = new ArrayList<Data>();
	public static ArrayList<GrowData> grow = new ArrayList<GrowData>();
	
	public static int b_cursor;
	public static int cursor;
}
