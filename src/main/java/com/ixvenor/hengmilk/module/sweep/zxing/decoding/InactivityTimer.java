/*
 * Finishes the given activity after five minutes with no call to onActivity. The countdown starts
 * in the constructor, each onActivity restarts it, and shutdown cancels it.
 */
package com.ixvenor.hengmilk.module.sweep.zxing.decoding;

import android.app.Activity;
import android.os.Handler;

/**
 * 扫描界面空闲5分钟后自动关闭
 */
public final class InactivityTimer {
	/**
	 * 5 × 60 × 1000 = 300000 ms.
	 */
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	/**
	 * The Handler binds to the looper of the thread that builds the timer, so finishTask runs on
	 * that thread.
	 */
	private final Handler handler = new Handler();
	private final Runnable finishTask;

	public InactivityTimer(final Activity activity) {
		finishTask = new Runnable() {
			@Override
			public void run() {
				activity.finish();
			}
		};
		onActivity();
	}

	public void onActivity() {
		handler.removeCallbacks(finishTask);
		handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
	}

	public void shutdown() {
		handler.removeCallbacks(finishTask);
	}
}
