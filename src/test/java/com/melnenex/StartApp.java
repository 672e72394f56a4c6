package com.melnenex;

import android.app.Activity;

import com.melnenex.contral.activity.LauchActivity;
import com.melnenex.util.PreferenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;

/**
 * The start (README): launches the launcher activity against the stub server, lets the splash
 * run, and prints the screen it reached with its texts. -Daccount and -Dpassword seed the saved
 * login. Run on its own with -Dtest=StartApp; not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Host.serve();
		if (System.getProperty("account") != null) {
			PreferenceUtil.getInstance().setAccount(System.getProperty("account"));
			PreferenceUtil.getInstance().setPassword(System.getProperty("password", ""));
		}
		// Frames move the clock only as the host idles it, so the splash lasts as on a device.
		ShadowChoreographer.setPaused(true);
		final Activity splash = Robolectric.buildActivity(LauchActivity.class).setup().get();
		Host.until(splash::isFinishing);
		Activity reached = Host.next();
		Host.idle(2000);
		System.out.println("Reached: " + reached.getClass().getName());
		for (String text : Host.texts(reached)) {
			System.out.println("  " + text);
		}
	}
}
