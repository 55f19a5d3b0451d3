/*
 * Stand-in for the analytics SDK's MobclickAgent (no registry serves it). The app only
 * reports page resumes; here they are logged and go nowhere.
 */
package com.mobclick.android;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
	public static void onResume(Context context) {
		Log.d("MobclickAgent", "onResume " + context.getClass().getName());
	}
}
