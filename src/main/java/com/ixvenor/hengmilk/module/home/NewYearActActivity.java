/*
 * Hosts a WebView for the New Year event page bundled in the app assets and links it to native
 * screens. initView turns on JavaScript, file access, and DOM and database storage under an
 * app-private directory, keeps every link inside the WebView, and records each page URL as it
 * starts loading. Page script reaches native code through the "webview" object, which can close
 * the screen, open a product detail, or read the login token. The token is given out only while
 * the current page comes from the asset folder.
 */
package com.ixvenor.hengmilk.module.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;

public class NewYearActActivity extends BaseActivity{

	private WebView mVebView;

	private static final String ASSET_URL_PREFIX = "file:///android_asset/";

	/**
	 * Volatile because onPageStarted writes it on the UI thread while the bridge methods, which
	 * WebView calls on its own thread, read it.
	 */
	private volatile String currentPageUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_year);
		initView();
	}

	@Override
	protected void onResume() {
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		Log.d("myLog", "----onDes----");
	}

	@SuppressLint("SetJavaScriptEnabled") private void initView() {
		mVebView = (WebView)findViewById(R.id.wv_content);
		mVebView.getSettings().setAllowFileAccess(true);
		mVebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mVebView.setHorizontalScrollBarEnabled(false);
		mVebView.setHorizontalScrollbarOverlay(true);
		
		mVebView.getSettings().setJavaScriptEnabled(true);
		mVebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		mVebView.getSettings().setDatabaseEnabled(true);
		mVebView.getSettings().setDomStorageEnabled(true);
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mVebView.getSettings().setDatabasePath(dir);
		
		mVebView.setWebChromeClient(new MyWebChromeClient());

		mVebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every link loads in this same WebView, so onPageStarted sees each page and
				// currentPageUrl stays current.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				currentPageUrl = url;
			}
		});
		mVebView.addJavascriptInterface(new Contact(), "webview");
		String url = "file:///android_asset/newYear.html";
		mVebView.loadUrl(url);
	}

	final class Contact {
		
		//关闭页面
		@JavascriptInterface public void closeFindPage() {
			NewYearActActivity.this.finish();
		}
		
		//获取token
		@JavascriptInterface
		public String getTokenId() {
			// Returns null when no page has started, for any URL outside the asset folder, or for
			// a path with "..", so an http page gets null while the bundled page gets the token.
			if (!isAssetPage(currentPageUrl)) {
				return null;
			}
			return MainApplication.Token;
		}
		
		//跳转到商品详情
		@JavascriptInterface
		public void clickNewYearGift(String id){
			Intent intent = new Intent();
			intent.setClass(NewYearActActivity.this,	ProductDetailActivity.class);
			// The id from the script is passed as-is under PRODUCT_ID.
			intent.putExtra(ExtraNames.PRODUCT_ID,	id);
			startActivity(intent);
		}
	}

	private static boolean isAssetPage(String url) {
		return url != null && url.startsWith(ASSET_URL_PREFIX)
				&& !url.contains("..");
	}

	final class MyWebChromeClient extends WebChromeClient {
		
		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result)
		{
			// Confirms the alert at once so the script's alert call returns.
			result.confirm();
			return false;
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through WebView history first and leaves the screen only when there is none.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mVebView.canGoBack()) {
			mVebView.goBack();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

}
