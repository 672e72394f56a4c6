package com.melnenex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melnenex.act.R;
import com.melnenex.config.App;
import com.melnenex.contral.activity.AboutActivity;
import com.melnenex.contral.activity.SoftSetActivity;
import com.melnenex.contral.activity.WywtActivity;
import com.melnenex.util.PreferenceUtil;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** Settings and feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingJobsTest {

	@Before
	public void setUp() throws Exception {
		Host.serve();
	}

	/**
	 * The only-wifi and sound toggles are kept for the next visit; the version shows; the update
	 * check asks the update service, which offers 1.1; about opens its screen.
	 */
	@Test
	public void settings() {
		Activity set = Robolectric.buildActivity(SoftSetActivity.class).setup().get();
		assertTrue(Host.texts(set).contains("当前版本号：1.0"));
		assertTrue(toggle(set, R.id.softset_toggle).isChecked() && toggle(set, R.id.softset_sound).isChecked());
		toggle(set, R.id.softset_toggle).performClick();
		toggle(set, R.id.softset_sound).performClick();
		Activity again = Robolectric.buildActivity(SoftSetActivity.class).setup().get();
		assertFalse(toggle(again, R.id.softset_toggle).isChecked());
		assertFalse(toggle(again, R.id.softset_sound).isChecked());
		toggle(again, R.id.softset_toggle).performClick();
		toggle(again, R.id.softset_sound).performClick();

		View update = again.findViewById(R.id.update_layout);
		update.performClick();
		assertFalse(update.isClickable());
		Host.until(() -> "发现新版本 1.1\n修复已知问题，优化播放体验".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(update.isClickable());
		again.findViewById(R.id.softset_update).performClick();
		assertFalse(update.isClickable());
		Host.until(update::isClickable);
		again.findViewById(R.id.softset_about).performClick();
		Activity about = Host.next();
		assertTrue(about instanceof AboutActivity && Host.texts(about).contains("课堂 1.0"));

		Host.newUser();
		again.findViewById(R.id.softset_exit).performClick();
		assertTrue(App.getCurrentUser() == null && PreferenceUtil.getInstance().getPassword().isEmpty() && again.isFinishing());
	}

	/**
	 * Typing updates the counters; sending hands the feedback with the contact to the feedback
	 * service and clears the fields; an empty one goes too, holding back none after it; the phone
	 * number starts a call.
	 */
	@Test
	public void feedback() throws Exception {
		Activity wywt = Robolectric.buildActivity(WywtActivity.class).setup().get();
		wywt.findViewById(R.id.wywt_commit).performClick();
		Host.until(() -> "反馈信息已发送".equals(ShadowToast.getTextOfLatestToast()));
		ShadowToast.reset();
		EditText fk = (EditText) wywt.findViewById(R.id.wywt_fk);
		fk.setText("视频卡顿" + System.nanoTime());
		String content = fk.getText().toString();
		((EditText) wywt.findViewById(R.id.wywt_lx)).setText("138");
		assertEquals("(" + content.length() + "/500)", text(wywt, R.id.wywt_fkzs));
		assertEquals("(3/70)", text(wywt, R.id.wywt_lxzs));
		wywt.findViewById(R.id.wywt_commit).performClick();
		assertEquals("(0/500)", text(wywt, R.id.wywt_fkzs));
		Host.until(() -> "反馈信息已发送".equals(ShadowToast.getTextOfLatestToast()));
		Field got = StubServer.class.getDeclaredField("feedback");
		got.setAccessible(true);
		String service = String.valueOf(got.get(Host.server()));
		assertTrue(service.contains("\"content\":\"\"") && service.contains(content + "\\n联系方式：138"));

		wywt.findViewById(R.id.wywt_call).performClick();
		Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:400-0000-000", call.getDataString());
	}

	private static ToggleButton toggle(Activity activity, int id) {
		return (ToggleButton) activity.findViewById(id);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
