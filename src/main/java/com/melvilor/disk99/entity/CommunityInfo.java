/*
 * Holds one community record along with a single shared file inside it, all as public fields that
 * callers fill in directly. The only logic turns fileName into a drawable icon: the name goes to
 * FileUtil.getLastType, and the result is checked against a fixed list of extensions. toString
 * prints the community fields for logging.
 */
package com.melvilor.disk99.entity;

import android.graphics.Bitmap;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

public class CommunityInfo
{
	public long CyclesID;
	public String name;
	public Bitmap headImage;
	public String headImageURL;//社团HeadImage
	public String cyclesHeadImage;
	
	public String tvCyclesName;
	public long tvAccessNumber;
	public long tvShareNumber;
	public String tvModeratorName;
	public String tvAdminName;
	public long tvMemberNumber;
	public String tvBriefDetails;
	
	/**
	 * This is the only input to getIconResourceId. It is passed to getLastType unchanged, and
	 * nothing in this class checks it for null first.
	 */
	public String fileName;
	public long userID;
	public long fileID;
	
	public String fileShareTime;
	public String strCommunityName;
	

	/**
	 * Stored as a String, not a number, unlike CyclesID.
	 */
	public String tvCyclesNumberName;//圈号
	
	
	public String fileUrl;
	public String contentMessage;
	@Override
	public String toString()
	{
		// Only the community fields up to tvBriefDetails are printed. The file, share, owner, URL
		// and message fields are left out.
		return "CommunityInfo [CyclesID=" + CyclesID + ", name=" + name
				+ ", headImage=" + headImage + ", headImageURL="
				+ headImageURL + ", cyclesHeadImage=" + cyclesHeadImage
				+ ", tvCyclesName=" + tvCyclesName + ", tvAccessNumber="
				+ tvAccessNumber + ", tvShareNumber=" + tvShareNumber
				+ ", tvModeratorName=" + tvModeratorName + ", tvAdminName="
				+ tvAdminName + ", tvMemberNumber=" + tvMemberNumber
				+ ", tvBriefDetails=" + tvBriefDetails + "]";
	}
	
	/**
	 * 	获取ICON图标
	 */
	
	public int getIconResourceId()
	{
		// The drawable ID comes from exact, case-sensitive String.equals tests on the extension.
		// The value from getLastType must not be null, because equals is called on it. Since each
		// test compares whole strings, their order does not change the result. Some extensions
		// share an icon: .doc/.docx, .jpeg/.jpg, .ppt/.pptx and .xls/.xlsx.
		int resourceId = 0;
		String lastType = FileUtil.GetInstance().getLastType(fileName);
		// For example, if getLastType yields ".3gp", this first test matches and three_gp_icon is
		// returned without checking the rest.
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
			// .htm and .html are tested separately and map to two different icons.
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
			// .rm and .rmvb are separate equality tests, so ".rmvb" never matches ".rm".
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
		}
		else
		{
			// Any extension not listed ends up here. This chain has no .apk test, so an .apk name
			// gets empty_icon in this class.
			resourceId = R.drawable.empty_icon;
		}
		
		// Every branch, including the final else, assigns resourceId, so the initial 0 is never
		// returned.
		return resourceId;
	}
}
