/*
 * Trial report form with a title, content and up to two optional images. Each pick becomes a
 * ProbationAdapterInfo that holds the local Uri, is uploaded to TRIAL_REPORT_UPLOAD_PIC, and is
 * stored in its slot only after the server returns a path. submit validates the text, gathers the
 * server paths of filled slots into a JSON array, posts a JSON body to TRIAL_REPORT and closes the
 * screen on success.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ixvenor.hengmilk.MainApplication;
import com.ixvenor.hengmilk.R;
import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.LogUtil;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ProbationAdapterInfo;
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 试用报告：名称、内容、两张图片（TRIAL_REPORT_UPLOAD_PIC），按 TrialReportVo 的字段提交 TRIAL_REPORT
 */
public class ProbationReportActivity extends BaseActivity {
	/**
	 * Slots use request codes PICK_PIC + index, so codes 1 and 2 map to slots 0 and 1.
	 */
	private static final int PICK_PIC = 1;
	private Context mContext;
	private EditText etTitle, etContent;
	private ImageView[] ivPics = new ImageView[2];
	private View[] ivDels = new View[2];
	/**
	 * A slot is filled only after a successful upload, so null means no uploaded image, whether
	 * none was picked, the upload failed, or it was deleted.
	 */
	private ProbationAdapterInfo[] picInfos = new ProbationAdapterInfo[2];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_probation_report);
		mContext = this;
		etTitle = (EditText) findViewById(R.id.et_title);
		etContent = (EditText) findViewById(R.id.et_content);
		ivPics[0] = (ImageView) findViewById(R.id.iv_bottom_pic1);
		ivPics[1] = (ImageView) findViewById(R.id.iv_bottom_pic2);
		ivDels[0] = findViewById(R.id.iv_bottom_pic_del1);
		ivDels[1] = findViewById(R.id.iv_bottom_pic_del2);
		for (int i = 0; i < 2; i++) {
			// A final copy of the loop counter, so each listener keeps its own slot.
			final int index = i;
			ivPics[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PIC + index);
				}
			});
			ivDels[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the slot removes its path from the next submit.
					picInfos[index] = null;
					ivPics[index].setImageResource(R.drawable.icon_forum_send_add);
					ivDels[index].setVisibility(View.GONE);
				}
			});
		}
		findViewById(R.id.tv_submit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				submit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result intent does nothing, leaving the slot's previous
		// image in place.
		if ((requestCode == PICK_PIC || requestCode == PICK_PIC + 1) && resultCode == RESULT_OK && data != null) {
			ProbationAdapterInfo info = new ProbationAdapterInfo();
			// The Uri is kept as a string and parsed back in uploadPic.
			info.setLocalUrl(data.getData().toString());
			ivPics[requestCode - PICK_PIC].setImageURI(data.getData());
			uploadPic(requestCode - PICK_PIC, info);
		}
	}

	private void uploadPic(final int index, final ProbationAdapterInfo info) {
		RequestParams params = new RequestParams();
		try {
			// If the stream cannot be opened, the error is printed and the request is still sent
			// without a file part.
			params.put("file", getContentResolver().openInputStream(Uri.parse(info.getLocalUrl())), "report.jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(ComonUrlConstant.TRIAL_REPORT_UPLOAD_PIC, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// The server path is set before the info is stored, so every stored slot
						// carries a real URL.
						info.setRealUrl(jsonObj.getString("objValue"));
						picInfos[index] = info;
						// The delete icon appears only once the slot holds an uploaded image.
						ivDels[index].setVisibility(View.VISIBLE);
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

	private void submit() {
		String title = etTitle.getText().toString().trim();
		String content = etContent.getText().toString().trim();
		// Title and content are required; images are not.
		if (TextUtils.isEmpty(title)) {
			LogUtil.showTost(R.string.str_probation_report_name_hint);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			LogUtil.showTost(R.string.str_probation_report_content_hint);
			return;
		}
		// Paths follow slot order and skip empty slots, so if only the second image was uploaded
		// the array holds a single entry.
		JSONArray paths = new JSONArray();
		for (ProbationAdapterInfo info : picInfos) {
			if (info != null) {
				paths.put(info.getRealUrl());
			}
		}
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			// TRIAL_ID from the launch intent identifies which trial the report belongs to.
			json.put("trialId", getIntent().getStringExtra(ExtraNames.TRIAL_ID));
			json.put("reportTitle", title);
			json.put("reportContent", content);
			// The array may be empty when no images were uploaded.
			json.put("contentResourcePicPaths", paths);
			json.put("reportFrom", ExtraNames.APP);
			// If building the body throws, the error is printed and entity keeps its null value.
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		// The JSON is sent as the raw body with the HTTP_HEAD_JSON_TYPE content type.
		MainApplication.client.post(mContext, ComonUrlConstant.TRIAL_REPORT, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// On success a confirmation toast is shown before the screen closes;
						// otherwise the server's "value" message is shown.
						LogUtil.showTost(R.string.str_probation_report_success);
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
