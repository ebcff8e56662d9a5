/*
 * Dialog callback with a confirm path carrying a position and a cancel path.
 */
package com.welratix.interfaces;

import android.app.Dialog;

public interface OnThemeDialogClickListener {
	public void onSureClicked(Dialog dialog, int pos);
	public void onCancel(Dialog dialog);
}
