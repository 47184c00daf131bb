/*
 * Lists post labels with a checkbox-style icon each, checked or unchecked from the caller's
 * isChoice array at the same position. The adapter only reads that array; toggling entries and
 * refreshing are left to the owner.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.ForumLabelInfo;

import java.util.List;

//.帖子标签
public class ForumLabelAdapter extends BaseAdapter {

	private Context mContext;
	private List<ForumLabelInfo> data;
	/**
	 * Kept by reference and indexed by list position, so it must be at least as long as data; e.g.
	 * isChoice[2] decides the third row's icon.
	 */
	private boolean[] isChoice;

	public ForumLabelAdapter(Context context, List<ForumLabelInfo> data, boolean[] isChoice) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_label, null);
		}
		TextView tvLabel = (TextView) convertView.findViewById(R.id.tv_label);
		ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_choice);
		tvLabel.setText(data.get(position).getName());
		ivChoice.setImageResource(isChoice[position] ? R.drawable.icon_check_yes : R.drawable.icon_check_no);
		return convertView;
	}
}
