/*
 * Callback for a dialog button click, carrying the dialog, button and a string.
 */
package com.welratix.interfaces;

import android.app.Dialog;
import android.view.View;

public interface OnDialogBtnClickListener {
	public void onClicked(Dialog dialog, View btn, String num);
}
