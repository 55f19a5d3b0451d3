/*
 * Shows the comments for one image and lets a logged-in user post a new one. The image id arrives
 * in the launching intent's "initRequest" extra. Loading the first page starts during view setup,
 * behind progress dialog 0. A successful load fills the adapter and closes the dialog. A failed
 * load posts message 2 to the handler, which closes the dialog and says there are no comments.
 * After a comment is posted, the same page is fetched again and the keyboard is hidden.
 */
package com.valdelio.se.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.entity.Comment;
import com.valdelio.se.entity.WeiBoCommentEntity;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.ui.widget.CommentAdapter;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

import java.util.ArrayList;

public class CommentActivity extends BaseImplActivity {

	private ListView mList;
	private Button mButton;
	private EditText commenttext;
	/**
	 * Static and never changed here, so every fetch, including the reload after posting, asks for
	 * page 1 with 20 comments.
	 */
	private static int curPageIndex = 1;
	private final static int perCommentCounts = 20;
	private CommentAdapter mAdapter;
	private String curPid;

	/**
	 * Created on the UI thread, so message 2 closes the dialog and shows the toast there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				closeDialog(0);
				ToastBasic.showToast("暂无评论!");
				break;

			default:
				break;
			}
		}

	};

	@Override
	public void setViewsProperty() {
		super.setViewsProperty();
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		initBundler();
		mList = (ListView) findViewById(R.id.comment_list);
		// The adapter starts with no data; each successful load adds its comment list to it.
		mAdapter = new CommentAdapter(getApplicationContext(), null);
		mList.setAdapter(mAdapter);
		mButton = (Button) findViewById(R.id.comment_btn);
		mButton.setOnClickListener(commentClickListener);
		commenttext = (EditText) findViewById(R.id.comment_input);
		// Dialog 0 stays open until the load succeeds or fails.
		showDialog(0);
	}

	/**
	 * Reads the image id from the intent and starts the first fetch; a missing "initRequest" extra
	 * gives null and the getImgId call throws.
	 */
	private void initBundler() {
		ActivityRequestContext request = ((ActivityRequestContext) getIntent()
				.getSerializableExtra("initRequest"));
		curPid = request.getImgId();
		APIRequest.getWeiboComment(getApplicationContext(), this, curPid,
				curPageIndex, perCommentCounts);
	}

	@Override
	public String setLayoutName() {
		pageId = Utility.COMMENT_PAGE;
		return "comment_layout";
	}

	@Override
	public void onRequestSuccess(int apiRequestId, Object entity) {
		switch (apiRequestId) {
		case APIRequest.REQUEST_GET_WEIBO_COMMENT:
			WeiBoCommentEntity commentSource = (WeiBoCommentEntity) entity;
			ArrayList<Comment> commentList = commentSource.getDataSource();
			mAdapter.addDateSource(commentList);
			mAdapter.notifyDataSetChanged();
			closeDialog(0);
			break;

		case APIRequest.REQUEST_EMIT_COMMENT:
			// The input was already cleared when the comment was sent; here the comments are
			// reloaded so the new one can appear.
			ToastBasic.showToast("评论成功!");
			commenttext.setText(null);
			APIRequest.getWeiboComment(getApplicationContext(), this, curPid,
					curPageIndex, perCommentCounts);
			InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(commenttext.getWindowToken(), 0);
			break;
		default:
			break;
		}
		// The base class is told about every result after this screen's own handling.
		super.onRequestSuccess(apiRequestId, entity);
	}

	@Override
	public void onRequestError(int apiRequestId) {
		// The error toast for a failed load goes through the handler rather than being shown
		// directly.
		LogUtils.e("onRequestError", "true");
		switch (apiRequestId) {
		case APIRequest.REQUEST_GET_WEIBO_COMMENT:
			mHandler.sendEmptyMessage(2);
			break;
		case APIRequest.REQUEST_EMIT_COMMENT:
			ToastBasic.showToast("评论失败!");
			break;
		default:
			break;
		}
		super.onRequestError(apiRequestId);
	}

	private View.OnClickListener commentClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// These statics are set by LoginActivity after a successful login, so both must be
			// non-null before a comment can be sent.
			if (Utility.USER_ID == null || Utility.userName == null) {
				ToastBasic.showToast("登录后才能发表评论");
			} else {
				String curCom = commenttext.getText().toString().trim();
				// trim never returns null, so only the length check matters; whitespace-only input
				// is rejected.
				if (curCom == null || curCom.length() == 0) {
					ToastBasic.showToast("评论不能为空！");
				} else {
					// The input is cleared as soon as the request is sent, so a failed post only
					// shows a toast and the text is gone.
					commenttext.setText(null);
					APIRequest.requestEmitComment(getApplicationContext(),
							CommentActivity.this, Utility.USER_ID, curPid,
							curCom);
				}
			}
		}
	};
}
