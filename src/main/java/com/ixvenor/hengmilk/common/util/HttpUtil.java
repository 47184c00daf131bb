/*
 * Reports whether the device currently has a connected active network; when there is no active
 * network, getActiveNetworkInfo gives null, which counts as offline.
 */
package com.ixvenor.hengmilk.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpUtil {

	/**
	 * 是否有网络连接
	 */
	public static boolean haveInternet(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
