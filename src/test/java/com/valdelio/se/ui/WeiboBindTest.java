/*
 * Tests binding and unbinding microblog accounts from settings and signing in with sina from the
 * login screen. authorize plays the browser: it fetches the URL last given to the WebView, reads
 * the 302 redirect and passes it to the WebView's client, which takes the token. Tokens are then
 * checked in the "weibo_share" preferences and on the Weibo singleton. reset clears static name,
 * uid, OAuth and token state, which otherwise carries over from test to test.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.com.WeiBoUtils;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.standin.AppHost;

import java.net.HttpURLConnection;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WeiboBindTest {

	@Before
	public void setUp() throws Exception {
		reset();
	}

	/** Starts the stand-ins and clears the microblog state that outlives a test. */
	static void reset() throws Exception {
		AppHost.start();
		WeiboShareLoginActivity.sina_name = "";
		WeiboShareLoginActivity.tencent_name = "";
		WeiboShareLoginActivity.sina_uid = "";
		WeiboShareLoginActivity.oAuth = null;
		Weibo.getInstance().setAccessToken(null);
		WeiBoUtils.isOpenSinaWeiBo = true;
		WeiBoUtils.isOpenQQWeiBo = true;
	}

	/** Loads the page the WebView was given, as a browser would, and hands the redirect to its client. */
	static String authorize(WebView web) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		// Redirects are not followed, so the 302 status and its Location header can be read.
		c.setInstanceFollowRedirects(false);
		assertEquals(302, c.getResponseCode());
		String location = c.getHeaderField("Location");
		c.disconnect();
		// The client must claim the redirect URL itself rather than let the WebView load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, location));
		return location;
	}

	/** Taps the bind row or button, signs in on the login screen it starts, and returns. */
	static String bind(ActivityController<? extends Activity> c, int id) throws Exception {
		c.get().findViewById(id).performClick();
		Intent intent = shadowOf(c.get()).getNextStartedActivity();
		// The calling screen is paused while the login screen runs and resumed after it finishes,
		// as on a real return.
		c.pause();
		WeiboShareLoginActivity login = Robolectric.buildActivity(WeiboShareLoginActivity.class, intent).setup().get();
		String location = authorize((WebView) login.findViewById(R.id.webview));
		assertTrue(login.isFinishing());
		c.resume();
		return location;
	}

	static SharedPreferences prefs(Activity a) {
		return a.getSharedPreferences("weibo_share", Activity.MODE_PRIVATE);
	}

	@Test
	public void bindAndUnbindFromSettings() throws Exception {
		ActivityController<SettingActivity> c = Robolectric.buildActivity(SettingActivity.class).setup();
		SettingActivity settings = c.get();
		int[] rows = { R.id.sina_layout, R.id.qq_layout };
		// Label ids pair with rows by index; regist_account is the label for the qq row.
		int[] labels = { R.id.bind_weibo, R.id.regist_account };
		String[] keys = { "sina_token", "tencent_token" };
		String unbind = settings.getString(R.string.unbind_weibo);
		for (int i = 0; i < 2; i++) {
			settings.lastTime = 0;
			String location = bind(c, rows[i]);
			String token = prefs(settings).getString(keys[i], "");
			// The stored token must be non-empty and appear in the redirect URL the login screen
			// received.
			assertTrue(token.length() > 0 && location.contains(token));
			assertEquals(unbind, ((TextView) settings.findViewById(labels[i])).getText().toString());
		}
		String[] bindTexts = { settings.getString(R.string.bind_weibo_account), settings.getString(R.string.bind_tengxun_weibo) };
		for (int i = 0; i < 2; i++) {
			settings.lastTime = 0;
			settings.findViewById(rows[i]).performClick();
			// Confirming the unbind dialog, then idling the main looper so its work runs before
			// the asserts.
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals("", prefs(settings).getString(keys[i], ""));
			// After unbinding sina (i == 0) the tencent token must still be present; after
			// unbinding tencent both are empty, so unbinding one account leaves the other alone.
			assertEquals(i == 0, prefs(settings).getString(keys[1], "").length() > 0);
			assertEquals(bindTexts[i], ((TextView) settings.findViewById(labels[i])).getText().toString());
		}
	}

	@Test
	public void loginScreenSinaButtonStoresToken() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		login.findViewById(R.id.sina_login).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The WebView is the first child of the dialog's content view.
		String location = authorize((WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0));
		assertFalse(dialog.isShowing());
		String token = prefs(login).getString("sina_token", "");
		// The token must appear in the redirect as the access_token parameter followed by "&", and
		// it is stored both in preferences and on the Weibo singleton.
		assertTrue(token.length() > 0 && location.contains("access_token=" + token + "&"));
		assertEquals(token, Weibo.getInstance().getAccessToken().getToken());
	}
}
