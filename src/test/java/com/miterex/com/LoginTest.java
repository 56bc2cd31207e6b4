package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;

/** Login: the user's input goes to UserLogin on the service replacement. */
public class LoginTest extends AppTest {

	static LoginPage typeLogin(String name, String pswd) {
		LoginPage page = open(LoginPage.class, new Intent());
		((EditText) page.findViewById(R.id.login_edit_user)).setText(name);
		((EditText) page.findViewById(R.id.login_edit_pswd)).setText(pswd);
		page.findViewById(R.id.login_btn_ture).performClick();
		return page;
	}

	@Test
	public void rightPasswordOpensMainPageWithTheUser() throws Exception {
		LoginPage page = typeLogin("demo@miterex.com", "123456");
		waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
		MainPage main = (MainPage) follow(page);
		assertEquals("demo@miterex.com", MainPage.loginData.getEmail());
		Screens.save(main, "login-main");
		// the email is prefilled next time
		LoginPage again = open(LoginPage.class, new Intent());
		assertEquals("demo@miterex.com", ((EditText) again.findViewById(R.id.login_edit_user)).getText().toString());
	}

	@Test
	public void wrongPasswordShowsTheServiceDesc() {
		LoginPage page = typeLogin("demo@miterex.com", "wrong");
		waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
		assertNull(shadowOf(page).peekNextStartedActivity());
	}
}
