/*
 * Opens the main tab screen, after login or as a guest: onCreate copies the "loginData" extra and
 * its token into static fields that other pages read, then registers three tabs, each with its
 * icon selector and page class.
 */
package com.miterex.com;

import android.os.Bundle;

import com.ralbevo.tabhostjar.BaseTabPage;
import com.miterex.com.data.LoginData;

/**
 * Main screen: a TabActivity with the home, personal centre and settings tabs. The login result
 * arrives as the "loginData" extra and is kept in static fields for the other pages; both are null
 * when the user browses without logging in.
 */
public class MainPage extends BaseTabPage {

	public static LoginData loginData;
	public static String userToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_page_view);
		// This runs on every creation, so the statics always match the latest launch; with no
		// extra, both are null.
		loginData = (LoginData) getIntent().getSerializableExtra("loginData");
		userToken = loginData == null ? null : loginData.getUserToken();
		addTabSpec("HomePage", R.drawable.main_page_btn_1_bg_selor, HomePage.class);
		addTabSpec("Personal_Center_Page", R.drawable.main_page_btn_2_bg_selor, Personal_Center_Page.class);
		addTabSpec("InstallPage", R.drawable.main_page_btn_3_bg_selor, InstallPage.class);
	}
}
