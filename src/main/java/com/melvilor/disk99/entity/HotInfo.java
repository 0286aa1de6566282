/*
 * Describes one hot-spot item in a list: the file name, the poster's name and avatar URL, content
 * text, time, IDs, download URLs and cached images. Callers fill in the public fields. getHeadURL
 * and getIconUrl return stored URLs. getIconResourceId picks a drawable from the extension of
 * hotspotFileName only, because this class has no directory flag.
 */
package com.melvilor.disk99.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class HotInfo implements Serializable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The only input to getIconResourceId.
	 */
	public String hotspotFileName;//热点名称
	
	public String hotspotHeadUrl;//头像Url
	
	public String hotspotUserName;
	
	/**
	 * A cached avatar Drawable. The separate drawable field below holds a different image.
	 */
	public Drawable headImageCached;
	
	public String hotspotContent;
	
	public String hotspotTime;
	
	public long pointID;//圈号，作为Item的点
	
	public long userId;
	
	public Bitmap hotspotBitmap;
	
	/**
	 * Starts as an empty, non-null list, so callers can add URLs without creating it first.
	 */
	public ArrayList<String> shareDownloadURL = new ArrayList<String>();
	public Drawable drawable;
	
	
	public String hotspotUrl;
	public long fileID;//文件ID作唯一标识符
	
	public String getHeadURL()
	{
		// Returns the avatar URL as stored. It is null until set.
		return hotspotHeadUrl;
	}
	
	public String getIconUrl()
	{
		// Returns hotspotUrl, not hotspotHeadUrl.
		return hotspotUrl;
	}
	
	//获取资源ID
	public int getIconResourceId()
	{
		int resourceId = 0;
		// Every item goes through this chain, even one that is a folder, because no directory
		// check comes first. lastType must be non-null, and matching is exact and case-sensitive.
		String lastType = FileUtil.GetInstance().getLastType(hotspotFileName);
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
			// For example, a lastType of ".jpeg" fails every earlier test and matches here, so
			// jpg_icon is returned.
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
			// .apk gets its own icon here.
			resourceId = R.drawable.apk_icon;
		}
		else
		{
			// Any unlisted extension gets empty_icon.
			resourceId = R.drawable.empty_icon;
		}
		
		// Every branch assigns resourceId, so the initial 0 is never returned.
		return resourceId;
	}
}
