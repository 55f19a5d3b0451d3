/*
 * Template for every screen's start-up and shutdown. onCreate runs a fixed sequence: it records
 * the context and activity in ResourceManagerUtils and reads the extras. It then inflates the
 * layout, creates the event handler, optionally registers a refresh receiver and binds
 * BasicLocalDataService, and only then lets subclasses find their views. Subclasses take part by
 * overriding hooks such as setLayoutName, getInitBundle, isRegisterReceiver, isNeedBindService and
 * setViewsProperty. onDestroy undoes the receiver and binding, and it undoes only what onCreate
 * set up.
 */
package com.valdelio.se.activity.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.com.ResourceManagerUtils;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.service.BasicLocalDataService;
import com.valdelio.se.service.RefreshDataBroadcastReceiver;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.Utility;

import java.util.HashMap;

/**
 * Base of every screen: the layout is named by setLayoutName() ("home_layout" is R.layout.home),
 * the extras are read by getInitBundle() before setViewsProperty() finds the views.
 */
public abstract class BaseActivity extends Activity {

	private Object eventHandlerInterface;
	private RefreshDataBroadcastReceiver refreshReceiver;
	private ServiceConnection serviceConnection;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The current activity and context live in static holders, so they are set here and again
		// in onResume. This makes them point at whichever screen is in front.
		ResourceManagerUtils.setAppContext(getApplicationContext());
		ResourceManagerUtils.setActivity(this);
		// The key is loaded once per process; a failure is only printed, and the next activity's
		// onCreate tries again because the key stays null.
		if (Utility.APP_SECRET_KEY == null) {
			try {
				Utility.initAppSecretKey();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Extras are read before anything else, so setLayoutName and setViewsProperty can depend
		// on values taken from the Intent.
		getInitBundle();
		String layoutName = setLayoutName();
		// The text before the last "_layout" is the layout resource name. A name without "_layout"
		// makes lastIndexOf return -1, and substring then throws.
		setContentView(getResources().getIdentifier(
				layoutName.substring(0, layoutName.lastIndexOf("_layout")),
				"layout", getPackageName()));
		try {
			// The handler is created before the receiver, because the receiver is handed this
			// object; if creation fails, the receiver gets null.
			eventHandlerInterface = setEventHandlerInterface();
		} catch (ApplicationException e) {
			LogUtils.e("setEventHandlerInterface", e.getMessage());
		}
		if (isRegisterReceiver()) {
			HashMap<String, Object> viewHashMapObj = new HashMap<String, Object>();
			viewHashMapObj.put("activity", this);
			refreshReceiver = new RefreshDataBroadcastReceiver();
			refreshReceiver.setEventHandleInterface(eventHandlerInterface);
			refreshReceiver.setViewHashMapObj(viewHashMapObj);
			// The filter action is this activity's fully qualified class name, so a broadcast with
			// that action reaches only this kind of screen.
			registerReceiver(refreshReceiver, new IntentFilter(getClass().getName()));
		}
		if (isNeedBindService()) {
			serviceConnection = new ServiceConnection() {
				public void onServiceConnected(ComponentName name, IBinder service) {
					// The binder is cast to BasicLocalDataService.LocalBinder, so the bound
					// service must return that type. The service reference is cleared again when
					// the connection drops.
					ResourceManagerUtils.setLocalService(((BasicLocalDataService.LocalBinder) service).getService());
				}

				public void onServiceDisconnected(ComponentName name) {
					ResourceManagerUtils.setLocalService(null);
				}
			};
			bindService(new Intent(this, BasicLocalDataService.class), serviceConnection, BIND_AUTO_CREATE);
		}
		// This runs last, so subclasses can already use the content view, the event handler and
		// the receiver when they look up views.
		setViewsProperty();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ResourceManagerUtils.setAppContext(getApplicationContext());
		ResourceManagerUtils.setActivity(this);
	}

	@Override
	protected void onDestroy() {
		// The subclass cleanup runs before the receiver is unregistered and the service unbound.
		// The null checks mean only what onCreate actually created is released.
		clear();
		if (refreshReceiver != null) {
			unregisterReceiver(refreshReceiver);
		}
		if (serviceConnection != null) {
			unbindService(serviceConnection);
		}
		super.onDestroy();
	}

	public abstract String setLayoutName();

	public void setViewsProperty() {
	}

	public Object setEventHandlerInterface() throws ApplicationException {
		return null;
	}

	public Object getEventHandlerInterface() {
		return eventHandlerInterface;
	}

	public void getInitBundle() {
	}

	public boolean isMainActivity() {
		return false;
	}

	public boolean isNeedBindService() {
		return false;
	}

	public boolean isRegisterReceiver() {
		return false;
	}

	public void clear() {
	}

	public void refreshData() {
	}

	public void moveToWeiboShare() {
	}

	/**
	 * Dialog 0 is the loading notice, 2 the sharing notice.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = new ProgressDialog(this);
		// Every id other than 2 gets the loading text, so any unknown id still yields a working
		// progress dialog.
		dialog.setMessage(id == 2 ? "分享中..." : "加载中...");
		return dialog;
	}

	/**
	 * May be called from a worker thread.
	 */
	public void closeDialog(final int id) {
		// removeDialog must run on the UI thread, so the call is posted there; this is why
		// worker-thread request callbacks can close dialogs.
		runOnUiThread(new Runnable() {
			public void run() {
				removeDialog(id);
			}
		});
	}

	/**
	 * Starts target; the request context goes with it as the extra "initRequest".
	 */
	public void moveNextActivity(Class<?> target, ActivityRequestContext requestContext, int moveType) {
		// The context must be Serializable to travel as an extra; when it is null, the target is
		// started without "initRequest".
		Intent intent = new Intent(this, target);
		if (requestContext != null) {
			intent.putExtra("initRequest", requestContext);
		}
		startActivity(intent);
	}
}
