/*
 * Follows a cold start from the launcher. The launch intent must open NextActivity, which finishes
 * after a delay and opens FragmentMainActivity showing the home tab's server data. Because the
 * installed version is set below the server's, an UpdateDialog appears; confirming it downloads a
 * package, starts an install intent and finishes the main screen.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.ixvenor.hengmilk.common.view.UpdateDialog;
import com.ixvenor.hengmilk.module.home.NextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensHomeTabWithServerDataAndDownloadsUpdate() {
		// The installed version is older than the server's 1.0, and the device's storage is mounted.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "0.9";
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(launch.getComponent().getClassName().equals(NextActivity.class.getName()));
		Activity first = start(NextActivity.class, launch);
		// Still open after 4 seconds of clock and finishing after 5, so the screen's delay lies
		// between those two points.
		SystemClock.sleep(4000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(first.isFinishing());
		SystemClock.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		FragmentMainActivity main = next(FragmentMainActivity.class);
		AdapterView<?> hot = main.findViewById(R.id.gv_hot_exchange);
		ViewPager banners = main.findViewById(R.id.vp_main);
		// Both adapters are set only once their data arrives, so the counts can only be read after
		// this wait.
		waitFor(() -> hot.getAdapter() != null && banners.getAdapter() != null);
		assertTrue(hot.getAdapter().getCount() > 1 && banners.getAdapter().getCount() > 1);
		assertTrue(texts(main.getWindow().getDecorView()).contains("婴儿配方奶粉 1段 800g"));

		// Filters by type because other dialogs may be shown too; the first UpdateDialog found is
		// the one used.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof UpdateDialog));
		Dialog update = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof UpdateDialog).findFirst().get();
		assertTrue(texts(update.getWindow().getDecorView()).contains("发现新版本，可以下载更新"));
		update.findViewById(R.id.btn_chongzhi_sure).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must have exactly the length of target/resources.ap_, tying the
		// install intent's data to that file.
		assertEquals(new File("target/resources.ap_").length(), new File(install.getData().getPath()).length());
		// Starting the install also finishes the main screen.
		assertTrue(main.isFinishing());
	}
}
