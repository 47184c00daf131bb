/*
 * Shows a swipeable set of pictures whose string list, starting index and list flag come from the
 * launching intent, with a current/total counter above the pager. onCreate reads the extras and
 * then builds the views. Page changes keep the counter and the stored position in step. The
 * adapter is given a handler through which it can close the page.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.adapter.PicAdapter;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.List;

/**
 * 图片预览页面
 */
public class ShowPicActivity extends BaseActivity {
    private Context mContext;

    private ViewPager vpMain;
    private ImageView ivBack;
    private TextView tvNum, tvTotal;

    private PicAdapter adapter;

    private List<String> data;
    private int position = 0;
    private boolean isList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_pic);

        mContext = this;

        data = getIntent().getStringArrayListExtra(ExtraNames.SHOW_PIC_ID);
        isList = getIntent().getExtras().getBoolean(ExtraNames.IS_LIST);
        position = getIntent().getExtras().getInt(ExtraNames.POSITION);

        initViews();
    }

    private void initViews() {
        ivBack = (ImageView) findViewById(R.id.iv_back);
        vpMain = (ViewPager) findViewById(R.id.vp_main);
        tvNum = (TextView) findViewById(R.id.tv_num);
        tvTotal= (TextView) findViewById(R.id.tv_total);

        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        if(data!=null && data.size()>0){
            // The counter is 1-based while position is 0-based, so starting at index 2 of five
            // pictures shows 3 and 5.
            tvNum.setText(""+(position+1));
            tvTotal.setText(""+data.size());
            adapter = new PicAdapter(mContext,data,handler,isList);
        }else{
            LogUtil.showToast(mContext, R.string.str_no_data, Constant.TOAST_DURATION);
            finish();
        }

        vpMain.setAdapter(adapter);
        vpMain.setCurrentItem(position);

        vpMain.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // position is stored before the counter text is set, so both match the page now
                // shown; swiping from index 0 to 1 shows 2.
                position = index;
                tvNum.setText(""+(position+1));

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int flag) {
            }
        });


    }

    // what == 0 关闭页面
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The handler is built during field initialization, before onCreate runs, so it
            // already exists when initViews passes it to PicAdapter; any message other than 0 is
            // ignored.
            if (msg.what == 0) {
                finish();
            }
        }
    };
}
