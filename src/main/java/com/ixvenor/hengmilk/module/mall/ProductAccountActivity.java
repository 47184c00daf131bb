/*
 * Runs the screen that exchanges one product for points: it shows the product passed in the
 * starting Intent, loads the user's shipping addresses, lets the user change the quantity, and
 * posts an order. onCreate fills the views from the product and then starts the address fetch. The
 * network callbacks and the picker results write into shared fields: addressInfo, buyNum, point,
 * isNull and isClick. The click listeners read those fields, and also read text back from the
 * views, to decide what to send. Each request shows a progress dialog first, and every success,
 * error or failure path dismisses it.
 */
package com.ixvenor.hengmilk.module.mall;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.ExchangeSuccessDialog;
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.mycount.AddAddressActivity;
import com.ixvenor.hengmilk.module.mycount.MyAddressList;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductAccountActivity extends BaseActivity {

	public static final int REQUEST_CODE = 100;

	/** 返回按钮. */
	private RelativeLayout rlBack;
	/** 收货人. */
	private TextView tvName;
	/** 收货人电话. */
	private TextView tvTel;
	/** 收货人地址. */
	private TextView tvAddress;
	/** 有地址时显示 地址部分. */
	private RelativeLayout rlAddress;
	/** 选择地址. */
	private RelativeLayout rlSelectAddress;
	/** 商品图片. */
	private ImageView ivProduct;
	/** 商品名称. */
	private TextView tvProductName;
	/** 商品积分. */
	private TextView tvProductPoint;
	/** 剩余商品数量. */
	private TextView tvNum;
	/** 减少按钮. */
	private Button btnMin;
	/** 增加按钮. */
	private Button btnMax;
	/** 购买数量. */
	private TextView tvBuyBum;
	/** 兑换按钮. */
	private Button btnExchange;
	/** 共计购买商品件数. */
	private TextView tvTotalProductNum;
	/** 共计购买商品积分. */
	private TextView tvTotalPoint;
	/** 兑换积分. */
	private TextView tvExchangePoint;
	private Button btnAddAddress;

	protected ImageLoader imageLoader;
	private DisplayImageOptions options;
	private Context mContext;
	private List<AddressInfo> addressList = null;
	private AddressInfo addressInfo = null;
	private int buyNum = 1;
	private ProductInfo productInfo = null;
	/**
	 * Stays true until onActivityResult receives an added or picked address; addressListener uses
	 * it to choose which address to hand to the picker.
	 */
	private boolean isNull = true;
	/**
	 * Points for one unit, parsed in initViews; it is multiplied by buyNum for every total shown.
	 */
	private int point;
	/**
	 * Set to true only after the server accepts an order, so further taps on the exchange button
	 * send nothing.
	 */
	private boolean isClick = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_product_account);
		mContext = this;
		productInfo = (ProductInfo) this.getIntent().getSerializableExtra(ExtraNames.PRODUCT_KEY);
		addressList = new ArrayList<AddressInfo>();
		addressInfo = new AddressInfo();

		imageLoader = ImageLoader.getInstance();
		// Shows a stub image while loading, caches in memory and on disk, decodes as RGB_565 to
		// use less memory, and fades images in over 1000 ms.
		options = new DisplayImageOptions.Builder().resetViewBeforeLoading()
				.showStubImage(R.drawable.default_pic).cacheInMemory().cacheOnDisc()
				.bitmapConfig(Bitmap.Config.RGB_565)// 设置最低的彩色配置
				.displayer(new FadeInBitmapDisplayer(1000)).build();

		// 初始化imageLoader 参数
		ImageLoaderConfiguration imageconfig = ImageLoaderConfiguration
				.createDefault(mContext);
		// Initialises the shared ImageLoader singleton, and this runs on every onCreate; initViews
		// needs it ready because it calls displayImage straight away.
		imageLoader.init(imageconfig);
		initViews();
		// Called after initViews because showAddress writes into the views that initViews looks
		// up.
		getAddress();
	}

	/**
	 * 初始化界面.
	 */
	private void initViews() {
		rlBack = (RelativeLayout) findViewById(R.id.layout_back);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTel = (TextView) findViewById(R.id.tv_telephone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		rlSelectAddress = (RelativeLayout) findViewById(R.id.iv_address);
		ivProduct = (ImageView) findViewById(R.id.iv_product);
		tvProductName = (TextView) findViewById(R.id.tv_product_name);
		tvProductPoint = (TextView) findViewById(R.id.tv_point);
		tvNum = (TextView) findViewById(R.id.tv_num);
		tvBuyBum = (TextView) findViewById(R.id.tv_buy_num);
		tvExchangePoint = (TextView) findViewById(R.id.tv_exchange_point);
		btnMin = (Button) findViewById(R.id.btn_min);
		btnMax = (Button) findViewById(R.id.btn_max);
		btnExchange = (Button) findViewById(R.id.btn_exchange);
		tvTotalProductNum = (TextView) findViewById(R.id.tv_total_product_num);
		tvTotalPoint = (TextView) findViewById(R.id.tv_total_point);
		btnAddAddress = (Button) findViewById(R.id.btn_add_address);

		// Fills the product views from the ProductInfo passed in the Intent; if that extra is
		// missing, productInfo is null and this line throws.
		imageLoader.displayImage(productInfo.getProductThumbnails(), ivProduct, options);
		tvProductName.setText(productInfo.getProductName());
		tvProductPoint.setText(productInfo.getProductPoints());
		tvNum.setText(mContext.getResources().getString(R.string.form_shengyu,
				Integer.valueOf(productInfo.getProductNumber())));
		// Reads the unit price back from the text just set, so getProductPoints must hold a plain
		// integer or parseInt throws NumberFormatException. For example, "20" gives point 20, and
		// with buyNum 1 both totals show 20.
		point = Integer.parseInt(tvProductPoint.getText().toString().trim());
		tvBuyBum.setText("" + buyNum);
		tvTotalProductNum.setText(mContext.getResources().getString(R.string.str_total_product_num, buyNum));
		tvTotalPoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));
		tvExchangePoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));

		rlBack.setOnClickListener(backListener);
		rlAddress.setOnClickListener(addressListener);
		rlSelectAddress.setOnClickListener(addressListener);
		btnMin.setOnClickListener(minListener);
		btnMax.setOnClickListener(maxListener);
		btnExchange.setOnClickListener(exchangeListener);
		btnAddAddress.setOnClickListener(addAddressListener);
	}

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ProductAccountActivity.this.finish();
		}
	};

	/**
	 * 检查网络后获取收货地址.
	 */
	private void getAddress() {
		// Shows the dialog before checking the network. Without a connection it is dismissed at
		// once and no addresses are loaded, so the address views keep their layout state.
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext))
			getAddressData();
		else
			ProgressDialogUtil.dismissProgressDialog();
	}
	
	/**
	 * Appends the logged-in user's smaccount to the points URL and sends a GET. When "code"
	 * matches HTTP_SUCCESS, it writes data.tradePoints into tvExchangePoint, replacing the total
	 * computed from buyNum.
	 */
	private void getMyPoints() {
		String url = ComonUrlConstant.FIND_MEMBER_POINT
				+ PageUtil.getUserinfo(mContext).smaccount;

		MainApplication.client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);

				try {
					String success = jsonObj.getString("code");
					if (success.equalsIgnoreCase(ExtraNames.HTTP_SUCCESS)) {
						tvExchangePoint.setText("兑换积分：" + jsonObj.getJSONObject("data").getString("tradePoints"));
					} else {
						jsonObj.getString("message");
						LogUtil.showTost("获取积分失败");
					}

				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();

				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				ProgressDialogUtil.dismissProgressDialog();
			}
		});
	}

	/**
	 * 获取收货地址.
	 */
	private void getAddressData() {
		String url = ComonUrlConstant.ADDRESS_LIST;

		// The request body is an empty JSON object, "{}".
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// If the charset is rejected, entity stays null and the post below is still sent.
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE,
				new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);

				try {
					// Success means "result" equals ExtraNames.TRUE, ignoring case. The address
					// rows are read from objValue.list, and the error text comes from "value".
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						JSONArray dataArr = jsonObj.getJSONObject("objValue").getJSONArray("list");
						addressList = JsonAnaUtils.jsonToList(
								AddressInfo.class, dataArr);
						// showAddress runs inside this try, so an exception it throws lands in the
						// catch below and shows the failure toast.
						showAddress();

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
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String s) {
				super.onFailure(throwable, s);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	/**
	 * 显示地址.
	 */
	private void showAddress() {
		ProgressDialogUtil.dismissProgressDialog();
		// An empty or null list shows the add-address button and hides the address block.
		// exchangeListener relies on that hidden state to block ordering.
		if (addressList != null && addressList.size() > 0) {
			boolean hasDefault = false;
			// The loop has no break, so the last address marked "1" wins. With defaults at index 1
			// and 3, index 3 is shown. A null isDefault throws here.
			for (int i = 0; i < addressList.size(); i++) {
				if (addressList.get(i).getIsDefault().equals("1")) {
					addressInfo = addressList.get(i);
					hasDefault = true;
				}
			}
			// With no default address, the first entry is used.
			if (!hasDefault) addressInfo = addressList.get(0);
			tvName.setText(addressInfo.getAddrName());
			tvTel.setText(addressInfo.getAddrMobile());
			tvAddress.setText(addressInfo.getAddrDetail());
			btnAddAddress.setVisibility(View.GONE);
			rlAddress.setVisibility(View.VISIBLE);

		} else {
			btnAddAddress.setVisibility(View.VISIBLE);
			rlAddress.setVisibility(View.GONE);
		}
	}

	/**
	 * 地址点击监听.
	 */
	View.OnClickListener addressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent addressintent = new Intent(ProductAccountActivity.this,
					MyAddressList.class);
			addressintent.putExtra(ExtraNames.ADDRESS_FROM, "FROM");
			// Until an address comes back from a picker, the first list entry is passed as
			// "reciver", not necessarily the default shown. After that, the current addressInfo is
			// passed.
			if (isNull) {
				if (addressList != null && addressList.size() > 0) {
					addressintent.putExtra("reciver",
							addressList.get(0));
				}
			} else {
				addressintent.putExtra("reciver", addressInfo);
			}
			// Uses the same request code as addAddressListener, so onActivityResult tells the two
			// apart only by resultCode.
			ProductAccountActivity.this.startActivityForResult(addressintent,
					ExtraNames.ADD_ADDRESS_CODE);
		}
	};

	/**
	 * 购买数量减少按钮点击监听.
	 */
	View.OnClickListener minListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Clamps at zero, so the quantity can reach 0. For example, buyNum 1 minus one gives
			// 0, and the totals show 0. exchangeListener then refuses to order.
			buyNum = buyNum - 1;
			if (buyNum < 0)
				buyNum = 0;
			tvBuyBum.setText(""+buyNum);
			tvTotalProductNum.setText(mContext.getResources().getString(R.string.str_total_product_num, buyNum));
			tvTotalPoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));
			tvExchangePoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));
		}
	};
	/**
	 * 购买数量增加按钮点击监听.
	 */
	View.OnClickListener maxListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Adds one and updates every total. For example, point 20 and buyNum going from 2 to 3
			// shows a total of 60.
			buyNum = buyNum + 1;
			tvBuyBum.setText(""+buyNum);
			tvTotalProductNum.setText(mContext.getResources().getString(R.string.str_total_product_num, buyNum));
			tvTotalPoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));
			tvExchangePoint.setText(mContext.getResources().getString(R.string.str_total_point,buyNum*point));
		}
	};

	/**
	 * 兑换按钮点击事件监听.
	 */
	View.OnClickListener exchangeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// This local buyNum hides the field and is the text in tvBuyBum, so the check compares
			// the displayed quantity with "0".
			String buyNum = tvBuyBum.getText().toString().trim();
			if("0".equals(buyNum)){
				Toast.makeText(getApplicationContext(), "请选择购买数量", Toast.LENGTH_LONG).show();
				return;
			}
			// With no connection the tap does nothing and shows no message.
			if (HttpUtil.haveInternet(mContext)) {
				// Whether an address exists is judged by the visibility of rlAddress, which
				// showAddress and onActivityResult set.
				if (rlAddress.getVisibility() != View.GONE){
					// Skips the request once an order has succeeded, so after a success a repeat
					// tap does not send a second order.
					if(!isClick){
						ProgressDialogUtil.showProgressDialog(mContext);
						exchangeNow();
					}
				}else 
					Toast.makeText(getApplicationContext(), "请新增地址", Toast.LENGTH_LONG).show();
			}

		}
	};
	/**
	 * 确认兑换.
	 */
	private void exchangeNow(){
		String url = ComonUrlConstant.CREATE_ORDER;

		// The quantity and the recipient details are taken from the displayed text, not from
		// buyNum or addressInfo, so the order matches what the screen shows.
		String strNum = tvBuyBum.getText().toString().trim();
		String productId = productInfo.getProductId();
		String name = tvName.getText().toString().trim();
		String tel = tvTel.getText().toString().trim();
		String detailAdd = tvAddress.getText().toString().trim();
		// The address block can be visible while its fields are empty. This check dismisses the
		// dialog that exchangeListener opened and stops there.
		if(TextUtils.isEmpty(name) || TextUtils.isEmpty(tel) || TextUtils.isEmpty(detailAdd)){
			ProgressDialogUtil.dismissProgressDialog();
			LogUtil.showTost("请新增地址");
			return;
		}
		JSONObject json = new JSONObject();
		try {
			// The quantity is sent as a string, and indentPcodes is always sent empty.
			json.put("indentPnums", strNum);
			json.put("productId", productId);
			json.put("indentUserName", name);
			json.put("indentUserMobile", tel);
			json.put("indentUserAddress", detailAdd);
			json.put("indentPcodes", "");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MainApplication.client.post(mContext, url, entity,
				ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);

						try {
							String success = jsonObj.getString("result");
							if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
								isClick = true;
								// This local point holds the objValue string returned by the
								// server and hides the unit-price field; it is passed as is to the
								// success dialog.
								String point = jsonObj.getString("objValue");
								ProgressDialogUtil.dismissProgressDialog();
								ExchangeSuccessDialog dialog=new ExchangeSuccessDialog(
										ProductAccountActivity.this, point,
										new ExchangeSuccessDialog.OnCustomDialogListener() {

											@Override
											public void back() {
												// Leaving the success dialog closes this screen.
												ProductAccountActivity.this.finish();
											}
										});
								dialog.show();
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
							ProgressDialogUtil.dismissProgressDialog();
							e.printStackTrace();
							LogUtil.showFailureTost();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String s) {
						super.onFailure(throwable, s);
						ProgressDialogUtil.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
	}

	View.OnClickListener addAddressListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			// Opens the add-address screen with the action value that marks it as started from
			// here. Its result comes back under ADD_ADDRESS_CODE.
			intent.setClass(mContext, AddAddressActivity.class);
			intent.putExtra(ExtraNames.ADD_ADDRESS_ACTION_KEY,
					ExtraNames.ADD_ADDRESS_ACTION_VALUE_FROM);
			startActivityForResult(intent, ExtraNames.ADD_ADDRESS_CODE);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both pickers are started with ADD_ADDRESS_CODE. Any resultCode other than the two
		// handled here, such as a cancel, leaves the address state unchanged.
		if (requestCode == ExtraNames.ADD_ADDRESS_CODE) {
			// A resultCode equal to ADD_ADDRESS_CODE means a new address was saved; it is read
			// from the ADD_ADDRESS_SUCCESS extra.
			if (resultCode == ExtraNames.ADD_ADDRESS_CODE) {
				// Clearing isNull makes later taps on the address block pass this address back to
				// the list picker.
				isNull = false;
				addressInfo = (AddressInfo) data.getExtras().get(ExtraNames.ADD_ADDRESS_SUCCESS);
				tvName.setText(addressInfo.getAddrName());
				tvTel.setText(addressInfo.getAddrMobile());
				tvAddress.setText(addressInfo.getAddrDetail());
				btnAddAddress.setVisibility(View.GONE);
				rlAddress.setVisibility(View.VISIBLE);

			}  else if (resultCode == ExtraNames.SELECT_ADDRESS_CODE) {
				isNull = false;
				addressInfo = (AddressInfo) data.getExtras().get("receiverInfor");
				tvName.setText(addressInfo.getAddrName());
				tvTel.setText(addressInfo.getAddrMobile());
				tvAddress.setText(addressInfo.getAddrDetail());
				btnAddAddress.setVisibility(View.GONE);
				rlAddress.setVisibility(View.VISIBLE);
			}

		}
	}
}
