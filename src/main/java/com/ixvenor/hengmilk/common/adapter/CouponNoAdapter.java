/*
 * Shows coupons that are expired or already used as list rows built from the item_lv_coupon_no
 * layout. The caller hands over a list of CouponInfo in the constructor or later through initData,
 * and the list view then asks getCount and getView. getView reuses each recycled row's ViewHolder,
 * picks the icon, markers and amount from the coupon type id, labels the button from the use flag
 * and formats the validity period.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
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
 * 已过期或已使用的优惠券列表数据适配器
 * 
 */
public class CouponNoAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Read by index on every getView call; a null list counts as zero rows, so no row is bound
	 * before data arrives.
	 */
	private List<CouponInfo> data;
	private Activity activity;
	protected ImageLoader imageLoader;
	/**
	 * Each adapter gets its own listener, but the URI record it checks is static and so is shared
	 * by all of them.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	private DisplayImageOptions options; // DisplayImageOptions是用于设置图片显示的类

	/**
	 * 初始化数据
	 *
	 * @param mContext
	 * @param data
	 * @param activity
	 */
	public CouponNoAdapter(Context mContext, List<CouponInfo> data, Activity activity) {
		// The options show the default picture while loading, for an empty URI and on failure, and
		// cache in memory and on disk; the loader is the library's process-wide singleton,
		// initialized here with its default configuration.
		this.mContext = mContext;
		this.activity = activity;
		this.data = data;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(mContext.getResources().getDrawable(R.drawable.default_pic))	//设置图片在下载期间显示的图片
				.showImageForEmptyUri(mContext.getResources().getDrawable(R.drawable.default_pic))	//设置图片为空或出错的时候显示的图片
				.showImageOnFail(mContext.getResources().getDrawable(R.drawable.default_pic))		//设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)
				.cacheOnDisc(true)
				.considerExifParams(true)
				.displayer(DefaultConfigurationFactory.createBitmapDisplayer())	//默认的图片显示方式
				.build();														//创建配置过得DisplayImageOption对象
		imageLoader.init(ImageLoaderConfiguration.createDefault(mContext));
	}

	/**
	 * 处理数据切换
	 *
	 * @param data
	 */
	public void initData(List<CouponInfo> data) {
		// Keeps the caller's list reference, not a copy; notifyDataSetChanged makes the list view
		// query getCount again and rebind the visible rows.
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
		// A new row is inflated with a null parent and its child views are cached in a holder
		// stored as the tag, so recycled rows skip the lookups and the cast below holds for them.
		ViewHolder holder;
		// 初始化Item中的控件
		// 复用convertView
		if (convertView == null) {
			// 获取Item视图布局
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_coupon_no, null);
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
			holder.tvName = (TextView) convertView
					.findViewById(R.id.tv_name);
			// 构造数据
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// 填充数据
		if (data.get(position).getCouponTypeId().equals("1")) {
			// Type "1" is the gift style with no markers and an empty amount, "2" shows the cash
			// marker and the amount, and "3" shows the discount marker and the amount. equals is
			// called on the id, so the id must be non-null; any other id writes nothing here and
			// leaves the recycled row's previous values.
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_gift_nor);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.GONE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.tvMoney.setText("");
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("2")) {
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_cash_nor);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.VISIBLE);
			holder.tvDisIcon.setVisibility(View.GONE);
			holder.tvMoney.setText(data.get(position).getCouponMoney());
			holder.tvName.setText(data.get(position).getCouponName());
		} else if (data.get(position).getCouponTypeId().equals("3")) {
			holder.ivIcon.setImageResource(R.drawable.icon_coupon_dis_nor);
			holder.tvTypeName.setText(data.get(position).getCouponTypeName());
			holder.tvCashIcon.setVisibility(View.GONE);
			holder.tvDisIcon.setVisibility(View.VISIBLE);
			holder.tvMoney.setText(data.get(position).getCouponMoney());
			holder.tvName.setText(data.get(position).getCouponName());
		}
		
		//过期或是使用
		if (!TextUtils.isEmpty(data.get(position).getRelIsUse())) {
			// Flag "0" marks the button as expired and "1" as used; an empty or other flag leaves
			// whatever label the recycled button last had.
			if (data.get(position).getRelIsUse().equals("0")) {
				//过期
				holder.btnGet.setText("已过期");
			} else if (data.get(position).getRelIsUse().equals("1")) {
				//已使用
				holder.btnGet.setText("已使用");
			}
		}
		//使用期限
		holder.tvTime.setText("");
		// The text is blanked just above, so a recycled row never keeps an old period; type "1"
		// gives a start--end range and type "2" a count of months, e.g. "6" becomes "6个月".
		if (!TextUtils.isEmpty(data.get(position).getCouponTimeType())) {
			if (data.get(position).getCouponTimeType().equals("1")) {
				//指定时间
				String startTime = "";
				// Either end may be missing: only a start gives "start--", and neither gives "--".
				String endTime = "";
				if (!TextUtils.isEmpty(data.get(position).getCouponStartTime())) {
					// Keeps the text before the first space of long2Date's result; that result
					// must contain a space, because indexOf would return -1 and substring would
					// throw.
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
		return convertView;
	}

	/**
	 * 图片加载第一次显示监听器
	 * 
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Gains one entry for each distinct URI that finishes loading, and is shared across every
		 * adapter instance for the life of the process.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Only the first completed load of a URI fades in over 500 ms; a null bitmap skips
				// both the fade and the record, so a later successful load still fades in.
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
		public TextView tvName;
	}

}
