/*
 * An Android Service that polls transfer progress once a second on a background thread and
 * broadcasts it, and that turns native transfer callbacks, posted as Messages to the static
 * CallBackHandler, into TransferManager state changes, notifications and a rebroadcast. State is
 * shared through static fields of Constant (network flag, notification path caches) and the
 * TransferManager singleton. onCreate must run before other code can post to the static handlers.
 * onDestroy stops the poll loop and cancels notifications. NotificationHandler removes a paused
 * notification when asked for a given path.
 */
package com.melvilor.disk99.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.melvilor.disk99.activity.MainActivityGroup;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.constant.HandleCode;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.NotificationUtil;
import com.melvilor.disk99.util.TransferManager;

public class TaskService extends Service {

	/**
	 * Static so other classes can post to it; null until onCreate assigns it.
	 */
	public static NotificationHandler notificationHandler;
	/**
	 * Null before the service is created, so callbacks cannot be delivered until onCreate has run.
	 */
	public static CallBackHandler callBackHandler = null;
	private NotificationUtil notificationUtil;
	private static final String TAG = "TaskService";
	/**
	 * Volatile so the polling thread sees the false written by onDestroy on another thread.
	 */
	private volatile boolean bThreadRunning = true;
	TransferManager transferManager = TransferManager.GetInstance();

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onBind(android.content.Intent)
	 */
	@Override
	public IBinder onBind(Intent intent) {

		return null;
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() {
		
		super.onCreate();
		// The measured time covers only starting a thread, since initNetIp returns without waiting
		// for it.
		long time1 = System.currentTimeMillis();
		initNetIp();
		long time2 = System.currentTimeMillis();
		LogShow.v("loadingMydiskData", "initNetIp time = " + (time2 - time1));
		// A no-argument Handler binds to the looper of the creating thread, so callbacks are
		// handled on the thread that ran onCreate.
		callBackHandler = new CallBackHandler();
		// Reset to false in onDestroy.
		Constant.MONITOR_LONGIN = true;
		NotificationManager noti = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notificationUtil = new NotificationUtil(getApplicationContext(), noti);
		notificationHandler = new NotificationHandler();
		LogShow.v("progress", "service success!"+bThreadRunning);
		 new Thread(new Runnable() {
	            @Override
	            public void run() {
	                while(bThreadRunning) {
	                	int iProgress;
	                	// Only the head of each list is reported, and only while the network flag
	                	// is set and its state is still downloading (or uploading below).
	                	if(transferManager.downLoadTaskList.size()>0 && Constant.IsConnectedNetwork && transferManager.downLoadTaskList.get(0).state == Constant.STATE_FILE_DOWNLOADING) {
	                		TaskInfo taskInfo = transferManager.downLoadTaskList.get(0);
	                		iProgress = transferManager
							.getTransferDownLoadProgress(taskInfo);
	                		Intent intent = new Intent();
							Bundle b = new Bundle();
							// Receivers tell the two kinds apart by Progress_Type: 0 for download
							// here, 1 for upload below; the upload broadcast carries no
							// Progress_Jnipath.
							b.putString("Progress_Jnipath", taskInfo.strJniPath);
							b.putInt("Progress_Progress", iProgress);
							b.putInt("Progress_Type", 0);

							intent.putExtras(b);
							intent.setAction("com.broadcast.app.PROGRESS");
							sendBroadcast(intent);
	                		LogShow.v("progresssize", "iProgress = "+iProgress);
	                	}
		                	if(transferManager.uploadTaskList.size()>0 && Constant.IsConnectedNetwork && transferManager.uploadTaskList.get(0).state == Constant.STATE_FILE_UPLOADING) {
		                		TaskInfo taskInfo = transferManager.uploadTaskList.get(0);
		                		iProgress = transferManager
								.getTransferUpLoadProgress(taskInfo);	
		                		
		                		Intent intent = new Intent();
								Bundle b = new Bundle();
								b.putInt("Progress_Progress", iProgress);
								b.putInt("Progress_Type", 1);

								intent.putExtras(b);
								intent.setAction("com.broadcast.app.PROGRESS");
								sendBroadcast(intent); 
		                	}
	                    
	                    try {
	                        // Because of this sleep, the loop may run up to about one second after
	                        // onDestroy clears the flag; a failed sleep is logged and the loop
	                        // keeps going.
	                        Thread.sleep(1000);
	                    } catch (Exception e) {
	                        e.printStackTrace();
	                    }
	                }
	            }
	        }).start();
	}

	/**
	 * GetNetIp runs on its own thread so onCreate does not wait for it.
	 */
	private void initNetIp() {
		new Thread() {
			public void run() {
				JniResult.GetNetIp();
			};
		}.start();
	}

	/**
	 * (non-Javadoc)
	 * 
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		notificationUtil.cancelAll();
		Constant.MONITOR_LONGIN = false;
		// Ends the polling loop at its next check.
		bThreadRunning = false;
	}

	/**
	 * @ClassName CallBackHandler
	 */
	public class CallBackHandler extends Handler {

		/**
		 * Reads path, cookie id, message id and result from the Bundle, then dispatches on the
		 * message id.
		 */
		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);
			LogShow.v("handleMessage", "the callback 0 ");
			Bundle b = msg.getData();
			String strPath = b.getString("CallBack_FilePath");
			long cookID = b.getLong("CallBack_CookId");
			int iMsgID = b.getInt("CallBack_MsgID");
			int iResult = b.getInt("CallBack_Result");
			// Splits the path into parent and file name: "/a/b.txt" gives dateID "/a" and name
			// "b.txt"; "/b.txt" (index 0) and "b.txt" (index -1) both give dateID "/".
			int index = strPath.lastIndexOf("/");
			String dateID;
			if (index > 0) {
				dateID = strPath.substring(0, index);
			} else {
				dateID = "/";
			}
			String name = strPath.substring(strPath.lastIndexOf("/") + 1);
			// While the network flag is false, only message id 3 is handled; every other message
			// is dropped, including its rebroadcast below.
			if (Constant.IsConnectedNetwork|| iMsgID == 3) {
				LogShow.v("handleMessage", "iMsgID = " + iMsgID
						+ " name = " + name + " iResult = "
						+ Integer.toHexString(iResult) + ",cookID=" + cookID);
				switch (iMsgID) {
				case Constant.CALLBACK_MSG_DOWNLOAD:
					if (iResult == HandleCode.CODE_SUCEED) {
						// On success the timer map and the cookie's progress status are dropped
						// before the task lists are updated.
						TransferManager.GetInstance().mapDownloadTimer.clear();
						TransferManager.GetInstance().mapProgressStatus
								.remove(cookID);
						transferManager.changeDownLoadSuccessStaus(strPath);
						
						transferManager.handleDownLoadSuceedCode(strPath);
						// 当前下载下载完成后，更新下载完成通知栏
						if (Constant.NOTIFICAITON_DOWNLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_STARTED);
							Constant.NOTIFICAITON_DOWNLOADING_CACHE = "";
						}
						notificationUtil.notifyDownloadTaskFinished(strPath);
					} else if (iResult == HandleCode.CODE_READING) {

					} else if (iResult == HandleCode.CODE_READED) {
						LogShow.v(
								"Code1C",
								strPath
										+ "==strPath");
					} else if (iResult == HandleCode.CODE_CANCEL) {
						TransferManager.GetInstance().mapDownloadTimer.clear();
						TransferManager.GetInstance().mapProgressStatus
								.remove(cookID);
						LogShow.v("removePath", "taskService : " + strPath);
						
						transferManager.handleDownloadCancelCode(strPath);
						if (Constant.NOTIFICAITON_DOWNLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_STARTED);
							Constant.NOTIFICAITON_DOWNLOADING_CACHE = "";
						}
						 LogShow.v("Path", Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE + " || " + strPath);
						// A cancel after a pause also removes the paused notification recorded by
						// the stop branch.
						if (Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_PAUSED);
							Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE = "";
						}
					} else if (iResult == HandleCode.CODE_STOP) {
						TransferManager.GetInstance().mapDownloadTimer.clear();
						
						// The paused notification is shown only for a stop started by the user,
						// and its path is cached so a later cancel or restart can remove it. Here
						// the progress status entry is kept.
						if (Constant.IsStateHandClick) {
							notificationUtil.notifyDownloadTaskStoped(strPath);
							Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE = strPath;
						}
						LogShow.v("DownloadPriorStop", "priorDownloadCache = "
								+ transferManager.priorDownloadCache);
						
						transferManager.handleDownlodStopCode(strPath, cookID);
						if (Constant.NOTIFICAITON_DOWNLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_STARTED);
						}

					} else {
						TransferManager.GetInstance().mapDownloadTimer.clear();
						TransferManager.GetInstance().mapProgressStatus
								.remove(cookID);
						transferManager.handleDownloadErroCode(strPath);
						if (Constant.NOTIFICAITON_DOWNLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_STARTED);
							Constant.NOTIFICAITON_DOWNLOADING_CACHE = "";
						}
						notificationUtil.notifyDownloadTaskFailed(strPath);
					}
					break;
				case Constant.CALLBACK_MSG_UPLOAD:
					if (iResult == HandleCode.CODE_SUCEED) {
						TransferManager.GetInstance().mapUploadTimer.clear();
						TransferManager.GetInstance().mapProgressStatus
								.remove(cookID);
						// removeTaskInList supplies the local source path; when it is non-null,
						// the uploaded file is copied into the download area.
						String localPath = transferManager.removeTaskInList();
						if (localPath != null) {
							FileUtil.GetInstance().CopyFileToDownload(strPath,
									localPath);
						}
						transferManager.changeUploadFinishStatus(strPath);
						transferManager.removeFileInfo(dateID, strPath);
						// Starts the next queued upload once this one is recorded as finished.
						transferManager.requestUpload();
						if (Constant.NOTIFICAITON_UPLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_STARTED);
							Constant.NOTIFICAITON_UPLOADING_CACHE = "";
						}
						notificationUtil.notifyUploadTaskFinished(strPath);
					} else if (iResult == HandleCode.CODE_READED
							|| iResult == HandleCode.CODE_READING) {

					} else if (iResult == HandleCode.CODE_CANCEL) {
						// During exit, each cancel counts down uploadToCancelNum and the last one
						// (count reaching zero) triggers logout; no task state is changed on this
						// path.
						if (Constant.IS_EXIT) {
							Constant.uploadToCancelNum--;
							LogShow.v("TaskService", "uploadToCancelNum = "+Constant.uploadToCancelNum);
							if (Constant.uploadToCancelNum == 0) {
								FileUtil.GetInstance().logout();
							}
						} else {
							TransferManager.GetInstance().mapUploadTimer.clear();
							TransferManager.GetInstance().mapProgressStatus
							.remove(cookID);
							transferManager.changeUploadCancelStatus(strPath);
							// A cancel matching uploadCancelCache clears that marker and does not
							// request the next upload; any other cancel does request it.
							if (transferManager.uploadCancelCache != null
									&& transferManager.uploadCancelCache.equals(strPath))
								transferManager.uploadCancelCache = null;
							else
								transferManager.requestUpload();
							if (Constant.NOTIFICAITON_UPLOADING_CACHE.equals(strPath)) {
								notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_STARTED);
								Constant.NOTIFICAITON_UPLOADING_CACHE = "";
							}
							LogShow.v("Path", Constant.NOTIFICAITON_UPLOAD_STOP_CACHE + " || " + strPath);
							if (Constant.NOTIFICAITON_UPLOAD_STOP_CACHE.equals(strPath)) {
								notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_PAUSED);
								Constant.NOTIFICAITON_UPLOAD_STOP_CACHE = "";
							}
						}
					} else if (iResult == HandleCode.CODE_STOP) {
						TransferManager.GetInstance().mapUploadTimer.clear();
						// The next upload is requested right after the stop is handled, so the
						// queue keeps moving.
						transferManager.handleUploadStopCode(strPath, cookID);
						transferManager.requestUpload();
						if (Constant.NOTIFICAITON_UPLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_STARTED);
						}
						// As with downloads, the paused notification and its cache are set only
						// for a stop started by the user.
						if (Constant.IsUploadUserClick) {
							notificationUtil.notifyUploadTaskStoped(strPath);
							Constant.NOTIFICAITON_UPLOAD_STOP_CACHE = strPath;
						}
					} else {
						TransferManager.GetInstance().mapUploadTimer.clear();
						TransferManager.GetInstance().mapProgressStatus
								.remove(cookID);

						transferManager.handleUploadErroCode(strPath);
						transferManager.requestUpload();
						if (Constant.NOTIFICAITON_UPLOADING_CACHE.equals(strPath)) {
							notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_STARTED);
							Constant.NOTIFICAITON_UPLOADING_CACHE = "";
						}
						notificationUtil.notifyUploadTaskFailed(strPath);
					}
					break;
				case 3:
					// Clears all notifications, resets transfer members, and posts to
					// MainActivityGroup.loginOffline.
					if (iResult == 16) {
						// 取消通知,退出登录状态
						notificationUtil.cancelAll();
						FileUtil.GetInstance().initAllTransferMenber();
						MainActivityGroup.loginOffline.sendEmptyMessage(0);
					}
					break;
				case 17:
					if (Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE.equals(strPath)) {
						notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_PAUSED);
						Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE = "";
					}
					// The started notification is shown and recorded only while no prior download
					// is cached.
					if(transferManager.priorDownloadCache == null){
						notificationUtil.notifyDownloadTaskStarted(strPath);
						Constant.NOTIFICAITON_DOWNLOADING_CACHE = strPath;
					}
					break;
				case 18:
					if (Constant.NOTIFICAITON_UPLOAD_STOP_CACHE.equals(strPath)) {
						notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_PAUSED);
						Constant.NOTIFICAITON_UPLOAD_STOP_CACHE = "";
					}
					// The upload counterpart of case 17, gated on priorUploadCache.
					if(transferManager.priorUploadCache == null){
						notificationUtil.notifyUploadTaskStarted(strPath);
						Constant.NOTIFICAITON_UPLOADING_CACHE = strPath;
					}
					break;
					
				case Constant.CALLBACK_MSG_UpdateVertions:
					LogShow.v("notificationHandler", "01");
					notificationUtil.notifyUpdateVerstions();
				break;
					
				case Constant.CALLBACK_MSG_UpdateVertions_Cancel:
					LogShow.v("notificationHandler", "CALLBACK_MSG_UpdateVertions_Cancel");
					notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_VERSTIONS);
				break;	

				default:
					// Any other message id only drops the progress status for its cookie.
					TransferManager.GetInstance().mapProgressStatus
							.remove(cookID);
				}
				
					
				// Every message handled here, whatever its id, is passed on unchanged as a
				// CALLBACK broadcast.
				Intent intent = new Intent();
				intent.putExtras(b);
				intent.setAction("com.broadcast.app.CALLBACK");
				sendBroadcast(intent);
			}
		}
	}

	/**
	 * Handles msg.what 1 for download and 2 for upload, with the path in msg.obj; other values are
	 * ignored.
	 */
	public class NotificationHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			String strPath = (String) msg.obj;
			if (what == 1) {
				cancelDownloadNotification(strPath);
			} else if (what == 2) {
				cancelUploadNotification(strPath);
			}
		}

		private void cancelDownloadNotification(String strPath) {
			// Removes the paused notification only if it was shown for this same path.
			if (Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE.equals(strPath)) {
				notificationUtil.cancel(NotificationUtil.NOTIFICATION_DOWNLOAD_PAUSED);
				Constant.NOTIFICAITON_DOWNLOAD_STOP_CACHE = "";
			}
		}

		private void cancelUploadNotification(String strPath) {
			if (Constant.NOTIFICAITON_UPLOAD_STOP_CACHE.equals(strPath)) {
				notificationUtil.cancel(NotificationUtil.NOTIFICATION_UPLOAD_PAUSED);
				Constant.NOTIFICAITON_UPLOAD_STOP_CACHE = "";
			}
		}
	}
}
