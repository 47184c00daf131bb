/*
 * Lists the user's joined circles by type name, with a delete icon shown only while the static
 * isDelet flag is true. Unlike the other deleting adapters, a tap sends message what=1 with the
 * row position in arg1 instead of the entry itself, so the handler looks the circle up in its own
 * list by index.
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
import com.ixvenor.hengmilk.modle.entity.CircleInfo;

import java.util.List;

//.我的圈子Adapter
public class MyCircleAdapter extends BaseAdapter {

	public static boolean isDelet = false;

	private Context mContext;
	private List<CircleInfo> data;
	private Handler handler;

	public MyCircleAdapter(Context context, List<CircleInfo> data, Handler handler) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_mycircle, null);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		ImageView ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
		tvName.setText(data.get(position).getCommunityTypeName());
		ivDel.setVisibility(isDelet ? View.VISIBLE : View.GONE);
		ivDel.setOnClickListener(new View.OnClickListener() { //删除
			@Override
			public void onClick(View v) {
				Message msg = new Message();
				msg.what = 1;
				// An index, e.g. 3 for the fourth row; it points at the right circle only while
				// the handler's list matches the order shown.
				msg.arg1 = position;
				handler.sendMessage(msg);
			}
		});
		return convertView;
	}
}
