/*
 * Runs the profile screens against a private copy of the service data, because saving an avatar
 * writes a file into the service's folder. startService builds that copy in a temporary folder
 * before any test, and removeCopy deletes it afterwards. The profile helper logs in and walks from
 * the personal centre to UserProfilePage. The tests then drive the edit page, the edit page's
 * refusals, and the avatar chain of dialog, camera or gallery, cropper and upload. Each activity's
 * result is handed back by hand with receiveResult.
 */
package com.miterex.com;

import static com.miterex.com.LoginTest.login;
import static com.miterex.com.LoginTest.type;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;

import hep.webservice.MobileAppWebService;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile, profile edit and avatar; the service runs on a copy of stubs/data, as uploads write files. */
public class ProfileTest extends AppTest {
	/**
	 * Temporary folder the service serves from; static because both class-level hooks use it.
	 */
	static Path root;

	/** Shadows AppTest.startService. */
	@BeforeClass
	public static void startService() throws Exception {
		root = Files.createTempDirectory("service");
		// Created first so that the default.png copy below and later avatar uploads have their
		// folder.
		Files.createDirectories(root.resolve("files/head"));
		for (String f : new String[] { "catalogue.json", "files/head/default.png" }) {
			Files.copy(new File("stubs/data", f).toPath(), root.resolve(f));
		}
		// Replaces the inherited service with one rooted at the copy, so uploads land in root and
		// the avatar test can read them back from there.
		service = MobileAppWebService.start(0, root.toFile());
	}

	@AfterClass
	public static void removeCopy() throws Exception {
		// Reverse order of the walked paths puts every file before the folder holding it, so each
		// folder is already empty when its delete comes.
		Files.walk(root).sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
	}

	/** Logs in and opens the profile from the personal centre's photo item. */
	static UserProfilePage profile() {
		Activity centre = tab(login("demo@miterex.com", "123456"), "Personal_Center_Page", Personal_Center_Page.class);
		centre.findViewById(R.id.personal_photo_item_lay).performClick();
		return (UserProfilePage) follow(centre);
	}

	@Test
	public void editedProfileComesBackToTheProfile() throws Exception {
		UserProfilePage profile = profile();
		assertEquals("demo@miterex.com", text(profile, R.id.user_profile_loginname_text));
		assertEquals("演示用户", text(profile, R.id.user_profile_name_text));
		assertEquals("13800138000", text(profile, R.id.user_profile_phone_text));
		assertEquals("男", text(profile, R.id.user_profile_sex_text));
		ImageView avatar = profile.findViewById(R.id.user_personal_img);
		// The avatar image is set after the profile text, so the test waits for it before the
		// screenshot.
		waitFor(() -> avatar.getDrawable() != null);
		Screens.save(profile, "profile");

		profile.findViewById(R.id.user_profile_btn_bj).performClick();
		// The edit page is started for a result, and its intent is kept so that result can be
		// delivered back against it below.
		IntentForResult edit = shadowOf(profile).getNextStartedActivityForResult();
		Update_Profile_Page page = open(Update_Profile_Page.class, edit.intent);
		assertEquals("演示用户", text(page, R.id.update_profile_edit_nicheng));
		type(page, R.id.update_profile_edit_nicheng, "新名字");
		type(page, R.id.update_profile_edit_mobile, "13800138111");
		page.findViewById(R.id.update_profile_rbtn_nv).performClick();
		Screens.save(page, "profile-edit");
		page.findViewById(R.id.update_profile_btn_ok).performClick();
		waitForToast("修改成功");
		assertTrue(page.isFinishing());
		// The edit page reports success with result code 2, and the profile refreshes only when
		// that code is passed back to it.
		assertEquals(2, shadowOf(page).getResultCode());
		// Nothing routes a finished activity's result here automatically, so the edit page's
		// result intent is handed to the profile by hand.
		shadowOf(profile).receiveResult(edit.intent, 2, shadowOf(page).getResultIntent());
		assertEquals("新名字", text(profile, R.id.user_profile_name_text));
		assertEquals("13800138111", text(profile, R.id.user_profile_phone_text));
		assertEquals("女", text(profile, R.id.user_profile_sex_text));
		assertEquals("新名字", MainPage.loginData.getName());
		assertEquals("13800138111", MainPage.loginData.getMob());
		// and the service keeps them
		login("demo@miterex.com", "123456");
		assertEquals("新名字", MainPage.loginData.getName());
	}

	@Test
	public void profileEditRefusesEmptyAndTakenValues() {
		// A second account owns this login name, so using it for the demo account must be refused.
		AccountTest.register("taken@miterex.com", "13900000010");
		UserProfilePage profile = profile();
		profile.findViewById(R.id.user_profile_btn_bj).performClick();
		Update_Profile_Page page = (Update_Profile_Page) follow(profile);
		type(page, R.id.update_profile_edit_mobile, "");
		page.findViewById(R.id.update_profile_btn_ok).performClick();
		// Read without waiting, so the empty-field check runs on the page itself before any
		// request.
		assertEquals("信息填写不完整", ShadowToast.getTextOfLatestToast());
		// The mobile number is put back first, so the next refusal can only come from the taken
		// login name.
		type(page, R.id.update_profile_edit_mobile, "13800138000");
		type(page, R.id.update_profile_edit_emil, "taken@miterex.com");
		page.findViewById(R.id.update_profile_btn_ok).performClick();
		waitForToast("该登录名已被使用");
		assertFalse(page.isFinishing());
	}

	@Test
	public void pickedAvatarIsCroppedUploadedAndShown() throws Exception {
		login("demo@miterex.com", "123456");
		// Built directly rather than through profile, because the controller is needed to recreate
		// the page later.
		ActivityController<UserProfilePage> page = Robolectric.buildActivity(UserProfilePage.class).setup();
		UserProfilePage profile = page.get();
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// A 90×60 picture, wider than tall, so the crop's effect shows in the width checked
		// further down.
		Bitmap bitmap = Bitmap.createBitmap(90, 60, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xFF2E9B4A);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// the camera writes its photo where the page asked, and the cropper gets that file
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ContentProvider scanner = new ContentProvider() {
			// stands in for the media scanner that the framework asks about a file:// EXTRA_OUTPUT (targetSdk 23)
			public Bundle call(String method, String path, Bundle extras) {
				Bundle out = new Bundle();
				out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
				return out;
			}
			public boolean onCreate() { return true; }
			public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
			public String getType(Uri u) { return null; }
			public Uri insert(Uri u, ContentValues v) { return null; }
			public int delete(Uri u, String s, String[] a) { return 0; }
			public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		};
		ProviderInfo info = new ProviderInfo();
		info.authority = "media";
		scanner.attachInfo(RuntimeEnvironment.getApplication(), info);
		// Registered under the media authority, so the provider's call returns the asked-about
		// path as a file URI in EXTRA_STREAM.
		ShadowContentResolver.registerProviderInternal("media", scanner);
		profile.findViewById(R.id.user_profile_photo_item_lay).performClick();
		ShadowAlertDialog choice = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// Item 0 is the camera and item 1 the gallery; the clicks below rely on that order.
		assertArrayEquals(new CharSequence[] { "打开拍照", "打开相册" }, choice.getItems());
		choice.clickOnItem(0);
		IntentForResult camera = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Plays the camera's part: the picture is written to the exact file the page named in
		// EXTRA_OUTPUT.
		Files.copy(picture.toPath(), new File(photo.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
		// the system may recreate the page while the camera is in front
		profile = page.recreate().get();
		// The camera returns no data intent, so the recreated page must still know the file it
		// asked for; the next check proves that path reached the cropper request.
		shadowOf(profile).receiveResult(camera.intent, Activity.RESULT_OK, null);
		// That cropper request is consumed and left unanswered; only the gallery path below is
		// carried through to the upload.
		assertEquals(photo.getPath(), shadowOf(profile).getNextStartedActivityForResult().intent.getStringExtra("path"));

		// the gallery
		profile.findViewById(R.id.user_profile_photo_item_lay).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		IntentForResult pick = shadowOf(profile).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals("image/*", pick.intent.getType());
		shadowOf(profile).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		IntentForResult cropping = shadowOf(profile).getNextStartedActivityForResult();
		CropImageActivity crop = open(CropImageActivity.class, cropping.intent);
		Screens.save(crop, "profile-crop");
		crop.findViewById(R.id.gl_modify_avatar_save).performClick();
		Intent cropped = shadowOf(crop).getResultIntent();
		shadowOf(profile).receiveResult(cropping.intent, Activity.RESULT_OK, cropped);
		ImageView avatar = profile.findViewById(R.id.user_personal_img);
		Object shownCrop = avatar.getDrawable();
		// The 90×60 picture comes back 60 pixels wide, so the avatar shows the cropped bitmap
		// directly, before the upload's toast.
		assertEquals(60, ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth());

		waitForToast("头像修改成功");
		String head = MainPage.loginData.getHead_img();
		assertTrue(head, head.startsWith(service.address() + "files/head/u1_"));
		assertArrayEquals(Files.readAllBytes(new File(cropped.getStringExtra("path")).toPath()),
				Files.readAllBytes(root.resolve(head.substring(service.address().length()))));
		// After the upload the avatar is replaced once more, so a drawable different from the
		// crop's shows that the new image arrived.
		waitFor(() -> avatar.getDrawable() != shownCrop);
		Screens.save(profile, "profile-avatar");
	}
}
