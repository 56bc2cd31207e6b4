/*
 * Checks VideoPlayPage on Robolectric's MediaPlayer shadow, opening it the way each caller does
 * (amusement grid, chapter row, saved file, another app's intent) and then driving playback, the
 * controllers, sizing, errors and the lifecycle. Each source gets a MediaInfo before the page
 * opens, since the shadow plays only sources it knows, and players collects every MediaPlayer
 * created. The two controller popups are reached through the page's private fields by reflection.
 * Time is moved on with idle, so the played times asserted follow directly from the milliseconds
 * passed.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;

import com.miterex.com.data.HomeSub_CourseList_Data;
import com.miterex.com.model.AppConstant;
import com.miterex.com.player.view.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Video: VideoPlayPage on the MediaPlayer shadow, opened as its callers open it (screen 640x360). */
@Config(qualifiers = "w640dp-h360dp-land-mdpi")
public class VideoPlayTest extends AppTest {
	/**
	 * Pixel size of the configured screen: 640x360 dp at mdpi is 640x360 px, which is also the
	 * bitmap shot draws into.
	 */
	static final int W = 640, H = 360;
	/**
	 * Every MediaPlayer created during a test, in creation order; tests count them or take the
	 * last one to call its listeners.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();

	@Before
	public void logIn() {
		// Registered before login and before any page opens, so the list misses no player of this
		// test.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		HomeTest.login();
	}

	/**
	 * The return type is inferred at the call site, so asking for the wrong type fails there with
	 * a ClassCastException.
	 */
	static <T> T field(Object o, String name) {
		return ReflectionHelpers.getField(o, name);
	}

	static MediaInfo media(String source, int duration) {
		// The second argument is the shadow's preparation delay in ms, 300 for every source, which
		// is why play waits 400 ms after opening.
		MediaInfo info = new MediaInfo(duration, 300);
		// Keyed by the exact source string, so it must match what the page hands the player, for
		// example the server address plus the relative path.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(source), info);
		return info;
	}

	/**
	 * The top popup, holding the name and the size buttons.
	 */
	static View top(Activity page) {
		return field(page, "conttopView");
	}

	/**
	 * The bottom popup, holding the seek bar, the times and the play and jump buttons.
	 */
	static View bottom(Activity page) {
		return field(page, "controlView");
	}

	static void touch(Activity page, int... actions) {
		// All events share one timestamp and land at (300,150), inside the 640x360 window and
		// clear of the popups' rows.
		long t = SystemClock.uptimeMillis();
		for (int action : actions) {
			page.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 300, 150, 0));
		}
	}

	static void tap(Activity page) {
		touch(page, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP);
	}

	static void doubleTap(Activity page) {
		tap(page);
		// The second tap 100 ms after the first makes a double tap; the 400 ms that follow let the
		// page act on it before the next step.
		idle(100);
		tap(page);
		idle(400);
	}

	static String size(Activity page) {
		// Reads the layout params the page sets, not a measured size, so the result is exact and
		// needs no layout pass.
		ViewGroup.LayoutParams lp = page.findViewById(R.id.videoview).getLayoutParams();
		return lp.width + "x" + lp.height;
	}

	/** The window with the two controller popups drawn where they show (top and bottom quarter). */
	static void shot(Activity page, String name) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		View[] views = { page.getWindow().getDecorView(), top(page), bottom(page) };
		// Rows as (y, height): the window at (0, 360), the top popup at (0, 90), and the bottom
		// one at (270, 90), since H/4 = 90 and 360 - 90 = 270.
		int[] y = { 0, 0, H - H / 4 }, h = { H, H / 4, H / 4 };
		for (int i = 0; i < 3; i++) {
			// The window is always drawn; a popup only while shown, so a shot taken after the
			// controllers hide shows the bare video.
			if (i == 0 || views[i].isShown()) {
				// Each view is measured and laid out to exactly W by its row height, so draw has a
				// size to paint into.
				views[i].measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(h[i], View.MeasureSpec.EXACTLY));
				views[i].layout(0, 0, W, h[i]);
				// translate moves the origin to the view's row; restore undoes it so the next view
				// starts from the top again.
				canvas.save();
				canvas.translate(0, y[i]);
				views[i].draw(canvas);
				canvas.restore();
			}
		}
		// Created on demand; a shot of the same name replaces the earlier file.
		new File("target/screens").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/screens/" + name + ".png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	/** Opens the page as its caller would, and lets the player prepare. */
	static VideoPlayPage play(Intent intent) {
		VideoPlayPage page = open(VideoPlayPage.class, intent);
		// 400 ms covers the 300 ms preparation delay, so the player is prepared and started when
		// this returns.
		idle(400);
		return page;
	}

	/** Opens the page on a file with its controller kept, for the lifecycle steps a test drives. */
	static ActivityController<VideoPlayPage> controller(String file, String name) {
		// setup() runs create, start, postCreate, resume and visible; keeping the controller lets
		// the test pause, stop, restart or rotate later.
		return Robolectric.buildActivity(VideoPlayPage.class,
				new Intent().putExtra("video_path", file).putExtra("video_name", name)).setup();
	}

	@Test
	public void amusementVideoShowsNameDurationAndControllers() throws Exception {
		// Registered under the full address the grid item leads to, since the page receives the
		// server address joined to the relative path.
		media(service.address() + "files/video/a3.mp4", 125000);
		AmusementPage grid = open(AmusementPage.class, new Intent().putExtra("menucode", "C0007"));
		GridView items = grid.findViewById(R.id.grv_amuse);
		// Waits for the list reply to fill all 12 items, so index 2 exists before it is clicked.
		waitFor(() -> items.getCount() == 12);
		items.getAdapter().getView(2, null, items).findViewById(R.id.img_amusement).performClick();
		VideoPlayPage page = (VideoPlayPage) follow(grid);
		// While the 300 ms preparation runs the spinner shows; after 400 ms it is gone and
		// playback has started.
		assertEquals(View.VISIBLE, page.findViewById(R.id.pb).getVisibility());
		idle(400);
		VideoView video = page.findViewById(R.id.videoview);
		assertTrue(video.isPlaying());
		assertEquals(View.GONE, page.findViewById(R.id.pb).getVisibility());
		assertEquals("科普视频", text(top(page), R.id.video_name));
		assertEquals(125000, ((SeekBar) bottom(page).findViewById(R.id.seekbar)).getMax());
		// 125000 ms is 2 min 5 s, shown as 00:02:05, while the seek bar's max is the duration in
		// ms.
		assertEquals("00:02:05", text(bottom(page), R.id.duration));
		assertTrue(top(page).isShown() && bottom(page).isShown());
		idle(3000);
		// 3000 ms of playback reads as 00:00:03.
		assertEquals("00:00:03", text(bottom(page), R.id.has_played));
		shot(page, "video-1-amusement");
	}

	@Test
	public void chapterRowDownloadAndOtherAppsOpenThePlayerWithTheirNames() throws Exception {
		// a chapter row of a course (relative path joined to the server address)
		media(service.address() + "files/video/w1.mp4", 600000);
		HomeSub_CourseList_Data course = new HomeSub_CourseList_Data();
		course.setId(1);
		course.setName("语文课程 第1讲");
		QueryDetails_Page_Curriculum details = open(QueryDetails_Page_Curriculum.class, new Intent()
				.putExtra("courseList_Data", course).putExtra("menucode", "C0001").putExtra("from", "curriculum"));
		waitFor(() -> field(details, "fragments") != null);
		// Index 1 of the page's fragments is the chapter list; its view and adapter are built
		// asynchronously, hence the wait for both.
		Fragment chapters = ((Fragment[]) field(details, "fragments"))[1];
		waitFor(() -> chapters.getView() != null && ((ListView) chapters.getView().findViewById(R.id.listview))
				.getAdapter() != null);
		ListView rows = chapters.getView().findViewById(R.id.listview);
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.querydetails_listitem_layout).performClick();
		VideoPlayPage page = (VideoPlayPage) follow(details);
		idle(400);
		assertEquals("语文课程 第1讲", text(top(page), R.id.video_name));
		// 600000 ms is 10 minutes.
		assertEquals("00:10:00", text(bottom(page), R.id.duration));

		// a finished download
		String file = AppConstant.NetworkConstant.savePath + "w2.mp4";
		// A local path is registered as a data source as it is, with no address in front.
		media(file, 1000);
		page = play(new Intent().putExtra("video_path", file).putExtra("video_name", "w2.mp4"));
		assertEquals("w2.mp4", text(top(page), R.id.video_name));
		assertTrue(((VideoView) page.findViewById(R.id.videoview)).isPlaying());

		// another app's video: the manifest's filter leads to the page, the name is the file's
		Uri clip = Uri.parse("file:///sdcard/Movies/holiday.mp4");
		Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(clip, "video/mp4");
		// resolveActivity shows the manifest's ACTION_VIEW filter for video/mp4 leads to this
		// page.
		assertEquals(VideoPlayPage.class.getName(), page.getPackageManager().resolveActivity(view, 0).activityInfo.name);
		media(clip.toString(), 5000);
		page = play(view);
		// With no video_name extra the title comes from the Uri: holiday.mp4 gives holiday.
		assertEquals("holiday", text(top(page), R.id.video_name));
		assertEquals("00:00:05", text(bottom(page), R.id.duration));
	}

	@Test
	public void playPauseJumpsAndDraggingMoveThePlayback() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w3.mp4";
		media(file, 120000);
		VideoPlayPage page = play(new Intent().putExtra("video_path", file).putExtra("video_name", "w3"));
		VideoView video = page.findViewById(R.id.videoview);
		View controls = bottom(page);
		ImageButton play = controls.findViewById(R.id.btn_play);
		// 20 s back from 5 s stops at the start
		idle(5000);
		// Going back 20 s from 5 s would be -15 s; the page stops at 0.
		controls.findViewById(R.id.btn_houtui).performClick();
		idle(500);
		assertEquals("00:00:00", text(controls, R.id.has_played));
		// 30 s of playback from the start, then a pause, so the position holds at 30 s.
		idle(30000);
		play.performClick();
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.player_mediacontroller_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		idle(5000);
		assertEquals("00:00:30", text(controls, R.id.has_played));
		// Back 20 s: 30 becomes 10.
		controls.findViewById(R.id.btn_houtui).performClick();
		idle(500);
		assertEquals("00:00:10", text(controls, R.id.has_played));
		// Forward 10 s: 10 becomes 20.
		controls.findViewById(R.id.btn_qianjin).performClick();
		idle(500);
		assertEquals("00:00:20", text(controls, R.id.has_played));
		play.performClick();
		assertTrue(video.isPlaying());
		assertEquals(R.drawable.player_mediacontroller_pause, shadowOf(play.getDrawable()).getCreatedFromResId());
		// A little over 5 s, so the played-time text has been refreshed past the mark: 20 + 5 =
		// 25.
		idle(5200);
		assertEquals("00:00:25", text(controls, R.id.has_played));

		// dragging the bar to three quarters
		SeekBar bar = controls.findViewById(R.id.seekbar);
		// Three quarters of the track inside the paddings; on a 120000 ms bar that is 90000 ms,
		// shown as 00:01:30.
		int x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * 3 / 4;
		long t = SystemClock.uptimeMillis();
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP }) {
			// Down, move and up at one point go through the SeekBar's own touch handling, which
			// sets progress from x as a user change.
			bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2, 0));
		}
		idle(500);
		assertEquals("00:01:30", text(controls, R.id.has_played));
	}

	@Test
	public void tapsShowAndHideControllersAndScaleTheVideo() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w4.mp4";
		media(file, 120000);
		VideoPlayPage page = play(new Intent().putExtra("video_path", file).putExtra("video_name", "w4"));
		View top = top(page);
		// the controllers hide after a while; a tap brings them back, again for a while; a tap hides them
		idle(7000);
		// After 7 s without a touch both popups are hidden.
		assertFalse(top.isShown() || bottom(page).isShown());
		tap(page);
		idle(400);
		assertTrue(top.isShown() && bottom(page).isShown());
		idle(7000);
		assertFalse(top.isShown());
		tap(page);
		idle(400);
		// The second tap, 400 ms after the first, hides the popups again rather than keeping them
		// up.
		tap(page);
		idle(400);
		assertFalse(top.isShown());

		// the video reports 640x360: fitted into 640x335 keeps its shape, full screen fills 640x360
		MediaPlayer mp = players.get(players.size() - 1);
		((MediaPlayer.OnVideoSizeChangedListener) field(mp, "mOnVideoSizeChangedListener")).onVideoSizeChanged(mp, 640, 360);
		// Fitted into 335 px of height, 16:9 gives a width of 335 * 640 / 360 = 595.5, kept as
		// 595.
		assertEquals("595x335", size(page));
		// The tap brings the top popup back so its size button can be clicked.
		tap(page);
		idle(400);
		top.findViewById(R.id.play_dx_btn).performClick();
		assertEquals("640x360", size(page));
		// Full screen swaps the buttons: play_xd_btn shows and play_dx_btn hides, and going back
		// to the fitted size swaps them again.
		assertEquals(View.VISIBLE, top.findViewById(R.id.play_xd_btn).getVisibility());
		assertEquals(View.GONE, top.findViewById(R.id.play_dx_btn).getVisibility());
		shot(page, "video-3-full-screen");
		// A double tap toggles between the fitted size and full screen, just as the buttons do.
		doubleTap(page);
		assertEquals("595x335", size(page));
		doubleTap(page);
		assertEquals("640x360", size(page));
		top.findViewById(R.id.play_xd_btn).performClick();
		assertEquals("595x335", size(page));
		assertEquals(View.VISIBLE, top.findViewById(R.id.play_dx_btn).getVisibility());
	}

	@Test
	public void errorsShowTheDialogThenClose() throws Exception {
		// an error while playing
		String file = AppConstant.NetworkConstant.savePath + "w5.mp4";
		// The shadow raises MEDIA_ERROR_UNKNOWN 2000 ms into playback; 3000 ms of idling passes
		// that point.
		media(file, 120000).scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		VideoPlayPage page = play(new Intent().putExtra("video_path", file).putExtra("video_name", "w5"));
		idle(3000);
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals("您的手机不支持该视频格式，播放已停止。", shadowOf(dialog).getMessage().toString());
		// The page stays open until the dialog's positive button is pressed.
		assertFalse(page.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what is already queued, so the finish requested by the button has taken effect.
		idle(0);
		assertTrue(page.isFinishing());

		// a source that cannot be opened
		String bad = AppConstant.NetworkConstant.savePath + "broken.mp4";
		// The registered IOException makes setting this source throw, so the dialog shows without
		// any playback.
		ShadowMediaPlayer.addException(DataSource.toDataSource(bad), new IOException("cannot open"));
		page = play(new Intent().putExtra("video_path", bad).putExtra("video_name", "broken"));
		dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(page.isFinishing());
	}

	@Test
	public void endClosesAndComingBackResumesWhereItWas() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w6.mp4";
		media(file, 60000);
		ActivityController<VideoPlayPage> controller = controller(file, "w6");
		VideoPlayPage page = controller.get();
		// 400 ms to prepare, then 8 s of playback.
		idle(400 + 8000);
		controller.pause().stop();
		// 20 s pass while the page is stopped; the position must not move with them.
		idle(20000);
		controller.restart().start().resume();
		VideoView video = page.findViewById(R.id.videoview);
		idle(100);
		assertTrue(video.isPlaying());
		int at = video.getCurrentPosition();
		// After resuming, only the 100 ms idle plus some slack may have been added to the 8 s
		// already played.
		assertTrue("at " + at, at >= 8000 && at < 8500);
		assertFalse(page.isFinishing());
		// 53 s more carries playback past the 60 s end (8 + 53 = 61), and reaching the end
		// finishes the page without a dialog.
		idle(53000);
		assertTrue(page.isFinishing());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void backWhileLoadingLeavesNoPlayerPlaying() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w7.mp4";
		media(file, 60000);
		ActivityController<VideoPlayPage> controller = controller(file, "w7");
		// The spinner still shows because no time has passed, so back is pressed while the player
		// is preparing.
		assertEquals(View.VISIBLE, controller.get().findViewById(R.id.pb).getVisibility());
		controller.get().onBackPressed();
		controller.pause().stop().destroy();
		idle(1000);
		// Only one player was ever made, and it is not left in STARTED once the page is gone.
		assertEquals(1, players.size());
		assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp-port-mdpi")
	public void turningToLandscapeKeepsThePageAndItsOnePlayer() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w8.mp4";
		media(file, 60000);
		ActivityController<VideoPlayPage> controller = controller(file, "w8");
		VideoPlayPage page = controller.get();
		idle(400);
		RuntimeEnvironment.setQualifiers("w640dp-h360dp-land");
		// With landscape qualifiers set, configurationChange keeps the same instance only if the
		// page handles the change itself rather than being recreated.
		controller.configurationChange();
		idle(400);
		assertSame(page, controller.get());
		// screenWidth is a static of the page and must follow the new width.
		assertEquals(640, (int) ReflectionHelpers.getStaticField(VideoPlayPage.class, "screenWidth"));
		assertEquals(1, players.size());
		assertTrue(((VideoView) page.findViewById(R.id.videoview)).isPlaying());
	}

	@Test
	public void aPausedVideoStaysPausedAfterComingBack() throws Exception {
		String file = AppConstant.NetworkConstant.savePath + "w9.mp4";
		media(file, 60000);
		ActivityController<VideoPlayPage> controller = controller(file, "w9");
		idle(400);
		ImageButton play = bottom(controller.get()).findViewById(R.id.btn_play);
		play.performClick();
		// Paused before leaving; after coming back the page must stay paused with the play icon,
		// then resume on one click.
		controller.pause().stop();
		controller.restart().start().resume();
		idle(1000);
		VideoView video = controller.get().findViewById(R.id.videoview);
		assertFalse(video.isPlaying());
		assertEquals(R.drawable.player_mediacontroller_play, shadowOf(play.getDrawable()).getCreatedFromResId());
		play.performClick();
		assertTrue(video.isPlaying());
	}

	@Test
	public void aLinkWithoutExtensionOpensThePlayer() throws Exception {
		Uri link = Uri.parse("http://media.example.com/stream/clip");
		// Registered under the full link; the page must reach the player even though the link has
		// no file extension.
		media(link.toString(), 5000);
		VideoPlayPage page = play(new Intent(Intent.ACTION_VIEW).setDataAndType(link, "video/mp4"));
		assertTrue(((VideoView) page.findViewById(R.id.videoview)).isPlaying());
		assertEquals("00:00:05", text(bottom(page), R.id.duration));
	}
}
