/*
 * Stand-in for the UMeng feedback SDK (com.umeng.fb), which can't be had here: only the members the
 * app calls. It opens no feedback screen and sends nothing; it counts the calls it takes.
 */
package com.umeng.fb;

import android.content.Context;

public class UMFeedbackService {
	public static int openCount = 0;
	public static NotificationType notificationType;

	public static void openUmengFeedbackSDK(Context context) {
		openCount++;
	}

	public static void enableNewReplyNotification(Context context, NotificationType type) {
		notificationType = type;
	}
}
