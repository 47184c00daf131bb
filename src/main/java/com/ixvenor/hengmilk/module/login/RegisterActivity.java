/*
 * Runs the sign-up screen: it checks the phone, SMS code and password fields, then posts a
 * registration and, on success, logs in with the same phone and password. The work runs as a chain
 * of async callbacks: submit, register, login, valitadeMemberStatus, then loginAndFinish. When the
 * status check returns false, the chain detours through UserStatusActivity and comes back in
 * onActivityResult. login stores userName and userPsw, and loginAndFinish reads them, so login
 * must run first. After a code is sent, the get-code button stays locked for a 60-second
 * countdown.
 */
package com.ixvenor.hengmilk.module.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.MyEditText;
import com.ixvenor.hengmilk.modle.entity.UserInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @Package com.ixvenor.hengmilk.module.login
 * @Description:注册
 */
public class RegisterActivity extends BaseActivity {
	private ImageView ivBack;
	private MyEditText etPhone;// 电话
	private MyEditText etCode;// 验证码
	private MyEditText etPsw;// 密码
	private MyEditText etPswAgain;// 再次输入密码
	private MyEditText etRecommend;// 推荐人

	private Button btnGetCode;// 获取验证码
	private Button btnSubmit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		initViews();
	}

	private void initViews() {
		ivBack = (ImageView) findViewById(R.id.iv_back);
		etPhone= (MyEditText) findViewById(R.id.et_phone);
		etCode= (MyEditText) findViewById(R.id.et_verification_code);
		etPsw= (MyEditText) findViewById(R.id.et_input_psw);
		etPswAgain= (MyEditText) findViewById(R.id.et_input_psw_again);
		etRecommend= (MyEditText) findViewById(R.id.et_recommend);

		btnGetCode = (Button) findViewById(R.id.bt_get_code);
		btnSubmit = (Button) findViewById(R.id.btn_submit);
		ivBack.setOnClickListener(backListener);
		btnGetCode.setOnClickListener(getCodeListener);
		btnSubmit.setOnClickListener(submitListener);

	}

	OnClickListener backListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	OnClickListener getCodeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			getVerificationCode();
		}
	};

	OnClickListener submitListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// Runs the checks in order and shows a toast for only the first one that fails. Length
			// is checked after equality, so "abc" typed twice passes the match check and is then
			// rejected because 3 < 6.
			String phone = etPhone.getText().toString().trim();
			String code = etCode.getText().toString().trim();
			String psw = etPsw.getText().toString().trim();
			String pswAgain = etPswAgain.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				Toast.makeText(getApplicationContext(), "请输入手机号", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(code)) {
				Toast.makeText(getApplicationContext(), "请输入验证码", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(psw)) {
				Toast.makeText(getApplicationContext(), "请输入新密码", Toast.LENGTH_LONG).show();
			} else if (TextUtils.isEmpty(pswAgain)) {
				Toast.makeText(getApplicationContext(), "请再次输入新密码", Toast.LENGTH_LONG).show();
			} else if (!psw.equals(pswAgain)) {
				Toast.makeText(getApplicationContext(), "两次密码不一致", Toast.LENGTH_LONG).show();
			} else if (psw.length() < 6) {
				Toast.makeText(getApplicationContext(), "密码长度不能小于6位", Toast.LENGTH_LONG).show();
			} else {
				// register reads the fields again instead of taking these local values, so edits
				// made between the click and the call would be sent.
				ProgressDialogUtil.showProgressDialog(RegisterActivity.this);
				register();
			}
		}
	};

	/**
	 * 
	 * @Description:注册用户
	 * @return void
	 */
	private void register() {
		final String phone = etPhone.getText().toString().trim();
		final String psw = etPsw.getText().toString().trim();
		final String code = etCode.getText().toString().trim();
		final String recommend = etRecommend.getText().toString().trim();
		// The phone is appended right after ComonUrlConstant.REGISTER, so that constant must end
		// where the phone value belongs. Phone and code are appended raw, the referrer is escaped
		// with Uri.encode, and only the MD5 of the password is sent.
		String url = ComonUrlConstant.REGISTER + phone + "&randomnum=" + code
				+ "&udetailRecommendPhone=" + Uri.encode(recommend)
				+ "&smpass=" + HelpUtil.getMD5(psw);
		MainApplication.client.post(url, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					// Uses equals, so the result must match ExtraNames.TRUE exactly; the later
					// login and status checks ignore case.
					if (success.equals(ExtraNames.TRUE)) {
						ProgressDialogUtil.dismissProgressDialog();
						// The dialog is dismissed before login() starts, so no dialog is shown
						// while the login request runs.
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
						// 注册成功自动登录
						login();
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
			public void onFailure(Throwable throwable, String errorMsg) {
				ProgressDialogUtil.dismissProgressDialog();
				super.onFailure(throwable, errorMsg);
			}
		});

	}

	/**
	 * 
	 * @Description:获取验证码
	 * @return void
	 */
	private void getVerificationCode() {
		String phone = etPhone.getText().toString().trim();
		if (!TextUtils.isEmpty(phone)) {
			// An empty phone gets the fill-in toast from the else branch below; a non-empty phone
			// that fails HelpUtil.isMobile sends no request.
			if (!HelpUtil.isMobile(phone)) {
				LogUtil.showTost("请填写正确的手机号码");
			} else {
				String url = ComonUrlConstant.GET_SMS_CODE + phone + "&codeStatus=0";
				MainApplication.client.get(url, new JsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject jsonObj) {
						super.onSuccess(jsonObj);
						try {
							String success = jsonObj.getString("code");

							if (success.equals(ExtraNames.HTTP_SUCCESS)) {
								// The countdown starts only when "code" equals HTTP_SUCCESS. On a
								// network failure or a parse error the button stays enabled and
								// nothing is shown.
								timer.start();
								LogUtil.showTost("验证码已发送");
							} else if (success.equals(ExtraNames.HTTP_FAIL)) {
								String errorMsg = jsonObj.getString("message");
								LogUtil.showTost(errorMsg);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Throwable throwable, String errorMsg) {
						super.onFailure(throwable, errorMsg);
					}
				});
			}
		} else {
			LogUtil.showTost("请填写手机号码");
		}
	}

	/**
	 * A single shared timer runs 60000 ms and ticks every 1000 ms. Each tick disables the button
	 * and shows the whole seconds left, for example 45500 ms / 1000 = "45秒". onFinish restores the
	 * button so a new code can be requested.
	 */
	private CountDownTimer timer = new CountDownTimer(60000, 1000) {
		@Override
		public void onTick(long millisUntilFinished) {
			btnGetCode.setClickable(false);
			btnGetCode.setEnabled(false);
			btnGetCode.setBackgroundResource(R.drawable.shape_get_code_gray);
			btnGetCode.setText((millisUntilFinished / 1000) + "秒");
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
	 * login fills these with the trimmed phone and plain password. loginAndFinish reads them
	 * later, possibly after UserStatusActivity returns.
	 */
	String userName = "";
	String userPsw = "";

	/**
	 * 
	 * @Description:注册后直接登录
	 * @return void
	 */
	private void login() {

		// Reads the fields again rather than receiving the values register used.
		userName = etPhone.getText().toString().trim();
		userPsw = etPsw.getText().toString().trim();

		String url = ComonUrlConstant.LOGIN + userName + "&smpass="
				+ HelpUtil.getMD5(userPsw);

		MainApplication.client.post(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// The token and server userName go into static MainApplication fields, and
						// the token is added as a header on the shared client. The header has to
						// be set before valitadeMemberStatus, whose request carries no other
						// credentials.
						JSONObject object = jsonObj.getJSONObject("objValue");
						MainApplication.Token = object.getString("token");
						MainApplication.userName = object.getString("userName");
						MainApplication.client.addHeader(Constant.TOKEN_KEY, MainApplication.Token);

						// The progress dialog is not dismissed on this branch; the status check
						// dismisses it when its response arrives.
						valitadeMemberStatus();
					} else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
						ProgressDialogUtil.dismissProgressDialog();
						String errorMsg = jsonObj.getString("value");
						LogUtil.showTost(errorMsg);
					}
				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
					LogUtil.showFailureTost();
				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	/**
	 * 
	 * @Description:验证账户状态
	 * @return void
	 */
	private void valitadeMemberStatus() {
		// This request depends on the token header that login added to MainApplication.client.
		String url = ComonUrlConstant.VALIDATE_MEMBER_STATUS;
		MainApplication.client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				try {
					// Dismissed before the branch, so neither outcome leaves the dialog showing.
					ProgressDialogUtil.dismissProgressDialog();
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						loginAndFinish();
					} else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
						// When the status is false, UserStatusActivity opens; the login is saved
						// only if that screen returns the matching result code.
						Intent intent = new Intent(RegisterActivity.this, UserStatusActivity.class);
						startActivityForResult(intent, ExtraNames.MEMBER_STATUS_CODE);
					}
				} catch (JSONException e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
					LogUtil.showFailureTost();
				} catch (Exception e) {
					ProgressDialogUtil.dismissProgressDialog();
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the request code and the result code must equal MEMBER_STATUS_CODE. Any other
		// result, such as backing out, leaves this screen open with nothing saved.
		if (requestCode == ExtraNames.MEMBER_STATUS_CODE && resultCode == ExtraNames.MEMBER_STATUS_CODE) {
			loginAndFinish();
		}
	}

	/**
	 * 登录并完成返回跳转
	 */
	private void loginAndFinish() {
		// 设置Alias
		JPushInterface.setAlias(getApplicationContext(), userName, new TagAliasCallback() {
			@Override
			public void gotResult(int arg0, String arg1, Set<String> arg2) {
			};
		});
		// Before this, the push alias is set to the phone number with a callback that ignores the
		// result. The stored record holds the MD5 of the password, an empty id and both flags set
		// to true, and it is saved through both PageUtil methods before the screen closes.
		UserInfo info = new UserInfo();
		info.smaccount = userName;
		info.smpass = HelpUtil.getMD5(userPsw);
		info.id = "";
		info.isRemerner = true;
		info.isLogin = true;
		PageUtil.saveUserInfo(this, info);
		PageUtil.saveUserRemeberInfo(this, info);
		finish();
	}
}
