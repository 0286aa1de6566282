package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.GridView;

/**
 * 下拉刷新的GridView
 */
public class PullToRefreshGridViewPicture extends GridView {

	public PullToRefreshGridViewPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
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
