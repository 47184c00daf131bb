/*
 * Renders product categories from getPcName as selectable cells; the one whose name matches the
 * typeName given at construction is highlighted with its marker icon, and the rest are drawn
 * plain. Tapping a cell sends message what=0 with that category to the handler, and since typeName
 * is only set in the constructor, a new selection needs a new adapter.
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

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.ProductTypeInfo;

import java.util.List;

/**商品分类*/
public class ProductTypeAdapter extends BaseAdapter {

	private Context mContext;
	private List<ProductTypeInfo> data;
	private String typeName;
	private Handler handler;

	public ProductTypeAdapter(Context context, List<ProductTypeInfo> data, String typeName, Handler handler) {
		this.mContext = context;
		this.data = data;
		this.typeName = typeName;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_product_type, null);
		}
		TextView tvType = (TextView) convertView.findViewById(R.id.tv_type);
		ImageView ivType = (ImageView) convertView.findViewById(R.id.iv_type);
		String name = data.get(position).getPcName();
		tvType.setText(name);
		// Both branches set colour, background and icon because a recycled cell keeps the styling
		// of its previous row.
		if (name.equals(typeName)) { //选中
			tvType.setTextColor(mContext.getResources().getColor(R.color.color_mall_gray));
			tvType.setBackgroundResource(R.drawable.shape_product_type_hl);
			ivType.setVisibility(View.VISIBLE);
		} else {
			tvType.setTextColor(mContext.getResources().getColor(R.color.color_mall_product_detail_brand));
			tvType.setBackgroundResource(R.drawable.shape_product_type_nor);
			ivType.setVisibility(View.GONE);
		}
		// Replaced on every bind so the captured position always matches the category this cell
		// now shows.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = data.get(position);
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
