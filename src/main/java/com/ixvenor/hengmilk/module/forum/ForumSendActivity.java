/*
 * Screen for creating a forum post with a title, a description, tags from ForumLabelActivity, and
 * any number of images and videos. The picked media live in two Uri lists, and each list is shared
 * by reference with a SendAdapter that shows it in a grid, ending with an "add" cell. The add
 * cells start gallery picks whose results onActivityResult appends to the lists. send validates
 * the text, adds every picked file as a numbered multipart part, posts to POST_CREATE_POST and
 * closes the screen on success.
 */
package com.ixvenor.hengmilk.module.forum;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 发帖：标题、内容、标签（ForumLabelActivity）、图片和视频
 */
public class ForumSendActivity extends BaseActivity {
	/**
	 * The request codes route results in onActivityResult. SendAdapter also uses PICK_PIC versus
	 * PICK_VIDEO to choose the gallery collection and how a cell is shown.
	 */
	private static final int PICK_PIC = 1;
	private static final int PICK_VIDEO = 2;
	private static final int PICK_LABEL = 3;
	/** ForumLabelActivity 返回的结果码 */
	private static final int FORUM_LABEL = 12306;
	private Context mContext;
	private EditText etTitle, etDes;
	private TextView tvLabel;
	private String forumId;
	/**
	 * Starts empty, so postTags is sent as an empty string when no label was chosen.
	 */
	private String labels = "";
	/**
	 * The same list objects are handed to the adapters, so removals in a grid cell change what
	 * send uploads.
	 */
	private List<Uri> pics = new ArrayList<Uri>();
	private List<Uri> videos = new ArrayList<Uri>();
	private SendAdapter picAdapter, videoAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forum_send);
		mContext = this;
		forumId = getIntent().getStringExtra(ExtraNames.FORUM_ID);
		etTitle = (EditText) findViewById(R.id.et_title);
		etDes = (EditText) findViewById(R.id.et_des);
		tvLabel = (TextView) findViewById(R.id.tv_label);
		// Each adapter receives its list, item layout, image and delete view ids, and the request
		// code its add cell uses.
		picAdapter = new SendAdapter(pics, R.layout.item_forum_send_pic, R.id.iv_pic, R.id.iv_pic_del, PICK_PIC);
		videoAdapter = new SendAdapter(videos, R.layout.item_forum_send_video, R.id.iv_video, R.id.iv_video_del, PICK_VIDEO);
		((GridView) findViewById(R.id.gv_pic)).setAdapter(picAdapter);
		((GridView) findViewById(R.id.gv_video)).setAdapter(videoAdapter);
		// The forum id is forwarded so the label screen can work for the same community.
		findViewById(R.id.ll_label).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ForumLabelActivity.class);
				intent.putExtra(ExtraNames.FORUM_ID, forumId);
				startActivityForResult(intent, PICK_LABEL);
			}
		});
		findViewById(R.id.tv_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every branch below reads from data, so a cancelled picker with no intent is dropped
		// here.
		if (data == null) {
			return;
		}
		// The label screen answers with its own FORUM_LABEL result code rather than RESULT_OK.
		if (requestCode == PICK_LABEL && resultCode == FORUM_LABEL) {
			// A new choice replaces the earlier label string rather than adding to it.
			labels = data.getStringExtra(ExtraNames.FORUM_LABEL);
			tvLabel.setText(labels);
		} else if (requestCode == PICK_PIC && resultCode == RESULT_OK) {
			// Every pick appends, so picking the same image twice lists and uploads it twice.
			pics.add(data.getData());
			picAdapter.notifyDataSetChanged();
		} else if (requestCode == PICK_VIDEO && resultCode == RESULT_OK) {
			videos.add(data.getData());
			videoAdapter.notifyDataSetChanged();
		}
	}

	private void send() {
		String title = etTitle.getText().toString().trim();
		String content = etDes.getText().toString().trim();
		if (TextUtils.isEmpty(title)) {
			LogUtil.showTost(R.string.str_forum_title_hint);
			return;
		}
		if (TextUtils.isEmpty(content)) {
			LogUtil.showTost(R.string.str_forum_des_hint);
			return;
		}
		RequestParams params = new RequestParams();
		// FORUM_ID from the launch intent is sent as the community type.
		params.put("communityTypeId", forumId);
		params.put("postTitle", title);
		params.put("postContent", content);
		params.put("postTags", labels);
		// A single try wraps both loops, so the first file that cannot be opened stops the
		// remaining files from being added, while the request is still sent with the parts added
		// so far.
		try {
			for (int i = 0; i < pics.size(); i++) {
				// Parts are named by position: two images become "pic0"/"pic0.jpg" and
				// "pic1"/"pic1.jpg", and videos follow the same "video" + i pattern.
				params.put("pic" + i, getContentResolver().openInputStream(pics.get(i)), "pic" + i + ".jpg");
			}
			for (int i = 0; i < videos.size(); i++) {
				params.put("video" + i, getContentResolver().openInputStream(videos.get(i)), "video" + i + ".mp4");
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(ComonUrlConstant.POST_CREATE_POST, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// The screen closes only on success; an error from the server is shown
						// from its "value" field.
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

	/**
	 * 已选的图片或视频，最后一格为添加
	 */
	class SendAdapter extends BaseAdapter {
		/**
		 * The same list the activity uploads from, so changes here and in onActivityResult show up
		 * in both places.
		 */
		private List<Uri> data;
		/**
		 * requestCode is PICK_PIC or PICK_VIDEO and decides the gallery collection, the cell
		 * preview and the result code.
		 */
		private int layout, picId, delId, requestCode;

		SendAdapter(List<Uri> data, int layout, int picId, int delId, int requestCode) {
			this.data = data;
			this.layout = layout;
			this.picId = picId;
			this.delId = delId;
			this.requestCode = requestCode;
		}

		@Override
		public int getCount() {
			// One extra cell for the add button, so an empty list still shows a single add cell.
			return data.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			// getView reads the list directly, so no item object is needed here.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A fresh view is inflated on every call, so each cell's listeners are bound to its
			// current position.
			View view = LayoutInflater.from(mContext).inflate(layout, null);
			ImageView ivPic = (ImageView) view.findViewById(picId);
			View ivDel = view.findViewById(delId);
			// The cell just past the last item is the add button; it gets no delete icon.
			if (position == data.size()) {
				ivPic.setImageResource(R.drawable.icon_forum_send_add);
				ivDel.setVisibility(View.GONE);
				ivPic.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Uri uri = requestCode == PICK_PIC ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
								: MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
						// startActivityForResult belongs to the enclosing activity, so the result
						// arrives in its onActivityResult under this adapter's request code.
						startActivityForResult(new Intent(Intent.ACTION_PICK, uri), requestCode);
					}
				});
			} else {
				if (requestCode == PICK_PIC) {
					ivPic.setImageURI(data.get(position));
				} else {
					// Video cells show a fixed placeholder drawable rather than a frame from the
					// video.
					ivPic.setImageResource(R.drawable.video_default);
				}
				ivDel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Removal uses the position captured when the view was built.
						// notifyDataSetChanged rebuilds every cell, so later cells get their new
						// positions.
						data.remove(position);
						notifyDataSetChanged();
					}
				});
			}
			return view;
		}
	}
}
