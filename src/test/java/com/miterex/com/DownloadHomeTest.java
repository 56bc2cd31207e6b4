/*
 * Tests DownloadHome, the one-file download page opened with a "fileurl" extra. Feed, a loopback
 * server from DownloadQueueTest that sends half of each ranged body and then waits, lets the tests
 * freeze a three-thread download at 50%. Separate tests cover a missing file, a file already
 * recorded, cancelling, and the getdata path that reports sizes in megabytes. Each success is
 * checked against the saved bytes and the downDataDao record.
 */
package com.miterex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.com.DownloadQueueTest.Feed;
import com.miterex.com.db.downDataDao;
import com.miterex.com.download.DownloadHome;
import com.miterex.com.download.LocaldownData;

import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** DownloadHome: the single download a scanned "fileurl" opens. */
public class DownloadHomeTest extends AppTest {

	@Before
	public void mountStorage() {
		// External storage is reported as mounted before every test, so saving to the download
		// folder is possible.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static DownloadHome home(String url) {
		return open(DownloadHome.class, new Intent().putExtra("fileurl", url));
	}

	static String percent(DownloadHome page) {
		return ((TextView) page.findViewById(R.id.percent_text)).getText().toString();
	}

	static boolean recorded(String url) {
		// isHasFile answers true when the URL has no record, so the negation means "recorded".
		return !new downDataDao(RuntimeEnvironment.getApplication()).isHasFile(url);
	}

	/** The only file the LocaldownData page that DownloadHome opened lists. */
	static String listed(Activity page) {
		// follow() returns a plain Activity, so it is cast to LocaldownData to reach its list.
		ListView list = ((LocaldownData) page).findViewById(R.id.listview);
		assertEquals(1, list.getChildCount());
		return text(list.getChildAt(0), R.id.local_filename);
	}

	@Test
	public void downloadRunsOverThreeThreadsWithPercentRecordsAndCloses() throws Exception {
		// 60000 bytes split over three threads gives three ranges of 20000; each range sends 10000
		// bytes and then waits, so the page stops at 50%.
		Feed feed = new Feed(60000);
		DownloadHome page = home(feed.url("notes.pdf"));
		assertEquals("文件名称：notes.pdf", ((TextView) page.findViewById(R.id.filename)).getText().toString());
		assertEquals("下载路径：" + feed.url("notes.pdf"), ((TextView) page.findViewById(R.id.fileurl)).getText().toString());
		Screens.save(page, "downloadhome");
		page.findViewById(R.id.down_button).performClick();
		waitFor(() -> percent(page).equals("50%"));
		assertEquals(View.GONE, page.findViewById(R.id.down_button).getVisibility());
		assertEquals(View.VISIBLE, page.findViewById(R.id.downladHomePro).getVisibility());
		Screens.save(page, "downloadhome-progress");
		// Opening the latch lets every thread send its second half, and the page finishes once all
		// of them are done.
		feed.go.countDown();
		waitFor(page::isFinishing);
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
		assertEquals("100%", percent(page));
		assertEquals(Arrays.asList("bytes=0-19999", "bytes=20000-39999", "bytes=40000-59999"),
				feed.ranges.stream().sorted().toList());
		assertArrayEquals(feed.body, Files.readAllBytes(DownloadQueueTest.saved("notes.pdf").toPath()));
		assertTrue(recorded(feed.url("notes.pdf")));
	}

	@Test
	public void recordedCancelledAndFailedDownloads() throws Exception {
		String missing = service.address() + "files/books/none.pdf";
		DownloadHome page = home(missing);
		page.findViewById(R.id.down_button).performClick();
		// A file the stub service does not have produces the failure toast; the page stays open
		// and writes no record.
		waitFor(() -> "下载失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(page.isFinishing());
		assertFalse(recorded(missing));

		String url = service.address() + "files/books/b13.pdf";
		DownloadHome first = home(url);
		first.findViewById(R.id.down_button).performClick();
		waitFor(first::isFinishing);
		assertEquals("b13.pdf", listed(follow(first)));
		// With a record already present, a second download only shows the toast, closes, and opens
		// the list of local files.
		DownloadHome again = home(url);
		again.findViewById(R.id.down_button).performClick();
		assertEquals("该资源已经下载...", ShadowToast.getTextOfLatestToast());
		assertTrue(again.isFinishing());
		assertEquals("b13.pdf", listed(follow(again)));

		DownloadHome cancel = home(url);
		// The close button cancels before anything is fetched and finishes the page.
		cancel.findViewById(R.id.close_button).performClick();
		assertEquals("下载已取消", ShadowToast.getTextOfLatestToast());
		assertTrue(cancel.isFinishing());
	}

	@Test
	public void getdataDownloadsThroughHepHttpWithMegabytes() throws Exception {
		DownloadHome failed = home(service.address() + "files/none.bin");
		failed.getdata(service.address() + "files/none.bin", "none.bin");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		// The toast joins the HTTP status code and reason phrase with no space between them.
		assertEquals("404Not Found", ShadowToast.getTextOfLatestToast());

		// The latch is never opened here, so the transfer can finish only if getdata sends no
		// Range header; Feed then writes the whole body at once.
		Feed feed = new Feed(2500000);
		DownloadHome page = home(feed.url("big.bin"));
		page.getdata(feed.url("big.bin"), "big.bin");
		assertEquals(View.GONE, page.findViewById(R.id.down_button).getVisibility());
		waitFor(page::isFinishing);
		assertEquals("下载完成", ShadowToast.getTextOfLatestToast());
		// 2500000 bytes is about 2.38 MiB, shown in whole megabytes as "2M".
		assertEquals("2M / 2M", percent(page));
		assertArrayEquals(feed.body, Files.readAllBytes(DownloadQueueTest.saved("big.bin").toPath()));
		assertTrue(recorded(feed.url("big.bin")));
	}
}
