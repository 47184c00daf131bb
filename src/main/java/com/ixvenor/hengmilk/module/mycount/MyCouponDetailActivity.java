/*
 * Shows the details of one of the user's coupons and lets the user start using it. onCreate reads
 * the coupon id and an "effective" flag from the intent extras, and initViews binds the views and
 * requests the detail by id. A successful response is parsed into info and drawn by showData,
 * styled by coupon type and by whether the coupon is effective. For a logged-in user with an
 * effective coupon, the button opens SweepActivity. If SweepActivity returns a store code, a
 * CouponSweepDialog appears, and its back() reopens SweepActivity with that store code.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CouponSweepDialog;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.sweep.SweepActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponDetailActivity extends BaseActivity {
	/**
	 * Prefix put in front of the validity, scope and description lines.
	 */
	private final String dot = "· ";
	private Context mContext;
	private ImageView ivBack, ivIcon, ivCoupon;
	private TextView tvTypeName, tvRMB, tvMoney, tvDiscount, tvTime, tvUseTime,
			tvUseScope, tvContent, tvName;
	private Button btnGet;
	/**
	 * Appended directly to the detail URL; stays "" when the intent carries no extras.
	 */
	private String couponId = "";
	/**
	 * Starts as an empty CouponInfo and is replaced only by a successfully parsed response;
	 * showData and the button listener both read it.
	 */
	private CouponInfo info = new CouponInfo();
	/**
	 * Chooses the highlighted or greyed styling in showData, and whether the button does anything
	 * for a logged-in user.
	 */
	private boolean isEffective = false;
	private LinearLayout llTop, llBottom;
	/**
	 * Held in a field so the dialog callback created in onActivityResult can read it when back()
	 * fires later.
	 */
	private String stroeCode = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon_detail);
		mContext = this;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			couponId = bundle.getString(ExtraNames.COUPON_ID);
			isEffective = bundle.getBoolean(ExtraNames.COUPON_EFFECTIVE);
		}
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		ivIcon = (ImageView) findViewById(R.id.iv_icon);
		tvTypeName = (TextView) findViewById(R.id.tv_type_name);
		ivCoupon = (ImageView) findViewById(R.id.iv_coupon);
		tvRMB = (TextView) findViewById(R.id.tv_cash_icon);
		tvMoney = (TextView) findViewById(R.id.tv_money);
		tvDiscount = (TextView) findViewById(R.id.tv_dis_icon);
		tvTime = (TextView) findViewById(R.id.tv_time);
		tvUseTime = (TextView) findViewById(R.id.tv_use_time);
		btnGet = (Button) findViewById(R.id.btn_get);
		tvUseScope = (TextView) findViewById(R.id.tv_scope);
		tvContent = (TextView) findViewById(R.id.tv_content);
		llTop = (LinearLayout) findViewById(R.id.ll_top);
		llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
		tvName=(TextView)findViewById(R.id.tv_name);

		ivBack.setOnClickListener(backListener);
		btnGet.setOnClickListener(getListener);
		// The request goes out only after every view is bound, because showData writes to these
		// views when the response arrives.
		getCouponInfo();
	}

	
	/**
	 * Shows the progress dialog before checking connectivity, so each outcome dismisses it: no
	 * connection, server error, failed request, success, and both catch branches.
	 */
	private void getCouponInfo() {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.GET_MY_COUPON_DETAIL
					+ couponId;
			MainApplication.client.get(mContext, url,
					new JsonHttpResponseHandler() {

						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								// Response envelope: "result" is compared case-insensitively with
								// ExtraNames.TRUE, the payload is in "objValue", and the error
								// text is in "value".
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONObject obj = jsonObj
											.getJSONObject("objValue");
									// A parsing failure here lands in the generic Exception
									// branch, which shows the failure toast and leaves info
									// unchanged.
									info = JsonAnaUtils.jsonToObject(
											CouponInfo.class, obj);
									showData();
								} else {
									String errorMsg = jsonObj
											.getString("value");
									LogUtil.showTost(errorMsg);
								}
							} catch (JSONException e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							} catch (Exception e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		} else {
			// With no connection the dialog is closed without any message, and the views keep
			// their layout defaults.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	// 显示优惠券详情
	protected void showData() {
		if (info != null) {
			// Effective coupons: type "1" hides both the currency and discount markers and blanks
			// the amount, type "2" shows the currency marker, and type "3" shows the discount
			// marker. Any other type id skips all the styling, but the button still gets the
			// in-use label.
			if (isEffective) {
				if (info.getCouponTypeId().equals("1")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_gift_hl);
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.GONE);
					tvDiscount.setVisibility(View.GONE);
					llTop.setBackgroundResource(R.drawable.coupon_gift_top_bg);
					llBottom.setBackgroundResource(R.drawable.coupon_gift_bottom_bg);
					btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_gift_btn_txt));
					tvMoney.setText("");
					tvName.setText(info.getCouponName());
				} else if (info.getCouponTypeId().equals("2")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_cash_hl);
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.VISIBLE);
					tvDiscount.setVisibility(View.GONE);
					llTop.setBackgroundResource(R.drawable.coupon_cash_top_bg);
					llBottom.setBackgroundResource(R.drawable.coupon_cash_bottom_bg);
					btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_cash_btn_txt));
					tvMoney.setText(info.getCouponMoney());
					tvName.setText(info.getCouponName());
				} else if (info.getCouponTypeId().equals("3")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_dis_hl);
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.GONE);
					tvDiscount.setVisibility(View.VISIBLE);
					llTop.setBackgroundResource(R.drawable.coupon_dis_top_bg);
					llBottom.setBackgroundResource(R.drawable.coupon_dis_bottom_bg);
					btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_dis_btn_txt));
					tvMoney.setText(info.getCouponMoney());
					tvName.setText(info.getCouponName());
				}
				btnGet.setText("立即使用");
			} else {
				// Expired or used coupons: the grey backgrounds, the button style and the grey
				// text colours are applied before the per-type branch, so they hold for every type
				// id.
				llTop.setBackgroundResource(R.drawable.coupon_nor_top_bg);
				llBottom.setBackgroundResource(R.drawable.coupon_nor_bottom_bg);
				btnGet.setTextColor(mContext.getResources().getColor(R.color.color_withe));
				btnGet.setBackgroundResource(R.drawable.coupon_coner_btn_no_bg);
				tvTime.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
				tvName.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
				tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
				tvRMB.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
				tvDiscount.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
				if (info.getCouponTypeId().equals("1")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_gift_nor);
					tvTypeName.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.GONE);
					tvDiscount.setVisibility(View.GONE);
					tvMoney.setTextColor(mContext.getResources().getColor(R.color.color_coupon_no));
					tvMoney.setText("");
					tvName.setText(info.getCouponName());
				} else if (info.getCouponTypeId().equals("2")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_cash_nor);
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.VISIBLE);
					tvDiscount.setVisibility(View.GONE);
					tvMoney.setText(info.getCouponMoney());
					tvName.setText(info.getCouponName());
				} else if (info.getCouponTypeId().equals("3")) {
					ivIcon.setImageResource(R.drawable.icon_coupon_dis_nor);
					tvTypeName.setText(info.getCouponTypeName());
					tvRMB.setVisibility(View.GONE);
					tvDiscount.setVisibility(View.VISIBLE);
					tvMoney.setText(info.getCouponMoney());
					tvName.setText(info.getCouponName());
				}
				
				
				// relIsUse "0" gives the expired label and "1" gives the used label. Null or empty
				// also gives the used label, while any other non-empty value keeps the button text
				// from the layout.
				if (!TextUtils.isEmpty(info.getRelIsUse())) {
					if (info.getRelIsUse().equals("0")) {
						btnGet.setText("已过期");
					} else if (info.getRelIsUse().equals("1")) {
						btnGet.setText("已使用");
					}
				} else {
					btnGet.setText("已使用");
				}
			}
			// 设置优惠券的有效期
			if (!TextUtils.isEmpty(info.getCouponTimeType())) {
				if (info.getCouponTimeType().equals("1")) {
					String startTime = "";
					String endTime = "";
					if (!TextUtils.isEmpty(info.getCouponStartTime())) {
						startTime = HelpUtil.long2Date(info
								.getCouponStartTime());
						// Keeps only the text before the first space of the formatted timestamp,
						// which is the date part.
						startTime = startTime.substring(0,
								startTime.indexOf(" "));
					}
					if (!TextUtils.isEmpty(info.getCouponEndTime())) {
						endTime = HelpUtil.long2Date(info.getCouponEndTime());
						endTime = endTime.substring(0, endTime.indexOf(" "));
					}
					// A missing end keeps its empty string, so a coupon with only a start time
					// shows "start--".
					tvTime.setText(startTime + "--" + endTime);
					tvUseTime.setText(dot + startTime + "至" + endTime);
				} else if (info.getCouponTimeType().equals("2")) {
					tvTime.setText(info.getCouponValidTime() + "个月");
					tvUseTime.setText(dot + info.getCouponValidTime() + "个月");
				}
			}

			// Joins the scope descriptions with "、". For example, A and B build "A、B、", and
			// dropping the last character gives "A、B". A null or empty list leaves scope "", so
			// the line shows only the dot.
			StringBuffer scopeStr = new StringBuffer();
			String scope = "";
			if (info.getCouponScopes() != null
					&& info.getCouponScopes().size() > 0) {
				for (int i = 0; i < info.getCouponScopes().size(); i++) {
					scopeStr.append(info.getCouponScopes().get(i)
							.getScopeDes());
					scopeStr.append("、");
				}
				scope = scopeStr.toString().trim();
				scope = scope.substring(0, scope.length() - 1);
			}

			tvUseScope.setText(dot + scope);
			tvContent.setText(dot + info.getCouponDescribe());
		}
	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * Not logged in: opens LoginActivity with request code 106; onActivityResult does nothing for
	 * that code. Logged in but not effective: the tap does nothing.
	 */
	View.OnClickListener getListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (PageUtil.isLogined(mContext)) {
				if (isEffective) {
					// Gift coupons open SweepActivity and close this screen. Other types start it
					// for a result under IS_FIRST_CODE, so a store code can come back.
					if (info.getCouponTypeId().equals("1")) {
						Intent intent = new Intent();
						intent.setClass(mContext, SweepActivity.class);
						intent.putExtra(ExtraNames.IS_FIRST, true);
						intent.putExtra(ExtraNames.COUPON_CODE,
								info.getCouponCode());
						intent.putExtra(ExtraNames.COUPON_TYPE,
								info.getCouponTypeId());
						startActivity(intent);
						finish();
					} else {
						Intent intent = new Intent();
						intent.setClass(mContext, SweepActivity.class);
						intent.putExtra(ExtraNames.IS_FIRST, true);
						intent.putExtra(ExtraNames.COUPON_CODE,
								info.getCouponCode());
						intent.putExtra(ExtraNames.COUPON_TYPE,
								info.getCouponTypeId());
						startActivityForResult(intent,
								ExtraNames.IS_FIRST_CODE);
					}
				}
			} else {
				Intent intent = new Intent(mContext, LoginActivity.class);
				intent.putExtra("from", "main");
				startActivityForResult(intent, 106);
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal IS_FIRST_CODE; an empty store code
		// shows no dialog.
		if (resultCode == ExtraNames.IS_FIRST_CODE
				&& requestCode == ExtraNames.IS_FIRST_CODE) {
			stroeCode = data.getExtras().getString(ExtraNames.STORE_CODE);
			if (!TextUtils.isEmpty(stroeCode)) {
				// back() reopens SweepActivity with IS_FIRST false plus the coupon and store
				// codes, then closes this screen.
				CouponSweepDialog dialog = new CouponSweepDialog(this, "",
						new CouponSweepDialog.OnCustomDialogListener() {

							@Override
							public void back() {
								Intent intent = new Intent();
								intent.setClass(mContext, SweepActivity.class);
								intent.putExtra(ExtraNames.IS_FIRST, false);
								intent.putExtra(ExtraNames.COUPON_CODE,
										info.getCouponCode());
								intent.putExtra(ExtraNames.STORE_CODE,
										stroeCode);
								mContext.startActivity(intent);
								finish();

							}
						});
				dialog.show();
			}
		}
	}
}
