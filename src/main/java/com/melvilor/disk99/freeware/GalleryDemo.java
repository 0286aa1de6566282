/*
 * A Gallery with no added behaviour, so layouts can name this type; it works exactly like a plain
 * Gallery.
 */
package com.melvilor.disk99.freeware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 用户分享文件的画廊
 */
public class GalleryDemo extends Gallery {

	public GalleryDemo(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
