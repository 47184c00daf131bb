/*
 * Draws the forum circle tabs: each shows the circle type name, and a tab whose isChoice entry is
 * true gets the selected text colour and its underline view. The caller owns the boolean array and
 * updates it; this adapter only reads it while binding.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.CircleInfo;

import java.util.List;

//.论坛圈子Tab
public class ForumTabAdapter extends BaseAdapter {

	private Context mContext;
	private List<CircleInfo> data;
	private boolean[] isChoice;

	public ForumTabAdapter(Context context, List<CircleInfo> data, boolean[] isChoice) {
		this.mContext = context;
		this.data = data;
		this.isChoice = isChoice;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_hlv_forum_tab, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		View vLine = convertView.findViewById(R.id.v_line);
		tvName.setText(data.get(position).getCommunityTypeName());
		if (isChoice[position]) { //选中
			tvName.setTextColor(mContext.getResources().getColor(R.color.color_mall_gray));
			vLine.setVisibility(View.VISIBLE);
		} else {
			tvName.setTextColor(mContext.getResources().getColor(R.color.color_post_title));
			// INVISIBLE rather than GONE keeps the underline's space, so switching selection does
			// not change the tab's layout.
			vLine.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
}
