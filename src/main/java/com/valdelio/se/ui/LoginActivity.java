/*
 * Login screen that switches between a login panel and a registration panel in one layout, tracked
 * by the static isLoginLevel flag. Login and registration go through APIRequest, with this
 * activity as the listener. A successful login stores the account id and name in Utility's statics
 * and closes the screen. A successful registration returns to the login panel and puts the new
 * user name into the name field through the handler. Sina sign-in is handed to Weibo.authorize.
 * Text watchers show checker labels for bad name or password lengths and for a mismatched password
 * confirmation.
 */
package com.valdelio.se.ui;

import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.activity.base.AuthDialogListener;
import com.valdelio.se.activity.base.BaseImplActivity;
import com.valdelio.se.com.ApplicationException;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.event.factory.EventInterfaceFactory;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.sina.weibo.Weibo;
import com.valdelio.se.util.LogUtils;
import com.valdelio.se.util.ToastBasic;
import com.valdelio.se.util.Utility;

public class LoginActivity extends BaseImplActivity implements View.OnClickListener {

	public static final String appName = "QWeibo4Android";
	private Button loginBtn;
	private RelativeLayout loginLevel;
	private RelativeLayout registLevel;
	private EditText userNameText;
	private EditText userPswText;
	private TextView nameChecker;
	private TextView pswChecker;
	private TextView repswChecker;
	private TextView emailChecker;
	private TextView currentLogin;
	private Button sinaBtn;
	private Button qqBtn;
	private Button registBtn;
	private Button registSubmitBtn;

	/**
	 * Static, so the value outlives this instance. The back key and popLoginView read it to decide
	 * whether the registration panel is showing.
	 */
	private static boolean isLoginLevel = true;
	
	private String oauthCallback = "qq_oauth";
	
	private EditText rePswInputText;
	private EditText emailInputText;
	/**
	 * The latest trimmed password text, written by pswWatcher and compared by RePswWatcher. It is
	 * null until the password field first changes.
	 */
	private String srcPsw;
	private static final String FROM = "xweibo";
	private static final String URL_ACTIVITY_CALLBACK = "weiboandroidsdk://TimeLineActivity";
	
	/**
	 * Message 1 puts msg.obj into the user name field. Messages 2 and 3 announce the redirect to
	 * an authorization screen.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				userNameText.setText((String) msg.obj);
				break;
			case 2:
				ToastBasic.showToast("正在跳转腾讯微博授权界面...");
				break;
				
			case 3:
				ToastBasic.showToast("正在跳转新浪微博授权界面...");
				break;
			}
		};
	};

	@Override
	public void setViewsProperty() {
		super.setViewsProperty();
		registBtn = (Button) findViewById(R.id.regist);
		registBtn.setOnClickListener(registListener);
		loginBtn = (Button) findViewById(R.id.login);
		loginBtn.setOnClickListener(loginClickListener);
		registSubmitBtn = (Button) findViewById(R.id.regist_submit);
		registSubmitBtn.setOnClickListener(registClickListener);
		loginLevel = (RelativeLayout) findViewById(R.id.login_level);
		registLevel = (RelativeLayout) findViewById(R.id.regist_level);
		currentLogin = (TextView) findViewById(R.id.current_login);
		currentLogin.setOnClickListener(curLoginListener);
		sinaBtn = (Button) findViewById(R.id.sina_login);
		sinaBtn.setOnClickListener(sinaClickListener);
		qqBtn = (Button) findViewById(R.id.tengxun_login);
		userNameText = (EditText) findViewById(R.id.username_input);
		// The name and password fields serve both panels, so these watchers check input on the
		// login panel too.
		userNameText.addTextChangedListener(new nameWatcher());
		userPswText = (EditText) findViewById(R.id.userpsw_input);
		userPswText.addTextChangedListener(new pswWatcher());
		rePswInputText = (EditText) findViewById(R.id.user_makesure_psw_input);
		rePswInputText.addTextChangedListener(new RePswWatcher());
		emailInputText = (EditText) findViewById(R.id.user_email_input);
		emailInputText.addTextChangedListener(new EmailWatcher());
		nameChecker = (TextView) findViewById(R.id.name_checker);
		pswChecker = (TextView) findViewById(R.id.psw_checker);
		repswChecker = (TextView) findViewById(R.id.repsw_checker);
		emailChecker = (TextView) findViewById(R.id.email_checker);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		
		}
		
	}

	/**
	 * Switches to the registration panel, clears all four fields and sets range hints. trim never
	 * returns null, so every one of these checks passes and each field is always cleared.
	 */
	private View.OnClickListener registListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLoginLevel = false;
			loginLevel.setVisibility(View.GONE);
			registLevel.setVisibility(View.VISIBLE);
			if (userNameText.getText().toString().trim() != null) {
				userNameText.setText(null);
			}
			if (userPswText.getText().toString().trim() != null) {
				userPswText.setText(null);
			}
			// The hints state the ranges the watchers check: name 3 to 15 characters, password 1
			// to 16.
			userNameText.setHint("3-15位字符");
			userPswText.setHint("1-16位字符");
			if (rePswInputText.getText().toString().trim() != null) {
				rePswInputText.setText(null);
			}
			if (emailInputText.getText().toString().trim() != null) {
				emailInputText.setText(null);
			}
		}
	};

	/**
	 * Returns to the login panel and hides the keyboard. Unlike popLoginView, it leaves the hints
	 * and the password text as they are.
	 */
	private View.OnClickListener curLoginListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			isLoginLevel = true;
			loginLevel.setVisibility(View.VISIBLE);
			registLevel.setVisibility(View.GONE);
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	};

	/**
	 * The toast message is queued first, so it appears once this click handler returns. The shared
	 * Weibo instance is given its consumer key, secret and redirect URL on every click, before
	 * authorize is called. The AuthDialogListener gets the outcome.
	 */
	private View.OnClickListener sinaClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			LoginActivity.this.mHandler
					.sendEmptyMessage(3);
			Weibo weibo = Weibo.getInstance();
			weibo.setupConsumerConfig("YOUR_APP_KEY",
					"YOUR_APP_SECRET");
			weibo.setRedirectUrl("http://www.sina.com");
			weibo.authorize(LoginActivity.this, new AuthDialogListener(getApplicationContext(),LoginActivity.this));
		}
	};

	/**
	 * Login needs only a non-empty name and password after trimming; the watchers' length limits
	 * are not checked before sending.
	 */
	private View.OnClickListener loginClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String userName = userNameText.getText().toString().trim();
			String userPsw = userPswText.getText().toString().trim();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPsw)) {
				APIRequest.userLogin(getApplicationContext(),
						LoginActivity.this, userName, userPsw);
				ToastBasic.showToast(R.string.logining);
			} else {
				ToastBasic.showToast(R.string.username_or_psw_isnull);
			}
		}

	};

	/**
	 * Registration needs a non-empty name, password and email. Length limits and the confirmation
	 * match are not checked before sending.
	 */
	private View.OnClickListener registClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			String userName = userNameText.getText().toString().trim();
			String userPsw = userPswText.getText().toString().trim();
			String userEmail = emailInputText.getText().toString().trim();
			if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(userPsw)
					&& !TextUtils.isEmpty(userEmail)) {
				APIRequest.userRegist(getApplicationContext(),
						LoginActivity.this, userName, userPsw, userEmail);
				ToastBasic.showToast(R.string.registing);
				InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			} else {
				ToastBasic.showToast(R.string.null_data_error);
			}
		}
	};

	@Override
	public String setLayoutName() {
		pageId = Utility.LOGIN_PAGE;
		return "login_layout";
	}

	@Override
	public Object setEventHandlerInterface() throws ApplicationException {
		return EventInterfaceFactory.getLoginInterfaceImpl();
	}

	/**
	 * Back on the registration panel returns to login and consumes the event; otherwise the
	 * default handling applies.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && !isLoginLevel) {
			popLoginView();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Does nothing if the login panel is already showing. It clears the hints and the password but
	 * keeps the name, so a registration result can fill the name in.
	 */
	private void popLoginView() {
		if (!isLoginLevel) {
			isLoginLevel = true;
			loginLevel.setVisibility(View.VISIBLE);
			registLevel.setVisibility(View.GONE);
			userNameText.setHint(null);
			userPswText.setHint(null);
			userPswText.setText(null);
		}
	}

	@Override
	public void onRequestSuccess(int apiRequestId, Object entity) {
		switch (apiRequestId) {
		case APIRequest.REQUEST_USER_LOGIN:
			// The result is cast to AccountEntity. These statics are what CommentActivity checks
			// before letting a user post.
			Utility.USER_ID = ((AccountEntity) entity).getUserid();
			Utility.userName = ((AccountEntity) entity).getUsername();
			Utility.isLogin = true;
			InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(getCurrentFocus()
					.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			finish();
			break;
		// The panel switch happens first. The name arrives through handler message 1, so setText
		// runs after this callback returns and leaves the new name in the login field.
		case APIRequest.REQUEST_USER_REGIST:
			ToastBasic.showToast(R.string.regist_success);
			popLoginView();
			AccountEntity account_entity = (AccountEntity) entity;
			Message message = mHandler.obtainMessage();
			message.what = 1;
			message.obj = account_entity.getUsername();
			mHandler.sendMessage(message);
			LogUtils.e("regist", entity.toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Only login failures are reported to the user; other failed requests, including registration,
	 * produce no message here.
	 */
	@Override
	public void onRequestError(int apiRequestId) {
		switch (apiRequestId) {
		case APIRequest.REQUEST_USER_LOGIN:
			ToastBasic.showToast(R.string.username_or_psw_error);
			break;
		default:
			break;
		}
	}

	/**
	 * Shows the checker only for a non-empty trimmed name outside 3 to 15 characters. For example,
	 * "ab" (2) and a 16-character name show it, while an empty field or "abc" hides it.
	 */
	private class nameWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			String userName = s.toString().trim();
			if (userName != null
					&& (userName.length() < 3 || userName.length() > 15)
					&& userName.length() != 0) {
				nameChecker.setVisibility(View.VISIBLE);
			} else {
				nameChecker.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * Also records the password for RePswWatcher. A non-empty length can never be below 1, so only
	 * lengths above 16 show the checker; 17 characters shows it and 16 hides it.
	 */
	private class pswWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			srcPsw = s.toString().trim();
			if (srcPsw != null && (srcPsw.length() < 1 || srcPsw.length() > 16)
					&& srcPsw.length() != 0) {
				pswChecker.setVisibility(View.VISIBLE);
			} else {
				pswChecker.setVisibility(View.INVISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}

	/**
	 * The match is checked in onTextChanged, where s already holds the new text. It is checked
	 * only when the confirmation field changes, so the label reflects the password as it stood at
	 * that time. Nothing happens while srcPsw is still null.
	 */
	private class RePswWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (srcPsw != null) {
				if (srcPsw.equals(s.toString().trim())) {
					repswChecker.setVisibility(View.INVISIBLE);
				} else {
					repswChecker.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	private class EmailWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}
	}
}
