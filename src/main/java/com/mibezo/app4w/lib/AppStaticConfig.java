/*
 * Static switches for log output, error posting and Baidu map features.
 */
package com.mibezo.app4w.lib;

public class AppStaticConfig {
	/** 不在LOG输出 */
	public static boolean isClosePrintLog = true; // 关闭日志信息

	public static boolean isPostError = true;
	
	public static boolean isOpenBaiduMap = true;
}
