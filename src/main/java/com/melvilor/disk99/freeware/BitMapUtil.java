package com.melvilor.disk99.freeware;

import android.graphics.Bitmap;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片解码,按路径缓存
 */
public class BitMapUtil {

	public static Map<String, Bitmap> IMG_CACHE_INDEX = new HashMap<String, Bitmap>();

	public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
		return null;
	}
}
