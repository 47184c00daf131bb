/*
 * Runs the login screen: it restores saved account settings, sends the login request, checks the
 * member's status and saves the session. initViews reads the stored UserInfo from PageUtil, fills
 * the form and, if auto login was saved, logs in at once. login posts the credentials; on success
 * it puts the token and user name on MainApplication and adds the token as a header on the shared
 * client before valitadeMemberStatus runs. A passing status, or a return from UserStatusActivity
 * with the member status code, leads to loginAndFinish. That method registers the push alias,
 * saves the checkbox flags and credentials, and closes the screen.
 */
package com.ixvenor.hengmilk.module.login;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.UserInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 *
 */
public class LoginActivity extends BaseActivity {
    private EditText etUserName;// 用户名
    private EditText etUserPsw;// 密码
    private ImageView ivRememberPsw;// 记住密码图标
    private ImageView ivAutoLogin;// 自动登录
    private Button btnLogin;// 登录
    private TextView tvForgetPsw;// 忘记密码
    private TextView tvCancel;//取消
    private TextView tvRegister;// 注册
    private Context mContext;
    private RelativeLayout rlRememberPsw;// 记住密码布局
    private RelativeLayout rlAutoLogin;// 自动登录布局

    /**
     * These flags mirror the two checkbox icons and are saved into UserInfo by loginAndFinish.
     * Whenever isAutoLogin is set to true, isRememberPsw is also set to true.
     */
    private boolean isRememberPsw = false;
    private boolean isAutoLogin = false;
    /**
     * Written and read only inside the login success handler.
     */
    private JSONObject loginObject = null;// 登录获取的值


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The activity itself is kept as the context for PageUtil lookups and toasts.
        mContext = this;
        initViews();
    }

    /**
     * 初始化控件
     */
    private void initViews() {
        etUserName = (EditText) findViewById(R.id.et_username);
        etUserPsw = (EditText) findViewById(R.id.et_psw);
        ivRememberPsw = (ImageView) findViewById(R.id.iv_remember_psw);
        ivAutoLogin = (ImageView) findViewById(R.id.iv_auto_login);
        btnLogin = (Button) findViewById(R.id.btn_login);
        tvForgetPsw = (TextView) findViewById(R.id.tv_forget_psw);
        tvCancel = (TextView) findViewById(R.id.tv_cancel_login);
        tvRegister = (TextView) findViewById(R.id.tv_register);

        rlRememberPsw = (RelativeLayout) findViewById(R.id.rl_remember_psw);
        rlAutoLogin = (RelativeLayout) findViewById(R.id.rl_autologin);

        // The icon and the row around it share one listener, so a tap on either toggles the same
        // flag.
        ivRememberPsw.setOnClickListener(rememberPswListener);
        rlRememberPsw.setOnClickListener(rememberPswListener);
        ivAutoLogin.setOnClickListener(autoLoginListener);
        rlAutoLogin.setOnClickListener(autoLoginListener);
        btnLogin.setOnClickListener(loginListener);
        tvForgetPsw.setOnClickListener(forgetPswListener);
        tvCancel.setOnClickListener(cancelListener);
        tvRegister.setOnClickListener(registerListener);

        // 设置用户名、密码、是否显示图标
        if (PageUtil.getUserinfo(mContext).isAutoLogin) {
            etUserName.setText(PageUtil.getUserinfo(mContext).smaccount);
            etUserPsw.setText(PageUtil.getUserinfo(mContext).smpass);
            isAutoLogin = true;
            ivRememberPsw.setImageResource(R.drawable.icon_check_yes);
            isRememberPsw = true;
            ivAutoLogin.setImageResource(R.drawable.icon_check_yes);
            // The dialog is shown before the network check. With no connection it is dismissed
            // again and no request is made.
            ProgressDialogUtil.showProgressDialog(this);
            // 判断是否有网络连接
            if (HttpUtil.haveInternet(LoginActivity.this)) {
                login();
            } else {
                ProgressDialogUtil.dismissProgressDialog();
            }

        } else if (!PageUtil.getUserinfo(mContext).isAutoLogin && PageUtil.getUserinfo(mContext).isRemerner) {
            etUserName.setText(PageUtil.getUserinfo(mContext).smaccount);
            etUserPsw.setText(PageUtil.getUserinfo(mContext).smpass);
            isAutoLogin = false;
            ivAutoLogin.setImageResource(R.drawable.icon_check_no);
            isRememberPsw = true;
            ivRememberPsw.setImageResource(R.drawable.icon_check_yes);
        } else if (!PageUtil.getUserinfo(mContext).isRemerner) { // 不记住密码
            etUserName.setText(PageUtil.getUserinfo(mContext).smaccount);
            etUserPsw.setText("");
            isAutoLogin = false;
            isRememberPsw = false;
            ivRememberPsw.setImageResource(R.drawable.icon_check_no);
            ivAutoLogin.setImageResource(R.drawable.icon_check_no);
        }
    }

    /**
     * 記住密碼 ,点击上面的图标或者布局都有效
     */
    View.OnClickListener rememberPswListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While auto login is checked, taps are ignored, so remember cannot be unchecked under
            // auto login.
            if (!isAutoLogin) { // 自动登录选中的话，记住密码按钮不可用
                if (!isRememberPsw) {//首次点击的时候
                    ivRememberPsw.setImageResource(R.drawable.icon_check_yes);
                    isRememberPsw = true;
                } else {//再次点击的时候
                    ivRememberPsw.setImageResource(R.drawable.icon_check_no);
                    isRememberPsw = false;
                }
            }

        }
    };

    /**
     * 自动登录 ,点击上面的图标或者布局都有效
     */
    View.OnClickListener autoLoginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!isAutoLogin) {
                ivAutoLogin.setImageResource(R.drawable.icon_check_yes);
                isAutoLogin = true;
                // 记住密码默认选中状态
                ivRememberPsw.setImageResource(R.drawable.icon_check_yes);
                isRememberPsw = true;
            } else {
                ivAutoLogin.setImageResource(R.drawable.icon_check_no);
                isAutoLogin = false;
            }

        }
    };

    /**
     * 登录按钮点击listener
     */
    View.OnClickListener loginListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Trimmed input is checked in order, account first and then password. Only when both
            // are non-empty does the dialog show and login run; login reads the fields again
            // itself.
            String userName = etUserName.getText().toString().trim();
            String userPsw = etUserPsw.getText().toString().trim();
            if (TextUtils.isEmpty(userName)) {// 用户名不能为空
                LogUtil.showToast(mContext, R.string.login_hint_name, Constant.TOAST_DURATION);
            } else if (TextUtils.isEmpty(userPsw)) {// 密码不能为空
                LogUtil.showToast(mContext, R.string.login_hint_password, Constant.TOAST_DURATION);
            } else {
                ProgressDialogUtil.showProgressDialog(LoginActivity.this);
                // 判断是否有网络连接
                if (HttpUtil.haveInternet(LoginActivity.this)) {
                    login();
                } else {
                    ProgressDialogUtil.dismissProgressDialog();
                }
            }

        }
    };


    /**
     * 忘记密码listener
     */
    View.OnClickListener forgetPswListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, FindPswActivity.class);
            startActivity(intent);
        }
    };

    /**
     * 取消按钮listener
     */
    View.OnClickListener cancelListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /**
     * 注册按钮listener
     */
    View.OnClickListener registerListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            startActivity(intent);
            // Register closes this screen. Forgot password leaves it on the back stack.
            finish();
        }
    };


    /**
     * These hold the values from the last login call. loginAndFinish reads them later, after both
     * responses arrive, so userPsw holds the hashed or stored form, not the typed text.
     */
    String userName = "";//用户名
    String userPsw = "";//登录密码

    /**
     * 进行登录
     */
    private void login() {
        userName = etUserName.getText().toString().trim();
        userPsw = etUserPsw.getText().toString().trim();
        // 本地只保存密码的MD5，记住的密码原样发送
        if (!userPsw.equals(PageUtil.getUserinfo(mContext).smpass)) {
            userPsw = HelpUtil.getMD5(userPsw);
        }

        // The encoded account follows the LOGIN prefix directly, and the password follows the
        // smpass parameter without further encoding.
        String url = ComonUrlConstant.LOGIN
                + Uri.encode(userName)
                + "&smpass=" + userPsw;
        MainApplication.client.post(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    // The result is compared to the TRUE and FALSE names ignoring case. A value
                    // that matches neither runs no branch, and the dialog stays open.
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                        loginObject = jsonObj.getJSONObject("objValue");
                        // The token must be on the shared client before valitadeMemberStatus sends
                        // its request, which carries no other credentials. The dialog stays open
                        // here and is closed by the status response.
                        MainApplication.Token = loginObject.getString("token");
                        MainApplication.userName = loginObject.getString("userName");
                        MainApplication.client.addHeader(Constant.TOKEN_KEY, MainApplication.Token);
                        valitadeMemberStatus();
                    } else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
                        ProgressDialogUtil.dismissProgressDialog();
                        String errorMsg = jsonObj.getString("value");
                        // On a false result, the server's own message from "value" is shown.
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
     * 验证成员状态
     */
    private void valitadeMemberStatus() {
        String url = ComonUrlConstant.VALIDATE_MEMBER_STATUS;
        // This is a plain GET whose identity comes only from the token header that login added.
        MainApplication.client.get(url, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject jsonObj) {
                super.onSuccess(jsonObj);
                try {
                    // The dialog is closed first, so each branch below runs with it dismissed.
                    ProgressDialogUtil.dismissProgressDialog();
                    String success = jsonObj.getString("result");
                    if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
                        loginAndFinish();
                    } else if (success.equalsIgnoreCase(ExtraNames.FALSE)) {
                        // A false status hands off to UserStatusActivity. Login completes only if
                        // it returns through onActivityResult with the expected code.
                        Intent intent = new Intent(LoginActivity.this, UserStatusActivity.class);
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
        // result leaves this screen open with nothing saved.
        if (requestCode == ExtraNames.MEMBER_STATUS_CODE) {
            if (resultCode == ExtraNames.MEMBER_STATUS_CODE) {
                loginAndFinish();
            }
        }
    }

    /**
     * 登录成功后保存信息到本地 结束页面
     */
    private void loginAndFinish() {
        // The push alias is set to the account name, and the callback discards the outcome.
        JPushInterface.setAlias(getApplicationContext(), userName, new TagAliasCallback() {
            @Override
            public void gotResult(int arg0, String arg1, Set<String> arg2) {
            }
        });
        // The same record goes to both PageUtil save methods. It has an empty id, isLogin set to
        // true, and the current checkbox flags, which decide the initViews branch next time.
        UserInfo info = new UserInfo();
        info.smaccount = userName;
        info.smpass = userPsw;
        info.id = "";
        info.isRemerner = isRememberPsw;
        info.isAutoLogin = isAutoLogin;
        info.isLogin = true;
        PageUtil.saveUserInfo(LoginActivity.this, info);
        PageUtil.saveUserRemeberInfo(LoginActivity.this, info);
        Toast.makeText(LoginActivity.this, R.string.login_successed, Toast.LENGTH_SHORT).show();
        // RESULT_OK tells the activity that started this screen that login succeeded.
        setResult(FragmentMainActivity.RESULT_OK);
        finish();
    }

}
