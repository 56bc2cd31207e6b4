/*
 * Covers the course detail page reached by tapping a row of the C0001 list. The header and
 * introduction tab are checked first, then flower sending, then the chapter list opening the
 * player. The comment tab is tested for posting, paging with the footer, pull-down refresh, a
 * refused token and a failed page. The openCourse, tab, comments, again and post helpers are
 * shared by the tests and are meant to run in that order: open, switch tab, then read or post.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.miterex.com.data.CommentlistData;
import com.miterex.com.listview.PullDownView;
import com.miterex.com.util.SharedPerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Course detail: header, the tabs 内容简介 / 章节 / 评论, flowers, chapters and comments. */
@Config(qualifiers = "w480dp-h800dp")
public class DetailCourseTest extends AppTest {

	/** Opens the course list and taps the first course; returns its detail once the tabs are in. */
	static QueryDetails_Page_Curriculum openCourse() {
		return openCourse(0);
	}

	static QueryDetails_Page_Curriculum openCourse(int i) {
		HomePageSub list = HomeListTest.openList("C0001");
		ListView rows = HomeListTest.rows(list);
		// Row i is tapped only after at least i + 2 rows have arrived, so both the tapped row and
		// the one after it are loaded.
		waitFor(() -> rows.getCount() > i + 1);
		rows.getChildAt(i).findViewById(R.id.homesub_listitem_layout).performClick();
		QueryDetails_Page_Curriculum page = (QueryDetails_Page_Curriculum) follow(list);
		// The three tab titles appear only once the course data has loaded, so their presence
		// marks the page as ready.
		waitFor(() -> ((LinearLayout) page.findViewById(R.id.ll_main)).getChildCount() == 3);
		return page;
	}

	/** Taps the tab's title and waits for its fragment's view. */
	static View tab(QueryDetails_Page_Curriculum page, int i, int viewId) {
		((LinearLayout) page.findViewById(R.id.ll_main)).getChildAt(i).performClick();
		// A tap on the title must switch the pager to the same index; that is the assertion here.
		assertEquals(i, ((ViewPager) page.findViewById(R.id.pager)).getCurrentItem());
		// The fragment's views exist only after the pager has finished moving, so the page is
		// settled before findViewById is polled.
		HomeTest.settle(page.findViewById(R.id.pager));
		waitFor(() -> page.findViewById(viewId) != null);
		return page.findViewById(viewId);
	}

	@Test
	public void headerIntroAndFlowers() throws Exception {
		QueryDetails_Page_Curriculum page = openCourse();
		assertEquals("语文课程 第1讲", text(page, R.id.curriculum_name_text));
		assertEquals("王老师", text(page, R.id.teacher_name_text));
		assertEquals("米特中学", text(page, R.id.school_name_text));
		assertEquals("语文", text(page, R.id.grade_name_text));
		assertEquals("高一1班", text(page, R.id.class_name_text));
		LinearLayout tabs = (LinearLayout) page.findViewById(R.id.ll_main);
		assertEquals("内容简介章节评论", text(tabs, 0) + text(tabs, 1) + text(tabs, 2));
		assertEquals("\t\t语文课程第1讲的内容简介。", text(page, R.id.introduction_text));
		TextView sum = (TextView) page.findViewById(R.id.text_flower_sum);
		// The stub starts this course at 3 flowers; sending a rating of 2 later must show 5, the
		// sum 3 + 2.
		waitFor(() -> sum.getText().toString().equals("鲜花数:\t3"));
		waitFor(() -> ((ImageView) page.findViewById(R.id.query_detaile_img)).getDrawable() != null);
		Screens.save(page, "course-intro");

		View send = page.findViewById(R.id.btn_toflower);
		// The send button stays hidden until a rating is chosen; setting a rating makes it
		// visible.
		assertEquals(View.GONE, send.getVisibility());
		RatingBar rating = (RatingBar) page.findViewById(R.id.flower_ratingbar);
		rating.setRating(2);
		assertEquals(View.VISIBLE, send.getVisibility());
		send.performClick();
		waitForToast("送花成功!");
		assertEquals("鲜花数:\t5", sum.getText().toString());
		// With the rating back at 0 the click is refused with a toast and the count stays at 5.
		rating.setRating(0);
		send.performClick();
		waitForToast("请选择鲜花");
		assertEquals("鲜花数:\t5", sum.getText().toString());
	}

	@Test
	public void chapterRowsOpenThePlayerWithTheFullAddress() throws Exception {
		QueryDetails_Page_Curriculum page = openCourse();
		ListView rows = (ListView) tab(page, 1, R.id.listview);
		// The stub course has 3 chapters; the second has a file and the third has none.
		waitFor(() -> rows.getChildCount() == 3);
		assertEquals("第1章", text(rows.getChildAt(0), R.id.couresitem_course));
		assertEquals("语文课程 第1讲", text(rows.getChildAt(0), R.id.couresitem_course_name));
		assertEquals("米特中学", text(rows.getChildAt(0), R.id.couresitem_school));
		Screens.save(page, "course-chapters");
		rows.getChildAt(1).findViewById(R.id.querydetails_listitem_layout).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayPage.class.getName(), play.getComponent().getClassName());
		// As in the other lists, the player receives the service address plus the chapter's
		// relative file path.
		assertEquals(service.address() + "files/video/w2.mp4", play.getStringExtra("video_path"));
		assertEquals("语文课程 第1讲", play.getStringExtra("video_name"));
		rows.getChildAt(2).findViewById(R.id.querydetails_listitem_layout).performClick(); // no file yet
		waitForToast("未能成功获取有效数据，请重试...");
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void commentsNewestFirstPostRefreshAndMore() throws Exception {
		QueryDetails_Page_Curriculum page = openCourse();
		View box = tab(page, 2, R.id.comment_layout);
		ListView rows = ((PullDownView) page.findViewById(R.id.pull_down_view)).getListView();
		// getCount runs one above the number of comments (one non-comment row), so 11 means a
		// first page of 10 comments.
		waitFor(() -> rows.getCount() == 11);
		assertEquals("推荐给同学了。", ((CommentlistData) rows.getItemAtPosition(0)).getContent());
		assertEquals("演示用户", text(rows.getChildAt(0), R.id.comment_text_name));

		EditText field = (EditText) box.findViewById(R.id.comment_edit_context);
		box.findViewById(R.id.comment_btn).performClick();
		waitForToast("请填写评论");
		field.setText("讲得真好");
		box.findViewById(R.id.comment_btn).performClick();
		// The field is cleared as soon as the post is sent, before the reply arrives.
		assertEquals("", field.getText().toString());
		waitFor(() -> rows.getCount() == 12);
		// A new comment is shown at position 0 because the list puts the newest first.
		assertEquals("讲得真好", ((CommentlistData) rows.getItemAtPosition(0)).getContent());
		waitFor(() -> ((ImageView) rows.getChildAt(0).findViewById(R.id.comment_img)).getDrawable() != null);
		Screens.save(page, "course-comments");

		View footer = page.findViewById(R.id.pulldown_footer_text);
		assertEquals("更多", ((TextView) footer).getText().toString());
		((View) footer.getParent()).performClick(); // the next page of 10 holds the last 3
		waitFor(() -> rows.getCount() == 15);
		assertEquals("讲得很清楚。", ((CommentlistData) rows.getItemAtPosition(13)).getContent());
		// Once the last page has arrived, the footer is hidden.
		waitFor(() -> !footer.isShown());

		// The list must be at its top for a drag down to count as a pull-to-refresh.
		rows.setSelection(0);
		HomeTest.drag(page.findViewById(R.id.pull_down_view), 200, 100, 200, 600);
		// The refreshing tip is shown during the drag itself, before any reply comes back.
		assertEquals("正在刷新...", text(page, R.id.head_tipsTextView));
		waitFor(() -> text(page, R.id.head_tipsTextView).equals("下拉刷新"));
		// The real pause plus one more pass of the looper give a late or duplicated result time to
		// land before the count is checked.
		Thread.sleep(1000);
		waitFor(() -> true);
		assertEquals(15, rows.getCount()); // page 1 again: nothing new on top
		assertEquals("讲得真好", ((CommentlistData) rows.getItemAtPosition(0)).getContent());
	}

	@Test
	public void aRefusedCommentPageShowsTheServiceDesc() {
		QueryDetails_Page_Curriculum page = openCourse();
		// The page reads MainPage.userToken when it loads comments, so a token the service rejects
		// makes it show the service's message.
		MainPage.userToken = "expired";
		tab(page, 2, R.id.comment_layout);
		waitForToast("用户身份验证失败,请重新登录");
	}

	static ListView comments(Activity page) {
		return ((PullDownView) page.findViewById(R.id.pull_down_view)).getListView();
	}

	/** Opens the same course again; returns it once the tabs are in. */
	static ActivityController<QueryDetails_Page_Curriculum> again(QueryDetails_Page_Curriculum page) {
		// Reusing the first page's intent opens the same course in a second, independent activity
		// instance.
		ActivityController<QueryDetails_Page_Curriculum> c = Robolectric.buildActivity(QueryDetails_Page_Curriculum.class, page.getIntent()).setup();
		waitFor(() -> ((LinearLayout) c.get().findViewById(R.id.ll_main)).getChildCount() == 3);
		return c;
	}

	static void post(Activity page, String comment) {
		View box = page.findViewById(R.id.comment_layout);
		((EditText) box.findViewById(R.id.comment_edit_context)).setText(comment);
		box.findViewById(R.id.comment_btn).performClick();
	}

	@Test
	public void aRefreshAddsOnlyTheCommentPostedElsewhere() throws Exception {
		QueryDetails_Page_Curriculum page = openCourse(1); // a course with no comments yet
		tab(page, 2, R.id.comment_layout);
		ListView rows = comments(page);
		post(page, "第一条评论");
		waitFor(() -> rows.getCount() == 2);
		QueryDetails_Page_Curriculum other = again(page).get();
		tab(other, 2, R.id.comment_layout);
		waitFor(() -> comments(other).getCount() == 2);
		post(other, "另一处的评论");
		waitFor(() -> comments(other).getCount() == 3);

		// The first page holds only "第一条评论"; refreshing it must add the comment posted from the
		// other instance and no duplicates.
		HomeTest.drag(page.findViewById(R.id.pull_down_view), 200, 100, 200, 600);
		waitFor(() -> rows.getCount() != 2);
		// 3 means the two comments plus the non-comment row.
		assertEquals(3, rows.getCount());
		assertEquals("另一处的评论", ((CommentlistData) rows.getItemAtPosition(0)).getContent());
		assertEquals("第一条评论", ((CommentlistData) rows.getItemAtPosition(1)).getContent());
	}

	@Test
	public void aFailedPageOfCommentsComesOnTheNextTryAndNotAfterLeaving() throws Exception {
		QueryDetails_Page_Curriculum page = openCourse();
		tab(page, 2, R.id.comment_layout);
		ListView rows = comments(page);
		waitFor(() -> rows.getCount() == 11);
		View more = (View) page.findViewById(R.id.pulldown_footer_text).getParent();
		// Port 1 on loopback has no listener, so the next load fails with a connection error.
		SharedPerUtils.getInstanse(page).setData("ip", "http://127.0.0.1:1/");
		more.performClick();
		waitForToast("网络连接异常,请稍候再试");
		// After the failure the footer goes back to its "more" label, so the same page can be
		// asked for again.
		waitFor(() -> text(page, R.id.pulldown_footer_text).equals("更多"));
		// Pointing the app back at the stub service lets the retry succeed.
		pointAppAtService();
		more.performClick();
		waitFor(() -> rows.getCount() > 11); // the failed page 2, not page 3

		// A fresh instance starts from page 1, so the earlier state of the first page does not
		// carry over.
		ActivityController<QueryDetails_Page_Curriculum> c = again(page);
		tab(c.get(), 2, R.id.comment_layout);
		ListView left = comments(c.get());
		waitFor(() -> left.getCount() == 11);
		TextView updated = (TextView) c.get().findViewById(R.id.head_lastUpdatedTextView);
		SharedPerUtils.getInstanse(page).setData("ip", "http://127.0.0.1:1/");
		// Earlier toasts are cleared so that the null check at the end reflects only this load.
		ShadowToast.reset();
		((View) c.get().findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		c.pause().stop().destroy(); // left before the load fails
		// The last-updated label changing from its initial ending marks the failed load as
		// finished; by then the page is destroyed, so no toast may appear.
		waitFor(() -> !updated.getText().toString().endsWith("暂无"));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
