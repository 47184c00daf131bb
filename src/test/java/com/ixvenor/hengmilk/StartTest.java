package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.ixvenor.hengmilk.module.home.NextActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppHarness {

	@Test
	public void launcherOpensHomeTabWithServerData() throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity next = start(NextActivity.class, launch);
		SystemClock.sleep(5000);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(next.isFinishing());
		final FragmentMainActivity main = next(FragmentMainActivity.class);
		waitFor(() -> texts(main.getWindow().getDecorView()).length() > 0);
		System.out.println(texts(main.getWindow().getDecorView()));
	}
}
