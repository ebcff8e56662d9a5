/*
 * Drives the addressee step of sending a letter. A mail is submitted to the in-process server and
 * stored locally, then PayOffHandActivity is opened on it. Each lookup screen it launches
 * (postcodes, phone contacts, earlier receivers) is started from the captured intent and driven,
 * and its result intent is handed back to the payment screen through receiveResult. The helpers
 * newMail, open, jump and waitForPostCodes all build on AppTest's waitFor loop. Several tests read
 * static lists that are filled in the background, MyApp.postCodeList and
 * ContactCache.singleContacts, so they wait for those lists before reading them.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.evvovo.welratix.R;
import com.welratix.activitys.PayOffHandActivity;
import com.welratix.activitys.PayTypeListActivity;
import com.welratix.bean.ContactSingleNumber;
import com.welratix.bean.Mail;
import com.welratix.bean.PostCode;
import com.welratix.db.DBUtil;
import com.welratix.interfaces.ResponseListener;
import com.welratix.net.ReqApi;
import com.welratix.utils.ContactCache;
import com.welratix.utils.JsonUtil;
import com.welratix.utils.MyApp;
import com.welratix.utils.SearchContactUtil;
import com.welratix.utils.SearchPostCodeUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 16-19: the addressee screen and the lookups it opens. */
public class AddresseeTest extends AppTest {

	/** The order on the server and its t_mail row, as the editor leaves them; returns the row id. */
	static long newMail(AppTest t, String mob, String way) {
		// A one-element array lets the anonymous listener hand the submit id back; it stays null
		// until the reply is delivered, and the wait below polls for that.
		final String[] id = new String[1];
		ReqApi.submitContent(null, null, mob, "北京", null, null, "问候", null, null, "见字如面", "1", way, "1", null, "0",
				new ResponseListener() {
					public void response(String json, String flag) {
						// The submit id is read from the reply's map by key; without it the wait
						// below keeps polling until AppTest's ten-second limit fails the test.
						id[0] = JsonUtil.jsonToMap(json).get("submitId");
					}
				}, 5000, 10000);
		// Idles the main looper until the reply has been delivered, so the local row built next
		// always carries the server's id.
		t.waitFor(new Condition() {
			public boolean holds() {
				return id[0] != null;
			}
		});
		// The local row copies the title and content sent above and links to the server order by
		// submit id; the insert id it returns is what open passes on as currentMailId.
		Mail m = new Mail();
		m.setMob_num(mob);
		m.setTitle("问候");
		m.setContent("见字如面");
		m.setSubmit_id(id[0]);
		m.setFont_seq(1);
		m.setMail_status(2);
		return DBUtil.insertMail(m);
	}

	/** PayOffHandActivity as WriteMailFragment.toPayOffActivity opens it, once the ways have loaded. */
	PayOffHandActivity open(long mailId) {
		// These are the extras the screen reads; tests that need no stored mail pass -1 as the
		// mail id.
		Intent i = new Intent();
		i.putExtra("currentMailId", mailId);
		i.putExtra("needSendPath", new ArrayList<String>());
		i.putExtra("totalPrice", "5.00");
		final PayOffHandActivity a = start(PayOffHandActivity.class, i);
		// The ways list gets its adapter only once the ways have loaded, so clicking a way before
		// this would find nothing to click.
		waitFor(new Condition() {
			public boolean holds() {
				return ((ListView) a.findViewById(R.id.logisticway_lv)).getAdapter() != null;
			}
		});
		return a;
	}

	/**
	 * The six single-digit postcode boxes, in reading order; both postCode and the fill loop in
	 * the first test depend on this order.
	 */
	static final int[] BOXES = { R.id.pay_postcode_one, R.id.pay_postcode_two, R.id.pay_postcode_three,
			R.id.pay_postcode_four, R.id.pay_postcode_five, R.id.pay_postcode_six };

	/**
	 * Concatenates the boxes' texts, so a full code reads as six digits, e.g. 518000 after the
	 * postcode lookup.
	 */
	static String postCode(Activity a) {
		String s = "";
		for (int id : BOXES) {
			s += text(a, id);
		}
		return s;
	}

	@Test
	public void addresseeIsCheckedAndSubmittedToPayment() {
		login("13800000016", "pw1234");
		long id = newMail(this, "13800000016", null);
		PayOffHandActivity a = open(id);
		assertEquals("5.00元", text(a, R.id.pay_how_much_tv));
		ListView ways = (ListView) a.findViewById(R.id.logisticway_lv);
		// Picks the way at position 1, which moves the total from 5.00 to 8.00; the same 8.00
		// later travels on as the totalPrice extra.
		ways.performItemClick(null, 1, 1);
		assertEquals("8.00元", text(a, R.id.pay_how_much_tv));
		// Clicking the row toggles its check box.
		a.findViewById(R.id.oper_duanxin_rl).performClick();
		assertTrue(((CheckBox) a.findViewById(R.id.oper_duanxin_ischeck)).isChecked());
		// each check toasts until its box is filled
		a.findViewById(R.id.pay_off_hand_btn).performClick();
		// With every field blank, the postcode is what the first submit asks for.
		assertEquals("请正确填写邮编！", ShadowToast.getTextOfLatestToast());
		// Puts one character of 100080 in each box, left to right.
		for (int i = 0; i < 6; i++) {
			put(a, BOXES[i], "100080".substring(i, i + 1));
		}
		// Each pair is the toast the next submit shows and the value that then satisfies it: name,
		// then phone, then address, in the order the screen checks them.
		String[][] steps = { { "请填写收信人姓名！", "张三" }, { "请填写收信人电话！", "13900000001" }, { "请填写收信人地址(非常重要)！", "北京市海淀区" } };
		int[] boxes = { R.id.pay_receiver_name_et, R.id.pay_receiver_phone_et, R.id.pay_receiver_address_et };
		// Click, check the toast, then fill the field; each submit reports only the first empty
		// field, so changing the order breaks the assertions.
		for (int i = 0; i < 3; i++) {
			a.findViewById(R.id.pay_off_hand_btn).performClick();
			assertEquals(steps[i][0], ShadowToast.getTextOfLatestToast());
			put(a, boxes[i], steps[i][1]);
		}
		// With everything filled, the submit moves on to the pay type list and writes the receiver
		// into the stored mail.
		a.findViewById(R.id.pay_off_hand_btn).performClick();
		Intent next = nextStarted();
		assertEquals(PayTypeListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("8.00", next.getStringExtra("totalPrice"));
		assertEquals("挂号信", next.getStringExtra("logisticWay"));
		assertEquals("张三", DBUtil.searchMailById(id).getReceiver());
	}

	@Test
	public void fieldsEditedAfterASubmitSurviveARecreate() {
		// There is no mail id and no login here, because only the form's own state is under test.
		Intent i = new Intent(app, PayOffHandActivity.class);
		i.putExtra("needSendPath", new ArrayList<String>());
		i.putExtra("totalPrice", "5.00");
		ActivityController<PayOffHandActivity> c = Robolectric.buildActivity(PayOffHandActivity.class, i).setup();
		put(c.get(), R.id.pay_receiver_name_et, "张三");
		// The failed submit, which has no postcode, must leave the fields editable; the name is
		// changed again after it.
		c.get().findViewById(R.id.pay_off_hand_btn).performClick();
		assertEquals("请正确填写邮编！", ShadowToast.getTextOfLatestToast());
		put(c.get(), R.id.pay_receiver_name_et, "李四");
		// recreate saves and restores the instance state, and the later edit, not the text present
		// at submit, must come back.
		c.recreate();
		assertEquals("李四", text(c.get(), R.id.pay_receiver_name_et));
	}

	/** Touches the letter bar at the letter, then returns the list's first shown position. */
	int jump(Activity a, int bar, String letter, ListView lv) {
		View v = a.findViewById(bar);
		// The bar is split into 27 equal bands, '#' and then A to Z, and the touch lands mid-band:
		// S has index 19, so y = 19.5 × height / 27.
		float y = ("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".indexOf(letter) + 0.5f) * v.getHeight() / 27;
		// Only ACTION_DOWN is sent, so the bar has to jump on the down event alone.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, y, 0));
		// Runs the scroll the bar posted before the first visible position is read.
		shadowOf(Looper.getMainLooper()).idle();
		return lv.getFirstVisiblePosition();
	}

	/** MyApp parses the shipped postcodes in a serial AsyncTask: waits until the tasks queued so far are done. */
	void waitForPostCodes() {
		// SERIAL_EXECUTOR runs tasks one at a time in order, so this marker runs only after every
		// task queued before it, including MyApp's postcode parse.
		final boolean[] done = new boolean[1];
		AsyncTask.SERIAL_EXECUTOR.execute(new Runnable() {
			public void run() {
				done[0] = true;
			}
		});
		// waitFor is used rather than a blocking wait so the main looper keeps idling while the
		// background work posts back.
		waitFor(new Condition() {
			public boolean holds() {
				return done[0];
			}
		});
	}

	@Test
	public void postCodeIsLookedUpByLetterAndSearch() {
		PayOffHandActivity a = open(-1);
		a.findViewById(R.id.pay_help_for_postcode_btn).performClick();
		// The request intent is kept so the result can later be returned against the same request.
		Intent req = nextStarted();
		// The screen lists MyApp.postCodeList, which must be complete before the screen starts, or
		// the count below would differ.
		waitForPostCodes();
		// A copy of the request is started, so the captured intent stays as it was for
		// receiveResult.
		Activity p = start(new Intent(req));
		ListView lv = (ListView) p.findViewById(R.id.post_code_listview);
		assertEquals(110, lv.getCount());
		// The position from jump indexes MyApp.postCodeList directly, which holds only while the
		// list is shown unfiltered and in the same order.
		assertEquals("三亚市", MyApp.postCodeList.get(jump(p, R.id.post_code_letterLv, "S", lv)).getName());
		// Typing into the search box filters the list down to one city.
		put(p, R.id.search_box_et, "深圳");
		assertEquals(1, lv.getCount());
		// Picking the only match finishes the screen with result code 1 and the code in the result
		// intent.
		lv.performItemClick(null, 0, 0);
		assertEquals(1, shadowOf(p).getResultCode());
		// receiveResult delivers the result to the payment screen, which spreads the six digits
		// over the boxes.
		shadowOf(a).receiveResult(req, 1, shadowOf(p).getResultIntent());
		assertEquals("518000", postCode(a));
	}

	@Test
	public void contactNumberIsChosenByLetterAndSearch() {
		// Forty-two contacts: twenty under A, one under L, twenty under W and one more under W.
		// The twenty A rows push the L contact far enough down that the jump has to scroll.
		for (int i = 0; i < 20; i++) {
			contacts.add(new String[] { "" + i, "安" + i, "1370000" + (1000 + i) });
		}
		contacts.add(new String[] { "20", "李雷", "13700000020" });
		for (int i = 21; i < 41; i++) {
			contacts.add(new String[] { "" + i, "王" + i, "1370000" + (1000 + i) });
		}
		contacts.add(new String[] { "41", "王芳", "13700000041" });
		// as WelcomeActivity does
		ContactCache.startGetContactFromMob(null);
		waitFor(new Condition() {
			public boolean holds() {
				return ContactCache.singleContacts.size() == 42;
			}
		});
		PayOffHandActivity a = open(-1);
		assertEquals(View.INVISIBLE, a.findViewById(R.id.to_record_btn).getVisibility());
		a.findViewById(R.id.add_receiver_phone).performClick();
		Intent req = nextStarted();
		Activity c = start(new Intent(req));
		ListView lv = (ListView) c.findViewById(R.id.contact_listview);
		// The item at the jumped-to position must be the only L contact, which shows that the bar
		// maps each letter to its section.
		assertEquals("李雷", ((ContactSingleNumber) lv.getItemAtPosition(jump(c, R.id.contact_letterListView, "L", lv))).getName());
		// Clicking the box opens the search field before text is typed into it.
		c.findViewById(R.id.search_box).performClick();
		put(c, R.id.search_box_et, "王芳");
		// Picking the result opens a confirm dialog, and its sure button finishes the screen with
		// result code 2 and the chosen number.
		lv.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();
		assertEquals(2, shadowOf(c).getResultCode());
		shadowOf(a).receiveResult(req, 2, shadowOf(c).getResultIntent());
		assertEquals("13700000041", text(a, R.id.pay_receiver_phone_et));
	}

	/** A phone book slow enough that a second read overlaps the first. */
	public static class SlowContacts extends Contacts {
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			try {
				// Sleeping before delegating widens the window in which a second load runs
				// alongside the first.
				Thread.sleep(5);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
			return super.query(uri, projection, selection, args, sort);
		}
	}

	@Test
	public void contactsAskedForTwiceAreListedOnce() throws InterruptedException {
		for (int i = 0; i < 30; i++) {
			contacts.add(new String[] { "" + i, "安" + i, "1370000" + (1000 + i) });
		}
		// Replaces the provider registered in setUpApp with the slow one for this test only.
		Robolectric.setupContentProvider(SlowContacts.class, ContactsContract.AUTHORITY);
		// Two loads back to back must still list each contact once.
		ContactCache.startGetContactFromMob(null);
		ContactCache.startGetContactFromMob(null);
		waitFor(new Condition() {
			public boolean holds() {
				return ContactCache.singleContacts.size() == 30;
			}
		});
		// Waits past the end of both loads, so any late duplicate would have landed before the
		// count is checked again.
		Thread.sleep(500);
		assertEquals(30, ContactCache.singleContacts.size());
	}

	@Test
	public void earlierReceiverFillsTheAddressee() {
		login("13800000019", "pw1234");
		// Three earlier mails with receivers 0 to 2; receiver 0 has an empty address, so the
		// record list shows two rows.
		for (int i = 0; i < 3; i++) {
			Mail m = new Mail();
			m.setMob_num("13800000019");
			m.setReceiver("收信人" + i);
			m.setRec_mob_num("1390000000" + i);
			m.setRec_addr(i == 0 ? "" : "地址" + i);
			m.setPost_code("10000" + i);
			DBUtil.insertMail(m);
		}
		PayOffHandActivity a = open(-1);
		a.findViewById(R.id.to_record_btn).performClick();
		Intent req = nextStarted();
		Activity r = start(new Intent(req));
		ListView lv = (ListView) r.findViewById(R.id.record_listview);
		assertEquals(2, lv.getCount());
		// Position 1 is receiver 2, and commit finishes the screen with result code 3.
		lv.performItemClick(null, 1, 1);
		r.findViewById(R.id.record_commit_btn).performClick();
		assertEquals(3, shadowOf(r).getResultCode());
		shadowOf(a).receiveResult(req, 3, shadowOf(r).getResultIntent());
		// Name, phone, address and postcode all come from that one record.
		assertEquals("收信人2 13900000002 地址2 100002", text(a, R.id.pay_receiver_name_et) + " " + text(a, R.id.pay_receiver_phone_et) + " "
				+ text(a, R.id.pay_receiver_address_et) + " " + postCode(a));
	}

	/**
	 * Maps a list of postcodes or contacts to their names in List.toString form, e.g. [北京市]; any
	 * other element type fails the cast.
	 */
	static String names(List<?> l) {
		List<String> n = new ArrayList<String>();
		for (Object o : l) {
			n.add(o instanceof PostCode ? ((PostCode) o).getName() : ((ContactSingleNumber) o).getName());
		}
		return n.toString();
	}

	@Test
	public void searchesMatchInitialsFullPinyinChineseAndNumbers() {
		// The postcode searches read MyApp.postCodeList, which is filled in the background.
		waitForPostCodes();
		// Initials, full pinyin and a Chinese fragment all match; the fragment returns every city
		// that contains it, in list order.
		assertEquals("[北京市]", names(SearchPostCodeUtil.searchPostCode("bjs", MyApp.postCodeList)));
		assertEquals("[杭州市]", names(SearchPostCodeUtil.searchPostCode("hangzhou", MyApp.postCodeList)));
		assertEquals("[北京市, 南京市, 曲靖市]", names(SearchPostCodeUtil.searchPostCode("京市", MyApp.postCodeList)));
		List<ContactSingleNumber> cs = new ArrayList<ContactSingleNumber>();
		// Each string is split at the space into a name and a number.
		for (String s : new String[] { "张三 13500000001", "李四 13600000002", "王五 02100000003" }) {
			ContactSingleNumber c = new ContactSingleNumber();
			c.setName(s.split(" ")[0]);
			c.setNumber(s.split(" ")[1]);
			cs.add(c);
		}
		assertEquals("[张三]", names(SearchContactUtil.searchSingleContact("zs", cs)));
		assertEquals("[李四]", names(SearchContactUtil.searchSingleContact("lisi", cs)));
		assertEquals("[王五]", names(SearchContactUtil.searchSingleContact("王五", cs)));
		// A digit string matches on the number, not the name.
		assertEquals("[李四]", names(SearchContactUtil.searchSingleContact("136", cs)));
	}
}
