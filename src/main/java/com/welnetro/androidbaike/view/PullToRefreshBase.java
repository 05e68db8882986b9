/*
 * Wraps a scrollable child built by the subclass in a vertical LinearLayout between a header and a
 * footer LoadingLayout, both pushed out of sight by negative padding equal to the header's
 * measured height. A vertical drag starts only when the subclass reports the child at an edge. It
 * then scrolls this whole layout by half the finger travel; passing headerHeight switches to
 * RELEASE_TO_REFRESH, and lifting the finger enters REFRESHING and calls the listener.
 * onRefreshComplete ends the cycle by resetting the layouts and animating the scroll back to 0
 * with SmoothScrollRunnable. createRefreshableView runs inside this constructor, before subclass
 * fields are initialised.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.vallavex.xinjiang.R;

/**
 * 下拉刷新/上拉加载控件基类：头部LoadingLayout + 可刷新的控件 + 底部LoadingLayout
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * Finger travel is divided by this, so a 200 px pull moves the header 100 px.
	 */
	static final float FRICTION = 2.0f;
	static final int ANIMATION_DURATION_MS = 190;

	/**
	 * PULL_TO_REFRESH covers idle and under-threshold, RELEASE_TO_REFRESH is past the threshold,
	 * and the two refreshing states differ only in whether a drag or setRefreshing started them.
	 */
	static final int PULL_TO_REFRESH = 0x0;
	static final int RELEASE_TO_REFRESH = 0x1;
	static final int REFRESHING = 0x2;
	static final int MANUAL_REFRESHING = 0x3;

	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;
	public static final int MODE_BOTH = 0x3;

	/**
	 * 刷新回调
	 */
	public static interface OnRefreshListener {
		public void onRefresh();
	}

	private int touchSlop;
	private float initialMotionY;
	private float lastMotionX;
	private float lastMotionY;
	private boolean isBeingDragged = false;

	private int state = PULL_TO_REFRESH;
	private int mode = MODE_PULL_DOWN_TO_REFRESH;
	/**
	 * Direction of the current or last pull; it picks the header or footer and the sign of the
	 * scroll offset.
	 */
	private int currentMode;

	T refreshableView;
	private FrameLayout refreshableViewHolder;

	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	/**
	 * Measured once in init, and also used for the footer's hiding padding and for both pull
	 * thresholds.
	 */
	private int headerHeight;

	private final Handler handler = new Handler();
	private OnRefreshListener onRefreshListener;
	private SmoothScrollRunnable currentSmoothScrollRunnable;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	/**
	 * 返回可刷新的控件（ListView、GridView等）
	 */
	public final T getRefreshableView() {
		return refreshableView;
	}

	public final ViewGroup getFooterLayout() {
		return footerLayout;
	}

	public final int getHeaderHeight() {
		return headerHeight;
	}

	public final boolean isRefreshing() {
		return state == REFRESHING || state == MANUAL_REFRESHING;
	}

	/**
	 * 当前（或最后一次）刷新是否由顶部下拉触发
	 */
	public final boolean hasPullFromTop() {
		return currentMode != MODE_PULL_UP_TO_REFRESH;
	}

	public final void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	/**
	 * 刷新完成，收起头部/底部
	 */
	public final void onRefreshComplete() {
		// Skipped when idle, so a repeat call neither scrolls nor stamps a new time; the time goes
		// on the header even after a pull-up refresh.
		if (state != PULL_TO_REFRESH) {
			resetHeader();
			if (headerLayout != null) {
				headerLayout.setLastUpdated();
			}
		}
	}

	/**
	 * 显示刷新中的头部，不触发回调
	 */
	public final void setRefreshing() {
		if (!isRefreshing()) {
			// In pull-up-only mode currentMode keeps its pull-up value from init, so the footer is
			// revealed instead.
			if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
				currentMode = MODE_PULL_DOWN_TO_REFRESH;
			}
			setRefreshingInternal(true);
			// Set after setRefreshingInternal, which sets REFRESHING, so only this path reports
			// MANUAL_REFRESHING; no listener is called.
			state = MANUAL_REFRESHING;
		}
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	protected abstract boolean isReadyForPullDown();

	protected abstract boolean isReadyForPullUp();

	/**
	 * 供内部AdapterView的setEmptyView使用：空视图放在可刷新控件的同一容器中
	 */
	final void addEmptyView(View emptyView) {
		if (emptyView == null) {
			return;
		}
		// The view is taken from any other parent and added to the holder once, drawn over the
		// refreshable view that was added first; a view already in the holder stays as it is.
		ViewGroup parent = (ViewGroup) emptyView.getParent();
		if (parent != null && parent != refreshableViewHolder) {
			parent.removeView(emptyView);
		}
		if (emptyView.getParent() == null) {
			refreshableViewHolder.addView(emptyView, new FrameLayout.LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, Gravity.CENTER));
		}
	}

	@Override
	public final boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, or with mode 0, every event passes to the child untouched.
		if (isRefreshing() || mode == 0) {
			return false;
		}
		final int action = event.getAction();
		if (action == MotionEvent.ACTION_CANCEL || action == MotionEvent.ACTION_UP) {
			isBeingDragged = false;
			return false;
		}
		// Once a drag has started, each later event is taken from the child.
		if (action != MotionEvent.ACTION_DOWN && isBeingDragged) {
			return true;
		}
		switch (action) {
			case MotionEvent.ACTION_MOVE: {
				if (isReadyForPull()) {
					final float y = event.getY();
					final float dy = y - lastMotionY;
					final float yDiff = Math.abs(dy);
					final float xDiff = Math.abs(event.getX() - lastMotionX);
					// A drag needs more than the touch slop of vertical travel, and more vertical
					// than horizontal travel. Downward travel picks the header and upward the
					// footer, each only if its mode bit is set and the child is at that edge.
					if (yDiff > touchSlop && yDiff > xDiff) {
						if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0 && dy >= 0.0001f && isReadyForPullDown()) {
							lastMotionY = y;
							isBeingDragged = true;
							currentMode = MODE_PULL_DOWN_TO_REFRESH;
						} else if ((mode & MODE_PULL_UP_TO_REFRESH) != 0 && dy <= -0.0001f && isReadyForPullUp()) {
							lastMotionY = y;
							isBeingDragged = true;
							currentMode = MODE_PULL_UP_TO_REFRESH;
						}
					}
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					lastMotionX = event.getX();
					isBeingDragged = false;
				}
				break;
			}
		}
		return isBeingDragged;
	}

	@Override
	public final boolean onTouchEvent(MotionEvent event) {
		if (isRefreshing() || mode == 0) {
			return false;
		}
		if (event.getAction() == MotionEvent.ACTION_DOWN && event.getEdgeFlags() != 0) {
			return false;
		}
		switch (event.getAction()) {
			case MotionEvent.ACTION_MOVE: {
				if (isBeingDragged) {
					lastMotionY = event.getY();
					pullEvent();
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_DOWN: {
				if (isReadyForPull()) {
					lastMotionY = initialMotionY = event.getY();
					// Returning true keeps receiving the later events of a gesture that no child
					// consumed.
					return true;
				}
				break;
			}
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP: {
				if (isBeingDragged) {
					isBeingDragged = false;
					// Without a listener the pull springs back, even past the threshold.
					if (state == RELEASE_TO_REFRESH && onRefreshListener != null) {
						setRefreshingInternal(true);
						onRefreshListener.onRefresh();
					} else {
						smoothScrollTo(0);
					}
					return true;
				}
				break;
			}
		}
		return false;
	}

	protected void resetHeader() {
		state = PULL_TO_REFRESH;
		isBeingDragged = false;
		if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
			headerLayout.reset();
		}
		if ((mode & MODE_PULL_UP_TO_REFRESH) != 0) {
			footerLayout.reset();
		}
		smoothScrollTo(0);
	}

	protected void setRefreshingInternal(boolean doScroll) {
		state = REFRESHING;
		if ((mode & MODE_PULL_DOWN_TO_REFRESH) != 0) {
			headerLayout.refreshing();
		}
		if ((mode & MODE_PULL_UP_TO_REFRESH) != 0) {
			footerLayout.refreshing();
		}
		if (doScroll) {
			// A negative scroll moves the content down and reveals the header hidden by the top
			// padding; a positive scroll reveals the footer.
			smoothScrollTo(currentMode == MODE_PULL_DOWN_TO_REFRESH ? -headerHeight : headerHeight);
		}
	}

	protected final void setHeaderScroll(int y) {
		scrollTo(0, y);
	}

	protected final void smoothScrollTo(int y) {
		// Stopping the previous animation keeps two runnables from fighting over the scroll;
		// nothing new starts when the scroll is already at y.
		if (currentSmoothScrollRunnable != null) {
			currentSmoothScrollRunnable.stop();
		}
		if (getScrollY() != y) {
			currentSmoothScrollRunnable = new SmoothScrollRunnable(getScrollY(), y);
			handler.post(currentSmoothScrollRunnable);
		}
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(LinearLayout.VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		if (a.hasValue(R.styleable.PullToRefresh_mode)) {
			mode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
		}

		refreshableView = createRefreshableView(context, attrs);
		refreshableViewHolder = new FrameLayout(context);
		refreshableViewHolder.addView(refreshableView, new FrameLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		// Zero height with weight 1 gives the holder whatever space the header and footer leave.
		addView(refreshableViewHolder, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 0, 1.0f));

		headerLayout = new LoadingLayout(context, MODE_PULL_DOWN_TO_REFRESH);
		footerLayout = new LoadingLayout(context, MODE_PULL_UP_TO_REFRESH);
		addView(headerLayout, 0, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footerLayout, new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
		// The header is measured by hand because no layout pass has run yet to give it a height.
		measureView(headerLayout);
		headerHeight = headerLayout.getMeasuredHeight();

		if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
			final int color = a.getColor(R.styleable.PullToRefresh_headerTextColor, Color.BLACK);
			headerLayout.setTextColor(color);
			footerLayout.setTextColor(color);
		}
		if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
			setBackgroundResource(a.getResourceId(R.styleable.PullToRefresh_headerBackground, 0));
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			refreshableView.setBackgroundResource(a.getResourceId(R.styleable.PullToRefresh_adapterViewBackground, 0));
		}
		a.recycle();

		// 头部和底部通过负的内边距隐藏
		switch (mode) {
			case MODE_BOTH:
				setPadding(0, -headerHeight, 0, -headerHeight);
				break;
			case MODE_PULL_UP_TO_REFRESH:
				headerLayout.setVisibility(View.GONE);
				setPadding(0, 0, 0, -headerHeight);
				break;
			case MODE_PULL_DOWN_TO_REFRESH:
			default:
				footerLayout.setVisibility(View.GONE);
				setPadding(0, -headerHeight, 0, 0);
				break;
		}
		// Both-mode starts as pull-down until a drag picks a direction.
		currentMode = (mode != MODE_BOTH) ? mode : MODE_PULL_DOWN_TO_REFRESH;
	}

	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int childHeightSpec;
		// A fixed positive height is used exactly; a wrap or fill height is measured
		// unconstrained, so the header reports its natural height.
		if (p.height > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(p.height, MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	private boolean pullEvent() {
		final int newHeight;
		// The offset is the travel from the down point divided by FRICTION, clamped to negative
		// for pull-down and positive for pull-up. A finger moving from y 100 to 300 gives -100;
		// back above 100 it gives 0.
		final int oldHeight = getScrollY();
		switch (currentMode) {
			case MODE_PULL_UP_TO_REFRESH:
				newHeight = Math.round(Math.max(initialMotionY - lastMotionY, 0) / FRICTION);
				break;
			case MODE_PULL_DOWN_TO_REFRESH:
			default:
				newHeight = Math.round(Math.min(initialMotionY - lastMotionY, 0) / FRICTION);
				break;
		}
		setHeaderScroll(newHeight);
		if (newHeight != 0) {
			LoadingLayout layout = currentMode == MODE_PULL_UP_TO_REFRESH ? footerLayout : headerLayout;
			// With headerHeight 80, an offset of -100 passes the threshold and flips the arrow,
			// and dropping to -75 flips it back; the result reports a state or scroll change.
			if (state == PULL_TO_REFRESH && headerHeight < Math.abs(newHeight)) {
				state = RELEASE_TO_REFRESH;
				layout.releaseToRefresh();
				return true;
			} else if (state == RELEASE_TO_REFRESH && headerHeight >= Math.abs(newHeight)) {
				state = PULL_TO_REFRESH;
				layout.pullToRefresh();
				return true;
			}
		}
		return oldHeight != newHeight;
	}

	private boolean isReadyForPull() {
		switch (mode) {
			case MODE_PULL_DOWN_TO_REFRESH:
				return isReadyForPullDown();
			case MODE_PULL_UP_TO_REFRESH:
				return isReadyForPullUp();
			case MODE_BOTH:
				return isReadyForPullUp() || isReadyForPullDown();
		}
		// Mode 0, or any unknown value, never allows a pull.
		return false;
	}

	/**
	 * 头部回弹动画
	 */
	final class SmoothScrollRunnable implements Runnable {

		private final Interpolator interpolator = new DecelerateInterpolator();
		private final int scrollToY;
		private final int scrollFromY;
		private boolean continueRunning = true;
		/**
		 * Set on the first run rather than at construction, so a late first frame does not skip
		 * part of the animation.
		 */
		private long startTime = -1;
		private int currentY = -1;

		public SmoothScrollRunnable(int fromY, int toY) {
			this.scrollFromY = fromY;
			this.scrollToY = toY;
		}

		@Override
		public void run() {
			if (startTime == -1) {
				startTime = SystemClock.uptimeMillis();
			}
			// Elapsed time is scaled to 0..1000 over 190 ms. For example, from -80 to 0 at 95 ms
			// gives 500, a decelerated fraction of 0.75 and a delta of -60, so y is -20.
			long normalizedTime = (1000 * (SystemClock.uptimeMillis() - startTime)) / ANIMATION_DURATION_MS;
			normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);
			final int deltaY = Math.round((scrollFromY - scrollToY)
					* interpolator.getInterpolation(normalizedTime / 1000f));
			currentY = scrollFromY - deltaY;
			setHeaderScroll(currentY);
			// Frames repeat every 16 ms until the target is reached or stop() is called.
			if (continueRunning && scrollToY != currentY) {
				handler.postDelayed(this, 16);
			}
		}

		public void stop() {
			continueRunning = false;
			// The flag stops a run that is already executing from posting again; removeCallbacks
			// drops one still pending.
			handler.removeCallbacks(this);
		}
	}
}
