/*
 * Password reset screen. The user enters a phone number, requests an SMS code, then types a new
 * password twice and submits. getVerificationCode checks the number and requests the code; a
 * success reply starts a 60-second timer that locks the button. submitListener validates the
 * fields in a fixed order and, when online, calls findPsw. findPsw posts the phone, the MD5 of the
 * password and the code, shows the server's message, and closes the screen on success. A shared
 * progress dialog is shown before the request and dismissed when the reply, a parse error or a
 * network failure is handled.
 */
package com.ixvenor.hengmilk.module.login;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyEditText;
import com.ixvenor.hengmilk.module.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPswActivity extends BaseActivity {

	private ImageView ivBack;
	private MyEditText etPhone;
	private MyEditText etCode;
	private Button btnGetCode;
	private MyEditText etPsw;
	private MyEditText etPswAgain;
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_psw);

		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etPhone = (MyEditText) findViewById(R.id.et_phone);
		etCode = (MyEditText) findViewById(R.id.et_verification_code);
		etPsw = (MyEditText) findViewById(R.id.et_input_psw);
		etPswAgain = (MyEditText) findViewById(R.id.et_input_psw_again);
		btnGetCode = (Button) findViewById(R.id.btn_get_code);
		btnSubmit = (Button) findViewById(R.id.btn_submit);

		ivBack.setOnClickListener(backListener);
		btnGetCode.setOnClickListener(getCodeListener);
		btnSubmit.setOnClickListener(submitListener);
	}

	/**
	 * 返回按钮监听器
	 * */
	View.OnClickListener backListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * 获取验证码监听器
	 * */
	View.OnClickListener getCodeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			getVerificationCode();
		}
	};

	/**
	 * 确认按钮监听器
	 * */
	View.OnClickListener submitListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Fields are trimmed, so a password made only of spaces counts as empty.
			String phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			String psw = etPsw.getText().toString().trim();
			String pswAgain = etPswAgain.getText().toString().trim();
			// Only the first failing check is reported. For example, with "abc" in both password
			// fields the match test passes and the length test shows the under-6 message.
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请输入手机号",
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(getApplicationContext(), "请输入验证码",
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(psw)) {
				Toast.makeText(getApplicationContext(), "请输入新密码",
						Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(pswAgain)) {
				Toast.makeText(getApplicationContext(), "请再次输入新密码",
						Toast.LENGTH_LONG).show();
			} else if (!psw.equals(pswAgain)) {
				Toast.makeText(getApplicationContext(), "两次密码不一致",
						Toast.LENGTH_LONG).show();
			} else if (psw.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位",
						Toast.LENGTH_LONG).show();
			} else {
				// The dialog is shown before the connectivity check, so the offline branch has to
				// dismiss it again without any message.
				ProgressDialogUtil.showProgressDialog(FindPswActivity.this);
				if (HttpUtil.haveInternet(FindPswActivity.this)) {
					findPsw();
				} else {
					ProgressDialogUtil.dismissProgressDialog();
				}
			}

		}
	};

	/**
	 * 找回密码
	 * */
	private void findPsw() {

		// The fields are read again rather than passed in, so findPsw relies on submitListener
		// having just validated their current contents.
		String phone = etPhone.getText().toString().trim();
		String code = etCode.getText().toString().trim();
		String psw = etPsw.getText().toString().trim();

		// Only the MD5 digest of the new password goes into the query string. The phone number is
		// appended directly after the URL constant.
		String url = ComonUrlConstant.FORGET_PSW
				+ phone + "&newPwd="
				+ HelpUtil.getMD5(psw)
				+ "&randomNum=" + code;

		MainApplication.client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					// result is compared as a string against the ExtraNames constants. On TRUE,
					// the server's value text is shown as a toast and the screen closes. On FALSE,
					// the same text is shown and the user stays to correct the input.
					if (success.equals(ExtraNames.TRUE)) {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
						FindPswActivity.this.finish();
					} else if (success.equals(ExtraNames.FALSE)) {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
					}
				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String responseString) {
				super.onFailure(throwable, responseString);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	/**
	 * A single timer instance counts 60 s in 1 s ticks. Each tick shows the whole seconds left;
	 * for example, 42500 ms remaining shows 42秒. onFinish re-enables the button and relabels it to
	 * request a new code.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			// The button is locked inside each tick rather than before start. CountDownTimer
			// delivers its first tick right after start, so the lock takes effect at once.
			btnGetCode.setClickable(false);
			btnGetCode.setEnabled(false);
			btnGetCode.setBackgroundResource(R.drawable.shape_get_code_gray);
			btnGetCode.setText(millisUntilFinished / 1000 + "秒");
		}

		@Override
		public void onFinish() {
			btnGetCode.setClickable(true);
			btnGetCode.setEnabled(true);
			btnGetCode.setBackgroundResource(R.drawable.shape_register_btn_bg);
			btnGetCode.setText("重新验证");
		}
	};

	/**
	 * 获取验证码
	 * */
	private void getVerificationCode() {
		String phone = etPhone.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			// An empty number and a malformed number each get their own toast, and neither sends a
			// request.
			if (HelpUtil.isMobile(phone)) {
				String url = ComonUrlConstant.GET_SMS_CODE
						+ phone + "&codeStatus=1";
				MainApplication.client.get(url, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);
						try {
							String success = jsonObj
									.getString("code");
							// The timer starts only after the server reports success, so an error
							// reply leaves the button available for another try. The server's
							// message text is shown in that case.
							if (success.equals(ExtraNames.HTTP_SUCCESS)) {
								timer.start();
								LogUtil.showTost("验证码已发送");
							} else if (success.equals(ExtraNames.HTTP_FAIL)) {
								String errorMsg = jsonObj
										.getString("message");
								LogUtil.showTost(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
						catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable,
							String responseString) {
						super.onFailure(throwable, responseString);
					}
				});
			} else {
				LogUtil.showTost("请填写正确的手机号码");
			}
		} else {
			LogUtil.showTost("请填写手机号码");
		}
	}

}
