/*
 * Runs the app as one scripted session from its launcher entry. It starts the activity the package
 * manager names as launcher, picks up the main activity the launcher goes on to open, then walks
 * the home, mall, community and my-account tabs and presses back. Between steps it idles the main
 * looper or polls a condition, so asynchronous loads land before anything is read. show prints
 * each screen through describe's walk of the view tree and saves a numbered PNG. count gives list
 * sizes to both the waits and describe, and the static shots counter is shared by every show call.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's driver (README: mvn -q test -Dtest=AppStart): plays Android's part. With the mall
 * server stand-in up, it launches the manifest's launcher activity, lets it go on to the home tab, uses
 * the tab bar as a user would and prints what each screen shows.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHarness {

	@Test
	public void start() throws Exception {
		// The launcher class is not named here: the launch intent the package manager resolves for
		// this package decides which class start gets, so a manifest change is followed without
		// editing the test.
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		Activity first = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		show("launcher " + first.getLocalClassName(), first);
		// Sleeping five seconds of clock time and then idling the main looper lets delayed work
		// posted by the launcher run, including the start of the main activity that next then
		// picks up.
		SystemClock.sleep(5000);
		shadowOf(Looper.getMainLooper()).idle();
		FragmentMainActivity main = next(FragmentMainActivity.class);
		// The home tab counts as ready only once the hot-exchange grid's adapter holds at least
		// one item; a missing grid or adapter makes count return 0 and keeps the wait going.
		waitFor(() -> count(main.findViewById(R.id.gv_hot_exchange)) > 0);
		show("home tab", main);

		main.findViewById(R.id.rb_mall).performClick();
		waitFor(() -> count(main.findViewById(R.id.lv_product)) > 0);
		show("mall tab", main);

		main.findViewById(R.id.rb_shequ).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The community tab's reaction is read from the latest toast; string concatenation prints
		// "null" if no toast was shown.
		System.out.println("== community tab: toast \"" + ShadowToast.getTextOfLatestToast() + "\"");

		main.findViewById(R.id.rb_mycount).performClick();
		// With no member logged in, tapping my account starts an activity for result instead of
		// showing the tab; its intent is kept so the same request can be answered later.
		Intent loginIntent = shadowOf(main).getNextStartedActivityForResult().intent;
		System.out.println("== my account tab: not logged in, opens " + loginIntent.getComponent().getShortClassName());
		// Logging in before delivering RESULT_OK for the captured intent makes the result arrive
		// with a member already logged in, as when a login screen returns.
		login("13800138000");
		shadowOf(main).receiveResult(loginIntent, FragmentMainActivity.RESULT_OK, null);
		// The account view is filled in after the result is handled, so the wait needs the points
		// field to exist and to carry text.
		waitFor(() -> main.findViewById(R.id.jifen_count) != null
				&& ((TextView) main.findViewById(R.id.jifen_count)).getText().length() > 0);
		show("my account tab (13800138000 logged in)", main);

		// onKeyDown is called directly with a back-key down event; the printout then shows whether
		// the activity is finishing and what MainApplication.Token holds afterwards.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== back key: main screen finishing " + main.isFinishing() + ", token \""
				+ MainApplication.Token + "\"");
	}

	/**
	 * Numbers the pictures across show calls: app-start-1.png, app-start-2.png and so on; it is
	 * static and never reset.
	 */
	private static int shots;

	/** Prints the screen's texts and lists, and saves a picture of its window in target/. */
	private static void show(String title, Activity activity) throws Exception {
		View window = activity.getWindow().getDecorView();
		System.out.println("== " + title + "\n" + describe(window, ""));
		// The bitmap takes the decor view's current width and height, so the window must already
		// be laid out, since a zero size makes createBitmap throw; ARGB_8888 with PNG keeps the
		// picture lossless.
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		// The counter is incremented before use, so the first file is app-start-1.png;
		// try-with-resources closes the stream once compress returns.
		try (FileOutputStream out = new FileOutputStream("target/app-start-" + ++shots + ".png")) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/**
	 * Returns the adapter's item count only for an AdapterView that has an adapter; any other
	 * view, including null from a failed findViewById, gives 0.
	 */
	private static int count(View view) {
		return view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null
				? ((AdapterView<?>) view).getAdapter().getCount() : 0;
	}

	/**
	 * Builds an indented outline, one extra space per tree level. A view that is not visible is
	 * dropped with its whole subtree, non-empty text is printed, and lists and pagers show their
	 * size in brackets. For example, a visible TextView "OK" two levels below the root gives "
	 * OK".
	 */
	private static String describe(View view, String indent) {
		if (view.getVisibility() != View.VISIBLE) return "";
		StringBuilder sb = new StringBuilder();
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			sb.append(indent).append(((TextView) view).getText()).append('\n');
		if (view instanceof AdapterView)
			sb.append(indent).append("[list of ").append(count(view)).append("]\n");
		if (view instanceof ViewPager && ((ViewPager) view).getAdapter() != null)
			sb.append(indent).append("[pager of ").append(((ViewPager) view).getAdapter().getCount()).append("]\n");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				sb.append(describe(((ViewGroup) view).getChildAt(i), indent + " "));
		return sb.toString();
	}
}
