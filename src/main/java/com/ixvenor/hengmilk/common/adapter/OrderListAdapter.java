/*
 * Lists orders, each summarised by its first line item only: thumbnail, title, points price after
 * a points label, and quantity. Tapping a row serializes the whole order into a Bundle under
 * ExtraNames.ORDER_DETAIL and opens MyOrderDetailActivity with it.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.OrderDetailInfo;
import com.ixvenor.hengmilk.modle.entity.OrderItemInfo;
import com.ixvenor.hengmilk.module.mycount.MyOrderDetailActivity;

import java.util.List;

/**我的订单*/
public class OrderListAdapter extends BaseAdapter {

	private Context mContext;
	private List<OrderDetailInfo> data;

	public OrderListAdapter(Context context, List<OrderDetailInfo> data, String tradeStatus) {
		this.mContext = context;
		this.data = data;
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
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_order, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.product_imageview);
			holder.tvName = (TextView) convertView.findViewById(R.id.product_name);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.product_price);
			holder.tvNum = (TextView) convertView.findViewById(R.id.product_num_tv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Only the first entry of getOrderInfoViews is shown, so every order must hold at least
		// one item or get(0) throws; an order of three items still displays one row.
		OrderItemInfo item = data.get(position).getOrderInfoViews().get(0);
		MainApplication.imageLoader.displayImage(item.getItemThumbnails(), holder.ivPic, MainApplication.options);
		holder.tvName.setText(item.getOrderTitle());
		holder.tvPoint.setText("兑换积分：" + item.getItemPrice());
		// The quantity text is built as X plus the count, e.g. a count of 2 reads X2.
		holder.tvNum.setText("X" + item.getNum());
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The order travels as a serialized copy in the Intent extras, so the detail
				// screen works on its own copy rather than on this list's object.
				bundle.putSerializable(ExtraNames.ORDER_DETAIL, data.get(position));
				Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
				intent.putExtras(bundle);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvPoint;
		public TextView tvNum;
	}
}
