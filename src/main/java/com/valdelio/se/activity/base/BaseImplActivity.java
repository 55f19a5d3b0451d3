/*
 * Adds common title-bar wiring on top of BaseActivity. After the base setup, setViewsProperty
 * attaches one shared listener to the back, refresh and share title buttons, and this class to the
 * share_btn view. The title buttons are routed to finish, refreshData and moveToWeiboShare. The
 * class also offers a confirmation dialog for clearing the picture cache. The request and click
 * callbacks are empty defaults for subclasses to override.
 */
package com.valdelio.se.activity.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

import com.valdelio.se.R;
import com.valdelio.se.request.APIRequest;

/**
 * Base of the screens with the title bar: back, refresh and share buttons, and the send button
 * shareBtn (R.id.share_btn) whose clicks reach onClick.
 */
public abstract class BaseImplActivity extends BaseActivity implements APIRequestListener, View.OnClickListener {

	public static boolean isSinaLogin;
	public static boolean isQQLogin;

	protected int pageId;
	protected View shareBtn;
	protected boolean requestFlag;

	/**
	 * A single listener serves all three title buttons, telling them apart by view id; ids it does
	 * not list are ignored.
	 */
	private View.OnClickListener titleClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.title_btn_back:
				finish();
				break;
			case R.id.title_btn_refesh:
				refreshData();
				break;
			case R.id.title_btn_share:
				moveToWeiboShare();
				break;
			}
		}
	};

	@Override
	public void setViewsProperty() {
		// The base hook is called first, so anything a parent sets up is done before the buttons
		// are wired.
		super.setViewsProperty();
		int[] titleIds = { R.id.title_btn_back, R.id.title_btn_refesh, R.id.title_btn_share };
		for (int id : titleIds) {
			View btn = findViewById(id);
			// Each button is optional; layouts without some title buttons are simply skipped.
			if (btn != null) {
				btn.setOnClickListener(titleClickListener);
			}
		}
		shareBtn = findViewById(R.id.share_btn);
		if (shareBtn != null) {
			shareBtn.setOnClickListener(this);
		}
	}

	/**
	 * type 2: asks whether to clear the picture cache, and clears it.
	 */
	public void showTips(final Activity activity, int type) {
		if (type == 2) {
			new AlertDialog.Builder(activity).setTitle("提示")
					.setMessage(R.string.sure_to_clear_cache)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// This activity is passed as the listener, so the cache-clearing
							// result arrives in onRequestSuccess or onRequestError.
							APIRequest.clearCache(activity, BaseImplActivity.this);
						}
					}).setNegativeButton("取消", null).show();
		}
	}

	/**
	 * Receives clicks on shareBtn; subclasses override it to send.
	 */
	public void onClick(View v) {
	}

	public void onRequestSuccess(int requestId, Object result) {
	}

	public void onRequestError(int requestId) {
	}
}
