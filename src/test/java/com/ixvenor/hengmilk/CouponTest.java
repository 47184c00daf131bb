/*
 * Drives the coupon, gift-card and my-coupon screens and checks what they change through server
 * calls made with MainApplication.Token. Every test begins with member, which logs in a new member
 * and optionally saves a name and a baby birthday. member also sets CouponActivity.canGetCoupon
 * opposite to what the details check should yield, and loaded waits until the screen flips it, so
 * a stale value cannot end the wait. The other helpers read the showing dialog, click views that
 * fragments create late, click buttons inside adapter rows, pick from the type popup and read
 * private fields by reflection.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.home.CouponActivity;
import com.ixvenor.hengmilk.module.home.CouponDetailActivity;
import com.ixvenor.hengmilk.module.home.GiftAccountActivity;
import com.ixvenor.hengmilk.module.home.GiftExchangeActivity;
import com.ixvenor.hengmilk.module.mycount.MyAddressList;
import com.ixvenor.hengmilk.module.mycount.MyCouponActivity;
import com.ixvenor.hengmilk.module.mycount.MyCouponDetailActivity;
import com.ixvenor.hengmilk.module.mycount.SettingPersonMessageActivity;
import com.ixvenor.hengmilk.module.sweep.SweepActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Getting coupons, gift exchange and my coupons, each with a fresh member. */
public class CouponTest extends AppHarness {

	/** The text of the coupon dialog showing now, or "". */
	static String dialog() {
		// Only a showing dialog counts; an absent or dismissed one, or one without tv_content,
		// gives "", so waits on its text do not match an earlier dialog.
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null || !d.isShowing() ? null : d.findViewById(R.id.tv_content);
		return t == null ? "" : t.getText().toString();
	}

	/** Clicks the view once the screen's fragment has made it. */
	static void tap(Activity screen, int id) {
		// Views inside the main activity's fragments may not exist right after start, so the click
		// waits until findViewById finds the id.
		waitFor(() -> screen.findViewById(id) != null);
		screen.findViewById(id).performClick();
	}

	static void tapRow(ListView list, int position, int button) {
		// The button is clicked on a freshly built row, so the row need not be on screen.
		list.getAdapter().getView(position, null, list).findViewById(button).performClick();
	}

	static JSONArray myCoupons(boolean effective) throws Exception {
		// The effective flag is sent as the text "true" or "false"; the tests read usable coupons
		// with true.
		return server("/store/coupon/findMemberCouponFullInfoByPage?effective=" + effective, MainApplication.Token)
				.getJSONObject("objValue").getJSONArray("list");
	}

	/** A fresh member logged in, with name and baby's birthday filled in when complete. */
	static void member(boolean complete) throws Exception {
		login(newMember());
		// Saving the name and birthday completes the member's details; without them the coupon
		// screen asks the member to fill them in.
		if (complete) server("/member/member/saveMemberDetail?udetailName=Lily&udetailBabyaBirth=2025-01-02", MainApplication.Token);
		// Storing the opposite of the expected outcome makes loaded wait for the screen's own
		// check: with complete true the flag starts false, and only the check writing true ends
		// the wait.
		CouponActivity.canGetCoupon = !complete;
	}

	/** Waits for the three coupons on offer and the member's details check. */
	static CouponActivity loaded(CouponActivity a, boolean complete) {
		ListView list = a.findViewById(R.id.lv_content);
		// Both the three offered coupons and the flag matching the expectation must hold before
		// the screen counts as loaded.
		waitFor(() -> list.getAdapter().getCount() == 3 && CouponActivity.canGetCoupon == complete);
		return a;
	}

	/** Opens the category popup and picks the type at the given place. */
	static void pickType(CouponActivity a, int index) {
		// The previous popup is remembered, so the wait ends only when clicking tv_choose has
		// produced a new one.
		PopupWindow before = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		a.findViewById(R.id.tv_choose).performClick();
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != before);
		ViewGroup types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_content);
		// The type grid is taken as the last AdapterView child of ll_content; if there is none,
		// grid stays null and the click below throws.
		AdapterView<?> grid = null;
		for (int i = 0; i < types.getChildCount(); i++)
			if (types.getChildAt(i) instanceof AdapterView) grid = (AdapterView<?>) types.getChildAt(i);
		// Clicks a fresh cell view so its own click listener picks the type; index 1 is the cash
		// type, shown as "现金券".
		grid.getAdapter().getView(index, null, grid).performClick();
	}

	static Object field(Object o, String name) throws Exception {
		// getDeclaredField searches only the object's own class, not its superclasses;
		// setAccessible lets private fields be read.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	@Test
	public void couponsListedByTypeAndClaimed() throws Exception {
		member(true);
		tap(start(FragmentMainActivity.class), R.id.iv_coupon);
		CouponActivity a = loaded(next(CouponActivity.class), true);
		String shown = texts(a.getWindow().getDecorView());
		// Three coupons are on offer and "新春立减50元" must be absent.
		assertTrue(shown, shown.contains("到店领湿巾一包") && shown.contains("奶粉立减20元") && shown.contains("洗护用品8.8折"));
		assertFalse(shown.contains("新春立减50元"));

		pickType(a, 1);
		ListView list = a.findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("现金券", ((TextView) a.findViewById(R.id.tv_choose)).getText().toString());

		// Claiming the only coupon of the cash type makes it the member's first usable coupon.
		tapRow(list, 0, R.id.btn_get);
		waitFor(() -> dialog().equals("领取成功，可在我的优惠券中查看"));
		assertEquals("奶粉立减20元", myCoupons(true).getJSONObject(0).getString("couponName"));
		// Type index 3 lists nothing; the wait is for the progress dialog to be the latest dialog
		// and hidden again, marking the reload as done, before the empty count is checked.
		pickType(a, 3);
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof ProgressDialog && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(0, list.getCount());
	}

	@Test
	public void couponDetailClaimedOnceThenRefused() throws Exception {
		member(true);
		ListView list = loaded(start(CouponActivity.class), true).findViewById(R.id.lv_content);
		// A null view at position 1 opens the detail of the second offer, the 20-off milk powder
		// coupon.
		list.performItemClick(null, 1, 1);
		CouponDetailActivity d = next(CouponDetailActivity.class);
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("购买指定奶粉时抵扣20元。"));
		assertEquals("· 婴儿配方奶粉、幼儿成长奶粉", ((TextView) d.findViewById(R.id.tv_scope)).getText().toString());
		assertEquals("3个月", ((TextView) d.findViewById(R.id.tv_time)).getText().toString());
		d.findViewById(R.id.btn_get).performClick();
		waitFor(() -> dialog().equals("领取成功，可在我的优惠券中查看"));
		// The success dialog is closed before the second claim, so the refusal text read next
		// comes from a new dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		d.findViewById(R.id.btn_get).performClick();
		waitFor(() -> dialog().equals("您已经领取过该优惠券"));
		assertEquals(1, myCoupons(true).length());
	}

	@Test
	public void incompleteDetailsSendMemberToFillThemIn() throws Exception {
		member(false);
		// The controller is kept so the screen can be taken through pause, stop and destroy at the
		// end.
		ActivityController<CouponActivity> screen = Robolectric.buildActivity(CouponActivity.class).setup();
		CouponActivity a = loaded(screen.get(), false);
		tapRow(a.findViewById(R.id.lv_content), 0, R.id.btn_get);
		// With incomplete details, the dialog asks for them; its button opens
		// SettingPersonMessageActivity and finishes the coupon screen, and the member holds no
		// coupon.
		assertEquals(a.getString(R.string.str_coupon_finish_userinfo), dialog());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_sure).performClick();
		assertEquals(SettingPersonMessageActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
		assertEquals(0, myCoupons(true).length());
		// The screen holds one network location request while open and none after destroy.
		LocationManager location = (LocationManager) a.getSystemService(Context.LOCATION_SERVICE);
		assertEquals(1, shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).size());
		screen.pause().stop().destroy();
		assertTrue(shadowOf(location).getLocationRequests(LocationManager.NETWORK_PROVIDER).isEmpty());
	}

	@Test
	public void giftCardExchangedOnlyWithAddressAndPictures() throws Exception {
		member(false);
		// The address is sent URL-encoded as a pipe-separated country, province, city, district
		// and street string, which later shows up unchanged on the order.
		server("/mall/address/create?addrName=Lily&addrMobile=13912345678&addrDetail="
				+ URLEncoder.encode("中国|广东省|广州市|天河区|体育西路2号", "UTF-8"), MainApplication.Token);
		tap(start(FragmentMainActivity.class), R.id.iv_gift);
		GiftExchangeActivity page = next(GiftExchangeActivity.class);
		assertEquals("", WebPagesTest.tokenOn(page, "http://app.store.example/html/giftCard/giftCardPage.html"));
		// The page's JavaScript bridge, registered as "webview", is called by reflection with six
		// strings as page script would; the call finishes the page and opens GiftAccountActivity
		// showing card "88880001".
		Object bridge = shadowOf((WebView) page.findViewById(R.id.wv_content)).getJavascriptInterface("webview");
		Method exchange = bridge.getClass().getMethod("exchangeCard", String.class, String.class, String.class, String.class, String.class, String.class);
		exchange.setAccessible(true);
		exchange.invoke(bridge, "3", "G001", "88880001", "1", ComonUrlConstant.BASE_URL + "/pic/product_3.png", "宽口径玻璃奶瓶 240ml");
		assertTrue(page.isFinishing());
		GiftAccountActivity g = next(GiftAccountActivity.class);
		assertTrue(texts(g.getWindow().getDecorView()).contains("88880001"));

		// Exchange is refused first without an address, then without pictures, and goes through
		// only with both.
		g.findViewById(R.id.btn_exchange).performClick();
		assertEquals("请新增地址", String.valueOf(ShadowToast.getTextOfLatestToast()));
		g.findViewById(R.id.iv_address).performClick();
		ShadowActivity.IntentForResult forAddress = shadowOf(g).getNextStartedActivityForResult();
		// The address list runs from the captured intent; clicking its only row sets the result,
		// which is handed back to the gift screen.
		MyAddressList addresses = start(MyAddressList.class, forAddress.intent);
		ListView list = addresses.findViewById(R.id.listview);
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		list.performItemClick(null, 0, 0);
		shadowOf(g).receiveResult(forAddress.intent, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("Lily", ((TextView) g.findViewById(R.id.tv_name)).getText().toString());

		g.findViewById(R.id.btn_exchange).performClick();
		assertEquals(g.getString(R.string.str_gift_no_pic_toast), String.valueOf(ShadowToast.getTextOfLatestToast()));
		// Each pair is a picture slot and its delete badge, and the badge turning visible marks
		// the pick as taken in; the URI embeds the slot's view id, so the two picks differ.
		int[][] pics = {{R.id.iv_bottom_pic1, R.id.iv_bottom_pic_del1}, {R.id.iv_bottom_pic2, R.id.iv_bottom_pic_del2}};
		for (int[] pic : pics) {
			g.findViewById(pic[0]).performClick();
			Uri uri = Uri.parse("content://gallery.test/images/" + pic[0]);
			shadowOf(g.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
			Intent pick = shadowOf(g).getNextStartedActivityForResult().intent;
			assertEquals(Intent.ACTION_PICK, pick.getAction());
			shadowOf(g).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
			waitFor(() -> g.findViewById(pic[1]).getVisibility() == View.VISIBLE);
		}
		g.findViewById(R.id.btn_exchange).performClick();
		waitFor(g::isFinishing);
		assertEquals(g.getString(R.string.str_exchange_success), String.valueOf(ShadowToast.getTextOfLatestToast()));
		// The newest trade carries the gift's product name, trade type "2" and the full address
		// string.
		JSONObject order = server("/trade/rest/findTradeList", MainApplication.Token).getJSONObject("objValue").getJSONArray("list").getJSONObject(0);
		assertEquals("宽口径玻璃奶瓶 240ml", order.getString("indentPname"));
		assertEquals("2", order.getString("tradeType"));
		assertEquals("中国|广东省|广州市|天河区|体育西路2号", order.getString("indentUserAddress"));
	}

	@Test
	public void myCouponsInUsableAndUsedTabsAndUseNowScans() throws Exception {
		member(true);
		// Collects coupons 1 to 3, then redeems coupon 1 at store S1001 by its code, so it counts
		// as used.
		for (String id : new String[]{"1", "2", "3"})
			server("/store/coupon/collectCoupon?couponId=" + id, MainApplication.Token);
		JSONArray mine = myCoupons(true);
		String gift = null;
		for (int i = 0; i < mine.length(); i++)
			if (mine.getJSONObject(i).getString("couponId").equals("1")) gift = mine.getJSONObject(i).getString("couponCode");
		server("/store/coupon/transactCoupon?storeCode=S1001&couponCode=" + gift, MainApplication.Token);

		// MAIN_MINE set to MAIN_USER opens the main activity on the account tab, where
		// layout_coupon lives.
		Intent in = new Intent(RuntimeEnvironment.getApplication(), FragmentMainActivity.class)
				.putExtra(ExtraNames.MAIN_MINE, ExtraNames.MAIN_USER);
		tap(start(FragmentMainActivity.class, in), R.id.layout_coupon);
		MyCouponActivity a = next(MyCouponActivity.class);
		// Both lists are private fields of MyCouponActivity read by name, so renaming those fields
		// breaks this test.
		ListView usable = (ListView) field(a, "lvCouponYes"), used = (ListView) field(a, "lvCouponNo");
		waitFor(() -> usable.getAdapter().getCount() == 2);
		String shown = texts(usable);
		assertTrue(shown, shown.contains("奶粉立减20元") && shown.contains("洗护用品8.8折") && !shown.contains("到店领湿巾一包"));

		a.findViewById(R.id.tv_no).performClick();
		waitFor(() -> used.getAdapter().getCount() == 1);
		View row = used.getAdapter().getView(0, null, used);
		assertEquals("到店领湿巾一包", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("已使用", ((TextView) row.findViewById(R.id.btn_get)).getText().toString());

		a.findViewById(R.id.tv_yes).performClick();
		waitFor(() -> usable.getAdapter().getCount() == 2);
		// Position 1 of the usable list opens the milk powder coupon's detail; its "立即使用" button
		// starts SweepActivity for result.
		usable.performItemClick(null, 1, 1);
		MyCouponDetailActivity d = next(MyCouponDetailActivity.class);
		waitFor(() -> texts(d.getWindow().getDecorView()).contains("购买指定奶粉时抵扣20元。"));
		assertEquals("立即使用", ((TextView) d.findViewById(R.id.btn_get)).getText().toString());
		d.findViewById(R.id.btn_get).performClick();
		// The scan intent must carry IS_FIRST true and the code of the second usable coupon in the
		// server's order.
		Intent scan = shadowOf(d).getNextStartedActivityForResult().intent;
		assertEquals(SweepActivity.class.getName(), scan.getComponent().getClassName());
		assertTrue(scan.getBooleanExtra(ExtraNames.IS_FIRST, false));
		assertEquals(myCoupons(true).getJSONObject(1).getString("couponCode"), scan.getStringExtra(ExtraNames.COUPON_CODE));
	}
}
