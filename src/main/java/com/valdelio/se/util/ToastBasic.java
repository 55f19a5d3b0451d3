/*
 * Shows short toasts from any thread by posting to the main looper, using the application context
 * from ResourceManagerUtils.
 */
package com.valdelio.se.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.valdelio.se.com.ResourceManagerUtils;

/**
 * 用应用 Context 显示 Toast；投递到主线程，所以工作线程也可调用。
 */
public class ToastBasic {

	public static void showToast(int resId) {
		// The string is resolved on the calling thread and then shown through the String overload.
		showToast(ResourceManagerUtils.getAppContext().getString(resId));
	}

	public static void showToast(final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				Toast.makeText(ResourceManagerUtils.getAppContext(), msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
