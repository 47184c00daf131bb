/*
 * Shows messages as toasts through one shared Toast. Each public variant resolves its text and
 * calls show, which builds the Toast on first use and afterwards only swaps text and duration, so
 * a new message replaces the visible one instead of queueing behind it. cancelToast hides it and
 * clears the field, so the next call builds a new Toast.
 */
package com.ixvenor.hengmilk.common.util;

import android.content.Context;
import android.widget.Toast;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;

/**
 * 提示工具，全局共用一个Toast
 */
public class LogUtil {
	private static Toast mToast = null;

	public static void showTost(String msg) {
		show(msg, Toast.LENGTH_SHORT);
	}

	public static void showTost(int resId) {
		show(MainApplication.getContext().getString(resId), Toast.LENGTH_SHORT);
	}

	/**
	 * The given context only resolves the string; the Toast itself is still built from the
	 * application context.
	 */
	public static void showToast(Context context, int resId, int duration) {
		show(context.getString(resId), duration);
	}

	/**
	 * 网络请求失败提示
	 */
	public static void showFailureTost() {
		showTost(R.string.http_failure);
	}

	public static void cancelToast() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}

	private static void show(String msg, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(MainApplication.getContext(), msg, duration);
		} else {
			mToast.setText(msg);
			mToast.setDuration(duration);
		}
		mToast.show();
	}
}
