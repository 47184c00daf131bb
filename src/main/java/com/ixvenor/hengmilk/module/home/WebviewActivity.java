/*
 * Shows a web page whose title and address arrive as intent extras: the title goes into the header
 * text, and the address is loaded into the embedded WebView with JavaScript turned on.
 */
package com.ixvenor.hengmilk.module.home;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;

/**
 * 轮播图链接页面
 */
public class WebviewActivity extends BaseActivity {

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TextView tvTitle = (TextView) findViewById(R.id.tv_title);
		WebView wvMain = (WebView) findViewById(R.id.wv_main);
		tvTitle.setText(getIntent().getStringExtra(ExtraNames.URL_TITLE));
		wvMain.getSettings().setJavaScriptEnabled(true);
		// A plain WebViewClient keeps link navigation inside this WebView instead of handing each
		// URL to a browser app.
		wvMain.setWebViewClient(new WebViewClient());
		wvMain.loadUrl(getIntent().getStringExtra(ExtraNames.URL_DETAIL));
	}
}
