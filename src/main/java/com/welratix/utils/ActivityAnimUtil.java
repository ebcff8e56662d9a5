/*
 * Each method only calls setTheme on the given activity with one fixed style. A theme applies to
 * views created after the call, so callers need it before their content view is set.
 */
package com.welratix.utils;

import android.app.Activity;

import com.evvovo.welratix.R;

public class ActivityAnimUtil {

	public static void anim(Activity act) {
		act.setTheme(R.style.ThemeAnim);
	}

	public static void otherAmin(Activity act) {
		act.setTheme(R.style.OtherThemeAnim);
	}

	public static void animForWriteActivity(Activity act) {
		act.setTheme(R.style.ActivityAnimForToHome);
	}

	public static void animForManagerActivity(Activity act) {
		act.setTheme(R.style.ActivityAnimForBackManager);
	}

}
