package com.evvovo.welratix.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Stand-in for the payment service's activity (billing): takes the charge from
 * "com.pingplusplus.android.PaymentActivity.CHARGE" and answers at once, unpaid ("fail").
 * Only a test may set nextResult to "success"; it is used once.
 */
public class WXPayEntryActivity extends Activity {
	public static String nextResult = "fail";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The charge extra is never read. Every launch answers with nextResult and then resets it
		// to "fail".
		Intent data = new Intent();
		data.putExtra("pay_result", nextResult);
		nextResult = "fail";
		setResult(RESULT_OK, data);
		finish();
	}
}
