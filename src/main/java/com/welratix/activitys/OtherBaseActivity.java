/*
 * Base activity that plays the shared transition animation before creation. It then runs initData,
 * initView and initLocationForViews in that order, so data exists before views are built and views
 * exist before they are sized.
 */
package com.welratix.activitys;

import android.os.Bundle;
import android.widget.Toast;

import com.welratix.utils.ActivityAnimUtil;
import com.welratix.utils.MyApp;

public abstract class OtherBaseActivity extends AbstractBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAnimUtil.otherAmin(this);
		super.onCreate(savedInstanceState);
		initData();
		initView();
		initLocationForViews();
	}

	public String getStringFromRes(int resId) {
		return MyApp.context.getResources().getString(resId);
	}

	@Override
	public void showToast(String msg) {
		// Uses the application context, so the toast does not hold a reference to this activity.
		Toast.makeText(MyApp.context, msg, Toast.LENGTH_SHORT).show();
	}

	public abstract void initData();

	public abstract void initView();

	public abstract void initLocationForViews();

}
