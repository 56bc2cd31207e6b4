/*
 * Robolectric tests of the home screen. After a login, the menu list fills a strip of title
 * TextViews and a ViewPager with one embedded activity per menu code. A tap on a title or a swipe
 * must keep the strip's highlight on the pager's current page. Other tests reuse the static
 * helpers: login goes through LoginTest, drag sends a timed finger gesture to any view, settle
 * advances a pager's scroll by hand, and assertHighlighted checks each title's colour and
 * background. The last two tests check that a refused token, a missing login or an empty menu list
 * leaves the strip without titles.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Home menus: MenuList fills the title strip and HomePage adds one page per menu code. */
@Config(shadows = ShadowLocalActivityManager.class, qualifiers = "w480dp-h800dp")
public class HomeTest extends AppTest {


	/** Logs in through the login screen and opens the main screen (which keeps the user). */
	static MainPage login() {
		// Every test that needs a user logs in with this one account and password.
		return LoginTest.login("demo@miterex.com", "123456");
	}

	/** A finger drag from (x0, y0) to (x1, y1), slow enough at the end not to fling. */
	static void drag(View v, float x0, float y0, float x1, float y1) {
		// All events share the down time t, and each event's own time is stepped from it.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
		for (int i = 1; i <= 10; i++) {
			// Ten moves split the distance evenly, 40 ms apart. For example, a drag from y 700 to
			// -3000 moves 370 px per step.
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 40, MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10,
					y0 + (y1 - y0) * i / 10, 0));
		}
		// The finger rests at the end point from 400 ms to 900 ms and lifts 50 ms later. The speed
		// measured at release is therefore low, and the view scrolls by the drag alone without
		// flinging.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, x1, y1, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 950, MotionEvent.ACTION_UP, x1, y1, 0));
		// Lets the work the gesture posted run before the caller makes its checks.
		waitFor(() -> true);
	}

	/** The host draws no frames: runs a pager's settling scroll as frames would. */
	static void settle(View pager) {
		// Twenty rounds of 50 ms give the settling scroll about one second of simulated time,
		// enough to reach its resting page.
		for (int i = 0; i < 20; i++) {
			pager.computeScroll();
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
		}
	}

	static void assertHighlighted(LinearLayout strip, int selected) {
		for (int i = 0; i < strip.getChildCount(); i++) {
			TextView title = (TextView) strip.getChildAt(i);
			// The selected title must be green and the others lightgray, and only the selected
			// title has a background.
			int color = title.getContext().getResources().getColor(i == selected ? R.color.green : R.color.lightgray);
			assertEquals(color, title.getCurrentTextColor());
			assertEquals(i == selected, title.getBackground() != null);
		}
	}

	@Test
	public void menusFillTheStripAndTapOrSwipeSelectTheSamePage() throws Exception {
		MainPage main = login();
		HomePage home = tab(main, "HomePage", HomePage.class);
		LinearLayout strip = (LinearLayout) home.findViewById(R.id.ll_main);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		String[] titles = { "课程", "直播", "资讯", "电子书", "游乐场" };
		String[] pages = { "HomePageSub", "HomePageSub", "HomePageSub", "EBookPage", "AmusementPage" };
		String[] codes = { "C0001", "C0002", "C0003", "C0006", "C0007" };
		assertEquals(5, pager.getAdapter().getCount());
		for (int i = 0; i < 5; i++) {
			assertEquals(titles[i], ((TextView) strip.getChildAt(i)).getText().toString());
			// HomePage's local activities are keyed "activity" plus the page index, so index i
			// maps to the i-th menu.
			android.app.Activity page = home.getLocalActivityManager().getActivity("activity" + i);
			assertEquals(pages[i], page.getClass().getSimpleName());
			assertEquals(codes[i], page.getIntent().getStringExtra("menucode"));
		}
		assertHighlighted(strip, 0);
		View cover = home.getLocalActivityManager().getActivity("activity0").findViewById(R.id.homesub_listitem_img);
		waitFor(() -> ((android.widget.ImageView) cover).getDrawable() != null);
		Screens.save(home, "home-courses");

		strip.getChildAt(3).performClick();
		assertEquals(3, pager.getCurrentItem());
		assertHighlighted(strip, 3);

		// A 280 px drag to the left moves from page 3 to page 4, and the strip must follow.
		drag(pager, 300, 200, 20, 200); // swipe to the next page
		waitFor(() -> pager.getCurrentItem() == 4);
		assertHighlighted(strip, 4);
		drag(pager, 20, 200, 300, 200);
		waitFor(() -> pager.getCurrentItem() == 3);
		assertHighlighted(strip, 3);
		// The pager is settled before the screenshot, so it is drawn at rest.
		settle(pager);
		Screens.save(home, "home-ebooks");
	}

	@Test
	public void noMenusWithoutALoginOrWithARefusedToken() {
		login();
		MainPage.userToken = "expired";
		HomePage home = open(HomePage.class, new Intent());
		waitForToast("用户身份验证失败,请重新登录");
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_main)).getChildCount());
		// With no login data the page loads no menus: there are no titles and the pager gets no
		// adapter.
		MainPage.loginData = null;
		home = open(HomePage.class, new Intent());
		waitFor(() -> true);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_main)).getChildCount());
		assertNull(((ViewPager) home.findViewById(R.id.pager)).getAdapter());
	}

	@Test
	public void anEmptyMenuListLeavesThePageEmpty() {
		login();
		java.util.Map<String, Object> map = new java.util.HashMap<String, Object>();
		map.put("MenuShowType", 2); // a show type with no menus
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		// Clearing the login data stops the page's own load, so only the explicit MenuList call
		// with this map fills the page.
		MainPage.loginData = null;
		HomePage home = open(HomePage.class, new Intent());
		home.MenuList(map);
		ViewPager pager = (ViewPager) home.findViewById(R.id.pager);
		waitFor(() -> pager.getAdapter() != null);
		// An empty reply still sets an adapter, with zero pages and no titles.
		assertEquals(0, pager.getAdapter().getCount());
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_main)).getChildCount());
	}
}
