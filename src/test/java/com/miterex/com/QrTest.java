/*
 * Drives the QR scanner the way its camera would. scanner opens CaptureActivity from the personal
 * centre, with a back camera registered and its preview surface announced. show paints a QR code
 * into one NV21 preview frame and feeds it to the camera's preview callback, and the tests check
 * which activity each decoded text starts. The scanner's camera and busy fields are read by
 * reflection, so renaming either breaks these helpers.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.download.DownloadHome;
import com.miterex.com.qr.CaptureActivity;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The QR scanner, opened from the personal centre: preview frames decoded with ZXing. */
public class QrTest extends AppTest {

	/** Logs in, opens the personal centre tab and taps 扫一扫; the camera gets its surface. */
	static CaptureActivity scanner() {
		return scanner(true);
	}

	/**
	 * The permission is granted on the application before the scanner opens, so it is in place
	 * when the scanner checks it; with false it is never granted.
	 */
	static CaptureActivity scanner(boolean cameraAllowed) {
		Personal_Center_Page centre = tab(HomeTest.login(), "Personal_Center_Page",
				Personal_Center_Page.class);
		if (cameraAllowed) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		}
		// Camera 0 is described as a back camera mounted at 90 degrees.
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		back.orientation = 90;
		ShadowCamera.addCameraInfo(0, back);
		centre.findViewById(R.id.personal_qr).performClick();
		CaptureActivity scanner = (CaptureActivity) follow(centre);
		// The holder never creates a surface by itself, so each callback the scanner registered is
		// given surfaceCreated here.
		ShadowSurfaceView.FakeSurfaceHolder holder = ((ShadowSurfaceView) Shadow
				.extract((SurfaceView) scanner.findViewById(R.id.surfaceview))).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		return scanner;
	}

	static ShadowCamera camera(CaptureActivity scanner) {
		// Reads the scanner's private camera field and returns its shadow, which can feed preview
		// frames and report whether the preview is running.
		return Shadow.extract(ReflectionHelpers.getField(scanner, "camera"));
	}

	/** Holds a QR code of text before the camera: one NV21 preview frame, then waits until it is handled. */
	static void show(CaptureActivity scanner, String text) throws Exception {
		Camera.Size size = ((Camera) ReflectionHelpers.getField(scanner, "camera")).getParameters().getPreviewSize();
		// NV21 holds a full-size luminance plane followed by half as many bytes of interleaved
		// chroma, e.g. a 640×480 preview gives 307200 + 153600 = 460800 bytes.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(frame, (byte) 0xff);
		// Luminance is white everywhere, and the chroma half is filled with its middle value so
		// the frame carries no colour.
		Arrays.fill(frame, size.width * size.height, frame.length, (byte) 0x80);
		// The code is square, 40 pixels smaller than the shorter side, and centred: for 640×480,
		// side 440, left 100 and top 20.
		int side = Math.min(size.width, size.height) - 40;
		BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
		int left = (size.width - side) / 2, top = (size.height - side) / 2;
		for (int y = 0; y < side; y++) {
			for (int x = 0; x < side; x++) {
				if (code.get(x, y)) {
					// Only luminance is written: each dark module becomes 0 at its row-major index
					// in the first plane.
					frame[(top + y) * size.width + left + x] = 0;
				}
			}
		}
		camera(scanner).invokePreviewCallback(frame);
		// Returns once the scanner is no longer busy with the frame, or once it has started an
		// activity, whichever comes first.
		waitFor(() -> !(Boolean) ReflectionHelpers.getField(scanner, "busy")
				|| shadowOf(scanner).peekNextStartedActivity() != null);
	}

	@Test
	public void courseCodeOpensTheCourseDetail() throws Exception {
		CaptureActivity scanner = scanner();
		Screens.save(scanner, "qr-scanner");
		show(scanner, "{\"menuCode\":\"C0001\",\"ID\":2}");
		assertTrue(scanner.isFinishing());
		Activity course = follow(scanner);
		assertTrue(course instanceof QueryDetails_Page_Curriculum);
		TextView name = course.findViewById(R.id.curriculum_name_text);
		// The course name arrives from the service after the detail page opens, so it is waited
		// for.
		waitFor(() -> "数学课程 第2讲".equals(name.getText().toString()));
		assertEquals("李老师", ((TextView) course.findViewById(R.id.teacher_name_text)).getText().toString());
		Screens.save(course, "qr-course");
	}

	@Test
	public void bookCodeOpensTheBookDetail() throws Exception {
		CaptureActivity scanner = scanner();
		show(scanner, "{\"menuCode\":\"C0006\",\"ID\":302}");
		Intent next = shadowOf(scanner).peekNextStartedActivity();
		assertEquals("C0006", next.getStringExtra("menucode"));
		// The book detail gets the menu code and a course-list item carrying the scanned ID.
		assertEquals(302, ((HomeSub_CourseList_Data) next.getSerializableExtra("courseList_Data")).getId());
		Activity book = follow(scanner);
		assertTrue(book instanceof QueryDetails_Page);
		assertEquals("名称: 电子书2", ((TextView) book.findViewById(R.id.curriculum_name_text)).getText().toString());
		Screens.save(book, "qr-book");
	}

	@Test
	public void urlCodeOpensTheDownload() throws Exception {
		CaptureActivity scanner = scanner();
		String url = service.address() + "files/books/b1.epub";
		show(scanner, "{\"url\":\"" + url + "\"}");
		Activity download = follow(scanner);
		assertTrue(download instanceof DownloadHome);
		assertEquals(url, download.getIntent().getStringExtra("fileurl"));
		assertEquals("文件名称：b1.epub", ((TextView) download.findViewById(R.id.filename)).getText().toString());
		Screens.save(download, "qr-download");
	}

	@Test
	public void otherCodesLeaveTheScannerScanning() throws Exception {
		CaptureActivity scanner = scanner();
		// not JSON, and JSON that is none of the app's codes
		for (String text : new String[] { "hello", "{\"menuCode\":\"C0002\",\"ID\":101}" }) {
			show(scanner, text);
			assertNull(shadowOf(scanner).peekNextStartedActivity());
			assertFalse(scanner.isFinishing());
			// The preview must still be running so that the next frame can be scanned.
			assertTrue(camera(scanner).isPreviewing());
		}
		// a book the service does not have: its reason, and the same code is not asked again
		show(scanner, "{\"menuCode\":\"C0006\",\"ID\":999}");
		assertEquals("图书不存在", ShadowToast.getTextOfLatestToast());
		show(scanner, "{\"menuCode\":\"C0006\",\"ID\":999}");
		// Still one toast: a second scan of the same missing book shows nothing new.
		assertEquals(1, ShadowToast.shownToastCount());
		// a code of the app's after all that still opens
		show(scanner, "{\"menuCode\":\"C0006\",\"ID\":301}");
		assertTrue(follow(scanner) instanceof QueryDetails_Page);
	}

	@Test
	public void withoutTheCameraPermissionItAsksAndClosesWhenRefused() {
		CaptureActivity scanner = scanner(false);
		// Without the permission the camera field is never set.
		assertNull(ReflectionHelpers.getField(scanner, "camera"));
		assertEquals(Manifest.permission.CAMERA, shadowOf(scanner).getLastRequestedPermission().requestedPermissions[0]);
		// Delivers the refusal directly, as the system's permission dialog would.
		scanner.onRequestPermissionsResult(0, new String[] { Manifest.permission.CAMERA },
				new int[] { PackageManager.PERMISSION_DENIED });
		assertTrue(scanner.isFinishing());
	}
}
