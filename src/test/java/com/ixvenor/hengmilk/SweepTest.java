/*
 * Tests coupon use by scanning: a store code and then a product code reach SweepActivity as camera
 * preview frames holding QR codes. frame draws a code into a synthetic NV21 buffer, and scan hands
 * frames in turn to the camera's preview callback. The first test goes from the coupon list
 * through both scans to the success screen and checks the coupon is used. The second checks that a
 * bare product code and an already-used coupon are refused with dialogs.
 */
package com.ixvenor.hengmilk;

import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.home.CouponSuccessActivity;
import com.ixvenor.hengmilk.module.mycount.MyCouponActivity;
import com.ixvenor.hengmilk.module.sweep.SweepActivity;
import com.ixvenor.hengmilk.module.sweep.zxing.camera.CameraManager;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import static com.ixvenor.hengmilk.CouponTest.dialog;
import static com.ixvenor.hengmilk.CouponTest.myCoupons;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Using a coupon by scanning; Robolectric's ShadowCamera stands in for the camera. */
public class SweepTest extends AppHarness {

	/** A 640x480 NV21 preview frame showing text as a QR code, or nothing for null. */
	static byte[] frame(String text) throws Exception {
		// NV21 holds a full-size luma plane followed by half as many chroma bytes: 640*480*3/2 =
		// 460800 bytes, of which only the first 307200 are drawn on.
		byte[] f = new byte[640 * 480 * 3 / 2];
		// Filling with 255 makes the picture white, so only the set QR modules show as dark
		// pixels.
		Arrays.fill(f, (byte) 255);
		// For null, a 1x1 matrix with no set bit leaves the frame blank, with nothing to decode.
		BitMatrix m = text == null ? new BitMatrix(1) : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		for (int y = 0; y < m.getHeight(); y++)
			for (int x = 0; x < m.getWidth(); x++)
				if (m.get(x, y)) f[(y + 90) * 640 + x + 170] = 0;
		return f;
	}

	/** Brings the scanner's surface up and lets the camera hand over each frame in turn. */
	static void scan(SweepActivity s, String... texts) throws Exception {
		// surfaceCreated is called by hand, since the test view gets no real surface, and it comes
		// before the private camera field is read.
		s.surfaceCreated(((SurfaceView) s.findViewById(R.id.preview_view)).getHolder());
		Camera camera = (Camera) CouponTest.field(CameraManager.get(), "camera");
		for (String t : texts) shadowOf(camera).invokePreviewCallback(frame(t));
	}

	@Test
	public void storeCodeThenProductCodeUsesCoupon() throws Exception {
		login(newMember());
		server("/store/coupon/collectCoupon?couponId=2", MainApplication.Token);
		MyCouponActivity list = start(MyCouponActivity.class);
		ListView usable = (ListView) CouponTest.field(list, "lvCouponYes");
		waitFor(() -> usable.getAdapter().getCount() == 1);
		CouponTest.tapRow(usable, 0, R.id.btn_get);
		waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
		ShadowActivity.IntentForResult forStore = shadowOf(list).getNextStartedActivityForResult();
		SweepActivity store = next(SweepActivity.class);
		// A blank frame comes before the store code, so the scanner must pass over an undecodable
		// frame and still accept the next.
		scan(store, null, "S1001");
		waitFor(store::isFinishing);
		// The scanner's result is delivered to the coupon list by hand; the dialog it then shows
		// is confirmed next, which opens the product scan.
		shadowOf(list).receiveResult(forStore.intent, shadowOf(store).getResultCode(), shadowOf(store).getResultIntent());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();

		SweepActivity product = next(SweepActivity.class);
		assertEquals("S1001", product.getIntent().getStringExtra(ExtraNames.STORE_CODE));
		assertEquals(product.getString(R.string.str_sweep_product_code), ((TextView) product.findViewById(R.id.tv_des)).getText().toString());
		// The product code carries COUPON_HEAD before the barcode; the second test shows the bare
		// barcode is refused.
		scan(product, ExtraNames.COUPON_HEAD + "/6901234567801");
		waitFor(product::isFinishing);
		next(CouponSuccessActivity.class);
		JSONObject used = myCoupons(false).getJSONObject(0);
		assertEquals("奶粉立减20元", used.getString("couponName"));
		assertEquals("1", used.getString("relIsUse"));
	}

	@Test
	public void wrongProductCodeAndUsedCouponRefused() throws Exception {
		login(newMember());
		server("/store/coupon/collectCoupon?couponId=2", MainApplication.Token);
		String code = myCoupons(true).getJSONObject(0).getString("couponCode");
		// With IS_FIRST false and the coupon and store codes given, the scanner starts straight at
		// the product step.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), SweepActivity.class).putExtra(ExtraNames.IS_FIRST, false)
				.putExtra(ExtraNames.COUPON_CODE, code).putExtra(ExtraNames.STORE_CODE, "S1001");
		SweepActivity wrong = start(SweepActivity.class, in);
		scan(wrong, "6901234567801");
		waitFor(() -> dialog().equals(wrong.getString(R.string.str_sweep_code_error)));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertTrue(wrong.isFinishing());
		// The refused scan must leave the coupon unused, still the single one in the usable list.
		assertEquals(1, myCoupons(true).length());

		// Uses the coupon directly on the server, so the next scan, with a correctly prefixed
		// code, meets an already-used coupon.
		server("/store/coupon/transactCoupon?storeCode=S1001&productCode=http://gmpd/6901234567801&couponCode=" + code, MainApplication.Token);
		SweepActivity again = start(SweepActivity.class, in);
		scan(again, ExtraNames.COUPON_HEAD + "/6901234567801");
		waitFor(() -> dialog().equals("优惠券已使用"));
	}
}
