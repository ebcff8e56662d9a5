/*
 * Robolectric tests of the settings screen and nearby features: buttons that open screens,
 * feedback, sharing, the version check, notification handling and the album picker. click() pairs
 * a button press with the intent it starts. StubServer answers the app's requests and records
 * feedback, and one test swaps in its own HttpServer for a single reply.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.FeedBackAactivity;
import com.welratix.activitys.HelperActivity;
import com.welratix.activitys.MailsManagerActivity;
import com.welratix.activitys.ManagerActivity;
import com.welratix.activitys.SettingActivity;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.picturechoose.FileTraversal;
import com.welratix.picturechoose.ImgsActivity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import welratix.server.StubServer;

/** Jobs 25-28: settings, web pages, push and the album. */
public class SettingsTest extends AppTest {

	/**
	 * Only for buttons that start an activity, because it returns the next started intent.
	 */
	Intent click(Activity a, int id) {
		a.findViewById(id).performClick();
		return nextStarted();
	}

	@Test
	public void settingsOpenTheirScreens() {
		login("13800000001", "secret1");
		SettingActivity s = start(SettingActivity.class, null);
		assertEquals(ManagerActivity.class.getName(), click(s, R.id.setting_manager_for_id_btn).getComponent().getClassName());
		Intent mails = click(s, R.id.setting_mails);
		assertEquals(MailsManagerActivity.class.getName(), mails.getComponent().getClassName());
		// From settings the mails screen is opened with type 0, not the after-payment 1.
		assertEquals(0, mails.getIntExtra("type", -1));
		Intent help = click(s, R.id.setting_helper);
		assertEquals(HelperActivity.class.getName(), help.getComponent().getClassName());
		assertEquals(1, help.getIntExtra("type", 0));

		// The legal page loads in an H5 screen, and that screen's back button finishes it.
		Activity h5 = start(click(s, R.id.setting_service_and_copyright));
		assertEquals(s.getString(R.string.setting_item_service_and_copyright), ((TextView) h5.findViewById(R.id.title_tv)).getText().toString());
		assertTrue(shadowOf((WebView) h5.findViewById(R.id.guanggao_web)).getLastLoadedUrl().endsWith("falutiaokuan.html"));
		h5.findViewById(R.id.back_btn).performClick();
		assertTrue(h5.isFinishing());

		Activity fb = start(click(s, R.id.setting_feedback));
		// Empty feedback is refused. Once text is typed, the server records it as the mob number
		// and the text separated by a space.
		fb.findViewById(R.id.feedback_commit_btn).performClick();
		assertEquals("请输入您的宝贵意见后再次提交!", ShadowToast.getTextOfLatestToast());
		((EditText) fb.findViewById(R.id.feedback_content_et)).setText("很好用");
		fb.findViewById(R.id.feedback_commit_btn).performClick();
		assertEquals("提交成功!", nextToast());
		assertEquals(Arrays.asList("13800000001 很好用"), StubServer.advices);

		// Shares through the first item of the popup grid. Platform.lastName and lastParams show
		// which platform was used and that the shared text ends with the link.
		s.findViewById(R.id.shared_btn).performClick();
		((AdapterView<?>) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.share_gridview))
				.performItemClick(null, 0, 0);
		assertEquals(SinaWeibo.NAME, Platform.lastName);
		assertTrue(Platform.lastParams.text.endsWith("http://sharesite.example/mail/"));
		assertEquals("分享成功！", nextToast());
	}

	@Test
	public void versionCheckToastsOrOffersTheDownload() {
		SettingActivity s = start(SettingActivity.class, null);
		s.findViewById(R.id.setting_check_update).performClick();
		assertEquals("当前已是最新版本！", nextToast());
		// The server now offers version 2, "2.0", and a newly started screen checks on its own and
		// shows the new-version mark without a click.
		StubServer.setVersion(2, "2.0", false);
		s = start(SettingActivity.class, null);
		final View isNew = s.findViewById(R.id.version_isnew_tv);
		waitFor(new Condition() {
			public boolean holds() {
				return isNew.getVisibility() == View.VISIBLE;
			}
		});
		s.findViewById(R.id.setting_check_update).performClick();
		// The update click opens a dialog, and confirming starts an ACTION_VIEW for the apk named
		// after the version.
		nextDialog(ShadowDialog.getLatestDialog()).findViewById(R.id.dialog_sure).performClick();
		Intent view = nextStarted();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertTrue(view.getDataString().endsWith("_2.0.apk"));
	}

	@Test // 服务器回复没有 version 的错误对象
	public void versionCheckWithoutAVersionFails() throws Exception {
		// Replaces StubServer with an HttpServer on the API host that answers every path with an
		// error object that has no version field.
		StubServer.stop();
		HttpServer busy = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.mailservice.example"), 80), 0);
		busy.createContext("/", new HttpHandler() {
			public void handle(HttpExchange x) throws IOException {
				byte[] b = "{\"rsCode\":\"1\",\"rsCause\":\"系统繁忙\"}".getBytes("UTF-8");
				x.sendResponseHeaders(200, b.length);
				x.getResponseBody().write(b);
				x.close();
			}
		});
		busy.start();
		try {
			SettingActivity s = start(SettingActivity.class, null);
			s.findViewById(R.id.setting_check_update).performClick();
			// The failure is toasted, and the new-version mark stays invisible.
			assertEquals("更新检测失败！", nextToast());
			assertEquals(View.INVISIBLE, s.findViewById(R.id.version_isnew_tv).getVisibility());
		} finally {
			// Stops the replacement at once and restarts StubServer even if an assertion failed.
			busy.stop(0);
			StubServer.start();
		}
	}

	@Test
	public void twoVersionChecksAtOnceEachGetTheirReply() {
		// Two getAndroidVersion calls run at once, each listener writing its own slot. The test
		// passes only when both slots are filled, so neither reply may be lost.
		final String[] got = new String[2];
		for (int i = 0; i < 2; i++) {
			// n is a final copy of i so the anonymous listener can capture it.
			final int n = i;
			ReqApi.getAndroidVersion(new ResponseListener() {
				public void response(String resultJson, String flag) {
					got[n] = resultJson;
				}
			}, 5000, 5000);
		}
		waitFor(new Condition() {
			public boolean holds() {
				return got[0] != null && got[1] != null;
			}
		});
	}

	@Test
	public void openedNotificationReopensTheLastScreen() {
		start(FeedBackAactivity.class, null);
		// The broadcast is limited to the app's package. The resulting start reopens
		// FeedBackAactivity with NEW_TASK, which starting an activity outside an activity context
		// requires, and with REORDER_TO_FRONT, which brings an existing instance forward.
		app.sendBroadcast(new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).setPackage(app.getPackageName()));
		Intent i = nextStarted();
		assertEquals(FeedBackAactivity.class.getName(), i.getComponent().getClassName());
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
		assertTrue((i.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0);
	}

	@Test
	public void albumCountsTheChoiceAndReturnsFiles() {
		FileTraversal ft = new FileTraversal();
		ft.filecontent.add("/sdcard/a.jpg");
		ft.filecontent.add("/sdcard/b.jpg");
		// Two album paths passed in the "data" extra.
		Intent in = new Intent().putExtra("data", ft);
		ImgsActivity a = start(ImgsActivity.class, in);
		GridView g = (GridView) a.findViewById(R.id.gridView1);
		// Views come from getView with no convertView. Clicking r0, r1 and then r0 again leaves
		// only b chosen, so the button reads (1).
		View r0 = g.getAdapter().getView(0, null, g), r1 = g.getAdapter().getView(1, null, g);
		r0.performClick();
		r1.performClick();
		r0.performClick();
		assertTrue(((CheckBox) r1.findViewById(R.id.checkBox1)).isChecked());
		Button sure = (Button) a.findViewById(R.id.button2);
		assertEquals(a.getString(R.string.choose_sure) + "(1)", sure.getText().toString());
		sure.performClick();
		// Confirming returns result code 6 with the chosen paths in "files".
		assertEquals(6, shadowOf(a).getResultCode());
		assertEquals(Arrays.asList("/sdcard/b.jpg"), shadowOf(a).getResultIntent().getStringArrayListExtra("files"));
		// A fresh screen left through the first child of its title bar ends with result code 7
		// instead.
		a = start(ImgsActivity.class, in);
		((ViewGroup) a.findViewById(R.id.title)).getChildAt(0).performClick();
		assertEquals(7, shadowOf(a).getResultCode());
	}
}
