package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;

import com.ixvenor.hengmilk.module.home.NextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensHomeTabWithServerData() {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		assertTrue(launch.getComponent().getClassName().equals(NextActivity.class.getName()));
		Activity first = start(NextActivity.class, launch);
		SystemClock.sleep(4000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertFalse(first.isFinishing());
		SystemClock.sleep(1000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(first.isFinishing());
		FragmentMainActivity main = next(FragmentMainActivity.class);
		AdapterView<?> hot = main.findViewById(R.id.gv_hot_exchange);
		ViewPager banners = main.findViewById(R.id.vp_main);
		waitFor(() -> hot.getAdapter() != null && banners.getAdapter() != null);
		assertTrue(hot.getAdapter().getCount() > 1 && banners.getAdapter().getCount() > 1);
		assertTrue(texts(main.getWindow().getDecorView()).contains("婴儿配方奶粉 1段 800g"));
	}
}
