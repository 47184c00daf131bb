/*
 * Clips an ImageView's drawing to a circle centred in the view with the shorter side as diameter.
 * For example, a 200x120 view shows a circle of radius 60 centred at (100, 60).
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * FileName: CircalImageView
 * 圆形头像
 */
public class CircalImageView extends ImageView {

    /**
     * Reused on every draw and reset first, so circles from earlier sizes never pile up in it.
     */
    private Path path = new Path();

    public CircalImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 只画出以中心为圆心、短边为直径的圆内部分
        path.reset();
        path.addCircle(getWidth() / 2f, getHeight() / 2f, Math.min(getWidth(), getHeight()) / 2f, Path.Direction.CW);
        canvas.clipPath(path);
        super.onDraw(canvas);
    }
}
