/*
 * Shows the signed-in user's account screen: the name comes from locally stored user info, while
 * the points count and head image are fetched from the server. Each tappable row opens another
 * activity, and the sign-in row posts a sign-in and then refreshes the points. The fetch of points
 * and head image runs once in onActivityCreated and again whenever the ACTION_MINE broadcast
 * arrives. The receiver is registered in onCreate and unregistered in onDestroy. pointNum carries
 * the last fetched points from the network callback to the points screen.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.ixvenor.hengmilk.modle.entity.UserDetailInfo;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class MyCountFragment extends Fragment implements View.OnClickListener {
	/**
	 * Host activity captured in onCreate; onDestroy uses it to unregister the receiver, and
	 * getUserHead uses it for the progress dialog.
	 */
	private Context context;
	private ImageView setting_img;
	private LinearLayout personmessage_layout;
	private ImageView personhead_iv;
	private TextView personname_tv;
	private RelativeLayout qiandao_layout;
	private LinearLayout tiezi_layout;
	private TextView tiezicount_tv;
	private LinearLayout jifen_layout;
	private TextView jifencount_tv;

	private RelativeLayout layout_order;
	private RelativeLayout layout_address;
	private RelativeLayout layout_xiaoxi;
	private RelativeLayout layout_shoucan;
	private RelativeLayout layout_quanzi;
	private RelativeLayout layout_coupon;
	private RelativeLayout layout_customer_service;
	private RelativeLayout layout_sweep_center;
	private RelativeLayout layout_my_donate;
	private RelativeLayout layout_my_try_out;

	/**
	 * Last points value returned by the server; stays empty until getPoint succeeds, and is
	 * forwarded to the points screen when the points row is tapped.
	 */
	private String pointNum = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Stored before registering, so that onDestroy unregisters from the same activity the
		// receiver was registered on, at a point where getActivity() is not called.
		context = getActivity();
		// Registered in onCreate rather than onCreateView, so refresh broadcasts are received for
		// the fragment's whole life, even while its view is not created.
		registerBoradcastReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		context.unregisterReceiver(mBroadcastReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_myacount, container,
				false);

		setting_img = (ImageView) view.findViewById(R.id.setting_img);
		personmessage_layout = (LinearLayout) view
				.findViewById(R.id.person_message_layout);
		personhead_iv = (ImageView) view.findViewById(R.id.person_touxiang);
		personname_tv = (TextView) view.findViewById(R.id.person_name);
		qiandao_layout = (RelativeLayout) view.findViewById(R.id.qiand_layout);

		tiezi_layout = (LinearLayout) view.findViewById(R.id.tiezi_layout);
		tiezicount_tv = (TextView) view.findViewById(R.id.tiezi_count);
		jifen_layout = (LinearLayout) view.findViewById(R.id.jifen_layout);
		jifencount_tv = (TextView) view.findViewById(R.id.jifen_count);

		layout_order = (RelativeLayout) view.findViewById(R.id.layout_order);
		layout_address = (RelativeLayout) view.findViewById(R.id.layout_address);
		layout_xiaoxi = (RelativeLayout) view.findViewById(R.id.layout_xiaoxi);
		layout_shoucan = (RelativeLayout) view.findViewById(R.id.layout_shoucan);
		layout_quanzi = (RelativeLayout) view.findViewById(R.id.layout_quanzi);
		layout_coupon = (RelativeLayout) view.findViewById(R.id.layout_coupon);
		layout_customer_service = (RelativeLayout) view
				.findViewById(R.id.layout_customer_service);
		layout_sweep_center = (RelativeLayout) view
				.findViewById(R.id.layout_sweep_center);
		layout_my_donate = (RelativeLayout) view
				.findViewById(R.id.layout_donate);
		layout_my_try_out = (RelativeLayout) view
				.findViewById(R.id.layout_try_out);

		// The name is read from stored user info rather than the network, so it appears before any
		// request completes.
		personname_tv.setText(PageUtil.getUserinfo(getActivity()).smaccount);
		
		// Every clickable view shares this fragment as its listener; onClick tells them apart by
		// view id.
		setting_img.setOnClickListener(this);
		personmessage_layout.setOnClickListener(this);
		tiezi_layout.setOnClickListener(this);
		jifen_layout.setOnClickListener(this);
		personhead_iv.setOnClickListener(this);
		qiandao_layout.setOnClickListener(this);

		layout_order.setOnClickListener(this);
		layout_address.setOnClickListener(this);
		layout_xiaoxi.setOnClickListener(this);
		layout_shoucan.setOnClickListener(this);
		layout_quanzi.setOnClickListener(this);
		layout_coupon.setOnClickListener(this);
		layout_customer_service.setOnClickListener(this);
		layout_sweep_center.setOnClickListener(this);
		layout_my_donate.setOnClickListener(this);
		layout_my_try_out.setOnClickListener(this);

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The dialog is shown before the network check. When offline it is dismissed at once; when
		// online, the request callbacks dismiss it.
		ProgressDialogUtil.showProgressDialog(getActivity());
		if (HttpUtil.haveInternet(getActivity())) {
			getPoint();
			getUserHead();
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}

	}

	// 拿到会员积分
	private void getPoint() {
		// The account name is appended directly to the end of the base URL to select whose points
		// to fetch.
		String url = ComonUrlConstant.FIND_MEMBER_POINT
				+ PageUtil.getUserinfo(getActivity()).smaccount;
		MainApplication.client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					// Replies carry a "result" flag compared case-insensitively with
					// ExtraNames.TRUE. On success "objValue" holds the payload; otherwise "value"
					// holds a message shown as a toast. A missing key throws JSONException, which
					// still dismisses the dialog.
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						ProgressDialogUtil.dismissProgressDialog();
						// Kept in pointNum as well as displayed, so a later tap on the points row
						// can pass the same value on.
						pointNum = jsonObj.getString("objValue");
						jifencount_tv.setText(pointNum);
					} else {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
					}
				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
			}
		});
	}

	// 拿到会员头像
	private void getUserHead() {
		String url = ComonUrlConstant.FIND_USER_INFO;
		ProgressDialogUtil.showProgressDialog(context);
		MainApplication.client.get(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						ProgressDialogUtil.dismissProgressDialog();
						UserDetailInfo info = new UserDetailInfo();
						// The "objValue" object is mapped onto UserDetailInfo, and the instance
						// created on the line above is replaced by the result.
						info = JsonAnaUtils.jsonToObject(
								UserDetailInfo.class,
								jsonObj.getJSONObject("objValue"));
						// The image loader is asked only when a logo URL is present; otherwise the
						// head image from the layout stays as it is.
						if (!TextUtils.isEmpty(info.getUdetailLogo())) {
							MainApplication.imageLoader.displayImage(
									info.getUdetailLogo(), personhead_iv);
						}
					} else {
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);

			}
		});
	}

	@Override
	public void onClick(View v) {
		// Only these ids lead anywhere; a click from any other registered view reaches default and
		// does nothing.
		switch (v.getId()) {

		case R.id.layout_address:
			Intent aintent = new Intent(getActivity(), MyAddressList.class);
			startActivity(aintent);
			break;

		case R.id.person_touxiang:
			Intent personintent = new Intent(getActivity(),
					SettingPersonMessageActivity.class);
			startActivity(personintent);
			break;

		case R.id.setting_img:
			Intent settingintent = new Intent(getActivity(),
					SettingsActivity.class);
			startActivity(settingintent);
			break;

		case R.id.qiand_layout:
			// 签到
			doSignin();
			break;

		case R.id.jifen_layout:
			Intent jifenintent = new Intent(getActivity(),
					MyJifenActivity.class);
			// Passes the cached points string; if getPoint has not yet succeeded, the extra is the
			// empty string.
			jifenintent.putExtra(ExtraNames.MY_POINT, pointNum);
			startActivity(jifenintent);
			break;

		case R.id.layout_order:
			Intent orderintent = new Intent(getActivity(),
					MyOrderListActivity.class);
			startActivity(orderintent);
			break;

		case R.id.layout_xiaoxi:
			Intent xiaoxiintent = new Intent(getActivity(), MyMsgActivity.class);
			startActivity(xiaoxiintent);
			break;

		case R.id.layout_shoucan:
			Intent shoucanintent = new Intent(getActivity(),
					MyCollectActivity.class);
			startActivity(shoucanintent);
			break;

		case R.id.layout_coupon:
			Intent couponintent = new Intent(getActivity(),
					MyCouponActivity.class);
			startActivity(couponintent);
			break;
		case R.id.layout_customer_service:
			Intent customerintent = new Intent(getActivity(),
					CustomerServiceActivity.class);
			startActivity(customerintent);
			break;
		case R.id.layout_sweep_center:
			Intent sweepintent = new Intent(getActivity(),
					SweepCenterActivity.class);
			startActivity(sweepintent);
			break;
		case R.id.layout_donate:
			Intent donateintent = new Intent(getActivity(),
					MyDonateActivity.class);
			startActivity(donateintent);
			break;
		case R.id.layout_quanzi:
			startActivity(new Intent(getActivity(), MyCircleActivity.class));
			break;
		case R.id.layout_try_out:
			Intent tryoutintent = new Intent(getActivity(),
					MyTryOutActivity.class);
			startActivity(tryoutintent);
			break;

		default:
			break;
		}

	}

	// 给后台发送签到数据
	private void doSignin() {
		String url = ComonUrlConstant.POST_SINGNIN;
		// Posts with no request body; on success a toast is shown and the points are fetched
		// again, because signing in is expected to change them.
		MainApplication.client.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						LogUtil.showTost("签到成功");
						// Re-runs the points request so the displayed count and pointNum reflect
						// the sign-in.
						getPoint();
					} else {
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
					}
				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}

			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
			}
		});
	}

	/**
	 * Lets other components ask this screen to reload by broadcasting ACTION_MINE; it runs the
	 * same dialog-plus-two-requests sequence as onActivityCreated.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter holds only ACTION_MINE, so this check passes for every delivered intent.
			if (action.equals(ExtraNames.ACTION_MINE)) {
				ProgressDialogUtil.showProgressDialog(getActivity());
				if (HttpUtil.haveInternet(getActivity())) {
					getPoint();
					getUserHead();
				} else {
					ProgressDialogUtil.dismissProgressDialog();
				}
			}

		}
	};

	// 注册广播接收者
	public void registerBoradcastReceiver() {
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(ExtraNames.ACTION_MINE);
		// Registered on the host activity, so getActivity() must be non-null here; this holds in
		// onCreate, its only caller shown.
		getActivity().registerReceiver(mBroadcastReceiver, myIntentFilter);
	}

}
