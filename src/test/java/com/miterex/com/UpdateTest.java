/*
 * Drives the update row of the settings page against a local MobileAppWebService and checks what
 * the user sees. For a newer version, serviceWithVersion starts a second service on a temp copy of
 * the catalogue with a raised varcode and points the app's ip setting at it, so the version call
 * and the apk download both go there. Each test that starts such a service must stop it. tapUpdate
 * clicks the row and returns the status text the app writes, which the tests then wait on.
 */
package com.miterex.com;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.miterex.com.util.FileUtil;
import com.miterex.com.util.SharedPerUtils;

import hep.webservice.MobileAppWebService;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Update check on the settings tab: GetVersionData, download of varurl, the package check. */
public class UpdateTest extends AppTest {
	/**
	 * The file the second service serves under files/app; its length and bytes are what the
	 * progress bar and the downloaded file are checked against.
	 */
	static final File APK = new File("stubs/data/files/app/miterex.apk");

	/**
	 * Returns the status view rather than its text, so a test can keep waiting on whatever the app
	 * writes there later.
	 */
	static TextView tapUpdate(InstallPage page) {
		page.findViewById(R.id.install_newversion_item_lay).performClick();
		return page.findViewById(R.id.install_update_text);
	}

	/** A second service on a copy of the data whose version is the given varcode. */
	static MobileAppWebService serviceWithVersion(int varcode) throws Exception {
		// A fresh temp folder per call, so the edited catalogue and the copied apk never touch
		// stubs/data.
		Path dir = Files.createTempDirectory("data");
		JsonObject cat = JsonParser.parseString(Files.readString(new File("stubs/data/catalogue.json").toPath())).getAsJsonObject();
		// Only varcode changes; the rest of the catalogue, users and lists included, stays as in
		// stubs/data.
		cat.getAsJsonObject("version").addProperty("varcode", varcode);
		Files.writeString(dir.resolve("catalogue.json"), cat.toString(), StandardCharsets.UTF_8);
		Files.createDirectories(dir.resolve("files/app"));
		Files.copy(APK.toPath(), dir.resolve("files/app/miterex.apk"));
		// Port 0 picks a free port, and the constructor finds catalogue.json directly in dir.
		MobileAppWebService s = MobileAppWebService.start(0, dir.toFile());
		// From here on the app's calls go to this service instead of the address it had, so a
		// stopped service is still the one the app tries.
		SharedPerUtils.getInstanse(RuntimeEnvironment.getApplication()).setData("ip", s.address());
		return s;
	}

	@Test
	public void sameVersionIsTheLatest() {
		InstallPage page = SettingsTest.settings();
		tapUpdate(page);
		// With the unchanged data the version reply gives no update, so only a toast appears and
		// the progress bar stays hidden.
		waitForToast("当前是最新版本");
		assertEquals(View.GONE, page.findViewById(R.id.install_progress).getVisibility());
	}

	@Test
	public void newerVersionIsDownloadedAndAForeignPackageRejected() throws Exception {
		MobileAppWebService newer = serviceWithVersion(2);
		try {
			InstallPage page = SettingsTest.settings();
			TextView state = tapUpdate(page);
			waitFor(() -> "请安装".equals(state.getText().toString()));
			ProgressBar bar = page.findViewById(R.id.install_progress);
			assertEquals(View.VISIBLE, bar.getVisibility());
			// Max and progress both equal the file length: the bar counts bytes, and a finished
			// download leaves it full.
			assertEquals(APK.length(), bar.getMax());
			assertEquals(APK.length(), bar.getProgress());
			assertEquals("miterex.apk", FileUtil.updateFile.getName());
			assertArrayEquals(Files.readAllBytes(APK.toPath()), Files.readAllBytes(FileUtil.updateFile.toPath()));
			Screens.save(page, "update-downloaded");

			// the next tap checks the package: not this app's, so it is deleted and not installed
			tapUpdate(page);
			assertEquals("安装包校验失败，请重新下载", ShadowToast.getTextOfLatestToast());
			assertFalse(FileUtil.updateFile.exists());
			assertNull(shadowOf(page).getNextStartedActivity());

			// and the tap after that asks for the version again and downloads anew
			state.setText("");
			tapUpdate(page);
			waitFor(() -> "请安装".equals(state.getText().toString()));
			// The check deleted the file, so its reappearance proves a second download.
			waitFor(FileUtil.updateFile::exists);
		} finally {
			// In finally, so the port and thread pool are freed even when an assertion fails.
			newer.stop();
		}
	}

	@Test
	public void unreachableServiceShowsTheReason() throws Exception {
		MobileAppWebService gone = serviceWithVersion(2);
		// Stopped before the tap but still named in the ip setting, so the version call cannot
		// connect.
		gone.stop();
		tapUpdate(SettingsTest.settings());
		waitForToast("网络连接异常,请稍候再试");
	}
}
