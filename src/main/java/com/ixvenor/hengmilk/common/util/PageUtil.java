/*
 * Keeps login details in SharedPreferences and hides the soft keyboard on touch. Account id, name,
 * password and three flags are written under the same keys to two preference files. USER_INFO
 * holds the current session, USER_INFO_REMBER the remembered account, and USER_NAME keeps a single
 * display name. clearUserInfo reads the session, changes its flags and writes it back. isLogined
 * trusts the stored isLogin flag only when MainApplication.Token is non-empty.
 */
package com.ixvenor.hengmilk.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.inputmethod.InputMethodManager;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.modle.entity.UserInfo;

public class PageUtil {
	/**
	 * These three are preference file names, not keys; the keys are the literal strings used
	 * inside each method.
	 */
	public static final String USER_INFO = "user_info";
	public static final String IS_AUTOLOGIN = "is_autologin";
	public static final String IS_REMEMBER = "is_remember";
	public static final String USER_NAME = "user_name";
	public static final String USER_INFO_REMBER = "user_remember";

	// 点击空白处收起键盘
	public static void hideSoftKeyboard(MotionEvent ev, Activity activity) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Acts only on the first touch of a gesture, so moves and releases do nothing.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// Needs a focused view attached to a window; without one there is no token to hide the
			// keyboard from.
			if (activity.getCurrentFocus() != null
					&& activity.getCurrentFocus().getWindowToken() != null) {
				imm.hideSoftInputFromWindow(activity.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}

	/**
	 * 保存用户的账号密码
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserInfo(Context context, UserInfo userInfo) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("id", userInfo.id);
		editor.putString("userName", userInfo.smaccount);
		editor.putString("userPassword", userInfo.smpass);
		editor.putBoolean("isrember", userInfo.isRemerner);
		editor.putBoolean("isAutoLogin", userInfo.isAutoLogin);
		editor.putBoolean("isLogin", userInfo.isLogin);
		// commit writes synchronously before returning, and its boolean result is ignored.
		editor.commit();
	}
	
	/**
	 * 保存记住的用户账号密码
	 * 
	 * @param context
	 * @param userInfo
	 */
	public static void saveUserRemeberInfo(Context context, UserInfo userInfo) {
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_REMBER,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("id", userInfo.id);
		editor.putString("userName", userInfo.smaccount);
		editor.putString("userPassword", userInfo.smpass);
		editor.putBoolean("isrember", userInfo.isRemerner);
		editor.putBoolean("isAutoLogin", userInfo.isAutoLogin);
		editor.putBoolean("isLogin", userInfo.isLogin);
		editor.commit();
	}

	/**
	 * 清楚账号密码
	 * 
	 * @param context
	 */
	public static void clearUserInfo(Context context) {
		UserInfo userInfo = getUserinfo(context);
		// Auto-login and remember both keep the stored password and clear only the flags;
		// otherwise the password is blanked too. Example: with both flags false, USER_INFO ends
		// with smpass "" and isLogin false.
		if (userInfo.isAutoLogin) {

			userInfo.isAutoLogin = false;
			userInfo.isLogin = false;
			saveUserInfo(context, userInfo);
		} else if (userInfo.isRemerner) {
			userInfo.isAutoLogin = false;
			userInfo.isLogin = false;
			saveUserInfo(context, userInfo);
		} else {
			userInfo.isAutoLogin = false;
			userInfo.smpass = "";
			userInfo.isLogin = false;
			saveUserInfo(context, userInfo);
		}
	}

	/**
	 * 获取用户的账号、密码
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo getUserinfo(Context context) {
		UserInfo userInfo = new UserInfo();
		SharedPreferences settings = context.getSharedPreferences(USER_INFO,
				Context.MODE_PRIVATE);
		// Missing keys fall back to "" and false, so with nothing saved this returns an empty
		// account that is not logged in.
		userInfo.id = settings.getString("id", "");
		userInfo.smaccount = settings.getString("userName", "");
		userInfo.smpass = settings.getString("userPassword", "");
		userInfo.isAutoLogin = settings.getBoolean("isAutoLogin", false);
		userInfo.isRemerner = settings.getBoolean("isrember", false);
		userInfo.isLogin = settings.getBoolean("isLogin", false);
		return userInfo;
	}
	
	/**
	 * 获取记住的用户账号、密码
	 * 
	 * @param context
	 * @return
	 */
	public static UserInfo isRemeber(Context context) {
		UserInfo userInfo = new UserInfo();
		SharedPreferences settings = context.getSharedPreferences(USER_INFO_REMBER,
				Context.MODE_PRIVATE);
		userInfo.id = settings.getString("id", "");
		userInfo.smaccount = settings.getString("userName", "");
		userInfo.smpass = settings.getString("userPassword", "");
		// Only four fields are read; isAutoLogin and isLogin are not loaded from this file.
		userInfo.isRemerner = settings.getBoolean("isrember", false);
		return userInfo;
	}
	/**
	 * 获取用户是否登录
	 * 
	 * @param context
	 * @return
	 */
	public static boolean isLogined(Context context) {
		
		boolean isLogined = false;
		// Example: a null or "" Token gives false without reading preferences, while a set Token
		// with stored isLogin true gives true.
		if (TextUtils.isEmpty(MainApplication.Token)) {
			isLogined = false;
		} else {
			UserInfo userInfo = getUserinfo(context);
			isLogined = userInfo.isLogin;
		}
		return isLogined;
	}
	
	/**
	 * 保存用户的名字
	 * 
	 * @param context
	 * @param name
	 */
	public static void saveUserName(Context context, String name) {
		SharedPreferences settings = context.getSharedPreferences(USER_NAME,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("userName", name);
		editor.commit();
	}
	
	/**
	 * 清楚用户的名字
	 * 
	 * @param context
	 */
	public static void clearUserName(Context context) {
		// Clearing stores an empty string rather than removing the key, so getUserName then
		// returns "".
		saveUserName(context, "");
	}
	
	
	/**
	 * 获取用户的名字
	 * 
	 * @param context
	 * @return
	 */
	public static String getUserName(Context context) {
		SharedPreferences settings = context.getSharedPreferences(USER_NAME,
				Context.MODE_PRIVATE);
		return settings.getString("userName", "");
	}
}
