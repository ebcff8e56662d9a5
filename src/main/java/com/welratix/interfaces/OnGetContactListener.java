/*
 * Two-outcome callback: onSuccess carries an int position, onNoContact carries nothing.
 */
package com.welratix.interfaces;

public interface OnGetContactListener {
	public void onSuccess(int pos);
	public void onNoContact();
}
