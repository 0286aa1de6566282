/*
 * Describes one entry in a file list: a file or folder with its display name, paths, sizes,
 * counts, transfer status, and flags that separate local, category and search entries. Fields are
 * public and filled in by callers. Because the class is Serializable, a whole record can be passed
 * as one object. Two lookups turn a record into drawables: getIconResourceId picks a folder icon
 * or an extension icon from Name, and getIconStateId maps Status to a transfer-state icon.
 */
package com.melvilor.disk99.entity;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.util.FileUtil;

import java.io.Serializable;

/**
 *  文件属性类
 */
public class FileInfo implements Serializable 
{
	
	/**
	 * The serialization version. A serialized copy reads back only into a class with the same
	 * value.
	 */
	private static final long serialVersionUID = 1L;
	//属性
	public int position = -1;//在本列表中的位置
	public String Name;//显示在界面的名字，可能是Name1_XX,也可能时本名
	public String vPath;//文件表示路径，用来计算文件夹大小的,也就是文件存储的路径
	public String rPath;//文件的相对路径
	public String targetPath;//在手机存储中的位置，文本即打开时用到
	/**
	 * getIconStateId compares this field with Constant values, not with the literal numbers listed
	 * in this comment. The code does not check that the two agree.
	 */
	public int Status = 0;//0正常状态，1下载中，2上传中，3已完成，4下载暂停中，5上传暂停中，6等待下载中，7等待上传中
	public boolean IsDirectory = false;//是否是目录
	public boolean IsShared = false;//是否已被分享
	/**
	 * This is an int, while Size is a long, so it can hold values only up to Integer.MAX_VALUE.
	 */
	public int spaceSize = 0;//空间大小,文件大小，文件夹为空间大小
	public long Size = 0;//文件大小，文件夹为0
	public long lLastModify = 0;//上传时间
	public int FileCount = 0;//文件数
	public int FolderCount = 0;//文件夹数
	public int lastVersionID = 0;//最新版本ID
	public int ownerID = 0;//主人ID

    //区分是本地文件还是分类的属性
	public boolean IsFile = true;//是否是本地文件
    /**
     * This flag, IsFile and IsClassify are independent booleans. Nothing in this class keeps them
     * mutually exclusive.
     */
    public boolean IsSearchFile = false;//是否是搜索分类
    public boolean IsClassify = false;//是否是分类文件
    public String classifyParentPath = "";//存储分类文件的父路径
    /**
     * Kept as a String, not a number.
     */
    public String nCount = "";//计算分类文件数量
    public String Time;//显示在界面的时间
    public String jniPath;//上传下载队列管理中需要，Jni路径，相当于服务器路径
    public String searchParent;//保存搜索分类的父类目录

    //传送的时候需要使用的值
    public long StatusFinish = 0;//区别是否已经上传下载完
    /**
     * fileID and userID default to 0 until a caller sets them.
     */
    public long fileID = 0;//获取分享文件列表需要用到这个属性
    public long userID = 0;//获取分享文件列表需要用到这个属性

	
	@Override
	public String toString() {
		// The classification, search, transfer and ID fields are not printed.
		return "FileInfo [FileCount=" + FileCount + ", FolderCount="
				+ FolderCount + ", IsDirectory=" + IsDirectory + ", Name="
				+ Name + ", Size=" + Size + ", Status=" + Status + ", Time="
				+ Time + ",  jniPath=" + jniPath + ", lLastModify=" + lLastModify
				+ ", lastVersionID=" + lastVersionID + ", ownerID=" + ownerID
				+ ", postion=" + position + ", rPath=" + rPath
				+ ", spaceSize=" + spaceSize + ", targetPath=" + targetPath
				+ ", vPath=" + vPath + "]";
	}
	
	
	//获取列表Icon
	public int getIconResourceId()
	{
		// Directories return before Name is read, so a folder's Name is never passed to
		// getLastType and needs no extension.
		if(IsDirectory){
			return R.drawable.folder_icon;
		}else
		{
			int resourceId = 0;
			// Every non-directory goes through this equality chain. lastType must be non-null
			// because equals is called on it, and the match is case-sensitive.
			String lastType = FileUtil.GetInstance().getLastType(Name);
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
				// .apk has its own icon here.
				resourceId = R.drawable.apk_icon;
			}
			else
			{
				// Unlisted extensions fall back to empty_icon.
				resourceId = R.drawable.empty_icon;
			}
			
			return resourceId;
		}
	}
	
	//获取IconState
	public int getIconStateId()
	{
		// This stays 0 when Status equals none of the seven state constants. Android never uses 0
		// as a valid resource ID, so a caller can check for 0 to skip the state icon.
		int stateId = 0;
		if(Status == Constant.STATE_FILE_DOWNLOAD_STOP)
		{
			stateId = R.drawable.download_stop;
		}else if(Status == Constant.STATE_FILE_DOWNLOAD_WAIT)
		{
			stateId = R.drawable.download_wait;
		}else if(Status == Constant.STATE_FILE_DOWNLOADING)
		{
			stateId = R.drawable.download;
		}else if(Status == Constant.STATE_FILE_FINISH)
		{
			// A finished entry gets one icon, whether it was uploaded or downloaded.
			stateId = R.drawable.finish;
		}else if(Status == Constant.STATE_FILE_UPLOADING)
		{
			stateId = R.drawable.upload;
		}else if(Status == Constant.STATE_FILE_UPLOAD_STOP)
		{
			stateId = R.drawable.upload_stop;
		}else if(Status == Constant.STATE_FILE_UPLOAD_WAIT)
		{
			stateId = R.drawable.upload_wait;
		}
		return stateId;
	}
	
}
