/*
 * A GridView with pull-to-refresh and control of image loading while scrolling. The RefreshHeader
 * is created but not attached, since a GridView has no header views, so the screen places
 * getView() itself. Touches pass through the header first. scrollListenerLock installs a listener
 * that locks the adapter's image loading while scrolling and unlocks it for the visible range once
 * scrolling stops.
 */
package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melvilor.disk99.activity.ClassifyPicItemActivity;
import com.melvilor.disk99.activity.PictureActivity;
import com.melvilor.disk99.util.LogShow;

/**
 * 下拉刷新的GridView。GridView没有头部视图,刷新头由getView()取得,
 * 界面自己把它放在表格上方;表格在顶端时下拉并松开即刷新。
 */
public class PullToRefreshGridView extends GridView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private RefreshHeader header;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The header is not added to the grid; it stays detached until the screen puts getView()
		// into its own layout.
		header = new RefreshHeader(context);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	/**
	 * 刷新结束,收起刷新头
	 */
	public void onRefreshComplete() {
		header.setState(RefreshHeader.DONE);
	}

	/**
	 * 由代码进入刷新状态:显示正在刷新的头部,不调用onRefresh()
	 */
	public void pullRefreshGoing() {
		// The grid's scroll position is left unchanged here, since the header sits outside the
		// grid.
		header.setState(RefreshHeader.REFRESHING);
	}

	/**
	 * 滑动时锁定适配器的图片加载,停下后解锁,只加载可见的格子
	 * 
	 * @param type 适配器类型:0 PictureActivity.ImageAdapter,1 ClassifyPicItemActivity.ClassifyPicAdapter
	 */
	public void scrollListenerLock(final int type, final BaseAdapter adapter) {
		// This replaces any earlier scroll listener, so only the adapter from the latest call is
		// locked and unlocked.
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// An unknown type is logged and ignored, so no cast is attempted.
				if (type != 0 && type != 1) {
					LogShow.v("ScrollListener", "unknown adapter type " + type);
					return;
				}
				// Idle means scrolling has stopped; touch scrolling and flinging both lock loading
				// instead.
				if (scrollState == SCROLL_STATE_IDLE) {
					int start = getFirstVisiblePosition();
					int end = getLastVisiblePosition();
					LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
					// Type 0 casts to PictureActivity.ImageAdapter and type 1 to
					// ClassifyPicItemActivity.ClassifyPicAdapter. The adapter passed must be that
					// class, or the cast throws ClassCastException.
					if (type == 0) {
						((PictureActivity.ImageAdapter) adapter).unLockImageDownload(start, end);
					} else {
						((ClassifyPicItemActivity.ClassifyPicAdapter) adapter).unLockImageDownload(start, end);
					}
				} else if (type == 0) {
					((PictureActivity.ImageAdapter) adapter).lockImageDownload();
				} else {
					((ClassifyPicItemActivity.ClassifyPicAdapter) adapter).lockImageDownload();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/** 刷新头,由界面放在表格上方 */
	public View getView() {
		return header.getView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener, canRefresh is false and the header never asks for a refresh.
		if (header.onTouchEvent(ev, RefreshHeader.isAtTop(this), refreshListener != null)) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
