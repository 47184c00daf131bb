/*
 * Checks shared helpers with no server: JsonAnaUtils filling entity objects, including nested
 * lists and objects, from JSON; HelpUtil's MD5 and mobile-number checks; and HelpUtil's date
 * strings.
 */
package com.ixvenor.hengmilk;

import com.ixvenor.hengmilk.common.util.HelpUtil;
import com.ixvenor.hengmilk.common.util.JsonAnaUtils;
import com.ixvenor.hengmilk.modle.entity.CommentInfo;
import com.ixvenor.hengmilk.modle.entity.CouponInfo;
import com.ixvenor.hengmilk.modle.entity.ForumInfo;
import com.ixvenor.hengmilk.modle.entity.OrderDetailInfo;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Shared utilities: JSON filling of nested entities, MD5, mobile check, the mall's date range helpers. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

	@Test
	public void jsonFillsNestedListsAndObjects() throws Exception {
		// The JSON uses the lenient org.json syntax of unquoted keys and single quotes; the number
		// 3 comes back as the string "3", and a null attendList must not stop filling.
		ForumInfo f = JsonAnaUtils.jsonToObject(ForumInfo.class, new JSONObject("{joinNum:3,resourceList:[{resourcePath:'/a.png'},"
				+ "{resourcePath:'/b.mp4'}],relUserPost:{collect:'1',praise:'0'},attendList:null}"));
		assertEquals("3", f.getJoinNum());
		assertEquals("/b.mp4", f.getResourceList().get(1).getResourcePath());
		assertEquals("1", f.getRelUserPost().getCollect());
		List<CommentInfo> c = JsonAnaUtils.jsonToList(CommentInfo.class,
				new JSONArray("[{commentContent:'a',replyList:[{commentContent:'b',replyList:[]}]}]"));
		assertEquals("b", c.get(0).getReplyList().get(0).getCommentContent());
		CouponInfo coupon = JsonAnaUtils.jsonToObject(CouponInfo.class, new JSONObject("{couponScopes:[{scopeDes:'all stores'}]}"));
		assertEquals("all stores", coupon.getCouponScopes().get(0).getScopeDes());
		OrderDetailInfo o = JsonAnaUtils.jsonToObject(OrderDetailInfo.class, new JSONObject("{orderInfoViews:[{orderTitle:'Milk',num:2}]}"));
		assertEquals("Milk", o.getOrderInfoViews().get(0).getOrderTitle());
		// num is given as the number 2 and read back as the string "2".
		assertEquals("2", o.getOrderInfoViews().get(0).getNum());
	}

	@Test
	public void md5AndMobileCheck() {
		// the server holds the seeded members' password 123456 as this digest
		assertEquals("e10adc3949ba59abbe56e057f20f883e", HelpUtil.getMD5("123456"));
		assertTrue(HelpUtil.isMobile("13800138000"));
		// The 11-digit number passes while 10 and 12 digits fail, so length alone rules those two
		// out here.
		assertFalse(HelpUtil.isMobile("1380013800"));
		assertFalse(HelpUtil.isMobile("138001380001"));
	}

	@Test
	public void dateRangesAsTheMallFilterSendsThem() throws Exception {
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
		String today = f.format(new Date());
		assertEquals(today, HelpUtil.getDay());
		// All three are set from parsed yyyy-MM-dd strings, so they hold midnight and Calendar
		// equality compares dates.
		Calendar mon = Calendar.getInstance(), sun = Calendar.getInstance(), last = Calendar.getInstance();
		mon.setTime(f.parse(HelpUtil.getWeek()));
		sun.setTime(f.parse(HelpUtil.getCurrentWeekday()));
		assertEquals(Calendar.MONDAY, mon.get(Calendar.DAY_OF_WEEK));
		// Six days after getWeek's Monday must equal getCurrentWeekday, so that is the Sunday of
		// the same week: a Monday on the 10th gives the 16th.
		mon.add(Calendar.DATE, 6);
		assertEquals(sun, mon);
		assertTrue(HelpUtil.getWeek().compareTo(today) <= 0 && HelpUtil.getCurrentWeekday().compareTo(today) >= 0);
		// substring(0, 8) keeps yyyy-MM-, so getMonth must be day 01 of the current month.
		assertEquals(today.substring(0, 8) + "01", HelpUtil.getMonth());
		last.setTime(f.parse(HelpUtil.getDefaultDay()));
		// One day after getDefaultDay is a 1st, and its yyyy-MM- prefix matches today, so it is
		// the current month's last day: the 30th in a 30-day month.
		last.add(Calendar.DATE, 1);
		assertEquals(1, last.get(Calendar.DAY_OF_MONTH));
		assertEquals(today.substring(0, 8), HelpUtil.getDefaultDay().substring(0, 8));
	}
}
