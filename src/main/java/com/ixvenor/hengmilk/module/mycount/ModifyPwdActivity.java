/*
 * Lets a signed-in user change their password. The save button checks the three fields locally,
 * then requestData posts the MD5 hashes of the old and new passwords to the server. The user
 * record is read from storage with PageUtil just before the request. When the server answers with
 * a true result, the record is updated with the new hash, saved back, and the screen closes.
 * Server errors and network failures only show a toast and leave the screen open for another try.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.UserInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyPwdActivity extends BaseActivity {

	private static final String TAG = "ModifyPwdActivity";
	private EditText mOldPwdEditText;
	private EditText mNewPwdEditText;
	private EditText mSureNewPwdEditText;
	private Button saveview;
	private RelativeLayout mBackImageView;
	private Context context;
	/**
	 * Loaded only after the save checks pass; requestData and its success callback read and update
	 * this same instance.
	 */
	private UserInfo userInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.i(TAG, "onCreate");
		setContentView(R.layout.activity_settings_modify_pwd);
		context = this;
		initView();
	}

	private void initView() {
		mBackImageView = (RelativeLayout) this.findViewById(R.id.modifypwd_back);
		saveview = (Button) this.findViewById(R.id.save_view);
		mOldPwdEditText = (EditText) this.findViewById(R.id.modifypwd_oldpwd);
		mNewPwdEditText = (EditText) this.findViewById(R.id.modifypwd_newpwd);
		mSureNewPwdEditText = (EditText) this.findViewById(R.id.modifypwd_sure_newpwd);
		mBackImageView.setOnClickListener(modifyPwdOnClickListener);
		saveview.setOnClickListener(modifyPwdOnClickListener);

	}

	/**
	 * 点击事件
	 */
	private View.OnClickListener modifyPwdOnClickListener = new View.OnClickListener() {

		@SuppressLint("NewApi")
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.modifypwd_back:
				finish();
				break;
			case R.id.save_view:
				// The checks run in a fixed order, and the first failure shows its toast and
				// leaves the switch. For example, new and confirm both "abc" pass the match check
				// but stop at the six-character minimum.
				HelpUtil.hideKeyboard(context);
				String oldPaw = mOldPwdEditText.getText().toString();
				String newPsw = mNewPwdEditText.getText().toString();
				String aginNewPsw = mSureNewPwdEditText.getText().toString();
				if (TextUtils.isEmpty(oldPaw)) {
					LogUtil.showTost("旧密码不能为空");
					break;
				}
				if (TextUtils.isEmpty(newPsw)) {
					LogUtil.showTost("新密码不能为空");
					break;
				}
				if (TextUtils.isEmpty(aginNewPsw)) {
					LogUtil.showTost("请再次输入新密码");
					break;
				}
				if (!newPsw.equals(aginNewPsw)) {
					LogUtil.showTost("两次密码输入不一致");
					break;
				}
				if (newPsw.length() < 6) {
					LogUtil.showTost("密码长度不能小于6位");
					break;
				}
				// Read here rather than in onCreate, so the request uses whatever account record
				// is stored at the moment of saving.
				userInfo = PageUtil.getUserinfo(ModifyPwdActivity.this);
				requestData(newPsw);
				break;
			}
		}
	};

	/**
	 * @方法说明: 修改密码的请求数据
	 */
	private void requestData(final String newpassword) {
		// Both callbacks close this dialog. On the parse-error path it is also closed again in the
		// catch.
		ProgressDialogUtil.showProgressDialog(context);
		// Both passwords travel as MD5 hashes in the query string after the account name. The old
		// one is trimmed before hashing, while the new one is hashed as typed, so leading or
		// trailing spaces count as part of the new password.
		String url = ComonUrlConstant.FIND_PSW + userInfo.smaccount + "&oldPwd="
				+ HelpUtil.getMD5(mOldPwdEditText.getText().toString().trim()) + "&newPwd=" + HelpUtil.getMD5(newpassword);
		MainApplication.client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObject) {
				super.onSuccess(jsonObject);
				Log.i(TAG, jsonObject.toString());
				ProgressDialogUtil.dismissProgressDialog();
				String isSuccess;
				try {
					isSuccess = jsonObject.getString("result");
					if (isSuccess.equals(ExtraNames.TRUE)) {
						// The stored password is kept in the same MD5 form the request sent. Both
						// the user info and the remembered-login info are rewritten with it before
						// the screen finishes.
						userInfo.smpass = HelpUtil.getMD5(newpassword);
						PageUtil.saveUserInfo(ModifyPwdActivity.this, userInfo);// 将新密码的MD5保存到本地
						PageUtil.saveUserRemeberInfo(context, userInfo);
						LogUtil.showTost(R.string.modifypwd_successed);// 修改成功提示
						finish();
					} else {
						String errorReason = jsonObject.getString("value");
						// A server message containing the wrong-password phrase is replaced with a
						// message pointing at the old password; any other message is shown
						// unchanged.
						if (errorReason.contains("密码错误")) {
							errorReason = "旧密码错误";
						}
						LogUtil.showTost(errorReason);
					}
				} catch (JSONException e) {
					// Reached when the reply lacks "result", or lacks "value" on the error path.
					// No toast is shown then, so the user only sees the dialog close.
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, JSONObject jsonObject) {
				super.onFailure(throwable, jsonObject);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showTost(R.string.http_failure);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch that reaches the activity is passed to PageUtil.hideSoftKeyboard before the
		// default handling.
		PageUtil.hideSoftKeyboard(event, ModifyPwdActivity.this);
		return super.onTouchEvent(event);
	}
}
