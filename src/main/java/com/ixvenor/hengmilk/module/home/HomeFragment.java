/*
 * Home tab fragment that loads a banner carousel and a grid of hot products from the server, and
 * links to the feature screens. Loading is a chain: onActivityCreated calls initData, which posts
 * the banner request. A good banner reply builds the pager adapter, asks the handler to rebuild
 * the carousel, then posts the product request, whose reply fills the grid and closes the progress
 * dialog. Each failure branch closes the dialog itself, so it stays up across both requests.
 * Auto-scroll runs on a Timer made in onResume and cancelled in onPause or while the user drags,
 * and its ticks reach the views only through the handler.
 */
package com.ixvenor.hengmilk.module.home;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.HotExchangeAdapter;
import com.ixvenor.hengmilk.common.adapter.ImagePagerAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.modle.entity.BannerInfo;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class HomeFragment extends Fragment {

	/**
	 * Created in initViews, so it runs on the thread that built the view; what 1 moves the pager
	 * to the page index in obj, and what 2 rebuilds the indicators and pager through adReload.
	 */
	private Handler handler;
	/**
	 * Non-null from onResume until onPause, except between the start and end of a user drag, which
	 * cancels it.
	 */
	private Timer autoScrollTimer;

	/**
	 * Request code sent with every login redirect started from this fragment, each tagged with
	 * FROM set to MAIN_HOME.
	 */
	public static final int REQUEST_CODE_MYACCOUNT = FragmentMainActivity.REQUEST_CODE_MYACCOUNT;

	private List<BannerInfo> bannerList;
	private List<ProductInfo> productList;
	// 滚动列表
	private ViewPager vpMain;
	/**
	 * One indicator dot per pager page, rebuilt by adReload; onPageSelected indexes into it by
	 * page number.
	 */
	private ImageView[] imageViews;
	private ImagePagerAdapter imagePagerAdapter;
	private LinearLayout llIndicator;
	private int imageCount = 0;
	/**
	 * Page the carousel is on; written by ScrollTask on the timer thread and by onPageSelected on
	 * the UI thread, and restored by adReload.
	 */
	private int pageIndex = 0;
	/**
	 * Content type used for both POST requests, set in onCreate.
	 */
	private String httpHeadType = "";

	// 文档中心
	private LinearLayout llDoc;
	// 活动详情
	private LinearLayout llAct;
	// 热门兑换
	private RelativeLayout rlHotProduct;
	// 热帖
	private RelativeLayout rlHotPost;
	// 热门兑换
	private GrapeGridview gvHotExchange;
	private BaseAdapter hotExchangeAdapter;
	// 优惠券
	private ImageView ivCoupon;
	// 积分商城
	private ImageView ivGift;
	// 活动
	private ImageView ivAct;

	/**
	 * True only while a drag has stopped auto-scroll, so the end of the drag knows to start a new
	 * timer.
	 */
	private boolean sleep;

	/**
	 * Both requests ask for the first page only, with up to 5 banners and 6 products; isTop is
	 * sent with the product query only.
	 */
	private final int pageNum = 1;
	private final int pageSize4Banner = 5;
	private final int pageSize4Product = 6;
	private final int isTop = 1;

	// 文档中心
	View.OnClickListener docListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only shows a toast; no screen is opened.
			LogUtil.showTost("开发中，敬请期待...");
		}
	};
	// 活动详情
	View.OnClickListener actListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Logged-in users go straight to the activity screen; others are sent to login,
			// started for a result with the shared request code.
			if (PageUtil.isLogined(getActivity())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ActActivity.class);
				startActivity(intent);
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
				startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
			}
		}
	};

	// 公益
	View.OnClickListener publicBenefitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Same login gate as the activity entry, leading to the public benefit screen.
			if (PageUtil.isLogined(getActivity())) {
				startActivity(new Intent(getActivity(), PublicBenefitActivity.class));
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
				startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
			}
		}
	};
	// 热门兑换
	View.OnClickListener hotProductListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intenthome = new Intent(getActivity(),
					FragmentMainActivity.class);
			// Opens the main activity again, marked only by the MORE_PRODUCT extra set to "more".
			intenthome.putExtra(ExtraNames.MORE_PRODUCT, "more");
			startActivity(intenthome);
		}
	};
	// 优惠券
	View.OnClickListener couponListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (PageUtil.isLogined(getActivity())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), CouponActivity.class);
				startActivity(intent);
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
				startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
			}
		}
	};
	// 积分商城
	View.OnClickListener giftListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (PageUtil.isLogined(getActivity())) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), GiftExchangeActivity.class);
				startActivity(intent);
			} else {
				Intent intentLogin = new Intent(getActivity(),
						LoginActivity.class);
				intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
				startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
			}
		}
	};
	// 热帖
	View.OnClickListener hotPostListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Lists start empty so initData can test and clear them before any reply arrives.
		bannerList = new ArrayList<BannerInfo>();
		productList = new ArrayList<ProductInfo>();
		httpHeadType = ExtraNames.HTTP_HEAD_JSON_TYPE;

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_main, container, false);

		initViews(view);
		return view;
	}

	@Override
	public void onPause() {
		// 停止定时器
		super.onPause();
		if (autoScrollTimer != null) {
			autoScrollTimer.cancel();
			autoScrollTimer = null;
		}
	}

	@Override
	public void onResume() {
		// 设置定时器
		super.onResume();
		autoScrollTimer = new Timer();
		// First scroll comes 6 s after resume, then every 6 s; onPause cancels this timer, so each
		// resume needs a new one.
		autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The load waits for the activity because the dialog, the network check and both requests
		// need getActivity().
		initData();
	}

	private void initData() {
		if (!bannerList.isEmpty()) {
			bannerList.clear();
		}
		if (!productList.isEmpty()) {
			productList.clear();
		}
		// The dialog is closed on each exit path: no network here, an error or failure in either
		// request, or success in showProductData.
		ProgressDialogUtil.showProgressDialog(getActivity());
		if (HttpUtil.haveInternet(getActivity())) {
			getBannerData();
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private void initViews(View v) {

		vpMain = (ViewPager) v.findViewById(R.id.vp_main);
		llIndicator = (LinearLayout) v.findViewById(R.id.ll_indicator);
		llDoc = (LinearLayout) v.findViewById(R.id.ll_doc);
		llAct = (LinearLayout) v.findViewById(R.id.ll_act);
		rlHotProduct = (RelativeLayout) v.findViewById(R.id.rl_hot_product);
		rlHotPost = (RelativeLayout) v.findViewById(R.id.rl_hot_post);
		gvHotExchange = (GrapeGridview) v.findViewById(R.id.gv_hot_exchange);
		ivCoupon = (ImageView) v.findViewById(R.id.iv_coupon);
		ivGift = (ImageView) v.findViewById(R.id.iv_gift);
		ivAct = (ImageView) v.findViewById(R.id.iv_prize);

		// 取消GridView的焦点状态
		gvHotExchange.setFocusable(false);
		llDoc.setOnClickListener(docListener);
		llAct.setOnClickListener(actListener);
		rlHotProduct.setOnClickListener(hotProductListener);
		rlHotPost.setOnClickListener(hotPostListener);
		ivCoupon.setOnClickListener(couponListener);
		ivGift.setOnClickListener(giftListener);
		ivAct.setOnClickListener(actListener);

		// Returning false leaves the long press unconsumed, so it does nothing of its own.
		rlHotProduct.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {
				return false;
			}
		});

		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// msg.obj holds the Integer index posted by ScrollTask; false jumps to the
					// page without the slide animation.
					vpMain.setCurrentItem((Integer) msg.obj, false);
					break;
				case 2:
					adReload();
					break;

				default:
					break;
				}
			}
		};

	}

	private void getBannerData() {
		String bannerUrl = ComonUrlConstant.BANNER_LIST;
		JSONObject json = new JSONObject();
		try {
			// Body is {"numPerPage":5,"pageNum":1}, sent as a UTF string with httpHeadType as its
			// content type.
			json.put("numPerPage", pageSize4Banner);
			json.put("pageNum", pageNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MainApplication.client.post(getActivity(), bannerUrl, entity,
				httpHeadType, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);

						try {
							String success = jsonObj
									.getString("result");
							// Reply is read as result, objValue.list and value; result is compared
							// case-insensitively with ExtraNames.TRUE, and any other result shows
							// the server's message from value.
							if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
								JSONArray bannerArr = jsonObj.getJSONObject(
										"objValue").getJSONArray(
										"list");
								// Replaces the list object rather than filling it, so showBanner
								// hands this new list to the adapter.
								bannerList = JsonAnaUtils.jsonToList(
										BannerInfo.class, bannerArr);
								showBanner();
							} else {
								ProgressDialogUtil.dismissProgressDialog();
								String errorMsg = jsonObj
										.getString("value");
								// 提示错误信息
								LogUtil.showTost(errorMsg);
							}
						} catch (JSONException e) {
							// A missing key or wrong type ends the chain here: the dialog closes,
							// a generic failure toast shows, and the product request is never
							// sent.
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
						// A network or HTTP failure also ends the chain before the product
						// request.
						ProgressDialogUtil.dismissProgressDialog();
						LogUtil.showFailureTost();
					}
				});
	}

	private void showBanner() {
		imagePagerAdapter = new ImagePagerAdapter(getActivity());
		imagePagerAdapter.initItem(bannerList);
		// The carousel rebuild is queued on the handler rather than run inline, and the product
		// request follows right after queuing it.
		handler.sendEmptyMessage(2);
		// The network is checked again because the product list is a second round trip.
		if (HttpUtil.haveInternet(getActivity())) {
			getProductData();
		} else {
			ProgressDialogUtil.dismissProgressDialog();
		}
	}

	private void getProductData() {
		String url = ComonUrlConstant.FIND_PRODUCTS_BY_SEARCHOBJECT;
		JSONObject json = new JSONObject();
		try {
			// Body is {"isTop":1,"pageNum":1,"numPerPage":6}, read back in the same result and
			// objValue.list shape as the banners.
			json.put("isTop", isTop);
			json.put("pageNum", pageNum);
			json.put("numPerPage", pageSize4Product);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		StringEntity entity = null;
		try {
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		MainApplication.client.post(getActivity(), url, entity, httpHeadType,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);

						try {
							String success = jsonObj
									.getString("result");
							if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
								JSONArray productArr = jsonObj.getJSONObject(
										"objValue").getJSONArray(
										"list");
								productList = JsonAnaUtils.jsonToList(
										ProductInfo.class, productArr);
								showProductData();
							} else {
								ProgressDialogUtil.dismissProgressDialog();
								String errorMsg = jsonObj
										.getString("value");
								// 提示错误信息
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

	private void showProductData() {
		// Last step of the load chain, so the dialog closes here on success.
		ProgressDialogUtil.dismissProgressDialog();
		hotExchangeAdapter = new HotExchangeAdapter(getActivity(), productList);
		gvHotExchange.setAdapter(hotExchangeAdapter);
		gvHotExchange.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), ProductDetailActivity.class);
				// The item is taken from the adapter by position and its productId is passed under
				// PRODUCT_ID.
				ProductInfo productInfo = (ProductInfo) parent
						.getItemAtPosition(position);
				intent.putExtra(ExtraNames.PRODUCT_ID,
						productInfo.getProductId());
				startActivity(intent);
			}

		});
	}

	private void adReload() {
		// 显示个数
		imageCount = imagePagerAdapter.getCount();
		// 初始化指示器个数
		imageViews = new ImageView[imageCount];
		// Old dots are removed so repeated reloads do not stack indicators; with 3 banners the
		// loop makes 3 dots with dot 0 highlighted.
		llIndicator.removeAllViews();
		// 为广告添加指示器
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Margins and padding are raw pixel values.
		param.setMargins(5, 0, 5, 0);
		for (int i = 0; i < imageCount; i++) {
			ImageView imageView = new ImageView(getActivity());
			imageView.setPadding(5, 0, 5, 10);
			imageView.setLayoutParams(param);
			imageViews[i] = imageView;
			// 设置默认是第一张图片
			if (i == 0) {
				imageViews[i]
						.setBackgroundResource(R.drawable.icon_banner_point_hl);
			} else {
				imageViews[i]
						.setBackgroundResource(R.drawable.icon_banner_point_nor);
			}
			llIndicator.addView(imageViews[i]);
		}
		// The adapter is set after the dots are built, then the pager returns to pageIndex, which
		// is 0 on the first load.
		vpMain.setAdapter(imagePagerAdapter);
		vpMain.setCurrentItem(pageIndex);
		vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int index) {
				// 广告页面切换，指示器随之改变
				pageIndex = index;
				// Every dot is highlighted, then all but the selected one are reset; with 4 dots
				// and index 2 only dot 2 stays highlighted.
				for (int i = 0; i < imageViews.length; i++) {
					imageViews[i]
							.setBackgroundResource(R.drawable.icon_banner_point_hl);
					if (pageIndex != i) {
						imageViews[i]
								.setBackgroundResource(R.drawable.icon_banner_point_nor);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				// Any state other than dragging (settling or idle) restarts the timer only if a
				// drag stopped it.
				if (state == ViewPager.SCROLL_STATE_DRAGGING) // viewPager在拖动
				{
					sleep = true;// 暂停广告滚动
					// Cancelling drops the pending ScrollTask; the null field tells onPause there
					// is nothing to cancel.
					autoScrollTimer.cancel();
					autoScrollTimer = null;
				} else // 拖动结束，恢复广告滚动
				{
					if (sleep) {
						autoScrollTimer = new Timer();
						// Same 6 s delay and period as in onResume.
						autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
					}
					sleep = false;
				}
			}
		});
	}

	/**
	 * Runs on the timer's background thread; it only advances pageIndex and posts it, leaving all
	 * view work to the handler.
	 */
	private class ScrollTask extends TimerTask {

		@Override
		public void run() {
			// Wraps by banner count: with 5 banners index 4 goes to 0 and the others step by one;
			// with none, size - 1 is -1, so the index stays 0.
			if (pageIndex >= bannerList.size() - 1) {
				pageIndex = 0;
			} else {
				pageIndex++;
			}
			// viewPage切换到指定页
			handler.obtainMessage(1, pageIndex).sendToTarget();
		}
	}

}
