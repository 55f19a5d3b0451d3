package com.valdelio.se.ui;

import static com.valdelio.se.ui.WeiboBindTest.bind;
import static com.valdelio.se.ui.WeiboBindTest.prefs;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.com.CacheManager;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.standin.WeiboServer.Post;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WeiboShareActivityTest {

	@Before
	public void setUp() throws Exception {
		WeiboBindTest.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	static List<Post> posts(String text) {
		List<Post> found = new ArrayList<Post>();
		for (Post p : AppHost.weibo.posts()) {
			if (p.text.equals(text)) {
				found.add(p);
			}
		}
		return found;
	}

	/** Types the text, waits until the share button is enabled and taps it. */
	static void share(WeiboShareActivity a, String text) {
		((EditText) a.findViewById(R.id.shareweibo_edit)).setText(text);
		shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		a.findViewById(R.id.share_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void closed(final WeiboShareActivity a) throws Exception {
		AppHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		}, 20000);
	}

	@Test
	public void shareTextAndPictureFromHome() throws Exception {
		CacheManager.getInstance().clearCachePart(new String[] { "1.png" });
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = AppHost.follow(HomeActivity.class, 20000);
		home.findViewById(R.id.title_btn_share).performClick();
		Intent intent = shadowOf(home).getNextStartedActivity();
		final File pic = new File(intent.getStringExtra("picpath"));
		AppHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pic.length() > 0;
			}
		}, 20000);
		ActivityController<WeiboShareActivity> c = Robolectric.buildActivity(WeiboShareActivity.class, intent).setup();
		final WeiboShareActivity a = c.get();
		assertEquals(View.VISIBLE, a.findViewById(R.id.shareweibo_image).getVisibility());
		String left = a.getString(R.string.left_size);
		assertEquals(left.replace("#", "140"), ((TextView) a.findViewById(R.id.size_limit)).getText().toString());
		bind(c, R.id.sinablind);
		bind(c, R.id.qqblind);
		AppHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) a.findViewById(R.id.sinaname)).getText().toString().startsWith("sina_user_")
						&& ((TextView) a.findViewById(R.id.qqname)).getText().toString().startsWith("qq_user_");
			}
		}, 10000);
		final String text = "分享到两个微博 " + System.nanoTime();
		share(a, text);
		assertEquals(left.replace("#", "" + (140 - text.length())), ((TextView) a.findViewById(R.id.size_limit)).getText().toString());
		AppHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing() && posts(text).size() == 2;
			}
		}, 20000);
		List<Post> posted = posts(text);
		byte[] bytes = Files.readAllBytes(pic.toPath());
		assertTrue(!posted.get(0).service.equals(posted.get(1).service));
		for (Post p : posted) {
			assertArrayEquals(bytes, p.picture);
		}
	}

	@Test
	public void switchedOffExpiredAndUnbound() throws Exception {
		ActivityController<WeiboShareActivity> c = Robolectric.buildActivity(WeiboShareActivity.class).setup();
		final WeiboShareActivity a = c.get();
		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		share(a, "没有网络");
		assertEquals(a.getString(R.string.no_active_net), ShadowToast.getTextOfLatestToast());
		AppHost.start();
		share(a, " ");
		assertEquals(a.getString(R.string.no_content_for_share), ShadowToast.getTextOfLatestToast());
		share(a, "没有帐号");
		assertEquals(a.getString(R.string.weibo_share_info), ShadowToast.getTextOfLatestToast());
		bind(c, R.id.sinablind);
		bind(c, R.id.qqblind);
		a.findViewById(R.id.split_qq).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		final String text = "只分享到新浪 " + System.nanoTime();
		share(a, text);
		closed(a);
		assertEquals(1, posts(text).size());
		assertEquals("sina", posts(text).get(0).service);

		AppHost.weibo.expireSinaTokens();
		final WeiboShareActivity b = Robolectric.buildActivity(WeiboShareActivity.class).setup().get();
		share(b, text + " again");
		closed(b);
		assertEquals("新浪微博分享失败,授权过期,请重新授权", ShadowToast.getTextOfLatestToast());
		assertEquals("", prefs(b).getString("sina_token", ""));
		assertEquals(View.VISIBLE, b.findViewById(R.id.sinablind).getVisibility());
		assertEquals(0, posts(text + " again").size());
	}
}
