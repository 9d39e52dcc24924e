/*
 * Static helpers used across the app. Most read app-wide values through the JcjApp instance, so
 * they need the application to be created first: the User-Agent, version name, install channel and
 * a per-install device id kept in private preferences. The rest are stateless. Screen sizes are
 * handed on to UIUtils, dp is converted to pixels, bitmaps are scaled, and a blur runs as two
 * box-blur passes over a pixel array. Two string checks cover minute values and mobile numbers.
 */
package com.mibezo.app4w.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;

import com.mibezo.app4w.JcjApp;

import java.util.UUID;

/**
 * 常用工具方法
 */
public class Tools {
	/** 网络请求的User-Agent */
	public static String getUserAgentString() {
		// Gives, for example, "app4w/1.2 (Android 9; SM-X)". A missing version leaves "app4w/
		// (Android ...".
		return "app4w/" + getVersion(JcjApp.getInstance()) + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
	}

	/** 版本名 */
	public static String getVersion(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An empty string stands for an unknown version, so callers never get null from this
			// branch.
			return "";
		}
	}

	/** 安装渠道，取自清单的UMENG_CHANNEL */
	public static String getInstallChannel() {
		try {
			JcjApp app = JcjApp.getInstance();
			ApplicationInfo info = app.getPackageManager().getApplicationInfo(app.getPackageName(), PackageManager.GET_META_DATA);
			// Returns "" when the manifest has no meta-data bundle or when the key is absent.
			return info.metaData == null ? "" : info.metaData.getString("UMENG_CHANNEL", "");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/** 设备标识：首次生成后保存 */
	public static String getUUID() {
		// The id lives in the "mibezo" preference file under "uuid". Clearing app data therefore
		// yields a new id on the next call.
		SharedPreferences sp = JcjApp.getInstance().getSharedPreferences("mibezo", Context.MODE_PRIVATE);
		String uuid = sp.getString("uuid", null);
		if (uuid == null) {
			uuid = UUID.randomUUID().toString();
			// commit() writes synchronously, so the id is on disk before it is returned.
			sp.edit().putString("uuid", uuid).commit();
		}
		return uuid;
	}

	public static int getScreenW(Context context) {
		return UIUtils.getScreenW(context);
	}

	public static int getScreenH(Context context) {
		return UIUtils.getScreenH(context);
	}

	public static int getDeviceWidth(Context context) {
		// Gives the same value as getScreenW.
		return UIUtils.getScreenW(context);
	}

	public static int dip2px(Context context, int dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3dp at density 1.5 gives 4.5 +
		// 0.5 = 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 缩放图片到指定宽高 */
	public static Bitmap zoomImage(Bitmap bitmap, double width, double height) {
		// Sizes are truncated to int and raised to at least 1, because createScaledBitmap rejects
		// a width or height of zero or less. For example, 0.7 becomes 1.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) width), Math.max(1, (int) height), true);
	}

	/** 模糊图片（横竖两遍均值模糊） */
	public static Bitmap fastblur(Context context, Bitmap bitmap, int radius) {
		// Works on a mutable ARGB_8888 copy, so the input bitmap is left unchanged.
		Bitmap out = bitmap.copy(Bitmap.Config.ARGB_8888, true);
		int w = out.getWidth(), h = out.getHeight();
		int[] pix = new int[w * h];
		out.getPixels(pix, 0, w, 0, 0, w, h);
		// Horizontal pass: h rows of w pixels, neighbours 1 apart, rows w apart.
		blur(pix, w, h, 1, w, radius);
		// Vertical pass over the already blurred result: w columns of h pixels, neighbours w
		// apart, columns 1 apart.
		blur(pix, h, w, w, 1, radius);
		out.setPixels(pix, 0, w, 0, 0, w, h);
		return out;
	}

	/** 沿一个方向的均值模糊：每行len个点，点距step，行距lineStep */
	private static void blur(int[] pix, int len, int lines, int step, int lineStep, int radius) {
		// Each line is copied out first, so every average reads the original values of that line
		// and not ones already overwritten in pix.
		int[] line = new int[len];
		for (int l = 0; l < lines; l++) {
			int base = l * lineStep;
			for (int i = 0; i < len; i++) {
				line[i] = pix[base + i * step];
			}
			for (int i = 0; i < len; i++) {
				int a = 0, r = 0, g = 0, b = 0, n = 0;
				// The window is clipped at the line ends, and n counts the samples actually used.
				// With radius 2 at i = 0, k runs 0..2 and n = 3. radius must be at least 0: a
				// negative radius leaves the window empty, n stays 0 and the division throws.
				for (int k = Math.max(0, i - radius); k <= Math.min(len - 1, i + radius); k++, n++) {
					int c = line[k];
					// >>> keeps alpha unsigned. A signed shift would smear the sign bit for alpha
					// at 128 or above.
					a += c >>> 24;
					r += (c >> 16) & 0xff;
					g += (c >> 8) & 0xff;
					b += c & 0xff;
				}
				pix[base + i * step] = (a / n) << 24 | (r / n) << 16 | (g / n) << 8 | (b / n);
			}
		}
	}

	/** 是否有SD卡 */
	public static boolean hasSdcard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 服务时长只取数字（分钟） */
	public static String formatTime(String time) {
		// Keeps only the digits, so "90 min" becomes "90". null gives "".
		return time == null ? "" : time.replaceAll("[^0-9]", "");
	}

	/** 是否为大陆手机号 */
	public static boolean isMobileNO(String mobile) {
		// Exactly 11 digits, a leading 1, then 3 to 9. For example, "13991090001" passes and
		// "12991090001" fails.
		return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
	}
}
