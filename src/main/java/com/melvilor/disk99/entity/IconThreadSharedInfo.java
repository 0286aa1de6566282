/*
 * Bundles an icon URL, file name, Handler, list position and default Drawable for icon loading.
 */
package com.melvilor.disk99.entity;

import android.graphics.drawable.Drawable;
import android.os.Handler;

public class IconThreadSharedInfo 
{
	public String imageUrl;//我的云盘列表Icon地址
	public String imageName;//我的云盘列表文件名
	public Handler sendHandler;
	public int position;
	public Drawable defaultDrawable;
}
