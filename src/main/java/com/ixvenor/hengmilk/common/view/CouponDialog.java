/*
 * Shows a non-cancelable dialog with an optional message and one sure button. The layout id is
 * fixed at construction, and onCreate inflates it, then fills tv_content or hides it when the
 * message is null or empty. It then wires btn_sure to onClick, which dismisses the dialog and then
 * calls the listener.
 */
package com.ixvenor.hengmilk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;

/**
 * FileName: CouponDialog
 * 优惠券提示 弹出dialog
 */
public class CouponDialog extends Dialog implements android.view.View.OnClickListener {

    private String message;
    private int layoutId;

    public OnCustomDialogListener customDialogListener;

    public interface OnCustomDialogListener {
        void back();
    }

    /**
     * Not cancelable: the sure button is the only way to close it, and it always calls back().
     */
    public CouponDialog(Activity activity, String message, OnCustomDialogListener customDialogListener) {
        this(activity, message, customDialogListener, R.layout.view_coupon_dialog);
    }

    /**
     * Package-private, so only classes in this package, such as CouponSweepDialog, can pass their
     * own layout. That layout must contain tv_content and btn_sure, because onCreate looks both up
     * and uses them directly.
     */
    CouponDialog(Activity activity, String message, OnCustomDialogListener customDialogListener, int layoutId) {
        super(activity, R.style.myDialogTheme);
        this.message = message;
        this.customDialogListener = customDialogListener;
        this.layoutId = layoutId;

        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        TextView tvContent = (TextView) findViewById(R.id.tv_content);
        // A null message and an empty one are treated alike: the text view is removed from the
        // layout rather than left blank.
        if (TextUtils.isEmpty(message)) {
            tvContent.setVisibility(View.GONE);
        } else {
            tvContent.setText(message);
        }
        findViewById(R.id.btn_sure).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        dismiss();
        customDialogListener.back();
    }
}
