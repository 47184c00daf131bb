// Stand-in for the ShareSDK share SDK (served by no registry): hands out a Platform that shares nowhere.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}

	public static Platform getPlatform(Context context, String name) {
		return new Platform();
	}
}
