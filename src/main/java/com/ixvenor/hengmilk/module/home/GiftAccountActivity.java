/*
 * Gift exchange screen that shows product details from the launch intent and collects a delivery
 * address and two images before posting the exchange. The address comes back from MyAddressList.
 * Each image is uploaded to UPLOAD_GIFT_PIC as soon as it is picked, and the server path it
 * returns is kept in picPaths. exchange refuses to send until the address and both paths are
 * present, then posts a JSON body to GIFT_EXCHANGE and closes the screen on success.
 */
package com.ixvenor.hengmilk.module.home;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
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
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.module.BaseActivity;
import com.ixvenor.hengmilk.module.mycount.MyAddressList;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 礼品兑换：收货地址、礼品卡和商品图片（UPLOAD_GIFT_PIC），GIFT_EXCHANGE 兑换
 */
public class GiftAccountActivity extends BaseActivity {
	/**
	 * Image slots use request codes PICK_PIC + index, so codes 1 and 2 map to slots 0 and 1
	 * through requestCode - PICK_PIC.
	 */
	private static final int PICK_PIC = 1;
	private Context mContext;
	private TextView tvName, tvTel, tvAddress;
	/**
	 * Index 0 is the gift card image and index 1 the product image, matching picPaths.
	 */
	private ImageView[] ivPics = new ImageView[2];
	private View[] ivDels = new View[2];
	/** 0 礼品卡图片，1 商品图片，上传后的地址 */
	private String[] picPaths = new String[2];
	/**
	 * Null until an address is returned from the list screen; exchange refuses while it is null.
	 */
	private AddressInfo addressInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gift_account);
		mContext = this;
		tvName = (TextView) findViewById(R.id.tv_name);
		tvTel = (TextView) findViewById(R.id.tv_telephone);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		ivPics[0] = (ImageView) findViewById(R.id.iv_bottom_pic1);
		ivPics[1] = (ImageView) findViewById(R.id.iv_bottom_pic2);
		ivDels[0] = findViewById(R.id.iv_bottom_pic_del1);
		ivDels[1] = findViewById(R.id.iv_bottom_pic_del2);
		Intent intent = getIntent();
		// The product image URL, name, gift number and rank are display-only copies of the launch
		// extras; exchange reads the same extras again.
		MainApplication.imageLoader.displayImage(intent.getStringExtra(ExtraNames.GIFT_PRODUCT_PIC_URL),
				(ImageView) findViewById(R.id.iv_product));
		((TextView) findViewById(R.id.tv_product_name)).setText(intent.getStringExtra(ExtraNames.GIFT_PRODUCT_NAME));
		((TextView) findViewById(R.id.tv_gift_num)).setText(intent.getStringExtra(ExtraNames.GIFT_NUM));
		((TextView) findViewById(R.id.tv_gift_rank)).setText(intent.getStringExtra(ExtraNames.GIFT_RANK));
		for (int i = 0; i < 2; i++) {
			// A final copy of the loop counter, so each listener keeps its own slot.
			final int index = i;
			ivPics[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping the second image sends request code 2, and its result is stored in
					// slot 1.
					startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_PIC + index);
				}
			});
			ivDels[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Clearing the stored path makes exchange refuse until the slot is uploaded
					// again.
					picPaths[index] = null;
					ivPics[index].setImageResource(R.drawable.icon_forum_send_add);
					ivDels[index].setVisibility(View.GONE);
				}
			});
		}
		findViewById(R.id.iv_address).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent addressIntent = new Intent(mContext, MyAddressList.class);
				addressIntent.putExtra(ExtraNames.ADDRESS_FROM, "FROM");
				// The chosen address is expected back with SELECT_ADDRESS_CODE and is handled in
				// onActivityResult.
				startActivityForResult(addressIntent, ExtraNames.ADD_ADDRESS_CODE);
			}
		});
		findViewById(R.id.btn_exchange).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exchange();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both branches read from data, so a cancelled screen with no result intent is dropped
		// here.
		if (data == null) {
			return;
		}
		if (requestCode == ExtraNames.ADD_ADDRESS_CODE && resultCode == ExtraNames.SELECT_ADDRESS_CODE) {
			// The address arrives as the "receiverInfor" extra, and its name, phone and detail
			// fill the three text views.
			addressInfo = (AddressInfo) data.getExtras().get("receiverInfor");
			tvName.setText(addressInfo.getAddrName());
			tvTel.setText(addressInfo.getAddrMobile());
			tvAddress.setText(addressInfo.getAddrDetail());
		} else if ((requestCode == PICK_PIC || requestCode == PICK_PIC + 1) && resultCode == RESULT_OK) {
			// The preview is shown at once, before the upload completes; the slot's stored path
			// changes only after the server confirms.
			ivPics[requestCode - PICK_PIC].setImageURI(data.getData());
			uploadPic(requestCode - PICK_PIC, data.getData());
		}
	}

	private void uploadPic(final int index, Uri uri) {
		RequestParams params = new RequestParams();
		try {
			// If the stream cannot be opened, the error is printed and the request is still sent
			// without a file part.
			params.put("file", getContentResolver().openInputStream(uri), "gift.jpg");
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		MainApplication.client.post(ComonUrlConstant.UPLOAD_GIFT_PIC, params, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// "objValue" holds the server-side path, which exchange later sends as
						// giftPicPath or productPicPath.
						picPaths[index] = jsonObj.getString("objValue");
						// The delete icon appears only after a successful upload, so a slot with a
						// visible delete icon always has a stored path.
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

	private void exchange() {
		if (addressInfo == null) {
			LogUtil.showTost("请新增地址");
			return;
		}
		// Both images are required here, unlike the optional images on the trial report screen.
		if (picPaths[0] == null || picPaths[1] == null) {
			LogUtil.showTost(R.string.str_gift_no_pic_toast);
			return;
		}
		// Ids, number and rank are re-read from the intent that opened this screen.
		Intent intent = getIntent();
		JSONObject json = new JSONObject();
		StringEntity entity = null;
		try {
			json.put("giftId", intent.getStringExtra(ExtraNames.GIFT_ID));
			json.put("productId", intent.getStringExtra(ExtraNames.GIFT_PRODUCT_ID));
			json.put("giftNum", intent.getStringExtra(ExtraNames.GIFT_NUM));
			json.put("giftRank", intent.getStringExtra(ExtraNames.GIFT_RANK));
			json.put("indentUserName", addressInfo.getAddrName());
			json.put("indentUserMobile", addressInfo.getAddrMobile());
			json.put("indentUserAddress", addressInfo.getAddrDetail());
			json.put("giftPicPath", picPaths[0]);
			json.put("productPicPath", picPaths[1]);
			// The body is encoded with the UTF_CODE charset; if building it throws, the error is
			// printed and entity keeps its null value.
			entity = new StringEntity(json.toString(), ExtraNames.UTF_CODE);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		ProgressDialogUtil.showProgressDialog(mContext);
		// This overload sends the JSON string as the raw body with the HTTP_HEAD_JSON_TYPE content
		// type instead of form parameters.
		MainApplication.client.post(mContext, ComonUrlConstant.GIFT_EXCHANGE, entity, ExtraNames.HTTP_HEAD_JSON_TYPE, new JsonHttpResponseHandler() {
			@Override
			public void onSuccess(JSONObject jsonObj) {
				super.onSuccess(jsonObj);
				ProgressDialogUtil.dismissProgressDialog();
				try {
					String success = jsonObj.getString("result");
					if (success.equalsIgnoreCase(ExtraNames.TRUE)) {
						// On success a confirmation toast is shown before the screen closes.
						LogUtil.showTost(R.string.str_exchange_success);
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
