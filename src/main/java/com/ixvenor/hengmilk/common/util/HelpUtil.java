/*
 * Static helpers used by screens, mostly thin wrappers over platform calls, plus date strings for
 * today, the current week and the current month. The week helpers share daysFromMonday, so weeks
 * run Monday to Sunday, and all day results go through format as yyyy-MM-dd.
 */
package com.ixvenor.hengmilk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class HelpUtil {

	/**
	 * MD5加密，32位小写
	 */
	public static String getMD5(String str) {
		try {
			byte[] bytes = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				// Masking with 0xff keeps negative bytes as two hex digits, e.g. byte -1 becomes
				// ff; the 16 digest bytes give 32 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 是否手机号
	 */
	public static boolean isMobile(String mobile) {
		// Requires exactly 11 digits: a leading 1, a second digit from 3 to 9, then nine more.
		return mobile.matches("^1[3-9]\\d{9}$");
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void hideKeyboard(Context context) {
		// The cast requires an Activity, and any other Context throws ClassCastException; with no
		// focused view, nothing happens.
		View view = ((Activity) context).getCurrentFocus();
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static float getDensity(Context context) {
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * 毫秒转日期 yyyy-MM-dd HH:mm
	 */
	public static String long2Date(String millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(Long.parseLong(millis)));
	}

	/**
	 * 今天
	 */
	public static String getDay() {
		return format(Calendar.getInstance());
	}

	/**
	 * 本周一
	 */
	public static String getWeek() {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, -daysFromMonday(c));
		return format(c);
	}

	/**
	 * 本周日
	 */
	public static String getCurrentWeekday() {
		Calendar c = Calendar.getInstance();
		// Adding 6 minus the offset reaches the Sunday that ends this Monday-based week, e.g. on a
		// Wednesday the offset is 2 and the date moves 4 days ahead.
		c.add(Calendar.DATE, 6 - daysFromMonday(c));
		return format(c);
	}

	/**
	 * 本月第一天
	 */
	public static String getMonth() {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return format(c);
	}

	/**
	 * 本月最后一天
	 */
	public static String getDefaultDay() {
		Calendar c = Calendar.getInstance();
		// getActualMaximum follows the month's real length, e.g. 29 for February in a leap year.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return format(c);
	}

	private static int daysFromMonday(Calendar c) {
		// Calendar numbers Sunday 1 to Saturday 7, so this maps Monday (2) to 0, Saturday (7) to
		// 12 % 7 = 5 and Sunday (1) to 6.
		return (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
	}

	private static String format(Calendar c) {
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}
}
