/*
 * Drives LoginActivity under Robolectric through registration, login, field validation and a
 * request signed with the wrong key, checking results against AppHost.app's user list. Each test
 * instance has its own user name, and user() finds that user and fails if it was stored twice.
 * setUp clears Utility's static login fields so every test starts logged out. The settings screen
 * is also checked for showing the logged-in name after returning from login.
 */
package com.valdelio.se.ui;

import static com.valdelio.se.ui.CommentActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.entity.AccountEntity;
import com.valdelio.se.request.APIRequest;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.Utility;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	/**
	 * Base-36 nanoTime keeps the name short and distinct per test instance, so registrations never
	 * clash with users left by other tests.
	 */
	private final String name = "u" + Long.toString(System.nanoTime(), 36);

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// These statics outlive a test; if they were not cleared, a login from an earlier test
		// could satisfy the USER_ID and isLogin asserts.
		Utility.USER_ID = null;
		Utility.userName = null;
		Utility.isLogin = false;
	}

	/** Robolectric keeps no focused view of its own */
	static void type(LoginActivity a, int id, String text) {
		TextView t = (TextView) a.findViewById(id);
		// Focus is set on the activity's shadow before the text changes, so the field being typed
		// into is the one the activity reports as focused.
		shadowOf(a).setCurrentFocus(t);
		t.setText(text);
	}

	/** through the app's own request code; the answer's code */
	static String register(String name) {
		HashMap<String, Object> p = new HashMap<String, Object>();
		p.put("username", name);
		p.put("password", "pw");
		p.put("email", name + "@example.com");
		// Goes through APIRequest directly rather than the screens, so it signs with whatever
		// Utility.APP_SECRET_KEY holds at the time. The tests expect code "1" on success and "0"
		// when the request is refused.
		return ((AccountEntity) APIRequest.parseData(APIRequest.REQUEST_USER_REGIST,
				APIRequest.requestData(APIRequest.REQUEST_USER_REGIST, "userRegister", p))).getCode();
	}

	private static int visibility(LoginActivity a, int id) {
		return a.findViewById(id).getVisibility();
	}

	private static void assertLoginForm(LoginActivity a) {
		assertEquals(View.VISIBLE, visibility(a, R.id.login_level));
		assertEquals(View.GONE, visibility(a, R.id.regist_level));
	}

	private void submitRegistration(LoginActivity a, String psw) {
		a.findViewById(R.id.regist).performClick();
		type(a, R.id.username_input, name);
		type(a, R.id.userpsw_input, psw);
		type(a, R.id.user_makesure_psw_input, psw);
		type(a, R.id.user_email_input, name + "@example.com");
		a.findViewById(R.id.regist_submit).performClick();
	}

	private Map<String, String> user() {
		Map<String, String> found = null;
		for (Map<String, String> u : AppHost.app.users()) {
			if (u.get("username").equals(name)) {
				// Fails if a second user with this name exists, which catches a duplicate
				// registration that was accepted; returns null when there is none.
				assertEquals(null, found);
				found = u;
			}
		}
		return found;
	}

	@Test
	public void registerThenLoginAndSettingsShowsName() throws Exception {
		ActivityController<SettingActivity> set = Robolectric.buildActivity(SettingActivity.class).setup();
		set.get().findViewById(R.id.set_account).performClick();
		assertEquals(View.VISIBLE, set.get().findViewById(R.id.account_detail).getVisibility());
		set.get().findViewById(R.id.setlayout).performClick();
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class,
				shadowOf(set.get()).getNextStartedActivity()).setup().get();
		submitRegistration(a, "secret1");
		waitToast(a.getString(R.string.regist_success));
		// After a successful registration the login form is shown with the new name filled in, so
		// the test waits for that text before checking the form.
		AppHost.idleUntil(() -> name.equals(((TextView) a.findViewById(R.id.username_input)).getText().toString()), 5000);
		assertLoginForm(a);
		assertEquals(name + "@example.com", user().get("email"));
		type(a, R.id.userpsw_input, "secret1");
		a.findViewById(R.id.login).performClick();
		AppHost.idleUntil(() -> a.isFinishing(), 10000);
		assertEquals(user().get("userid"), Utility.USER_ID);
		assertEquals(name, Utility.userName);
		// Pausing and resuming the settings screen is what the test relies on to refresh the name
		// and button text from the new login state.
		set.pause().resume();
		assertEquals(name, ((TextView) set.get().findViewById(R.id.username)).getText().toString());
		assertEquals("注销", ((TextView) set.get().findViewById(R.id.go)).getText().toString());
	}

	@Test
	public void secondRegistrationAndWrongPasswordFail() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		submitRegistration(a, "first");
		waitToast(a.getString(R.string.regist_success));
		// A second registration with the same name is expected to fail; the password check below
		// shows the stored user still has "first".
		submitRegistration(a, "second");
		// Back leaves the registration form for the login form.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertLoginForm(a);
		type(a, R.id.username_input, name);
		type(a, R.id.userpsw_input, "second");
		a.findViewById(R.id.login).performClick();
		waitToast(a.getString(R.string.username_or_psw_error));
		assertEquals("first", user().get("password"));
		assertFalse(Utility.isLogin);
		assertFalse(a.isFinishing());
	}

	@Test
	public void emptyFieldsAndWatchers() throws Exception {
		LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
		int users = AppHost.app.users().size();
		type(a, R.id.username_input, name);
		a.findViewById(R.id.login).performClick();
		waitToast(a.getString(R.string.username_or_psw_isnull));
		a.findViewById(R.id.regist).performClick();
		type(a, R.id.username_input, "ab");
		assertEquals(View.VISIBLE, visibility(a, R.id.name_checker));
		type(a, R.id.username_input, name);
		assertEquals(View.INVISIBLE, visibility(a, R.id.name_checker));
		// Each watcher is checked both ways: a failing input ("ab", a 17-character password, a
		// mismatched repeat) shows its checker, and a passing one hides it again.
		type(a, R.id.userpsw_input, "12345678901234567");
		assertEquals(View.VISIBLE, visibility(a, R.id.psw_checker));
		type(a, R.id.userpsw_input, "pw");
		assertEquals(View.INVISIBLE, visibility(a, R.id.psw_checker));
		type(a, R.id.user_makesure_psw_input, "px");
		assertEquals(View.VISIBLE, visibility(a, R.id.repsw_checker));
		type(a, R.id.user_makesure_psw_input, "pw");
		assertEquals(View.INVISIBLE, visibility(a, R.id.repsw_checker));
		// The email field is still empty, so submitting gives null_data_error and adds no user.
		a.findViewById(R.id.regist_submit).performClick();
		waitToast(a.getString(R.string.null_data_error));
		assertEquals(users, AppHost.app.users().size());
	}

	@Test
	public void badSignatureIsRefused() throws Exception {
		// Initialising first means the key saved and later restored is the real one.
		Utility.initAppSecretKey();
		String key = Utility.APP_SECRET_KEY, code;
		Utility.APP_SECRET_KEY = "wrong";
		try {
			code = register(name);
		} finally {
			Utility.APP_SECRET_KEY = key;
		}
		assertEquals("0", code);
		assertEquals(null, user());
		// With the right key the same name registers at once, which shows the refused request
		// stored nothing.
		assertEquals("1", register(name));
		assertEquals("pw", user().get("password"));
	}
}
