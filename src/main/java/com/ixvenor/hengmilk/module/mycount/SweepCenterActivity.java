/*
 * Shows a fixed remote web page in a WebView with zoom and JavaScript enabled. The back button
 * closes the screen, while the back key first steps back through page history. A progress dialog
 * covers the first load until the page finishes.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.module.BaseActivity;

public class SweepCenterActivity extends BaseActivity {

	private ImageView ivBack;
	private WebView wvContent;
	/**
	 * Fixed page address; if it were empty, initViews would only show the "no data" toast and load
	 * nothing.
	 */
	private String url ="https://sao.so/t/skip?vName=HengDaMilkPowder";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sweep_center);
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		wvContent = (WebView) findViewById(R.id.wv_content);
		ivBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				finish();
			}
		});
		
		/** 第一步：得到WebSettings设置对象 */
		WebSettings webSettings = wvContent.getSettings();
		/** 第二步：设置对象 */
		webSettings.setJavaScriptEnabled(true);// 设置与JS交互的权限
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setBuiltInZoomControls(true);// 设置显示缩放控件
		webSettings.setUseWideViewPort(true);// 支持viewport
		webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);// 设置渲染优先级
		webSettings.setSupportZoom(true);// 支持缩放
		wvContent.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// The dialog is dismissed in onPageFinished, which also fires for later pages reached
		// through links.
		if (!TextUtils.isEmpty(url)) {
			ProgressDialogUtil.showProgressDialog(this);
			wvContent.loadUrl(url);
			wvContent.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					ProgressDialogUtil.dismissProgressDialog();
				}
			});
		}else{
			LogUtil.showTost(getString(R.string.str_no_data));
		}
	}

	/**
	 * With history, the back key goes one page back and is consumed; without it, the key is passed
	 * to super.onKeyDown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wvContent.canGoBack()) {	
			if(wvContent.canGoBack()){
				wvContent.goBack();
			}else{
				finish();
			}				
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
