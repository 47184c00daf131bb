/*
 * Shows one mall product's detail screen, keyed by the product id from the launching intent. That
 * id drives up to three asynchronous requests: one for banner images, one for the product record
 * and, for logged-in users, one for whether the product is already collected. Banner data flows
 * from getBannerData through showBanner to adReload, which runs via the handler and builds the
 * pager and its indicator dots. A Timer-driven ScrollTask then advances the page every six seconds
 * by posting messages back to the same handler. The product record fills the text views and is
 * handed to ProductAccountActivity for exchange, while isColl and the collection icon follow the
 * server's answers.
 */
package com.ixvenor.hengmilk.module.mall;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.ProductTopPicAdapter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.modle.entity.ProductTopPicInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品详情
 */
public class ProductDetailActivity extends BaseActivity {
    private ImageView ivBack;
    private ViewPager vpMain;
    /**
     * Number of banner pages, read from the adapter in adReload and used to size imageViews.
     */
    private int imageCount = 0;
    private LinearLayout llIndicator;
    private ProductTopPicAdapter imagePagerAdapter;
    /**
     * Message 1 moves the pager to the Integer in obj without animation; message 2 rebuilds the
     * pager and its dots.
     */
    private Handler handler;
    /**
     * One indicator dot per banner page; dot i is highlighted when pageIndex equals i.
     */
    private ImageView[] imageViews;
    /**
     * Current banner page, written both by the page-change listener and by ScrollTask, so swipes
     * and auto-scroll continue from the same position.
     */
    private int pageIndex = 0;

    /**
     * Created in initData, then replaced wholesale by the parsed list; ScrollTask reads its size
     * to know where to wrap.
     */
    private List<ProductTopPicInfo> bannerList;

    private TextView tvPoint;
    private TextView tvNum;
    private TextView tvLocation;
    private TextView tvName;
    private TextView tvBrand;
    private TextView tvColor;
    private TextView tvType;
    private TextView tvContent;
    /**
     * Null while paused or after a drag; a fresh Timer is created each time scrolling resumes,
     * because a cancelled java.util.Timer cannot be scheduled again.
     */
    private Timer autoScrollTimer;//自动滚动
    /**
     * Set when a drag stops the timer, so the next non-dragging scroll state knows to restart it
     * once.
     */
    private boolean sleep;//是否休眠

    private LinearLayout llColl;
    private ImageView ivColl;
    /**
     * Mirrors the server's collection state; collProduct sends its negation as the enable flag.
     */
    private boolean isColl = false;
    private Button btnExchange;
    /**
     * Starts as an empty ProductInfo, so showProductData and the exchange button have an object
     * even if loading fails.
     */
    private ProductInfo info = new ProductInfo();
    /**
     * Stays empty when the activity is launched without extras.
     */
    private String productId = "";
    private TextView tvTitle;


    /**
     * The call order matters: initViews creates the handler that showBanner posts to, and initData
     * creates bannerList before loadData clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_detail);
        initViews();
        initData();
        loadData();
    }

    /**
     * One progress dialog covers all requests started here; without a connection it is closed at
     * once and nothing is fetched.
     */
    private void loadData() {
        bannerList.clear();
        ProgressDialogUtil.showProgressDialog(this);
        if (HttpUtil.haveInternet(this)) {
            getBannerData();
            getProductData();
            // Collection state is only requested when logged in; otherwise isColl keeps its false
            // default.
            if(PageUtil.isLogined(this)){
                getIsCollect();
            }
        } else {
            ProgressDialogUtil.dismissProgressDialog();
        }
    }

    private void initData() {
        bannerList = new ArrayList<ProductTopPicInfo>();
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Bundle.getString returns null when the key is absent, and that value then goes into
            // the request URLs.
            productId = bundle.getString(ExtraNames.PRODUCT_ID);
        }
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        vpMain = (ViewPager) findViewById(R.id.vp_main);
        llIndicator = (LinearLayout) findViewById(R.id.ll_indicator);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvLocation = (TextView) findViewById(R.id.tv_city);
        tvName = (TextView) findViewById(R.id.tv_name);
        tvBrand = (TextView) findViewById(R.id.tv_brand);
        tvColor = (TextView) findViewById(R.id.tv_color);
        tvType = (TextView) findViewById(R.id.tv_type);
        tvContent = (TextView) findViewById(R.id.tv_des);
        llColl = (LinearLayout) findViewById(R.id.ll_collection);
        ivColl = (ImageView) findViewById(R.id.iv_collection);
        btnExchange = (Button) findViewById(R.id.btn_exchange);
        tvTitle = (TextView) findViewById(R.id.tv_title);


          /*监听事件*/
        ivBack.setOnClickListener(backListener);
        llColl.setOnClickListener(collListener);
        btnExchange.setOnClickListener(exchangeListener);

        // The no-argument Handler binds to the thread running onCreate, which lets ScrollTask move
        // the pager from its timer thread.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        vpMain.setCurrentItem((Integer) msg.obj, false);
                        break;
                    case 2:
                        adReload();
                        break;
                }
            }
        };
    }

    //判断登录用户是否收藏此商品
    private void getIsCollect() {
        // The parameter text is appended directly to the IS_COLLECT constant.
        String url = ComonUrlConstant.IS_COLLECT + "productId=" + productId;
        MainApplication.client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    // "result" is compared ignoring case against ExtraNames.TRUE, while "objValue"
                    // below must match exactly.
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {   //判断是否请求成功
                        if (ExtraNames.TRUE.equals(jsonObj.getString("objValue"))) {
                            ivColl.setImageResource(R.drawable.share_s);
                            isColl = true;
                        } else {
                            ivColl.setImageResource(R.drawable.share);
                            isColl = false;
                        }
                    } else {
                        ProgressDialogUtil.dismissProgressDialog();
                        String errorMsg = jsonObj.getString("value");
                        LogUtil.showTost(errorMsg);
                    }
                } catch (JSONException e) {
                    ProgressDialogUtil.dismissProgressDialog();
                    //防止JSON解析出错导致程序闪退,抛出此异常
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


    /*获取轮播图*/
    private void getBannerData() {
        // The product id is appended to the image-list URL with no parameter name.
        String bannerUrl = ComonUrlConstant.FIND_PRODUCT_IMAGES_BY_PRODUCTID + productId;
        MainApplication.client.get(bannerUrl, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {   //判断是否请求成功
                        JSONArray infoArr = jsonObj.getJSONArray("objValue");
                        // Replaces the list created in initData rather than filling it.
                        bannerList = JsonAnaUtils.jsonToList(ProductTopPicInfo.class, infoArr);
                        // showBanner also closes the progress dialog opened in loadData.
                        showBanner();
                    } else {
                        ProgressDialogUtil.dismissProgressDialog();
                        String errorMsg = jsonObj.getString("value");
                        LogUtil.showTost(errorMsg);
                    }
                } catch (JSONException e) {
                    ProgressDialogUtil.dismissProgressDialog();
                    //防止JSON解析出错导致程序闪退,抛出此异常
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

    //获取产品详情
    private void getProductData() {
        // Unlike the other requests this one POSTs a JSON body, for example {"productId":"42"},
        // encoded with ExtraNames.UTF_CODE.
        String url = ComonUrlConstant.FIND_PRODUCT_BY_PRODUCTID;
        JSONObject json = new JSONObject();
        try {
            json.put("productId", productId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        MainApplication.client.post(ProductDetailActivity.this, url, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new
                JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {   //判断是否请求成功
                        // Only the first element of objValue.list is used; an empty or null list
                        // leaves info unchanged, such as the empty default.
                        JSONArray productArr = jsonObj.getJSONObject("objValue").getJSONArray("list");
                        List<ProductInfo> productList = JsonAnaUtils.jsonToList(ProductInfo.class, productArr);
                        if (productList != null && productList.size() > 0) {
                            info = productList.get(0);
                        }
                        //加载到界面
                        showProductData();
                    } else {
                        String errorMsg = jsonObj.getString("value");
                        LogUtil.showTost(errorMsg);
                    }
                } catch (JSONException e) {
                    ProgressDialogUtil.dismissProgressDialog();
                    //防止JSON解析出错导致程序闪退,抛出此异常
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


    //展示产品详细信息
    private void showProductData() {
        // The product name is shown both in the body and in tvTitle, and the spec value goes into
        // tvBrand.
        if (info != null) {
            tvName.setText(info.getProductName());
            tvPoint.setText(info.getProductPoints());
            tvNum.setText(info.getProductNumber());
            tvLocation.setText(info.getProductCity());
            tvBrand.setText(info.getProductSpec());  //规格
            tvContent.setText(info.getProductDesc()); //描述
            tvTitle.setText(info.getProductName());
        }
    }


    /*------------------轮播图广告展示------------------*/
    private void showBanner() {
        // The banner response ends the loading state, so the dialog closes here whatever the other
        // requests are doing.
        ProgressDialogUtil.dismissProgressDialog();
        imagePagerAdapter = new ProductTopPicAdapter(this);
        imagePagerAdapter.initItem(bannerList);
        // adReload runs through handler message 2 rather than directly, queuing the pager rebuild
        // on the handler's thread.
        handler.sendEmptyMessage(2);
    }

    /**
     * Rebuilds the dot row from scratch so repeated calls do not stack dots, then attaches the
     * adapter and restores pageIndex. For three images it makes three dots with the first
     * highlighted.
     */
    private void adReload() {
        // 设置顶部ViewPager
        imageCount = imagePagerAdapter.getCount();
        //往llIndicator(线性布局)里添加原点标识图片
        imageViews = new ImageView[imageCount];
        llIndicator.removeAllViews();
        // One LayoutParams instance is shared by all dots, each with 5 px left and right margins.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(5, 0, 5, 0);
        for (int i = 0; i < imageCount; i++) {
            ImageView imageView = new ImageView(this);
            imageView.setPadding(5, 0, 5, 10);
            imageView.setLayoutParams(params);
            imageViews[i] = imageView;
            if (i == 0) {
                imageViews[i].setBackgroundResource(R.drawable.mall_product_detail_dot_s);
            } else {
                imageViews[i].setBackgroundResource(R.drawable.mall_product_detail_dot);
            }
            llIndicator.addView(imageViews[i]);
        }
        // The adapter is attached after the dots exist, so onPageSelected can index imageViews for
        // every page the adapter reports.
        vpMain.setAdapter(imagePagerAdapter);
        vpMain.setCurrentItem(pageIndex);
        vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                pageIndex = arg0;
                // Each dot is set to the selected image and then reset unless it matches
                // pageIndex, leaving one highlighted when pageIndex is in range.
                for (int i = 0; i < imageViews.length; i++) {
                    imageViews[i].setBackgroundResource(R.drawable.mall_product_detail_dot_s);
                    if (pageIndex != i) {
                        imageViews[i].setBackgroundResource(R.drawable.mall_product_detail_dot);
                    }
                }
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int mPageOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // State 1 is ViewPager.SCROLL_STATE_DRAGGING: a user drag stops auto-scroll so the
                // timer does not fight the finger.
                if (state == 1) {
                    sleep = true;
                    autoScrollTimer.cancel();
                    autoScrollTimer = null;
                } else {
                    // After a drag, idle or settling restarts the timer with a full six-second
                    // delay; clearing sleep stops later state changes from scheduling another
                    // timer.
                    if (sleep) {
                        autoScrollTimer = new Timer();
                        autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
                    }
                    sleep = false;

                }
            }
        });
    }

    /**
     * Runs on the Timer's background thread, so it only computes the next index and leaves the
     * pager change to the handler. With three banners pageIndex goes 0, 1, 2, then back to 0.
     */
    private class ScrollTask extends TimerTask {
        @Override
        public void run() {
            if (pageIndex == bannerList.size() - 1) {
                pageIndex = 0;
            } else {
                pageIndex = pageIndex + 1;
            }
            // obj carries the boxed index that handler case 1 casts back to Integer.
            handler.obtainMessage(1, pageIndex).sendToTarget();
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the timer while paused keeps ScrollTask from posting page changes for a hidden
        // activity.
        if (autoScrollTimer != null) {
            autoScrollTimer.cancel();
            autoScrollTimer = null;
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so auto-scroll starts with a 6000 ms first
        // delay and 6000 ms period, possibly before banner data arrives.
        autoScrollTimer = new Timer();
        autoScrollTimer.schedule(new ScrollTask(), 6000, 6000);
    }


     /*--------------接口调用-------------*/

    /*收藏商品*/
    private void collProduct() {
        // enable is the requested state: not yet collected sends true, already collected sends
        // false.
        boolean enable = isColl ? false : true;
        String url = ComonUrlConstant.COLLECT_PRODUCT + "productId=" + productId + "&enable=" + enable;
        MainApplication.client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {   //判断是否请求成功
                        // The toast and icon follow isColl as it stands when the response arrives,
                        // then the flag flips to match the new server state.
                        if (!isColl) {
                            LogUtil.showTost("收藏成功");
                            ivColl.setImageResource(R.drawable.share_s);
                            isColl = true;
                        } else {
                            LogUtil.showTost("取消收藏成功");
                            ivColl.setImageResource(R.drawable.share);
                            isColl = false;
                        }
                    } else {
                        ProgressDialogUtil.dismissProgressDialog();
                        String errorMsg = jsonObj.getString("value");
                        LogUtil.showTost(errorMsg);
                    }
                } catch (JSONException e) {
                    ProgressDialogUtil.dismissProgressDialog();
                    //防止JSON解析出错导致程序闪退,抛出此异常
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



 /*--------------调转事件-------------*/

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            finish();
        }
    };

    View.OnClickListener collListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Without a login the user goes to LoginActivity with request code 106 instead of
            // changing the collection.
            if(PageUtil.isLogined(ProductDetailActivity.this)){
                collProduct();
            }else {
                Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                intent.putExtra("from","main");
                startActivityForResult(intent,106);
            }
        }
    };

    View.OnClickListener exchangeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(PageUtil.isLogined(ProductDetailActivity.this)){
                // info is passed whole as a Serializable extra, so ProductAccountActivity gets
                // whatever was loaded, or the empty default.
                if(info!=null){
                    Bundle bundle = new Bundle();
                    bundle.putSerializable(ExtraNames.PRODUCT_KEY, info);
                    Intent intent=new Intent();
                    intent.setClass(ProductDetailActivity.this,ProductAccountActivity.class);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }else {
                // Same login redirect and request code as the collection button.
                Intent intent = new Intent(ProductDetailActivity.this, LoginActivity.class);
                intent.putExtra("from","main");
                startActivityForResult(intent,106);
            }
        }
    };

    /**
     * Only delegates to the base class; results from the login screen opened with code 106 get no
     * separate handling in this method.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

}
