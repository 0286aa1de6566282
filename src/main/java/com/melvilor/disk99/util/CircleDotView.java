/*
 * Shows a horizontal row of page-indicator dots. init builds count ImageViews with the first one
 * selected, and setSeletedDot repaints them so only the given index shows the selected drawable.
 * Each dot's id equals its index, which is how setSeletedDot finds it, so init must run first.
 */
package com.melvilor.disk99.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.melvilor.disk99.R;

public class CircleDotView extends LinearLayout {

	public CircleDotView(Context context) {
		this(context, null);
	}

	public CircleDotView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void init(int count) {
		removeAllViews();
		// 添加圆点
		LayoutParams dotLayoutParams = new LayoutParams(12, 12);
		for (int i = 0; i < count; i++) {
			ImageView ivCircleDot = new ImageView(getContext());
			ivCircleDot.setPadding(0, 5, 3, 0); // 左上右下
			// Setting the id to the index lets findViewById(i) in setSeletedDot find this dot.
			ivCircleDot.setId(i);
			if (i == 0) {
				ivCircleDot.setImageResource(R.drawable.dot_selected);
			} else {
				ivCircleDot.setImageResource(R.drawable.dot_normal);
			}
			this.setGravity(Gravity.CENTER);
			this.offsetTopAndBottom(-5);
			addView(ivCircleDot, dotLayoutParams);
		}
	}

	/**
	 * A position outside 0..count-1, such as -1, leaves every dot in the normal state.
	 */
	public void setSeletedDot(int position) {
		View circleDot;
		int size = getChildCount();
		for (int i = 0; i < size; i++) {
			circleDot = this.findViewById(i);
			if (circleDot != null) {
				if (i == position) {
					((ImageView) circleDot).setImageResource(R.drawable.dot_selected);
				} else {
					((ImageView) circleDot).setImageResource(R.drawable.dot_normal);
				}
			}
		}
	}
}
