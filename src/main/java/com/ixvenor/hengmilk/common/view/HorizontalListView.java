/*
 * Lays adapter items out in one horizontal row that scrolls by dragging. onMeasure rebuilds every
 * child from the adapter on each pass and sizes them all to the tallest item. onLayout places them
 * left to right, shifted by offsetX, which onScroll changes and onLayout clamps. Adapter changes
 * and drags both just call requestLayout, so the whole scroll state is offsetX plus the child
 * list.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * FileName: HorizontalListView
 * 横向排列的列表，可左右拖动，点击某项回调OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;
    /** 向左拖动的距离 */
    private int offsetX = 0;
    private GestureDetector detector;

    /**
     * A data change only needs a relayout, because onMeasure re-reads every item from the adapter
     * anyway.
     */
    private DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every touch is routed to this detector by dispatchTouchEvent, so it alone turns drags
        // into scrolling and taps into item clicks.
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // This true is what dispatchTouchEvent returns for the down event, which claims
                // the gesture so that the later move and up events reach this view.
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX is positive when the finger moves left, so dragging left raises
                // offsetX and brings later items into view. The range is clamped in onLayout, not
                // here.
                offsetX += (int) distanceX;
                requestLayout();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Children are added in adapter order, so the index of the child under the tap is
                // its adapter position. Only x is tested because every child spans the full height
                // of the view.
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
                        performItemClick(child, i, adapter.getItemId(i));
                        break;
                    }
                }
                return true;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // Unregisters from the old adapter so its later changes no longer relayout this view. The
        // scroll then restarts at the first item of the new data.
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        adapter.registerDataSetObserver(observer);
        offsetX = 0;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Skips normal dispatch, so child views receive no touches; taps on items become item
        // clicks in onSingleTapUp instead.
        return detector.onTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 每次重新取全部子项，先按内容量出最高的一项，再统一成本控件的高度
        removeAllViewsInLayout();
        // UNSPECIFIED lets each child report its natural width and height.
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int height = 0;
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams lp = child.getLayoutParams();
            // addViewInLayout adds the child without requesting another layout. A child with no
            // layout params gets wrap_content ones.
            addViewInLayout(child, -1, lp != null ? lp : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT), true);
            child.measure(unspecified, unspecified);
            height = Math.max(height, child.getMeasuredHeight());
        }
        // Fits the tallest child to the parent's height spec. For example, a tallest child of 120
        // under AT_MOST 100 gives 100, and under EXACTLY 150 gives 150.
        height = resolveSize(height, heightMeasureSpec);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(unspecified, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int total = 0;
        for (int i = 0; i < getChildCount(); i++) {
            total += getChildAt(i).getMeasuredWidth();
        }
        // Keeps the row from scrolling before the first item or past the last. With children
        // totalling 800 and a width of 300, offsetX stays within 0..500. When the items are
        // narrower than the view, total - getWidth() is negative and offsetX becomes 0.
        offsetX = Math.max(0, Math.min(offsetX, total - getWidth()));
        int x = -offsetX;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }
}
