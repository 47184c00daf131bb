/*
 * Hosts a bundled HTML page about the user's trials in a WebView and connects it to native code.
 * initView configures the view, decides where clicked links go and registers a JavaScript object
 * named "webview". onResume loads the page each time the screen returns, and the back key steps
 * back through the page's history before leaving.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.home.ProbationReportActivity;

public class MyTryOutActivity extends BaseActivity{
    private WebView mVebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_exchange);
		initView();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void initView() {
		mVebView = (WebView) findViewById(R.id.wv_content);
		WebSettings webSettings = mVebView.getSettings();
	    webSettings.setAllowFileAccess(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mVebView.setHorizontalScrollBarEnabled(false);//水平不显示
		mVebView.setHorizontalScrollbarOverlay(true);
		webSettings.setJavaScriptEnabled(true);
	    mVebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);  
		// 启动缓存   
		webSettings.setDatabaseEnabled(true);
		webSettings.setDomStorageEnabled(true);
		// A private app directory is used as the WebView database path, together with the DOM
		// storage enabled above.
		String dir = this.getApplicationContext().getDir("database",
	             Context.MODE_PRIVATE).getPath();
	    // 设置数据库缓存路径
	    webSettings.setDatabasePath(dir);
		mVebView.setWebChromeClient(new MyWebChromeClient());
		mVebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Bundled asset pages open in place. Other file: URLs (matched case-insensitively)
				// and null are swallowed, and any other address goes to an external app via
				// ACTION_VIEW; if no app can handle it, the error is only logged.
				if (url != null && url.startsWith("file:///android_asset/")) {
					view.loadUrl(url);
					return true;
				}
				if (url == null || url.regionMatches(true, 0, "file:", 0, 5)) {
					return true;
				}
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				return true;
			}
		});
		mVebView.addJavascriptInterface(new Contact(),"webview");
	}
	
	/**
	 * Methods the page calls through the "webview" object: close this screen, open the report
	 * screen for a trial id, and read the login token held in MainApplication.
	 */
	final class Contact {
        @JavascriptInterface
		public void cloesMyTrial() {
			finish();
		}
        
        @JavascriptInterface
        public void submitTrialReport(String id){
        	Intent intent = new Intent();
    		intent.setClass(MyTryOutActivity.this, ProbationReportActivity.class);
    		intent.putExtra(ExtraNames.TRIAL_ID, id);
    		startActivity(intent);
        }
        
        @JavascriptInterface
        public String getTokenId(){
        	return MainApplication.Token;
        }
	}
	
	final class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {
			// Alerts are confirmed at once without a dialog, so a page alert() returns immediately
			// and shows nothing.
			result.confirm();
			return true;
		}
	}

	/**
	 * The page reloads on every resume, including after coming back from the report screen.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		String url = "file:///android_asset/myTrial.html";
		mVebView.loadUrl(url);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && mVebView.canGoBack()) {
			mVebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
