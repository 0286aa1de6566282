/*
 * An activity that lists the files of one category (Constant.CLASS_TYPE) from the remote disk in a
 * pull-to-refresh expandable list and acts on them. Folder listings are read on background threads
 * by fileUtil.getReadDirClassfyList and posted in Messages tagged with the path they were read
 * for; UI-thread handlers copy the rows into _filesCache only if that path is still _currentPath,
 * and refresh() then sorts them into _files for the adapter. Row buttons reach
 * handle_ExpanderAdpter with the row position in arg1, native operation results come back through
 * nativeCallbackHander, and transfer progress and results arrive as broadcasts. A shared Constant
 * tag, set in onResume, decides whether the broadcast receivers act.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.BaseExpandaleListadapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.constant.HandleCode;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.listview.PullToRefreshExpandableListView;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileClassfyComparator;
import com.melvilor.disk99.util.FileManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.TransferManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * Navigation has two levels in effect: _currentPath is "" at the root and a folder's jniPath
 * inside one, and onkeyBackClicked always jumps straight back to the root, however deep the folder
 * opened was.
 */
public class DocumentActivity extends Activity implements View.OnClickListener {
	/**
	 * The list the adapter holds; refresh() rebuilds it from the sorted _filesCache, and row
	 * handlers index _filesCache by the adapter's group position, which relies on both lists
	 * keeping the same order.
	 */
	private List<FileInfo> _files = new ArrayList<FileInfo>();
	/**
	 * Working rows for _currentPath; filled by the handlers, restored from rootFileInfoListCache
	 * on resume or back, and edited in place when a delete succeeds.
	 */
	private List<FileInfo> _filesCache = new ArrayList<FileInfo>();// 用来保持当前成员的内容
	/**
	 * "" means the root; handlers compare it against the path stored in msg.obj to drop results
	 * that belong to a folder the user has left.
	 */
	private String _currentPath = "";
	private BaseExpandaleListadapter adapter;
	private PullToRefreshExpandableListView expandableListview;
	/**
	 * Only the key "root" is used; it holds a copy of the root listing so resume and back
	 * navigation can show the root without a new read.
	 */
	private HashMap<String, List<FileInfo>> rootFileInfoListCache;
	/**
	 * Serializes the load threads of viewFolders and viewRootFolders, which both reuse
	 * refreshCache.
	 */
	private Object refreshLock = new Object();// 做为锁的对象
	/**
	 * Row the last download action (cancel, ahead, continue, pause) was aimed at.
	 */
	FileInfo saveFileInfo = null;// 保存后台传过来的FileInfo 信息
	// 菜单
	private LayoutInflater inflater;
	private PopupWindow menuDelFile;
	private View layoutDelFile;
	/**
	 * Taken from the opened folder's nCount, lowered by one per successful delete, and sent as
	 * arg1 of every title update.
	 */
	private int iFolderNumber = 0;// 返回的文件夹数目
	// 删除文件
	private TextView delFileText;
	private Button menuDelCancel;
	private Button menuDelOk;
	/**
	 * Row position saved when the delete popup opens and read again when the user confirms.
	 */
	private int delPosition; // 删除文件，的位置，position
	/**
	 * Path of the last delete target, or the new path of the last rename; the success callbacks
	 * cut it at the last "/" to get the parent folder.
	 */
	private String sDelJniPath = "";
	// 为null时的用户界面
	private LinearLayout linLayoutNull;
	private TextView nullText;

	private ProgressReceiver progressReceiver = null;
	private CallBackReceiver callBackReceiver = null;
	TransferManager transferManger = TransferManager.GetInstance();
	private FileUtil fileUtil = FileUtil.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();

	// 管理文件
	private FileManager fileManager = FileManager.GetInstance();

	/**
	 * Extension, dot included, of the file being renamed; appended to whatever name the user
	 * types.
	 */
	private String sPostfix = "";
	/**
	 * Static so other classes can post to it; any message it receives is handled as a back-key
	 * press.
	 */
	public static CallBackOnKeyDownHandler callBackHanlder = null;
	
	/**
	 * Set by a successful delete so the next return to the root reloads it from the server instead
	 * of using the cached root rows.
	 */
	private boolean isDeleteFile = false;
	
	/**
	 * Scratch list filled under refreshLock by the load threads; each sends a copy, because the
	 * next load clears this one.
	 */
	List<FileInfo> refreshCache = new ArrayList<FileInfo>();
	/**
	 * Receives the results of viewFolders and viewRootFolders; besides the rows it also stops the
	 * pull indicator, updates the title and the empty placeholder and closes the loading dialog.
	 */
	Handler viewFoldersHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.obj.toString().equals(_currentPath)) {
				_filesCache.clear();
				_filesCache.addAll((List<FileInfo>) msg.getData().getSerializable("files"));
				expandableListview.onRefreshComplete();
				if (_currentPath.equals("")) {
					refrushTitle(_currentPath, 34);
				} else {
					refrushTitle(_currentPath, 17);
				}
				// The empty placeholder is shown only for an empty root; an empty folder shows a
				// blank list.
				if (_currentPath.equals("") && _filesCache.size() == 0) {
					linLayoutNull.setVisibility(View.VISIBLE);
				} else {
					linLayoutNull.setVisibility(View.INVISIBLE);
				}
				refresh();
				dialogManger.closeDialogHotspotLoad();
			}
		}
	};

	/**
	 * Receives pull-to-refresh outcomes: what 0 ends the pull after an offline attempt, what 1
	 * carries the rows read for the path in msg.obj.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(DocumentActivity.this, "网络连接断开，刷新失败", Toast.LENGTH_SHORT).show();
				expandableListview.onRefreshComplete();
				break;
			case 1:
				LogShow.v("myRefreshCache",
						"01:msg.obj.toString() == " + msg.obj.toString()
								+ ",_currentPath == " + _currentPath);
				// The pull thread may finish after the user changed folder; rows for another path
				// are dropped here, though the pull indicator then keeps running.
				if (msg.obj.toString().equals(_currentPath)) {
					_filesCache.clear();
					_filesCache.addAll((List<FileInfo>) msg.getData().getSerializable("files"));
					refresh();
					expandableListview.onRefreshComplete();
				}
				break;
			}

		}
	};
	/*
	 * handle_ExpanderAdpter 处理 控件的点击回调处理
	 */
	Handler handle_ExpanderAdpter = new Handler() {
		public void handleMessage(Message msg) {
			// msg.what is the button id sent by the adapter and msg.arg1 the group position of the
			// row, used as an index into _filesCache.
			switch (msg.what) {
			case Constant.HANDLE_BUTTON_DROPDOWN:// 下载加号
				handleCallbackBtnDown(msg);
				break;
			case Constant.HANDLE_BUTTON_PULLUP:// 下载加号
				handleCallbackBtnUP(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL:// 下载取消点击
				handleCallbackBtnDownCancel(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_PAUSE:// 暂停
				handleCallbackBtnDownPause(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CONTINUE:// 继续
				handleCallbackBtnDownContinue(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_AHEAD:// 优先下载
				handleCallbackBtnDownAhead(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL_MOMENT:// 立即下载取消
				handleCallbackBtnDownCancelMoment(msg);
				break;
			case Constant.HANDLE_BUTTON_DEL_FILE:// 删除文件
				handleCallbackBtnDelFile(msg);
				break;
			// Upload actions are not carried out on this screen; each only shows a toast and
			// collapses all groups.
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL:
			case Constant.HANDLE_BUTTON_UPLOAD_PAUSE:
			case Constant.HANDLE_BUTTON_UPLOAD_CONTINUE:
			case Constant.HANDLE_BUTTON_UPLOAD_AHEAD:
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL_MOMENT:
				Toast.makeText(DocumentActivity.this, "请在网盘中操作上传任务.", Toast.LENGTH_LONG)
						.show();
				makeGropAllClose();
				break;
			/** ＃＃＃＃＃＃＃＃＃ 文件重命名 ＃＃＃＃＃＃＃＃＃ **/
			case Constant.HANDLE_BUTTON_RENAME_FILE:
				handleCallbackBtnRenameFile(msg);
				break;
			/** ＃＃＃＃＃＃＃＃＃＃＃ 分享 ＃＃＃＃＃＃＃＃＃＃＃＃ **/
			case Constant.HANDLE_BUTTON_SHARE_FILE:
				handleCallbackBtnShareFile(msg);
				break;
			}
		}
	};
	/*
	 * nativeCallbackHander 注册对象
	 */
	Handler nativeCallbackHander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the result code of a fileManager or transfer call that was given this
			// handler; failure branches only close the dialog and toast, leaving the list
			// unchanged.
			if (msg.what == Constant.NATIVE_CALLBACK_DELFILE_SUCCESS) {// 删除文件返回
				makeGropAllClose();
				isDeleteFile = true;
				dialogManger.closeDelFileDialog();
				Toast.makeText(DocumentActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				// Drops the deleted row locally so the list updates without reading the folder
				// again.
				_filesCache.remove(msg.obj);
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_DEL;
				refresh();
				// Parent folder of the deleted item, e.g. "/docs/a.txt" gives "/docs" and "/a.txt"
				// gives "".
				String sFolderJniPath = sDelJniPath.substring(0,
						sDelJniPath.lastIndexOf("/"));
				LogShow.v("DialogOnClick", sFolderJniPath + "== sFolderJniPath");
				// Keeps the count shown in the title in step with the removed row.
				iFolderNumber--;
				refrushTitle(sFolderJniPath, 17); //刷新表头
				// These shared flags are left for other screens; the root is stored as "/" because
				// the parent path computed for it is "".
				Constant.IsRefreshDisk = true;
				if (sFolderJniPath.equals("")) {
					Constant.SaveClassfyPath = "/";
				} else {
					Constant.SaveClassfyPath = sFolderJniPath;
				}
			} else if (msg.what == Constant.NATIVE_CALLBACK_DELFILE_FAIL) {
				dialogManger.closeDelFileDialog();
				Toast.makeText(DocumentActivity.this, "删除失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == Constant.NATIVE_CALLBACK_RENAME_SUCCESS) {
				makeGropAllClose();
				dialogManger.closeRenameDialog();
				Toast.makeText(DocumentActivity.this, "重命名成功", Toast.LENGTH_LONG).show();
				// Only re-sorts and redraws the current rows; no folder read is started after a
				// rename.
				refresh();
				String sFolderJniPath = sDelJniPath.substring(0,
						sDelJniPath.lastIndexOf("/"));
				Constant.IsRefreshDisk = true;
				Constant.SaveClassfyPath = sFolderJniPath;
			} else if (msg.what == Constant.NATIVE_CALLBACK_RENAME_FAIL) {
				dialogManger.closeRenameDialog();
				Toast.makeText(DocumentActivity.this, "重命名失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_SUCCESS) {
				makeGropAllClose();
				dialogManger.closeCreateDialog();
				Toast.makeText(DocumentActivity.this, "新建文件夹成功", Toast.LENGTH_LONG).show();
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_CREATE;
				refresh();
			} else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_FAIL) {
				dialogManger.closeCreateDialog();
				Toast.makeText(DocumentActivity.this, "新建文件夹失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS) { // 下载文件返回给线程的值
				transferManger.changeDownLoadStartStaus(msg.obj.toString());
				dialogManger.closeTransferFileDialog();
				refresh();
			} else if (msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO) {
				dialogManger.closeTransferFileDialog();
				refresh();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: initMember creates the adapter used by initExpandableListview, and
		// initFileDelMenu inflates the popup layout whose buttons wigetInit looks up.
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(DocumentActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myclass);
		initMember();
		initFileDelMenu();
		wigetInit();// 初始化控件
		groupLister();// 群组监听
		pullToRefreshGrouplisten();// 群组下拉刷新
		initExpandableListview();// 初始化监听
		loadingMydiskData(); // 加载数据
	}

	private void initExpandableListview() {
		// A null indicator hides the default expand arrow of each group.
		expandableListview.setGroupIndicator(null);
		expandableListview.setAdapter(adapter);
		// Marks the shared download type as the classified list while this screen is set up.
		Constant.DOWN_TYPE = Constant.DOWN_TYPE_CLASSFY;

	}

	private void loadingMydiskData() {
		// Offline, the placeholder is shown and the still empty list is drawn; no read is
		// attempted.
		if (!Constant.IsConnectedNetwork) {
			refreshNoNetwork();

		} else {
			viewRootFolders();
		}
	}

	@Override
	protected void onResume() {
		// Re-publishes the popup and claims the broadcast tag on every resume, since both are
		// shared through Constant with other screens.
		initPopWinodow();
		LogShow.v("stopReceive", "控制广播事件---DocumentActivity");
		Constant.ACTIVITY_BROADCASTRECIVER = Constant.ACTIVITY_BROADCAST_DOCUMENT; // 标记事件，用于联系通知
		makeGropAllClose();
		if (_currentPath.equals("")) {
			// At the root the cached rows are restored if a root load has finished; inside a
			// folder the current rows are only redrawn so transfer states made elsewhere show up.
			if (rootFileInfoListCache.get("root") != null) {
				_filesCache.clear();
				_filesCache.addAll(rootFileInfoListCache.get("root"));
				refreshResume();
			}
		} else {
			refreshResume();
		}
		super.onResume();
	}

	/**
	 * 下拉刷新监听
	 */
	private void pullToRefreshGrouplisten() {
		// A pull reads the current folder on a new thread with its own list, so it does not take
		// refreshLock.
		expandableListview
				.setonRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
					@Override
					public void onRefresh() {

						if (!Constant.IsConnectedNetwork) {
							Toast.makeText(DocumentActivity.this,
									R.string.network_show, Toast.LENGTH_SHORT).show();
							// Message 0 lets mHandler end the pull indicator on the UI thread.
							mHandler.sendEmptyMessage(0);

						} else {
							linLayoutNull.setVisibility(View.INVISIBLE);
							Thread thread = new Thread() {
								public void run() {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = _currentPath; // 把路径加在消息中
									// 下载云端数据
									ArrayList<FileInfo> refreshCache = new ArrayList<FileInfo>();
									fileUtil.getReadDirClassfyList(
											_currentPath, Constant.CLASS_TYPE,
											refreshCache);
									// A root result always replaces the root cache, even if it is
									// not shown.
									if (_currentPath.equals("")) {
										rootFileInfoListCache.put("root",
												refreshCache);
									}
									// msg.obj holds the path from before the slow read. If the
									// user navigated meanwhile, the result is discarded rather
									// than shown under the wrong folder. The UI thread puts the
									// rows in _filesCache.
									if (msg.obj.toString().equals(_currentPath)) {
										msg.getData().putSerializable("files", refreshCache);
										mHandler.sendMessage(msg);
									}
								}
							};
							thread.start();
						}

					}

				});
	}

	/**
	 * 刷新数据：进入文件夹
	 */
	private void viewFolders() {
		// Shows the pull indicator while the folder is read; viewFoldersHandler ends it when the
		// rows arrive.
		expandableListview.pullRefreshGoing();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (refreshLock) {
					LogShow.v("myRefreshCache", "viewFolders _currentPath == "
							+ _currentPath);
					Message msg = new Message();
					msg.obj = _currentPath;
					// refreshCache is shared, so it must be emptied before each read or rows of
					// the previous folder would remain.
					refreshCache.clear(); // 先清除，在添加
					fileUtil.getReadDirClassfyList(_currentPath,
							Constant.CLASS_TYPE, refreshCache);
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 刷新数据root路径
	 */
	private void viewRootFolders() {
		// Ending any running pull first lets the indicator restart cleanly for the root load.
		expandableListview.onRefreshComplete();
		expandableListview.pullRefreshGoing();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (refreshLock) {
					Message msg = new Message();
					msg.obj = _currentPath;
					refreshCache.clear(); // 先清除，在添加
					fileUtil.getReadDirClassfyList(_currentPath,
							Constant.CLASS_TYPE, refreshCache);
					// The cache gets its own list, because refreshCache is cleared by the next
					// load.
					List<FileInfo> rootCache = new ArrayList<FileInfo>();
					rootCache.addAll(refreshCache);
					rootFileInfoListCache.put("root", rootCache);
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);// 通知，修改
				}
			}
		}).start();
	}

	/**
	 * 刷新数据：进入文件夹时，当联网断开后
	 */
	private void refreshNoNetwork() {
		// Draws whatever _filesCache holds with the placeholder shown; it does not reload later by
		// itself.
		Toast.makeText(DocumentActivity.this, "网络联接断开，加载数据失败", Toast.LENGTH_LONG).show();
		linLayoutNull.setVisibility(View.VISIBLE);
		refresh();
	}

	@Override
	protected void onPause() {
		// Dialogs are closed on pause so none is left on screen when another screen takes over.
		dialogManger.closeDialogHotspotLoad();
		dialogManger.closeDelFileDialog();
		dialogManger.closeRenameDialog();
		dialogManger.closeTransferFileDialog();
		super.onPause();
	}

	/**
	 * 删除，离线，文件夹，菜单初始化
	 */
	private void initPopWinodow() {
		// Constant.popDelFile is shared, so each resume points it back to this screen's delete
		// popup.
		Constant.popDelFile = menuDelFile;
	}

	private void initFileDelMenu() {
		inflater = (LayoutInflater) DocumentActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutDelFile = inflater.inflate(R.layout.menu_delfile, null);
		// Full width, and Constant.HEIGHT minus 90 pixels high.
		menuDelFile = new PopupWindow(layoutDelFile,
				LinearLayout.LayoutParams.FILL_PARENT, Constant.HEIGHT - 90);// 后者宽度，高度
		menuDelFile.setFocusable(true);
		menuDelFile.setOutsideTouchable(true);
		// A transparent background; PopupWindow needs a background drawable for outside taps and
		// the back key to dismiss it on older Android versions.
		ColorDrawable dw = new ColorDrawable(0);
		menuDelFile.setBackgroundDrawable(dw);
		menuDelFile.update();
	}

	/**
	 * 删除文件菜单
	 */
	private void DelFileMenuShow() {
		// Anchored to the view R.id.main and placed bottom-centre with no offset.
		menuDelFile.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER_HORIZONTAL
				| Gravity.BOTTOM, 0, 0);
	}

	/*******************************************************************************
	 * ############################# 分享
	 * ##################################
	 * ***************************************************** ###
	 * */
	protected void handleCallbackBtnShareFile(final Message msg) {
		// Offline only a toast is shown; otherwise the row's FileInfo is passed as the
		// serializable extra "Share_File_Info".
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			final FileInfo fileInfo = _filesCache.get(msg.arg1);

			LogShow.v("handecallback", "handleCallbackBtnShareFile = "
					+ msg.arg1);
			Intent intent = new Intent(DocumentActivity.this,
					ShareFileActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("Share_File_Info", fileInfo);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/*******************************************************************************
	 * #############################文件重命名 #######################
	 * ************************************************* ###
	 * */
	protected void handleCallbackBtnRenameFile(Message msg) {
		// The dialog is built on Constant._context. For "report.v2.txt", sName is "report.v2.",
		// sPostfix ".txt" and the field shows "report.v2"; with no dot sName is "", sPostfix ""
		// and the whole name is shown; for ".bashrc" the field is empty and the suffix is
		// ".bashrc".
		final FileInfo fileInfo = _filesCache.get(msg.arg1);
		AlertDialog.Builder builder = new AlertDialog.Builder(Constant._context);
		View layout = LayoutInflater.from(Constant._context).inflate(
				R.layout.file_rename, null);
		final EditText text = (EditText) layout.findViewById(R.id.file_name);
		String sName = fileInfo.Name.substring(0,
				fileInfo.Name.lastIndexOf(".") + 1);
		int iIndex = fileInfo.Name.lastIndexOf(".");
		if (iIndex < 0) {
			sPostfix = "";
		} else {
			sPostfix = fileInfo.Name
					.substring(fileInfo.Name.lastIndexOf("."));
		}
		if (sName.equals("")) {
			text.setText(fileInfo.Name);
		} else {
			text.setText(sName.substring(0, sName.lastIndexOf(".")));
		}
		builder.setView(layout);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				// Saved in Constant so other code can close this dialog.
				Constant.dilogInterfaceMiss = dialoginterface;
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(DocumentActivity.this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
					fileUtil.closeAllDilaog();
				} else {
					String sText = text.getText().toString();
					LogShow.v("DialogOnClick", sText + "==00");
					// An empty name shows a toast, puts the original name back in the field and
					// keeps the dialog open through cannotDismiss.
					if (sText.equals("")) {
						if (fileInfo.IsDirectory) {
							Toast.makeText(DocumentActivity.this, "文件夹名称不能为空",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(DocumentActivity.this, "文件名称不能为空",
									Toast.LENGTH_SHORT).show();
						}
						if (sName.equals("")) {
							text.setText(fileInfo.Name);
						} else {
							text.setText(sName
									.substring(0, sName.lastIndexOf(".")));
						}
						dialogManger.cannotDismiss(dialoginterface);
					} else {
						dialogManger.canDismiss(dialoginterface);
						String strNewFilePath = "";// 新生成的文件完整路径
						// E.g. _currentPath "/docs", input "b", suffix ".txt" gives "/docs/b.txt";
						// at the root the result starts with "/".
						strNewFilePath = _currentPath + "/"
								+ text.getText().toString() + sPostfix;
						String strNewFileName = text.getText().toString()
								+ sPostfix;
						LogShow.v("nativeCallbackHander", "strNewFilePath = "
								+ strNewFilePath);
						// Reusing sDelJniPath lets the rename success branch derive the parent
						// folder the same way a delete does.
						sDelJniPath = strNewFilePath;
						dialogManger.showRenameDialog();
						fileManager.renameFile(fileInfo, strNewFilePath,
								strNewFileName, nativeCallbackHander);
					}

				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialoginterface, int i) {
				dialogManger.canDismiss(dialoginterface);
			}
		});
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("重命名");
		alertDialog.show();
		// Not cancelable, so only the two buttons close the dialog.
		alertDialog.setCancelable(false);
		Constant.alertDialogMiss = alertDialog;

	}

	/**
	 * 刷新数据 列表
	 */
	protected void refresh() {
		// Updates each row's transfer state, pushes the title (34 at the root, 17 elsewhere), sets
		// the empty placeholder, then sorts and copies the rows to the adapter.
		transferManger.checkFileIconState(_filesCache);
		if (_currentPath.equals("")) {
			refrushTitle(_currentPath, 34);
		} else {
			refrushTitle(_currentPath, 17);
		}
		if (_currentPath.equals("") && _filesCache.size() == 0) {
			linLayoutNull.setVisibility(View.VISIBLE);
		} else {
			linLayoutNull.setVisibility(View.INVISIBLE);
		}
		// Sorting _filesCache itself, before copying, keeps its positions identical to the
		// adapter's rows.
		Collections.sort(_filesCache, new FileClassfyComparator());
		_files.clear();
		_files.addAll(_filesCache);
		fileUtil.checkFilesList(_files);
		adapter.setFileList(_files);
		adapter.notifyDataSetChanged();
	}

	/**
	 * 刷新数据 列表
	 */
	protected void refreshResume() {
		// Same as refresh() except that the empty placeholder is left as it is.
		transferManger.checkFileIconState(_filesCache);
		if (_currentPath.equals("")) {
			refrushTitle(_currentPath, 34);
		} else {
			refrushTitle(_currentPath, 17);
		}
		Collections.sort(_filesCache, new FileClassfyComparator());
		_files.clear();
		_files.addAll(_filesCache);
		fileUtil.checkFilesList(_files);
		adapter.setFileList(_files);
		adapter.notifyDataSetChanged();
	}

	/*******************************************************************************
	 * ############删除文件 ########
	 * ######################################################
	 * ******************* #
	 * 
	 * */
	protected void handleCallbackBtnDelFile(Message msg) {
		// Offline only a toast is shown; otherwise the row is remembered and the popup asks to
		// confirm with the file's name, the actual delete happening in onClick.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();

		} else {
			LogShow.v("handecallback", "handleCallbackBtnDelFile = " + msg.arg1);
			delPosition = msg.arg1;
			DelFileMenuShow();
			delFileText.setText("是否删除" + _filesCache.get(delPosition).Name);
		}

	}

	/*******************************************************************************
	 * ###################下载的取消、暂停、继续处理
	 * ######################################################
	 * ******************* #
	 * */
	protected void handleCallbackBtnDownCancel(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownCancel = " + msg.arg1);
		// The row's group is collapsed before the network check, so it closes even when offline.
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			long cookieID = 0;
			saveFileInfo = _filesCache.get(msg.arg1);
			// A stopped download keeps its cookie in mapDownloadStop under its jniPath; otherwise
			// the first cookie of the task at the head of downLoadTaskList is used.
			if (transferManger.mapDownloadStop.get(saveFileInfo.jniPath) != null) {
				LogShow.v("downLoad", "start--cancle--succss");
				cookieID = transferManger.mapDownloadStop
						.get(saveFileInfo.jniPath);
			} else {
				TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
				cookieID = taskInfo.cookieId.get(0);
			}
			// The row is marked as cancel-requested and redrawn before cancelDownload is called.
			transferManger.changeDownLoadCancelRequest(saveFileInfo.jniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.cancelDownload(cookieID);
		}

	}

	protected void handleCallbackBtnDownCancelMoment(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			FileInfo fileInfo = _filesCache.get(msg.arg1);
			// Hands the row's FileInfo to the transfer manager and redraws; no cookie lookup is
			// needed here.
			transferManger.cancelMomentDownload(fileInfo);
			refresh();
		}

	}

	protected void handleCallbackBtnDownAhead(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownAhead = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			// The progress dialog is closed when a result comes back through CallBackReceiver or
			// nativeCallbackHander.
			dialogManger.showTransferFileDialog();
			transferManger.priorDownload(saveFileInfo.jniPath);
		}

	}

	protected void handleCallbackBtnDownContinue(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownContinue = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			// Continues by jniPath and redraws at once, with no dialog.
			transferManger.continueDownload(saveFileInfo.jniPath);
			refresh();
		}

	}

	protected void handleCallbackBtnDownPause(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownPause = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			LogShow.v("nativeProgressCancel", "saveFileInfo=" + saveFileInfo);
			// The task stopped is the head of downLoadTaskList; the clicked row is kept in
			// saveFileInfo and only logged.
			TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
			transferManger.changeDownLoadStopRequest(taskInfo.strJniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.stopDownload(taskInfo);
		}

	}

	private void handleCallbackBtnDown(Message msg) {

		LogShow.v("handecallback", "handeCallbackBtnDown = " + msg.arg1);
		expandableListview.expandGroup(msg.arg1);
		// Keeps at most one group open: after expanding this one, every other group is collapsed.
		makeGroupOpenOne(msg.arg1);

	}

	private void handleCallbackBtnUP(Message msg) {

		LogShow.v("handecallback", "handeCallbackBtnUp = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);

	}

	/**
	 * 群组，只能打开一个
	 */
	private void makeGroupOpenOne(int arg1) {
		// Uses the row count of _filesCache as the number of groups.
		for (int i = 0; i < _filesCache.size(); i++) {
			if (arg1 != i) {
				expandableListview.collapseGroup(i);
			}
		}

	}

	private void initMember() {

		rootFileInfoListCache = new HashMap<String, List<FileInfo>>(); // 根目录文件数据缓存
		adapter = new BaseExpandaleListadapter(this, _files,
				handle_ExpanderAdpter);
		// The static back handler is replaced each time this activity is created.
		callBackHanlder = new CallBackOnKeyDownHandler();
	}

	/**
	 * 初始化 控件
	 */
	private void wigetInit() {
		inflater = (LayoutInflater) DocumentActivity.this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expandableListview = (PullToRefreshExpandableListView) findViewById(R.id.fileList_myclass);
		// 删除文件列表
		delFileText = (TextView) layoutDelFile
				.findViewById(R.id.menu_delFileText);
		menuDelCancel = (Button) layoutDelFile.findViewById(R.id.menu_delCancel);
		menuDelOk = (Button) layoutDelFile.findViewById(R.id.menu_delOk);

		linLayoutNull = (LinearLayout) findViewById(R.id.ll_share_null);
		nullText = (TextView) findViewById(R.id.tv_share_null);

		menuDelCancel.setOnClickListener(this);
		menuDelOk.setOnClickListener(this);
		nullText.setText("您还没上传文档!");
		// The callback action is registered for both receivers, but ProgressReceiver acts only on
		// the progress action; both are unregistered in onDestroy.
		progressReceiver = new ProgressReceiver();
		IntentFilter filterProgress = new IntentFilter();
		filterProgress.addAction("com.broadcast.app.PROGRESS");
		filterProgress.addAction("com.broadcast.app.CALLBACK"); // 下载成功
		registerReceiver(progressReceiver, filterProgress);

		callBackReceiver = new CallBackReceiver();
		IntentFilter filtercallBack = new IntentFilter();
		filtercallBack.addAction("com.broadcast.app.CALLBACK"); // 下载成功
		registerReceiver(callBackReceiver, filtercallBack);

	}

	/**
	 * Lets other classes trigger this screen's back handling by posting any message.
	 */
	class CallBackOnKeyDownHandler extends Handler {
		public void handleMessage(Message msg) {
			onkeyBackClicked();
		}

	}

	/*******************************************************************************
     * ############################ 进度 ########################################
     * ############# #
     * 
     * */
	class ProgressReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored unless this screen set the broadcast tag in its last onResume.
			if (Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_DOCUMENT)) {
				Bundle bundle = intent.getExtras();
				String action = intent.getAction();
				if ("com.broadcast.app.PROGRESS".equals(action)) {// 进度
					String filePath = "";
					int iProgress = bundle.getInt("Progress_Progress");
					LogShow.v("progress", "progress = " + iProgress);
					int iType = bundle.getInt("Progress_Type");
					// Type 0 is handled as download progress; the value is stored in
					// Constant.PROGRESS_DOWN and the head task's row is redrawn.
					if (iType == 0) {// 下载
						Constant.PROGRESS_DOWN = iProgress;
						if (transferManger.downLoadTaskList.size() > 0) {
							String jinPath = transferManger.downLoadTaskList
									.get(0).strJniPath;
							LogShow.v("ppt", filePath + " == 1");
							// filePath is computed only for logging.
							filePath = jinPath.substring(0,
									jinPath.lastIndexOf("/"));
							LogShow.v("ppt", filePath + " == 2" + ",=="
									+ _currentPath);
							adapter.refreshDownloadProgress(jinPath); // 进度条
						}

					}

				}
			}

		}

	}

	/*******************************************************************************
     * ############################ 回调 ########################################
     * ############# #
     * 
     * */
	class CallBackReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogShow.v("nativeProgress", "OnReceiver success");
			// Also ignored unless this screen holds the broadcast tag.
			if (Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_DOCUMENT)) {// 表头广播管理
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					String strPath = bundle.getString("CallBack_FilePath");
					int iMsgID = bundle.getInt("CallBack_MsgID");
					int iResult = bundle.getInt("CallBack_Result");
					// File name after the last "/", e.g. "/docs/a.txt" gives "a.txt".
					String name = strPath.substring(strPath
							.lastIndexOf("/") + 1);
					switch (iMsgID) {
					// Message id 1 is a download result: 0 is success, CODE_READING and
					// CODE_READED are ignored, cancel and stop only close the dialog and redraw,
					// and any other code is reported as failure.
					case 1:
						if (iResult == 0) {// 下载完成，或者打开播放器
							String strCurrentPath = strPath.substring(0,
									strPath.lastIndexOf("/"));
							LogShow.v("nativeProgress", "_currentPath = " + _currentPath + ",jinpath = " + strCurrentPath);
							Toast.makeText(DocumentActivity.this, name+"下载成功",
									Toast.LENGTH_SHORT).show();
							// -1 clears the shared progress value after a finished download.
							Constant.PROGRESS_DOWN = -1;
							refresh();
							dialogManger.closeTransferFileDialog();
						} else if (iResult != HandleCode.CODE_READING && iResult != HandleCode.CODE_READED) {
							if (iResult == HandleCode.CODE_CANCEL) {
								LogShow.v("nativeProgressCancel", "取消成功");
								refresh();
								dialogManger.closeTransferFileDialog();
							} else if (iResult == HandleCode.CODE_STOP) {
								dialogManger.closeTransferFileDialog();
								refresh();
							} else {// 下载失败
								LogShow.v("nativeProgressCancel", "下载成功");
								dialogManger.closeTransferFileDialog();
								Toast.makeText(DocumentActivity.this, name+"下载失败",
										Toast.LENGTH_SHORT).show();
								refresh();
							}
						}
						break;

					// Message id 17 only redraws the list.
					case 17:

						refresh();

						break;

					default:
						break;
					}
				}
			}
		}
	};

	/**
	 * 群组监听
	 */
	private void groupLister() {
		// Returning true stops the list from toggling groups on tap, so groups open only through
		// the row buttons; a tap on an open group does nothing.
		expandableListview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						FileInfo fileInfo = null;
						// Bounds check, since a tap can arrive for a position the cache no longer
						// has.
						if (_filesCache.size() > groupPosition) {
							fileInfo = _filesCache.get(groupPosition);
						}
						if (parent.isGroupExpanded(groupPosition)) {
							return true;
						}
						if (fileInfo != null) {
							if (fileInfo.IsDirectory) {
								openFolder(fileInfo);
							} else {
								openFile(fileInfo);
							}
						}
						return true;
					}
				});
	}

	protected void openFile(FileInfo fileInfo) {
		// A finished download opens the local copy at DOWNLOAD_PATH plus jniPath; other states
		// than finished and not-downloaded do nothing.
		if (fileInfo.Status == Constant.STATE_FILE_FINISH) {
			String strURL = Constant.DOWNLOAD_PATH + fileInfo.jniPath;
			LogShow.v("strURL", "strURL == " + strURL);
			File fFile = new File(strURL);
			fileUtil.openFile(fFile, DocumentActivity.this);

		} else if (fileInfo.Status == Constant.STATE_FILE_NULL) { // 未下载

			if (!Constant.IsConnectedNetwork) {
				Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
						.show();
			} else if (!hasDowning()) {
				transferManger.addDownloadingRequestTask(fileInfo); // 立即下载
				refresh();
				new Thread() {
					@Override
					public void run() {
						long iReturn = 0; // 返回结果
						iReturn = transferManger.clickDownloadFile(fileInfo,
								null);
						// Any return other than 25 is reported as a failed start.
						if (iReturn != 25) {
							nativeCallbackHander.sendEmptyMessage(Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO);
						} else {
							Message msg = new Message();
							msg.what = Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS;
							msg.obj = fileInfo.jniPath;
							nativeCallbackHander.sendMessage(msg);
						}

					}
				}.start();
			} else {
				transferManger.addDownloadWaitingTask(fileInfo); // 加入等待下载
				refresh();
			}

		}

	}

	protected void openFolder(FileInfo fileInfo) {
		// Groups are collapsed with the old row count before the list is cleared.
		makeGropAllClose();
		_currentPath = fileInfo.jniPath;
		// nCount is a string and is parsed here for the title count.
		iFolderNumber = Integer.parseInt(fileInfo.nCount);
		// Clearing and drawing before the read keeps the previous folder's rows off screen while
		// the new one loads.
		_filesCache.clear();
		refrushTitle(_currentPath, 17);
		refresh();
		viewFolders();

	}

	/**
	 * True when the head task's state is 1 or 9, or when any row of the current list is
	 * downloading or requested.
	 */
	protected boolean hasDowning() {
		boolean hasDowning = false;
		if (transferManger.downLoadTaskList.size() > 0) {
			TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
			if (taskInfo.state == 1 || taskInfo.state == 9) {
				hasDowning = true;
				return hasDowning;
			}
		}
		for (int i = 0; i < _filesCache.size(); i++) {
			if (_filesCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING || _filesCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING_REQUEST) {
				hasDowning = true;
				break;
			}
		}
		return hasDowning;
	}

	private void makeGropAllClose() {
		for (int i = 0; i < _filesCache.size(); i++) {
			expandableListview.collapseGroup(i);
		}

	}

	/**
	 * 刷新数据 列表
	 */
	protected void viewFiles(String filePath) {

		// Reads on the calling thread straight into _filesCache, unlike viewFolders, which reads
		// on a worker thread.
		if (filePath.equals("")) {
			refrushTitle(filePath, 34);
		} else {
			refrushTitle(filePath, 17);
		}
		fileUtil.getReadDirClassfyList(filePath, Constant.CLASS_TYPE,
				_filesCache);

		if (filePath.equals("") && _filesCache.size() == 0) {
			linLayoutNull.setVisibility(View.VISIBLE);
		} else {
			linLayoutNull.setVisibility(View.INVISIBLE);
		}
		refresh();
	}

	/**
	 * 刷新表头
	 */
	private void refrushTitle(String jniPath, int state) {
		// Sent to ClassifyActivityGroup's title handler: what 1, path in obj, folder count in arg1
		// and the state value in arg2.
		Message msg = new Message();
		msg.obj = jniPath;
		msg.what = 1;
		msg.arg2 = state;
		msg.arg1 = iFolderNumber;// 文件数目
		ClassifyActivityGroup.callBackTitleHandler.sendMessage(msg);
	}

	public void onkeyBackClicked() {
		LogShow.v("path", _currentPath);
		// Inside a folder, back returns to the root; at the root it calls fileUtil.exit().
		if (!_currentPath.equals("")) {
			_currentPath = ""; // 返回到，根目录
			makeGropAllClose();
			// After a delete the root is read again; otherwise the cached root rows are shown, and
			// if no root load has finished yet the list is left as is.
			if (isDeleteFile) {
				isDeleteFile = false;
				viewRootFolders();
			} else {
				_currentPath = "";
				if (rootFileInfoListCache.get("root") != null) {
					expandableListview.onRefreshComplete();
					_filesCache.clear();
					_filesCache.addAll(rootFileInfoListCache.get("root"));
					refresh();
				}
			}
		} else {
			fileUtil.exit();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Repeated key events from a held key are passed on, so one press moves back only one
		// level.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {// 判断是否是按下
																				// 和
																				// 是否只按一次
			LogShow.v("keyCode", "back");
			onkeyBackClicked();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {

		// While offline, the delete button does not act, and the popup stays open.
		if (!Constant.IsConnectedNetwork && v == menuDelOk) {
			Toast.makeText(DocumentActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			// Both buttons close the popup, and the list is redrawn either way.
			if (v == menuDelCancel) {
				menuDelFile.dismiss();
			} else if (v == menuDelOk) {// 删除文件
				menuDelFile.dismiss();
				// The row is looked up again by the position saved when the popup opened; the
				// result arrives in nativeCallbackHander.
				FileInfo fileInfo = _filesCache.get(delPosition);
				dialogManger.showDelFileDialog();
				sDelJniPath = fileInfo.jniPath;
				fileManager.deleteFile(fileInfo, nativeCallbackHander);
			}

			refresh();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers were registered in wigetInit and must be unregistered before the activity
		// goes away.
		unregisterReceiver(progressReceiver);
		unregisterReceiver(callBackReceiver);
	}
}
