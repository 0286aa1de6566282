/*
 * Carries one shared item in a feed: who shared it, when, its name, text, preview and download
 * URLs, several IDs, and cached image objects. Callers fill in the public fields. The two URL
 * getters return headImageURL and shareImageURL as stored. getIconResourceId returns a folder icon
 * when IsDir is set and otherwise an extension icon worked out from shareName.
 */
package com.melvilor.disk99.entity;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class FriendInfo implements Serializable
{
	private static final long serialVersionUID = 1L;
	//头像
	public Bitmap headImage;
	/**
	 * A cached Drawable kept next to the headImage Bitmap. Nothing in this class fills or clears
	 * either one.
	 */
	public Drawable headImageCached;
	
	//头像URL
	public String headImageURL;
		
	public long commityID;
	//重命名
	public String userFilename;
	public String shareName;
	public String shareContent;
	/**
	 * Starts empty rather than null, so getShareURL returns a non-null value until a caller
	 * replaces it.
	 */
	public String shareImageURL = "";//预览图URL
	//分享时间
	public String shareTime;
	public String userName;
	//下载路径
	public ArrayList<String> shareDownloadURL = new ArrayList<String>();
	/**
	 * A cached Drawable for the preview, kept separately from the shareImage Bitmap.
	 */
	public Drawable ShareImageCached;
	
	
	public long fileID;
	
	public long shareUserID;
	//原图
	public Bitmap shareImage;
	
	public long CommunityFileID;
	
	public String strCommunityName;

	public boolean IsDir;//添加分享图标需要区别文件和文件夹

	public long pointID;//圈文件ID

	@Override
	public String toString()
	{
		// The IDs, the download URL list, the cached drawables and the community fields are not
		// printed.
		return "FriendInfo [userName=" + userName + ", headImage=" + headImage
				+ ", headImageURL=" + headImageURL + ", shareName="
				+ shareName + ", shareContent=" + shareContent + ", shareTime="
				+ shareTime + ", shareImageURL=" + shareImageURL
				+ ", shareImage=" + shareImage + ", shareUserID=" + shareUserID
				+ "]";
	}
	
	public String getHeadURL()
	{
		// Returns the stored field directly, with no fallback.
		return headImageURL;
	}
	
	public String getShareURL()
	{
		// Returns shareImageURL as stored.
		return shareImageURL;
	}
	//获取资源ID
	public int getIconResourceId()
	{
		// When IsDir is true the method returns before reading shareName, so a folder entry needs
		// no extension.
		if(IsDir){
			return R.drawable.folder_icon;
		}else
		{
			int resourceId = 0;
			// The icon is based on shareName, not userFilename. A renamed copy therefore keeps the
			// icon of its shared name. lastType must be non-null for the equals calls below.
			String lastType = FileUtil.GetInstance().getLastType(shareName);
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
				// .jpeg and .jpg share one icon.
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
				// Unlike CommunityInfo, this chain recognizes .apk.
				resourceId = R.drawable.apk_icon;
			}
			else
			{
				// Unrecognized extensions get empty_icon.
				resourceId = R.drawable.empty_icon;
			}
			
			// Every branch assigns resourceId, so the initial 0 is never returned.
			return resourceId;
		}
	}
	
}
