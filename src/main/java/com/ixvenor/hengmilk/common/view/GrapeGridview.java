/*
 * A GridView that measures tall enough for all its rows, so when it sits inside a scrolling parent
 * every item shows and the parent does the scrolling.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * FileName: GrapeGridview
 * 在ScrollView中显示全部行的GridView
 */
public class GrapeGridview extends GridView {

    public GrapeGridview(Context context) {
        super(context);
    }

    public GrapeGridview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Integer.MAX_VALUE >> 2 keeps the size clear of the two high bits a MeasureSpec uses for its
     * mode, while AT_MOST lets the grid take its full content height.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 高度不设上限，所有行都展开，由外层滚动
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
