/*
 * Builds and posts status-bar notifications for transfer events and an app upgrade through the
 * NotificationManager it is given. Each transfer method takes a file path, shows its last segment
 * in the title, and attaches a PendingIntent that broadcasts the app's notification action with
 * the full path in the NotificationPath extra. Each event kind has its own notification id, which
 * is also its PendingIntent request code. Posting the same kind again replaces the earlier
 * notification, while different kinds coexist. Started and upgrade notifications are ongoing, and
 * paused, failed and finished ones disappear when tapped.
 */
package com.melvilor.disk99.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.melvilor.disk99.R;

/**
 * The int constants serve both as notification ids and as PendingIntent request codes, and they
 * are the values to pass to cancel.
 */
public class NotificationUtil {
	//启动下载
	public static final int NOTIFICATION_DOWNLOAD_STARTED = 1;
	//下载暂停
	public static final int NOTIFICATION_DOWNLOAD_PAUSED  = 2;
	//下载失败
	public static final int NOTIFICATION_DOWNLOAD_FAILED  = 3;
	//下载完成
	public static final int NOTIFICATION_DOWNLOAD_FINISHED  = 5;
	//启动上传
	public static final int NOTIFICATION_UPLOAD_STARTED = 6;
	//上传暂停
	public static final int NOTIFICATION_UPLOAD_PAUSED  = 7;
	//上传失败
	public static final int NOTIFICATION_UPLOAD_FAILED  = 8;
	//上传完成
	public static final int NOTIFICATION_UPLOAD_FINISHED  = 10;
	//升级版本
	public static final int NOTIFICATION_DOWNLOAD_VERSTIONS = 11;
	
	/**
	 * Every notify method needs this to create its PendingIntent and to fill in the notification's
	 * title and text.
	 */
	private Context context;
	/**
	 * May be null, in which case nothing is posted or cancelled.
	 */
	private NotificationManager manager;
	
	/**
	 * Both references are kept as given, and a null manager is accepted. With a null manager, the
	 * PendingIntent and Notification are still built and only the posting step is skipped.
	 */
	public NotificationUtil(Context context, NotificationManager manager) {
		this.context = context;
		this.manager = manager;
	}
		
	/**
	 * 下载开始的通知
	 */
	public void notifyDownloadTaskStarted(String jniPath) {
		// The display name is the text after the last slash. For /sdcard/a/b.txt, lastIndexOf
		// gives 9 and substring(10) yields b.txt. With no slash it gives -1, so the whole path is
		// kept. A trailing slash yields an empty name, and a null path throws NullPointerException
		// here.
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		// The broadcast carries the full path, not only the display name.
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		// Request code 1 keeps this PendingIntent distinct from those of the other kinds.
		// FLAG_UPDATE_CURRENT rewrites the extras of an existing one with that code, so a tap
		// broadcasts the path from the latest start call.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_DOWNLOAD_STARTED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    // The user cannot swipe this away, so it stays until cancel with this id or cancelAll
	    // runs.
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	    notification.icon = R.drawable.notification_download;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 正在下载 "+strName+"";
	    CharSequence contentText = "点击查看下载进度";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    // Every download start shares id 1, so a second started download replaces this
	    // notification instead of adding another.
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_DOWNLOAD_STARTED, notification);
	    }
	}
	
	/**
	 * 上传开始的通知
	 */
	public void notifyUploadTaskStarted(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		// Same flow as the download start, but with id and request code 6 and the upload icon.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_UPLOAD_STARTED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	    notification.icon = R.drawable.notification_upload;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 正在上传 "+strName+"";
	    CharSequence contentText = "点击查看上传进度";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_UPLOAD_STARTED, notification);
	    }
	}
	
	/**
	 * 停止下载的通知
	 */
	public void notifyDownloadTaskStoped(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		// Request code 2 differs from the started one, so both PendingIntents exist side by side
		// even though they share one action.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_DOWNLOAD_PAUSED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    // A tap dismisses this notification. Posting it leaves the ongoing started notification
	    // with id 1 in place, and only cancel or cancelAll removes that.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.icon = R.drawable.notification_paused;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 下载暂停 "+strName+"";
	    CharSequence contentText = "点击查看任务信息";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_DOWNLOAD_PAUSED, notification);
	    }
	}
	
	/**
	 * 停止上传的通知
	 */
	public void notifyUploadTaskStoped(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_UPLOAD_PAUSED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    // As with the download pause, the ongoing upload-start notification with id 6 stays up.
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.tickerText = "";
	    notification.icon = R.drawable.notification_paused;
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 上传暂停 "+strName+"";
	    CharSequence contentText = "点击查看任务信息";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_UPLOAD_PAUSED, notification);
	    }
	}
	
	/**
	 * 下载失败的通知
	 */
	public void notifyDownloadTaskFailed(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		// Id 3 with the failed icon, and otherwise built like the pause notification.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_DOWNLOAD_FAILED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.tickerText = "";
	    notification.icon = R.drawable.notification_failed;
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 下载失败 "+strName+"";
	    CharSequence contentText = "点击查看任务信息";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_DOWNLOAD_FAILED, notification);
	    }
	}
	
	/**
	 * 上传失败的通知
	 */
	public void notifyUploadTaskFailed(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_UPLOAD_FAILED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.tickerText = "";
	    // The failed icon is shared with download failures, so only the title tells them apart.
	    notification.icon = R.drawable.notification_failed;
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 上传失败 "+strName+"";
	    CharSequence contentText = "点击查看任务信息";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_UPLOAD_FAILED, notification);
	    }
	}
	
	/**
	 * 下载完成的通知
	 */
	public void notifyDownloadTaskFinished(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_DOWNLOAD_FINISHED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.icon = R.drawable.notification_finish;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 已下载完成 "+strName+"";
	    CharSequence contentText = "点击查看已完成的任务";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	// Id 5 is reused, so only the most recently finished download's name is shown.
	    	manager.notify(NOTIFICATION_DOWNLOAD_FINISHED, notification);
	    	
	    }
	}
	
	/**
	 * 上传完成的通知
	 */
	public void notifyUploadTaskFinished(String jniPath) {
		int i = jniPath.lastIndexOf("/");
		String strName = jniPath.substring(i + 1);
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		bundle.putString("NotificationPath", jniPath);
		LogShow.v("NotificationPath", "parentPath = " + jniPath);
		intent.putExtras(bundle);
		// Id 10, mirroring the download-finished flow.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_UPLOAD_FINISHED, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    notification.icon = R.drawable.notification_finish;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 - 已上传完成 "+strName+"";
	    CharSequence contentText = "点击查看已完成的任务";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_UPLOAD_FINISHED, notification);
	    }
	}
	
	
	
	public void notifyUpdateVerstions() {
		Intent intent = new Intent();				
		intent.setAction("com.broadcast.app.NOTIFICATION");	
		Bundle bundle = new Bundle();
		// No path argument is taken here, so the extra holds a fixed string and the title has no
		// file name.
		bundle.putString("NotificationPath", "VERSTION_JINPATHID");
		intent.putExtras(bundle);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, NOTIFICATION_DOWNLOAD_VERSTIONS, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
	    Notification notification = new Notification();
	    // Ongoing like the start notifications and shown with the download icon, it stays until
	    // cancel(NOTIFICATION_DOWNLOAD_VERSTIONS) or cancelAll.
	    notification.flags |= Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT;
	    notification.icon = R.drawable.notification_download;
	    notification.tickerText = "";
	    notification.contentIntent = pendingIntent;
	    CharSequence contentTitle = "99盘 应用软件正在升级";
	    CharSequence contentText = "点击查看下载进度";
	    notification.setLatestEventInfo(this.context, contentTitle, contentText, pendingIntent);
	    if (manager != null) {
	    	manager.notify(NOTIFICATION_DOWNLOAD_VERSTIONS, notification);
	    }
	    LogShow.v("notificationHandler", "03");
	}
	
	/**
	 * 取消通知
	 * @param notifyId
	 */
	public void cancel(int notifyId) {
		// The manager ignores an id that is not currently shown.
		if (manager != null) {
			manager.cancel(notifyId);
		}
	}
	
	/**
	 * 取消所有的通知
	 */
	public void cancelAll() {
		// This removes every notification the app has posted, including ongoing ones.
		if (manager != null) {
			manager.cancelAll();
		}
	}
}
