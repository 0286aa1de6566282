/*
 * Shows the pictures of one folder as a thumbnail grid and opens a picture browser when an item is
 * tapped. The parent ClassifyActivityGroup forwards a folder name and count to the static
 * refreshHandler, which sets the title and calls viewPictures. A background thread reads the
 * folder's picture names through Netstorage and builds full paths. mHandler on the UI thread takes
 * those lists, resolves each path into a FileInfo with owner and file ids, and rebuilds the
 * adapter. The adapter draws thumbnails from a shared drawable cache in FileUtil or from an async
 * loader limited to the range mStart..mEnd. Pressing back clears the lists and asks the group to
 * return to the picture tab.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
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
import com.melvilor.disk99.listview.PullToRefreshGridView;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ClassifyPicItemActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "ClassifyPicItemActivity";

	/**
	 * These handlers are static so other classes can post to them; each is replaced every time
	 * onCreate runs.
	 */
	public static ErrorBackHandler errorBackHandler;
	public static RefreshHandler refreshHandler;
	static PictureCountHandler countHandler;

	/**
	 * Static container that receives the pull-to-refresh grid's view in initPullToRefreshGrid.
	 */
	public static LinearLayout head; // 存放整个列表页布局

	private PullToRefreshGridView gridView;
	private ClassifyPicAdapter adapter;
	private FileUtil fileUtil = FileUtil.GetInstance();

	private LinearLayout noPictureLayout;
	private Netstorage pNetstorage;

	/**
	 * Static, so the folder chosen last stays in place across instances. RefreshHandler sets it,
	 * and viewPictures, the title handlers and onItemClick read it.
	 */
	private static String pictureFolder = "";
	private ArrayList<String> pictureNameList = new ArrayList<String>();
	private ArrayList<String> picturePathList = new ArrayList<String>();
	/**
	 * Parallel to picturePathList, except for paths whose attributes could not be read; the
	 * adapter uses it to load thumbnails.
	 */
	private ArrayList<FileInfo> pictureInfoList = new ArrayList<FileInfo>();

	private TextView titleText;

	private DialogManager dialogManager = DialogManager.GetInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classify_pic);
		titleText = (TextView) findViewById(R.id.tv_classify_pic_title);
		pNetstorage = Netstorage.GetInstance();

		refreshHandler = new RefreshHandler();
		errorBackHandler = new ErrorBackHandler();
		countHandler = new PictureCountHandler();
		adapter = new ClassifyPicAdapter(this);
		initPullToRefreshGrid();
		pullRefreshListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		gridView.scrollListenerLock(1, adapter);
		//设置标志
		Constant.CLASS_TYPE = Constant.CLASS_TYPE_PICTURE_ITEM;
	}

	// 将大图控件放到Layout中
	private void initPullToRefreshGrid() {
		gridView = (PullToRefreshGridView) findViewById(R.id.gv_classify_picture);

		head = (LinearLayout) findViewById(R.id.head1);
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
		head.addView(gridView.getView(), p);
		gridView.setAdapter(adapter);
	}

	// 下拉刷新
	private void pullRefreshListener() {
		gridView.setonRefreshListener(new PullToRefreshGridView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				viewPictures();
			}

		});
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialogManager.closeDialogHotspotLoad();
	}

	/**
	 * 查看图片
	 */
	private void viewPictures() {
		// Success leaves what at 0; failure sends what 1 with the error text. Either result is
		// handled in mHandler, which takes the names and paths this thread read from the message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> nameList = new ArrayList<String>();
				ArrayList<String> pathList = new ArrayList<String>();
				// Fills nameList with the folder's picture names; a return value of 0 means
				// success and any other value is an error code.
				long rc = pNetstorage.NSReadClassify(pictureFolder,
						nameList, 1);
				Message msg = Message.obtain();
				if (rc == 0) {
					for (int i = 0; i < nameList.size(); i++) {
						String pictruePath = nameList.get(i);
						//判断是否为网盘根目录
						if (pictureFolder.equals("我的网盘")) {
							pathList.add("/" + pictruePath);	
						} else {
							pathList.add(pictureFolder + "/" + pictruePath);
						}
					}
				} else {
					msg.what = 1;
					msg.obj = JniResult.getResString(rc);
					LogShow.v(TAG, "rc = " + rc);
				}
				// Both lists are attached whatever the result. On failure pathList is empty, and
				// mHandler shows the no-picture layout for what 1.
				msg.getData().putStringArrayList("names", nameList);
				msg.getData().putStringArrayList("paths", pathList);
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Inclusive range of grid positions whose async-loaded thumbnails may be written into views;
	 * set by unLockImageDownload.
	 */
	private int mStart;
	private int mEnd;


	private void initNoPicView() {
		noPictureLayout = (LinearLayout) findViewById(R.id.ll_classify_no_pic);
		gridView.setVisibility(View.GONE);
		noPictureLayout.setVisibility(View.VISIBLE);
	}

	// 初始化PullToRefreshGridView
	private void initViews() {
		noPictureLayout = (LinearLayout) findViewById(R.id.ll_classify_no_pic);
		gridView.setOnItemClickListener(this);
		gridView.setVisibility(View.VISIBLE);
		noPictureLayout.setVisibility(View.GONE);
		// A fresh adapter is made for each load. The unlock range 0..size lets the loader fetch
		// every item in the new list.
		adapter = new ClassifyPicAdapter(this);
		gridView.setAdapter(adapter);
		adapter.unLockImageDownload(0, pictureInfoList.size());
		LogShow.v("ScrollListener",
				"start = " + 0 + ",end = " + pictureInfoList.size());
		groupOnStrollListener();
	}

	// 更新图片
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs on the main thread, so it may touch views. It ends the loading dialog and the
			// pull-refresh state before it looks at the result.
			dialogManager.closeDialogHotspotLoad();
			gridView.onRefreshComplete();
			// The lists are replaced by the ones built on the worker thread, so nothing here
			// writes to lists that thread still uses.
			pictureNameList = msg.getData().getStringArrayList("names");
			picturePathList = msg.getData().getStringArrayList("paths");
			// Notified before getURLFromPath rebuilds pictureInfoList; getView draws only
			// positions that list already covers, so early calls just return bare cells.
			adapter.notifyDataSetChanged();
			if (msg.what == 0) {
				int size = picturePathList.size();
				if (size != 0) {
					for (int i = 0; i < size; i++) {
						String path = picturePathList.get(i);
						LogShow.v(TAG, "path = " + path);
					}
					getURLFromPath(picturePathList);
					initViews();
				} else {
					initNoPicView();
				}
			} else if (msg.what == 1) {
				initNoPicView();
			}
		}
	};

	/**
	 * 根据PATH, 获取图片缩略图的key
	 * 
	 * @param pathList
	 */
	protected void getURLFromPath(ArrayList<String> pathList) {
		// Paths for which GetNativeFileAttr returns non-zero are skipped. pictureInfoList can
		// therefore be shorter than the name list.
		pictureInfoList.clear();
		for (int i = 0; i < pathList.size(); i++) {
			String pictruePath = pathList.get(i);
			NativeFSElemAttr pFSElemAttr = new NativeFSElemAttr();
			if (pNetstorage.GetNativeFileAttr(pictruePath, pFSElemAttr) == 0) {
				FileInfo fileInfo = new FileInfo();
				fileInfo.jniPath = pictruePath;
				fileInfo.userID = pFSElemAttr.GetOwnerID();
				fileInfo.fileID = pFSElemAttr.GetFileID();
				pictureInfoList.add(fileInfo);
				LogShow.v("Thumbnail", pFSElemAttr.GetPointer() + " "
						+ fileInfo.jniPath + " userId = " + fileInfo.userID
						+ " fileId = " + fileInfo.fileID);
			}
		}
	}

	/**
	 * GroudView的滚动监听事件
	 */
	private void groupOnStrollListener() {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Offline taps only show a toast. Online, the browser receives every name in the folder
		// plus the tapped position, so it can page through the whole folder.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
		} else {
			Intent intent = new Intent(this, PictureBrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putStringArrayList(
					Constant.CLASSIFY_PIC_FOLDER_LIST, pictureNameList);
			bundle.putString(Constant.CLASSIFY_PIC_FOLDER_NAME,
					pictureFolder);
			bundle.putInt(Constant.CLASSIFY_PIC_FOLDER_POS,
					position);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	/**
	 * 图片文件夹适配器, 用于二级列表中的显示
	 * 
	 */
	public class ClassifyPicAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		private MydiskIconAsyncImageLoader mAsyncImageLoader;

		public ClassifyPicAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
			mAsyncImageLoader = MydiskIconAsyncImageLoader.getLoaderInstance();
		}

		@Override
		public int getCount() {
			return pictureNameList.size();
		}

		@Override
		public Object getItem(int position) {
			return pictureNameList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LogShow.v(TAG, "position = " + position + "---------convertView = "
					+ gridView.getFirstVisiblePosition());

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.classify_pic_item,
						null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_classify_pic_item);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions beyond pictureInfoList keep whatever image the recycled cell last showed.
			if (pictureInfoList.size() > position) {
				final FileInfo fileInfo = pictureInfoList.get(position);
				fileInfo.position = position;
				// The image is tagged with its path so the async callback can find it. If the cell
				// has since been reused for another path, findViewWithTag returns null and the
				// late image is dropped.
				holder.image.setTag(fileInfo.jniPath);
				// The drawable cache in FileUtil is checked first, so thumbnails loaded once are
				// shown straight away on later scrolls or loads.
				if (fileUtil.mapPictureDrawble.get(fileInfo.jniPath) != null) {
					Drawable drawable = fileUtil.mapPictureDrawble
							.get(fileInfo.jniPath);
					Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
					holder.image.setImageBitmap(bitmap);
				} else {
					final View tmpView = convertView;
					LogShow.v("postionBitmap", "postion == " + position
							+ ",image = " + fileInfo.jniPath);
					Drawable cachedDrawable = mAsyncImageLoader.loadDrawable(
							position, fileInfo,
							new MydiskIconAsyncImageLoader.ImageCallback() {
								@Override
								public void imageLoaded(Drawable drawable,
										FileInfo fileInfo) {
									ImageView imageViewByTag = (ImageView) tmpView
											.findViewWithTag(fileInfo.jniPath);
									// The bitmap is set only while the position lies in
									// mStart..mEnd, but the drawable is cached in every case for
									// later use.
									if (imageViewByTag != null
											&& fileInfo.position >= mStart
											&& fileInfo.position <= mEnd) {
										Bitmap bitmap = ((BitmapDrawable) drawable)
												.getBitmap();
										imageViewByTag
												.setImageBitmap(bitmap);
									}
									fileUtil.mapPictureDrawble.put(
											fileInfo.jniPath, drawable);
								}
							}, context.getResources().getDrawable(
									R.drawable.loading_picture));
					// A null result means the load is still pending, so a placeholder is shown
					// until the callback runs. A non-null result is shown now and cached.
					if (cachedDrawable == null) {
						holder.image.setImageResource(R.drawable.loading_picture);
					} else {
						Bitmap bitmap = ((BitmapDrawable) cachedDrawable)
								.getBitmap();
						holder.image.setImageBitmap(bitmap);
						fileUtil.mapPictureDrawble.put(fileInfo.jniPath,
								cachedDrawable);
					}
				}
			}
			return convertView;
		}

		// 通知图片加载器加锁
		public void lockImageDownload() {
			mAsyncImageLoader.lock();
		}

		// 设置加载范围并通知图片加载器解锁
		public void unLockImageDownload(int start, int end) {
			// mStart and mEnd must match the loader's limit, because the callback in getView uses
			// them to decide whether a finished image is displayed.
			mStart = start;
			mEnd = end;
			mAsyncImageLoader.setLoadLimit(start, end);
			mAsyncImageLoader.unLock();
		}
	}

	private class ViewHolder {
		ImageView image;
	}

	// 切换图片文件夹后刷新列表的Handler类
	class RefreshHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int what = msg.what;
			// When what is 0, obj holds the folder path and arg1 its picture count; a null folder
			// is ignored.
			if (what == 0) { // 跳转到列表页
				String folderName = (String) msg.obj;
				if (folderName != null) {
					pictureFolder = folderName;
					// 更新标题
					int pictureCount = msg.arg1;
					if (titleText != null) {
						//判断是否为网盘根目录
						if (pictureFolder.equals("我的网盘")) {
							titleText.setText(pictureFolder + "（" + pictureCount
									+ "）");	
						} else {
							// Only the last segment is shown: "/photos/trip" with count 12 gives
							// "trip（12）".
							titleText.setText(pictureFolder.substring(pictureFolder.lastIndexOf("/")+1) + "（" + pictureCount
									+ "）");
						}
					}
					// 随后刷新列表
					if (Constant.IsConnectedNetwork) {
						// Starts the pull-refresh animation; mHandler ends it when the load
						// finishes.
						gridView.pullRefreshGoing();
						viewPictures();
					} else {
						initNoPicView();
					}
				}
			}
		}
	}

	class ErrorBackHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message, whatever its what value, has the same effect as pressing back.
			onBackClick();
		}
	}

	class PictureCountHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// When what is 1, arg1 replaces the count in the title, using the same naming rule as
			// RefreshHandler.
			if (msg.what == 1) {
				int totalCount = msg.arg1;
				if (titleText != null) {
					//判断是否为网盘根目录
					if (pictureFolder.equals("我的网盘")) {
						titleText.setText(pictureFolder + "（" + totalCount + "）");	
					} else {
						titleText.setText(pictureFolder.substring(pictureFolder.lastIndexOf("/")+1) + "（" + totalCount + "）");
					}
				}
			}
		}
	}

	/**
	 * 后退键点击事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogShow.v("onKeyDown", "---------");
		// Only the first back event is consumed; repeats from a held key, and all other keys, go
		// to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBackClick();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 后退键对应的处理
	 */
	private void onBackClick() {
		if (adapter != null) {
			// The lists are emptied so the grid shows nothing stale if this screen is shown again
			// before the next load.
			pictureNameList.clear();
			picturePathList.clear();
			adapter.notifyDataSetChanged();
		}
		// Message 2 makes ClassifyActivityGroup switch back to the picture tab and show its menu.
		ClassifyActivityGroup.callBackTitleHandler.sendEmptyMessage(2);
	}
}
