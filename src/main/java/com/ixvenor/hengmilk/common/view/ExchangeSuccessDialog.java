/*
 * Shows a dialog that cannot be cancelled, with an optional point line and one confirm button. The
 * point string passed to the constructor is formatted into the str_surplus_point resource, and the
 * line is hidden when that string is null or empty. Pressing the button dismisses the dialog and
 * then calls the listener's back().
 */
package com.ixvenor.hengmilk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;

/**
 * FileName: ExchangeSuccessDialog
 * 兑换成功 弹出dialog
 */
public class ExchangeSuccessDialog extends Dialog implements android.view.View.OnClickListener {

    private Activity activity;
    private String point;
    private TextView tvPoint;
    private Button btnCommit;

    public OnCustomDialogListener customDialogListener;

    public interface OnCustomDialogListener {
        void back();
    }

    public ExchangeSuccessDialog(Activity activity, String point, OnCustomDialogListener customDialogListener) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.point = point;
        this.customDialogListener = customDialogListener;

        // With cancelling off, the back key and taps outside do not close the dialog, so the
        // button is the only way out.
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_exchange_success);
        tvPoint = (TextView) findViewById(R.id.tv_point);
        btnCommit = (Button) findViewById(R.id.btn_commit);

        if (TextUtils.isEmpty(point)) {
            tvPoint.setVisibility(View.GONE);
        } else {
            tvPoint.setText(activity.getResources().getString(R.string.str_surplus_point, point));
        }

        btnCommit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_commit:
                dismiss();
                // Runs after dismiss(); the listener given to the constructor must not be null, or
                // this click throws.
                customDialogListener.back();
                break;
            default:
                break;
        }
    }
}
