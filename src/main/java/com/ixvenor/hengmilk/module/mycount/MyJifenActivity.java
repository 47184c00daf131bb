/*
 * Shows the member's point balance, passed in as an intent extra, above a paged list of point
 * records fetched from the server. onResume resets to page 1 and calls getPoints. Its reply
 * handler replaces the list on page 1 or appends to it on later pages, then calls showData to bind
 * or refresh the adapter. The scroll listener asks getPoints for the next page once the last row
 * is in view and scrolling stops. pageNumber, totalPages and the request counter are shared by
 * these steps, and a reply changes paging state only when it answers the latest request.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.MyPointAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.PointInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:   我的积分
 */
public class MyJifenActivity extends BaseActivity implements View.OnClickListener ,AbsListView.OnScrollListener{

    private Context mContext;
    private LinearLayout content_layout;
    private RelativeLayout layout_back;

    private TextView jifenyue_tv;
    private Button duihuang_bt;
    private ListView lv_youhui;
    /**
     * Rows backing the list. A page-1 reply replaces this reference, so the adapter has to be
     * rebuilt over the new list each time that happens.
     */
    private List<PointInfo> pointList;
    private BaseAdapter pointAdapter;
    /**
     * Index just past the last visible row, from onScroll; equal to pointList.size() when the
     * bottom row is on screen.
     */
    private int mLastItem;
    private LinearLayout layout_empty;

    private double yue_money;

    /**
     * Page most recently loaded with success, starting at 1; a next-page request asks for this
     * plus one.
     */
    private int pageNumber = 1;
    private int pageSize = 10;
    /**
     * Page count from the latest successful reply; 0 until then, so scrolling cannot request page
     * 2 before the first reply arrives.
     */
    private int totalPages = 0;
    private String myPoint = "";
    // Counts the loads asked for; a reply to any but the latest is dropped.
    private int requests = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myjifen);
        mContext = this;
        pointList = new ArrayList<>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null){
            // Shown as given; stays empty when the activity was started without extras.
            myPoint = bundle.getString(ExtraNames.MY_POINT);
        }
        // Has to run before onResume, which notifies the pointAdapter created here.
        getAllView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every return to the screen empties the rows the adapter holds and reloads from page 1.
        pointList.clear();
        pointAdapter.notifyDataSetChanged();
        pageNumber = 1;
        getPoints(pageNumber);
    }

    private void getAllView(){
        layout_back = (RelativeLayout)findViewById(R.id.layout_back);
        content_layout = (LinearLayout)findViewById(R.id.content_layout);
        jifenyue_tv = (TextView)findViewById(R.id.jifenvalue_tv);
        duihuang_bt = (Button)findViewById(R.id.bt_jifenduihuan);
        lv_youhui = (ListView)findViewById(R.id.lv_jifen);
        layout_empty = (LinearLayout)findViewById(R.id.layout_empty);

        jifenyue_tv.setText(myPoint);
        pointAdapter = new MyPointAdapter(mContext,pointList);
        lv_youhui.setAdapter(pointAdapter);
        lv_youhui.setOnScrollListener(this);
        layout_back.setOnClickListener(this);
        duihuang_bt.setOnClickListener(this);
    }


    private void getPoints(int pageNum){
        ProgressDialogUtil.showProgressDialog(mContext);
        // Incremented before the connectivity check, so even an offline attempt makes any earlier
        // in-flight reply stale.
        final int request = ++requests;
        if (HttpUtil.haveInternet(mContext)){
            JSONObject json = new JSONObject();
            try {
                // Body: the account from the stored user info, page size 10, the page asked for,
                // and a sort on create_time in the SORT_DESC direction.
                json.put("mobile", PageUtil.getUserinfo(mContext).smaccount);
                json.put("numPerPage", pageSize);
                json.put("pageNum", pageNum);
                json.put("orderField", "create_time");
                json.put("orderDirection", ExtraNames.SORT_DESC);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = ComonUrlConstant.FIND_MEMBER_POINT_LIST;
            MainApplication.client.post(mContext, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    super.onSuccess(jsonObj);
                    // A stale reply returns here without dismissing the dialog; the latest
                    // request's own reply or failure does that.
                    if (request != requests) return;
                    try {
                        String success = jsonObj.getString("result");
                        if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                            JSONObject actObj = jsonObj.getJSONObject("objValue");
                            JSONArray pointArr = actObj.getJSONArray("list");
                            // totalPages and pageNumber change only on a successful, current
                            // reply; error replies and exceptions leave both as they were.
                            totalPages =  actObj.getInt("pages");
                            // The field becomes the page this reply answers, so a failed
                            // request leaves it where it was.
                            pageNumber = pageNum;
                            // Page 1 swaps in a fresh list; later pages append, e.g. pages 1 and 2
                            // of 10 rows each give 20 rows.
                            if (pageNumber == 1){
                                pointList = JsonAnaUtils.jsonToList(PointInfo.class,pointArr);
                            }else {
                                pointList.addAll(JsonAnaUtils.jsonToList(PointInfo.class,pointArr));
                            }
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
                    }catch (Exception e){
                        ProgressDialogUtil.dismissProgressDialog();
                        e.printStackTrace();
                        LogUtil.showFailureTost();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorMsg) {
                    // No request check here, so any failed load, current or stale, dismisses the
                    // dialog and shows the failure toast.
                    super.onFailure(throwable, errorMsg);
                    ProgressDialogUtil.dismissProgressDialog();
                    LogUtil.showFailureTost();
                }
            });
        }else {
            // Offline: only the dialog is dismissed; rows and paging state stay unchanged.
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    private void showData(){
        ProgressDialogUtil.dismissProgressDialog();
        if (pointList!=null&&pointList.size()>0){
            lv_youhui.setVisibility(View.VISIBLE);
            layout_empty.setVisibility(View.GONE);
            // A new adapter is needed on page 1 because pointList now refers to the reply's list,
            // not the one the old adapter wraps.
            if (pageNumber == 1){
                pointAdapter = new MyPointAdapter(mContext,pointList);
                lv_youhui.setAdapter(pointAdapter);
            }else {
                pointAdapter.notifyDataSetChanged();
            }
        }else {
            // An empty result hides the list and shows the empty layout instead.
            lv_youhui.setVisibility(View.GONE);
            layout_empty.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.layout_back:
                finish();
                break;
            // Opens the main screen with MORE_PRODUCT set to "more", then closes this screen.
            case R.id.bt_jifenduihuan:
                Intent intent = new Intent();
                intent.setClass(mContext, FragmentMainActivity.class);
                intent.putExtra(ExtraNames.MORE_PRODUCT,"more");
                startActivity(intent);
                finish();
                break;
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        mLastItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Trace: with 10 rows loaded and totalPages 3, a first visible row of 4 and 6 visible rows
        // give mLastItem 10, equal to the size, so stopping there requests page 2; once pageNumber
        // reaches 3 the no-more-data toast shows instead.
        if (mLastItem == pointList.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            if (pageNumber < totalPages){
                getPoints(pageNumber + 1);
            }else {
                LogUtil.showToast(mContext, R.string.no_more_data, Constant.TOAST_DURATION);
            }
        }
    }
}
