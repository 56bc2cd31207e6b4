/*
 * Base class for every Robolectric test here. Once per class it starts the stub web service;
 * before each test it points the app's "ip" preference at that service; after each test it waits
 * for the image loader's pool to drain. Its static helpers keep the main looper turning while
 * background work finishes, open and follow activities, build TabHost tabs and read TextViews.
 * Tests call waitFor after any action whose result arrives from another thread.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.miterex.com.util.SharedPerUtils;

import hep.webservice.MobileAppWebService;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Test helper: runs the web service replacement on a free loopback port and points the app's own
 * server setting (the "ip" preference) at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	/**
	 * Shared by all tests of a class and replaced for each class by startService.
	 */
	protected static MobileAppWebService service;

	@BeforeClass
	public static void startService() throws Exception {
		// Port 0 lets the system choose a free port, and the service serves files from the local
		// "stubs" folder; address() later reports the chosen base URL.
		service = MobileAppWebService.start(0, new File("stubs"));
	}

	@AfterClass
	public static void stopService() {
		service.stop();
	}

	/**
	 * Also decodes one file on the test thread: Robolectric's native runtime fills its JNI class cache
	 * (JniConstants) on first use with no guard against a second thread, so ImageDownloader's threads
	 * decoding cached files at once as its first users abort the JVM (JniConstants: Class not found).
	 */
	@Before
	public void pointAppAtService() {
		SharedPerUtils.getInstanse(RuntimeEnvironment.getApplication()).setData("ip", service.address());
		BitmapFactory.decodeFile("stubs/data/files/img/a1.png");
	}

	/** An image load (ImageDownloader) still running would land in the next test: each test lets them land first. */
	@After
	public void letImagesLand() throws Exception {
		// POOL is private to ImageDownloader, so reflection is the only way the test can reach the
		// executor and see whether it is idle.
		java.lang.reflect.Field f = com.miterex.com.ccimg.ImageDownloader.class.getDeclaredField("POOL");
		f.setAccessible(true);
		java.util.concurrent.ThreadPoolExecutor pool = (java.util.concurrent.ThreadPoolExecutor) f.get(null);
		// The pool counts as idle only when no task is running and none is queued, since a queued
		// task would still start later.
		waitFor(() -> pool.getActiveCount() == 0 && pool.getQueue().isEmpty());
	}

	/** Runs the main looper until the condition holds (the app's calls run on their own threads). */
	public static void waitFor(BooleanSupplier condition) {
		// Every wait gives up after 15 seconds with an AssertionError, so a lost callback fails
		// the test instead of hanging it.
		long end = System.currentTimeMillis() + 15000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idleFor advances Robolectric's clock by 50 ms and runs the main-thread tasks that
			// fall due; the real 20 ms sleep gives the worker threads time to post their results.
			shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		// A final idle runs whatever the last background result posted, so the UI matches the
		// condition that just became true.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForToast(String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	public static <T extends Activity> T open(Class<T> page, Intent intent) {
		// setup() takes the activity through create, start, post-create, resume and visible.
		return Robolectric.buildActivity(page, intent).setup().get();
	}

	/** Opens the activity that the given one started last, as the system would. */
	public static Activity follow(Activity from) {
		// This consumes the last started intent, so each start can be followed only once; it fails
		// if the activity started nothing.
		Intent next = shadowOf(from).getNextStartedActivity();
		try {
			return open(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a tab's page from its spec's intent with MainPage as its parent, as the TabHost would (Robolectric's starts none). */
	public static <T extends Activity> T tab(MainPage main, String tag, Class<T> page) {
		Intent intent = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag)).getContentAsIntent();
		assertEquals(page.getName(), intent.getComponent().getClassName());
		ActivityController<T> c = Robolectric.buildActivity(page, intent);
		// The parent is set before setup() so the tab page already sees MainPage as its parent
		// during onCreate.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	public static void idle(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(ms));
	}

	public static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	public static String text(Activity page, int id) {
		// Searching from the decor view reaches every view in the window.
		return text(page.getWindow().getDecorView(), id);
	}
}
