/*
 * Lets the user pick friends to share one file or folder with, which arrives as a FileInfo and a
 * description in the launching Intent. onCreate builds the views, reads the extras and starts a
 * worker thread that fetches friend names and head-image URLs through Netstorage, fills
 * friendInfos and posts one result to mHandler, which builds the grid or the empty view on the
 * main thread. Tapping a cell toggles that friend in selectedNames. A search swaps friendInfos and
 * selectedNames for filtered versions while the full ones wait in the cache lists until back
 * restores them. Releasing the share calls ShareFileToUser for each selected name on another
 * worker thread and finishes with RESULT_OK when the posted result is a success.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeUserInfo;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.util.AsyncImageLoader;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

/**
 * <p>
 * 文件或者文件夹分享给好友,选择好友页面
 * </p>
 * 
 */
public class ShareToFriendActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	private static final String TAG = "ShareToFriendActivity";
	private FileUtil fileUtil = FileUtil.GetInstance();
	private GridView mGridView;
	private TextView titleText, friendListText, selectedCountText,
			noFriendText;
	private Button btBack, btSearch;
	private EditText etSearchContent;
	private LinearLayout releaseShareLayout,emptyLayout;
	private EditText nonexistentEdit;
	private ShareToFriendAdapter adapter;
	private Netstorage pNetstorage;

	/**
	 * Friends the grid currently shows: the whole list, or the search matches while isSearch is
	 * true, so onItemClick positions index into it.
	 */
	private ArrayList<FriendInfo> friendInfos = new ArrayList<FriendInfo>();
	/**
	 * Snapshot of the whole friend list, taken by cacheData when a search starts and copied back
	 * by recoverData.
	 */
	private ArrayList<FriendInfo> friendInfosCache = new ArrayList<FriendInfo>();
	/**
	 * Names of checked friends; getView sets every checkbox from it, so it is the record of
	 * selection, and during a search it holds only the checked matches.
	 */
	private ArrayList<String> selectedNames = new ArrayList<String>();
	/**
	 * Selections as they stood when the search began; recoverData merges them back, and
	 * onItemClick drops names unchecked during the search so they are not restored.
	 */
	private ArrayList<String> selectedNamesCache = new ArrayList<String>();

	/**
	 * Neither value is changed in this class; both go to every ShareFileToUser call.
	 */
	private String passwordText = "";
	private long eAccessRight = 0;
	private FileInfo fileInfo;
	private String fileDescribe;
	/**
	 * True between a search and the next back press; while it is set, further searches are ignored
	 * and back leaves the search instead of the page.
	 */
	private boolean isSearch = false;
	/**
	 * Message.obtain gives what 0, so a message left untouched is read as a successful friend
	 * load.
	 */
	private static final int MSG_WHAT_FRIENDINFO_SUCCED = 0;
	private static final int MSG_WHAT_SHARE_SUCCEED = 1;
	private static final int MSG_WHAT_FAILED = 2;
	private static final int MSG_WHAT_FRIENDINFO_FAILED = 3;
	private static final int HEAD_IMAGE_STATE = 2;


	private DialogManager dialogManager = DialogManager.GetInstance();

	/**
	 * initViews must run before viewMyFriend, since the handler that the worker thread posts to
	 * uses the views it looks up.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_friend);
		pNetstorage = Netstorage.GetInstance();
		Constant.context_loginMonitor = this;
		initViews();
		getFileInfo();
		viewMyFriend();
	}

	/**
	 * Closes the loading dialog so it is not left showing when the page goes to the background.
	 */
	@Override
	protected void onPause() {
		dialogManager.closeDialogHotspotLoad();
		super.onPause();
	}

	private void initViews() {

		titleText = (TextView) findViewById(R.id.tv_title_share);
		friendListText = (TextView) findViewById(R.id.tv_share_list_name);
		selectedCountText = (TextView) findViewById(R.id.tv_share_list_count);
		noFriendText = (TextView) findViewById(R.id.tv_no_friend);
		releaseShareLayout = (LinearLayout) findViewById(R.id.ll_release_share);
		btBack = (Button) findViewById(R.id.PreviousPage);
		etSearchContent = (EditText) findViewById(R.id.et_share_search);
		nonexistentEdit = (EditText) findViewById(R.id.et_nonexistent_share);
		btSearch = (Button) findViewById(R.id.bt_search);
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout);

		titleText.setText("分享给9友");
		friendListText.setText("9友列表");
		selectedCountText.setText("（已选0人）");
		releaseShareLayout.setOnClickListener(this);
		btBack.setOnClickListener(this);
		btSearch.setOnClickListener(this);
		// TYPE_NULL gives this field no soft-keyboard text input.
		nonexistentEdit.setInputType(InputType.TYPE_NULL);
	}

	/**
	 * Used when the load succeeded with no friends: hides the list header and count and disables
	 * sharing and search, since no grid or adapter is built in this case.
	 */
	private void initNoFriendView() {

		friendListText.setVisibility(View.GONE);
		selectedCountText.setVisibility(View.GONE);
		noFriendText.setText("你还没有好友呢，请从客户端或者网页寻找好友吧");
		releaseShareLayout.setEnabled(false);
		btSearch.setEnabled(false);
	}
	/**
	 * 
	 * <p>获取上个页面传递过来的选择的文件信息</p>
	 *
	 */
	private void getFileInfo() {

		// Both fields stay null when the Intent or its extras are missing.
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				fileInfo = (FileInfo) bundle
						.getSerializable("Share_File_Info");
				fileDescribe = bundle.getString("Share_File_Describe");
			}
		}
	}

	/**
	 * Created with the activity on the main thread, so the worker threads' single result messages
	 * run here where views may be touched; every case first closes the loading dialog that the
	 * worker's caller opened.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			dialogManager.closeDialogHotspotLoad();
			if (msg.what == MSG_WHAT_FRIENDINFO_SUCCED) {
				int size = friendInfos.size();
				if (size == 0) {
					initNoFriendView();
				} else {
					initGridView();
				}

			} else if (msg.what == MSG_WHAT_SHARE_SUCCEED) {
					// Raises a shared refresh flag and marks this FileInfo as shared before
					// handing RESULT_OK back to the caller.
					Constant.IsRefreshShare = true;
				Toast.makeText(ShareToFriendActivity.this, "分享成功!",
						Toast.LENGTH_LONG).show();
				fileInfo.IsShared = true;
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == MSG_WHAT_FAILED) {
				String ret = (String) msg.obj;
				Toast.makeText(ShareToFriendActivity.this, "分享失败，" + ret,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == MSG_WHAT_FRIENDINFO_FAILED) {
				String ret = (String) msg.obj;
				Toast.makeText(ShareToFriendActivity.this,
						"加载9友失败，" + ret, Toast.LENGTH_LONG)
						.show();
				// No grid was built, so there is nothing to search.
				btSearch.setEnabled(false);
			}
		}
	};

	/**
	 * <p>
	 * 获取自己好友列表
	 * </p>
	 */
	private void viewMyFriend() {
		// The dialog stays up until mHandler handles the result. friendInfos is filled on the
		// worker thread and reaches the grid only after the handler receives the message.
		dialogManager.showDialogHotspotLoad();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<String> friendsList = new ArrayList<String>();
				long rc = pNetstorage.GetMyAllFriend(Constant.USER_NAME,
						friendsList);
				// One Message carries the outcome of the whole loop. Friends whose info lookup fails
				// are left out of friendInfos, and the failure is reported only when none has loaded.
				// If GetMyAllFriend returns 0 with no names, the message goes out with what 0, which
				// is handled as a load with no friends.
				android.os.Message msg = android.os.Message.obtain();
				if (rc == 0) {
					for (int i = 0; i < friendsList.size(); i++) {
						String userName = friendsList.get(i);
						LogShow.v(TAG, "userName = " + userName);
						NativeUserInfo pNativeUserInfo = new NativeUserInfo();
						long rc1 = pNetstorage.GetNativeUserInfo(userName,
								pNativeUserInfo);
						if (rc1 == 0) {
							msg.what = MSG_WHAT_FRIENDINFO_SUCCED;
							String imgUrl = pNativeUserInfo
									.GetHeadImage(HEAD_IMAGE_STATE);
							LogShow.v(TAG, "imgUrl = " + imgUrl);
							FriendInfo friendInfo = new FriendInfo();
							friendInfo.userName = userName;
							friendInfo.headImageURL = imgUrl;
							friendInfos.add(friendInfo);
						} else {
							msg.what = friendInfos.size() == 0 ? MSG_WHAT_FRIENDINFO_FAILED : MSG_WHAT_FRIENDINFO_SUCCED;
							// obj keeps the text of the latest failed lookup; it is shown only if
							// the message ends as MSG_WHAT_FRIENDINFO_FAILED.
							msg.obj = JniResult.getResString(rc1);
							LogShow.v(TAG, JniResult.getResString(rc1)
									+ " rc1 = " + Long.toHexString(rc1));
						}
					}
				} else {
					msg.what = MSG_WHAT_FRIENDINFO_FAILED;
					msg.obj = JniResult.getResString(rc);
					LogShow.v(TAG, JniResult.getResString(rc) + " rc = "
							+ Long.toHexString(rc));
				}
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private void initGridView() {

		// Passing friendInfos itself lets the adapter show later in-place changes to that list
		// after notifyDataSetChanged.
		mGridView = (GridView) findViewById(R.id.gv_share_to_friend);
		emptyLayout.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mGridView.setNumColumns(4);
		mGridView.setClipToPadding(false);
		mGridView.setOnItemClickListener(this);
		adapter = new ShareToFriendAdapter(this,friendInfos);
		adapter.setFriendInfoList(friendInfos);
		mGridView.setAdapter(adapter);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped cell's checkbox is toggled, and its new state decides whether the name joins
		// or leaves selectedNames; since getView checks boxes from selectedNames, the two stay in
		// step.
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cb_share_to_friend);
		checkBox.toggle();
		String friendName = friendInfos.get(position).userName;
		if (checkBox.isChecked()) {
			LogShow.v(TAG, "position = " + position);
			selectedNames.add(friendName);
		} else {
			LogShow.v(TAG, "position = " + position);
			selectedNames.remove(friendName);
			// Without this, recoverData would re-add the name on back: with Bob checked before
			// searching "b", unchecking Bob in the results keeps him unchecked after back.
			if (isSearch && selectedNamesCache.contains(friendName)) {
				selectedNamesCache.remove(friendName);
			}
		}
		selectedCountText.setText("（已选" + selectedNames.size() + "人）");
	}

	/**
	 * Supplies one cell per FriendInfo, reusing inflated cells through ViewHolder tags.
	 */
	class ShareToFriendAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		private AsyncImageLoader mAsyncImageLoader;
		private ArrayList<FriendInfo> friendInfoList;

		ShareToFriendAdapter(Context context,ArrayList<FriendInfo> friendInfos) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			friendInfoList = friendInfos;
			mAsyncImageLoader = AsyncImageLoader.getLoaderInstance();
		}

		public void setFriendInfoList(ArrayList<FriendInfo> friendInfos) {
			friendInfoList = friendInfos;
		}
		
		@Override
		public int getCount() {
			return friendInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return friendInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.share_to_friend_gv_item,null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView.findViewById(R.id.iv_share_to_friend);
				holder.selectedBox = (CheckBox) convertView.findViewById(R.id.cb_share_to_friend);
				holder.text = (TextView) convertView.findViewById(R.id.tv_share_to_friend);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// mapPictureDrawble is keyed by user name, so a drawable stored there is shown without
			// asking the loader again.
			FriendInfo friendInfo = friendInfoList.get(position);
			String userName = friendInfo.userName;
			holder.text.setText(userName);
			// A recycled cell carries an old check state, so it is reset from selectedNames on
			// every bind.
			holder.selectedBox.setChecked(selectedNames.contains(userName));

			// 获取好友头像，优先使用已缓存的图片
			if (fileUtil.mapPictureDrawble.get(friendInfo.userName) != null) {
				holder.image.setImageDrawable(fileUtil.mapPictureDrawble.get(friendInfo.userName));
			} else {
				final View tmpView = convertView;
				// The URL tag lets the callback find this ImageView only while the cell still
				// shows this friend; once the view is recycled to another URL, findViewWithTag
				// returns null and the late image is dropped.
				holder.image.setTag(friendInfo.headImageURL);
				LogShow.v("postionBitmap", "postion == " + position + ",image = " + friendInfo.userName);
				Drawable cachedImage = mAsyncImageLoader.loadDrawable(position, friendInfo.userName,
					friendInfo.headImageURL, new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable, String imageUrl) {
						ImageView imageViewByTag = (ImageView) tmpView
								.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, mContext.getResources().getDrawable(R.drawable.iv_user_photo));

				// A non-null return means the loader already had the image, so it is shown at once
				// and stored in mapPictureDrawble; a null return leaves the default photo until
				// the callback sets one.
				if (cachedImage == null) {
					holder.image.setImageResource(R.drawable.iv_user_photo);
				} else {
					holder.image.setImageDrawable(cachedImage);
					fileUtil.mapPictureDrawble.put(friendInfo.userName, cachedImage);
				}
			}
			return convertView;
		}

	}

	private class ViewHolder {
		ImageView image;
		CheckBox selectedBox;
		TextView text;
	}

	@Override
	public void onClick(View v) {
		
		if(v==releaseShareLayout){
			// 发布分享
			releaseShare();
		}else if(v==btBack){
			onBtnBackClick();
		}else if(v==btSearch){
			onBtnSearchClick();
		}
	}

	private void onBtnSearchClick() {

		// The keyboard is hidden using the window token of the view that currently has focus.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getCurrentFocus()
				.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		// The term is trimmed and lowercased, and searchFriend lowercases each name, so matching
		// ignores case.
		String strSearch = etSearchContent.getText().toString().trim().toLowerCase();
		if (strSearch.equals("")) {
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show();
		} else if(!isSearch){
			ArrayList<FriendInfo> friendInfoList = searchFriend(strSearch);
			cacheData();
			setFriendInfos(friendInfoList);
			setSelectedNames(friendInfoList);
			selectedCountText.setText("（已选" + selectedNames.size()+ "人）");
			adapter.setFriendInfoList(friendInfoList);
			adapter.notifyDataSetChanged();
			isSearch = true;
		}
	}

	/**
	 * 搜索功能 筛选用户名包含关键字的好友
	 *
	 */
	private ArrayList<FriendInfo> searchFriend(String strSearch) {

		// Keeps each friend whose lowercased name contains the term, in list order; the term must
		// already be lowercase.
		ArrayList<FriendInfo> friendInfoList = new ArrayList<FriendInfo>();
		for (int i = 0; i < friendInfos.size(); i++) {
			FriendInfo friendInfo = friendInfos.get(i);
			if (friendInfo.userName.toLowerCase().contains(strSearch)) {
				friendInfoList.add(friendInfo);
			}
		}
		return friendInfoList;
	}

	private void cacheData() {
		
		// Must run before setFriendInfos and setSelectedNames, which overwrite the lists copied
		// here.
		friendInfosCache.clear();
		friendInfosCache.addAll(friendInfos);
		selectedNamesCache.clear();
		selectedNamesCache.addAll(selectedNames);
	}

	private void recoverData() {

		// Restores the full list and adds back each cached selection not already present, so picks
		// made during the search are kept without duplicates; continuing the search example, [Bob]
		// with cache [Bob, Carl] becomes [Bob, Carl].
		friendInfos.clear();
		friendInfos.addAll(friendInfosCache);
		for (int i = 0; i < selectedNamesCache.size(); i++) {
			String name = selectedNamesCache.get(i);
			if (!selectedNames.contains(name)) {
				selectedNames.add(name);
			}
		}
	}

	private void setFriendInfos(ArrayList<FriendInfo> friendInfoList) {

		friendInfos.clear();
		friendInfos.addAll(friendInfoList);
	}

	private void setSelectedNames(ArrayList<FriendInfo> friendInfoList) {

		// Keeps only cached selections that are among the matches, in match order, so the count
		// and checkboxes cover visible friends only.
		selectedNames.clear();
		for (int i = 0; i < friendInfoList.size(); i++) {
			String friendName = friendInfoList.get(i).userName;
			if (selectedNamesCache.contains(friendName)) {
				selectedNames.add(friendName);
			}
		}
	}

	private void onBtnBackClick() {

		// Back first leaves a search, restoring list, selections and count; only a back press
		// outside a search closes the page.
		if (isSearch) {
			recoverData();
			selectedCountText.setText("（已选" + selectedNames.size()+ "人）");
			adapter.setFriendInfoList(friendInfos);
			adapter.notifyDataSetChanged();
			isSearch = false;
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean flag = false;
		// Only the first down event of the back key is routed to onBtnBackClick and consumed;
		// auto-repeats and other keys get the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			onBtnBackClick();
			flag = true;
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/**
	 * 选择好友后，发布分享
	 */
	private void releaseShare() {

		// While a search is active, selectedNames holds only the checked matches, so only those
		// friends receive the share.
		if (selectedNames.size() == 0) {
			Toast.makeText(this, "您还没有选择好友!", Toast.LENGTH_SHORT).show();
		} else {
			dialogManager.showDialogHotspotLoad();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// As in viewMyFriend, one Message is reused for every friend; once a share has
					// failed, later successes leave the failure to be reported.
					android.os.Message msg = android.os.Message.obtain();
					// Each name gets its own ShareFileToUser call with the same path, password,
					// rights, file name and description; a failure does not stop the loop.
					for (int i = 0; i < selectedNames.size(); i++) {
						String name = selectedNames.get(i);
						long rc = pNetstorage.ShareFileToUser(
								fileInfo.jniPath, name, passwordText,
								eAccessRight, fileInfo.Name,
								"", fileDescribe);
						if (rc == 0) {// 根据路径同步对应文件列表
							// After a successful share the parent directory is synced:
							// "/docs/a.txt" gives index 5 and parent "/docs", while "/a.txt" gives
							// index 0 and the root "/".
							int index = fileInfo.jniPath.lastIndexOf("/");
							String fileParentDirPath;
							LogShow.v(TAG, "path = " + fileInfo.jniPath
									+ ",index=" + index);
							if (index == 0) {
								fileParentDirPath = "/";
							} else {
								fileParentDirPath = fileInfo.jniPath
										.substring(0, index);
							}
							pNetstorage.SyncDir(fileParentDirPath,
									1,
									16);
							// This check keeps an earlier failure from being overwritten, so the
							// page finishes only when every call returned 0.
							if (msg.what != MSG_WHAT_FAILED) {
								msg.what = MSG_WHAT_SHARE_SUCCEED;
							}
						} else {
							msg.what = MSG_WHAT_FAILED;
							msg.obj = JniResult.getResString(rc);
							LogShow.v(TAG,
									JniResult.getResString(rc) + " rc = " + rc);
						}
					}
					mHandler.sendMessage(msg);
				}
			}).start();
		}
	}
	
}
