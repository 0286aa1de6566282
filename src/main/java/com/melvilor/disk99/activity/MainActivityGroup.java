/*
 * Hosts a four-tab main screen inside one window: each tab's activity is started through the
 * LocalActivityManager, and its decor view is placed in the shared container. onCreate starts the
 * storage client, checks the SD card, and builds the offline popup before wiring views. A tab
 * switch runs in a fixed order: the old tab is cleared while mFlag still holds it, mFlag is set,
 * then updateBodyView shows the body and highlights the new tab. The static LoginOffline handler
 * shows the offline popup, whose buttons either retry login and broadcast a refresh or end the
 * process. The back key is routed by Constant.ACTIVITY_TYPE to the active screen's handler.
 */
package com.melvilor.disk99.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.HashMap;

public class MainActivityGroup extends android.app.ActivityGroup implements
		OnClickListener {

	/**
	 * Tab indices that double as mFlag values and viewMap keys; updateBodyView scans keys 0 to 3,
	 * so a fifth tab would need that loop widened.
	 */
	public final static int FLAG_MY_DISK = 0;
	public final static int FLAG_CLASSIFY = 1;
	public final static int FLAG_SHARING = 2;
	public final static int FLAG_SETTING = 3;

	/** 当前实例引用 */
	public MainActivityGroup context;
	/** Activity管理器 */
	private LocalActivityManager mActivityManager;

	/** TabLayout */
	private LinearLayout myDiskLayout;
	private LinearLayout classifyLayout;
	private LinearLayout sharingLayout;
	private LinearLayout settingLayout;
	/** TabImageView */
	private ImageView myDiskImg;
	private ImageView classifyImg;
	private ImageView sharingImg;
	private ImageView settingImg;
	/** 主体容器 */
	private LinearLayout container;
	/** 离线菜单窗口 */
	private PopupWindow popOffline;
	private Button btnOfflineCancel;
	private Button btnOfflineOk;
	/** 当前界面标志 */
	private int mFlag;

	private LayoutInflater layoutInflater;
	private View layoutOffline;

	/** 临时保存各界面View */
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

	private FileUtil fileUtil = FileUtil.GetInstance();

	/**
	 * Static so other classes can post to it; it stays null until initMember runs, which happens
	 * only when the SD card is mounted.
	 */
	public static LoginOffline loginOffline = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The storage client is set up and logged in before the SD card check, so this happens
		// even when the activity then finishes.
		super.onCreate(savedInstanceState);

		// 启动时初始化安装路径， Login
		Netstorage.GetInstance().InitInstallPath(
				"/mnt/sdcard/99pan/.99panconf", "");
		Netstorage.GetInstance().Login("", "", null, null, null);

		fileUtil.addActivity(this);
		getWindow().setSoftInputMode( // 输入法弹出时平移界面
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		// 1. 设置当前窗口风格是无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The no-title feature requested above must come before setContentView, which otherwise
		// throws.
		setContentView(R.layout.main);

		// 检测SD卡
		if (!Environment.getExternalStorageState().equals(
				android.os.Environment.MEDIA_MOUNTED)) {
			// On this path none of the setup below runs, so views, the popup and loginOffline stay
			// unset.
			Toast.makeText(
					this,
					"99pan:您的sdcard不存在或者已挂载,请检查sdcard状态！",
					Toast.LENGTH_LONG).show();
			finish();

		} else {
			// Order matters: screen size is recorded before the popup, whose height reads
			// Constant.HEIGHT, and the popup is inflated before initView looks up its buttons.
			monitoringPhotoPixel();// 监听PhotoPixel
			initOfflineMenu();// 初始化离线按钮
			initMember();// 初始化组件
			initView();
			showViewByFlag();
		}

	}

	/***
	 * @do 获取界面参数信息(初始化界面宽和高)
	 */
	private void monitoringPhotoPixel() {
		WindowManager w = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		Display d = w.getDefaultDisplay();
		// Height is passed first and width second.
		fileUtil.monitoringPholePixel(d.getHeight(), d.getWidth());
	}

	/***
	 * @do 初始化相关组件
	 */
	private void initMember() {
		FileUtil.GetInstance().initAllTransferMenber();
		// Created on the main thread, so its messages are handled on the UI thread where the popup
		// can be shown.
		loginOffline = new LoginOffline();
	}

	/***
	 * @do 初始菜单化界面
	 */
	private void initOfflineMenu() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutOffline = layoutInflater.inflate(R.layout.menu_offline, null);
		// 创建一个PopuWidow对象
		popOffline = new PopupWindow(layoutOffline, ViewGroup.LayoutParams.FILL_PARENT,
				Constant.HEIGHT - 90);
		// Focusable lets the popup take input focus, so its buttons and the back key act on the
		// menu, not the screen behind it.
		popOffline.setFocusable(true);
	}

	/**
	 * The message content is ignored; any message shows the offline popup, anchored to the content
	 * view of Constant.context_loginMonitor.
	 */
	public class LoginOffline extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			/** 显示Menu菜单 */
			LogShow.v("handlemenu", Constant.MONITOR_LONGIN + "==msg");
			// The popup opens only while this flag is true; otherwise the message is logged and
			// dropped.
			if (Constant.MONITOR_LONGIN) {
				popOfflineMenuShow();
			}
		}
	}

	/***
	 * @do 显示菜单
	 */
	private void popOfflineMenuShow() {
		// 显示窗口
		popOffline.showAtLocation((View) Constant.context_loginMonitor.getWindow()
				.findViewById(android.R.id.content), Gravity.BOTTOM
				| Gravity.CENTER_HORIZONTAL, 0, 0);// 设置layout在PopupWindow中显示的位置

	}

	@Override
	protected void onResume() {
		// Set before anything else so the offline popup anchors to this activity once it is in
		// front.
		Constant.context_loginMonitor = this;
		LogShow.v("Main", "onResume");
		super.onResume();
		Intent it = getIntent();
		if (it != null) {
			Bundle tempBundle = it.getExtras();
			if (tempBundle != null) {
				// The list is only read for logging here; updateBodyView is what forwards it to
				// the disk screen.
				ArrayList<FileInfo> tempList = (ArrayList<FileInfo>) tempBundle
						.getSerializable("ReadDirFileInfo");
				if (tempList != null) {
					LogShow.v("Main", "size = " + tempList.size());
				}
			}
		}
		// 判断是否是从通知点击过来的
		if (Constant.isFromNotification) {
			// Clears the highlight of whichever tab is current, then jumps to the disk tab.
			removeTabCurrentFocus();
			mFlag = FLAG_MY_DISK;
			showViewByFlag();
		}
	}

	/**
	 * 和初始化布局控件
	 */
	private void initView() {
		// Publishes this instance through context and Constant._context for use outside this
		// class.
		context = this;
		Constant._context = this;
		mFlag = FLAG_MY_DISK;
		// 得到Activity管理器
		mActivityManager = getLocalActivityManager();

		container = (LinearLayout) findViewById(R.id.ll_container);

		myDiskLayout = (LinearLayout) findViewById(R.id.ll_my_disk);
		classifyLayout = (LinearLayout) findViewById(R.id.ll_classify);
		sharingLayout = (LinearLayout) findViewById(R.id.ll_sharing);
		settingLayout = (LinearLayout) findViewById(R.id.ll_setting);

		myDiskImg = (ImageView) findViewById(R.id.iv_my_disk);
		classifyImg = (ImageView) findViewById(R.id.iv_classify);
		sharingImg = (ImageView) findViewById(R.id.iv_sharing);
		settingImg = (ImageView) findViewById(R.id.iv_setting);

		// These buttons live in the popup layout, not the main layout, so they are looked up on
		// layoutOffline.
		btnOfflineCancel = (Button) layoutOffline
				.findViewById(R.id.menu_Offline_Cancel);
		btnOfflineOk = (Button) layoutOffline
				.findViewById(R.id.menu_Offline_Ok);

		myDiskLayout.setOnClickListener(this);
		classifyLayout.setOnClickListener(this);
		sharingLayout.setOnClickListener(this);
		settingLayout.setOnClickListener(this);
		btnOfflineCancel.setOnClickListener(this);
		btnOfflineOk.setOnClickListener(this);
	}

	/**
	 * 显示mFlag指向的界面
	 */
	private void showViewByFlag() {
		// Each tab sets Constant.ACTIVITY_TYPE, which onKeyDown reads to route back presses; only
		// the first two tabs also set a broadcast name.
		if (mFlag == FLAG_MY_DISK) {
			Constant.ACTIVITY_TYPE = 0;
			Constant.ACTIVITY_BROADCASTRECIVER = "MYDISKACTIVITY";
			updateBodyView(MyDiskActivity.class);

		} else if (mFlag == FLAG_CLASSIFY) {
			Constant.ACTIVITY_TYPE = 1;
			Constant.ACTIVITY_BROADCASTRECIVER = "PICTUREACTIVITY";

			updateBodyView(ClassifyActivityGroup.class);

		} else if (mFlag == FLAG_SHARING) {
			Constant.ACTIVITY_TYPE = 2;
			updateBodyView(SharingActivityGroup.class);

		} else if (mFlag == FLAG_SETTING) {
			Constant.ACTIVITY_TYPE = 3;
			updateBodyView(SettingActivity.class);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == btnOfflineCancel) {
			onOfflineCancel();

		} else if (v == btnOfflineOk) {
			onOfflineOk();

		} else if (v == container) {
			// 点击主体容器不处理
		} else {
			// Runs before mFlag changes, because it clears the tab that mFlag still names; a view
			// matching no tab leaves mFlag as is and re-shows the same tab.
			removeTabCurrentFocus();
			if (v == myDiskLayout) {
				mFlag = FLAG_MY_DISK;

			} else if (v == classifyLayout) {
				mFlag = FLAG_CLASSIFY;

			} else if (v == sharingLayout) {
				mFlag = FLAG_SHARING;

			} else if (v == settingLayout) {
				mFlag = FLAG_SETTING;
			}
			showViewByFlag();
		}
	}

	/**
	 * The popup is dismissed first; RetryLogin returning 0 counts as success and any other value
	 * as failure.
	 */
	private void onOfflineOk() {
		popOffline.dismiss();
		long loginResult = Netstorage.GetInstance().RetryLogin();
		LogShow.v("offline", "ok");
		if (loginResult == 0) {
			Toast.makeText(MainActivityGroup.this, "重新登录成功",
					Toast.LENGTH_SHORT).show();

			// Syncs the root directory after the new login; the result is only logged, in hex.
			long iRet =  Netstorage.GetInstance().SyncDir("/", 1, 0);
			LogShow.v("JavaLog", "SyncDir = " + Long.toHexString(iRet) + "===");
			int iMsgID = Constant.CALLBACK_MSG_REFRESH_RELONGIN;
			String strPath = "/";
			Bundle b = new Bundle();
			b.putInt("CallBack_MsgID", iMsgID);
			b.putString("CallBack_FilePath", strPath);
			Intent intent = new Intent();
			intent.putExtras(b);
			// Receivers of this action get message id CALLBACK_MSG_REFRESH_RELONGIN and path "/"
			// so they can reload the root listing.
			intent.setAction("com.broadcast.app.CALLBACK");
			sendBroadcast(intent);
			LogShow.v("refresh", "refresh -- ready");

		} else {
			Toast.makeText(MainActivityGroup.this, "重新登录失败",
					Toast.LENGTH_SHORT).show();
			// A failed retry closes this activity and kills the whole process.
			finish();
			android.os.Process.killProcess(android.os.Process.myPid());
		}

	}

	/**
	 * Cancelling the offline popup ends the app the same way as a failed retry.
	 */
	private void onOfflineCancel() {
		LogShow.v("offline", "cancel");
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * 取消当前tab的选中状态
	 */
	private void removeTabCurrentFocus() {
		// Resets only the tab named by the current mFlag, so it must run before mFlag is changed.
		if (mFlag == FLAG_MY_DISK) {
			myDiskLayout.setBackgroundDrawable(null);
			myDiskImg.setImageResource(R.drawable.my_disk_unselected);

		} else if (mFlag == FLAG_CLASSIFY) {
			classifyLayout.setBackgroundDrawable(null);
			classifyImg.setImageResource(R.drawable.classify_unselected);

		} else if (mFlag == FLAG_SHARING) {
			sharingLayout.setBackgroundDrawable(null);
			sharingImg.setImageResource(R.drawable.sharing_unselected);

		} else if (mFlag == FLAG_SETTING) {
			settingLayout.setBackgroundDrawable(null);
			settingImg.setImageResource(R.drawable.setting_unselected);
		}
	}

	/**
	 * Starts or reuses the tab's activity under its class name as id, then shows its decor view
	 * and hides the others.
	 */
	private void updateBodyView(Class<?> cls) {
		Intent intent = getIntent();
		// This rewrites the activity's own launch intent, so its extras travel to whichever tab is
		// started.
		intent.setClass(this, cls);

		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

		Bundle bundle = intent.getExtras();
		// Only the disk screen gets its ReadDirFileInfo list read back, logged and written again
		// under the same key.
		if (cls.getName().equals("com.melvilor.disk99.activity.MyDiskActivity")) {
			if (bundle != null) {
				ArrayList<FileInfo> filesList = (ArrayList<FileInfo>) bundle
						.getSerializable("ReadDirFileInfo");
				LogShow.v("filesList", cls.getName() + "==clsNmae,"
						+ "filelist == "
						+ (filesList == null ? "null" : filesList.size()));
				bundle.putSerializable("ReadDirFileInfo", filesList);
				intent.putExtras(bundle);
			}
		}
		// The manager keeps activities by id, and SINGLE_TOP lets an existing one take the new
		// intent instead of being recreated.
		Window w = mActivityManager.startActivity(cls.getName(), intent);
		View view = w.getDecorView();

		// Example: going from disk (view cached at 0) to settings the first time, key 0 is hidden,
		// keys 1 to 3 are empty, and the settings view is added below.
		for (int i = 0; i < 4; i++) {
			View v = viewMap.get(i);
			if (v != null && !v.equals(view)) {
				v.setVisibility(View.GONE);
			} else if (v != null && v.equals(view)) {
				v.setVisibility(View.VISIBLE);
			}
		}

		// A view is added to the container only once per tab; later visits just make the cached
		// view visible.
		if (viewMap.get(mFlag) == null || !viewMap.get(mFlag).equals(view)) {
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
			view.setLayoutParams(param);
			container.addView(view);
			viewMap.put(mFlag, view);
		}
		updateMenuBackground();
	}

	/**
	 * Mirrors removeTabCurrentFocus: gives the tab in mFlag the highlight background and its
	 * selected icon.
	 */
	private void updateMenuBackground() {
		if (mFlag == FLAG_MY_DISK) {
			myDiskLayout.setBackgroundResource(R.drawable.main_menu_backgroud);
			myDiskImg.setImageResource(R.drawable.my_disk_selected);

		} else if (mFlag == FLAG_CLASSIFY) {
			classifyLayout.setBackgroundResource(R.drawable.main_menu_backgroud);
			classifyImg.setImageResource(R.drawable.classify_selected);

		} else if (mFlag == FLAG_SHARING) {
			sharingLayout.setBackgroundResource(R.drawable.main_menu_backgroud);
			sharingImg.setImageResource(R.drawable.sharing_selected);

		} else if (mFlag == FLAG_SETTING) {
			settingLayout.setBackgroundResource(R.drawable.main_menu_backgroud);
			settingImg.setImageResource(R.drawable.setting_selected);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		LogShow.v("onKeyDown", "---------" + keyCode + "==4=="
				+ event.getRepeatCount());
		// Repeat count 0 limits this to the first event of a held key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			LogShow.v("onKeyDown", Constant.ACTIVITY_TYPE + "=="
					+ KeyEvent.KEYCODE_BACK);
			// In the classify tab, Constant.CLASS_TYPE picks which sub-screen handler gets the
			// back message; values outside 0 to 4 send nothing.
			if (Constant.ACTIVITY_TYPE == 1) {
				Message msg = null;
				if (Constant.CLASS_TYPE == 0) {
					msg = PictureActivity.backHandler.obtainMessage();
				} else if (Constant.CLASS_TYPE == 1) {
					msg = ClassifyPicItemActivity.errorBackHandler
							.obtainMessage();
				} else if (Constant.CLASS_TYPE == 2) {
					msg = MusicActivity.callBackHanlder.obtainMessage();
				} else if (Constant.CLASS_TYPE == 3) {
					msg = VideoActivity.callBackHanlder.obtainMessage();
				} else if (Constant.CLASS_TYPE == 4) {
					msg = DocumentActivity.callBackHanlder.obtainMessage();
				}

				if (msg != null)
					msg.sendToTarget();
			} else if (Constant.ACTIVITY_TYPE == 4) {
				LogShow.v("filelistURLDowload", " ACTIVITY_TYPE_MyFriendActivity");
				MyFriendActivity.callBackHanlder.sendEmptyMessage(0);
			} else if (Constant.ACTIVITY_TYPE == 5) {
				Message msg = MyCommunityActivity.callBackHanlder
						.obtainMessage();
				msg.sendToTarget();
			} else if (Constant.ACTIVITY_TYPE == 0) {
				// Back reaches the group when the focus is on a tab, not in the disk screen.
				mActivityManager.getCurrentActivity().onKeyDown(keyCode, event);
			} else if (Constant.ACTIVITY_TYPE == 2) {
				// The sharing and settings tabs exit the app on back.
				onExitContent();
			} else if (Constant.ACTIVITY_TYPE == 3) {
				onExitContent();
			}
		}

		// Back is consumed, so it never finishes the group by default. The app only leaves
		// through the per-screen handlers or onExitContent. Other keys go on to the system.
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);

	}

	private void onExitContent() {
		// Delegates exit to FileUtil, which addActivity registered this activity with in onCreate.
		fileUtil.exit();
	}

	@Override
	protected void onDestroy() {
		// Only logs; no cleanup is done here.
		LogShow.v("Main", "MainAcititityGroup--destroy");
		super.onDestroy();
	}

}
