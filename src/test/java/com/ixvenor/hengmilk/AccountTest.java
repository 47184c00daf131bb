/*
 * Drives the login, registration, password-reset, member-status and settings screens end to end
 * against the server that AppHarness starts. The tests check toasts, finished activities, result
 * codes and what the server stored. The helpers type into fields, click and wait for a toast, and
 * check a password directly on the server. SMS codes are read from system properties named
 * "mall.sms." plus the mobile number.
 */
package com.ixvenor.hengmilk;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.module.login.FindPswActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.login.RegisterActivity;
import com.ixvenor.hengmilk.module.login.UserStatusActivity;
import com.ixvenor.hengmilk.module.mycount.AboutUsActivity;
import com.ixvenor.hengmilk.module.mycount.ModifyPwdActivity;
import com.ixvenor.hengmilk.module.mycount.SettingsActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class AccountTest extends AppHarness {

	static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** Clicks and waits until the latest toast reads as expected. */
	static void clickToast(android.app.Activity a, int id, String toast) {
		// Clearing first means the wait ends only on a toast raised by this click, not on one left
		// from an earlier step.
		ShadowToast.reset();
		a.findViewById(id).performClick();
		// Server replies arrive through loopj on another thread, so the main looper is pumped
		// until some toast appears, and then its text is compared.
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static boolean canLogin(String mobile, String psw) throws Exception {
		// Logs in directly on the server with the MD5 of the password, and is true only when
		// result is the string "true".
		return server("/member/member/doLogin?smaccount=" + mobile + "&smpass=" + HelpUtil.getMD5(psw), null).getString("result").equals("true");
	}

	static boolean startedPending() {
		// peek does not consume the intent, so next can still take it afterwards.
		return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
	}

	static String freshMobile() {
		// "137" plus the clock in microseconds modulo 10^8, padded to eight digits; for example,
		// 1234567890123 µs gives "13767890123". The prefix differs from newMember's "139".
		return "137" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
	}

	@Test
	public void loginRefusesEmptyAndWrongPasswordThenLogsIn() throws Exception {
		String mobile = newMember();
		// An empty token makes the login screen start logged out.
		MainApplication.Token = "";
		LoginActivity login = start(LoginActivity.class);
		// With both fields empty, the phone-number check fails first.
		clickToast(login, R.id.btn_login, "请输入手机号");
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_psw, "654321");
		clickToast(login, R.id.btn_login, "密码错误");
		assertFalse(login.isFinishing());
		assertFalse(PageUtil.isLogined(login));

		type(login, R.id.et_psw, "123456");
		// Ticking remember-password is what makes the next LoginActivity prefill the number and
		// keep the password's MD5.
		login.findViewById(R.id.rl_remember_psw).performClick();
		clickToast(login, R.id.btn_login, "登录成功");
		assertTrue(login.isFinishing());
		assertEquals(FragmentMainActivity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(PageUtil.isLogined(login));
		LoginActivity again = start(LoginActivity.class);
		assertEquals(mobile, ((EditText) again.findViewById(R.id.et_username)).getText().toString());
		assertEquals(HelpUtil.getMD5("123456"), PageUtil.isRemeber(again).smpass);
		assertEquals(HelpUtil.getMD5("123456"), PageUtil.getUserinfo(again).smpass);
		clickToast(again, R.id.btn_login, "登录成功");
	}

	/** A member without a status is sent to UserStatusActivity; the picked birth date is saved. */
	@Test
	public void loginWithoutStatusSavesStatusAndPickedDate() throws Exception {
		String mobile = freshMobile();
		// The member is registered directly on the server without a status, so the app's login
		// routes to UserStatusActivity.
		server("/member/sendSms?codeStatus=0&mobile=" + mobile, null);
		server("/member/member/registMember?smaccount=" + mobile + "&randomnum=" + System.getProperty("mall.sms." + mobile)
				+ "&smpass=" + HelpUtil.getMD5("123456"), null);
		LoginActivity login = start(LoginActivity.class);
		type(login, R.id.et_username, mobile);
		type(login, R.id.et_psw, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(AccountTest::startedPending);
		UserStatusActivity status = next(UserStatusActivity.class);

		// Status 3 shows the date row and requires a baby birthday before it submits.
		status.findViewById(R.id.ll_status_3).performClick();
		assertEquals(View.VISIBLE, status.findViewById(R.id.ll_date).getVisibility());
		clickToast(status, R.id.tv_in, "请选择宝宝生日");
		status.findViewById(R.id.ll_date).performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		View year = dialog.findViewById(R.id.year);
		// The row height is taken as a third of the year column, at least 1 px; dragging down by
		// 1.5 rows turns the year back by one, which matches the expected date of today minus one
		// year.
		float row = Math.max(1, year.getHeight() / 3);
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		year.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10 + row * 1.5f, 0));
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the dialog's date callback update tv_date.
		shadowOf(Looper.getMainLooper()).idle();
		Calendar lastYear = Calendar.getInstance();
		lastYear.add(Calendar.YEAR, -1);
		String picked = new SimpleDateFormat("yyyy-MM-dd").format(lastYear.getTime());
		assertEquals(picked, ((TextView) status.findViewById(R.id.tv_date)).getText().toString());

		status.findViewById(R.id.tv_in).performClick();
		waitFor(status::isFinishing);
		assertEquals(ExtraNames.MEMBER_STATUS_CODE, shadowOf(status).getResultCode());
		// The status result is fed back to the login screen by hand, and handling it is what
		// finishes login.
		shadowOf(login).receiveResult(status.getIntent(), ExtraNames.MEMBER_STATUS_CODE, null);
		assertTrue(login.isFinishing());
		assertTrue(PageUtil.isLogined(login));
		// Reading the details with the app's token confirms that the picked date was stored as
		// udetailBabyaBirth.
		assertEquals(picked, server("/member/member/getMemberDetails", MainApplication.Token).getJSONObject("objValue").getString("udetailBabyaBirth"));
	}

	@Test
	public void registerWithSmsCodeThenLogsIn() throws Exception {
		MainApplication.Token = "";
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_register).performClick();
		RegisterActivity reg = next(RegisterActivity.class);
		type(reg, R.id.et_phone, "1234567");
		// A seven-digit number fails the format check before any code is sent.
		clickToast(reg, R.id.bt_get_code, "请填写正确的手机号码");
		type(reg, R.id.et_phone, "13800138000");
		// This number must already exist on the server; it is reused below as the recommender.
		clickToast(reg, R.id.bt_get_code, "该手机号已注册");

		String mobile = freshMobile();
		type(reg, R.id.et_phone, mobile);
		clickToast(reg, R.id.bt_get_code, "验证码已发送");
		Button getCode = (Button) reg.findViewById(R.id.bt_get_code);
		assertFalse(getCode.isEnabled());
		assertTrue(getCode.getText().toString().endsWith("秒"));
		// Advancing the main looper by 61 seconds runs out the countdown, so the button is enabled
		// again with its retry text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		assertTrue(getCode.isEnabled());
		assertEquals("重新验证", getCode.getText().toString());

		type(reg, R.id.et_verification_code, System.getProperty("mall.sms." + mobile));
		type(reg, R.id.et_input_psw, "123456");
		type(reg, R.id.et_input_psw_again, "123457");
		clickToast(reg, R.id.btn_submit, "两次密码不一致");
		type(reg, R.id.et_input_psw_again, "123456");
		type(reg, R.id.et_recommend, "13800138000");
		reg.findViewById(R.id.btn_submit).performClick();
		waitFor(AccountTest::startedPending);
		UserStatusActivity status = next(UserStatusActivity.class);
		status.findViewById(R.id.ll_status_1).performClick();
		status.findViewById(R.id.tv_in).performClick();
		waitFor(status::isFinishing);
		// The status screen's own result code is passed back, so the register screen finishes and
		// keeps the login.
		shadowOf(reg).receiveResult(status.getIntent(), shadowOf(status).getResultCode(), null);
		assertTrue(reg.isFinishing());
		assertTrue(PageUtil.isLogined(reg));
		assertEquals(HelpUtil.getMD5("123456"), PageUtil.isRemeber(reg).smpass);
		JSONObject detail = server("/member/member/getMemberDetails", MainApplication.Token).getJSONObject("objValue");
		assertEquals(mobile, detail.getString("udetailPhone"));
		// The recommender phone typed at registration is stored with the new member.
		assertEquals("13800138000", detail.getString("udetailRecommendPhone"));
	}

	@Test
	public void forgottenPasswordIsReset() throws Exception {
		String mobile = newMember();
		LoginActivity login = start(LoginActivity.class);
		login.findViewById(R.id.tv_forget_psw).performClick();
		FindPswActivity find = next(FindPswActivity.class);
		clickToast(find, R.id.btn_get_code, "请填写手机号码");
		type(find, R.id.et_phone, mobile);
		// The code "1" is entered before any code has been sent, so submit is refused.
		type(find, R.id.et_verification_code, "1");
		type(find, R.id.et_input_psw, "654321");
		type(find, R.id.et_input_psw_again, "654321");
		clickToast(find, R.id.btn_submit, "验证码错误");

		clickToast(find, R.id.btn_get_code, "验证码已发送");
		type(find, R.id.et_verification_code, System.getProperty("mall.sms." + mobile));
		clickToast(find, R.id.btn_submit, "密码重置成功");
		assertTrue(find.isFinishing());
		// The check is made on the server, so the reset is proven beyond the toast.
		assertTrue(canLogin(mobile, "654321"));
	}

	@Test
	public void settingsChangePasswordAboutAndLogOut() throws Exception {
		String mobile = newMember();
		login(mobile);
		SettingsActivity settings = start(SettingsActivity.class);
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.appversion_tv)).getText().toString());
		CompoundButton sw = (CompoundButton) settings.findViewById(R.id.switch_btn);
		boolean was = sw.isChecked();
		sw.performClick();
		// Clicking the switch flips its state, whatever it started as.
		assertEquals(!was, sw.isChecked());

		settings.findViewById(R.id.layout_modifypass).performClick();
		ModifyPwdActivity modify = next(ModifyPwdActivity.class);
		clickToast(modify, R.id.save_view, "旧密码不能为空");
		type(modify, R.id.modifypwd_oldpwd, "111111");
		type(modify, R.id.modifypwd_newpwd, "654321");
		type(modify, R.id.modifypwd_sure_newpwd, "654320");
		clickToast(modify, R.id.save_view, "两次密码输入不一致");
		type(modify, R.id.modifypwd_sure_newpwd, "654321");
		clickToast(modify, R.id.save_view, "旧密码错误");
		// After the refused change, the old password still logs in.
		assertTrue(canLogin(mobile, "123456"));
		type(modify, R.id.modifypwd_oldpwd, "123456");
		clickToast(modify, R.id.save_view, "密码修改成功");
		assertTrue(modify.isFinishing());
		assertTrue(canLogin(mobile, "654321"));
		// The remembered password follows the change.
		assertEquals(HelpUtil.getMD5("654321"), PageUtil.isRemeber(modify).smpass);

		settings.findViewById(R.id.layout_aboutme).performClick();
		AboutUsActivity about = next(AboutUsActivity.class);
		assertTrue(texts(about.getWindow().getDecorView()).contains(about.getString(R.string.app_name)));
		about.findViewById(R.id.tv_url).performClick();
		Intent link = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		// The about link's address is opened for real and must answer HTTP 200.
		assertEquals(200, ((HttpURLConnection) new URL(link.getDataString()).openConnection()).getResponseCode());

		settings.findViewById(R.id.layout_tuichu).performClick();
		assertEquals("注销成功", ShadowToast.getTextOfLatestToast());
		assertTrue(settings.isFinishing());
		assertFalse(PageUtil.isLogined(settings));
		// Logging out starts an activity whose LOGOUT_MAIN extra is "setting".
		assertEquals("setting", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getStringExtra(ExtraNames.LOGOUT_MAIN));
	}
}
