/*
 * Drives the community screens through Robolectric and checks results against the server the
 * harness talks to. Every test except the empty-field one starts by logging in a fresh member from
 * newMember. The screens are reached in two ways: myAccount goes through the main activity's
 * my-account tab, and forum hosts the forum fragment alone in a bare FragmentActivity. mine and
 * circlesHeld read server state with the current token, so they only make sense after login. tap,
 * row and pick act for the user on lists and picture pickers, and toast reads the latest toast
 * text.
 */
package com.ixvenor.hengmilk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixvenor.hengmilk.common.constant.ExtraNames;
import com.ixvenor.hengmilk.module.forum.CircleActivity;
import com.ixvenor.hengmilk.module.forum.ForumDetailActivity;
import com.ixvenor.hengmilk.module.forum.ForumFragment;
import com.ixvenor.hengmilk.module.forum.ForumLabelActivity;
import com.ixvenor.hengmilk.module.forum.ForumSendActivity;
import com.ixvenor.hengmilk.module.forum.PicActivity;
import com.ixvenor.hengmilk.module.forum.ShowPicActivity;
import com.ixvenor.hengmilk.module.home.ProbationReportActivity;
import com.ixvenor.hengmilk.module.mycount.MyCircleActivity;
import com.ixvenor.hengmilk.module.mycount.MyMsgActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Messages, trial report, circles, forum and posting, each member fresh. */
public class CommunityTest extends AppHarness {

	/** Logs a fresh member in, joins the given circles on the server and opens the my-account tab. */
	static View myAccount(String circles) throws Exception {
		// Circle ids go to the server as one comma list, for example "1,2,3"; an empty string
		// skips the call, so no circles are joined here.
		login(newMember());
		if (!circles.isEmpty()) mine("/community/socialcommtype/addMemberAndCommType?communityTypeIds=" + circles);
		// The tab is reached by clicking its radio button, and waiting for layout_quanzi returns
		// only once the account view has been inflated, not merely selected.
		View tab = start(FragmentMainActivity.class).getWindow().getDecorView();
		tab.findViewById(R.id.rb_mycount).performClick();
		waitFor(() -> tab.findViewById(R.id.layout_quanzi) != null);
		return tab;
	}

	static JSONObject mine(String path) throws Exception {
		// Each call carries MainApplication.Token, so it acts as whichever member logged in last.
		return server(path, MainApplication.Token);
	}

	static String circlesHeld() throws Exception {
		// Concatenates the ids in server order with no separator, so circles 2 and 3 give "23" and
		// an empty list gives ""; the comparisons rely on single-character ids.
		JSONArray a = mine("/community/socialcommtype/searchMemberCommTypes").getJSONArray("objValue");
		String ids = "";
		for (int i = 0; i < a.length(); i++) ids += a.getJSONObject(i).getString("communityTypeId");
		return ids;
	}

	/** The community tab's fragment, hosted without FragmentMainActivity (its tab is gated). */
	static View forum() {
		// setup takes the host through create, start and resume, so the fragment added to
		// android.R.id.content attaches to a live activity; commit is asynchronous, hence the wait
		// for getView to be non-null.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		ForumFragment f = new ForumFragment();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
		waitFor(() -> f.getView() != null);
		return f.getView();
	}

	static void tap(AdapterView<?> list, int... positions) {
		// Passes the position as both position and id, with the child at that index as the clicked
		// view; children are only the rows currently laid out, so positions must be among them.
		for (int p : positions) list.performItemClick(list.getChildAt(p), p, p);
	}

	/** A row as the list's adapter makes it for the screen. */
	static View row(AdapterView<?> list, int i) {
		// A null convertView makes the adapter build a new row, so rows off screen can be
		// inspected too; the returned view is detached from the list.
		return list.getAdapter().getView(i, null, list);
	}

	/** Answers the screen's last ACTION_PICK with a picture the content resolver serves. */
	static void pick(Activity a, String name) {
		// The picture is three fixed bytes registered with the shadow content resolver under this
		// URI, so the screen reads a stream without any real file. The last activity started for
		// result must be an ACTION_PICK, or the assertion fails before any result is delivered.
		Uri uri = Uri.parse("content://com.ixvenor.hengmilk.test/" + name);
		shadowOf(a.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(new byte[]{1, 2, 3}));
		ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, r.intent.getAction());
		shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	static String toast() {
		// String.valueOf turns a missing toast into the text "null", so equals comparisons never
		// throw.
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messagesListedByTypeAndDeleted() throws Exception {
		// The message screen is awaited until both messages show; after edit mode, deleting the
		// first row must remove only the first of them.
		myAccount("").findViewById(R.id.layout_xiaoxi).performClick();
		MyMsgActivity msg = next(MyMsgActivity.class);
		View root = msg.getWindow().getDecorView();
		waitFor(() -> texts(root).contains("系统维护通知") && texts(root).contains("欢迎加入会员"));
		msg.findViewById(R.id.tv_edit).performClick();
		// A row's delete icon is only shown after tv_edit toggles edit mode, so the test waits for
		// it before clicking.
		waitFor(() -> ((ListView) msg.findViewById(R.id.lv_content)).getChildAt(0).findViewById(R.id.iv_del).isShown());
		((ListView) msg.findViewById(R.id.lv_content)).getChildAt(0).findViewById(R.id.iv_del).performClick();
		waitFor(() -> !texts(root).contains("系统维护通知") && texts(root).contains("欢迎加入会员"));
		// The server is asked directly to confirm the delete reached it: one message of type 1 is
		// left.
		assertEquals(1, mine("/mall/message/messageList?messageType=1").getJSONObject("objValue").getInt("total"));
		// The network is cut while the mall tab is tapped and the list dragged, then the returned
		// NetworkInfo is put back; tapping the tab again online must end with the empty-state view
		// shown.
		NetworkInfo net = network(null);
		msg.findViewById(R.id.tv_mall).performClick();
		drag(msg.findViewById(R.id.lv_content));
		network(net);
		msg.findViewById(R.id.tv_mall).performClick();
		waitFor(() -> msg.findViewById(R.id.shoucan_tiezi_none_rl).isShown());
	}

	@Test
	public void trialReportWithPictureIsHeldAndASecondIsRefused() throws Exception {
		// A report for trial "1" with a picked picture and both fields filled must finish the
		// screen with the success toast.
		login(newMember());
		Intent in = new Intent(RuntimeEnvironment.getApplication(), ProbationReportActivity.class).putExtra(ExtraNames.TRIAL_ID, "1");
		ProbationReportActivity report = start(ProbationReportActivity.class, in);
		report.findViewById(R.id.iv_bottom_pic1).performClick();
		pick(report, "report");
		// The first picture's delete badge turns visible once the pick result is handled, which
		// marks the picture as attached.
		waitFor(() -> report.findViewById(R.id.iv_bottom_pic_del1).isShown());
		((EditText) report.findViewById(R.id.et_title)).setText("宝宝很爱喝");
		((EditText) report.findViewById(R.id.et_content)).setText("冲调方便，没有结块。");
		report.findViewById(R.id.tv_submit).performClick();
		waitFor(report::isFinishing);
		assertEquals("试用报告提交成功", toast());

		// Reusing the same intent targets the same trial; the server's refusal shows as a toast
		// while the screen stays open.
		ProbationReportActivity again = start(ProbationReportActivity.class, in);
		((EditText) again.findViewById(R.id.et_title)).setText("再写一次");
		((EditText) again.findViewById(R.id.et_content)).setText("还是很好。");
		again.findViewById(R.id.tv_submit).performClick();
		waitFor(() -> toast().equals("您已提交过该试用报告"));
		assertFalse(again.isFinishing());
	}

	@Test
	public void leavingACircleLeavesTheRestOnTheServer() throws Exception {
		// Joins circles 1, 2 and 3 before opening my circles, so three rows are expected.
		myAccount("1,2,3").findViewById(R.id.layout_quanzi).performClick();
		MyCircleActivity my = next(MyCircleActivity.class);
		ListView lv = (ListView) my.findViewById(R.id.lv_content);
		waitFor(() -> lv.getChildCount() == 3);
		assertTrue(texts(lv).contains("备孕圈") && texts(lv).contains("育儿圈"));
		my.findViewById(R.id.tv_edit).performClick();
		waitFor(() -> lv.getChildAt(0).findViewById(R.id.iv_del).isShown());
		// Deleting the first row, "备孕圈", leaves circles 2 and 3, which circlesHeld reports as
		// "23".
		lv.getChildAt(0).findViewById(R.id.iv_del).performClick();
		waitFor(() -> lv.getChildCount() == 2 && !texts(lv).contains("备孕圈"));
		assertEquals("23", circlesHeld());
	}

	@Test
	public void forumJoinsCirclesListsTheirPostsAndOpensTheTappedPost() throws Exception {
		login(newMember());
		// For a member who joined no circles here, hosting the forum opens the circle chooser,
		// which next returns; its grid offers four circles.
		forum();
		CircleActivity circle = next(CircleActivity.class);
		AdapterView<?> grid = circle.findViewById(R.id.gv_content);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
		// Tapping positions 0 and 2 selects the first and third circles; tv_in sends them, and the
		// server then holds ids 1 and 3.
		tap(grid, 0, 2);
		circle.findViewById(R.id.tv_in).performClick();
		waitFor(circle::isFinishing);
		assertEquals("13", circlesHeld());

		View forum = forum();
		ListView posts = forum.findViewById(R.id.lv_content);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 2);
		assertTrue(texts(forum).contains("备孕圈") && texts(forum).contains("育儿圈"));
		assertTrue(texts(row(posts, 0)).contains("备孕期间怎么补叶酸"));
		// The picture in the first post row must have been decoded into a bitmap; the assertion
		// rejects an ALPHA_8 one.
		assertNotEquals(Bitmap.Config.ALPHA_8, loaded((ImageView) row(posts, 0).findViewById(R.id.iv_pic)).getConfig());
		// The title is read from the row before the tap, so the detail screen can be compared with
		// what the list showed.
		String title = ((TextView) row(posts, 1).findViewById(R.id.tv_title)).getText().toString();
		tap(posts, 1);
		ForumDetailActivity detail = next(ForumDetailActivity.class);
		ListView comments = detail.findViewById(R.id.lv_comment);
		waitFor(() -> comments.getAdapter().getCount() == 1);
		assertTrue(texts(row(comments, 0)).contains("我换成了低因的。"));
		assertEquals(title, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		detail.findViewById(R.id.rl_coll).performClick();
		waitFor(() -> toast().equals("收藏成功"));
		detail.findViewById(R.id.rl_zan).performClick();
		waitFor(() -> toast().equals("点赞成功"));
		assertEquals("备孕要戒咖啡吗", title);
		// Post 104 is the one opened; collect and praise both read "1" once the favourite and like
		// taps reached the server.
		JSONObject held = mine("/community/post/viewPost?postDetailId=104").getJSONObject("objValue");
		assertEquals("1", held.getJSONObject("relUserPost").getString("collect"));
		assertEquals("1", held.getJSONObject("relUserPost").getString("praise"));

		((ViewGroup) row(comments, 0).findViewById(R.id.ll_pic)).getChildAt(0).findViewById(R.id.iv_pic).performClick();
		// Tapping the first picture of the first comment opens PicActivity with the full-size URL,
		// and tapping that picture closes it.
		PicActivity pic = next(PicActivity.class);
		assertTrue(pic.getIntent().getStringExtra(ExtraNames.URL_DETAIL).endsWith("/pic/comment_304.png"));
		pic.findViewById(R.id.iv_pic).performClick();
		assertTrue(pic.isFinishing());

		// ShowPicActivity is started directly with two paths and position 1, which shows as "2" of
		// "2", so the counter is one-based.
		Intent show = new Intent(RuntimeEnvironment.getApplication(), ShowPicActivity.class)
				.putStringArrayListExtra(ExtraNames.SHOW_PIC_ID, new ArrayList<>(Arrays.asList("/pic/post_102_1.png", "/pic/post_102_2.png")))
				.putExtra(ExtraNames.IS_LIST, true).putExtra(ExtraNames.POSITION, 1);
		ShowPicActivity pics = start(ShowPicActivity.class, show);
		assertEquals("2", ((TextView) pics.findViewById(R.id.tv_num)).getText().toString());
		assertEquals("2", ((TextView) pics.findViewById(R.id.tv_total)).getText().toString());
	}

	@Test
	public void forumLoadsTheNextPageInPlaceAndAnotherCircleReplacesThePosts() throws Exception {
		login(newMember());
		mine("/community/socialcommtype/addMemberAndCommType?communityTypeIds=2,3");
		// Ten posts in circle 2 fill the first page; reaching the end must load one more, eleven
		// in all, appended without jumping back to the top.
		for (int i = 0; i < 10; i++) mine("/community/post/createPost?communityTypeId=2&postTitle=week" + i + "&postContent=ok");
		View forum = forum();
		ListView posts = forum.findViewById(R.id.lv_content);
		waitFor(() -> posts.getAdapter() != null && posts.getAdapter().getCount() == 10);
		MallTest.scrollToEnd(posts);
		waitFor(() -> posts.getAdapter().getCount() == 11 && !posts.isLayoutRequested());
		assertTrue(posts.getFirstVisiblePosition() > 0);

		// Another circle is tapped and the list is dragged back up before its posts arrive.
		tap(forum.findViewById(R.id.lv_tab), 1);
		// Touch events at y 10 (down), 210 and 410 (moves) drag the list while the other circle's
		// posts load; the list must still end up with only that circle's one post.
		for (int y = 10; y <= 410; y += 200)
			posts.dispatchTouchEvent(MotionEvent.obtain(0, y, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 10, y, 0));
		waitFor(() -> posts.getAdapter().getCount() == 1);
		assertTrue(texts(row(posts, 0)).contains("宝宝第一次吃辅食"));
	}

	@Test
	public void circleEditNeedsOneCircleThenReplacesTheMembersCircles() throws Exception {
		// The member joins circles 1 and 3 first, so the editor opens with both selected.
		myAccount("1,3");
		View forum = forum();
		waitFor(() -> texts(forum).contains("育儿圈"));
		forum.findViewById(R.id.iv_add).performClick();
		CircleActivity circle = next(CircleActivity.class);
		AdapterView<?> grid = circle.findViewById(R.id.gv_content);
		TextView in = circle.findViewById(R.id.tv_in);
		waitFor(() -> grid.getAdapter() != null);
		// Tapping positions 0 and 2 clears both selected circles, leaving none: the button shows
		// the prompt and a click does not finish. Tapping 1 then selects circle 2 alone, which
		// replaces the member's set, so circlesHeld gives "2".
		tap(grid, 0, 2);
		assertEquals("请至少选中一个圈子", in.getText().toString());
		in.performClick();
		assertFalse(circle.isFinishing());
		tap(grid, 1);
		in.performClick();
		waitFor(circle::isFinishing);
		assertEquals("2", circlesHeld());
	}

	@Test
	public void postWithTagsAndPictureIsHeldByTheServer() throws Exception {
		myAccount("4");
		View forum = forum();
		waitFor(() -> texts(forum).contains("辣妈圈"));
		forum.findViewById(R.id.iv_edit).performClick();
		ForumSendActivity send = next(ForumSendActivity.class);
		send.findViewById(R.id.ll_label).performClick();
		// The label picker is started for result; the test runs it from the captured intent and
		// hands its result code and intent back to the sender, as the system would.
		ShadowActivity.IntentForResult forLabel = shadowOf(send).getNextStartedActivityForResult();
		ForumLabelActivity label = start(ForumLabelActivity.class, forLabel.intent);
		ListView labels = label.findViewById(R.id.lv_content);
		waitFor(() -> labels.getChildCount() == 3);
		// Choosing the first and third labels gives the comma-joined "穿搭,好物", both on the send
		// screen and in the stored post.
		tap(labels, 0, 2);
		label.findViewById(R.id.tv_sure).performClick();
		shadowOf(send).receiveResult(forLabel.intent, shadowOf(label).getResultCode(), shadowOf(label).getResultIntent());
		assertEquals("穿搭,好物", ((TextView) send.findViewById(R.id.tv_label)).getText().toString());

		((AdapterView<?>) send.findViewById(R.id.gv_pic)).getChildAt(0).findViewById(R.id.iv_pic).performClick();
		// The first cell of the picture grid opens the picker; this picture is the one entry
		// expected in resourceList.
		pick(send, "post");
		((EditText) send.findViewById(R.id.et_title)).setText("产后第一次健身");
		((EditText) send.findViewById(R.id.et_des)).setText("从快走开始，每天半小时。");
		send.findViewById(R.id.tv_commit).performClick();
		waitFor(send::isFinishing);
		// Reads circle 4's posts of type 1 and takes the first entry of the list as the new post.
		JSONObject post = mine("/community/post/listPost?communityTypeId=4&postTypeId=1").getJSONObject("objValue")
				.getJSONArray("list").getJSONObject(0);
		assertEquals("产后第一次健身", post.getString("postTitle"));
		assertEquals("穿搭,好物", post.getString("postTags"));
		assertEquals(1, post.getJSONArray("resourceList").length());
	}

	@Test
	public void emptyFieldsAreRefusedBeforeSending() throws Exception {
		// Started directly with forum id "4" and no login; with only the content filled, the title
		// prompt appears and the screen stays open.
		ForumSendActivity send = start(ForumSendActivity.class, new Intent(RuntimeEnvironment.getApplication(), ForumSendActivity.class)
				.putExtra(ExtraNames.FORUM_ID, "4"));
		((EditText) send.findViewById(R.id.et_des)).setText("只有内容");
		send.findViewById(R.id.tv_commit).performClick();
		assertEquals("请输入标题", toast());
		assertFalse(send.isFinishing());

		// The same check for the trial report: a title alone gives the content prompt and the
		// screen stays open.
		ProbationReportActivity report = start(ProbationReportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ProbationReportActivity.class).putExtra(ExtraNames.TRIAL_ID, "1"));
		((EditText) report.findViewById(R.id.et_title)).setText("只有标题");
		report.findViewById(R.id.tv_submit).performClick();
		assertEquals("请输入试用报告内容", toast());
		assertFalse(report.isFinishing());
	}
}
