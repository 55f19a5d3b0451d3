/*
 * Shows download progress in a ProgressDialog that uses its own layout, with a bar, a percentage
 * and a "done/total" counter. Call setDMax first with the total, then setDProgress with each
 * running total. The bar is driven on a scale of 0 to 100 rather than in raw bytes.
 */
package com.valdelio.se.com;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valdelio.se.R;

/**
 * 下载进度框：水平进度条，显示百分比和"已下载/总大小"
 */
public class ProgressFormatDialog extends ProgressDialog {

	private View mView;
	private ProgressBar mProgress;
	private TextView mProgressPercent;
	private TextView mProgressNumber;
	private int mMax;

	public ProgressFormatDialog(Context context) {
		super(context);
		mView = LayoutInflater.from(context).inflate(R.layout.alert_dialog_progressformat, null);
		mProgress = (ProgressBar) mView.findViewById(R.id.progress);
		mProgressPercent = (TextView) mView.findViewById(R.id.progressformat_percent);
		mProgressNumber = (TextView) mView.findViewById(R.id.progressformat_number);
	}

	/**
	 * ProgressDialog在onCreate里用setView放入自带的进度视图，这里换成本类的布局
	 */
	@Override
	public void setView(View view) {
		// Whatever view the superclass passes is ignored, so the dialog always shows the layout
		// inflated in the constructor.
		super.setView(mView);
	}

	public void setDMax(int max) {
		mMax = max;
		// Resets the display to 0% and "0/max", so reusing the dialog for a new download starts
		// from a clean state.
		setDProgress(0);
	}

	public void setDProgress(int value) {
		// The percent is computed in long so that value*100 cannot overflow int for large files.
		// For example, 512 of 2048 gives 25. A max of zero or less shows 0%.
		int percent = mMax > 0 ? (int) (value * 100L / mMax) : 0;
		mProgress.setProgress(percent);
		mProgressPercent.setText(percent + "%");
		mProgressNumber.setText(value + "/" + mMax);
	}
}
