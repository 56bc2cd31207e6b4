/*
 * Robolectric tests of the list page that HomePage opens for a menu code, with rows in a
 * PullDownView's ListView followed by a footer row. openList logs in and opens the page as home
 * does, and rows fetches the inner ListView. The tests drag the list upward to load pages of ten
 * until an empty page ends paging, and tap a row to check the detail intent and its extras. They
 * also check the two-press back exit, the toast for a refused token, and that a second drag while
 * a page is loading asks for no extra page.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.listview.PullDownView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** Lists (HomePageSub): QueryListByPaging a page of 10 at a time; a row opens its detail. */
@Config(qualifiers = "w480dp-h800dp")
public class HomeListTest extends AppTest {

	/** Opens the list page as HomePage does for this menu code, after a login. */
	static HomePageSub openList(String code) {
		HomeTest.login();
		return open(HomePageSub.class, new Intent().putExtra("menucode", code));
	}

	static ListView rows(HomePageSub page) {
		return ((PullDownView) page.findViewById(R.id.pull_down_view)).getListView();
	}

	@Test
	public void coursesComeTenAPageAsTheLastRowShowsUntilAnEmptyPage() throws Exception {
		HomePageSub page = openList("C0001");
		ListView list = rows(page);
		// The count includes the footer, so 10 rows show as 11.
		waitFor(() -> list.getCount() == 11); // 10 rows and the footer
		View row = list.getChildAt(0);
		assertEquals("语文课程 第1讲", text(row, R.id.homesub_listitem_course));
		assertEquals("王老师", text(row, R.id.homesub_listitem_teacher));
		// Only the date's start is fixed; the last day digit and the time are matched loosely.
		assertTrue(text(row, R.id.homesub_listitem_deadline).matches("2024-01-0\\d \\d\\d:\\d\\d:\\d\\d"));
		waitFor(() -> ((ImageView) row.findViewById(R.id.homesub_listitem_img)).getDrawable() != null);
		Screens.save(page, "list-courses");

		HomeTest.drag(list, 200, 700, 200, -3000);
		// Page 2 brings 10 more rows: 20 rows plus the footer gives 21.
		waitFor(() -> list.getCount() == 21);
		HomeTest.drag(list, 200, 700, 200, -3000);
		// Page 3 is a short page of 5: 25 rows plus the footer gives 26.
		waitFor(() -> list.getCount() == 26);
		View footer = page.findViewById(R.id.pulldown_footer_text);
		HomeTest.drag(list, 200, 700, 200, -3000); // page 4 is empty: paging ends
		waitFor(() -> !footer.isShown());
		// A small drag after paging has ended must not bring the footer back.
		HomeTest.drag(list, 200, 700, 200, -300);
		assertFalse(footer.isShown());
		// The count stays at 26, so no fourth page was added. Row index 24 is the 25th and last
		// course.
		assertEquals(26, list.getCount());
		assertEquals("化学课程 第25讲", ((HomeSub_CourseList_Data) list.getItemAtPosition(24)).getName());

		list.setSelection(0);
		// An always-true wait gives the main thread a pass, so the list is laid out at the top
		// before its first child is read.
		waitFor(() -> true);
		list.getChildAt(0).findViewById(R.id.homesub_listitem_layout).performClick();
		Intent detail = shadowOf(page).getNextStartedActivity();
		assertEquals(QueryDetails_Page_Curriculum.class.getName(), detail.getComponent().getClassName());
		assertEquals(1, ((HomeSub_CourseList_Data) detail.getSerializableExtra("courseList_Data")).getId());
		assertEquals("C0001", detail.getStringExtra("menucode"));
		// The row tap passes the course, the menu code and the "curriculum" origin to the detail
		// page.
		assertEquals("curriculum", detail.getStringExtra("from"));
	}

	@Test
	public void backTwiceWithinTwoSecondsCloses() throws Exception {
		HomePageSub page = openList("C0003");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		page.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		// Sleeps past the two-second window, so the first press no longer counts and the next
		// press only repeats the toast.
		Thread.sleep(2300); // the first press lapses
		ShadowToast.reset();
		page.dispatchKeyEvent(back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(page.isFinishing());
		page.dispatchKeyEvent(back);
		assertTrue(page.isFinishing());
	}

	@Test
	public void aRefusedListShowsTheServiceDesc() {
		HomeTest.login();
		MainPage.userToken = "expired";
		HomePageSub page = open(HomePageSub.class, new Intent().putExtra("menucode", "C0002"));
		waitForToast("用户身份验证失败,请重新登录");
		// Only the footer row remains, and no activity is started after the refusal.
		assertEquals(1, rows(page).getCount());
		assertNull(shadowOf(page).getNextStartedActivity());
	}

	@Test
	public void aSecondScrollWhileLoadingLoadsNoOtherPage() throws Exception {
		HomePageSub page = openList("C0001");
		ListView list = rows(page);
		waitFor(() -> list.getCount() == 11);
		HomeTest.drag(list, 200, 700, 200, -3000);
		// The second drag comes before page 2 is in. If it started its own request, page 3's 5
		// rows would arrive during the sleep and push the count past 21.
		HomeTest.drag(list, 200, 700, 200, -3000); // again before page 2 is in
		waitFor(() -> list.getCount() == 21);
		Thread.sleep(2500);
		waitFor(() -> true);
		assertEquals(21, list.getCount());
		// Index 19 is the 20th row, the last of page 2, so pages came in order and none was
		// repeated.
		assertEquals("化学课程 第20讲", ((HomeSub_CourseList_Data) list.getItemAtPosition(19)).getName());
	}
}
