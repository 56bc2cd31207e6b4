/*
 * Robolectric tests of the EPUB reader activity, which gets a book path in the "fileurl" extra and
 * lists the book's html files. The book is unpacked into a folder named after the book, next to
 * it. read opens a book and waits for the list adapter, shown reads the URL last loaded into the
 * WebView, name renders a list row, and back sends a full back-key press. The tests check
 * unpacking, the switch between page and list on back, that one back step moves one entry in the
 * WebView history, that a zip entry escaping the folder is skipped, and that a file that is not a
 * zip gives an empty list.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.miterex.com.download.epubReaderActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;

/** epubReaderActivity: unpacks the book beside it and lists its html files. */
public class EpubReaderTest extends AppTest {

	static epubReaderActivity read(File book) {
		epubReaderActivity page = open(epubReaderActivity.class, new Intent().putExtra("fileurl", book.getPath()));
		ListView list = page.findViewById(R.id.epub_list);
		// Callers read the list and the WebView only after this wait, so the adapter being set is
		// the sign that the book has been handled.
		waitFor(() -> list.getAdapter() != null);
		return page;
	}

	static String shown(epubReaderActivity page) {
		// Robolectric's WebView shadow records loads instead of rendering, so the last loaded URL
		// is how the tests see which page is shown.
		return shadowOf((WebView) page.findViewById(R.id.epub_webview)).getLastLoadedUrl();
	}

	static String name(ListView list, int i) {
		// Renders row i through the adapter with no recycled view and reads its text. This assumes
		// each row is a TextView.
		return ((TextView) list.getAdapter().getView(i, null, list)).getText().toString();
	}

	static void back(epubReaderActivity page) {
		// Both the down and the up event are sent, so handlers that act on either half of the
		// press see a whole press.
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		page.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void bookIsUnpackedListedAndRead() throws Exception {
		File dir = Files.createTempDirectory("epub").toFile();
		File book = new File(dir, "b1.epub");
		Files.copy(new File("stubs/data/files/books/b1.epub").toPath(), book.toPath());
		epubReaderActivity page = read(book);
		// b1.epub unpacks into dir/b1, and its html files sit under OEBPS in that folder.
		File unpacked = new File(dir, "b1/OEBPS");
		assertTrue(new File(unpacked, "chapter2.html").isFile());
		ListView list = page.findViewById(R.id.epub_list);
		assertEquals(2, list.getAdapter().getCount());
		WebView web = page.findViewById(R.id.epub_webview);
		assertEquals("file://" + new File(unpacked, name(list, 0)).getPath(), shown(page));
		assertEquals(View.VISIBLE, web.getVisibility());
		Screens.save(page, "epub-page");
		back(page);
		// Back from a shown page hides the WebView and shows the list again, and it must not
		// finish the activity.
		assertEquals(View.GONE, web.getVisibility());
		assertEquals(View.VISIBLE, list.getVisibility());
		assertFalse(page.isFinishing());
		Screens.save(page, "epub-list");
		// Tapping row 1 loads that file and swaps the views back: the WebView is visible and the
		// list is gone.
		shadowOf(list).performItemClick(1);
		assertEquals("file://" + new File(unpacked, name(list, 1)).getPath(), shown(page));
		assertEquals(View.VISIBLE, web.getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void oneBackPressStepsBackOnePage() throws Exception {
		File dir = Files.createTempDirectory("epub").toFile();
		File book = new File(dir, "b1.epub");
		Files.copy(new File("stubs/data/files/books/b1.epub").toPath(), book.toPath());
		epubReaderActivity page = read(book);
		WebView web = page.findViewById(R.id.epub_webview);
		String first = shown(page);
		// the page shown, then two links the reader follows in it (Robolectric's WebView keeps no history itself)
		for (String url : new String[] { first, first + "#a", first + "#b" }) {
			shadowOf(web).pushEntryToHistory(url);
		}
		back(page);
		// The history holds first, #a and #b, with #b current. One back press must land on #a, a
		// single step, rather than jumping to the list or leaving.
		assertEquals(first + "#a", web.getUrl());
	}

	@Test
	public void entryLeavingTheFolderIsSkippedAndNonZipGivesEmptyList() throws Exception {
		File dir = Files.createTempDirectory("epub").toFile();
		File book = new File(dir, "slip.epub");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(book))) {
			// Written as named, "../evil.html" would land in dir itself. The assertions expect
			// only text/a.html to be unpacked and listed.
			for (String name : new String[] { "../evil.html", "text/a.html" }) {
				zip.putNextEntry(new ZipEntry(name));
				zip.write("<p>x</p>".getBytes(StandardCharsets.UTF_8));
			}
		}
		epubReaderActivity page = read(book);
		assertFalse(new File(dir, "evil.html").exists());
		assertEquals(1, ((ListView) page.findViewById(R.id.epub_list)).getAdapter().getCount());
		// The folder is named from slip.epub without its extension, and the entry keeps its text/
		// subfolder.
		assertEquals("file://" + new File(dir, "slip/text/a.html").getPath(), shown(page));

		File text = new File(dir, "notes.epub");
		// A plain-text file with an .epub name. The reader must end with an adapter of zero rows,
		// not a crash or a missing adapter.
		Files.write(text.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));
		epubReaderActivity empty = read(text);
		assertEquals(0, ((ListView) empty.findViewById(R.id.epub_list)).getAdapter().getCount());
		Screens.save(empty, "epub-empty");
	}
}
