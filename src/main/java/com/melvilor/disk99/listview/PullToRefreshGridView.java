package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * 下拉刷新的GridView
 */
public class PullToRefreshGridView extends GridView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private OnRefreshListener refreshListener;

	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setonRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
	}

	public void pullRefreshGoing() {
	}

	public void scrollListenerLock(int type, BaseAdapter adapter) {
	}

	/** 刷新头,由界面放在表格上方 */
	public View getView() {
		return null;
	}
}
