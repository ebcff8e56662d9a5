/*
 * Handles push broadcasts. When the user opens a notification, it brings up the screen stored in
 * intentCalss, or WelcomeActivity if none is set. All other actions are ignored.
 */
package com.welratix.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.welratix.activitys.WelcomeActivity;

/**
 * 极光推送接收器：点开通知时打开最后显示的界面
 */
public class MyReceiver extends BroadcastReceiver {

	/** 最后显示的Activity，由各界面onResume设置 */
	public static Class<?> intentCalss;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			Intent i = new Intent(context, intentCalss != null ? intentCalss : WelcomeActivity.class);
			// Starting an activity from a receiver's context needs NEW_TASK. REORDER_TO_FRONT
			// brings an existing instance forward instead of stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(i);
		}
	}
}
