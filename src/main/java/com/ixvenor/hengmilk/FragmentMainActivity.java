/*
 * Hosts the app's bottom tab bar, swapping home, mall and my-account fragments into one content
 * container, and checks for a newer app version on start. Radio buttons, incoming intents and
 * login results all lead to setTabSelection, which records the chosen tab in selectTab and
 * replaces the fragment. Tabs that need a login send the user to LoginActivity, and
 * onActivityResult turns that result back into a tab. When an update is accepted,
 * DownloadApkThread writes the package to external storage and posts percent messages to handler,
 * which drives the progress dialog and opens the installer at 100.
 */
package com.ixvenor.hengmilk;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.HttpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.common.view.UpdateDialog;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.forum.ForumFragment;
import com.ixvenor.hengmilk.module.home.FindActivity;
import com.ixvenor.hengmilk.module.home.HomeFragment;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.MallFragment;
import com.ixvenor.hengmilk.module.mycount.MyCountFragment;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.VersionInfo;
import org.json.JSONException;
import org.json.JSONObject;

public class FragmentMainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	// 主页,社区,商城,发现,我的
	public static final int TAB_MAIN = 0;
	/**
	 * onNewIntent passes a CIRCLE_EXTRA value of 1 straight through as this index.
	 */
	public static final int TAB_SHEQU = 1;
	public static final int TAB_MALL = 2;
	public static final int TAB_FIND = 3;
	public static final int TAB_MYACCOUNT = 4;

	// 返回码
	public static final int RESULT_OK = 101;// 登录
	public static final int RESULT_FAILED = 102;// 登录

	public static final int REQUEST_FIND = 104;// 发现
	public static final int REQUEST_CODE_CHONGZHI = 105;// 充值返回码
	public static final int REQUEST_CODE_MYACCOUNT = 106;// 我的账户返回码
	public static final int RESULT_REGISTE = 108;// 注册返回码

	public static final int RESULT_SHOPBASKET = 109;// 购物车返回码

	// 下载进度消息
	private static final int DOWNLOADING = 5;

	/**
	 * Assigned in onCreate before the first setTabSelection, which needs it to begin each
	 * transaction.
	 */
	private FragmentManager fragmentManager;
	private RadioButton mMainRadioButton, mMallRadioButton, mCommunityRadioButton, mMyAccountRadioButton;
	private Button mFindRadioButton;
	/**
	 * Home, mall and my-account fragments are created on first selection and reused afterward,
	 * while the forum fragment is rebuilt on each selection.
	 */
	private HomeFragment mMainFragment = null;
	private ForumFragment mForumFragment = null;
	private MallFragment mMallFragment = null;
	private MyCountFragment mMyAccountFragment = null;
	private Context mContext;
	/**
	 * While false, the community tab needs no login and only shows a toast; while true, it
	 * requires a login and shows ForumFragment.
	 */
	private boolean inTestEnv = false;
	/**
	 * Holds the last index given to setTabSelection; onActivityResult reselects it when login does
	 * not return success, e.g. after a cancelled login started from the my-account button.
	 */
	private int selectTab;

	/**
	 * Created in the update dialog's submit before the download thread starts; handler moves and
	 * dismisses it.
	 */
	ProgressDialog downloadProcessing = null;
	VersionInfo verInfo = null;

	/**
	 * Filled from the version response's downloadLink and read by DownloadApkThread.
	 */
	private String downloadPath;

	@SuppressLint("NewApi") @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mContext = this;
		// 检测版本
		checkVersion();
		// The version request is asynchronous, so the views and the first tab are set up while it
		// runs.
		initViews();
		fragmentManager = getSupportFragmentManager();
		// 第一次启动时选中第0个tab
		Bundle bundle = getIntent().getExtras();
		// An extra MAIN_MINE equal to MAIN_USER opens my-account, or login first; any other
		// extras, or none, show the home tab.
		if (bundle != null) {
			if (ExtraNames.MAIN_USER.equals(bundle.getString(ExtraNames.MAIN_MINE))) {
				if (PageUtil.isLogined(this)) {
					setTabSelection(TAB_MYACCOUNT);
				} else {
					Intent intentLogin = new Intent(FragmentMainActivity.this, LoginActivity.class);
					intentLogin.putExtra(ExtraNames.FROM, ExtraNames.MAIN_HOME);
					startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
				}
			} else {
				setTabSelection(TAB_MAIN);
			}
		} else {
			setTabSelection(TAB_MAIN);
		}
	}

	/**
	 * 初始化页面
	 */
	private void initViews() {
		mMainRadioButton = (RadioButton) findViewById(R.id.rb_main);
		mMallRadioButton = (RadioButton) findViewById(R.id.rb_mall);
		mCommunityRadioButton = (RadioButton) findViewById(R.id.rb_shequ);
		mMyAccountRadioButton = (RadioButton) findViewById(R.id.rb_mycount);
		mFindRadioButton = (Button) findViewById(R.id.rb_find);
		mMainRadioButton.setOnCheckedChangeListener(this);
		mMallRadioButton.setOnCheckedChangeListener(this);
		mCommunityRadioButton.setOnCheckedChangeListener(this);
		mMyAccountRadioButton.setOnCheckedChangeListener(this);
		// Find is a plain button that opens FindActivity rather than a tab; a user who is not
		// logged in goes to login with the my-account request code, so a successful login lands on
		// my-account, not on FindActivity.
		mFindRadioButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (PageUtil.isLogined(FragmentMainActivity.this)) {
					Intent intent = new Intent();
					intent.setClass(FragmentMainActivity.this, FindActivity.class);
					startActivity(intent);
				} else {
					Intent intent = new Intent(FragmentMainActivity.this, LoginActivity.class);
					intent.putExtra("from", "main");
					startActivityForResult(intent, REQUEST_CODE_MYACCOUNT);
				}
			}
		});
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// getInt returns 0 when the key is absent, so only an explicit -1 or 1 takes these
			// branches; 0 falls through to the string extras, checked in order, with the first
			// match winning.
			if(bundle.getInt(ExtraNames.CIRCLE_EXTRA)==-1){
				setTabSelection(TAB_MAIN);
			}else if(bundle.getInt(ExtraNames.CIRCLE_EXTRA)==1){
				setTabSelection(bundle.getInt(ExtraNames.CIRCLE_EXTRA));
			}else if ("setting".equals(bundle.getString(ExtraNames.LOGOUT_MAIN))) {
				setTabSelection(TAB_MAIN);
			} else if ("more".equals(bundle.getString(ExtraNames.MORE_PRODUCT))) {
				setTabSelection(TAB_MALL);
			} else if ("mine".equals(bundle.getString(ExtraNames.MAIN_MINE))) {
				if (PageUtil.isLogined(this)) {
					setTabSelection(TAB_MYACCOUNT);
				} else {
					Intent intentLogin = new Intent(FragmentMainActivity.this, LoginActivity.class);
					intentLogin.putExtra("from", "main");
					startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
				}
			}

		}
	}

	/**
	 * 设置选中的tab
	 * 
	 * @param index
	 */
	@SuppressLint("NewApi") private void setTabSelection(int index) {

		// Stored before the switch, so even a community selection that only shows a toast becomes
		// the tab that onActivityResult restores.
		this.selectTab = index;
		// 开启事务
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// 设置选中与未选中
		switch (index) {
		case TAB_MAIN:
			// Checking a button that was not already checked fires onCheckedChanged, which calls
			// this method again with the same index; the isAdded guards keep the outer call from
			// replacing the fragment a second time.
			mMainRadioButton.setChecked(true);
			if (mMainFragment == null) {
				mMainFragment = new HomeFragment();
			}
			if (!mMainFragment.isAdded())
				transaction.replace(R.id.id_content, mMainFragment);
			break;
		case TAB_SHEQU:
			if (inTestEnv) {
				mCommunityRadioButton.setChecked(true);
				mForumFragment = new ForumFragment();
				transaction.replace(R.id.id_content, mForumFragment);
			} else {
				// Nothing is replaced here, so the transaction below commits empty and the
				// previous fragment stays shown.
				LogUtil.showTost("开发中，敬请期待...");
			}
			break;
		case TAB_MALL:
			mMallRadioButton.setChecked(true);
			if (mMallFragment == null) {
				mMallFragment = new MallFragment();
			}
			if (!mMallFragment.isAdded())
				transaction.replace(R.id.id_content, mMallFragment);
			break;
		case TAB_FIND:
			// Checking the home button may select the home tab through onCheckedChanged before
			// FindActivity is launched.
			mMainRadioButton.setChecked(true);
			Intent intent = new Intent();
			intent.setClass(this, FindActivity.class);
			startActivity(intent);
			break;
		case TAB_MYACCOUNT:
			mMyAccountRadioButton.setChecked(true);
			if (mMyAccountFragment == null) {
				mMyAccountFragment = new MyCountFragment();
			}
			if (!mMyAccountFragment.isAdded())
				transaction.replace(R.id.id_content, mMyAccountFragment);
			break;
		default:
			break;
		}
		transaction.commit();
		// Runs the nested selection's transaction now, so the one shown is not replaced by itself.
		fragmentManager.executePendingTransactions();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked button acts; the callback for the button being unchecked is
		// ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rb_main:
				setTabSelection(TAB_MAIN);
				break;
			case R.id.rb_mall:
				setTabSelection(TAB_MALL);
				break;
			case R.id.rb_shequ:
				if (inTestEnv) {
					if (PageUtil.isLogined(this)) {
						setTabSelection(TAB_SHEQU);
					} else {
						Intent intentLogin = new Intent(FragmentMainActivity.this, LoginActivity.class);
						intentLogin.putExtra("from", "main");
						startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
					}
				} else {
					setTabSelection(TAB_SHEQU);
				}
				break;
			case R.id.rb_mycount:
				if (PageUtil.isLogined(this)) {
					setTabSelection(TAB_MYACCOUNT);
				} else {
					Intent intentLogin = new Intent(FragmentMainActivity.this, LoginActivity.class);
					intentLogin.putExtra("from", "main");
					startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
				}
				break;
			case R.id.rb_find:
				if (PageUtil.isLogined(this)) {
					setTabSelection(TAB_FIND);
				} else {
					Intent intentLogin = new Intent(FragmentMainActivity.this, LoginActivity.class);
					intentLogin.putExtra("from", "main");
					startActivityForResult(intentLogin, REQUEST_CODE_MYACCOUNT);
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK here is this class's 101, which hides Activity.RESULT_OK (-1); only a result
		// of 101 for REQUEST_CODE_MYACCOUNT opens my-account, and other request codes with that
		// result do nothing.
		if (resultCode == RESULT_OK) {// 登录成功后，返回值
			switch (requestCode) {
			case REQUEST_CODE_MYACCOUNT:// 我的账户
				setTabSelection(TAB_MYACCOUNT);
				onCheckedChanged(mMyAccountRadioButton, true);
				mMyAccountRadioButton.setChecked(true);
				break;
			default:
				break;
			}

		} else {
			// Any other result, such as a cancelled login, reselects the tab recorded before login
			// started and re-checks its button.
			setTabSelection(selectTab);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes this activity after the base class's exitApp, and the key is still passed
		// on to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitApp();
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public Resources getResources() {
		// Each call resets the configuration to defaults; setToDefaults sets fontScale to 1.0, so
		// a larger system font size does not enlarge text.
		Resources res = super.getResources();
		Configuration config = new Configuration();
		config.setToDefaults();
		res.updateConfiguration(config, res.getDisplayMetrics());
		return res;
	}

	private void checkVersion() {
		// When offline, no check is made, and any progress dialog shown through ProgressDialogUtil
		// is closed.
		if (!HttpUtil.haveInternet(this)) {
			ProgressDialogUtil.dismissProgressDialog();
		} else {
			getVersionData();
		}
	}

	private void getVersionData() {
		// Appends the type constant and the installed version name as query parameters.
		String url = ComonUrlConstant.VERSION_UPDATE + ExtraNames.VERSION_TYPE + "&version=" + HelpUtil.getVersionName(mContext);

		MainApplication.client.get(url, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					// A missing needUpdate or downloadLink key throws JSONException and shows the
					// version-check error toast; any value other than TRUE (case ignored) leaves
					// the app as it is.
					if (jsonObj.getString("needUpdate").equalsIgnoreCase(ExtraNames.TRUE)) {
						downloadPath = jsonObj.getString("downloadLink");
						showUpdateDialog();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.showToast(mContext, R.string.str_check_version_err, Constant.TOAST_DURATION);
				} catch (Exception e) {
					e.printStackTrace();
					LogUtil.showToast(mContext, R.string.str_check_version_err, Constant.TOAST_DURATION);
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {

				super.onFailure(throwable, errorMsg);
				LogUtil.showFailureTost();
				ProgressDialogUtil.dismissProgressDialog();
			}
		});
	}

	// 版本升级用的对话框
	private void showUpdateDialog() {
		UpdateDialog dialog = new UpdateDialog(this, new UpdateDialog.OnSubmitDialogListener() {
			@Override
			public void submit() {

				// Made before the thread starts, because the handler dereferences it on the first
				// progress message; the max of 100 matches the percent carried in each message.
				downloadProcessing = new ProgressDialog(FragmentMainActivity.this);
				downloadProcessing.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				downloadProcessing.setCanceledOnTouchOutside(false);
				downloadProcessing.setMax(100);
				downloadProcessing.show();

				new DownloadApkThread().start();

			}
		}, "", "true", new UpdateDialog.OnForceFinishListener() {
			@Override
			public void forceFinish() {
				FragmentMainActivity.this.finish();
			}
		}, new UpdateDialog.OnIntentMainListener() {

			@Override
			public void go2Main() {

			}
		});
		dialog.show();
	}

	private class DownloadApkThread extends Thread {
		@Override
		public void run() {

			InputStream is = null;
			FileOutputStream fos = null;
			BufferedInputStream bis = null;

			try {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					// Nothing is downloaded when external storage is not mounted.
					URL url = new URL(downloadPath.trim());
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					// A 404 response becomes an exception, which the catch below only prints.
					if (conn.getResponseCode() == 404) {
						throw new Exception("fail!");
					}
					long totalSize = 0;
					// getContentLength gives -1 when the server sends no length, and then no
					// progress messages are posted until the stream ends.
					int updateTotalSize = conn.getContentLength();
					int rate = 0;

					is = conn.getInputStream();
					File file = new File(Environment.getExternalStorageDirectory(), ExtraNames.APP_NAME);
					if (!file.exists()) {
						// The FileOutputStream below truncates an existing file, so an earlier
						// download is overwritten.
						file.createNewFile();
					}
					fos = new FileOutputStream(file);
					bis = new BufferedInputStream(is);
					byte[] buffer = new byte[1024];
					int len;
					while ((len = bis.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
						totalSize += len;
						// The percent is computed in long because totalSize is long, and a message
						// goes out only when the whole percent rises: with 2,048,000 bytes
						// expected, rate becomes 50 after 1,024,000 bytes, and at most 100
						// messages are sent.
						if (updateTotalSize > 0 && (int) (totalSize * 100 / updateTotalSize) > rate) {
							rate = (int) (totalSize * 100 / updateTotalSize);
							Message msg = handler.obtainMessage();
							msg.what = DOWNLOADING;
							msg.arg1 = rate;
							handler.sendMessage(msg);
						}

					}
					// The end of the stream starts the install, also when no length was given.
					if (rate < 100) {
						handler.obtainMessage(DOWNLOADING, 100, 0).sendToTarget();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// Runs after both success and failure, so streams opened before an exception are
				// closed here.
				try {
					if (fos != null) {
						fos.close();
					}
					if (bis != null) {
						bis.close();
					}
					if (is != null) {
						is.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs on the UI
	 * thread and may touch the dialog.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOADING:
				int rate = msg.arg1;
				// Below 100 only the bar moves; at 100 the dialog closes, the installer opens on
				// the downloaded file, and this activity finishes.
				if (rate < 100) {
					downloadProcessing.setProgress(rate);
				} else {
					downloadProcessing.dismiss();
					Intent intent = new Intent(Intent.ACTION_VIEW);
					File file = new File(Environment.getExternalStorageDirectory(), ExtraNames.APP_NAME);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					finish();
				}
				break;
			}
		}
	};
}
