/*
 * Shows one coupon's details, fetched from the server by the id passed in the launching intent,
 * and lets a logged-in user claim it. onCreate reads the id, and initViews binds the views and
 * then calls getCouponInfo. On success that request stores the parsed coupon in info and calls
 * showData, which styles the card by coupon type. The claim button checks login and the static
 * flag CouponActivity.canGetCoupon before getCoupon posts a claim for one coupon. Both network
 * paths show a progress dialog first and dismiss it on every outcome.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.CouponDialog;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mycount.SettingPersonMessageActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/** 优惠券详情*/
@SuppressWarnings("deprecation")
public class CouponDetailActivity extends BaseActivity {
	/**
	 * Bullet prefix put before the validity, scope and description text.
	 */
	private final String dot = "· "; 
	private ImageView ivBack,ivIcon,ivCoupon;
	private TextView tvTypeName,tvRMB,tvMoney,tvDiscount,tvTime,tvUseScope,tvUseTime,tvContent,tvName;
	private Button btnGet;
	private LinearLayout llTop,llBottom;
	
	private Context mContext;
	/**
	 * Stays empty when the activity starts without extras, and is then sent as an empty id in both
	 * the detail request and the claim.
	 */
	private String couponId = "";
	/**
	 * Starts as an empty entity, so the claim button's null check passes even before the detail
	 * request returns. It is replaced by the parsed server object on success.
	 */
	private CouponInfo info = new CouponInfo();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_detail);
        mContext   = this;
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
			// The launching screen must put the id as a String under ExtraNames.COUPON_ID.
			couponId = bundle.getString(ExtraNames.COUPON_ID);
		}
        initViews();
    }

    private void initViews() {
    	ivBack = (ImageView) findViewById(R.id.iv_back);
    	ivIcon = (ImageView) findViewById(R.id.iv_icon);
    	tvTypeName = (TextView) findViewById(R.id.tv_type_name);
    	ivCoupon = (ImageView) findViewById(R.id.iv_coupon);
    	tvRMB = (TextView) findViewById(R.id.tv_cash_icon);
    	tvMoney = (TextView) findViewById(R.id.tv_money);
    	tvDiscount = (TextView) findViewById(R.id.tv_dis_icon);
    	tvTime = (TextView) findViewById(R.id.tv_time);
    	tvUseTime = (TextView) findViewById(R.id.tv_use_time);
    	btnGet = (Button) findViewById(R.id.btn_get);
    	tvUseScope = (TextView) findViewById(R.id.tv_scope);
    	tvContent = (TextView) findViewById(R.id.tv_content);
    	llTop = (LinearLayout) findViewById(R.id.ll_top);
    	llBottom = (LinearLayout) findViewById(R.id.ll_bottom);
    	tvName = (TextView) findViewById(R.id.tv_name);
    	ivBack.setOnClickListener(backListener);
    	btnGet.setOnClickListener(getListener);
    	
    	
        // The detail request starts only after every view is bound, because its callback writes
        // into them through showData.
        getCouponInfo();
    }
    
    /**优惠券详情*/
    private void getCouponInfo(){
    	/** 打开进度框 */
    	ProgressDialogUtil.showProgressDialog(mContext);
    	// Without a connection the dialog is closed and nothing more happens, so the card keeps
    	// its layout defaults and info stays empty.
    	if(HttpUtil.haveInternet(mContext)){
    		 
    		// The coupon id is appended straight onto the detail endpoint.
    		String url = ComonUrlConstant.GET_COUPON_DETAIL+couponId;
    		MainApplication.client.get(mContext, url, new JsonHttpResponseHandler(){

					@Override
					public void onSuccess(JSONObject jsonObj) {
						 super.onSuccess(jsonObj);
						 try {
							 
							 // Dismissed before parsing, so the dialog closes whether the response
							 // reports success or an error.
							 ProgressDialogUtil.dismissProgressDialog();
							 // The response carries "result", compared case-insensitively with
							 // ExtraNames.TRUE. The payload is in "objValue", and an error message
							 // is in "value" otherwise.
							 String success = jsonObj.getString("result");
							 /**判断是否请求成功*/
							 if(success.equalsIgnoreCase(ExtraNames.TRUE)){
								 /** 封装JSON数据 */
								 JSONObject obj = jsonObj.getJSONObject("objValue");
								 // Overwrites the initial empty entity, so later claim clicks see
								 // the server data.
								 info = JsonAnaUtils.jsonToObject(CouponInfo.class, obj);
								 showData();
								 
							 }else{
								 String errorMsg = jsonObj.getString("value");
								 LogUtil.showTost(errorMsg);
							 }
							 
						 } catch (JSONException e) {
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								// Any exception, including one thrown inside showData, ends with
								// the generic failure toast.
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
						// Network or HTTP failures also close the dialog before showing the
						// generic failure toast.
						ProgressDialogUtil.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
    		});
    		 
    	}else{
    		/** 关闭进度框 */
    		ProgressDialogUtil.dismissProgressDialog();
    		/** 无网络 */
    	} 
    }
    
    /**显示优惠券数据*/
	@SuppressWarnings("deprecation")
	protected void showData() {
    	if(info!=null){
    		// Type "1" styles a gift card with no amount. Type "2" styles a cash card showing the
    		// currency mark and the amount. Type "3" styles a discount card with the discount mark
    		// and the amount. Any other id keeps the layout's default styling, but the time, scope
    		// and description below are still filled.
    		if(info.getCouponTypeId().equals("1")){
    			
    			ivIcon.setImageResource(R.drawable.icon_coupon_gift_hl);
		    	tvTypeName.setText(info.getCouponTypeName());
		    	tvRMB.setVisibility(View.GONE);
		    	tvDiscount.setVisibility(View.GONE);
		    	llTop.setBackgroundResource(R.drawable.coupon_gift_top_bg);
		    	llBottom.setBackgroundResource(R.drawable.coupon_gift_bottom_bg);
		    	btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_gift_btn_txt));
		    	tvMoney.setText("");
		    	tvName.setText(info.getCouponName());
		    	
    		}else if(info.getCouponTypeId().equals("2")){
    			
    			ivIcon.setImageResource(R.drawable.icon_coupon_cash_hl);
		    	tvTypeName.setText(info.getCouponTypeName());
		    	tvRMB.setVisibility(View.VISIBLE);
		    	tvDiscount.setVisibility(View.GONE);
		    	llTop.setBackgroundResource(R.drawable.coupon_cash_top_bg);
		    	llBottom.setBackgroundResource(R.drawable.coupon_cash_bottom_bg);
		    	btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_cash_btn_txt));
		    	tvMoney.setText(info.getCouponMoney());
		    	tvName.setText(info.getCouponName());
		    	
    		}else if(info.getCouponTypeId().equals("3")){
    			
    			ivIcon.setImageResource(R.drawable.icon_coupon_dis_hl);
		    	tvTypeName.setText(info.getCouponTypeName());
		    	tvRMB.setVisibility(View.GONE);
		    	tvDiscount.setVisibility(View.VISIBLE);
		    	llTop.setBackgroundResource(R.drawable.coupon_dis_top_bg);
		    	llBottom.setBackgroundResource(R.drawable.coupon_dis_bottom_bg);
		    	btnGet.setTextColor(mContext.getResources().getColor(R.color.color_coupon_dis_btn_txt));
		    	tvMoney.setText(info.getCouponMoney());
		    	tvName.setText(info.getCouponName());
    		}
    		
    		 // Time type "1" shows a fixed range built from start and end timestamps, and "2"
    		 // shows a validity length in months. Other values leave both time fields untouched.
    		 if(!TextUtils.isEmpty(info.getCouponTimeType())){
     			if(info.getCouponTimeType().equals("1")){
     				String startTime = "";
     				String endTime = "";
     				if(!TextUtils.isEmpty(info.getCouponStartTime())){
     					// The converted timestamp is cut at its first space, keeping only the text
     					// before it.
     					startTime = HelpUtil.long2Date(info.getCouponStartTime());
     		    		startTime = startTime.substring(0, startTime.indexOf(" "));
     				}
     				
     				if(!TextUtils.isEmpty(info.getCouponEndTime())){
     					endTime = HelpUtil.long2Date(info.getCouponEndTime());
        	    		endTime = endTime.substring(0, endTime.indexOf(" "));
     				}
     				
     				
     	    		// A missing start or end leaves that side blank, so the range can read "--"
     	    		// followed by only the end date.
     	    		tvTime.setText(startTime+"--"+endTime);
     	    		tvUseTime.setText(dot+startTime+"至"+endTime);
     				
     			}else if(info.getCouponTimeType().equals("2")){
     				
     				// The same month count fills both the header field and the bulleted usage
     				// line.
     				tvTime.setText(info.getCouponValidTime()+"个月");
     	    		tvUseTime.setText(dot+info.getCouponValidTime()+"个月");
     			}
     		}
 		
    		StringBuffer scopeStr = new StringBuffer();
    		String scope = "";
    		 /** 优惠券使用范围*/
    		if(info.getCouponScopes()!=null && info.getCouponScopes().size()>0){
    			// Each scope description is followed by "、". With scopes A and B the buffer
    			// becomes "A、B、", and the cut below gives "A、B".
    			for(int i=0;i<info.getCouponScopes().size();i++){
    				scopeStr.append(info.getCouponScopes().get(i).getScopeDes());
        			scopeStr.append("、");
    			}
    			scope = scopeStr.toString().trim();
    			// Dropping the last character removes the trailing separator.
    			scope = scope.substring(0, scope.length()-1);
    		}
    		
    		// With no scopes, only the bullet is shown.
    		tvUseScope.setText(dot+scope);
    		tvContent.setText(dot+info.getCouponDescribe());

    	}
	}

    /**返回*/
    View.OnClickListener backListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			CouponDetailActivity.this.finish();
		}
	};
	
	View.OnClickListener getListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			/**判断是否已登录*/
			if(PageUtil.isLogined(mContext)){
				if(info!=null){
					// canGetCoupon is shared static state read from CouponActivity. When it is
					// false, a dialog asks the user to complete their personal information instead
					// of claiming.
					if(CouponActivity.canGetCoupon==true){
						getCoupon();
					}else{
						String valueMsg = mContext.getResources().getString(R.string.str_coupon_finish_userinfo);
		    			CouponDialog dialog = new CouponDialog(CouponDetailActivity.this,valueMsg, new CouponDialog.OnCustomDialogListener() {
							
							@Override
							public void back() {
								// Confirming the dialog opens the personal-information settings
								// and closes this detail screen.
								Intent intent = new Intent(mContext,SettingPersonMessageActivity.class);
								mContext.startActivity(intent);
								CouponDetailActivity.this.finish();
							}
						});
		    			dialog.show();
					}
				}
			}else{
				// When not logged in, the login screen opens for a result with "from" set to
				// "main".
				Intent intent = new Intent(mContext,LoginActivity.class);
				intent.putExtra("from", "main");
				startActivityForResult(intent, 106);
			}
		}
	};
	
	/**领取优惠券*/
	private void getCoupon(){
		/** 打开进度框 */
		ProgressDialogUtil.showProgressDialog(mContext);
		if(HttpUtil.haveInternet(mContext)){
			String url = ComonUrlConstant.POST_RECEIVE_COUPON;
			// The claim body holds the coupon id and a fixed quantity of "1". It is sent as UTF-8
			// with the JSON content-type header.
			JSONObject json = new JSONObject();
			try {
				json.put("couponId", couponId);
				json.put("num", "1");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If encoding fails, the entity stays null and is passed to post as it is.
			StringEntity entity = null;
			try {
				entity = new StringEntity(json.toString(),ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
			
				e1.printStackTrace();
			} 
			
			MainApplication.client.post(mContext, url, entity,  ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler(){

				@Override
				public void onSuccess(JSONObject jsonObj) {
					 super.onSuccess(jsonObj);
					 try {
						 
						 ProgressDialogUtil.dismissProgressDialog();
						 // The server's "value" message is shown whatever the result flag says.
						 // The dialog callback is empty, so closing the dialog leaves this screen
						 // open.
						 String valueMsg = jsonObj.getString("value");
						 /** 显示返回信息 */
						 CouponDialog dialog = new CouponDialog(CouponDetailActivity.this, valueMsg, new CouponDialog.OnCustomDialogListener() {
							
							@Override
							public void back() {
								
							}
						});
						dialog.show();

						 
					 } catch (JSONException e) {
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						} 	catch (Exception e) {
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						} 

				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					// A failed claim request closes the dialog and shows the generic failure
					// toast.
					LogUtil.showFailureTost();
				}
			});
		}else{
			/** 关闭进度框 */
			ProgressDialogUtil.dismissProgressDialog();
			/** 无网络 */
		}
	}
}
