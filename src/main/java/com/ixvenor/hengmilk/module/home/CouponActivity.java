/*
 * Shows a paged list of coupons fetched from the server, optionally filtered by category and sent
 * with the device's coordinates. onCreate starts location updates, sets up the list and requests
 * page 1; when scrolling stops at the last row, the next page is requested until totalPages is
 * reached. The category button fetches the categories and shows them in a popup grid. Picking one
 * (handler message 0), or picking "all", clears the list, resets to page 1 and fetches again. Each
 * onResume reloads the user profile and sets the static canGetCoupon flag.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.CouponAdapter;
import com.ixvenor.hengmilk.common.adapter.CouponTypeAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.modle.entity.CouponTypeInfo;
import com.ixvenor.hengmilk.modle.entity.UserDetailInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @des 领券界面
 */
public class CouponActivity extends BaseActivity implements AbsListView.OnScrollListener {
	private ImageView ivBack;// 返回
	/**
	 * Static, so one value is shared by all instances and outlives this activity. It stays false
	 * until a profile response has a name plus either a baby birth date or a due date.
	 */
	public static boolean canGetCoupon = false;// 是否填写完整用于领券
	private ListView lvContent;// 列表
	private CouponAdapter couponAdapter;// 优惠券适配器
	private List<CouponInfo> couponInfos;// 优惠券实体列表
	private TextView tvChoose;// 分类选择按钮
	private View vLocationLine;
	private PopupWindow window;// 分类弹窗
	private CouponTypeAdapter typeAdapter;// 分类适配器
	private List<CouponTypeInfo> couponTypeInfos;// 优惠券分类实体列表
	/**
	 * An empty string means no category filter. It is sent as-is in every coupon request and reset
	 * to "" by the all option.
	 */
	private String couponTypeId = "";// 分类id
	/**
	 * Passed to the type adapter for the current selection. When it is empty or null, the all
	 * option is drawn as selected.
	 */
	private String typeName;// 分类名称
	/**
	 * Starts at 1. It is incremented before a next-page request and decremented in onFailure so
	 * the failed page is requested again next time.
	 */
	private int pageNumber = 1;// 请求页码
	private int pageSize = 10;// 请求每页数量
	/**
	 * Index one past the last visible row, set in onScroll and compared with couponInfos.size() to
	 * detect the end of the list.
	 */
	private int mLastItem;// 列表最后一项
	/**
	 * Taken from the "pages" field of each successful response. It is 0 until the first page
	 * arrives, so no further page can be requested before then.
	 */
	private int totalPages = 0;// 总页数
	private Context mContext;// 上下文
	/**
	 * Zero until a fix arrives. Each coupon request sends whatever value is held at call time, so
	 * page 1 goes out with 0,0 when there is no cached location.
	 */
	private double latitude = 0;// 纬度
	private double longitude = 0;// 经度
	LocationManager locationManager = null;// 定位服务的管理类
	private LocationListener locationListener;// 位置监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupon);
		mContext = this;
		couponInfos = new ArrayList<CouponInfo>();
		couponTypeInfos = new ArrayList<CouponTypeInfo>();
		// Location is read before the first coupon fetch so that any cached position is already in
		// latitude/longitude for page 1.
		getLocation();// 获取位置
		initViews();
		getCouponData(pageNumber);// 获取优惠券数据
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from another screen rechecks whether the profile is
		// complete.
		getUserInfo();// 获取用户资料
	}

	@Override
	protected void onDestroy() {
		// Stops the updates registered in getLocation so the listener receives no more fixes after
		// the activity is destroyed.
		locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	/**
	 * 获取用户信息
	 */
	private void getUserInfo() {
		// 获取用户详细信息
		String url = ComonUrlConstant.FIND_USER_INFO;
		MainApplication.client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					// Any other result (compared ignoring case) shows the server's "value" text as
					// a toast and leaves canGetCoupon unchanged.
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						UserDetailInfo info = new UserDetailInfo();
						JSONObject obj = jsonObj.getJSONObject("objValue");
						info = JsonAnaUtils.jsonToObject(UserDetailInfo.class, obj);
						String userName = info.getUdetailName();
						String babyBirth = info.getUdetailBabyaBirth();
						String DueDate = info.getUdetailDueDate();
						// For example, a name with an empty baby birth date but a set due date
						// counts as complete, while an empty name is always incomplete.
						if (TextUtils.isEmpty(userName)
								|| (TextUtils.isEmpty(babyBirth) && TextUtils
										.isEmpty(DueDate))) {// 资料不完整
							canGetCoupon = false;
						} else {// 资料完整，可领取
							canGetCoupon = true;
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

	/**
	 * 获取位置信息
	 */
	private void getLocation() {
		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		// Only onLocationChanged does anything: each non-null fix overwrites the coordinates used
		// by later coupon requests.
		locationListener = new LocationListener() {
			public void onStatusChanged(String provider, int status,
					Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}

			public void onLocationChanged(Location location) {
				if (location != null) {
					latitude = location.getLatitude();
					longitude = location.getLongitude();
				}
			}
		};
		// 参数2-更新间隔(毫秒)，参数3-最小距离变化
		locationManager.requestLocationUpdates(
				LocationManager.NETWORK_PROVIDER, 1000, 0, locationListener);
		// The cached fix is read straight away because registered updates arrive only later. It
		// can be null when no enabled provider has a cached position.
		Location location = getLastKnownLocation();// 通过最后地址获取经纬度
		if (location != null) {
			latitude = location.getLatitude();
			longitude = location.getLongitude();
		}
	}

	/**
	 * 获取位置
	 */
	private Location getLastKnownLocation() {
		// Only enabled providers are checked, and the fix with the smallest accuracy value wins.
		// For example, a 40 m network fix and a 10 m GPS fix give the GPS fix.
		List<String> providers = locationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = locationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null
					|| l.getAccuracy() < bestLocation.getAccuracy()) {
				bestLocation = l;
			}
		}
		// Null when there are no enabled providers or none of them has a cached fix.
		if (bestLocation == null) {
			return null;
		}
		return bestLocation;
	}

	/**
	 * 初始化控件
	 */
	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		tvChoose = (TextView) findViewById(R.id.tv_choose);
		lvContent = (ListView) findViewById(R.id.lv_content);
		vLocationLine = findViewById(R.id.v_location_line);
		ivBack.setOnClickListener(backListener);
		tvChoose.setOnClickListener(chooseListener);
		lvContent.setOnScrollListener(this);
		// The adapter is given the same list object that later requests append to and clear;
		// showData hands it back to the adapter after each page.
		couponAdapter = new CouponAdapter(mContext, couponInfos, this);
		lvContent.setAdapter(couponAdapter);
		// List列表选项点击
		lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The row is read through getItemAtPosition, and only its id is passed to the
				// detail screen.
				String couponId = ((CouponInfo) parent
						.getItemAtPosition(position)).getCouponId();
				Intent intent = new Intent();
				intent.setClass(mContext, CouponDetailActivity.class);
				intent.putExtra(ExtraNames.COUPON_ID, couponId);
				startActivity(intent);
			}
		});
	}

	/**
	 * 获取优惠券数据
	 * 
	 * @param pageNum
	 *            请求页码
	 */
	private void getCouponData(int pageNum) {
		// The dialog is dismissed on every exit path: no network, success, parse error and
		// failure.
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.POST_ALL_COUPON;
			JSONObject json = new JSONObject();
			try {
				// Example body for an unfiltered first page with no location:
				// {"couponTypeId":"","storeLongitude":0.0,"storeLatitude":0.0,"pageNum":1,"numPerPage":10}.
				json.put("couponTypeId", couponTypeId);
				json.put("storeLongitude", longitude);
				json.put("storeLatitude", latitude);
				json.put("pageNum", pageNum);
				json.put("numPerPage", pageSize);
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
					ExtraNames.HTTP_HEAD_JSON_TYPE,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONObject obj = jsonObj
											.getJSONObject("objValue");
									// "pages" arrives as a string and is parsed to int. A
									// non-numeric value throws, is caught below with a failure
									// toast, and nothing is appended.
									totalPages = Integer.parseInt(obj
											.getString("pages"));
									JSONArray arr = obj.getJSONArray("list");
									// Appends rather than replaces, so any change of filter must
									// clear couponInfos first, as the all option and the handler
									// do.
									couponInfos.addAll(JsonAnaUtils.jsonToList(
											CouponInfo.class, arr));
									showData();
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
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
							super.onFailure(throwable, errorMsg);
							// Reverses the increment made in onScrollStateChanged so the same page
							// is fetched on the next attempt. Page 1 is never taken below 1.
							if (pageNumber > 1) {
								pageNumber--;
							}
							ProgressDialogUtil.dismissProgressDialog();
							LogUtil.showFailureTost();
						}
					});
		} else {
			// Without a network connection the dialog closes and no request is sent.
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	/**
	 * 数据填充
	 */
	private void showData() {
		if (couponInfos != null) {
			// Runs after each successful page so the adapter gets the whole accumulated list, not
			// just the newest page.
			couponAdapter.initData(couponInfos);
		}
	}

	/**
	 * 优惠券分类数据获取
	 */
	protected void getTypeData() {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.GET_COUPON_TYPE;
			MainApplication.client.get(mContext, url,
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(JSONObject jsonObj) {
							super.onSuccess(jsonObj);
							try {
								ProgressDialogUtil.dismissProgressDialog();
								String success = jsonObj.getString("result");
								if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
									JSONArray arr = jsonObj
											.getJSONArray("objValue");
									// chooseListener clears couponTypeInfos before calling here,
									// so the list holds only the latest response.
									couponTypeInfos.addAll(JsonAnaUtils
											.jsonToList(CouponTypeInfo.class,
													arr));
									// showWindow toggles the popup: if it is already open, this
									// call closes it instead of rebuilding it.
									showWindow();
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
								ProgressDialogUtil.dismissProgressDialog();
								e.printStackTrace();
								LogUtil.showFailureTost();
							}
						}

						@Override
						public void onFailure(Throwable throwable,
								String errorMsg) {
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
	 * 显示弹窗
	 */
	private void showWindow() {
		if (window != null && window.isShowing()) {
			window.dismiss();
		} else {
			// An empty category list opens no popup.
			if (couponTypeInfos != null && couponTypeInfos.size() > 0) {
				showPopupwindow();
			}
		}
	}

	/**
	 * PopupWindow
	 */
	private void showPopupwindow() {
		View contentView = LayoutInflater.from(mContext).inflate(
				R.layout.popupwindow_coupon_choose, null);
		// Full-screen and not focusable. Outside touches and taps on the llNull blank area both
		// close it.
		window = new PopupWindow(contentView,
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		window.setFocusable(false);
		window.setOutsideTouchable(true);// 点击外部关闭
		// 布局控件
		LinearLayout llNull = (LinearLayout) contentView
				.findViewById(R.id.ll_none);
		LinearLayout llContent = (LinearLayout) contentView
				.findViewById(R.id.ll_content);
		// 标题布局
		LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				(int) mContext.getResources().getDimension(
						R.dimen.dp_thirty_six));
		LP_WW.setMargins((int) mContext.getResources().getDimension(
				R.dimen.dp_twelve), 0, 0, 0);
		TextView tv = new TextView(mContext);
		tv.setLayoutParams(LP_WW);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(mContext.getResources().getColor(
				R.color.color_mall_product_detail_name));
		float density = HelpUtil.getDensity(this);
		// Text size scales with screen density: density 3 gives 24, density 2 gives 16.
		tv.setTextSize(16 * density / 2);
		tv.setText(getString(R.string.str_coupon_title));
		// gridview布局
		LinearLayout.LayoutParams LP_WW_GV = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// These margins are raw pixel values, unlike the dimension-resource margins used elsewhere
		// in this popup.
		LP_WW_GV.setMargins(12, 0, 12, 0);
		GrapeGridview gv = new GrapeGridview(mContext);
		gv.setLayoutParams(LP_WW_GV);
		gv.setHorizontalSpacing((int) mContext.getResources().getDimension(
				R.dimen.dp_twelve));
		gv.setNumColumns(3);
		gv.setVerticalSpacing((int) mContext.getResources().getDimension(
				R.dimen.dp_eight));
		gv.setScrollBarStyle(8);

		// 分割线
		LinearLayout.LayoutParams LP_WW_V = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, 1);
		LP_WW_V.setMargins((int) mContext.getResources().getDimension(
				R.dimen.dp_twelve), (int) mContext.getResources().getDimension(
				R.dimen.dp_ten), (int) mContext.getResources().getDimension(
				R.dimen.dp_twelve), 0);
		View v = new View(mContext);
		v.setLayoutParams(LP_WW_V);
		v.setBackgroundColor(mContext.getResources().getColor(
				R.color.color_mall_popupwin_line));

		// 添加adapter，显示数据
		typeAdapter = new CouponTypeAdapter(mContext, couponTypeInfos,
				typeName, handler);
		gv.setAdapter(typeAdapter);
		llContent.addView(tv);
		llContent.addView(gv);
		llContent.addView(v);

		// 全部
		FrameLayout flAll = (FrameLayout) contentView
				.findViewById(R.id.fl_all);
		TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all);
		ImageView ivAll = (ImageView) contentView.findViewById(R.id.iv_all);
		// With no category chosen, "all" gets the highlighted background. Otherwise it is drawn as
		// normal and its check icon is hidden.
		if (TextUtils.isEmpty(typeName)) {// 默认全部
			tvAll.setTextColor(mContext.getResources().getColor(
					R.color.color_mall_gray));
			tvAll.setBackgroundResource(R.drawable.shape_product_type_hl);
		} else {// 选择类别
			tvAll.setTextColor(mContext.getResources().getColor(
					R.color.color_mall_product_detail_brand));
			tvAll.setBackgroundResource(R.drawable.shape_product_type_nor);
			ivAll.setVisibility(View.GONE);
		}
		// 全部点击事件
		flAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the filter and restarts paging at page 1. The list is cleared before
				// fetching because results are appended.
				if (window != null && window.isShowing()) {
					window.dismiss();// 关闭弹窗
					tvChoose.setText(getString(R.string.tv_type_all));
					couponInfos.clear();
					pageNumber = 1;
					couponTypeId = "";
					typeName = "";
					getCouponData(pageNumber);// 获取数据
				}
			}
		});

		// 空白处点击事件
		llNull.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (window != null && window.isShowing()) {
					window.dismiss();// 关闭弹窗
				}
			}
		});
		// 从左下角开始
		window.showAsDropDown(vLocationLine);
	}

	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener chooseListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Old categories are cleared so the new response does not append duplicates to the
			// grid.
			couponTypeInfos.clear();
			getTypeData();
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only what 0 is handled. It applies the chosen category's id and name, clears the
			// list and fetches page 1 of that category.
			if (msg.what == 0) {
				if (window != null && window.isShowing()) {
					window.dismiss();// 关闭弹窗
				}
				CouponTypeInfo info = (CouponTypeInfo) msg.obj;
				couponTypeId = info.getCouponTypeId();
				tvChoose.setText(info.getCouponTypeName());
				typeName = info.getCouponTypeName();
				couponInfos.clear();
				pageNumber = 1;
				getCouponData(pageNumber);// 获取数据
			}
		}
	};

	/**
	 * 滚动监听 - 滚动加载
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// For example, first visible 5 with 6 visible gives 11, meaning rows 0 to 10 have been
		// reached.
		mLastItem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Fires only when scrolling stops with the last loaded row on screen. With 10 rows,
		// totalPages 3 and pageNumber 1, page 2 is requested. Once pageNumber reaches 3, a "no
		// more data" toast is shown instead.
		if (mLastItem == couponInfos.size()
				&& scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
			if (pageNumber < totalPages) {
				pageNumber++;
				// 加载下一页数据
				getCouponData(pageNumber);
			} else {
				LogUtil.showToast(mContext, R.string.no_more_data, Constant.TOAST_DURATION);
			}
		}
	}
}
