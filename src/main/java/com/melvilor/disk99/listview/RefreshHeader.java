/*
 * Holds the pull-to-refresh header view and a four-state machine shared by the list, expandable
 * list and grid widgets. Each widget passes in its touches together with whether its content is at
 * the top. onTouchEvent turns finger travel into a header offset through the top padding, changes
 * state, and returns true once, on a release past full height. The widget then calls its listener,
 * and later setState(DONE) closes the header.
 */
package com.melvilor.disk99.listview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melvilor.disk99.R;

/**
 * 下拉刷新头(R.layout.pull_to_refresh_header)及其状态,四个下拉刷新控件共用。
 * 头部平时收起(上边距为负的头部高度),下拉时按手指移动距离的一半拉出,
 * 拉出整个头部后松开即进入刷新状态。
 */
final class RefreshHeader {
	/** 正常,头部收起 */
	static final int DONE = 0;
	/** 下拉中,未拉出整个头部,松开后收起 */
	static final int PULL = 1;
	/** 已拉出整个头部,松开即刷新 */
	static final int RELEASE = 2;
	/** 正在刷新,头部完整显示 */
	static final int REFRESHING = 3;

	/** 手指移动距离与头部拉出距离之比 */
	private static final int RATIO = 2;

	private final View view;
	private final ImageView arrow;
	private final ProgressBar progress;
	private final TextView text;
	/** 头部完整显示时的高度 */
	private final int height;

	/**
	 * -1 matches no state, so the constructor's first setState(DONE) always updates the views.
	 */
	private int state = -1;
	/** 本次触摸是否已在列表顶端记下起点 */
	private boolean recording;
	/**
	 * The Y where the current pull started, in the widget's own coordinates.
	 */
	private int startY;

	RefreshHeader(Context context) {
		view = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, null);
		arrow = (ImageView) view.findViewById(R.id.pull_to_refresh_image);
		progress = (ProgressBar) view.findViewById(R.id.pull_to_refresh_progress);
		text = (TextView) view.findViewById(R.id.pull_to_refresh_text);
		// The header is measured once with no limits, before it is attached, to learn the full
		// height that setPullDistance works from.
		int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		view.measure(unspecified, unspecified);
		height = view.getMeasuredHeight();
		setState(DONE);
	}

	View getView() {
		return view;
	}

	void setState(int newState) {
		// The padding is set before the equal-state check, so a repeated DONE or REFRESHING still
		// snaps the header fully closed or fully open, even after a pull left it partly shown.
		if (newState == DONE) {
			setPullDistance(0);
		} else if (newState == REFRESHING) {
			setPullDistance(height);
		}
		if (newState == state) {
			return;
		}
		state = newState;
		// The arrow, progress and text change only on a real state change, so they are not reset
		// on every move event.
		switch (newState) {
		case RELEASE:
			arrow.setVisibility(View.VISIBLE);
			rotateArrow(180);
			progress.setVisibility(View.GONE);
			text.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			arrow.setVisibility(View.GONE);
			progress.setVisibility(View.VISIBLE);
			text.setText(R.string.pull_to_refresh_refreshing_label);
			break;
		default: // DONE, PULL
			arrow.setVisibility(View.VISIBLE);
			rotateArrow(0);
			progress.setVisibility(View.GONE);
			text.setText(R.string.pull_to_refresh_pull_label);
			break;
		}
	}

	/**
	 * 跟踪下拉手势。刷新中不处理。
	 * 
	 * @param atTop 控件内容此刻是否在顶端,只有在顶端才开始下拉
	 * @param canRefresh 控件是否设置了刷新监听,没有时松开后直接收起
	 * @return true 表示拉出整个头部后松开了手指,头部已进入刷新状态,调用者应开始刷新
	 */
	boolean onTouchEvent(MotionEvent ev, boolean atTop, boolean canRefresh) {
		// While refreshing, all gestures are ignored until the widget calls onRefreshComplete.
		if (state == REFRESHING) {
			recording = false;
			return false;
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A press away from the top starts no pull; the move branch may start one later, once
			// the content reaches the top.
			recording = atTop;
			startY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// 头部收起且内容已离开顶端时不算下拉;按下时不在顶端的,滑到顶端后从这里开始算
			if (state == DONE && !atTop) {
				recording = false;
				break;
			}
			if (!recording) {
				recording = true;
				startY = y;
			}
			// The header opens by half the finger travel. With a header 60 pixels high, a 150
			// pixel drag gives 75, which is past 60, so RELEASE; a 100 pixel drag gives 50, so
			// PULL.
			int distance = (y - startY) / RATIO;
			// Dragging back up to the start or above closes the header and returns to DONE.
			// Recording stays on, so pulling down again measures from the same startY.
			if (distance <= 0) {
				setState(DONE);
			} else {
				setState(distance >= height ? RELEASE : PULL);
				setPullDistance(distance);
			}
			break;
		case MotionEvent.ACTION_UP:
			recording = false;
			// Without a listener, a full pull just closes the header.
			if (state == RELEASE && canRefresh) {
				setState(REFRESHING);
				return true;
			}
			setState(DONE);
			break;
		case MotionEvent.ACTION_CANCEL:
			recording = false;
			setState(DONE);
			break;
		}
		return false;
	}

	/** 列表或表格的内容是否在顶端(第一项完整可见) */
	static boolean isAtTop(AbsListView list) {
		// Content is at the top when item 0 is the first visible one and its top is not above the
		// top padding; an empty list also counts as at the top.
		return list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= list.getPaddingTop());
	}

	/** 箭头转到degrees度并停在那里 */
	private void rotateArrow(float degrees) {
		// Zero duration with fill-after makes an instant turn that stays, around the arrow's
		// centre and always starting from 0, so 180 flips it and 0 restores it.
		RotateAnimation rotate = new RotateAnimation(0, degrees, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotate.setDuration(0);
		rotate.setFillAfter(true);
		arrow.startAnimation(rotate);
	}

	/** 头部拉出distance像素,0为收起 */
	private void setPullDistance(int distance) {
		// The top padding is distance minus height: 0 gives -height and hides the header, height
		// gives 0 and shows it fully, and larger values push it further down.
		view.setPadding(0, distance - height, 0, 0);
	}
}
