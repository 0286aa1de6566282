/*
 * Shows one picture at a time from a folder's list of cloud-disk pictures, letting the user swipe
 * between them and pause, resume, share, rename or delete the current one. The list, folder and
 * start index arrive in the launching Intent; each move recomputes picturePath and either decodes
 * the local copy under Constant.DOWNLOAD_PATH or asks TransferManager to put that path first in
 * its download queue. Download progress and results come back as broadcasts to two receivers,
 * which act only while Constant.ACTIVITY_BROADCASTRECIVER holds this screen's value. Delete and
 * rename results come back through nativeCallbackHander, and the remaining picture count is posted
 * to ClassifyPicItemActivity.countHandler on leaving.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.constant.HandleCode;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.TaskInfo;
import com.melvilor.disk99.freeware.BitMapUtil;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;
import com.melvilor.disk99.util.TransferManager;

import java.io.File;
import java.nio.LongBuffer;
import java.util.ArrayList;

public class PictureBrowserActivity extends Activity implements View.OnClickListener,GestureDetector.OnGestureListener,View.OnTouchListener{
private Button renameBtn;
private Button delBtn;
private Button shareBtn;
private Button pauseBtn;
private Button continueBtn;
private Button delOkBtn;
private Button delCancelBtn;
private ImageView backBtn;
private TextView titleText;
private TextView posText;
private ProgressBar progress;
private ImageView imageView;//显示图标
private ImageView imageViewState;
private LinearLayout llDownloading;
private LinearLayout llDownloaded;
private ImageView imageViewShow;//显示原图
private View layoutDelFile;//删除文件浮动条
private PopupWindow popDelFile;
private LayoutInflater layoutInflater;
/**
 * Names of the pictures in the folder, in display order; delete removes the entry at pos and
 * rename replaces it in place, so the list always matches what the user pages through.
 */
private ArrayList<String> pictureNameList;
private TextView textDelFile;
/**
 * Index into pictureNameList of the picture on screen; it must stay within 0..size-1 whenever
 * initViews runs, because that method reads pictureNameList.get(pos).
 */
private int pos;
/**
 * Cached pictureNameList.size(), kept in step by hand when a picture is deleted.
 */
private int size;
private String folderName;
/**
 * Cloud path of the current picture, used as the key for every TransferManager map, cache map and
 * callback comparison; appending it to Constant.DOWNLOAD_PATH gives the local file location.
 */
private String picturePath;
private ProgressReceiver progressReceiver = null;
private CallBackReceiver callBackReceiver = null;
private int screenW;//屏幕宽
private int screenH;//屏幕高的一半
/**
 * Set by onFling and cleared by the next click on imageViewShow, so the click that ends a swipe
 * does not also open the file.
 */
private boolean isOnFlying;
private GestureDetector gestureDetector;
TransferManager transferManger = TransferManager.GetInstance();
private DialogManager dialogManger = DialogManager.GetInstance();
private LinearLayout llLoadPause;
private LinearLayout llLoadGoto;
private LinearLayout llShare;
private LinearLayout llRename;
private LinearLayout llDelete;
/**
 * The bitmap most recently shown, either the decoded picture or one of the placeholder drawables.
 */
private Bitmap img;
private TextView tvLoadPause;
private TextView tvLoadGoto;
private TextView tvShare;
private TextView tvRename;
private TextView tvDelete;
private TextView tvProgress;
private ImageView imPause;
private ImageView imDownload;
/**
 * File extension, dot included, cut off the name before the rename dialog shows it and added back
 * to whatever the user types.
 */
private String sPostfix = "";
/**
 * The calls below must stay in this order: getPictureName fills the list that initViews reads, and
 * initFileDelMenu inflates layoutDelFile, whose buttons initViews looks up; initViews itself runs
 * later, in onResume.
 */
@Override
protected void onCreate(Bundle savedInstanceState)
{
	super.onCreate(savedInstanceState);
	FileUtil.GetInstance().addActivity(this);
	requestWindowFeature(Window.FEATURE_NO_TITLE);//隐藏标题
	setContentView(R.layout.picture_browser);
	initMember();
	initView();
	getPictureName();
	initFileDelMenu();
	initBroadCast();
}

/**
 * Runs on first show and on every return, re-binding the views to the current pos and starting a
 * download only when the picture is neither being uploaded nor already downloading.
 */
@Override
protected void onResume()
{
	Constant.context_loginMonitor = this;
	initPopWinodow();
	// Claims the broadcast slot for this screen; both receivers check this value and ignore
	// everything while another screen has set it.
	Constant.ACTIVITY_BROADCASTRECIVER = Constant.ACTIVITY_BROADCAST_PICTURE;
	initViews();
	imageViewClicked();
	// isDownloading is called only when isUploading is false, and it also switches the layout to
	// the progress view when the picture is already downloading.
	if (!isUploading() && !isDownloading())
	{
		aheadDownLoad();
	}
	super.onResume();
}

@Override
protected void onPause()
{
	// Closes any delete, rename or transfer dialog so none stays open while this screen is hidden.
	dialogManger.closeDelFileDialog();
	dialogManger.closeRenameDialog();
	dialogManger.closeTransferFileDialog();
	super.onPause();
}
private void initView()
{
	imPause = (ImageView)findViewById(R.id.im_picture_pause);
	imDownload = (ImageView)findViewById(R.id.im_picture_down);
}
private void initMember()
{
	isOnFlying = false;
	screenW = this.getWindowManager().getDefaultDisplay().getWidth();
	// Half the display height; together with screenW it is the target size passed to
	// BitMapUtil.getBitmap when decoding the full picture.
	screenH = this.getWindowManager().getDefaultDisplay().getHeight() / 2;
}
private void initPopWinodow()
{
	// Publishes the delete popup through Constant; popDelFile is created in onCreate, so this has
	// to run after that.
	Constant.popDelFile = popDelFile;
	
}

@Override
protected void onDestroy()
{
	super.onDestroy();
	// Reports the number of pictures left (what=1, arg1=size) to the classify screen so it can
	// update its count after deletions.
	Message msg = Message.obtain();
	msg.what = 1;
	msg.arg1 = pictureNameList.size();
	ClassifyPicItemActivity.countHandler.sendMessage(msg);
	this.unregisterReceiver(progressReceiver);
	this.unregisterReceiver(callBackReceiver);
}

private void initFileDelMenu()
{
	layoutInflater = (LayoutInflater) this
			.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	layoutDelFile = layoutInflater.inflate(R.layout.menu_delfile, null);
	// The popup spans the full width and Constant.HEIGHT-90 pixels of height, and is shown by
	// DelFileMenuShow anchored to the bottom centre of the content view.
	popDelFile = new PopupWindow(layoutDelFile,
			ViewGroup.LayoutParams.MATCH_PARENT, Constant.HEIGHT-90);
	popDelFile.setFocusable(true);// 加了这个popupwindow窗口才可以响应键盘
	popDelFile.setOutsideTouchable(true);
	// A background drawable is set, with outside touch enabled, so that a tap outside the popup
	// can dismiss it.
	ColorDrawable dw = new ColorDrawable(0);
	popDelFile.setBackgroundDrawable(dw);
	popDelFile.update();
}

private void DelFileMenuShow()
{
popDelFile.showAtLocation((View) this.getWindow().findViewById(android.R.id.content),
			Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
}

private void initBroadCast()
{
	// Both receivers are registered here and unregistered only in onDestroy, so they stay alive
	// while the activity is paused and depend on the ACTIVITY_BROADCASTRECIVER check to stay quiet
	// then.
	progressReceiver = new ProgressReceiver();
	IntentFilter filterProgress = new IntentFilter();
	filterProgress.addAction("com.broadcast.app.PROGRESS");// 进度条监听器
	// ProgressReceiver also listens for CALLBACK, but its onReceive acts only on the PROGRESS
	// action.
	filterProgress.addAction("com.broadcast.app.CALLBACK");// 回调监听器
	this.registerReceiver(progressReceiver, filterProgress);
		
	callBackReceiver = new CallBackReceiver();
	IntentFilter filtercallBack = new IntentFilter();
	filtercallBack.addAction("com.broadcast.app.CALLBACK");//回调监听器
	this.registerReceiver(callBackReceiver, filtercallBack);
}

private void getPictureName()
{
	// Reads the picture list, folder name and start index from the launching Intent; if the Intent
	// or its extras are missing, these fields stay null or zero.
	Intent intent = getIntent();
	if (intent != null)
	{
		Bundle bundle = intent.getExtras();
		if (bundle != null)
		{
			pictureNameList = bundle.getStringArrayList(Constant.CLASSIFY_PIC_FOLDER_LIST);
			folderName = bundle.getString(Constant.CLASSIFY_PIC_FOLDER_NAME);
			pos = bundle.getInt(Constant.CLASSIFY_PIC_FOLDER_POS);
			size = pictureNameList.size();
		}
	}
}

/**
 * Re-binds every view and listener, shows the name and the 1-based position, rebuilds picturePath
 * from folder and name, and then sets button states through checkPictureState; it is called again
 * after every page change and every transfer result.
 */
private void initViews()
{
	titleText = (TextView)findViewById(R.id.tv_picture_name);
	posText = (TextView)findViewById(R.id.tv_picture_pos);
	backBtn = (ImageView)findViewById(R.id.iv_picture_browser_back);
	
	tvLoadPause = (TextView)findViewById(R.id.btn_download_control);//暂停下载
	tvLoadGoto = (TextView)findViewById(R.id.btn_download_cancel);//恢复下载
	progress = (ProgressBar)findViewById(R.id.pb_picture_download);
	imageViewState = (ImageView)findViewById(R.id.iv_result_state);//存储边框
	
	imageView = (ImageView)findViewById(R.id.iv_default_picture);//默认图标
	tvShare = (TextView)findViewById(R.id.btn_share);
	
	tvRename = (TextView)findViewById(R.id.btn_rename);
	tvDelete = (TextView)findViewById(R.id.btn_delete);
	tvProgress = (TextView)findViewById(R.id.tv_progress_size);
	
	
	textDelFile = (TextView)layoutDelFile.findViewById(R.id.menu_delFileText);//删除文件提示
	delCancelBtn = (Button)layoutDelFile.findViewById(R.id.menu_delCancel);//删除文件取消按钮
	delOkBtn = (Button)layoutDelFile.findViewById(R.id.menu_delOk);//删除文件确定按钮
	
	llDownloading = (LinearLayout)findViewById(R.id.ll_picture_downloading);
	llDownloaded = (LinearLayout)findViewById(R.id.ll_picture_downloaded);
	llLoadPause = (LinearLayout)findViewById(R.id.ll_load_pause);
	llLoadGoto = (LinearLayout)findViewById(R.id.ll_load_continue);
	llShare = (LinearLayout)findViewById(R.id.ll_share);
	llRename = (LinearLayout)findViewById(R.id.ll_rename);
	llDelete = (LinearLayout)findViewById(R.id.ll_delete);
	imageViewShow = (ImageView)findViewById(R.id.iv_load_pictureShow);
	// A fresh GestureDetector is created on every call, with this activity as its listener, so
	// onFling handles swipes.
	gestureDetector = new GestureDetector(this);
	
	titleText.setText(pictureNameList.get(pos));
	// Shows a 1-based counter, e.g. pos 2 of 7 pictures reads "3/7".
	posText.setText(String.valueOf(pos+1)+"/"+size);
	backBtn.setOnClickListener(this);
	llLoadPause.setOnTouchListener(this);
	llLoadGoto.setOnTouchListener(this);
	llShare.setOnTouchListener(this);
	llRename.setOnTouchListener(this);
	llDelete.setOnTouchListener(this);
	delCancelBtn.setOnClickListener(this);
	delOkBtn.setOnClickListener(this);
	
	// For this folder name the path is built from the root, e.g. "/a.jpg"; any other folder gives
	// "folder/a.jpg", e.g. "/Photos" and "a.jpg" give "/Photos/a.jpg".
	if (folderName.equals("我的网盘"))
	{
		picturePath = "/" + pictureNameList.get(pos);
	}
	else
	{
		picturePath = folderName + "/" + pictureNameList.get(pos);
	}
	checkPictureState();
}



/**
 * Chooses one of four layouts: uploading (everything greyed out), already on disk (full picture
 * and the downloaded button row), unknown to the transfer map (no pause or resume), or known with
 * a status that decides whether pause or resume is enabled.
 */
private void checkPictureState()
{
	if (isUploading()){
		//正在上传
		Toast.makeText(PictureBrowserActivity.this, "该文件正在上传，请稍后再试", Toast.LENGTH_SHORT).show();
		llLoadPause.setEnabled(false);
		llLoadGoto.setEnabled(false);
		Bitmap pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_pause_noedit);
		Bitmap downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_down_noeidt);
		imPause.setImageBitmap(pauseIcon);
		imDownload.setImageBitmap(downloadIcon);
		imageViewShow.setVisibility(View.INVISIBLE);//隐藏原图
		imageViewState.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
		tvProgress.setVisibility(View.VISIBLE);
		img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture);
		llDownloading.setVisibility(View.VISIBLE);
		llDownloaded.setVisibility(View.INVISIBLE);
		posText.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		imageView.setImageBitmap(img);
		tvLoadPause.setTextColor(Color.GRAY);
		tvLoadGoto.setTextColor(Color.GRAY);
		
	}
	else
	{
		//不是上传，查看磁盘中是否有该文件
		String strPath = Constant.DOWNLOAD_PATH + picturePath;
		File file = new File(strPath);
		if (file.exists())
		{
			//磁盘中存在该文件
			posText.setVisibility(View.INVISIBLE);
			imageView.setVisibility(View.INVISIBLE);//隐藏默认图标
			imageViewShow.setVisibility(View.VISIBLE);//显示原图
			tvProgress.setVisibility(View.INVISIBLE);
			llDownloading.setVisibility(View.INVISIBLE);
			llDownloaded.setVisibility(View.VISIBLE);
			imageViewState.setVisibility(View.INVISIBLE);
		}
		else
		{
			//磁盘中不存在该文件，查询当前文件下载状态
			imageViewShow.setVisibility(View.INVISIBLE);//隐藏原图
			imageView.setVisibility(View.VISIBLE);
			posText.setVisibility(View.VISIBLE);
			llDownloading.setVisibility(View.VISIBLE);
			llDownloaded.setVisibility(View.INVISIBLE);
			// mapFileState maps a cloud path to the LongBuffer id that GetFileTransStatus needs; a
			// missing entry means no transfer is known for this picture.
			LongBuffer buffer_cookId = transferManger.mapFileState.get(picturePath);
			if (buffer_cookId == null)
			{
				//buffer_cookId未找到 不可执行暂停下载，或者恢复下载操作
				imageViewState.setVisibility(View.INVISIBLE);
				llLoadPause.setEnabled(false);
				llLoadGoto.setEnabled(false);
				tvLoadPause.setTextColor(Color.GRAY);
				tvLoadGoto.setTextColor(Color.GRAY);
				Bitmap pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_pause_noedit);
				Bitmap downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_down_noeidt);
				imPause.setImageBitmap(pauseIcon);
				imDownload.setImageBitmap(downloadIcon);
			}
			else
			{
				// Status 4 enables only resume and status 1 enables only pause; any other status
				// greys out both buttons.
				if (transferManger.GetFileTransStatus(buffer_cookId) == 4)//文件处于暂停状态
				{
					//可执行恢复下载操作
					llLoadPause.setEnabled(false);
					llLoadGoto.setEnabled(true);
					tvLoadPause.setTextColor(Color.GRAY);
					tvLoadGoto.setTextColor(Color.WHITE);
					Bitmap pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_pause_noedit);
					Bitmap downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_down);
					imPause.setImageBitmap(pauseIcon);
					imDownload.setImageBitmap(downloadIcon);
					imageViewState.setVisibility(View.VISIBLE);
					
				}
				else if (transferManger.GetFileTransStatus(buffer_cookId) == 1)//文件处于下载中
				{
					//可执行暂停下载操作
					llLoadPause.setEnabled(true);
					llLoadGoto.setEnabled(false);
					tvLoadPause.setTextColor(Color.WHITE);
					tvLoadGoto.setTextColor(Color.GRAY);
					Bitmap pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_pause);
					Bitmap downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_down_noeidt);
					imPause.setImageBitmap(pauseIcon);
					imDownload.setImageBitmap(downloadIcon);
					imageViewState.setVisibility(View.INVISIBLE);
				}
				else 
				{
					//buffer_cookId存在 不可执行暂停下载，或者恢复下载操作
					llLoadPause.setEnabled(false);
					llLoadGoto.setEnabled(false);
					Bitmap pauseIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_pause_noedit);
					Bitmap downloadIcon = BitmapFactory.decodeResource(getResources(), R.drawable.classfy_picture_down_noeidt);
					imPause.setImageBitmap(pauseIcon);
					imDownload.setImageBitmap(downloadIcon);
					tvLoadPause.setTextColor(Color.GRAY);
					tvLoadGoto.setTextColor(Color.GRAY);
					imageViewState.setVisibility(View.INVISIBLE);
				}
			}
			
		}
	}	
}
/**
 * Moves to the following picture and re-binds the views, then starts its download unless it is
 * being uploaded or already downloading; at the last index it only shows a toast.
 */
private void nextPicture()
{
	if (pos < size-1)
	{
		
		pos++;
		initViews();
		if (!isUploading() && !isDownloading())
		{
			
			LogShow.v("ahead", "next--picturePath == " + picturePath);
			aheadDownLoad();
		}
	}
	else
	{
		Toast.makeText(this, "已滑动至最后一张！", Toast.LENGTH_SHORT).show();
	}
}

/**
 * Mirror of nextPicture going backwards; at index 0 it only shows a toast.
 */
private void lastPicture()
{
	if (pos > 0)
	{
		
		pos--;
		initViews();
		if (!isUploading() && !isDownloading())
		{
			aheadDownLoad();
		}
	}
	else
	{
		Toast.makeText(this, "已滑动至第一张！", Toast.LENGTH_SHORT).show();
	}
}

/**
 * Counts a picture as uploading if its path has a stop entry in mapUploadStop or if it is the
 * first task in uploadTaskList; only the head of that list is checked.
 */
private boolean isUploading()
{
	if (transferManger.mapUploadStop.containsKey(picturePath))
	{
		return true;
	}else if (transferManger.uploadTaskList.size()>0 && transferManger.uploadTaskList.get(0).strJniPath.equals(picturePath))
	{
		return true;
	}else 
	{
		return false;
	}
}

/**
 * Returns true only when a transfer id exists and its status is 1, and in that case also switches
 * the screen to the placeholder with the progress bar, so callers get both the answer and the
 * layout.
 */
private boolean isDownloading()
{
	LongBuffer buffer_cookId = transferManger.mapFileState.get(picturePath);
	if (buffer_cookId != null)
	{
		//buffer_cookId存在，查询文件下载状态
		if (transferManger.GetFileTransStatus(buffer_cookId) == 1)
		{
			//文件正在下载
			progress.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.VISIBLE);
			img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture);
			llDownloading.setVisibility(View.VISIBLE);
			llDownloaded.setVisibility(View.INVISIBLE);
			posText.setVisibility(View.VISIBLE);
			imageView.setVisibility(View.VISIBLE);
			imageViewShow.setVisibility(View.INVISIBLE);
			imageView.setImageBitmap(img);
			return true;
		}
		else 
		{
			//文件未在下载
			return false;
		}
	}
	else
	{
		//buffer_cookId不存在，文件未正在下载
		return false;
	}
}

/**
 * If the file is already in the download folder, decodes it scaled to screenW by screenH and shows
 * it; otherwise shows the placeholder with progress reset to 0%, opens the transfer dialog and has
 * TransferManager move this path to the front of the download queue.
 */
private void aheadDownLoad()
{
	LogShow.v("ahead","hhhhhheeeeellll");
	String strURL = Constant.DOWNLOAD_PATH + picturePath;
	File file = new File(strURL);
	if (file.exists())
	{
		img = BitMapUtil.getBitmap(strURL,screenW,screenH);
		posText.setVisibility(View.INVISIBLE);
		imageView.setVisibility(View.INVISIBLE);
		imageViewShow.setVisibility(View.VISIBLE);
		imageViewShow.setImageBitmap(img);
		progress.setVisibility(View.INVISIBLE);
		tvProgress.setVisibility(View.INVISIBLE);
	}
	else
	{
		posText.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);
		imageViewShow.setVisibility(View.INVISIBLE);
		img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture);
		progress.setVisibility(View.VISIBLE);
		tvProgress.setVisibility(View.VISIBLE);
		progress.setProgress(0);
		tvProgress.setText(0+"%");
		llDownloading.setVisibility(View.VISIBLE);
		llDownloaded.setVisibility(View.INVISIBLE);
		imageView.setImageBitmap(img);
		dialogManger.showTransferFileDialog();//显示传输提示框
		transferManger.priorDownload(picturePath);//插入下载文件
		LogShow.v("ahead", "picturePath = " + picturePath + ",name = " + strURL);
	}
	
}

/**
 * Touches that reach the activity itself go only to the gesture detector.
 */
@Override
public boolean onTouchEvent(MotionEvent event)
{
	return gestureDetector.onTouchEvent(event);
}

@Override
public void onClick(View v)
{
	// The network check applies only to the delete-confirm button; cancel and back work offline.
	if (!Constant.IsConnectedNetwork && v == delOkBtn)
	{
		Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
	}
	else
	{
		if (v == delCancelBtn)
		{
			onDelCancelBtnClicked();
		}else if (v == delOkBtn)
		{
			onDelOkBtnClicked();
		}else if (v==backBtn)
		{
			onBackBtnClicked();
		}
	}
}

private void onBackBtnClicked()
{

	
	// Sends the same count message as onDestroy before finishing, so the classify screen sees the
	// new size as soon as back is pressed.
	Message msg = Message.obtain();
	msg.what = 1;
	msg.arg1 = pictureNameList.size();
	ClassifyPicItemActivity.countHandler.sendMessage(msg);
	finish();
	
}

/**
 * Closes the confirm popup, shows a progress dialog and starts the delete; the result comes back
 * to nativeCallbackHander with what 0 or 1.
 */
private void onDelOkBtnClicked()
{
	popDelFile.dismiss();
	dialogManger.showDelFileDialog();
	FileInfo fileInfo = new FileInfo();
	fileInfo.jniPath = picturePath;
	FileManager.GetInstance().deleteFile(fileInfo, nativeCallbackHander);
}

private void onDelCancelBtnClicked()
{
	popDelFile.dismiss();
}

/**
 * Handler run on the main thread from CallBackReceiver: what 0 shows the placeholder with the
 * progress row, any other value shows the error picture with the downloaded row; both then hide
 * the full picture and show the position text.
 */
Handler mHandler = new Handler()//更新UI线程
{
	@Override
	public void handleMessage(Message msg)
	{
		super.handleMessage(msg);
		LogShow.v("onPause", transferManger.monitorPictureErro+ " == " + picturePath);
		if (msg.what == 0)
		{
			//显示默认图标
			img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture);
			progress.setVisibility(View.VISIBLE);
			tvProgress.setVisibility(View.VISIBLE);
			llDownloading.setVisibility(View.VISIBLE);
			llDownloaded.setVisibility(View.INVISIBLE);
		}
		else
		{
			img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture_erro);//刷新图片失败
			progress.setVisibility(View.INVISIBLE);
			tvProgress.setVisibility(View.INVISIBLE);
			imageViewState.setVisibility(View.INVISIBLE);
			llDownloading.setVisibility(View.INVISIBLE);
			llDownloaded.setVisibility(View.VISIBLE);
		}
		posText.setVisibility(View.VISIBLE);
		imageView.setVisibility(View.VISIBLE);//显示默认图标
		imageViewShow.setVisibility(View.INVISIBLE);//隐藏原图
		imageView.setImageBitmap(img);
	}
};

/**
 * Receives the results of delete and rename started from this screen; what 0 and 1 are delete
 * success and failure, 3 and 4 rename success and failure, and any other value is ignored.
 */
Handler nativeCallbackHander = new Handler()
{
	
	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 0)//删除成功回调
		{	
			
			// These flags tell other screens to rescan pictures and refresh shares after the
			// change.
			Constant.MONITOR_PICTURE_SCAN = true;
			Constant.IsRefreshShare = true;
			dialogManger.closeDelFileDialog();
			Toast.makeText(PictureBrowserActivity.this, "删除成功", Toast.LENGTH_LONG).show();
			// Removes every cached copy of the deleted picture: the decoded-bitmap index keyed by
			// local path, the two FileUtil maps keyed by cloud path, and the saved thumbnail file.
			String strURL = Constant.DOWNLOAD_PATH + picturePath;
			BitMapUtil.IMG_CACHE_INDEX.remove(strURL);//删除缓存
			FileUtil.GetInstance().mapPictureDrawble.remove(picturePath);
			FileUtil.GetInstance().mapPictureURL.remove(picturePath);
			File f = new File(MydiskIconAsyncImageLoader.PIC_SAVE_PATH + "/" + picturePath);
			f.delete();
			pictureNameList.remove(pos);
			size -= 1;
			// pos is put one before the picture to show next, because nextPicture adds one. With 5
			// pictures and pos 2 deleted: size 4, pos min(2,3)-1=1, next shows index 2, the old
			// fourth. Deleting the last (pos 4): pos min(4,3)-1=2, next shows index 3, the new
			// last. Deleting index 0 of 2: pos -1, then next gives 0.
			pos = Math.min(pos, size - 1) - 1;//删除的是最后一张时显示新的最后一张
			// When the last picture has been deleted, nextPicture is not called because there is
			// nothing to show, and the screen closes.
			if (size > 0)
			{
				PictureBrowserActivity.this.nextPicture();
			}
			else
			{
				PictureBrowserActivity.this.finish();
			}
			

		}
		else if (msg.what==1)//删除失败回调
		{
			dialogManger.closeDelFileDialog();
			Toast.makeText(PictureBrowserActivity.this, "删除失败", Toast.LENGTH_LONG).show();
			
		}
		else if (msg.what == 3)//重命名成功回调
		{
			Constant.MONITOR_PICTURE_SCAN = true;
			Constant.IsRefreshShare = true;
			dialogManger.closeRenameDialog();
			Toast.makeText(PictureBrowserActivity.this, "重命名成功", Toast.LENGTH_LONG).show();
			refreshRenameSuccess(msg);
			
			
		}
		else if (msg.what==4)//重命名失败回调
		{
			dialogManger.closeRenameDialog();
			// On rename failure msg.obj carries the message text that is shown to the user.
			Toast.makeText(PictureBrowserActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
		}
	}
};

/**
 * msg.obj is the renamed FileInfo; its jniPath becomes the new picturePath, so later transfers and
 * cache lookups use the new name, and its Name replaces the list entry at pos.
 */
protected void refreshRenameSuccess(Message msg)
{
	Constant.MONITOR_PICTURE_SCAN = true;
	FileInfo fileInfo = (FileInfo) msg.obj;
	picturePath = fileInfo.jniPath;
	pictureNameList.remove(pos);
	pictureNameList.add(pos,fileInfo.Name);
	titleText.setText(fileInfo.Name);
}

/**
 * Builds the rename dialog with the name minus its extension, e.g. "cat.jpg" shows "cat" and keeps
 * ".jpg" in sPostfix; the dialog is stored in Constant.alertDialogMiss and made non-cancelable.
 */
private void onRenameBtnClicked()
{
	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	View layout = LayoutInflater.from(this).inflate(
			R.layout.file_rename, null);
	final EditText text = (EditText) layout.findViewById(R.id.file_name);
	final String sName = pictureNameList.get(pos);
	sPostfix = sName.substring(sName.lastIndexOf("."));
	text.setText(sName.substring(0,sName.lastIndexOf(".")));
	builder.setView(layout);
	builder.setPositiveButton("确定",new DialogInterface.OnClickListener()
	{

		@Override
		public void onClick(DialogInterface dialoginterface, int i)
		{
			Constant.dilogInterfaceMiss = dialoginterface;
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(PictureBrowserActivity.this,R.string.network_show, Toast.LENGTH_SHORT).show();
				FileUtil.GetInstance().closeAllDilaog();
			}
			else
			{
			
			
			String sText = text.getText().toString();
			LogShow.v("DialogOnClick", sText+"==00");
			// An empty name puts the original base name back into the field and calls
			// cannotDismiss on the dialog instead of starting a rename.
			if(sText.equals("")){
				Toast.makeText(PictureBrowserActivity.this, "文件名不能为空", Toast.LENGTH_LONG).show();
				text.setText(sName.substring(0, sName.lastIndexOf(".")));
				dialogManger.cannotDismiss(dialoginterface);
			}
			else
			{
				dialogManger.canDismiss(dialoginterface);
				String strName = text.getText().toString()+sPostfix;
				LogShow.v("nativeCallbackHander", "strNewFilePath = " + picturePath);
				dialogManger.showRenameDialog();
				FileInfo fileInfo = new FileInfo();
				fileInfo.jniPath = picturePath;
				// The new path keeps the parent of picturePath: "/Photos/cat.jpg" renamed to "dog"
				// becomes "/Photos/dog.jpg", and the root "/cat.jpg" becomes "/dog.jpg" because
				// the substring before index 0 is empty.
				FileManager.GetInstance().renameFile(fileInfo,picturePath.substring(0,picturePath.lastIndexOf("/"))+"/"+strName,strName, nativeCallbackHander);
			}
			}
		}
		
	}).setNegativeButton("取消", new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialoginterface, int which)
		{
			dialogManger.canDismiss(dialoginterface);
		}
	});
	AlertDialog alertDialog = builder.create();
	alertDialog.setTitle("重命名");
	alertDialog.show();
	// setCancelable is called after show, so the back key cannot close the dialog; only its two
	// buttons can.
	alertDialog.setCancelable(false);
	Constant.alertDialogMiss = alertDialog;
}

private void onDelBtn()
{
	LogShow.v("delButton", "delete--this");
	// Puts the current picture's name into the prompt before showing the bottom popup; the delete
	// itself starts only from delOkBtn.
	textDelFile.setText("是否删除图片"+pictureNameList.get(pos)+"?");
	DelFileMenuShow();
}

private void onShareBtnClicked()
{
	FileInfo fileInfo = new FileInfo();
	fileInfo.jniPath = picturePath;
	fileInfo.Name = picturePath.substring(picturePath.lastIndexOf("/")+1);
	// A status of 0 marks the file as not shared and 1 as shared; any other value leaves IsShared
	// as FileInfo sets it. The FileInfo is passed to ShareFileActivity as a Serializable extra.
	long rc = Netstorage.GetInstance().GetShareFileStatus(picturePath);
	if (rc == 0)
	{
		fileInfo.IsShared = false;
	}
	else if (rc == 1)
	{
		fileInfo.IsShared = true;
	}
	Intent intent = new Intent(this, ShareFileActivity.class);
	Bundle bundle = new Bundle();
	bundle.putSerializable("Share_File_Info", fileInfo);
	intent.putExtras(bundle);
	startActivity(intent);
}

/**
 * Resuming uses the same priorDownload call as the first download, which moves this path to the
 * front of the queue.
 */
private void onContinueBtnClicked()
{
	dialogManger.showTransferFileDialog();
	transferManger.priorDownload(picturePath);
}

/**
 * Pauses the first task in downLoadTaskList, the same head entry that ProgressReceiver compares
 * against picturePath; with an empty queue nothing happens.
 */
private void onPauseBtnClicked()
{
	
	if (transferManger.downLoadTaskList.size() > 0)
	{
		TaskInfo taskInfo = transferManger.downLoadTaskList.get(0);
		dialogManger.showTransferFileDialog();
		Constant.IsStateHandClick = true;
		transferManger.stopDownload(taskInfo);//暂停下载
	}
}

/**
 * Handles transfer results for any file, but changes the picture area only when the callback path
 * equals picturePath; several branches call initViews so the button states follow the new transfer
 * status.
 */
public class CallBackReceiver extends BroadcastReceiver
{

@Override
public void onReceive(Context context, Intent intent)
{
	if (Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_PICTURE))
	{
		LogShow.v("not19code", "not19code--ready--succsuess");
		if (intent != null)
		{
			
			Bundle bundle = intent.getExtras();
			String strPath = bundle.getString("CallBack_FilePath");
			//下载启动失败也以17广播,但不带CookId,按16(失败)处理
			int iMsgID = bundle.getInt("CallBack_MsgID") == 17 && !bundle.containsKey("CallBack_CookId") ? 16 : bundle.getInt("CallBack_MsgID");
			int iResult = bundle.getInt("CallBack_Result");
			String name = strPath.substring(strPath.lastIndexOf("/")+1);
			LogShow.v("not19code", "not19code--ready--succsuess:"+iMsgID);
			switch (iMsgID)
			{
			case 1://上传/下载成功
				if (iResult == 0)
				{
					Toast.makeText(PictureBrowserActivity.this, name+"下载成功", Toast.LENGTH_SHORT).show();
					// Resets the shared download progress value once a transfer has finished
					// successfully.
					Constant.PROGRESS_DOWN = -1;
					String strURL = Constant.DOWNLOAD_PATH + strPath;
					// A success for another file only shows the toast; the view is switched to the
					// full picture only when the finished path is the one on screen.
					if (picturePath.equals(strPath))
					{
						dialogManger.closeTransferFileDialog();//关闭提示框
						open(strURL);
						initViews();
					}
				}
				else if(iResult==HandleCode.CODE_READED)
				{
					//不做处理
				}else if (iResult==HandleCode.CODE_CANCEL)
				{
					// Cancel and stop rebuild the views so the pause and resume buttons match the
					// new state; only stop also closes the transfer dialog.
					initViews();
				}
				else if(iResult==HandleCode.CODE_STOP)
				{
					dialogManger.closeTransferFileDialog();//关闭提示框
					initViews();
				}
				else 
				{

					if (picturePath.equals(strPath))
					{
						dialogManger.closeTransferFileDialog();//关闭提示框
						Toast.makeText(PictureBrowserActivity.this, name+"下载失败", Toast.LENGTH_SHORT).show();
						img = BitmapFactory.decodeResource(getResources(),R.drawable.default_picture_erro);
						imageViewState.setVisibility(View.INVISIBLE);
						imageView.setImageBitmap(img);
						progress.setVisibility(View.INVISIBLE);
						tvProgress.setVisibility(View.INVISIBLE);
						llDownloading.setVisibility(View.INVISIBLE);
						llDownloaded.setVisibility(View.VISIBLE);
					}
				}
				break;
			case 16://上传/下载失败
				dialogManger.closeTransferFileDialog();//关闭提示框
				LogShow.v("not19code", "not19code--ready--succsuess");
				if (picturePath.equals(strPath))
				{
					mHandler.sendEmptyMessage(1);
				}
				break;
			case 17:
				
				// For the current picture, the dialog is closed and mHandler shows the placeholder
				// with the progress row; initViews runs for every path.
				if (picturePath.equals(strPath))
				{
					dialogManger.closeTransferFileDialog();//关闭提示框
					mHandler.sendEmptyMessage(0);
				}
				LogShow.v("ahead", "ahead：mydisk============="+strPath);
				initViews();
				break;
			default:
				break;
			}
			
		}
	}
}

}

/**
 * Updates the progress bar from PROGRESS broadcasts while this screen owns the broadcast slot; all
 * other broadcasts are only logged or ignored.
 */
public class ProgressReceiver extends BroadcastReceiver
{

@Override
public void onReceive(Context context, Intent intent)
{
	if (!Constant.ACTIVITY_BROADCASTRECIVER.equals(Constant.ACTIVITY_BROADCAST_PICTURE))
	{
		LogShow.v("stopReceive", "myDiskAcitivty--broadcastStop");
	}
	else
	{
		Bundle bundle = intent.getExtras();
		
		String action = intent.getAction();
		if ("com.broadcast.app.PROGRESS".equals(action))
		{
			int iProgress = bundle.getInt("Progress_Progress");
			LogShow.v("progress", "progress = "+iProgress);
			int iType = bundle.getInt("Progress_Type");
			
			// Only type 0 is handled; its value is also stored in Constant.PROGRESS_DOWN for other
			// screens, whether or not it belongs to this picture.
			if (iType == 0)
			{
				Constant.PROGRESS_DOWN = iProgress;
				if (transferManger.downLoadTaskList.size() > 0)
				{
					String filePath = transferManger.downLoadTaskList.get(0).strJniPath;
					// Progress belongs to the head of the download queue, so the bar moves only
					// when that head is the picture on screen and is reset to 0 otherwise; the
					// percentage text is left as it was.
					if (filePath.equals(picturePath))//文件名一至
					{
						progress.setProgress(iProgress);
						tvProgress.setText(iProgress+"%");
					}
					else
					{
						progress.setProgress(0);
					}
				}
			}
		}
	}
}

}

/**
 * Gesture callbacks other than onFling do nothing and return false.
 */
@Override
public boolean onDown(MotionEvent e)
{
	return false;
}

@Override
public void onShowPress(MotionEvent e)
{
	
}

@Override
public boolean onSingleTapUp(MotionEvent e)
{
	return false;
}

@Override
public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
		float distanceY)
{
	return false;
}

@Override
public void onLongPress(MotionEvent e)
{
	
}

/**
 * A left swipe goes forward and a right swipe goes back. Either speed or distance is enough: a
 * slow 120-pixel drag to the left has distance -120, below -50, so nextPicture runs.
 */
@Override
public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
		float velocityY)
{
	if (e1 != null && e2 != null)
	{
		float distance = e2.getRawX() - e1.getRawX();
		if (velocityX < -400 || distance < -50)
		{
			//向左滑动翻页
			isOnFlying = true;
			nextPicture();
		}
		else if (velocityX > 400 || distance > 50)
		{
			//向右滑动翻页
			isOnFlying = true;
			lastPicture();
		}
	}
	// Returns true even when neither threshold is met or an event is null.
	return true;
}

/**
 * Each action row darkens on ACTION_DOWN, restores its own background and runs its action on
 * ACTION_UP, with every action blocked while there is no network.
 */
@Override
public boolean onTouch(View v, MotionEvent event)
{
	if (v == llLoadPause)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			llLoadPause.setBackgroundResource(R.drawable.main_menu_backgroud);
			break;
		case MotionEvent.ACTION_UP:
			llLoadPause.setBackgroundResource(R.drawable.menu_background2);
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
				// Returning false here only affects this ACTION_UP; the background has already
				// been restored.
				return false;
			}
			else
			{
				onPauseBtnClicked();
			}
			break;
		default:
			break;
		}
	}
	else if (v == llLoadGoto)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			llLoadGoto.setBackgroundResource(R.drawable.main_menu_backgroud);
			break;
		case MotionEvent.ACTION_UP:
			llLoadGoto.setBackgroundResource(R.drawable.menu_backgroud3);
			
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				onContinueBtnClicked();
			}
			break;
		default:
			break;
		}
	}
	else if (v == llShare)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			llShare.setBackgroundResource(R.drawable.main_menu_backgroud);
			break;
		case MotionEvent.ACTION_UP:
			llShare.setBackgroundResource(R.drawable.menu_background);
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				onShareBtnClicked();
			}
			break;
		default:
			break;
		}
	}
	else if (v == llRename)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			llRename.setBackgroundResource(R.drawable.main_menu_backgroud);
			break;
		case MotionEvent.ACTION_UP:
			llRename.setBackgroundResource(R.drawable.menu_middle);
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				onRenameBtnClicked();
			}
			break;
		default:
			break;
		}
	}
	else if (v == llDelete)
	{
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			llDelete.setBackgroundResource(R.drawable.main_menu_backgroud);
			break;
		case MotionEvent.ACTION_UP:
			llDelete.setBackgroundResource(R.drawable.menu_right);
			if (!Constant.IsConnectedNetwork)
			{
				Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT).show();
				return false;
			}
			else
			{
				onDelBtn();
			}
			break;
		default:
			break;
		}
	}
	// Returning true for other events keeps the row receiving the rest of the gesture, which is
	// what lets ACTION_UP arrive after ACTION_DOWN.
	return true;
}

/**
 * Shows the full picture from strURL; if it is not there yet, it asks Netstorage to copy the file
 * from the local cache and, if the copy produced it, calls itself once more, and that second call
 * finds the file.
 */
public void open(String strURL)
{
	LogShow.v("ppt", "open == " + strURL);
	File file = new File(strURL);
	if (file.exists())
	{
		imageViewShow.setVisibility(View.VISIBLE);//显示原图
		imageView.setVisibility(View.INVISIBLE);//隐藏默认图标
		posText.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.INVISIBLE);
		img = BitMapUtil.getBitmap(strURL,screenW,screenH);
		imageViewShow.setImageBitmap(img);
	}
	else
	{
		LogShow.v("ppt", "picturePath == " + picturePath);
		Netstorage.GetInstance().CopyFileFromLocalCache(picturePath,strURL);
		if (file.exists())
		{
			open(strURL);
		}
	}
}

/**
 * Every touch is fed to the gesture detector before normal dispatch, so swipes are detected even
 * when they start on the image or the buttons.
 */
@Override
public boolean dispatchTouchEvent(MotionEvent ev)
{
	gestureDetector.onTouchEvent(ev);
	return super.dispatchTouchEvent(ev);
}

/**
 * A tap on the full picture opens the local file through FileUtil, unless the tap ended a swipe or
 * the file is not on disk.
 */
private void imageViewClicked()
{
	imageViewShow.setOnClickListener(new View.OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			String strURL = Constant.DOWNLOAD_PATH + picturePath;
			File file = new File(strURL);
			// A click that follows a fling only clears isOnFlying, so the next tap opens the file
			// normally.
			if (isOnFlying || !file.exists())
			{
				isOnFlying = false;
			}
			else
			{
				FileUtil.GetInstance().openFile(file,PictureBrowserActivity.this);
			}
		}
	});
}

}
