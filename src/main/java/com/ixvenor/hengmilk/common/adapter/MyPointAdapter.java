/*
 * Lists point history entries, one row per entry, with its description, its time formatted by
 * HelpUtil.long2Date and its point amount. Rows are recycled, but the three text views are looked
 * up again on every bind because no holder is kept.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.modle.entity.PointInfo;

import java.util.List;

/**积分明细*/
public class MyPointAdapter extends BaseAdapter {

	private Context mContext;
	private List<PointInfo> data;

	public MyPointAdapter(Context context, List<PointInfo> data) {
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_jifen, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_time);
		TextView tvPoint = (TextView) convertView.findViewById(R.id.tv_point);
		tvName.setText(data.get(position).getPointsDesc());
		// getCreateTime must be epoch milliseconds as a digit string, or long2Date throws
		// NumberFormatException.
		tvTime.setText(HelpUtil.long2Date(data.get(position).getCreateTime()));
		tvPoint.setText(data.get(position).getPoints());
		return convertView;
	}
}
