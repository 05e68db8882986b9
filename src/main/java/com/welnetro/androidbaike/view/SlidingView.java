/*
 * Lays up to three panels side by side (left menu, main and right bar) and shows one by scrolling
 * this group horizontally. Side panels are the full width minus 60 dip, so a strip of main stays
 * visible. Each state maps to a scroll offset, and moveToState animates there with a Scroller
 * stepped by a runnable every 16 ms. Touches drag the offset and, on release, snap it to a state.
 * isMoved tells onLayout not to reset the scroll during a drag or animation.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 左右滑动的主界面容器：左侧菜单 | 主界面 | 右侧分类栏（可无）。
 * 状态：0 显示主界面，1 右侧栏展开，2 左侧菜单展开
 */
public class SlidingView extends ViewGroup {

	public static final int STATE_MAIN = 0;
	public static final int STATE_RIGHT = 1;
	public static final int STATE_LEFT = 2;

	/** 侧栏展开后主界面露出的宽度(dip) */
	private static final int MAIN_VISIBLE_DIP = 60;
	private static final int DURATION = 300;

	/**
	 * 状态改变监听
	 */
	public interface onStateChangeListener {
		boolean stateChange();
	}

	private View mainView;
	private View leftView;
	private View rightView;

	private int nowState = STATE_MAIN;
	private boolean isMoved = false;

	private final Scroller scroller;
	private final int touchSlop;
	private float downX;
	private float downY;
	private float lastX;
	private boolean isDragging = false;
	private boolean isTapToMain = false;

	private onStateChangeListener stateChangeListener;

	/**
	 * Steps the Scroller each frame; when it finishes, the final snap uses the current offset for
	 * nowState and clears isMoved.
	 */
	private final Runnable scrollRunnable = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				scrollTo(scroller.getCurrX(), 0);
				postDelayed(this, 16);
			} else {
				scrollTo(getStateScrollX(nowState), 0);
				isMoved = false;
			}
		}
	};

	public SlidingView(Context context) {
		this(context, null);
	}

	public SlidingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 设置三个面板，显示主界面
	 */
	public void initScreenSize(View main, View left, View right) {
		initScreenSize(main, left, right, 1);
	}

	/**
	 * 设置三个面板
	 * @param screen 最先显示的面板：0 左侧菜单，1 主界面，2 右侧栏
	 */
	public void initScreenSize(View main, View left, View right, int screen) {
		removeAllViews();
		mainView = main;
		leftView = left;
		rightView = right;
		if (leftView != null) {
			addView(leftView);
		}
		addView(mainView);
		if (rightView != null) {
			addView(rightView);
		}
		// A requested side panel that is null falls back to main; the screen numbers here differ
		// from the state constants.
		if (screen == 0 && leftView != null) {
			nowState = STATE_LEFT;
		} else if (screen == 2 && rightView != null) {
			nowState = STATE_RIGHT;
		} else {
			nowState = STATE_MAIN;
		}
		requestLayout();
	}

	public int getNowState() {
		return nowState;
	}

	/**
	 * 是否正在拖动或滑动中
	 */
	public boolean getIsMoved() {
		return isMoved;
	}

	public void setOnStateChangeListener(onStateChangeListener listener) {
		stateChangeListener = listener;
	}

	public void showMain() {
		moveToState(STATE_MAIN);
	}

	public void showRight() {
		moveToState(STATE_RIGHT);
	}

	public void showLeftOrMain() {
		moveToState(nowState == STATE_LEFT ? STATE_MAIN : STATE_LEFT);
	}

	public void showRightOrMain() {
		moveToState(nowState == STATE_RIGHT ? STATE_MAIN : STATE_RIGHT);
	}

	/**
	 * 从左侧菜单直接切换到右侧栏
	 */
	public void fromLeftToRight() {
		// Animates straight from the left offset to the right one, passing over main.
		moveToState(STATE_RIGHT);
	}

	private int sideWidth() {
		// With a 1080 px width at density 3, 60 dip is 180 px, leaving 900; the result is never
		// below 0.
		int w = getWidth() - (int) (MAIN_VISIBLE_DIP * getResources().getDisplayMetrics().density);
		return Math.max(w, 0);
	}

	private int getStateScrollX(int state) {
		// Panels sit at x 0, side, and side plus width. With both side panels and side 900, the
		// offsets are 0 for left, 900 for main and 1800 for right; without a left panel, main is
		// at 0.
		int left = leftView != null ? sideWidth() : 0;
		switch (state) {
			case STATE_LEFT:
				return 0;
			case STATE_RIGHT:
				return left + (rightView != null ? sideWidth() : 0);
			default:
				return left;
		}
	}

	private void moveToState(int state) {
		if ((state == STATE_LEFT && leftView == null) || (state == STATE_RIGHT && rightView == null)) {
			state = STATE_MAIN;
		}
		boolean changed = state != nowState;
		// nowState changes before the animation, so the runnable's final snap and onLayout both
		// target the new state.
		nowState = state;
		// Before the first layout the width is 0, and onLayout later applies the offset directly.
		if (getWidth() > 0) {
			int target = getStateScrollX(state);
			if (getScrollX() != target) {
				removeCallbacks(scrollRunnable);
				scroller.forceFinished(true);
				scroller.startScroll(getScrollX(), 0, target - getScrollX(), 0, DURATION);
				isMoved = true;
				post(scrollRunnable);
			}
		}
		// The listener runs only when the state changes, whether or not anything animates.
		if (changed && stateChangeListener != null) {
			stateChangeListener.stateChange();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		setMeasuredDimension(width, height);
		// Same as sideWidth, but from the measured width, because getWidth is not updated until
		// layout.
		int side = Math.max(width - (int) (MAIN_VISIBLE_DIP * getResources().getDisplayMetrics().density), 0);
		int heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
		if (leftView != null) {
			leftView.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY), heightSpec);
		}
		if (mainView != null) {
			mainView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		}
		if (rightView != null) {
			rightView.measure(MeasureSpec.makeMeasureSpec(side, MeasureSpec.EXACTLY), heightSpec);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int x = 0;
		int height = b - t;
		if (leftView != null) {
			leftView.layout(x, 0, x + leftView.getMeasuredWidth(), height);
			x += leftView.getMeasuredWidth();
		}
		if (mainView != null) {
			mainView.layout(x, 0, x + mainView.getMeasuredWidth(), height);
			x += mainView.getMeasuredWidth();
		}
		if (rightView != null) {
			rightView.layout(x, 0, x + rightView.getMeasuredWidth(), height);
		}
		// During a drag or animation the current scroll is kept instead of snapping.
		if (!isMoved) {
			scrollTo(getStateScrollX(nowState), 0);
		}
	}

	/** 触点是否落在主界面上 */
	private boolean isOnMain(float x) {
		if (mainView == null) {
			return false;
		}
		// Adds the scroll offset to turn a touch x into content x: at offset 1800, a touch at 100
		// lands at 1900, inside main's 900 to 1980.
		float contentX = x + getScrollX();
		return contentX >= mainView.getLeft() && contentX < mainView.getRight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				downY = ev.getY();
				isDragging = false;
				// 侧栏展开时点击主界面露出的部分则回到主界面
				isTapToMain = nowState != STATE_MAIN && isOnMain(ev.getX());
				// Intercepting here makes the up event arrive in onTouchEvent, which then closes
				// the panel.
				return isTapToMain;
			case MotionEvent.ACTION_MOVE:
				float dx = Math.abs(ev.getX() - downX);
				float dy = Math.abs(ev.getY() - downY);
				if (dx > touchSlop && dx > dy) {
					isDragging = true;
					isMoved = true;
					// lastX restarts at the current point so the content does not jump by the slop
					// distance.
					lastX = ev.getX();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				return true;
			case MotionEvent.ACTION_MOVE:
				if (!isDragging && Math.abs(ev.getX() - downX) > touchSlop) {
					isDragging = true;
					isMoved = true;
				}
				if (isDragging) {
					removeCallbacks(scrollRunnable);
					int x = getScrollX() + (int) (lastX - ev.getX());
					// The offset is clamped between the left and right state offsets.
					x = Math.max(getStateScrollX(STATE_LEFT), Math.min(x, getStateScrollX(STATE_RIGHT)));
					scrollTo(x, 0);
					lastX = ev.getX();
				}
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (isDragging) {
					isDragging = false;
					int mainX = getStateScrollX(STATE_MAIN);
					int half = sideWidth() / 2;
					isMoved = false;
					// Release snaps by half a side width around main: with main at 900 and half
					// 450, below 450 goes left, above 1350 goes right, and otherwise to main.
					if (getScrollX() < mainX - half) {
						moveToState(STATE_LEFT);
					} else if (getScrollX() > mainX + half) {
						moveToState(STATE_RIGHT);
					} else {
						moveToState(STATE_MAIN);
					}
				} else if (isTapToMain) {
					showMain();
				}
				isTapToMain = false;
				return true;
		}
		return true;
	}
}
