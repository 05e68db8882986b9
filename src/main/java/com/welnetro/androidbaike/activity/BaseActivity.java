/*
 * Base for screens with a side menu. onCreate adds the activity to a shared static list, builds a
 * SlidingView and a MenuView, and hands the sliding container to the menu; onDestroy removes the
 * activity from the list again. Subclasses must call super.onCreate before they use slidingView or
 * menuView.
 */
package com.welnetro.androidbaike.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.welnetro.androidbaike.view.MenuView;
import com.welnetro.androidbaike.view.SlidingView;

import java.util.ArrayList;
import java.util.List;

/**
 * 带左侧菜单的界面基类：创建滑动容器和公共菜单，子类设置主界面后setContentView(slidingView)
 */
public class BaseActivity extends Activity {

	/** 已打开的带菜单界面，退出程序时逐个关闭 */
	public static List<Activity> activities = null;

	public SlidingView slidingView;
	protected MenuView menu;
	protected View menuView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (activities == null) {
			activities = new ArrayList<Activity>();
		}
		activities.add(this);

		slidingView = new SlidingView(this);
		menu = new MenuView(this);
		menuView = menu.getView();
		menu.setSlidingView(slidingView);
	}

	@Override
	protected void onDestroy() {
		if (activities != null) {
			activities.remove(this);
		}
		super.onDestroy();
	}
}
