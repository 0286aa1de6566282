/*
 * Inherits everything from PullToRefreshGridView unchanged; only the type differs, so layouts can
 * name it separately.
 */
package com.melvilor.disk99.listview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 图片文件夹的GridView: 与PullToRefreshGridView相同,界面不设置刷新监听,
 * 刷新头只由代码显示(pullRefreshGoing)和收起(onRefreshComplete)。
 */
public class PullToRefreshGridViewPicture extends PullToRefreshGridView {

	public PullToRefreshGridViewPicture(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
