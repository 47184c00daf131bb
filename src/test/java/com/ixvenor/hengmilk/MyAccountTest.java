/*
 * Covers the my-account tab and the screens it opens, driving them with taps and typed text and
 * then reading server state with a fresh token. tab() logs in, opens the tab and waits for the
 * points count, and most tests start there. token() logs in through the server directly, so checks
 * and setup calls do not depend on the app's session. Tests that need their own data use
 * newMember() and seed it with server calls before opening any screen.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.AddressInfo;
import com.ixvenor.hengmilk.module.mall.MallFragment;
import com.ixvenor.hengmilk.module.mycount.AddAddressActivity;
import com.ixvenor.hengmilk.module.mycount.CustomerServiceActivity;
import com.ixvenor.hengmilk.module.mycount.MyAddressList;
import com.ixvenor.hengmilk.module.mycount.MyCircleActivity;
import com.ixvenor.hengmilk.module.mycount.MyJifenActivity;
import com.ixvenor.hengmilk.module.mycount.SettingPersonMessageActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The my-account tab and the screens below it: sign-in and points, member details, addresses, customer service. */
public class MyAccountTest extends AppHarness {

	/**
	 * A PNG read from the resources folder as the upload bytes for the head picture.
	 */
	static final String PNG = "res/drawable/icon_head.png";

	/** Logs in and opens the my-account tab; returns once it shows the member's points. */
	static ActivityController<FragmentMainActivity> tab(String mobile) {
		login(mobile);
		// Clears intents queued before the tab opens, so later reads of the queue see only what
		// tab taps start.
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		ActivityController<FragmentMainActivity> main = Robolectric.buildActivity(FragmentMainActivity.class).setup();
		main.get().findViewById(R.id.rb_mycount).performClick();
		// The tab's views exist only after its fragment attaches, and the count is filled by a
		// server reply, so both are waited for.
		waitFor(() -> main.get().findViewById(R.id.jifen_count) != null && text(main.get(), R.id.jifen_count).length() > 0);
		return main;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	static String token(String mobile) throws Exception {
		// Logs in through the server and returns the session token from objValue.
		return server("/member/member/doLogin?smaccount=" + mobile + "&smpass=e10adc3949ba59abbe56e057f20f883e", null)
				.getJSONObject("objValue").getString("token");
	}

	static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	static void toast(String s) {
		// Waits until the latest toast is exactly the given text.
		waitFor(() -> s.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void accountTabShowsPointsHeadAndSignsInOnceADay() throws Exception {
		String mobile = newMember();
		// The head picture is uploaded before the tab opens, so the tab has a picture to load.
		server("/member/member/uploadLogo?file=" + URLEncoder.encode(Base64.getEncoder().encodeToString(
				Files.readAllBytes(Paths.get(PNG))), "UTF-8"), token(mobile));
		FragmentMainActivity main = tab(mobile).get();
		// A new member starts with 1000 points.
		assertEquals("1000", text(main, R.id.jifen_count));
		assertEquals(mobile, text(main, R.id.person_name));
		ImageView head = (ImageView) main.findViewById(R.id.person_touxiang);
		android.graphics.drawable.Drawable placeholder = head.getDrawable();
		// The head view first shows a placeholder; a different drawable means the uploaded picture
		// was loaded.
		waitFor(() -> head.getDrawable() != placeholder);

		main.findViewById(R.id.qiand_layout).performClick();
		// Signing in adds 10 points: 1000 + 10 = 1010.
		waitFor(() -> text(main, R.id.jifen_count).equals("1010"));
		main.findViewById(R.id.qiand_layout).performClick();
		toast("今天已经签到过了");
		// A second sign-in the same day is refused and the server still holds 1010.
		assertEquals("1010", server("/member/member/getMemberCurrentPoint?mobileNum=" + mobile, null).getString("objValue"));

		main.findViewById(R.id.layout_quanzi).performClick();
		next(MyCircleActivity.class);
	}

	@Test
	public void detailsFromAvatarShownSavedAndHeadUploaded() throws Exception {
		String mobile = newMember();
		// udetailSex "0" is saved here and later shown as the woman label and read back as "0".
		server("/member/member/saveMemberDetail?udetailName=Lily&udetailSex=0&udetailBirth=1991-02-03&udetailMail=l@x.cn", token(mobile));
		tab(mobile).get().findViewById(R.id.person_touxiang).performClick();
		SettingPersonMessageActivity a = next(SettingPersonMessageActivity.class);
		waitFor(() -> text(a, R.id.person_username).equals("Lily"));
		assertEquals(mobile, text(a, R.id.person_userphonenum));
		assertEquals("l@x.cn", text(a, R.id.person_mail));
		assertEquals("1991-02-03", text(a, R.id.person_birthday));
		assertEquals(str(R.string.register_gender_woman), text(a, R.id.person_gender));

		a.findViewById(R.id.personhead_layout).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		pop.getContentView().findViewById(R.id.btn_pick_photo).performClick();
		Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
		Uri photo = Uri.parse("content://media/external/images/media/7");
		// The content resolver is given bytes for the picked Uri, so the screen can read the photo
		// it is handed.
		shadowOf(a.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(Files.readAllBytes(Paths.get(PNG))));
		// The picker's result carries the photo Uri, as a gallery would return it.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
		toast(str(R.string.update_secces));

		type(a, R.id.person_username, "Lily Wang");
		a.findViewById(R.id.tv_submit).performClick();
		waitFor(a::isFinishing);
		JSONObject d = server("/member/member/getMemberDetails", token(mobile)).getJSONObject("objValue");
		assertEquals("Lily Wang", d.getString("udetailName"));
		assertEquals("0", d.getString("udetailSex"));
		assertEquals("1991-02-03", d.getString("udetailBirth"));
		// The stored logo path points into the upload folder, which shows the picked photo was
		// sent.
		assertTrue(d.getString("udetailLogo").contains("/upload/"));
	}

	@Test
	public void detailsRefuseEmptyNameAndShowServerRefusal() throws Exception {
		String mobile = newMember();
		login(mobile);
		SettingPersonMessageActivity a = start(SettingPersonMessageActivity.class);
		waitFor(() -> text(a, R.id.person_userphonenum).equals(mobile));
		a.findViewById(R.id.tv_submit).performClick();
		// An empty name is refused before any request is made.
		toast(str(R.string.geren_name_null));
		type(a, R.id.person_username, "Max");
		type(a, R.id.et_recommend, mobile);
		a.findViewById(R.id.tv_submit).performClick();
		// Using one's own phone as the referrer is refused and the screen stays open.
		toast("推荐人不能是自己");
		assertFalse(a.isFinishing());
	}

	@Test
	public void pointsRowShowsTabBalanceHistoryAndRedeemOpensMall() throws Exception {
		ActivityController<FragmentMainActivity> main = tab("13800138000");
		String balance = text(main.get(), R.id.jifen_count);
		// The tab's balance must match the server's current points for this member.
		assertEquals(server("/member/member/getMemberCurrentPoint?mobileNum=13800138000", null).getString("objValue"), balance);
		main.get().findViewById(R.id.jifen_layout).performClick();
		ActivityController<MyJifenActivity> ctl = Robolectric.buildActivity(MyJifenActivity.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		MyJifenActivity a = ctl.get();
		assertEquals(balance, text(a, R.id.jifenvalue_tv));
		ListView list = (ListView) a.findViewById(R.id.lv_jifen);
		waitFor(() -> list.getAdapter().getCount() > 1);
		String first = server("/mall/points/list", token("13800138000")).getJSONObject("objValue").getJSONArray("list")
				.getJSONObject(0).getString("pointsDesc");
		// The first history row shows the description of the server's first points record.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains(first));
		NetworkInfo net = network(null);
		// With the network off, resuming and dragging the list must not break the screen.
		ctl.pause().resume();
		drag(list);
		network(net);

		a.findViewById(R.id.bt_jifenduihuan).performClick();
		// The redeem button finishes the points screen and starts the main screen.
		assertTrue(a.isFinishing());
		Intent more = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FragmentMainActivity.class.getName(), more.getComponent().getClassName());
		// Delivering that intent to the existing main screen switches it to the mall fragment.
		main.newIntent(more);
		waitFor(() -> main.get().getSupportFragmentManager().findFragmentById(R.id.id_content) instanceof MallFragment);
	}

	@Test
	public void addressesListedAddedEditedMadeDefaultAndDeleted() throws Exception {
		String mobile = newMember(), token = token(mobile);
		tab(mobile).get().findViewById(R.id.layout_address).performClick();
		ActivityController<MyAddressList> ctl = Robolectric.buildActivity(MyAddressList.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
		MyAddressList list = ctl.get();
		// A new member has no address, so the empty layout is shown first.
		waitFor(() -> list.findViewById(R.id.noaddress_layout).isShown());
		list.findViewById(R.id.btn_add_address).performClick();
		addAddress("Ann", "13900000001", "Home Rd 1");
		// Resuming reloads the list, which then shows the content layout with the added address.
		ctl.pause().resume();
		waitFor(() -> list.findViewById(R.id.content_layout).isShown());
		list.findViewById(R.id.add_layout).performClick();
		addAddress("Bob", "13900000002", "Work Rd 2");
		ctl.pause().resume();
		// Closes the dialog left by the reload before the list is read.
		ShadowDialog.getLatestDialog().onBackPressed();
		ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("Bob"));

		lv.getAdapter().getView(1, null, lv).findViewById(R.id.edit_tv).performClick();
		AddAddressActivity edit = next(AddAddressActivity.class);
		// The latest dialog's base context is the edit screen, so the dialog belongs to it and not
		// to the list screen.
		assertSame(edit, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
		waitFor(() -> text(edit, R.id.tv_content_name).equals("Bob"));
		assertEquals("Work Rd 2", text(edit, R.id.tv_content_address));
		type(edit, R.id.tv_content_address, "Work Rd 3");
		((android.widget.CheckBox) edit.findViewById(R.id.register_checkBox)).setChecked(true);
		edit.findViewById(R.id.tv_address_save).performClick();
		waitFor(edit::isFinishing);
		JSONArray held = addresses(token);
		// The stored detail joins the address fields with "|", so the edited street is the last
		// part.
		assertTrue(held.getJSONObject(1).getString("addrDetail").endsWith("|Work Rd 3"));
		// Saving with the checkbox set makes the second address the default and clears the first
		// one's flag.
		assertEquals("1", held.getJSONObject(1).getString("isDefault"));
		assertEquals("0", held.getJSONObject(0).getString("isDefault"));

		ctl.pause().resume();
		waitFor(() -> texts(lv.getAdapter().getView(1, null, lv)).contains("Work Rd 3"));
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.ll_default_address).performClick();
		// Making row 0 the default reloads the list; the wait reads the flag from the new data.
		waitFor(() -> lv.getAdapter().getCount() == 2 && ((AddressInfo) lv.getAdapter().getItem(0)).getIsDefault().equals("1"));
		assertEquals("1", addresses(token).getJSONObject(0).getString("isDefault"));
		lv.getAdapter().getView(1, null, lv).findViewById(R.id.delete_tv).performClick();
		waitFor(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, addresses(token).length());
		assertEquals("Ann", addresses(token).getJSONObject(0).getString("addrName"));

		// The address is removed on the server, so the list row still shown refers to an address
		// that no longer exists.
		server("/mall/address/delete?addressId=" + addresses(token).getJSONObject(0).getString("addreId"), token);
		View gone = lv.getAdapter().getView(0, null, lv);
		gone.findViewById(R.id.ll_default_address).performClick();
		// Both the default tap and the delete tap on the stale row are refused, and the dialog
		// closes.
		toast("地址不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Clears the last toast so the second wait needs a new toast from the delete tap.
		ShadowToast.reset();
		gone.findViewById(R.id.delete_tv).performClick();
		toast("地址不存在");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	static void addAddress(String name, String tel, String street) {
		AddAddressActivity add = next(AddAddressActivity.class);
		type(add, R.id.tv_content_name, name);
		type(add, R.id.tv_content_tel, tel);
		type(add, R.id.et_content_sheng, "Guangdong");
		type(add, R.id.et_content_shi, "Guangzhou");
		type(add, R.id.et_content_town, "Tianhe");
		type(add, R.id.tv_content_address, street);
		add.findViewById(R.id.tv_address_save).performClick();
		// The screen finishes once the server accepts the address.
		waitFor(add::isFinishing);
	}

	static JSONArray addresses(String token) {
		// Wraps checked exceptions so the method can be used inside waitFor lambdas and
		// assertions.
		try {
			return server("/mall/address/list", token).getJSONObject("objValue").getJSONArray("list");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	@Test
	public void addressListRefusedByTheServerClosesItsDialog() {
		// An expired token makes the server refuse the address list.
		MainApplication.client.addHeader(Constant.TOKEN_KEY, "expired");
		start(MyAddressList.class);
		toast("请先登录");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void addAddressRefusesBadMobileAndEmptyField() {
		AddAddressActivity add = start(AddAddressActivity.class, new Intent(RuntimeEnvironment.getApplication(), AddAddressActivity.class)
				.putExtra(ExtraNames.ADD_ADDRESS_ACTION_KEY, ExtraNames.ADD_ADDRESS_ACTION_VALUE_ADD));
		type(add, R.id.tv_content_name, "Ann");
		// Ten digits is one short of a mobile number, so saving is refused with the first toast.
		type(add, R.id.tv_content_tel, "1390000000");
		type(add, R.id.et_content_sheng, "Guangdong");
		type(add, R.id.et_content_shi, "Guangzhou");
		type(add, R.id.tv_content_address, "Home Rd 1");
		add.findViewById(R.id.tv_address_save).performClick();
		assertEquals("\u8bf7\u8f93\u5165\u6b63\u786e\u7684\u624b\u673a\u53f7", ShadowToast.getTextOfLatestToast());
		type(add, R.id.tv_content_tel, "13900000001");
		add.findViewById(R.id.tv_address_save).performClick();
		// With a valid mobile, the empty district field gives a different refusal.
		assertEquals("\u8bf7\u8f93\u5165\u533a\u53bf\u540d\u79f0", ShadowToast.getTextOfLatestToast());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// After the looper is idle the screen is still open, so no save went through.
		assertFalse(add.isFinishing());
	}

	@Test
	public void customerServiceShowsSupportAndDials() throws Exception {
		tab("13800138001").get().findViewById(R.id.layout_customer_service).performClick();
		CustomerServiceActivity a = next(CustomerServiceActivity.class);
		// The phone number and name come from the server, so the wait is on the number.
		waitFor(() -> text(a, R.id.tv_tel).equals("400-800-1234"));
		assertEquals("会员服务中心", text(a, R.id.tv_name));
		a.findViewById(R.id.ll_tel).performClick();
		Intent dial = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The dial intent carries the shown number as a tel: URI.
		assertEquals("tel:400-800-1234", dial.getDataString());
	}
}
