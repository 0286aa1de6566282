/*
 * Stand-in for the UMeng SNS SDK (com.umeng.api.sns), which can't be had here: only the members the
 * app calls. The share calls keep the last text they were given and send nothing over the network.
 */
package com.umeng.api.sns;

import android.content.Context;

import java.util.Map;

public class UMSnsService {
	public static boolean UseLocation = false;
	public static boolean LocationAuto = false;
	public static long LOCATION_VALID_TIME = 0;

	/** The platform ("sina" or "tenc") and text of the last share call. */
	public static String lastPlatform;
	public static String lastText;

	public static void shareToSina(Context context, String text, Map<String, String> template) {
		lastPlatform = "sina";
		lastText = text;
	}

	public static void shareToTenc(Context context, String text, Map<String, String> template) {
		lastPlatform = "tenc";
		lastText = text;
	}
}
