/*
 * Describes one file in a friend's share list: its size, ID, name, preview URL, time and a
 * processed Bitmap. Callers fill in the public fields. toString prints only the name and URL.
 * getIconResourceId maps the extension of shareImageName to a drawable through the same equality
 * chain used elsewhere, including the .apk case. This class has no directory check, so every entry
 * is treated as a file.
 */
package com.melvilor.disk99.entity;

import android.graphics.Bitmap;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

import java.io.Serializable;

public class ShareFriendInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * A primitive long, so it reads 0 until set.
	 */
	public long sharefileSize;
	/**
	 * A boxed Long, so it starts as null rather than 0. Unboxing it before it is set throws
	 * NullPointerException.
	 */
	public Long fileID;
	public String shareImageName;
	public String shareImageURL;
	
	public String shareImageTime;
	/**
	 * A processed image held next to the shareImageURL it came from.
	 */
	public Bitmap shareImage;//处理后的图片

	@Override
	public String toString() 
	{
		// Only the name and URL are printed. Size, ID, time and the bitmap are left out.
		return "ShareFriendInfo [shareImageName=" + shareImageName
				+ ", shareImageURL=" + shareImageURL + "]";
	}
	
	 
	//获取资源ID
	public int getIconResourceId()
	{
		int resourceId = 0;
		// The extension comes from shareImageName. lastType must be non-null because every test
		// below calls equals on it.
		String lastType = FileUtil.GetInstance().getLastType(shareImageName);
		if(lastType.equals(".3gp"))
		{
			resourceId = R.drawable.three_gp_icon;
		}
		else if(lastType.equals(".ape"))
		{
			resourceId = R.drawable.ape_icon;
		}
		else if(lastType.equals(".avi"))
		{
			resourceId = R.drawable.avi_icon;
		}
		else if(lastType.equals(".bat"))
		{
			resourceId = R.drawable.bat_icon;
		}
		else if(lastType.equals(".bin"))
		{
			resourceId = R.drawable.bin_icon;
		}
		else if(lastType.equals(".bmp"))
		{
			resourceId = R.drawable.bmp_icon;
		}
		else if(lastType.equals(".cue"))
		{
			resourceId = R.drawable.cue_icon;
		}
		else if(lastType.equals(".dll"))
		{
			resourceId = R.drawable.dll_icon;
		}
		else if(lastType.equals(".doc") || lastType.equals(".docx"))
		{
			resourceId = R.drawable.doc_icon;
		}
		else if(lastType.equals(".dos"))
		{
			resourceId = R.drawable.dos_icon;
		}
		else if(lastType.equals(".exe"))
		{
			resourceId = R.drawable.exe_icon;
		}
		else if(lastType.equals(".flac"))
		{
			resourceId = R.drawable.flac_icon;
		}
		else if(lastType.equals(".flv"))
		{
			resourceId = R.drawable.flv_icon;
		}
		else if(lastType.equals(".gif"))
		{
			resourceId = R.drawable.gif_icon;
		}
		else if(lastType.equals(".htm"))
		{
			resourceId = R.drawable.htm_icon;
		}
		else if(lastType.equals(".html"))
		{
			resourceId = R.drawable.html_icon;
		}
		else if(lastType.equals(".ico"))
		{
			resourceId = R.drawable.ico_icon;
		}
		else if(lastType.equals(".img"))
		{
			resourceId = R.drawable.img_icon;
		}
		else if(lastType.equals(".jpeg") || lastType.equals(".jpg"))
		{
			// .jpeg and .jpg share one icon, so a name ending in either shows jpg_icon.
			resourceId = R.drawable.jpg_icon;
		}
		else if(lastType.equals(".lnk"))
		{
			resourceId = R.drawable.lnk_icon;
		}
		else if(lastType.equals(".mkv"))
		{
			resourceId = R.drawable.mkv_icon;
		}
		else if(lastType.equals(".mov"))
		{
			resourceId = R.drawable.mov_icon;
		}
		else if(lastType.equals(".mp3"))
		{
			resourceId = R.drawable.mp3_icon;
		}
		else if(lastType.equals(".mp4"))
		{
			resourceId = R.drawable.mp4_icon;
		}
		else if(lastType.equals(".mpg"))
		{
			resourceId = R.drawable.mpg_icon;
		}
		else if(lastType.equals(".pdf"))
		{
			resourceId = R.drawable.pdf_icon;
		}
		else if(lastType.equals(".png"))
		{
			resourceId = R.drawable.png_icon;
		}
		else if(lastType.equals(".ppt") || lastType.equals(".pptx"))
		{
			resourceId = R.drawable.ppt_icon;
		}
		else if(lastType.equals(".rar"))
		{
			resourceId = R.drawable.rar_icon;
		}
		else if(lastType.equals(".rm"))
		{
			resourceId = R.drawable.rm_icon;
		}
		else if(lastType.equals(".rmvb"))
		{
			resourceId = R.drawable.rmvb_icon;
		}
		else if(lastType.equals(".txt"))
		{
			resourceId = R.drawable.txt_icon;
		}
		else if(lastType.equals(".wav"))
		{
			resourceId = R.drawable.wav_icon;
		}
		else if(lastType.equals(".wma"))
		{
			resourceId = R.drawable.wma_icon;
		}
		else if(lastType.equals(".wmv"))
		{
			resourceId = R.drawable.wmv_icon;
		}
		else if(lastType.equals(".wps"))
		{
			resourceId = R.drawable.wps_icon;
		}
		else if(lastType.equals(".xls")||lastType.equals(".xlsx"))
		{
			resourceId = R.drawable.xls_icon;
		}
		else if(lastType.equals(".zip"))
		{
			resourceId = R.drawable.zip_icon;
		}else if(lastType.equals(".apk"))
		{
			// .apk is recognized here, while CommunityInfo has no such case.
			resourceId = R.drawable.apk_icon;
		}
		else
		{
			// Unlisted extensions get empty_icon.
			resourceId = R.drawable.empty_icon;
		}
		
		// Every branch assigns resourceId, so the initial 0 is never returned.
		return resourceId;
	}
}
