/*
 * Inflates activity_coupon_success and nothing else; it keeps no state and sends no requests.
 */
package com.ixvenor.hengmilk.module.home;

import android.os.Bundle;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.module.BaseActivity;

/**
 * 优惠券使用成功，按钮在布局里绑定 back 关闭
 */
public class CouponSuccessActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_success);
	}
}
