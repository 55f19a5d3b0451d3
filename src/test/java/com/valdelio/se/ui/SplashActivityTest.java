/*
 * Checks the splash screen's update and network handling against the version that AppHost.app
 * reports. The same version, or an older one such as 0.9.9, leads home with no dialog, and the
 * settings check toasts that the app is up to date. A newer version shows a dialog; confirming it
 * downloads the file, shows full progress and starts an installer intent whose file holds the
 * served bytes. With no active network, a dialog offers wireless settings. setUp and tearDown both
 * reset the version to "1.0" because tests change it.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.com.ProgressFormatDialog;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.Utility;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		AppHost.app.setVersion("1.0");
	}

	@After
	public void tearDown() {
		AppHost.app.setVersion("1.0");
	}

	private static AlertDialog dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The download progress dialog is also an AlertDialog, so it is reported as null here; a
		// wait for "an alert dialog" then ignores it.
		return d instanceof ProgressDialog ? null : d;
	}

	private static void click() {
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the click posted before the caller checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** clicks OK on the update dialog, waits for the download and checks the installer's file */
	private static void install() throws Exception {
		click();
		// After OK, the latest dialog is the download progress dialog, read once the download is
		// done.
		ProgressFormatDialog progress = (ProgressFormatDialog) ShadowDialog.getLatestDialog();
		final Intent[] view = new Intent[1];
		AppHost.idleUntil(() -> {
			Intent i;
			// Each poll drains every started activity and keeps only the ACTION_VIEW intent, so
			// other starts queued before it do not end the wait.
			while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (Intent.ACTION_VIEW.equals(i.getAction())) {
					view[0] = i;
				}
			}
			return view[0] != null;
		}, 20000);
		byte[] apk = AppHost.app.updateBytes();
		// Progress reads "done/total" when finished; a 2048-byte file must show "2048/2048".
		assertEquals(apk.length + "/" + apk.length, ((TextView) progress.findViewById(R.id.progressformat_number)).getText().toString());
		assertEquals("application/vnd.android.package-archive", view[0].getType());
		assertArrayEquals(apk, Files.readAllBytes(new File(view[0].getData().getPath()).toPath()));
	}

	@Test
	public void sameVersionGoesHomeAndSettingsChecksAgain() throws Exception {
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = AppHost.follow(HomeActivity.class, 20000);
		assertNull(dialog());
		assertTrue(Utility.getSoftUpdateData(home).startsWith("1.0,http://"));

		home.findViewById(R.id.more_setting).performClick();
		SettingActivity set = AppHost.follow(SettingActivity.class, 10000);
		set.findViewById(R.id.soft_update).performClick();
		AppHost.idleUntil(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(dialog());

		// The version is raised in the middle of the test, so the same settings button must now
		// offer an update.
		AppHost.app.setVersion("1.1");
		set.findViewById(R.id.soft_update).performClick();
		AppHost.idleUntil(() -> dialog() != null, 10000);
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("1.1"));
		install();
	}

	@Test
	public void olderServerVersionOffersNoUpdate() throws Exception {
		// 1.0 比 0.9.9 新
		AppHost.app.setVersion("0.9.9");
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity first = AppHost.follow(HomeActivity.class, 20000);
		// The first start only saves the server's version; the test waits for it to be stored,
		// then starts again so the second start reads it.
		AppHost.idleUntil(() -> Utility.getSoftUpdateData(first).startsWith("0.9.9,"), 10000);
		Robolectric.buildActivity(SplashActivity.class).setup();
		HomeActivity home = AppHost.follow(HomeActivity.class, 20000);
		assertNull(dialog());
		home.findViewById(R.id.more_setting).performClick();
		SettingActivity set = AppHost.follow(SettingActivity.class, 10000);
		set.findViewById(R.id.soft_update).performClick();
		AppHost.idleUntil(() -> "当前已是最新版本!".equals(ShadowToast.getTextOfLatestToast()), 10000);
		assertNull(dialog());
	}

	@Test
	public void newerVersionDownloadsAndInstalls() throws Exception {
		AppHost.app.setVersion("1.1");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		// Stops at whichever comes first, the update dialog or an activity start that means the
		// splash went straight home.
		AppHost.idleUntil(() -> dialog() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 20000);
		if (dialog() == null) {
			// 第一次启动时版本信息尚未保存，已进首页；再次启动读到新版本
			splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
			AppHost.idleUntil(() -> dialog() != null, 20000);
		}
		assertTrue(shadowOf(dialog()).getMessage().toString().contains("1.1"));
		install();
		// The splash screen finishes once it hands off to the installer.
		assertTrue(splash.isFinishing());
	}

	@Test
	public void noNetworkOffersWirelessSettings() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device report no connection.
		shadowOf(cm).setActiveNetworkInfo(null);
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		AppHost.idleUntil(() -> dialog() != null, 10000);
		assertEquals("当前没有可用网络,请检查网络设置", shadowOf(dialog()).getMessage().toString());
		assertEquals("取消", dialog().getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// OK finishes the splash screen and opens the wireless settings.
		click();
		assertTrue(splash.isFinishing());
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());
	}
}
