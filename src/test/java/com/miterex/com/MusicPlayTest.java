/*
 * Robolectric tests of the music pages. A grid tile on AmusementPage opens MusicDetailActivity,
 * whose song list comes from the service and whose playback runs on Robolectric's MediaPlayer
 * shadow. Before each test, logIn records every MediaPlayer created, registers the two song URLs
 * with durations so the shadow can play them, creates the save folder and logs in. The helpers
 * open the grid and the album, render a song row, read a view's background resource and wait for
 * the page's player to reach a source and a state. The tests cover playing, pausing and resuming
 * from rows and from the button, previous and next, progress, moving on when a song ends, a
 * service error, queued downloads, a local song found through a content provider, and stopping on
 * back.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.miterex.com.db.MultiDownLoadDataDao;
import com.miterex.com.download.MulitiDownLoadActivity;
import com.miterex.com.model.AppConstant;
import com.miterex.com.model.DownloadModel;
import com.miterex.com.util.SharedPerUtils;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** Music: the album page (songs from GetMusicListInterface, Player on the MediaPlayer shadow), its downloads, a local song. */
public class MusicPlayTest extends AppTest {
	/**
	 * Every player created during a test, in creation order. The page's player is taken to be the
	 * first one.
	 */
	final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	String s1, s2;

	@Before
	public void logIn() {
		// The create listener fills the players list for each new MediaPlayer, so waitForPlayer
		// can find the page's player.
		ShadowMediaPlayer.setCreateListener((mp, shadow) -> players.add(mp));
		s1 = service.address() + "files/music/s1.mp3";
		s2 = service.address() + "files/music/s2.mp3";
		// MediaInfo takes a duration and a preparation delay: s1 lasts 10 s and s2 lasts 20 s,
		// each prepared after 200 ms. Without this, the shadow has no media for these sources.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s1), new MediaInfo(10000, 200));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(s2), new MediaInfo(20000, 200));
		// Downloads are written into savePath, which must exist before any song is saved.
		new File(AppConstant.NetworkConstant.savePath).mkdirs();
		HomeTest.login();
	}

	static AmusementPage grid() {
		AmusementPage grid = open(AmusementPage.class, new Intent().putExtra("menucode", "C0007"));
		GridView items = grid.findViewById(R.id.grv_amuse);
		// The grid's first page holds 12 tiles.
		waitFor(() -> items.getCount() == 12);
		// Renders tile 0 fresh from the adapter and taps its image. Callers then follow the
		// activity this starts.
		items.getAdapter().getView(0, null, items).findViewById(R.id.img_amusement).performClick();
		return grid;
	}

	static MusicDetailActivity album() {
		MusicDetailActivity page = (MusicDetailActivity) follow(grid());
		// The album page is ready once both of the album's songs are listed.
		waitFor(() -> ((ListView) page.findViewById(R.id.lv_songs)).getCount() == 2);
		return page;
	}

	static View row(MusicDetailActivity page, int i) {
		ListView songs = page.findViewById(R.id.lv_songs);
		return songs.getAdapter().getView(i, null, songs);
	}

	/** Waits until the page's player plays (or has paused) the source. */
	void waitForPlayer(String source, State state) {
		// Checks only the first player, and requires both its source and its state to match. The
		// condition is checked again until both hold.
		waitFor(() -> !players.isEmpty() && DataSource.toDataSource(source).equals(shadowOf(players.get(0)).getDataSource())
				&& shadowOf(players.get(0)).getState() == state);
	}

	static int background(View v) {
		// Returns the resource the background was inflated from, so the play and pause icons can
		// be compared by id.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	@Test
	public void albumListsItsSongsAndARowPlaysPausesAndResumes() throws Exception {
		MusicDetailActivity page = album();
		assertEquals("轻音乐专辑", text(page.getWindow().getDecorView(), R.id.txt_albumname));
		assertEquals("本专辑共2首歌", text(page.getWindow().getDecorView(), R.id.txt_songnum));
		assertEquals("晚风", text(row(page, 1), R.id.txt_name));
		assertEquals("米特乐团", text(row(page, 1), R.id.txt_singer));
		row(page, 0).performClick();
		waitForPlayer(s1, State.STARTED);
		assertEquals("晨光", text(page.getWindow().getDecorView(), R.id.txt_musicname));
		assertEquals(R.drawable.pause, background(page.findViewById(R.id.img_playcontrol)));
		// Lets playback run for three seconds before the screenshot.
		idle(3000);
		Screens.save(page, "music-1-album-playing");
		// the play button pauses the song the row started, and the row resumes it
		page.findViewById(R.id.img_playcontrol).performClick();
		waitForPlayer(s1, State.PAUSED);
		row(page, 0).performClick();
		waitForPlayer(s1, State.STARTED);
		// Tapping the row of the song that is playing pauses it and shows the play icon; a further
		// tap resumes it.
		row(page, 0).performClick();
		waitForPlayer(s1, State.PAUSED);
		assertEquals(R.drawable.play_btn, background(page.findViewById(R.id.img_playcontrol)));
		row(page, 0).performClick();
		waitForPlayer(s1, State.STARTED);
		assertEquals(R.drawable.pause, background(page.findViewById(R.id.img_playcontrol)));
	}

	@Test
	public void playButtonPreviousNextProgressAndTheNextSongAfterTheEnd() {
		MusicDetailActivity page = album();
		View play = page.findViewById(R.id.img_playcontrol), seek = page.findViewById(R.id.seekbar_circle);
		play.performClick();
		waitForPlayer(s1, State.STARTED);
		page.findViewById(R.id.img_left).performClick();
		// On the first song, previous only shows a toast and keeps playing.
		assertEquals("无上一曲", ShadowToast.getTextOfLatestToast());
		page.findViewById(R.id.img_right).performClick();
		waitForPlayer(s2, State.STARTED);
		assertEquals("晚风", text(page.getWindow().getDecorView(), R.id.txt_musicname));
		page.findViewById(R.id.img_right).performClick();
		// On the last song, next only shows a toast.
		assertEquals("无下一曲", ShadowToast.getTextOfLatestToast());
		idle(5500);
		// The seek circle's progress is read by reflection. 25 is the value expected a little over
		// five seconds into the 20 s s2.
		assertEquals(25, (int) ReflectionHelpers.getField(seek, "progress"));
		// the row of the song next chose pauses it, the play button resumes it
		row(page, 1).performClick();
		// Next changed the song, and a tap on that song's row still counts as a tap on the playing
		// song, so it pauses.
		waitForPlayer(s2, State.PAUSED);
		play.performClick();
		waitForPlayer(s2, State.STARTED);
		// the last song ends: nothing more plays
		idle(15000);
		assertEquals(State.PLAYBACK_COMPLETED, shadowOf(players.get(0)).getState());
		page.findViewById(R.id.img_left).performClick();
		// Previous after the end starts s1 again on the same first player.
		waitForPlayer(s1, State.STARTED);
		// the first song ends: the second starts, with its name and row
		idle(10500);
		waitForPlayer(s2, State.STARTED);
		assertEquals("晚风", text(page.getWindow().getDecorView(), R.id.txt_musicname));
		row(page, 1).performClick();
		waitForPlayer(s2, State.PAUSED);
	}

	@Test
	public void serviceErrorSaysNetworkError() {
		AmusementPage grid = open(AmusementPage.class, new Intent().putExtra("menucode", "C0007"));
		GridView items = grid.findViewById(R.id.grv_amuse);
		waitFor(() -> items.getCount() == 12);
		// The next request goes to a closed port, so the song list fails with a toast and the list
		// stays empty.
		SharedPerUtils.getInstanse(grid).setData("ip", "http://127.0.0.1:1/");
		items.getAdapter().getView(0, null, items).findViewById(R.id.img_amusement).performClick();
		MusicDetailActivity page = (MusicDetailActivity) follow(grid);
		waitForToast("网络出错");
		assertEquals(0, ((ListView) page.findViewById(R.id.lv_songs)).getCount());
	}

	@Test
	public void songDownloadsAreQueuedOnceEachAndArrive() throws Exception {
		MusicDetailActivity page = album();
		MultiDownLoadDataDao dao = new MultiDownLoadDataDao(page);
		row(page, 0).findViewById(R.id.btn_download).performClick();
		assertEquals("已加入下载列表", ShadowToast.getTextOfLatestToast());
		assertEquals(s1, dao.isHasFile("晨光.mp3").getNetUrl());
		// The song is done when its record's state is 4, the same state the local-song test stores
		// for a finished file.
		waitFor(() -> dao.isHasFile("晨光.mp3").getState() == 4);
		File saved = new File(AppConstant.NetworkConstant.savePath, "晨光.mp3");
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(new File("stubs/data/files/music/s1.mp3").toPath()),
				Files.readAllBytes(saved.toPath())));
		row(page, 0).findViewById(R.id.btn_download).performClick();
		// A second tap on a queued song is refused with a toast instead of a second record.
		assertEquals("该歌曲已经在下载列表中", ShadowToast.getTextOfLatestToast());

		// the album's download: the finished song is said to be done, the other is queued
		ShadowToast.reset();
		page.findViewById(R.id.img_dowload).performClick();
		// The album's download walks all songs: the finished one gets the "already downloaded"
		// toast and the other is queued.
		assertTrue(ShadowToast.showedToast("该歌曲已经下载") && ShadowToast.showedToast("已加入下载列表"));
		waitFor(() -> dao.isHasFile("晚风.mp3").getState() == 4);
		ShadowToast.reset();
		page.findViewById(R.id.img_dowload).performClick();
		assertEquals(2, ShadowToast.shownToastCount());
		// Once both songs are finished, the album's download gives the "already downloaded" toast
		// for each song and queues nothing.
		assertTrue(ShadowToast.showedToast("该歌曲已经下载") && !ShadowToast.showedToast("已加入下载列表"));
		List<String> names = new ArrayList<String>();
		for (DownloadModel d : dao.fulfillFile()) {
			names.add(d.getName());
		}
		// Finished records are listed in the order the songs were queued.
		assertEquals("[晨光.mp3, 晚风.mp3]", names.toString());
	}

	/** The system's media store for the test: one song with album art. */
	public static class MediaStoreStandIn extends ContentProvider {
		/**
		 * Paths set by the test before the provider is registered, and returned by every query.
		 */
		static String song, art;

		/**
		 * Returns one row for any query: a path containing "albums" gets only the art path, and
		 * any other path gets a song row. MatrixCursor needs a value for each requested column, in
		 * the order requested, so callers must ask for columns in that same order and number.
		 */
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(columns);
			c.addRow(uri.getPath().contains("albums") ? new Object[] { art }
					: new Object[] { "晨光", 10000, "米特乐团", 1, "轻音乐专辑", "晨光.mp3", song, 7 });
			return c;
		}

		public boolean onCreate() {
			// Reports the provider as ready. The write methods below change nothing and return
			// null or zero.
			return true;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	@Test
	public void finishedSongPlaysFromTheDownloadFolder() throws Exception {
		File song = new File(AppConstant.NetworkConstant.savePath, "晨光.mp3"), art = new File(song.getParent(), "art.png");
		Files.copy(new File("stubs/data/files/music/s1.mp3").toPath(), song.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Files.copy(new File("stubs/data/files/img/a1.png").toPath(), art.toPath(), StandardCopyOption.REPLACE_EXISTING);
		MediaStoreStandIn.song = song.getPath();
		MediaStoreStandIn.art = art.getPath();
		// Registers the provider under the media store's authority "media", so the app's media
		// queries reach it.
		Robolectric.setupContentProvider(MediaStoreStandIn.class, "media");
		// The player opens the local file path, so that path needs its own media info in the
		// shadow.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song.getPath()), new MediaInfo(10000, 200));
		MultiDownLoadDataDao dao = new MultiDownLoadDataDao(RuntimeEnvironment.getApplication());
		dao.isHasFile("晨光.mp3");
		// Records the song as finished: 1251 of 1251 bytes, state 4, saved from s1's address.
		dao.insertFileState(new DownloadModel("晨光.mp3", s1, 1251, 1251, 4), RuntimeEnvironment.getApplication());
		MulitiDownLoadActivity list = open(MulitiDownLoadActivity.class, new Intent());
		ListView rows = list.findViewById(R.id.listview);
		// Tapping the finished row opens the album page for the songs found in the media store.
		rows.getAdapter().getView(0, null, rows).performClick();
		MusicDetailActivity page = (MusicDetailActivity) follow(list);
		assertEquals("本专辑共1首歌", text(page.getWindow().getDecorView(), R.id.txt_songnum));
		assertEquals("晨光", text(row(page, 0), R.id.txt_name));
		// The header image must hold a real bitmap decoded from the art path the provider
		// returned.
		assertNotNull(((BitmapDrawable) ((ImageView) page.findViewById(R.id.img_headimage)).getDrawable()).getBitmap());
		page.findViewById(R.id.img_playcontrol).performClick();
		waitForPlayer(song.getPath(), State.STARTED);
		Screens.save(page, "music-2-local-song");
	}

	@Test
	public void backKeyStopsTheSong() {
		// The activity is built from the intent the grid started, so the test drives its lifecycle
		// through the controller.
		ActivityController<MusicDetailActivity> c = Robolectric.buildActivity(MusicDetailActivity.class,
				shadowOf(grid()).getNextStartedActivity()).setup();
		waitFor(() -> ((ListView) c.get().findViewById(R.id.lv_songs)).getCount() == 2);
		row(c.get(), 0).performClick();
		waitForPlayer(s1, State.STARTED);
		c.get().onBackPressed();
		// Back is followed by the full pause, stop and destroy steps, as when the activity closes.
		c.pause().stop().destroy();
		idle(2000);
		// END is the shadow's state after release, so the page released its player on the way out.
		assertEquals(State.END, shadowOf(players.get(0)).getState());
	}
}
