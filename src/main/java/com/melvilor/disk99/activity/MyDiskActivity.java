/*
 * Shows one remote directory at a time in an ExpandableListView and turns row buttons, popup menus
 * and broadcasts into calls on TransferManager, FileManager and Netstorage. Directory reads run on
 * worker threads and post back to main-thread Handlers. Those Handlers check that the path they
 * loaded is still fileParentDirPath and clear its isDirLoadingMap flag. Rows pass through three
 * lists: fileInfoListCache holds the raw listing, and refresh merges and sorts it into
 * addUploadFileInfoListCache, whose indexes the adapter sends back as msg.arg1. fileInfoList is
 * the copy the adapter draws. After the first root load, a version check runs, then the phone
 * album scan.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.BaseExpandaleListadapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.constant.HandleCode;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.freeware.BitMapUtil;
import com.melvilor.disk99.service.TaskService;
import com.melvilor.disk99.upgrade.UpdateManager;
import com.melvilor.disk99.upgrade.XmlInfo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileComparatorNameUp;
import com.melvilor.disk99.util.FileManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MyDiskUploadComparator;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;
import com.melvilor.disk99.util.TransferManager;

import java.io.File;
import java.nio.LongBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The activity is its own click and touch listener. onClick tells buttons apart by comparing the
 * view with the stored button fields, and onTouch handles the three rows of the function popup.
 */
public class MyDiskActivity extends Activity implements View.OnClickListener, View.OnTouchListener{
	private static final String TAG = "MyDisk";
	private Button btnCamera,btnUploadFile, btnUploadCancel, btnUploadPic,
						btnDelCancel, btnDelOk,btnOverride, btnSortName, btnSortSize,btnSortType,btnRangeDown,btnRangeUp,btnCancelOverride,btnSearch,btnBackKey;
	private CheckBox cbRememberOverride;
	private TextView textDelFile,tvOverrideUpload,tvUpdateCount,tvUpdatingCount,tvUpdatingProgress;
	private TextView textPath,tvPhoneCount;
	private Button btnMonitorPhotoOk,btnMonitorPhotoCancel;
	private ExpandableListView  expandableListview ;
	private BaseExpandaleListadapter  expandaleListAdapter;
	private View layoutUpload,layoutDelFile,layoutOverride,layoutSort,layoutMonitorPhoto,layoutRange,layoutHeader,layoutFooter,layoutMonitorUpdate,layoutUpdating,layoutpopMenu;
	private LayoutInflater layoutInflater;
	/**
	 * Set by onCameraClick just before the camera is launched, and read back by
	 * getPictureUploadInfo when the camera result arrives. Until a photo has been requested it
	 * stays "".
	 */
	private String capturePhotoPath = "";
	/**
	 * Raw listing of the current directory, filled by fileUtil.getReadDirFileList. Callers clear
	 * it before each read and check its size afterwards to decide whether a sync is needed.
	 * refresh copies it rather than drawing it directly.
	 */
	private List<FileInfo> fileInfoListCache = new ArrayList<FileInfo>();
	/**
	 * Working list that row positions refer to: the listing plus what
	 * transferManager.checkUploadInfoMsg adds, sorted by refresh. Every row handler indexes it
	 * with msg.arg1, so any reorder must be followed by a redraw before the next click. Search
	 * also writes its results straight into it.
	 */
	private List<FileInfo> addUploadFileInfoListCache = new ArrayList<FileInfo>();
	/**
	 * The instance given to the adapter in initMember. Every refresh path clears and refills this
	 * same list, and also passes it to setFileList.
	 */
	private List<FileInfo> fileInfoList = new ArrayList<FileInfo>();
	/**
	 * Files picked for upload that still have to become tasks. addUploadTaskToList walks it from a
	 * start index and can stop part-way, leaving the rest for a resumed pass.
	 */
	private List<UpLoadFileInfo> uploadFileInfoCacheList = new ArrayList<UpLoadFileInfo>();
	/**
	 * Last segment of the current path, used for the title bar; the root is stored as "/" and
	 * titled with the fixed root label.
	 */
	private String fileParentName = "/";
	/**
	 * Full remote path of the shown directory, such as "/a/b". onDirectoryClick and
	 * onNormalContent edit it in place, while search, notification and back-from-search replace it
	 * with a new buffer. Handlers and receivers compare it with the path carried by their message.
	 */
	private StringBuffer fileParentDirPath = new StringBuffer("/");
	private ProgressReceiver progressReceiver = null;
	private CallBackReceiver callBackReceiver = null;
	private NetworkStateReceiver networkStateReceiver = null;
	private NotificationReceiver notificationReceiver = null;
	private ShutDownReceiver shutDownReceiver = null;
	private FileUtil fileUtil = FileUtil.GetInstance();
	private FileManager fileManager = FileManager.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();
	private PopupWindow popUpload, popDelFile,popMenu,popOverride,popSort,popMonitorPhoto,popMonitorUpdate,popUpdating,popRange;
	private final int SORT_BY_NAME = 0;
	private final int SORT_BY_SIZE = 1;
	private final int SORT_BY_TYPE = 2;
	/**
	 * Row chosen in onDelFileClick, read again when the delete popup is confirmed. The list can
	 * change in between, so it is used as it stands.
	 */
	private int iDelPosition;
	/**
	 * Set by the sort popup and read by the range popup that follows it; the two popups together
	 * pick key and direction.
	 */
	private int sortByWhat = SORT_BY_NAME;
	/**
	 * overrideUploadStr is null to ask about every name clash. When the remember box is ticked it
	 * becomes "Override_Upload" or "Pass_Upload", and it is reset to null once a batch scan
	 * reaches its end. prepareDelFileName holds the clashing name shown in the prompt.
	 */
	private String overrideUploadStr,prepareDelFileName = "";
	/**
	 * overrideUploadFilePos is the index in uploadFileInfoCacheList where the last scan stopped
	 * for a clash. uploadCount keeps growing across resumed scans of one batch and is reset only
	 * when the summary message 3 is handled.
	 */
	private int overrideUploadFilePos, uploadCount;
	/**
	 * Lock shared by addUploadTaskToList and addUploadTaskToAlbum, so that two worker threads
	 * never walk uploadFileInfoCacheList or edit mapFileListUpload at the same time.
	 */
	private Object UPLOAD_SYNC_OBJ = new Object();
	/**
	 * Written by the album scan thread and read later on the main thread, by MonitorHandler for
	 * the prompt count and by createPhotoDirHandler when the user accepts.
	 */
	ArrayList<UpLoadFileInfo> pictureInfoList = null;
	private LinearLayout linLayoutSearch,linLayoutDirNull,linLayoutDirLoading,linpopMenuCreat,linpopMenuUpload,linpopMenuRange;
	private ImageView create,upload,sort;
	/**
	 * Non-empty only while search results are shown; it holds the directory to return to. refresh
	 * and refreshWithoutUploadSort set it back to "", which ends search mode.
	 */
	private String strSavePath = "";
	private EditText textSearch;
	private String searchTarget;	//搜索文件的条件
	/**
	 * Static map from path to "a read is running". Several readers unbox get() directly, so the
	 * current path needs an entry before they run; the navigation methods put one before or while
	 * they switch paths.
	 */
	public static HashMap<String,Boolean> isDirLoadingMap = new HashMap<String ,Boolean>();//目录加载标志
	/**
	 * True while the override prompt waits for an answer. NotificationReceiver then refuses to
	 * navigate, because addUploadTaskToList reads fileParentDirPath when it resumes.
	 */
	private boolean overrideIsShowing;
	TransferManager transferManager = TransferManager.GetInstance();
	private ProgressBar popUpdateProgressBar;

	private FileInfo fileInfoCache = null;   //用于缓存需要前置或暂停的数据对象

	/**
	 * Extension of the file being renamed, dot included, kept from the moment the dialog opens
	 * until OK builds the new name.
	 */
	private String sPostfix = "";

	/**
	 * Created during field initialisation on the main thread, so Runnables posted from worker
	 * threads run on the UI thread.
	 */
	final Handler mainHandler = new Handler();

	/**
	 * isFirstLogin makes the first network-type toast appear whatever the stored type.
	 * isFirstConnected and isFirstBreakConnecte let connection callbacks act once per change: a
	 * disconnect arms the next reconnect, and a reconnect arms the next disconnect.
	 */
	private boolean isFirstLogin = true;
	private boolean isFirstConnected = true;
	private boolean isFirstBreakConnecte = true;
	private SharedPreferences settings;
	private AlertDialog alertDialogMissErro = null;//全局的，使得外部能拿到，并且一次只允许出现一个
	/**
	 * Makes sure the album scan is started only once from the several exits of the update flow:
	 * finished, failed, declined or cancelled.
	 */
	private boolean isAlreadyMonitorPhoto;//是否已开始监听手机相册

	/**
	 * 版本更新相关
	 */
	private UpdateManager mUpdateManager;//版本更新
	private XmlInfo updateInfo = null;//版本更新相关
	
	/**
	 * First visible list position stored under a directory's path when leaving it for a
	 * subdirectory, restored by viewFilesOnKeyBack when the user comes back.
	 */
	private HashMap<String, Integer> listViewPos = new HashMap<String, Integer>();//记录列表加载位置坐标
	/**
	 * Receives the result of loadingMydiskData on the main thread. A non-empty root leads to the
	 * version check; an empty root, even after one sync, raises the error dialog instead.
	 */
	Handler mLoadingMydiskData = new Handler(){                //异步任务"加载我的网盘数据“后的处理环节

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The whole result is dropped while logout is in progress, so nothing is drawn or
			// prompted during it.
			if(!Constant.ISLogoutGoing){
				LogShow.v("JavaLog","readdir size = mLoadingMydiskData - "+"start = "+fileInfoListCache.size());
				linLayoutDirLoading.setVisibility(View.INVISIBLE);
				// The flag is cleared for the path current at handling time, not for msg.obj; here
				// both are "/" unless the user has already navigated away.
				isDirLoadingMap.put(fileParentDirPath.toString(), false);
				// The root is still empty after the sync retry. The dialog is stored in
				// alertDialogMissErro so its own button can cancel it, and it cannot be dismissed
				// any other way.
				if(fileInfoListCache.size()==0){
					dialogManger.closeDialogHotspotLoad();
					LogShow.v("JavaLog","readdir size = into");
					AlertDialog.Builder builder = new AlertDialog.Builder(MyDiskActivity.this);
					View layout = LayoutInflater.from(MyDiskActivity.this).inflate(R.layout.file_nework_sdcard, null);
					builder.setView(layout);
					Button btErro = (Button)layout.findViewById(R.id.user_Button);
					btErro.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							alertDialogMissErro.cancel();
							FileUtil.GetInstance().stopErrorBoxClick();
						}
					});
					alertDialogMissErro = builder.create();
					alertDialogMissErro.setTitle("异常提醒");
					alertDialogMissErro.show();
					alertDialogMissErro.setCancelable(false);
				}
                else
                {
                	LogShow.v("JavaLog","readdir size = mLoadingMydiskData");
					// Only a root that loaded with entries goes on to the version check, which in
					// turn leads to the album scan.
					refresh();
					dialogManger.closeDialogHotspotLoad();
					monitoringVersionsUpdate();  //监控网盘版本升级
                }
			}
		}
		
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogShow.v("camera", "Activity onCreate");
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydisk);
		// Order matters. initMember builds the adapter that initWiget attaches, and the init*Menu
		// calls inflate the popup layouts that initWiget searches for buttons.
		// initMonitorUpdateMenu and initMonitorUpdatingMenu reuse the layoutInflater field that
		// the earlier calls set.
		initMember();
		initUploadMenu();
		initFileDelMenu();
		initOverrideUploadMenu();
		initSortMenu();
		initRangeMenu();
		initPopMenu();
		initMonitorPhotoMenu();
		initMonitorUpdateMenu();
		initMonitorUpdatingMenu();
		initWiget();
		initUserSDcardPath();
		startService();
		// Receivers are registered before the first load, so callbacks that arrive during it are
		// not missed; onDestroy unregisters the same five.
		registerReceiver();
		groupListListener();
		groupOnStrollListener();
		loadingMydiskData();
	}

	/** 当第一次登陆我的网盘时，加载全局唯一变量数据 */
	private void loadingMydiskData(){
		// Cleared first so that mLoadingMydiskData, which skips everything during logout, handles
		// this load.
		Constant.ISLogoutGoing = false;
		linLayoutDirLoading.setVisibility(View.VISIBLE);
		// While this is true, the current path counts as loading. The menu, search and
		// refreshWithoutUploadSort then refuse to act until the handler clears it.
		isDirLoadingMap.put(fileParentDirPath.toString(),true);
		new Thread(){
			public void run() {
				// Requests the album folder under "/" before the first read, the same call the
				// camera and album upload paths make before adding photos.
				Netstorage.GetInstance().NSCreateFile("/", "手机相册", true);
				String operator = "/";
 				fileUtil.getReadDirFileList(operator, 0, fileInfoListCache,true);
 				LogShow.v("JavaLog","readdir size="+fileInfoListCache.size());
 				// An empty first read triggers one SyncDir of the root followed by one more read.
 				// The result is posted either way, and the handler decides between showing the
 				// list and showing the error dialog.
 				if(fileInfoListCache.size()==0){
					Netstorage.GetInstance().SyncDir(operator, 1, 0);
 					fileUtil.getReadDirFileList(operator, 0, fileInfoListCache,true);
				}
 				else
                {
					LogShow.v("JavaLog","readdir size="+fileInfoListCache.size());
                }
				Message msg = Message.obtain(mLoadingMydiskData,0);
				msg.obj = operator;
				msg.sendToTarget();
			};
		}.start();
	}
	/**
	 * 版本更新相关
	 * 异步监听手机相册更新
	 */
    private void monitoringPhotoAlbum() {
    	// On a worker thread it syncs the album directory, gathers local picture paths and turns
    	// them into pictureInfoList. It then posts mAlbumScanResults, so the prompt is decided on
    	// the main thread.
    	new Thread() {
    		public void run() {
				// 开始监听手机相册
				Netstorage.GetInstance().SyncDir(Constant.PHOTO_ALBUM, 1, 16);
				ArrayList<String> uploadPathList = fileUtil.getPictureUploadPaths(MyDiskActivity.this);
				LogShow.v("uploadPathList", "uploadPathList.size()=="+uploadPathList.size());
				pictureInfoList = fileUtil.getUploadFiles(uploadPathList);
				mainHandler.post(mAlbumScanResults);
    		};
    	}.start();

	}



	// 通知主线程，相册扫描已执行完毕
	final Runnable mAlbumScanResults = new Runnable() {
		@Override
		public void run() {
			// 弹出相册上传提示
			MonitorHandler.sendEmptyMessage(Constant.MonitorPhoto);
		}
	};
	/**
	 * 版本更新相关
	 * 异步监听版本更新
	 */
	private void monitoringVersionsUpdate() {
		LogShow.v("apkDownload", "monitoringVersionsUpdate start");
		// updateInfo stays null when no update information is returned; branch 1 then goes
		// straight to the album scan.
		new Thread() {
			public void run() {
				updateInfo = fileUtil.uploadMoto();
				LogShow.v("apkDownload", "00;"+String.valueOf(updateInfo));
				mainHandler.post(mVersionCheckResults);
				
			};
		}.start();
	}

	final Runnable mUploadVersionResults = new Runnable() {
		@Override
		public void run() {
			MonitorHandler.sendEmptyMessage(4);
		}
	};

	final Runnable mVersionCheckResults = new Runnable() {
		@Override
		public void run() {
			//开始版本升级
			MonitorHandler.sendEmptyMessage(Constant.versionsUpgrade);
		}
	};

	/**
	 * 相册监听和版本升级的处理
	 */
	private final Handler MonitorHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// The album prompt needs the IsScanPictures setting (default true) and at least one
			// picture still to upload. If exit was requested meanwhile, the prompt is dropped and
			// IS_EXIT is reset.
			if(msg.what == Constant.MonitorPhoto){	//相册扫描完成
				boolean isScanPictures = settings.getBoolean("IsScanPictures", true);
				if(isScanPictures){
					// pictureInfoList is written by the scan thread and read here only after the
					// post through mainHandler.
					int size = pictureInfoList.size();
					if(size > 0){
						if(!Constant.IS_EXIT){
							tvPhoneCount.setText("您有"+size+"张照片尚未上传到99盘手机相册,需要立即上传吗?");
							popMonitorMenuShow();
						}else{
							Constant.IS_EXIT = false;
						}
					}
				}
			}else if(msg.what == Constant.versionsUpgrade){	//版本检测完成
				boolean isVersionsUpdate = settings.getBoolean("ISversionsUpdate", true);
				LogShow.v("apkDownload", "updateInfos 0= "+String.valueOf(updateInfo));
				if(isVersionsUpdate && updateInfo != null){
					LogShow.v("apkDownload", "updateInfos = "+Integer.parseInt(updateInfo.version));
					if(!Constant.IS_EXIT){
						mUpdateManager = new UpdateManager(MyDiskActivity.this, updateInfo.url, MonitorHandler);
						int localVersion = Integer.parseInt(getResources().getString(R.string.version));
						int serverVersion = Integer.parseInt(updateInfo.version);
						LogShow.v("apkDownload", "serverVersion = "+serverVersion+",localVersion = "+localVersion);
						if(serverVersion > localVersion){
							String strDownloadVersion = "/mnt/sdcard/99download/updateVersions/";
							// The download folder is created as soon as a newer version is found,
							// before the user answers the prompt.
							new File(strDownloadVersion).mkdirs();
							tvUpdateCount.setText("检测到新版本2.0.0."+serverVersion+",是否升级？");
							popUpdateMenuShow();
						}else{
							monitoringPhotoAlbum();
						}
					}else{
						Constant.IS_EXIT = false;
					}
				}else{
					LogShow.v("apkDownload", "updateInfos 2= ");
					if(!Constant.IS_EXIT){
						monitoringPhotoAlbum();
					}
				}
			}else if(msg.what == 2){	//升级包下载进度
				Log.v("apkUrl0000", "progress = "+msg.arg1);
				tvUpdatingProgress.setText(msg.arg1+"%");
				popUpdateProgressBar.setProgress(msg.arg1);
			}else if(msg.what == Constant.DOWN_UPDATE_OVER){	//升级包下载完成
				Message cancelMsg = new Message();
				Bundle b = new Bundle();
				b.putString("CallBack_FilePath", "/");
				b.putInt(Constant.CALLBACK_MSGID, Constant.CALLBACK_MSG_UpdateVertions_Cancel);
				cancelMsg.setData(b);
				TaskService.callBackHandler.sendMessage(cancelMsg);
				if(!isAlreadyMonitorPhoto){
					isAlreadyMonitorPhoto = true;
					monitoringPhotoAlbum();
				}
				popUpdating.dismiss();
				mUpdateManager.installApk();
			}else if(msg.what == Constant.DOWN_UPDATE_ERRO){	//升级包下载失败
				Message cancelMsg = new Message();
				Bundle b = new Bundle();
				b.putString("CallBack_FilePath", "/");
				b.putInt(Constant.CALLBACK_MSGID, Constant.CALLBACK_MSG_UpdateVertions_Cancel);
				cancelMsg.setData(b);
				TaskService.callBackHandler.sendMessage(cancelMsg);
				popUpdating.dismiss();
				if(!isAlreadyMonitorPhoto){
					isAlreadyMonitorPhoto = true;
					monitoringPhotoAlbum();
				}
				Toast.makeText(MyDiskActivity.this, "网络问题，版本升级失败", Toast.LENGTH_LONG).show();
			}
		}
	};

	/** 获取当前用户在SD卡上的根目录路径 */
	private void initUserSDcardPath() {
		// Per-user local root: SD path, a fixed folder, then the user name. onCameraClick builds
		// the photo folder under Constant.SD_USER_PATH.
		String strUserPath = fileUtil.getSDPath()+ "/99pan/" + Constant.USER_NAME;
		Constant.SD_USER_PATH = strUserPath;

	}
	
	private void initUploadMenu() {
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutUpload = layoutInflater.inflate(R.layout.menu_upload, null);
		// Each popup is full width, and its height is Constant.HEIGHT minus a fixed margin chosen
		// per popup.
		popUpload = new PopupWindow(layoutUpload, LayoutParams.FILL_PARENT, Constant.HEIGHT - 60);
		popUpload.setFocusable(true);
		popUpload.setOutsideTouchable(true);
		// A background drawable is set so that setOutsideTouchable takes effect and a tap outside
		// closes the popup. The same pattern repeats in the delete, sort, photo, function and
		// range popups.
		ColorDrawable dw = new ColorDrawable(0x0000);
		popUpload.setBackgroundDrawable(dw);
		popUpload.update();

	}
	private void initFileDelMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutDelFile = layoutInflater.inflate(R.layout.menu_delfile, null);
		popDelFile = new PopupWindow(layoutDelFile, LayoutParams.FILL_PARENT, Constant.HEIGHT - 90);
		popDelFile.setFocusable(true);
		popDelFile.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		popDelFile.setBackgroundDrawable(dw);
		popDelFile.update();
	}
	private void initOverrideUploadMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutOverride = layoutInflater.inflate(R.layout.menu_override, null);
		// Unlike most popups, the override prompt gets no background or outside-touch setting, so
		// it is meant to be closed by its own two buttons. Each of those buttons resumes the
		// upload batch.
		popOverride = new PopupWindow(layoutOverride, LayoutParams.FILL_PARENT, Constant.HEIGHT - 30);
		popOverride.setFocusable(true);
	}
	private void initSortMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutSort = layoutInflater.inflate(R.layout.menu_sort, null);
		popSort = new PopupWindow(layoutSort, LayoutParams.FILL_PARENT, Constant.HEIGHT - 60);
		popSort.setFocusable(true);
		popSort.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		popSort.setBackgroundDrawable(dw);
		popSort.update();
	}
	private void initMonitorPhotoMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutMonitorPhoto = layoutInflater.inflate(R.layout.menu_monitor, null);
		popMonitorPhoto = new PopupWindow(layoutMonitorPhoto, LayoutParams.FILL_PARENT, Constant.HEIGHT - 85);
		popMonitorPhoto.setFocusable(true);
		popMonitorPhoto.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		popMonitorPhoto.setBackgroundDrawable(dw);
		popMonitorPhoto.update();
	}
	private void initPopMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutpopMenu = layoutInflater.inflate(R.layout.menu_function, null);
		popMenu = new PopupWindow(layoutpopMenu, LayoutParams.FILL_PARENT, Constant.HEIGHT - 190);
		popMenu.setFocusable(true);
		popMenu.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		popMenu.setBackgroundDrawable(dw);
		popMenu.update();
	}
	private void startService(){
		Intent iService = new Intent();
		iService.setClass(this, TaskService.class);
		startService(iService);
	}
	/**
	 * 注册接收广播
	 */
	private void registerReceiver() {
		progressReceiver = new ProgressReceiver();
		IntentFilter filterProgress = new IntentFilter();
		filterProgress.addAction("com.broadcast.app.PROGRESS");
		filterProgress.addAction("com.broadcast.app.CALLBACK");
		this.registerReceiver(progressReceiver, filterProgress);
		
		callBackReceiver = new CallBackReceiver();
		IntentFilter filtercallBack = new IntentFilter();
		filtercallBack.addAction("com.broadcast.app.CALLBACK");
		this.registerReceiver(callBackReceiver, filtercallBack);
		
		networkStateReceiver = new NetworkStateReceiver();
		IntentFilter netFilter = new IntentFilter();
		netFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		this.registerReceiver(networkStateReceiver, netFilter);
		
		notificationReceiver = new NotificationReceiver();
		IntentFilter notificationFilter = new IntentFilter();
		notificationFilter.addAction("com.broadcast.app.NOTIFICATION");
		this.registerReceiver(notificationReceiver, notificationFilter);
		
		shutDownReceiver = new ShutDownReceiver();
		IntentFilter shutDownFilter = new IntentFilter();
		shutDownFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
		this.registerReceiver(shutDownReceiver, shutDownFilter);
	}
	private void initRangeMenu(){
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutRange = layoutInflater.inflate(R.layout.menu_rangefile, null);
		popRange = new PopupWindow(layoutRange, LayoutParams.FILL_PARENT, Constant.HEIGHT - 90);
		popRange.setFocusable(true);
		popRange.setOutsideTouchable(true);
		ColorDrawable dw = new ColorDrawable(0x0000);
		popRange.setBackgroundDrawable(dw);
		popRange.update();
	}
	private void initMonitorUpdateMenu(){
		// Reuses the layoutInflater field set by the earlier init methods, which is why onCreate
		// calls this after them.
		layoutMonitorUpdate = layoutInflater.inflate(R.layout.menu_monitor_update, null);
		tvUpdateCount = (TextView) layoutMonitorUpdate.findViewById(R.id.menu_monitor_count);
		popMonitorUpdate = new PopupWindow(layoutMonitorUpdate, LayoutParams.FILL_PARENT, Constant.HEIGHT - 85);
		popMonitorUpdate.setFocusable(true);
	}
	
	private void initMonitorUpdatingMenu(){
		layoutUpdating = layoutInflater.inflate(R.layout.menu_monitor_updating, null);
		popUpdating = new PopupWindow(layoutUpdating, LayoutParams.FILL_PARENT, Constant.HEIGHT - 70);
		tvUpdatingCount = (TextView) layoutUpdating.findViewById(R.id.menu_btn_updatingText);
		popUpdating.setFocusable(true);
	}
	private void popUpdatingMenuShow(){
		// Anchored to the window of Constant.context_loginMonitor rather than this activity;
		// initMember sets that static to this activity.
		popUpdating.showAtLocation((View) Constant.context_loginMonitor.getWindow().findViewById(Window.ID_ANDROID_CONTENT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void popUpdateMenuShow(){
		// The prompt is skipped when the anchor activity is finishing, since showing a popup on a
		// finishing window is not possible.
		if(!Constant.context_loginMonitor.isFinishing())
		{
			popMonitorUpdate.showAtLocation((View) Constant.context_loginMonitor.getWindow().findViewById(Window.ID_ANDROID_CONTENT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
	private void UploadMenuShow() {
		if(!Constant.context_loginMonitor.isFinishing())
		{
			popUpload.showAtLocation((View) this.getWindow().findViewById(Window.ID_ANDROID_CONTENT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	private void DelFileMenuShow() {
		// Anchored to the R.id.main view of this layout, like the sort, range and override popups.
		popDelFile.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void SortMenuShow(){
		popSort.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void RangeMenuShow(){
		popRange.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void overrideMenuShow(){
		popOverride.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void popMonitorMenuShow(){
		if(!Constant.context_loginMonitor.isFinishing())
		{
			popMonitorPhoto.showAtLocation((View) Constant.context_loginMonitor.getWindow().findViewById(Window.ID_ANDROID_CONTENT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}

	}
	private void popMenuShow(){
		popMenu.showAtLocation((View) getWindow().findViewById(Window.ID_ANDROID_CONTENT), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
	private void initWiget() {
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutHeader = layoutInflater.inflate(R.layout.list_header, null);
		layoutFooter = layoutInflater.inflate(R.layout.list_footer, null);
		expandableListview = (ExpandableListView)findViewById(R.id.fileList);

		// The search header is added before setAdapter, which older ListView versions require.
		// Group positions reported by the list exclude the header.
		expandableListview.addHeaderView(layoutHeader);
		expandableListview.setGroupIndicator(null);
		// expandaleListAdapter must already exist here; initMember runs first in onCreate for this
		// reason.
		expandableListview.setAdapter(expandaleListAdapter);

		textPath = (TextView) this.findViewById(R.id.tv_current_path);
		btnCamera = (Button) this.findViewById(R.id.btn_camera);

		btnUploadFile = (Button) layoutUpload.findViewById(R.id.menu_btn_file);
		btnUploadCancel = (Button) layoutUpload.findViewById(R.id.menu_btn_cancel);
		btnUploadPic = (Button) layoutUpload.findViewById(R.id.menu_btn_pic);

		textDelFile = (TextView) layoutDelFile.findViewById(R.id.menu_delFileText);
		btnDelCancel = (Button) layoutDelFile.findViewById(R.id.menu_delCancel);
		btnDelOk = (Button) layoutDelFile.findViewById(R.id.menu_delOk);

		tvOverrideUpload = (TextView)layoutOverride.findViewById(R.id.menu_overide_upload_text);
		btnOverride = (Button)layoutOverride.findViewById(R.id.menu_override_ok);
		btnCancelOverride = (Button)layoutOverride.findViewById(R.id.menu_override_cancel);
		cbRememberOverride = (CheckBox)layoutOverride.findViewById(R.id.menu_remember_override);

		btnSortName = (Button)layoutSort.findViewById(R.id.menu_btn_sortName);
		btnSortSize=(Button)layoutSort.findViewById(R.id.menu_btn_sortSize);
		btnSortType=(Button)layoutSort.findViewById(R.id.menu_btn_sortType);

		btnRangeDown = (Button)layoutRange.findViewById(R.id.menu_btn_rangeDown);
		btnRangeUp = (Button)layoutRange.findViewById(R.id.menu_btn_rangeUp);

		tvPhoneCount=(TextView)layoutMonitorPhoto.findViewById(R.id.menu_monitor_count);
		btnMonitorPhotoCancel=(Button)layoutMonitorPhoto.findViewById(R.id.menu_monitor_Cancel);
		btnMonitorPhotoOk=(Button)layoutMonitorPhoto.findViewById(R.id.menu_monitor_Ok);

		textSearch=(EditText)layoutHeader.findViewById(R.id.targetName);
		btnSearch=(Button)layoutHeader.findViewById(R.id.btn_search);
		linLayoutSearch = (LinearLayout)findViewById(R.id.ll_search_null);
		linLayoutDirNull = (LinearLayout)findViewById(R.id.ll_directory_null);
		linLayoutDirLoading = (LinearLayout)findViewById(R.id.ll_directory_loading);
		btnBackKey = (Button)layoutHeader.findViewById(R.id.PreviousPage);

		linpopMenuCreat = (LinearLayout)layoutpopMenu.findViewById(R.id.ll_popmenu_creat);
		create = (ImageView)layoutpopMenu.findViewById(R.id.iv_create);
		linpopMenuUpload = (LinearLayout)layoutpopMenu.findViewById(R.id.ll_popmenu_upload);
		upload = (ImageView)layoutpopMenu.findViewById(R.id.iv_upload);
		linpopMenuRange = (LinearLayout)layoutpopMenu.findViewById(R.id.ll_popmenu_range);
		sort = (ImageView)layoutpopMenu.findViewById(R.id.iv_sort);
		
		popUpdateProgressBar = (ProgressBar)layoutUpdating.findViewById(R.id.menu_btn_updateProgress);
		tvUpdatingProgress = (TextView)layoutUpdating.findViewById(R.id.menu_btn_updateProgerssSize);

		// All buttons, including those inside popups, route to this activity's onClick; the three
		// menu rows use onTouch instead.
		btnCamera.setOnClickListener(this);
		btnUploadFile.setOnClickListener(this);
		btnUploadCancel.setOnClickListener(this);
		btnUploadPic.setOnClickListener(this);
		btnDelCancel.setOnClickListener(this);
		btnDelOk.setOnClickListener(this);
		btnOverride.setOnClickListener(this);
		btnCancelOverride.setOnClickListener(this);
		btnSortName.setOnClickListener(this);
		btnSortSize.setOnClickListener(this);
		btnSortType.setOnClickListener(this);
		btnRangeDown.setOnClickListener(this);
		btnRangeUp.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnBackKey.setOnClickListener(this);
		btnMonitorPhotoCancel.setOnClickListener(this);
		btnMonitorPhotoOk.setOnClickListener(this);
		linpopMenuCreat.setOnTouchListener(this);
		linpopMenuRange.setOnTouchListener(this);
		linpopMenuUpload.setOnTouchListener(this);
	}
	
	/** 初始化全局状态和列表适配器 */
	private void initMember() {
		// Publishes this activity in Constant statics used as popup anchors elsewhere, and resets
		// the per-session flags on every create.
		Constant.context_loginMonitor = this;
		Constant.myDisk_context = this;
		Constant.IsConnectedNetwork = true;
		Constant.IS_EXIT = false;
		Constant.IS_LOGOUT = false;
		Constant.IS_TIME_OUT = false;
		Constant.uploadToCancelNum = 0;
		settings = getSharedPreferences("Setting_Infos", 0);
		isAlreadyMonitorPhoto = false;
		// The adapter gets fileInfoList and adapterMessageCallback. That Handler is the only way
		// row buttons reach the handlers below, with the group position in msg.arg1.
		expandaleListAdapter = new BaseExpandaleListadapter(this, fileInfoList,adapterMessageCallback);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	   super.onConfigurationChanged(newConfig);
	   LogShow.v("camera","Activity restarted");
	}

	/**
	 * Hides the progress popup without calling setInterceptFlag, unlike onCancelUpdatingClicked,
	 * so the download is not told to stop.
	 */
	public void onBackgroundUpdatingClicked(View v){
		popUpdating.dismiss();
	}
	/*********************************************************************************************
	 * 子item item菜单响应事件相关
	 */
	private void onCancelUploadMomentClick(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		FileInfo fileInfo = null;
		fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		if(transferManager.mapUploadStop.get(fileInfo.jniPath)!=null){
			transferManager.uploadCancelCache = fileInfo.jniPath;
			long cookie = transferManager.mapUploadStop.get(fileInfo.jniPath);
			transferManager.changeUploadCancelRequestStatus(fileInfo.jniPath); //标记取消请求状态
			refreshWithoutUploadSort();
			// The status is changed and redrawn before cancelUpload, so the row already shows the
			// pending cancel while the request runs.
			transferManager.cancelUpload(cookie);
		}else{
			//移除上传缓存
			addUploadFileInfoListCache.remove(msg.arg1);
			transferManager.cancelMomentUpload(fileParentDirPath.toString(),fileInfo.jniPath);
			refreshWithoutUploadSort();
		}
	}
	protected void onPriorUploadClick(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		FileInfo fileInfo = null;
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		LogShow.v("TransferManager","点击优先");
		// Nothing happens when the upload queue is empty; otherwise a transfer dialog is shown and
		// the clicked file is moved forward.
		if(transferManager.uploadTaskList.size()>0){
			dialogManger.showTransferFileDialog();
			transferManager.priorUpload(fileInfo);
		}
	}
	protected void onContinueUploadClick(Message msg) {
		FileInfo fileInfo = null;
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		// The adapter puts the upload cookie into msg.obj as a LongBuffer; it is passed through
		// unchanged to continueUpload.
		LongBuffer cookieId = (LongBuffer) msg.obj;
		transferManager.changeUploadWaitStatus(fileInfo.jniPath); //标记等待状态
		refreshWithoutUploadSort();
		transferManager.continueUpload(fileInfo,cookieId);
		Message message = Message.obtain();
		message.what = 2;
		message.obj = fileInfo.jniPath;
		// Tells TaskService's notification handler about the resumed upload with what 2; the
		// download paths send what 1.
		TaskService.notificationHandler.sendMessage(message);
	}
	protected void onPauseUploadClick(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		// The row position only collapses its group. The task paused is the head of
		// uploadTaskList, and nothing happens if that queue is empty.
		if(transferManager.uploadTaskList.size() == 0){
			return;
		}
		TaskInfo taskInfo = transferManager.uploadTaskList.get(0);
		transferManager.changeUploadStopRequestStatus(taskInfo.strJniPath); //暂停按钮添加状态
		refreshWithoutUploadSort();
		// Marks the pause as user-driven for code that handles the resulting callback.
		Constant.IsUploadUserClick = true;
		transferManager.uploadPause(taskInfo);
		
	}
	private void onCancelUploadClick(Message msg) {
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		expandableListview.collapseGroup(msg.arg1);
		FileInfo fileInfo = null;
		long cookie;
		fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		// The cookie is taken from mapUploadStop for a stopped upload, otherwise from the head
		// task's first cookieId. The method returns without cancelling when the queue is empty or
		// the head has no cookie yet.
		if(transferManager.mapUploadStop.get(fileInfo.jniPath)!=null){
			cookie = transferManager.mapUploadStop.get(fileInfo.jniPath);
		}else{
			if(transferManager.uploadTaskList.size()>0){
				TaskInfo taskInfo = transferManager.uploadTaskList.get(0);
				if(taskInfo.cookieId == null){
					return;
				}
				cookie = taskInfo.cookieId.get(0);
			}else{
				return;
			}		
		}
		transferManager.changeUploadCancelRequestStatus(fileInfo.jniPath); //标记取消请求状态
		refreshWithoutUploadSort();
		transferManager.cancelUpload(cookie);
	}
	protected void onShareFileClick(Message msg) {
		FileInfo fileInfo = null;
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		LogShow.v("handecallback", "handleCallbackBtnShareFile = "+msg.arg1);
		// The whole FileInfo is passed as a Serializable extra under "Share_File_Info".
		Intent intent = new Intent(this,ShareFileActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Share_File_Info", fileInfo);
		intent.putExtras(bundle);
		this.startActivity(intent);
	}

	/**
	 * Renaming is refused while fileUtil.isCanRename reports transfers in the folder. Otherwise a
	 * dialog edits the name without its extension and adds the extension back on OK.
	 */
	protected void onRenameFileClick(Message msg) {
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		final FileInfo fileInfo = addUploadFileInfoListCache.get(msg.arg1);
		LogShow.v("handecallback", "handleCallbackBtnRenameFile = "+msg.arg1);
		boolean canRename = fileUtil.isCanRename(fileInfo, fileParentDirPath.toString());

		if(!canRename)
		{
			Toast.makeText(MyDiskActivity.this, "文件夹中存在传输任务,不支持重命名操作", Toast.LENGTH_SHORT).show();
		}else{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(R.layout.file_rename, null);
			final EditText text = (EditText)layout.findViewById(R.id.file_name);
			//先分隔出文件后缀
			final String  sName = fileInfo.Name.substring(0,fileInfo.Name.lastIndexOf(".")+1);
			int firstDot =fileInfo.Name.indexOf(".");
			int lastDot =fileInfo.Name.lastIndexOf(".");
			LogShow.v("indexof","indexof == "+firstDot+",inlast = "+lastDot);
			//截取前判断有无分隔符
			int iIndex = fileInfo.Name.lastIndexOf(".");
			// Only the last dot separates the extension, so ".profile" gives sName "." and an
			// empty box, with the whole name kept as sPostfix.
			if(iIndex < 0){
				sPostfix = "";
			}else{
				sPostfix = fileInfo.Name.substring(fileInfo.Name.lastIndexOf("."));
			}
			if (sName.equals("")) {    //文件名中无分隔符时
				text.setText(fileInfo.Name);
			}else{
				text.setText(sName.substring(0,sName.lastIndexOf(".")));
			}
			builder.setView(layout);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {
					// Stored so that fileUtil.closeAllDilaog can close this dialog when the
					// network drops.
					Constant.dilogInterfaceMiss = dialoginterface;
					if (!Constant.IsConnectedNetwork) {
						Toast.makeText(MyDiskActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
						fileUtil.closeAllDilaog();
					} else {
						String sText = text.getText().toString();
						LogShow.v("DialogOnClick",sText+"==00");
						// An empty name shows a toast, restores the original text and keeps the
						// dialog open through cannotDismiss. The dialog is created not cancelable,
						// so only its buttons close it.
						if(sText.equals("")){
							//弹出提示
							if(fileInfo.IsDirectory){
								Toast.makeText(MyDiskActivity.this, "文件夹名称不能为空", Toast.LENGTH_SHORT).show();
							}else{
								Toast.makeText(MyDiskActivity.this, "文件名称不能为空", Toast.LENGTH_SHORT).show();
							}
							if (sName.equals("")) {
								text.setText(fileInfo.Name);
							}else{
								text.setText(sName.substring(0,sName.lastIndexOf(".")));
							}
							dialogManger.cannotDismiss(dialoginterface);
						}else{
							dialogManger.canDismiss(dialoginterface);
							String strNewFilePath ;
							// The root is handled apart to avoid a double slash. Renaming
							// "a.b.txt" to "x" gives "/x.txt" at the root and "/dir/x.txt" under
							// "/dir".
							if(fileParentDirPath.toString().equals("/")){
								strNewFilePath = "/"+text.getText().toString()+sPostfix;
							} else {
								strNewFilePath = fileParentDirPath.toString()+"/"+text.getText().toString()+sPostfix;
							}
							String strName = text.getText().toString()+sPostfix;
							LogShow.v("nativeCallbackHander", "strNewFilePath = "+strNewFilePath);
							dialogManger.showRenameDialog();
							// The result comes back on nativeCallbackHander as rename success or
							// failure, and that closes the dialog shown just before.
							fileManager.renameFile(fileInfo, strNewFilePath, strName, nativeCallbackHander);
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int which) {
					dialogManger.canDismiss(dialoginterface);
				}
			});		
			AlertDialog alertDialogMiss = builder.create();
			alertDialogMiss.setTitle("重命名");
			alertDialogMiss.show();
			alertDialogMiss.setCancelable(false);
			Constant.alertDialogMiss = alertDialogMiss;
		}
	}

	protected void onDelFileClick(Message msg) {
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			return;
		}
		LogShow.v("handecallback", "handleCallbackBtnDelFile = "+msg.arg1);
		// The position is saved because the delete happens only when btnDelOk is pressed, which
		// looks the row up again by this index.
		iDelPosition = msg.arg1;
		FileInfo fileInfo = addUploadFileInfoListCache.get(iDelPosition);
		// The same transfer check as rename decides whether deletion is allowed.
		boolean canRename = fileUtil.isCanRename(fileInfo, fileParentDirPath.toString());
		if(!canRename)
		{
			Toast.makeText(MyDiskActivity.this, "文件夹中存在传输任务,不支持删除操作", Toast.LENGTH_SHORT).show();
		}else{
			DelFileMenuShow();
			if (fileInfo.IsDirectory) {
				textDelFile.setText("是否删除" + fileInfo.Name + "文件夹?");
			} else {
				textDelFile.setText("是否删除" + fileInfo.Name + "文件?");
			}
		}
	}
	
	//取消下载
	protected void onCancelDownLoadClick(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownCancel = "+msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			// Stored in a field so the cancel can refer to the same row after the branching below.
			fileInfoCache = addUploadFileInfoListCache.get(msg.arg1);
			long cookieID=-1;
			// A file in mapDownloadStop that is not the head of downloadTaskList never ran. It is
			// dropped with cancelMomentDownload, the notification is updated and the method
			// returns. If it is the head, its stopped cookie is used.
			if(transferManager.mapDownloadStop.get(fileInfoCache.jniPath)!=null){
				if(transferManager.downLoadTaskList.size() == 0 
						|| !fileInfoCache.jniPath.equals(transferManager.downLoadTaskList.get(0).strJniPath)){
					transferManager.cancelMomentDownload(fileInfoCache);
					refreshWithoutUploadSort();
					Message message = Message.obtain();
					message.what = 1;
					message.obj = fileInfoCache.jniPath;
					TaskService.notificationHandler.sendMessage(message);
					return;
				}else{
					cookieID = transferManager.mapDownloadStop.get(fileInfoCache.jniPath);
				}
			}else{
				// With no stop record, the head task is cancelled. An empty queue asks the user to
				// retry later, and a head without cookieId leaves cookieID at -1.
				if(transferManager.downLoadTaskList.size() == 0){
					Toast.makeText(this, "请稍后操作", Toast.LENGTH_SHORT).show();
					return;
				}
				TaskInfo taskInfo = transferManager.downLoadTaskList.get(0);
				LogShow.v("removePath","mydisck : "+taskInfo.strJniPath);
				if(taskInfo.cookieId != null){
					cookieID = taskInfo.cookieId.get(0);
				}	
			}
			transferManager.changeDownLoadCancelRequest(fileInfoCache.jniPath);
			refreshWithoutUploadSort();
			// Flags the coming cancel callback as caused by the user.
			Constant.IsStateHandClick = true;
			transferManager.cancelDownload(cookieID);
		}
	}
	protected void onCancelDownloadMomentClick(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			FileInfo fileInfo = addUploadFileInfoListCache.get(msg.arg1);
			transferManager.cancelMomentDownload(fileInfo);
		}	
	}
	protected void onPriorDownloadClick(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownAhead = "+msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			fileInfoCache = addUploadFileInfoListCache.get(msg.arg1);
			dialogManger.showTransferFileDialog();
			transferManager.priorDownload(fileInfoCache.jniPath);
		}
	}
	//继续下载
	protected void onContinueDownloadClick(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDownContinue = "+msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			// Continues by jniPath, redraws the row as waiting, then updates the notification with
			// what 1 for downloads.
			fileInfoCache = addUploadFileInfoListCache.get(msg.arg1);
			transferManager.continueDownload(fileInfoCache.jniPath);
			refreshWithoutUploadSort();
			Message message = Message.obtain();
			message.what = 1;
			message.obj = fileInfoCache.jniPath;
			TaskService.notificationHandler.sendMessage(message);
		}
	}
	//暂停下载
	protected void onPauseDownLoadClick(Message msg) {
		expandableListview.collapseGroup(msg.arg1);
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			// As with uploads, the paused task is the head of downloadTaskList, not the clicked
			// row; an empty queue only shows a retry toast.
			if(transferManager.downLoadTaskList.size() == 0){
				Toast.makeText(this, "请稍后操作", Toast.LENGTH_SHORT).show();
				return;
			}
			LogShow.v("handecallback", "handeCallbackBtnDownPause = "+msg.arg1);
			fileInfoCache = addUploadFileInfoListCache.get(msg.arg1);
			LogShow.v("nativeProgressCancel","saveFileInfo="+fileInfoCache);
			TaskInfo taskInfo = transferManager.downLoadTaskList.get(0);
			transferManager.changeDownLoadStopRequest(taskInfo.strJniPath);
			refreshWithoutUploadSort();
			Constant.IsStateHandClick = true;
			transferManager.stopDownload(taskInfo);
		}
	}

	//点击下拉
	private void onDropDownClick(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnDown = "+msg.arg1);
		// Expands the clicked group, then collapses every other, so through this path at most one
		// group is open.
		expandableListview.expandGroup(msg.arg1);
		makeGroupOpenOne(msg.arg1);
	}

	//点击上拉
	private void onPullUpClick(Message msg) {
		LogShow.v("handecallback", "handeCallbackBtnUp = "+msg.arg1);
		expandableListview.collapseGroup(msg.arg1);
	}
	//打开一个条目关闭所有
	private void makeGroupOpenOne(int arg1) {
			// The working list size is used as the group count, matching what the adapter shows.
			for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {   //关闭所有条目
				if(arg1 != i){
					expandableListview.collapseGroup(i);
				}
			}
	}
	private void makeGropAllClose(){
		for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {   //关闭所有条目
				expandableListview.collapseGroup(i);
		}
	}
	/*********************************************************************************************
	 * 跳转页面相关
	 */

	public void viewSearchFiles(final String fileName,final String absolutePath,final int type){
		// Reads the folder synchronously on the UI thread and refreshes, which also clears
		// strSavePath and ends search mode. It then selects and expands the row whose name
		// matches; with no match both use position 0.
		fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
		refresh();
		int iSelection = 0;
		for(int i = 0;i < fileInfoList.size();i++){
			FileInfo fileInfo = fileInfoList.get(i);
			LogShow.v("onsearcheResult", "fileInfo = "+fileInfo+",fileInfo.Name = "+fileInfo.Name);
			if(fileInfo != null && fileInfo.Name!=null){
				if(fileInfo.Name.equals(fileName)){
					iSelection = i;
					break;
				}
			}
		}
		LogShow.v("collection", iSelection+" == iSelection");
		expandableListview.setSelection(iSelection);
		expandableListview.expandGroup(iSelection);
		textSearch.setText("");
		expandaleListAdapter.setFileList(fileInfoList);
		expandaleListAdapter.notifyDataSetInvalidated();
	}
	/**
	 * 通过消息推送文件路径，更新目录文件列表
	 */
	public boolean viewFilesNotification(final String jnipath,final String absolutePath, final int type) {
		LogShow.v("viewFilesNotification", "succ01");
		// The listing is cleared before reading, so a false return leaves the view built from the
		// previous working list untouched.
		fileInfoListCache.clear();
		fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
		ArrayList<FileInfo> uploadInfoListCache = transferManager.mapFileListUpload.get(absolutePath);
		// A folder counts as gone only when both the listing and the pending uploads for
		// absolutePath are empty; pending uploads alone are enough to show it.
		if(fileInfoListCache.size() == 0 && (uploadInfoListCache == null || uploadInfoListCache.size()==0)){
			Toast.makeText(this, "该文件已被删除!", Toast.LENGTH_SHORT).show();
			return false;
		}else{
			LogShow.v("viewFilesNotification", "succ01:"+fileParentDirPath.toString());
			// The old path's loading flag is cleared before switching, so a read still running for
			// it cannot keep the menu and search blocked later.
			isDirLoadingMap.put(fileParentDirPath.toString(), false);
			linLayoutDirLoading.setVisibility(View.INVISIBLE);
			
			fileParentDirPath = new StringBuffer(absolutePath);
			
			LogShow.v("viewFilesNotification", "succ02:"+fileParentDirPath.toString());
			isDirLoadingMap.put(fileParentDirPath.toString(), false);
			refresh();
			int iSelection = 0;
			// The row is matched by full jniPath, not by name; with no match the list scrolls to
			// position 0.
			for(int i = 0;i < fileInfoList.size();i++){
				FileInfo fileInfo = fileInfoList.get(i);
				if(fileInfo != null && fileInfo.jniPath!=null){
					if(fileInfo.jniPath.equals(jnipath)){
						iSelection = i;
						break;
					}
				}
			}
			LogShow.v("collection", iSelection+" == iSelection");
			expandableListview.setSelection(iSelection);
			expandaleListAdapter.setFileList(fileInfoList);
			expandaleListAdapter.notifyDataSetInvalidated();
			return true;
		}
	}
	/**
	 * 点击列表项目，跳转文件目录列表
	 * @param absolutePath
	 * @param type 列表条目样式
	 */
	public void viewFiles(final String absolutePath, final int type) {
		fileInfoListCache.clear();
		fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
		if(fileInfoListCache.size()==0){
			dialogManger.showDialogHotspotLoad();
			new Thread(){
				public void run() {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = absolutePath;
					Netstorage.GetInstance().SyncDir(absolutePath, 0, 0);
					fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
					mReadDirSuccessHandler.sendMessage(msg);
				};
			}.start();

		}else{
			if (fileParentName.equals("/")) {
				textPath.setText("我的网盘");
			}else{
				textPath.setText(fileParentName);
			}
			refresh();
			int start = expandableListview.getFirstVisiblePosition();
			int end = expandableListview.getLastVisiblePosition();
			LogShow.v("ScrollListener", "start = "+start+",end = "+end);
			expandaleListAdapter.unLockImageDownload(start, end);
		}
	}
//点击目录执行viewFiles
	public void viewFilesDirectory(final String absolutePath,final int type){
		// The list is emptied and the loading view shown before the thread starts, so stale rows
		// of the previous folder are not clickable.
		refreshDirLoading();
		linLayoutDirLoading.setVisibility(View.VISIBLE);
		// Callers have already set fileParentDirPath to absolutePath, so this marks the folder
		// being opened.
		isDirLoadingMap.put(fileParentDirPath.toString(), true);
        new Thread(){
        	public void run(){
				Message msg = new Message();
				msg.what = 0;
				msg.obj = absolutePath;
				//点击目录时 清空上次跳转目录的数据
				fileInfoListCache.clear();
				fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
				//目录不存在,为空目录,请求同步该目录,再次查看文件夹是否存在
				if(fileInfoListCache.size() == 0){
					Netstorage.GetInstance().SyncDir(absolutePath, 1, 0);
					fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
					mReadDirSuccessHandler.sendMessage(msg);
				}else{
					mReadDirSuccessHandler.sendMessage(msg);
				}
        	};
		}.start();
	}
	
	//点击目录 自动刷新事件
	private Handler mReadDirSuccessHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LogShow.v("mReadDirSuccessHandler","msg.obj == "+msg.obj.toString()+",fileParentDirPath = "+fileParentDirPath.toString());
			if(msg.obj.equals(fileParentDirPath.toString())){
				linLayoutDirLoading.setVisibility(View.INVISIBLE);
				isDirLoadingMap.put(fileParentDirPath.toString(), false);
				refresh();
				dialogManger.closeDialogHotspotLoad();
				// The list scrolls to the top, then image downloads are unlocked for the rows now
				// visible.
				expandableListview.setSelection(0);

				//解锁可见区域的图片加载
				int start = expandableListview.getFirstVisiblePosition();
				int end = expandableListview.getLastVisiblePosition();
				expandaleListAdapter.unLockImageDownload(start, end);
			}
		}
		
	};
	private void refreshDirLoading(){
		// Normalizes an empty name or path to the root before drawing the title, then shows an
		// empty list while the folder loads.
		if (fileParentName.equals("")) {
			if (fileParentDirPath.toString().equals("")) {
				fileParentDirPath.append("/");
			}
			fileParentName = "/";
			textPath.setText("我的网盘");
		} else if (fileParentName.equals("/")) {
			textPath.setText("我的网盘");
		} else {
			textPath.setText(fileParentName);
		}
		List<FileInfo> emptyList = new ArrayList<FileInfo>();
		fileInfoList.clear();
		fileInfoList.addAll(emptyList);
		expandaleListAdapter.setFileList(fileInfoList);
		expandaleListAdapter.setParentPath(fileParentDirPath.toString());
		expandaleListAdapter.notifyDataSetChanged();
	}
	 //移除列表底部的加载更多标签
	private void checkFooterview(){
		expandableListview.removeFooterView(layoutFooter);
		if(addUploadFileInfoListCache.size()!=Constant.FILELIST_TOTAL){
			addUploadFileInfoListCache.size();
		}
	}
	/**
	 * Main-thread end of onAddFileInfoSpick: rebuilds the list after the worker thread has read
	 * and checked icons.
	 */
	public Handler refreshCallback = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			if(msg.what == Constant.SPICK_REFRESH){
				refresh();
				checkFooterview();
			}
		}
		
	};
	
    /**
     * Triggered by the adapter's HANDLE_CALLBACK_LISTDOWN. The read and the icon check run on a
     * worker thread, and refreshCallback redraws afterwards.
     */
    protected void onAddFileInfoSpick() {
		new Thread(){
			public void run() {
				fileUtil.getReadDirFileList(fileParentDirPath.toString(), 1, fileInfoListCache,false);
				transferManager.checkFileIconState(fileInfoListCache);
				Message msg = refreshCallback.obtainMessage(Constant.SPICK_REFRESH);
				msg.sendToTarget();
			};
		}.start();
	}
	

	// 监听组是否被点击
	private void groupListListener() {

		expandableListview
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						FileInfo fileInfo = null ;
						// Guards against a group position beyond the working list; fileInfo then
						// stays null and the click does nothing.
						if(addUploadFileInfoListCache.size() > groupPosition){
							fileInfo = addUploadFileInfoListCache.get(groupPosition);
						}
						// Clicks act only on collapsed groups, opening a search result's folder, a
						// directory or a file. Returning true stops the list's own expand, so
						// groups open only through the dropdown button.
						if (!parent.isGroupExpanded(groupPosition)) {
							if(fileInfo != null){
								if(fileInfo.IsSearchFile){
									LogShow.v("searchParent", fileInfo.Name+" = 1fileParentName,"+"1searchParent="+fileInfo.searchParent);
									onSearchFileClick(fileInfo);	//搜索到的目录
								}else if(fileInfo.IsDirectory) {
									onDirectoryClick(fileInfo);
								} else {
									onFileClick(fileInfo);
								}				
							}
						}

						return true;
					}
				});

	}



	protected void onFileClick(final FileInfo fileInfo) {
		// A finished file opens from DOWNLOAD_PATH + jniPath. If that copy is missing, it is first
		// copied from the local cache to that path and then opened.
		if (fileInfo.Status == Constant.STATE_FILE_FINISH) {
			String strURL = Constant.DOWNLOAD_PATH + fileInfo.jniPath;
			LogShow.v("strURLCopy", "jnipath ==" + fileInfo.jniPath + ",strURL == " + strURL);
			File fFile = new File(strURL);
			if (fFile.exists()) {
				fileUtil.openFile(fFile,this);
			} else {
				LogShow.v("strURLCopy", "jnipath2 ==" + fileInfo.jniPath + ",strURL2 == " + strURL);
				Netstorage.GetInstance().CopyFileFromLocalCache(fileInfo.jniPath, strURL);
				fileUtil.openFile(fFile,this);
			}
		
		} else if (fileInfo.Status == Constant.STATE_FILE_NULL) {
			// For a file not yet downloaded, offline shows a toast. If another download is active
			// it is queued as waiting; otherwise it is marked requested and started on a worker
			// thread.
			if(!Constant.IsConnectedNetwork){
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
			}else{
				if(!transferManager.isDownLoading(addUploadFileInfoListCache)){
					transferManager.addDownloadingRequestTask(fileInfo);
					refreshWithoutUploadSort();
					
					new Thread() {
						public void run() {				
							long jRet = transferManager.clickDownloadFile(fileInfo, null);
							// Only CODE_READING counts as a started download. Its jniPath goes to
							// nativeCallbackHander to mark the start, and any other code reports
							// an error there.
							if (jRet != HandleCode.CODE_READING) {
								nativeCallbackHander.sendEmptyMessage(Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO);
							}else{
								Message msg = new Message();
								msg.what = Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS;
								msg.obj = fileInfo.jniPath;
								nativeCallbackHander.sendMessage(msg);
							}
						};
					}.start();
				}
				else{
					transferManager.addDownloadWaitingTask(fileInfo);
					refreshWithoutUploadSort();
				}
					
			}
		}
	}

	protected void onDirectoryClick(FileInfo fileInfo) {
		//记录目录加载点击位置
		LogShow.v("setSelection","listViewPos.put = "+fileParentDirPath.toString()+",pos == "+expandableListview.getFirstVisiblePosition());

		// The scroll position is stored under the parent path before the path is extended, so back
		// navigation can restore it.
		listViewPos.put(fileParentDirPath.toString(), expandableListview.getFirstVisiblePosition());
		makeGropAllClose();
				fileParentName = fileInfo.Name;
				// A slash is added only below the root: "/" plus "b" gives "/b", and "/a" plus "b"
				// gives "/a/b".
				if (!fileParentDirPath.toString().equals("/")) {
					fileParentDirPath.append("/");
				}
				fileParentDirPath.append(fileParentName);
				checkOnBackBtn();
				LogShow.v("TAG", "absolutePath = "+fileParentDirPath );
				fileInfoListCache.clear(); // 跳转路径，清空上次缓存列表
				LogShow.v("cameResult", "Gointo = "+fileParentDirPath.toString());
				LogShow.v("stuck", "viewFiles in---");
				viewFilesDirectory(fileParentDirPath.toString(), 0);
				LogShow.v("stuck", "viewFiles out---");
	}

	protected void onSearchFileClick(FileInfo fileInfo) {
		//由搜索结果的父目录解析出目录名称
				fileParentName = fileInfo.searchParent.substring(fileInfo.searchParent.lastIndexOf("/")+1);
				LogShow.v("searchParent", fileParentName+" = fileParentName,"+"searchParent="+fileInfo.searchParent);
				if (fileParentName.equals("")) {
					fileParentName = "/";
					textPath.setText("我的网盘");
				}else{
					textPath.setText(fileParentName);
				}
				LogShow.v("searchParent", "searchParent == "+fileInfo.searchParent);
				if(fileInfo.searchParent.equals("")){
					fileParentDirPath = new StringBuffer("/");
				}else{
					fileParentDirPath = new StringBuffer(fileInfo.searchParent);
				}
				// The loading flag is set false for the folder to open, because viewSearchFiles
				// reads synchronously and leaves no read running.
				isDirLoadingMap.put(fileParentDirPath.toString(), false);
				fileInfoListCache.clear(); // 跳转路径，清空上次缓存列表
				viewSearchFiles(fileInfo.Name, fileParentDirPath.toString(), 0);
				strSavePath = "";
	}
	/*********************************************************************************************
	 * 处理按键事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event is handled, key repeats are ignored, and true is returned so
		// the activity does not finish on its own.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			return onBackKeyClicked();
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	private boolean onBackKeyClicked() {
		LogShow.v("path", "_currentPath = "+fileParentName+",savePath = "+strSavePath);
		LogShow.v("isSearchBack", "goto--refresh1_onBackDown："+fileParentDirPath.toString());
		// Three cases: in search mode it returns to the saved folder, at the root it calls
		// fileUtil.exit, and otherwise it moves up one level.
		if (!strSavePath.equals("")) {  //表示在搜索状态下
			LogShow.v("mReadDirSuccessHandler","onkeydown strSavePath = "+strSavePath);
			linLayoutDirLoading.setVisibility(View.INVISIBLE);
			isDirLoadingMap.put(fileParentDirPath.toString(), false);
			onSearchContent(); 
			textSearch.setText("");

		}else if(fileParentName.equals("/")){
			onExitContent();
		}else {
			LogShow.v("mReadDirSuccessHandler","onkeydown fileParentDirPath = "+fileParentDirPath.toString());
			linLayoutDirLoading.setVisibility(View.INVISIBLE);
			isDirLoadingMap.put(fileParentDirPath.toString(), false);
			onNormalContent();
			checkOnBackBtn();
		}
		return true;
	}
	
	private void checkOnBackBtn(){
		if(fileParentDirPath.toString().equals("/"))
		{
			LogShow.v("creatPhotoDir", "btnBackKeay false");
			btnBackKey.setEnabled(true);
			btnBackKey.setBackgroundResource(R.drawable.button_back_selector);
		}else{
			LogShow.v("creatPhotoDir", "btnBackKeay true");
			btnBackKey.setEnabled(true);
			btnBackKey.setBackgroundResource(R.drawable.button_back_selector);
		}
	}
	private void onExitContent() {
		fileUtil.exit();
	}

	private void onNormalContent() {
		// Cuts at the last slash: "/a/b" becomes "/a" named "a". "/a" becomes "", which is reset
		// to "/" with the root title.
		int index1 = fileParentDirPath.lastIndexOf("/");
		if (index1 >= 0) {
			fileParentDirPath.delete(index1, fileParentDirPath.length());
			LogShow.v("TAG", "absolutePath = "+fileParentDirPath );
			int index2 = fileParentDirPath.lastIndexOf("/");
			fileParentName = fileParentDirPath.substring(index2 + 1);
			if (fileParentName.equals("")) {
				if (fileParentDirPath.toString().equals("")) {
					fileParentDirPath.append("/");
				}
				fileParentName = "/";
				textPath.setText("我的网盘");
			} else {
				textPath.setText(fileParentName);
			}
		}
		LogShow.v("mReadDirSuccessHandler", "makeGropAllClose");
		makeGropAllClose();
		// The parent is read synchronously below, so its loading flag is set false.
		isDirLoadingMap.put(fileParentDirPath.toString(), false);
		fileInfoListCache.clear(); // 跳转路径，清空上次缓存列表
		LogShow.v("mReadDirSuccessHandler", "viewFilesOnKeyBack:"+fileParentDirPath.toString());
		viewFilesOnKeyBack(fileParentDirPath.toString(),0);
	}
	//点击返回时不显示加载动画并且恢复记录的列表位置
	public void viewFilesOnKeyBack(final String absolutePath, final int type){
		LogShow.v("mReadDirSuccessHandler", "viewFilesOnKeyBack:0");
		fileInfoListCache.clear();
		// Unlike viewFilesDirectory, this reads on the UI thread with no loading view, then
		// restores the saved scroll position if one was stored.
		fileUtil.getReadDirFileList(absolutePath, type, fileInfoListCache,true);
		LogShow.v("mReadDirSuccessHandler", "viewFilesOnKeyBack:1");
		if (fileParentName.equals("/")) {
			textPath.setText("我的网盘");
		} else  {
			textPath.setText(fileParentName);
		}
		refresh();
		//当点击返回时,设置列表加载的位置
		LogShow.v("setSelection", "absolutePath = "+absolutePath+",listViewPos.get(absolutePath)="+String.valueOf(listViewPos.get(absolutePath)));
		if(listViewPos.get(absolutePath) != null){
			LogShow.v("setSelection", "setSelection = "+String.valueOf(listViewPos.get(absolutePath)));
			expandableListview.setSelection(listViewPos.get(absolutePath));
		}

		int start = expandableListview.getFirstVisiblePosition();
		int end = expandableListview.getLastVisiblePosition();
		LogShow.v("ScrollListener", "start = "+start+",end = "+end);
		expandaleListAdapter.unLockImageDownload(start, end);
	}
    /*********************************************************************************************
    * 搜索状态下返回键的相应事件
    */
	private void onSearchContent() {
		linLayoutSearch.setVisibility(View.INVISIBLE);
		fileInfoListCache.clear();
		LogShow.v("search", "savePath = "+strSavePath);
		LogShow.v("search", "savePath = "+strSavePath);
		// fileParentDirPath is reset before viewFiles, so an asynchronous result for strSavePath
		// matches it in mReadDirSuccessHandler.
		fileParentDirPath = new StringBuffer(strSavePath);
		viewFiles(strSavePath, 0);
		LogShow.v("search", "fileParentDirPath = "+fileParentDirPath);
		int index2 = fileParentDirPath.lastIndexOf("/");
		// The title is worked out again here because viewFiles used the fileParentName left over
		// from the search.
		fileParentName = fileParentDirPath.substring(index2+1);
		LogShow.v("search", "fileParentName = "+fileParentName);
		if(fileParentName.equals("")){
			LogShow.v("search", "savePath2 = "+strSavePath);
			fileParentName = "/";
			textPath.setText("我的网盘");
		}else{
			textPath.setText(fileParentName);
		}
		strSavePath = "";
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	@Override
	protected void onResume() {
		LogShow.v("viewFilesNotification", "succ01");
		// Republishes this activity's popups in Constant, where other code can reach them.
		initPopWinodow();
		LogShow.v("stopReceive","控制广播事件---MyDickAcitivty");
		Constant.ACTIVITY_BROADCASTRECIVER = "MYDISKACTIVITY";
		LogShow.v("class", fileParentDirPath.toString()+"=="+Constant.SaveClassfyPath);
		// The saved category path may hold the root label instead of "/", so it is turned back
		// into a path before comparing.
		if(Constant.SaveClassfyPath.equals("我的网盘")){
			Constant.SaveClassfyPath = "/";
		}
		// After a notification, NotificationReceiver has already moved to the file's folder, so
		// the reload checks are skipped once and the flag is reset.
		if(!Constant.isFromNotification){
			// Reloads when the current folder is the one flagged for refresh, or when the
			// uploading or share screens asked for it. Only those last two flags are cleared here.
			if((fileParentDirPath.toString().equals(Constant.SaveClassfyPath)&& Constant.IsRefreshDisk) 
					|| Constant.IsRefreshUnloading || Constant.IsRefreshShare ){
				LogShow.v("class", "goto--fileParent");
				fileInfoListCache.clear();
				viewFiles(fileParentDirPath.toString(), 0);
				
				Constant.IsRefreshUnloading = false;
				Constant.IsRefreshShare = false;
			}else{
					LogShow.v("isSearchBack", "goto--refresh0："+fileParentDirPath.toString()+",strSavePath:"+String.valueOf(strSavePath));
					if(!strSavePath.equals("")){
						// In search mode only icons are refreshed, and only when no read is
						// running, so the list is not rebuilt while a load is in flight.
						if(!isDirLoadingMap.get(fileParentDirPath.toString())){//在文件加载的过程中不能刷新列表,防止ANR
							refreshOnstart();
						}
					}
			}
		}
		Constant.isFromNotification = false;
		makeGropAllClose();  //收起所有展开的条目
		if(!Constant.IsConnectedNetwork){
			dialogManger.closeAllDialog();
		}
		super.onResume();
	}
	private void initPopWinodow(){
		Constant.popDelFile = popDelFile;
		Constant.popMenu = popMenu;
		Constant.popSort = popSort;
		Constant.popUpload = popUpload;
		Constant.popRange = popRange;
	}
	/*
	 * 列表滑动监听
	 */
	private void groupOnStrollListener() {
		expandableListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				LogShow.v("ScrollListener", scrollState+"==");
				// Image downloads are locked while the list scrolls and unlocked for the visible
				// range once it stops, so passing rows do not start loads.
				if(scrollState == SCROLL_STATE_IDLE){
					int start = expandableListview.getFirstVisiblePosition();
					int end = expandableListview.getLastVisiblePosition();
					LogShow.v("ScrollListener", "start = "+start+",end = "+end);
					expandaleListAdapter.unLockImageDownload(start, end);
				}else{
					expandaleListAdapter.lockImageDownload();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}

		});

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogShow.v("progress", "findish -- ok");
		// Matches the five registrations made in registerReceiver during onCreate.
		this.unregisterReceiver(progressReceiver);
		this.unregisterReceiver(callBackReceiver);
		this.unregisterReceiver(networkStateReceiver);
		this.unregisterReceiver(shutDownReceiver);
		this.unregisterReceiver(notificationReceiver);

	}
	// 创建菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu key opens the custom function popup instead, and only outside search mode and
		// when no read is running. Returning false keeps the system options menu from showing.
		if (strSavePath.equals("")) {
				if (isDirLoadingMap.get(fileParentDirPath.toString())) {
					Toast.makeText(this, R.string.dir_laoding,Toast.LENGTH_LONG).show();
				} else {
					popMenuShow(); // 弹出菜单
				}
		}
		return false;

	}
	private void CreateFile(){
		    AlertDialog.Builder builder = new AlertDialog.Builder(this);
			View layout = LayoutInflater.from(this).inflate(R.layout.file_create, null);
			final EditText text = (EditText)layout.findViewById(R.id.file_create); 
			builder.setView(layout);
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int i) {				
					// Stored so that fileUtil.closeAllDilaog can close the dialog during a long
					// network loss.
					Constant.dilogInterfaceMiss = dialoginterface;	//便于长时间无网络时 由Fileutil关闭
					if(!Constant.IsConnectedNetwork){
						Toast.makeText(MyDiskActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
						fileUtil.closeAllDilaog();
					}else{
						// An empty name keeps the dialog open through cannotDismiss; a filled one
						// closes it and passes the name unchanged to createFile.
						if(text.length() == 0){
							dialogManger.cannotDismiss(dialoginterface);
							Toast.makeText(MyDiskActivity.this, "请输入文件名", Toast.LENGTH_LONG).show();
						}else{
							dialogManger.canDismiss(dialoginterface);
							String strNewFilePath = text.getText().toString();
							LogShow.v("nativeCallbackHander", "strNewFilePath = "+strNewFilePath);
							dialogManger.showCreateDialog();
							// fileInfoListCache is handed to createFile. On success
							// nativeCallbackHander calls refresh, which rebuilds the rows from
							// this list.
							fileManager.createFile(fileParentDirPath.toString(), fileInfoListCache, strNewFilePath, nativeCallbackHander);
						}
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialoginterface, int which) {
					dialogManger.canDismiss(dialoginterface);
				}
			});
			AlertDialog alertDialogMiss = builder.create();
			alertDialogMiss.setTitle("新建文件夹");
			alertDialogMiss.show();
			alertDialogMiss.setCancelable(false);
			Constant.alertDialogMiss = alertDialogMiss;
	}
	/*********************************************************************************************
	 * 处理Intent返回的数据
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bundle bundle;
		ArrayList<UpLoadFileInfo> arrFileInfo;
		if(popUpload != null){
			// Whatever the result, the upload popup that led to the picker is closed first.
			popUpload.dismiss();
		}
		if (data != null && resultCode == RESULT_OK) {
				// Request 2 is the file picker and 1 the picture picker; both deliver an ArrayList
				// of UpLoadFileInfo under different keys.
				if (requestCode == 2) {	//上传文件
					LogShow.v("TAG", "_currentPath = "+fileParentName);
					 bundle = data.getExtras();
					 if (bundle != null&& bundle.containsKey("UploadFileInfo")) {
						arrFileInfo = (ArrayList<UpLoadFileInfo>) bundle .getSerializable("UploadFileInfo");
						uploadFileInfoCacheList.clear();
						uploadFileInfoCacheList.addAll(arrFileInfo);
						// The folder is reloaded first so the working list holds current names and
						// states, because getFileStatusMap reads it to detect clashes.
						viewFiles(fileParentDirPath.toString(), 0); //将上传文件添加到缓存中刷新列表
						addUploadTaskToList(0);
					 }
				} else if (requestCode == 1) {	//上传图片
					bundle = data.getExtras();
					 if (bundle != null&& bundle.containsKey("Upload_Pic_Info")) {
						arrFileInfo = ( ArrayList<UpLoadFileInfo>) bundle.getSerializable("Upload_Pic_Info");
						uploadFileInfoCacheList.clear();
						uploadFileInfoCacheList.addAll(arrFileInfo);
						viewFiles(fileParentDirPath.toString(), 0); //将上传文件添加到缓存中刷新列表
						addUploadTaskToList(0);
					 }
				}
		}
		// The camera is checked outside the data null test, since a capture written to
		// EXTRA_OUTPUT can return no data Intent. Only RESULT_OK leads to an upload.
		if (requestCode == 3) {
			LogShow.v("camera", "Camera ActivityResult");
			if (Activity.RESULT_OK == resultCode) {
				LogShow.v("camera", "camera = "+capturePhotoPath);
				dialogManger.showDialogHotspotLoad();
				new Thread() {
					public void run() {
						//手机照片放在根目录下面
						Netstorage.GetInstance().NSCreateFile("/", "手机相册", true);
						Message msg = Message.obtain(createPhotoDirHandler,
								0);
						msg.sendToTarget();
					}
				}.start();
			} else {
				LogShow.v("camera", "Camera cancel");
			}
		}

	}
	
	/**
	 * Turns uploadFileInfoCacheList into waiting upload tasks from uploadListPos onward on a
	 * worker thread. It stops early when a clash needs the user or a delete, and the answer
	 * restarts it at the stopped index.
	 */
	private void addUploadTaskToList(final int uploadListPos) {
		LogShow.v("Pos", "uploadListPos = "+uploadListPos);
		dialogManger.showDialogHotspotLoad();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (UPLOAD_SYNC_OBJ) {
					ArrayList<FileInfo> uploadInfoListCache = transferManager.mapFileListUpload.get(fileParentDirPath.toString());
					if (uploadInfoListCache == null) {
						uploadInfoListCache = new ArrayList<FileInfo>();
					}
					// Built from the working list; when names repeat, the last status wins.
					HashMap<String, Integer> fileStatusMap = getFileStatusMap();
					UpLoadFileInfo upLoadFileInfo;
					FileInfo fileInfo;
					Integer status;
					
					int flag = uploadListPos;
					LogShow.v("Pos", "uploadFileInfoCacheList.size() = "+uploadFileInfoCacheList.size()+" flag = "+flag);
					// flag moves with i, including on continue, so it equals the list size only
					// when the loop ends without break.
					for (int i = uploadListPos; i < uploadFileInfoCacheList.size(); i++,flag++) {
						Message msg = Message.obtain();
						upLoadFileInfo = uploadFileInfoCacheList.get(i);
						if (fileStatusMap.containsKey(upLoadFileInfo.Name)) {
							status = fileStatusMap.get(upLoadFileInfo.Name);
							// A clash whose row is still transferring is skipped without asking;
							// only rows in the idle or finished state lead to the override logic.
							if (status != Constant.STATE_FILE_NULL && status != Constant.STATE_FILE_FINISH) {
								//同名文件正在传输中,不重复添加
								continue;
							}
							// With no remembered choice, message 1 asks the user about entry i and
							// the scan stops. For example A, B, C with B already present queues A
							// and stops at index 1.
							if (overrideUploadStr == null) {
								msg.what = 1;
								msg.arg1 = i;
								msg.obj = upLoadFileInfo.Name;
								addUploadTaskHandler.sendMessage(msg);
								break;
							} else if (overrideUploadStr.equals("Override_Upload")) {
								msg.what = 2;
								msg.arg1 = i;
								msg.obj = upLoadFileInfo.Name;
								addUploadTaskHandler.sendMessage(msg);
								break;
							} else if (overrideUploadStr.equals("Pass_Upload")) {
								continue;
							}
						}
					    fileInfo = new FileInfo();
						fileInfo.Name = upLoadFileInfo.Name;
						fileInfo.Time = upLoadFileInfo.Time;
						fileInfo.Size = upLoadFileInfo.Size;
						LogShow.v("size", fileInfo.jniPath+" size = "+fileInfo.Size);
						fileInfo.vPath = upLoadFileInfo.strPath;
						// The jniPath is parent plus name with "//" collapsed, so the root gives
						// "/x.jpg" instead of "//x.jpg".
						fileInfo.jniPath = (String.valueOf(fileParentDirPath) + "/"+ upLoadFileInfo.Name).replace("//","/");
						fileInfo.Status = Constant.STATE_FILE_UPLOAD_WAIT;
						uploadCount++;
						uploadInfoListCache.add(fileInfo);
						// The list is put back into mapFileListUpload each time, which also covers
						// a list created new above.
						transferManager.mapFileListUpload.put(fileParentDirPath.toString(), uploadInfoListCache);
						transferManager.addUploadWaitingTask(fileInfo);
					}
					LogShow.v("Pos", "flag = "+flag);
					// Only a scan that reaches the end resets the remembered choice and the
					// checkbox, and reports the total. In the A, B, C example, restarting at 1
					// after B's delete queues B and C, and message 3 reports 3.
					if (flag == uploadFileInfoCacheList.size()) {
						overrideUploadStr = null;
						cbRememberOverride.setChecked(false);
						overrideIsShowing = false;
						LogShow.v("Pos", "uploadCount = "+uploadCount);
						if (uploadCount > 0) {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.arg1 = uploadCount;
							addUploadTaskHandler.sendMessage(msg);
						}
					}
					// Message 4 carries no case of its own; the handler closes the loading dialog
					// for every message, so this ends the wait even when nothing was added.
					addUploadTaskHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}
	/**
	 * Same as addUploadTaskToList but always targets Constant.PHOTO_ALBUM with no clash checks.
	 * The reported count is how much the album's upload list grew.
	 */
	private void addUploadTaskToAlbum(final int uploadListPos) {	
		dialogManger.showDialogHotspotLoad();
		new Thread(new Runnable() {
			@Override
			public void run() {
				synchronized (UPLOAD_SYNC_OBJ) {
					ArrayList<FileInfo> uploadInfoListCache = transferManager.mapFileListUpload.get(Constant.PHOTO_ALBUM);
					if (uploadInfoListCache == null) {
						uploadInfoListCache = new ArrayList<FileInfo>();
					}
					int beforeUploadSize = uploadInfoListCache.size();
					UpLoadFileInfo upLoadFileInfo;
					FileInfo fileInfo;
					int flag = uploadListPos;
					for (int i = uploadListPos; i < uploadFileInfoCacheList.size(); i++,flag++) {
						upLoadFileInfo = uploadFileInfoCacheList.get(i);
						  fileInfo = new FileInfo();
						fileInfo.Name = upLoadFileInfo.Name;
						fileInfo.Time = upLoadFileInfo.Time;
						fileInfo.Size = upLoadFileInfo.Size;
						fileInfo.vPath = upLoadFileInfo.strPath;
						fileInfo.jniPath = (Constant.PHOTO_ALBUM+"/"+upLoadFileInfo.Name).replace("//", "/");
						fileInfo.Status = Constant.STATE_FILE_UPLOAD_WAIT;
						uploadInfoListCache.add(fileInfo);
						transferManager.mapFileListUpload.put(Constant.PHOTO_ALBUM, uploadInfoListCache);
						transferManager.addUploadWaitingTask(fileInfo);
					}
					if (flag == uploadFileInfoCacheList.size()) {
						// The count comes from the size before and after, for example 3 pending
						// plus 5 added gives 5.
						int uploadTaskCount = uploadInfoListCache.size() - beforeUploadSize;
						if (uploadTaskCount > 0) {
							Message msg = Message.obtain();
							msg.what = 3;
							msg.arg1 = uploadTaskCount;
							addUploadTaskHandler.sendMessage(msg);
						}
					}
					addUploadTaskHandler.sendEmptyMessage(4);
				}
			}
		}).start();
	}

	/**
	 * 添加上传任务的结果处理：同名文件覆盖提示、直接覆盖、添加完成
	 */
	private Handler addUploadTaskHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Closes the loading dialog shown by the add methods for every message: 1 prompts
			// about a clash, 2 deletes the existing file, and 3 reports the added tasks.
			dialogManger.closeDialogHotspotLoad();
			int what = msg.what;
			LogShow.v("what", "what = "+what);
			if(what == 1){
				overrideIsShowing = true;
				String fileName = (String) msg.obj;
				prepareDelFileName = fileName;
				overrideUploadFilePos = msg.arg1;
				tvOverrideUpload.setText("存在同名文件"+fileName+"，是否覆盖上传？");
				overrideMenuShow();
			}else if(what == 2){
				String fileName = (String) msg.obj;
				prepareDelFileName = fileName;
				overrideUploadFilePos = msg.arg1;
				FileInfo fileInfo;
				for(int i = 0; i < addUploadFileInfoListCache.size(); i++){
					fileInfo = addUploadFileInfoListCache.get(i);
					// Looks the clashing row up by name, deletes it with nativeOverrideHandler as
					// the callback, and returns at the first match.
					if(fileInfo.Name.equals(prepareDelFileName)){
						dialogManger.showOverrideDialog();
						fileManager.deleteFile(fileInfo, nativeOverrideHandler);
						return;
					}
				}
			}else if(what == 3){
				// The counter is reset here on the main thread once the batch summary arrives,
				// ready for the next batch.
				uploadCount = 0;
				int uploadTaskCount = msg.arg1;
				refresh();
				Toast.makeText(MyDiskActivity.this, "已添加"+uploadTaskCount+"个文件到上传队列", Toast.LENGTH_LONG).show();
				// Upload starts only after the batch is queued, so the whole batch is in the queue
				// when it begins.
				transferManager.requestUpload();
			}
		}
	};

	private HashMap<String, Integer> getFileStatusMap() {  //遍历数据，将数据名称和状态置入fileStatusMap中
		HashMap<String, Integer> fileStatusMap = new HashMap<String, Integer>();
		FileInfo fileInfo;
		for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {
			fileInfo = addUploadFileInfoListCache.get(i);
			fileStatusMap.put(fileInfo.Name, fileInfo.Status);
		}
		return fileStatusMap;
	}

	//取得拍摄图片的信息,用于给网盘加入一条上传数据
	private UpLoadFileInfo getPictureUploadInfo(){
		
		// Describes the file the camera wrote to capturePhotoPath: name, creation time, absolute
		// path and length.
		File file = new File(capturePhotoPath);
		UpLoadFileInfo uploadFileInfo = new UpLoadFileInfo();
		uploadFileInfo.Name = file.getName();
		uploadFileInfo.Time = fileUtil.getCreateTime(file);
		uploadFileInfo.strPath = file.getAbsolutePath();
		uploadFileInfo.Size = file.length();
		return uploadFileInfo;
	}
	
	/*********************************************************************************************
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		// While offline, every button except back shows the network toast and does nothing.
		if(!Constant.IsConnectedNetwork && v!=btnBackKey){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			LogShow.v("offline", v.toString()+"==vString");
			if(v ==btnBackKey){
				onBackKeyClicked();
			}else if (v == btnCamera) {
				onCameraClick();
			} else if (v == btnUploadFile) {
				Intent fileIntent = new Intent(this, UploadFileActivity.class);
				startActivityForResult(fileIntent, 2);
			} else if (v == btnUploadPic) {
				Intent picIntent = new Intent(this, UploadPicActivity.class);
				startActivityForResult(picIntent, 1);
			} else if (v == btnUploadCancel) {
				popUpload.dismiss();
			/**************************************************************
			 *删除菜单
			 **************************************************************/
			} else if (v == btnDelCancel) {  // 菜单删除取消操作
				popDelFile.dismiss();
			} else if (v == btnDelOk) {   // 删除文件
					popDelFile.dismiss();
					// Uses the position saved when the delete popup opened; the result comes back
					// on nativeCallbackHander.
					FileInfo fileInfo = addUploadFileInfoListCache.get(iDelPosition);
					dialogManger.showDelFileDialog();
					fileManager.deleteFile(fileInfo, nativeCallbackHander);
			}else if(v == btnOverride){
				popOverride.dismiss();
				// A ticked remember box applies "override" to every later clash in the batch;
				// unticked, only this one is answered.
				if(cbRememberOverride.isChecked()){
					overrideUploadStr = "Override_Upload";
				}
				FileInfo fileInfo;
				for(int i = 0; i < addUploadFileInfoListCache.size(); i++){
					fileInfo = addUploadFileInfoListCache.get(i);
					if(fileInfo.Name.equals(prepareDelFileName)){
						dialogManger.showOverrideDialog();
						fileManager.deleteFile(fileInfo, nativeOverrideHandler);
						break;
					}
				}
			}else if(v == btnCancelOverride){
				popOverride.dismiss();
				if(cbRememberOverride.isChecked()){
					overrideUploadStr = "Pass_Upload";
				}
				// Skipping removes the entry and restarts at the same index, so the next file
				// moves into that slot. For example skipping index 1 of A, B, C restarts at 1 on
				// C.
				uploadFileInfoCacheList.remove(overrideUploadFilePos);
				addUploadTaskToList(overrideUploadFilePos);
			}else if(v == btnSortName){
				// Each sort button only stores the key and opens the direction popup; sorting
				// happens in onRangeDownClick or onRangeUpClick.
				sortByWhat = SORT_BY_NAME;
				popSort.dismiss();
				RangeMenuShow();
			}else if(v == btnSortSize){
				sortByWhat = SORT_BY_SIZE;
				popSort.dismiss();
				RangeMenuShow();
			}else if(v == btnSortType){
				sortByWhat = SORT_BY_TYPE;
				popSort.dismiss();
				RangeMenuShow();
			}else if(v == btnRangeDown){
				onRangeDownClick();
			}else if(v == btnRangeUp){
				onRangeUpClick();
			}else if(v == btnSearch){
				onSearchFileInfo();
			}else if(v == btnMonitorPhotoCancel){
				popMonitorPhoto.dismiss();
			}else if(v == btnMonitorPhotoOk){
				onMonitorPhotoClicked();
			}
		}
	}
	public void onUpdateOkClicked(View v){
		LogShow.v("notificationHandler", "00");
		// TaskService is told that the update download started, then UpdateManager, created when
		// the prompt was shown, begins downloading.
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("CallBack_FilePath", "/");
		b.putInt(Constant.CALLBACK_MSGID, Constant.CALLBACK_MSG_UpdateVertions);
		msg.setData(b);
		TaskService.callBackHandler.sendMessage(msg);
		mUpdateManager.downloadApk();
		// The label uses the same "2.0.0." prefix as the prompt with the parsed server version.
		tvUpdatingCount.setText("版本2.0.0."+Integer.parseInt(updateInfo.version)+"升级包");
		popUpdatingMenuShow();
		popMonitorUpdate.dismiss();
	}
	public void onUpdateCancelClicked(View v){
		popMonitorUpdate.dismiss();
    	if(!isAlreadyMonitorPhoto){
    		isAlreadyMonitorPhoto = true;
    		monitoringPhotoAlbum();
    	}
	}
	public void onCancelUpdatingClicked(View v){
		Message msg = new Message();
		Bundle b = new Bundle();
		b.putString("CallBack_FilePath", "/");
		b.putInt(Constant.CALLBACK_MSGID, Constant.CALLBACK_MSG_UpdateVertions_Cancel);
		msg.setData(b);
		TaskService.callBackHandler.sendMessage(msg);
		// Asks UpdateManager through setInterceptFlag(true) to stop the running download, then
		// starts the album scan once.
		mUpdateManager.setInterceptFlag(true);
		popUpdating.dismiss();
    	if(!isAlreadyMonitorPhoto){
    		isAlreadyMonitorPhoto = true;
    		monitoringPhotoAlbum();
    	}
	}
	private void onMonitorPhotoClicked() {
		popMonitorPhoto.dismiss();
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else{
			// Requests the album folder on a worker thread, then createPhotoDirHandler case 1
			// queues pictureInfoList for upload.
			dialogManger.showDialogHotspotLoad();
				new Thread() {
					public void run() {
						Netstorage.GetInstance().NSCreateFile("/", "手机相册", true);
						Message msg = Message.obtain(createPhotoDirHandler, 1);
						msg.sendToTarget();
						
					}
				}.start();
		}
	}
	private void onRangeDownClick() {
		popRange.dismiss();
		// Sorting is refused while fileUtil.isCanSort reports transfers in the list.
		if(!fileUtil.isCanSort(addUploadFileInfoListCache)){
			Toast.makeText(this, "存在传输任务，请稍后重试！", Toast.LENGTH_LONG).show();
		}else{
			if(sortByWhat == SORT_BY_NAME){
				 fileUtil.sortByNameDown(addUploadFileInfoListCache);
			}else if(sortByWhat == SORT_BY_SIZE){
				 fileUtil.sortBySizeDown(addUploadFileInfoListCache);
			}else if(sortByWhat == SORT_BY_TYPE){
			      fileUtil.sortByTypeDown(addUploadFileInfoListCache);
			}
			// The sorted working list is redrawn through refreshWithoutUploadSort; refresh would
			// re-sort with MyDiskUploadComparator and undo the user's order.
			refreshWithoutUploadSort();
			makeGropAllClose();  //排序后Item焦点初始化
		}
	}
	private void onRangeUpClick() {
		popRange.dismiss();
		if(!fileUtil.isCanSort(addUploadFileInfoListCache)){
			Toast.makeText(this, "有下载任务,请稍后重试！", Toast.LENGTH_LONG).show();
		}else{
			if(sortByWhat == SORT_BY_NAME){
				 fileUtil.sortByNameUp(addUploadFileInfoListCache);
			}else if(sortByWhat == SORT_BY_SIZE){
				 fileUtil.sortBySizeUp(addUploadFileInfoListCache);
			}else if(sortByWhat == SORT_BY_TYPE){
			       fileUtil.sortByTypeUp(addUploadFileInfoListCache);
			}
			refreshWithoutUploadSort();
			makeGropAllClose();  //排序后Item焦点初始化
		}
	}
	private void onSearchFileInfo() {
		if(!Constant.IsConnectedNetwork){
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
		}else {
			// Search is refused while the current folder is loading, since results and the listing
			// share the working list.
			if(isDirLoadingMap.get(fileParentDirPath.toString())){
				Toast.makeText(this, R.string.dir_laoding,Toast.LENGTH_SHORT).show();
			}else{
				makeGropAllClose();
				searchTarget = textSearch.getText().toString();
				LogShow.v("searchTarget", searchTarget+" == searchTarget");
				if (searchTarget.equals("")) {
					Toast.makeText(this, "请输入搜索关键字！", Toast.LENGTH_SHORT).show();
				} else {
					// Results are written straight into the working list by fileUtil.seachFile on
					// the worker thread, so it is cleared first and the view emptied.
					addUploadFileInfoListCache.clear();
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  					  
					imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);  				
					refreshDirLoading();
					linLayoutDirNull.setVisibility(View.INVISIBLE);
					linLayoutSearch.setVisibility(View.INVISIBLE);
					linLayoutDirLoading.setVisibility(View.VISIBLE);
					isDirLoadingMap.put(fileParentDirPath.toString(), true);
					// strSavePath records where back should return; an empty path is saved as "/".
					if (fileParentDirPath.toString().equals("")) {
						strSavePath = "/";
					} else {
						strSavePath = fileParentDirPath.toString();
					}   
					new Thread() {   
						public void run() {
							LogShow.v("searchTarget", fileParentDirPath.toString()+",searchTarget == "+searchTarget);
							ArrayList<String> arrayList = new ArrayList<String>();
							arrayList.add(searchTarget);
							// The message carries the target and the folder, so
							// searchResultHandler can drop results when either changed before it
							// arrives.
							arrayList.add(fileParentDirPath.toString());
							Message msg = Message.obtain();
							msg.obj = arrayList;
							msg.what = 0;
							fileUtil.seachFile(fileParentDirPath.toString(), searchTarget, Constant.SEARCH_OFFSET, Constant.SEARCH_TOP, addUploadFileInfoListCache, 0);
							searchResultHandler.sendMessage(msg);
						};
					}.start();
				}
			}
		}
	}
    private void onCameraClick() {
        if (!Constant.IsConnectedNetwork) {
            Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
            return;
        } else if (fileParentDirPath.toString().equals("/") && isDirLoadingMap.get(fileParentDirPath.toString())) { //根目录加载时不能添加拍照文件夹
            Toast.makeText(this, R.string.dir_laoding, Toast.LENGTH_SHORT).show();
            return;
        }
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            final String pictureDir = Constant.SD_USER_PATH
                    + "/"
                    + "手机相册";
            try {
                File dir = new File(pictureDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss");
                // The file name is "aPic", a 14-digit timestamp from the pattern above and ".jpg",
                // so shots taken in different seconds do not collide.
                String localTempImgFileName = "aPic" + format.format(new Date())+ ".jpg";
                File f = new File(dir, localTempImgFileName);
                capturePhotoPath = pictureDir + "/"
                        + localTempImgFileName;
                LogShow.v("TAG1", "picturePath = "+capturePhotoPath);

                Uri u = Uri.fromFile(f);
                intent.putExtra("orientation", 0);
                // EXTRA_OUTPUT makes the camera write to this file; its path was saved in
                // capturePhotoPath before launch.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, u);

                startActivityForResult(intent, 3);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, "没有找到储存目录", Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, "没有储存卡", Toast.LENGTH_LONG).show();
        }
    }

	private Handler createPhotoDirHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The loading dialog from both callers is closed before handling either case.
			dialogManger.closeDialogHotspotLoad();
			switch (msg.what) {
			case 0:  //拍照完成，上传照片到手机相册
				// Case 0 queues the new photo for the album folder and redraws only if that folder
				// is shown. It starts the upload, then reopens the camera, so shooting continues
				// until the user cancels.
				FileInfo fileInfo = transferManager.addUploadFileInfo(getPictureUploadInfo(), Constant.PHOTO_ALBUM);
				LogShow.v("cameResult", "fileParentDirPath.toString() = "+fileParentDirPath.toString());
				if (fileParentDirPath.toString().equals(Constant.PHOTO_ALBUM)) {
					viewFiles(fileParentDirPath.toString(), 0);
				}
				Toast.makeText(MyDiskActivity.this, "已添加1个文件到上传队列", Toast.LENGTH_LONG).show();
				transferManager.uploadPhoto(fileInfo);
				onCameraClick();
				break;
			case 1:  //上传相册中未上传的照片
				// Case 1 copies the scan result into the batch list and reloads the folder, then
				// queues everything for the album without clash checks.
				uploadFileInfoCacheList.clear();
				uploadFileInfoCacheList.addAll(pictureInfoList);
				viewFiles(fileParentDirPath.toString(), 0); //将上传文件添加到缓存中刷新列表
				addUploadTaskToAlbum(0);
				break;
			}
		}

	};
	
	/**
	 * Routes each adapter message to its handler; for row buttons msg.arg1 is the group position
	 * in the working list.
	 */
	Handler adapterMessageCallback = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case Constant.HANDLE_BUTTON_DROPDOWN:
				onDropDownClick(msg);
				break;
			case Constant.HANDLE_BUTTON_PULLUP:
				onPullUpClick(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL:
				onCancelDownLoadClick(msg);
				break;

			case Constant.HANDLE_BUTTON_DOWNLOAD_PAUSE:
				onPauseDownLoadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CONTINUE:
				onContinueDownloadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_AHEAD:
				onPriorDownloadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_DOWNLOAD_CANCEL_MOMENT:
				onCancelDownloadMomentClick(msg);
				break;
			case Constant.HANDLE_BUTTON_DEL_FILE:
				onDelFileClick(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL:
				onCancelUploadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_PAUSE:
				onPauseUploadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_CONTINUE:
				onContinueUploadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_AHEAD:
				onPriorUploadClick(msg);
				break;
			case Constant.HANDLE_BUTTON_UPLOAD_CANCEL_MOMENT:
				onCancelUploadMomentClick(msg);
				break;
			case Constant.HANDLE_BUTTON_RENAME_FILE:
				onRenameFileClick(msg);
				break;
			case Constant.HANDLE_BUTTON_SHARE_FILE:
				onShareFileClick(msg);
				break;

			case Constant.HANDLE_CALLBACK_LISTDOWN:
				onAddFileInfoSpick();
				break;

			default:
				break;
			}
		}

	};
	
	/*********************************************************************************************
	 * 刷新列表相关
	 */
	private void refresh() {
		// Rebuilds the working list from the listing. transferManager.checkUploadInfoMsg runs
		// before the empty-folder check, which is decided on what it leaves.
		addUploadFileInfoListCache.clear();  //每次加载数据列表初始化
		addUploadFileInfoListCache.addAll(fileInfoListCache);
		transferManager.checkUploadInfoMsg(addUploadFileInfoListCache, fileParentDirPath.toString());
		if(addUploadFileInfoListCache.size()==0 && strSavePath.equals("")){
			linLayoutDirNull.setVisibility(View.VISIBLE);
		}else{
			linLayoutDirNull.setVisibility(View.INVISIBLE);
		}
		linLayoutSearch.setVisibility(View.INVISIBLE);
		// Leaves search mode: a full refresh always shows a folder, not results.
		strSavePath = "";
		transferManager.checkFileIconState(addUploadFileInfoListCache);
		// MyDiskUploadComparator sets the order here; the row handlers rely on the working list
		// and fileInfoList sharing this order.
		Collections.sort(addUploadFileInfoListCache, new MyDiskUploadComparator());
		fileInfoList.clear();

		fileInfoList.addAll(addUploadFileInfoListCache);
		fileUtil.checkFilesList(fileInfoList);
		expandaleListAdapter.setFileList(fileInfoList);
		expandaleListAdapter.setParentPath(fileParentDirPath.toString());
		expandaleListAdapter.notifyDataSetChanged();   //刷新listView
	}
	/*
	 * 对搜索到的文件列表设置图标状态,刷新list界面
	 */
	private void refreshSearch() {
		// Search results are shown with icon states cleared and sorted by name ascending.
		// strSavePath is kept, so back still returns to the searched folder.
		linLayoutDirNull.setVisibility(View.INVISIBLE);
		transferManager.setFileIconStateNull(addUploadFileInfoListCache);
		Collections.sort(addUploadFileInfoListCache, new FileComparatorNameUp());
		fileInfoList.clear();
		fileInfoList.addAll(addUploadFileInfoListCache);
		fileUtil.checkFilesList(fileInfoList);
		expandaleListAdapter.setFileList(fileInfoList);
		expandaleListAdapter.notifyDataSetChanged();   //刷新listView
	}
	
	private void refreshWithoutUploadSort() {
		long time1 = System.currentTimeMillis();
        // Redraws the working list in its current order without re-reading or re-sorting, and does
        // nothing while the current folder is loading.
        if(!isDirLoadingMap.get(fileParentDirPath.toString())){
        	LogShow.v("CopyFileUpload","isGoing");
			if(addUploadFileInfoListCache.size()==0 && strSavePath.equals("")){
				linLayoutDirNull.setVisibility(View.VISIBLE);
			}else{
				linLayoutDirNull.setVisibility(View.INVISIBLE);
			}
			linLayoutSearch.setVisibility(View.INVISIBLE);
			strSavePath = "";
			transferManager.checkFileIconState(addUploadFileInfoListCache);
			fileInfoList.clear();
			fileInfoList.addAll(addUploadFileInfoListCache);
			fileUtil.checkFilesList(fileInfoList);
			expandaleListAdapter.setFileList(fileInfoList);
			expandaleListAdapter.setParentPath(fileParentDirPath.toString());
			expandaleListAdapter.notifyDataSetChanged();   //刷新listView
			long time2 = System.currentTimeMillis();
			LogShow.v("stuck", "time = "+(time2-time1));
        }
	}
	/**
	 * Same redraw as refreshWithoutUploadSort without the loading check; onResume checks the flag
	 * before calling it.
	 */
	private void refreshOnstart() {
		long time1 = System.currentTimeMillis();
		transferManager.checkFileIconState(addUploadFileInfoListCache);//onstart走这步很影响速度
		fileInfoList.clear();
		fileInfoList.addAll(addUploadFileInfoListCache);
		fileUtil.checkFilesList(fileInfoList);
		expandaleListAdapter.setFileList(fileInfoList);
		expandaleListAdapter.setParentPath(fileParentDirPath.toString());
		expandaleListAdapter.notifyDataSetChanged();   //刷新listView
		long time2 = System.currentTimeMillis();
		LogShow.v("stuck", "time = "+(time2-time1));
	}

	/*
		 * Native 操作结果回调
		 */
	Handler nativeCallbackHander = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what == Constant.NATIVE_CALLBACK_DELFILE_SUCCESS){
				dialogManger.closeDelFileDialog();
				Toast.makeText(MyDiskActivity.this, "删除成功", Toast.LENGTH_LONG).show();
				makeGropAllClose();
				FileInfo fileInfo = (FileInfo) msg.obj;
				// msg.obj is the deleted FileInfo itself, and it is removed as that object rather
				// than matched by name.
				addUploadFileInfoListCache.remove(fileInfo);	//对象从集合删除是必须一致的，不能只是判断name属性
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_DEL;
				String strURL = Constant.DOWNLOAD_PATH + fileInfo.jniPath;   //删除文件时 判断的 文件路径
				// Drops the cached image entries for the local path and for jniPath, then deletes
				// the stored thumbnail under PIC_SAVE_PATH.
				BitMapUtil.IMG_CACHE_INDEX.remove(strURL);
				LogShow.v("MydiskDelFile","remove:"+fileInfo.jniPath);
				FileUtil.GetInstance().mapPictureDrawble.remove(fileInfo.jniPath);  //删除文件时 判断的 网络缓存文件目录
				FileUtil.GetInstance().mapPictureURL.remove(fileInfo.jniPath);
				LogShow.v("MydiskDelFile",MydiskIconAsyncImageLoader.PIC_SAVE_PATH+"/"+fileInfo.jniPath);
				LogShow.v("MydiskDelFile","delete:"+new File(MydiskIconAsyncImageLoader.PIC_SAVE_PATH+"/"+fileInfo.jniPath).delete());
				refreshWithoutUploadSort();
			}else if(msg.what == Constant.NATIVE_CALLBACK_DELFILE_FAIL){
				dialogManger.closeDelFileDialog();
				Toast.makeText(MyDiskActivity.this, "删除失败", Toast.LENGTH_LONG).show();
			}else if(msg.what == Constant.NATIVE_CALLBACK_RENAME_SUCCESS){
				dialogManger.closeRenameDialog();
				Toast.makeText(MyDiskActivity.this, "重命名成功", Toast.LENGTH_LONG).show();
				// Rename success redraws without re-reading, relying on the rename having updated
				// the FileInfo in the list.
				refreshWithoutUploadSort();
				makeGropAllClose();
			}else if(msg.what == Constant.NATIVE_CALLBACK_RENAME_FAIL){
				dialogManger.closeRenameDialog();
				Toast.makeText(MyDiskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_SUCCESS) {
				dialogManger.closeCreateDialog();
				Toast.makeText(MyDiskActivity.this, "新建文件夹成功", Toast.LENGTH_LONG).show();
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_CREATE;
				// Folder creation uses refresh, which rebuilds from fileInfoListCache, the list
				// handed to createFile.
				refresh();	
				makeGropAllClose();
			}else if (msg.what == Constant.NATIVE_CALLBACK_CREATE_FAIL) {
				dialogManger.closeCreateDialog();
				Toast.makeText(MyDiskActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}else if(msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_SECCESS){
				String strJinpath = msg.obj.toString();
				// The download request was accepted, so the row moves from requested to started.
				transferManager.changeDownLoadStartStaus(strJinpath);
				refreshWithoutUploadSort();
			}else if(msg.what == Constant.NATIVE_CALLBACK_READY_DOWNING_ERRO){
				dialogManger.closeTransferFileDialog();
				refreshWithoutUploadSort();
			}
		};
	};
	
	
	/**
	 * 	native callback,handler for Override
	 */		
	Handler nativeOverrideHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if(msg.what == 0){
				dialogManger.closeOverrideDialog();
				makeGropAllClose();
				addUploadFileInfoListCache.remove((FileInfo)msg.obj);
				fileInfoListCache.remove((FileInfo)msg.obj);
				Constant.DOWN_TYPE = Constant.DOWN_TYPE_DEL;
				addUploadTaskToList(overrideUploadFilePos);
			}else if(msg.what == 1){
				dialogManger.closeOverrideDialog();
				Toast.makeText(MyDiskActivity.this, "覆盖失败", Toast.LENGTH_LONG).show();
				addUploadTaskToList(overrideUploadFilePos+1);
			}
		}
		
	};
	/*
	 * 搜索回调 
	 * 
	 */
	Handler searchResultHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ArrayList<String> arryList = (ArrayList<String>) msg.obj;
			
			LogShow.v("searchResultHandler", arryList.get(0)+","+arryList.get(1));
			
			// Results are applied only if the search target and folder are unchanged since the
			// request; the search dialog is closed either way.
			if(searchTarget.equals(arryList.get(0)) && fileParentDirPath.toString().equals(arryList.get(1))){
				linLayoutDirLoading.setVisibility(View.INVISIBLE);
				isDirLoadingMap.put(fileParentDirPath.toString(), false);
				// An empty result shows the no-match view and a non-empty one hides it, before the
				// results are drawn.
				if(addUploadFileInfoListCache.size()==0){
					linLayoutSearch.setVisibility(View.VISIBLE);
				}else{
					linLayoutSearch.setVisibility(View.INVISIBLE);
				}
				refreshSearch();
			}
			LogShow.v("search", fileParentDirPath.toString()+"==savePath");
			dialogManger.closeSercheDialog();
		}
		
	};
	
	/**
	 * 弹出菜单各项的触摸事件
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Each menu row shows its pressed look on DOWN and restores it and acts on UP. Returning
		// true consumes every event so the popup does not handle them too.
		if(v == linpopMenuCreat){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				linpopMenuCreat.setBackgroundResource(R.drawable.main_menu_backgroud);
				create.setImageResource(R.drawable.menu_creaticon_click);
				break;
			case MotionEvent.ACTION_UP:
				linpopMenuCreat.setBackgroundResource(R.drawable.menu_background);
				create.setImageResource(R.drawable.menu_creaticon_nomal);
				if(!Constant.IsConnectedNetwork){
					Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
					return true;
				}else{
					popMenu.dismiss();
					CreateFile();
				}
				break;
	
			default:
				break;
			}
		}else if(v == linpopMenuUpload){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				linpopMenuUpload.setBackgroundResource(R.drawable.main_menu_backgroud);
				upload.setImageResource(R.drawable.menu_uploadicon_click);
				break;
			case MotionEvent.ACTION_UP:
				linpopMenuUpload.setBackgroundResource(R.drawable.menu_middle);
				upload.setImageResource(R.drawable.menu_uploadicon_nomal);
				if(!Constant.IsConnectedNetwork){
					Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
					return true;
				}else{
					popMenu.dismiss();
					UploadMenuShow();
				}
				break;
	
			default:
				break;
			}
		}else if(v == linpopMenuRange){
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				linpopMenuRange.setBackgroundResource(R.drawable.main_menu_backgroud);
				sort.setImageResource(R.drawable.menu_sorticon_click);
				break;
			case MotionEvent.ACTION_UP:
				linpopMenuRange.setBackgroundResource(R.drawable.menu_right);
				sort.setImageResource(R.drawable.menu_sorticon_nomal);
				if(!Constant.IsConnectedNetwork){
					Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
					return true;
				}else{
					// The sort popup opens only when fileUtil.isCanSort finds no transfers in the
					// listing.
					if(!fileUtil.isCanSort(fileInfoListCache)){
						Toast.makeText(this, "存在传输任务，请稍后重试！", Toast.LENGTH_LONG).show();
					}else{
						popMenu.dismiss();
						SortMenuShow();
					}
				}
				break;
	
			default:
				break;
			}
		}
		return true;
	}
	/**
	 * 传输进度广播
	 */
	class ProgressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Ignored unless this screen is the active target set in onResume, since other screens
			// handle the same broadcasts.
			if(!Constant.ACTIVITY_BROADCASTRECIVER.equals("MYDISKACTIVITY")){
				LogShow.v("stopReceive","myDiskAcitivty--broadcastStop");
			}else{
				Bundle bundle = intent.getExtras();
				String action = intent.getAction();
				if ("com.broadcast.app.PROGRESS".equals(action)) {
					int iProgress = bundle.getInt("Progress_Progress");
					LogShow.v("progress", "progress = "+iProgress);
					int iType = bundle.getInt("Progress_Type");

					// Type 0 is download and 1 upload. Progress always belongs to the head task of
					// that queue, and only the row in the shown folder is redrawn.
					if(iType == 0){	//下载
						Constant.PROGRESS_DOWN = iProgress;
						String filePath = "";
						if(transferManager.downLoadTaskList.size()>0){
							String jniPath =  transferManager.downLoadTaskList.get(0).strJniPath;
							LogShow.v("ppt", filePath+" == 1");
							// The parent folder is the jniPath up to its last slash: "/a/b.txt"
							// gives "/a", and "/b.txt" gives "", treated as "/".
							filePath = jniPath.substring(0, jniPath.lastIndexOf("/"));
							if(filePath.equals("")){
								filePath = "/";
							}
							LogShow.v("ppt", filePath+" == 2"+",=="+fileParentDirPath.toString());
							if(filePath.equals(fileParentDirPath.toString())){
								expandaleListAdapter.refreshDownloadProgress(jniPath);
							}
						}	
					}else if(iType == 1){	//上传
						Constant.PROGRESS_UPLOAD = iProgress;
						String filePath = "";
						if(transferManager.uploadTaskList.size()>0){
							String jniPath =  transferManager.uploadTaskList.get(0).strJniPath;
							LogShow.v("ppt", filePath+" == 1");
							filePath = jniPath.substring(0, jniPath.lastIndexOf("/"));
							if(filePath.equals("")){
								filePath = "/";
							}
							LogShow.v("ppt", filePath+" == 2"+",=="+fileParentDirPath.toString());
							if(filePath.equals(fileParentDirPath.toString())){
								expandaleListAdapter.refreshUploadProgress(jniPath);
							}
						}
					}
				}
			}
		}
		
	}
	
	

	/**
	 * 回调广播
	 */
	class CallBackReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {	
			LogShow.v("nativeProgress","OnReceiver success");
			if (intent != null) {
				String strPath,name;
				Bundle bundle = intent.getExtras();
				strPath = bundle.getString("CallBack_FilePath");
				int iMsgID = bundle.getInt("CallBack_MsgID");
				int iResult = bundle.getInt("CallBack_Result");
				// Splits the path: "/a/b.txt" has index 2, giving jinPath "/a" and name "b.txt".
				// "/b.txt" has index 0, which is not above 0, so jinPath becomes "/".
				int index = strPath.lastIndexOf("/");
				String jinPath ;
				if (index > 0) {
					jinPath = strPath.substring(0,index);
				} else {
					jinPath = "/";
				}
				name = strPath.substring(index+1);
				LogShow.v("netWorkConnet", "refresh -- ready ："+iMsgID+",iResult = "+iResult+",strPath == "+strPath);
                // Connection messages (3) are handled even when another screen is the active
                // target; all other ids only when this screen is.
                if(Constant.ACTIVITY_BROADCASTRECIVER.equals("MYDISKACTIVITY") || 3 == iMsgID){//连接状态通知在各个activity中都需处理
					switch (iMsgID) {
					case 1://下载
							// For downloads, reading and read states are progress. Any other
							// result besides success, cancel and stop counts as a failure and
							// shows a toast.
							if (iResult == HandleCode.CODE_SUCEED) { //成功
								dialogManger.closeTransferFileDialog();
								LogShow.v("nativeProgress", "_currentPath = "+fileParentDirPath.toString()+",jinpath = "+jinPath);   
								Toast.makeText(MyDiskActivity.this, name + "下载成功",Toast.LENGTH_SHORT).show();
								// A success redraws the list only when the file's folder is shown
								// and no search is active.
								if (fileParentDirPath.toString().equals(jinPath) && strSavePath.equals("")) {
									LogShow.v("refreshUploadFinish", "refreshUploadFinish--DownloadSuccsse："+strSavePath);
									Constant.PROGRESS_DOWN = 0;
									refreshWithoutUploadSort();
								}	
							} else if (iResult == HandleCode.CODE_CANCEL) {
								dialogManger.closeTransferFileDialog();
								refreshWithoutUploadSort();							
							} else if (iResult == HandleCode.CODE_STOP) {
								dialogManger.closeTransferFileDialog();
								refreshWithoutUploadSort();	
							} else if (iResult != HandleCode.CODE_READING && iResult != HandleCode.CODE_READED) {
								dialogManger.closeTransferFileDialog();
								LogShow.v("nativeProgressCancel","下载失败");
								Toast.makeText(MyDiskActivity.this, name + "下载失败", Toast.LENGTH_SHORT).show();
								if(fileParentDirPath.toString().equals(jinPath) && strSavePath.equals("")){
									refreshWithoutUploadSort();
								}
							}
						break;
					case 2://上传
						if (iResult == HandleCode.CODE_SUCEED) { //上传成功
							dialogManger.closeTransferFileDialog();
							Toast.makeText(MyDiskActivity.this, name + "上传成功", Toast.LENGTH_SHORT).show();
							LogShow.v("refreshUploadFinish", "strSavePath=="+strSavePath);
							if (jinPath.equals(fileParentDirPath.toString())&& strSavePath.equals("")) {
								FileUtil.GetInstance().mapPictureDrawble.remove(strPath);
								FileUtil.GetInstance().mapPictureURL.remove(strPath);
								LogShow.v("refreshUploadFinish", "refreshUploadFinish--succsse");
								refreshWithoutUploadSort();
							}	
						}else if(iResult == HandleCode.CODE_CANCEL){
							// A cancelled upload removes its row, found by jniPath, from the shown
							// folder unless the app is exiting.
							makeGropAllClose();
							if (!Constant.IS_EXIT && jinPath.equals(fileParentDirPath.toString())) {
								for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {
									FileInfo fileInfo = addUploadFileInfoListCache.get(i);
									if (fileInfo.jniPath.equals(strPath)) {
										addUploadFileInfoListCache.remove(i);
										break;
									}
								}
								refreshWithoutUploadSort();
							}
						}else if(iResult == HandleCode.CODE_STOP){
							dialogManger.closeTransferFileDialog();
							if (jinPath.equals(fileParentDirPath.toString())) {
								refreshWithoutUploadSort();
							}
						}else if(iResult != HandleCode.CODE_READING && iResult != HandleCode.CODE_READED){
							makeGropAllClose(); 			//上传失败时跳回顶部 
							dialogManger.closeTransferFileDialog();
							Toast.makeText(MyDiskActivity.this, name+"上传失败", Toast.LENGTH_SHORT).show();
							if (jinPath.equals(fileParentDirPath.toString())&& strSavePath.equals("")) {
								for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {
									FileInfo fileInfo = addUploadFileInfoListCache.get(i);
									if (fileInfo.jniPath.equals(strPath)) {
										addUploadFileInfoListCache.remove(i);
										break;
									}
								}
								refreshWithoutUploadSort();
							}
							makeGropAllClose();  //上传失败时跳回顶部  		
						}
						
						break;
					case 3://连接状态
						// Connection result 16 reloads the current folder, 2 marks the app
						// offline, and 4 marks it online and resumes transfers. The two flags let
						// 2 and 4 act only once each until the other state is seen.
						if (iResult == 16) {
							viewFiles(fileParentDirPath.toString(), 0);
						}else if (iResult == 2) {
							isFirstBreakConnecte = true;
							if(isFirstConnected){
								isFirstConnected = false;
								Constant.IsConnectedNetwork = false;
								Toast.makeText(context, "服务器连接断开", Toast.LENGTH_SHORT).show();
								dialogManger.closeAllDialog();
							}
						}else if(iResult == 4){
							isFirstConnected = true;
							if(isFirstBreakConnecte){
								isFirstBreakConnecte = false;
								// Both branches reconnect transfers the same way; they differ only
								// in the toast, picked from the network type saved by
								// NetworkStateReceiver.
								if(Constant.IsStateWifi){
									Constant.IsConnectedNetwork = true;
									transferManager.reconnectDownload();
									transferManager.requestUploadReconnected();
									refreshWithoutUploadSort();
									Toast.makeText(context,"您目前处于WIFI连线模式", Toast.LENGTH_SHORT).show();
								}else{
									Constant.IsConnectedNetwork = true;
									transferManager.reconnectDownload();
									transferManager.requestUploadReconnected();
									refreshWithoutUploadSort();
									Toast.makeText(context, "您目前处于3G连线模式", Toast.LENGTH_SHORT).show();
								}
							}
						}
						break;
					// Id 12 reloads the current folder; 13 removes an immediately cancelled upload
					// row; 14, 15 and 17 redraw when the shown folder is affected.
					case 12://网盘首页刷新用
						LogShow.v("refresh", "refresh -- ok");
						viewFiles(fileParentDirPath.toString(), 0);
						break;
					case 13://立即取消上传
						dialogManger.closeTransferFileDialog();
						if (jinPath.equals(fileParentDirPath.toString())&& strSavePath.equals("")) {
							for (int i = 0; i < addUploadFileInfoListCache.size(); i++) {
								FileInfo fileInfo = addUploadFileInfoListCache.get(i);
								if (fileInfo.jniPath.equals(strPath)) {
									addUploadFileInfoListCache.remove(i);
									break;
								}
							}
							refreshWithoutUploadSort();
						}
						makeGropAllClose();
						break;
					case 14:
						// Id 14 also waits for any running read of the shown folder, so a partial
						// list is not redrawn.
						LogShow.v("CopyFileUpload", "fileParentDirPath.toString():"+fileParentDirPath.toString()+"isDirLoading:"+String.valueOf(isDirLoadingMap.get(fileParentDirPath.toString())));
						if (jinPath.equals(fileParentDirPath.toString()) && strSavePath.equals("")
								&& !isDirLoadingMap.get(fileParentDirPath.toString())) {
							refreshWithoutUploadSort();
						}
						break;
					case 15:
						LogShow.v("CopyFileUpload", "Cursepath = "+fileParentDirPath.toString()+",copyFilePath == "+strPath.substring(0, strPath.lastIndexOf("/")));
						if (fileParentDirPath.toString().equals(jinPath) && strSavePath.equals("")) {
							refreshWithoutUploadSort();
							LogShow.v("CopyFileUpload", "ok");
						}
						break;
					case 17://优先上传或下载
						LogShow.v("ahead", "ahead："+"mydisk="+strPath);
						LogShow.v("refreshUploadFinish", "1CSuccsse==："+strSavePath);
						if (fileParentDirPath.toString().equals(jinPath) && strSavePath.equals("")) {
							LogShow.v("anewTransferTask", "refresh:"+strPath);
							refreshWithoutUploadSort();
						}
						break;
					default:
						break;
					}
				}
			}
			
		}
		
	}


	
	
	/**
	 * 网络改变广播
	 */
	 class NetworkStateReceiver extends BroadcastReceiver{

		 public NetworkStateReceiver(){
			}
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Mobile is checked before wifi, so when both report connected it counts as mobile.
			// Missing info for a type is treated as UNKNOWN.
			ConnectivityManager connectivityManager = (ConnectivityManager)MyDiskActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
			// A device without mobile data (or without wifi) has no info for that type.
			NetworkInfo g3Info = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo.State g3 = g3Info == null ? NetworkInfo.State.UNKNOWN : g3Info.getState();
			NetworkInfo.State wifi = wifiInfo == null ? NetworkInfo.State.UNKNOWN : wifiInfo.getState();
			if(g3.toString().equals("CONNECTED")){
				// The toast appears on the first broadcast or when the type changes, based on the
				// IsStateWifi flag saved last time.
				if(isFirstLogin || Constant.IsStateWifi){
					isFirstLogin = false;
					Toast.makeText(context, "您目前处于" + "3G" + "连线模式", Toast.LENGTH_SHORT).show();
				}
				Constant.IsStateWifi = false;
			}else if(wifi.toString().equals("CONNECTED")){
				if(isFirstLogin || !Constant.IsStateWifi){
					isFirstLogin = false;
					LogShow.v("netWorkConnet", "wifiifi");
					Toast.makeText(context, "您目前处于" + "WIFI" + "连线模式", Toast.LENGTH_SHORT).show();
				}
				Constant.IsStateWifi = true;
			}else{
				dialogManger.closeAllDialog();
			}
		}
	
	 }

	
	
	class NotificationReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.broadcast.app.NOTIFICATION")) {
				Bundle b = intent.getExtras();
				String path = b.getString("NotificationPath");
				LogShow.v("BroadcastPath", "path = "+path);
				// The special path "VERSTION_JINPATHID" only brings the main screen forward and
				// shows the update progress popup.
				if(path.equals("VERSTION_JINPATHID")){
					Intent i = new Intent(MyDiskActivity.this, MainActivityGroup.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MyDiskActivity.this.startActivity(i);
					popUpdatingMenuShow();
					return;
				}else{
					// Navigation is refused while the override prompt is open, because the paused
					// upload batch resumes using the current folder.
					if(overrideIsShowing){
						Toast.makeText(MyDiskActivity.this, "请先完成当前覆盖选择操作", Toast.LENGTH_LONG).show();
						return;
					}
					// The folder is found as in CallBackReceiver: "/a/b.txt" gives "/a" and
					// "/b.txt" gives "/".
					int index = path.lastIndexOf("/");
					String jinpath = "";   //要显示的文件所在目录
					if(index > 0){
						jinpath = path.substring(0, index);
					}else{
						jinpath = "/";
					}
					fileUtil.closeAllDilaog();
					fileUtil.closeAllPopuWindow();
					Intent i = new Intent(MyDiskActivity.this, MainActivityGroup.class);
					i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					MyDiskActivity.this.startActivity(i);
					makeGropAllClose();
					// Title, back button and the flag that stops onResume from reloading are set
					// only if the folder still exists.
					boolean dirExist = viewFilesNotification(path,jinpath, 0);  				
					if(dirExist){
						if (jinpath.equals("/")) {
							fileParentName = "/";
							textPath.setText("我的网盘");
						}else{
							fileParentName = jinpath.substring(jinpath.lastIndexOf("/")+1);
							textPath.setText(fileParentName);
						}
						checkOnBackBtn();
						Constant.isFromNotification = true;
					}
				}
			}
		}
		
	}
	class ShutDownReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// Device shutdown cancels all upload tasks on a worker thread so the receiver returns
			// at once.
			new Thread(new Runnable() {
				@Override
				public void run() {
					transferManager.cancelAllUploadTask();
				}
			}).start();
		}
		
	}
	
}
