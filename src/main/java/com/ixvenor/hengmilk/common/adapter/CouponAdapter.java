/*
 * Renders coupon rows whose icon, colours and amount depend on the coupon type id, plus a validity
 * line built from either a date range or a month count, and lets the user claim a coupon. The
 * claim button checks login first, then the static CouponActivity.canGetCoupon flag; only when
 * both pass does getCoupon post the coupon id with a count of one and show the server's message in
 * a CouponDialog. Without login it opens LoginActivity for result 106; when logged in but not
 * allowed it shows a dialog that leads to the profile settings screen. The constructor also
 * prepares the shared ImageLoader and its display options.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CouponDialog;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.module.home.CouponActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mycount.SettingPersonMessageActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class CouponAdapter extends BaseAdapter {

	/**
	 * mContext is used for inflation, resources and the pre-claim navigation, where it is cast to
	 * Activity and to CouponActivity; activity owns the dialog shown after a claim response.
	 */
	private Context mContext;
	private Activity activity;
	private List<CouponInfo> data;

	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener;
	private DisplayImageOptions options;

	public CouponAdapter(Context context, List<CouponInfo> data, Activity activity) {
		animateFirstListener = new AnimateFirstDisplayListener();
		mContext = context;
		this.activity = activity;
		this.data = data;
		// ImageLoader is a process-wide singleton; the options below give a stub image while
		// loading, memory and disc caching, RGB_565 bitmaps at two bytes per pixel, and a
		// one-second fade-in.
		imageLoader = ImageLoader.getInstance();
		// .显示图片的配置
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.showStubImage(R.drawable.default_pic).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)
				.displayer(new FadeInBitmapDisplayer(1000)).build();
		// The singleton is initialised with default settings each time an adapter is constructed.
		ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
		imageLoader.init(config);

	}

	// 数据更新
	public void initData(List<CouponInfo> data) {
		// Replaces the list reference as a whole and redraws; a null list shows as empty because
		// getCount returns 0.
		this.data = data;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are looked up once when a row is inflated and cached in the tag, so reused rows
		// skip findViewById.
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_coupon, null);
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.tvTypeName = (TextView) convertView.findViewById(R.id.tv_type_name);
			holder.ivCoupon = (ImageView) convertView.findViewById(R.id.iv_coupon);
			holder.tvCashIcon = (TextView) convertView.findViewById(R.id.tv_cash_icon);
			holder.tvDisIcon = (TextView) convertView.findViewById(R.id.tv_dis_icon);
			holder.tvMoney = (TextView) convertView.findViewById(R.id.tv_money);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.btnGet = (Button) convertView.findViewById(R.id.btn_get);
			holder.llTop = (LinearLayout) convertView.findViewById(R.id.ll_top);
			holder.llBottom = (LinearLayout) convertView.findViewById(R.id.ll_bottom);
			holder.tvName = (TextView)convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Type ids "1" gift, "2" cash and "3" discount choose the styling; a gift coupon shows no
		// amount, while cash and discount show couponMoney with their own prefix view. The type id
		// must be non-null, and any other id leaves the recycled row's previous styling and texts
		// in place.
		if (data.get(position).getCouponTypeId().equals("1")) { // .礼品券
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_gift_hl);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.GONE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.llTop.setBackgroundResource(R.drawable.coupon_gift_top_bg);
			holder.llBottom.setBackgroundResource(R.drawable.coupon_gift_bottom_bg);
			holder.btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_gift_btn_txt));
			holder.tvMoney.setText(""); // .礼品券没有金额
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("2")) { // 现金券
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_cash_hl);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.VISIBLE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.llTop.setBackgroundResource(R.drawable.coupon_cash_top_bg);
			holder.llBottom.setBackgroundResource(R.drawable.coupon_cash_bottom_bg);
			holder.btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_cash_btn_txt));
			holder.tvMoney.setText(data.get(position).getCouponMoney());
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("3")) { // .折扣券
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_dis_hl);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.GONE);
			holder.tvDisIcon.setVisibility(View.VISIBLE);
			holder.llTop.setBackgroundResource(R.drawable.coupon_dis_top_bg);
			holder.llBottom.setBackgroundResource(R.drawable.coupon_dis_bottom_bg);
			holder.btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_dis_btn_txt));
			holder.tvMoney.setText(data.get(position).getCouponMoney());
			holder.tvName.setText(data.get(position).getCouponName());
		}
		
		// Cleared first, so a recycled row shows nothing when the time type is empty or is neither
		// "1" nor "2".
		holder.tvTime.setText("");
		if(!TextUtils.isEmpty(data.get(position).getCouponTimeType())){
			// Type "1": each bound is formatted by HelpUtil.long2Date and cut at the first space,
			// keeping only the text before it; a missing bound leaves that side blank, so with no
			// start time the line reads "--" followed by the end part.
			if(data.get(position).getCouponTimeType().equals("1")){ //. 指定时间
				String startTime="";
				String endTime="";
				if(!TextUtils.isEmpty(data.get(position).getCouponStartTime())){
					startTime= HelpUtil.long2Date(data.get(position).getCouponStartTime());//.开始时间
					startTime= startTime.substring(0,startTime.indexOf(" "));
				}
				if(!TextUtils.isEmpty(data.get(position).getCouponEndTime())){
					endTime= HelpUtil.long2Date(data.get(position).getCouponEndTime());//.结束时间
					endTime= endTime.substring(0,endTime.indexOf(" "));
				}
				holder.tvTime.setText(startTime + "--" + endTime);

			}else if(data.get(position).getCouponTimeType().equals("2")){ //有效月数
				// Type "2": the valid-time value with the month suffix, so "6" becomes "6个月".
				holder.tvTime.setText(data.get(position).getCouponValidTime()+"个月");
			}
		}
		
		holder.btnGet.setOnClickListener(new View.OnClickListener() { //.领取优惠券

			@Override
			public void onClick(View v) {
				if (PageUtil.isLogined(mContext)) { // 如果是登录状态

					// canGetCoupon is a static flag on CouponActivity; this adapter only reads it.
					if (CouponActivity.canGetCoupon) {
						getCoupon(data.get(position).getCouponId());
					} else { // 如果不满足条件领取优惠券
						String valueMsg = mContext.getResources().getString(R.string.str_coupon_finish_userinfo);
						// The dialog casts mContext to Activity and its callback casts it to
						// CouponActivity in order to finish it, so this path needs the adapter to
						// be built with a CouponActivity context.
						CouponDialog dialog = new CouponDialog((Activity)mContext,valueMsg,new CouponDialog.OnCustomDialogListener() {
							
							@Override
							public void back() {									
								Intent intent =new Intent();
								intent = new Intent(mContext, SettingPersonMessageActivity.class);
								mContext.startActivity(intent);
								((CouponActivity) mContext).finish();
							}
						});
						dialog.show();
					}
				} else { // 如果未登录
					Intent intent = new Intent(mContext, LoginActivity.class);
					// The login result comes back to mContext's onActivityResult under request
					// code 106, so mContext must be an Activity here.
					intent.putExtra("from", "main");
					((Activity) mContext).startActivityForResult(intent, 106);
				}
			}
		});

		return convertView;
	}

	/**
	 * Shows the progress dialog first, then returns without a message if HttpUtil reports no
	 * connection.
	 */
	private void getCoupon(String couponId) {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (!HttpUtil.haveInternet(mContext)) {
			ProgressDialogUtil.dismissProgressDialog();
			return;
		}
		String url = ComonUrlConstant.POST_RECEIVE_COUPON;
		JSONObject json = new JSONObject();
		try {
			json.put("couponId", couponId);
			// Each tap claims exactly one coupon.
			json.put("num", "1");
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MainApplication.client.post(mContext, url, entity,
				ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);
						try {
							// Every parsed response, success or not, is handled the same way: the
							// server's "value" text is shown in a dialog whose callback does
							// nothing.
							ProgressDialogUtil.dismissProgressDialog();
							String valueMsg = jsonObj.getString("value");
							CouponDialog dialog = new CouponDialog(activity,valueMsg,new CouponDialog.OnCustomDialogListener() {
								
								@Override
								public void back() {	
								}
							});
							dialog.show();
							
						} catch (JSONException e) {
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						} catch (Exception e) { // .空指针
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						}

					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
						ProgressDialogUtil.dismissProgressDialog();
						LogUtil.showFailureTost();
					}

				});
	}

	/**
	 * Holds one row's views between binds; stored as the convertView tag.
	 */
	public final class ViewHolder {
		public ImageView ivIcon;
		public TextView tvTypeName;
		public ImageView ivCoupon;
		public TextView tvCashIcon;
		public TextView tvDisIcon;
		public TextView tvMoney;
		public TextView tvTime;
		public Button btnGet;
		public LinearLayout llTop;
		public LinearLayout llBottom;
		public TextView tvName;
	}

	/**
	 * Fades an image in over 500 ms the first time its URI finishes loading; the static
	 * synchronized list records shown URIs across all instances, so later loads of the same URI
	 * appear without the animation.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
