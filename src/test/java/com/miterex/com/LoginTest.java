/*
 * Robolectric tests of the login screen. typeLogin opens the page, fills the email and password
 * fields and taps the login button. login waits for the page to start MainPage and follows it, and
 * the other tests use it to get a logged-in user. The tests check the user kept in MainPage's
 * static fields, the email prefilled on the next visit, and the toast given for each kind of
 * refusal.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Login: the user's input goes to UserLogin on the service replacement. */
public class LoginTest extends AppTest {

	static void type(Activity page, int id, String text) {
		((EditText) page.findViewById(id)).setText(text);
	}

	static LoginPage typeLogin(String name, String pswd) {
		LoginPage page = open(LoginPage.class, new Intent());
		// Drops intents started earlier, so the peeks below see only what this click starts.
		shadowOf(page).clearNextStartedActivities();
		type(page, R.id.login_edit_user, name);
		type(page, R.id.login_edit_pswd, pswd);
		page.findViewById(R.id.login_btn_ture).performClick();
		return page;
	}

	/** Logs in through LoginPage and opens the MainPage it starts. */
	static MainPage login(String name, String pswd) {
		LoginPage page = typeLogin(name, pswd);
		// The login reply arrives asynchronously, so the test waits until the page has started an
		// activity before following it.
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		return (MainPage) follow(page);
	}

	@Test
	public void rightPasswordOpensMainPageWithTheUser() throws Exception {
		MainPage main = login("demo@miterex.com", "123456");
		// A successful login leaves the user and the token in MainPage's static fields, where
		// other pages read them.
		assertEquals("demo@miterex.com", MainPage.loginData.getEmail());
		assertEquals("演示用户", MainPage.loginData.getName());
		assertEquals(MainPage.loginData.getUserToken(), MainPage.userToken);
		Screens.save(main, "login-main");
		// the email is prefilled next time
		LoginPage again = open(LoginPage.class, new Intent());
		assertEquals("demo@miterex.com", text(again, R.id.login_edit_user));
		Screens.save(again, "login-prefilled");
	}

	@Test
	public void refusedLoginsSayWhy() {
		LoginPage page = typeLogin("", "123456");
		// Empty fields are refused without a request, so the toast is there right after the click.
		// The server's refusals below need waitForToast.
		assertEquals("请输入用户登录邮箱!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).peekNextStartedActivity());
		page = typeLogin("demo@miterex.com", "");
		assertEquals("请输入用户登录密码!", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(page).peekNextStartedActivity());

		page = typeLogin("demo@miterex.com", "wrong");
		waitForToast("密码错误");
		assertNull(shadowOf(page).peekNextStartedActivity());
		page = typeLogin("nobody@miterex.com", "123456");
		waitForToast("用户名不存在");
		assertNull(shadowOf(page).peekNextStartedActivity());
	}
}
