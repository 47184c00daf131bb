/*
 * A TextView that draws a bar in color_tab_line along its bottom edge while its flag is on.
 * setIsHorizontaline stores the flag and invalidates the view, so the bar appears or disappears on
 * the next draw.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;

/**
 * FileName: MyTitleTextView
 * 标签标题，选中时底部画下划线
 */
public class MyTitleTextView extends TextView {

    private boolean isHorizontaline = false;
    private Paint paint = new Paint();

    public MyTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(getResources().getColor(R.color.color_tab_line));
    }

    public void setIsHorizontaline(boolean isHorizontaline) {
        this.isHorizontaline = isHorizontaline;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isHorizontaline) {
            // The bar is 2dp in pixels, e.g. 6px at density 3. It is drawn after the text, so it
            // paints over anything in that strip.
            float lineHeight = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - lineHeight, getWidth(), getHeight(), paint);
        }
    }
}
