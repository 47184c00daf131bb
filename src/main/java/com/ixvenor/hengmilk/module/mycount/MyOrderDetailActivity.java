/*
 * Shows the detail of one points-exchange order and lets the user act on it according to its
 * status. onCreate takes an OrderDetailInfo from the launching intent and binds the views.
 * showDetailData then fills them and records the order's status and trade id in param and id. A
 * tap on the action button runs exchange, which picks a cancel, confirm-receipt or delete endpoint
 * from param, posts the order's trade type and code, and closes the screen once the server reports
 * success. initData and showData form a second path that fetches an AddressDetailInfo by orderNum,
 * renders it the same way and also sets param and id.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.AddressDetailInfo;
import com.ixvenor.hengmilk.modle.entity.OrderDetailInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的订单详情
 */
public class MyOrderDetailActivity extends BaseActivity {
	
	
	/**
	 * View references are bound once in initViews and read by both render methods; they stay null
	 * until onCreate has run initViews.
	 */
	private RelativeLayout rlBack;
	private TextView tvTitle;
	private TextView tvAddName;
	private TextView tvAddTel;
	private TextView tvAddAddress;
	private ImageView ivPic; 
	private TextView tvProName;
	private TextView tvProPoint;
	private TextView tvNum;
	private TextView tvExchangePoint;
	private Button btnExchange;

	private TextView tvLogisticsName;
	private TextView tvLogisticsNumber;
	private TextView tvIndentPcode;
	private TextView tvSendTime;
	private LinearLayout llContent;
	private LinearLayout llNoData;
	
	/**
	 * Kept so the progress dialog, the connectivity check and the HTTP client can be given a
	 * Context from inside the anonymous response handlers.
	 */
	private Context mContext;
	
	/**
	 * Starts as an empty object so showData's null check passes; initData replaces it with the
	 * parsed server response.
	 */
	private AddressDetailInfo detailInfo = new AddressDetailInfo();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_info);
		mContext = this;
		// The order arrives as a Serializable extra; with no extras info stays null and
		// showDetailData shows the no-data layout instead.
		Bundle bundle = getIntent().getExtras();
	    if(bundle != null){
	    	info = (OrderDetailInfo)bundle.getSerializable(ExtraNames.ORDER_DETAIL);
	    }
		// Views must be bound before showDetailData writes into them.
		initViews();
		showDetailData();
	}

	private void initViews() {
		rlBack = (RelativeLayout) findViewById(R.id.layout_back);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvAddName = (TextView) findViewById(R.id.tv_name);
		tvAddTel = (TextView) findViewById(R.id.tv_telephone);
		tvAddAddress = (TextView) findViewById(R.id.tv_address);
		ivPic = (ImageView) findViewById(R.id.product_imageview);
		tvProName = (TextView) findViewById(R.id.product_name);
		tvProPoint = (TextView) findViewById(R.id.product_price);
		tvNum = (TextView) findViewById(R.id.product_num_tv);
		tvExchangePoint = (TextView) findViewById(R.id.tv_exchange_point);
		btnExchange = (Button) findViewById(R.id.sure_exchange_btn);
		llContent = (LinearLayout) findViewById(R.id.content_layout);
		llNoData = (LinearLayout) findViewById(R.id.ll_no_data);

		tvLogisticsName = (TextView) findViewById(R.id.tv_logisticsname);
		tvLogisticsNumber = (TextView) findViewById(R.id.tv_logisticsnumber);
		tvIndentPcode = (TextView) findViewById(R.id.tv_indentpcodes);
		tvSendTime = (TextView) findViewById(R.id.tv_send_time);
		
		
		// Both listeners are field initializers, so they already exist when the views are bound
		// here.
		rlBack.setOnClickListener(backListener);
		btnExchange.setOnClickListener(exchangeListener);
	}

	/**
	 * Appended to the detail endpoint in initData.
	 */
	private String orderNum;
	/**
	 * Order status last rendered by showDetailData or showData; the render methods use it to pick
	 * title, button label and logistics rows, and exchange compares it with the three ExtraNames
	 * status constants to choose the endpoint.
	 */
	private String param;
	/**
	 * Trade or indent id of the rendered order, appended to the cancel and delete endpoints.
	 */
	private String id;

	/**
	 * Set in onCreate from the intent extra; exchange reads its trade type and code for the
	 * request body.
	 */
	OrderDetailInfo info = null;
	private void showDetailData(){
		// Closes any progress dialog still showing before the views are filled.
		ProgressDialogUtil.dismissProgressDialog();
		if (info!=null) {
			llContent.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			tvAddName.setText("收件人："+info.getReceiverName());
			tvAddTel.setText(info.getReceiverMobile());
			tvAddAddress.setText(info.getReceiverAddress());
			// Only the first entry of the order's line list is rendered; image, title, unit points
			// and count all come from index 0.
			MainApplication.imageLoader.displayImage(info.getOrderInfoViews().get(0).getItemThumbnails(), ivPic, MainApplication.options);
			tvProName.setText(info.getOrderInfoViews().get(0).getOrderTitle());
			tvProPoint.setText("兑换积分：" +info.getOrderInfoViews().get(0).getItemPrice()+"");
			tvNum.setText("X"+info.getOrderInfoViews().get(0).getNum()+"");
			// Total points are unit price times count, e.g. a price of 50 and a count of 3 display
			// 兑换积分：150.
			tvExchangePoint.setText("兑换积分："+Integer.valueOf(info.getOrderInfoViews().get(0).getItemPrice()) * Integer.valueOf(info.getOrderInfoViews().get(0).getNum()));
			param = info.getTradeStatus();
			id = info.getTradeId();
			// Each status sets its own title and button label. Unshipped orders hide the button,
			// so exchange is not reached from the button for them, while shipped and completed
			// orders show it. A status matching none of the three keeps the layout's default title
			// and button.
			if (ExtraNames.ORDER_NO_SEND.equals(param)) {
				btnExchange.setText("取消订单");
				tvTitle.setText("未发货订单");
				btnExchange.setVisibility(View.GONE);
			} else if (ExtraNames.ORDER_IS_SEND.equals(param)) {
				btnExchange.setText("确认收货");
				tvTitle.setText("已发货订单");
				btnExchange.setVisibility(View.VISIBLE);
			} else if (ExtraNames.ORDER_IS_DONE.equals(param)) {
				btnExchange.setText("删除订单记录");
				tvTitle.setText("已完成订单");
				btnExchange.setVisibility(View.VISIBLE);
			}
			// 未发货订单没有物流信息
			if (ExtraNames.ORDER_NO_SEND.equals(param)) {
			} else if (ExtraNames.ORDER_IS_SEND.equals(param) ) {
				
				// Shipped and completed orders show the same three logistics rows, with the
				// consignment time formatted by HelpUtil.long2Date, and hide the code row;
				// unshipped orders leave all four rows as the layout defines them.
				tvLogisticsName.setText("物流公司：" + info.getLogisticsCompany());
				tvLogisticsNumber.setText("物流单号：" + info.getLogisticsNumber());
				tvSendTime.setText("发货时间：" +HelpUtil.long2Date(info.getConsignTime()));

				tvLogisticsName.setVisibility(View.VISIBLE);
				tvLogisticsNumber.setVisibility(View.VISIBLE);
				tvSendTime.setVisibility(View.VISIBLE);
				tvIndentPcode.setVisibility(View.GONE);
			} else if (ExtraNames.ORDER_IS_DONE.equals(param)) {
				tvLogisticsName.setText("物流公司：" + info.getLogisticsCompany());
				tvLogisticsNumber.setText("物流单号：" + info.getLogisticsNumber());
				tvSendTime.setText("发货时间：" +HelpUtil.long2Date(info.getConsignTime()));
				
				tvLogisticsName.setVisibility(View.VISIBLE);
				tvLogisticsNumber.setVisibility(View.VISIBLE);
				tvSendTime.setVisibility(View.VISIBLE);
				tvIndentPcode.setVisibility(View.GONE);
			}
		} else {
			// No order was passed in, so the detail content is hidden and the empty-state layout
			// is shown.
			llContent.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
	
	
	}
	/**
	 * Fetches the order detail by orderNum while a progress dialog is shown; without a connection
	 * the dialog is simply closed and nothing is requested.
	 */
	private void initData() {
		
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {

			String url = ComonUrlConstant.ORDER_DETAIL + orderNum;
			MainApplication.client.post(url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						// The reply carries a result flag, compared case-insensitively to
						// ExtraNames.TRUE, a payload under objValue and an error message under
						// value.
						String success = jsonObj.getString("result");
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							// A missing objValue makes getJSONObject throw, which lands in the
							// JSONException branch that closes the dialog and shows the generic
							// failure toast, so showData runs only after the payload was read.
							detailInfo = JsonAnaUtils.jsonToObject(AddressDetailInfo.class,
									jsonObj.getJSONObject("objValue"));
							showData();
						} else {
							ProgressDialogUtil.dismissProgressDialog();
							String errorMsg = jsonObj.getString("value");
							LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					} catch (Exception e) {
						e.printStackTrace();
						LogUtil.showFailureTost();
					}
				}

				@Override
				public void onFailure(Throwable throwable, String errorMsg) {
					// Transport errors close the dialog and show the same generic failure toast.
					super.onFailure(throwable, errorMsg);
					ProgressDialogUtil.dismissProgressDialog();
					LogUtil.showFailureTost();
				}
			});
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}
	/**
	 * Renders the fetched AddressDetailInfo the same way as showDetailData, reading its
	 * indent-named fields, and sets param and id so exchange can act on this order.
	 */
	private void showData() {
		ProgressDialogUtil.dismissProgressDialog();
		if (detailInfo!=null) {
			llContent.setVisibility(View.VISIBLE);
			llNoData.setVisibility(View.GONE);
			tvAddName.setText("收件人："+detailInfo.getIndentUserName());
			tvAddTel.setText(detailInfo.getIndentUserMobile());
			tvAddAddress.setText(detailInfo.getIndentUserAddress());
			MainApplication.imageLoader.displayImage(detailInfo.getIndentThumbnails(), ivPic, MainApplication.options);
			tvProName.setText(detailInfo.getIndentPname());
			tvProPoint.setText("兑换积分：" + detailInfo.getIndentPoints());
			tvNum.setText("X"+detailInfo.getIndentPnums());
			// Same total as in showDetailData: points times count, e.g. 20 and 2 give 40.
			tvExchangePoint.setText("兑换积分："+Integer.valueOf(detailInfo.getIndentPoints())*Integer.valueOf(detailInfo.getIndentPnums()));
			param = detailInfo.getIndentState();
			id = detailInfo.getIndentId();
			 
			if (ExtraNames.ORDER_NO_SEND.equals(param)) {
				btnExchange.setText("取消订单");
				tvTitle.setText("未发货订单");
				btnExchange.setVisibility(View.GONE);
			} else if (ExtraNames.ORDER_IS_SEND.equals(param)) {
				btnExchange.setText("确认收货");
				tvTitle.setText("已发货订单");
				btnExchange.setVisibility(View.VISIBLE);
			} else if (ExtraNames.ORDER_IS_DONE.equals(param)) {
				btnExchange.setText("删除订单记录");
				tvTitle.setText("已完成订单");
				btnExchange.setVisibility(View.VISIBLE);
			}
			// 实物商品("0")显示物流信息，虚拟商品("1")显示串码
			if (ExtraNames.ORDER_NO_SEND.equals(param)) {
			} else if (ExtraNames.ORDER_IS_SEND.equals(param) ) {
				// Property values other than "0" and "1" leave all four rows untouched.
				if (detailInfo.getIndentPproperty().equals("0")) {
					tvLogisticsName.setText("物流公司：" + detailInfo.getLogisticsName());
					tvLogisticsNumber.setText("物流单号：" + detailInfo.getIndentSendNumber());
					tvSendTime.setText("发货时间：" +HelpUtil.long2Date(detailInfo.getSendTime()));
					
					tvLogisticsName.setVisibility(View.VISIBLE);
					tvLogisticsNumber.setVisibility(View.VISIBLE);
					tvSendTime.setVisibility(View.VISIBLE);
					tvIndentPcode.setVisibility(View.GONE);
				} else if (detailInfo.getIndentPproperty().equals("1")) {
					tvIndentPcode.setText("虚拟商品串码："+detailInfo.getIndentPcodes());
					
					tvLogisticsName.setVisibility(View.GONE);
					tvLogisticsNumber.setVisibility(View.GONE);
					tvSendTime.setVisibility(View.GONE);
					tvIndentPcode.setVisibility(View.VISIBLE);
				}
				
			} else if (ExtraNames.ORDER_IS_DONE.equals(param)) {
				
				if (detailInfo.getIndentPproperty().equals("0")) {
					tvLogisticsName.setText("物流公司：" + detailInfo.getLogisticsName());
					tvLogisticsNumber.setText("物流单号：" + detailInfo.getIndentSendNumber());
					tvSendTime.setText("发货时间：" +HelpUtil.long2Date(detailInfo.getSendTime()));
			
					tvLogisticsName.setVisibility(View.VISIBLE);
					tvLogisticsNumber.setVisibility(View.VISIBLE);
					tvSendTime.setVisibility(View.VISIBLE);
					tvIndentPcode.setVisibility(View.GONE);
				} else if (detailInfo.getIndentPproperty().equals("1")) {
					tvIndentPcode.setText("虚拟商品串码："+detailInfo.getIndentPcodes());
					
					tvLogisticsName.setVisibility(View.GONE);
					tvLogisticsNumber.setVisibility(View.GONE);
					tvSendTime.setVisibility(View.GONE);
					tvIndentPcode.setVisibility(View.VISIBLE);
				}
			} 
		} else {
			llContent.setVisibility(View.GONE);
			llNoData.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Forwards taps on the action button to exchange.
	 */
	View.OnClickListener exchangeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			exchange();

		}
	};
	
	/**
	 * Sends the status-dependent action for the current order and closes the screen on success.
	 */
	private void exchange(){
		ProgressDialogUtil.showProgressDialog(mContext);
		// If param matches none of the three statuses, the url stays empty.
		String url = "";
		if (HttpUtil.haveInternet(mContext)) {

			// Cancel and delete append id to their endpoints, while confirm-receipt uses the bare
			// endpoint and identifies the order only through the JSON body.
			if (ExtraNames.ORDER_NO_SEND.equals(param)) {
				url = ComonUrlConstant.CANCEL_ORDER + id;
			} else if (ExtraNames.ORDER_IS_SEND.equals(param)) {
				url = ComonUrlConstant.CONFIRM_GOODS;
			} else if (ExtraNames.ORDER_IS_DONE.equals(param)) {
				url = ComonUrlConstant.DELETE_ORDER + id;
			}
			// The same body of tradeType and tradeCode from info is sent for every action; a
			// JSONException while filling it is only logged, so the body is sent partly filled.
			JSONObject json = new JSONObject();
	
			try {
				json.put("tradeType",info.getTradeType());
				json.put("tradeCode", info.getTradeCode());
				
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			StringEntity entity = null;
			try {
				// Encoded with ExtraNames.UTF_CODE and posted with the JSON content type from
				// ExtraNames.HTTP_HEAD_JSON_TYPE.
				entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}
			MainApplication.client.post(mContext, url, entity,ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						String success = jsonObj.getString("result");
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							ProgressDialogUtil.dismissProgressDialog();
							// On success the activity closes instead of redrawing, so the changed
							// status is not shown on this screen.
							finish();
						} else {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
						}
					} catch (JSONException e) {
						ProgressDialogUtil.dismissProgressDialog();
						e.printStackTrace();
						LogUtil.showFailureTost();
					} catch (Exception e) {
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
			// Without a connection the dialog is closed and no request or message follows.
			ProgressDialogUtil.dismissProgressDialog();
		}

	
	
	}
	
	/**
	 * The back area closes the activity without sending any request.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();

		}
	};
	
};
