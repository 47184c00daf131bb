package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.AbsListView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.function.BooleanSupplier;

import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.module.login.LoginActivity;

import org.json.JSONObject;

import mallserver.MallServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the mall server stand-in once and drives screens the way the app joins them. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppHarness {

	@BeforeClass
	public static void startServer() {
		MallServer.start();
	}

	/** Runs the main looper until done holds: a loopj reply crosses threads twice. */
	public static void waitFor(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 30000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean()) return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	public static <T extends Activity> T start(Class<T> type) {
		return start(type, new Intent(RuntimeEnvironment.getApplication(), type));
	}

	/** The activity the app started last, built and resumed as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Class<T> type) {
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(intent.getComponent().getClassName(), intent.getComponent().getClassName().equals(type.getName()));
		return start(type, intent);
	}

	/** Asks the mall server directly (not through the app), as the member whose token is given. */
	public static JSONObject server(String pathAndQuery, String token) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(ComonUrlConstant.BASE_URL + pathAndQuery).openConnection();
		if (token != null) c.setRequestProperty("Token", token);
		try (InputStream in = c.getInputStream(); Scanner sc = new Scanner(in, "UTF-8")) {
			return new JSONObject(sc.useDelimiter("\\A").next());
		}
	}

	/** Registers a fresh member with password 123456 and a member status, straight on the server. */
	public static String newMember() throws Exception {
		String mobile = "139" + String.format("%08d", (System.nanoTime() / 1000) % 100000000);
		server("/member/sendSms?codeStatus=0&mobile=" + mobile, null);
		server("/member/member/registMember?smaccount=" + mobile + "&randomnum=" + System.getProperty("mall.sms." + mobile)
				+ "&smpass=" + HelpUtil.getMD5("123456"), null);
		String token = server("/member/member/doLogin?smaccount=" + mobile + "&smpass=" + HelpUtil.getMD5("123456"), null)
				.getJSONObject("objValue").getString("token");
		server("/member/member/saveMemberStatus?memberStatus=0", token);
		return mobile;
	}

	/** Logs in through LoginActivity as a user would; the app then holds the member's token. */
	public static void login(String mobile) {
		LoginActivity login = start(LoginActivity.class);
		((android.widget.EditText) login.findViewById(R.id.et_username)).setText(mobile);
		((android.widget.EditText) login.findViewById(R.id.et_psw)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
	}

	/** The picture the image loader decoded into the view, once it has replaced the stub from the app's resources. */
	public static Bitmap loaded(ImageView view) {
		waitFor(() -> view.getDrawable() instanceof BitmapDrawable
				&& shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId() == -1);
		return ((BitmapDrawable) view.getDrawable()).getBitmap();
	}

	/** Puts the device on the given network (null: none); returns the one it was on. */
	public static NetworkInfo network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo was = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(info);
		return was;
	}

	/** The user holds a finger on the list's top row past a tap, then drags the list up by its height. */
	public static void drag(AbsListView list) {
		float x = list.getWidth() / 2f, y = list.getPaddingTop() + 1;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + 1));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_MOVE, x, y - list.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_MOVE, x, y - list.getHeight(), 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 400, MotionEvent.ACTION_CANCEL, x, y - list.getHeight(), 0));
	}

	/** Every visible text below the view, one string. */
	public static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				collect(((ViewGroup) view).getChildAt(i), sb);
	}
}
