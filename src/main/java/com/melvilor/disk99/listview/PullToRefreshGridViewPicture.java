package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import com.melvilor.disk99.activity.PictureActivity;
import com.melvilor.disk99.util.LogShow;

/**
 * 图片文件夹的GridView。没有下拉手势,刷新头只由代码显示和收起:
 * pullRefreshGoing()显示正在刷新,onRefreshComplete()收起。
 * 刷新头由getView()取得,界面自己把它放在表格上方。
 */
public class PullToRefreshGridViewPicture extends GridView {

	private RefreshHeader header;

	public PullToRefreshGridViewPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new RefreshHeader(context);
	}

	/**
	 * 刷新结束,收起刷新头
	 */
	public void onRefreshComplete() {
		header.setState(RefreshHeader.DONE);
	}

	/**
	 * 显示正在刷新的头部
	 */
	public void pullRefreshGoing() {
		header.setState(RefreshHeader.REFRESHING);
	}

	/**
	 * 滑动时锁定适配器的图片加载,停下后解锁,只加载可见的格子
	 * 
	 * @param type 适配器类型:0 PictureActivity.ImageAdapter
	 */
	public void scrollListenerLock(final int type, final BaseAdapter adapter) {
		setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (type != 0) {
					LogShow.v("ScrollListener", "unknown adapter type " + type);
					return;
				}
				PictureActivity.ImageAdapter imageAdapter = (PictureActivity.ImageAdapter) adapter;
				if (scrollState == SCROLL_STATE_IDLE) {
					int start = getFirstVisiblePosition();
					int end = getLastVisiblePosition();
					LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
					imageAdapter.unLockImageDownload(start, end);
				} else {
					imageAdapter.lockImageDownload();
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
}
