/*
 * Extends EditText to draw the del_text bitmap near the right edge while the field is focused and
 * non-empty, and to clear the text when a click lands right of that bitmap's left edge.
 * onTextChanged, onFocusChanged and setEnabled set the isAdd flag. onDraw reads the flag and
 * records the bitmap position in imgX. onTouchEvent stores the touch point, and the click listener
 * compares it with imgX.
 */
package com.ixvenor.hengmilk.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.ixvenor.hengmilk.R;

/**
 * Package: com.ixvenor.hengmilk.common.view
 * FileName: MyEditText
 */
//接收两个参数：context和attrs
public class MyEditText extends EditText {
    boolean isAdd = false;
    float x = 0;
    float y = 0;
    /**
     * Left edge of the bitmap as last drawn; it keeps that value after the bitmap is hidden.
     */
    float imgX = 0;
    String lastText = "";

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // For example, with width 600 and a 40-pixel bitmap, imgX is 520, so a tap at x
                // 550 clears the text and a tap at x 300 leaves it.
                if (x > imgX) {
                    MyEditText.this.setText("");
                }
                return;
            }

        });
        // Field initialisers run after the superclass constructor and reset lastText and isAdd, so
        // both are seeded again from any text the superclass set, for example from XML attributes.
        lastText = getText().toString();
        //初始化判断是否显示"❌"的标志值
        if (!"".equals(getText().toString())) {
            isAdd = true;
        } else {
            isAdd = false;
        }
    }

    //重写绘制方法
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (isAdd) {
            //获取需要绘制的图像资源
            Bitmap b = BitmapFactory.decodeResource(getResources(), R.drawable.del_text);
            //设置绘制文字大小
            Paint paint = new Paint();
            paint.setTextSize(30);
            paint.setTextScaleX(1f);
            paint.setColor(Color.BLACK);
            //获取EditText的高度
            float textHeight = getHeight();
            //绘制图像资源位置
            float y = textHeight / 2 - b.getHeight() / 2f;
            // Places the bitmap one bitmap width in from the right edge, so its left side is the
            // width minus twice the bitmap width.
            imgX = (float) (getWidth() - b.getWidth() * 2);

            //在画布上，绘制图像资源
            canvas.drawBitmap(b, imgX, y, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stored before super handles the event, so the click that super triggers on release reads
        // this touch's x.
        this.x = event.getX();
        this.y = event.getY();
        return super.onTouchEvent(event);
    }

    //当监听到输入改变的时候，会调用onTextChanged方法
    //这里确定了显示"❌"的标志值
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        lastText = getText().toString();
        // An unfocused field never shows the bitmap, even when it has text.
        if (this.isFocused()) {
            if (!"".equals(lastText)) {
                isAdd = true;
            } else {
                isAdd = false;
            }
        } else {
            isAdd = false;
        }
    }

    //当焦点改变的时候，会调用onFocusChanged方法
    //这里确定了显示"❌"的标志值
    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Uses lastText, the text as of the last onTextChanged, so gaining focus on a non-empty field
        // shows the bitmap.
        if (focused && !lastText.equals("")) {
            isAdd = true;
        } else {
            isAdd = false;
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    //当改变输入框是否可用的时候，会调用setEnabled方法
    //确定了显示"❌"的标志值
    @Override
    public void setEnabled(boolean enabled) {
        if (enabled == false) {
            isAdd = false;
        }
        super.setEnabled(enabled);
    }
}
