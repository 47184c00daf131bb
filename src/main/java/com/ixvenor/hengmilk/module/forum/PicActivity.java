/*
 * Shows one image full screen from the URL passed as ExtraNames.URL_DETAIL, loaded through the
 * application's shared image loader and display options; tapping the image or the back icon closes
 * the screen.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;

public class PicActivity extends BaseActivity{
	private Context mContext;
	private ImageView ivBack;
	private ImageView ivPic;
	
	private String url;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_pic);
		mContext = this;
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			url = bundle.getString(ExtraNames.URL_DETAIL);
		}
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
		MainApplication.imageLoader.displayImage(url, ivPic, MainApplication.options);
		ivBack.setOnClickListener(backListener);
		// The image shares the back listener, so any tap on the picture finishes the activity.
		ivPic.setOnClickListener(backListener);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
}
