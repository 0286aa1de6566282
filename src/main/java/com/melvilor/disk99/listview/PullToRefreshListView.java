/*
 * A ListView with pull-to-refresh and control of image loading while scrolling, for three adapter
 * kinds. The RefreshHeader is added as header row 0, and every touch passes through it. A release
 * past the header's full height calls the listener's onRefresh. scrollListenerLock dispatches lock
 * and unlock calls by an integer type through two static helpers that cast the adapter.
 */
package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.melvilor.disk99.adapter.HotFileAdapter;
import com.melvilor.disk99.adapter.MyCommunityAdapter;
import com.melvilor.disk99.adapter.MyFriendFileAdapter;
import com.melvilor.disk99.util.LogShow;

/**
 * 下拉刷新的ListView。刷新头是列表的第0行,数据从第1行开始,
 * 所以点击第position行对应数据的第position-1项。
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private RefreshHeader header;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
		// As a header view the header counts in list positions, which is why data rows start at
		// position 1; the false argument makes it non-selectable.
		addHeaderView(header.getView(), null, false);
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
	 * 由代码进入刷新状态:回到顶端并显示正在刷新的头部,不调用onRefresh()
	 */
	public void pullRefreshGoing() {
		header.setState(RefreshHeader.REFRESHING);
		// setSelection(0) scrolls back to the header row so the refreshing state can be seen.
		setSelection(0);
	}

	/**
	 * 滑动时锁定适配器的图片加载,停下后解锁,只加载可见的行
	 * 
	 * @param type 适配器类型:0 HotFileAdapter,1 MyFriendFileAdapter,2 MyCommunityAdapter
	 */
	public void scrollListenerLock(final int type, final BaseAdapter adapter) {
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// These are list positions that include the header row, passed to the adapter
					// unchanged. For example, with the header and data rows 0 to 5 on screen,
					// start is 0 and end is 6.
					int start = getFirstVisiblePosition();
					int end = getLastVisiblePosition();
					LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
					unLockImageDownload(type, adapter, start, end);
				} else {
					lockImageDownload(type, adapter);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// Without a listener, canRefresh is false and the header never asks for a refresh.
		if (header.onTouchEvent(ev, RefreshHeader.isAtTop(this), refreshListener != null)) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Type 0 is HotFileAdapter, 1 is MyFriendFileAdapter and 2 is MyCommunityAdapter. The adapter
	 * must be that class or the cast throws ClassCastException; any other type is only logged.
	 */
	private static void lockImageDownload(int type, BaseAdapter adapter) {
		switch (type) {
		case 0:
			((HotFileAdapter) adapter).lockImageDownload();
			break;
		case 1:
			((MyFriendFileAdapter) adapter).lockImageDownload();
			break;
		case 2:
			((MyCommunityAdapter) adapter).lockImageDownload();
			break;
		default:
			LogShow.v("ScrollListener", "unknown adapter type " + type);
			break;
		}
	}

	/**
	 * Uses the same type mapping as lockImageDownload; start and end are the list's first and last
	 * visible positions.
	 */
	private static void unLockImageDownload(int type, BaseAdapter adapter, int start, int end) {
		switch (type) {
		case 0:
			((HotFileAdapter) adapter).unLockImageDownload(start, end);
			break;
		case 1:
			((MyFriendFileAdapter) adapter).unLockImageDownload(start, end);
			break;
		case 2:
			((MyCommunityAdapter) adapter).unLockImageDownload(start, end);
			break;
		default:
			LogShow.v("ScrollListener", "unknown adapter type " + type);
			break;
		}
	}
}
