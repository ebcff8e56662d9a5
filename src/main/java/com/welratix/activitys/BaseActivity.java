/*
 * Fixes the setup order on creation: an animation hook runs before the framework's onCreate, then
 * subclasses load data, build views and position views in that order, so initView can rely on
 * whatever initData prepared.
 */
package com.welratix.activitys;

import android.os.Bundle;

import com.welratix.utils.ActivityAnimUtil;

/**
 * 
 * Activity基类 融合个体需求
 * 
 */
public abstract class BaseActivity extends AbstractBaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		ActivityAnimUtil.anim(this);
		super.onCreate(savedInstanceState);
		initData();
		initView(savedInstanceState);
		initLocationForViews();
	}

	public String getStringFromRes(int ResId) {
		return getResources().getString(ResId);
	}

	public abstract void initData();


	public abstract void initView(Bundle save);

	public abstract void initLocationForViews();

}
