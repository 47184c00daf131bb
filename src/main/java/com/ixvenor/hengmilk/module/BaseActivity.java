/*
 * Gives each subclass activity a shared way to close the app. onCreate registers a receiver for
 * the app_exit broadcast. exitApp clears stored data and then sends that broadcast, so each
 * activity still registered finishes.
 */
package com.ixvenor.hengmilk.module;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.util.FileUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;

public class BaseActivity extends FragmentActivity {
	private AppExitReceiver exitReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LogUtil.cancelToast();
		exitReceiver = new AppExitReceiver(this);
		// The receiver is registered here and unregistered in onDestroy, and the two calls must
		// stay matched, because unregistering a receiver that was never registered throws.
		registerReceiver(exitReceiver, new IntentFilter(AppExitReceiver.APP_EXIT));
		super.onCreate(savedInstanceState);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(exitReceiver);
    }

    /**
	 * 退出整个应用程序
	 */
	protected void exitApp(){
		FileUtils.deleteFilesInFloder(Constant.SD_DATA_PIC, true);
		MainApplication.Token = "";
		MainApplication.userName = "";
		// Blanking the header as well as Token makes later requests through the shared client
		// carry an empty token.
		MainApplication.client.addHeader(Constant.TOKEN_KEY, "");
		sendBroadcast(new Intent(AppExitReceiver.APP_EXIT));
	}

	public static class AppExitReceiver extends BroadcastReceiver{
		public static final String APP_EXIT = "app_exit";
		private Activity activity = null;

		public AppExitReceiver(Activity activity){
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(APP_EXIT)){
				if (activity != null)
					activity.finish();
			}
		}
	}

	/**
	 * This public void method taking a View fits a layout onClick attribute.
	 */
	public void back(View view) {
		finish();
	}
}
