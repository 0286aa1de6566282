/*
 * Downloads an upgrade package from a given address into a fixed folder on external storage, then
 * asks the system installer to open it. downloadApk streams the file on a new thread and reports
 * to the caller's Handler. setInterceptFlag(true) stops the loop between reads. installApk must
 * come after a completed download, since both use the file named by apkFile.
 */
package com.melvilor.disk99.upgrade;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;

import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.util.LogShow;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载并安装新版本
 */
public class UpdateManager {
	/** 升级包保存目录 */
	private static final String savePath = "/mnt/sdcard/99download/updateVersions/";
	private Context mContext;
	private String apkUrl;
	private Handler mHandler;
	/**
	 * Written by the caller and read by the download thread before each read.
	 */
	private boolean interceptFlag = false;

	public UpdateManager(Context context, String apkUrl, Handler handler) {
		this.mContext = context;
		this.apkUrl = apkUrl;
		this.mHandler = handler;
	}

	/** 升级包文件: 保存目录下,以地址的最后一段为名 */
	private File apkFile() {
		// The file name is the text after the last slash, e.g. an address ending in /files/app.apk
		// gives app.apk inside savePath.
		return new File(savePath + apkUrl.substring(apkUrl.lastIndexOf("/") + 1));
	}

	/**
	 * 后台下载升级包: 进度(百分比)以消息2发送, 完成发送3, 失败发送5; 取消后不再发送
	 */
	public void downloadApk() {
		new Thread() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					// The length from the server response is taken as the 100 percent mark.
					long length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					// The folders are created only after the connection has opened and the stream
					// is available.
					new File(savePath).mkdirs();
					FileOutputStream fos = new FileOutputStream(apkFile());
					long count = 0;
					// Starting at -1 makes the first chunk always send a progress message, even at
					// 0 percent.
					int progress = -1;
					byte[] buf = new byte[4096];
					// When interception ends the loop, neither the finish nor the error message is
					// sent.
					while (!interceptFlag) {
						int numread = is.read(buf);
						if (numread < 0) {
							mHandler.sendEmptyMessage(Constant.DOWN_UPDATE_OVER);
							break;
						}
						fos.write(buf, 0, numread);
						count += numread;
						// A message goes out only when the whole percent changes. With 2,000,000
						// bytes, each 4096-byte read adds about 0.2 percent, so roughly every
						// fifth read sends one.
						if ((int) (count * 100 / length) != progress) {
							progress = (int) (count * 100 / length);
							// arg1 carries the percent, and arg2 is unused.
							mHandler.obtainMessage(Constant.DOWN_UPDATE_START, progress, 0).sendToTarget();
						}
					}
					fos.close();
					is.close();
				} catch (Exception e) {
					LogShow.v("apkDownload", "downloadApk: " + e.toString());
					// Any failure, from opening the connection to writing the file, sends only
					// this message.
					mHandler.sendEmptyMessage(Constant.DOWN_UPDATE_ERRO);
				}
			}
		}.start();
	}

	/** 打开系统的安装程序安装下载的升级包 */
	public void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apkFile()), "application/vnd.android.package-archive");
		mContext.startActivity(intent);
	}

	public void setInterceptFlag(boolean interceptFlag) {
		this.interceptFlag = interceptFlag;
	}
}
