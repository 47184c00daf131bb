/*
 * Shares one static loading dialog across the app. getInstance creates it on first use and
 * registers a dismiss listener that clears the static reference, so the next show builds a fresh
 * dialog on the context given then. showProgressDialog and dismissProgressDialog wrap showing and
 * closing it.
 */
package com.ixvenor.hengmilk.common.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.ixvenor.hengmilk.R;

/**
 * 菊花统一
 * 
 */
public class ProgressDialogUtil extends ProgressDialog {
	private static ProgressDialogUtil mCkcProgressDialog = null;


	public ProgressDialogUtil(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.load_frame);

	}

	public static ProgressDialogUtil getInstance(Context context) {
		// The context matters only when no dialog exists; later calls reuse the dialog made on the
		// earlier context.
		if (mCkcProgressDialog == null) {
			mCkcProgressDialog = new ProgressDialogUtil(context);
			
			mCkcProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				
				@Override
				public void onDismiss(DialogInterface dialog) {
					 // Checks against the current instance so that a dialog which is no longer the
					 // shared one does not clear the reference.
					 if (mCkcProgressDialog == dialog) {
						 mCkcProgressDialog.dismiss();
						 mCkcProgressDialog = null;
					 }
				}
			});
		}
		return mCkcProgressDialog;
	}

	/**
	 * 显示进度条
	 */
	public static void showProgressDialog(Context context) {
		 
		if(context != null) {
			// Exceptions from show are printed and swallowed, so a failed show does not stop the
			// caller.
			try{
				mCkcProgressDialog = getInstance(context);
				 mCkcProgressDialog.setMessage("正在载入...");
				 mCkcProgressDialog.setCanceledOnTouchOutside(false);
				 mCkcProgressDialog.show();
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭进度条
	 */
	public static void dismissProgressDialog() {
		if (mCkcProgressDialog != null && mCkcProgressDialog.isShowing()) {
			try{
				mCkcProgressDialog.dismiss();
				mCkcProgressDialog = null;
			} catch (Exception e){
				e.printStackTrace();
			}
		}
	}

}
