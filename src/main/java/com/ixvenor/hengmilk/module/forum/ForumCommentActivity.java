/*
 * Screen for writing a comment on a forum post, with an optional image picked from the gallery.
 * The post and parent comment ids come from the launch intent. picUri is shared by the pick
 * result, the delete button and commit. commit validates the text, sends a multipart request to
 * POST_COMMENT_CREATE and closes the screen when the server reports success.
 */
package com.ixvenor.hengmilk.module.forum;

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
import com.ixvenor.hengmilk.module.BaseActivity;

import java.io.FileNotFoundException;

import org.json.JSONObject;

/**
 * 评论帖子（COMMENT_ID 为 "-1"）或回复评论，可带一张图片
 */
public class ForumCommentActivity extends BaseActivity {
	/**
	 * Request code that tells the gallery result apart in onActivityResult.
	 */
	private static final int PICK_PIC = 1;
	private Context mContext;
	private EditText etContent;
	private ImageView ivPic;
	private View ivPicDel;
	private String commentId;
	private String forumId;
	/**
	 * A null value means no image is attached; the pick result sets it and the delete button
	 * clears it.
	 */
	private Uri picUri;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_comment);
		mContext = this;
		commentId = getIntent().getStringExtra(ExtraNames.COMMENT_ID);
		forumId = getIntent().getStringExtra(ExtraNames.FORUM_ID);
		etContent = (EditText) findViewById(R.id.et_content);
		ivPic = (ImageView) findViewById(R.id.iv_pic);
		ivPicDel = findViewById(R.id.iv_pic_del);
		ivPic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The gallery returns the chosen image as a content Uri in the result intent's
				// data.
				startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PIC);
			}
		});
		ivPicDel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the Uri is what stops commit from attaching a file; the icon and delete
				// button are reset to match.
				picUri = null;
				ivPic.setImageResource(R.drawable.icon_forum_send_add);
				ivPicDel.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a missing result leaves any earlier image in place.
		if (requestCode == PICK_PIC && resultCode == RESULT_OK && data != null) {
			picUri = data.getData();
			ivPic.setImageURI(picUri);
			ivPicDel.setVisibility(View.VISIBLE);
		}
	}

	private void commit() {
		// Trimming first means text made only of spaces counts as empty and is rejected.
		String content = etContent.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			LogUtil.showTost(R.string.tv_forum_comment_hint);
			return;
		}
		RequestParams params = new RequestParams();
		params.put("postDetailId", forumId);
		// The COMMENT_ID extra is passed through unchanged as the parent.
		params.put("parentCommentId", commentId);
		params.put("commentContent", content);
		if (picUri != null) {
			try {
				// If the stream cannot be opened, the error is printed and the comment is still
				// sent without a file part.
				params.put("file", getContentResolver().openInputStream(picUri), "comment.jpg");
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		// The dialog is dismissed in both the success and failure callbacks, so each request
		// closes it exactly once.
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(ComonUrlConstant.POST_COMMENT_CREATE, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					// A missing "result" or "value" key throws, which lands in the catch and shows
					// the generic failure toast.
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// The screen closes only on success, so on a server-side error the typed
						// text stays for another try.
						finish();
					} else {
						LogUtil.showTost(jsonObj.getString("value"));
					}
				} catch (Exception e) {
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
