/*
 * Shows a grid of the network disk's folders that hold pictures, each labelled with its name and
 * picture count and showing a thumbnail of its first picture. onResume starts a background read of
 * the folder list through NSReadClassify. The result reaches mHandler on the UI thread, which
 * shows the empty page, the error page or the grid, and starts LoadFirstPicturePath when the list
 * has changed. That task finds each folder's first picture, records its path in picturePathMap and
 * publishes it, so the thumbnail is taken from FileUtil's shared drawable map or fetched by the
 * async loader. ImageAdapter draws the cells from pictureFolderList and picturePathMap, and a tap
 * sends the folder name and count to ClassifyActivityGroup.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeFSElemAttr;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.listview.PullToRefreshGridViewPicture;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

public class PictureActivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "PictureActivity";
	private LinearLayout noPictureLayout; // 如果图片数目为0时的页面
	private LinearLayout errorPicLayout; // 如果查看网盘图片时，出错时的页面
	private PullToRefreshGridViewPicture mGridView; // 下拉刷新的图片网格
	private Netstorage pNetstorage; // 获取netstroage接口对象指针
	private ImageAdapter imageAdapter; // imageAdapter适配器
	private static final int MSG_WHAT_CORRECT = 0x00; // 读取成功
	private static final int MSG_WHAT_FAILED = 0X01; // 读取失败
    /**
     * Static, so it always refers to the handler created by the most recent onCreate.
     */
    public static BackHandler backHandler; // 后退
    /**
     * Static and reassigned in initPullToRefreshGrid; the pull-to-refresh grid's view is added
     * into it.
     */
    public static LinearLayout head; // 表头
    private FileUtil fileUtil = FileUtil.GetInstance();
    /**
     * Loading placeholder loaded in onCreate; getDrawable returns it whenever neither cache has a
     * thumbnail for a path.
     */
    private Drawable defaultDrawable;
    /**
     * Guards the body of each reader thread started by viewFolders, so calls to NSReadClassify
     * from repeated resumes never overlap.
     */
    private Object readLock = new Object();
    
	/**
	 * 网盘中含图片的文件夹名称及对应的图片数量，如：工作_20
	 */
	private ArrayList<String> pictureFolderList = new ArrayList<String>();
	/**
	 * The list the worker thread in viewFolders read, handed over in its message and set here only
	 * on the UI thread, which copies it into pictureFolderList.
	 */
	private ArrayList<String> pictureFolderListCache = new ArrayList<String>();
	
	/**
	 * 文件夹名称（含图片数量）对应的第一张图片路径
	 */
	private ConcurrentHashMap<String,String> picturePathMap = new ConcurrentHashMap<String,String>();
	private DialogManager dialogManager = DialogManager.GetInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		// Must come before setContentView, because Android rejects window features requested after
		// content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.picture);
		pNetstorage = Netstorage.GetInstance();
		defaultDrawable = this.getResources().getDrawable(R.drawable.loading_picture);
		// Created before initPullToRefreshGrid, which attaches it to the grid.
		imageAdapter = new ImageAdapter(this);
		
		//点击返回对应的消息处理器
		backHandler = new BackHandler();
		
		//初始化没有图片和出错时的页面
		initShowNullPicture();
		
		//初始化PullToRefresh控件和图片列表显示
		initPullToRefreshGrid();		
				
	}

	/**
	 * 初始化显示没有图片和查看图片出错时的视图界面
	 */
	private void initShowNullPicture() {
		noPictureLayout = (LinearLayout) findViewById(R.id.ll_no_picture);
	    errorPicLayout = (LinearLayout) findViewById(R.id.ll_picture_error);
	}

	/**
	 * 初始化PullToRefreshGridViewPicture控件
	 */
	private void initPullToRefreshGrid() {
		mGridView = (PullToRefreshGridViewPicture) findViewById(R.id.gv_picture);
		head = (LinearLayout) findViewById(R.id.head);
		FrameLayout.LayoutParams p = 
            	new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            			FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		// The grid's own view is placed full width and centered inside the head layout, so it is
		// shown through head rather than where the layout file puts it.
		head.addView(mGridView.getView(), p);
		mGridView.setAdapter(imageAdapter);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// With a network, the refresh indicator is shown and both fallback pages are hidden before
		// the read starts, so a stale error page does not stay on screen during the reload.
		if (Constant.IsConnectedNetwork) {
			mGridView.pullRefreshGoing();
			noPictureLayout.setVisibility(View.INVISIBLE);
			errorPicLayout.setVisibility(View.INVISIBLE);
			viewFolders();
		} else {
			// Offline, the error page is shown only if no list was ever received, so a grid from
			// an earlier successful read stays visible.
			if (pictureFolderListCache.size() == 0) {
				Message msg = new Message();
				msg.what = MSG_WHAT_FAILED;
				mHandler.sendMessage(msg);
			}
		}
		mGridView.scrollListenerLock(0,imageAdapter);
		
		// Marks pictures as the current class type in the shared Constant state.
		Constant.CLASS_TYPE = Constant.CLASS_TYPE_PICTURE;
	}
	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.closeDialogHotspotLoad();
	}
	
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
            // Every result, success or failure, first closes the loading dialog and ends the
            // refresh animation.
            dialogManager.closeDialogHotspotLoad();
            mGridView.onRefreshComplete();
            imageAdapter.notifyDataSetChanged();
            
            if(msg.what == MSG_WHAT_CORRECT) {        	
            	// The worker's own list replaces the cache, so nothing the worker thread touched
            	// is shared with a later read.
            	pictureFolderListCache = msg.getData().getStringArrayList("folders");
            	int size = pictureFolderListCache.size();
            	if (size == 0) {
            		pictureFolderList.clear();
            		initNoPicView();
            	} else {                                                                          
            		// The grid is rebuilt and thumbnails reloaded only when the list differs; a
            		// refresh that returns ["工作_20"] twice leaves the grid and any loads already
            		// started alone.
            		if (!pictureFolderList.equals(pictureFolderListCache)) {
            			pictureFolderList.clear();
            			pictureFolderList.addAll(pictureFolderListCache);
            			initViews();
                  		new LoadFirstPicturePath().execute();
            		}
            	}	
            } else if (msg.what == MSG_WHAT_FAILED) {
            	// Clearing the list makes the adapter's count zero, so the hidden grid holds no
            	// stale folders.
            	pictureFolderList.clear();
            	initErrorPicView();
            }
		}
	};

	/**
	 * 读取网盘中含图片的文件夹列表
	 */
	private void viewFolders() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every onResume starts a new reader thread; the lock keeps their reads one at a
				// time. Each reads into its own list and hands it over in its message.
				synchronized (readLock) {
					ArrayList<String> folderList = new ArrayList<String>();
					// Reads the root classification into folderList; each entry is a folder name
					// with its picture count after the last underscore, such as 工作_20.
					long rc = pNetstorage.NSReadClassify("", folderList, 1);
					
					Message msg = Message.obtain();
					// The list is attached even on failure, so the handler can always read the
					// "folders" key.
					msg.getData().putStringArrayList("folders", folderList);
					if (rc == 0) {
						msg.what = MSG_WHAT_CORRECT;
					} else {
						msg.what = MSG_WHAT_FAILED;
						// Error text for rc, carried alongside the failure code.
						msg.obj = JniResult.getResString(rc);
						LogShow.v(TAG,"rc = "+rc);
					}
					mHandler.sendMessage(msg);
				}
			}
		}).start();
	}
	
	/**
	 * 全部没有图片内容时，则隐藏GridView控件，显示到没有图片的页面
	 */
	private void initNoPicView() {
		noPictureLayout = (LinearLayout) findViewById(R.id.ll_no_picture);
		mGridView.setVisibility(View.GONE);
		noPictureLayout.setVisibility(View.VISIBLE);
	}
	/**
	 * 全部查看图片出错时，则隐藏GridView控件，显示到图片出错的页面
	 */
	private void initErrorPicView() {
		errorPicLayout = (LinearLayout) findViewById(R.id.ll_picture_error);
		mGridView.setVisibility(View.GONE);
		errorPicLayout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 初始化控件和GridView控件显示
	 */
	private void initViews() {
		noPictureLayout = (LinearLayout) findViewById(R.id.ll_no_picture);
		errorPicLayout = (LinearLayout) findViewById(R.id.ll_picture_error);
		mGridView.setClipToPadding(false);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(imageAdapter);
		mGridView.setVisibility(View.VISIBLE);
		noPictureLayout.setVisibility(View.GONE);
		errorPicLayout.setVisibility(View.GONE);
		
		// Once the grid is visible, the loader's limit is set to the visible positions before it
		// is unlocked.
		int start = mGridView.getFirstVisiblePosition();
		int end = mGridView.getLastVisiblePosition();
		imageAdapter.unLockImageDownload(start, end);
		
		groupOnStrollListener();
	}

	/**
	 * Returns null when GetNativeFileAttr reports a non-zero code; otherwise returns a FileInfo
	 * holding the path, owner ID and file ID, and the caller sets position.
	 */
	private FileInfo getFileInfoFromPath(String strPath){
		NativeFSElemAttr pFSElemAttr = new NativeFSElemAttr();
		FileInfo fileInfo = null;
        if(pNetstorage.GetNativeFileAttr(strPath, pFSElemAttr) == 0)
        {
            fileInfo = new FileInfo();
            fileInfo.jniPath = strPath;
            fileInfo.userID = pFSElemAttr.GetOwnerID();
            fileInfo.fileID = pFSElemAttr.GetFileID();
            
        }
        return fileInfo;
	}
	private void groupOnStrollListener() {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(PictureActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
		} else {
			String pictureFolder = pictureFolderList.get(position);
			
			LogShow.v(TAG,"pictureFolder = " + pictureFolder);

			String folderName = null;
			String pictureCount = null;
				
			// Splits at the last underscore so names containing underscores keep them: "a_b_5"
			// gives folderName "a_b" and count "5".
			int index = pictureFolder.lastIndexOf("_");
			if (index > 0) {
				folderName = pictureFolder.substring(0, index);
				pictureCount = pictureFolder.substring(index+1);
			}
	        LogShow.v(TAG,"folderName = " + folderName);
	        LogShow.v(TAG,"pictureCount = " + pictureCount);
	        
			//发送消息取得标题，跳转到相应的界面
			Message msg = Message.obtain();
		    // Message contract for the title handler: what 0, obj the folder name, arg1 the
		    // picture count.
		    msg.what = 0;
			msg.obj = folderName;  
			msg.arg1 = Integer.parseInt(pictureCount);
			ClassifyActivityGroup.callBackTitleHandler.sendMessage(msg);
		}	
	}	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Only the first back press, not a held key's repeats, exits through fileUtil.exit and
		// consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			fileUtil.exit();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Reads pictureFolderList directly, so its count follows each change the UI-thread handler
	 * makes. drawableCache belongs to this adapter and is keyed by a picture's jniPath.
	 */
	public class ImageAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private MydiskIconAsyncImageLoader mAsyncImageLoader;
		private HashMap<String,Drawable> drawableCache = new HashMap<String,Drawable>();
		
		public ImageAdapter(Context c) {
			inflater = LayoutInflater.from(c);
			mAsyncImageLoader = MydiskIconAsyncImageLoader.getLoaderInstance();
		}
		
		@Override
		public int getCount() {
			return pictureFolderList.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureFolderList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogShow.v(TAG,"position = " +position+" convertView = "+convertView);
			
			ViewHolder holder;
			// Inflated cells keep their views in a ViewHolder tag, so recycled cells skip
			// findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.picture_gv_item ,null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_picture);
				holder.text = (TextView) convertView.findViewById(R.id.tv_picture);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Guards against a position beyond the current list, leaving the recycled cell
			// unchanged.
			if (pictureFolderList.size() > position) {
				String pathWithCount = pictureFolderList.get(position);
				
				int index = pathWithCount.lastIndexOf("_");
				String pathString = pathWithCount.substring(0, index);
				String countString = pathWithCount.substring(index +1);
				// The label shows only the last path segment: "/docs/work_3" becomes "work(3)".
				int slashIndex = pathString.lastIndexOf("/");
				if (slashIndex >= 0) {
					pathString = pathString.substring(slashIndex+1);
					holder.text.setText(pathString+"(" + countString + ")");
				} else {
					holder.text.setText(pathString+"(" + countString + ")");
				}
				
				// Looked up by the full "name_count" entry, the same key LoadFirstPicturePath
				// fills in from its background thread.
				String jniPath = picturePathMap.get(pathWithCount);
				Drawable drawable = getDrawable(jniPath);
				
				LogShow.v("Drawable","jniPath = " + jniPath + " drawable = " + drawable +" pos = " + position);
				// The cast requires every drawable handed out by getDrawable to be a
				// BitmapDrawable.
				Bitmap bitmap = ((BitmapDrawable) drawable ).getBitmap();
				holder.image.setImageBitmap(bitmap);
			}
			return convertView;
		}
	
		private class ViewHolder {
			ImageView image;
			TextView text;
		}
		
		public void lockImageDownload() {
			mAsyncImageLoader.lock();
		}
		public void unLockImageDownload(int start, int end) {
			mAsyncImageLoader.setLoadLimit(start, end);
			mAsyncImageLoader.unLock();
		}
		
		public void putDrawable(String jniPath,Drawable drawable) {
			// The first drawable stored for a path wins; later ones for the same path are ignored.
			if (!drawableCache.containsKey(jniPath)) {
				drawableCache.put(jniPath, drawable);
			}
		}
		/**
		 * Lookup order is this adapter's cache, then FileUtil's shared map, then the placeholder.
		 */
		public Drawable getDrawable(String jniPath) {
			Drawable drawable = drawableCache.get(jniPath);
			if (drawable == null) {
				drawable = fileUtil.mapPictureDrawble.get(jniPath);
				if (drawable == null) {
					drawable = defaultDrawable;
				}	
			}
			return drawable;
		}
	}
	
	class BackHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, whatever its what value, exits through fileUtil.exit.
			fileUtil.exit();
		}
	}
	
	class LoadFirstPicturePath extends AsyncTask<Object, FileInfo, Object> {
		/**
		 * Incremented for every folder, including those without a found picture, so it always
		 * equals the loop index and the folder's grid position.
		 */
		private int position = 0;
		// The folders shown when the task was made, since the UI thread may refill
		// pictureFolderList while the task runs.
		private ArrayList<String> folderList = new ArrayList<String>(pictureFolderList);
		private MydiskIconAsyncImageLoader mAsyncImageLoader= 
			MydiskIconAsyncImageLoader.getLoaderInstance();

		@Override
		protected Object doInBackground(Object... params) {
			
			for (int i = 0; i < folderList.size(); i++) {
				String folderPath = folderList.get(i);
				// Strips the "_count" suffix to get the folder path passed to NSReadClassify.
				String folderName = folderPath.substring(0, folderPath.lastIndexOf("_"));
				
				LogShow.v(TAG, "folderName = " + folderName);
				
				ArrayList<String> firstPictureArrayList = new ArrayList<String>();
				// Reads the folder's contents; the first entry returned becomes the thumbnail.
				long rc = pNetstorage.NSReadClassify(folderName, firstPictureArrayList, 1);
				
				if (rc == 0 && firstPictureArrayList.size() > 0) {
					// A name starting with 我的网盘 is treated as the root, so the picture path
					// becomes "/" plus the file name.
					if (folderName.startsWith("我的网盘")) {
						folderName = "";
					}
					String picturePath = folderName + "/" + firstPictureArrayList.get(0);
					FileInfo fileInfo = getFileInfoFromPath(picturePath);
					if (fileInfo != null) {
						fileInfo.position = position;
						// Recorded before publishing, so a getView call after this point finds the
						// path.
						picturePathMap.put(folderPath, fileInfo.jniPath);
						publishProgress(fileInfo);						
					}
				}
				position ++;
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(FileInfo... fileInfo) {	    
			if (fileInfo != null) {
				LogShow.v("Drawable",fileInfo[0].jniPath + " contains = "+ 
						fileUtil.mapPictureDrawble.containsKey(fileInfo[0].jniPath));
				// When the shared map already holds the drawable, it is painted at once without
				// the loader.
				if (fileUtil.mapPictureDrawble.get(fileInfo[0].jniPath) != null) {
					Drawable drawable = fileUtil.mapPictureDrawble.get(fileInfo[0].jniPath);
					LogShow.v("Drawable",fileInfo[0].jniPath + " drawable = " + drawable);
					ImageView iv = null;
					int pos = fileInfo[0].position;
					int start = mGridView.getFirstVisiblePosition();
					// Grid children are indexed from the first visible position: pos 7 with first
					// visible 4 is child 3. An off-screen folder gives null, and only the cache is
					// updated.
					View v= mGridView.getChildAt(pos - start);
					if (v != null) {
						iv = (ImageView) v.findViewById(R.id.iv_picture);
						Bitmap bitmap = ((BitmapDrawable) drawable ).getBitmap();
						iv.setImageBitmap(bitmap);
					}
					imageAdapter.putDrawable(fileInfo[0].jniPath, drawable);
					
				} else {
					LogShow.v("postionBitmap","postion = "+ position + " image = " + fileInfo[0].jniPath);		
					// Otherwise the loader is asked for the drawable; its callback paints the cell
					// only if it is still within the visible range, then stores the drawable in
					// both caches.
					Drawable cachedImage = mAsyncImageLoader.loadDrawable(position,fileInfo[0],
							new MydiskIconAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable imageDrawable, FileInfo fileInfo) {
									ImageView iv = null;
									int pos = fileInfo.position;
									int start = mGridView.getFirstVisiblePosition();
									int end = mGridView.getLastVisiblePosition();
									LogShow.v("postionBitmap","start = "+start + " end = " + end + " pos = " + pos);		
									if ((pos >= start) && (pos <= end)) {
										View v= mGridView.getChildAt(pos - start);
										iv = (ImageView) v.findViewById(R.id.iv_picture);
										Bitmap bitmap = ((BitmapDrawable) imageDrawable ).getBitmap();
										iv.setImageBitmap(bitmap);
									}
						
									imageAdapter.putDrawable(fileInfo.jniPath, imageDrawable);
									fileUtil.mapPictureDrawble.put(fileInfo.jniPath, imageDrawable);
								}
							},defaultDrawable);
					
					LogShow.v("postionBitmap","cachedImage = "+ cachedImage);	
					// When loadDrawable returns a drawable at once, it is stored in both caches
					// right away.
					if (cachedImage != null) {
						imageAdapter.putDrawable(fileInfo[0].jniPath, cachedImage);
						fileUtil.mapPictureDrawble.put(fileInfo[0].jniPath, cachedImage);
					}
				}
			}
		}

		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
		}
	}
}
