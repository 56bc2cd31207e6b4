/*
 * Robolectric test of the local files list. It downloads four files through DownloadHome while
 * external storage is reported as mounted, then opens LocaldownData over the recorded downloads.
 * tap clicks a row and returns the intent that row started. The test checks that each row opens
 * the right viewer for its file type. It also checks that the delete button removes the row and
 * the file, while the download table still knows the address and lists three finished files.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;
import android.widget.TextView;

import com.artifex.mupdfdemo.MuPDFActivity;
import com.miterex.com.db.downDataDao;
import com.miterex.com.download.DownloadHome;
import com.miterex.com.download.LocaldownData;
import com.miterex.com.download.epubReaderActivity;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/** LocaldownData + FinishAdapter: the files DownloadHome recorded. */
public class LocalFilesTest extends AppTest {

	static Intent tap(LocaldownData page, int i) {
		shadowOf((ListView) page.findViewById(R.id.listview)).performItemClick(i);
		return shadowOf(page).getNextStartedActivity();
	}

	@Test
	public void recordedFilesOpenByTypeAndDeleteRemovesRecordAndFile() throws Exception {
		// The downloads are saved to external storage, which must be reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		String[] files = { "books/b13.pdf", "books/b1.epub", "info/i2.mp4", "app/miterex.apk" };
		for (String f : files) {
			DownloadHome home = open(DownloadHome.class, new Intent().putExtra("fileurl", service.address() + "files/" + f));
			home.findViewById(R.id.down_button).performClick();
			// Each DownloadHome page finishes itself when its download is done. Waiting for that
			// keeps the downloads one at a time and in order, which fixes the row order used
			// below.
			waitFor(home::isFinishing);
		}
		LocaldownData page = open(LocaldownData.class, new Intent());
		ListView list = page.findViewById(R.id.listview);
		// All four rows are laid out at once, so the child count equals the number of recorded
		// files.
		assertEquals(4, list.getChildCount());
		assertEquals("b13.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.local_filename)).getText().toString());
		// The size is shown in bytes with a unit: b13.pdf is 583 bytes, shown as "583 B".
		assertEquals("583 B", ((TextView) list.getChildAt(0).findViewById(R.id.fileSize)).getText().toString());
		Screens.save(page, "local-files");

		Intent pdf = tap(page, 0);
		// PDFs open in MuPDFActivity with the saved path as the intent's data.
		assertEquals(MuPDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals(DownloadQueueTest.saved("b13.pdf").getPath(), pdf.getData().getPath());
		Intent epub = tap(page, 1);
		assertEquals(epubReaderActivity.class.getName(), epub.getComponent().getClassName());
		// EPUBs go to the reader through the "fileurl" extra, and MP4s go to VideoPlayPage through
		// "video_path".
		assertEquals(DownloadQueueTest.saved("b1.epub").getPath(), epub.getStringExtra("fileurl"));
		Intent video = tap(page, 2);
		assertEquals(VideoPlayPage.class.getName(), video.getComponent().getClassName());
		assertEquals(DownloadQueueTest.saved("i2.mp4").getPath(), video.getStringExtra("video_path"));
		Intent other = tap(page, 3);
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		// Any other type goes to the system viewer. The .apk is sent with the Android package MIME
		// type.
		assertEquals("application/vnd.android.package-archive", other.getType());

		File epubFile = DownloadQueueTest.saved("b1.epub");
		assertTrue(epubFile.exists());
		list.getChildAt(1).findViewById(R.id.local_delete).performClick();
		// Runs the work posted by the delete click before the row count and the file are checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(3, list.getChildCount());
		assertFalse(epubFile.exists());
		// After the delete the address is still known to the table, but only three finished files
		// are listed.
		assertTrue(new downDataDao(RuntimeEnvironment.getApplication()).isHasFile(service.address() + "files/books/b1.epub"));
		assertEquals(3, new downDataDao(RuntimeEnvironment.getApplication()).fulfillFile().size());
	}
}
