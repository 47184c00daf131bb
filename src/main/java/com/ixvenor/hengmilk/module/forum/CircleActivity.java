/*
 * Shows every circle type fetched from the server in a grid and lets the user toggle them on and
 * off, then saves the chosen ids and opens FragmentMainActivity. The boolean array isChoice runs
 * parallel to circleList and is shared with the adapter, so a toggle in the click listener shows
 * up after notifyDataSetChanged. canIn tracks whether at least one circle is selected and gates
 * both the save request and the extra sent back. A previous selection passed in the intent
 * pre-marks matching circles and decides between the add and the update endpoint.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.CircleAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.modle.entity.CircleInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 筛选圈子
 */
public class CircleActivity extends BaseActivity{

	private GrapeGridview gvContent;
	private CircleAdapter adapter;
	/**
	 * isChoiceList holds the circles chosen earlier, as passed in the intent; it stays null when
	 * no bundle arrives, and selectCricle then uses the add endpoint.
	 */
	private List<CircleInfo> circleList, isChoiceList;

	/**
	 * Index i here refers to circleList index i; the array stays null until showData runs after a
	 * successful fetch.
	 */
	private boolean[] isChoice;
	private Context mContext;

	private TextView tvIn;
	private boolean canIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_circle);

		mContext=this;
		Bundle bundle=getIntent().getExtras();
		if (bundle!=null){
			// Unchecked cast: the extra is assumed to be a serialized List of CircleInfo.
			isChoiceList=(List<CircleInfo>) bundle.getSerializable(ExtraNames.FORUM_HAS_CIRCLE);
		}

		initViews();
		
	}

	private void initViews(){
		gvContent=(GrapeGridview)findViewById(R.id.gv_content);
		tvIn=(TextView)findViewById(R.id.tv_in);
		tvIn.setOnClickListener(inListener);

		// The fetch is asynchronous, so the item listener below is attached before any data
		// arrives; clicks can only happen once showData has set the adapter and built isChoice.
		getAllCircle();
		
		gvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (isChoice[position]){
					isChoice[position]=false;
				} else {
					isChoice[position]=true;
				}

				adapter.notifyDataSetChanged();

				// Scans the whole array after each toggle, so deselecting the last selected circle
				// turns the button back off.
				boolean isSelect=false;
				for (int i=0;i<isChoice.length;i++){
					if (isChoice[i]){
						isSelect=true;
						break;
					}
				}

				if (isSelect){
					canIn=true;
					tvIn.setText("进入示例社区");
					tvIn.setBackgroundResource(R.color.color_login_gray);
				} else {
					canIn=false;
					tvIn.setText("请至少选中一个圈子");
					tvIn.setBackgroundResource(R.color.color_mall_product_detail_point_label);
				}
			}
		});
	}

	private void getAllCircle(){
		// The dialog is shown before the connectivity check, so the offline branch must dismiss it
		// too.
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url=ComonUrlConstant.GET_ALL_COMM_TYPES;
			MainApplication.client.get(mContext, url,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						// The server reports success in "result"; on failure the text in "value"
						// is shown as a toast.
						String success=jsonObj.getString("result");
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							JSONArray tabArr=jsonObj.getJSONArray("objValue");
							if (tabArr!=null){
								circleList= JsonAnaUtils.jsonToList(CircleInfo.class, tabArr);
							}
							// Called after any successful response; showData itself returns early
							// when the list is null or empty.
							showData();
						} else {
							String errorMsg=jsonObj.getString("value");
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
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private void showData(){
		if (circleList==null||circleList.size()<=0){
			return;
		}
		// A non-empty earlier selection enables the button straight away, since those circles are
		// pre-marked below.
		if (isChoiceList!=null&&isChoiceList.size()>0){
			canIn=true;
			tvIn.setText("进入示例社区");
			tvIn.setBackgroundResource(R.color.color_login_gray);
		}
		
		int i,j;
		isChoice=new boolean[circleList.size()];
		for (i=0;i<circleList.size();i++){
			isChoice[i]=false;
		}
		
		// Matches by communityTypeId; for example, server ids [a, b, c] with earlier selection [c]
		// give isChoice [false, false, true].
		if (isChoiceList!=null&&isChoiceList.size()>0){
			for (i=0;i<circleList.size();i++){
				for (j=0;j<isChoiceList.size();j++){
					if(circleList.get(i).getCommunityTypeId().equals(isChoiceList.get(j).getCommunityTypeId())){
						isChoice[i]=true;
					}
				}
			}
		}
		
		// The adapter gets the same array instance, so later toggles change what it draws without
		// a new adapter.
		adapter=new CircleAdapter(this, circleList, isChoice);
		gvContent.setAdapter(adapter);
	}

	//============================================按钮点击================================================
	View.OnClickListener inListener=new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// With nothing selected, clicks are ignored and no request is sent.
			if (canIn){
				selectCricle();
			}
		}
	};

	private void selectCricle(){
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			// Builds "id,id," in grid order, and the trailing comma is cut below; for example,
			// selected ids 3 and 7 give "3,7," and then "3,7".
			StringBuffer tempBuffer=new StringBuffer();
			if (isChoice!=null){
				for (int i=0;i<isChoice.length;i++){
					if (isChoice[i]){
						tempBuffer.append(circleList.get(i).getCommunityTypeId());
						tempBuffer.append(",");
					}
				}
			}
			String choiceStr=tempBuffer.toString().trim();
			// An empty buffer is left as it is, so the URL then ends with "communityTypeIds=".
			if (!TextUtils.isEmpty(choiceStr)&&choiceStr.length()>0){
				choiceStr=choiceStr.substring(0,choiceStr.length()-1);
			}
			// Uses the update endpoint when an earlier selection was passed in, and the add
			// endpoint otherwise.
			String url = ComonUrlConstant.POST_UPDATE_COMM_TYPES + "communityTypeIds=" + choiceStr;
			if(isChoiceList == null) {
				url = ComonUrlConstant.POST_ADD_COMM_TYPES + "communityTypeIds=" + choiceStr;
			}

			// The ids travel in the query string of a GET request, even on these POST-named URLs.
			MainApplication.client.get(mContext, url,new JsonHttpResponseHandler(){
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success=jsonObj.getString("result");
						if(success.equalsIgnoreCase(ExtraNames.TRUE)){
							// canIn is checked again here, so navigation only follows when a
							// selection still holds.
							if (canIn){
								Intent intent=new Intent();
								intent.setClass(CircleActivity.this,FragmentMainActivity.class);
								intent.putExtra(ExtraNames.CIRCLE_EXTRA, 1);
								startActivity(intent);
								finish();
							}
						} else {
							String errorMsg=jsonObj.getString("value");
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
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	//=============================================返回事件=================================================
	@Override
	public void onBackPressed(){
		// Back always returns to FragmentMainActivity, passing 1 when a selection exists and -1
		// when none does.
		if (canIn){
			Intent intent=new Intent();
			intent.setClass(CircleActivity.this,FragmentMainActivity.class);
			intent.putExtra(ExtraNames.CIRCLE_EXTRA, 1);
			startActivity(intent);
			finish();
		} else {
			Intent intent=new Intent();
			intent.setClass(CircleActivity.this,FragmentMainActivity.class);
			intent.putExtra(ExtraNames.CIRCLE_EXTRA, -1);
			startActivity(intent);
			finish();
		}
	}
}
