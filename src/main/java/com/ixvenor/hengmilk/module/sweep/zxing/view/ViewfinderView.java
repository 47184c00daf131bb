/*
 * Draws a centred square scan window with a mask around it and a horizontal line that moves down
 * inside it. Each onDraw advances the line and schedules the next redraw of the square only, so
 * the animation keeps itself going.
 */
package com.ixvenor.hengmilk.module.sweep.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.ixvenor.hengmilk.R;

/**
 * 扫描框：遮罩加一条上下移动的扫描线
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;

	private final Paint paint = new Paint();
	private final int maskColor;
	private final int laserColor;
	private int laserOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskColor = getResources().getColor(R.color.viewfinder_mask);
		laserColor = getResources().getColor(R.color.possible_result_points);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The square's side is five eighths of the width, centred both ways; for example, width
		// 1080 and height 1920 give size 675, left 202 and top 622.
		int size = width * 5 / 8;
		int left = (width - size) / 2;
		int top = (height - size) / 2;
		int right = left + size;
		int bottom = top + size;

		paint.setColor(maskColor);
		canvas.drawRect(0, 0, width, top, paint);
		canvas.drawRect(0, top, left, bottom, paint);
		canvas.drawRect(right, top, width, bottom, paint);
		canvas.drawRect(0, bottom, width, height, paint);

		// The line moves down 5 px per frame, wraps to the top once its offset reaches the side
		// length, and is drawn 2 px thick.
		laserOffset += 5;
		if (laserOffset >= size) {
			laserOffset = 0;
		}
		paint.setColor(laserColor);
		canvas.drawRect(left, top + laserOffset, right, top + laserOffset + 2, paint);
		// Only the square is invalidated every 20 ms, because the mask around it does not change.
		postInvalidateDelayed(ANIMATION_DELAY, left, top, right, bottom);
	}

	public void drawViewfinder() {
		invalidate();
	}
}
