/*
 * Hosts the bundled drawDetail.html page in a WebView and gives it a JavaScript bridge named
 * "webview". initView sets up the view and installs a client that records each URL it sees in
 * myUrl, then loads the asset page. Through the bridge the page can close the activity, read the
 * activity id from the launching intent, and read the application token. The token is handed out
 * only while myUrl is an app page. The back key steps through the WebView history before it leaves
 * the activity.
 */
package com.ixvenor.hengmilk.module.home;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;

public class PrizeActivity extends BaseActivity {

	private String actId;
	private WebView mVebView;
	/**
	 * Holds the last URL reported by the WebView client. It is volatile because bridge methods
	 * read it on a WebView background thread, not the UI thread.
	 */
	private volatile String myUrl = "";

	/**
	 * True only for bundled asset URLs or one fixed https prefix. For example, once a link to
	 * another host has loaded, this returns false and getTokenId returns an empty string.
	 */
	private boolean isAppPage(String url) {
		return url != null && (url.startsWith("file:///android_asset/")
				|| url.startsWith("https://app.store.example/"));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		// Activity id supplied by the caller. The page reads it back through getPostDetailId.
		actId = getIntent().getExtras().getString(ExtraNames.ACT_ID);
		initView();
	}


	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mVebView = (WebView) findViewById(R.id.wv_content);

		mVebView.getSettings().setAllowFileAccess(true);
		mVebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

		// 滚动条
		mVebView.setHorizontalScrollBarEnabled(false);
		mVebView.setHorizontalScrollbarOverlay(true);

		mVebView.getSettings().setJavaScriptEnabled(true);
		mVebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

		mVebView.getSettings().setDatabaseEnabled(true);
		mVebView.getSettings().setDomStorageEnabled(true);

		String appCachePath = getApplicationContext().getDir("database",
				Context.MODE_PRIVATE).getPath();
		mVebView.getSettings().setDatabasePath(appCachePath);
		mVebView.setWebChromeClient(new MyWebChromeClient());

		mVebView.setWebViewClient(new WebViewClient() {
			// Every link is loaded in this same WebView. myUrl is updated first so that the token
			// check sees the page being opened.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				myUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				myUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});

		// The bridge is registered before loadUrl so that the first page loaded can already call
		// it.
		mVebView.addJavascriptInterface(new Contact(), "webview");
		String url = "file:///android_asset/drawDetail.html";
		myUrl = url;
		mVebView.loadUrl(url);

	}

	final class MyWebChromeClient extends WebChromeClient { // 辅助WebView处理Javascript的对话框,网站图标,网站title,加载进度等
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Confirming at once and returning true means no dialog is ever shown, and the page's
			// alert() returns immediately.
			result.confirm();
			return true;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mVebView.canGoBack()) {
			mVebView.goBack(); // goBack()表示返回WebView的上一页面
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	final class Contact {
		@JavascriptInterface
		public void cloesDrawDetail() {
			finish();
		}
		
		@JavascriptInterface
		public String getTokenId() {
			// Checked on each call, because the page may have navigated since the bridge was
			// added.
			if (!isAppPage(myUrl)) {
				return "";
			}
			return MainApplication.Token;
		}
		
		@JavascriptInterface
		public String getPostDetailId() {
			return actId;
		}
	}
}
