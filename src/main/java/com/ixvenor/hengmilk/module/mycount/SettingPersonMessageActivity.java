/*
 * Edits the signed-in user's profile. onCreate binds the form and fetches the stored details from
 * FIND_USER_INFO, and showInfo copies them into the fields. A single onClick handles the form's
 * taps and also the buttons of the bottom popups that showPop builds, so gender, dates and the
 * head picture are chosen in place. A chosen picture comes back through onActivityResult and is
 * posted to UPDATE_USER_HEAD at once, apart from the form. Submit checks the name and posts every
 * field as a JSON body to SAVE_USER_INFO, closing the screen on success; the sex field carries the
 * gender from the server or the popup to save.
 */
package com.ixvenor.hengmilk.module.mycount;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.UserDetailInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.Calendar;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料：FIND_USER_INFO 显示，SAVE_USER_INFO 保存，UPDATE_USER_HEAD 上传头像
 */
public class SettingPersonMessageActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
	 * a camera shot from a gallery pick.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int PICK_PHOTO = 2;
	private Context mContext;
	private ImageView ivHead;
	private EditText etName, etPhone, etMail, etAddress, etRecommend;
	private TextView tvGender, tvBirthday, tvBabyBirthday, tvDueDate;
	/** "1" 男，"0" 女 */
	private String sex = "";
	/**
	 * The popup last opened by showPop; onClick dismisses it before acting on any popup button.
	 */
	private PopupWindow window;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personmessage);
		mContext = this;
		ivHead = (ImageView) findViewById(R.id.person_touxiang);
		etName = (EditText) findViewById(R.id.person_username);
		etPhone = (EditText) findViewById(R.id.person_userphonenum);
		etMail = (EditText) findViewById(R.id.person_mail);
		etAddress = (EditText) findViewById(R.id.et_address);
		etRecommend = (EditText) findViewById(R.id.et_recommend);
		tvGender = (TextView) findViewById(R.id.person_gender);
		tvBirthday = (TextView) findViewById(R.id.person_birthday);
		tvBabyBirthday = (TextView) findViewById(R.id.person_baby_birthday);
		tvDueDate = (TextView) findViewById(R.id.person_yuchanqi);
		findViewById(R.id.personhead_layout).setOnClickListener(this);
		findViewById(R.id.tv_submit).setOnClickListener(this);
		tvGender.setOnClickListener(this);
		tvBirthday.setOnClickListener(this);
		tvBabyBirthday.setOnClickListener(this);
		tvDueDate.setOnClickListener(this);
		// The profile loads once, on creation, behind a progress dialog.
		getUserInfo();
	}

	private void getUserInfo() {
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.get(ComonUrlConstant.FIND_USER_INFO, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				// The reply is an envelope: "result" is compared case-insensitively with
				// ExtraNames.TRUE, "objValue" holds the user object on success, and "value" holds
				// a message that is shown as a toast otherwise. A missing key throws
				// JSONException, which ends in the generic failure toast.
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						showInfo(JsonAnaUtils.jsonToObject(UserDetailInfo.class, jsonObj.getJSONObject("objValue")));
					} else {
						LogUtil.showTost(jsonObj.getString("value"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtil.showFailureTost();
				}
			}

			@Override
			public void onFailure(Throwable throwable, String errorMsg) {
				super.onFailure(throwable, errorMsg);
				// The dialog is closed on this path too, so both outcomes of the request dismiss
				// it.
				ProgressDialogUtil.dismissProgressDialog();
				LogUtil.showFailureTost();
			}
		});
	}

	private void showInfo(UserDetailInfo info) {
		// The head image loads only when a logo URL is present; an empty or null one leaves the
		// layout's own picture.
		if (!TextUtils.isEmpty(info.getUdetailLogo())) {
			MainApplication.imageLoader.displayImage(info.getUdetailLogo(), ivHead);
		}
		etName.setText(info.getUdetailName());
		etPhone.setText(info.getUdetailPhone());
		etMail.setText(info.getUdetailMail());
		etAddress.setText(info.getUdetailCity());
		etRecommend.setText(info.getUdetailRecommendPhone());
		// 推荐人手机号只能填写一次
		etRecommend.setEnabled(!"1".equals(info.getIsEditRecommendPhone()));
		tvBirthday.setText(info.getUdetailBirth());
		tvBabyBirthday.setText(info.getUdetailBabyaBirth());
		tvDueDate.setText(info.getUdetailDueDate());
		// showSex also stores the server's value in sex, so save sends it back unchanged if the
		// user never opens the gender popup.
		showSex(info.getUdetailSex());
	}

	/**
	 * Values other than "1" and "0" are still stored in sex but leave the gender text as it was;
	 * for example, an empty string keeps the layout's placeholder.
	 */
	private void showSex(String s) {
		sex = s;
		if ("1".equals(s)) {
			tvGender.setText(R.string.register_gender_man);
		} else if ("0".equals(s)) {
			tvGender.setText(R.string.register_gender_woman);
		}
	}

	@Override
	public void onClick(View v) {
		// The popup button ids appear here because showPop registers this same listener on them.
		switch (v.getId()) {
		case R.id.personhead_layout:
			showPop(R.layout.photo_picker_popwindow);
			break;
		case R.id.person_gender:
			showPop(R.layout.gander_picker_popwindow);
			break;
		case R.id.person_birthday:
		case R.id.person_baby_birthday:
		case R.id.person_yuchanqi:
			// All three date fields share one picker; the view passed in decides which text
			// receives the chosen date.
			pickDate((TextView) v);
			break;
		case R.id.btn_male:
			window.dismiss();
			showSex("1");
			break;
		case R.id.btn_female:
			window.dismiss();
			showSex("0");
			break;
		case R.id.btn_take_photo:
			window.dismiss();
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera app writes the full picture to Constant.IMAGE_FILE_LOCATION, so
			// onActivityResult reads it back from that same URI, not from the returned intent.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(Constant.IMAGE_FILE_LOCATION));
			startActivityForResult(intent, TAKE_PHOTO);
			break;
		case R.id.btn_pick_photo:
			window.dismiss();
			startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PHOTO);
			break;
		case R.id.btn_cancel:
			window.dismiss();
			break;
		case R.id.tv_submit:
			save();
			break;
		}
	}

	/**
	 * 底部弹窗，按钮都交给 onClick
	 */
	private void showPop(int layout) {
		View view = LayoutInflater.from(mContext).inflate(layout, null);
		// Both popup layouts share one list of ids; each id found in the inflated layout gets this
		// listener, and the ones the layout lacks return null and are skipped.
		int[] ids = { R.id.btn_male, R.id.btn_female, R.id.btn_take_photo, R.id.btn_pick_photo, R.id.btn_cancel };
		for (int id : ids) {
			if (view.findViewById(id) != null) {
				view.findViewById(id).setOnClickListener(this);
			}
		}
		// The popup is focusable so it takes touch and key input. Each call makes a new window and
		// replaces the reference that onClick dismisses.
		window = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
		window.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	private void pickDate(final TextView tv) {
		// The picker opens on today's date, whatever the field already shows.
		Calendar c = Calendar.getInstance();
		new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int month, int day) {
				// DatePicker months are zero-based, hence month + 1; for example, 5 March 2020
				// arrives as (2020, 2, 5) and is written "2020-03-05".
				tv.setText(String.format("%d-%02d-%02d", year, month + 1, day));
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled camera or gallery screen returns a code other than RESULT_OK, and nothing is
		// uploaded.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == TAKE_PHOTO) {
			uploadHead(Uri.parse(Constant.IMAGE_FILE_LOCATION));
		} else if (requestCode == PICK_PHOTO && data != null) {
			uploadHead(data.getData());
		}
	}

	private void uploadHead(Uri uri) {
		RequestParams params = new RequestParams();
		try {
			// The content resolver opens both the file URI written by the camera and a content URI
			// from the gallery; the stream is sent as the multipart field "file" with the name
			// head.jpg.
			params.put("file", getContentResolver().openInputStream(uri), "head.jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(ComonUrlConstant.UPDATE_USER_HEAD, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// On success, objValue holds the new head picture's URL, which is shown at
						// once without reloading the profile.
						MainApplication.imageLoader.displayImage(jsonObj.getString("objValue"), ivHead);
						LogUtil.showTost(R.string.update_secces);
					} else {
						LogUtil.showTost(jsonObj.getString("value"));
					}
				} catch (JSONException e) {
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

	private void save() {
		String name = etName.getText().toString().trim();
		// Name is the only required field. The typed fields are sent trimmed; the date texts are
		// sent exactly as the picker or the server set them.
		if (TextUtils.isEmpty(name)) {
			LogUtil.showTost(R.string.geren_name_null);
			return;
		}
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			json.put("udetailName", name);
			// sex holds "1", "0", the server's last value, or "" if nothing has set it.
			json.put("udetailSex", sex);
			json.put("udetailBirth", tvBirthday.getText().toString());
			json.put("udetailPhone", etPhone.getText().toString().trim());
			json.put("udetailMail", etMail.getText().toString().trim());
			json.put("udetailCity", etAddress.getText().toString().trim());
			json.put("udetailBabyaBirth", tvBabyBirthday.getText().toString());
			json.put("udetailDueDate", tvDueDate.getText().toString());
			json.put("udetailRecommendPhone", etRecommend.getText().toString().trim());
			// The JSON text is encoded with ExtraNames.UTF_CODE, and the post below declares
			// ExtraNames.HTTP_HEAD_JSON_TYPE as its content type.
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(mContext, ComonUrlConstant.SAVE_USER_INFO, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						LogUtil.showTost(R.string.geren_edit_success);
						// The screen closes only once the server accepts the save; on a refusal,
						// the form stays open with the server's message.
						finish();
					} else {
						LogUtil.showTost(jsonObj.getString("value"));
					}
				} catch (JSONException e) {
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
}
