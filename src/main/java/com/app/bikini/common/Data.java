package com.app.bikini.common;

//이미지 데이터 저장소
public class Data {

	/**
	 * imageData holds the pixels; width and height give its size.
	 */
	public int[] imageData;
	public int width;
	public int height;
	
}
