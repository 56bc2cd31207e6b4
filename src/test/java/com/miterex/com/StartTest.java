/*
 * Checks the first launch without AppTest: the launcher intent must open the splash, which starts
 * the login screen after a real-time wait and finishes itself. NATIVE graphics mode lets the
 * screenshots render real pixels. The second test recreates the splash while it waits and expects
 * exactly one login start in total.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** The start: the manifest's launcher activity, the splash, opens the login screen after its 3 s. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
	@Test
	public void launcherSplashOpensLogin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// Taken from the manifest rather than naming the class, so a changed launcher fails the
		// instanceof check below.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity splash = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();
		assertTrue(splash instanceof WelcomPage);
		Screens.save(splash, "start-1-splash");

		// The wait is real time, 500 ms beyond the splash's 3 s; idling the main looper then runs
		// whatever the splash posted meanwhile.
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(LoginPage.class.getName(), next.getComponent().getClassName());
		assertTrue(splash.isFinishing());

		LoginPage login = Robolectric.buildActivity(LoginPage.class, next).setup().get();
		assertEquals(View.VISIBLE, login.findViewById(R.id.login_btn_ture).getVisibility());
		Screens.save(login, "start-2-login");
	}

	@Test
	public void turnedSplashOpensLoginOnce() throws Exception {
		// turned while it waits: the new splash waits its 3 s, the old one opens nothing
		ActivityController<WelcomPage> splash = Robolectric.buildActivity(WelcomPage.class).create().start();
		splash.recreate();
		Thread.sleep(3500);
		shadowOf(Looper.getMainLooper()).idle();
		Application app = RuntimeEnvironment.getApplication();
		// Read from the application's shadow because both the old and the recreated splash could
		// start activities; the second read returning null shows that only one login start
		// happened.
		assertEquals(LoginPage.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
