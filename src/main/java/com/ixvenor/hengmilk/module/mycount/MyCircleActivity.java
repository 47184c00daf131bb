/*
 * Shows the community types the member belongs to and lets them drop some of them. circleInfos is
 * a single list shared with MyCircleAdapter; getMyCircle appends server results to it, so every
 * reload is preceded by clearing it. The manage toggle flips the adapter's static delete flag. A
 * message with what equal to 1 removes a row and sends the remaining ids to the server through
 * delete, after which the list is cleared and fetched again. Fetching happens on creation, after a
 * successful delete and on leaving manage mode, not on resume.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.MyCircleAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.CircleFullInfo;
import com.ixvenor.hengmilk.modle.entity.CircleInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能 我的圈子
 */
public class MyCircleActivity extends BaseActivity {

	private ListView lvContent;
	private RelativeLayout layout_back;
	private TextView tvManager;
	private MyCircleAdapter adapter;
	private Context mContext;
	private RelativeLayout rlNoData;
	private List<CircleInfo> circleInfos;
	/**
	 * Mirrors MyCircleAdapter.isDelet and decides which way the manage button toggles next.
	 */
	private boolean mIsDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_circle);
		mContext = this;
		circleInfos = new ArrayList<CircleInfo>();
		mIsDelete = false;
		// isDelet is static, so its value outlives earlier instances of this screen. Resetting it
		// here starts every visit outside manage mode.
		MyCircleAdapter.isDelet = false;

		initViews();
	}

	/**
	 * 初始化
	 */
	private void initViews() {
		layout_back = (RelativeLayout) this.findViewById(R.id.layout_back);
		lvContent = (ListView) this.findViewById(R.id.lv_content);
		tvManager = (TextView) this.findViewById(R.id.tv_edit);
		rlNoData = (RelativeLayout) this.findViewById(R.id.rl_empty);
		layout_back.setOnClickListener(backListener);
		tvManager.setOnClickListener(managerListener);
		// The adapter is built once on circleInfos and later refreshed with notifyDataSetChanged.
		// The list object must therefore be changed in place, never replaced.
		adapter = new MyCircleAdapter(mContext, circleInfos, handler);
		lvContent.setAdapter(adapter);
		getMyCircle();

	}

	/**
	 * @功能 获取我的圈子
	 */
	private void getMyCircle() {
		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.GET_MEMBER_COMM_TYPES;
			MainApplication.client.get(mContext, url, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						// The whole reply is mapped onto CircleFullInfo. A null objValue is
						// skipped, leaving the list empty so showData switches to the no-data
						// view.
						CircleFullInfo info = JsonAnaUtils.jsonToObject(CircleFullInfo.class, jsonObj);
						String success = info.getResult();
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							if (info.getObjValue() != null) {
								// addAll appends, so each caller clears circleInfos before calling
								// getMyCircle to avoid showing every circle twice.
								circleInfos.addAll(info.getObjValue());
							}
							showData();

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

	/**
	 * @功能 根据数据集合的长度控制ui
	 */
	private void showData() {
		// Only the non-empty case calls notifyDataSetChanged; an empty list just hides the list
		// view behind the no-data layout.
		if (circleInfos != null && circleInfos.size() > 0) {
			lvContent.setVisibility(View.VISIBLE);
			rlNoData.setVisibility(View.GONE);
			adapter.notifyDataSetChanged();
		} else {
			lvContent.setVisibility(View.GONE);
			rlNoData.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * @功能 删除所选的团子
	 */
	private void delete() {
		// Builds a comma-separated list of every id still in circleInfos, which after the
		// handler's remove is the set to keep. For example, ids 3, 5, 8 with position 1 removed
		// give "3,5,", and the substring drops the last comma to leave "3,5". With no rows left,
		// ids stays empty and the request is sent with an empty value.
		StringBuffer temp = new StringBuffer();
		String ids = "";
		if (circleInfos != null && circleInfos.size() > 0) {
			for (int j = 0; j < circleInfos.size(); j++) {
				temp.append(circleInfos.get(j).getCommunityTypeId()).append(",");
			}
			ids = temp.toString().trim();
			ids = ids.substring(0, ids.length() - 1);
		}

		ProgressDialogUtil.showProgressDialog(mContext);
		if (HttpUtil.haveInternet(mContext)) {
			String url = ComonUrlConstant.POST_UPDATE_COMM_TYPES + "communityTypeIds=" + ids;
			// The update goes out as a GET, with the ids in the query string.
			MainApplication.client.get(mContext, url, new JsonHttpResponseHandler() {

				@Override
				public void onSuccess(JSONObject jsonObj) {
					super.onSuccess(jsonObj);
					try {
						ProgressDialogUtil.dismissProgressDialog();
						String success = jsonObj.getString("result");
						if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
							// On success the local list is rebuilt from the server so that it
							// matches what was saved.
							circleInfos.clear();
							getMyCircle();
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

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				int position = msg.arg1;
				// The row leaves the local list before the request, because delete reads the
				// remaining rows to build its id list. arg1 is the row's position in circleInfos.
				circleInfos.remove(position);
				if (HttpUtil.haveInternet(mContext)) {
					delete();
				} else {
					LogUtil.showTost("无网络");
				}

			}
		}
	};

	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	View.OnClickListener managerListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Entering manage mode only redraws the list with the delete flag on. Leaving it also
			// clears the list and fetches it again, so the rows match the server.
			if (!mIsDelete) {
				mIsDelete = true;
				tvManager.setText("完成");
				MyCircleAdapter.isDelet = true;
				adapter.notifyDataSetChanged();
			} else {
				tvManager.setText("管理");
				mIsDelete = false;
				MyCircleAdapter.isDelet = false;
				adapter.notifyDataSetChanged();
				circleInfos.clear();
				getMyCircle();
			}

		}
	};
}
