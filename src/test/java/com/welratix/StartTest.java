/*
 * Starts WelcomeActivity with different saved login state and server version info, then checks
 * where the splash leads. It leads to HelperActivity after an automatic login, to GuideActivity
 * with a toast when that login fails, or to a forced-update dialog.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.Button;

import com.evvovo.welratix.R;
import com.welratix.activitys.GuideActivity;
import com.welratix.activitys.HelperActivity;
import com.welratix.activitys.WelcomeActivity;

import org.junit.Test;

import welratix.server.StubServer;

/** Job 1: the splash. */
public class StartTest extends AppTest {

	@Test
	public void savedLoginLogsInAutomatically() {
		login("13800000001", "secret1");
		app.getSharedPreferences("shared", 0).edit().putInt("versionCode", 1).commit();
		start(WelcomeActivity.class, null);
		assertEquals(HelperActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void failedAutoLoginToastsAndOpensTheGuide() {
		// The saved number is unknown to the stub server, so the automatic login fails with its
		// not-registered message.
		app.getSharedPreferences("shared", 0).edit().putString("currentMobNum", "13800000002").putString("pwd", "nope12")
				.putInt("versionCode", 1).commit();
		start(WelcomeActivity.class, null);
		Intent next = nextStarted();
		assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("该号码尚未注册", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void forcedNewerVersionShowsADialogThatOpensTheDownload() {
		// The server announces version 2 as forced. Back must leave the dialog showing, and
		// confirm must start a VIEW intent with a non-empty address.
		StubServer.setVersion(2, "2.0", true);
		start(WelcomeActivity.class, null);
		Dialog d = nextDialog(null);
		d.onBackPressed();
		assertTrue(d.isShowing());
		((Button) d.findViewById(R.id.dialog_sure)).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertFalse(view.getDataString().isEmpty());
	}
}
