/*
 * Fills a grid of favourited products: each cell shows the product's thumbnail through the
 * app-wide image loader, its name and its points. A delete icon per cell appears only while the
 * static isDelet flag is true, and tapping it sends message what=1 carrying the product to the
 * handler given at construction, which does the removing. The list is held by reference, so the
 * caller changes it and then refreshes the adapter.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;

import java.util.List;

/**我的收藏-商品*/
public class CollectProductAdapter extends BaseAdapter {

	/**
	 * Shared by every instance because it is static; the owning screen flips it and refreshes the
	 * grid to switch all cells into or out of delete mode.
	 */
	public static boolean isDelet = false;

	private Context mContext;
	private List<ProductInfo> data;
	private Handler handler;

	public CollectProductAdapter(Context context, List<ProductInfo> data, Handler handler) {
		this.mContext = context;
		this.data = data;
		this.handler = handler;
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
		// A recycled cell already carries its ViewHolder as a tag, so the four findViewById
		// lookups run once per inflated view.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_collect_product, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainApplication.imageLoader.displayImage(data.get(position).getProductThumbnails(), holder.ivPic, MainApplication.options);
		holder.tvName.setText(data.get(position).getProductName());
		holder.tvPoint.setText(data.get(position).getProductPoints());
		// Set on every bind, both ways, because a recycled cell keeps whatever visibility its
		// previous row had.
		holder.ivDel.setVisibility(isDelet ? View.VISIBLE : View.GONE);
		// The listener is replaced on each bind so the captured position matches the row the
		// recycled icon now shows.
		holder.ivDel.setOnClickListener(new View.OnClickListener() { //删除
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				msg.obj = data.get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvPoint;
		public ImageView ivDel;
	}
}
