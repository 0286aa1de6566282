/*
 * A Gallery with no added behaviour, so layouts can name this type for large-picture browsing; it
 * acts as a plain Gallery.
 */
package com.melvilor.disk99.freeware;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 浏览大图的画廊
 */
public class GalleryPictureScan extends Gallery {

	public GalleryPictureScan(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
