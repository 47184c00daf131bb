/*
 * Shows an interstitial screen that leads to the main activity, either when its image is tapped or
 * after 5 seconds. A tap sets isClick, opens the main activity with MAIN_MINE set to "mine" and
 * finishes. The delayed runnable checks isClick and isFinishing so it does nothing once a tap or
 * back press has left.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.BaseActivity;

public class NextActivity extends BaseActivity {

	private ImageView ivNext;
	/**
	 * Set only by the tap, and read by the delayed runnable to skip its own navigation.
	 */
	private boolean isClick = false;
	// 5s 页面自动跳转
	private static final int WAITTING_TIME = 5000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_next);
		initViews();
	}

	View.OnClickListener nextListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			isClick = true;
			Intent intent = new Intent();
			intent.setClass(NextActivity.this, FragmentMainActivity.class);
			// Only the tap path sets this extra; the timed path opens the main activity without
			// it.
			intent.putExtra(ExtraNames.MAIN_MINE, "mine");
			startActivity(intent);
			NextActivity.this.finish();
		}
	};

	private void initViews() {
		ivNext = (ImageView) findViewById(R.id.iv_next);
		ivNext.setOnClickListener(nextListener);
		// 未点击时页面自动跳转
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The click listener has already navigated and finished if isClick is true; the
				// back key has finished the screen if isFinishing() is.
				if (!isClick && !isFinishing()) {
					Intent intent = new Intent();
					intent.setClass(NextActivity.this,
							FragmentMainActivity.class);
					startActivity(intent);
					finish();
				}
			}
		}, WAITTING_TIME);
	}
}
