/*
 * Walks the app screen by screen and prints what a user would see, with the server and a contacts
 * provider in place. It starts the launcher activity and runs the main looper until that screen
 * starts another one or forty 100 ms rounds pass. It then prints the screen's visible views and
 * repeats with the started screen, stopping after five screens. print walks the view tree depth
 * first, and a toast is printed only when it differs from the last one printed.
 */
package com.welratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import welratix.server.StubServer;

/**
 * The start: starts the server stand-in and, with Robolectric as the host, launches the app's
 * MAIN/LAUNCHER activity from the manifest, follows the screens it opens and prints each one's
 * visible texts. Run: mvn -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		// Logging is on, so the server's traffic appears between the screens.
		StubServer.log = true;
		StubServer.start();
		// 设备的联系人库
		Robolectric.setupContentProvider(AppTest.Contacts.class, ContactsContract.AUTHORITY);
		Application app = RuntimeEnvironment.getApplication();
		// The launch intent is null when there is no launcher activity, in which case the loop
		// never runs.
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		String toast = null;
		for (int i = 0; i < 5 && intent != null; i++) {
			Class<?> cls = Class.forName(intent.getComponent().getClassName());
			Activity act = Robolectric.buildActivity(cls.asSubclass(Activity.class), intent).setup().get();
			// 让界面跑一会：动画、网络回复
			for (int t = 0; t < 40 && (intent = shadowOf(app).getNextStartedActivity()) == null; t++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			System.out.println("== " + cls.getSimpleName() + (act.isFinishing() ? " (finished)" : ""));
			print(act.getWindow().getDecorView());
			// Comparing against the last printed toast keeps one toast from being repeated under
			// every later screen.
			if (ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(toast)) {
				toast = ShadowToast.getTextOfLatestToast();
				System.out.println("   toast: " + toast);
			}
		}
		StubServer.stop();
	}

	static void print(View v) {
		// Hidden views are skipped along with all their children.
		if (v.getVisibility() != View.VISIBLE) return;
		CharSequence s = null;
		if (v instanceof TextView) {
			s = ((TextView) v).getText();
			// Empty text falls back to the hint, so blank inputs still show what they ask for.
			if (s.length() == 0) s = ((TextView) v).getHint();
		}
		// App resource ids start at 0x7f000000, so a view is printed if it has text or an app id,
		// and framework-only views without text are left out.
		if (s != null && s.length() > 0 || v.getId() > 0x7f000000) {
			System.out.println("   " + v.getClass().getSimpleName() + (v.getId() > 0x7f000000 ? " " + v.getResources().getResourceEntryName(v.getId()) : "")
					+ (s != null && s.length() > 0 ? ": " + s : ""));
		}
		// Children are visited in order, depth first, so the output follows the layout's nesting.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
		}
	}
}
