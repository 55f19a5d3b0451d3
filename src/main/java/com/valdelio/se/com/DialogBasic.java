/*
 * Builds and shows an AlertDialog from a title, message and two button labels, with the positive
 * action chosen by a string tag. initDialog stores the values and calls dialog(activity), which
 * subclasses can override. Only the string overload records the activity and tag that the positive
 * listener needs. The positive listener calls unBindWeibo on a SettingActivity for the
 * "unbindsina" and "unbindqq" tags, and the negative listener only dismisses.
 */
package com.valdelio.se.com;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.valdelio.se.ui.SettingActivity;

public class DialogBasic {


	/**
	 * Holds the dialog from the most recent dialog() call.
	 */
	public AlertDialog alertDialog;
	private Activity activity;
	private String title;
	private String message;
	private String positive;
	private String negative;
	private String dialogTag;

	

	public void clearSharedPreferences() {
	}
	
	public void initDialog(Activity activity, String title, String message,
			String positive, String negative, String tag) {
		this.activity = activity;
		this.dialogTag = tag;
		this.setTitle(title);
		this.setMessage(message);
		this.setPositive(positive);
		this.setNegative(negative);
		dialog(activity);
	}

	/**
	 * Resolves resource ids to strings but leaves activity and dialogTag as they were. The
	 * positive button therefore acts only if an earlier string-based call set a matching tag.
	 */
	public void initDialog(Activity activity, int title, int message,
			int positive, int negative) {
		this.setTitle(activity.getResources().getString(title));
		this.setMessage(activity.getResources().getString(message));
		this.setPositive(activity.getResources().getString(positive));
		this.setNegative(activity.getResources().getString(negative));
		dialog(activity);
	}

	public void initDialog(Activity activity, int layoutId, int dialogId) {
	}

	/**
	 * 封装dialog在该重写此方法
	 */
	protected void dialog(Activity activity) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		dialog.setTitle(this.getTitle());
		dialog.setMessage(this.getMessage());

		// A button is skipped only when its label is exactly empty; a null label still reaches
		// setPositiveButton or setNegativeButton.
		if (!"".equals(this.getPositive())) {

			dialog.setPositiveButton(this.getPositive(),
					this.positiveButtonListener);
		}
		if (!"".equals(this.getNegative())) {
			dialog.setNegativeButton(this.getNegative(),
					this.negativeButtonListener);
		}
		alertDialog = dialog.create();
		alertDialog.show();

	}
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public DialogInterface.OnClickListener negativeButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	/**
	 * "unbindsina" is matched case-sensitively and "unbindqq" ignoring case. For any other tag
	 * this listener runs nothing, and if activity is not a SettingActivity it only dismisses.
	 */
	public DialogInterface.OnClickListener positiveButtonListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if ("unbindsina".equals(dialogTag)) {
				if (activity instanceof SettingActivity) {
					((SettingActivity) activity).unBindWeibo(SettingActivity.SINAWEIBO);
				}
				dialog.dismiss();
			}else if ("unbindqq".equalsIgnoreCase(dialogTag)) {
				if (activity instanceof SettingActivity) {
					((SettingActivity) activity).unBindWeibo(SettingActivity.QQWEIBO);
				}
				dialog.dismiss();
			}

		}
	};

	public String getPositive() {
		return positive;
	}

	public void setPositive(String positive) {
		this.positive = positive;
	}

	public String getNegative() {
		return negative;
	}

	public void setNegative(String negative) {
		this.negative = negative;
	}

}
