/*
 * Robolectric tests of the comment screen against the server AppHost starts. Each test opens
 * CommentActivity for a random picture id, as the home screen would, and waits on toast texts. The
 * tests cover an empty list, posting after a real login, and refusal after logging out from the
 * settings screen.
 */
package com.valdelio.se.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.request.ActivityRequestContext;
import com.valdelio.se.standin.AppHost;
import com.valdelio.se.util.Utility;

import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommentActivityTest {
	/**
	 * The id runs from 100000 to 100000 + 2^29 - 1, so the picture most likely has no comments
	 * from earlier runs.
	 */
	private final String pid = String.valueOf(100000 + new Random().nextInt(1 << 29));

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		// The login state is static in Utility and would otherwise carry over between tests.
		Utility.USER_ID = null;
		Utility.userName = null;
		Utility.isLogin = false;
	}

	/** as Home's more_comment opens it */
	private CommentActivity open() {
		// Request context 6 carrying the image id is the extra the activity reads for its first
		// request.
		ActivityRequestContext c = new ActivityRequestContext(6);
		c.setImgId(pid);
		Intent i = new Intent(RuntimeEnvironment.getApplication(), CommentActivity.class).putExtra("initRequest", c);
		return Robolectric.buildActivity(CommentActivity.class, i).setup().get();
	}

	static void waitToast(final String text) throws Exception {
		// Polls the latest toast text for up to 10 seconds.
		AppHost.idleUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	@Test
	public void pictureWithoutCommentsShowsNotice() throws Exception {
		ListView list = (ListView) open().findViewById(R.id.comment_list);
		waitToast("暂无评论!");
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test
	public void loggedInUserPostsCommentAndSeesItListed() throws Exception {
		String name = "c" + Long.toString(System.nanoTime(), 36);
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// register returns "1" when the account is created.
		assertEquals("1", LoginActivityTest.register(name));
		LoginActivityTest.type(login, R.id.username_input, name);
		LoginActivityTest.type(login, R.id.userpsw_input, "pw");
		login.findViewById(R.id.login).performClick();
		// Login counts as complete once LoginActivity is finishing.
		AppHost.idleUntil(() -> login.isFinishing(), 10000);

		CommentActivity a = open();
		waitToast("暂无评论!");
		final ListView list = (ListView) a.findViewById(R.id.comment_list);
		TextView input = (TextView) a.findViewById(R.id.comment_input);
		// Whitespace-only input is refused before any request is made.
		input.setText("   ");
		a.findViewById(R.id.comment_btn).performClick();
		waitToast("评论不能为空！");
		// The listed comment is expected with the leading and trailing spaces trimmed.
		input.setText(" 好图 " + pid);
		a.findViewById(R.id.comment_btn).performClick();
		waitToast("评论成功!");
		// The list fills only after the post succeeds and the first page is fetched again.
		AppHost.idleUntil(() -> list.getAdapter().getCount() == 1, 10000);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(name, ((TextView) row.findViewById(R.id.name)).getText().toString());
		assertEquals("好图 " + pid, ((TextView) row.findViewById(R.id.comment)).getText().toString());
		// The server holds exactly one comment for this picture, and the input has been cleared.
		assertEquals(1, AppHost.app.comments(Integer.parseInt(pid)).size());
		assertEquals("", input.getText().toString());
	}

	@Test
	public void postingWhileLoggedOutIsRefused() throws Exception {
		// Starts logged in so that the settings button "go" performs the logout, which the "尚未登录"
		// label confirms.
		Utility.USER_ID = "1";
		Utility.userName = "someone";
		Utility.isLogin = true;
		SettingActivity set = Robolectric.buildActivity(SettingActivity.class).setup().get();
		set.findViewById(R.id.go).performClick();
		assertEquals("尚未登录", ((TextView) set.findViewById(R.id.username)).getText().toString());
		CommentActivity a = open();
		waitToast("暂无评论!");
		TextView input = (TextView) a.findViewById(R.id.comment_input);
		input.setText("匿名");
		a.findViewById(R.id.comment_btn).performClick();
		waitToast("登录后才能发表评论");
		// The refused text stays in the input, and nothing reaches the server.
		assertEquals("匿名", input.getText().toString());
		assertTrue(AppHost.app.comments(Integer.parseInt(pid)).isEmpty());
	}
}
