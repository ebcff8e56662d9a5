/*
 * Shows a progress dialog with a transparent window background and the progress layout, which back
 * and outside taps cannot cancel.
 */
package com.welratix.views;

import android.app.Dialog;
import android.content.Context;

import com.evvovo.welratix.R;

public class ThemeProgressDialog extends Dialog{
	public ThemeProgressDialog(Context context) {
		super(context);
		initView(context);
		setCancelable(false);
	}
	void initView(Context context){
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.progress_dialog_layout);
	}
}
