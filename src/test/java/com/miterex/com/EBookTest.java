/*
 * Robolectric tests of the e-book grid opened with menu code C0006 after a login. Each test waits
 * for the first 12 books, then drags the scroll view upward to ask for the next page, and checks
 * the grid count and the footer as pages arrive, come back empty or fail. The first test then taps
 * a cover and follows the detail page it starts. The second makes one page request fail by
 * pointing the stored "ip" setting at a closed port, then restores the service and drags again.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** E-books: GetBookListPaging 12 at a time, the next page at the scroll's bottom; a book opens its detail. */
@Config(qualifiers = "w360dp-h640dp")
public class EBookTest extends AppTest {

	@Test
	public void gridPagesAtTheBottomAndABookOpensItsDetail() throws Exception {
		HomeTest.login();
		EBookPage page = open(EBookPage.class, new Intent().putExtra("menucode", "C0006"));
		GridView grid = (GridView) page.findViewById(R.id.ebook_gridview);
		// The first page holds 12 books, so 12 is the count to wait for before any drag.
		waitFor(() -> grid.getCount() == 12);
		View scroll = page.findViewById(R.id.ebook_Scroll), more = page.findViewById(R.id.ebook_relative_more);
		HomeTest.drag(scroll, 200, 500, 200, -2000);
		// Page 2 adds two books, so the count goes from 12 to 14. The "more" footer stays visible
		// because no empty page has come back yet.
		waitFor(() -> grid.getCount() == 14);
		assertEquals(View.VISIBLE, more.getVisibility());
		HomeTest.drag(scroll, 200, 500, 200, -2000); // page 3 is empty
		// Only an empty page hides the footer. The count must stay at 14 afterwards.
		waitFor(() -> more.getVisibility() == View.GONE);
		assertEquals(14, grid.getCount());

		ImageView cover = (ImageView) grid.getChildAt(0).findViewById(R.id.grid_item_ico);
		waitFor(() -> cover.getDrawable() != null);
		cover.performClick();
		// The cover tap starts the detail activity, and follow opens the intent the grid page
		// started.
		QueryDetails_Page book = (QueryDetails_Page) follow(page);
		assertEquals("名称: 电子书1", text(book, R.id.curriculum_name_text));
		assertEquals("作者: 作者1", text(book, R.id.teacher_name_text));
		assertEquals("\t\t作者1的简介。", text(book, R.id.author_text));
		assertEquals("下载", text(book, R.id.btn_download));
		waitFor(() -> ((ImageView) book.findViewById(R.id.query_detaile_img)).getDrawable() != null);
		Screens.save(book, "detail-book");
	}

	@Test
	public void aFailedPageEndsTheFooterAndIsAskedForAgain() {
		HomeTest.login();
		EBookPage page = open(EBookPage.class, new Intent().putExtra("menucode", "C0006"));
		GridView grid = (GridView) page.findViewById(R.id.ebook_gridview);
		waitFor(() -> grid.getCount() == 12);
		View scroll = page.findViewById(R.id.ebook_Scroll), loading = page.findViewById(R.id.ebook_Linear_more);
		// Nothing listens on port 1 of the loopback address, so the next page request fails with
		// the network toast.
		com.miterex.com.util.SharedPerUtils.getInstanse(page).setData("ip", "http://127.0.0.1:1/");
		HomeTest.drag(scroll, 200, 500, 200, -2000);
		waitForToast("网络连接异常,请稍候再试");
		// The loading row must be hidden again after the failure, or the page would look busy
		// forever.
		assertEquals(View.GONE, loading.getVisibility());
		pointAppAtService();
		HomeTest.drag(scroll, 200, 500, 200, -2000);
		// The failed page is requested again. A count of 14 shows the retry fetched page 2, so the
		// failure did not advance the page number.
		waitFor(() -> grid.getCount() == 14); // page 2, not the empty page 3
	}
}
