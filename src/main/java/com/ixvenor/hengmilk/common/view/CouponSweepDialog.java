/*
 * Keeps CouponDialog's behaviour unchanged and only swaps in the view_coupon_sweep_dialog layout
 * through the package-private constructor. That layout therefore also needs tv_content and
 * btn_sure.
 */
package com.ixvenor.hengmilk.common.view;

import android.app.Activity;

import com.ixvenor.hengmilk.R;

/**
 * FileName: CouponSweepDialog
 * 扫完门店码后提示扫商品码，确定后回调back()
 */
public class CouponSweepDialog extends CouponDialog {

    public CouponSweepDialog(Activity activity, String message, OnCustomDialogListener customDialogListener) {
        super(activity, message, customDialogListener, R.layout.view_coupon_sweep_dialog);
    }
}
