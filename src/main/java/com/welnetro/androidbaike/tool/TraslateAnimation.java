/*
 * The show flag swaps the start and end X offsets between popWidth and 0, and the move lasts 300
 * ms.
 */
package com.welnetro.androidbaike.tool;

import android.view.animation.TranslateAnimation;

/**
 * 弹出菜单的平移动画：显示时从右侧滑入，隐藏时向右滑出
 */
public class TraslateAnimation extends TranslateAnimation {

	public TraslateAnimation(int popWidth, boolean show) {
		super(show ? popWidth : 0, show ? 0 : popWidth, 0, 0);
		setDuration(300);
	}
}
