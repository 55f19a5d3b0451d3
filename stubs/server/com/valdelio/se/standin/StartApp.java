/*
 * The start command (README): starts the stand-in servers and launches the app from its launcher
 * activity, SplashActivity, under Robolectric, then prints what Home shows.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.valdelio.se.standin;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.ui.HomeActivity;
import com.valdelio.se.ui.SplashActivity;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		AppHost.start();
		System.out.println("app server: " + AppHost.app.baseUrl() + ", microblog stand-in: " + AppHost.weibo.sinaBase());
		Robolectric.buildActivity(SplashActivity.class).setup();
		System.out.println("SplashActivity started");
		final HomeActivity home = AppHost.follow(HomeActivity.class, 20000);
		System.out.println("HomeActivity started");
		final ViewPager pager = (ViewPager) home.findViewById(R.id.home_show);
		AppHost.idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getChildCount() > 0 && firstBitmap(pager) != null;
			}
		}, 20000);
		Bitmap bitmap = firstBitmap(pager);
		System.out.println("Home shows picture " + HomeActivity.currentDownUrl + " (" + bitmap.getWidth() + "x"
				+ bitmap.getHeight() + "), " + pager.getAdapter().getCount() + " pictures loaded");
		System.out.println("text: " + ((TextView) home.findViewById(R.id.img_info_copy)).getText());
	}

	static Bitmap firstBitmap(ViewPager pager) {
		ImageView img = (ImageView) pager.getChildAt(0).findViewById(R.id.temp);
		return img.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) img.getDrawable()).getBitmap() : null;
	}
}
