/*
 * An ExpandableListView that adds a RefreshHeader as a non-selectable header view and passes every
 * touch to it before normal handling. When the header reports a release past its full height, the
 * registered listener's onRefresh runs. Callers end the refresh with onRefreshComplete.
 */
package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ExpandableListView;

/**
 * 下拉刷新的ExpandableListView。刷新头是列表的头部视图,
 * 不占群组序号,群组点击得到的groupPosition仍从0开始。
 */
public class PullToRefreshExpandableListView extends ExpandableListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;
	private RefreshHeader header;

	public PullToRefreshExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
		// Passing false keeps the header row from being selectable or clickable.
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
		setSelection(0);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// canRefresh is false when no listener is set, so the header never returns true then and
		// onRefresh is never called on null.
		if (header.onTouchEvent(ev, RefreshHeader.isAtTop(this), refreshListener != null)) {
			refreshListener.onRefresh();
		}
		return super.onTouchEvent(ev);
	}
}
