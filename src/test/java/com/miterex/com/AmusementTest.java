/*
 * Drives the amusement grid page against the stub service. After logging in it waits for the first
 * 12 items, then checks that pulling up appends 2 (14) and pulling down reloads back to 12. It
 * then taps three items with different restypes: one opens the music page, one opens the video
 * player, and the third only shows a toast and starts nothing.
 */
package com.miterex.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.miterex.com.data.HomeSub_CourseList_Data;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** Amusement: QueryList's grid; pull down reloads, pull up adds a page; an item opens by its restype. */
@Config(qualifiers = "w360dp-h640dp")
public class AmusementTest extends AppTest {

	@Test
	public void pullsPageAndItemsOpenByType() throws Exception {
		HomeTest.login();
		AmusementPage page = open(AmusementPage.class, new Intent().putExtra("menucode", "C0007"));
		GridView grid = (GridView) page.findViewById(R.id.grv_amuse);
		// 12 is the size of the first page the stub returns for menu code C0007; the later counts
		// are measured against it.
		waitFor(() -> grid.getCount() == 12);
		View pull = page.findViewById(R.id.prv_amuse);
		HomeTest.drag(pull, 200, 500, 200, 100); // pull up
		waitFor(() -> grid.getCount() == 14);
		HomeTest.drag(pull, 200, 100, 200, 500); // pull down
		waitFor(() -> grid.getCount() == 12);
		// The image must be drawn before the screenshot, or the saved picture would show an empty
		// cell.
		waitFor(() -> ((ImageView) grid.getChildAt(0).findViewById(R.id.img_amusement)).getDrawable() != null);
		Screens.save(page, "amusement");

		grid.getChildAt(0).findViewById(R.id.img_amusement).performClick(); // restype 2
		// getNextStartedActivity removes the intent it returns, so the next click is checked
		// against a fresh queue.
		Intent music = shadowOf(page).getNextStartedActivity();
		assertEquals(MusicDetailActivity.class.getName(), music.getComponent().getClassName());
		assertEquals(401, ((HomeSub_CourseList_Data) music.getSerializableExtra("courseList_Data")).getId());
		assertTrue(music.getBooleanExtra("isFromGrid", false));
		grid.getChildAt(2).findViewById(R.id.img_amusement).performClick(); // restype 1
		Intent video = shadowOf(page).getNextStartedActivity();
		assertEquals(VideoPlayPage.class.getName(), video.getComponent().getClassName());
		// The player gets the service address joined with the item's relative path, so the app
		// itself prefixes the server address.
		assertEquals(service.address() + "files/video/a3.mp4", video.getStringExtra("video_path"));
		assertEquals("科普视频", video.getStringExtra("video_name"));
		grid.getChildAt(4).findViewById(R.id.img_amusement).performClick(); // restype 3
		waitForToast("数据异常");
		// Null here proves that the unhandled restype only raised the toast and launched nothing.
		assertNull(shadowOf(page).getNextStartedActivity());
	}
}
