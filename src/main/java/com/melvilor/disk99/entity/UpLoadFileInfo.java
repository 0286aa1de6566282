/*
 * Holds the attributes of one file or folder entry as public mutable fields and maps that entry to
 * a drawable icon resource. getIconResourceId checks the directory flag first, then compares the
 * extension returned by FileUtil against a fixed chain of literal extensions, falling back to a
 * generic icon when nothing matches. The class is Serializable, so whole entries can be written to
 * and restored from a serialized form.
 */
package com.melvilor.disk99.entity;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

import java.io.Serializable;

public class UpLoadFileInfo implements Serializable{
	/**
	 * A fixed serialVersionUID keeps earlier serialized instances readable after compatible
	 * changes to the fields.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Defaults to false, so an entry counts as a file unless this is set; it overrides any
	 * extension in getIconResourceId.
	 */
	public boolean IsDirectory = false;
	public long Size;
	public long Status;
	public String strPath;
	public String Name;
	public String Time;
	public long lLastModify = 0;
	public int FileCount = 0;
	public int FolderCount = 0;
	public int lastVersionID = 0;
	public int ownerID = 0;
	public int spaceSize = 0;		
	
	/**
	 * Picks the icon by exact string match on the extension, so a Name such as "report.docx" gives
	 * doc_icon only if getLastType returns ".docx" in that form.
	 */
	public int getIconResourceId(){
		// The extension is computed even for directories, before the flag is checked.
		String lastType=FileUtil.GetInstance().getLastType(Name);
		if(IsDirectory){
			return R.drawable.folder_icon;
		}else
	     if(lastType.equals(".3gp")){
		    return R.drawable.three_gp_icon;
	    }else if(lastType.equals(".ape")){
	    	return R.drawable.ape_icon;
	    }else if(lastType.equals(".avi")){
	    	return R.drawable.avi_icon;
	    }else if(lastType.equals(".bat")){
	    	return R.drawable.bat_icon;
	    }else if(lastType.equals(".bin")){
	    	return R.drawable.bin_icon;
	    }else if(lastType.equals(".bmp")){
	    	return R.drawable.bmp_icon;
	    }else if(lastType.equals(".cue")){
	    	return R.drawable.cue_icon;
	    }else if(lastType.equals(".dll")){
	    	return R.drawable.dll_icon;
	    }else if(lastType.equals(".doc")||lastType.equals(".docx")){
	    	return R.drawable.doc_icon;
	    }else if(lastType.equals(".dos")){
	    	return R.drawable.dos_icon;
	    }else if(lastType.equals(".exe")){
	    	return R.drawable.exe_icon;
	    }else if(lastType.equals(".flac")){
	    	return R.drawable.flac_icon;
	    }else if(lastType.equals(".flv")){
	    	return R.drawable.flv_icon;
	    }else if(lastType.equals(".gif")){
	    	return R.drawable.gif_icon;
	    }else if(lastType.equals(".htm")){
	    	return R.drawable.htm_icon;
	    }else if(lastType.equals(".html")){
	    	return R.drawable.html_icon;
	    }else if(lastType.equals(".ico")){
	    	return R.drawable.ico_icon;
	    }else if(lastType.equals(".img")){
	    	return R.drawable.img_icon;
	    }else if(lastType.equals(".jpeg")||lastType.equals(".jpg")){
	    	return R.drawable.jpg_icon;
	    }else if(lastType.equals(".lnk")){
	    	return R.drawable.lnk_icon;
	    }else if(lastType.equals(".mkv")){
	    	return R.drawable.mkv_icon;
	    }else if(lastType.equals(".mov")){
	    	return R.drawable.mov_icon;
	    }else if(lastType.equals(".mp3")){
	    	return R.drawable.mp3_icon;
	    }else if(lastType.equals(".mp4")){
	    	return R.drawable.mp4_icon;
	    }else if(lastType.equals(".mpg")){
	    	return R.drawable.mpg_icon;
	    }else if(lastType.equals(".pdf")){
	    	return R.drawable.pdf_icon;
	    }else if(lastType.equals(".png")){
	    	return R.drawable.png_icon;
	    }else if(lastType.equals(".ppt")||lastType.equals(".pptx")){
	    	return R.drawable.ppt_icon;
	    }else if(lastType.equals(".rar")){
	    	return R.drawable.rar_icon;
	    }else if(lastType.equals(".rm")){
	    	return R.drawable.rm_icon;
	    }else if(lastType.equals(".rmvb")){
	    	return R.drawable.rmvb_icon;
	    }else if(lastType.equals(".txt")){
	    	return R.drawable.txt_icon;
	    }else if(lastType.equals(".wav")){
	    	return R.drawable.wav_icon;
	    }else if(lastType.equals(".wma")){
	    	return R.drawable.wma_icon;
	    }else if(lastType.equals(".wmv")){
	    	return R.drawable.wmv_icon;
	    }else if(lastType.equals(".wps")){
	    	return R.drawable.wps_icon;
	    }else if(lastType.equals(".xls")||lastType.equals(".xlsx")){
	    	return R.drawable.xls_icon;
	    }else if(lastType.equals(".zip")){
	    	return R.drawable.zip_icon;
	    }else if(lastType.equals(".apk")){
	    	return R.drawable.apk_icon;
	    }else{
	    	return R.drawable.empty_icon;
	    }
	}
}
