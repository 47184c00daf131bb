/*
 * Lists community activities in pages fetched from the server and opens a detail page for the
 * tapped item. Each onResume resets to page 1 and reloads. getForumData posts a JSON page request
 * and appends the returned items to actList, which showData passes to the adapter. Scrolling to
 * the end of the list while idle requests the next page until totalPages is reached. A message
 * with what 1, sent through the handler given to the adapter, reloads from page 1.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ActAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 社区活动
 */
public class ActActivity extends BaseActivity implements AbsListView.OnScrollListener {
    private Context mContext;
    private ImageView ivBack;
    private ListView lvContent;
    private List<ForumInfo> actList;
    /**
     * pageNumber is 1-based. totalPages holds the page count from "pages", not the number of items.
     */
    private int pageNumber = 1, pageSize = 10, totalPages = 0;//当前页面,每页数据,总页数
    /**
     * One past the index of the last visible row, updated by onScroll and compared with the list
     * size when scrolling stops.
     */
    private int mLastItem;
    private ActAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_act);

        mContext = this;

        actList = new ArrayList<ForumInfo>();

        initViews();

    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        lvContent = (ListView) findViewById(R.id.lv_content);

        ivBack.setOnClickListener(backListener);
        lvContent.setOnScrollListener(this);

        // The adapter gets the same actList reference that later requests append to, plus the
        // handler so it can ask for a reload.
        adapter = new ActAdapter(this, actList, handler);
        lvContent.setAdapter(adapter);

        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String forumId = ((ForumInfo) parent.getItemAtPosition(position)).getPostDetailId();
                String isBest = ((ForumInfo) parent.getItemAtPosition(position)).getBoutique();
                String isTop = ((ForumInfo) parent.getItemAtPosition(position)).getTop();
                //1为竟拍
                String activityType=((ForumInfo) parent.getItemAtPosition(position)).getActivityType();
                // Activities of type 1 open PrizeActivity with only the id under ACT_ID. Every
                // other type, including a missing one, opens ActDetailActivity with the id and the
                // top and boutique flags.
                if(!TextUtils.isEmpty(activityType) && activityType.equals("1")){
                    Intent intent = new Intent();
                    intent.setClass(mContext, PrizeActivity.class);
                    intent.putExtra(ExtraNames.ACT_ID, forumId);
                    mContext.startActivity(intent);
                }else {
                    Intent intent = new Intent();
                    intent.setClass(mContext, ActDetailActivity.class);
                    intent.putExtra(ExtraNames.FORUM_ID, forumId);
                    intent.putExtra(ExtraNames.IS_TOP, isTop);
                    intent.putExtra(ExtraNames.IS_BEST, isBest);
                    startActivity(intent);
                }
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means every return to this screen, not only the first start, discards
        // loaded pages and fetches page 1 again.
        pageNumber = 1;
        actList.clear();
        getForumData(pageNumber);
    }

    /*
	 * 获取论坛信息
	 */
    private void getForumData(final int pageNum) {
        // The dialog is shown before the network check, so the offline branch below must dismiss
        // it.
        ProgressDialogUtil.showProgressDialog(mContext);

        if (HttpUtil.haveInternet(mContext)) {
            String url = ComonUrlConstant.POST_POST_LIST;
            JSONObject json = new JSONObject();
            try {
                // The request body carries the 1-based page, the page size of 10 and post type
                // "3"; errors while building the JSON are only printed.
                json.put("pageNum", pageNum);
                json.put("numPerPage", pageSize);
                json.put("postTypeId", "3");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            // The response arrives asynchronously, and each outcome branch below dismisses the
            // progress dialog.
            MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    super.onSuccess(jsonObj);
                    try {
                        ProgressDialogUtil.dismissProgressDialog();
                        String success = jsonObj.getString("result");
                        if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                            // 成功返回json
                            JSONObject obj = jsonObj.getJSONObject("objValue");
                            // totalPages is overwritten from each response, and the new page's
                            // items are appended rather than replacing the list, so page 2 with a
                            // size of 10 grows actList from 10 to at most 20.
                            totalPages = Integer.parseInt(obj.getString("pages"));
                            JSONArray arr = obj.getJSONArray("list");
                            actList.addAll(JsonAnaUtils.jsonToList(ForumInfo.class,
                                    arr));

                            showData();

                        } else {
                            // 错误信息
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

    /*
     * 显示数据
	 */
    private void showData() {
        // An empty result does not call the adapter.
        if (actList != null && actList.size() > 0) {
            adapter.initData(actList);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // With first visible row 4 and 6 rows visible, mLastItem is 10.
        mLastItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Paging runs only once scrolling has stopped and the last row is visible. With 10 items
        // loaded and mLastItem 10, page 2 is requested if totalPages is at least 2; otherwise a
        // no-more-data toast appears.
        if (mLastItem == actList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (pageNumber < totalPages) {
                pageNumber++;
                getForumData(pageNumber);
            } else {
                LogUtil.showToast(mContext, R.string.no_more_data, Constant.TOAST_DURATION);
            }
        }
    }


    // what == 1 重新加载第一页
    Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Like onResume, message 1 clears the list and fetches page 1. The handler is created
            // before onCreate, so it is non-null when given to the adapter.
            if (msg.what == 1) {
                actList.clear();
                pageNumber = 1;
                getForumData(pageNumber);
            }
        }

        ;
    };

    View.OnClickListener backListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };
}
