/*
 * A toggle drawn entirely in onDraw as a rounded track with a white knob. The checked state,
 * toggling on click and listener calls all come from CompoundButton; this class only sizes and
 * paints.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

import com.ixvenor.hengmilk.R;

/**
 * FileName: SwitchButton
 * 开关按钮，点击时由CompoundButton切换状态并通知OnCheckedChangeListener
 */
public class SwitchButton extends CompoundButton {

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable so that taps reach CompoundButton's click handling, which flips the checked
        // state.
        setClickable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // wrap_content时默认50x28dp
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default under wrap_content, e.g. 150x84px at density 3, yields to
        // an exact size from the parent, and shrinks to an AT_MOST limit smaller than the default.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec), resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 开：蓝色底，滑块在右；关：灰色底，滑块在左
        float w = getWidth();
        float h = getHeight();
        paint.setColor(getResources().getColor(isChecked() ? R.color.color_main_blue : R.color.light_grey));
        // A corner radius of h/2 turns both ends of the track into full semicircles.
        canvas.drawRoundRect(new RectF(0, 0, w, h), h / 2, h / 2, paint);
        paint.setColor(Color.WHITE);
        // The knob is centred in the right or left end of the track, with a radius 2px smaller so
        // a rim of the track shows around it.
        canvas.drawCircle(isChecked() ? w - h / 2 : h / 2, h / 2, h / 2 - 2, paint);
    }
}
