/*
 * A TimerTask that, on each run, walks the download and upload timer maps of the TransferManager
 * singleton. For each entry whose file state still reads as downloading (or uploading), it looks
 * up the native progress status by the task's first cookie id and calls Resume on it. An entry
 * with no state, or a state that has moved on, clears that map. Each map is also cleared after its
 * pass, so an entry is handled by one run only and must be added again to be resumed again.
 */
package com.melvilor.disk99.service;

import com.melvilor.disk99.NativeJNI.NativeProgressStatus;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.TransferManager;

import java.nio.LongBuffer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TimerTask;

public class ManagerTransferTime extends TimerTask
{
	@Override
	public void run() 
	{
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		LogShow.v("ManagerTransferTime", "time:" + sdf.format(new Date()));//打印系统当前时间
		
		// An empty map skips the whole pass, including the final clear.
		if (TransferManager.GetInstance().mapDownloadTimer.size() > 0)
		{
			try
			{
				Set<Map.Entry<String,TaskInfo>> set = TransferManager.GetInstance().mapDownloadTimer.entrySet();
				Iterator<Map.Entry<String,TaskInfo>> it = set.iterator();
				while (it.hasNext())
				{
					Map.Entry<String,TaskInfo> entry = it.next();
					System.out.println("JInPaht:" + entry.getKey());
					TaskInfo taskInfo = entry.getValue();
					// An empty cookieId list throws here, is caught below, and ends the pass for
					// this map.
					LogShow.v("ManagerTransferTime", entry.getKey() + "---->" + taskInfo.cookieId.get(0));
					// State is keyed by strJniPath, not by the map key; a null state falls through
					// to the else branch.
					LongBuffer state = TransferManager.GetInstance().mapFileState.get(taskInfo.strJniPath);
					if (state != null && TransferManager.GetInstance().GetFileTransStatus(state) == Constant.STATE_FILE_DOWNLOADING)
					{
						NativeProgressStatus pNativeProgressStatus  = new NativeProgressStatus();
						Netstorage.GetInstance().GetNativeProgressStatus(taskInfo.cookieId.get(0), pNativeProgressStatus);
						pNativeProgressStatus.Resume(512);
					}
					else
					{
						LogShow.v("ManagerTransferTime", "出现了下载临界点");
						TransferManager.GetInstance().mapDownloadTimer.clear();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			// Runs whether the loop finished or threw, so the next run sees only entries added
			// after this one.
			TransferManager.GetInstance().mapDownloadTimer.clear();
		}
		
		if (TransferManager.GetInstance().mapUploadTimer.size() > 0)
		{
			try
			{
				Set<Map.Entry<String,TaskInfo>> set = TransferManager.GetInstance().mapUploadTimer.entrySet();
				Iterator<Map.Entry<String,TaskInfo>> it = set.iterator();
				while (it.hasNext())
				{
					Map.Entry<String,TaskInfo> entry = it.next();
					System.out.println("JInPaht:" + entry.getKey());
					TaskInfo taskInfo = entry.getValue();
					LogShow.v("ManagerTransferTime", entry.getKey() + "---->" + taskInfo.cookieId.get(0));
					LongBuffer state = TransferManager.GetInstance().mapFileState.get(taskInfo.strJniPath);
					if (state != null && TransferManager.GetInstance().GetFileTransStatus(state) == Constant.STATE_FILE_UPLOADING)
					{
						NativeProgressStatus pNativeProgressStatus  = new NativeProgressStatus();
						Netstorage.GetInstance().GetNativeProgressStatus(taskInfo.cookieId.get(0), pNativeProgressStatus);
						// Unlike the download pass, the value Resume returns is logged as hex.
						LogShow.v("ManagerTransferTime", Long.toHexString(pNativeProgressStatus.Resume(256)));
					}
					else
					{
						LogShow.v("ManagerTransferTime", "出现了上传临界点");
						TransferManager.GetInstance().mapUploadTimer.clear();
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			TransferManager.GetInstance().mapUploadTimer.clear();
		}
	}
}
