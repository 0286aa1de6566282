/*
 * Runs queued downloads and uploads through the native Netstorage layer. downLoadTaskList and
 * uploadTaskList treat index 0 as the active or next transfer. Each start returns a cookie that
 * keys a NativeProgressStatus in mapProgressStatus, which is later used to stop, resume, cancel or
 * read progress. Per-path display state is kept in mapFileState as one-element LongBuffers. A
 * stopped transfer keeps its cookie in mapDownloadStop or mapUploadStop, so a later start resumes
 * it instead of starting over. The handle* methods take a path and cookie, update state and pick
 * the next task: a continue request first, then a prioritized path, then the queue head.
 */
package com.melvilor.disk99.util;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeProgressStatus;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.constant.HandleCode;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.service.TaskService;

import java.io.File;
import java.nio.LongBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//处理上传下载流程
public class TransferManager {
	   /**tag标志id*/
		private static final String TAG = "TransferManager";
		//上传过程中回调给ui界面的刷新消息
		public static final int MSG_UPLOAD_WHAT_REFRESH = 1;

		/**
		 * Sent by uploadFile when the native start or resume does not return
		 * HandleCode.CODE_READING, including when no progress object could be found to resume.
		 */
		public static final int MSG_UPLOAD_WHAT_FAILED = 2;
		
		//刷新上传列表并开始上传
		public static final int MSG_UPLOAD_WHAT_REFRESH_AND_UPLOAD = 3;
		
		/**
		 * Shared instance, created by GetInstance on its first call. cancelMomentDownload,
		 * handleDownloadReadyCode and reconnectDownload read this field directly, so they expect
		 * GetInstance to have run already.
		 */
		public static TransferManager transferManager = null;
		
		/**提供单例方法*/
		public static TransferManager GetInstance()
		{
			// Created on the first call. Every later call returns the same object, so all the
			// lists and maps below are shared by every caller.
			if(transferManager == null)
			{
				transferManager = new TransferManager();
			}
			
			return transferManager;
		}
		
		/**上传的task列表*/
		public List<TaskInfo> uploadTaskList = new ArrayList<TaskInfo>();
		
		/**
		 * Wrapped as a synchronized list because worker threads started by priorDownload and by
		 * the handle* methods read and change it. Index 0 is the task the download logic treats as
		 * current.
		 */
		public List<TaskInfo> downLoadTaskList = Collections.synchronizedList(new ArrayList<TaskInfo>());
		
		/**文件传输状态的map*/
		public Map<String,LongBuffer> mapFileState = Collections.synchronizedMap(new HashMap<String,LongBuffer>());
		/**按父目录存放的待上传文件信息列表，需要刷新到UI*/
		public HashMap<String,ArrayList<FileInfo>> mapFileListUpload = new HashMap<String,ArrayList<FileInfo>>();
		
		/**
		 * Maps a path to the cookie of a stopped download. downLoadFile checks this map first, and
		 * a hit makes it resume instead of issuing a new DownloadFile. handleDownlodStopCode fills
		 * it. The success, cancel and error handlers, cancelMomentDownload, the failure branch of
		 * downLoadFile and reconnectDownload remove entries.
		 */
		public Map<String,Long> mapDownloadStop = Collections.synchronizedMap(new HashMap<String,Long>());
		
		/**
		 * Maps a path to the cookie of a paused upload. uploadFile resumes through it.
		 * checkUploadInfoMsg skips paths found here, and cancelAllUploadTask cancels every cookie
		 * it holds.
		 */
		public HashMap<String,Long> mapUploadStop = new HashMap<String,Long>();
		
		/**
		 * Maps a cookie to its native progress object. A cookie gets an entry only when the native
		 * call returned a cookie greater than 1. Every progress, stop, resume and cancel lookup
		 * misses silently when the entry is absent.
		 */
		public Map<Long,NativeProgressStatus> mapProgressStatus = Collections.synchronizedMap(new HashMap<Long,NativeProgressStatus>());
		
		/**
		 * Path started by continueDownload while the queue was empty. The stop, success, cancel
		 * and error handlers check it first and call downLoadFile on it again.
		 * handleDownloadReadyCode and the failure branch of downLoadFile reset it to null.
		 */
		public String continueDownloadCache = null;
		
		/**
		 * Path the user asked to move ahead. While it is set, changeDownLoadStartStaus marks
		 * nothing as downloading, and the stop, success, cancel and error handlers start this path
		 * next and then clear it.
		 */
		public String priorDownloadCache = null;
		
		/**
		 * Set by clickDownloadFile. While it is non-null, isDownLoading returns true regardless of
		 * the list it is given. It is cleared when a start succeeds or fails.
		 */
		public String clickDirectDownloadCache = null;
		
		/**
		 * Set by priorUpload. While it is set, handleUploadReadyCode pauses a freshly started
		 * upload, and changeUploadStopStaus marks the paused path as waiting rather than stopped.
		 * handleUploadStopCode and the upload failure branch clear it.
		 */
		public String  priorUploadCache = null;
		
		public String uploadCancelCache = null;
		
		Netstorage netstorage = Netstorage.GetInstance();
		
		FileUtil fileUtil = FileUtil.GetInstance();
		
		/**
		 * Holds the path of the most recent download whose start returned something other than
		 * CODE_READING while the network flag was set.
		 */
		public String monitorPictureErro = "";
		
		/**
		 * Paths whose latest progress query reported a speed of 0. It is cleared whenever a
		 * download is started, stopped, cancelled or moved ahead.
		 */
		public HashMap<String,TaskInfo> mapDownloadTimer = new HashMap<String,TaskInfo>();
		
		/**
		 * Upload counterpart of mapDownloadTimer. It is filled by getTransferUpLoadProgress and
		 * cleared on pause, cancel, priority and failure.
		 */
		public HashMap<String,TaskInfo> mapUploadTimer = new HashMap<String,TaskInfo>();
		
		//	接受下载结果主线程消息的handler
		private Handler downloadHandler = new Handler()
		{
			// The no-argument Handler binds to the Looper of the thread that creates this manager,
			// so the toasts and broadcasts run there. What 17 and 18 mean is set by downLoadFile:
			// 17 is sent when a start did not return CODE_READING, and 18 when it did.
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				//返回给主线程的文件phpth
				String jniPath = (String)msg.obj;
				//下载状态
				long result = msg.arg1;
				switch(msg.what)
				{
					case 17:
						//下载失败提示
						String strErro = JniResult.getResString(result);
						// When JniResult has no text for the code, a generic "download failed"
						// message is shown instead.
						if(strErro.equals(""))
						{
							strErro = "下载失败";
						}
						// Only the part after the last "/" is shown, so "/photos/a.jpg" shows
						// "a.jpg". A path with no "/" gives lastIndexOf -1, and substring(0) keeps
						// the whole path.
						Toast.makeText(Constant._context, jniPath.substring(jniPath.lastIndexOf("/") + 1)+strErro, Toast.LENGTH_SHORT).show();
						
						// Broadcasts message id 17 with the path under action
						// com.broadcast.app.CALLBACK, so registered receivers can refresh that
						// file's row.
						int iMsgID = 17;
						String strPath = msg.obj.toString();
						
						Bundle b = new Bundle();
						b.putInt("CallBack_MsgID", iMsgID);
						b.putString("CallBack_FilePath", strPath);			
						Intent intent = new Intent();
						intent.putExtras(b);
						intent.setAction("com.broadcast.app.CALLBACK");
						Constant._context.sendBroadcast(intent);	
						
						LogShow.v("not19code", "not19code--ready");
						break;
					case 18:
						Toast.makeText(Constant._context, jniPath.substring(jniPath.lastIndexOf("/") + 1)+"正在下载", Toast.LENGTH_SHORT).show();
						// Called each time a download reports that it has started, before the UI
						// polls its progress.
						fileUtil.initDowLoadProgressSize();
						LogShow.v("is19code", "not19code--ready");
						break;
				}
			}
		};
		
		//	接受从上传回调主线程消息的handler
		private Handler uploadHandler = new Handler()
		{
			// Receives three kinds of message. REFRESH means uploadFile got CODE_READING. FAILED
			// means it did not. REFRESH_AND_UPLOAD comes from requestUpload and starts the worker
			// thread only after the UI has been told the task is in the request state.
			@Override
			public void handleMessage(Message msg)
			{
				super.handleMessage(msg);
				
				if(msg.what == MSG_UPLOAD_WHAT_REFRESH)
				{
					TaskInfo taskInfo = (TaskInfo)msg.obj;
					
					//处理上传ready方法
					handleUploadReadyCode(taskInfo);
					
					LogShow.v("uploadProcess", taskInfo.strJniPath+"开始上传");
		            fileUtil.initUploadProgressSize();
		            
					LogShow.v("CopyFileUpload","CALLBACK_MSG_REFRESH_UPLOAD_NOT_SORT");
					
					// NOT_SORT refresh tells receivers which path has changed state without asking
					// them to reorder.
					int iMsgID = Constant.CALLBACK_MSG_REFRESH_UPLOAD_NOT_SORT;
					Bundle b = new Bundle();
					b.putInt("CallBack_MsgID", iMsgID);
					b.putString("CallBack_FilePath", taskInfo.strJniPath);			
					Intent intent = new Intent();
					intent.putExtras(b);
					intent.setAction("com.broadcast.app.CALLBACK");
					Constant._context.sendBroadcast(intent);
				}
				//上传错误码回调处理
				else if(msg.what == MSG_UPLOAD_WHAT_FAILED)
				{
					//在上传错误情况下清除所有上传时间监听
					GetInstance().mapUploadTimer.clear();
					// The failed task leaves the list wherever it stands, since a priority upload
					// may have been put before it. The cancel by path that follows then finds
					// nothing more to remove from the list, but it still clears the cached
					// FileInfo and state. No pause will follow a failed start to clear a pending
					// priority, so it is cleared here. requestUpload then starts the head.
					TaskInfo taskInfo = (TaskInfo)msg.obj;
					
					//回调返回上传失败后，改变上传状态
					uploadTaskList.remove(taskInfo);
					priorUploadCache = null;
					//处理上传错误码
					handleUploadErroCode(taskInfo.strJniPath);
					
					//走正常回调流程
					int iMsgID = Constant.CALLBACK_MSG_REFRESH_UPLOAD_FAILED;
					Bundle b = new Bundle();
					b.putInt("CallBack_MsgID", iMsgID);
					b.putString("CallBack_FilePath", taskInfo.strJniPath);			
					Intent intent = new Intent();
					intent.putExtras(b);
					intent.setAction("com.broadcast.app.CALLBACK");
					Constant._context.sendBroadcast(intent);
					
					// The toast uses the text after the last "/", for example "a.jpg" for
					// "/up/a.jpg".
					String errStr = taskInfo.strJniPath.substring(taskInfo.strJniPath.lastIndexOf("/")+1);
					Toast.makeText(Constant._context, errStr+"上传失败", Toast.LENGTH_LONG).show();
					
					//上传错误时继续上传
					requestUpload();
				}
				else if(msg.what == MSG_UPLOAD_WHAT_REFRESH_AND_UPLOAD)
				{
					// Broadcasts first and starts the worker second, so the row already shows the
					// request state set by changeUploadingRequestStatus before any native result
					// can arrive.
					TaskInfo taskInfo = (TaskInfo)msg.obj;
					
					int iMsgID = Constant.CALLBACK_MSG_REFRESH_UPLOAD_NOT_SORT;
					Bundle b = new Bundle();
					b.putInt("CallBack_MsgID", iMsgID);
					b.putString("CallBack_FilePath", taskInfo.strJniPath);			
					Intent intent = new Intent();
					intent.putExtras(b);
					intent.setAction("com.broadcast.app.CALLBACK");
					Constant._context.sendBroadcast(intent);
					
					//开启上传
					uploadFile(taskInfo);
				}
			}
		};
		
		/**
		 * Records the path so that isDownLoading reports busy until the start succeeds or fails,
		 * then returns downLoadFile's result unchanged.
		 */
		public long clickDownloadFile(FileInfo fileInfo,LongBuffer cookId)
		{
			clickDirectDownloadCache = fileInfo.jniPath;
			return downLoadFile(fileInfo.jniPath,cookId);
		}	
		
		/**
		 * Starts or resumes one download and handles its immediate result. With no stop entry,
		 * DownloadFile writes into Constant.DOWNLOAD_PATH using the flags 0x81 and fills cookId.
		 * With a stop entry, the stored progress object is resumed with Resume(512). Only while
		 * Constant.IsConnectedNetwork is set does the result change queues and state. The result
		 * is returned in every case.
		 */
		public long downLoadFile(String jniPath,LongBuffer cookId) {
			// Stays 0 when resuming finds no progress object for the stored cookie. 0 is then
			// handled like any other non-CODE_READING result.
			long result = 0l;
			long valueCookID = 0;
			
			if(mapDownloadStop.get(jniPath)==null)
			{
				// A null buffer gets a fresh one-slot buffer so the native call has somewhere to
				// write the cookie. Such a local buffer is not visible to the caller.
				if ( cookId ==  null )
					cookId = LongBuffer.allocate(1);
				
				result = netstorage.DownloadFile(jniPath, Constant.DOWNLOAD_PATH, 0x81, cookId);
				
				// When the first attempt returns the code whose hex form is 80000003, SyncDir is
				// called for the path and the download is tried exactly once more with the same
				// buffer. The retry's result is used whatever it is.
				if(Long.toHexString(result).equals("80000003")){
					LogShow.v("JavaLog", "jniPath=" + jniPath + ", result" + Long.toHexString(result));
					netstorage.SyncDir(jniPath, 1, 8);
					result = netstorage.DownloadFile(jniPath, Constant.DOWNLOAD_PATH, 0x81, cookId);
				}
				
				// Absolute read of slot 0, which does not depend on the buffer's position. Only
				// cookies greater than 1 get a progress object. For 0 or 1 nothing is registered,
				// so later progress reads for this task return 0.
				valueCookID = cookId.get(0);

				if(valueCookID>1){
					NativeProgressStatus pNativeProgressStatus = new NativeProgressStatus();
					netstorage.QueryProgressStatus(valueCookID, pNativeProgressStatus);
					mapProgressStatus.put(valueCookID, pNativeProgressStatus);
				}
				LogShow.v("AddCookID", "downloadfile, cookie="+valueCookID+", jnipath="+jniPath+",result="+result);
			}
			else
			{
				LogShow.v("anewTransferTask", "restart--anewTransferTask："+jniPath);
				// Resume path: the cookie saved by handleDownlodStopCode selects the progress
				// object to resume.
				valueCookID = mapDownloadStop.get(jniPath);
				NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(valueCookID);
				if(pNativeProgressStatus != null)
				{
					result = pNativeProgressStatus.Resume(512);
				}
			}
			
			// When offline, neither branch runs. The queue, the caches and mapFileState stay as
			// they were, and the caller still receives the result.
			if(Constant.IsConnectedNetwork)
			{
				// Failure branch. changeDownLoadCancleStaus runs while the path may still be at
				// the head, so it can still mark the next candidate. beginNextDownloadNot19 then
				// removes the path and starts the new head by calling this method again. If every
				// queued path fails in turn, each one adds a nested call until the queue is empty.
				// The caches are cleared only after those nested attempts return.
				if (result != HandleCode.CODE_READING) {
					LogShow.v("downlaodIS11", "result = "+result);
					monitorPictureErro = jniPath;
					changeDownLoadCancleStaus(jniPath);
					beginNextDownloadNot19(jniPath);
					//下载错误码回调处理
					Message msg = new Message();
					msg.obj = jniPath;
					msg.arg1 =((int)result);
					msg.what = 17;
					downloadHandler.sendMessage(msg);
					
					continueDownloadCache = null;
					priorDownloadCache = null;
					clickDirectDownloadCache = null;
					mapDownloadStop.remove(jniPath);
				} else {
					LogShow.v("anewTransferTask", "result is 19 ok");
					// Success branch. handleDownloadReadyCode moves the path to the head with its
					// cookie and stops it again if a priority path is waiting.
					// changeDownLoadStartStaus then marks the path as downloading only when no
					// priority is pending.
					GetInstance().mapDownloadTimer.clear();
					
					handleDownloadReadyCode(jniPath,valueCookID);
					
					changeDownLoadStartStaus(jniPath);
					LogShow.v("downstotp1", valueCookID+" === valueCookID");
					//返回状态码是19，下载正在进行的处理方式>>>
					Message msg = new Message();
					msg.obj = jniPath;// 图片路径
					msg.arg1 =((int)result);
					msg.what = 18;
					downloadHandler.sendMessage(msg);
					
					//保留和配置账户主页面下载进度同样的状态显示
					int iMsgID_ =  17;
					Message msg_ = new Message();
					Bundle b = new Bundle();
					b.putInt("CallBack_MsgID", iMsgID_);
					b.putString("CallBack_FilePath", jniPath);			
					b.putLong("CallBack_CookId", valueCookID);
					msg_.setData(b);
					TaskService.callBackHandler.sendMessage(msg_);
				}
			}
			else
			{
				LogShow.v("anewTransferTask", "Constant.IsConnectedNetwork:"+Constant.IsConnectedNetwork);
			}
			
			return result;
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述： 取消下载的具体实现 <br> 
		 */
		public void cancelDownload(final long cookieID){
			// Timers are cleared on the caller's thread. The native Cancel(0) runs on a new
			// thread, and afterwards the cookie's progress object is dropped. An unknown cookie
			// does nothing. The queue and mapFileState are left for the cancel handler.
			GetInstance().mapDownloadTimer.clear();
			new Thread()
			{
				public void run() {
					NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookieID);
					if(pNativeProgressStatus!=null)
					{
						pNativeProgressStatus.Cancel(0);
						LogShow.v("AddCookID", "downlaodfile, cancel cookid="+cookieID);
						mapProgressStatus.remove(cookieID);
					}
				};
			}.start();
		}
		
		
		/**从下载队列和状态表中移除该文件*/
		public void cancelMomentDownload(FileInfo f)
		{
			// Removes the path locally without any native call: its stop cookie, its first queue
			// entry and its state entry. f.Status is reset so the caller's row shows no transfer.
			transferManager.mapDownloadStop.remove(f.jniPath);
			GetInstance().mapDownloadTimer.clear();
				for (int i = 0; i < downLoadTaskList.size(); i++) 
				{
					if (downLoadTaskList.get(i).strJniPath.equals(f.jniPath)) {
						downLoadTaskList.remove(i);
						break;
					}
				}
			f.Status = Constant.STATE_FILE_NULL;
			mapFileState.remove(f.jniPath);
		}
		
		/**
		 * The worker prefers the cookie saved in mapDownloadStop and otherwise uses slot 0 of the
		 * task's cookieId, which must then be non-null. Stop's result is only logged. Queue and
		 * state changes happen in handleDownlodStopCode.
		 */
		public void stopDownload(final TaskInfo fileInfo) {
			//在下载停止情况下清除所有下载时间监听
			GetInstance().mapDownloadTimer.clear();
			new Thread()
			{
				public void run() {
					long valueCookID = 0;
					if(mapDownloadStop.get(fileInfo.strJniPath)!=null)
					{
						valueCookID = mapDownloadStop.get(fileInfo.strJniPath);
					} else {
						valueCookID = fileInfo.cookieId.get(0);
					}
					NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(valueCookID);
					if(pNativeProgressStatus!=null)
					{
						long resultCancel = pNativeProgressStatus.Stop();
						LogShow.v("nativeProgressCancel", "stop result="+Long.toHexString(resultCancel)+",cookid="+valueCookID);
					}
				};
			}.start();
		}
		
		/**
		 * With an empty queue the path starts immediately and is remembered, so the callbacks can
		 * restart it. Otherwise it is placed right after the head and waits for the current
		 * download to finish.
		 */
		public void continueDownload(String jniPath) {
			if(downLoadTaskList.size() == 0)
			{
				continueDownloadCache = jniPath;
				downLoadFile(jniPath,null);
			}
			else
			{
				continueDownloadCache = null;
				addContinueDownLoad(jniPath);
			}
		}
		
		/**
		 * The worker stops the head only when mapFileState marks it as downloading, which requires
		 * the head's path to have an entry there. IsStateHandClick is set to false first so the
		 * stop handler keeps the head waiting and then starts the cached path. If the head is not
		 * downloading, the cache simply waits for the next callback. With an empty queue, the path
		 * starts directly.
		 */
		public void priorDownload(final String strJniPath) {
			priorDownloadCache = strJniPath;
			GetInstance().mapDownloadTimer.clear();
			new Thread()
			{
				public void run() {
					LogShow.v("ahead", "1--ahead:"+strJniPath);
					if(downLoadTaskList.size() > 0)
					{
						TaskInfo taskInfo = downLoadTaskList.get(0);
						
						if(mapFileState.get(taskInfo.strJniPath).get(0) == Constant.STATE_FILE_DOWNLOADING)
						{
							Constant.IsStateHandClick = false;
							stopDownload(taskInfo);
							LogShow.v("stop","prior paht=:"+strJniPath+ ",last tasktask jnipath=" +taskInfo.strJniPath+",cookid"+taskInfo.cookieId.get(0));
						}
					}
					else
					{
						priorDownloadCache = null;
						downLoadFile(strJniPath, null);
					}
				};
			}.start();			
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：添加继续下载任务的辅助方法 <br> 
		 */
		private void addContinueDownLoad(String jniPath)
		{
			// Drops any existing entry for the path, then inserts a waiting task at index 1, right
			// behind the head. mapDownloadStop must hold a cookie for the path, because that Long
			// is unboxed into the buffer. Index 1 also needs at least one other task to remain
			// after the removal.
			for (int i = 0; i < downLoadTaskList.size(); i++) 
			{
				if(downLoadTaskList.get(i).strJniPath.equals(jniPath))
				{
					downLoadTaskList.remove(i);
					break;
				}
			}
			
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.type = TaskInfo.TYPE_DOWNLOAD;
			taskInfo.progress = 0;
			taskInfo.strJniPath = jniPath;
			taskInfo.state = Constant.STATE_FILE_DOWNLOAD_WAIT;
			
			LongBuffer cookie = LongBuffer.allocate(1);
			// put advances the buffer's position, but every reader in this class uses get(0),
			// which reads slot 0 regardless of position.
			cookie.put(mapDownloadStop.get(jniPath));
			taskInfo.cookieId = cookie;

			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOAD_WAIT);
			mapFileState.put(jniPath, state);
			
			downLoadTaskList.add(1,taskInfo);		
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：把下载任务放到队首的辅助方法 <br> 
		 */
		public void changePriorDown(String jniPath,Long cookValue)
		{
			// The current head is demoted from downloading to waiting in both the task and
			// mapFileState. The path's old entry is removed, and a new downloading task carrying
			// the cookie is put at the head. Example: [A downloading, B, C] with C becomes [C
			// downloading, A waiting, B].
			if(downLoadTaskList.size() > 0)
			{
				TaskInfo downTaskInfo = downLoadTaskList.get(0);
				LogShow.v("interface", "12="+downTaskInfo.state+" ,=1");
				if(downTaskInfo.state == Constant.STATE_FILE_DOWNLOADING)
				{
					downTaskInfo.state = Constant.STATE_FILE_DOWNLOAD_WAIT;
					LongBuffer state = LongBuffer.allocate(1);
					state.put(Constant.STATE_FILE_DOWNLOAD_WAIT);
					mapFileState.put(downTaskInfo.strJniPath, state);
				}
			}
			
			for (int i = 0; i < downLoadTaskList.size(); i++) 
			{
				if(downLoadTaskList.get(i).strJniPath.equals(jniPath))
				{
					downLoadTaskList.remove(i);
					break;
				}
			}
			
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.type = TaskInfo.TYPE_DOWNLOAD;
			taskInfo.progress = 0;
			taskInfo.strJniPath = jniPath;
			taskInfo.state = Constant.STATE_FILE_DOWNLOADING;
			
			LongBuffer cookie = LongBuffer.allocate(1);
			cookie.put(cookValue);
			taskInfo.cookieId = cookie;
			
			downLoadTaskList.add(0,taskInfo);	
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建下载任务的辅助方法 <br> 
		 */
		public void addDownloadingTask(String jniPath,long cookie)
		{
			// Puts a downloading task at the head without removing duplicates and without touching
			// mapFileState.
			LongBuffer cookId = LongBuffer.allocate(1);
			cookId.put(cookie);
			
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.type = TaskInfo.TYPE_DOWNLOAD;
			taskInfo.progress = 0;
			taskInfo.strJniPath = jniPath;
			taskInfo.state = Constant.STATE_FILE_DOWNLOADING;
			taskInfo.cookieId = cookId;
			downLoadTaskList.add(0,taskInfo);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建下载任务的辅助方法 <br> 
		 */
		public void addDownloadingRequestTask(FileInfo fInfo)
		{
			// Appends at the tail with no cookie. The task's state copies fInfo.Status, while
			// mapFileState is set to the request state, so the two can differ until the task
			// starts.
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.type = TaskInfo.TYPE_DOWNLOAD;
			taskInfo.size = fInfo.Size;
			taskInfo.name = fInfo.Name;
			taskInfo.progress = 0;
			taskInfo.strJniPath = fInfo.jniPath;
			taskInfo.state = fInfo.Status;
			taskInfo.cookieId = null;
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
			mapFileState.put(fInfo.jniPath, state);
			downLoadTaskList.add(taskInfo);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建下载任务的辅助方法 <br> 
		 */
		public void addDownloadWaitingTask(FileInfo fInfo)
		{
			// Same as addDownloadingRequestTask, but mapFileState records the waiting state.
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.type = TaskInfo.TYPE_DOWNLOAD;
			taskInfo.size = fInfo.Size;
			taskInfo.name = fInfo.Name;
			taskInfo.progress = 0;
			taskInfo.strJniPath = fInfo.jniPath;
			taskInfo.state = fInfo.Status;
			taskInfo.cookieId = null;
			
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOAD_WAIT);
			mapFileState.put(fInfo.jniPath, state);
			downLoadTaskList.add(taskInfo);
		}
		
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建上传任务的辅助方法 <br> 
		 */
		public void addUploadPictureInfos(ArrayList<UpLoadFileInfo> upLoadFileInfos,String fileParentDirPath)
		{
			// Groups pending uploads under their parent directory for display and appends one
			// waiting upload task per file. The remote path is the parent, a "/" and the name,
			// with "//" collapsed, so parent "/" and "a.jpg" give "/a.jpg". Nothing is started
			// here. Repeated calls add to the same list, duplicates included.
			ArrayList<FileInfo> uploadInfoListCache = mapFileListUpload.get(fileParentDirPath);
			if(uploadInfoListCache == null)
			{
				uploadInfoListCache = new ArrayList<FileInfo>();
			}
			for (int i = 0; i < upLoadFileInfos.size(); i++) 
			{
				UpLoadFileInfo upLoadFileInfo = upLoadFileInfos.get(i);
				FileInfo fileInfo = new FileInfo();
				fileInfo.Name = upLoadFileInfo.Name;
				fileInfo.Time = upLoadFileInfo.Time;
				fileInfo.Size = upLoadFileInfo.Size;
				fileInfo.vPath = upLoadFileInfo.strPath;
				fileInfo.jniPath = (fileParentDirPath+"/"+upLoadFileInfo.Name).replace("//", "/");
				fileInfo.Status = Constant.STATE_FILE_UPLOAD_WAIT;
				uploadInfoListCache.add(fileInfo);
				addUploadWaitingTask(fileInfo);
			}
			
			mapFileListUpload.put(fileParentDirPath, uploadInfoListCache);	
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述： 添加上传完成后，页面刷新的fileInfo对象<br> 
		 */
		public FileInfo addUploadFileInfo(UpLoadFileInfo upLoadFileInfo,String fileParentDirPath)
		{
			// Single-file form of addUploadPictureInfos. It returns the new FileInfo so the caller
			// can show it immediately.
			ArrayList<FileInfo> uploadInfoListCache = mapFileListUpload.get(fileParentDirPath);
			if(uploadInfoListCache == null)
			{
				uploadInfoListCache = new ArrayList<FileInfo>();
			}
			FileInfo fileInfo = new FileInfo();
			fileInfo.Name = upLoadFileInfo.Name;
			fileInfo.Time = upLoadFileInfo.Time;
			fileInfo.Size = upLoadFileInfo.Size;
			fileInfo.vPath = upLoadFileInfo.strPath;
			fileInfo.jniPath = (fileParentDirPath+"/"+upLoadFileInfo.Name).replace("//", "/");
			fileInfo.Status = Constant.STATE_FILE_UPLOAD_WAIT;
			uploadInfoListCache.add(fileInfo);
			addUploadWaitingTask(fileInfo);	
			mapFileListUpload.put(fileParentDirPath, uploadInfoListCache);	
			
			return fileInfo;
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建上传任务的辅助方法 <br> 
		 */
		public void addUploadWaitingTask(FileInfo fileInfo)
		{
			// Appends at the tail without checking for an existing task with the same path, and
			// marks the path as waiting.
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.name = fileInfo.Name;
			taskInfo.type = TaskInfo.TYPE_UPLOAD;
			taskInfo.progress = 0;
			taskInfo.strLocalPath = fileInfo.vPath;
			taskInfo.strJniPath = fileInfo.jniPath;
			taskInfo.state = Constant.STATE_FILE_UPLOAD_WAIT;//等待上传
			taskInfo.size = fileInfo.Size;
			LogShow.v("size", taskInfo.strJniPath+" size = "+taskInfo.size);
			uploadTaskList.add(taskInfo);
			changeUploadWaitStatus(taskInfo.strJniPath);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：创建优先上传任务的辅助方法 <br> 
		 */
		private void addUploadTaskToHead(FileInfo fileInfo)
		{
			// Unlike addUploadWaitingTask, this removes the path's first existing entry and
			// inserts the new waiting task at index 0. It leaves mapFileState untouched.
			TaskInfo taskInfo = new TaskInfo();
			taskInfo.name = fileInfo.Name;
			taskInfo.type = TaskInfo.TYPE_UPLOAD;
			taskInfo.progress = 0;
			taskInfo.strLocalPath = fileInfo.vPath;
			taskInfo.strJniPath = fileInfo.jniPath;
			taskInfo.state = Constant.STATE_FILE_UPLOAD_WAIT;//等待上传
			taskInfo.size = fileInfo.Size;
			
			for (int i = 0; i < uploadTaskList.size(); i++) 
			{
				if(uploadTaskList.get(i).strJniPath.equals(taskInfo.strJniPath))
				{
					uploadTaskList.remove(i);
					break;
				}
			}
			
			uploadTaskList.add(0,taskInfo);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：从任务队列中获取任务进行上传的方法 <br> 
		 */
		public void requestUpload()
		{
			//判断，如果有就开始逐个上传
			if(uploadTaskList.size() == 0)
			{
				
			}
			else
			{
				// Only the head is considered. If its state is anything but waiting, such as the
				// request or uploading state, the call does nothing, so repeated calls do not
				// start the same head twice. The state switches to request here, before the
				// message is handled, so a second call in between also does nothing.
				TaskInfo taskInfo = uploadTaskList.get(0);
				LogShow.v("uploadProcess", taskInfo.strJniPath+"从任务队列中取出");
				//只有等待状态的任务才进行上传
				if(taskInfo.state == Constant.STATE_FILE_UPLOAD_WAIT)
				{		
					LogShow.v("uploadProcess", taskInfo.strJniPath+"为上传等待状态");
					//改变任务状态为上传请求中
					changeUploadingRequestStatus(taskInfo);
					Message msg = Message.obtain();
					msg.what = MSG_UPLOAD_WHAT_REFRESH_AND_UPLOAD;
					msg.obj = taskInfo;
					uploadHandler.sendMessage(msg);
				}
			}
		}
		
		
		//重连后重新上传队首任务
		public void requestUploadReconnected()
		{
			//判断，如果有就开始逐个上传
			if(uploadTaskList.size() == 0)
			{
				
			}
			else
			{
				// Unlike requestUpload, this skips the state check and drops the saved pause
				// cookie, so uploadFile makes a new UploadFile call instead of resuming.
				TaskInfo taskInfo = uploadTaskList.get(0);
				mapUploadStop.remove(taskInfo.strJniPath);
				changeUploadingRequestStatus(taskInfo);//改变任务状态为上传请求中
				
				Message msg = Message.obtain();
				msg.what = MSG_UPLOAD_WHAT_REFRESH_AND_UPLOAD;
				msg.obj = taskInfo;
				uploadHandler.sendMessage(msg);
			
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传的具体实现 <br> 
		 */
		private void uploadFile(final TaskInfo taskInfo)
		{
			//开启子线程进行上传
			new Thread(new Runnable() 
			{
				// Without a pause cookie, UploadFile is called with a fresh buffer, and a cookie
				// greater than 1 gets a progress object. With a pause cookie, the stored progress
				// object is resumed with Resume(256). Only a CODE_READING result stores the cookie
				// on the task, and handleUploadReadyCode reads it from there. The outcome is
				// posted to uploadHandler.
				@Override
				public void run() 
				{
					//获得底层返回的上传id
					Long cookie = 0L;
					cookie = mapUploadStop.get(taskInfo.strJniPath);
					// Stays -1 when resuming finds no progress object, which sends the task down
					// the FAILED path.
					long rc = -1;
					if(cookie == null)
					{
						LongBuffer cookieID = LongBuffer.allocate(1);
						rc = netstorage.UploadFile(taskInfo.strLocalPath, taskInfo.strJniPath, cookieID);
						LogShow.v("uploadProcess", taskInfo.strJniPath+"调上传接口");
						cookie = cookieID.get(0);
						if(cookie > 1)
						{
							NativeProgressStatus pNativeProgressStatus = new NativeProgressStatus();
							netstorage.QueryProgressStatus(cookie, pNativeProgressStatus);
							mapProgressStatus.put(cookie, pNativeProgressStatus);
							LogShow.v("AddCookID", "uploadfile, cookie="+cookie+", jnipath="+taskInfo.strJniPath);
					}
					}
					else
					{
						NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookie);
						if(pNativeProgressStatus != null)
						{
							rc = pNativeProgressStatus.Resume(256);
						}
					}
					
					Message msg = Message.obtain();//不会造成过多对象
					//根据返回状态码来判断是否执行回调函数，发送消息到主线程
					LogShow.v(TAG, taskInfo.strJniPath+" rc = "+ Long.toHexString(rc)+" "+JniResult.getResString(rc));
					if(rc == HandleCode.CODE_READING)
					{
						msg.what = MSG_UPLOAD_WHAT_REFRESH;
						LongBuffer cookieId = LongBuffer.allocate(1);
						cookieId.put(cookie);
						taskInfo.cookieId = cookieId;
					}
					else
					{
						msg.what = MSG_UPLOAD_WHAT_FAILED;
					}
					msg.obj = taskInfo;
					uploadHandler.sendMessage(msg);					
				}
			}).start();
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传开始后根据是否有优先任务进行处理 <br> 
		 */
		private void handleUploadReadyCode(TaskInfo taskInfo)
		{
			//优先任务执行流程
			LogShow.v(TAG, "判断是否有优先任务");
			// Without a pending priority, the path is marked as uploading and TaskService gets
			// message id 18 with the cookie, which requires the cookieId set by uploadFile. With a
			// priority pending, the task is kept waiting and paused at once. Its stop result then
			// goes through handleUploadStopCode, which clears the priority.
			if(priorUploadCache == null)
			{
				LogShow.v(TAG, "无优先任务，正常上传");
				Toast.makeText(Constant._context, taskInfo.strJniPath.substring(taskInfo.strJniPath.lastIndexOf("/")+1)+"正在上传", Toast.LENGTH_SHORT).show();
				LogShow.v("CopyFileUpload", "正常上传");
				
				changeUploadStartStatus(taskInfo.strJniPath);
				taskInfo.state = Constant.STATE_FILE_UPLOADING;
				int iMsgID =  18;
				Message message = Message.obtain();
				Bundle b = new Bundle();
				b.putInt("CallBack_MsgID", iMsgID);
				b.putString("CallBack_FilePath", taskInfo.strJniPath);		
				b.putLong("CallBack_CookId", taskInfo.cookieId.get(0));
				message.setData(b);
				TaskService.callBackHandler.sendMessage(message);		
			}
			//有优先任务
			else
			{
				taskInfo.state = Constant.STATE_FILE_UPLOAD_WAIT;
				Constant.IsUploadUserClick = false;
				LogShow.v(TAG, "有优先任务，调暂停接口");
				uploadPause(taskInfo);
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传请求的时候改变状态 <br> 
		 */
		public void changeUploadingRequestStatus(TaskInfo taskInfo)
		{
			// Sets the request state on both the task object and mapFileState, because
			// requestUpload checks the former and the UI reads the latter.
			taskInfo.state = Constant.STATE_FILE_UPLOADING_REQUEST;
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_UPLOADING_REQUEST);
			mapFileState.put(taskInfo.strJniPath, state);
		}
		
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传暂停请求 <br> 
		 */
		public void changeUploadStopRequestStatus(String strPath)
		{
			// Each of these setters stores a new one-element buffer instead of writing into the
			// old one, so a buffer a caller already holds keeps its old value.
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_UPLOAD_STOP_REQUEST);
			mapFileState.put(strPath, state);
		}
		
			
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传取消请求 <br> 
		 */
		public void changeUploadCancelRequestStatus(String strPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_UPLOAD_CANCEL_REQUEST);
			mapFileState.put(strPath, state);
		}
		
		public void changeUploadStartStatus(String strPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_UPLOADING);
			mapFileState.put(strPath, state);
		}
		
		public void changeUploadWaitStatus(String strPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_UPLOAD_WAIT);
			mapFileState.put(strPath, state);
		}
		
		public void changeUploadFinishStatus(String strPath)
		{
			// Clears only the state and the pause cookie. uploadTaskList and mapFileListUpload are
			// left to the caller.
			mapFileState.remove(strPath);
			mapUploadStop.remove(strPath);
		}
		
		public String removeTaskInList()
		{
			// Removes the head and returns its local path, or null when the queue is empty.
			String strLocalPath = null;
			if(uploadTaskList.size() > 0)
			{
				TaskInfo taskInfo = uploadTaskList.remove(0);
				strLocalPath = taskInfo.strLocalPath;
				if(taskInfo.size == 0)
					LogShow.v("size", taskInfo.name+" size = "+taskInfo.size);
			}
			return strLocalPath;
		}
		
		public void removeFileInfo(String fileParentDirPath, String strPath)
		{
			// Removes only the first FileInfo whose remote path matches. A missing directory list
			// does nothing.
			ArrayList<FileInfo> upFileInfoListCache = mapFileListUpload.get(fileParentDirPath);
			if(upFileInfoListCache != null)
			{
				for (int i = 0; i < upFileInfoListCache.size(); i++) 
				{
					LogShow.v(TAG, upFileInfoListCache.get(i).jniPath+"-----"+strPath);
					if(upFileInfoListCache.get(i).jniPath.equals(strPath))
					{
						FileInfo fileInfo = upFileInfoListCache.remove(i);
						LogShow.v(TAG, fileInfo.jniPath);
						if(fileInfo.Size == 0)
							LogShow.v("size", fileInfo.Name+" size = "+fileInfo.Size);
						break;
					}
				}
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传中取消任务的具体实现<br> 
		 */
		public void cancelUpload(final long cookie)
		{
			// Upload cancels use Cancel(1) on a worker thread and drop the progress object. The
			// queue and state are left to changeUploadCancelStatus.
			mapUploadTimer.clear();
			
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookie);
					if(pNativeProgressStatus != null)
					{
						long resultCancel = pNativeProgressStatus.Cancel(1);
						mapProgressStatus.remove(cookie);
						LogShow.v("nativeProgressCancel", "result"+Long.toHexString(resultCancel));
					}
				}
			}).start();
		}
		
		/**
		 * Local removal without a native call: the cached FileInfo, the state entry and the first
		 * queue entry. A saved pause cookie stays in mapUploadStop.
		 */
		public void cancelMomentUpload(String fileParentDirPath,String strPath)
		{
			//上传移除服务
			removeFileInfo(fileParentDirPath,strPath);
			mapFileState.remove(strPath);
			for (int i = 0; i < uploadTaskList.size(); i++) 
			{
				if(uploadTaskList.get(i).strJniPath.equals(strPath))
				{
					uploadTaskList.remove(i);
					break;
				}
			}
		}
		
		/**
		 * The file is appended at the tail. It starts only when it is the sole task. Otherwise it
		 * waits until the queue advances to it.
		 */
		public void continueUpload(FileInfo f,LongBuffer cook_id)
		{
			addUploadWaitingTask(f);
			if(uploadTaskList.size() == 1)
			{
				requestUpload();
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述： 上传暂停的具体实现<br> 
		 */
		public void uploadPause(final TaskInfo taskInfo){
			//调用暂停方法，结束子线程
			LogShow.v(TAG, taskInfo.strJniPath+" 上传暂停接口");
			
			// Only asks the native side to stop. The state and queue change later, when the stop
			// result reaches handleUploadStopCode. A task with no cookie or no progress object is
			// left running.
			mapUploadTimer.clear();
			
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(taskInfo.cookieId != null)
					{
						NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(taskInfo.cookieId.get(0));
						if(pNativeProgressStatus != null)
						{
							pNativeProgressStatus.Stop();
						}
					}
				}
			}).start();
		}
		
		/**
		 * Requires a non-empty upload queue. An uploading head is paused and set to waiting, then
		 * the file is moved to index 0. Example: [A uploading, B, C] with C gives [C, A waiting,
		 * B], with A's pause still pending on the native side.
		 */
		public void priorUpload(FileInfo fileInfo)
		{
			mapUploadTimer.clear();
			LogShow.v(TAG, "fileInfo.jniPath = "+fileInfo.jniPath);
			priorUploadCache = fileInfo.jniPath;
			LogShow.v(TAG, "priorUploadCache = "+priorUploadCache);
			TaskInfo taskInfo = uploadTaskList.get(0);
			int state = taskInfo.state;
			if(taskInfo.state == Constant.STATE_FILE_UPLOADING)
			{
				Constant.IsUploadUserClick = false;
				uploadPause(taskInfo);
				taskInfo.state = Constant.STATE_FILE_UPLOAD_WAIT;
			}
			
			addUploadTaskToHead(fileInfo);
		}
		
		/**
		 * With more than one task queued, the file takes the priority route. Otherwise
		 * requestUpload starts the head if it is waiting. The FileInfo is not used on that second
		 * branch.
		 */
		public void uploadPhoto(FileInfo fileInfo)
		{
			LogShow.v("uploadPhoto", "uploadTaskList.size() = "+uploadTaskList.size());
			if(uploadTaskList.size() > 1)
			{
				priorUpload(fileInfo);
			}
			else
			{	
				requestUpload();
			}
		}
		
		/**
		 * Reads slot 0 and narrows it to int, giving the Constant state code.
		 */
		public int GetFileTransStatus(LongBuffer state)
		{
			return (int)state.get(0);
		}
		
		//设置图标状态
		public void checkFileIconState(List<FileInfo> _files)
		{
			// A mapFileState entry wins. Otherwise the state is reset, and a file (not a
			// directory) counts as finished when a local copy exists at DOWNLOAD_PATH plus its
			// remote path, or when StatusFinish is non-zero.
			for (int i = 0; i < _files.size(); i++) 
			{
				LongBuffer state = null;
				state = mapFileState.get(_files.get(i).jniPath);
				if(state != null)
				{
					_files.get(i).Status = GetFileTransStatus(state);
				}
				else
				{
					_files.get(i).Status = Constant.STATE_FILE_NULL;
					FileInfo fileInfo = _files.get(i);
					if(!fileInfo.IsDirectory)
					{
						File file = new File(Constant.DOWNLOAD_PATH + fileInfo.jniPath);
						if(file.exists()||fileInfo.StatusFinish!=0)
							fileInfo.Status = Constant.STATE_FILE_FINISH;
					}
				}
			}
		}
		
		public void setFileIconStateNull(List<FileInfo> fileInfoListCache)
		{
			for (int i = 0; i < fileInfoListCache.size(); i++) 
			{
				fileInfoListCache.get(i).Status = Constant.STATE_FILE_NULL;
			}
		}
		
		//检测上传文件信息的list的存在，如果添加上传到list有正在上传的文件将其在此过滤掉
		public void checkUploadInfoMsg(List<FileInfo> addUploadFileInfoListCache,String fileParentDirPath)
		{
			// Merges the cached pending uploads of one directory into the caller's list. An empty
			// list receives all of them, paused ones included. A non-empty list gets only those
			// without a pause cookie, and then a second occurrence of the upload head is removed.
			// Example: [X, H] with cache [H, Y] and head H becomes [X, H, H, Y], count reaches 2
			// at index 2, and the result is [X, H, Y].
			ArrayList<FileInfo> uploadFileInfo = mapFileListUpload.get(fileParentDirPath);
			if(uploadFileInfo != null)
			{
				if(addUploadFileInfoListCache.size() == 0)
				{
					addUploadFileInfoListCache.addAll(uploadFileInfo);
				}
				else if(uploadFileInfo.size() != 0)
				{
					for (int i = 0; i < uploadFileInfo.size(); i++) 
					{
						FileInfo fileInfo = uploadFileInfo.get(i);
						LogShow.v("size", fileInfo.jniPath+" size = "+fileInfo.Size); 
						if(mapUploadStop.get(fileInfo.jniPath) == null)
						{
							addUploadFileInfoListCache.add(fileInfo);
						}
					}
					
					int count = 0;
					int j = 0;
					for (j = 0; j < addUploadFileInfoListCache.size(); j++) 
					{
						if(uploadTaskList.size() > 0 )
						{
							if(uploadTaskList.get(0).strJniPath.equals(addUploadFileInfoListCache.get(j).jniPath))
							{
								count++;
							}
							
							if(count == 2)
							{
								break;
							}
						}
					}
					
					if(count == 2)
					{
						addUploadFileInfoListCache.remove(j);
					}
				}
			}
		}
		
		
		//判断正在下载或者等待下载的详细情况
		public boolean isDownLoading(List<FileInfo> fileInfoListCache)
		{		
			// Busy when the download head is downloading or requesting, or when a direct click is
			// pending. Otherwise the given list decides, and an empty list gives false.
			if(downLoadTaskList.size() > 0)
			{
				TaskInfo taskInfo = downLoadTaskList.get(0);
				if(taskInfo.state == Constant.STATE_FILE_DOWNLOADING || taskInfo.state == Constant.STATE_FILE_DOWNLOADING_REQUEST)
					return true;
			} 
			
			if(clickDirectDownloadCache == null)
			{
				for (int i = 0; i < fileInfoListCache.size(); i++) 
				{
					if(fileInfoListCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING || fileInfoListCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING_REQUEST)
					{
						return true;
					}
				}
				
				return false;
			}
			else
			{
				return true;
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述： 获取上传进度<br> 
		 */
		public int getTransferUpLoadProgress(TaskInfo taskInfo)
		{
			// A task without a cookie uses cookie 0, which normally has no progress object and so
			// returns 0. A native progress of 29 is replaced by Constant.PROGRESS_UPLOAD. A speed
			// of 0 records the task in mapUploadTimer.
			LongBuffer nSpeedInMS;
			int uploadProgress;
			long cookieID = 0;
			
			if(taskInfo.cookieId != null)
			{
				cookieID = taskInfo.cookieId.get(0);
			}

			NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookieID);
			if(pNativeProgressStatus == null)
			{
				uploadProgress = 0;
			}
			else
			{
				uploadProgress = pNativeProgressStatus.GetProgress(1280+2560);
				if(uploadProgress == 29){
					LogShow.v("progresssize", "test = "+uploadProgress);
					uploadProgress = Constant.PROGRESS_UPLOAD;
				}
				nSpeedInMS = LongBuffer.allocate(1);
				pNativeProgressStatus.GetCurrentSpeed(1280+2560, nSpeedInMS);
				LogShow.v("ManagerTransferTime", "nSpeedInMS = "+nSpeedInMS.get(0));

				if(nSpeedInMS.get(0) == 0)
					mapUploadTimer.put(taskInfo.strJniPath, taskInfo);
			}
			
			return uploadProgress;
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述： 获取下载进度<br> 
		 */
		public int getTransferDownLoadProgress(TaskInfo taskInfo)
		{
			// Prefers the stop cookie, so a stopped or resumed download is read through the cookie
			// it was started with. Without one, the task's cookieId must be non-null, and the log
			// line below reads it in every case. A progress of 29 is replaced by
			// Constant.PROGRESS_DOWN.
			LongBuffer nSpeedInMS;
			int downProgress;
			long cookieID = 0;
			if(mapDownloadStop.get(taskInfo.strJniPath)!=null)
            {
            	cookieID = mapDownloadStop.get(taskInfo.strJniPath);
            	LogShow.v("downstotp1", "success:"+cookieID);
            }
            else
            {
            	LogShow.v("downstotp1", "errro");
            	cookieID = taskInfo.cookieId.get(0);
            }
            
            LogShow.v("nativeProgress", "cookieID = "+cookieID+","+taskInfo.name+":resultCookieId = "+taskInfo.cookieId.get(0)+"==cookie = "+mapDownloadStop.get(taskInfo.strJniPath));
			
			NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookieID);
			if(pNativeProgressStatus == null)
			{
				downProgress = 0;
			}
			else
			{
				downProgress = pNativeProgressStatus.GetProgress(1280+2560);
				if(downProgress == 29){
					LogShow.v("progresssize", "test = "+downProgress);
					downProgress = Constant.PROGRESS_DOWN;
				}
				nSpeedInMS = LongBuffer.allocate(1);
				pNativeProgressStatus.GetCurrentSpeed(1280+2560, nSpeedInMS);
				LogShow.v("ManagerTransferTime", "nSpeedInMS = "+nSpeedInMS.get(0));
				
				if(nSpeedInMS.get(0) == 0)
					mapDownloadTimer.put(taskInfo.strJniPath, taskInfo);
			}
			
			return downProgress;
		}
		
        /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：下载成功改变状态的辅助方法 <br> 
		 */
		public void changeDownLoadSuccessStaus(String strPath)
		{
			// Marks the path as finished and marks the next candidate as requesting: the priority
			// path if one is set, otherwise index 1, because the finished task is still expected
			// at index 0. Example: [A, B] finishing A marks B.
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_FINISH);
			mapFileState.put(strPath, state);
			
			String saveKey = null;
			if(priorDownloadCache != null)
			{
				saveKey = priorDownloadCache;
			}
			else if(downLoadTaskList.size() > 1)
			{
				saveKey = downLoadTaskList.get(1).strJniPath;
			}
			
			if(saveKey != null)
			{
				state = LongBuffer.allocate(1);
				state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
				mapFileState.put(saveKey, state);
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：下载取消改变状态的辅助方法 <br> 
		 */
		public void changeDownLoadCancleStaus(String strPath)
		{
			// Only when the cancelled path is the head is a successor marked as requesting. That
			// successor is the priority path, or index 1 if IsStateHandClick is set.
			LogShow.v("downlaodIS11", "strPath = "+strPath);
			mapFileState.remove(strPath);
			LogShow.v("downlaodIS11", " downLoadTaskListSize ="+downLoadTaskList.size());
			if(downLoadTaskList.size() > 0 && (strPath.equals(downLoadTaskList.get(0).strJniPath)))
			{
				String saveKey = null;
				if(priorDownloadCache != null)
				{
					saveKey = priorDownloadCache;
				}
				else if(Constant.IsStateHandClick && downLoadTaskList.size() > 1)
				{
					saveKey = downLoadTaskList.get(1).strJniPath;
				}
				if(saveKey != null)
				{
					LongBuffer state = LongBuffer.allocate(1);
					state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
					mapFileState.put(saveKey, state);
				}
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：下载失败改变状态的辅助方法 <br> 
		 */
		public void changeDownLoadFailStaus(String strPath)
		{
			// Drops the head without checking that it matches strPath, then marks the priority
			// path or the new head as requesting.
			LogShow.v("removePath", strPath);
			mapFileState.remove(strPath);
			if(downLoadTaskList.size() > 0)
				downLoadTaskList.remove(0);
			String saveKey = null;
			if(priorDownloadCache != null)
			{
				saveKey = priorDownloadCache;
			}
			else if(downLoadTaskList.size() > 0)
			{
				saveKey = downLoadTaskList.get(0).strJniPath;
			}
			if(saveKey != null)
			{
				LongBuffer state = LongBuffer.allocate(1);
				state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
				mapFileState.put(saveKey, state);
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：下载停止改变状态的辅助方法 <br> 
		 */
		public void changeDownLoadStopStaus(String strPath)
		{
			// A stop by hand marks the path as stopped and removes the head. Any other stop keeps
			// the head and marks it as waiting. The successor is the priority path, else the new
			// head after a stop by hand, else index 1. Example: an automatic stop with [A, B] and
			// no priority marks B.
			LongBuffer state = LongBuffer.allocate(1);
			LogShow.v("handledownlaod", "changeDownLoadStopStaus--priorDownloadCache= "+priorDownloadCache);
			if(Constant.IsStateHandClick)
			{
				state.put(Constant.STATE_FILE_DOWNLOAD_STOP);
				mapFileState.put(strPath, state);
				if(downLoadTaskList.size() > 0)
					downLoadTaskList.remove(0);		
			}
			else
			{
				state.put(Constant.STATE_FILE_DOWNLOAD_WAIT);
				mapFileState.put(strPath, state);
			}
	
			
			String saveKey = null;
			if(priorDownloadCache != null)
			{
				saveKey = priorDownloadCache;
			}
			else if(Constant.IsStateHandClick)
			{
				if(downLoadTaskList.size() > 0)
					saveKey = downLoadTaskList.get(0).strJniPath;
			}
			else if(downLoadTaskList.size() > 1)
			{
				saveKey = downLoadTaskList.get(1).strJniPath;
			}
			
			if(saveKey != null)
			{
				state = LongBuffer.allocate(1);
				state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
				mapFileState.put(saveKey, state);
			}
		}
		
		public void changeDownLoadWaitRequest(String jniPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
			mapFileState.put(jniPath, state);
		}
		
		public void changeDownLoadCancelRequest(String jniPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOAD_CANCEL_REQUEST);
			mapFileState.put(jniPath, state);
		}
		
		public void changeDownLoadStopRequest(String jniPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOAD_STOP_REQUEST);
			mapFileState.put(jniPath, state);
		}
		
		/**
		 * The same buffer object is stored for both the new path and the current head, so both
		 * read the request state.
		 */
		public void changeDownLoadpriorRequest(String jniPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			state.put(Constant.STATE_FILE_DOWNLOADING_REQUEST);
			mapFileState.put(jniPath, state);
			
			if(downLoadTaskList.size() > 0)
			{
				TaskInfo taskInfo = downLoadTaskList.get(0);
				mapFileState.put(taskInfo.strJniPath, state);
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：下载开始改变状态的辅助方法 19的方法<br> 
		 */
		public void changeDownLoadStartStaus(String strPath)
		{
			// Skipped while a priority path is pending, because handleDownloadReadyCode is about
			// to stop this download again.
			LogShow.v("DownloadPriorStop", "changeDownLoadStartStaus= "+strPath);
			if(priorDownloadCache == null)
			{
				 LogShow.v("anewTransferTask", "changeDownLoadStartStaus is success");
				 LongBuffer state = LongBuffer.allocate(1);
				 state.put(Constant.STATE_FILE_DOWNLOADING);
				 mapFileState.put(strPath, state);
			} 
		}
		
		/**移除队首正在下载的任务，再开始下载队列中的下一个任务**/
		public void beginNextDownLoadTask(){
			// Removes the head only if it is marked as downloading, then starts the new head with
			// a fresh cookie buffer. downLoadFile itself rearranges the queue and state for that
			// start. The extra update here runs only when the start returns CODE_READING.
			if(downLoadTaskList.size() > 0)
			{
				TaskInfo taskInfo_ = downLoadTaskList.get(0);
				if(taskInfo_.state == Constant.STATE_FILE_DOWNLOADING)
					{
						LogShow.v("processing", "beginNextDownLoadTask---> remove");
						downLoadTaskList.remove(0);
					}
				else
					LogShow.v("ahead", "remove error！");
				
				LogShow.v("processing", "beginNextDownLoadTask4 ");
				if(downLoadTaskList.size() > 0)
				{
					TaskInfo taskInfo = downLoadTaskList.get(0);
					LongBuffer cookID = LongBuffer.allocate(1);
					Long result = downLoadFile(taskInfo.strJniPath,cookID);
					LogShow.v("processing", "beginNextDownLoadTask5 --"+taskInfo.strJniPath);
					LogShow.v("downLoad", "downLoad = "+Long.toHexString(result));
					
					if(result == HandleCode.CODE_READING)
					{
						LongBuffer state = LongBuffer.allocate(1);
						state.put(Constant.STATE_FILE_DOWNLOADING);
						taskInfo.state = Constant.STATE_FILE_DOWNLOADING;
						taskInfo.cookieId = cookID;
						mapFileState.put(taskInfo.strJniPath, state);
					}
				}
			}
		}
		
		/**
		 * Used only after a failed start. It removes the first entry and state for the failed
		 * path, then starts the new head. A failure of that start comes back through downLoadFile
		 * and calls this method again.
		 */
		private void beginNextDownloadNot19(String jinPath){
			LogShow.v("downlaodIS11", " beginNextDownloadNot19 ="+downLoadTaskList.size());
			for (int i = 0; i < downLoadTaskList.size(); i++) 
			{
				if(downLoadTaskList.get(i).strJniPath.equals(jinPath))
				{
					downLoadTaskList.remove(i);
					LogShow.v("downlaodIS11", "jinPath ="+jinPath);
					mapFileState.remove(jinPath);
					break;
				}
			}
			//这个方法只在not19中走
			if(downLoadTaskList.size() > 0)
			{
				TaskInfo taskInfo = downLoadTaskList.get(0);
				LongBuffer cookID = LongBuffer.allocate(1);
				Long result = downLoadFile(taskInfo.strJniPath,cookID);
				LogShow.v("downlaodIS11", "downLoad122 = "+Long.toHexString(result));
				
				if(result == HandleCode.CODE_READING)
				{
					LongBuffer state = LongBuffer.allocate(1);
					state.put(Constant.STATE_FILE_DOWNLOADING);
					taskInfo.state = Constant.STATE_FILE_DOWNLOADING;
					taskInfo.cookieId = cookID;
					mapFileState.put(taskInfo.strJniPath, state);
				}
			}
		}
		
        /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：底层返回回调情况的处理，包括使用继续下载和切换下载 <br> 
		 */
		public void handleDownLoadSuceedCode(final String strPath)
		{
			// The choice runs on a worker thread. A continue path is restarted first. Otherwise a
			// priority path replaces the head and is started. Otherwise the queue advances. The
			// stop cookie is removed on the caller's thread, possibly before the worker runs.
			new Thread()
			{
				public void run() {
					if(continueDownloadCache != null)
					{
						LogShow.v("ahead", "继续下载按钮1a处理回调");
						downLoadFile(continueDownloadCache, null);
					}
					else if(priorDownloadCache != null)
					{
						downLoadTaskList.remove(0);
						
						String saveCache = priorDownloadCache;
						priorDownloadCache = null;
						downLoadFile(saveCache, null);
					} 
					else 
					{
						LogShow.v("pictureS",  strPath + "==beginNextDownLoadTask" );
						beginNextDownLoadTask();
					}
				};
			}.start();
			
			mapDownloadStop.remove(strPath);
		}
		
        /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：底层返回回调情况的处理，包括使用继续下载和切换下载 <br> 
		 */
		public void handleDownloadReadyCode(final String strPath,long cookID)
		{
			// Puts the started path at the head with its cookie. If a priority path is pending,
			// the worker stops that same head with IsStateHandClick false, so the stop handler
			// keeps it waiting and starts the priority path. The head read in the log always
			// exists because changePriorDown has just inserted it.
			LogShow.v("ahead", "strpath == "+strPath);
			changePriorDown(strPath,cookID);
			if(priorDownloadCache != null)
			{
				new Thread()
				{
					public void run() {
						if(transferManager.downLoadTaskList.size() > 0)
						{
							LogShow.v("handledownlaod","stop me = start");
							TaskInfo taskInfo = transferManager.downLoadTaskList.get(0);
							LogShow.v("first",taskInfo.strJniPath);
							Constant.IsStateHandClick = false;
							stopDownload(taskInfo);						 							
						}
					};
				}.start();
				 
				 LogShow.v("first",transferManager.downLoadTaskList.get(0).strJniPath);
			}
			clickDirectDownloadCache = null;
			continueDownloadCache = null;
		}
		
		 /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：底层返回回调情况的处理，包括使用继续下载和切换下载 <br> 
		 */
		public void handleDownloadCancelCode(final String strPath)
		{
			// The state update runs first, while the cancelled path may still be the head. By
			// default the queue advances only if the cancelled path is still at index 0, so
			// cancelling a waiting task does not disturb the running one.
			changeDownLoadCancleStaus(strPath);
			mapDownloadStop.remove(strPath);
			
			LogShow.v("downLoad", "1b处理回调");
			new Thread()
			{
				public void run() {
					if(continueDownloadCache != null)
					{
						LogShow.v("ahead01", "继续下载按钮1a处理回调");
						downLoadFile(continueDownloadCache, null);
					}
					else if(priorDownloadCache != null)
					{
						downLoadTaskList.remove(0);
						
						String saveCache = priorDownloadCache;
						priorDownloadCache = null;
						downLoadFile(saveCache, null);
					} 
					else 
					{
						LogShow.v("processing", "beginNextDownLoadTask1 ");
						if(downLoadTaskList.size() > 0)
						{
							LogShow.v("processing", "beginNextDownLoadTask2 ");
							if(strPath.equals(downLoadTaskList.get(0).strJniPath))
							{
								LogShow.v("processing", "beginNextDownLoadTask3 ");
								beginNextDownLoadTask();
							}
						}
					}
				};
			}.start();
		}
		
        /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：底层返回回调情况的处理，包括使用继续下载和切换下载 <br> 
		 */
		public void handleDownlodStopCode(final String strPath, final long cookID)
		{
			// Updates the state, then chooses the next download on a worker thread. Finally it
			// saves the cookie, so a later downLoadFile for this path resumes through Resume
			// instead of starting over.
			changeDownLoadStopStaus(strPath);
			new Thread()
			{
				public void run() {
					if(continueDownloadCache != null)
					{
						LogShow.v("ahead", "继续下载按钮1a处理回调");
						downLoadFile(continueDownloadCache, null);
					}
					else if(priorDownloadCache != null)
					{
						String saveCaceh = priorDownloadCache; 
						priorDownloadCache = null;
						LogShow.v("removePath", "handleDownlodStopCode : "+priorDownloadCache);
						downLoadFile(saveCaceh, null);
					} 
					else
					{
						beginNextDownLoadTask();
						LogShow.v("ahead", "1a处理回调");
					}
				};
			}.start();
			
			LogShow.v("mapDownloadStop", "strPath= "+strPath);
			mapDownloadStop.put(strPath, cookID);
			LogShow.v("downstotp1", cookID+" === cookId");
		}
		
        /**
		 * 类名称：TransferManager.java<br>
		 * 类描述：底层返回回调情况的处理，包括使用继续下载和切换下载 <br> 
		 */
		public void handleDownloadErroCode(final String strPath)
		{
			// Drops the failed head and marks a successor first, then starts the next download on
			// a worker thread and forgets any stop cookie for the path.
			LogShow.v("downLoad", "错误码返回的jniPath=="+strPath);
			changeDownLoadFailStaus(strPath);
			new Thread()
			{
				public void run() {
					if(continueDownloadCache != null)
					{
						LogShow.v("ahead", "继续下载按钮1a处理回调");
						downLoadFile(continueDownloadCache, null);
					}
					else if(priorDownloadCache != null)
					{
						String saveCache = priorDownloadCache;
						priorDownloadCache = null;
						downLoadFile(saveCache, null);
					} 
					else
					{
						beginNextDownLoadTask();
						LogShow.v("ahead", "1a处理回调");
					}
				};
			}.start();
			
			mapDownloadStop.remove(strPath);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传停止改变状态的辅助方法 <br> 
		 */
		public void handleUploadStopCode(String strPath,long cookie)
		{
			// The state must be chosen before the priority is cleared: waiting if a priority is
			// pending, stopped otherwise. Without a priority, the paused head is removed from the
			// queue. With one, the head, by then the priority task, stays and only the cache is
			// cleared.
			LogShow.v(TAG, "暂停码回来，改变文件状态");
			changeUploadStopStaus(strPath);
			mapUploadStop.put(strPath, cookie);

			if(priorUploadCache == null)
			{
				removeTaskInList();
			}
			else
			{
				priorUploadCache = null;
			}
			
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传停止改变状态的辅助方法 <br> 
		 */
		public void changeUploadStopStaus(String strPath)
		{
			LongBuffer state = LongBuffer.allocate(1);
			if(priorUploadCache == null)
			{
				state.put(Constant.STATE_FILE_UPLOAD_STOP);
			}
			else
			{
				state.put(Constant.STATE_FILE_UPLOAD_WAIT);
			}
			mapFileState.put(strPath, state);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：上传取消改变状态的辅助方法 <br> 
		 */
		public void changeUploadCancelStatus(String strPath)
		{
			// The parent is everything before the last "/": "/a/b.jpg" gives "/a". A slash at
			// index 0, as in "/b.jpg", or no slash at all gives "/".
			int index = strPath.lastIndexOf("/");
			String fileParentDirPath;
			if(index > 0)
				fileParentDirPath = strPath.substring(0,index);
			else
				fileParentDirPath = "/";
			
			removeFileInfo(fileParentDirPath,strPath);
			mapFileState.remove(strPath);
			mapUploadStop.remove(strPath);

			for (int i = 0; i < uploadTaskList.size(); i++) 
			{
				if(uploadTaskList.get(i).strJniPath.equals(strPath))
				{
					uploadTaskList.remove(i);
					break;
				}
			}
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：用于底层返回错误码做出应对策略的辅助方法<br> 
		 */
		public void handleUploadErroCode(String strPath)
		{
			//上传取消
			changeUploadCancelStatus(strPath);
		}
		
		/**
		 * 类名称：TransferManager.java<br>
		 * 类描述：取消所有上传任务 <br> 
		 */
		public void cancelAllUploadTask() {
			// Cancels the head if it is uploading, then every paused cookie. The pause map is
			// copied first, so iteration does not depend on later changes to mapUploadStop.
			// Constant.uploadToCancelNum grows by the number of paused entries plus one, even when
			// the head was not uploading. The loop ends early once Constant.IS_TIME_OUT is set.
			if(uploadTaskList.size() > 0)
			{
				TaskInfo taskInfo = uploadTaskList.get(0);
				LogShow.v(TAG, "strPath = "+taskInfo.strJniPath);
				
				if(taskInfo.state == Constant.STATE_FILE_UPLOADING)//正在上传
				{
					LogShow.v(TAG, "cookie = "+taskInfo.cookieId.get(0));
					long cookID = taskInfo.cookieId.get(0);
					
					NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookID);
					if(pNativeProgressStatus != null)
					{
						pNativeProgressStatus.Cancel(1);
						mapProgressStatus.remove(cookID);
					}
				}
			}
				
			HashMap<String, Long> stopMap = new HashMap<String,Long>();
			stopMap.putAll(mapUploadStop);
			Iterator<Map.Entry<String, Long>> iter = stopMap.entrySet().iterator();
			 Constant.uploadToCancelNum = Constant.uploadToCancelNum+stopMap.size()+1;
			//取消所有已暂停的上传任务
			while (iter.hasNext() && !Constant.IS_TIME_OUT) {
				Map.Entry<String,Long> entry = iter.next();
			    String strPath = entry.getKey();
				LogShow.v(TAG, "strPath = "+strPath);
				long cookie = entry.getValue();
				LogShow.v(TAG, "cookie = "+cookie);

				NativeProgressStatus pNativeProgressStatus = mapProgressStatus.get(cookie);
				if(pNativeProgressStatus != null)
				{
					pNativeProgressStatus.Cancel(1);
					mapProgressStatus.remove(cookie);
				}
			}
		}
		
		/**
		 * Drops the head's stop cookie, so downLoadFile makes a new DownloadFile call instead of
		 * resuming, and marks the head with the stop-request state before starting it on a worker
		 * thread.
		 */
		public void reconnectDownload() {
			
			if(transferManager.downLoadTaskList.size()>0){
				LogShow.v("anewTransferTask", "restart--anewTransferTask");
				final TaskInfo downloadTask = downLoadTaskList.get(0);
				mapDownloadStop.remove(downloadTask.strJniPath);
				changeDownLoadStopRequest(downloadTask.strJniPath);
				new Thread(){
				public void run() {
					downLoadFile(downloadTask.strJniPath, null);
				}
				}.start();
				
			}
			
		}


}
