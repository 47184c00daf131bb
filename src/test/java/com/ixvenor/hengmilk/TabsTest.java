/*
 * Checks the bottom tabs of FragmentMainActivity and how they depend on login. shown reads the
 * fragment in the content container, and startedName takes the class of the next started activity.
 * The first test switches tabs logged out, logs in through the account tab and checks again; the
 * second checks that back on the main screen logs out and finishes every open screen.
 */
package com.ixvenor.hengmilk;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;

import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.module.home.FindActivity;
import com.ixvenor.hengmilk.module.home.HomeFragment;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.MallFragment;
import com.ixvenor.hengmilk.module.mycount.MyCountFragment;
import com.ixvenor.hengmilk.module.mycount.SettingsActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class TabsTest extends AppHarness {

	static Fragment shown(FragmentMainActivity main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.id_content);
	}

	static String startedName() {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// Gives null when nothing was started, so a tab that opens no screen compares as null
		// instead of throwing. getNextStartedActivity consumes the intent, so each call sees the
		// following one.
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void tabsSwitchAndGateOnLogin() throws Exception {
		String mobile = newMember();
		// The new member exists on the server, but clearing the token makes the app start logged
		// out.
		MainApplication.Token = "";
		final FragmentMainActivity main = start(FragmentMainActivity.class);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		waitFor(() -> shown(main) instanceof HomeFragment);
		main.findViewById(R.id.rb_mall).performClick();
		waitFor(() -> shown(main) instanceof MallFragment);
		main.findViewById(R.id.rb_shequ).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("开发中，敬请期待...", ShadowToast.getTextOfLatestToast());
		// The community tab only shows a toast and leaves the mall fragment in place.
		assertTrue(shown(main) instanceof MallFragment);

		// logged out: find and my account ask for login first
		main.findViewById(R.id.rb_find).performClick();
		assertEquals(LoginActivity.class.getName(), startedName());
		main.findViewById(R.id.rb_mycount).performClick();
		LoginActivity login = next(LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.et_psw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		// The login result is passed back by hand with no data intent; the main screen must then
		// switch to the account tab that asked for login.
		shadowOf(main).receiveResult(login.getIntent(), shadowOf(login).getResultCode(), null);
		waitFor(() -> shown(main) instanceof MyCountFragment);

		main.findViewById(R.id.rb_find).performClick();
		// Once logged in, the find tab opens FindActivity instead of login.
		assertEquals(FindActivity.class.getName(), startedName());

		// Opened afresh with another screen's extras, it shows the home tab.
		FragmentMainActivity other = start(FragmentMainActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				FragmentMainActivity.class).putExtra(ExtraNames.LOGOUT_MAIN, "setting"));
		waitFor(() -> shown(other) instanceof HomeFragment);
	}

	@Test
	public void backKeyLogsOutAndClosesEveryScreen() throws Exception {
		login(newMember());
		FragmentMainActivity main = start(FragmentMainActivity.class);
		SettingsActivity settings = start(SettingsActivity.class);
		assertTrue(PageUtil.isLogined(main));
		// One ACTION_DOWN back event is enough; no ACTION_UP is sent.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("", MainApplication.Token);
		assertFalse(PageUtil.isLogined(main));
		assertTrue(main.isFinishing());
		assertTrue(settings.isFinishing());
	}
}
