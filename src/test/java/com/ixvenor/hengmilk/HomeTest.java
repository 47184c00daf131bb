/*
 * Drives the home tab and the activity screens below it in Robolectric, and checks each screen
 * against the server the harness talks to. Each test taps views and waits for replies with
 * waitFor, reads started intents through started(), and confirms lasting effects with server()
 * calls. The helpers rely on the application's queue of started intents, so every tap is followed
 * by a read of that queue before the next tap. Tests that change server state log in a fresh
 * member from newMember(), so their counts do not depend on earlier runs.
 */
package com.ixvenor.hengmilk;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;

import com.ixvenor.hengmilk.common.constant.ComonUrlConstant;
import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.modle.entity.ProductInfo;
import com.ixvenor.hengmilk.module.forum.ForumCommentActivity;
import com.ixvenor.hengmilk.module.forum.ShowPicActivity;
import com.ixvenor.hengmilk.module.forum.VideoPlayActivity;
import com.ixvenor.hengmilk.module.home.ActActivity;
import com.ixvenor.hengmilk.module.home.ActDetailActivity;
import com.ixvenor.hengmilk.module.home.DocActivity;
import com.ixvenor.hengmilk.module.home.NewYearActActivity;
import com.ixvenor.hengmilk.module.home.PrizeActivity;
import com.ixvenor.hengmilk.module.home.WebviewActivity;
import com.ixvenor.hengmilk.module.login.LoginActivity;
import com.ixvenor.hengmilk.module.mall.ProductAccountActivity;
import com.ixvenor.hengmilk.module.mall.ProductDetailActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppHarness {

	/** The intent the app started last, checked to open the given screen. */
	static Intent started(Class<?> type) {
		Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A missing intent compares as null against the expected class name, so the assertion
		// fails and names the screen that was expected.
		assertEquals(type.getName(), i == null ? null : i.getComponent().getClassName());
		return i;
	}

	/** A view of a tab's fragment, once the fragment is in place. */
	static View shown(android.app.Activity screen, int id) {
		// The tab's fragment attaches after the activity starts, so findViewById can return null
		// until waitFor sees the view.
		waitFor(() -> screen.findViewById(id) != null);
		return screen.findViewById(id);
	}

	/**
	 * The view comes from the pager adapter's instantiateItem, so the pager must already have an
	 * adapter, and the click runs whatever listener that page view holds.
	 */
	static void tapPage(ViewPager pager, int index) {
		((View) pager.getAdapter().instantiateItem(pager, index)).performClick();
	}

	/**
	 * A null convertView makes the adapter inflate and bind a fresh row, so the result shows the
	 * adapter's current data rather than a recycled child.
	 */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static JSONObject rel(String postId) throws Exception {
		// relUserPost holds this user's per-post flags (collect, praise, attend) as "0" or "1"
		// strings, which the tests compare directly.
		return server("/community/post/viewPost?postDetailId=" + postId, MainApplication.Token)
				.getJSONObject("objValue").getJSONObject("relUserPost");
	}

	@Test
	public void homeTabShowsBannersAndHotExchangeWhoseButtonOpensCheckout() {
		login("13800138000");
		FragmentMainActivity main = start(FragmentMainActivity.class);
		ViewPager banners = (ViewPager) shown(main, R.id.vp_main);
		GridView grid = (GridView) main.findViewById(R.id.gv_hot_exchange);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(5, banners.getAdapter().getCount());
		// One indicator dot per banner: the five children match the five banner pages.
		assertEquals(5, ((ViewGroup) main.findViewById(R.id.ll_indicator)).getChildCount());
		assertEquals(6, grid.getAdapter().getCount());
		View cell = grid.getAdapter().getView(1, null, grid);
		// Cell 1 is the second hot product; its name and points are joined with a newline by
		// texts().
		assertTrue(texts(cell).contains("幼儿成长奶粉 3段 800g\n9600"));
		// ALPHA_8 appears to be what loaded() yields when no real picture arrived, so a different
		// config shows the remote image was decoded.
		assertNotEquals(Bitmap.Config.ALPHA_8, loaded((ImageView) cell.findViewById(R.id.iv_pic)).getConfig());
		// A tap on the cell opens the detail screen, while the cell's own exchange button opens
		// checkout; both carry product "2".
		grid.performItemClick(cell, 1, 1);
		assertEquals("2", started(ProductDetailActivity.class).getStringExtra(ExtraNames.PRODUCT_ID));
		cell.findViewById(R.id.tv_exchange).performClick();
		assertEquals("2", ((ProductInfo) started(ProductAccountActivity.class)
				.getSerializableExtra(ExtraNames.PRODUCT_KEY)).getProductId());
		main.findViewById(R.id.ll_doc).performClick();
		assertEquals("开发中，敬请期待...", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bannerTapRoutesByAdTypeAndLogin() {
		// No login here, so the first taps run as a guest.
		FragmentMainActivity main = start(FragmentMainActivity.class);
		ViewPager banners = (ViewPager) shown(main, R.id.vp_main);
		waitFor(() -> banners.getAdapter() != null);
		// Page 4 opens the prize screen for activity 202 even for a guest, while page 0 sends the
		// guest to login instead.
		tapPage(banners, 4);
		assertEquals("202", started(PrizeActivity.class).getStringExtra(ExtraNames.ACT_ID));
		tapPage(banners, 0);
		started(LoginActivity.class);

		login("13800138000");
		tapPage(banners, 0);
		assertEquals("201", started(ActDetailActivity.class).getStringExtra(ExtraNames.FORUM_ID));
		tapPage(banners, 1);
		assertEquals("1", started(ProductDetailActivity.class).getStringExtra(ExtraNames.PRODUCT_ID));
		tapPage(banners, 2);
		Intent web = started(WebviewActivity.class);
		String url = web.getStringExtra(ExtraNames.URL_DETAIL);
		// The notice URL must carry a non-empty telephone parameter and end with the current
		// token; "telephone=&" would mean the phone number was empty.
		assertTrue(url, url.startsWith(ComonUrlConstant.BASE_URL + "/html/notice.html?telephone=")
				&& url.endsWith("&token=" + MainApplication.Token) && !url.contains("telephone=&"));
		assertEquals("会员公告", web.getStringExtra(ExtraNames.URL_TITLE));
		tapPage(banners, 3);
		started(NewYearActActivity.class);
	}

	@Test
	public void docCentreShowsItsSampleItems() {
		ListView list = (ListView) start(DocActivity.class).findViewById(R.id.lv_content);
		assertEquals(5, list.getAdapter().getCount());
		assertTrue(texts(row(list, 0)).contains("伊莎贝拉"));
	}

	@Test
	public void activitiesListAppliesAndOpensPrizeDraw() throws Exception {
		login(newMember());
		FragmentMainActivity main = start(FragmentMainActivity.class);
		shown(main, R.id.ll_act).performClick();
		ListView list = (ListView) next(ActActivity.class).findViewById(R.id.lv_content);
		// The list fills asynchronously; three activities are expected from the server.
		waitFor(() -> list.getAdapter().getCount() == 3);
		assertTrue(texts(row(list, 0)).contains("亲子嘉年华"));
		assertTrue(texts(row(list, 1)).contains("幸运抽奖"));
		// Row 1's view is passed back in as the convertView for position 0, so this checks that a
		// recycled row has its bottom bar shown again.
		assertEquals(View.VISIBLE, list.getAdapter().getView(0, row(list, 1), list).findViewById(R.id.rl_bottom).getVisibility());
		row(list, 2).findViewById(R.id.btn_apply).performClick();
		// Row 2 is an activity that has ended; applying only shows a toast.
		waitFor(() -> "活动已结束".equals(ShadowToast.getTextOfLatestToast()));
		row(list, 0).findViewById(R.id.btn_apply).performClick();
		waitFor(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
		// The adapter reloads after a successful apply, so the wait repeats the count check and
		// reads the button text from a freshly bound row.
		waitFor(() -> list.getAdapter().getCount() == 3
				&& "已报名".equals(((Button) row(list, 0).findViewById(R.id.btn_apply)).getText().toString()));
		// Rows 0 and 2 are activities 201 and 203: only the one joined successfully is marked as
		// attended on the server.
		assertEquals("1", rel("201").getString("attend"));
		assertEquals("0", rel("203").getString("attend"));
		row(list, 1).findViewById(R.id.btn_apply).performClick();
		// Row 1's apply button does not sign up; it opens the prize draw for activity 202.
		assertEquals("202", started(PrizeActivity.class).getStringExtra(ExtraNames.ACT_ID));
		((ViewGroup) ((ViewGroup) row(list, 0).findViewById(R.id.ll_first)).getChildAt(0)).getChildAt(0).performClick();
		// The gallery is started from the intent the picture tap produced, so its extras are the
		// ones the list row sent.
		ShowPicActivity gallery = start(ShowPicActivity.class, started(ShowPicActivity.class));
		assertNotEquals(Bitmap.Config.ALPHA_8, loaded((ImageView) gallery.findViewById(R.id.iv_content)).getConfig());
	}

	@Test
	public void activityDetailShowsPostAndCommentsAndTogglesCollectPraiseAttend() throws Exception {
		login(newMember());
		ListView list = (ListView) start(ActActivity.class).findViewById(R.id.lv_content);
		waitFor(() -> list.getAdapter().getCount() == 3);
		list.performItemClick(row(list, 0), 0, 0);
		ActDetailActivity detail = next(ActDetailActivity.class);
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		// Comments arrive in a separate reply after the post itself, so the wait is on the comment
		// adapter.
		waitFor(() -> comments.getAdapter().getCount() > 0);
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("亲子嘉年华") && shown.contains("地点:广州市天河区体育中心"));
		assertTrue(texts(row(comments, comments.getAdapter().getCount() - 1)).contains("已报名，期待！"));

		detail.findViewById(R.id.rl_coll).performClick();
		waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> "点赞成功".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.btn_add).performClick();
		waitFor(() -> "参加活动成功".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject rel = rel("201");
		// The three flags are joined in the order collect, praise, attend; "111" means all three
		// taps reached the server.
		assertEquals("111", rel.getString("collect") + rel.getString("praise") + rel.getString("attend"));

		ViewPager pics = (ViewPager) detail.findViewById(R.id.vp_main);
		tapPage(pics, 0);
		Intent gallery = started(ShowPicActivity.class);
		// Page 0 is an image: the gallery receives one picture id and starts at position 0.
		assertEquals(1, gallery.getStringArrayListExtra(ExtraNames.SHOW_PIC_ID).size());
		assertEquals(0, gallery.getIntExtra(ExtraNames.POSITION, -1));
		tapPage(pics, 1);
		// Page 1 is a video, so the same kind of tap opens the player with the video URL instead.
		assertTrue(started(VideoPlayActivity.class).getStringExtra(ExtraNames.URL_DETAIL).endsWith("/pic/act_201_video.mp4"));
		detail.findViewById(R.id.rl_comment).performClick();
		Intent comment = started(ForumCommentActivity.class);
		// "-1" is the same comment id commentOnActivityThenReplyToIt uses to post a top-level
		// comment on the post.
		assertEquals("-1", comment.getStringExtra(ExtraNames.COMMENT_ID));
		assertEquals("201", comment.getStringExtra(ExtraNames.FORUM_ID));
	}

	@Test
	public void activityCommentsPageOnAndReloadFromFirstPageAfterCommentScreen() throws Exception {
		login(newMember());
		// Eleven comments (c0 to c10) are posted, one more than the first page holds, so the
		// screen has to page to see them all.
		for (int i = 0; i <= 10; i++)
			server("/community/comment/createComment?postDetailId=203&commentContent=c" + i, MainApplication.Token);
		ActivityController<ActDetailActivity> screen = Robolectric.buildActivity(ActDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra(ExtraNames.FORUM_ID, "203")).setup();
		ListView comments = (ListView) screen.get().findViewById(R.id.lv_comment);
		// The first page shows 10 of the 11 comments.
		waitFor(() -> comments.getAdapter().getCount() == 10);
		ScrollView scroll = (ScrollView) screen.get().findViewById(R.id.sv_main);
		// The scroll view is moved to its bottom and a move event is sent, which makes the screen
		// ask for the next page; the eleventh comment then arrives, 10 + 1 = 11.
		scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight());
		scroll.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		waitFor(() -> comments.getAdapter().getCount() == 11);

		screen.get().findViewById(R.id.rl_comment).performClick();
		started(ForumCommentActivity.class);
		// Leaving for the comment screen and returning runs the restart path, which reloads from
		// page one.
		screen.pause().stop().restart().start().resume();
		// The progress dialog shown during the reload must close before the list is read.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(10, comments.getAdapter().getCount());
		// After the reload only one page of 10 remains and the newest comment, c10, is first.
		assertTrue(texts(row(comments, 0)).contains("c10"));
	}

	@Test
	public void commentOnActivityThenReplyToIt() throws Exception {
		String mobile = newMember();
		login(mobile);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ForumCommentActivity.class)
				.putExtra(ExtraNames.COMMENT_ID, "-1").putExtra(ExtraNames.FORUM_ID, "201");
		ForumCommentActivity write = start(ForumCommentActivity.class, intent);
		write.findViewById(R.id.tv_commit).performClick();
		// An empty comment is refused with a toast and the screen stays open.
		assertEquals("说点什么吧", ShadowToast.getTextOfLatestToast());
		assertFalse(write.isFinishing());
		((EditText) write.findViewById(R.id.et_content)).setText("评论" + mobile);
		write.findViewById(R.id.tv_commit).performClick();
		// A successful post closes the comment screen, so finishing marks the reply as received.
		waitFor(write::isFinishing);

		ActDetailActivity detail = start(ActDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActDetailActivity.class).putExtra(ExtraNames.FORUM_ID, "201"));
		ListView comments = (ListView) detail.findViewById(R.id.lv_comment);
		waitFor(() -> comments.getAdapter().getCount() > 0);
		View first = row(comments, 0);
		// A member's own new comment is listed first on the detail screen.
		assertTrue(texts(first).contains("评论" + mobile));
		// The comment icon on a row opens the comment screen again, this time as a reply to that
		// comment.
		first.findViewById(R.id.iv_comment).performClick();
		ForumCommentActivity reply = next(ForumCommentActivity.class);
		((EditText) reply.findViewById(R.id.et_content)).setText("回复" + mobile);
		reply.findViewById(R.id.tv_commit).performClick();
		waitFor(reply::isFinishing);

		// The post's top-level list holds replies under replyList, so the reply is found nested
		// under the new comment rather than as its own entry.
		JSONArray top = server("/community/comment/listCommentByPost?postId=201", null).getJSONObject("objValue").getJSONArray("list");
		JSONObject mine = top.getJSONObject(0);
		assertEquals("评论" + mobile, mine.getString("commentContent"));
		assertEquals("回复" + mobile, mine.getJSONArray("replyList").getJSONObject(0).getString("commentContent"));
	}
}
