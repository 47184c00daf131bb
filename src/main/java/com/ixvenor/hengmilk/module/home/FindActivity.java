/*
 * Hosts a bundled HTML home page in a WebView and exposes a JavaScript bridge named "webview" to
 * it. The WebViewClient records each URL that starts loading in myUrl. The bridge checks myUrl
 * before handing out the login token, so pages outside the bundled assets or one fixed HTTPS
 * prefix get an empty string. The bridge also lets the page close the activity or open a share
 * dialog. The back key steps through WebView history before leaving.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.handler.ShareHandler;
import com.ixvenor.hengmilk.module.BaseActivity;

@SuppressWarnings("deprecation")
public class FindActivity extends BaseActivity {
	
	private WebView mVebView;

	private SharedPreferences sf = null;

	private String userId = "";
	
	/**
	 * Volatile because the WebView client writes it on the UI thread, while bridge methods run on
	 * a WebView background thread.
	 */
	private volatile String myUrl = "";
	private Context mContext;

	/**
	 * Accepts only URLs under the bundled asset folder or starting with one fixed HTTPS prefix. A
	 * null URL is treated as not an app page.
	 */
	private boolean isAppPage(String url) {
		return url != null && (url.startsWith("file:///android_asset/")
				|| url.startsWith("https://app.store.example/"));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		mContext = this;
		initView();
	}

	private void initView() {
		mVebView = (WebView) this.findViewById(R.id.wv_content);
		mVebView.getSettings().setAllowFileAccess(true); 
		mVebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		mVebView.setHorizontalScrollBarEnabled(false);
		mVebView.setHorizontalScrollbarOverlay(true);
		mVebView.getSettings().setJavaScriptEnabled(true);
		mVebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
	
		/**
		 * 启用数据库与DOM存储
		 */
		mVebView.getSettings().setDatabaseEnabled(true);
		mVebView.getSettings().setDomStorageEnabled(true);
		// Web database storage goes in the app-private "database" directory.
		String dir = this.getApplicationContext().getDir("database",Context.MODE_PRIVATE).getPath();
		mVebView.getSettings().setDatabasePath(dir);
		mVebView.setWebChromeClient(new MyWebChromeClient());

		mVebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Every navigation loads in this same WebView. myUrl is updated first so the
				// bridge sees the new page.
				myUrl = url;
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Also updated here to catch loads that skip shouldOverrideUrlLoading, such as
				// back navigation.
				myUrl = url;
				super.onPageStarted(view, url, favicon);
			}
		});
		mVebView.addJavascriptInterface(new Contact(), "webview");
		String url = "file:///android_asset/Homepage.html";

		// Set before loading, so the first page can read the token before onPageStarted fires.
		myUrl = url;
		mVebView.loadUrl(url);
	}

	final class MyWebChromeClient extends WebChromeClient {

		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Alerts are confirmed at once without showing anything, so page scripts calling alert
			// continue immediately.
			result.confirm();
			return true;
		}

	}

	final class Contact {
		@JavascriptInterface
		public String getTokenId() {
			if (!isAppPage(myUrl)) {
				return "";
			}
			return MainApplication.Token;
		}

		@JavascriptInterface
		public void closeFindPage() {
			finish();
		}

		@JavascriptInterface
		public void shareProductDetail(String productDetailId) {
			ShareHandler shareHandler = ShareHandler
					.getInstance(FindActivity.this);
			// Shares the app name and a link made of the share URL constant plus the product id,
			// with the last two arguments empty.
			shareHandler.createShareDialog(FindActivity.this.getString(R.string.app_name), ComonUrlConstant.SHARE_URL + productDetailId, "","");
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event){
		//如果按返回键并且webview能够返回，则让webview返回，否则直接退出
		if (keyCode == KeyEvent.KEYCODE_BACK&& mVebView.canGoBack()) {     
			mVebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
