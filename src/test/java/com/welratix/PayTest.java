/*
 * Robolectric tests of PayTypeListActivity for an 8.00 order. open() creates a mail, starts the
 * screen with the extras it reads, picks a payment type by list position and presses the pay
 * button. Position 2 leads to an invite-code dialog, which code() fills and confirms. Position 1
 * starts a payment screen whose result is fed back to the paying screen. A paid mail ends at
 * status 3, and every refusal keeps it at 2.
 */
package com.welratix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.evvovo.welratix.R;
import com.welratix.activitys.MailsManagerActivity;
import com.welratix.activitys.PayTypeListActivity;
import com.welratix.activitys.SendAnimActivity;
import com.welratix.db.DBUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import welratix.server.StubServer;

/** Job 20: paying for a mail. */
public class PayTest extends AppTest {

	/**
	 * Id of the mail made by the latest open(), read back by the status assertions.
	 */
	long id;

	/** PayTypeListActivity as PayOffHandActivity opens it, for a mail sent by registered letter (5 + 3 yuan). */
	PayTypeListActivity open(String mob, int payType) {
		// The mail newMail creates sits at status 2, which the unpaid assertions rely on, and its
		// stored submitId is passed on in the extras.
		id = AddresseeTest.newMail(this, mob, "2");
		Intent i = new Intent();
		i.putExtra("currentMailId", id);
		i.putExtra("needSendPath", new ArrayList<String>());
		i.putExtra("submitId", DBUtil.searchMailById(id).getSubmit_id());
		i.putExtra("logisticWay", "挂号信");
		i.putExtra("totalPrice", "8.00");
		PayTypeListActivity a = start(PayTypeListActivity.class, i);
		((ListView) a.findViewById(R.id.pay_list_type_lv)).performItemClick(null, payType, payType);
		// Pressing pay opens the dialog or screen for the type picked just before.
		a.findViewById(R.id.pay_list_handoff_btn).performClick();
		return a;
	}

	/** Types the invite code into the code dialog and confirms. */
	static Dialog code(String code) {
		// Writes into dialog_message of the latest dialog, so the invite-code dialog must be the
		// one most recently shown.
		Dialog d = ShadowDialog.getLatestDialog();
		((TextView) d.findViewById(R.id.dialog_message)).setText(code);
		d.findViewById(R.id.dialog_sure).performClick();
		return d;
	}

	static String message() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_message)).getText().toString();
	}

	@Test
	public void inviteCodePaysAndOpensTheSentMails() {
		// An amount of 10 covers the 8.00 total, and false keeps the code usable, unlike OLD in
		// the next test.
		StubServer.addInviteCode("YQ2020", 10, false);
		PayTypeListActivity a = open("13800000020", 2);
		assertEquals("书信：4字\r\n照片　x 0 张", text(a, R.id.pay_list_dingdancontent_content));
		assertEquals("8.00元", text(a, R.id.pay_list_totalmoney_content));
		// An empty code is refused with a toast before any payment is made.
		code("");
		assertEquals("请输入正确的邀请码！", ShadowToast.getTextOfLatestToast());
		code("YQ2020");
		Intent anim = nextStarted();
		assertEquals(SendAnimActivity.class.getName(), anim.getComponent().getClassName());
		assertEquals(3, DBUtil.searchMailById(id).getMail_status());
		// the window gets focus as on a device; the stamp animation then opens the mails
		Robolectric.buildActivity(SendAnimActivity.class, anim).setup().windowFocusChanged(true);
		Intent mails = nextStarted();
		assertEquals(MailsManagerActivity.class.getName(), mails.getComponent().getClassName());
		// type 1 marks the after-payment opening of the mails screen.
		assertEquals(1, mails.getIntExtra("type", 0));
	}

	@Test
	public void inviteCodeRefusalsLeaveTheMailUnpaid() {
		StubServer.addInviteCode("OLD", 100, true);
		StubServer.addInviteCode("FEW", 5, false);
		PayTypeListActivity a = open("13800000021", 2);
		// OLD is flagged as expired, NONE is unknown to the server, and FEW holds 5, which is less
		// than 8.00.
		String[][] cases = { { "OLD", "该邀请码已过期！" }, { "NONE", "邀请码不存在" }, { "FEW", "该邀请码金额不足，无法支付当前订单！" } };
		for (String[] c : cases) {
			final Dialog d = code(c[0]);
			// Each refusal closes the code dialog and shows a new one with the reason. Pay is then
			// pressed again to get a fresh code dialog for the next case.
			waitFor(new Condition() {
				public boolean holds() {
					return !d.isShowing();
				}
			});
			assertEquals(c[1], message());
			a.findViewById(R.id.pay_list_handoff_btn).performClick();
		}
		assertEquals(2, DBUtil.searchMailById(id).getMail_status());
	}

	@Test
	public void unpaidAnswerOfThePaymentLeavesTheMailUnpaid() {
		PayTypeListActivity a = open("13800000022", 1);
		Intent pay = nextStarted();
		assertEquals(a.getPackageName() + ".wxapi.WXPayEntryActivity", pay.getComponent().getClassName());
		// The charge JSON carries the amount in hundredths, so 8.00 becomes 800.
		String charge = pay.getStringExtra("com.pingplusplus.android.PaymentActivity.CHARGE");
		assertTrue(charge, charge.contains("\"channel\":\"alipay\"") && charge.contains("\"amount\":\"800\""));
		// A copy of the intent is started so its result code and data can be handed back to the
		// paying screen through receiveResult.
		Activity p = start(new Intent(pay));
		shadowOf(a).receiveResult(pay, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
		assertEquals("支付异常！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, DBUtil.searchMailById(id).getMail_status());
		// After a failed payment the pay button can be pressed again.
		assertTrue(a.findViewById(R.id.pay_list_handoff_btn).isClickable());
	}
}
