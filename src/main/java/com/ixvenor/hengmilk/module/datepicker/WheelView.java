/*
 * Custom view that draws three rows, with the current item in the middle row and its neighbours
 * above and below, separated by two lines. Vertical drags are converted into whole-row steps that
 * move currentItem within the adapter's range. Every change made through setCurrentItem, by touch
 * or by code, calls each changing listener synchronously before redrawing.
 */
package com.ixvenor.hengmilk.module.datepicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel: shows the current item between its neighbours; dragging up or down by one row moves
 * to the next or previous item and tells the changing listeners.
 */
public class WheelView extends View {

    /** Text size in pixels; a row is twice as high. */
    public int textSize = 24;

    private WheelAdapter adapter;
    /**
     * Index into the adapter; it starts at 0 and is not reset when setAdapter swaps adapters.
     */
    private int currentItem = 0;
    /**
     * Y position at which the last whole-row step was counted; sub-row remainders carry over
     * between move events.
     */
    private float lastY;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setAdapter(WheelAdapter adapter) {
        this.adapter = adapter;
        invalidate();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Indexes outside the adapter are ignored.
     */
    public void setCurrentItem(int index) {
        // An unchanged index returns early, so listeners fire only on a real change.
        if (index == currentItem || index < 0 || index >= adapter.getItemsCount()) {
            return;
        }
        int old = currentItem;
        currentItem = index;
        for (OnWheelChangedListener listener : changingListeners) {
            // Listeners run before invalidate, so a listener that swaps another wheel's adapter
            // does so inside this call.
            listener.onChanged(this, old, currentItem);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The default height is three rows of 2 * textSize each, so textSize 24 asks for 144 px,
        // subject to the parent's measure spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(textSize * 2 * 3, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The row height comes from the actual laid-out height, not from textSize, so the rows
        // fill whatever height the view was given.
        float itemHeight = getHeight() / 3f;
        paint.setTextSize(textSize);
        paint.setColor(Color.GRAY);
        canvas.drawLine(0, itemHeight, getWidth(), itemHeight, paint);
        canvas.drawLine(0, itemHeight * 2, getWidth(), itemHeight * 2, paint);
        for (int i = -1; i <= 1; i++) {
            int index = currentItem + i;
            // Rows above the first item or below the last are left blank, and nothing is drawn
            // until an adapter is set.
            if (adapter == null || index < 0 || index >= adapter.getItemsCount()) {
                continue;
            }
            paint.setColor(i == 0 ? Color.BLACK : Color.GRAY);
            // itemHeight * (i + 1.5) is the vertical centre of row i + 1; adding textSize / 3
            // moves the baseline down so the glyphs sit roughly centred on it.
            canvas.drawText(adapter.getItem(index), getWidth() / 2f, itemHeight * (i + 1.5f) + textSize / 3f, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamped to at least 1 so the division below never divides by zero before layout.
        int itemHeight = Math.max(1, getHeight() / 3);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getY();
                // Returning true on down claims the gesture, so the following move events reach
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up shows later items.
                int steps = (int) ((lastY - event.getY()) / itemHeight);
                if (steps != 0) {
                    // Only the whole rows consumed move lastY, so in the example lastY becomes 404
                    // and the leftover 14 px counts toward the next step.
                    lastY -= steps * itemHeight;
                    // The target is clamped to 0..count-1, so fast drags past either end stop at
                    // the first or last item.
                    setCurrentItem(Math.max(0, Math.min(currentItem + steps, adapter.getItemsCount() - 1)));
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
