/*
 * Drives the order list and order detail screens against the server, checking what they show
 * against counts fetched directly through orders(status). The first test moves one shipped order
 * (status 2) to done (status 4) by confirming receipt. It then shows that a second detail screen
 * opened on the same intent is refused, and deletes the done order. The second test fills the
 * unshipped list past one page and switches the network off and on around paging, tab changes and
 * a pause/resume.
 */
package com.ixvenor.hengmilk;

import android.net.NetworkInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.hengmilk.modle.entity.OrderDetailInfo;
import com.ixvenor.hengmilk.module.mycount.MyOrderDetailActivity;
import com.ixvenor.hengmilk.module.mycount.MyOrderListActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** My orders, on the demo member's shipped and done orders; counts are read first, as other tests may order too. */
public class OrderTest extends AppHarness {

	@Test
	public void ordersByStatusConfirmRefusedTwiceThenDelete() throws Exception {
		login("13800138000");
		// Counts are read before any screen acts so the later asserts are relative: with sent = 3
		// and done = 5, confirming one order expects 2 and 6, and deleting it expects 5 again.
		int sent = orders("2").getInt("total"), done = orders("4").getInt("total");
		assertTrue(sent > 0);
		MyOrderListActivity list = start(MyOrderListActivity.class);
		MallTest.settle();
		assertEquals("未发货", ((TextView) list.findViewById(R.id.weifahuo_tv)).getText().toString());
		list.findViewById(R.id.yifahuo_tv).performClick();
		ListView lv = list.findViewById(R.id.lv_order);
		// Waits for a laid-out row as well as the full count, because getChildAt(0) further down
		// needs a view on screen, not only adapter items.
		waitFor(() -> lv.getCount() == sent && lv.getChildCount() > 0);
		OrderDetailInfo first = (OrderDetailInfo) lv.getItemAtPosition(0);
		String title = first.getOrderInfoViews().get(0).getOrderTitle();
		assertTrue(texts(lv).startsWith(title + "\n"));

		MallTest.drain();
		lv.getChildAt(0).performClick();
		MyOrderDetailActivity detail = next(MyOrderDetailActivity.class);
		// This second screen is opened before the first confirms, so its later click sends an
		// order that is no longer shipped.
		MyOrderDetailActivity stale = start(MyOrderDetailActivity.class, detail.getIntent());
		assertEquals("已发货订单", ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		assertTrue(texts(detail.getWindow().getDecorView()).contains("物流公司：" + first.getLogisticsCompany()));
		assertEquals("确认收货", ((TextView) detail.findViewById(R.id.sure_exchange_btn)).getText().toString());
		detail.findViewById(R.id.sure_exchange_btn).performClick();
		waitFor(detail::isFinishing);
		assertEquals(sent - 1, orders("2").getInt("total"));
		assertEquals(done + 1, orders("4").getInt("total"));
		stale.findViewById(R.id.sure_exchange_btn).performClick();
		// The stale confirm must end in this toast, and the counts checked just above must not
		// move again.
		waitFor(() -> "订单未发货".equals(ShadowToast.getTextOfLatestToast()));

		list.findViewById(R.id.yiwanchen_tv).performClick();
		waitFor(() -> lv.getCount() == done + 1 && lv.getChildCount() > 1);
		// The order just confirmed is expected first in the done list, matched by trade code.
		assertEquals(first.getTradeCode(), ((OrderDetailInfo) lv.getItemAtPosition(0)).getTradeCode());
		MallTest.drain();
		lv.getChildAt(0).performClick();
		MyOrderDetailActivity finished = next(MyOrderDetailActivity.class);
		assertEquals("已完成订单", ((TextView) finished.findViewById(R.id.tv_title)).getText().toString());
		assertEquals("删除订单记录", ((TextView) finished.findViewById(R.id.sure_exchange_btn)).getText().toString());
		finished.findViewById(R.id.sure_exchange_btn).performClick();
		waitFor(finished::isFinishing);
		assertEquals(done, orders("4").getInt("total"));
		assertTrue(!orders("4").toString().contains(first.getTradeCode()));
	}

	@Test
	public void pageAskedOfflineIsAskedAgainAndListsEmptiedOfflineLayOut() throws Exception {
		login("13800138000");
		// Creates orders until the unshipped total passes 20, so the list needs a second page;
		// starting at the current total means nothing is created when there are already 21 or
		// more.
		for (int i = orders("1").getInt("total"); i <= 20; i++)
			server("/mall/indent/create?productId=7&indentPnums=1&indentUserName=Ann&indentUserMobile=13900000001&indentUserAddress=Home", MainApplication.Token);
		// After two scrolls at most two pages of 20 are expected, so the target is the total
		// capped at 40: 23 orders give 23, 55 give 40.
		int waiting = Math.min(orders("1").getInt("total"), 40);
		ActivityController<MyOrderListActivity> ctl = Robolectric.buildActivity(MyOrderListActivity.class).setup();
		ListView lv = ctl.get().findViewById(R.id.lv_order);
		waitFor(() -> lv.getCount() == 20);
		// The first scroll to the end runs offline, so that page request fails; the second,
		// online, must ask for the same page again.
		NetworkInfo net = network(null);
		MallTest.scrollToEnd(lv);
		network(net);
		MallTest.scrollToEnd(lv);
		waitFor(() -> lv.getCount() == waiting);

		network(null);
		ctl.get().findViewById(R.id.yifahuo_tv).performClick();
		drag(lv);
		network(net);
		ctl.get().findViewById(R.id.weifahuo_tv).performClick();
		waitFor(() -> lv.getCount() == 20);
		network(null);
		// Pause and resume offline, then a drag, run the refresh path with no connection; no
		// assertion follows, so this part only has to complete without throwing.
		ctl.pause().resume();
		drag(lv);
		network(net);
	}

	/**
	 * numPerPage=100 lets one request cover every order of a status as long as there are at most
	 * 100.
	 */
	private static JSONObject orders(String status) throws Exception {
		return server("/trade/rest/findTradeList?numPerPage=100&tradeStatus=" + status, MainApplication.Token).getJSONObject("objValue");
	}
}
