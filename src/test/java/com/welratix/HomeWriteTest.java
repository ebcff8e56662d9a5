/*
 * Covers the home screen and the letter editor: switching between the write and discover tabs,
 * draft saving, the exit on back, the editor's input rules, templates from the server and
 * downloadable fonts. Most tests first wait for MyApp's background task through ready, because the
 * editor needs the paper and fonts that task loads. The keyboard is simulated by resizing the root
 * view and firing a global layout. Results from the template chooser are handed back with
 * receiveResult, as the system would.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.H5Activity;
import com.welratix.activitys.ModuleChooseActivity;
import com.welratix.activitys.SettingActivity;
import com.welratix.bean.MMapList;
import com.welratix.bean.Mail;
import com.welratix.bean.PList;
import com.welratix.db.DBUtil;
import com.welratix.fragments.DiscoverFragment;
import com.welratix.fragments.HomeFragmentActivity;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Jobs 8-11: the home screen, the editor, templates and fonts. */
public class HomeWriteTest extends AppTest {

	/** Waits for MyApp's background task: the paper loaded, then the fonts built. */
	static void ready(AppTest t) {
		t.waitFor(new Condition() {
			public boolean holds() {
				// Checking the first typeface, not only the size, waits for the build step as well
				// as the list.
				return MyApp.fontMsgs.size() == 6 && MyApp.fontMsgs.get(0).getFont() != null;
			}
		});
	}

	/** Home as HelperActivity opens it. */
	static HomeFragmentActivity startHome(AppTest t) {
		ready(t);
		return t.start(HomeFragmentActivity.class, null);
	}

	@Test
	public void homeKeepsTabsSavesDraftAndOpensPages() {
		login("13800000008", "secret8");
		HomeFragmentActivity h = startHome(this);
		EditText title = (EditText) h.findViewById(R.id.title_wtite_et);
		// Typed before the tabs switch; it must still be there after switching back, and leaving
		// for settings saves it as a draft with status 1.
		title.setText("春天");
		h.findViewById(R.id.discover_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Tabs are hidden and shown rather than replaced, which is how the write fragment keeps
		// its text.
		assertTrue(h.writeFragment.isHidden());
		assertTrue(h.discoverFragment.isVisible());
		h.findViewById(R.id.write_mail_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(h.discoverFragment.isHidden());
		assertTrue(h.writeFragment.isVisible());
		assertEquals("春天", title.getText().toString());
		h.findViewById(R.id.setting_btn).performClick();
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
		List<Mail> drafts = DBUtil.searchMailsByMobNum("13800000008");
		assertEquals("春天", drafts.get(0).getTitle());
		assertEquals(1, drafts.get(0).getMail_status());
		h.findViewById(R.id.taocan_btn).performClick();
		Intent page = nextStarted();
		assertEquals(H5Activity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").contains("showMailKind"));
	}

	@Test
	public void rotationKeepsOneWriteAndOneDiscover() {
		ready(this);
		ActivityController<HomeFragmentActivity> c = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
		c.get().findViewById(R.id.discover_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The old fragment is kept so a late reply can be delivered to it after recreate.
		DiscoverFragment old = c.get().discoverFragment;
		c.recreate();
		shadowOf(Looper.getMainLooper()).idle();
		// A reply reaching the old fragment must neither add a third fragment nor change which tab
		// is visible.
		old.response("{\"rsCode\":\"0\",\"list\":[]}", "GET_SQUAREDATA_LIST");// 旋转前发出的请求此时才回复
		HomeFragmentActivity h = c.get();
		// Exactly two children: one write fragment and one discover fragment.
		assertEquals(2, ((ViewGroup) h.findViewById(R.id.home_content_layout)).getChildCount());
		assertTrue(h.writeFragment.isHidden());
		assertTrue(h.discoverFragment.isVisible());
		h.findViewById(R.id.write_mail_btn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(h.writeFragment.isVisible());
		assertTrue(h.discoverFragment.isHidden());
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		HomeFragmentActivity h = startHome(this);
		h.onBackPressed();
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		// the first press was 2.5 s ago (the app reads System.currentTimeMillis)
		java.lang.reflect.Field first = HomeFragmentActivity.class.getDeclaredField("firstTime");
		first.setAccessible(true);
		// The private firstTime is moved 2.5 s back, beyond the two-second window, so the next
		// press counts as a new first press and the one after it exits.
		first.setLong(h, first.getLong(h) - 2500);
		h.onBackPressed();
		assertFalse(h.isFinishing());
		h.onBackPressed();
		assertTrue(h.isFinishing());
	}

	@Test
	public void editorIndentsRefusesEmojiCountsAndShowsThePaper() {
		HomeFragmentActivity h = startHome(this);
		// The editor's background must be the very bitmap MyApp loaded.
		assertSame(MyApp.currentPaper, ((BitmapDrawable) h.findViewById(R.id.write_root_view).getBackground()).getBitmap());
		EditText content = (EditText) h.findViewById(R.id.content_write_et);
		content.requestFocus();
		// Focusing the empty body inserts two ideographic spaces as the indent.
		assertEquals("\u3000\u3000", content.getText().toString());
		// An emoji, written as a surrogate pair, is refused, and a dialog explains why.
		content.append("\uD83D\uDE00");
		assertEquals("暂不支持输入表情符号！", ((TextView) nextDialog(null).findViewById(R.id.dialog_message)).getText().toString());
		content.append("你好");
		assertEquals("\u3000\u3000你好", content.getText().toString());
		View root = h.findViewById(R.id.home_rootView);
		keyboard(root, true);
		// The count of 4 is the two indent spaces plus two characters; the body's limit is 1200.
		assertEquals("字数限制：4/1200（包含空格）", text(h, R.id.content_length_tv));
		// The composer button hides while the keyboard is up and returns when it goes down.
		assertEquals(View.GONE, h.findViewById(R.id.btn_composer).getVisibility());
		keyboard(root, false);
		assertEquals(View.VISIBLE, h.findViewById(R.id.btn_composer).getVisibility());
		// 键盘收起：两个字的信留下，只有缩进时清空
		content.setText("好的");
		keyboard(root, true);
		keyboard(root, false);
		assertEquals("好的", content.getText().toString());
		// Only the bare indent counts as empty and is cleared when the keyboard goes down.
		content.setText("\u3000\u3000");
		keyboard(root, true);
		keyboard(root, false);
		assertEquals("", content.getText().toString());
		h.findViewById(R.id.title_wtite_et).requestFocus();
		((EditText) h.findViewById(R.id.title_wtite_et)).setText("春天");
		keyboard(root, true);
		// With the title focused, the counter shows the title's text against a limit of 10.
		assertEquals("字数限制：2/10（包含空格）", text(h, R.id.content_length_tv));
	}

	/** the keyboard takes 400 px off the root, or gives them back */
	private static void keyboard(View root, boolean up) {
		// Shortens the root by 400 px against the window's height, which the screen reads as the
		// keyboard; dispatching the event runs its global layout listeners at once.
		root.layout(0, 0, root.getWidth(), root.getRootView().getHeight() - (up ? 400 : 0));
		root.getViewTreeObserver().dispatchOnGlobalLayout();
	}

	@Test
	public void templateFromServerFillsTheEditor() {
		HomeFragmentActivity h = startHome(this);
		menu(h, R.id.btn_composer_module);
		Intent i = nextStarted();
		ModuleChooseActivity m = (ModuleChooseActivity) start(i);
		AdapterView<?> groups = (AdapterView<?>) m.findViewById(R.id.mail_group_listview);
		AdapterView<?> items = (AdapterView<?>) m.findViewById(R.id.mail_title_listview);
		assertEquals(3, groups.getAdapter().getCount());
		// Waits for the last group's icon to be written to its local path before the chooser's
		// contents are checked.
		final File icon = new File(DBUtil.searchMList().get(2).getLocal_url());
		waitFor(new Condition() {
			public boolean holds() {
				return icon.exists();
			}
		});
		assertTrue(text(m, R.id.module_content_tv).startsWith("\u3000亲爱的爸爸妈妈"));
		assertSame(MyApp.currentPaper, ((BitmapDrawable) ((ImageView) m.findViewById(R.id.mail_bg)).getDrawable()).getBitmap());
		// item 1 of group 0 first: after the switch the new group's item 1 still answers
		items.performItemClick(null, 1, 1);
		groups.performItemClick(null, 1, 1);
		items.performItemClick(null, 1, 1);
		assertEquals("感谢你:", text(m, R.id.module_title_tv));
		m.findViewById(R.id.save_this_module_btn).performClick();
		// Saving asks for confirmation, and sure ends the chooser with result code 2.
		nextDialog(null).findViewById(R.id.dialog_sure).performClick();
		assertEquals(2, shadowOf(m).getResultCode());
		shadowOf(h).receiveResult(i, 2, shadowOf(m).getResultIntent());
		assertEquals("感谢你:", text(h, R.id.title_wtite_et));
		assertTrue(text(h, R.id.content_write_et).startsWith("\u3000亲爱的朋友"));
		// the same updateTime opens the chooser from t_mlist, which is now empty
		DBUtil.deleteMList();
		menu(h, R.id.btn_composer_module);
		start(nextStarted());
		assertEquals("无可用模版！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void templatesAreGroupedByTitleAndReplaced() {
		// Each title becomes a group whose subMenu and subMenuContent entries are paired by index,
		// and each pic is joined onto the server's base url.
		JsonUtil.json2MLists("{\"list\":[{\"title\":\"A\",\"pic\":\"a.png\",\"subMenu\":[\"a1\",\"a2\"],\"subMenuContent\":[\"x1\",\"x2\"]},"
				+ "{\"title\":\"B\",\"pic\":\"b.png\",\"subMenu\":[\"b1\"],\"subMenuContent\":[\"y1\"]}]}");
		List<MMapList> g = DBUtil.searchMList();
		assertEquals(2, g.size());
		assertEquals("x2", g.get(0).getmLists().get(1).getSubMenuContent());
		assertEquals("http://www.server.example/welratix/b.png", g.get(1).getUrl());
		assertEquals("b1", g.get(1).getmLists().get(0).getSubMenu());
		// A second parse replaces the stored groups rather than adding to them, leaving one.
		JsonUtil.json2MLists("{\"list\":[{\"title\":\"C\",\"pic\":\"c.png\",\"subMenu\":[\"c1\"],\"subMenuContent\":[\"z1\"]}]}");
		assertEquals(1, DBUtil.searchMList().size());
	}

	@Test
	public void thirdListKeepsTitlesAfterTheDatabaseIsClosed() {
		PList p = new PList();
		p.setSeq(1);
		p.title = "感谢";
		DBUtil.insertPList(p);
		// After closeDB the search must still return the row with its title.
		DBUtil.closeDB();
		assertEquals("感谢", DBUtil.searchPList().get(0).getTitle());
	}

	@Test
	public void fontIsDownloadedThenApplied() {
		HomeFragmentActivity h = startHome(this);
		menu(h, R.id.btn_composer_font);
		// The font menu shows as a popup window, and its list holds six fonts.
		PopupWindow p = shadowOf(app).getLatestPopupWindow();
		AdapterView<?> fonts = (AdapterView<?>) p.getContentView().findViewById(R.id.font_list);
		assertEquals(6, fonts.getAdapter().getCount());
		// Tapping a font that is not yet downloaded asks to download it; the wait skips h.tpd and
		// takes the new dialog.
		fonts.performItemClick(null, 2, 2);
		nextDialog(h.tpd).findViewById(R.id.dialog_sure).performClick();
		// The download runs in the background and ends with a typeface set and progress at 100.
		waitFor(new Condition() {
			public boolean holds() {
				return MyApp.fontMsgs.get(2).getFont() != null;
			}
		});
		assertEquals(100, MyApp.fontMsgs.get(2).getProgress());
		// A second tap on the downloaded font applies it to both the title and the body.
		fonts.performItemClick(null, 2, 2);
		assertSame(MyApp.fontMsgs.get(2).getFont(), ((TextView) h.findViewById(R.id.title_wtite_et)).getTypeface());
		assertSame(MyApp.fontMsgs.get(2).getFont(), ((TextView) h.findViewById(R.id.content_write_et)).getTypeface());
		// The stored position is one more than the list position: tapping position 2 saves 3.
		assertEquals(3, app.getSharedPreferences("shared", 0).getInt("currentFontPos", 0));
	}
}
