/*
 * Exercises the mall tab, product detail, checkout and the favourites list through the UI, then
 * checks points and orders on the server. Helpers at the end find popups, product names, rows by
 * text and the progress dialog. drain() clears the started-intent queue before a tap so that
 * next() or getNextStartedActivity() reads the screen that tap opened. Point sums in the checkout
 * tests assume a new member holds 1000 points and product 7 costs 600.
 */
package com.ixvenor.hengmilk;

import android.app.Dialog;
import android.content.Intent;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.Constant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.common.util.ProgressDialogUtil;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.ProductAccountActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;
import com.ixvenor.hengmilk.module.mycount.MyAddressList;
import com.ixvenor.hengmilk.module.mycount.MyCollectActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MallTest extends AppHarness {

	@Test
	public void mallTabPagesSortsAndFilters() throws Exception {
		FragmentMainActivity main = start(FragmentMainActivity.class);
		main.findViewById(R.id.rb_mall).performClick();
		// The mall list only exists after the tab's fragment attaches, so the wait checks for the
		// view before counting its ten products.
		waitFor(() -> main.findViewById(R.id.lv_product) != null && names(main.findViewById(R.id.lv_product)).size() == 10);
		ListView lv = main.findViewById(R.id.lv_product);
		// The first page starts with product 7 at 600 points, then the next product at 1200.
		assertTrue(texts(lv), texts(lv).startsWith("婴儿湿巾 80抽x3包\n600\n婴儿棉柔巾 100抽x6包\n1200\n"));
		// The tab tap may already have queued intents; clearing them makes the next read return
		// what the row tap starts.
		drain();
		lv.getChildAt(0).performClick();
		assertEquals("7", shadowOf(main).getNextStartedActivity().getStringExtra(ExtraNames.PRODUCT_ID));
		// Scrolling to the last row loads page two, which brings the list from 10 to 12 products.
		scrollToEnd(lv);
		waitFor(() -> names(lv).size() == 12);
		assertEquals("空气净化器", names(lv).get(11));

		// Sorting by exchange count reloads page one in a new order, so the second product
		// changes.
		main.findViewById(R.id.rl_exchange_num).performClick();
		waitFor(() -> names(lv).size() == 10 && names(lv).get(1).equals("宽口径玻璃奶瓶 240ml"));

		main.findViewById(R.id.tv_type).performClick();
		// The category popup fills from the server, so the wait checks it is showing and holds a
		// known category before the loop reads the other names.
		waitFor(() -> popup() != null && popup().isShowing() && texts(popup().getContentView()).contains("家居用品"));
		for (String child : Arrays.asList("婴儿配方", "幼儿成长", "喂养用品", "洗护用品", "厨房用品"))
			assertTrue(child, texts(popup().getContentView()).contains(child));
		// Choosing one category narrows the list to its two products and writes the category name
		// into the tab's type label.
		click(popup().getContentView(), "家居用品");
		waitFor(() -> names(lv).equals(Arrays.asList("限量收纳箱", "空气净化器")));
		assertEquals("家居用品", ((TextView) main.findViewById(R.id.tv_type)).getText().toString());

		main.findViewById(R.id.tv_select).performClick();
		// fl_item1 picks an option in the filter popup; it only applies when btn_done is pressed.
		popup().getContentView().findViewById(R.id.fl_item1).performClick();
		popup().getContentView().findViewById(R.id.btn_done).performClick();
		waitFor(() -> names(lv).equals(Arrays.asList("限量收纳箱")));
		main.findViewById(R.id.tv_select).performClick();
		// ll_none is tapped without btn_done, and the following sort still yields the single
		// product, so the filter already applied stays in force.
		popup().getContentView().findViewById(R.id.ll_none).performClick();
		main.findViewById(R.id.rl_exchange_num).performClick();
		waitFor(() -> names(lv).equals(Arrays.asList("限量收纳箱")));

		// The old popup is kept so the wait below can tell the new category popup apart from it.
		PopupWindow filter = popup();
		main.findViewById(R.id.tv_type).performClick();
		waitFor(() -> popup() != filter && popup().isShowing());
		// fl_all widens the category again, giving four products in the shown order.
		popup().getContentView().findViewById(R.id.fl_all).performClick();
		waitFor(() -> names(lv).equals(Arrays.asList("限量收纳箱", "幼儿成长奶粉 3段 800g", "婴儿配方奶粉 1段 800g", "宝宝多功能餐椅")));

		main.findViewById(R.id.tv_select).performClick();
		View select = popup().getContentView();
		select.findViewById(R.id.fl_day).performClick();
		select.findViewById(R.id.tv_city).performClick();
		// Tapping the city field opens a list dialog, which is the latest dialog at that moment.
		Dialog cities = ShadowDialog.getLatestDialog();
		ListView cityList = cities.findViewById(R.id.base_list_dialog_lv);
		waitFor(() -> cityList.getChildCount() > 1);
		// Row 1 of the city list is chosen; the choice is written into the filter popup, shown as
		// a toast, and the dialog closes.
		cityList.performItemClick(cityList.getChildAt(1), 1, 1);
		assertEquals("深圳", ((TextView) select.findViewById(R.id.tv_city)).getText().toString());
		assertEquals("深圳", ShadowToast.getTextOfLatestToast());
		assertTrue(!cities.isShowing());
		select.findViewById(R.id.btn_done).performClick();
		// The day option together with the chosen city leaves one product.
		waitFor(() -> names(lv).equals(Arrays.asList("婴儿配方奶粉 1段 800g")));
	}

	@Test
	public void productDetailShowsImagesTogglesFavouriteAndOpensExchange() throws Exception {
		start(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra(ExtraNames.PRODUCT_ID, "999"));
		// An unknown product id gives a toast and the progress dialog closes; spinning() confirms
		// the screen is not left blocked.
		waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()) && !spinning());
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
				.putExtra(ExtraNames.PRODUCT_ID, "1");
		ProductDetailActivity guest = start(ProductDetailActivity.class, intent);
		guest.findViewById(R.id.ll_collection).performClick();
		// A guest tapping favourite is sent to login with a result request, not to a plain start.
		assertEquals(LoginActivity.class.getName(),
				shadowOf(guest).getNextStartedActivityForResult().intent.getComponent().getClassName());

		login(newMember());
		ProductDetailActivity d = start(ProductDetailActivity.class, intent);
		// Two indicator dots match the two detail images; the name check waits for the product
		// reply as well.
		waitFor(() -> ((LinearLayout) d.findViewById(R.id.ll_indicator)).getChildCount() == 2
				&& ((TextView) d.findViewById(R.id.tv_name)).length() > 0);
		assertTrue(texts(d.getWindow().getDecorView()).contains("婴儿配方奶粉 1段 800g\n8800\n"));
		assertTrue(texts(d.getWindow().getDecorView()).contains("适合0-6个月婴儿。"));
		assertEquals(2, ((ViewPager) d.findViewById(R.id.vp_main)).getAdapter().getCount());

		// Waits for replies still in flight so the favourite toast below comes from this tap.
		settle();
		d.findViewById(R.id.ll_collection).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		// The server agrees with the toast: the product is now a favourite, and the second tap
		// clears it again.
		assertEquals("true", server("/mall/product/getCollectProductByUserId?productId=1", MainApplication.Token).getString("objValue"));
		d.findViewById(R.id.ll_collection).performClick();
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("false", server("/mall/product/getCollectProductByUserId?productId=1", MainApplication.Token).getString("objValue"));

		drain();
		d.findViewById(R.id.btn_exchange).performClick();
		ProductAccountActivity account = next(ProductAccountActivity.class);
		assertEquals("婴儿配方奶粉 1段 800g", ((TextView) account.findViewById(R.id.tv_product_name)).getText().toString());
	}

	@Test
	public void exchangeWithPickedAddressLeavesOrderAndLowerBalance() throws Exception {
		String mobile = newMember();
		login(mobile);
		// Two addresses are stored; the first is the default and shows on the checkout screen.
		address("王芳", "13900000001", "中国|广东省|深圳市|南山区|科技园1号", "1");
		address("王芳", "13900000002", "中国|上海市|上海市|浦东新区|世纪大道2号", "0");
		ProductAccountActivity account = openAccount("7");
		waitFor(() -> ((TextView) account.findViewById(R.id.tv_telephone)).getText().toString().equals("13900000001"));

		drain();
		account.findViewById(R.id.rl_address).performClick();
		// The address row opens the address list for a result, and that intent is used to start
		// the list so the result goes back to checkout.
		Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
		MyAddressList addresses = start(MyAddressList.class, pick);
		ListView rows = addresses.findViewById(R.id.listview);
		waitFor(() -> rows.getChildCount() == 2);
		// Picking row 1 sets a result and finishes the list; receiveResult hands that result to
		// the checkout screen.
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		assertTrue(addresses.isFinishing());
		shadowOf(account).receiveResult(pick, shadowOf(addresses).getResultCode(), shadowOf(addresses).getResultIntent());
		assertEquals("中国|上海市|上海市|浦东新区|世纪大道2号", ((TextView) account.findViewById(R.id.tv_address)).getText().toString());

		account.findViewById(R.id.btn_exchange).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
		Dialog done = ShadowDialog.getLatestDialog();
		// A new member starts with 1000 points; one unit of product 7 at 600 leaves 1000 - 600 =
		// 400.
		assertEquals("剩余积分：400", ((TextView) done.findViewById(R.id.tv_point)).getText().toString());
		done.findViewById(R.id.btn_commit).performClick();
		assertTrue(account.isFinishing());

		assertEquals("400", server("/member/member/getMemberCurrentPoint?mobileNum=" + mobile, null).getString("objValue"));
		JSONObject orders = server("/trade/rest/findTradeList?tradeStatus=1", MainApplication.Token).getJSONObject("objValue");
		assertEquals(1, orders.getInt("total"));
		JSONObject order = orders.getJSONArray("list").getJSONObject(0);
		// The order keeps the product name, quantity 1 and the phone of the address picked, not
		// the default one.
		assertEquals("婴儿湿巾 80抽x3包 1 13900000002", order.getString("indentPname") + " " + order.getString("indentPnums")
				+ " " + order.getString("indentUserMobile"));
	}

	@Test
	public void exchangeRefusesNoAddressNoQuantityAndTooFewPoints() throws Exception {
		String mobile = newMember();
		login(mobile);
		ProductAccountActivity bare = openAccount("7");
		// With no address the screen shows the add-address button instead of an address row.
		waitFor(() -> bare.findViewById(R.id.btn_add_address).getVisibility() == View.VISIBLE);
		bare.findViewById(R.id.btn_exchange).performClick();
		assertEquals("请新增地址", ShadowToast.getTextOfLatestToast());
		bare.findViewById(R.id.btn_min).performClick();
		// After btn_min the refusal changes to the quantity message although the address is still
		// missing, so a zero quantity is checked first.
		bare.findViewById(R.id.btn_exchange).performClick();
		assertEquals("请选择购买数量", ShadowToast.getTextOfLatestToast());

		address("王芳", "13900000001", "中国|广东省|深圳市|南山区|科技园1号", "1");
		ProductAccountActivity account = openAccount("7");
		waitFor(() -> account.findViewById(R.id.rl_address).getVisibility() == View.VISIBLE);
		account.findViewById(R.id.btn_max).performClick();
		// btn_max raises the quantity to 2, so the total is 2 × 600 = 1200, more than the 1000
		// points held.
		assertEquals("1200积分", ((TextView) account.findViewById(R.id.tv_total_point)).getText().toString());
		account.findViewById(R.id.btn_exchange).performClick();
		// The refusal leaves points at 1000 and creates no order.
		waitFor(() -> "积分不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("1000", server("/member/member/getMemberCurrentPoint?mobileNum=" + mobile, null).getString("objValue"));
		assertEquals(0, server("/trade/rest/findTradeList", MainApplication.Token).getJSONObject("objValue").getInt("total"));
		// Back to one unit, 600 of the 1000 points are spent, leaving 400.
		account.findViewById(R.id.btn_min).performClick();
		account.findViewById(R.id.btn_exchange).performClick();
		waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.btn_commit) != null);
		assertEquals("400", server("/member/member/getMemberCurrentPoint?mobileNum=" + mobile, null).getString("objValue"));

		// The session has expired on the server: the address list is refused and the screen stays usable.
		MainApplication.client.addHeader(Constant.TOKEN_KEY, "expired");
		openAccount("7");
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()) && !spinning());
	}

	@Test
	public void favouritesPageOnScrollRemoveAndOpenDetail() throws Exception {
		login(newMember());
		for (int p = 1; p <= 12; p++)
			server("/mall/product/collectProduct?enable=true&productId=" + p, MainApplication.Token);
		MyCollectActivity c = start(MyCollectActivity.class);
		c.findViewById(R.id.production_tv).performClick();
		waitFor(() -> c.findViewById(R.id.gv_shoucan) != null && names(c.findViewById(R.id.gv_shoucan)).size() == 10);
		AbsListView gv = c.findViewById(R.id.gv_shoucan);
		// Lets the production tab's replies arrive before the first page is read.
		settle();
		assertTrue(texts(gv).startsWith("宝宝多功能餐椅\n16000\n"));
		// With the network off, the first scroll to the end loads nothing; the second, after the
		// network returns, brings the count to 12.
		NetworkInfo net = network(null);
		scrollToEnd(gv);
		network(net);
		scrollToEnd(gv);
		waitFor(() -> names(gv).size() == 12);
		assertEquals("婴儿配方奶粉 1段 800g", names(gv).get(11));

		c.findViewById(R.id.tv_edit).performClick();
		gv.setSelection(0);
		// Edit mode shows the delete icon on each cell; the first cell is scrolled into view
		// before it is read.
		waitFor(() -> gv.getChildAt(0) != null && gv.getChildAt(0).findViewById(R.id.iv_del).getVisibility() == View.VISIBLE);
		gv.getChildAt(0).findViewById(R.id.iv_del).performClick();
		// Removing one favourite reloads page one: 11 remain, the first ten are shown, and a
		// different product leads.
		waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()) && names(gv).size() == 10
				&& names(gv).get(0).equals("婴儿护肤霜 50g"));
		assertEquals(11, server("/mall/product/findCollectProductFullInfoByUserId?pageNum=1&pageSize=10", MainApplication.Token)
				.getJSONObject("objValue").getInt("total"));

		drain();
		gv.performItemClick(gv.getChildAt(0), 0, 0);
		// Opening a favourite starts its detail screen and finishes the favourites screen.
		assertEquals("11", shadowOf(c).getNextStartedActivity().getStringExtra(ExtraNames.PRODUCT_ID));
		assertTrue(c.isFinishing());
	}

	/** The account screen as a user reaches it: product detail, then its exchange button. */
	private static ProductAccountActivity openAccount(String productId) {
		ProductDetailActivity d = start(ProductDetailActivity.class, new Intent(RuntimeEnvironment.getApplication(),
				ProductDetailActivity.class).putExtra(ExtraNames.PRODUCT_ID, productId));
		// The detail must show its name and have no spinner before the exchange button is used.
		waitFor(() -> ((TextView) d.findViewById(R.id.tv_name)).length() > 0 && !spinning());
		drain();
		d.findViewById(R.id.btn_exchange).performClick();
		return next(ProductAccountActivity.class);
	}

	private static void address(String name, String mobile, String detail, String isDefault) throws Exception {
		// Name and detail go through URLEncoder because they hold spaces and the "|" separators.
		server("/mall/address/create?addrName=" + URLEncoder.encode(name, "UTF-8") + "&addrMobile=" + mobile
				+ "&addrDetail=" + URLEncoder.encode(detail, "UTF-8") + "&isDefault=" + isDefault, MainApplication.Token);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** The shared progress dialog blocks the screen. */
	static boolean spinning() {
		// The latest dialog is checked for the app's ProgressDialogUtil type, so other dialogs do
		// not count as blocking.
		return ShadowDialog.getLatestDialog() instanceof ProgressDialogUtil && ShadowDialog.getLatestDialog().isShowing();
	}

	/** Product names the list holds, in order. */
	static List<String> names(AdapterView<?> v) {
		List<String> l = new ArrayList<String>();
		// A null adapter gives an empty list instead of an error, so waits can call this before
		// the list is filled.
		for (int i = 0; v.getAdapter() != null && i < v.getAdapter().getCount(); i++)
			l.add(((ProductInfo) v.getAdapter().getItem(i)).getProductName());
		return l;
	}

	/** The user scrolls to the last row and lets go. */
	static void scrollToEnd(AbsListView v) {
		// The last row is selected, then the wait lets layout make it visible.
		v.setSelection(v.getCount() - 1);
		waitFor(() -> v.getLastVisiblePosition() == v.getCount() - 1);
		// The idle state is sent straight to the list's scroll listener, which is where the screen
		// checks for the end and asks for more.
		shadowOf(v).getOnScrollListener().onScrollStateChanged(v, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}

	/** Taps the clickable view holding the given text. */
	static void click(View root, String text) {
		View v = find(root, text);
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
	}

	private static View find(View v, String text) {
		// Depth-first search returns the first text view whose whole text equals the given string.
		if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), text);
			if (f != null) return f;
		}
		return null;
	}

	/** Forgets activities started so far, so next() sees the one the next tap starts. */
	static void drain() {
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
	}

	/** Lets replies still in flight arrive (a tab tap may ask twice). */
	static void settle() {
		// Waits one second of wall time while waitFor keeps the loopers running, so queued replies
		// can arrive.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
	}
}
