/*
 * A VideoView that always takes the size its parent's measure specs give, rather than sizing
 * itself to the video.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * FileName: MyVideoView
 * 铺满父布局的VideoView
 */
public class MyVideoView extends VideoView {

    public MyVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 不按视频比例缩小，占满给定的宽高
        setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
    }
}
