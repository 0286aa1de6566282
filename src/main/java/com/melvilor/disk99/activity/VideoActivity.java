/*
 * Lists the video files of the remote disk in a pull-to-refresh expandable list and runs download,
 * delete, rename and share actions from each row. Background threads read a folder with
 * getReadDirClassfyList and post the rows to a Handler; on the UI thread they go into _filesCache,
 * and refresh() sorts them, copies them into _files and hands that to the adapter. Row buttons
 * post to handle_ExpanderAdpter, whose handlers look up the entry at msg.arg1 in _filesCache.
 * Results come back through nativeCallbackHander and two broadcast receivers, which act only while
 * Constant.ACTIVITY_BROADCASTRECIVER names this screen. The root listing is cached under the key
 * "root" so that going back up needs no server read.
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

public class VideoActivity extends Activity implements View.OnClickListener{
	private LayoutInflater inflater; //在xml中注册元素
	private PullToRefreshExpandableListView expandableListview;
	/**
	 * List handed to the adapter. refresh() sorts _filesCache before copying it here, so both
	 * lists start in the same order and an adapter group position can be used as an index into
	 * _filesCache.
	 */
	private List<FileInfo> _files = new ArrayList<FileInfo>(); //文件列表
	/**
	 * Working list for the folder on screen. Every button handler indexes it with msg.arg1, so it
	 * must hold the rows the adapter is showing.
	 */
	private List<FileInfo> _filesCache = new ArrayList<FileInfo>(); //文件结点列表
	/**
	 * An empty string means the root. Loader threads capture this value and their handlers compare
	 * against it to drop results for a folder the user has already left.
	 */
	private String _currentPath = ""; //当前目录路径，开始是根目录
	/**
	 * Held by viewFolders and viewRootFolders while they clear, refill and snapshot the shared
	 * refreshCache, so that two loads cannot interleave on that list.
	 */
	private Object refreshLock = new Object();
	FileInfo saveFileInfo = null;
	/**
	 * Parsed from the opened folder's nCount and sent as arg1 of each title message; it is lowered
	 * by one after each successful delete.
	 */
	private int iFolderNumber = 0;
	private BaseExpandaleListadapter adapter; //库适配器
	/**
	 * The success handlers cut this path at its last "/" to find the parent folder, so it must be
	 * set before the delete or rename request starts.
	 */
	private String sDelJniPath = ""; //需要删除的文件路径（重命名文件也需要这个，因为基本方法类一样）

	/**
	 * Static so that other code can forward a back-key press here; each onCreate replaces it with
	 * a new instance.
	 */
	public static CallBackOnKeyDownHandler callBackHanlder = null; //CallBackOnKeyDownHandler实例
	private PopupWindow menuDelFile; //删除文件提示		
	private View layoutDelFile; //控制条
	private TextView delFileText; //提示删除文件的文本框
	private Button menuDelCancel; //删除文件取消按钮
	private Button menuDelOk; //删除文件确定按钮
	/**
	 * Keeps the row chosen in handleCallbackBtnDelFile until the OK button of the popup is pressed
	 * in onClick.
	 */
	private int delPosition; //删除文件的位置
	private LinearLayout linLayoutNull; //空文件夹显示的View
	private TextView nullText; //空文件夹显示的文本框
	
	private ProgressReceiver progressReceiver = null;//广播
	private CallBackReceiver callBackReceiver =null;
	
	// 获得操作类的单体实例
	TransferManager transferManger = TransferManager.GetInstance();
	private FileUtil fileUtil = FileUtil.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();
	private FileManager fileManager = FileManager.GetInstance();
	
	/**
	 * Extension including its dot, taken from the name being renamed and added back to the text
	 * the user types.
	 */
	private String sPostfix = ""; //文件后缀名

    /**
     * Set after a successful delete so that the next back press reloads the root from the server
     * instead of using the stale cache.
     */
    private boolean isDeleteFile = false; //根目录是否进行删除文件
    
    //缓存的根目录，主要是当删除操作完成后，有缓存，减少访问服务器的时间
    private HashMap<String, List<FileInfo>> rootFileInfoListCache; //缓存在根目录时的数据
    
	/**
	 * Call order matters: initFileDelMenu inflates the popup whose buttons initWiget looks up, and
	 * initWiget assigns the list view that initExpandableListview and pullToRefreshGrouplisten
	 * configure.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//保存这个类
		fileUtil.addActivity(this);
		
		//去掉标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myclass);
		initMember();
		initFileDelMenu();
		initWiget();
		groupLister();
		initExpandableListview();
		pullToRefreshGrouplisten();
		
		loadingMydiskData();
	}
	
	/**
	 * When offline, shows the empty view and redraws whatever _filesCache holds. Otherwise it
	 * starts the root load on a background thread.
	 */
	private void loadingMydiskData() {
		if(!Constant.IsConnectedNetwork) {
			refreshNoNetwork();
		}else {		
			viewRootFolders();
		}		
	}

	private void initExpandableListview() {
		expandableListview.setGroupIndicator(null);
		expandableListview.setAdapter(adapter);	
		// Sets a global download-type flag that shared code reads; this screen resets it to the
		// classify value when it builds its list.
		Constant.DOWN_TYPE = Constant.DOWN_TYPE_CLASSFY;
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume because other screens repoint the shared popup and the broadcast
		// owner to their own copies.
		initPopWinodow();
		
		LogShow.v("stopReceive", "控制广播事件---VideoActivity");
		// Both receivers ignore broadcasts unless this value equals ACTIVITY_BROADCAST_VIDEO, so
		// any progress and callbacks meant for this screen are dropped until this line runs.
		Constant.ACTIVITY_BROADCASTRECIVER=Constant.ACTIVITY_BROADCAST_VIDEO;
		// Collapses the groups while _filesCache still has the old size, because the collapse loop
		// only reaches that many groups.
		make_gropAll_close();
		
		if(_currentPath.equals("")) {
			// At the root the list is redrawn only from the cache. If the first root load has not
			// yet finished, nothing is redrawn here and viewFoldersHandler fills the list later.
			if(rootFileInfoListCache.get("root") != null) {
				_filesCache.clear();
				_filesCache.addAll(rootFileInfoListCache.get("root"));
				refreshResume();
			}
		}else {
			refreshResume();
		}
		super.onResume();
	}
	
	private void pullToRefreshGrouplisten() {
		expandableListview.setonRefreshListener(new PullToRefreshExpandableListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {
			     if(!Constant.IsConnectedNetwork) {
			    	 Toast.makeText(VideoActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
			    	 // What 0 makes mHandler show the failure toast and end the pull animation.
			    	 mHandler.sendEmptyMessage(0);
			     }else {
			    	// Hides the empty view while the refresh runs; refresh() shows it again if the
			    	// root comes back empty.
			    	linLayoutNull.setVisibility(View.INVISIBLE);
			    	// Unlike viewFolders, this thread does not take refreshLock; it reads into a
			    	// list of its own and never touches refreshCache.
			    	new Thread() {
						public void run() {

							Message msg = new Message();
							msg.what = 1;
							msg.obj = _currentPath;
							
							ArrayList<FileInfo> refreshCache = new ArrayList<FileInfo>();
							fileUtil.getReadDirClassfyList(_currentPath, Constant.CLASS_TYPE,refreshCache);
							if(_currentPath.equals("")) {
								rootFileInfoListCache.put("root",refreshCache);
							}
							
							// The path was captured in msg.obj before the slow read. If the user
							// moved to another folder meanwhile, the rows and the message are
							// dropped, though the root cache above is still updated. The UI
							// thread puts the rows in _filesCache.
							if(msg.obj.toString().equals(_currentPath)) {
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
	 * 展示和刷新界面的子线程
	 */
	private void viewFolders() {
		// Shows the refresh indicator, then reads the folder on a thread. A copy of refreshCache
		// is posted so that a later clear of the shared list cannot change rows the handler has
		// not yet used.
		expandableListview.pullRefreshGoing();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized(refreshLock)
				{
					Message msg = new Message();
					// The path is captured before the slow read; viewFoldersHandler drops the
					// message if _currentPath differs by the time it runs.
					msg.obj = _currentPath;
					refreshCache.clear();
					fileUtil.getReadDirClassfyList(_currentPath, Constant.CLASS_TYPE,refreshCache);
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);
				}
			}
		}).start();		
	}
	/**
	 * 第一次加载，展示和刷新界面的子线程，主要是根目录的加载
	 */
	private void viewRootFolders() {
		// Ends any pull animation still running and then starts the indicator again, so the root
		// load shows a single indicator.
		expandableListview.onRefreshComplete();
		expandableListview.pullRefreshGoing();
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				synchronized(refreshLock)
				{
					Message msg = new Message();
					msg.obj = _currentPath;
					refreshCache.clear();
					fileUtil.getReadDirClassfyList(_currentPath, Constant.CLASS_TYPE,refreshCache);
					
					// Stores a separate copy in the cache, because refreshCache is cleared by the
					// next load.
					ArrayList<FileInfo> rootCache = new ArrayList<FileInfo>();
					rootCache.addAll(refreshCache);
					rootFileInfoListCache.put("root", rootCache);
					
					msg.getData().putSerializable("files", new ArrayList<FileInfo>(refreshCache));
					viewFoldersHandler.sendMessage(msg);
				}
			}
		}).start();		
	}
	
	/**
	 * 没有网络的展示
	 */
	private void refreshNoNetwork() {
		// Shows the empty view along with the toast, since no listing can be read without a
		// network.
		Toast.makeText(this, "网络联接断开，加载数据失败", Toast.LENGTH_LONG).show();
		linLayoutNull.setVisibility(View.VISIBLE);
		refresh();
	}

	
	@Override
	protected void onPause() {
		// Closes the progress dialogs so that none is left showing over another screen when the
		// user leaves this one.
		dialogManger.closeDelFileDialog();
		dialogManger.closeRenameDialog();
		dialogManger.closeTransferFileDialog();
		super.onPause();
	}
	/**
	 * 初始化操作条
	 */
	private void initPopWinodow() {
		// Publishes this screen's delete popup to the shared Constant field so that shared code
		// acting on that field reaches this screen's popup.
		Constant.popDelFile = menuDelFile;
	}
	/**
	 * 初始化删除文件的弹出条
	 */
	private void initFileDelMenu() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutDelFile = inflater.inflate(R.layout.menu_delfile, null);

		// Full width; the height is Constant.HEIGHT minus 90.
		menuDelFile = new PopupWindow(layoutDelFile, LayoutParams.FILL_PARENT, Constant.HEIGHT - 90);

		menuDelFile.setFocusable(true);
		menuDelFile.setOutsideTouchable(true);
		
		// The literal 0000 is the int 0, a fully transparent color. Setting any background
		// together with outside-touchable lets a tap outside the popup dismiss it.
		ColorDrawable dw = new ColorDrawable(0000);
		menuDelFile.setBackgroundDrawable(dw);
		menuDelFile.update();
	}
	/**
	 * 打开条
	 */
	private void DelFileMenuShow() {
		// Anchors the popup at the bottom center of the R.id.main view of the current layout.
		menuDelFile.showAtLocation((View) this.findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	
	/**
	 * 子类文件分享按钮
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnShareFile(Message msg) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			// 获取分享的文件信息
			final FileInfo fileInfo = _filesCache.get(msg.arg1);
			
			LogShow.v("handecallback", "handleCallbackBtnShareFile = "
					+ msg.arg1);
			// 页面跳转，到分享文件的页面
			
			Intent intent = new Intent(VideoActivity.this,
					ShareFileActivity.class);
			
			// 传递文件信息
			Bundle bundle = new Bundle();

			bundle.putSerializable("Share_File_Info", fileInfo);

			intent.putExtras(bundle);
			
			startActivity(intent);
		}
	}

	/**
	 * 子类文件重命名按钮
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnRenameFile(Message msg) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		} else {
			final FileInfo fileInfo = _filesCache.get(msg.arg1);
			
			AlertDialog.Builder builder=new AlertDialog.Builder(Constant._context);
			LayoutInflater factoryCreate = LayoutInflater.from(Constant._context);
			View rename = factoryCreate.inflate(R.layout.file_rename, null);
			final EditText text = (EditText) rename.findViewById(R.id.file_name);
					
			final String sName = fileInfo.Name.substring(0,fileInfo.Name.lastIndexOf(".") + 1);
			
			int iIndex = fileInfo.Name.lastIndexOf(".");
			if(iIndex < 0) {
				sPostfix = "";
			}else {
				sPostfix = fileInfo.Name.substring(fileInfo.Name.lastIndexOf("."));
			}
			if(sName.equals("")) {
				text.setText(fileInfo.Name);
			}else {
				text.setText(sName.substring(0,sName.lastIndexOf(".")));
			}
			builder.setView(rename);
			
			// Empty input shows a toast, restores the original text and keeps the dialog open
			// through cannotDismiss. Otherwise the new path is the current folder plus "/" plus
			// the text plus sPostfix; at the root, "movie" with ".mp4" gives "/movie.mp4".
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialoginterface, int i)
				{
					Constant.dilogInterfaceMiss = dialoginterface;
					if(!Constant.IsConnectedNetwork) {
						Toast.makeText(VideoActivity.this, R.string.network_show, Toast.LENGTH_SHORT)
						.show();
						fileUtil.closeAllDilaog();
					}else {
						String sText = text.getText().toString();
						LogShow.v("DialogOnClick", sText+"==00");
						if(sText.equals("")) {
							if(fileInfo.IsDirectory) {
								Toast.makeText(VideoActivity.this, "文件夹名称不能为空", Toast.LENGTH_SHORT).show();
							}else {
								Toast.makeText(VideoActivity.this, "文件名称不能为空", Toast.LENGTH_SHORT).show();
							}
							if(sName.equals("")) {
								text.setText(fileInfo.Name);
							}else {
								text.setText(sName.substring(0,sName.lastIndexOf(".")));
							}
							dialogManger.cannotDismiss(dialoginterface);
						}else {
							dialogManger.canDismiss(dialoginterface);
							
							String strNewFilePath = _currentPath+ "/" + text.getText().toString() + sPostfix;
							
							String strNewFileName = text.getText().toString() + sPostfix;
							
							LogShow.v("nativeCallbackHander", "strNewFilePath = " + strNewFilePath);
							// Stored so that the rename success handler can cut it at the last "/"
							// to get the parent folder; "/movie.mp4" yields "".
							sDelJniPath = strNewFilePath;
							dialogManger.showRenameDialog();
							fileManager.renameFile(fileInfo, strNewFilePath, strNewFileName, nativeCallbackHander);
						}
					}
				}
			}).setNegativeButton("取消",new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialoginterface, int which)
				{
				    dialogManger.canDismiss(dialoginterface);
				}}
			);

			AlertDialog alertDialog = builder.create();
			alertDialog.setTitle("重命名");
			alertDialog.show();
			// Makes the back key unable to close the dialog, so only the two buttons, through
			// canDismiss and cannotDismiss, end it.
			alertDialog.setCancelable(false);
			Constant.alertDialogMiss = alertDialog;
		}
	
	}

	/**
	 * 页面展示刷新
	 */
	protected void refresh() {
		transferManger.checkFileIconState(_filesCache);

		if(_currentPath.equals("")) {
			// The title state is 34 at the root and 17 inside a folder; the same pair is used
			// wherever the title is refreshed.
			refrushTitle(_currentPath,34);
		}else {
			refrushTitle(_currentPath,17);
		}
		if(_currentPath.equals("")&&_filesCache.size() == 0) {
			linLayoutNull.setVisibility(View.VISIBLE);
		}else {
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
	 * refreshResume 当返回的时候重新调用刷新，先收起所有组，且不改变空文件夹提示的显示状态
	 */
	protected void refreshResume() {
		make_gropAll_close();
		transferManger.checkFileIconState(_filesCache);
		
		if(_currentPath.equals("")) {
			refrushTitle(_currentPath,34);
		}else {
			refrushTitle(_currentPath,17);
		}
		Collections.sort(_filesCache, new FileClassfyComparator());
		
		_files.clear();
		_files.addAll(_filesCache);
		fileUtil.checkFilesList(_files);
		adapter.setFileList(_files);
		adapter.notifyDataSetChanged();
	}
	/**
	 * 子类删除文件按钮
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnDelFile(Message msg) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			LogShow.v("handecallback", "handleCallbackBtnDelFile = "
					+ msg.arg1);
			delPosition = msg.arg1;
			
			DelFileMenuShow();
			
			delFileText.setText("是否删除"+_filesCache.get(delPosition).Name+"?");
		}
	}
	/**
	 * 下载取消按钮
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnDownCancel(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownCancel = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			saveFileInfo = _filesCache.get(msg.arg1);
			long cookieID ;
			if(transferManger.mapDownloadStop.get(saveFileInfo.jniPath)!=null)
			{
				LogShow.v("downLoad", "start--cancle--succss");
				cookieID = transferManger.mapDownloadStop.get(saveFileInfo.jniPath);
			}else{
				TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
				cookieID = taskInfo.cookieId.get(0);
			}
			transferManger.changeDownLoadCancelRequest(saveFileInfo.jniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.cancelDownload(cookieID);
		}		
	}
	/**
	 * 取消在队列中等待的下载
	 * @param msg
	 */
	protected void handleCallbackBtnDownCancelMoment(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			FileInfo fileInfo = _filesCache.get(msg.arg1);
			transferManger.cancelMomentDownload(fileInfo);
			refresh();
		}
		
	}
	/**
	 * 下载优先
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnDownAhead(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownAhead = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			saveFileInfo = _filesCache.get(msg.arg1);
			dialogManger.showTransferFileDialog();
			transferManger.priorDownload(saveFileInfo.jniPath);
		}
	}
	
	/**
	 * 下载继续
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnDownContinue(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownContinue = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			saveFileInfo = _filesCache.get(msg.arg1);
			
			transferManger.continueDownloadCache = saveFileInfo.jniPath;
			//点击下载（继续）
			transferManger.continueDownload(saveFileInfo.jniPath);
			refresh();
		}
	}
	/**
	 * 下载暂停
	 * 
	 * @param msg
	 */
	protected void handleCallbackBtnDownPause(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownPause = "
				+ msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			saveFileInfo = _filesCache.get(msg.arg1);
			LogShow.v("nativeProgressCancel", "saveFileInfo="+saveFileInfo);
			TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
			transferManger.changeDownLoadStopRequest(taskInfo.strJniPath);
			refresh();
			Constant.IsStateHandClick = true;
			transferManger.stopDownload(taskInfo);
		}
	}
	/**
	 * 下载按钮
	 * 
	 * @param msg
	 */
	private void handleCallbackBtnDown(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDown = " + msg.arg1);
		expandableListview.expandGroup(msg.arg1);
		make_group_open_one(msg.arg1);
	}
	/**
	 * 下载状态下收起按钮
	 * 
	 * @param msg
	 */
	private void handleCallbackBtnUP(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnUp = " + msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
	}

	/**
	 * make_group_open_one这个方法是为了使adapter只有一个条目是打开的，其他都是不打开的 。
	 * 
	 * @param i
	 */
	private void make_group_open_one(int i) {
		for(int j = 0; j< _filesCache.size(); j++)
		{
			if(i != j) {
				expandableListview.collapseGroup(j);
			}
		}
	}
	/**
	 * 初始化界面
	 */
	
	private void initMember() {
		rootFileInfoListCache = new HashMap<String, List<FileInfo>>();
		// 库适配器初始化
		adapter = new BaseExpandaleListadapter(this, _files,handle_ExpanderAdpter);
		callBackHanlder = new CallBackOnKeyDownHandler();   
	}

	/**
	 * 初始化界面中的控件
	 */
	private void initWiget() {
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE); //在xml中注册元素
		expandableListview = (PullToRefreshExpandableListView) findViewById(R.id.fileList_myclass);
		delFileText = (TextView) layoutDelFile.findViewById(R.id.menu_delFileText);
		menuDelCancel = (Button) layoutDelFile.findViewById(R.id.menu_delCancel);
		menuDelOk = (Button) layoutDelFile.findViewById(R.id.menu_delOk);
		
		linLayoutNull = (LinearLayout)findViewById(R.id.ll_share_null);
		nullText = (TextView)findViewById(R.id.tv_share_null);
	
		menuDelCancel.setOnClickListener(this);
		
		menuDelOk.setOnClickListener(this);
		
		nullText.setText("您还没上传视频文件!");
		
		
		//注册广播接受者
		progressReceiver = new ProgressReceiver();
		IntentFilter filterProgress = new IntentFilter();
		filterProgress.addAction("com.broadcast.app.PROGRESS");
		filterProgress.addAction("com.broadcast.app.CALLBACK");
		registerReceiver(progressReceiver, filterProgress);

		callBackReceiver = new CallBackReceiver();
		IntentFilter filtercallBack =  new IntentFilter();
		filtercallBack.addAction("com.broadcast.app.CALLBACK");
		registerReceiver(callBackReceiver,filtercallBack);
	}
	/**
	 * 监听事件（子类点击监听事件）
	 */
	private void groupLister() {
		expandableListview.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
			
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v,
					int groupPosition, long id) {
				FileInfo fileInfo = null;
				// A position beyond _filesCache is ignored, which can happen while the list is
				// being replaced.
				if(_filesCache.size() > groupPosition)
				{
					fileInfo = _filesCache.get(groupPosition);
					
				}
				if(parent.isGroupExpanded(groupPosition))
				{

				}else
				{
					if(null!=fileInfo)
					{
						if(fileInfo.IsDirectory)
						{
							openFolder(fileInfo);
						}else
						{
							openFile(fileInfo);
						}
					
					}
				}
				return true;
			}
		});
	}
	/**
	 * 点击子类为文件，比如点击弹出菜单（优先、暂停等）,
	 * openFile()方法供groupLister()方法访问。
	 * 
	 * @param fileInfo
	 */
	protected void openFile(final FileInfo fileInfo) {
		if(!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			if(fileInfo.Status==Constant.STATE_FILE_FINISH)
			{
				String strURL=Constant.DOWNLOAD_PATH+fileInfo.jniPath;
				LogShow.v("strURL","strURL == "+strURL);
				File fFile = new File(strURL);
				fileUtil.openFile(fFile,this);
			}
			else if(fileInfo.Status == Constant.STATE_FILE_NULL)
			{	
				if(!hasDowning())
				{
					transferManger.addDownloadingRequestTask(fileInfo);
					refresh();
					new Thread(){
						public void run(){			
						 // clickDownloadFile runs off the UI thread. Any return other than 25 is
						 // reported as an error, and the result reaches the UI through
						 // nativeCallbackHander.
						 if(transferManger.clickDownloadFile(fileInfo, null) != 25L)
							 nativeCallbackHander.sendEmptyMessage(Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO);
						 else
						 {
								Message msg = new Message();
								msg.what = Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS;
								msg.obj = fileInfo.jniPath;
								nativeCallbackHander.sendMessage(msg);						 
						 }
						}
					}.start();
				}else
				{
					transferManger.addDownloadWaitingTask(fileInfo);
					refresh();
				}
			}
		}	
	}
	/**
	 * 相应点击监听事件是文件夹
	 * openFolder()方法供groupLister()方法访问。
	 * 
	 * @param fileInfo
	 */
	protected void openFolder(final FileInfo fileInfo) {
		make_gropAll_close();
		_currentPath = fileInfo.jniPath;
		iFolderNumber = Integer.parseInt(fileInfo.nCount);
		_filesCache.clear();
		refrushTitle(_currentPath,17);
		refresh();
		//当点击时先把文件夹下的数据清空，然后再展示，互不影响
		viewFolders();
	}
	/**
	 *  判断是否有文件正在下载
	 * @return
	 */
	protected boolean hasDowning() {
		boolean flag =false;
		if(transferManger.downLoadTaskList.size() > 0)
		{
			TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
			if(taskInfo.state==1 || taskInfo.state == 9) 
			{
				flag = true;
				return flag;
			}
		}
		for(int i =0; i< _filesCache.size(); i++)
		{
			if(_filesCache.get(i).Status==Constant.STATE_FILE_DOWNLOADING 
					|| _filesCache.get(i).Status == Constant.STATE_FILE_DOWNLOADING_REQUEST)
			{
				flag = true;
				break;
			}
		}
		return flag;
	}
	/**
	 * 使所有组都收起来
	 */
	private void make_gropAll_close() {

		for(int i=0;i<_filesCache.size();i++)
			expandableListview.collapseGroup(i);
		
	}
	// 展示文件列表
	protected void viewFiles(String filePath)
	{
		if(filePath.equals(""))
		{
			refrushTitle(filePath,34);
		}else
		{
			refrushTitle(filePath,17);
		}		
		
		fileUtil.getReadDirClassfyList(filePath, Constant.CLASS_TYPE, _filesCache);
		if(filePath.equals("") && _filesCache.size() == 0) {
			linLayoutNull.setVisibility(View.VISIBLE);
		}else {
			linLayoutNull.setVisibility(View.INVISIBLE);
			
		}
		
		refresh();
	}
	/**
	 * Posts to the static ClassifyActivityGroup.callBackTitleHandler with obj as the path, arg1 as
	 * the folder count and arg2 as the title state, so that handler must be set before any title
	 * refresh.
	 */
	private void refrushTitle(String jniPath,int state) {
		Message msg = new Message();
		msg.obj = jniPath;
		msg.what = 1;
		msg.arg2 = state;
		msg.arg1 = iFolderNumber;
		
		ClassifyActivityGroup.callBackTitleHandler.sendMessage(msg);
	}
	//返回键处理逻辑
	public void onkeyBackClicked() {
		LogShow.v("path", _currentPath);
		
		if(!_currentPath.equals("")) {
			// Changing the path first makes any loader still working on the folder drop its
			// result.
			_currentPath = "";
			make_gropAll_close();
			if(isDeleteFile) {
				isDeleteFile = false;
				viewRootFolders();
			}else {
				_currentPath = "";
				if(rootFileInfoListCache.get("root") != null) {
					expandableListview.onRefreshComplete();
					_filesCache.clear();
					_filesCache.addAll(rootFileInfoListCache.get("root")); 
					refresh();
				}
			}
			
		}else {
			fileUtil.exit();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// A repeat count of 0 ignores the auto-repeat events sent while the key is held, so one
		// press goes back only one level.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0))
		{
			LogShow.v("keyCode","back");
			onkeyBackClicked();
			bRet = true;
		}else
		{
			bRet = super.onKeyDown(keyCode, event);
		}
		
		return bRet;
	}
	@Override
	public void onClick(View v) {
		// Only the OK button is blocked when offline; Cancel still closes the popup.
		if(!Constant.IsConnectedNetwork && v == menuDelOk) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
			.show();
		}else {
			if(v == menuDelCancel) {
				menuDelFile.dismiss();
				
			}else if(v == menuDelOk ) {
				menuDelFile.dismiss();
				
				FileInfo fileInfo = _filesCache.get(delPosition);
				dialogManger.showDelFileDialog();
				// Set before deleteFile so that the success handler can find the parent folder.
				sDelJniPath = fileInfo.jniPath;
				fileManager.deleteFile(fileInfo, nativeCallbackHander);
				
			}
			refresh();	
		}	
	}
	
	/**
	 * Treats any message as a back press, so other screens can forward the back key here.
	 */
	class CallBackOnKeyDownHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			onkeyBackClicked();
		}
	} 
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(progressReceiver);
		unregisterReceiver(callBackReceiver);
	}
	
	/**
	 * For type 0, stores the download percent globally and asks the adapter to redraw the row of
	 * the head task. The parent path computed here is used only in logs.
	 */
	class ProgressReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			if(Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_VIDEO))
			{
				Bundle bundle = intent.getExtras();
				String action = intent.getAction();
	            if("com.broadcast.app.PROGRESS".equals(action)){
					int iProgress = bundle.getInt("Progress_Progress");
					LogShow.v("progress", "progress = " + iProgress);
					int iType = bundle.getInt("Progress_Type");
					if(iType==0)
					{
						Constant.PROGRESS_DOWN = iProgress;
						String filePath = "";
						if(transferManger.downLoadTaskList.size() > 0) {
							String jinPath = transferManger.downLoadTaskList.get(0).strJniPath;
							LogShow.v("ppt",filePath +" == 1");
							filePath = jinPath.substring(0, jinPath.lastIndexOf("/"));
							LogShow.v("ppt",filePath +" == 2" + ",=="+_currentPath);
							adapter.refreshDownloadProgress(jinPath);
						}		
					}
				}
			}
		}
	}
	/**
	 * Message id 1 carries a download result: 0 means success, reading states are ignored, cancel
	 * and stop redraw and close the dialog, and any other code shows a failure toast. Id 17 only
	 * redraws.
	 */
	class CallBackReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			LogShow.v("nativeProgress", "OnReceiver success");
			if(Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_VIDEO))
			{
				if(null!=intent)
				{
					Bundle bundle = intent.getExtras();
					String strPath = bundle.getString("CallBack_FilePath");
					int iMsgID = bundle.getInt("CallBack_MsgID");
					int iResult = bundle.getInt("CallBack_Result");
					bundle.getInt("com.melvilor.disk99.activity.MyDiskActivity");
					// The file name is the text after the last "/", used in the toasts.
					String name = strPath.substring(strPath.lastIndexOf("/") + 1);
					
					switch(iMsgID)
					{
						case 1:
						{
							if(iResult == 0) 
							{
								String strCurrentPath = strPath.substring(0, strPath.lastIndexOf("/")); // 当前正操作的文件目录路径
								LogShow.v("nativeProgress", "_currentPath = " + _currentPath + ",jinpath = " + strCurrentPath); 
								Toast.makeText(VideoActivity.this, new StringBuilder(name).append("下载成功").toString(), Toast.LENGTH_SHORT).show();
								Constant.PROGRESS_DOWN = -1;
								
								refresh();
								
								dialogManger.closeTransferFileDialog();//下载成功之后关闭dialog
		
							}else {
								if (iResult == HandleCode.CODE_READING || iResult == HandleCode.CODE_READED) {
									
								} else if (iResult == HandleCode.CODE_CANCEL) {
									refresh();
									dialogManger.closeTransferFileDialog();
								} else if (iResult == HandleCode.CODE_STOP) {
									dialogManger.closeTransferFileDialog();
									refresh();
								}else {
									dialogManger.closeTransferFileDialog();
									Toast.makeText(VideoActivity.this, new StringBuilder(name).append("下载失败").toString(), Toast.LENGTH_SHORT).show();
									refresh();
								}
		
							}
						}break;
						case 17:
						{
							LogShow.v("ahead", "ahead："+"mydisk=" + strPath);
							refresh();
						}break;
					}
				}
			}
		}
		
	}
	/**
	 * Shared by viewFolders and viewRootFolders, and touched only while refreshLock is held.
	 */
	List<FileInfo> refreshCache = new ArrayList<FileInfo>();
	/**
	 * 第一次进入,刷新数据的Handler
	 */
	Handler viewFoldersHandler = new Handler()
	{
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if(msg.obj.toString().equals(_currentPath)) {
				_filesCache.clear();
				_filesCache.addAll((List<FileInfo>) msg.getData().getSerializable("files"));
				
				expandableListview.onRefreshComplete();
				if(_currentPath.equals("")) {
					refrushTitle(_currentPath,34);
				}else {
					refrushTitle(_currentPath,17);
				}
				if(_currentPath.equals("")&&_filesCache.size() == 0) {
					linLayoutNull.setVisibility(View.VISIBLE);
				}else {
					linLayoutNull.setVisibility(View.INVISIBLE);
				}
				
				refresh();
				dialogManger.closeDialogHotspotLoad();
			}
		}
	};
	/**
	 * Pull刷新事件
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1: {
				if (msg.obj.toString().equals(_currentPath)) {
					_filesCache.clear();
					_filesCache.addAll((List<FileInfo>) msg.getData().getSerializable("files"));
					refresh();
					expandableListview.onRefreshComplete();
				}
			}
				break;
			case 0 : {
				Toast.makeText(VideoActivity.this, "网络连接断开，刷新失败", Toast.LENGTH_SHORT).show();
				expandableListview.onRefreshComplete();
			}break;
			default:
				break;
			}
		};
	};
	/**
	 * 接收适配器中按钮事件的Handler
	 */
	Handler handle_ExpanderAdpter = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch(msg.what){
			case Constant.HANDLE_BUTTON_DROPDOWN:
			{
				handleCallbackBtnDown(msg);
			}break;
			case Constant.HANDLE_BUTTON_PULLUP:
			{
				handleCallbackBtnUP(msg);
			}break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL:
			{
				handleCallbackBtnDownCancel(msg);
			}break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_PAUSE:
			{
				handleCallbackBtnDownPause(msg);
			}break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CONTINUE:
			{
				handleCallbackBtnDownContinue(msg);
			}break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_AHEAD:
			{
				handleCallbackBtnDownAhead(msg);
			}break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL_MOMENT:
			{
				handleCallbackBtnDownCancelMoment(msg);
			}break;
			case Constant.HANDLE_BUTTON_DEL_FILE:
			{
				handleCallbackBtnDelFile(msg);
			}break;
			case Constant.HANDLE_BUTTON_SHARE_FILE:
			{
				handleCallbackBtnShareFile(msg);
			}break;
			case Constant.HANDLE_BUTTON_RENAME_FILE:
			{
				handleCallbackBtnRenameFile(msg);
			}break;
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL:
			case Constant.HANDLE_BUTTON_UPLOAD_PAUSE:
			case Constant.HANDLE_BUTTON_UPLOAD_CONTINUE:
			case Constant.HANDLE_BUTTON_UPLOAD_AHEAD:
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL_MOMENT:
			{
				Toast.makeText(VideoActivity.this, "请在网盘中操作上传任务.", Toast.LENGTH_LONG).show();
				make_gropAll_close();
			}break;
			}
		};
	};
	/**
	 * Receives results from fileManager delete and rename and from the download-start thread in
	 * openFile.
	 */
	Handler nativeCallbackHander = new Handler(){
		public void handleMessage(android.os.Message msg) {
			if(msg.what == Constant.NATIVE_CALLBACK_DELFILE_SUCCESS) {
				// 首先关闭弹框
				make_gropAll_close();
				dialogManger.closeDelFileDialog();
				isDeleteFile = true;
				Toast.makeText(VideoActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				// Removes the entry in msg.obj from the working list, and isDeleteFile above makes
				// the next back press reload the root.
				_filesCache.remove(msg.obj);
				// 删除成功之后将列表重新刷新
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_DEL;
				refresh();
				// The parent comes from the saved path: "/movies/a.mp4" gives "/movies", and
				// "/a.mp4" gives "", which is stored below as "/".
				String sFolderJniPath = sDelJniPath.substring(0,sDelJniPath.lastIndexOf("/"));
				LogShow.v("DialogOnClick", sFolderJniPath+"== sFolderJniPath");
				iFolderNumber = iFolderNumber - 1;
				refrushTitle(sFolderJniPath,17);	
				
				Constant.IsRefreshDisk = true;		
				if(sFolderJniPath.equals("")) {
					Constant.SaveClassfyPath = "/";
				}else {
					Constant.SaveClassfyPath = sFolderJniPath;
				}
			}else if(msg.what == Constant.NATIVE_CALLBACK_DELFILE_FAIL ) {
				dialogManger.closeDelFileDialog();
				Toast.makeText(VideoActivity.this, "删除失败", Toast.LENGTH_LONG).show();
			}else if(msg.what == Constant.NATIVE_CALLBACK_RENAME_SUCCESS) {
				make_gropAll_close();
				dialogManger.closeRenameDialog();
				Toast.makeText(VideoActivity.this, "重命名成功", Toast.LENGTH_LONG).show();
				refresh();
				// For a rename the parent is stored as cut, so a root rename stores "".
				String sFolderJniPath = sDelJniPath.substring(0,sDelJniPath.lastIndexOf("/"));			
				
				Constant.IsRefreshDisk = true;	
				Constant.SaveClassfyPath = sFolderJniPath;
			}else if(msg.what == Constant.NATIVE_CALLBACK_RENAME_FAIL) {
				dialogManger.closeRenameDialog();
				Toast.makeText(VideoActivity.this, "重命名失败", Toast.LENGTH_LONG).show();
			}else if(msg.what == Constant.NATIVE_CALLBACK_CREATE_SUCCESS) {
				make_gropAll_close();
				dialogManger.closeCreateDialog();
				Toast.makeText(VideoActivity.this, "新建文件夹成功", Toast.LENGTH_LONG).show();
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_CREATE;
				refresh();
			}else if(msg.what == Constant.NATIVE_CALLBACK_CREATE_FAIL) {
				dialogManger.closeCreateDialog();
				Toast.makeText(VideoActivity.this, "新建文件夹失败", Toast.LENGTH_LONG).show();
			}else if(msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS) {
				// msg.obj holds the jniPath posted by the openFile thread, so the task for that
				// path is marked as started.
				transferManger.changeDownLoadStartStaus(msg.obj.toString());
				dialogManger.closeTransferFileDialog();
				refresh();
			}else if(msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO) {
				dialogManger.closeTransferFileDialog();
				refresh();
			}
		};
	};
}
