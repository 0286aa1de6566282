/*
 * Decodes local image files scaled down to fit a requested box and caches the results per path in
 * a static map of soft references. getBitmap first checks that the file exists, then tries the
 * cache, then reads only the bounds, then lets computeSampleSize pick a power-of-two sample size
 * before the real decode.
 */
package com.melvilor.disk99.freeware;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.melvilor.disk99.util.LogShow;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地图片解码,按路径缓存
 */
public class BitMapUtil {

	/**
	 * 已解码图片的缓存,键为图片的本地绝对路径。删除文件时调用者按该路径移除。
	 * 用软引用保存,内存紧张时可被回收,回收后重新解码。
	 */
	public static Map<String, SoftReference<Bitmap>> IMG_CACHE_INDEX = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 解码本地图片,宽高都不超过给定的最大值(不大于0的最大值不限制该边)
	 * 
	 * @return 图片;文件不存在、不是图片或内存不足时返回null
	 */
	public static Bitmap getBitmap(String path, int maxWidth, int maxHeight) {
		if (path == null) {
			return null;
		}
		if (!new File(path).isFile()) {
			// A file that has vanished also drops its stale cache entry.
			IMG_CACHE_INDEX.remove(path);
			LogShow.v("BitMapUtil", "no file: " + path);
			return null;
		}
		SoftReference<Bitmap> cached = IMG_CACHE_INDEX.get(path);
		Bitmap bitmap = cached == null ? null : cached.get();
		// A recycled bitmap in the cache is treated as missing and is decoded again.
		if (bitmap != null && !bitmap.isRecycled()) {
			return bitmap;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// A bounds-only decode leaves the sizes at zero or below when the file cannot be read as
		// an image.
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			LogShow.v("BitMapUtil", "not a picture: " + path);
			return null;
		}
		options.inSampleSize = computeSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight);
		options.inJustDecodeBounds = false;
		try {
			bitmap = BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			LogShow.v("BitMapUtil", "out of memory: " + path);
			return null;
		}
		if (bitmap == null) {
			return null;
		}
		// Only a successful decode is stored, replacing any cleared or recycled entry for this
		// path.
		IMG_CACHE_INDEX.put(path, new SoftReference<Bitmap>(bitmap));
		return bitmap;
	}

	/**
	 * 采样率取2的幂(解码器只按2的幂采样),取使两边都不超过最大值的最小者。
	 * 解码后的边长按向上取整算,如 1000/3 算作 334。
	 */
	private static int computeSampleSize(int width, int height, int maxWidth, int maxHeight) {
		int sampleSize = 1;
		// Example, 1000x600 into 96x96: size 8 still gives 125 wide, so the loop goes on to 16,
		// which gives 63x38, and returns 16. When both limits are 0 or less the loop never runs
		// and 1 is returned.
		while ((maxWidth > 0 && (width + sampleSize - 1) / sampleSize > maxWidth)
				|| (maxHeight > 0 && (height + sampleSize - 1) / sampleSize > maxHeight)) {
			sampleSize <<= 1;
		}
		return sampleSize;
	}
}
