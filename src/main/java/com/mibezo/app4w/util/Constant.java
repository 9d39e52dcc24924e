/*
 * Holds app-wide constants: a map of three city names to numeric id strings, filled once when the
 * class loads; five int codes numbered 1 to 5; and photo cache path and pixel sizes.
 */
package com.mibezo.app4w.util;

import com.mibezo.app4w.JcjApp;

import java.util.HashMap;
import java.util.Map;

public class Constant {
	public static final String SECTION_NUMBER = "section_number";
	public static Map<String,String> city=new HashMap<String,String>();
	public static int FOOT=1;
	public static  int AM=2;
	public static  int SPA=3;
	public static  int CHINA=4;
	public static  int BLIND=5;
	static{
		city.put("北京", "1");
		city.put("杭州", "175");
		city.put("深圳", "291");
	}
	public interface Photo{
		/**
		 * Evaluated when Photo is first used, so the app instance must exist by then.
		 */
		static final String PATH = JcjApp.getInstance().getCacheDir() + "/photo";
		static final int W_HEAD = 100;
		static final int H_HEAD = 100;
		static final int WIDTH = 600;
		static final int HEIGHT = 600;
	}
}
