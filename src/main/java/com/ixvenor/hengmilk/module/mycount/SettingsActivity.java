/*
 * Settings screen with rows for going back, changing the password, about us and logging out, plus
 * a switch and the app's version name. initView finds the views, routes every row to onClick and
 * fills in the version text. onClick opens the matching screen or, for logout, clears the stored
 * user info and returns to the main screen.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixvenor.hengmilk.FragmentMainActivity;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.PageUtil;
import com.ixvenor.hengmilk.common.view.SwitchButton;
import com.ixvenor.hengmilk.module.BaseActivity;

/**
 *设置
 *
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener{
     private RelativeLayout layout_back;//返回 
     private SwitchButton switchButton;
     private RelativeLayout layout_modifypass;//修改密码
     private RelativeLayout layout_aboutus;//关于我们
     private RelativeLayout layout_tuichu;//退出
     private TextView appversion_tv;
     
     private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_setting);
    	context = this;
    	initView();
    }
    private void initView(){
    	layout_back=(RelativeLayout)findViewById(R.id.settings_back);
    	switchButton=(SwitchButton)findViewById(R.id.switch_btn);
    	layout_modifypass=(RelativeLayout)findViewById(R.id.layout_modifypass);
    	layout_aboutus=(RelativeLayout)findViewById(R.id.layout_aboutme);
    	
    	layout_tuichu = (RelativeLayout) findViewById(R.id.layout_tuichu);
    	appversion_tv = (TextView) findViewById(R.id.appversion_tv);
    	
    	layout_back.setOnClickListener(this);
    	layout_modifypass.setOnClickListener(this);
    	layout_aboutus.setOnClickListener(this);
    	layout_tuichu.setOnClickListener(this);
    	switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});
    	// The version name shown comes from HelpUtil.getVersionName.
    	appversion_tv.setText(HelpUtil.getVersionName(context));
    }
	@Override
	public void onClick(View v) {
		// Shared by the two cases that open another screen; the back and logout cases do not use
		// it.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.settings_back://返回
			finish();
			break;
		case R.id.layout_modifypass://修改密码
			intent = new Intent(context, ModifyPwdActivity.class);
			startActivity(intent);
			break;
		case R.id.layout_aboutme://关于我
			intent = new Intent(context, AboutUsActivity.class);
			startActivity(intent);
			break;
		// User info is cleared before the main screen starts, so that screen opens logged out. The
		// LOGOUT_MAIN extra carries "setting" to it, and this screen then finishes.
		case R.id.layout_tuichu: //退出
			PageUtil.clearUserInfo(SettingsActivity.this);
			Intent intenthome=new Intent(SettingsActivity.this, FragmentMainActivity.class);
			intenthome.putExtra(ExtraNames.LOGOUT_MAIN, "setting");
			startActivity(intenthome);
			LogUtil.showTost("注销成功");
			finish();
			break;

		default:
			break;
		}
	}
}
