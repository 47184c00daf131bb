/*
 * Shows circle types in a grid, each cell with its type name and a check mark whose look comes
 * from a parallel boolean array indexed by position.
 */
package com.ixvenor.hengmilk.common.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.modle.entity.CircleInfo;

import java.util.List;

//.圈子Adapter
public class CircleAdapter extends BaseAdapter{
	
	
	private Context mContext;
	private List<CircleInfo> data;
	/**
	 * Indexed by row position alongside data, so it must be at least as long as the list; it is
	 * public and held by reference, so the caller can flip entries and then refresh the grid.
	 */
	public boolean[] isChoice;
	
	public CircleAdapter(Context context,List<CircleInfo> data,boolean[] ischoice){
		mContext=context;
		this.data=data;
		this.isChoice = ischoice;
	}

	@Override
	public int getCount() {
		return data==null?0:data.size();
	}

	@Override
	public Object getItem(int position) {
		return data==null?null:data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView==null){
			convertView = LayoutInflater.from(mContext)
	                .inflate(R.layout.item_gv_circle, null);
		}
		// Logs the array reference, not its contents.
		Log.d("myLog", isChoice.toString());
		ImageView ivChoice = (ImageView) convertView.findViewById(R.id.iv_choice);
		TextView tvName=(TextView)convertView.findViewById(R.id.tv_name); 
		tvName.setText(data.get(position).getCommunityTypeName());
		// Both branches set visibility, text colour and background, so a recycled cell never keeps
		// the look of the row it showed before.
		if(!isChoice[position]){ //普通类
			ivChoice.setVisibility(View.GONE);
			tvName.setTextColor(mContext.getResources().getColor(R.color.color_black));
			tvName.setBackgroundResource(R.drawable.shape_circle_nor);
		}else{
			ivChoice.setVisibility(View.VISIBLE);
			tvName.setTextColor(mContext.getResources().getColor(R.color.color_circle_hl));
			tvName.setBackgroundResource(R.drawable.shape_circle_hl);
		}
		return convertView;
	}

}
