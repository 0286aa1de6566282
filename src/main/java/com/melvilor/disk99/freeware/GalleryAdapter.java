/*
 * Feeds a Gallery exactly one item, the bitmap given at construction. It is shown in an ImageView
 * that fills the gallery and keeps the picture's aspect ratio.
 */
package com.melvilor.disk99.freeware;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/**
 * 显示一张图片的画廊适配器:一项,一个按比例缩放到画廊大小的ImageView
 */
public class GalleryAdapter extends BaseAdapter {
	private Context context;
	private Bitmap bitmap;

	public GalleryAdapter(Context context, Bitmap bitmap) {
		this.context = context;
		this.bitmap = bitmap;
	}

	public int getCount() {
		return 1;
	}

	public Object getItem(int position) {
		return bitmap;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView;
		// Only an ImageView can be reused; any other recycled view is ignored and a new one is
		// built with the scale type and layout params.
		if (convertView instanceof ImageView) {
			imageView = (ImageView) convertView;
		} else {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(Gallery.LayoutParams.FILL_PARENT, Gallery.LayoutParams.FILL_PARENT));
		}
		// The bitmap is set on every call, so a reused view always shows this adapter's bitmap.
		imageView.setImageBitmap(bitmap);
		return imageView;
	}
}
