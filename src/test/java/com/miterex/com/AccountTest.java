/*
 * Robolectric tests for the account screens: setting the server address, browsing without an
 * account, the main tabs, registration, password recovery and change, and the personal centre.
 * Each test opens real activities, clicks their views and checks toasts, the next started
 * activity, the SharedPerUtils "ip" setting and MainPage's static login state against the service
 * set up by the base class. The helpers here set the address through the splash dialog, fill the
 * register form and create a separate account for each test that changes a password, so those
 * changes cannot break logins in other tests. Several steps save named screen captures.
 */
package com.miterex.com;

import static com.miterex.com.LoginTest.login;
import static com.miterex.com.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.qr.CaptureActivity;
import com.miterex.com.util.SharedPerUtils;

import hep.webservice.MobileAppWebService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

/** The account jobs: server address, browsing without login, main tabs, register, passwords, personal centre. */
public class AccountTest extends AppTest {

	static String ip() {
		// Reads the "ip" setting that the splash dialog writes.
		return SharedPerUtils.getInstanse(RuntimeEnvironment.getApplication()).getData("ip");
	}

	/** Long-presses the splash and confirms the server dialog with the given address. */
	static WelcomPage enterServer(String address) {
		WelcomPage splash = open(WelcomPage.class, new Intent());
		splash.findViewById(R.id.welcomeView).performLongClick();
		// The long press shows the server dialog, so the latest alert dialog is that one.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.ip_edit)).setText(address);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs the work posted by the positive button before the caller checks the setting or the
		// next activity.
		shadowOf(Looper.getMainLooper()).idle();
		return splash;
	}

	static ShadowTabHost.ShadowTabSpec spec(MainPage main, String tag) {
		// Extracts the shadow of the tab spec so its indicator view and content intent can be
		// checked.
		return Shadow.extract(shadowOf(main.getTabHost()).getSpecByTag(tag));
	}

	/**
	 * The nickname is always the same; the method clicks OK but does not wait, so callers check
	 * the toast or wait for the page to finish.
	 */
	static RegisterPage fillRegister(RegisterPage page, String login, String pswd, String again, String phone) {
		type(page, R.id.regiser_edit_nicheng, "新同学");
		type(page, R.id.regiser_edit_emil, login);
		type(page, R.id.regiser_edit_pswd, pswd);
		type(page, R.id.regiser_edit_pswd_t, again);
		type(page, R.id.regiser_edit_mobile, phone);
		page.findViewById(R.id.regiser_btn_ok).performClick();
		return page;
	}

	/** Registers a user through RegisterPage, so each test has its own account. */
	static void register(String login, String phone) {
		RegisterPage page = fillRegister(open(RegisterPage.class, new Intent()), login, "abc123", "abc123", phone);
		// The register page finishes only after a successful registration, which is what this
		// waits for.
		waitFor(page::isFinishing);
	}

	@Test
	public void splashDialogSavesTheServerAddress() throws Exception {
		String address = service.address();
		// The address is typed without its last character; the test expects the saved value to
		// equal the full address anyway.
		WelcomPage splash = enterServer(address.substring(0, address.length() - 1));
		Screens.save(splash, "account-server-dialog");
		assertEquals(address, ip());
		// the login page it opens reaches the service through that setting
		assertEquals(LoginPage.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		login("demo@miterex.com", "123456");
		assertEquals("demo@miterex.com", MainPage.loginData.getEmail());
	}

	@Test
	public void emptyServerAddressKeepsTheOld() {
		// An empty address keeps the old setting and shows a toast, but the splash still moves on
		// to the next page.
		WelcomPage splash = enterServer("");
		assertEquals("未修改IP信息", ShadowToast.getTextOfLatestToast());
		assertEquals(service.address(), ip());
		assertNotNull(shadowOf(splash).getNextStartedActivity());
	}

	@Test
	public void browseWithoutLoginAsksForNoMenu() throws Exception {
		LoginPage page = open(LoginPage.class, new Intent());
		// Browsing without logging in leaves both loginData and userToken null.
		page.findViewById(R.id.login_lay_read).performClick();
		MainPage main = (MainPage) follow(page);
		assertNull(MainPage.loginData);
		assertNull(MainPage.userToken);
		HomePage home = tab(main, "HomePage", HomePage.class);
		// A fixed 1.5-second wait gives any home-menu request time to finish; an empty ll_main and
		// no toast show that none was made and nothing failed.
		long end = System.currentTimeMillis() + 1500;
		waitFor(() -> System.currentTimeMillis() > end);
		assertEquals(0, ((LinearLayout) home.findViewById(R.id.ll_main)).getChildCount());
		assertNull(ShadowToast.getTextOfLatestToast());
		Screens.save(home, "account-browse-home");
	}

	@Test
	public void mainPageHasThreeTabsWithTheirPages() throws Exception {
		MainPage main = login("demo@miterex.com", "123456");
		// pages and art are paired by index, and each tab's tag is its page's simple class name.
		Class<?>[] pages = { HomePage.class, Personal_Center_Page.class, InstallPage.class };
		int[] art = { R.drawable.main_page_btn_1_bg_selor, R.drawable.main_page_btn_2_bg_selor, R.drawable.main_page_btn_3_bg_selor };
		for (int i = 0; i < 3; i++) {
			ShadowTabHost.ShadowTabSpec spec = spec(main, pages[i].getSimpleName());
			ImageView icon = (ImageView) spec.getIndicatorAsView().findViewById(R.id.tab_item_imageview);
			assertEquals(art[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
			assertEquals(pages[i].getName(), spec.getContentAsIntent().getComponent().getClassName());
		}
		// The home tab is selected right after login.
		assertEquals("HomePage", main.getTabHost().getCurrentTabTag());
		Screens.save(tab(main, "Personal_Center_Page", Personal_Center_Page.class), "account-tab-personal");
		Screens.save(tab(main, "InstallPage", InstallPage.class), "account-tab-install");
	}

	@Test
	public void personalCentreShowsTheUserAndOpensItsPages() throws Exception {
		Activity centre = tab(login("demo@miterex.com", "123456"), "Personal_Center_Page", Personal_Center_Page.class);
		assertEquals("demo@miterex.com", text(centre, R.id.personal_text_name));
		assertEquals("演示用户", text(centre, R.id.personal_text_nc));
		ImageView avatar = centre.findViewById(R.id.personal_img);
		// The avatar loads asynchronously, so the screenshot waits for a drawable.
		waitFor(() -> avatar.getDrawable() != null);
		Screens.save(centre, "account-personal");
		// items and pages are paired by index; each click must start the matching page.
		int[] items = { R.id.personal_down_item_lay, R.id.personal_qr, R.id.personal_photo_item_lay, R.id.personal_pswd_item_lay };
		Class<?>[] pages = { MulitiDownLoadActivity.class, CaptureActivity.class, UserProfilePage.class, ChangePswdPage.class };
		for (int i = 0; i < items.length; i++) {
			centre.findViewById(items[i]).performClick();
			assertEquals(pages[i], follow(centre).getClass());
		}
	}

	@Test
	public void registerThenLogIn() throws Exception {
		LoginPage login = open(LoginPage.class, new Intent());
		login.findViewById(R.id.login_register_text).performClick();
		RegisterPage page = (RegisterPage) follow(login);
		page.findViewById(R.id.regiser_text_read).performClick();
		ReadTextPage read = (ReadTextPage) follow(page);
		Screens.save(read, "account-agreement");
		read.findViewById(R.id.read_btn_back).performClick();
		assertTrue(read.isFinishing());

		// Choosing this option is what makes the sex check further down expect "1".
		page.findViewById(R.id.regiser_rbtn_nv).performClick();
		fillRegister(page, "new@miterex.com", "abc123", "abc123", "13900000001");
		Screens.save(page, "account-register");
		// Registration goes through the service, so the toast is awaited rather than read at once.
		waitForToast("注册成功");
		assertTrue(page.isFinishing());
		login("new@miterex.com", "abc123");
		assertEquals("新同学", MainPage.loginData.getName());
		assertEquals("1", MainPage.loginData.getSex());
		assertEquals("13900000001", MainPage.loginData.getMob());
	}

	@Test
	public void registerRefusesBadForms() {
		RegisterPage page = open(RegisterPage.class, new Intent());
		fillRegister(page, "a@miterex.com", "abc123", "abc123", "");
		// These toasts are read at once because the form is checked before any request is sent.
		assertEquals("注册信息填写不完整", ShadowToast.getTextOfLatestToast());
		fillRegister(page, "a@miterex.com", "abc123", "abc124", "13900000002");
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// The first click clears the agreement box, the second sets it again.
		page.findViewById(R.id.regiser_chech_box).performClick();
		fillRegister(page, "a@miterex.com", "abc123", "abc123", "13900000002");
		assertEquals("请阅读并签署《用户协议》", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.regiser_chech_box).performClick();
		// The upper-case login name is expected to clash with the existing demo account.
		fillRegister(page, "DEMO@miterex.com", "abc123", "abc123", "13900000002");
		waitForToast("该登录名已被注册");
		assertFalse(page.isFinishing());
	}

	@Test
	public void findPasswordBySmsCode() throws Exception {
		// A separate account keeps this password change from affecting other tests.
		register("find@miterex.com", "13900000003");
		LoginPage login = open(LoginPage.class, new Intent());
		login.findViewById(R.id.login_findpswd_text).performClick();
		FindPswdPage page = (FindPswdPage) follow(login);
		type(page, R.id.findpswd_edit_email, "find@miterex.com");
		type(page, R.id.findpswd_edit_phone, "13900000003");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		waitForToast("验证码已发送");
		// After the code is sent, the code and password fields appear and the button becomes the
		// submit button.
		assertTrue(page.findViewById(R.id.finfpswd_sublayout_edit).isShown());
		assertEquals("提交", text(page, R.id.findpswd_btn_ok));
		// lastSmsCode returns the code the service recorded for that phone.
		type(page, R.id.findpswd_edit_yzm, MobileAppWebService.lastSmsCode("13900000003"));
		type(page, R.id.findpswd_edit_pswd, "new456");
		type(page, R.id.findpswd_edit_pswd_t, "new456");
		Screens.save(page, "account-findpswd");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		waitForToast("密码修改成功");
		assertTrue(page.isFinishing());
		login("find@miterex.com", "new456");
		assertEquals("find@miterex.com", MainPage.loginData.getEmail());
	}

	@Test
	public void findPasswordRefusesBadInput() {
		register("lost@miterex.com", "13900000004");
		FindPswdPage page = open(FindPswdPage.class, new Intent());
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		type(page, R.id.findpswd_edit_email, "lost@miterex.com");
		type(page, R.id.findpswd_edit_phone, "13900000099");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		waitForToast("手机号与账号不符");
		assertFalse(page.findViewById(R.id.finfpswd_sublayout_edit).isShown());
		// A wrong phone number must not cause any code to be sent.
		assertNull(MobileAppWebService.lastSmsCode("13900000099"));

		type(page, R.id.findpswd_edit_phone, "13900000004");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		waitForToast("验证码已发送");
		String code = MobileAppWebService.lastSmsCode("13900000004");
		type(page, R.id.findpswd_edit_yzm, code);
		type(page, R.id.findpswd_edit_pswd, "new456");
		type(page, R.id.findpswd_edit_pswd_t, "new457");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		// Picks a code that differs from the real one, e.g. a real "000000" gives "000001".
		type(page, R.id.findpswd_edit_yzm, code.equals("000000") ? "000001" : "000000");
		type(page, R.id.findpswd_edit_pswd_t, "new456");
		page.findViewById(R.id.findpswd_btn_ok).performClick();
		waitForToast("验证码错误");
		assertFalse(page.isFinishing());
		// the old password still works
		login("lost@miterex.com", "abc123");
	}

	@Test
	public void changePasswordFromThePersonalCentre() throws Exception {
		register("change@miterex.com", "13900000005");
		Activity centre = tab(login("change@miterex.com", "abc123"), "Personal_Center_Page", Personal_Center_Page.class);
		centre.findViewById(R.id.personal_pswd_item_lay).performClick();
		ChangePswdPage page = (ChangePswdPage) follow(centre);
		type(page, R.id.changepswd_edit_oldpswd, "abc123");
		page.findViewById(R.id.changepswd_btn_ok).performClick();
		// Only the old password is filled in, so the form counts as incomplete.
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		type(page, R.id.changepswd_edit_newpswd, "new789");
		type(page, R.id.changepswd_edit_newpswd_t, "new788");
		page.findViewById(R.id.changepswd_btn_ok).performClick();
		assertEquals("两次输入密码不一致", ShadowToast.getTextOfLatestToast());
		type(page, R.id.changepswd_edit_oldpswd, "wrong");
		type(page, R.id.changepswd_edit_newpswd_t, "new789");
		page.findViewById(R.id.changepswd_btn_ok).performClick();
		waitForToast("原密码错误");

		type(page, R.id.changepswd_edit_oldpswd, "abc123");
		Screens.save(page, "account-changepswd");
		page.findViewById(R.id.changepswd_btn_ok).performClick();
		waitForToast("密码修改成功");
		// The old password must fail once the change has gone through.
		LoginTest.typeLogin("change@miterex.com", "abc123");
		waitForToast("密码错误");
		// a login elsewhere with the new password replaces this session's token
		LoginPage elsewhere = LoginTest.typeLogin("change@miterex.com", "new789");
		// Waits until that login has started its next page, meaning a new token was issued.
		waitFor(() -> shadowOf(elsewhere).peekNextStartedActivity() != null);
		// Resubmitting from the old session, which holds the replaced token, must fail the
		// identity check.
		page.findViewById(R.id.changepswd_btn_ok).performClick();
		waitForToast("用户身份验证失败,请重新登录");
	}
}
