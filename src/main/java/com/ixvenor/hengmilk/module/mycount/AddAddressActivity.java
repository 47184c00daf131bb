/*
 * Lets the user enter a delivery address (name, mobile, province, city, district and street) and
 * saves it on the server, either as a new record or as an update to an existing one. onCreate
 * reads the launch action from the intent extras, which fixes the target URL for the whole screen;
 * in edit mode it also fetches the stored address and fills the form. On save, checkView validates
 * the fields, then getAddParams or getEditParams builds the shared addressInfo and JSON entity,
 * and postInfo sends that entity to the chosen URL. saveSuccess then closes the screen, and it
 * hands addressInfo back as the result only in checkout mode.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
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
import com.ixvenor.hengmilk.common.view.MyEditText;
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 添加收货地址界面
 */
public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

	private TextView mAddressUpTextView;
	private EditText mNameEditText, mTelEditText, mAddressEditText;
	private MyEditText etSheng, etShi, etTown; // 省，市，区
	private TextView tvSheng, tvShi, tvTown, addressTextView, mobileTextView,
			nameTextView;
	private RelativeLayout mCancerLayout;
	private CheckBox mcheckBox;

	private Context context = this;
	private String[] areaSheng = null;
	private String[] areaShi = null;
	private String[] areaXian = null;
	/**
	 * checkView sets this to the trimmed province, city and district names joined with no
	 * separator, so "A", "B" and "C" give "ABC".
	 */
	private String areaId = null;

	/**
	 * Sent as isDefault: "1" when the default-address box is ticked, "0" otherwise. showAddress
	 * sets it from the loaded address, and onClick sets it again from the checkbox before each
	 * save.
	 */
	private String checkstate = "1";

	private RequestParams params = new RequestParams();
	private String id = "";
	private boolean updateId = false;

	private Animation shake;
	private ScrollView contentLayout;

	private String sheng = null;
	private String shi = null;
	private String qu = null;
	private int shengPostion = -1;
	private int shiPostion = -1;
	private int quPostion = -1;

	/**
	 * Launch mode read from ExtraNames.ADD_ADDRESS_ACTION_KEY. onCreate, onClick and saveSuccess
	 * compare it against the ADD_ADDRESS_ACTION_VALUE_* constants.
	 */
	private String action = null;

	private boolean upState = false;

	private boolean defaultState = false;

	/**
	 * Built fresh by getAddParams or getEditParams on every save and returned to the caller by
	 * saveSuccess. It carries only name, mobile, detail and the default flag.
	 */
	private AddressInfo addressInfo = null;
	/**
	 * Request body for postInfo, rebuilt by the parameter builders before every post.
	 */
	private StringEntity entity = null;
	/**
	 * Target of postInfo, chosen once in onCreate from action.
	 */
	private String url = null;

	private LinearLayout ly_address_spinner_shi, ly_address_spinner_qu,
			ll_address;

	/**
	 * Set only in edit mode. It is used both to fetch the stored address and as addreId in the
	 * update body.
	 */
	private String addressId = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_add_address);

		action = getIntent().getExtras().getString(
				ExtraNames.ADD_ADDRESS_ACTION_KEY);
		// The checkout and address-list modes both post to ADD_ADDRESS; they differ only in what
		// saveSuccess does afterwards.
		if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_FROM)) { // 从购物结算中心过来的
			url = ComonUrlConstant.ADD_ADDRESS;

		} else if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_ADD)) { // 从地址管理过来的
			url = ComonUrlConstant.ADD_ADDRESS;
		} else if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_EDIT)) { // 编辑地址
			url = ComonUrlConstant.UPDATE_ADDRESS;
			addressId = getIntent().getExtras().getString(
					ExtraNames.ADDRESS_ID);
			// The dialog stays up until the detail request answers. Without a connection it is
			// dismissed at once, the form stays empty, and url still points to UPDATE_ADDRESS.
			ProgressDialogUtil.showProgressDialog(context);
			if (HttpUtil.haveInternet(context)) {
				getAddress4Edit();
			} else {
				ProgressDialogUtil.dismissProgressDialog();
			}

		}

		// initView runs after the detail request has started. This works because the async client
		// delivers its response later on the main thread, after onCreate has bound the fields that
		// showAddress writes to.
		initView();

	}

	private void getAddress4Edit() {
		// The id is appended to the detail URL as it is, and the POST carries no body.
		String editUtl = ComonUrlConstant.ADDRESS_DETAIL + addressId;
		MainApplication.client.post(editUtl, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj
							.getString("result");
					// result is compared with ExtraNames.TRUE ignoring case; any other value shows
					// the server's value text as a toast.
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						JSONObject info = jsonObj
								.getJSONObject("objValue");
						// objValue is mapped onto an AddressInfo by JsonAnaUtils, then showAddress
						// closes the dialog and fills the form.
						@SuppressWarnings("unchecked")
						AddressInfo addInfo = JsonAnaUtils.jsonToObject(
								AddressInfo.class, info);
						showAddress(addInfo);

					} else {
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

	private void showAddress(AddressInfo info) {
		ProgressDialogUtil.dismissProgressDialog();
		// addrDetail is the pipe-separated string the save builders write, country first. For
		// example, "Country|P|C|D|Street 5" splits into five parts: indexes 1 to 4 fill province,
		// city, district and street, and index 0 is skipped. So this expects at least five parts.
		String[] add = info.getAddrDetail().split("\\|");
		// 填充相关控件
		mNameEditText.setText(info.getAddrName());
		mTelEditText.setText(info.getAddrMobile());
		etSheng.setText(add[1]);
		etShi.setText(add[2]);
		etTown.setText(add[3]);
		mAddressEditText.setText(add[4]);
		// Only the exact string "1" ticks the box; any other isDefault value clears it and sets
		// checkstate to "0".
		if (info.getIsDefault().equals("1")) {
			mcheckBox.setChecked(true);
			checkstate = "1";
		} else {
			mcheckBox.setChecked(false);
			checkstate = "0";
		}

	}

	private void initView() {
		contentLayout = (ScrollView) findViewById(R.id.content_layout);
		// 震动动画效果
		shake = AnimationUtils.loadAnimation(this, R.anim.shake);
		mCancerLayout = (RelativeLayout) findViewById(R.id.iv_cancer);
		ly_address_spinner_shi = (LinearLayout) findViewById(R.id.ly_address_spinner_shi);
		ly_address_spinner_qu = (LinearLayout) findViewById(R.id.ly_address_spinner_qu);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);

		// 收货人姓名
		mNameEditText = (EditText) findViewById(R.id.tv_content_name);
		// 电话号码
		mTelEditText = (EditText) findViewById(R.id.tv_content_tel);
		// 详细地址
		mAddressEditText = (EditText) findViewById(R.id.tv_content_address);
		// 收货人地址
		addressTextView = (TextView) findViewById(R.id.tv_saveaddress_address);
		mobileTextView = (TextView) findViewById(R.id.tv_saveaddress_mobile);
		nameTextView = (TextView) findViewById(R.id.tv_saveaddress_name);
		// 保存按钮
		mAddressUpTextView = (TextView) findViewById(R.id.tv_address_save);

		etSheng = (MyEditText) findViewById(R.id.et_content_sheng);
		etShi = (MyEditText) findViewById(R.id.et_content_shi);
		etTown = (MyEditText) findViewById(R.id.et_content_town);
		// 省，市，区
		tvSheng = (TextView) findViewById(R.id.tv_sheng);
		tvShi = (TextView) findViewById(R.id.tv_shi);
		tvTown = (TextView) findViewById(R.id.tv_town);

		// 设置默认地址
		mcheckBox = (CheckBox) findViewById(R.id.register_checkBox);

		// Only save and back are wired here; onClick tells them apart by view id.
		mAddressUpTextView.setOnClickListener(this);
		mCancerLayout.setOnClickListener(this);
	}

	// 判断文本框内容是否为空
	private boolean checkView() {
		// Checks the fields in screen order and stops at the first problem: that label shakes,
		// turns red and a toast is shown, so only one problem is reported per tap. Name, phone and
		// street are not trimmed, so text made only of spaces counts as filled, while the three
		// area fields are trimmed first.
		boolean isCheckSuccess = false;
		String name = mNameEditText.getText().toString();
		String tel = mTelEditText.getText().toString();
		String address = mAddressEditText.getText().toString();
		String strSheng = etSheng.getText().toString().trim();
		String strShi = etShi.getText().toString().trim();
		String strTown = etTown.getText().toString().trim();
		// areaId is refreshed on every check, even when a later field fails.
		areaId = strSheng + strShi + strTown;

		TextView[] textView = { nameTextView, mobileTextView, tvSheng, tvShi,
				tvTown, addressTextView };

		// Every label is reset to black first, so a red mark from an earlier failed attempt does
		// not stay after the field is corrected.
		for (int i = 0; i < textView.length; i++) {
			textView[i].setTextColor(Color.BLACK);
		}
		if (TextUtils.isEmpty(name)) {
			nameTextView.startAnimation(shake);
			nameTextView.setTextColor(Color.RED);
			LogUtil.showTost("\u59d3\u540d\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (TextUtils.isEmpty(tel)) {
			mobileTextView.startAnimation(shake);
			mobileTextView.setTextColor(Color.RED);
			LogUtil.showTost("\u624b\u673a\u53f7\u7801\u4e0d\u80fd\u4e3a\u7a7a");
		} else if (!HelpUtil.isMobile(tel)) {
			mobileTextView.startAnimation(shake);
			mobileTextView.setTextColor(Color.RED);
			LogUtil.showTost("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7");
		} else if (TextUtils.isEmpty(strSheng)) {
			tvSheng.startAnimation(shake);
			tvSheng.setTextColor(Color.RED);
			LogUtil.showTost("\u8bf7\u8f93\u5165\u7701\u4efd\u540d\u79f0");
		} else if (TextUtils.isEmpty(strShi)) {
			tvShi.startAnimation(shake);
			tvShi.setTextColor(Color.RED);
			LogUtil.showTost("\u8bf7\u8f93\u5165\u57ce\u5e02\u540d\u79f0");
		} else if (TextUtils.isEmpty(strTown)) {
			tvTown.startAnimation(shake);
			tvTown.setTextColor(Color.RED);
			LogUtil.showTost("\u8bf7\u8f93\u5165\u533a\u53bf\u540d\u79f0");
		} else if (TextUtils.isEmpty(address)) {
			addressTextView.startAnimation(shake);
			addressTextView.setTextColor(Color.RED);
			LogUtil.showTost("\u8be6\u7ec6\u5730\u5740\u4e0d\u80fd\u4e3a\u7a7a");
		} else {
			isCheckSuccess = true;
		}

		return isCheckSuccess;
	}

	// 触摸隐藏键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that no child view consumes arrive here, so tapping blank space hides the soft
		// keyboard before the default handling runs.
		PageUtil.hideSoftKeyboard(event, AddAddressActivity.this);
		return super.onTouchEvent(event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_cancer: // 返回按钮
			finish();
			break;

		case R.id.tv_address_save: // 保存地址
			// 设置默认地址
			if (mcheckBox.isChecked()) {
				checkstate = "1";
			} else {
				checkstate = "0";
			}
			// The builders fill entity and addressInfo, which postInfo sends and saveSuccess
			// returns, so they must run before postInfo. A form that fails checkView sends
			// nothing.
			if (checkView()) {
				if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_EDIT)) {
					getEditParams();
				} else {
					getAddParams();
				}

				postInfo();

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Same as getAddParams, except the body also carries addressId under addreId so that the
	 * record being edited is targeted. addrDetail joins the country from R.string.str_china, then
	 * province, city, district and street, with "|" in between; showAddress splits this same
	 * layout.
	 */
	private void getEditParams() {
		String name = mNameEditText.getText().toString();
		String tel = mTelEditText.getText().toString();
		String address = mAddressEditText.getText().toString(); // 详细地址

		String strCountry = getResources().getString(R.string.str_china); // 国家
		String strSheng = etSheng.getText().toString().trim(); // 省
		String strShi = etShi.getText().toString().trim(); // 市
		String strTown = etTown.getText().toString().trim(); // 镇

		addressInfo = new AddressInfo();
		addressInfo.setAddrName(name);
		addressInfo.setAddrMobile(tel);
		addressInfo.setAddrDetail(strCountry + "|" + strSheng + "|" + strShi
				+ "|" + strTown + "|" + address);
		addressInfo.setIsDefault(checkstate);

		JSONObject json = new JSONObject();
		try {

			json.put("addreId", addressId);
			json.put("addrName", name);
			json.put("addrMobile", tel);
			json.put("addrDetail", strCountry + "|" + strSheng
					+ "|" + strShi + "|" + strTown + "|" + address);
			json.put("isDefault", checkstate);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	/**
	 * Builds addressInfo and the JSON body for a new address from the current form, with no id
	 * field. For example, province P, city C, district D and street S give an addrDetail of the
	 * country text followed by "|P|C|D|S".
	 */
	private void getAddParams() {
		String name = mNameEditText.getText().toString();
		String tel = mTelEditText.getText().toString();
		String address = mAddressEditText.getText().toString(); // 详细地址

		String strCountry = getResources().getString(R.string.str_china); // 国家
		String strSheng = etSheng.getText().toString().trim(); // 省
		String strShi = etShi.getText().toString().trim(); // 市
		String strTown = etTown.getText().toString().trim(); // 镇

		addressInfo = new AddressInfo();
		addressInfo.setAddrName(name);
		addressInfo.setAddrMobile(tel);
		addressInfo.setAddrDetail(strCountry + "|" + strSheng + "|" + strShi
				+ "|" + strTown + "|" + address);
		addressInfo.setIsDefault(checkstate);

		JSONObject json = new JSONObject();
		try {
			json.put("addrName", name);
			json.put("addrMobile", tel);
			json.put("addrDetail", strCountry + "|" + strSheng
					+ "|" + strShi + "|" + strTown + "|" + address);
			json.put("isDefault", checkstate);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	private void postInfo() {

		// Sends the prepared entity, with the JSON content type from ExtraNames, to the url chosen
		// in onCreate. A TRUE result leads to saveSuccess closing the screen; otherwise the
		// server's value text is shown as a toast and the form stays open for another try.
		MainApplication.client.post(context, url, entity,
				ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);
						try {

							String success = jsonObj
									.getString("result");
							if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
								saveSuccess();
							} else {
								String errorMsg = jsonObj
										.getString("value");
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
	}

	/**
	 * 添加成功
	 */
	private void saveSuccess() {
		// Only checkout mode returns data: addressInfo as a Serializable under
		// ADD_ADDRESS_SUCCESS, with result code ADD_ADDRESS_CODE. It holds what the user typed,
		// without any id. The other two modes just finish.
		if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_FROM)) { // 从购物结算中心过来的，需要传递地址信息给购物结算中心
			Bundle bundle = new Bundle();
			bundle.putSerializable(ExtraNames.ADD_ADDRESS_SUCCESS, addressInfo);
			Intent intentFrom = new Intent();
			intentFrom.putExtras(bundle);
			setResult(ExtraNames.ADD_ADDRESS_CODE, intentFrom);
			finish();
		} else if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_ADD)) { // 从收货地址管理过来的
			finish();
		} else if (action.equals(ExtraNames.ADD_ADDRESS_ACTION_VALUE_EDIT)) { // 从收货地址编辑
			finish();
		}
	}

}
