/*
 * A process-wide singleton that screens share for app-wide bookkeeping and for turning results
 * from the native Netstorage layer into list entities. It records opened activities for exit and
 * closes dialogs and popup menus kept in Constant. It also resets TransferManager state and starts
 * a periodic ManagerTransferTime check. Listing, classify and search calls build FileInfo lists
 * with one native attribute read per entry. Share, hot-file, user and community calls read native
 * handle strings, wrap each as a native item and copy fields into FriendInfo, HotInfo and similar
 * entities, some of them reporting through a Handler.
 */
package com.melvilor.disk99.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Xml;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;
import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;
import com.melvilor.disk99.NativeJNI.NativeRawScanShareFileItem;
import com.melvilor.disk99.NativeJNI.NativeRecommandFileResult;
import com.melvilor.disk99.NativeJNI.NativeUserInfo;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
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
import java.net.URL;
import java.nio.LongBuffer;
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

	/**
	 * The single instance, created by the first GetInstance call.
	 */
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
	/** 用户个人主页中分享文件的所有者(fileID) */
	private HashMap<Long, Long> mapShareUserID = new HashMap<Long, Long>();

	/** 分享列表每次读取的条数 */
	private static final int SHARE_PAGE_SIZE = 100;

	/** 不依赖Context,启动页的字段初始化即可调用 */
	public static FileUtil GetInstance() {
		if (fileUtil == null) {
			fileUtil = new FileUtil();
		}
		return fileUtil;
	}

	/** 记录界面 */
	public void addActivity(Activity activity) {
		// The list is cleared only in exit(); finished screens stay listed until then, and exit()
		// skips them through isFinishing().
		activityList.add(activity);
	}

	/** 退出软件: 关闭所有记录的界面 */
	public void exit() {
		for (Activity activity : activityList) {
			// Screens already finishing are skipped, so finish() is not called on them twice.
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		activityList.clear();
	}

	/** 网络断开时关闭记录的对话框(包括因输入为空而保持打开的) */
	public void closeAllDilaog() {
		DialogManager dialogManager = DialogManager.GetInstance();
		// Each shared dialog is dismissed through DialogManager and its Constant slot is cleared,
		// so a second call does nothing.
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
			// Only menus that are showing are dismissed; the objects stay in Constant for reuse.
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
		// The slots are cleared after dismissing, so the next session builds fresh menus.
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
		// Every task list and per-file map is emptied, so no entry from the previous session
		// remains.
		transferManager.uploadTaskList.clear();
		transferManager.downLoadTaskList.clear();
		transferManager.mapFileState.clear();
		transferManager.mapFileListUpload.clear();
		transferManager.mapDownloadStop.clear();
		transferManager.mapUploadStop.clear();
		transferManager.mapProgressStatus.clear();
		transferManager.mapDownloadTimer.clear();
		transferManager.mapUploadTimer.clear();
		// The timer is created once per process and later sessions reuse it, so calling this again
		// only clears state. It is a daemon timer whose first run comes after 3 seconds, then
		// every 3 seconds.
		if (transferTimer == null) {
			transferTimer = new Timer(true);
			transferTimer.schedule(new ManagerTransferTime(), TRANSFER_CHECK_PERIOD, TRANSFER_CHECK_PERIOD);
		}
	}

	/** 上传取消完毕后完成注销: 注销账户,再由设置界面转到登录界面 */
	public void logout() {
		new Thread() {
			public void run() {
				// The native logout runs off the UI thread. Its return code is only logged, and
				// message 1 goes to SettingActivity's handler whatever the result.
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
		// Example: PROGRESS_DOWN 45 gives 45%.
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
		// Without clearing, entries already present are kept by jniPath and only new ones are
		// appended.
		if (isClear) {
			fileList.clear();
		}
		// On a nonzero native result the list is left as it is, cleared or not, and FILELIST_TOTAL
		// is not updated.
		if (netstorage.NSReadDir(dirPath, names, 0) != 0) {
			return;
		}
		// Names are sorted before splitting, so folders and files each keep name order within
		// their group.
		Collections.sort(names, new ReadDirComparator());
		List<FileInfo> dirs = new ArrayList<FileInfo>();
		List<FileInfo> files = new ArrayList<FileInfo>();
		for (String name : names) {
			// This avoids a double slash when dirPath already ends in /; e.g. /a with b gives
			// /a/b, and / with b gives /b.
			String jniPath = dirPath.endsWith("/") ? dirPath + name : dirPath + "/" + name;
			FileInfo fileInfo = getFileInfo(jniPath, name);
			// Entries whose attributes cannot be read are dropped.
			if (fileInfo != null) {
				(fileInfo.IsDirectory ? dirs : files).add(fileInfo);
			}
		}
		// dirs now holds the folders followed by the files, which is the full ordered result.
		dirs.addAll(files);
		for (FileInfo fileInfo : dirs) {
			// When merging, containsPath scans the whole list for each entry, so n new entries
			// against m existing ones cost n times m comparisons.
			if (isClear || !containsPath(fileList, fileInfo.jniPath)) {
				fileList.add(fileInfo);
			}
		}
		// The total counts every readable entry in the directory, including those already in
		// fileList.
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
		// A second native call per entry reports sharing, and only status 1 counts as shared.
		fileInfo.IsShared = Netstorage.GetInstance().GetShareFileStatus(jniPath) == 1;
		return fileInfo;
	}

	private boolean containsPath(List<FileInfo> fileList, String jniPath) {
		for (FileInfo fileInfo : fileList) {
			// Paths are matched as exact strings.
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
			// An empty path asks for the folder summary rather than for files.
			if (path.equals("")) {
				// 文件夹_数量,按最后一个_拆分
				fileInfo = new FileInfo();
				// For example, /photo/my_trip_12 gives jniPath /photo/my_trip, nCount 12 and Name
				// my_trip.
				fileInfo.jniPath = name.substring(0, name.lastIndexOf("_"));
				fileInfo.nCount = name.substring(name.lastIndexOf("_") + 1);
				fileInfo.Name = fileInfo.jniPath.substring(fileInfo.jniPath.lastIndexOf("/") + 1);
				// The folder keeps its own path as classifyParentPath for opening the next level.
				fileInfo.classifyParentPath = fileInfo.jniPath;
				fileInfo.IsClassify = true;
				fileInfo.IsDirectory = true;
			} else {
				// The display root 我的网盘 maps to an empty prefix, so its files become /name.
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
		// Arguments go in the native call's order: keyword, directory, top, then offset.
		if (Netstorage.GetInstance().SearchSubFile(keyWord, dirPath, top, offset, paths, mode) != 0) {
			return;
		}
		final searchComparator comparator = new searchComparator();
		// Results are sorted by their last path segment with searchComparator, so results from
		// different folders interleave by name.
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
			// position is the index in this exact list; reordering the list later leaves these
			// values stale until this runs again.
			fileList.get(i).position = i;
		}
	}

	/** 文件(夹)及其下的文件没有下载、上传任务(包括等待和暂停的)时才可重命名或删除 */
	public boolean isCanRename(FileInfo fileInfo, String dirPath) {
		TransferManager transferManager = TransferManager.GetInstance();
		// Collects every path with pending work: queued downloads and uploads, paused ones from
		// the stop maps, and files inside folder uploads.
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
			// This matches the path itself or anything below it; the added / stops a task under
			// /ab from blocking a folder /a.
			if (path != null && (path.equals(fileInfo.jniPath) || path.startsWith(fileInfo.jniPath + "/"))) {
				return false;
			}
		}
		return true;
	}

	/** 列表中有正在传输或等待传输的文件时不能排序(状态0为正常,3为已下载) */
	public boolean isCanSort(List<FileInfo> fileList) {
		for (FileInfo fileInfo : fileList) {
			// Any other status blocks sorting; an empty list can always be sorted.
			if (fileInfo.Status != Constant.STATE_FILE_NULL && fileInfo.Status != Constant.STATE_FILE_FINISH) {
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
		// A name without a dot gives an empty suffix, and a name ending in a dot gives "."; e.g.
		// Photo.JPG gives .jpg.
		if (name == null || name.lastIndexOf(".") < 0) {
			return "";
		}
		// Locale.ENGLISH keeps lowercasing independent of the device language.
		return name.substring(name.lastIndexOf(".")).toLowerCase(Locale.ENGLISH);
	}

	/** 是否图片: png、jpg、jpeg、bmp、gif */
	public boolean isPictureType(String name) {
		// Only the suffix is checked, not the file content.
		return Arrays.asList(".png", ".jpg", ".jpeg", ".bmp", ".gif").contains(getLastType(name));
	}

	/** 查看或下载分享文件时按类型显示的图: 图片、音乐、视频或其他文件 */
	public int getIconResourceId(String name) {
		// getShareKind's 0 to 3 indexes the four icons in the same order.
		return new int[] {R.drawable.share_picture, R.drawable.share_music, R.drawable.share_video, R.drawable.share_file}[getShareKind(name)];
	}

	/** 分享文件下载失败时按类型显示的图 */
	public int getIconErroResourceId(String name) {
		return new int[] {R.drawable.share_picture_erro, R.drawable.share_music_erro, R.drawable.share_video_erro, R.drawable.share_file_erro}[getShareKind(name)];
	}

	/** 分享文件的类型: 0 图片, 1 音乐, 2 视频, 3 其他 */
	private int getShareKind(String name) {
		if (isPictureType(name)) {
			return 0;
		} else if (Arrays.asList(".mp3", ".wma", ".wav", ".ape", ".flac").contains(getLastType(name))) {
			return 1;
		} else if (Arrays.asList(".3gp", ".avi", ".flv", ".mkv", ".mov", ".mp4", ".mpg", ".rm", ".rmvb", ".wmv").contains(getLastType(name))) {
			return 2;
		}
		return 3;
	}

	/** 文件大小显示文字,如"512B"、"1.5KB"、"2MB"、"1.25GB" */
	public String formetFileSize(long size) {
		DecimalFormat format = new DecimalFormat("0.##");
		// Thresholds use 1024 steps, and the 0.## pattern drops trailing zeros: 1536 gives 1.5KB
		// and 2097152 gives 2MB.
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
		// Formatted in the device's default time zone.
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
		// This is the text after the last dot; a name with no dot uses the whole name, which then
		// matches only if the name equals a listed suffix.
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
		// Pictures open in GalleryMain, with the absolute path passed under Constant.PIC_FILE.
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
		File to = new File(Constant.DOWNLOAD_PATH + jniPath);
		// When source and target are the same file there is nothing to copy.
		if (to.getAbsolutePath().equals(from.getAbsolutePath())) {
			return;
		}
		// The folders of the server path are created under DOWNLOAD_PATH.
		to.getParentFile().mkdirs();
		byte[] buffer = new byte[8192];
		try {
			InputStream in = new FileInputStream(from);
			OutputStream out = new FileOutputStream(to);
			try {
				int n;
				// The copy stops at end of stream, when read returns -1.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
		} catch (IOException e) {
			LogShow.v("CopyFileToDownload", jniPath + ": " + e);
			// A partial copy is removed so that an incomplete file is not opened later.
			to.delete();
		}
	}

	/** 手机拍的照片(媒体库中DCIM下的图片)里还没有上传到网盘手机相册的(按文件名) */
	public ArrayList<String> getPictureUploadPaths(Activity activity) {
		ArrayList<String> paths = new ArrayList<String>();
		ArrayList<String> uploaded = new ArrayList<String>();
		// The result code is ignored; if the read fails, uploaded stays empty and every DCIM
		// picture is returned.
		Netstorage.GetInstance().NSReadDir(Constant.PHOTO_ALBUM, uploaded, 0);
		Cursor cursor = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return paths;
		}
		while (cursor.moveToNext()) {
			String path = cursor.getString(0);
			// Matching is by file name only, so a photo whose name is already in the album is
			// skipped even if it came from another folder.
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
			// Any char above 0x7f counts as 2, not only Chinese; e.g. ab中 gives 4.
			length += str.charAt(i) > 0x7f ? 2 : 1;
		}
		return length;
	}

	/**
	 * 检查新版本: 从升级服务器(地址为系统属性 disk99.upgrade)取版本文档, 其元素version为整数版本号,
	 * url为升级包地址; 没有版本信息时返回null
	 */
	public XmlInfo uploadMoto() {
		// The address comes from system property disk99.upgrade, with a built-in default when it
		// is unset.
		String xml = new HttpDownloader().download(System.getProperty("disk99.upgrade", "http://localhost/upgrade/version.xml"));
		XmlInfo xmlInfo = new XmlInfo();
		try {
			XmlPullParser parser = Xml.newPullParser();
			// A null download makes StringReader throw, and the catch turns that into a null
			// result.
			parser.setInput(new StringReader(xml));
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				// Only start tags named version and url are read; a later tag with the same name
				// overwrites the earlier value.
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

	/** 从地址(http或file)读取图片;地址为空或读取失败时为null */
	public Bitmap getBitmapFromUrl(String url) {
		if (url == null || url.length() == 0) {
			return null;
		}
		InputStream in = null;
		try {
			in = new URL(url).openStream();
			// decodeStream returns null for data that is not an image, and that null is passed on.
			return BitmapFactory.decodeStream(in);
		} catch (IOException e) {
			LogShow.v("getBitmapFromUrl", url + ": " + e.toString());
			return null;
		} finally {
			if (in != null) {
				// A failure to close is ignored, since the result is already decided.
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** 热点: 公开分享的文件,最新的在前 */
	public int getFriendInfoList(List<HotInfo> hotInfos, Handler handler) {
		// This always reads the first page of all users' public shares. Message 0 is sent even
		// when nothing was found, and the count returned is that of newly appended entries.
		List<HotInfo> list = getHotInfoList(0);
		hotInfos.addAll(list);
		handler.sendEmptyMessage(0);
		return list.size();
	}

	/** 9友的分享: 关注的用户公开的和分享给我的文件(夹),最新的在前 */
	public int getFriendInfoList(ArrayList<FriendInfo> friendInfos, Handler handler) {
		// Type 0 reads the shares of all followed users and reports with message 0, arg1 0.
		return addFriendInfos(friendInfos, getSharePointers(0, 0), handler, 0, 0);
	}

	/** 9友分享目录中的文件(夹) */
	public int getDirFriendInfoList(ArrayList<FriendInfo> friendInfos, FriendInfo dirInfo, Handler handler) {
		// Type 1 reads inside the share folder given by dirInfo.pointID. Message 2, with
		// dirInfo.fileID in arg1, is sent only when entries were found.
		return addFriendInfos(friendInfos, getSharePointers(1, dirInfo.pointID), handler, 2, dirInfo.fileID);
	}

	/** 我加入的圈子中的分享,最新的在前 */
	public int getMyCommunityInfoList(ArrayList<FriendInfo> friendInfos, Handler handler) {
		return addFriendInfos(friendInfos, getSharePointers(2, 0), handler, 0, 0);
	}

	/** 圈子分享目录中的文件(夹) */
	public int getDirMyCommunityInfoList(ArrayList<FriendInfo> friendInfos, FriendInfo dirInfo, Handler handler) {
		// Type 3 reads inside a community share folder, with the same message rule as the 9友
		// folders.
		return addFriendInfos(friendInfos, getSharePointers(3, dirInfo.pointID), handler, 2, dirInfo.fileID);
	}

	/**
	 * 逐页读取分享条目(本地库的句柄): 0 所有9友的, 1 9友的分享目录中的, 2 我的圈子的, 3 圈子的分享目录中的;
	 * 目录以其条目的句柄指定
	 */
	private ArrayList<String> getSharePointers(int type, long dirPointID) {
		Netstorage netstorage = Netstorage.GetInstance();
		ArrayList<String> pointers = new ArrayList<String>();
		LongBuffer pageStartNo = LongBuffer.allocate(1);
		LongBuffer dirPointer = LongBuffer.allocate(1);
		// Handles go in one-element LongBuffers; pageStartNo starts at 0 and the folder handle at
		// dirPointID.
		dirPointer.put(0, dirPointID);
		int count;
		// A further page is read only when the last one was exactly full: 100 new handles ask for
		// more and 37 stop. A source of exactly 200 items costs one extra empty read.
		do {
			// count is the number of handles read before this page. Types 1 and 3 pass it as the
			// start index, while types 0 and 2 pass pageStartNo instead.
			count = pointers.size();
			if (type == 0) {
				netstorage.GetShareFileListFromAllFriend(0, SHARE_PAGE_SIZE, pageStartNo, pointers);
			} else if (type == 1) {
				netstorage.GetShareFileListFromFriend(0, SHARE_PAGE_SIZE, count, dirPointer, pointers);
			} else if (type == 2) {
				netstorage.GetShareFileListFromAllCommunity(0, SHARE_PAGE_SIZE, pageStartNo, pointers);
			} else {
				netstorage.GetShareFileListFromCommunity(0, SHARE_PAGE_SIZE, count, dirPointer, pointers);
			}
		} while (pointers.size() - count == SHARE_PAGE_SIZE);
		return pointers;
	}

	/** 把分享条目加入列表后通知界面: 根目录为消息0; 分享目录有内容时为消息2,arg1为目录的fileID; obj为该列表 */
	private int addFriendInfos(List<FriendInfo> friendInfos, List<String> pointers, Handler handler, int what, long dirFileID) {
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		for (String pointer : pointers) {
			// Each handle string is parsed as a decimal long; a non-numeric one throws
			// NumberFormatException.
			list.add(getFriendInfo(new NativeRawScanShareFileItem(Long.parseLong(pointer))));
		}
		friendInfos.addAll(list);
		// Root reads (what 0) always notify, even when empty; folder reads notify only when
		// something was added. obj is the whole target list, not just the new part, and fileID is
		// cut to int for arg1.
		if (what == 0 || list.size() > 0) {
			handler.sendMessage(handler.obtainMessage(what, (int) dirFileID, 0, friendInfos));
		}
		return list.size();
	}

	private FriendInfo getFriendInfo(NativeRawScanShareFileItem item) {
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.pointID = item.GetPointer();
		friendInfo.shareName = item.GetShareName();
		friendInfo.shareContent = item.GetDescription();
		friendInfo.shareTime = item.GetShareTime();
		friendInfo.fileID = item.GetFileID();
		friendInfo.shareUserID = item.GetFileOwnerID();
		friendInfo.IsDir = item.GetFileType() == 1;
		friendInfo.commityID = item.GetCommunityID();
		friendInfo.CommunityFileID = item.GetCommunityFileID();
		friendInfo.strCommunityName = item.GetCommunityName();
		NativeUserInfo userInfo = getUserInfo(friendInfo.shareUserID);
		// When user info is missing, the name and head image become empty text rather than null.
		friendInfo.userName = userInfo == null ? "" : userInfo.GetUserName();
		friendInfo.headImageURL = userInfo == null ? "" : userInfo.GetHeadImage(1);
		return friendInfo;
	}

	/** 公开分享的文件,最新的在前: 所有用户的(userID为0)或一个用户的 */
	private List<HotInfo> getHotInfoList(long userID) {
		ArrayList<String> pointers = new ArrayList<String>();
		LongBuffer user = LongBuffer.allocate(1);
		// userID 0 asks for all users. Only one page of up to 100 is read, with no further paging.
		user.put(0, userID);
		Netstorage.GetInstance().GetRecommandFile(0, 0, SHARE_PAGE_SIZE, user, pointers);
		List<HotInfo> list = new ArrayList<HotInfo>();
		for (String pointer : pointers) {
			NativeRecommandFileResult result = new NativeRecommandFileResult(Long.parseLong(pointer));
			HotInfo hotInfo = new HotInfo();
			hotInfo.pointID = result.GetPointer();
			hotInfo.hotspotFileName = result.GetShareName();
			hotInfo.hotspotContent = result.GetShareDescription();
			hotInfo.hotspotTime = result.GetShareTime();
			hotInfo.userId = result.GetUserID();
			hotInfo.fileID = result.GetFileID();
			NativeUserInfo userInfo = getUserInfo(hotInfo.userId);
			hotInfo.hotspotUserName = userInfo == null ? "" : userInfo.GetUserName();
			hotInfo.hotspotHeadUrl = userInfo == null ? "" : userInfo.GetHeadImage(1);
			list.add(hotInfo);
		}
		return list;
	}

	/** 用户信息,读取失败时为null */
	private NativeUserInfo getUserInfo(long userID) {
		NativeUserInfo userInfo = new NativeUserInfo();
		// The lookup uses an empty name plus the user id; any nonzero result gives null.
		return Netstorage.GetInstance().GetNativeUserInfo("", userID, userInfo) == 0 ? userInfo : null;
	}

	/** 用户资料;读取失败时各文字为"" */
	public MineInfo getMineInfo(long userID) {
		MineInfo mineInfo = new MineInfo();
		// The texts start empty so screens can show them without null checks; numeric fields keep
		// their defaults on failure.
		mineInfo.userName = "";
		mineInfo.gradeNumber = "";
		mineInfo.briefDetails = "";
		mineInfo.headImage = "";
		NativeUserInfo userInfo = getUserInfo(userID);
		if (userInfo != null) {
			mineInfo.userName = userInfo.GetUserName();
			mineInfo.gradeNumber = userInfo.GetGrade();
			mineInfo.userID = userInfo.GetUserID();
			mineInfo.shareNumber = userInfo.GetTotalShare();
			mineInfo.attentionNumber = userInfo.GetFollower();
			mineInfo.briefDetails = userInfo.GetSelfIntroduction();
			mineInfo.headImage = userInfo.GetHeadImage(1);
		}
		return mineInfo;
	}

	/** 用户个人主页中的分享: 该用户公开分享的文件,最新的在前 */
	public List<ShareFriendInfo> getShareFriendInfo(long userId) {
		List<ShareFriendInfo> list = new ArrayList<ShareFriendInfo>();
		for (HotInfo hotInfo : getHotInfoList(userId)) {
			ShareFriendInfo shareFriendInfo = new ShareFriendInfo();
			shareFriendInfo.fileID = hotInfo.fileID;
			shareFriendInfo.shareImageName = hotInfo.hotspotFileName;
			shareFriendInfo.shareImageTime = hotInfo.hotspotTime;
			// Each file's owner is remembered so that getHotInfo can later query that user's list;
			// entries are never removed.
			mapShareUserID.put(hotInfo.fileID, userId);
			list.add(shareFriendInfo);
		}
		return list;
	}

	/** 个人主页中一个分享文件的详情(作为9友的分享,带下载地址);已不再分享时为null */
	public FriendInfo getFriendInfo(long fileID) {
		// The file is found by reading the owner's public list again, so a file no longer shared
		// gives null.
		HotInfo hotInfo = getHotInfo(fileID);
		if (hotInfo == null) {
			return null;
		}
		FriendInfo friendInfo = new FriendInfo();
		friendInfo.shareName = hotInfo.hotspotFileName;
		friendInfo.shareContent = hotInfo.hotspotContent;
		friendInfo.shareTime = hotInfo.hotspotTime;
		friendInfo.userName = hotInfo.hotspotUserName;
		friendInfo.headImageURL = hotInfo.hotspotHeadUrl;
		friendInfo.shareUserID = hotInfo.userId;
		friendInfo.fileID = fileID;
		// The stored handle is wrapped again to ask for download addresses.
		NativeRecommandFileResult result = new NativeRecommandFileResult(hotInfo.pointID);
		// Related file addresses are added first, then the file's own download address, all built
		// with the network address from JniResult.GetNetIp().
		result.GetRelatedFileList(hotInfo.userId, fileID, JniResult.GetNetIp(), friendInfo.shareDownloadURL);
		friendInfo.shareDownloadURL.add(result.GetRecommandFileDownloadURL(JniResult.GetNetIp()));
		return friendInfo;
	}

	/** 个人主页中一个分享文件的热点详情;已不再分享时为null */
	public HotInfo getHotInfo(long fileID) {
		Long userID = mapShareUserID.get(fileID);
		// An owner missing from the map, such as for a file never listed by getShareFriendInfo,
		// falls back to all users' list (0).
		for (HotInfo hotInfo : getHotInfoList(userID == null ? 0 : userID)) {
			if (hotInfo.fileID == fileID) {
				return hotInfo;
			}
		}
		return null;
	}

	/** 圈子资料(按圈子名称,即圈号);读取失败时各文字为"" */
	public CommunityInfo getCommunityInfo(String communityName) {
		CommunityInfo communityInfo = new CommunityInfo();
		communityInfo.tvCyclesName = "";
		communityInfo.tvCyclesNumberName = "";
		communityInfo.cyclesHeadImage = "";
		NativeCommunityInfo nativeCommunityInfo = new NativeCommunityInfo();
		if (Netstorage.GetInstance().GetCommunityInfo(communityName, nativeCommunityInfo) == 0) {
			communityInfo.tvCyclesName = nativeCommunityInfo.GetNickName();
			communityInfo.tvCyclesNumberName = nativeCommunityInfo.GetCommunityName();
			communityInfo.tvShareNumber = nativeCommunityInfo.GetTotalFile();
			communityInfo.tvMemberNumber = nativeCommunityInfo.GetTotalUser();
			communityInfo.tvModeratorName = nativeCommunityInfo.GetOwner();
			ArrayList<String> admins = new ArrayList<String>();
			nativeCommunityInfo.GetAdminList(admins);
			// Admin names are joined with commas, e.g. [a, b] gives a,b.
			communityInfo.tvAdminName = TextUtils.join(",", admins);
			communityInfo.tvBriefDetails = nativeCommunityInfo.GetDescription();
			communityInfo.cyclesHeadImage = nativeCommunityInfo.GetHeadImage();
		}
		return communityInfo;
	}

	/** 圈子中分享的文件,最新的在前 */
	public List<CommunityInfo> getCommunityInfo(long communityID) {
		List<CommunityInfo> list = new ArrayList<CommunityInfo>();
		for (FriendInfo friendInfo : getCommunityShares(communityID)) {
			CommunityInfo communityInfo = new CommunityInfo();
			communityInfo.CyclesID = communityID;
			communityInfo.strCommunityName = friendInfo.strCommunityName;
			communityInfo.name = friendInfo.userName;
			communityInfo.fileName = friendInfo.shareName;
			communityInfo.fileID = friendInfo.fileID;
			communityInfo.userID = friendInfo.shareUserID;
			communityInfo.fileShareTime = friendInfo.shareTime;
			communityInfo.contentMessage = friendInfo.shareContent;
			list.add(communityInfo);
		}
		return list;
	}

	/** 圈子中一个分享文件的详情;已不再分享时为null */
	public FriendInfo getCommunityInfoBack(CommunityInfo communityInfo) {
		for (FriendInfo friendInfo : getCommunityShares(communityInfo.CyclesID)) {
			// A share matches only when both the file id and the sharer match.
			if (friendInfo.fileID == communityInfo.fileID && friendInfo.shareUserID == communityInfo.userID) {
				return friendInfo;
			}
		}
		return null;
	}

	private List<FriendInfo> getCommunityShares(long communityID) {
		NativeCommunityInfo nativeCommunityInfo = new NativeCommunityInfo();
		ArrayList<String> pointers = new ArrayList<String>();
		// The numeric id is passed as the community name text; on failure no handles are read and
		// the list is empty.
		if (Netstorage.GetInstance().GetCommunityInfo(String.valueOf(communityID), nativeCommunityInfo) == 0) {
			nativeCommunityInfo.GetListScanShareFileItem(pointers);
		}
		List<FriendInfo> list = new ArrayList<FriendInfo>();
		for (String pointer : pointers) {
			list.add(getFriendInfo(new NativeRawScanShareFileItem(Long.parseLong(pointer))));
		}
		return list;
	}
}
