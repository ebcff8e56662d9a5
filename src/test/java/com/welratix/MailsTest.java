/*
 * Robolectric tests of the sent-mails screen, MailsManagerActivity, run against StubServer and the
 * local database. mail() seeds local Mail rows and order() places real server orders. Each test
 * starts the screen with an intent extra "type": 1 means it was opened after paying, 0 means it
 * was opened from settings. The screen's first step is a ThemeDialog, which answer() presses.
 * row() reads list rows only once the ListView has laid them out, and each click that opens a
 * screen is checked with nextStarted() straight after it.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.FaBuActivity;
import com.welratix.activitys.H5Activity;
import com.welratix.activitys.MailsManagerActivity;
import com.welratix.bean.Mail;
import com.welratix.bean.Pic;
import com.welratix.db.DBUtil;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.SDCardUtil;
import com.welratix.views.ThemeDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welratix.server.StubServer;

/** Job 21 (the sent mails) and job 15's reopening of a mail in the editor. */
public class MailsTest extends AppTest {
	/**
	 * Mob number shared by login(), every seeded Mail and every order(), so
	 * searchMailsByMobNum(MOB) returns the mails these tests deal with.
	 */
	static final String MOB = "13800000033";
	/**
	 * Set by each test before row() is used, because row() reads its ListView.
	 */
	MailsManagerActivity act;

	@Before
	public void setUpLogin() {
		login(MOB, "secret1");
	}

	/**
	 * Inserts a local Mail for MOB with font 1 and content built from the title, and returns the
	 * id that insertMail gives it. Status, submitId (null for a draft) and time are passed in.
	 */
	long mail(String title, int status, String submitId, String time) {
		Mail m = new Mail();
		m.setMob_num(MOB);
		m.setTitle(title);
		m.setContent(title + "的正文");
		m.setFont_seq(1);
		m.setMail_status(status);
		m.setSubmit_id(submitId);
		m.setTime(time);
		return DBUtil.insertMail(m);
	}

	/** An order on the server, submitted as the composer does. */
	String order() {
		// The anonymous listener cannot assign a local, so the submitId is passed out through a
		// one-element array, and order() returns only after waitFor sees it set.
		final String[] id = new String[1];
		ReqApi.submitContent(null, null, MOB, null, null, null, "旧信", null, null, "旧信的正文", "1", null, "1", null, "0",
				new ResponseListener() {
					public void response(String json, String flag) {
						id[0] = JsonUtil.jsonToMap(json).get("submitId");
					}
				}, 3000, 5000);
		waitFor(new Condition() {
			public boolean holds() {
				return id[0] != null;
			}
		});
		return id[0];
	}

	/**
	 * ListView only has children for rows it has laid out, so this waits until more than i exist.
	 * i is an index among those children, not an adapter position.
	 */
	ViewGroup row(final int i) {
		final ListView lv = (ListView) act.findViewById(R.id.listView);
		waitFor(new Condition() {
			public boolean holds() {
				return lv.getChildCount() > i;
			}
		});
		return (ViewGroup) lv.getChildAt(i);
	}

	/** Presses a button of the ThemeDialog that shows next. */
	void answer(int button) {
		// Requires a showing ThemeDialog, not just any dialog, so a dialog left over from an
		// earlier step cannot take the click. button is a view id inside it, such as dialog_sure
		// or dialog_cancel.
		waitFor(new Condition() {
			public boolean holds() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d instanceof ThemeDialog && d.isShowing();
			}
		});
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	@Test
	public void afterPayingSyncAddsOnlyMissingOrdersAndStatusIsRefreshed() {
		// Two server orders: paid is reported as status 3 with a tracking text, and old as status
		// 2. Only paid has a local row, so the sync must add old without duplicating paid.
		String paid = order(), old = order();
		StubServer.setStatus(paid, 3, "SF1001(顺丰)");
		StubServer.setStatus(old, 2, null);
		final long id = mail("新信", 3, paid, "2024-05-02 10:00:00");
		// Opened as after paying (type 1), the screen asks first, and dialog_sure accepts the
		// sync.
		act = start(MailsManagerActivity.class, new Intent().putExtra("type", 1));
		answer(R.id.dialog_sure);
		// payStatusCheck: server status 3 is stored as 4, with the tracking number
		waitFor(new Condition() {
			public boolean holds() {
				return DBUtil.searchMailById(id).getMail_status() == 4 && DBUtil.searchMailsByMobNum(MOB).size() == 2;
			}
		});
		// The added old order comes first in the stored list and is kept with status 3, although
		// the server reported 2.
		List<Mail> all = DBUtil.searchMailsByMobNum(MOB);
		assertEquals(old, all.get(0).getSubmit_id());
		assertEquals(3, all.get(0).getMail_status());
		// Opening after paying also starts FaBuActivity for the paid order's submitId.
		Intent fabu = nextStarted();
		assertEquals(FaBuActivity.class.getName(), fabu.getComponent().getClassName());
		assertEquals(paid, fabu.getStringExtra("submitId"));
		// Row 0 of the list shows the paid mail, and its tracking text appears once the refreshed
		// status reaches the view.
		final TextView kuaidi = (TextView) row(0).findViewById(R.id.mails_item_wuliudanhao);
		waitFor(new Condition() {
			public boolean holds() {
				return kuaidi.getText().toString().equals("快递单号：SF1001(顺丰)");
			}
		});
		// Copying puts only SF1001 on the clipboard and drops the bracketed part of SF1001(顺丰).
		row(0).findViewById(R.id.mails_item_copy_ib).performClick();
		assertEquals("SF1001", ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("物流单号复制成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void afterPayingWithNoMailsSyncOrCancelKeepsTheEmptyList() {
		// Runs the no-mail case twice, once declining and once accepting. With no mails seeded,
		// either answer must end with the empty-list view showing and no screen started.
		for (int button : new int[] { R.id.dialog_cancel, R.id.dialog_sure }) {
			act = start(MailsManagerActivity.class, new Intent().putExtra("type", 1));
			answer(button);
			// Taken right after the click, this is the dialog just answered, so the wait is for
			// that dialog to close and not for a later one.
			final Dialog last = ShadowDialog.getLatestDialog();
			waitFor(new Condition() {
				public boolean holds() {
					return !last.isShowing();
				}
			});
			// past the 500 ms of toFabuActivity
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
			assertEquals(View.VISIBLE, act.findViewById(R.id.no_mail_tv).getVisibility());
			// A null here shows that neither answer opened FaBuActivity or any other screen.
			assertNull(shadowOf(app).getNextStartedActivity());
		}
	}

	@Test
	public void fromSettingsSwipeDeletesAndTheButtonsOpenTheirPages() throws Exception {
		// A draft (status 1, no submitId) with the later time, and a sent mail (status 2) with the
		// earlier time.
		long draft = mail("草稿", 1, null, "2024-05-02 10:00:00");
		final long sent = mail("已发", 2, "100900", "2024-05-01 10:00:00");
		// An empty file stands in as the sent mail's photo. Deleting the mail must remove both its
		// Pic row and this file.
		File pic = new File(SDCardUtil.getDataStorageDir() + "sent.jpg");
		pic.createNewFile();
		Pic p = new Pic();
		p.setMail_id(sent);
		p.setLocal_url(pic.getPath());
		DBUtil.insertPic(p);
		act = start(MailsManagerActivity.class, new Intent().putExtra("type", 0));
		// Opened from settings (type 0), the first ThemeDialog is declined before the list is
		// read.
		answer(R.id.dialog_cancel);
		// The draft is in row 0, so the sent mail is the second row, the one deleted below.
		assertEquals("草稿", ((TextView) row(0).findViewById(R.id.mails_item_titletv)).getText().toString());
		act.findViewById(R.id.mails_wuliuchaxun_btn).performClick();
		assertEquals(H5Activity.class.getName(), nextStarted().getComponent().getClassName());
		act.findViewById(R.id.mails_kefudianhua_btn).performClick();
		// The service-phone button asks first, and only dialog_sure leads to the tel: intent.
		answer(R.id.dialog_sure);
		assertEquals("tel:00012345678", nextStarted().getDataString());
		act.findViewById(R.id.create_new_mail_btn).performClick();
		assertEquals(HomeFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
		// the swipe menu's delete item on the second row
		row(1).getChildAt(1).performClick();
		waitFor(new Condition() {
			public boolean holds() {
				return DBUtil.searchMailById(sent) == null;
			}
		});
		// Deleting the mail also removes its pictures from the database and from disk, and leaves
		// the adapter holding only the draft.
		assertEquals(0, DBUtil.searchPicByMailId(sent).size());
		assertFalse(pic.exists());
		assertEquals(1, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());
		assertEquals(draft, DBUtil.searchMailsByMobNum(MOB).get(0).getId());
	}

	@Test
	public void tappedDraftFillsTheEditorWithItsPhotosAndAFourthIsRefused() throws Exception {
		// A draft with three photos, the most the composer accepts.
		long draft = mail("草稿", 1, null, "2024-05-02 10:00:00");
		for (int i = 0; i < 3; i++) {
			Pic p = new Pic();
			p.setMail_id(draft);
			p.setLocal_url(SDCardUtil.getDataStorageDir() + "d" + i + ".jpg");
			// Real 20x20 JPEGs are written at each local_url, so the files exist when the editor
			// loads the draft's photos.
			ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "jpg", new File(p.getLocal_url()));
			DBUtil.insertPic(p);
		}
		act = start(MailsManagerActivity.class, new Intent().putExtra("type", 0));
		answer(R.id.dialog_cancel);
		ListView lv = (ListView) act.findViewById(R.id.listView);
		// Tapping the draft's row starts an intent for the editor, which is then checked by
		// delivering it to a HomeFragmentActivity.
		lv.performItemClick(row(0), 0, 0);
		Intent open = nextStarted();
		// The editor is created first and the intent is delivered through newIntent, so the draft
		// arrives through onNewIntent rather than at creation.
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		c.newIntent(open);
		final Activity home = c.get();
		assertEquals("草稿", ((EditText) home.findViewById(R.id.title_wtite_et)).getText().toString());
		assertEquals("草稿的正文", ((EditText) home.findViewById(R.id.content_write_et)).getText().toString());
		waitFor(new Condition() {
			public boolean holds() {
				return ((ViewGroup) home.findViewById(R.id.picture_list)).getChildCount() == 3;
			}
		});
		// With three photos already in the strip, the picture menu refuses a fourth with a toast.
		menu(home, R.id.btn_composer_picture);
		assertEquals("最多只能上传3张照片！", ShadowToast.getTextOfLatestToast());
	}
}
