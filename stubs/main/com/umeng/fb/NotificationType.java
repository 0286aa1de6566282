/*
 * Stand-in for the UMeng feedback SDK's notification choice (com.umeng.fb): the one value the app uses.
 */
package com.umeng.fb;

public enum NotificationType {
	AlertDialog
}
