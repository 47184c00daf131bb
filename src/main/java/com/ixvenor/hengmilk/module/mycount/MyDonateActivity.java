/*
 * Shows the local asset page myDonate.html in a WebView with JavaScript, DOM storage and database
 * storage enabled, and exposes a "webview" bridge object to the page. The WebViewClient records
 * the URL of each page as it starts loading. The bridge's getTokenId checks that URL before
 * returning the app token, and closeMyDonate finishes the activity. The back key steps through the
 * web history before leaving the screen.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.module.BaseActivity;

public class MyDonateActivity extends BaseActivity {
	/**
	 * getTokenId compares pageUrl against this prefix.
	 */
	private static final String LOCAL_PAGE_PREFIX = "file:///android_asset/";
	private WebView mVebView;
	/**
	 * Volatile because onPageStarted writes it on the UI thread, while WebView runs
	 * JavascriptInterface methods on a background thread.
	 */
	private volatile String pageUrl = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		initView();
	}

	private void initView() {
		mVebView = (WebView) findViewById(R.id.wv_content);
		mVebView.getSettings().setAllowFileAccess(true);
		mVebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		mVebView.setHorizontalScrollBarEnabled(false);// 水平不显示
		mVebView.setHorizontalScrollbarOverlay(true); // 重叠

		mVebView.getSettings().setJavaScriptEnabled(true); // 支持js

		mVebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		// 开启 database storage API 功能
		mVebView.getSettings().setDatabaseEnabled(true);
		// 开启 DOM storage API 功能
		mVebView.getSettings().setDomStorageEnabled(true);
		// 设置数据库缓存路径
		String dir = this.getApplicationContext().getDir("database", MODE_PRIVATE).getPath();
		mVebView.getSettings().setDatabasePath(dir);

		mVebView.setWebChromeClient(new MyWebChromeClient());
		mVebView.setWebViewClient(new WebViewClient()
		{

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				
				// Every link loads inside this same WebView; returning true tells WebView the app
				// has handled the navigation.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Recorded as soon as loading starts, so the token check reflects the page being
				// loaded, not the previous one.
				pageUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		mVebView.addJavascriptInterface(new Contact(), "webview");
		String url = "file:///android_asset/myDonate.html";
		mVebView.loadUrl(url);
		
	}

	final class Contact {

		@JavascriptInterface
		public void closeMyDonate() {
			finish();
		}
		@JavascriptInterface
		public String getTokenId() {
			// Reads the volatile field once so the check uses a single value. The token is
			// returned only while the last started page is under the asset prefix; otherwise the
			// result is null.
			String current = pageUrl;
			if (current != null && current.startsWith(LOCAL_PAGE_PREFIX)) {
				return MainApplication.Token;
			}
			return null;
		}
	}
	
	
	
	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			// Confirms every alert straight away, and returning true means WebView shows no
			// dialog.
			result.confirm();
			return true;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && mVebView.canGoBack()) {
			mVebView.goBack();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
