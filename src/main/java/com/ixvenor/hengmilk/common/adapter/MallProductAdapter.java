/*
 * Binds mall products to list rows, reusing each row's views through a ViewHolder tag: thumbnail
 * via the shared image loader, name and points. Tapping a row opens ProductDetailActivity, passing
 * only the product id under ExtraNames.PRODUCT_ID.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;

import java.util.List;

/**商城商品列表*/
public class MallProductAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductInfo> data;

	public MallProductAdapter(Context context, List<ProductInfo> data) {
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
		// Only a freshly inflated row needs its children looked up; a recycled row returns the
		// holder stored by setTag.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_mall_product, null);
			holder = new ViewHolder();
			holder.ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MainApplication.imageLoader.displayImage(data.get(position).getProductThumbnails(), holder.ivPic, MainApplication.options);
		holder.tvName.setText(data.get(position).getProductName());
		holder.tvPoint.setText(data.get(position).getProductPoints());
		// Rebound on every call because the row may be recycled for another position;
		// data.get(position) runs at click time, so it reads whatever the list holds at that index
		// then.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ProductDetailActivity.class);
				intent.putExtra(ExtraNames.PRODUCT_ID, data.get(position).getProductId());
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}

	public final class ViewHolder {
		public ImageView ivPic;
		public TextView tvName;
		public TextView tvPoint;
	}
}
