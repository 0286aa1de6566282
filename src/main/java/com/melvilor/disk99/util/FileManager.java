/*
 * Runs delete, rename and create-folder operations on network storage through the native
 * Netstorage bridge and reports each outcome to the caller's Handler. Each operation starts its
 * own thread, calls the native method, fills a Message whose what is a Constant success or failure
 * code, and sends it, so the result arrives on the Handler's thread. A native result of zero means
 * success. On failure, rename and create turn specific result codes into user-facing text in
 * msg.obj.
 */
package com.melvilor.disk99.util;

import android.os.Handler;
import android.os.Message;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;

import java.util.List;

public class FileManager {

	public static FileManager fileManager = null;

	private Netstorage netstorage = null;
	private FileUtil fileUtil = null;
	private TransferManager transferManger = null;

	/**
	 * Fetches the three shared helpers once. GetInstance creates one FileManager on first use and
	 * returns that same one afterwards.
	 */
	public FileManager() {
		super();
		netstorage = Netstorage.GetInstance();
		fileUtil = FileUtil.GetInstance();
		transferManger = TransferManager.GetInstance();
	}

	public static FileManager GetInstance() {
		if (fileManager == null) {
			fileManager = new FileManager();
		}
		return fileManager;
	}

	/**
	 * 删除文件
	 * 
	 * @param fileInfo
	 *            要删除的文件(夹)
	 * @param nativeCallbackHander
	 *            接收删除结果的Handler
	 */
	public void deleteFile(final FileInfo fileInfo,
			final Handler nativeCallbackHander) {
		LogShow.v("nativeCallbackHander", "this is ok == "+ fileInfo.jniPath);
		new Thread() {
			public void run() {
				long resultCode = netstorage.NSDeleteFile(fileInfo.jniPath, 0);
				LogShow.v("nativeCallbackHander", "NSDeleteFile = "+ Long.toHexString(resultCode));
				Message msg = nativeCallbackHander.obtainMessage();
				// obj carries the FileInfo in both outcomes, so the Handler can tell which entry
				// the result belongs to.
				msg.obj = fileInfo;
				if (resultCode == 0x0) {
					LogShow.v("nativeCallbackHander", "this is 0x0");
					msg.what = Constant.NATIVE_CALLBACK_DELFILE_SUCCESS;
				} else {
					msg.what = Constant.NATIVE_CALLBACK_DELFILE_FAIL;
				}
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 重命名文件(夹)名字
	 * 
	 * @param fileInfo
	 *            被重命名的文件
	 * @param strNewFilePath
	 *            新的文件全路径
	 * @param strName
	 *            要重命名的名称
	 * @param nativeCallbackHander
	 *            接收重命名结果的Handler
	 */
	public void renameFile(final FileInfo fileInfo,final  String strNewFilePath,
			final String strName, final Handler nativeCallbackHander) {
		new Thread() {
			public void run() {
				LogShow.v("JavaLog", "jniPath=" + fileInfo.jniPath + ", strName=" + strName + ", isDir=" + fileInfo.IsDirectory);
				long resultCode = netstorage.NSRenameFile(fileInfo.jniPath, strName, fileInfo.IsDirectory);
				Message msg = nativeCallbackHander.obtainMessage();
				
				if (0 == resultCode) {
					// The cached picture is copied under the new path before jniPath is
					// overwritten, because the lookup key is the old path; the old key is not
					// removed.
					if(FileUtil.GetInstance().mapPictureDrawble.get(fileInfo.jniPath)!=null){
					FileUtil.GetInstance().mapPictureDrawble.put(strNewFilePath,FileUtil.GetInstance().mapPictureDrawble.get(fileInfo.jniPath));}
					// The FileInfo is updated in place on this worker thread, so any list that
					// holds it already shows the new path and name when the Handler runs.
					fileInfo.jniPath = strNewFilePath;
					fileInfo.Name = strName;
					LogShow.v("nativeCallbackHander", "this is 0x0");
					msg.what = Constant.NATIVE_CALLBACK_RENAME_SUCCESS;
					msg.obj = fileInfo;
				} else {
					msg.what = Constant.NATIVE_CALLBACK_RENAME_FAIL;
					// The prefix for folder or file is chosen by IsDirectory. Only the two matched
					// codes use it; any other code gets a plain rename-failed message.
					String strFileType = "";
					if (fileInfo.IsDirectory) {
						strFileType = "文件夹";
					} else {
						strFileType = "文件";
					}

					if (Long.toHexString(resultCode).equals("80000013")) {
						msg.obj = strFileType + "名中含非法字符，重命名失败";
					} else if(Long.toHexString(resultCode).equals("80000004")){
						if (strName.equals("共享")) {
							msg.obj = strFileType + "不能重命名为共享";
						} else if(strName.equals("回收站")){
							msg.obj = strFileType + "不能重命名为回收站";
						}else if(strName.equals("我的分享")){
							msg.obj = strFileType + "不能重命名为我的分享";
						}else if(strName.equals("我的网盘")){
							msg.obj = strFileType + "不能重命名为我的网盘";
						}else if(strName.equals("我收到的文件")){
							msg.obj = strFileType + "不能重命名为我收到的文件";
						}else {
							msg.obj = strFileType + "名已存在，重命名失败";
						}
					} else {
						msg.obj = "重命名失败";
					}
				}
				msg.sendToTarget();
			}
		}.start();
	}

	/**
	 * 创建文件夹
	 * 
	 * @param fileParePath
	 *            创建文件夹的路径
	 * @param filesCache
	 *            当前目录的文件列表缓存
	 * @param strNewDirName
	 *            新文件夹名称
	 * @param nativeCallbackHander
	 *            接收创建结果的Handler
	 */
	public void createFile(final String fileParePath,final List<FileInfo> filesCache, final String strNewDirName,
			final Handler nativeCallbackHander) {
		new Thread() {
			public void run() {
				long resultCode = netstorage.NSCreateFile(fileParePath, strNewDirName, true);
				LogShow.v("nativeCallbackHander", "createFile = "+ Long.toHexString(resultCode));
				Message msg = nativeCallbackHander.obtainMessage();
				if (0 == resultCode) {
					// The cache is cleared and reread from the parent path, and icon states are
					// refreshed, all before the message is sent, so the Handler sees the new
					// folder in the list. On success obj is left unset.
					filesCache.clear();
				
					LogShow.v("nativeCallbackHander", "this is 0x0");
					msg.what = Constant.NATIVE_CALLBACK_CREATE_SUCCESS;
					fileUtil.getReadDirFileList(fileParePath, 0, filesCache, true);
					transferManger.checkFileIconState(filesCache);
				} else {
					msg.what = Constant.NATIVE_CALLBACK_CREATE_FAIL;
					if (Long.toHexString(resultCode).equals("80000013")) {
						msg.obj = "文件夹名中含非法字符，新建失败";
					} else if(Long.toHexString(resultCode).equals("80000004")) {
						if (strNewDirName.equals("共享")) {
							msg.obj = "文件夹不能新建为共享";
						}else if(strNewDirName.equals("回收站")){
							msg.obj = "文件夹不能新建为回收站";
						}else if(strNewDirName.equals("我的分享")){
							msg.obj = "文件夹不能新建为我的分享";
						}else if(strNewDirName.equals("我的网盘")){
							msg.obj = "文件夹不能新建为我的网盘";
						}else if(strNewDirName.equals("我收到的文件")){
							msg.obj = "文件夹不能新建为我收到的文件";
						} else{
							msg.obj = "文件名已存在，新建失败";
						}
					} else {
						msg.obj = "新建失败";
					}
				}
				msg.sendToTarget();
			}
		}.start();
	}
}
