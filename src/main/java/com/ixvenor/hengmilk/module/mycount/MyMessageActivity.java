/*
 * Shows the user's messages in three swipeable tabs, one per message type. Each tab is an inflated
 * layout holding its own ListView and empty view. Choosing a tab, by swiping the ViewPager or
 * tapping a title, sets messageType, highlights that title, clears the shared list and calls
 * getMessageMall for page 1. Its reply replaces or extends mallInfos, and showData binds the rows
 * to the ListView of the current type. All tabs share one row list, one adapter reference and one
 * set of paging fields, so at any moment only the selected type's rows are held. The manage button
 * toggles the adapter's static delete flag, and the handler field is passed to every adapter built
 * here.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.MessageMallAdapter;
import com.ixvenor.hengmilk.common.adapter.MyPagerAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyTitleTextView;
import com.ixvenor.hengmilk.modle.entity.MessageMallInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description:   我的消息
 */
public class MyMessageActivity extends BaseActivity implements
        AbsListView.OnScrollListener, View.OnClickListener,
        ViewPager.OnPageChangeListener,CompoundButton.OnCheckedChangeListener{


    private Context context;
    /**
     * One list per pager page, in order: community, mall, system.
     */
    private ListView lvShequ, lvMall, lvSys;
    /**
     * Rows of the selected type only. A page-1 reply replaces this reference, and every tab switch
     * clears whatever list it currently points to.
     */
    private List<MessageMallInfo> mallInfos;
    /**
     * Plain inflated views serve as pager pages; index 0, 1, 2 corresponds to messageType 3, 2, 1.
     */
    private List<View> mFragmentList;
    private MyPagerAdapter myPagerAdapter;
    /**
     * Reassigned on each page-1 reply with rows; ListViews of tabs left earlier keep the adapters
     * they were given.
     */
    private MessageMallAdapter mallAdapter;
    private RelativeLayout layout_back;

    private RadioButton rbShequ, rbMall, rbSysMessage;
    private MyTitleTextView tvShequ, tvMall, tvSysMessage;
    private View shequ, mall, system;
    private ViewPager mViewPager;
    /**
     * Index just past the last visible row, written by whichever of the three lists scrolled last.
     */
    private int mLastItem;
    private TextView tvManager;

    // 是否能删除
    private boolean mIsDelete;

    // 分页属性
    private int pageNumber = 1;
    private int pageSize = 10;
    private int totalPages = 0;
    // 1 系统消息 2 商城消息 3 社区消息
    private int messageType = 3;
    // Counts the loads asked for; a reply to any but the latest is dropped.
    private int requests = 0;
    /**
     * Empty-state views, one per tab, shown in place of that tab's list when a load returns no
     * rows.
     */
    private RelativeLayout rlNoShequ, rlNoMall, rlNoSys;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mymessage);
        context = this;
        mallInfos = new ArrayList<MessageMallInfo>();
        mIsDelete = false;
        initView();
        // initView has to come first: initData checks rbShequ, and the load it starts ends in
        // showData, which uses tvManager.
        initData();
    }

    private void initView() {
        layout_back = (RelativeLayout) findViewById(R.id.layout_back);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        rbShequ = (RadioButton) findViewById(R.id.rb_shequ);
        rbMall = (RadioButton) findViewById(R.id.rb_mall);
        rbSysMessage = (RadioButton) findViewById(R.id.rb_sys_message);
        tvShequ = (MyTitleTextView) findViewById(R.id.tv_shequ);
        tvMall = (MyTitleTextView) findViewById(R.id.tv_mall);
        tvSysMessage = (MyTitleTextView) findViewById(R.id.tv_sys_message);
        tvManager = (TextView) findViewById(R.id.tv_edit);

        tvShequ.setOnClickListener(this);
        tvMall.setOnClickListener(this);
        tvSysMessage.setOnClickListener(this);
        tvManager.setOnClickListener(this);
        layout_back.setOnClickListener(this);
        mViewPager.setOnPageChangeListener(this);

        // Tab 0 starts highlighted, matching the default messageType 3.
        tvShequ.setIsHorizontaline(true);
        tvShequ.setTextColor(getResources().getColor(R.color.tab_text));
    }

    private void initData() {
        mFragmentList = new ArrayList<View>();
        shequ = getLayoutInflater().inflate(R.layout.fragment_message_shequ, null);
        mall = getLayoutInflater().inflate(R.layout.fragment_message_mall, null);
        system = getLayoutInflater().inflate(R.layout.fragment_message_sys, null);
        lvShequ = (ListView) shequ.findViewById(R.id.lv_content);
        lvMall = (ListView) mall.findViewById(R.id.lv_content);
        lvSys = (ListView) system.findViewById(R.id.lv_content);
        lvShequ.setOnScrollListener(this);
        lvMall.setOnScrollListener(this);
        lvSys.setOnScrollListener(this);

        rlNoShequ = (RelativeLayout) shequ.findViewById(R.id.shoucan_tiezi_none_rl);
        rlNoMall = (RelativeLayout) mall.findViewById(R.id.shoucan_tiezi_none_rl);
        rlNoSys = (RelativeLayout) system.findViewById(R.id.shoucan_tiezi_none_rl);

        // The flag is static and so shared by every MessageMallAdapter; resetting it makes each
        // new screen start outside delete mode.
        MessageMallAdapter.isDelet = false;
        // First adapter, bound to the mall list; the first page-1 reply with rows builds a new one
        // for the selected tab's list.
        mallAdapter = new MessageMallAdapter(context, mallInfos, handler);
        lvMall.setAdapter(mallAdapter);


        mFragmentList.add(shequ);
        mFragmentList.add(mall);
        mFragmentList.add(system);

        myPagerAdapter = new MyPagerAdapter(context, mFragmentList);
        mViewPager.setAdapter(myPagerAdapter);
        // Page 0 is the community tab, matching the default messageType 3.
        mViewPager.setCurrentItem(0);

        mallInfos.clear();
        pageNumber = 1;
        getMessageMall(pageNumber);
        rbShequ.setChecked(true);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Position maps to type in reverse: 0 gives 3, 1 gives 2, 2 gives 1; e.g. swiping to the
        // middle page loads type 2.
        if (position == 0) {
            messageType = 3;
            tvShequ.setIsHorizontaline(true);
            tvShequ.setTextColor(getResources().getColor(R.color.tab_text));
            tvMall.setIsHorizontaline(false);
            tvMall.setTextColor(getResources().getColor(R.color.color_black));
            tvSysMessage.setIsHorizontaline(false);
            tvSysMessage.setTextColor(getResources().getColor(R.color.color_black));
            mViewPager.setCurrentItem(0);
            // All three tabs share mallInfos, pageNumber and totalPages. Switching tabs therefore
            // discards the loaded rows and restarts paging at page 1 for the new type.
            mallInfos.clear();
            pageNumber = 1;
            getMessageMall(pageNumber);

        } else if (position == 1) {
            messageType = 2;
            tvMall.setIsHorizontaline(true);
            tvMall.setTextColor(getResources().getColor(R.color.tab_text));
            tvShequ.setIsHorizontaline(false);
            tvShequ.setTextColor(getResources().getColor(R.color.color_black));
            tvSysMessage.setIsHorizontaline(false);
            tvSysMessage.setTextColor(getResources().getColor(R.color.color_black));
            mViewPager.setCurrentItem(1);
            mallInfos.clear();
            pageNumber = 1;
            getMessageMall(pageNumber);

        } else if (position == 2) {
            messageType = 1;
            tvSysMessage.setIsHorizontaline(true);
            tvSysMessage.setTextColor(getResources().getColor(R.color.tab_text));
            tvShequ.setIsHorizontaline(false);
            tvShequ.setTextColor(getResources().getColor(R.color.color_black));
            tvMall.setIsHorizontaline(false);
            tvMall.setTextColor(getResources().getColor(R.color.color_black));
            mViewPager.setCurrentItem(2);
            mallInfos.clear();
            pageNumber = 1;
            getMessageMall(pageNumber);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_back:
                finish();
                break;
            case R.id.tv_edit:
                // Entering delete mode only redraws the rows; leaving it also reloads page 1 of
                // the selected type.
                if (!mIsDelete) {
                    mIsDelete = true;
                    tvManager.setText("完成");
                    MessageMallAdapter.isDelet = true;
                    mallAdapter.notifyDataSetChanged();
                } else {
                    tvManager.setText("管理");
                    mIsDelete = false;
                    MessageMallAdapter.isDelet = false;
                    mallAdapter.notifyDataSetChanged();
                    mallInfos.clear();
                    pageNumber = 1;
                    getMessageMall(pageNumber);
                }
                break;
            case R.id.tv_shequ:
                messageType = 3;
                tvShequ.setIsHorizontaline(true);
                tvShequ.setTextColor(getResources().getColor(R.color.tab_text));
                tvMall.setIsHorizontaline(false);
                tvMall.setTextColor(getResources().getColor(R.color.color_black));
                tvSysMessage.setIsHorizontaline(false);
                tvSysMessage.setTextColor(getResources().getColor(R.color.color_black));
                // When this actually changes the page, ViewPager also calls onPageSelected, which
                // repeats the reset and load; the request counter keeps only the later reply.
                mViewPager.setCurrentItem(0);
                mallInfos.clear();
                pageNumber = 1;
                getMessageMall(pageNumber);

                break;
            case R.id.tv_mall:
                messageType = 2;
                tvMall.setIsHorizontaline(true);
                tvMall.setTextColor(getResources().getColor(R.color.tab_text));
                tvShequ.setIsHorizontaline(false);
                tvShequ.setTextColor(getResources().getColor(R.color.color_black));
                tvSysMessage.setIsHorizontaline(false);
                tvSysMessage.setTextColor(getResources().getColor(R.color.color_black));
                mViewPager.setCurrentItem(1);
                mallInfos.clear();
                pageNumber = 1;
                getMessageMall(pageNumber);

                break;
            case R.id.tv_sys_message:
                messageType = 1;
                tvSysMessage.setIsHorizontaline(true);
                tvSysMessage.setTextColor(getResources().getColor(R.color.tab_text));
                tvShequ.setIsHorizontaline(false);
                tvShequ.setTextColor(getResources().getColor(R.color.color_black));
                tvMall.setIsHorizontaline(false);
                tvMall.setTextColor(getResources().getColor(R.color.color_black));
                mViewPager.setCurrentItem(2);
                mallInfos.clear();
                pageNumber = 1;
                getMessageMall(pageNumber);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only a newly checked button counts. It sets the type from that button and reloads page
        // 1, without touching the titles or the pager page.
        if (isChecked) {
            switch (buttonView.getId()) {
                case R.id.rb_shequ:
                    messageType = 3;
                    break;
                case R.id.rb_mall:
                    messageType = 2;
                    break;
                case R.id.rb_sys_message:
                    messageType = 1;
                    break;

            }
            mallInfos.clear();
            pageNumber = 1;
            getMessageMall(pageNumber);
        }
    }


    /**
     * 获取消息的通知列表接口
     */
    private void getMessageMall(int pageNum) {
        ProgressDialogUtil.showProgressDialog(context);
        // Callers empty mallInfos for page 1; the list showing it must hear of that.
        mallAdapter.notifyDataSetChanged();
        // Incremented before the connectivity check, so an offline attempt still makes earlier
        // in-flight replies stale.
        final int request = ++requests;
        if (HttpUtil.haveInternet(context)) {
            JSONObject json = new JSONObject();
            try {
                // The body carries only the type and page number; pageSize is not sent.
                json.put("messageType", messageType);
                json.put("pageNum", pageNum);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            StringEntity entity = null;
            try {
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            String url = ComonUrlConstant.MESSAGE_LIST;
            MainApplication.client.post(context, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    super.onSuccess(jsonObj);
                    // A stale reply, such as one for a tab already left, is dropped before any
                    // field changes.
                    if (request != requests) return;
                    try {
                        String success = jsonObj.getString("result");
                        if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                            JSONObject actObj = jsonObj.getJSONObject("objValue");
                            JSONArray messageArr = actObj.getJSONArray("list");
                            // totalPages and pageNumber move only on a successful, current reply;
                            // error replies keep the old paging state.
                            totalPages = actObj.getInt("pages");
                            pageNumber = pageNum;
                            // Page 1 swaps in the reply's list; later pages append to the current
                            // one.
                            if (pageNumber == 1) {
                                mallInfos = JsonAnaUtils.jsonToList(MessageMallInfo.class, messageArr);
                            } else {
                                mallInfos.addAll(JsonAnaUtils.jsonToList(MessageMallInfo.class, messageArr));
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
                    } catch (Exception e) {
                        ProgressDialogUtil.dismissProgressDialog();
                        e.printStackTrace();
                        LogUtil.showFailureTost();
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String errorMsg) {
                    // No request check here, so any failed load dismisses the dialog and shows the
                    // failure toast.
                    super.onFailure(throwable, errorMsg);
                    ProgressDialogUtil.dismissProgressDialog();
                    LogUtil.showFailureTost();
                }
            });
        } else {
            // Offline: the dialog is dismissed and the cleared list stays empty.
            ProgressDialogUtil.dismissProgressDialog();
        }
    }


    private void showData() {
        ProgressDialogUtil.dismissProgressDialog();
        // The manage button is visible only while the selected tab has rows.
        if (mallInfos != null && mallInfos.size() > 0) {
            tvManager.setVisibility(View.VISIBLE);
            // messageType picks the tab: 1 is system, 2 mall, 3 community, matching the pager
            // order in reverse.
            switch (messageType) {
                case 1:
                    lvSys.setVisibility(View.VISIBLE);
                    rlNoSys.setVisibility(View.GONE);
                    // A new adapter is needed here because mallInfos now refers to the reply's
                    // list, not the one the previous adapter wraps.
                    if (pageNumber == 1) {
                        mallAdapter = new MessageMallAdapter(context, mallInfos,handler);
                        lvSys.setAdapter(mallAdapter);
                    } else {
                        mallAdapter.notifyDataSetChanged();
                    }


                    break;
                case 2:
                    lvMall.setVisibility(View.VISIBLE);
                    rlNoMall.setVisibility(View.GONE);
                    if (pageNumber == 1) {
                        mallAdapter = new MessageMallAdapter(context, mallInfos,handler);
                        lvMall.setAdapter(mallAdapter);
                    } else {
                        mallAdapter.notifyDataSetChanged();
                    }
                    break;
                case 3:
                    lvShequ.setVisibility(View.VISIBLE);

                    rlNoShequ.setVisibility(View.GONE);
                    if (pageNumber == 1) {
                        mallAdapter = new MessageMallAdapter(context, mallInfos,handler);
                        lvShequ.setAdapter(mallAdapter);
                    } else {
                        mallAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        } else {
            // An empty result hides the manage button and swaps the selected tab's list for its
            // empty view.
            tvManager.setVisibility(View.GONE);
            switch (messageType) {
                case 1:
                    lvSys.setVisibility(View.GONE);
                    rlNoSys.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    lvMall.setVisibility(View.GONE);
                    rlNoMall.setVisibility(View.VISIBLE);
                    break;
                case 3:
                    lvShequ.setVisibility(View.GONE);
                    rlNoShequ.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Any of the three lists can update this, since all register this listener.
        mLastItem = firstVisibleItem + visibleItemCount;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Loads the next page only when scrolling stops with the last row visible and pageNumber
        // is below totalPages. Otherwise the no-more-data toast shows.
        if (mLastItem == mallInfos.size() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Trace: with totalPages 2 and 10 rows from page 1, a first visible row of 3 with 7
            // visible gives mLastItem 10, so page 2 loads; at the next stop at the bottom
            // pageNumber equals 2 and the toast shows.
            if (pageNumber < totalPages) {
                getMessageMall(pageNumber + 1);
            } else {
                LogUtil.showToast(context, R.string.no_more_data, Constant.TOAST_DURATION);
            }
        }
    }

    /**
     * Created during activity construction, so it uses that thread's looper. Every
     * MessageMallAdapter built here receives it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Handles only what 1. It casts obj to MessageMallInfo, and its only action is a
            // no-network toast when offline.
            if (msg.what==1){
                MessageMallInfo info = (MessageMallInfo)msg.obj;
                if (!HttpUtil.haveInternet(context)){
                    LogUtil.showTost("无网络");
                }
            }
        }
    };

}
