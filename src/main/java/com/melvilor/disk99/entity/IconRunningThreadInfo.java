/*
 * Bundles the list position, file entry, save path, Handler and default Drawable for icon loading.
 */
package com.melvilor.disk99.entity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

public class IconRunningThreadInfo 
{
	public int position;
	public FileInfo fileInfo;
	public String savePath;
	public Handler sendHandler;
	public Drawable defaultDrawable;
}
