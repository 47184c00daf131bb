/*
 * Lets the user pick labels for a circle. The circle id arrives as FORUM_ID, the label names are
 * fetched by GET and listed with rows that toggle on tap, and the confirm button returns the
 * chosen names joined by commas. isChoice runs parallel to labelInfos and is given to the list
 * adapter that showData builds once the response arrives. Back, or confirm before any labels have
 * loaded, closes without setting a result.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ForumLabelAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ForumLabelInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForumLabelActivity extends BaseActivity {
	private Context mContext;
	private ImageView ivBack;
	private TextView tvSure;
	private ListView lvContent;
	
	private BaseAdapter adapter;
	private List<ForumLabelInfo> labelInfos;
	/**
	 * Appended directly to the label URL; keeps its initial value when the intent has no extras.
	 */
	private String forumId = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_forum_label);
		mContext = this;
		labelInfos = new ArrayList<ForumLabelInfo>();
		
		Bundle bundle = this.getIntent().getExtras();
		if(bundle != null){
			forumId = bundle.getString(ExtraNames.FORUM_ID);
		}
		
		initViews();
		getLabelData();
	}
	
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvSure = (TextView) findViewById(R.id.tv_sure);
		lvContent = (ListView) findViewById(R.id.lv_content);
		ivBack.setOnClickListener(backListener);
		tvSure.setOnClickListener(sureListener);
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped row's flag, so any number of labels can be selected at once.
				if(isChoice[position]){
					isChoice[position] = false;
				}else{
					isChoice[position] = true;
				}
				adapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Expects objValue to be a JSON array of label names and hands it to showData as JSON text.
	 * Every path closes the progress dialog; without a connection nothing is loaded.
	 */
	private void getLabelData() {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.GET_FORUM_LABEL + forumId;
			MainApplication.client.get(mContext, url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							JSONArray array = jsonObj.getJSONArray("objValue");
							showData(array.toString());
						} else {
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					} catch (Exception e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				};

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				};
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	
	private void showData(String list) {
		if (list != null && list.length() > 0) {
			// Turns the array text into names by removing all square brackets and double quotes
			// and splitting on commas. Example: ["Tips","Food"] becomes Tips,Food and then the
			// names Tips and Food.
			String temp = list.replaceAll("\\[", "").replaceAll("\\]", "").replaceAll("\"", "");
			String[] array = temp.split(",");
			
			for (int i = 0; i < array.length; i++) {
				ForumLabelInfo info = new ForumLabelInfo();
				String name = array[i].replaceAll("\\[", " ");
				info.setName(name);
				labelInfos.add(info);
			}
			
			// A new all-false array with one flag per label, given to the adapter so row taps and
			// the drawn rows agree.
			isChoice = new boolean[labelInfos.size()];
			for (int i = 0; i < labelInfos.size(); i++) {
				isChoice[i] = false;
			}
			
			adapter = new ForumLabelAdapter(mContext, labelInfos, isChoice);
			lvContent.setAdapter(adapter);
		}
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Passed to setResult as the result code, so the caller receives 12306 rather than RESULT_OK.
	 */
	private final int FORUM_LABEL = 12306;
	View.OnClickListener sureListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Example: with rows 0 and 2 of Tips, Food, Kids selected the buffer holds
			// "Tips,Kids," and the result is "Tips,Kids". With nothing selected the result is
			// still set, carrying an empty string.
			if(isChoice != null && isChoice.length > 0){
				StringBuffer sb = new StringBuffer();
				for (int i = 0; i < isChoice.length; i++) {
					if(isChoice[i]){
						sb.append(labelInfos.get(i).getName());
						sb.append(",");
					}
				}
				
				// drop the trailing separator
				String tempStr = sb.toString().trim();
				if(!TextUtils.isEmpty(tempStr)){
					tempStr = tempStr.substring(0, tempStr.length() - 1);
				}
				
				Bundle bundle = new Bundle();
				bundle.putString(ExtraNames.FORUM_LABEL, tempStr);
				Intent intentFrom = new Intent();
				intentFrom.putExtras(bundle);
				
				setResult(FORUM_LABEL, intentFrom);
				finish();
			}else{
				finish();
			}
		}
	};
	
	/**
	 * Stays null until labels load, which is the case the confirm button checks for.
	 */
	private boolean[] isChoice;
}
