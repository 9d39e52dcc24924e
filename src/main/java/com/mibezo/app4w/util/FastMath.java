/*
 * Static helpers for hashing, de-duplicating and shuffling strings, and for converting between dp,
 * sp and pixels. Every display helper fetches fresh DisplayMetrics for the default display through
 * the application instance's WindowManager. Each call therefore queries the window service and
 * needs the app instance to exist.
 */
package com.mibezo.app4w.util;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.WindowManager;

import com.mibezo.app4w.JcjApp;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class FastMath {
	
	public FastMath() {
		
	}
	
	/**
	 * Returns lowercase hex MD5 of the default-charset bytes, left-padded to 32 digits because
	 * BigInteger drops leading zeros (a digest starting 0x0f yields 31 digits, so one '0' is
	 * added); null if MD5 is unavailable.
	 */
	public static String md5(String str) {
		String result;
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			byte[] md5Bytes = md.digest(str.getBytes());
			BigInteger md5BInt = new BigInteger(1, md5Bytes);
			result = md5BInt.toString(16);
			while(result.length() < 32) {
				result = "0" + result;
			}
		} catch (NoSuchAlgorithmException e) {
			result = null;
		}
		return result;
	}
	
	/**
	 * De-duplicates through a HashSet, so the result order is unspecified; a null array gives
	 * null.
	 */
	public static List<String> hashArray(String[] arr) {
		List<String> list;
		if(arr != null) {
			HashSet<String> set = new HashSet<String>();
			for(String item : arr) {
				set.add(item);
			}
			list = new ArrayList<String>();
			Iterator<String> iter = set.iterator();
			while(iter.hasNext()) {
				list.add(iter.next());
			}
		} else {
			list = null;
		}
		return list;
	}
	
	public static void randomList(List<String> list) {
		int size = list.size();
		Random rand = new Random();
		// Swaps each index i with a random j in 0..i inclusive, giving every permutation equal
		// probability.
		for(int i = 0; i < size; i++) {
			int j = rand.nextInt(i + 1);
			String tmp = list.get(j);
			list.set(j, list.get(i));
			list.set(i, tmp);
		}
	}
	
	public static void randomArray(String[] arr) {
		int length = arr.length;
		Random rand = new Random();
		// Same in-place shuffle as randomList, applied to an array.
		for(int i = 0; i < length; i++) {
			int j = rand.nextInt(i + 1);
			String tmp = arr[j];
			arr[j] = arr[i];
			arr[i] = tmp;
		}
	}
	
	public static int getDisplayWidth() {
		return getDisplay().widthPixels;
	}
	
	public static int getDisplayHeight() {
		return getDisplay().heightPixels;
	}
	
	public static int dp2px(int dp) {
		return Math.round(getDisplay().density * dp);
	}
	
	public static float sp2px(int sp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, getDisplay());
	}
	
	/**
	 * Multiplies by scaledDensity, which includes the user's font scale, whereas the int overload
	 * uses plain density.
	 */
	public static float dp2px(float sp) {
		return getDisplay().scaledDensity * sp;
	}
	
	public static float dpi() {
		return getDisplay().densityDpi;
	}
	
	/**
	 * Maps fractional coordinates to pixels: left and top are truncated, right and bottom are
	 * rounded with 1 and 2 extra pixels. For example, right 0.5 at width 101 gives round(51.0)+1 =
	 * 52.
	 */
	public static Rect rectF2rect(RectF rectf, int width, int height) {
		return new Rect((int)(rectf.left * width), 
				(int)(rectf.top * height), 
				Math.round(rectf.right * width + 0.5f) + 1,
				Math.round(rectf.bottom * height + 0.5f) + 2);
	}
	
	/**
	 * Same scaling with one dimension for both axes and no extra pixels.
	 */
	public static Rect rectF2rect(RectF rectf, int maxDimen) {
		return new Rect((int)(rectf.left * maxDimen), 
				(int)(rectf.top * maxDimen), 
				Math.round(rectf.right * maxDimen + 0.5f),
				Math.round(rectf.bottom * maxDimen + 0.5f));
	}
	
	private static DisplayMetrics getDisplay() {
		WindowManager manager = (WindowManager) JcjApp.getInstance().getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics metrics = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(metrics);
        return metrics;
	}
	/**
	 * Truncates, so 31 px at scaledDensity 2 gives 15.
	 */
	public static int px2sp(float pxValue){
		float fontScale = getDisplay().scaledDensity;
		return (int)(pxValue/fontScale);
		
	}
}
