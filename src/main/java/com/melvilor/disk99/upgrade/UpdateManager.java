package com.melvilor.disk99.upgrade;

import android.content.Context;
import android.os.Handler;

/**
 * 下载并安装新版本
 */
public class UpdateManager {
	private Context mContext;
	private String apkUrl;
	private Handler mHandler;
	private boolean interceptFlag = false;

	public UpdateManager(Context context, String apkUrl, Handler handler) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.mHandler = handler;
	}

	public void downloadApk() {
	}

	public void installApk() {
	}

	public void setInterceptFlag(boolean interceptFlag) {
		this.interceptFlag = interceptFlag;
	}
}
