/*
 * Drives one pull header or footer. The owning pull-to-refresh view calls pullToRefresh,
 * releaseToRefresh, refreshing and reset as the drag changes state, and each call swaps the label
 * and shows either the arrow or the progress bar. Two fill-after rotations flip the arrow between
 * 0 and -180 degrees, and each state change clears the arrow's animation first so the next one
 * starts from a known angle. setLastUpdated stores the finish time that reset later shows in the
 * time text.
 */
package com.welnetro.androidbaike.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vallavex.xinjiang.R;
import com.welnetro.androidbaike.tool.CommonTool;

import java.util.Date;

/**
 * 下拉刷新的头部（上拉加载的底部）：箭头、提示文字、更新时间、进度条
 */
public class LoadingLayout extends FrameLayout {

	static final int DEFAULT_ROTATION_ANIMATION_DURATION = 150;

	private final ImageView headerImage;
	private final ProgressBar headerProgress;
	private final TextView headerText;
	private final TextView headerTime;

	private String pullLabel;
	private String refreshingLabel;
	private String releaseLabel;
	private Date lastUpdated;

	private final Animation rotateAnimation, resetRotateAnimation;

	public LoadingLayout(Context context, final int mode) {
		super(context);
		ViewGroup header = (ViewGroup) LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this);
		headerText = (TextView) header.findViewById(R.id.pull_to_refresh_text);
		headerTime = (TextView) header.findViewById(R.id.pull_to_refresh_time);
		headerImage = (ImageView) header.findViewById(R.id.pull_to_refresh_image);
		headerProgress = (ProgressBar) header.findViewById(R.id.pull_to_refresh_progress);

		final LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation = new RotateAnimation(0, -180, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setInterpolator(interpolator);
		rotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		// Without fill-after the arrow would snap back to 0 degrees once the 150 ms turn ends.
		rotateAnimation.setFillAfter(true);

		resetRotateAnimation = new RotateAnimation(-180, 0, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		resetRotateAnimation.setInterpolator(interpolator);
		resetRotateAnimation.setDuration(DEFAULT_ROTATION_ANIMATION_DURATION);
		resetRotateAnimation.setFillAfter(true);

		// Only the pull-up mode gets the "more" labels and the up arrow; any other mode value gets
		// the pull-down set.
		if (mode == PullToRefreshBase.MODE_PULL_UP_TO_REFRESH) {
			pullLabel = context.getString(R.string.pull_to_more_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_more_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_more_release_label);
			headerImage.setImageResource(R.drawable.pulltorefresh_up_arrow);
		} else {
			pullLabel = context.getString(R.string.pull_to_refresh_pull_label);
			refreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
			releaseLabel = context.getString(R.string.pull_to_refresh_release_label);
			headerImage.setImageResource(R.drawable.pulltorefresh_down_arrow);
		}
		reset();
	}

	public void reset() {
		headerText.setText(pullLabel);
		headerImage.setVisibility(View.VISIBLE);
		// Dropping the fill-after rotation returns the arrow to its unrotated image.
		headerImage.clearAnimation();
		headerProgress.setVisibility(View.GONE);
		// lastUpdated stays null until the first setLastUpdated call.
		headerTime.setText(CommonTool.getShortTimePassed(lastUpdated));
	}

	public void releaseToRefresh() {
		headerText.setText(releaseLabel);
		headerImage.clearAnimation();
		headerImage.startAnimation(rotateAnimation);
	}

	public void pullToRefresh() {
		headerText.setText(pullLabel);
		headerImage.clearAnimation();
		headerImage.startAnimation(resetRotateAnimation);
	}

	public void refreshing() {
		headerText.setText(refreshingLabel);
		headerImage.clearAnimation();
		// INVISIBLE, not GONE, keeps the arrow's space so the row does not shift while the
		// progress bar shows.
		headerImage.setVisibility(View.INVISIBLE);
		headerProgress.setVisibility(View.VISIBLE);
	}

	/** 记录刷新完成的时间，下次下拉时显示 */
	public void setLastUpdated() {
		lastUpdated = new Date();
		headerTime.setText(CommonTool.getShortTimePassed(lastUpdated));
	}

	public void setTextColor(int color) {
		// Only the two text views take the colour; the arrow and progress bar keep theirs.
		headerText.setTextColor(color);
		headerTime.setTextColor(color);
	}
}
