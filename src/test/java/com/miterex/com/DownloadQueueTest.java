/*
 * Exercises the multi-file download queue. A detail page's download button adds a record and opens
 * MulitiDownLoadActivity, whose rows show state, progress and size. Feed is a loopback server that
 * can hold each ranged transfer at half, cut it off, or ignore Range; it uses this to freeze
 * transfers at 50%, count how many run at once, break a transfer and resume it. The item helper
 * logs in and fetches a real list item, and queue reuses that item with other file paths. Finished
 * files are then opened by type from both the list and the detail page.
 */
package com.miterex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.miterex.com.adapter.MultiDownLoadAdapter.Holder;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.download.epubReaderActivity;
import com.miterex.com.http.DataGeterImpl;
import com.miterex.com.http.GetDataBackcall;
import com.miterex.com.model.AppConstant;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The download queue: 下载 on QueryDetails_Page, MulitiDownLoadActivity's rows, DownloadManager / DownloadTask. */
public class DownloadQueueTest extends AppTest {

	/** Logs in (which also makes the download folder) and returns the list item whose file ends with file. */
	static HomeSub_CourseList_Data item(String code, String file) {
		// Logging in creates the download folder and sets MainPage.loginData and userToken, which
		// the request below sends.
		Activity login = LoginTest.typeLogin("demo@miterex.com", "123456");
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		follow(login);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("MenuCode", code);
		map.put("PageSize", 20);
		map.put("PageNo", 1);
		map.put("UserID", MainPage.loginData.getId());
		map.put("UserToKen", MainPage.userToken);
		AtomicReference<List<HomeSub_CourseList_Data>> got = new AtomicReference<>();
		// The query runs on a thread of its own while waitFor keeps the main looper turning;
		// backcall receives an Object[] whose first element is the list of items.
		new Thread(() -> new DataGeterImpl().HomeSubLoadWebData("QueryListByPaging", map, login, new GetDataBackcall() {
			@SuppressWarnings("unchecked")
			public void backcall(Object o) {
				got.set((List<HomeSub_CourseList_Data>) ((Object[]) o)[0]);
			}

			public void errorBackcall(Object o) {
			}
		}, code)).start();
		waitFor(() -> got.get() != null);
		// The first item whose file path ends with the given name is returned; if none matches,
		// the test fails with that name.
		for (HomeSub_CourseList_Data d : got.get()) {
			if (d.getFile_path().endsWith(file)) {
				return d;
			}
		}
		throw new AssertionError(file);
	}

	/** A second loopback file server: each ranged transfer sends half, then waits for go, or is cut off; whole: it ignores Range. */
	static class Feed {
		/**
		 * The body is filled from a Random seeded with its size, so any two Feeds of the same size
		 * serve identical bytes.
		 */
		final byte[] body;
		final ServerSocket socket;
		/**
		 * Only Range values that are honoured are recorded, in the order requests arrive; in whole
		 * mode nothing is added.
		 */
		final List<String> ranges = new CopyOnWriteArrayList<String>();
		/**
		 * active counts connections being served, most keeps the peak of active, and cuts is how
		 * many more ranged transfers are to be cut off at half.
		 */
		final AtomicInteger active = new AtomicInteger(), most = new AtomicInteger(), cuts = new AtomicInteger();
		/**
		 * Until go opens, every ranged transfer that is not cut stays parked after its first half.
		 */
		final CountDownLatch go = new CountDownLatch(1);
		volatile boolean whole;

		Feed(int size) throws Exception {
			body = new byte[size];
			new Random(size).nextBytes(body);
			// Port 0 with a backlog of 50 on the loopback address, so url() reports whatever port
			// the system chose.
			socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread t = new Thread(() -> {
				try {
					while (true) {
						Socket s = socket.accept();
						// Each connection gets its own thread so that several held transfers can
						// be open at the same time.
						new Thread(() -> serve(s)).start();
					}
				} catch (Exception e) {
				}
			});
			t.setDaemon(true);
			t.start();
		}

		String url(String name) {
			return "http://127.0.0.1:" + socket.getLocalPort() + "/" + name;
		}

		private void serve(Socket s) {
			most.accumulateAndGet(active.incrementAndGet(), Math::max);
			try (Socket c = s) {
				BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.ISO_8859_1));
				String range = null;
				// Request headers are read until the blank line; the request body, if any, is
				// ignored.
				for (String l; (l = in.readLine()) != null && !l.isEmpty();) {
					if (l.toLowerCase().startsWith("range:")) {
						range = l.substring(6).trim();
					}
				}
				int from = 0, to = body.length - 1;
				if (range != null && !whole) {
					ranges.add(range);
					// An empty end, as in "bytes=32768-", means up to the last byte; for example
					// "bytes=20000-39999" gives from 20000 and n 20000.
					Matcher m = Pattern.compile("bytes=(\\d+)-(\\d*)").matcher(range);
					m.matches();
					from = Integer.parseInt(m.group(1));
					to = m.group(2).isEmpty() ? to : Integer.parseInt(m.group(2));
				}
				// half depends only on whether a Range was sent, so whole mode also stops
				// mid-body; for the 20000-byte range above, half is 10000.
				int n = to - from + 1, half = range == null ? n : n / 2;
				OutputStream out = c.getOutputStream();
				// With no Range, or in whole mode, the reply is 200 with the full length;
				// otherwise it is 206 with a Content-Range covering exactly from..to.
				out.write(((range == null || whole ? "HTTP/1.1 200 OK" : "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + from
						+ "-" + to + "/" + body.length) + "\r\nContent-Length: " + n + "\r\nConnection: close\r\n\r\n")
						.getBytes(StandardCharsets.ISO_8859_1));
				out.write(body, from, half);
				out.flush();
				// While cuts is still positive the connection closes after the first half;
				// otherwise the thread waits for go and then sends the rest.
				if (half < n && cuts.getAndDecrement() <= 0) {
					go.await();
					out.write(body, from + half, n - half);
				}
			} catch (Exception e) {
			} finally {
				// Decremented in finally so that cut and failed connections also leave the active
				// count.
				active.decrementAndGet();
			}
		}
	}

	/** QueryDetails_Page as HomeSubPage_Adapter / EBook_Grid_Adapter open it. */
	static ActivityController<QueryDetails_Page> details(String code, HomeSub_CourseList_Data d) {
		return Robolectric.buildActivity(QueryDetails_Page.class,
				new Intent().putExtra("courseList_Data", d).putExtra("menucode", code)).setup();
	}

	static Holder row(Activity list, int i) {
		ListView lv = list.findViewById(R.id.listview);
		// Each list row carries its MultiDownLoadAdapter.Holder as its tag.
		return (Holder) lv.getChildAt(i).getTag();
	}

	static String rowText(Activity list, int i) {
		// Progress reaches the rows through posts to the main looper, so the looper is idled
		// before the text is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return row(list, i).tv_description.getText().toString();
	}

	static File saved(String name) {
		return new File(AppConstant.NetworkConstant.savePath, name);
	}

	@Test
	public void downloadFromDetailsFinishesAndDetailsSaysRead() throws Exception {
		// An e-book from the C0006 list, downloaded from the stub service.
		ActivityController<QueryDetails_Page> ctl = details("C0006", item("C0006", "b1.epub"));
		QueryDetails_Page page = ctl.get();
		Button btn = page.findViewById(R.id.btn_download);
		assertEquals("下载", btn.getText().toString());
		btn.performClick();
		Activity list = follow(page);
		assertTrue(list instanceof MulitiDownLoadActivity);
		waitFor(() -> rowText(list, 0).startsWith("下载完成"));
		assertEquals("b1.epub", row(list, 0).tv_name.getText().toString());
		// The stub file is small enough that its size shows as 0.0M.
		assertEquals("下载完成0.0M", rowText(list, 0));
		Screens.save(list, "download-list");
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/files/books/b1.epub").toPath()),
				Files.readAllBytes(saved("b1.epub").toPath()));
		// Pausing and resuming makes the detail page read the finished record again and switch its
		// button to read.
		ctl.pause().resume();
		assertEquals("阅读", btn.getText().toString());
		Screens.save(page, "download-details-read");
		btn.performClick();
		Intent read = shadowOf(page).getNextStartedActivity();
		assertEquals(epubReaderActivity.class.getName(), read.getComponent().getClassName());
		assertEquals(saved("b1.epub").getPath(), read.getStringExtra("fileurl"));
	}

	/** Clicks 下载 on a detail page for each of the addresses in turn and opens the list from the last. */
	static Activity queue(String code, HomeSub_CourseList_Data d, String... paths) {
		// The same item object is mutated for each path and a new detail page is opened for it;
		// only the last page's started intent is followed.
		QueryDetails_Page page = null;
		for (String path : paths) {
			d.setFile_path(path);
			page = details(code, d).get();
			page.findViewById(R.id.btn_download).performClick();
		}
		return follow(page);
	}

	static MultiDownLoadDataDao dao() {
		return new MultiDownLoadDataDao(RuntimeEnvironment.getApplication());
	}

	@Test
	public void atMostThreeRunProgressIsSavedAndDeleteStopsTheTask() throws Exception {
		// Four 64 KiB files are queued; each running transfer stops at half, so three rows sit at
		// 50% while the fourth waits.
		Feed feed = new Feed(64 * 1024);
		Activity list = queue("C0003", item("C0003", "i1.pdf"), feed.url("f1.pdf"), feed.url("f2.pdf"), feed.url("f3.pdf"),
				feed.url("f4.pdf"));
		waitFor(() -> feed.active.get() == 3 && rowText(list, 0).equals("正在下载:50%") && rowText(list, 1).equals("正在下载:50%")
				&& rowText(list, 2).equals("正在下载:50%"));
		// Waiting a little longer gives a fourth transfer the chance to start if the limit of
		// three were not kept; most must still be 3.
		Thread.sleep(500);
		assertEquals(3, feed.most.get());
		assertEquals("等待下载中", rowText(list, 3));
		assertEquals(50, row(list, 0).progrs_dowload.getProgress());
		// The record stores the bytes written so far: half of 64 KiB, 32768.
		assertEquals(32 * 1024, dao().isHasFile("f1.pdf").getFileSize());
		Screens.save(list, "download-queue");
		row(list, 0).btn_delete.performClick();
		// Deleting removes both the record and the partial file at once, before the held transfer
		// is released.
		assertNull(dao().isHasFile("f1.pdf"));
		assertFalse(saved("f1.pdf").exists());
		feed.go.countDown();
		// After the delete the remaining three rows move up, so f4 finishes in row 2.
		waitFor(() -> rowText(list, 0).startsWith("下载完成") && rowText(list, 1).startsWith("下载完成") && rowText(list, 2).startsWith("下载完成"));
		assertEquals("f4.pdf", row(list, 2).tv_name.getText().toString());
		// 65536 bytes is 0.0625 MB, shown with two decimals as 0.06M.
		assertEquals("下载完成0.06M", rowText(list, 2));
		assertArrayEquals(feed.body, Files.readAllBytes(saved("f4.pdf").toPath()));
		assertEquals(3, feed.most.get());
		// Once every connection has closed, the deleted task must not have recreated its file or
		// its record.
		waitFor(() -> feed.active.get() == 0);
		assertFalse(saved("f1.pdf").exists());
		assertNull(dao().isHasFile("f1.pdf"));
	}

	@Test
	public void brokenTransferShowsErrorAndItsButtonResumesFromTheSavedByte() throws Exception {
		Feed feed = new Feed(64 * 1024);
		// One cut and an open latch mean only the first ranged transfer breaks; the relative
		// second path points at a file the stub service lacks, so both rows end in error.
		feed.cuts.set(1);
		feed.go.countDown();
		Activity list = queue("C0003", item("C0003", "i1.pdf"), feed.url("cut.pdf"), "/files/info/missing.pdf");
		waitFor(() -> rowText(list, 0).equals("下载出错") && rowText(list, 1).equals("下载出错"));
		Screens.save(list, "download-error");
		assertEquals(32 * 1024, dao().isHasFile("cut.pdf").getFileSize());
		Button resume = row(list, 0).btn_control;
		assertEquals(android.view.View.VISIBLE, resume.getVisibility());
		resume.performClick();
		waitFor(() -> rowText(list, 0).startsWith("下载完成"));
		// The resume asks the server to continue from the 32768 bytes already saved.
		assertEquals("bytes=32768-", feed.ranges.get(1));
		assertArrayEquals(feed.body, Files.readAllBytes(saved("cut.pdf").toPath()));
		// State 4 is the finished state, the same value DetailItemTest sets by hand.
		assertEquals(4, dao().isHasFile("cut.pdf").getState());
	}

	@Test
	public void rowTakingADeletedRowsPlaceShowsItsOwnWait() throws Exception {
		Feed feed = new Feed(64 * 1024);
		Activity list = queue("C0003", item("C0003", "i1.pdf"), feed.url("g1.pdf"), feed.url("g2.pdf"), feed.url("g3.pdf"),
				feed.url("g4.pdf"));
		// Row 2 is running at 50% and row 3 is still waiting when row 0 is deleted.
		waitFor(() -> rowText(list, 2).equals("正在下载:50%") && rowText(list, 3).equals("等待下载中"));
		row(list, 0).btn_delete.performClick();
		// The waiting g4 moves into row 2 and must show its own waiting text and zero progress,
		// not the 50% of the row that was there before.
		assertEquals("等待下载中", rowText(list, 2));
		assertEquals("g4.pdf", row(list, 2).tv_name.getText().toString());
		assertEquals(0, row(list, 2).progrs_dowload.getProgress());
		feed.go.countDown();
		waitFor(() -> feed.active.get() == 0 && rowText(list, 2).startsWith("下载完成"));
	}

	@Test
	public void resumeFromAServerIgnoringRangeKeepsTheFileWhole() throws Exception {
		Feed feed = new Feed(64 * 1024);
		// The server ignores Range and answers 200 with the whole body, while still cutting the
		// first transfer at half; the resumed file must not end up with a second copy of its
		// start.
		feed.whole = true;
		feed.cuts.set(1);
		feed.go.countDown();
		Activity list = queue("C0003", item("C0003", "i1.pdf"), feed.url("whole.pdf"));
		waitFor(() -> rowText(list, 0).equals("下载出错"));
		row(list, 0).btn_control.performClick();
		waitFor(() -> rowText(list, 0).startsWith("下载完成"));
		// A size of 0.06M shows the file stayed 64 KiB instead of growing past it.
		assertEquals("下载完成0.06M", rowText(list, 0));
		assertArrayEquals(feed.body, Files.readAllBytes(saved("whole.pdf").toPath()));
	}

	static Intent click(Activity list, int i) {
		((ListView) list.findViewById(R.id.listview)).getChildAt(i).performClick();
		// Row clicks start activities through the main looper, so it is idled before the started
		// intent is read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return shadowOf(list).getNextStartedActivity();
	}

	@Test
	public void finishedFilesOpenByTypeFromListAndDetails() throws Exception {
		HomeSub_CourseList_Data d = item("C0003", "i2.mp4");
		// Five relative paths on the stub service, one for each type the list opens: pdf, epub,
		// mp3, apk and mp4.
		Activity list = queue("C0003", d, "/files/books/b13.pdf", "/files/books/b1.epub", "/files/music/s1.mp3",
				"/files/app/miterex.apk", "/files/info/i2.mp4");
		waitFor(() -> {
			for (int i = 0; i < 5; i++) {
				if (!rowText(list, i).startsWith("下载完成")) {
					return false;
				}
			}
			return true;
		});
		Intent pdf = click(list, 0);
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(saved("b13.pdf").getPath(), pdf.getData().getPath());
		assertEquals(saved("b1.epub").getPath(), click(list, 1).getStringExtra("fileurl"));
		Intent mp3 = click(list, 2);
		assertEquals(MusicDetailActivity.class.getName(), mp3.getComponent().getClassName());
		assertEquals("s1.mp3", mp3.getStringExtra("name"));
		// Opened from the download list, the music page gets no isFromGrid extra, unlike a start
		// from the amusement grid.
		assertFalse(mp3.hasExtra("isFromGrid"));
		Intent apk = click(list, 3);
		assertEquals(Intent.ACTION_VIEW, apk.getAction());
		// An apk is handed to the system installer as a view intent on the saved file.
		assertEquals("application/vnd.android.package-archive", apk.getType());
		assertEquals(saved("miterex.apk").getPath(), apk.getData().getPath());
		assertEquals(saved("i2.mp4").getPath(), click(list, 4).getStringExtra("video_path"));
		// the detail pages open the same files
		QueryDetails_Page video = details("C0003", d).get();
		// The detail page for the downloaded video skips the queue and plays the local file
		// directly.
		video.findViewById(R.id.btn_download).performClick();
		Intent play = shadowOf(video).getNextStartedActivity();
		assertEquals(VideoPlayPage.class.getName(), play.getComponent().getClassName());
		assertEquals(saved("i2.mp4").getPath(), play.getStringExtra("video_path"));
		d.setFile_path("/files/books/b13.pdf");
		QueryDetails_Page book = details("C0003", d).get();
		book.findViewById(R.id.btn_download).performClick();
		Activity viewer = follow(book);
		Screens.save(viewer, "download-pdf");
		// The viewer shows the file name as the first child of its content view.
		assertEquals("b13.pdf", ((android.widget.TextView) ((android.view.ViewGroup) viewer.findViewById(android.R.id.content))
				.getChildAt(0)).getText().toString());
	}
}
