/*
 * Drives the settings tab hosted in MainPage. Each settings call opens a fresh MainPage, so a
 * second call shows what the first page saved. The cache test fills the folders named in CACHES,
 * clears them three times, and counts the toasts each clear shows.
 */
package com.miterex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.miterex.com.util.MiteRexValues;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Settings, MainPage's third tab: Wi-Fi toggle, cache clearing, about, quit. */
public class SettingsTest extends AppTest {
	/**
	 * Folder names resolved through MiteRexValues.SDCARD_FILE; the cache test expects the clear to
	 * cover these three.
	 */
	static final String[] CACHES = { "ImageCache", "pic", "app_update" };

	static InstallPage settings() {
		return tab(open(MainPage.class, new Intent()), "InstallPage", InstallPage.class);
	}

	@Test
	public void wifiOnlyToggleIsSavedAndShownAgain() throws Exception {
		InstallPage page = settings();
		ToggleButton toggle = page.findViewById(R.id.install_togBtn);
		assertFalse(toggle.isChecked());
		toggle.performClick();
		Screens.save(page, "settings");
		// A new page built by settings reads the saved state, so checked here proves the click was
		// stored.
		assertTrue(((ToggleButton) settings().findViewById(R.id.install_togBtn)).isChecked());
		// The old page's toggle is clicked again, and the newest page must follow it.
		toggle.performClick();
		assertFalse(((ToggleButton) settings().findViewById(R.id.install_togBtn)).isChecked());
	}

	@Test
	public void clearingTheCacheEmptiesItsFolders() throws Exception {
		for (String dir : CACHES) {
			new File(MiteRexValues.SDCARD_FILE(dir)).mkdirs();
			assertTrue(new File(MiteRexValues.SDCARD_FILE(dir), "x.png").createNewFile());
		}
		InstallPage page = settings();
		page.findViewById(R.id.install_clear_item_lay).performClick();
		waitFor(() -> true);
		for (String dir : CACHES) {
			// After the first clear each folder still exists but is empty.
			assertArrayEquals(dir, new String[0], new File(MiteRexValues.SDCARD_FILE(dir)).list());
		}
		assertEquals(1, ShadowToast.shownToastCount());
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		// the emptied folders go on the next clear, and then each one is missing
		page.findViewById(R.id.install_clear_item_lay).performClick();
		waitFor(() -> true);
		for (String dir : CACHES) {
			assertFalse(dir, new File(MiteRexValues.SDCARD_FILE(dir)).exists());
		}
		ShadowToast.reset();
		page.findViewById(R.id.install_clear_item_lay).performClick();
		waitFor(() -> true);
		// Four toasts on the third clear: the three folders are all missing, and one message of
		// success follows.
		assertEquals(4, ShadowToast.shownToastCount());
		assertTrue(ShadowToast.showedToast("文件或文件夹不存在"));
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aboutUsShowsTheAppVersion() throws Exception {
		InstallPage page = settings();
		page.findViewById(R.id.install_forour_item_lay).performClick();
		Activity about = follow(page);
		assertTrue(about instanceof aboutus_activity);
		assertEquals("1.0", ((TextView) about.findViewById(R.id.versioncode)).getText().toString());
		Screens.save(about, "settings-about");
	}

	@Test
	public void quitClosesMainPage() {
		InstallPage page = settings();
		// The settings page runs inside MainPage, so getParent gives the activity that quitting
		// must finish.
		MainPage main = (MainPage) page.getParent();
		assertFalse(main.isFinishing());
		page.findViewById(R.id.install_quit_item_lay).performClick();
		assertTrue(main.isFinishing());
	}
}
