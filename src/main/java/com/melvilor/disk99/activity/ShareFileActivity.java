/*
 * Share screen for one file that arrives as a serialized FileInfo. Public sharing and unsharing
 * each run on a worker thread that calls the native share API, fetches the web link when sharing,
 * then resyncs the file's parent directory. Each worker posts one result message to mHandler,
 * which closes the progress dialog and then either moves on or shows the error. Friend and
 * community sharing pass the file and description to other screens under request codes 4 and 5,
 * and this screen closes when either one returns RESULT_OK.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeEnum;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

//文件分享界面
public class ShareFileActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "ShareFileActivity";

	private FileInfo fileInfo;
	private EditText fileDescribeEdit;
	private Button shareToPeopleBtn, shareToFriendBtn, shareToCommuBtn,
			cancelSharingBtn;
	private ProgressDialog dialog;
	/**
	 * Result codes carried from the worker threads to mHandler; on failure the error text travels
	 * in msg.obj.
	 */
	private static final int MSG_WHAT_SHARE_SUCCEED = 1;
	private static final int MSG_WHAT_UNSHARE_SUCCEED = 2;
	private static final int MSG_WHAT_FAILED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_file);

		getFileInfo();

		initView();
	}

	/**
	 * Registers this activity in Constant.context_loginMonitor on every resume, before the
	 * framework's onResume runs.
	 */
	@Override
	protected void onResume() {
		// 登录所在activity标志变量
		Constant.context_loginMonitor = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// The dialog is closed when the screen is left; a worker that finishes later still posts
		// its result to mHandler.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * fileInfo stays null when the intent has no extras. initView and both workers read its
	 * fields, so callers must put a FileInfo under Share_File_Info.
	 */
	private void getFileInfo() {
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fileInfo = (FileInfo) bundle.getSerializable("Share_File_Info");
			}
		}
	}

	private void initView() {
		fileDescribeEdit = (EditText) findViewById(R.id.et_file_share_describe);
		shareToPeopleBtn = (Button) findViewById(R.id.btn_share_to_people);
		shareToFriendBtn = (Button) findViewById(R.id.btn_share_to_friend);
		shareToCommuBtn = (Button) findViewById(R.id.btn_share_to_community);
		cancelSharingBtn = (Button) findViewById(R.id.btn_cancel_share);
		shareToPeopleBtn.setOnClickListener(this);
		shareToFriendBtn.setOnClickListener(this);
		shareToCommuBtn.setOnClickListener(this);
		cancelSharingBtn.setOnClickListener(this);

		// The unshare button is shown only for a file that is already shared.
		if (fileInfo.IsShared) {
			cancelSharingBtn.setVisibility(View.VISIBLE);
		} else {
			cancelSharingBtn.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// The description is read at click time and passed to every share path; unsharing ignores
		// it.
		String describe = fileDescribeEdit.getText().toString();
		if (v == shareToPeopleBtn) {//分享给人人
			shareToPublic(describe);
		} else if (v == shareToFriendBtn) {//分享给朋友
			Intent intent = new Intent(this, ShareToFriendActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Share_File_Describe", describe);
			bundle.putSerializable("Share_File_Info", fileInfo);
			intent.putExtras(bundle);
			// 4 and 5 are the request codes that onActivityResult checks.
			startActivityForResult(intent, 4);
		} else if (v == shareToCommuBtn) {//分享给社区
			Intent intent = new Intent(this, ShareToCommActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("Share_File_Describe", describe);
			bundle.putSerializable("Share_File_Info", fileInfo);
			intent.putExtras(bundle);
			startActivityForResult(intent, 5);
		} else if (v == cancelSharingBtn) {
			cancelSharing();
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Every result closes the progress dialog first, whether the worker succeeded or
			// failed.
			if (dialog != null) {
				dialog.dismiss();
			}
			int what = msg.what;
			switch (what) {
			case MSG_WHAT_SHARE_SUCCEED:
				String webLink = (String) msg.obj;
				// The description is read again from the field rather than taken from the value
				// passed to shareToPublic.
				String describe = fileDescribeEdit.getText().toString();
				Intent intent = new Intent(ShareFileActivity.this,ShareToPublicActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("Share_File_Web_Link", webLink);
				bundle.putString("Share_File_Describe", describe);
				bundle.putSerializable("Share_File_Info", fileInfo);
				intent.putExtras(bundle);
				startActivity(intent);
				Constant.IsRefreshShare = true;//分享完成,刷新列表
				// RESULT_OK and the global refresh flag are set before closing, so the screen that
				// opened this one sees success.
				setResult(RESULT_OK);
				finish();
				break;
			case MSG_WHAT_UNSHARE_SUCCEED:
				Constant.IsRefreshShare = true;
				setResult(RESULT_OK);
				finish();
				Toast.makeText(ShareFileActivity.this, "取消分享成功！",Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_FAILED:
				String errorStr = (String) msg.obj;
				// On failure the screen stays open, so the user can try again.
				Toast.makeText(ShareFileActivity.this, errorStr,Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	private void cancelSharing() {
		// This dialog cannot be cancelled and blocks input until mHandler dismisses it.
		dialog = ProgressDialog.show(this, null, "正在取消,请稍候...", false, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = Message.obtain();
				long time1=System.currentTimeMillis();
				Netstorage netstorage = Netstorage.GetInstance();
				// Empty strings and -1 fill the remaining arguments. An rc of 0 means success;
				// JniResult turns any other value into text.
				long rc = netstorage.UnShareFile(fileInfo.jniPath, "", -1, "");
				if (rc == 0) {
					// The parent path is cut at the last slash. "/docs/a.txt" gives index 5 and so
					// "/docs"; "/a.txt" gives index 0, whose substring would be empty, so "/" is
					// used instead.
					int index = fileInfo.jniPath.lastIndexOf("/");
					String fileParentDirPath;
					if(index==0)//父目录为根目录
					{
						fileParentDirPath="/";
					}
					else
					{
						fileParentDirPath = fileInfo.jniPath.substring(0, index);
					}
					long time2=System.currentTimeMillis();
					// Resyncs the parent directory after the change. A sync failure is reported as
					// a failure even though the unshare itself returned 0.
					long rc1 = netstorage.SyncDir(fileParentDirPath, 1,
							16);
					if (rc1 == 0) {
						msg.what = MSG_WHAT_UNSHARE_SUCCEED;
					} else {
						msg.what = MSG_WHAT_FAILED;
						msg.obj = JniResult.getResString(rc1);
						LogShow.v(TAG, "SyncDir," + msg.obj.toString()
								+ " rc1 = " + rc1);
					}
					long time3=System.currentTimeMillis();
					LogShow.v("ShareLog", "UnShareFile, time1="+(time2-time1)+"ms,time2="+(time3-time2)+"ms");
				} else {
					msg.what = MSG_WHAT_FAILED;
					msg.obj = JniResult.getResString(rc);
					LogShow.v(TAG, msg.obj.toString() + " rc = " + rc);
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void shareToPublic(final String describe) {
		dialog = ProgressDialog.show(this, null, "正在分享,请稍候...", false, false);
		new Thread(new Runnable() {
			// A field of the Runnable because it is set inside the nested branch but read by the
			// timing log outside it; it stays 0 when the link lookup fails.
			long time4=0;
			@Override
			public void run() {
				Message msg = Message.obtain();
				long time1 = System.currentTimeMillis();
				Netstorage netstorage = Netstorage.GetInstance();
				// The share grants both download and copy rights, combined by adding the two
				// flags.
				long eAccessRight = (NativeEnum.ACCESS_RIGHT_DOWNLOAD + NativeEnum.ACCESS_RIGHT_COPY);
				long rc = netstorage.ShareFileToPublic(
						fileInfo.jniPath,//传递JNI所需要的路径
						"",
						eAccessRight,
						fileInfo.Name, 
						"",
						describe);
				long time2=System.currentTimeMillis();
				if (rc == 0) {
					StringBuffer strWebLinkString = new StringBuffer();
					// The link is fetched only after a successful share. The buffer it fills
					// reaches mHandler as a String.
					long rc1 = netstorage.GetWebLinkString(
							fileInfo.jniPath, strWebLinkString);
					long time3=System.currentTimeMillis();
					if (rc1 == 0) {
						int index = fileInfo.jniPath.lastIndexOf("/");
						String fileParentDirPath;
						if(index==0)//父目录为根目录
						{
							fileParentDirPath="/";
						}
						else
						{
							fileParentDirPath = fileInfo.jniPath.substring(0, index);
						}
						long rc2 = netstorage.SyncDir(fileParentDirPath, 1,
								16);
						time4= System.currentTimeMillis();
						if (rc2 == 0) {
							msg.what = MSG_WHAT_SHARE_SUCCEED;
							msg.obj = strWebLinkString.toString();
						} else {
							msg.what = MSG_WHAT_FAILED;
							msg.obj = JniResult.getResString(rc2);
							LogShow.v(TAG, msg.obj.toString() + " rc2 = " + rc2);
						}
					} else {
						msg.what = MSG_WHAT_FAILED;
						msg.obj = JniResult.getResString(rc1);
						LogShow.v(TAG, msg.obj.toString() + " rc = " + rc1);
					}
					long time5 = System.currentTimeMillis();
					// Timing log only; the four spans cover the share call, the link lookup, the
					// directory sync and the remainder.
					LogShow.v("ShareLog",
							"ShareFileToPublic, time1=" + (time2 - time1) + "ms,time2="
									+ (time3 - time2) + "ms,time3="
									+ (time4 - time3) + "ms,time4="
									+ (time5 - time4) + "ms");
				} else {
					msg.what = MSG_WHAT_FAILED;
					msg.obj = JniResult.getResString(rc);
					LogShow.v(TAG, msg.obj.toString() + " rc = " + rc);
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Closes only when the friend or community screen reports success; a cancel there returns
		// the user to this screen.
		if (resultCode == RESULT_OK && (requestCode == 4 || requestCode == 5)) {
			finish();
		}
	}
}
