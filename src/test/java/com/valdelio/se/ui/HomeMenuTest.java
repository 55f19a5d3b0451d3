/*
 * Exercises the home screen's "more" panel under Robolectric and checks both what the screen shows
 * and what AppHost.app records. The ding and cai test reads the counts for picture 1 before
 * clicking and compares increases, so counts left by earlier tests do not matter. The favourite
 * test saves the shown bitmap into the album directory, expects a media-scan broadcast for that
 * exact file and a favourite record for the current user. It then removes every local copy and
 * clicks again, so the second save has to fetch the picture afresh.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.valdelio.se.R;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.PhotoImageUtil;
import com.valdelio.se.util.Utility;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.app.setVersion("1.0");
		// Both tests write and read files under getExternalStorageDirectory, so the shadow reports
		// the card as mounted before any activity starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void dingThenCaiCountOnTheShownPicture() throws Exception {
		HomeActivity home = HomeActivityTest.home(false);
		// Baselines are taken before any click, so the asserts check a rise of exactly one (a ding
		// count of 4 must become 5), whatever earlier tests recorded.
		int ding = AppHost.app.dingCount(1), cai = AppHost.app.caiCount(1);
		home.findViewById(R.id.more_show).performClick();
		assertEquals(View.VISIBLE, home.findViewById(R.id.more_show_view).getVisibility());
		home.findViewById(R.id.more_ding).performClick();
		HomeActivityTest.toast(home, R.string.good_ding);
		assertEquals(ding + 1, AppHost.app.dingCount(1));
		home.findViewById(R.id.more_cai).performClick();
		HomeActivityTest.toast(home, R.string.bad_cai);
		assertEquals(cai + 1, AppHost.app.caiCount(1));
		// Re-checking ding after the cai click shows the two votes are counted apart: cai must
		// leave the ding count unchanged.
		assertEquals(ding + 1, AppHost.app.dingCount(1));
	}

	@Test
	public void favouriteSavesThePictureAndTellsTheServer() throws Exception {
		// The nanoTime suffix gives each run its own user id, so the uid asserted on the favourite
		// record can only come from this run.
		Utility.USER_ID = "fav" + System.nanoTime();
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = HomeActivityTest.home(true);
		Bitmap shown = HomeActivityTest.bitmap(home, 0);
		File file = new File(Environment.getExternalStorageDirectory() + PhotoImageUtil.ALBUM_PIC_DIR, "1.png");
		// n is both the size before the click and the index the new record will have, since
		// records are appended.
		int n = AppHost.app.favourites().size();
		home.findViewById(R.id.more_show).performClick();
		home.findViewById(R.id.more_favourite).performClick();
		HomeActivityTest.toast(home, R.string.photo_down_local_success);
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(file.getPath())));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, sent.get(sent.size() - 1).getAction());
		assertEquals(Uri.fromFile(file), sent.get(sent.size() - 1).getData());
		// The favourite reaches AppHost.app asynchronously, so the test idles for up to 20 seconds
		// until the list grows past n.
		AppHost.idleUntil(() -> AppHost.app.favourites().size() > n, 20000);
		Map<String, String> fav = AppHost.app.favourites().get(n);
		assertEquals(Utility.USER_ID, fav.get("uid"));
		assertEquals("1", fav.get("weibo_id"));
		// 相册、内存、临时目录都没有时从网络取
		file.delete();
		new File(Environment.getExternalStorageDirectory() + PhotoImageUtil.TEMP_PIC_DIR, "1.png").delete();
		CacheManager.getInstance().clearCachePart(new String[] { "1.png" });
		// Clears the toasts recorded for the first click before the second click.
		ShadowToast.reset();
		home.findViewById(R.id.more_favourite).performClick();
		HomeActivityTest.toast(home, R.string.photo_down_local_success);
		// The refetched file must match, pixel for pixel, the bitmap captured before all local
		// copies were removed.
		assertTrue(shown.sameAs(BitmapFactory.decodeFile(file.getPath())));
	}
}
