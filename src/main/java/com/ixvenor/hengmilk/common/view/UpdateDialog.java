/*
 * Shows a dialog with an info text, a confirm button and a cancel button, and behaves differently
 * when isForce matches ExtraNames.TRUE, ignoring case. The constructor only stores the text, the
 * flag and three listeners; onCreate inflates dialog_update, fills in the text and wires both
 * buttons. Confirm always dismisses and then calls submit(). In forced mode cancel calls
 * forceFinish() and leaves the dialog open; otherwise it dismisses and calls go2Main().
 */
package com.ixvenor.hengmilk.common.view;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;

/**
 * FileName: UpdateDialog
 */
public class UpdateDialog extends Dialog implements android.view.View.OnClickListener{

    private Activity activity;
    private String infoStr;
    private String isForce;
    TextView tvInfo;
    Button btnCommit;
    Button btnCancel;
    private LinearLayout cancel_layout;

    public OnSubmitDialogListener submitDialogListener;
    public OnForceFinishListener forceFinishListener;
    public OnIntentMainListener go2MainListener;

    public interface OnForceFinishListener {
        void forceFinish();
    }
    public interface OnSubmitDialogListener {
        void submit();
    }
    public interface OnIntentMainListener {
        void go2Main();
    }

    public UpdateDialog(Activity activity, OnSubmitDialogListener submitDialogListener, String infoStr, String isForce, OnForceFinishListener forceFinishListener, OnIntentMainListener go2MainListener) {
        super(activity, R.style.myDialogTheme);
        this.activity = activity;
        this.submitDialogListener = submitDialogListener;
        this.forceFinishListener = forceFinishListener;
        this.infoStr = infoStr;
        this.isForce = isForce;
        this.go2MainListener = go2MainListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_update);

        // The back key and outside taps cannot close the dialog, so one of the two buttons decides
        // what happens next.
        setCancelable(false);

        tvInfo = (TextView) findViewById(R.id.tv_info);
        btnCommit = (Button) findViewById(R.id.btn_chongzhi_sure);
        btnCancel = (Button) findViewById(R.id.btn_chongzhi_cancel);
        cancel_layout = (LinearLayout) findViewById(R.id.cancel_layout);

        tvInfo.setText(infoStr);

        // isForce must not be null, here or in onClick, because equalsIgnoreCase is called on it;
        // in forced mode cancel_layout is hidden.
        if (isForce.equalsIgnoreCase(ExtraNames.TRUE)) {
            cancel_layout.setVisibility(View.GONE);
        }
        btnCommit.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_chongzhi_cancel:
                if (isForce.equalsIgnoreCase(ExtraNames.TRUE)) {
                    // Forced mode does not call dismiss(); closing is left to the listener.
                    forceFinishListener.forceFinish();
                } else {
                    dismiss();
                    go2MainListener.go2Main();
                }
                break;
            case R.id.btn_chongzhi_sure:
                // The dialog is dismissed before the listener runs, so submit() starts with the
                // dialog already closing.
                dismiss();
                submitDialogListener.submit();
                break;
            default:
                break;
        }
    }
}
