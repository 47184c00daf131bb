/*
 * Shows the user's messages as rows of title, content and a time formatted by HelpUtil.long2Date.
 * While the static isDelet flag is true, each row also shows a delete icon; tapping it sends
 * message what=1 carrying the message entry to the owner's handler.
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
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.modle.entity.MessageMallInfo;

import java.util.List;

/**我的消息*/
public class MessageMallAdapter extends BaseAdapter {

	/**
	 * Static, so one switch affects every instance; the screen sets it and refreshes to enter or
	 * leave delete mode.
	 */
	public static boolean isDelet = false;

	private Context mContext;
	private List<MessageMallInfo> data;
	private Handler handler;

	public MessageMallAdapter(Context context, List<MessageMallInfo> data, Handler handler) {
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
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_lv_message_mall, null);
			holder = new ViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_content);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivDel = (ImageView) convertView.findViewById(R.id.iv_del);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tvTitle.setText(data.get(position).getMessageTitle());
		holder.tvContent.setText(data.get(position).getMessageContent());
		// long2Date parses the text with Long.parseLong, so a non-numeric time throws here; digits
		// become yyyy-MM-dd HH:mm in the device's default time zone.
		holder.tvTime.setText(HelpUtil.long2Date(data.get(position).getCreateTime()));
		// Applied on every bind because recycled rows otherwise keep the icon state of the row
		// they last showed.
		holder.ivDel.setVisibility(isDelet ? View.VISIBLE : View.GONE);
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
		public TextView tvTitle;
		public TextView tvContent;
		public TextView tvTime;
		public ImageView ivDel;
	}
}
