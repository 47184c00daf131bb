/*
 * Shows the customer-support contact and lets the user dial it. onCreate binds the views and the
 * dial listener, then requests the support info. On a TRUE result, objValue is mapped into info
 * and bindData2Views copies the name and phone into the labels. The dial tap reads the number back
 * from the phone label, so it uses whatever the server sent, or the layout's text until then.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.CustomerSupportInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerServiceActivity extends BaseActivity{
	
	private TextView tvName,tvTel;
	private LinearLayout llTel;
	private CustomerSupportInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_service);
		initViews();
		initData();
	}

	private void initViews() {
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTel = (TextView) findViewById(R.id.tv_tel);
		llTel = (LinearLayout) findViewById(R.id.ll_tel);
		
		llTel.setOnClickListener(new View.OnClickListener() {   //点击拨打电话
			
			@Override
			public void onClick(View v) {
				String number = tvTel.getText().toString().trim();
				// A blank or whitespace-only label makes the tap do nothing. ACTION_DIAL opens the
				// dialer with the number filled in and leaves placing the call to the user;
				// FLAG_ACTIVITY_NEW_TASK starts it in its own task.
				if(!TextUtils.isEmpty(number)){
					Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));      
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);    
				}
			}
		});
	}

	private void initData() {   //获取数据
		String url = ComonUrlConstant.CUSTOMER_SUPPORT;
		MainApplication.client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj
							.getString("result");
					// Only TRUE and FALSE results are handled, both compared ignoring case; any
					// other result value leaves the screen unchanged.
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						info = JsonAnaUtils.jsonToObject(CustomerSupportInfo.class, jsonObj.getJSONObject("objValue"));
						bindData2Views();
					} else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj
								.getString("value");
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
	}

	private void bindData2Views() {
		// Each label keeps its current text when the server value is null or empty, so a partial
		// response updates only the fields it includes.
		if(info!=null){
			if(!TextUtils.isEmpty(info.getCustomerSupportName())){
				tvName.setText(info.getCustomerSupportName());
			}
			if(!TextUtils.isEmpty(info.getCustomerSupportPhone())){
				tvTel.setText(info.getCustomerSupportPhone());
			}
		}
	}

}
