/*
 * Checks two settings-screen flows under Robolectric. The cache test writes 1.5 MiB of files under
 * the temp picture directory, waits for the size label, confirms the clear dialog and expects the
 * files gone and the label at zero. The feedback test opens FeedbackActivity from settings,
 * expects blank text to be refused, and checks that real text is stored by AppHost.app with device
 * "Android".
 */
package com.valdelio.se.ui;

import static com.valdelio.se.ui.CommentActivityTest.waitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.TextView;

import com.valdelio.se.R;
import com.valdelio.se.standin.AppHost;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@Before
	public void setUp() throws Exception {
		AppHost.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@Test
	public void cacheSizeShownAndCleared() throws Exception {
		// A nested "sub" folder shows that files in subdirectories are counted and deleted too.
		File dir = new File(Environment.getExternalStorageDirectory(), ".com.valdelio.se/temp_pic/sub");
		dir.mkdirs();
		File a = new File(dir.getParentFile(), "a.jpg");
		File b = new File(dir, "b.jpg");
		// 1024*1024 + 512*1024 = 1572864 bytes, which divided by 1048576 is 1.5, shown as "1.50M".
		Files.write(a.toPath(), new byte[1024 * 1024]);
		Files.write(b.toPath(), new byte[512 * 1024]);
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		final TextView size = (TextView) s.findViewById(R.id.cache_size);
		AppHost.idleUntil(() -> size.getText().toString().equals("当前已缓存大小1.50M"), 10000);
		s.findViewById(R.id.clear_cache).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitToast("清理完毕!");
		assertEquals("当前已缓存大小0.00M", size.getText().toString());
		assertFalse(a.exists() || b.exists());
		s.findViewById(R.id.clear_cache).performClick();
		// With the cache now empty, a second tap shows no new dialog: the latest dialog is still
		// the one from the first clear.
		assertSame(d, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void feedbackReachesServerAndEmptyIsRefused() throws Exception {
		SettingActivity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
		s.findViewById(R.id.feedback).performClick();
		final FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class,
				shadowOf(s).getNextStartedActivity()).setup().get();
		int before = AppHost.app.feedbacks().size();
		TextView text = (TextView) f.findViewById(R.id.comment);
		// Whitespace-only text counts as empty and must be refused.
		text.setText("  ");
		f.findViewById(R.id.feedbtn).performClick();
		waitToast("反馈内容不能为空!");
		String content = "反馈" + System.nanoTime();
		text.setText(content);
		f.findViewById(R.id.feedbtn).performClick();
		// The screen finishes once the feedback is accepted; the success toast is checked after
		// that.
		AppHost.idleUntil(() -> f.isFinishing(), 10000);
		waitToast("提交成功,感谢您对我们的建议!");
		List<Map<String, String>> all = AppHost.app.feedbacks();
		assertEquals(before + 1, all.size());
		// before is the index of the new record, since feedbacks are appended.
		assertEquals(content, all.get(before).get("content"));
		assertEquals("Android", all.get(before).get("device"));
	}
}
