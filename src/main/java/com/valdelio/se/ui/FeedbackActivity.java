/*
 * Collects free-text feedback and submits it with the OS and a device string. The device string is
 * Utility.DEVICEID and Utility.DEVICE joined by two spaces. The activity is a plain Activity that
 * acts as its own APIRequestListener. A successful submission thanks the user and closes the
 * screen; a failure only shows a toast.
 */
package com.valdelio.se.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.APIRequestListener;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

public class FeedbackActivity extends Activity implements APIRequestListener {

	private Button feedbackBtn;
	private Button backBtn;
	private EditText commentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		initView();
	}

	private void initView() {

		feedbackBtn = (Button) findViewById(R.id.feedbtn);
		feedbackBtn.setOnClickListener(feedBtnClickListener);

		backBtn = (Button) findViewById(R.id.backbtn);
		backBtn.setOnClickListener(backClickListener);

		commentText = (EditText) findViewById(R.id.comment);
	}

	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener feedBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// trim never returns null, so whitespace-only input is treated as empty.
			String feedbackInfo = commentText.getText().toString().trim();
			if (feedbackInfo == null || feedbackInfo.length() == 0) {
				ToastBasic.showToast("反馈内容不能为空!");
			} else {
				// The field is cleared before the request finishes, so after a failure the user
				// has to type the feedback again.
				commentText.setText(null);
				ToastBasic.showToast("正在提交您的意见...");
				LogUtils.e("feedback click", Utility.DEVICEID + "  "
						+ Utility.DEVICE);
				// The device text is built again here in the same form as the log line above.
				APIRequest.feedBack(getApplicationContext(),
						FeedbackActivity.this, feedbackInfo, Utility.OS,
						Utility.DEVICEID + "  " + Utility.DEVICE);
			}
		}
	};

	

	/**
	 * Only the feedback request is handled; any other id is ignored.
	 */
	@Override
	public void onRequestSuccess(int apiRequestId, Object entity) {

		switch (apiRequestId) {
		case APIRequest.REQUEST_FEED_BACK:
			ToastBasic.showToast("提交成功,感谢您对我们的建议!");
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(int apiRequestId) {
		switch (apiRequestId) {
		case APIRequest.REQUEST_FEED_BACK:
			ToastBasic.showToast("提交失败!");
			break;
		default:
			break;
		}
	}

}
