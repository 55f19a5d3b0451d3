/*
 * Checks launch statistics: the first start fetches exactly one user key, stores it in preferences
 * and sends one report carrying it. A second start on the same day sends nothing more. Once the
 * stored "info_date" preferences are cleared, the next start sends one more report with the same
 * key and fetches no new key. All counts are deltas against AppHost.app's lists, so earlier tests
 * do not disturb them.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.*;

import android.content.Context;

import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.SharedPreferencesManager;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeStatisticsTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
	}

	/**
	 * Returns the newest entry; the list must not be empty or get throws.
	 */
	private static <T> T last(List<T> reports) {
		return reports.get(reports.size() - 1);
	}

	@Test
	public void keyFetchedOnceAndOneReportPerDay() throws Exception {
		final int keys = AppHost.app.userKeys().size();
		final int reports = AppHost.app.statReports().size();
		Robolectric.buildActivity(SplashActivity.class).setup();
		final HomeActivity home = AppHost.follow(HomeActivity.class, 20000);
		// The test waits until SharedPreferencesManager.isTrace is true before checking the key
		// and the report.
		AppHost.idleUntil(() -> SharedPreferencesManager.isTrace(home), 20000);
		assertEquals(keys + 1, AppHost.app.userKeys().size());
		String key = last(AppHost.app.userKeys());
		assertEquals(key, SharedPreferencesManager.readUserKey(home));
		assertEquals(reports + 1, AppHost.app.statReports().size());
		Map<String, String> r = last(AppHost.app.statReports());
		assertEquals(key, r.get("uk"));
		assertEquals("1", r.get("sw"));

		// 同一天再次启动：不再统计
		Robolectric.buildActivity(HomeActivity.class).setup();
		// 次日：沿用已存的 key，只发一次统计
		home.getSharedPreferences("info_date", Context.MODE_PRIVATE).edit().clear().commit();
		Robolectric.buildActivity(HomeActivity.class).setup();
		AppHost.idleUntil(() -> AppHost.app.statReports().size() >= reports + 2 && SharedPreferencesManager.isTrace(home), 20000);
		// After the expected report arrives the test idles one more second, so a late extra key
		// fetch or duplicate report would still show up in the counts checked below.
		long end = System.currentTimeMillis() + 1000;
		AppHost.idleUntil(() -> System.currentTimeMillis() > end, 5000);
		assertEquals(keys + 1, AppHost.app.userKeys().size());
		assertEquals(reports + 2, AppHost.app.statReports().size());
		r = last(AppHost.app.statReports());
		assertEquals(key, r.get("uk"));
		assertEquals("0", r.get("en"));
	}
}
