/*
 * Robolectric tests of the home pager. The helpers take a page from CacheManager's view for a
 * position, accepting it only while it is a child of the home_show pager, and poll until its temp
 * ImageView holds a bitmap. touch builds multi-pointer MotionEvents, and fling sends a three-step
 * vertical swipe. The tests cover the first picture with its text and bars, paging into the next
 * block, the order of two early answers, retrying a failed picture, and pinch zoom in the
 * long-press view.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.entity.WeiBoEntity;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.standin.AppHost;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.app.setVersion("1.0");
	}

	static HomeActivity home(boolean fromSplash) throws Exception {
		// When fromSplash is set, the test waits for the activity the splash screen starts. Either
		// way it returns only after page 0 shows a bitmap.
		HomeActivity home = fromSplash ? AppHost.follow(HomeActivity.class, 20000)
				: Robolectric.buildActivity(HomeActivity.class).setup().get();
		shown(home, 0);
		return home;
	}

	static View page(Activity home, int pos) {
		View v = CacheManager.getInstance().getCacheView(pos, false);
		// A cached view that is no longer attached to the pager counts as absent, so stale slots
		// are never read.
		return v != null && v.getParent() == home.findViewById(R.id.home_show) ? v : null;
	}

	static Bitmap bitmap(Activity home, int pos) {
		View v = page(home, pos);
		// Returns null when the page is missing or its drawable is not a bitmap, for example while
		// it is still loading.
		Object d = v == null ? null : ((ImageView) v.findViewById(R.id.temp)).getDrawable();
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
	}

	static Bitmap shown(Activity home, int pos) throws Exception {
		AppHost.idleUntil(() -> bitmap(home, pos) != null, 20000);
		return bitmap(home, pos);
	}

	static void toast(Activity a, int id) throws Exception {
		AppHost.idleUntil(() -> a.getString(id).equals(ShadowToast.getTextOfLatestToast()), 20000);
	}

	static Bitmap picture(int id) {
		// Decodes the bytes the server holds for this picture id, so they can be compared with
		// sameAs.
		byte[] b = AppHost.app.pictureBytes(id);
		return BitmapFactory.decodeByteArray(b, 0, b.length);
	}

	/** x, y of each pointer */
	static MotionEvent touch(int action, float... xy) {
		// Arguments come as x, y pairs, one per pointer. For example, touch(ACTION_MOVE, 50, 100,
		// 250, 100) makes pointer 0 at (50,100) and pointer 1 at (250,100).
		int n = xy.length / 2;
		MotionEvent.PointerProperties[] pp = new MotionEvent.PointerProperties[n];
		MotionEvent.PointerCoords[] pc = new MotionEvent.PointerCoords[n];
		for (int i = 0; i < n; i++) {
			pp[i] = new MotionEvent.PointerProperties();
			pp[i].id = i;
			pc[i] = new MotionEvent.PointerCoords();
			pc[i].x = xy[2 * i];
			pc[i].y = xy[2 * i + 1];
		}
		long t = SystemClock.uptimeMillis();
		return MotionEvent.obtain(t, t, action, n, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
	}

	static void fling(Activity a, float y0, float y1) {
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++) {
			// Example: fling(a, 400, 100) sends DOWN at y 400, MOVE at 250 and UP at 100, all at x
			// 100, idling 10 ms between them.
			a.dispatchTouchEvent(touch(actions[i], 100, y0 + (y1 - y0) * i / 2));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
		}
	}

	@Test
	public void showsFirstPictureAndItsText() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = home(true);
		assertTrue(picture(1).sameAs(bitmap(home, 0)));
		assertTrue(HomeActivity.currentDownUrl.endsWith("/pics/1.png"));
		TextView copy = (TextView) home.findViewById(R.id.img_info_copy);
		assertEquals("第1张图片的说明", copy.getText().toString());
		// An upward swipe shows the copy text and hides img_info; a downward swipe reverses it.
		fling(home, 400, 100);
		assertEquals(View.VISIBLE, copy.getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.img_info).getVisibility());
		fling(home, 100, 400);
		assertEquals(View.GONE, copy.getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.img_info).getVisibility());
		View img = page(home, 0).findViewById(R.id.temp);
		// Each tap toggles the top and bottom bars: the first hides them and the second shows them
		// again. The 400 ms idle lets the GestureDetector confirm the single tap.
		for (int visible : new int[] { View.GONE, View.VISIBLE }) {
			img.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 50, 50));
			img.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 50, 50));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
			assertEquals(visible, home.findViewById(R.id.topbar1).getVisibility());
			assertEquals(visible, home.findViewById(R.id.bottom_fram).getVisibility());
		}
	}

	@Test
	public void selectingToEndOfBlockLoadsNextPage() throws Exception {
		HomeActivity home = home(false);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_show);
		TextView copy = (TextView) home.findViewById(R.id.img_info_copy);
		for (int i = 1; i <= 2; i++) {
			pager.setCurrentItem(i);
			shown(home, i);
		}
		// After the first answer the adapter holds five items.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("第3张图片的说明", copy.getText().toString());
		// Selecting position 3 triggers the next page, so the adapter grows to 10 and picture 4 is
		// shown there.
		pager.setCurrentItem(3);
		AppHost.idleUntil(() -> pager.getAdapter().getCount() == 10, 20000);
		assertTrue(picture(4).sameAs(shown(home, 3)));
		assertTrue(HomeActivity.currentDownUrl.endsWith("/pics/4.png"));
		assertEquals("第4张图片的说明", copy.getText().toString());
	}

	@Test
	public void twoPageAnswersBeforeShowingKeepTheirOrder() throws Exception {
		HomeActivity home = home(false);
		ViewPager pager = (ViewPager) home.findViewById(R.id.home_show);
		String base = HomeActivity.currentDownUrl.replace("1.png", "");
		// Two answers, ids 6 to 10 and 11 to 15, arrive back to back before any of them is shown,
		// and they have to be appended in that order.
		for (int first : new int[] { 6, 11 }) {
			ArrayList<HashMap<String, String>> data = new ArrayList<HashMap<String, String>>();
			for (int i = first; i < first + 5; i++) {
				HashMap<String, String> m = new HashMap<String, String>();
				m.put("id", "" + i);
				m.put("bmiddle_pic", base + i + ".png");
				m.put("text", "" + i);
				data.add(m);
			}
			// Calls the callback directly, as a completed list request would.
			home.onRequestSuccess(APIRequest.REQUEST_GET_WEIBO_LIST, new WeiBoEntity("1", "", data));
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(15, pager.getAdapter().getCount());
		pager.setCurrentItem(5);
		shadowOf(Looper.getMainLooper()).idle();
		// Position 5 has to be the first item of the earlier answer, picture 6.
		assertTrue(HomeActivity.currentDownUrl.endsWith("/pics/6.png"));
	}

	@Test
	public void failedPictureShowsRefreshViewAndRetryShowsIt() throws Exception {
		// Removes picture 1 from the cache, so it has to be fetched and can fail.
		CacheManager.getInstance().clearCachePart(new String[] { "1.png" });
		// Each picture is queued twice and a late fetch may come after the test moves on, so the
		// server fails every fetch of the picture until told otherwise.
		AppHost.app.failPicture(1, Integer.MAX_VALUE);
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// Waits until page 0 exists and its refresh control is shown.
		AppHost.idleUntil(() -> page(home, 0) != null && page(home, 0).findViewById(R.id.refresh).isShown(), 20000);
		assertNull(bitmap(home, 0));
		AppHost.app.failPicture(1, 0);
		// Retrying after the server recovers loads the picture and hides the refresh control.
		page(home, 0).findViewById(R.id.refresh).performClick();
		assertTrue(picture(1).sameAs(shown(home, 0)));
		assertEquals(View.GONE, page(home, 0).findViewById(R.id.refresh).getVisibility());
		// 顶栏刷新取回的图片显示在当前页
		Bitmap refreshed = picture(2);
		home.onRequestSuccess(APIRequest.REQUEST_WEIBO_PIC, refreshed);
		assertSame(refreshed, bitmap(home, 0));
		// With fetches failing again, the title refresh button has to report pic_load_error, and
		// finally restores the server for later tests.
		AppHost.app.failPicture(1, Integer.MAX_VALUE);
		try {
			home.findViewById(R.id.title_btn_refesh).performClick();
			toast(home, R.string.pic_load_error);
		} finally {
			AppHost.app.failPicture(1, 0);
		}
	}

	@Test
	public void longPressOpensZoomViewWithTheSamePicture() throws Exception {
		HomeActivity home = home(false);
		Bitmap shown = bitmap(home, 0);
		// A long press on the page opens ScaleActivity showing the same bitmap.
		page(home, 0).findViewById(R.id.temp).performLongClick();
		ScaleActivity zoom = AppHost.follow(ScaleActivity.class, 20000);
		ImageView img = (ImageView) zoom.findViewById(R.id.img);
		assertTrue(shown.sameAs(((BitmapDrawable) img.getDrawable()).getBitmap()));
		float[] before = new float[9], after = new float[9];
		img.getImageMatrix().getValues(before);
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
		// The second pointer goes down with index 1 encoded in the action, with the fingers 100 px
		// apart.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 100, 100, 200, 100));
		// The fingers are now 200 px apart, so the matrix scale has to double.
		zoom.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		img.getImageMatrix().getValues(after);
		assertEquals(2 * before[Matrix.MSCALE_X], after[Matrix.MSCALE_X], 0.001);
	}
}
