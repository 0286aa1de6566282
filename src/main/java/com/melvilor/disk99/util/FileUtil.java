package com.melvilor.disk99.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Xml;
import android.widget.PopupWindow;
import android.widget.Toast;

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
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.freeware.GalleryMain;
import com.melvilor.disk99.service.ManagerTransferTime;
import com.melvilor.disk99.upgrade.HttpDownloader;
import com.melvilor.disk99.upgrade.XmlInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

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

	/** 网络断开时关闭记录的对话框(包括因输入为空而保持打开的) */
	public void closeAllDilaog() {
		DialogManager dialogManager = DialogManager.GetInstance();
		if (Constant.alertDialogMiss != null) {
			dialogManager.canDismiss(Constant.alertDialogMiss);
			Constant.alertDialogMiss = null;
		}
		if (Constant.dilogInterfaceMiss != null) {
			dialogManager.canDismiss(Constant.dilogInterfaceMiss);
			Constant.dilogInterfaceMiss = null;
		}
	}

	/** 关闭所有弹出菜单 */
	public void closeAllPopuWindow() {
		PopupWindow[] popupWindows = {Constant.popMenu, Constant.popSort, Constant.popDelFile, Constant.popRange,
				Constant.popUpload, Constant.popClearCach, Constant.popLogout};
		for (PopupWindow popupWindow : popupWindows) {
			if (popupWindow != null && popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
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

	/** 停滞传输的检查周期(毫秒) */
	private static final long TRANSFER_CHECK_PERIOD = 3000;
	/** 检查停滞传输的定时器,进程内只开一个 */
	private Timer transferTimer = null;

	/** 新会话开始: 清空传输状态,并开始定时恢复停滞的传输 */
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
		if (transferTimer == null) {
			transferTimer = new Timer(true);
			transferTimer.schedule(new ManagerTransferTime(), TRANSFER_CHECK_PERIOD, TRANSFER_CHECK_PERIOD);
		}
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

	/** 异常提醒对话框的确定按钮: 读不到网盘目录,退出软件 */
	public void stopErrorBoxClick() {
		exit();
	}

	/** 记录屏幕尺寸 */
	public void monitoringPholePixel(int height, int width) {
		Constant.HEIGHT = height;
	}

	/** 新的下载开始: 进度从0开始显示 */
	public void initDowLoadProgressSize() {
		Constant.PROGRESS_DOWN = 0;
	}

	/** 新的上传开始: 进度从0开始显示 */
	public void initUploadProgressSize() {
		Constant.PROGRESS_UPLOAD = 0;
	}

	/** 当前下载的进度文字,如"45%" */
	public String getDownloadPercent() {
		return Constant.PROGRESS_DOWN + "%";
	}

	/** 当前上传的进度文字,如"45%" */
	public String getUploadPercent() {
		return Constant.PROGRESS_UPLOAD + "%";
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
			FileInfo fileInfo = getFileInfo(jniPath, name);
			if (fileInfo != null) {
				(fileInfo.IsDirectory ? dirs : files).add(fileInfo);
			}
		}
		dirs.addAll(files);
		for (FileInfo fileInfo : dirs) {
			if (isClear || !containsPath(fileList, fileInfo.jniPath)) {
				fileList.add(fileInfo);
			}
		}
		Constant.FILELIST_TOTAL = dirs.size();
	}

	/** 服务器上一个文件(夹)的属性,读取失败时为null */
	private FileInfo getFileInfo(String jniPath, String name) {
		NativeFSElemAttr attr = new NativeFSElemAttr();
		if (Netstorage.GetInstance().GetNativeFileAttr(jniPath, attr) != 0) {
			return null;
		}
		FileInfo fileInfo = new FileInfo();
		fileInfo.Name = name;
		fileInfo.jniPath = jniPath;
		fileInfo.IsDirectory = attr.GetFileType() == 1;
		fileInfo.Size = attr.GetFileSize();
		fileInfo.Time = attr.GetLastModifyTime();
		fileInfo.userID = attr.GetOwnerID();
		fileInfo.fileID = attr.GetFileID();
		fileInfo.IsShared = Netstorage.GetInstance().GetShareFileStatus(jniPath) == 1;
		return fileInfo;
	}

	private boolean containsPath(List<FileInfo> fileList, String jniPath) {
		for (FileInfo fileInfo : fileList) {
			if (jniPath.equals(fileInfo.jniPath)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 读取分类目录(音乐、视频、文档)列表: path为""时是含该类文件的文件夹("我的网盘"为根目录),
	 * 否则是该文件夹中该类的文件
	 */
	public void getReadDirClassfyList(String path, int classType, List<FileInfo> fileList) {
		ArrayList<String> names = new ArrayList<String>();
		if (Netstorage.GetInstance().NSReadClassify(path, names, classType) != 0) {
			return;
		}
		for (String name : names) {
			FileInfo fileInfo;
			if (path.equals("")) {
				// 文件夹_数量,按最后一个_拆分
				fileInfo = new FileInfo();
				fileInfo.jniPath = name.substring(0, name.lastIndexOf("_"));
				fileInfo.nCount = name.substring(name.lastIndexOf("_") + 1);
				fileInfo.Name = fileInfo.jniPath.substring(fileInfo.jniPath.lastIndexOf("/") + 1);
				fileInfo.classifyParentPath = fileInfo.jniPath;
				fileInfo.IsClassify = true;
				fileInfo.IsDirectory = true;
			} else {
				fileInfo = getFileInfo((path.equals("我的网盘") ? "" : path) + "/" + name, name);
			}
			if (fileInfo != null) {
				fileList.add(fileInfo);
			}
		}
	}

	/**
	 * 在当前目录及其子目录下搜索名称含关键字的文件(夹),按名称排序加入fileList
	 * @param offset 第一个结果的序号(从1开始)
	 * @param top 最多的结果数
	 * @param mode 搜索步长,0为整个子目录树
	 */
	public void seachFile(String dirPath, String keyWord, int offset, int top, List<FileInfo> fileList, int mode) {
		ArrayList<String> paths = new ArrayList<String>();
		if (Netstorage.GetInstance().SearchSubFile(keyWord, dirPath, top, offset, paths, mode) != 0) {
			return;
		}
		final searchComparator comparator = new searchComparator();
		Collections.sort(paths, new Comparator<String>() {
			public int compare(String lhs, String rhs) {
				return comparator.compare(lhs.substring(lhs.lastIndexOf("/") + 1), rhs.substring(rhs.lastIndexOf("/") + 1));
			}
		});
		for (String jniPath : paths) {
			FileInfo fileInfo = getFileInfo(jniPath, jniPath.substring(jniPath.lastIndexOf("/") + 1));
			if (fileInfo != null) {
				fileInfo.IsSearchFile = true;
				// 根目录下的结果为"",其余为父目录,如"/a/b"
				fileInfo.searchParent = jniPath.substring(0, jniPath.lastIndexOf("/"));
				fileList.add(fileInfo);
			}
		}
	}

	/** 给每一项记下它在列表中的位置;不改变顺序,列表行号同时是另一个列表的下标 */
	public void checkFilesList(List<FileInfo> fileList) {
		for (int i = 0; i < fileList.size(); i++) {
			fileList.get(i).position = i;
		}
	}

	/** 文件(夹)及其下的文件没有下载、上传任务(包括等待和暂停的)时才可重命名或删除 */
	public boolean isCanRename(FileInfo fileInfo, String dirPath) {
		TransferManager transferManager = TransferManager.GetInstance();
		List<String> paths = new ArrayList<String>();
		for (TaskInfo taskInfo : transferManager.downLoadTaskList) {
			paths.add(taskInfo.strJniPath);
		}
		for (TaskInfo taskInfo : transferManager.uploadTaskList) {
			paths.add(taskInfo.strJniPath);
		}
		paths.addAll(transferManager.mapDownloadStop.keySet());
		paths.addAll(transferManager.mapUploadStop.keySet());
		for (ArrayList<FileInfo> uploads : transferManager.mapFileListUpload.values()) {
			for (FileInfo upload : uploads) {
				paths.add(upload.jniPath);
			}
		}
		for (String path : paths) {
			if (path != null && (path.equals(fileInfo.jniPath) || path.startsWith(fileInfo.jniPath + "/"))) {
				return false;
			}
		}
		return true;
	}

	/** 列表中有正在传输或等待传输的文件时不能排序(状态0为正常,3为已下载) */
	public boolean isCanSort(List<FileInfo> fileList) {
		for (FileInfo fileInfo : fileList) {
			if (fileInfo.Status != 0 && fileInfo.Status != 3) {
				return false;
			}
		}
		return true;
	}

	/** 排序: 文件夹在前,文件按名称、大小或类型升序、降序 */
	public void sortByNameUp(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorNameUp());
	}

	public void sortByNameDown(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorNameDown());
	}

	public void sortBySizeUp(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorSizeUp());
	}

	public void sortBySizeDown(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorSizeDown());
	}

	public void sortByTypeUp(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorTypeUp());
	}

	public void sortByTypeDown(List<FileInfo> fileList) {
		Collections.sort(fileList, new FileComparatorTypeDown());
	}

	/** 文件后缀(小写,带点,如".jpg");没有后缀时为"" */
	public String getLastType(String name) {
		if (name == null || name.lastIndexOf(".") < 0) {
			return "";
		}
		return name.substring(name.lastIndexOf(".")).toLowerCase(Locale.ENGLISH);
	}

	/** 是否图片: png、jpg、jpeg、bmp、gif */
	public boolean isPictureType(String name) {
		return Arrays.asList(".png", ".jpg", ".jpeg", ".bmp", ".gif").contains(getLastType(name));
	}

	public int getIconResourceId(String name) {
		return 0;
	}

	public int getIconErroResourceId(String name) {
		return 0;
	}

	/** 文件大小显示文字,如"512B"、"1.5KB"、"2MB"、"1.25GB" */
	public String formetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.##");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			return format.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return format.format(size / (1024.0 * 1024)) + "MB";
		}
		return format.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** 本地文件的时间文字(最后修改时间) */
	public String getCreateTime(File file) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(file.lastModified()));
	}

	/** SD卡根目录(不带结尾的/) */
	public String getSDPath() {
		return Environment.getExternalStorageDirectory().getPath();
	}

	/**
	 * 文件的打开类型(按后缀): 图片、音频、视频、文本只给大类,如"image";
	 * 其它认识的给完整类型,如"application/pdf";不认识的给"*"
	 */
	public String getMIMEType(File file) {
		String name = file.getName();
		String end = name.substring(name.lastIndexOf(".") + 1).toLowerCase();
		if (end.equals("jpg") || end.equals("jpeg") || end.equals("png") || end.equals("gif") || end.equals("bmp")) {
			return "image";
		} else if (end.equals("mp3") || end.equals("wav") || end.equals("wma") || end.equals("ogg") || end.equals("m4a")
				|| end.equals("amr") || end.equals("aac") || end.equals("flac") || end.equals("ape") || end.equals("mid")) {
			return "audio";
		} else if (end.equals("3gp") || end.equals("mp4") || end.equals("avi") || end.equals("rmvb") || end.equals("rm")
				|| end.equals("wmv") || end.equals("mkv") || end.equals("flv") || end.equals("mov")) {
			return "video";
		} else if (end.equals("txt") || end.equals("log") || end.equals("xml") || end.equals("htm") || end.equals("html")) {
			return "text";
		} else if (end.equals("pdf")) {
			return "application/pdf";
		} else if (end.equals("doc") || end.equals("docx")) {
			return "application/msword";
		} else if (end.equals("xls") || end.equals("xlsx")) {
			return "application/vnd.ms-excel";
		} else if (end.equals("ppt") || end.equals("pptx")) {
			return "application/vnd.ms-powerpoint";
		} else if (end.equals("apk")) {
			return "application/vnd.android.package-archive";
		} else if (end.equals("zip")) {
			return "application/zip";
		}
		return "*";
	}

	/** 打开本地文件: 图片用自带的看图界面,其它交给能打开该类型的应用 */
	public void openFile(File file, Activity activity) {
		String type = getMIMEType(file);
		if (type.equals("image")) {
			Intent intent = new Intent(activity, GalleryMain.class);
			intent.putExtra(Constant.PIC_FILE, file.getAbsolutePath());
			activity.startActivity(intent);
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), type.indexOf("/") < 0 ? type + "/*" : type);
			try {
				activity.startActivity(intent);
			} catch (ActivityNotFoundException e) {
				Toast.makeText(activity, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/** 上传完成后把本地文件复制为下载副本("/sdcard/99download"+服务器路径),之后可直接打开 */
	public void CopyFileToDownload(String jniPath, String localPath) {
		File from = new File(localPath);
		File to = new File("/sdcard/99download" + jniPath);
		if (to.getAbsolutePath().equals(from.getAbsolutePath())) {
			return;
		}
		to.getParentFile().mkdirs();
		byte[] buffer = new byte[8192];
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			LogShow.v("CopyFileToDownload", jniPath + ": " + e);
			to.delete();
		}
	}

	/** 手机拍的照片(媒体库中DCIM下的图片)里还没有上传到网盘手机相册的(按文件名) */
	public ArrayList<String> getPictureUploadPaths(Activity activity) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> uploaded = new ArrayList<String>();
		Netstorage.GetInstance().NSReadDir(Constant.PHOTO_ALBUM, uploaded, 0);
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return paths;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			if (path != null && path.contains("/DCIM/") && !uploaded.contains(new File(path).getName())) {
				paths.add(path);
			}
		}
		cursor.close();
		return paths;
	}

	/** 本地文件路径转为上传信息 */
	public ArrayList<UpLoadFileInfo> getUploadFiles(ArrayList<String> paths) {
		ArrayList<UpLoadFileInfo> uploadFiles = new ArrayList<UpLoadFileInfo>();
		for (String path : paths) {
			File file = new File(path);
			UpLoadFileInfo uploadFileInfo = new UpLoadFileInfo();
			uploadFileInfo.Name = file.getName();
			uploadFileInfo.Time = getCreateTime(file);
			uploadFileInfo.strPath = file.getAbsolutePath();
			uploadFileInfo.Size = file.length();
			uploadFiles.add(uploadFileInfo);
		}
		return uploadFiles;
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
