/*
 * Shows a paged product list that the user can sort, narrow by category and filter by points and
 * time, loading each page from the server as JSON. Every query reads the shared fields param,
 * sort, productIds and the four bounds. getProductList posts them and appends the returned items
 * to productInfos, which a single MallProductAdapter shows in all three pages of the view pager.
 * Callers that change the query clear productInfos and set pageNumber to 1 before calling
 * getProductList, and scrolling to the end of a list fetches the next page until totalPages is
 * reached. The category window is built only after a parent-type request and one child-type
 * request per parent have all answered, and the filter window saves the current bounds in
 * listBounds so that closing it without Done gives them back.
 */
package com.ixvenor.hengmilk.module.mall;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.MallProductAdapter;
import com.ixvenor.hengmilk.common.adapter.MallViewPagerAdapter;
import com.ixvenor.hengmilk.common.adapter.ProductTypeAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.GrapeGridview;
import com.ixvenor.hengmilk.common.view.ListSelectedDialog;
import com.ixvenor.hengmilk.common.view.NoScrollViewPager;
import com.ixvenor.hengmilk.modle.entity.CityInfo;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.modle.entity.ProductTypeInfo;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商城 fragment
 */
@SuppressLint("NewApi")
public class MallFragment extends Fragment implements AbsListView.OnScrollListener {


    private TextView tvSelect;//筛选按钮
    private RelativeLayout rlPoint;//按照积分
    private RelativeLayout rlTime;//按照发布时间
    private RelativeLayout rlExchangeNum;//按照兑换量
    private TextView tvPoint;//积分控件
    private TextView tvTime;//时间控件
    private TextView tvExchangeNum;//兑换量控件
    private View vPointLine;//积分控件下的下划线
    private View vTimeLine;//时间控件下的下划线
    private View vExchangeNumLine;//兑换量控件下的下划线

    private NoScrollViewPager vpContent;
    /**
     * The pager's pages are plain views, not fragments, in the order points, time, exchange count;
     * the sort listeners select them by index 0, 1 and 2.
     */
    private List<View> mFragmentList;

    private View vLocationLine;//控制popupwindown显示的位置

    private PopupWindow window;//商品分类弹窗
    private PopupWindow selectWindow;//用户选择弹窗
    private TextView tvType;//商品类型下拉按钮

    /**
     * 1-based. showProductData reads this field, not the argument of getProductList, to tell
     * whether a reply is a first page, so callers set it before requesting.
     */
    private int pageNumber = 1;//当前页码
    private int pageSize = 10;//每页显示的条数

    /**
     * Sent as orderField. pointListener, timeListener and exchangeListener each set it together
     * with sort, and only the points sort is ascending.
     */
    private String param = ExtraNames.POINT;//排序参数
    private String minPoint = "";//最小积分
    private String maxPoint = "";//最大积分
    private String minTime = "";//最小时间
    private String maxTime = "";//最大时间
    private String sort = ExtraNames.SORT_ASC;//排序升降
    /**
     * Snapshot of minPoint, maxPoint, minTime and maxTime in that order, taken when the filter
     * window opens and again on Done; the window's dismiss listener copies it back. It stays null
     * until selectListener first opens the filter window, which is the only place that window is
     * shown.
     */
    private String[] listBounds;//列表所用的积分和时间范围

    /**
     * Null or empty means no category filter, and getProductList then sends an empty
     * productClassIds array. The category handler sets it to a one-element list and the All item
     * sets it to null.
     */
    private List<String> productIds = null;//商品分类id;
    /**
     * Shared with the list adapter and the pager adapter, so it is cleared and refilled in place
     * rather than replaced. Each successful reply appends to it with addAll.
     */
    private List<ProductInfo> productInfos;//总的商品列表;
    /**
     * Parent categories from the latest getTypeData reply, replaced as a whole; their order sets
     * the order of sections in the category window.
     */
    private List<ProductTypeInfo> productParentTypeInfos;//总的分类标题id;
    /**
     * Child categories keyed by the parent's pcId. The window opens when the key count reaches the
     * size of the parent list, so two parents with the same pcId leave the count short and the
     * window does not open.
     */
    private Map<String, List<ProductTypeInfo>> productTypeInfos;//总的分类id;
    /**
     * Page count from the reply's "pages" field. It is zero until the first reply, so an
     * end-of-list scroll before then shows the no-more-data toast instead of loading.
     */
    private int totalPages = 0;

    private MallViewPagerAdapter myPagerAdapter;
    /**
     * Replaced by a new adapter on each first-page reply; later pages only notify it.
     */
    private BaseAdapter productAdapter;

    /**
     * Each grid in the category window gets its own ProductTypeAdapter; this field keeps only the
     * last one built.
     */
    private BaseAdapter typeAdapter;
    /**
     * Name of the chosen category, empty when none is chosen. It is passed to every
     * ProductTypeAdapter, and the All item is highlighted when it is empty.
     */
    private String typeName;
    /**
     * Index one past the last visible row, written by onScroll from whichever of the three lists
     * scrolled last.
     */
    private int mLastItem;

    /**
     * The three lists share productAdapter and use this fragment as their scroll listener.
     */
    private ListView lv1 = null;
    private ListView lv2 = null;
    private ListView lv3 = null;

    /**
     * Creates the shared collections once per fragment instance and empties the filter state.
     * onCreateView comes later and needs these collections to exist, because initViews hands
     * productInfos to both adapters.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        productIds = new ArrayList<String>();
        productInfos = new ArrayList<ProductInfo>();
        productParentTypeInfos = new ArrayList<ProductTypeInfo>();
        productTypeInfos = new HashMap<String, List<ProductTypeInfo>>();
        mFragmentList = new ArrayList<View>();
        clearParams();
    }

    /**
     * Inflates the layout and passes it to initViews, which also starts the first page request.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mall, container, false);
        initViews(view);
        return view;
    }

    /**
     * Runs after onCreateView, so the counter is reset only after the first request has gone out;
     * a page-1 reply still takes the new-adapter branch in showProductData.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.pageNumber = 1;
    }

    /**
     * Looks up the tab, filter and pager views, builds three list pages from one layout, binds the
     * click listeners and requests page 1 with the current query. It runs each time onCreateView
     * creates the view.
     */
    private void initViews(View v) {
        tvType = (TextView) v.findViewById(R.id.tv_type);//商品类型按钮
        tvSelect = (TextView) v.findViewById(R.id.tv_select);//筛选类型
        rlPoint = (RelativeLayout) v.findViewById(R.id.rl_point);//积分排序
        rlTime = (RelativeLayout) v.findViewById(R.id.rl_time);//时间排序
        rlExchangeNum = (RelativeLayout) v.findViewById(R.id.rl_exchange_num);//兑换量排序
        tvPoint = (TextView) v.findViewById(R.id.tv_point);//积分
        tvTime = (TextView) v.findViewById(R.id.tv_time);//时间
        tvExchangeNum = (TextView) v.findViewById(R.id.tv_exchange_num);//兑换量
        vPointLine = v.findViewById(R.id.v_point_line);//积分的下划线
        vTimeLine = v.findViewById(R.id.v_time_line);//时间的下划线
        vExchangeNumLine = v.findViewById(R.id.v_exchange_num_line);//兑换量的下划线
        vLocationLine = v.findViewById(R.id.v_location_line);
        vpContent = (NoScrollViewPager) v.findViewById(R.id.vp_content);

        vpContent.setNoScroll(true);

        // Each page is inflated from the same layout with no parent, so each has its own ListView;
        // the pager adapter receives them through mFragmentList.
        View v1 = getActivity().getLayoutInflater().inflate(R.layout.fragment_mall_point, null);
        lv1 = (ListView) v1.findViewById(R.id.lv_product);
        View v2 = getActivity().getLayoutInflater().inflate(R.layout.fragment_mall_point, null);
        lv2 = (ListView) v2.findViewById(R.id.lv_product);
        View v3 = getActivity().getLayoutInflater().inflate(R.layout.fragment_mall_point, null);
        lv3 = (ListView) v3.findViewById(R.id.lv_product);

        // One adapter over productInfos is set on all three lists, so every page shows the same
        // rows.
        productAdapter = new MallProductAdapter(getActivity(), productInfos);

        lv1.setAdapter(productAdapter);
        lv2.setAdapter(productAdapter);
        lv3.setAdapter(productAdapter);

        mFragmentList = new ArrayList<View>();
        mFragmentList.add(v1);
        mFragmentList.add(v2);
        mFragmentList.add(v3);

        // All three lists report here, and their scroll events all write the one mLastItem field.
        lv1.setOnScrollListener(this);
        lv2.setOnScrollListener(this);
        lv3.setOnScrollListener(this);

        // mFragmentList is replaced here; the empty list made in onCreate is dropped.
        myPagerAdapter = new MallViewPagerAdapter(getActivity(),mFragmentList,productInfos);
        vpContent.setAdapter(myPagerAdapter);
        vpContent.setCurrentItem(0);

        tvType.setOnClickListener(typeListener);
        tvSelect.setOnClickListener(selectListener);
        rlPoint.setOnClickListener(pointListener);
        rlTime.setOnClickListener(timeListener);
        rlExchangeNum.setOnClickListener(exchangeListener);

        // productInfos is not cleared here, so this request appends to whatever the list already
        // holds.
        pageNumber = 1;
        getProductList(pageNumber);//获取商品列表信息
    }

    /**
     * 获取商品列表信息
     */
    private void getProductList(int pageNum) {
        // The progress dialog opened here is closed on each shown path: by showProductData on
        // success, and directly on an error reply, a parse error, a network failure or when there
        // is no connection.
        ProgressDialogUtil.showProgressDialog(getActivity());
        // With no connection nothing is sent and no toast appears; only the dialog is closed.
        if (HttpUtil.haveInternet(getActivity())) {
            String url = ComonUrlConstant.FIND_PRODUCTS_BY_SEARCHOBJECT;
            JSONObject json = new JSONObject();
            JSONArray arr = new JSONArray();
            // Copies each category id into the array. A null or empty productIds leaves the array
            // empty.
            if (productIds != null && productIds.size() > 0) {
                for (int i = 0; i < productIds.size(); i++) {
                    arr.put(productIds.get(i));
                }
            }

            // Query body: page number, page size 10, category ids, point and date bounds as
            // strings (empty when unset), and sort field and direction. Example: page 2 of the
            // time sort with no filter sends pageNum 2, numPerPage 10, an empty productClassIds,
            // four empty bounds, orderField ExtraNames.TIME and orderDirection
            // ExtraNames.SORT_DESC.
            try {
                json.put("pageNum", pageNum);
                json.put("numPerPage", pageSize);
                json.put("productClassIds", arr);
                json.put("maxPoints", maxPoint);
                json.put("minPoints", minPoint);
                json.put("minEffectiveDate", minTime);
                json.put("maxEffectiveDate", maxTime);
                json.put("orderField", param);
                json.put("orderDirection", sort);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            StringEntity entity = null;
            try {
                // The body is encoded with ExtraNames.UTF_CODE and posted with the content type in
                // ExtraNames.HTTP_HEAD_JSON_TYPE.
                entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            MainApplication.client.post(getActivity(), url, entity,ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(JSONObject jsonObj) {
                    super.onSuccess(jsonObj);
                    try {
                        String success = jsonObj.getString("result");
                        if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                            JSONObject actObj = jsonObj.getJSONObject("objValue");
                            JSONArray productArr = actObj.getJSONArray("list");
                            // Each reply overwrites totalPages, so the latest reply decides when
                            // paging stops.
                            totalPages = actObj.getInt("pages");
                            // Items are appended, never replaced, so page 2 follows page 1 in the
                            // same list.
                            productInfos.addAll(JsonAnaUtils.<ProductInfo>jsonToList(ProductInfo.class, productArr));
                            showProductData();
                        } else {
                            // On a negative result the server's "value" text is shown as the
                            // toast.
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
        } else {
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    /**
     * 显示listview
     */
    private void showProductData() {
        // The branch follows the pageNumber field. On page 1 a new adapter is set on all three
        // lists; later pages only notify the existing adapter, which already reads the grown
        // productInfos.
        ProgressDialogUtil.dismissProgressDialog();
        if (pageNumber == 1) {
            productAdapter = new MallProductAdapter(getActivity(), productInfos);
            lv1.setAdapter(productAdapter);
            lv2.setAdapter(productAdapter);
            lv3.setAdapter(productAdapter);
        } else {
            productAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 从网络获取分类标题信息
     */
    private void getTypeData() {
        // Requests the parent categories. It does not check the connection itself: typeListener
        // does that and opens the progress dialog first.
        String url = ComonUrlConstant.FIND_PARENT_PRODUCT_TYPES;
        MainApplication.client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                        JSONArray infoArr = jsonObj.getJSONArray("objValue");
                        // This replaces the parent list; getAllChildTypeData empties the child map.
                        productParentTypeInfos = JsonAnaUtils.jsonToList(ProductTypeInfo.class, infoArr);
                        // Starts the child requests. The dialog stays open until the window is
                        // built or a request fails.
                        getAllChildTypeData();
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
     * 获取子信息
     */
    private void getAllChildTypeData() {
        // Expects productParentTypeInfos to have just been replaced by the getTypeData reply.
        if (HttpUtil.haveInternet(getActivity())) {
            // One child request is made per parent id. With an empty parent list no request is
            // made, the window is not opened and the progress dialog is closed.
            productTypeInfos.clear();
            if (productParentTypeInfos.isEmpty()) {
                ProgressDialogUtil.dismissProgressDialog();
            }
            for (int i = 0; i < productParentTypeInfos.size(); i++) {
                getChildTypeData(productParentTypeInfos.get(i).getPcId());
            }
        } else {
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    /**
     * 获取子类型信息
     */
    private void getChildTypeData(final String id) {
        // The parent id is appended to the URL unchanged. It is final so the reply handler can use
        // it as the map key.
        String url = ComonUrlConstant.FIND_CHILD_PRODUCT_TYPES + id;
        MainApplication.client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                        JSONArray infoArr = jsonObj.getJSONArray("objValue");
                        List<ProductTypeInfo> childList = JsonAnaUtils.jsonToList(ProductTypeInfo.class, infoArr);
                        // put replaces any earlier list for the same id, so a repeated id does not
                        // raise the key count.
                        productTypeInfos.put(id, childList);
                        // Replies come back in any order: the window opens once the map holds
                        // the children of every parent in productParentTypeInfos.
                        if (productTypeInfos.size() == productParentTypeInfos.size()) {
                            showTypeWindow();
                        }
                    } else {
                        // A failed child reply adds no key, so the window does not open on this
                        // tap even if the other children arrive; the dialog is closed here.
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
     * 显示商品分类窗口
     */
    private void showTypeWindow() {
        // Reached once every child list has arrived. It closes the dialog and the filter window,
        // whose dismiss listener then restores that window's saved bounds.
        ProgressDialogUtil.dismissProgressDialog();
        if (selectWindow != null && selectWindow.isShowing()) {
            selectWindow.dismiss();
        }
        // Works as a toggle: a category window that is already up is closed instead of rebuilt.
        if (window != null && window.isShowing()) {
            window.dismiss();
        } else {
            showpopupwindow();
        }
    }

    /**
     * 显示商品分类，选中什么型号的产品
     */
    private void showpopupwindow() {
        // The window is built from scratch each time, so its highlighting reflects typeName at the
        // moment it opens.
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_product_type, null);
        // Fills the screen, takes no focus, and closes on an outside touch; showAsDropDown places
        // it below vLocationLine.
        window = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        window.setFocusable(false);
        window.setOutsideTouchable(true);
        LinearLayout llNull = (LinearLayout) contentView.findViewById(R.id.ll_none);

        LinearLayout llContent = (LinearLayout) contentView.findViewById(R.id.ll_content);
        // For each parent, in list order, three views go into llContent: a title, a three-column
        // grid of that parent's children, and a divider.
        for (int i = 0; i < productParentTypeInfos.size(); i++) {
            // Row height and left margin come from dimension resources, which getDimension returns
            // in pixels.
            LinearLayout.LayoutParams LP_WW = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) getActivity().getResources().getDimension(R.dimen.dp_thirty_six));
            LP_WW.setMargins((int) getActivity().getResources().getDimension(R.dimen.dp_twelve), 0, 0, 0);
            TextView tv = new TextView(getActivity());
            tv.setLayoutParams(LP_WW);
            tv.setGravity(Gravity.CENTER_VERTICAL);
            tv.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_name));
            float density = HelpUtil.getDensity(getActivity());
            // setTextSize with no unit takes scaled pixels. With d returned by HelpUtil.getDensity
            // the size is 8 times d: d of 2 gives 16, d of 3 gives 24.
            tv.setTextSize(16 * density / 2);
            tv.setText(productParentTypeInfos.get(i).getPcName());

            LinearLayout.LayoutParams LP_WW_GV = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            // These margins are raw pixels, unlike the resource-based ones around them.
            LP_WW_GV.setMargins(12, 0, 12, 0);
            GrapeGridview gv = new GrapeGridview(getActivity());
            gv.setLayoutParams(LP_WW_GV);
            gv.setHorizontalSpacing((int) getActivity().getResources().getDimension(R.dimen.dp_twelve));
            gv.setNumColumns(3);
            gv.setVerticalSpacing((int) getActivity().getResources().getDimension(R.dimen.dp_eight));
            gv.setScrollBarStyle(8);

            // Divider one pixel high, with margins from dimension resources.
            LinearLayout.LayoutParams LP_WW_V = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
            LP_WW_V.setMargins((int) getActivity().getResources().getDimension(R.dimen.dp_twelve), (int) getActivity().getResources().getDimension(R.dimen.dp_ten), (int) getActivity().getResources().getDimension(R.dimen.dp_twelve), 0);
            View v = new View(getActivity());
            v.setLayoutParams(LP_WW_V);
            v.setBackgroundColor(getActivity().getResources().getColor(R.color.color_mall_popupwin_line));

            // Children are looked up by the parent's pcId. The handler passed in is how a tap in
            // the grid reaches this fragment.
            typeAdapter = new ProductTypeAdapter(getActivity(), productTypeInfos.get(productParentTypeInfos.get(i).getPcId()), typeName, handler);
            gv.setAdapter(typeAdapter);

            llContent.addView(tv);
            llContent.addView(gv);
            llContent.addView(v);
        }


        FrameLayout flAll = (FrameLayout) contentView.findViewById(R.id.fl_all);
        TextView tvAll = (TextView) contentView.findViewById(R.id.tv_all);
        final ImageView ivAll = (ImageView) contentView.findViewById(R.id.iv_all);
        // The All item is highlighted only when no category has been chosen.
        if (TextUtils.isEmpty(typeName)) {
            tvAll.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
            tvAll.setBackgroundResource(R.drawable.shape_product_type_hl);
            ivAll.setVisibility(View.VISIBLE);
        } else {
            tvAll.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
            tvAll.setBackgroundResource(R.drawable.shape_product_type_nor);
            ivAll.setVisibility(View.GONE);
        }

        // Choosing All drops the category filter, clears the list and reloads page 1. The guard
        // ignores taps once the window is closed.
        flAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                    productInfos.clear();
                    pageNumber = 1;
                    productIds = null;
                    typeName = "";
                    getProductList(pageNumber);
                }
            }
        });

        // Tapping ll_none only closes the window; the query stays as it was.
        llNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        window.showAsDropDown(vLocationLine);
    }

    /**
     * 显示筛选框
     */
    private void showSelectPopWin() {
        // Province and city choices come from fixed local lists in which each object appears more
        // than once. Picking one sets the label and shows a toast, and the choice is not part of
        // any request.
        List<CityInfo> tempPro = new ArrayList<CityInfo>();
        List<CityInfo> tempCity = new ArrayList<CityInfo>();
        CityInfo c = new CityInfo();
        c.setName("广东");
        CityInfo c1 = new CityInfo();
        c1.setName("江苏");
        tempPro.add(c);
        tempPro.add(c1);
        tempPro.add(c);
        tempPro.add(c1);

        CityInfo c2 = new CityInfo();
        c2.setName("广州");
        CityInfo c3 = new CityInfo();
        c3.setName("深圳");
        tempCity.add(c2);
        tempCity.add(c3);
        tempCity.add(c2);
        tempCity.add(c3);
        tempCity.add(c2);
        tempCity.add(c3);


        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.popupwindow_product_select, null);
        // Set up like the category window: full size, not focusable, closed by an outside touch.
        selectWindow = new PopupWindow(contentView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        selectWindow.setFocusable(false);
        selectWindow.setOutsideTouchable(true);
        // Closed without Done, the window gives back the bounds the shown list was loaded with.
        selectWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // listBounds is set by selectListener before this window is shown, so it is not
                // null here. The listener also runs after Done, which saves the new bounds first
                // so that they stay.
                minPoint = listBounds[0];
                maxPoint = listBounds[1];
                minTime = listBounds[2];
                maxTime = listBounds[3];
            }
        });

        LinearLayout llNull = (LinearLayout) contentView.findViewById(R.id.ll_none);

        // Point tiers and time ranges each act as a hand-made radio group: a click highlights its
        // own tile, dims the others in its group and overwrites both bounds of that group.
        final FrameLayout flPoint1 = (FrameLayout) contentView.findViewById(R.id.fl_item1);
        final FrameLayout flPoint2 = (FrameLayout) contentView.findViewById(R.id.fl_item2);
        final FrameLayout flPoint3 = (FrameLayout) contentView.findViewById(R.id.fl_item3);
        final FrameLayout flPoint4 = (FrameLayout) contentView.findViewById(R.id.fl_item4);

        final TextView tvPoint1 = (TextView) contentView.findViewById(R.id.tv_item1);
        final TextView tvPoint2 = (TextView) contentView.findViewById(R.id.tv_item2);
        final TextView tvPoint3 = (TextView) contentView.findViewById(R.id.tv_item3);
        final TextView tvPoint4 = (TextView) contentView.findViewById(R.id.tv_item4);

        final ImageView ivPoint1 = (ImageView) contentView.findViewById(R.id.iv_item1);
        final ImageView ivPoint2 = (ImageView) contentView.findViewById(R.id.iv_item2);
        final ImageView ivPoint3 = (ImageView) contentView.findViewById(R.id.iv_item3);
        final ImageView ivPoint4 = (ImageView) contentView.findViewById(R.id.iv_item4);

        final TextView tvPro = (TextView) contentView.findViewById(R.id.tv_pro);
        final TextView tvCity = (TextView) contentView.findViewById(R.id.tv_city);

        FrameLayout flDay = (FrameLayout) contentView.findViewById(R.id.fl_day);
        FrameLayout flWeek = (FrameLayout) contentView.findViewById(R.id.fl_week);
        FrameLayout flMonth = (FrameLayout) contentView.findViewById(R.id.fl_month);

        final TextView tvDay = (TextView) contentView.findViewById(R.id.tv_day);
        final TextView tvWeek = (TextView) contentView.findViewById(R.id.tv_week);
        final TextView tvMonth = (TextView) contentView.findViewById(R.id.tv_month);

        final ImageView ivDay = (ImageView) contentView.findViewById(R.id.iv_day);
        final ImageView ivWeek = (ImageView) contentView.findViewById(R.id.iv_week);
        final ImageView ivMonth = (ImageView) contentView.findViewById(R.id.iv_month);

        Button btnReset = (Button) contentView.findViewById(R.id.btn_reset);
        Button btnDone = (Button) contentView.findViewById(R.id.btn_done);

        //积分1
        flPoint1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPoint1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvPoint1.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivPoint1.setVisibility(View.VISIBLE);
                tvPoint2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint2.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint2.setVisibility(View.INVISIBLE);
                tvPoint3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint3.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint3.setVisibility(View.INVISIBLE);
                tvPoint4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint4.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint4.setVisibility(View.INVISIBLE);
                // Tier 1 sends minPoints "6000" and maxPoints "18000"; tiers 2 and 3 each start
                // one above the previous maximum.
                minPoint = "6000";
                maxPoint = "18000";
            }
        });
        //积分2
        flPoint2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPoint2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvPoint2.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivPoint2.setVisibility(View.VISIBLE);
                tvPoint1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint1.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint1.setVisibility(View.INVISIBLE);
                tvPoint3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint3.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint3.setVisibility(View.INVISIBLE);
                tvPoint4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint4.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint4.setVisibility(View.INVISIBLE);
                minPoint = "18001";
                maxPoint = "36000";
            }
        });
        //积分3
        flPoint3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPoint3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvPoint3.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivPoint3.setVisibility(View.VISIBLE);
                tvPoint1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint1.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint1.setVisibility(View.INVISIBLE);
                tvPoint2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint2.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint2.setVisibility(View.INVISIBLE);
                tvPoint4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint4.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint4.setVisibility(View.INVISIBLE);
                minPoint = "36001";
                maxPoint = "54000";
            }
        });
        //积分4
        flPoint4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvPoint4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvPoint4.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivPoint4.setVisibility(View.VISIBLE);
                tvPoint1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint1.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint1.setVisibility(View.INVISIBLE);
                tvPoint2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint2.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint2.setVisibility(View.INVISIBLE);
                tvPoint3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint3.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint3.setVisibility(View.INVISIBLE);
                // The top tier starts at 54000, the same value that ends tier 3, and leaves
                // maxPoint empty.
                minPoint = "54000";
                maxPoint = "";
            }
        });
        //1天
        flDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvDay.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvDay.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivDay.setVisibility(View.VISIBLE);
                tvWeek.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvWeek.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivWeek.setVisibility(View.INVISIBLE);
                tvMonth.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvMonth.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivMonth.setVisibility(View.INVISIBLE);
                // The strings HelpUtil returns are sent unchanged as minEffectiveDate and
                // maxEffectiveDate; for one day the same call gives both ends.
                minTime = HelpUtil.getDay();
                maxTime = HelpUtil.getDay();
            }
        });
        //1周
        flWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvWeek.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvWeek.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivWeek.setVisibility(View.VISIBLE);
                tvDay.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvDay.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivDay.setVisibility(View.INVISIBLE);
                tvMonth.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvMonth.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivMonth.setVisibility(View.INVISIBLE);
                // The two ends of the week range come from two different HelpUtil calls.
                minTime = HelpUtil.getWeek();
                maxTime = HelpUtil.getCurrentWeekday();
            }
        });
        //1月
        flMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tvMonth.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvMonth.setBackgroundResource(R.drawable.shape_product_type_hl);
                ivMonth.setVisibility(View.VISIBLE);
                tvDay.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvDay.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivDay.setVisibility(View.INVISIBLE);
                tvWeek.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvWeek.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivWeek.setVisibility(View.INVISIBLE);
                // The month range likewise takes its ends from two different HelpUtil calls.
                minTime = HelpUtil.getMonth();
                maxTime = HelpUtil.getDefaultDay();
            }
        });
        tvPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog lists tempPro; picking an item only sets the label and shows a long
                // toast.
                ListSelectedDialog lsd = new ListSelectedDialog(getActivity(), tempPro, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tvPro.setText(tempPro.get(position).getName());
                        Toast.makeText(getActivity(), tempPro.get(position).getName(), Toast.LENGTH_LONG).show();
                    }
                });
                lsd.show();
            }
        });
        tvCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same as the province picker, over tempCity.
                ListSelectedDialog lsd = new ListSelectedDialog(getActivity(), tempCity, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        tvCity.setText(tempCity.get(position).getName());
                        Toast.makeText(getActivity(), tempCity.get(position).getName(), Toast.LENGTH_LONG).show();
                    }
                });
                lsd.show();
            }
        });
        //重置
        btnReset.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reset clears every highlight, both labels and all four bounds, but it neither
                // reloads nor closes. If the window is then closed without Done, the dismiss
                // listener puts the saved bounds back.
                tvPoint1.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint1.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint1.setVisibility(View.INVISIBLE);
                tvPoint2.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint2.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint2.setVisibility(View.INVISIBLE);
                tvPoint3.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint3.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint3.setVisibility(View.INVISIBLE);
                tvPoint4.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvPoint4.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivPoint4.setVisibility(View.INVISIBLE);

                tvDay.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvDay.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivDay.setVisibility(View.INVISIBLE);
                tvWeek.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvWeek.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivWeek.setVisibility(View.INVISIBLE);
                tvMonth.setTextColor(getActivity().getResources().getColor(R.color.color_mall_product_detail_brand));
                tvMonth.setBackgroundResource(R.drawable.shape_product_type_nor);
                ivMonth.setVisibility(View.INVISIBLE);

                tvPro.setText("请选择省份");
                tvCity.setText("选择城市");
                minPoint = "";
                maxPoint = "";
                minTime = "";
                maxTime = "";
            }
        });
        //完成
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // listBounds must be saved before dismiss, because dismiss runs the listener that
                // copies listBounds back. Example: after tier 2, minPoint and maxPoint are "18001"
                // and "36000"; saving first means the listener writes those same values, and page
                // 1 is then requested with them.
                if (selectWindow != null && selectWindow.isShowing()) {
                    listBounds = new String[]{minPoint, maxPoint, minTime, maxTime};
                    selectWindow.dismiss();
                    productInfos.clear();
                    pageNumber = 1;
                    getProductList(pageNumber);
                }
            }
        });

        // Closes without applying; the dismiss listener restores the saved bounds.
        llNull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectWindow != null && selectWindow.isShowing()) {
                    selectWindow.dismiss();
                }
            }
        });


        // The filter window is anchored below vLocationLine, in the same place as the category
        // window.
        selectWindow.showAsDropDown(vLocationLine);

    }

    /**
     * 选中商品分类后刷新商品列表
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message with what 0 carries the tapped ProductTypeInfo in obj; other codes are
            // ignored. The handler is built with the no-argument constructor, so it runs on the
            // looper of the thread that creates the fragment.
            if (msg.what == 0) {
                if (window != null && window.isShowing()) {
                    window.dismiss();
                }
                ProductTypeInfo info = (ProductTypeInfo) msg.obj;
                // The tapped category becomes the only category filter. Its name goes to the type
                // button and to typeName, which highlights it the next time the window opens.
                productIds = new ArrayList<String>();
                productIds.add(info.getPcId());
                tvType.setText(info.getPcName());
                typeName = info.getPcName();
                productInfos.clear();
                pageNumber = 1;
                getProductList(pageNumber);
            }
        }
    };
    /**
     * 商品类型按钮事件
     */
    View.OnClickListener typeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing the filter window first restores its saved bounds. If the category window is
            // open, this tap closes it; otherwise the dialog opens and the parent and child
            // requests begin, ending in showTypeWindow.
            if (selectWindow != null && selectWindow.isShowing()) {
                selectWindow.dismiss();
            }
            if (window != null && window.isShowing()) {
                window.dismiss();
            } else {
                ProgressDialogUtil.showProgressDialog(getActivity());
                if (HttpUtil.haveInternet(getActivity())) {
                    getTypeData();//从网络获取分类标题信息
                } else {
                    ProgressDialogUtil.dismissProgressDialog();
                }
            }
        }
    };

    /**
     * 筛选按钮事件
     */
    View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The category window is closed first, so only one of the two windows is up at a time.
            if (window != null && window.isShowing()) {
                window.dismiss();
            }
            // A second tap on the filter button closes the window, which restores the bounds the
            // list was loaded with.
            if (selectWindow != null && selectWindow.isShowing()) {
                selectWindow.dismiss();
            } else {
                // Opening the filter window always clears all four bounds, so the state matches
                // the freshly inflated window, where nothing is highlighted. The current list is
                // not reloaded until Done; closing another way restores the saved bounds.
                listBounds = new String[]{minPoint, maxPoint, minTime, maxTime};
                minPoint = "";
                maxPoint = "";
                minTime = "";
                maxTime = "";
                showSelectPopWin();//弹出筛选操作窗口
            }
        }
    };

    /**
     * 积分排序
     */
    View.OnClickListener pointListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Points sort ascending on pager page 0. The list is cleared and page 1 requested with
            // the new order.
            param = ExtraNames.POINT;
            sort = ExtraNames.SORT_ASC;
            productInfos.clear();
            pageNumber = 1;
            getProductList(pageNumber);
            vpContent.setCurrentItem(0);
            // Tab highlight: the active label gets color_mall_gray and a visible underline; the
            // other two get color_post_title and hidden underlines.
            tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
            tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            vPointLine.setVisibility(View.VISIBLE);
            vTimeLine.setVisibility(View.INVISIBLE);
            vExchangeNumLine.setVisibility(View.INVISIBLE);

        }
    };
    /**
     * 时间排序
     */
    View.OnClickListener timeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Time sorts descending on pager page 1; the other steps match pointListener.
            param = ExtraNames.TIME;
            sort = ExtraNames.SORT_DESC;
            vpContent.setCurrentItem(1);
            productInfos.clear();
            pageNumber = 1;
            getProductList(pageNumber);
            tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
            tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            vPointLine.setVisibility(View.INVISIBLE);
            vTimeLine.setVisibility(View.VISIBLE);
            vExchangeNumLine.setVisibility(View.INVISIBLE);
        }
    };
    /**
     * 兑换量排序
     */
    View.OnClickListener exchangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exchange count sorts descending on pager page 2; the other steps match
            // pointListener.
            param = ExtraNames.EXCHENGE_NUM;
            sort = ExtraNames.SORT_DESC;
            vpContent.setCurrentItem(2);
            productInfos.clear();
            pageNumber = 1;
            getProductList(pageNumber);
            tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
            tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
            vPointLine.setVisibility(View.INVISIBLE);
            vTimeLine.setVisibility(View.INVISIBLE);
            vExchangeNumLine.setVisibility(View.VISIBLE);
        }
    };

    /**
     * 清除请求参数
     */
    private void clearParams() {
        // Resets the chosen category name and the four bounds. productIds, param and sort are left
        // as they are. Called only from onCreate.
        typeName = "";
        minPoint = "";
        maxPoint = "";
        minTime = "";
        maxTime = "";

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: a first visible row of 5 with 5 rows visible gives 10, which equals the size of
        // a list that holds one page of 10.
        mLastItem = firstVisibleItem + visibleItemCount;

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // A load starts only when the list has come to rest with its last row showing, checked
        // against the size of the shared productInfos.
        if (mLastItem == productInfos.size() && scrollState == SCROLL_STATE_IDLE) {
            // totalPages holds the server's page count ("pages"), not an item count. With pages =
            // 3, pages 2 and 3 are fetched as the user reaches the bottom. Once pageNumber is 3,
            // the toast is shown instead.
            if (pageNumber < totalPages) {
                // pageNumber is raised before the request, so the reply sees a value above 1 and
                // showProductData only notifies the adapter.
                pageNumber++;
                getProductList(pageNumber);
            } else {
                LogUtil.showToast(getActivity(), R.string.no_more_data, Constant.TOAST_DURATION);
            }
        }
    }

    /**
     * Page-change listener that reloads page 1 with the current query on each page selection and
     * moves the tab highlight to match indexes 0 to 2; any other index only reloads.
     */
    public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageSelected(int currIndex) {

            // Reloads with param and sort unchanged; only the tab click listeners set those.
            productInfos.clear();
            pageNumber = 1;
            getProductList(pageNumber);

            if(currIndex == 0){
                tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                vPointLine.setVisibility(View.VISIBLE);
                vTimeLine.setVisibility(View.INVISIBLE);
                vExchangeNumLine.setVisibility(View.INVISIBLE);
            }else if(currIndex == 1){
                tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                vPointLine.setVisibility(View.INVISIBLE);
                vTimeLine.setVisibility(View.VISIBLE);
                vExchangeNumLine.setVisibility(View.INVISIBLE);
            }else if(currIndex == 2){
                tvPoint.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                tvTime.setTextColor(getActivity().getResources().getColor(R.color.color_post_title));
                tvExchangeNum.setTextColor(getActivity().getResources().getColor(R.color.color_mall_gray));
                vPointLine.setVisibility(View.INVISIBLE);
                vTimeLine.setVisibility(View.INVISIBLE);
                vExchangeNumLine.setVisibility(View.VISIBLE);
            }

        }
    }

}
