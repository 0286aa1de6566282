/*
 * Shows the music category of a cloud disk as a pull-to-refresh expandable list: each group row is
 * a file or folder, and expanding it shows action buttons. Folder listings are loaded on
 * background threads by FileUtil.getReadDirClassfyList and passed back to the UI thread through
 * Handlers, which copy them into _filesCache. refresh() then sorts that list, copies it into
 * _files and hands it to the adapter. An empty _currentPath means the root folder, whose listing
 * is also kept in rootFileInfoListCache under "root" so back navigation and onResume can redraw it
 * without a reload. Adapter button messages, native delete, rename and download results, and
 * transfer broadcasts all end in refresh().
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
import android.view.ViewGroup.LayoutParams;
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
 * The click listener serves only the two buttons of the delete confirmation popup; list rows
 * report through handle_ExpanderAdpter.
 */
public class MusicActivity extends Activity implements View.OnClickListener
{
	private BaseExpandaleListadapter adapter;
	private PullToRefreshExpandableListView expandableListview;
	private LayoutInflater inflater;
	private LinearLayout linLayoutNull;
	private TextView nullText;
	private View layoutDelFile;
	private TextView delFileText;
	/**
	 * Index into _filesCache of the row whose delete was requested; set when the popup opens and
	 * read again when OK is pressed.
	 */
	private int delPosition;
	private Button menuDelCancel, menuDelOk;
	private PopupWindow menuDelFile;
	/**
	 * The adapter holds this same list object, so refresh() clears and refills it instead of
	 * replacing it.
	 */
	private List<FileInfo> _files = new ArrayList<FileInfo>();//临时存放加载的文件
	/**
	 * Master list for the folder on screen; the row positions the adapter sends in msg.arg1 are
	 * used as indexes into this list.
	 */
	private List<FileInfo> _filesCache = new ArrayList<FileInfo>();//文件缓存集合
	/**
	 * Empty string means root; each loader captures this value so late results for a folder the
	 * user has left can be dropped.
	 */
	private String _currentPath = "";
	FileInfo saveFileInfo = null;
	/**
	 * Item count parsed from the opened folder's nCount, sent as arg1 with every title update and
	 * decremented after a successful delete.
	 */
	private int iFolderNumber = 0;
	/**
	 * Path of the last deleted file or the new path of the last rename; the native callback
	 * derives the parent folder from it.
	 */
	private String sDelJniPath = "";
	private ProgressReceiver progressReceiver = null;
	private CallBackReceiver callBackReceiver = null;
	TransferManager transferManger = TransferManager.GetInstance();
	private FileUtil fileUtil = FileUtil.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();
	private FileManager fileManager = FileManager.GetInstance();

	/**
	 * Extension of the file being renamed, dot included, kept in a field so the dialog's OK
	 * handler can append it to the typed name.
	 */
	private String sPostfix = "";
	/**
	 * Serializes the two loader threads that both clear and fill the shared refreshCache.
	 */
	private Object refreshLock = new Object();
	/**
	 * Set after a successful delete, so the next back press reloads the root from the server
	 * instead of using the cached root listing.
	 */
	private boolean isDeleteFile = false;
    /**
     * Holds at most one entry, "root", written by the root loaders and read on back navigation and
     * in onResume.
     */
    private HashMap<String, List<FileInfo>> rootFileInfoListCache;//根目录文件目录缓存
    /**
     * Static so other classes can trigger this activity's back navigation; any message it receives
     * runs onkeyBackClicked().
     */
    public static CallBackOnKeyDownHandler callBackHanlder = null;

	/**
	 * Order matters: initMember builds the adapter that initExpandableListview attaches, and
	 * initFileDelMenu inflates layoutDelFile before initView looks up the popup's buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myclass);

		initMember();
		initFileDelMenu();
		initView();
		groupLister();
		initExpandableListview();
		pullToRefreshGrouplisten();
		loadingMydiskData();
		
	}
	
	/**
	 * Starts the first root load, or when offline shows the empty view and a toast.
	 */
	private void loadingMydiskData(){

        if (!Constant.IsConnectedNetwork) {
        	refreshNoNetwork();
        } else {
			viewRootFolders();

        }
	}
	
	private void initExpandableListview() {
		expandableListview.setGroupIndicator(null);
		expandableListview.setAdapter(adapter);
		// Marks downloads started from this screen as category downloads.
		Constant.DOWN_TYPE = Constant.DOWN_TYPE_CLASSFY;
	}

	/**
	 * Each time the screen comes to the front it claims the shared delete popup and the broadcast
	 * marker, because both receivers below act only while ACTIVITY_BROADCASTRECIVER holds the
	 * music value.
	 */
	@Override
	protected void onResume() {
		initPopWinodow();
		LogShow.v("stopReceive", "控制广播事件---MusicActivity");
		Constant.ACTIVITY_BROADCASTRECIVER = Constant.ACTIVITY_BROADCAST_MUSIC;
		makeGropAllClose();
		// At root the list is redrawn from the cached listing if one exists; if the first load has
		// not finished yet, nothing is redrawn here.
		if (_currentPath.equals("")) {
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
	 * Loads the current folder off the UI thread; msg.obj carries the path as it was at the start
	 * of the load, so viewFoldersHandler can ignore the result if the user has moved on.
	 */
	private void viewFolders() {
		expandableListview.pullRefreshGoing();//下拉事件
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (refreshLock) {
					Message msg = new Message();
					msg.obj = _currentPath;
					refreshCache.clear();
					fileUtil.getReadDirClassfyList(_currentPath,
							Constant.CLASS_TYPE, refreshCache);
					// A copy is sent because refreshCache is cleared by the next load while the UI
					// thread may still be reading this message.
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Same as viewFolders, but it also stores a separate copy of the listing as the root cache
	 * entry.
	 */
	private void viewRootFolders() {
		expandableListview.onRefreshComplete();
		expandableListview.pullRefreshGoing();//下拉事件
		new Thread(new Runnable() {

			@Override
			public void run() {
				synchronized (refreshLock) {
					Message msg = new Message();
					msg.obj = _currentPath;
					refreshCache.clear();
					fileUtil.getReadDirClassfyList(_currentPath,
							Constant.CLASS_TYPE, refreshCache);
					// Its own list, so the cache entry is not emptied when refreshCache is cleared
					// by a later load.
					List<FileInfo> rootCache = new ArrayList<FileInfo>();
					rootCache.addAll(refreshCache);
					rootFileInfoListCache.put("root", rootCache);
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);
				}
			}
		}).start();

	}
	// 下拉刷新调用方法
	private void pullToRefreshGrouplisten() {
		//下拉事件
		expandableListview.setonRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
					//下拉刷新事件
					public void onRefresh() {
						// Offline: mHandler case 0 shows a toast and closes the pull indicator.
						if (!Constant.IsConnectedNetwork) {
							Toast.makeText(MusicActivity.this,
									R.string.network_show, Toast.LENGTH_SHORT).show();
							mHandler.sendEmptyMessage(0);
						} else {
							linLayoutNull.setVisibility(View.INVISIBLE);
							new Thread() {
								@Override
								public void run() {
									Message msg = new Message();
									msg.what = 1;
									msg.obj = _currentPath;
									// A local list rather than refreshCache, so this thread does
									// not take refreshLock.
									ArrayList<FileInfo> refreshCache = new ArrayList<FileInfo>();
									fileUtil.getReadDirClassfyList(_currentPath,
											Constant.CLASS_TYPE, refreshCache);

									// Only root listings replace the cache entry; a subfolder
									// refresh leaves it as it was.
									if (_currentPath.equals("")) {
										rootFileInfoListCache.put("root", refreshCache);
									}

									// This compares the captured path with _currentPath again
									// after the load, so a refresh that finishes after the user
									// navigated away does not replace the visible list. The UI
									// thread puts the rows in _filesCache.
									if (msg.obj.toString().equals(_currentPath)) {
										msg.getData().putSerializable("files", refreshCache);
										mHandler.sendMessage(msg);
									}

								}
							}.start();
							
							
						}
					}
				});
	}
	/**
	 * Redraws whatever _filesCache holds, which on first launch is empty, behind the empty-state
	 * layout.
	 */
	private void refreshNoNetwork() {
		Toast.makeText(this, "网络联接断开，加载数据失败", Toast.LENGTH_LONG).show();
		linLayoutNull.setVisibility(View.VISIBLE);
		refresh();
	}


	@Override
	protected void onPause() {
		// Closes the delete, rename and transfer progress dialogs so none stays open while another
		// screen is in front.
		dialogManger.closeDelFileDialog();
		dialogManger.closeRenameDialog();
		dialogManger.closeTransferFileDialog();
		super.onPause();
	}

	private void initPopWinodow() {
		// Constant.popDelFile is a single static slot, so it is pointed back at this activity's
		// popup on every resume.
		Constant.popDelFile = menuDelFile;
	}

	private void initFileDelMenu() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutDelFile = inflater.inflate(R.layout.menu_delfile, null);
		// The popup fills the width and is Constant.HEIGHT - 90 pixels tall.
		menuDelFile = new PopupWindow(layoutDelFile, LayoutParams.FILL_PARENT,
				Constant.HEIGHT - 90);

		menuDelFile.setFocusable(true);
		menuDelFile.setOutsideTouchable(true);
		// 设置窗口的背景
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A background drawable is set because, on older platform versions, a PopupWindow
		// dismisses on outside touches and the back key only when it has a background.
		menuDelFile.setBackgroundDrawable(dw);
		// 刷新状态
		menuDelFile.update();
	}

	private void DelFileMenuShow() {

		// 使弹出窗口显示在底部居中
		menuDelFile.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0,
				0);

	}

	/**
	 * arg1 indexes _filesCache; the chosen FileInfo is passed to ShareFileActivity as a
	 * Serializable under "Share_File_Info".
	 */
	protected void handleCallbackBtnShareFile(Message msg) {
		 if (!Constant.IsConnectedNetwork) {
			 Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		 } else {
			 FileInfo fileInfo = _filesCache.get(msg.arg1);
			 LogShow.v("handecallback", "handleCallbackBtnShareFile = " + msg.arg1);
			 Intent intent = new Intent(this, ShareFileActivity.class);
			 Bundle bundle = new Bundle();
			 bundle.putSerializable("Share_File_Info", fileInfo);
			 intent.putExtras(bundle);
			 startActivity(intent);
		 }
	}

	protected void handleCallbackBtnRenameFile(Message msg) {
		final FileInfo fileInfo = _filesCache.get(msg.arg1);
		AlertDialog.Builder builder = new AlertDialog.Builder(Constant._context);
		LayoutInflater inflater = LayoutInflater.from(Constant._context);
		View layout = inflater.inflate(R.layout.file_rename, null);

		final EditText text = (EditText) layout.findViewById(R.id.file_name);
		// Splits the name at the last dot: "song.mp3" gives sName "song." and sPostfix ".mp3", and
		// the field shows "song". "readme" has no dot, so lastIndexOf returns -1, both parts are
		// empty, and the whole name is shown.
		final String sName = fileInfo.Name.substring(0,
				fileInfo.Name.lastIndexOf(".") + 1);
		int iIndex = fileInfo.Name.lastIndexOf(".");
		if (iIndex < 0) {
			sPostfix = "";
		} else {
			sPostfix = fileInfo.Name.substring(fileInfo.Name.lastIndexOf("."));
		}
		if (sName.equals("")) {
			text.setText(fileInfo.Name);
		} else {
			text.setText(sName.substring(0, sName.lastIndexOf(".")));
		}

		builder.setView(layout);
		builder.setPositiveButton("确定",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Constant.dilogInterfaceMiss = dialog;
						if (!Constant.IsConnectedNetwork) {
							Toast.makeText(MusicActivity.this,
									R.string.network_show, Toast.LENGTH_SHORT).show();
							fileUtil.closeAllDilaog();
						} else {
							String sText = text.getText().toString();
							LogShow.v("DialogOnClick", sText + "==00");
							// An empty name shows a toast, restores the original text and keeps
							// the dialog open through cannotDismiss.
							if (sText.equals("")) {
								if (fileInfo.IsDirectory) {
									Toast.makeText(MusicActivity.this,
											"文件夹名称不能为空", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(MusicActivity.this,
											"文件名称不能为空", Toast.LENGTH_SHORT).show();
								}
								if (sName.equals("")) {
									text.setText(fileInfo.Name);
								} else {
									text.setText(sName.substring(0,
											sName.lastIndexOf(".")));
								}


								dialogManger
										.cannotDismiss(dialog);
							} else {
								//这里走正常流程，进入dialog
								dialogManger.canDismiss(dialog);
								// New path is current folder plus typed name plus the original
								// extension, e.g. "/music" + "/" + "a" + ".mp3" gives
								// "/music/a.mp3"; the result arrives in nativeCallbackHander as
								// RENAME_SUCCESS or RENAME_FAIL.
								String strNewFilePath = _currentPath + "/"
										+ text.getText() + sPostfix;
								String strNewFileName = text.getText()
										+ sPostfix;
								LogShow.v("nativeCallbackHander",
										"strNewFilePath = " + strNewFilePath);

								sDelJniPath = strNewFilePath;
								dialogManger.showRenameDialog();
								fileManager
										.renameFile(
												fileInfo,
												strNewFilePath,
												strNewFileName,
												nativeCallbackHander);
							}
						}

					}
				});

		builder.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						
						dialogManger
								.canDismiss( dialog);
					}
				});
		AlertDialog alertDialog = builder.create();
		alertDialog.setTitle("重命名");
		alertDialog.show();
		alertDialog.setCancelable(false); //按返回键不关闭对话框
		// Kept in a static slot alongside the dialog interface saved in the OK handler.
		Constant.alertDialogMiss = alertDialog;

	}

	/**
	 * Full redraw: collapses all rows, updates icon states, sends the title (style 34 at root, 17
	 * in a folder), shows the empty view only for an empty root, then sorts _filesCache in place
	 * and copies it into _files for the adapter.
	 */
	protected void refresh() {
		makeGropAllClose();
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
		Collections.sort(_filesCache, new FileClassfyComparator());
		_files.clear();
		_files.addAll(_filesCache);
		fileUtil.checkFilesList(_files);
		adapter.setFileList(_files);
		adapter.notifyDataSetChanged();
	}

	/**
	 * Same steps as refresh() except that the empty-state view is left as it is.
	 */
	protected void refreshResume() {
		makeGropAllClose();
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

	/**
	 * Only opens the confirmation popup; the delete itself runs when menuDelOk is clicked in
	 * onClick.
	 */
	protected void handleCallbackBtnDelFile(Message msg) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			LogShow.v("handecallback", "handleCallbackBtnDelFile = " + msg.arg1);
			delPosition = msg.arg1;
			DelFileMenuShow();
			delFileText.setText("是否删除"+_filesCache.get(delPosition).Name);
		}
	}

	protected void handleCallbackBtnDownCancel(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownCancel = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			long cookieID = 0;
			// A stopped task's cookie is looked up by path in mapDownloadStop; otherwise the first
			// cookie of the head task in downLoadTaskList is used.
			if (transferManger.mapDownloadStop.get(saveFileInfo.jniPath) != null) {
				LogShow.v("downLoad", "start--cancle--succss");
				cookieID = transferManger.mapDownloadStop.get(saveFileInfo.jniPath);
			} else {
				TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
				cookieID = taskInfo.cookieId.get(0);
			}
			// The row is marked as cancel-requested and redrawn before the cancel is sent; the
			// final state arrives in CallBackReceiver as CODE_CANCEL.
			transferManger.changeDownLoadCancelRequest(saveFileInfo.jniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.cancelDownload(cookieID);
		}
	}

	protected void handleCallbackBtnDownCancelMoment(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			FileInfo fileInfo = _filesCache.get(msg.arg1);
			// Redraws right after cancelMomentDownload returns; no callback is awaited here.
			transferManger.cancelMomentDownload(fileInfo);
			refresh();
		}
	}

	protected void handleCallbackBtnDownAhead(Message msg) {// 提前下载
		LogShow.v("handecallback", "handeCallbackBtnDownAhead = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			// The transfer dialog opened here is closed by the download result handling in
			// CallBackReceiver.
			dialogManger.showTransferFileDialog();
			transferManger.priorDownload(saveFileInfo.jniPath);
		}
	}

	protected void handleCallbackBtnDownContinue(Message msg) {// 继续下载
		LogShow.v("handecallback", "handeCallbackBtnDownContinue = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			transferManger
					.continueDownload(saveFileInfo.jniPath);
			refresh();
		}
	}

	protected void handleCallbackBtnDownPause(Message msg) {// 暂停下载
		LogShow.v("handecallback", "handeCallbackBtnDownPause = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			LogShow.v("nativeProgressCancel", "saveFileInfo=" + saveFileInfo);
			// Pause acts on the head task in downLoadTaskList; the tapped row is read only for the
			// log line.
			TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
			transferManger.changeDownLoadStopRequest(taskInfo.strJniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.stopDownload(taskInfo);
		}
	}

	private void handleCallbackBtnDown(Message msg) {// 下载
		LogShow.v("handecallback", "handeCallbackBtnDown = " + msg.arg1);
		// Expands the tapped row and collapses all others, so at most one action panel is open.
		expandableListview.expandGroup(msg.arg1);
		makeGroupOpenOne(msg.arg1);
	}

	private void handleCallbackBtnUP(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnUp = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
	}

	private void makeGroupOpenOne(int arg1) {
		// Loops over _filesCache indexes, which match group positions only while the adapter shows
		// that same list.
		for (int i = 0; i < _filesCache.size(); i++) {
			if (arg1 == i) {
				continue;
			} else {
				expandableListview.collapseGroup(i);
			}
		}
	}
	
	private void initMember() {
        rootFileInfoListCache = new HashMap<String, List<FileInfo>>();
		// The adapter posts row button presses to handle_ExpanderAdpter with the row position in
		// arg1.
		adapter = new BaseExpandaleListadapter(this,_files,handle_ExpanderAdpter);
		callBackHanlder = new CallBackOnKeyDownHandler();
		
	}
	
	private void initView() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		expandableListview = (PullToRefreshExpandableListView) findViewById(R.id.fileList_myclass);
		// 菜单栏删除文件button
		delFileText = (TextView) layoutDelFile.findViewById(R.id.menu_delFileText);
		menuDelCancel = (Button) layoutDelFile.findViewById(R.id.menu_delCancel);
		menuDelOk = (Button) layoutDelFile.findViewById(R.id.menu_delOk);
		
		linLayoutNull = (LinearLayout) findViewById(R.id.ll_share_null);
		nullText = (TextView) findViewById(R.id.tv_share_null);
		menuDelCancel.setOnClickListener(this);
		menuDelOk.setOnClickListener(this);
		
		nullText.setText("您还没上传音乐文件!");

		// Both receivers listen to the CALLBACK action, but ProgressReceiver acts only on
		// PROGRESS; both are unregistered in onDestroy.
		progressReceiver = new ProgressReceiver();//进度广播
		IntentFilter filterProgress = new IntentFilter();
		filterProgress.addAction("com.broadcast.app.PROGRESS");
		filterProgress.addAction("com.broadcast.app.CALLBACK");
		registerReceiver(progressReceiver, filterProgress);
		// 回调广播
		callBackReceiver = new CallBackReceiver();
		IntentFilter filtercallBack = new IntentFilter();
		filtercallBack.addAction("com.broadcast.app.CALLBACK");
		registerReceiver(callBackReceiver, filtercallBack);
	}
	
private void groupLister() {
		
		// Taps open a folder or file only when the row is collapsed. Returning true stops the list
		// from expanding rows on tap, so rows expand only through the dropdown button message.
		expandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {

				FileInfo fileInfo = null;
				// Guards against a tap position beyond the loaded list, e.g. while it has just
				// been cleared.
				if(_filesCache.size() >groupPosition){
					 fileInfo = _filesCache.get(groupPosition);
				}				
				if (!parent.isGroupExpanded(groupPosition) ){
					if(null != fileInfo){
						LogShow.v("cilckNullFile", fileInfo.toString() );
						if (fileInfo.IsDirectory) {
							openFolder(fileInfo);
						} else {
							openFile(fileInfo);
						}
					}
				}
				return true;
			}
		});
	
	}

	/**
	 * A finished file opens from DOWNLOAD_PATH + jniPath. A not-yet-downloaded file starts at once
	 * when nothing is downloading, otherwise it joins the waiting list. Files in any other state
	 * are ignored.
	 */
	protected void openFile(final FileInfo fileInfo) {
		if (fileInfo.Status == Constant.STATE_FILE_FINISH) {
			String strURL = Constant.DOWNLOAD_PATH + fileInfo.jniPath;
			LogShow.v("strURL", "strURL == " + strURL);
			File fFile = new File(strURL);
			fileUtil.openFile(fFile, this);
		} else if (fileInfo.Status == Constant.STATE_FILE_NULL) { //下载操作
			if (!Constant.IsConnectedNetwork) {
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			} else {

				if (!hasDowning()) {  //如果没有下载中的文件
					transferManger
							.addDownloadingRequestTask(fileInfo);
					refresh();
					new Thread() {
						public void run() {
							// clickDownloadFile runs off the UI thread; any result other than 25L
							// is reported as READY_DOWNING_ERRO.
							if (transferManger.clickDownloadFile(fileInfo,
									null) != 25L) {
								nativeCallbackHander
										.sendEmptyMessage(Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO);
							} else {
								Message msg = new Message();
								msg.what = Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS;
								msg.obj = fileInfo.jniPath;
								nativeCallbackHander.sendMessage(msg);
							}
							
						};
					}.start();
				} else {      //如果有下载中的文件
					transferManger
							.addDownloadWaitingTask(fileInfo);
					refresh();

				}

			}
		}
	}

	/**
	 * Order: set path and count, clear and redraw the empty list, then load on a background
	 * thread. parseInt throws NumberFormatException if nCount is not numeric.
	 */
	protected void openFolder(FileInfo fileInfo) {
		makeGropAllClose();
		_currentPath = fileInfo.jniPath;
		iFolderNumber = Integer.parseInt(fileInfo.nCount);
		_filesCache.clear();
		refrushTitle(_currentPath, 17);
		refresh();
		viewFolders();

	}

	/**
	 * True when the head task has state 1 or 9, or when any row in the current folder is
	 * downloading or has a download requested.
	 */
	protected boolean hasDowning() {
		 if (transferManger.downLoadTaskList.size() > 0) {
				TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
				if (taskInfo.state == 1 || taskInfo.state == 9) {
					return true;
				}
			}
		 
			for (int i = 0; i < _filesCache.size(); i++) {
				if (_filesCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING
						|| _filesCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING_REQUEST) {
					return true;
				}
			}
		return false;
	}

	private void makeGropAllClose() {
		// Uses _filesCache's size, so call it before that list shrinks to collapse every open row.
		for (int i = 0; i < _filesCache.size(); i++) {
			expandableListview.collapseGroup(i);
		}
	}
	
	/**
	 * Loads on the calling thread straight into _filesCache, then redraws.
	 */
	protected void viewFiles(String filePath) {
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
	 * Posts to ClassifyActivityGroup.callBackTitleHandler with what 1, the path in obj, the folder
	 * count in arg1 and the style in arg2.
	 */
	private void refrushTitle(String jniPath, int state) {
		Message msg = new Message();
		msg.obj = jniPath;
		msg.what = 1;
		msg.arg2 = state;// 栏目样式
		msg.arg1 = iFolderNumber;
		ClassifyActivityGroup.callBackTitleHandler.sendMessage(msg);
	}

    class CallBackOnKeyDownHandler extends Handler{
        @Override  
        public void handleMessage(Message msg) { 
        	onkeyBackClicked();
        	
        }  
        
     };
	
    /**
     * Inside a folder it returns to root: after a delete it reloads, because the cached root
     * listing was taken before the delete; otherwise it redraws from the cache. At root it calls
     * fileUtil.exit().
     */
    public void onkeyBackClicked(){
		LogShow.v("path", _currentPath);
		 if (!_currentPath.equals("")) {
		      _currentPath = "";
		      makeGropAllClose();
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
		// Only the first press of a held back key is handled, and it is consumed so the activity
		// is not finished by the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& event.getRepeatCount() == 0) {
			LogShow.v("keyCode", "back");
			onkeyBackClicked();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		// Offline blocks only OK; Cancel still dismisses the popup.
		if (!Constant.IsConnectedNetwork && v == menuDelOk) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {

			if (v == menuDelCancel) {
				menuDelFile.dismiss();
			} else if (v == menuDelOk) {
				menuDelFile.dismiss();
				// The result comes back to nativeCallbackHander as DELFILE_SUCCESS or
				// DELFILE_FAIL, with the removed entry in msg.obj.
				final FileInfo fileInfo = _filesCache.get(delPosition);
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
		// Matches the two registerReceiver calls in initView.
		unregisterReceiver(progressReceiver);
		unregisterReceiver(callBackReceiver);

	}
	/* 进度广播 */
	class ProgressReceiver extends BroadcastReceiver {

		/**
		 * Handles only type 0 (download): it stores the percentage in PROGRESS_DOWN and asks the
		 * adapter to redraw the row of the head task's path.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_MUSIC)) {
				Bundle bundle = intent.getExtras();
				String action = intent.getAction();
				if ("com.broadcast.app.PROGRESS".equals(action)) {
					int iProgress = bundle.getInt("Progress_Progress");
					LogShow.v("progress", "progress = " + iProgress);
					int iType = bundle.getInt("Progress_Type");
					if (iType == 0) {
						Constant.PROGRESS_DOWN = iProgress;

						String filePath = "";
						if (transferManger.downLoadTaskList.size() > 0) {

							String jinPath = transferManger.downLoadTaskList.get(0).strJniPath;
							LogShow.v("ppt", filePath + " == 1");
							filePath = jinPath.substring(0,
									jinPath.lastIndexOf("/"));
							LogShow.v("ppt", filePath + " == 2" + "," + "=="
									+ _currentPath);
							adapter.refreshDownloadProgress(jinPath);
						}

					}
				}
			}
		}

	}
	/**
	 * Msg ID 1 carries download results and 17 only triggers a redraw. name is the text after the
	 * last slash, e.g. "/music/a.mp3" gives "a.mp3".
	 */
	class CallBackReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			LogShow.v("nativeProgress", "OnReceiver success");
			if (Constant.ACTIVITY_BROADCASTRECIVER
					.equals(Constant.ACTIVITY_BROADCAST_MUSIC)) {
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					String strPath = bundle.getString("CallBack_FilePath");
					int iMsgID = bundle.getInt("CallBack_MsgID");
					int iResult = bundle.getInt("CallBack_Result");
					String name = strPath.substring(strPath.lastIndexOf("/") + 1);
					switch (iMsgID) {
					case 1:
						if (iResult == 0) {
							// 下载成功
							String strCurrentPath = strPath.substring(0,
									strPath.lastIndexOf("/"));
							LogShow.v("nativeProgress", "_currentPath = "
									+ _currentPath + ",jinpath = "
									+ strCurrentPath);

							Toast.makeText(MusicActivity.this, name+"下载成功",
									Toast.LENGTH_SHORT).show();
							// -1 clears the stored progress after a download finishes.
							Constant.PROGRESS_DOWN = -1;
							refresh();
							
							
							dialogManger.closeTransferFileDialog();

						} else if (iResult == HandleCode.CODE_READING || iResult == HandleCode.CODE_READED) {
							// 下载中
						} else if (iResult == HandleCode.CODE_CANCEL) {// 取消下载回调
							LogShow.v("nativeProgressCancel", "取消成功");
							refresh();
							dialogManger.closeTransferFileDialog();
							
						} else if (iResult == HandleCode.CODE_STOP) {// 暂停下载回调
							dialogManger.closeTransferFileDialog();
							refresh();
						} else {
							dialogManger.closeTransferFileDialog();
							Toast.makeText(MusicActivity.this, name+"下载失败",
									Toast.LENGTH_SHORT).show();
							refresh();

						}
						
						break;
					case 17:
						refresh();
						break;
					default:
						break;
					}
				}
			}
		}
	}
	/**
	 * Shared by viewFolders and viewRootFolders and only touched while refreshLock is held.
	 */
	List<FileInfo> refreshCache = new ArrayList<FileInfo>();
	Handler viewFoldersHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops results for a path the user has already left.
			if (msg.obj.toString().equals(_currentPath)) {
				_filesCache.clear();
				_filesCache.addAll((List<FileInfo>) msg.getData().getSerializable("files"));
				expandableListview.onRefreshComplete();
				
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
				refresh();
				
				dialogManger.closeDialogHotspotLoad();
				
			}

		}
	};
	/**
	 * Case 0 is the offline pull-refresh reply; case 1 carries a pull-refresh result and applies
	 * it only if the path still matches.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(MusicActivity.this, "网络连接断开，刷新失败",
						Toast.LENGTH_SHORT).show();
				expandableListview.onRefreshComplete();
				break;
			case 1:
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
	/**
	 * Routes adapter button presses by msg.what; upload actions are refused with a toast and all
	 * rows are collapsed.
	 */
	Handler handle_ExpanderAdpter = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case Constant.HANDLE_BUTTON_DROPDOWN:
				handleCallbackBtnDown(msg);
				break;
			case Constant.HANDLE_BUTTON_PULLUP:
				handleCallbackBtnUP(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL:
				handleCallbackBtnDownCancel(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_PAUSE:
				handleCallbackBtnDownPause(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CONTINUE:
				handleCallbackBtnDownContinue(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_AHEAD:
				handleCallbackBtnDownAhead(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL_MOMENT:
				handleCallbackBtnDownCancelMoment(msg);
				break;
			case Constant.HANDLE_BUTTON_DEL_FILE:
				handleCallbackBtnDelFile(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL:
			case Constant.HANDLE_BUTTON_UPLOAD_PAUSE:
			case Constant.HANDLE_BUTTON_UPLOAD_CONTINUE:
			case Constant.HANDLE_BUTTON_UPLOAD_AHEAD:
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL_MOMENT: // 上传任务不允许在此操作的提示信息
				Toast.makeText(MusicActivity.this, "请在网盘中操作上传任务.", Toast.LENGTH_LONG).show();
				makeGropAllClose();
				break;
			case Constant.HANDLE_BUTTON_RENAME_FILE:
				handleCallbackBtnRenameFile(msg);
				break;
			case Constant.HANDLE_BUTTON_SHARE_FILE:
				handleCallbackBtnShareFile(msg);
				break;
			}

		}
	};
	/**
	 * Delete success removes msg.obj from _filesCache using equals(), then derives the parent of
	 * sDelJniPath: "/music/a.mp3" gives "/music", while "/a.mp3" gives "" and is stored as "/".
	 */
	Handler nativeCallbackHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == Constant.NATIVE_CALLBACK_DELFILE_SUCCESS) {
				makeGropAllClose();
				isDeleteFile = true;
				 dialogManger.closeDelFileDialog();
				 Toast.makeText(MusicActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				_filesCache.remove(msg.obj);
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_DEL;
				refresh();
				String sFolderJniPath =  sDelJniPath.substring(0, sDelJniPath.lastIndexOf("/"));
						LogShow.v("DialogOnClick", sFolderJniPath + "== sFolderJniPath");
						iFolderNumber--;
						refrushTitle(sFolderJniPath, 17);
				Constant.IsRefreshDisk = true;
				if (sFolderJniPath.equals("")) {
					Constant.SaveClassfyPath = "/";
				} else {
					Constant.SaveClassfyPath = sFolderJniPath;
				}
				
			} else if (msg.what == Constant.NATIVE_CALLBACK_DELFILE_FAIL) {
				makeGropAllClose();
				dialogManger.closeDelFileDialog();
				Toast.makeText(MusicActivity.this, "删除失败", Toast.LENGTH_LONG).show();				
			} else if (msg.what == Constant.NATIVE_CALLBACK_RENAME_SUCCESS) {
				dialogManger.closeRenameDialog();
				
				Toast.makeText(MusicActivity.this, "重命名成功", Toast.LENGTH_LONG).show();
				refresh();
				// Parent folder of the renamed file's new path, stored so the disk view knows
				// which folder to refresh.
				String sFolderJniPath =  sDelJniPath.substring(0, sDelJniPath.lastIndexOf("/"));
				Constant.IsRefreshDisk = true;
				Constant.SaveClassfyPath = sFolderJniPath;
			} else if (msg.what == Constant.NATIVE_CALLBACK_RENAME_FAIL) {
				dialogManger.closeRenameDialog();
				Toast.makeText(MusicActivity.this, "重命名失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_SUCCESS) {
				makeGropAllClose();
				dialogManger.closeCreateDialog();
				Toast.makeText(MusicActivity.this, "新建文件夹成功", Toast.LENGTH_LONG).show();
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_CREATE;
				refresh();
			} else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_FAIL) {
				dialogManger.closeCreateDialog();
				Toast.makeText(MusicActivity.this, "新建文件夹失败", Toast.LENGTH_LONG).show();
			} else if (msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS) {
				// msg.obj is the jniPath sent by openFile's download thread, used to mark that
				// task as started.
				transferManger.changeDownLoadStartStaus(msg.obj.toString());
				dialogManger.closeTransferFileDialog();
				
				refresh();
			} else if (msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO) {
				dialogManger.closeTransferFileDialog();
				refresh();
			}
		};
	};

	

}
