/*
 * Stand-in for the parts of an Android device that Robolectric leaves to its caller: it starts
 * the stand-in servers once, points the app's settings at them, runs the main looper while the
 * app works in the background, and starts each activity that the app asks for, as the activity
 * manager would. StartApp and the tests share it.
 */
package com.valdelio.se.standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public final class AppHost {

	public static AppServer app;
	public static WeiboServer weibo;

	private AppHost() {
	}

	/**
	 * Starts the stand-ins once per class loader, sets the settings before the app reads them, and
	 * gives the device a connected Wi-Fi network.
	 */
	public static synchronized void start() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(cm).setActiveNetworkInfo(wifi);
		if (app != null) {
			return;
		}
		app = AppServer.start(0);
		weibo = WeiboServer.start(0);
		System.setProperty("se.server.url", app.soapUrl());
		System.setProperty("se.sina.base", weibo.sinaBase());
		System.setProperty("se.tencent.base", weibo.tencentBase());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(app.port()));
	}

	/** Runs the main looper until the condition holds; fails after timeoutMs. */
	public static void idleUntil(Callable<Boolean> condition, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for the app");
			}
			Thread.sleep(20);
		}
	}

	/** Waits for the app to start an activity of the given class, and starts it. */
	public static <T extends Activity> T follow(final Class<T> target, long timeoutMs) throws Exception {
		final Intent[] started = new Intent[1];
		idleUntil(new Callable<Boolean>() {
			public Boolean call() {
				Intent next;
				while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (next.getComponent() != null && target.getName().equals(next.getComponent().getClassName())) {
						started[0] = next;
					}
				}
				return started[0] != null;
			}
		}, timeoutMs);
		return Robolectric.buildActivity(target, started[0]).setup().get();
	}
}
