/*
 * Opens each WebView screen of the app and checks the page it loads and what its JavaScript
 * bridge, registered as "webview", does when called. page fakes the load callbacks and returns the
 * URL. js finds an annotated bridge method by name and calls it by reflection. tokenOn starts
 * another URL to see whether the bridge still hands out the login token. The main test walks
 * through every screen, closing each through its bridge where one is called.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.home.FindActivity;
import com.ixvenor.hengmilk.module.home.NewYearActActivity;
import com.ixvenor.hengmilk.module.home.PrizeActivity;
import com.ixvenor.hengmilk.module.home.ProbationReportActivity;
import com.ixvenor.hengmilk.module.home.PublicBenefitActivity;
import com.ixvenor.hengmilk.module.home.WebviewActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;
import com.ixvenor.hengmilk.module.mycount.MyDonateActivity;
import com.ixvenor.hengmilk.module.mycount.MyTryOutActivity;
import com.ixvenor.hengmilk.module.mycount.SweepCenterActivity;

import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebPagesTest extends AppHarness {

	/** Finishes loading the page the screen asked for, as a WebView tells its client, and gives its URL. */
	static String page(Activity screen) {
		WebView view = (WebView) screen.findViewById(R.id.wv_content);
		String url = shadowOf(view).getLastLoadedUrl();
		// onPageStarted is sent before onPageFinished, the order a real WebView reports them in.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		shadowOf(view).getWebViewClient().onPageFinished(view, url);
		return url;
	}

	/** Calls the page script's bridge object "webview" as the page would. */
	static Object js(Activity screen, String name, Object... args) throws Exception {
		Object bridge = shadowOf((WebView) screen.findViewById(R.id.wv_content)).getJavascriptInterface("webview");
		// getDeclaredMethods covers only the bridge's own class, not inherited methods; the first
		// method with the name and the annotation is called, so overloads are not told apart.
		for (Method m : bridge.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.isAnnotationPresent(JavascriptInterface.class)) {
				// setAccessible lets the method be called even when the bridge class is not
				// public.
				m.setAccessible(true);
				return m.invoke(bridge, args);
			}
		// Fails the test instead of returning null when the page's method does not exist.
		throw new AssertionError("no bridge method " + name);
	}

	/** What the bridge's getTokenId gives once the screen's WebView has started the given page. */
	static Object tokenOn(Activity screen, String url) throws Exception {
		WebView view = (WebView) screen.findViewById(R.id.wv_content);
		// Only onPageStarted is sent, with no load, and the token check below must already reflect
		// this URL.
		shadowOf(view).getWebViewClient().onPageStarted(view, url, null);
		return js(screen, "getTokenId");
	}

	@Test
	public void webPagesLoadAndTheirBridgeDoesWhatThePageAsks() throws Exception {
		login("13800138000");
		String asset = "file:///android_asset/", token = MainApplication.Token;
		FragmentMainActivity main = start(FragmentMainActivity.class);
		HomeTest.shown(main, R.id.rb_find).performClick();
		FindActivity find = next(FindActivity.class);
		assertEquals(asset + "Homepage.html", page(find));
		assertEquals(token, js(find, "getTokenId"));
		js(find, "shareProductDetail", "3");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The token goes only to https pages of the app's host: plain http on that host and https
		// elsewhere both get an empty string.
		assertEquals("", tokenOn(find, "http://app.store.example/html/index.html"));
		assertEquals(token, tokenOn(find, "https://app.store.example/html/index.html"));
		assertEquals("", tokenOn(find, "https://elsewhere.example/"));
		js(find, "closeFindPage");
		assertTrue(find.isFinishing());

		NewYearActActivity newYear = start(NewYearActActivity.class);
		assertEquals(asset + "newYear.html", page(newYear));
		assertEquals(token, js(newYear, "getTokenId"));
		js(newYear, "clickNewYearGift", "1");
		assertEquals("1", HomeTest.started(ProductDetailActivity.class).getStringExtra(ExtraNames.PRODUCT_ID));
		js(newYear, "closeFindPage");
		assertTrue(newYear.isFinishing());

		PrizeActivity prize = start(PrizeActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), PrizeActivity.class).putExtra(ExtraNames.ACT_ID, "202"));
		assertEquals(asset + "drawDetail.html", page(prize));
		assertEquals("202", js(prize, "getPostDetailId"));
		assertEquals(token, js(prize, "getTokenId"));
		WebView prizeView = (WebView) prize.findViewById(R.id.wv_content);
		// On the prize screen a link navigation, not a page start, moves it off its own pages;
		// after that the token is empty.
		shadowOf(prizeView).getWebViewClient().shouldOverrideUrlLoading(prizeView, "https://elsewhere.example/");
		assertEquals("", js(prize, "getTokenId"));
		js(prize, "cloesDrawDetail");
		assertTrue(prize.isFinishing());

		PublicBenefitActivity benefit = start(PublicBenefitActivity.class);
		assertEquals(asset + "publicProject/latestPublicProject.html", page(benefit));
		assertEquals(token, js(benefit, "getTokenId"));
		assertEquals("", tokenOn(benefit, "https://elsewhere.example/"));
		js(benefit, "closePublicProject");
		assertTrue(benefit.isFinishing());

		main.findViewById(R.id.rb_mycount).performClick();
		HomeTest.shown(main, R.id.layout_donate).performClick();
		MyDonateActivity donate = next(MyDonateActivity.class);
		assertEquals(asset + "myDonate.html", page(donate));
		assertEquals(token, js(donate, "getTokenId"));
		js(donate, "closeMyDonate");
		assertTrue(donate.isFinishing());

		main.findViewById(R.id.layout_try_out).performClick();
		MyTryOutActivity trial = next(MyTryOutActivity.class);
		assertEquals(asset + "myTrial.html", page(trial));
		assertEquals(token, js(trial, "getTokenId"));
		js(trial, "submitTrialReport", "1");
		assertEquals("1", HomeTest.started(ProbationReportActivity.class).getStringExtra(ExtraNames.TRIAL_ID));
		js(trial, "cloesMyTrial");
		assertTrue(trial.isFinishing());

		main.findViewById(R.id.layout_sweep_center).performClick();
		SweepCenterActivity sweep = next(SweepCenterActivity.class);
		assertTrue(page(sweep).startsWith("https://"));
		// The sweep centre loads a remote https page, and once it has loaded no dialog is left
		// showing.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// The empty telephone and token parameters stay as given; the screen must load this URL
		// unchanged, as the last assert checks.
		String notice = ComonUrlConstant.BASE_URL + "/html/notice.html?telephone=&token=";
		WebviewActivity web = start(WebviewActivity.class, new Intent(RuntimeEnvironment.getApplication(), WebviewActivity.class)
				.putExtra(ExtraNames.URL_DETAIL, notice).putExtra(ExtraNames.URL_TITLE, "会员公告"));
		// WebviewActivity takes its title and URL from the extras, and its WebView has the id
		// wv_main, so page() is not used.
		assertEquals("会员公告", ((TextView) web.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(notice, shadowOf((WebView) web.findViewById(R.id.wv_main)).getLastLoadedUrl());
	}
}
