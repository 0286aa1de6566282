package com.melvilor.disk99.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.Xml;
import android.widget.PopupWindow;

import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.activity.SettingActivity;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.CommunityInfo;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.entity.HotInfo;
import com.melvilor.disk99.entity.MineInfo;
import com.melvilor.disk99.entity.ShareFriendInfo;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.upgrade.HttpDownloader;
import com.melvilor.disk99.upgrade.XmlInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 全局工具类: 界面记录、文件列表、缩略图缓存、分享数据等
 */
public class FileUtil {

	private static FileUtil fileUtil = null;

	/** 已打开的界面,退出时逐个关闭 */
	private List<Activity> activityList = new ArrayList<Activity>();

	/** 缩略图缓存(jniPath、分享名、用户名或圈子名) */
	public HashMap<String, Drawable> mapPictureDrawble = new HashMap<String, Drawable>();
	/** 缩略图地址缓存(jniPath) */
	public HashMap<String, String> mapPictureURL = new HashMap<String, String>();
	/** 热点文件的下载地址(fileID) */
	public HashMap<Long, ArrayList<String>> mapHotspotDownloadURL = new HashMap<Long, ArrayList<String>>();
	/** 9友分享文件的下载地址(pointID) */
	public HashMap<Long, ArrayList<String>> mapMyfriendDownloadURL = new HashMap<Long, ArrayList<String>>();

	/** 不依赖Context,启动页的字段初始化即可调用 */
	public static FileUtil GetInstance() {
		if (fileUtil == null) {
			fileUtil = new FileUtil();
		}
		return fileUtil;
	}

	/** 记录界面 */
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 退出软件: 关闭所有记录的界面 */
	public void exit() {
		for (Activity activity : activityList) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 网络断开时关闭记录的对话框 */
	public void closeAllDilaog() {
	}

	/** 关闭所有弹出菜单 */
	public void closeAllPopuWindow() {
	}

	/** 注销时关闭并清空所有弹出菜单 */
	public void initAllPopuWindow() {
		PopupWindow[] pops = { Constant.popMenu, Constant.popSort, Constant.popDelFile, Constant.popRange,
				Constant.popClearCach, Constant.popLogout, Constant.popUpload };
		for (PopupWindow pop : pops) {
			if (pop != null && pop.isShowing()) {
				pop.dismiss();
			}
		}
		Constant.popMenu = null;
		Constant.popSort = null;
		Constant.popDelFile = null;
		Constant.popRange = null;
		Constant.popClearCach = null;
		Constant.popLogout = null;
		Constant.popUpload = null;
	}

	/** 新会话开始: 清空传输状态 */
	public void initAllTransferMenber() {
		TransferManager transferManager = TransferManager.GetInstance();
		transferManager.uploadTaskList.clear();
		transferManager.downLoadTaskList.clear();
		transferManager.mapFileState.clear();
		transferManager.mapFileListUpload.clear();
		transferManager.mapDownloadStop.clear();
		transferManager.mapUploadStop.clear();
		transferManager.mapProgressStatus.clear();
		transferManager.mapDownloadTimer.clear();
		transferManager.mapUploadTimer.clear();
	}

	/** 上传取消完毕后完成注销: 注销账户,再由设置界面转到登录界面 */
	public void logout() {
		new Thread() {
			public void run() {
				long rc = Netstorage.GetInstance().Logout(Constant.USER_NAME, 1);
				LogShow.v("Exit", "rc = " + Long.toHexString(rc));
				SettingActivity.logoutHandler.sendEmptyMessage(1);
			}
		}.start();
	}

	/** 异常提醒对话框的确定按钮 */
	public void stopErrorBoxClick() {
	}

	/** 记录屏幕尺寸 */
	public void monitoringPholePixel(int height, int width) {
		Constant.HEIGHT = height;
	}

	public void initDowLoadProgressSize() {
	}

	public void initUploadProgressSize() {
	}

	public String getDownloadPercent() {
		return "";
	}

	public String getUploadPercent() {
		return "";
	}

	/** 读取服务器目录下的文件列表: 文件夹在前,各自按名称排序 */
	public void getReadDirFileList(String dirPath, int type, List<FileInfo> fileList, boolean isClear) {
		Netstorage netstorage = Netstorage.GetInstance();
		ArrayList<String> names = new ArrayList<String>();
		if (isClear) {
			fileList.clear();
		}
		if (netstorage.NSReadDir(dirPath, names, 0) != 0) {
			return;
		}
		Collections.sort(names, new ReadDirComparator());
		List<FileInfo> dirs = new ArrayList<FileInfo>();
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (String name : names) {
			String jniPath = dirPath.endsWith("/") ? dirPath + name : dirPath + "/" + name;
			NativeFSElemAttr attr = new NativeFSElemAttr();
			if (netstorage.GetNativeFileAttr(jniPath, attr) != 0) {
				continue;
			}
			FileInfo fileInfo = new FileInfo();
			fileInfo.Name = name;
			fileInfo.jniPath = jniPath;
			fileInfo.IsDirectory = attr.GetFileType() == 1;
			fileInfo.Size = attr.GetFileSize();
			fileInfo.Time = attr.GetLastModifyTime();
			fileInfo.userID = attr.GetOwnerID();
			fileInfo.fileID = attr.GetFileID();
			fileInfo.IsShared = netstorage.GetShareFileStatus(jniPath) == 1;
			(fileInfo.IsDirectory ? dirs : files).add(fileInfo);
		}
		dirs.addAll(files);
		for (FileInfo fileInfo : dirs) {
			if (isClear || !containsPath(fileList, fileInfo.jniPath)) {
				fileList.add(fileInfo);
			}
		}
		Constant.FILELIST_TOTAL = dirs.size();
	}

	private boolean containsPath(List<FileInfo> fileList, String jniPath) {
		for (FileInfo fileInfo : fileList) {
			if (jniPath.equals(fileInfo.jniPath)) {
				return true;
			}
		}
		return false;
	}

	/** 读取分类目录(音乐、视频、文档)列表 */
	public void getReadDirClassfyList(String path, int classType, List<FileInfo> fileList) {
	}

	/** 在当前目录下搜索文件 */
	public void seachFile(String dirPath, String keyWord, int offset, int top, List<FileInfo> fileList, int mode) {
	}

	public void checkFilesList(List<FileInfo> fileList) {
	}

	public boolean isCanRename(FileInfo fileInfo, String dirPath) {
		return true;
	}

	public boolean isCanSort(List<FileInfo> fileList) {
		return true;
	}

	public void sortByNameUp(List<FileInfo> fileList) {
	}

	public void sortByNameDown(List<FileInfo> fileList) {
	}

	public void sortBySizeUp(List<FileInfo> fileList) {
	}

	public void sortBySizeDown(List<FileInfo> fileList) {
	}

	public void sortByTypeUp(List<FileInfo> fileList) {
	}

	public void sortByTypeDown(List<FileInfo> fileList) {
	}

	/** 文件后缀(小写,带点) */
	public String getLastType(String name) {
		return "";
	}

	public boolean isPictureType(String name) {
		return false;
	}

	public int getIconResourceId(String name) {
		return 0;
	}

	public int getIconErroResourceId(String name) {
		return 0;
	}

	/** 文件大小显示文字: 不足1K按字节,其余保留两位小数,如 "512B"、"1.50K"、"2.00M" */
	public String formetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1048576) {
			return df.format((double) size / 1024) + "K";
		} else if (size < 1073741824) {
			return df.format((double) size / 1048576) + "M";
		}
		return df.format((double) size / 1073741824) + "G";
	}

	public String getCreateTime(File file) {
		return "";
	}

	/** SD卡根目录(不带结尾的/) */
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	public String getMIMEType(File file) {
		return "*/*";
	}

	public void openFile(File file, Activity activity) {
	}

	public void CopyFileToDownload(String jniPath, String localPath) {
	}

	public ArrayList<String> getPictureUploadPaths(Activity activity) {
		return new ArrayList<String>();
	}

	public ArrayList<UpLoadFileInfo> getUploadFiles(ArrayList<String> paths) {
		return new ArrayList<UpLoadFileInfo>();
	}

	/** 用户名长度: 汉字按两个字符计算 */
	public int stringLengthJudge(String str) {
		int length = 0;
		for (int i = 0; i < str.length(); i++) {
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * 检查新版本: 从升级服务器(地址为系统属性 disk99.upgrade)取版本文档, 其元素version为整数版本号,
	 * url为升级包地址; 没有版本信息时返回null
	 */
	public XmlInfo uploadMoto() {
		String xml = new HttpDownloader().download(System.getProperty("disk99.upgrade", "http://localhost/upgrade/version.xml"));
		XmlInfo xmlInfo = new XmlInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(xml));
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && parser.getName().equals("version")) {
					xmlInfo.version = parser.nextText().trim();
				} else if (type == XmlPullParser.START_TAG && parser.getName().equals("url")) {
					xmlInfo.url = parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			LogShow.v("apkDownload", "uploadMoto: " + e.toString());
			return null;
		}
		return xmlInfo.version.length() == 0 ? null : xmlInfo;
	}

	public Bitmap getBitmapFromUrl(String url) {
		return null;
	}

	public int getFriendInfoList(ArrayList<FriendInfo> friendInfos, Handler handler) {
		return 0;
	}

	public int getFriendInfoList(List<HotInfo> hotInfos, Handler handler) {
		return 0;
	}

	public int getDirFriendInfoList(ArrayList<FriendInfo> friendInfos, FriendInfo dirInfo, Handler handler) {
		return 0;
	}

	public int getMyCommunityInfoList(ArrayList<FriendInfo> friendInfos, Handler handler) {
		return 0;
	}

	public int getDirMyCommunityInfoList(ArrayList<FriendInfo> friendInfos, FriendInfo dirInfo, Handler handler) {
		return 0;
	}

	public MineInfo getMineInfo(long userID) {
		return new MineInfo();
	}

	public List<ShareFriendInfo> getShareFriendInfo(long userId) {
		return null;
	}

	public FriendInfo getFriendInfo(long fileID) {
		return null;
	}

	public HotInfo getHotInfo(long fileID) {
		return null;
	}

	public CommunityInfo getCommunityInfo(String communityName) {
		return new CommunityInfo();
	}

	public List<CommunityInfo> getCommunityInfo(long communityID) {
		return null;
	}

	public FriendInfo getCommunityInfoBack(CommunityInfo communityInfo) {
		return null;
	}
}
