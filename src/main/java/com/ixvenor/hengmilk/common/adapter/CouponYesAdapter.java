/*
 * Shows coupons that can still be used as list rows from the item_lv_coupon layout, and hands a
 * tapped coupon back to the owning screen. Data arrives through the constructor or initData.
 * getView reuses each row's ViewHolder, styles the icon, the top and bottom backgrounds, the
 * markers and the button text color by coupon type id, formats the validity period, and attaches a
 * click listener. A tap goes to the caller's Handler as a message, or to the login screen for a
 * user who is not logged in.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 可使用的优惠券列表数据适配器
 * 
 */
public class CouponYesAdapter extends BaseAdapter {
	private Context mContext;
	private List<CouponInfo> data;
	private Activity activity;
	/**
	 * Receives a message with what 1 and the tapped CouponInfo as obj; it must be non-null, since
	 * every logged-in tap sends to it.
	 */
	private Handler handler;
	protected ImageLoader imageLoader;
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * 初始化数据
	 *
	 * @param mContext
	 * @param data
	 * @param activity
	 */
	public CouponYesAdapter(Context mContext, List<CouponInfo> data, Activity activity, Handler handler) {
		// The options reset the view before each load, show the default picture meanwhile, cache
		// in memory and on disk, decode as RGB_565 and fade in over 1000 ms; the shared loader
		// singleton is initialized with the library defaults.
		this.mContext = mContext;
		this.activity = activity;
		this.data = data;
		this.handler = handler;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()// 设置图片在下载前是否重置，复位
				.showStubImage(R.drawable.default_pic)// 在ImageView加载过程中显示图片
				.cacheInMemory()// 设置下载的图片是否缓存在内存中
				.cacheOnDisc()// 设置下载的图片是否缓存在SD卡中
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片以如何的编码方式显示
				.displayer(new FadeInBitmapDisplayer(1000))// 是否图片加载好后渐入的动画时间
				.build();// 构建完成
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/**
	 * 处理数据切换
	 *
	 * @param data
	 */
	public void initData(List<CouponInfo> data) {
		// Swaps the list reference, so later taps read from whichever list is current at click
		// time.
		this.data = data;
		notifyDataSetChanged();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getCount()
	 */
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItem(int)
	 */
	public Object getItem(int position) {
		return data == null ? null : data.get(position);
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getItemId(int)
	 */
	public long getItemId(int position) {
		return position;
	}

	/* (non-Javadoc)
	 * @see android.widget.Adapter#getView(int, android.view.View, android.view.ViewGroup)
	 */
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated with a null parent and a holder is stored as its tag, so recycled
		// rows skip the view lookups and the cast below holds for them.
		ViewHolder holder;
		// 初始化Item中的控件
		// 复用convertView
		if (convertView == null) {
			// 获取Item视图布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_coupon, null);
			// 构造视图并初始化
			holder = new ViewHolder();
			holder.ivIcon = (ImageView) convertView
					.findViewById(R.id.iv_icon);
			holder.tvTypeName = (TextView) convertView
					.findViewById(R.id.tv_type_name);
			holder.ivCoupon = (ImageView) convertView
					.findViewById(R.id.iv_coupon);
			holder.tvCashIcon = (TextView) convertView
					.findViewById(R.id.tv_cash_icon);
			holder.tvDisIcon = (TextView) convertView
					.findViewById(R.id.tv_dis_icon);
			holder.tvMoney = (TextView) convertView
					.findViewById(R.id.tv_money);
			holder.tvTime = (TextView) convertView
					.findViewById(R.id.tv_time);
			holder.btnGet = (Button) convertView
					.findViewById(R.id.btn_get);
			holder.llTop = (LinearLayout) convertView
					.findViewById(R.id.ll_top);
			holder.llBottom = (LinearLayout) convertView
					.findViewById(R.id.ll_bottom);
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			// 构造数据
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		if (data.get(position).getCouponTypeId().equals("1")) {
			// Each of the ids "1", "2" and "3" sets the icon, both backgrounds, the button color,
			// the markers and the amount together, so a recycled row takes on the full new style.
			// The id must be non-null for equals, and any other id leaves the previous coupon's
			// look in place.
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_gift_hl);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.GONE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.llTop.setBackgroundResource(R.drawable.coupon_gift_top_bg);
			holder.llBottom.setBackgroundResource(R.drawable.coupon_gift_bottom_bg);
			holder.btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_gift_btn_txt));
			holder.tvMoney.setText("");
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("2")) {
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_cash_hl);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.VISIBLE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.llTop.setBackgroundResource(R.drawable.coupon_cash_top_bg);
			holder.llBottom.setBackgroundResource(R.drawable.coupon_cash_bottom_bg);
			holder.btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_cash_btn_txt));
			holder.tvMoney.setText(data.get(position).getCouponMoney());
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("3")) {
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
		
		//使用期限
		holder.tvTime.setText("");
		// tvTime is blanked just above, so an old period never lingers; "1" shows start--end and
		// "2" shows months, e.g. "12" becomes "12个月".
		if (!TextUtils.isEmpty(data.get(position).getCouponTimeType())) {
			if (data.get(position).getCouponTimeType().equals("1")) {
				//指定时间
				String startTime = "";
				String endTime = "";
				// A missing end date yields "start--", and with both dates missing the row shows
				// "--".
				if (!TextUtils.isEmpty(data.get(position).getCouponStartTime())) {
					// Only the text before the first space of long2Date's output is kept; the
					// output must contain a space, or substring throws on indexOf's -1.
					startTime = HelpUtil.long2Date(data.get(position).getCouponStartTime());
					startTime = startTime.substring(0, startTime.indexOf(" "));
				}
				if (!TextUtils.isEmpty(data.get(position).getCouponEndTime())) {
					endTime = HelpUtil.long2Date(data.get(position).getCouponEndTime());
					endTime = endTime.substring(0, endTime.indexOf(" "));
				}
				holder.tvTime.setText(startTime + "--" + endTime);
			} else if (data.get(position).getCouponTimeType().equals("2")) {
				//有效时间
				holder.tvTime.setText(data.get(position).getCouponValidTime() + "个月");
			}
		}
		// The label and listener are set on every bind, replacing those a recycled button carried
		// for its earlier position.
		holder.btnGet.setText("立即使用");
		holder.btnGet.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// position is captured when the row is bound, so the message carries the coupon at
				// that index of the current list at tap time.
				if (PageUtil.isLogined(mContext)) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = data.get(position);
					handler.sendMessage(msg);
				} else {
					// mContext must be an Activity for the cast below; the login screen is started
					// for result with request code 106, which that Activity's onActivityResult
					// receives, and the extra "from" is set to "main".
					Intent intent = new Intent(mContext, LoginActivity.class);
					intent.putExtra("from", "main");
					((Activity) mContext).startActivityForResult(intent, 106);
				}
			}
		});
		
		return convertView;
	}

	/**
	 * 图片加载第一次显示监听器
	 * 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Gains one entry for each distinct URI and is shared across all adapter instances for the
		 * life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed, non-null load of a URI gets the 500 ms fade and is
				// recorded; later loads show without it.
				boolean firstDisplay = !displayedImages.contains(imageUri);
				//是否第一次显示
				if (firstDisplay) {
					//图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

	/**
	 * 控件容器
	 * 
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

}
