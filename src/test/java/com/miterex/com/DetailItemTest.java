/*
 * Opens QueryDetails_Page from rows of the live (C0002) and information (C0003) lists, and
 * directly with a bare book. It checks each page's labelled header lines and what its single
 * button does. A live item plays in ZhiBoPage, an information item first queues a download and
 * reads the local file once it is recorded as finished, and a book with no file only shows a
 * toast.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.DownloadModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Item detail (QueryDetails_Page) opened from the live and information lists. */
@Config(qualifiers = "w480dp-h800dp")
public class DetailItemTest extends AppTest {

	/** Checks row i of the list for this code (its two lines and image), taps it and opens the detail. */
	static ActivityController<QueryDetails_Page> openRow(String code, int i, String title, String second) {
		HomePageSub list = HomeListTest.openList(code);
		ListView rows = HomeListTest.rows(list);
		// The wait requires at least i + 2 drawn rows so that row i is present and laid out.
		waitFor(() -> rows.getChildCount() > i + 1);
		View row = rows.getChildAt(i);
		assertEquals(title, text(row, R.id.homesub_listitem_course));
		assertEquals(second, text(row, R.id.homesub_listitem_teacher));
		waitFor(() -> ((ImageView) row.findViewById(R.id.homesub_listitem_img)).getDrawable() != null);
		row.findViewById(R.id.homesub_listitem_layout).performClick();
		// The detail page is built here from the list's started intent rather than through follow,
		// so the caller gets the controller and can pause and resume the page.
		return Robolectric.buildActivity(QueryDetails_Page.class, shadowOf(list).getNextStartedActivity()).setup();
	}

	@Test
	public void liveDetailPlaysTheLiveAddressInZhiBoPage() throws Exception {
		QueryDetails_Page page = openRow("C0002", 0, "语文直播课 1", "王老师").get();
		assertEquals("课程: 语文直播课 1", text(page, R.id.curriculum_name_text));
		assertEquals("讲师: 王老师", text(page, R.id.teacher_name_text));
		assertEquals("学校: 米特中学", text(page, R.id.school_name_text));
		assertEquals("\t\t第1场直播的介绍。", text(page, R.id.introduction_text));
		assertEquals("播放", text(page, R.id.btn_download));
		waitFor(() -> ((ImageView) page.findViewById(R.id.query_detaile_img_hei)).getDrawable() != null);
		Screens.save(page, "detail-live");
		page.findViewById(R.id.btn_download).performClick();
		ZhiBoPage live = (ZhiBoPage) follow(page);
		WebView web = (WebView) live.findViewById(R.id.webview);
		// The live page loads the service address joined with the item's relative live path.
		assertEquals(service.address() + "files/live/l1.html", shadowOf(web).getLastLoadedUrl());
		Screens.save(live, "live");
	}

	@Test
	public void informationDownloadsThenReadsTheFinishedFile() throws Exception {
		ActivityController<QueryDetails_Page> c = openRow("C0003", 1, "校园风采", "校园资讯");
		QueryDetails_Page page = c.get();
		assertEquals("名称: 校园风采", text(page, R.id.curriculum_name_text));
		assertEquals("讲师: 教务处", text(page, R.id.teacher_name_text));
		assertEquals("\t\t校园风采的详细说明。", text(page, R.id.introduction_text));
		assertEquals("下载", text(page, R.id.btn_download));
		page.findViewById(R.id.btn_download).performClick();
		assertEquals(MulitiDownLoadActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
		MultiDownLoadDataDao dao = new MultiDownLoadDataDao(page);
		// The download record is looked up by file name; tapping the button has already stored it
		// with the full network URL.
		DownloadModel record = dao.isHasFile("i2.mp4");
		assertEquals(service.address() + "files/info/i2.mp4", record.getNetUrl());

		record.setState(4); // as the download page leaves it when done
		dao.updateFile(record);
		// Resuming makes the page read the record's state again, and the finished state turns the
		// button into the read button.
		c.pause().resume(); // back from the download page
		assertEquals("阅读", text(page, R.id.btn_download));
		page.findViewById(R.id.btn_download).performClick();
		Intent play = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayPage.class.getName(), play.getComponent().getClassName());
		// Reading plays the file from the local save folder instead of the network address.
		assertEquals(AppConstant.NetworkConstant.savePath + "i2.mp4", play.getStringExtra("video_path"));
	}

	@Test
	public void aBookWithoutAFileOpensAndSaysSo() {
		HomeSub_CourseList_Data book = new HomeSub_CourseList_Data(); // as a scanned book's details may come
		book.setName("电子书1");
		QueryDetails_Page page = open(QueryDetails_Page.class, new Intent().putExtra("courseList_Data", book).putExtra("menucode", "C0006"));
		assertEquals("名称: 电子书1", text(page, R.id.curriculum_name_text));
		assertEquals("下载", text(page, R.id.btn_download));
		page.findViewById(R.id.btn_download).performClick();
		// With no file path set, the button only raises this toast.
		waitForToast("未能成功截取有效数据，请重试...");
	}
}
