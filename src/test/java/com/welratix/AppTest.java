/*
 * Shared harness for the app's Robolectric tests. The stub server starts once per class, and
 * before each test it is reset along with the contacts list, the two fake providers and DBUtil's
 * static fields. After each test the harness drains AsyncTask's serial executor, so background
 * work finishes inside the test that started it. Tests open screens with start, fill them with put
 * and block on results with waitFor, which every other waiting helper wraps. login writes the same
 * preferences the app reads for the current account.
 */
package com.welratix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.db.DBUtil;
import com.welratix.utils.MD5Coder;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welratix.server.StubServer;

/**
 * Base of the app's tests: the server stand-in runs in-process, the device has a contacts
 * provider, and the main looper is idled until the app's background work answers.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * The current test's application, set in setUpApp.
	 */
	protected Application app;

	/** 设备上的联系人：{id, 姓名, 号码} */
	public static List<String[]> contacts = new ArrayList<String[]>();

	@BeforeClass
	public static void startServer() {
		// Started once per class; the reset in setUpApp is what keeps each test independent.
		StubServer.start();
	}

	@Before
	public void setUpApp() {
		StubServer.reset();
		contacts.clear();
		app = RuntimeEnvironment.getApplication();
		// Registered again for every test, because Robolectric builds a fresh application for each
		// one.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		Robolectric.setupContentProvider(Media.class, MediaStore.AUTHORITY);
		// DBUtil 的静态连接还指向上一个测试的库
		try {
			// Both static fields are set to null by reflection; if either is renamed,
			// getDeclaredField throws and every test fails in setup.
			for (String name : new String[] { "db", "helper" }) {
				Field f = DBUtil.class.getDeclaredField(name);
				f.setAccessible(true);
				f.set(null, null);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** MyApp's background task fills static lists: it ends here, not in the next test's app. */
	@After
	public void waitForAppTasks() throws InterruptedException {
		// A marker queued behind the app's tasks; await gives up after 10 s without failing the
		// test.
		final CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done.countDown();
			}
		});
		done.await(10, TimeUnit.SECONDS);
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	protected static void put(Activity a, int id, String s) {
		((TextView) a.findViewById(id)).setText(s);
	}

	/** Opens the composer menu and clicks one of its buttons once they are clickable. */
	protected void menu(final Activity a, final int id) {
		// The composer button and its items can still be unclickable right after the screen
		// starts, so both clicks wait for clickability.
		waitFor(new Condition() {
			public boolean holds() {
				return a.findViewById(R.id.btn_composer).isClickable();
			}
		});
		a.findViewById(R.id.btn_composer).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return a.findViewById(id).isClickable();
			}
		});
		a.findViewById(id).performClick();
	}

	/** Idles the main looper (and its clock) until the condition holds, for at most 10 s. */
	protected void waitFor(Condition c) {
		// At most 500 rounds, each idling 20 ms of looper time and sleeping 20 ms of real time.
		// The sleep lets worker threads and the server run, and the idle delivers what they post,
		// giving the 10 s limit.
		for (int i = 0; !c.holds(); i++) {
			if (i == 500) throw new AssertionError("timed out");
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected interface Condition {
		boolean holds();
	}

	/** The next activity the app starts, waiting for it. */
	protected Intent nextStarted() {
		final Intent[] next = new Intent[1];
		waitFor(new Condition() {
			public boolean holds() {
				// getNextStartedActivity removes the intent it returns, so it is kept in next the
				// moment the condition sees it.
				return (next[0] = shadowOf(app).getNextStartedActivity()) != null;
			}
		});
		return next[0];
	}

	/** The next toast that differs from the latest one now, waiting for it. */
	protected String nextToast() {
		final String before = ShadowToast.getTextOfLatestToast();
		// Counting shown toasts detects a new one even when its text equals the latest.
		final int count = ShadowToast.shownToastCount();
		waitFor(new Condition() {
			public boolean holds() {
				return ShadowToast.shownToastCount() > count;
			}
		});
		return ShadowToast.getTextOfLatestToast();
	}

	/** The latest dialog shown, once one other than the given one shows. */
	protected Dialog nextDialog(final Dialog old) {
		waitFor(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				// Comparing identity with old, plus isShowing, skips the caller's earlier dialog
				// and any dialog already dismissed.
				return d != null && d != old && d.isShowing();
			}
		});
		return ShadowDialog.getLatestDialog();
	}

	protected <T extends Activity> T start(Class<T> cls, Intent intent) {
		// A null intent is allowed, and setClass points the intent at cls whatever it named
		// before.
		if (intent == null) intent = new Intent();
		intent.setClass(app, cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the activity the intent names, as the system would. */
	protected Activity start(Intent intent) {
		try {
			// The app's own intent names the class, which is loaded and started as a subclass of
			// Activity.
			return start(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent);
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A registered account, logged in as the app saves it. */
	protected void login(String mobNum, String pwd) {
		StubServer.addUser(mobNum, pwd);
		// The password is stored as its MD5 under "pwd"; commit writes it synchronously, so the
		// preferences are in place before the screen under test reads them.
		app.getSharedPreferences("shared", 0).edit().putString("currentMobNum", mobNum).putString("pwd", MD5Coder.MD5(pwd)).commit();
	}

	/** 设备的媒体库：登记相机要写的文件 */
	public static class Media extends Contacts {
		/**
		 * Answers every call with the file named by arg as an EXTRA_STREAM uri; queries and writes
		 * are inherited from Contacts.
		 */
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle b = new Bundle();
			b.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return b;
		}
	}

	/** The device's contacts provider, answering from {@link #contacts}. */
	public static class Contacts extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Phone-number queries are recognised by "phones" in the uri; any other query lists
			// contacts.
			boolean phones = uri.toString().contains("phones");
			MatrixCursor c = new MatrixCursor(phones ? new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER }
					: new String[] { "_id", "display_name", "sort_key" });
			for (String[] row : contacts) {
				// Phone queries pick the contact whose id equals the first selection argument, so
				// they must be given args.
				if (!phones) c.addRow(new Object[] { row[0], row[1], row[1] });
				else if (row[0].equals(args[0])) c.addRow(new Object[] { row[2] });
			}
			return c;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
