/*
 * Settings screen that shows the account name and storage usage, keeps a few on/off options in two
 * preference files, and puts the clear-cache and logout actions behind bottom popups. onCreate
 * builds both popups and the widgets once. Each onResume fetches capacity on a worker thread,
 * tvHandler paints the result on the UI thread, and the popups are republished through Constant.
 * Logout sets global exit flags, stops TaskService and arms a delayed forced-logout message, then
 * either logs out natively or first cancels uploads. LogoutHandler acts on whichever logout
 * message arrives first and ignores later ones.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeUserCapacity;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.service.TaskService;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.TransferManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

//设置界面
public class SettingActivity extends Activity implements
		View.OnClickListener {
	private TextView tvAcountName, tvAcountSpace, accessNet, tvLogout;
	private Button logoutButton;
	private LayoutInflater layoutInflater;
	// 登出PopupWindow变量
	private View layoutLogout;
	private PopupWindow popLogout;
	// 清除缓存PopupWindow变量
	private View layoutClearCach;
	private PopupWindow popClearCach;
	private SharedPreferences settings;
	/**
	 * Written by the capacity worker thread and read by tvHandler; an allSpace of 0 is treated as
	 * a failed fetch.
	 */
	private long allSpace = 0;
	private long usedSpace = 0;
	private FileUtil fileUtil = FileUtil.GetInstance();

	private SharedPreferences preferences;
	private CheckBox listenGalleryCB, checkUpdateCB;
	/**
	 * Runs on the UI thread after the capacity thread finishes, so the TextView is only touched
	 * here. allSpace is printed as a raw number followed by G, while usedSpace goes through
	 * formetFileSize; for example allSpace 5 gives "共5G空间,已用" followed by the formatted used size.
	 */
	Handler tvHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (allSpace != 0) {
				tvAcountSpace.setText("共" + allSpace + "G空间,已用"
						+ FileUtil.GetInstance().formetFileSize(usedSpace));
			} else {
				tvAcountSpace.setText("网络问题,加载失败");
			}
		}
	};

	/**
	 * initMember must run first so the static logoutHandler exists before any click can schedule
	 * logout messages; the popups are built before initWiget attaches the listeners that show
	 * them.
	 */
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		initMember();
		initClearCachMenu();
		initLogoutMenu();
		initWiget();
	}

	/**
	 * Runs on every return to the screen, so the storage figures are fetched again each time and
	 * Constant again points at this instance's popups.
	 */
	protected void onResume() {
		initAcountMsg();
		initPopWinodow();
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the transfer dialog that onClickLogoutok opens, so it does not stay up after the
		// screen is left.
		DialogManager.GetInstance().closeTransferFileDialog();
	};

	// 初始化成员变量
	private void initMember() {
		logoutHandler = new LogoutHandler();
	}

	private void initPopWinodow() {
		Constant.popLogout = popLogout;
		Constant.popClearCach = popClearCach;
	}

	private void initWiget() {
		// Checkbox states live in app_setting under the two fixed keys below; each defaults to
		// checked when its key was never written.
		preferences = getSharedPreferences("app_setting", Context.MODE_PRIVATE);
		listenGalleryCB = (CheckBox) findViewById(R.id.cb_listen_gallery);
		checkUpdateCB = (CheckBox) findViewById(R.id.cb_check_update);
		tvLogout = (TextView) findViewById(R.id.ll_acount_cancel);
		tvAcountName = (TextView) findViewById(R.id.tv_acount_name);
		tvAcountSpace = (TextView) findViewById(R.id.tv_acount_space);
		accessNet = (TextView) findViewById(R.id.ll_acount_net);
		logoutButton = (Button) findViewById(R.id.ll_acount_cancel);
		logoutButton.setOnClickListener(this);
		accessNet.setOnClickListener(this);
		tvLogout.setOnClickListener(this);
		listenGalleryCB.setChecked(preferences.getBoolean(
				"2131427634", true));
		checkUpdateCB.setChecked(preferences.getBoolean(
				"2131427639", true));
	}

	// 登出菜单设置
	private void initLogoutMenu() {
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		layoutLogout = layoutInflater.inflate(
				R.layout.menu_setting_logout, null);
		// Full width, and as tall as the screen height kept in Constant minus 90 pixels.
		popLogout = new PopupWindow(layoutLogout, LayoutParams.FILL_PARENT,
				(Constant.HEIGHT - 90));
		popLogout.setFocusable(true);
		popLogout.setOutsideTouchable(true);

		// A background drawable is set because PopupWindow only reacts to outside touches when it
		// has one; focusable plus outside-touchable lets Back or a tap outside close the menu.
		ColorDrawable dw = new ColorDrawable(000000);
		popLogout.setBackgroundDrawable(dw);
		popLogout.update();
	}

	// 清除缓存菜单设置
	private void initClearCachMenu() {
		layoutInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutClearCach = layoutInflater.inflate(
				R.layout.menu_setting_clearcach, null);
		layoutClearCach.setFocusable(true);
		layoutClearCach.setDrawingCacheEnabled(true);
		layoutClearCach.clearFocus();
		popClearCach = new PopupWindow(layoutClearCach,
				LayoutParams.FILL_PARENT, (Constant.HEIGHT - 90));
		popClearCach.setFocusable(true);
		popClearCach.setOutsideTouchable(true);

		ColorDrawable dw = new ColorDrawable(000000);
		popClearCach.setBackgroundDrawable(dw);
		popClearCach.update();
	}

	// 清除缓存菜单显示
	private void popClearMenuShow() {
		// Anchored to the content view of the activity held in Constant._context rather than this
		// window, and pinned to the bottom centre.
		popClearCach.showAtLocation((View) ((Activity) Constant._context).getWindow()
				.findViewById(android.R.id.content), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
		settings = getSharedPreferences("Setting_Infos", 0);
		SharedPreferences.Editor myEditor = settings.edit();
		// Each time the menu opens, the popup's clipping flag is stored under IsVerSIONS in
		// Setting_Infos.
		if (popClearCach.isClippingEnabled()) {
			myEditor.putBoolean("IsVerSIONS", true);
		} else {
			myEditor.putBoolean("IsVerSIONS", false);
		}
		myEditor.commit();
	}

	// 登出菜单显示
	private void popLogoutMenuShow() {
		popLogout.showAtLocation((View) ((Activity) Constant._context).getWindow()
				.findViewById(android.R.id.content), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	// 初始化账户信息
	private void initAcountMsg() {
		// The name is read synchronously into an output buffer filled by the native layer; only
		// the capacity call is moved off the UI thread.
		StringBuffer username = new StringBuffer();
		Netstorage.GetInstance().GetUserName(username);
		tvAcountName.setText(username);
		tvAcountSpace.setText("正在获取信息...");

		// A new thread starts on every resume. GetUserCapacity fills NativeUserCapacity in place,
		// both fields are set, and only then does the empty message tell tvHandler to repaint.
		new Thread() {
			public void run() {
				NativeUserCapacity userCapacity = new NativeUserCapacity();

				Netstorage.GetInstance().GetUserCapacity(userCapacity);

				usedSpace = userCapacity.GetStorageCapacity();

				allSpace = userCapacity.GetStorageCapacityLimit();
				tvHandler.sendEmptyMessage(0);
			};
		}.start();
	}

	// 单击监听图库
	public void onClickListenGallery(View v) {
		// The box is toggled first, so the value saved is the new state. It is written to
		// app_setting for the checkbox and to Setting_Infos as IsScanPictures.
		listenGalleryCB.toggle();
		preferences.edit().putBoolean(
				"2131427634",
				listenGalleryCB.isChecked()).commit();
		settings = getSharedPreferences("Setting_Infos", 0);
		SharedPreferences.Editor myEditor = settings.edit();
		if (listenGalleryCB.isChecked()) {
			myEditor.putBoolean("IsScanPictures", true);
		} else {
			myEditor.putBoolean("IsScanPictures", false);
		}
		myEditor.commit();
	}

	// 清除缓存
	public void onClickCearCach(View v) {
		// Any non-empty transfer collection blocks clearing, whether it holds running tasks (the
		// lists) or stopped ones (the maps). The confirm popup opens only when all four are empty.
		if (TransferManager.transferManager.downLoadTaskList.size() > 0
				|| TransferManager.transferManager.uploadTaskList.size() > 0
				|| TransferManager.transferManager.mapDownloadStop.size() > 0
				|| TransferManager.transferManager.mapUploadStop.size() > 0) {
			Toast.makeText(SettingActivity.this, "有上传或下载任务，不能清除缓存", Toast.LENGTH_SHORT)
					.show();
		} else {
			popClearMenuShow();
		}
	}

	// 应用反馈
	public void onClickFeedBack(View v) {
		// Same network gate as the other online actions: when offline it shows a toast and closes
		// all dialogs through FileUtil instead of opening the feedback screen.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			startActivity(new Intent(this, OnlineFeedbackActivity.class));
			LogShow.v("tag", "OnlineFeedbackActivity");
		}
	}

	// 版本
	public void onClickVersion(View v) {
		Toast.makeText(SettingActivity.this, "onClickCheckUpdate",
				Toast.LENGTH_SHORT).show();
	}

	// 检查更新
	public void onClickCheckUpdate(View v) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			// Unlike the gallery option, this one can only change while the network flag is set.
			// The new state goes to app_setting and to Setting_Infos as ISversionsUpdate.
			checkUpdateCB.toggle();
			preferences.edit().putBoolean(
					"2131427639",
					checkUpdateCB.isChecked()).commit();
			settings = getSharedPreferences("Setting_Infos", 0);
			SharedPreferences.Editor myEditor = settings.edit();
			if (checkUpdateCB.isChecked()) {
				myEditor.putBoolean("ISversionsUpdate", true);
			} else {
				myEditor.putBoolean("ISversionsUpdate", false);
			}
			myEditor.commit();

		}
	}

	// 查看帮助
	public void onClickSeeHelp(View v) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			Intent intent = new Intent("android.intent.action.VIEW");
			intent.setData(Uri.parse("http://www.netdisk.example/About/Helpcenter#"));
			startActivity(intent);
		}
	}

	// 网站
	public void onClickSite(View v) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			Toast.makeText(SettingActivity.this, "onClickSite",
					Toast.LENGTH_SHORT).show();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			Uri content_url = Uri.parse("http://www.netdisk.example");
			intent.setData(content_url);
			startActivity(intent);
		}
	}

	// 退出登录、访问网站
	@Override
	public void onClick(View v) {
		// Both targets sit behind the network flag, so when offline neither the logout menu nor
		// the website opens.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			if (v == logoutButton) {
				// Logout is held back while any directory of the disk view is still loading.
				if (isLoadingDir()) {
					Toast.makeText(this, "网盘数据正在加载,请稍侯", Toast.LENGTH_SHORT)
							.show();
				} else {
					popLogoutMenuShow();
				}
			} else if (v == accessNet) {
				Intent intent = new Intent("android.intent.action.VIEW");
				intent.setData(Uri.parse("http://www.netdisk.example"));
				startActivity(intent);
			}
		}
	}

	// 清除缓存确定
	public void onClickClear(View v) {
		// Clears the native file cache and then the in-memory file-state map, so the two stay in
		// step.
		Netstorage.GetInstance().ClearFileCache();
		TransferManager.GetInstance().mapFileState.clear();
		popClearCach.dismiss();
		Toast.makeText(SettingActivity.this, "成功清除缓存！", Toast.LENGTH_SHORT)
				.show();
	}

	// 清除缓存取消
	public void onClickCancel(View v) {
		popClearCach.dismiss();
	}

	// 退出登录取消
	public void onClickLogoutCancel(View v) {
		popLogout.dismiss();
	}

	// 退出登录确定
	public void onClickLogoutok(View v) {
		// isAlreadyLogouted is reset so that a finished earlier logout cannot make LogoutHandler
		// ignore this one.
		Constant.ISLogoutGoing = true;
		isAlreadyLogouted = false;
		DialogManager.GetInstance().showTransferFileDialog();
		popLogout.dismiss();
		fileUtil.initAllPopuWindow();
		Constant.IS_EXIT = true;
		Constant.IS_LOGOUT = true;
		stopService(new Intent(SettingActivity.this, TaskService.class));
		// Fallback timer that fires even if no normal-logout message arrives. It waits 10 s plus 2
		// s per stopped upload; with 3 stopped uploads, 10000 + 3 × 2000 = 16000 ms.
		logoutHandler
				.sendEmptyMessageDelayed(
						Constant.MSG_WHAT_FORCED_LOGOUT,
						(10000 + TransferManager.GetInstance().mapUploadStop
								.size() * 2000));
		// With no upload active or stopped, the native logout starts at once. Otherwise uploads
		// are cancelled on a worker thread, and this method does not call logout itself.
		if (TransferManager.GetInstance().mapUploadStop.size() <= 0
				&& TransferManager.GetInstance().uploadTaskList.size() <= 0) {
			logout();
		} else {
			new Thread(new Runnable() {
				public void run() {
					TransferManager.GetInstance().cancelAllUploadTask();
				}
			}).start();
		}
	}

	/**
	 * Returns true at the first true entry in MyDiskActivity.isDirLoadingMap; an empty map gives
	 * false.
	 */
	private boolean isLoadingDir() {
		boolean isDirlaoding = false;
		boolean isLoading = false;
		Set<Map.Entry<String, Boolean>> set = MyDiskActivity.isDirLoadingMap
				.entrySet();
		Iterator<Map.Entry<String, Boolean>> iterator = set.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, Boolean> mapentry = iterator
					.next();
			isDirlaoding = mapentry.getValue();
			if (isDirlaoding) {
				isLoading = true;
				break;
			}
		}
		return isLoading;
	}

	/**
	 * The native logout runs on a worker thread. Its return code is only logged, and the
	 * normal-logout message is sent whatever that code is.
	 */
	private void logout() {
		new Thread(new Runnable() {
			public void run() {
				long rc = Netstorage.GetInstance().Logout(Constant.USER_NAME, 1);
				LogShow.v("Exit", "rc = " + Long.toHexString(rc));
				logoutHandler.sendEmptyMessage(Constant.MSG_WHAT_NORMAL_LOGOUT);
			}
		}).start();

	}

	/**
	 * Static, so the latest handler and flag outlive the activity instance. onClickLogoutok resets
	 * the flag, and LogoutHandler sets it once it has switched to the login screen.
	 */
	public static boolean isAlreadyLogouted = false;
	public static LogoutHandler logoutHandler;

	public class LogoutHandler extends Handler {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogShow.v("isAlreadyLogouted", "isAlreadyLogouted= "
					+ isAlreadyLogouted);
			// Either message ends the wait. The pending forced message is removed so the timer
			// cannot trigger a second pass, and the flag makes any later message return at once.
			if (msg.what == Constant.MSG_WHAT_NORMAL_LOGOUT || msg.what == Constant.MSG_WHAT_FORCED_LOGOUT) {
				logoutHandler.removeMessages(Constant.MSG_WHAT_FORCED_LOGOUT);
				if (isAlreadyLogouted) {
					LogShow.v("isAlreadyLogouted", "return= isReturned");
					return;
				}
				DialogManager.GetInstance().closeTransferFileDialog();
				// If this activity is already finishing, nothing more happens and the flag stays
				// false, so a later message can still complete the switch.
				if (!SettingActivity.this.isFinishing()) {
					// Resets transfer state, finishes the activity in Constant._context, opens
					// Disk99Activity and finishes this screen last.
					fileUtil.initAllTransferMenber();
					((Activity) Constant._context).finish();
					Intent intent = new Intent();
					intent.setClass(SettingActivity.this, Disk99Activity.class);
					SettingActivity.this.startActivity(intent);
					isAlreadyLogouted = true;
					SettingActivity.this.finish();
				}
			}
		}
	}
}
