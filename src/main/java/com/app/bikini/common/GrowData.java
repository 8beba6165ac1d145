/*
 * Holds two parallel sets of position, size and pixel fields, one suffixed l and one r.
 */
package com.app.bikini.common;

//성장 이미지 데이터 저장소
public class GrowData {
	
	public int xl;
	public int yl;
	public int wl;
	public int hl;
	
	public int xr;
	public int yr;
	public int wr;
	public int hr;
	
	public int sl;
	public int sr;
	
	public int[] imageDataL;
	public int[] imageDataR;
	
}
