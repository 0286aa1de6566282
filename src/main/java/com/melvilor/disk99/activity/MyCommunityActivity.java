/*
 * Shows a pull-to-refresh list of FriendInfo entries that can be browsed like folders: a root list
 * stored under fileIDDefault, with opened directories kept on dirStack, innermost at index 0.
 * Worker threads fetch lists through FileUtil and are passed mHandler. The handler applies the
 * numbered messages on the main thread, storing lists in friendInfoMapCache and redrawing only
 * when a message's directory matches currentPath. The adapter's list is refilled in place from
 * whichever cached list is current. isRefressComplete gates new root pull refreshes, and back
 * presses pop dirStack, reusing cached lists before refetching.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.MyCommunityAdapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.listview.PullToRefreshListView;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCommunityActivity extends Activity {
	private PullToRefreshListView listView;
	private LinearLayout emptyView;
	private TextView errorText;
	//公共资源类
	private FileUtil fileUtil = FileUtil.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();
	private MyCommunityAdapter myCommunityAdapter;
	/**
	 * Empty means the root is shown. Clicks and refresh() choose their cached list by the size and
	 * top of this stack, not by currentPath.
	 */
	private ArrayList<FriendInfo> dirStack = new ArrayList<FriendInfo>();
	private List<FriendInfo> friendInfoListCache;//listAdapter主数据，动态刷新
	/**
	 * True once a root load or refresh has ended or shown the empty view, and only then may a pull
	 * refresh at the root fetch again. Messages 0, 2 and 6 set it false.
	 */
	private boolean isRefressComplete = false;
	/**
	 * Lets message 0 close the loading dialog once per load. Back navigation sets it true again
	 * before a refetch.
	 */
	private boolean isCloseDialog = true;
	private long fileIDDefault = 0L;
	/**
	 * Directory fileID to its entry list, root under fileIDDefault. A directory's entry is put in
	 * empty when it is opened; the handler puts in each loaded list that message 0 or 2 carries.
	 */
	private HashMap<Long, List<FriendInfo>> friendInfoMapCache = new HashMap<Long, List<FriendInfo>>();
	private HashMap<Long, List<FriendInfo>> scanFriendInfoCache = new HashMap<Long, List<FriendInfo>>();//缓存所扫描到的fileinfo
	/**
	 * Staging list that back navigation fills from a cached directory before refreshScanCache
	 * copies it into the adapter list.
	 */
	private List<FriendInfo> scanListCache = new ArrayList<FriendInfo>();
	/**
	 * Compared with a message's arg1 so that late replies for a directory the user has left are
	 * dropped. The value 0 stands for the root, matching fileIDDefault.
	 */
	private long currentPath = 0;//存储当前路径
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registers with the shared FileUtil, whose exit() is called when back is pressed at the
		// root.
		fileUtil.addActivity(this);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotmain);
		// Views and the adapter must exist before monitoringFriendMessage, which uses both and
		// whose loading thread posts messages that touch them.
		initWiget();
		initMember();
		monitoringFriendMessage();
		listViewListener();
		listViewItemOnClick();
	}
	@Override
	protected void onResume() {
		listView.scrollListenerLock(2, myCommunityAdapter);
		Constant.ACTIVITY_TYPE = Constant.ACTIVITY_TYPE_MyCommunityActivity;
		super.onResume();
	}
	@Override
	protected void onPause() {
		// Closes the loading dialog whenever the screen leaves the foreground, such as when the
		// friend page opens on top.
		dialogManger.closeDialogHotspotLoad();
		super.onPause();
	}
	private void listViewItemOnClick() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Offline clicks only show a toast, and nothing is opened or loaded.
				if (!Constant.IsConnectedNetwork){
					Toast.makeText(MyCommunityActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
				}else{
					final ArrayList<FriendInfo> friendInfoList;
					
					if (dirStack.size() == 0) {
						friendInfoList = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
					}else{
						friendInfoList = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
					}
					// List positions are one ahead of entry indexes, so position 0 opens nothing
					// and position 3 opens entry 2.
					if(friendInfoList.size() > 0 && position >= 1){
						final FriendInfo friendInfo = friendInfoList.get(position-1);
						// Non-directory entries open the friend page; directories load in place
						// and are pushed onto dirStack.
						if(!friendInfo.IsDir){
							onClickFile(friendInfo);
						}else{
							// The rows are emptied to match the empty list registered below. While
							// it stays empty, the size check above ignores clicks.
							refreshGoingDir();
							listView.pullRefreshGoing();
							
							currentPath = friendInfo.fileID;//设置当前路径
							// An empty list is registered before the fetch; message 2 puts the
							// loaded one in its place.
							friendInfoMapCache.put(friendInfo.fileID, new ArrayList<FriendInfo>());
							// Pushed after the put, so clicks and refresh() at this level find the
							// empty list until message 2 replaces it.
							dirStack.add(0, friendInfo);
							new Thread(){
								public void run() {
									final ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
									LogShow.v("getDirMyCommunityInfoList", "0");
									// A returned size of 0 is treated as an empty directory. On
									// other sizes this thread posts nothing, and the screen is
									// updated from message 2.
									int friendInfoListSize = fileUtil.getDirMyCommunityInfoList(friendMapInfoList, friendInfo, mHandler);
									if (friendInfoListSize == 0){
										Message msg = new Message();
										// arg1 holds the fileID narrowed to int, and the handler
										// compares it with currentPath.
										msg.arg1 = (int)friendInfo.fileID;
										msg.what = 6;
										mHandler.sendMessage(msg);
									}else{
										scanFriendInfoCache.put(friendInfo.fileID, friendMapInfoList);
									}
								};
							}.start();
						}
					}
				}
			}
		});
		
	}
	protected void onClickFile(final FriendInfo userInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The images are cleared on the entry object itself before it is serialized, so the listed
		// row loses its cached images as well.
		userInfo.headImageCached = null;
		userInfo.ShareImageCached = null;
		bundle.putSerializable("userInfo",userInfo );
		LogShow.v("urlStr", "urlStr=" + userInfo.headImageURL);
		bundle.putString("from", "MyCommunityActivity");
		intent.putExtras(bundle);
		intent.setClass(MyCommunityActivity.this, MyFriendDataActivity.class);
		startActivity(intent);
	}
	private void listViewListener(){
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				if (!Constant.IsConnectedNetwork){
					Toast.makeText(MyCommunityActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
					// Message 3 stops the pull animation and shows the empty view if no rows are
					// listed.
					mHandler.sendEmptyMessage(3);
				}else{
					emptyView.setVisibility(View.INVISIBLE);
					new Thread() {
						public void run() {
							// A new pull refresh of the root starts only after the previous load
							// finished and while the root is shown; otherwise message 3 just ends
							// the refresh.
							if (isRefressComplete && dirStack.size() == 0) {
								ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
								friendMapInfoList.clear();
								int totalSize = fileUtil.getMyCommunityInfoList(friendMapInfoList,mHandler);
								LogShow.v("totalSize", "go--Thread:" + totalSize);
								// Only a fetch whose reported total matches the filled list ends
								// with message 4. On a mismatch this thread posts nothing.
								if (totalSize == friendMapInfoList.size()) {
									scanFriendInfoCache.put(fileIDDefault, friendMapInfoList);
									// For message 4, refreshComplete() reads the root entry of
									// friendInfoMapCache, not this local list.
									mHandler.sendEmptyMessage(4);
								}
							} else {
								mHandler.sendEmptyMessage(3);
							}
						}
					}.start();
				}
				
				
			}
		});
	}
	private void monitoringFriendMessage() {
		if (!Constant.IsConnectedNetwork){
			this.errorText.setText("加载数据失败，请重试");
			this.emptyView.setVisibility(View.VISIBLE);
			// Set so that a later pull refresh, once online, may fetch the root.
			isRefressComplete = true;
			
			Toast.makeText(MyCommunityActivity.this, "网络联接断开，加载数据失败", Toast.LENGTH_LONG).show();
		}else{
			// Image downloads stay locked until message 1 unlocks them for the visible rows.
			myCommunityAdapter.lockImageDownload();
			LogShow.v("myFrient", "again more");
			LogShow.v("TAG", "monitoringFriendMessage()---------");
			listView.pullRefreshGoing();
		
			new Thread() {
				public void run() {
					ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
					// The root entry is registered before fetching, so clicks and back navigation
					// find a list while it loads.
					friendInfoMapCache.put(fileIDDefault, friendMapInfoList);
					int totalSize = fileUtil.getMyCommunityInfoList(friendMapInfoList,
							mHandler);
					LogShow.v("totalSize", "go--Thread:" + totalSize + ",friendMapInfoList.size()="
							+ friendMapInfoList.size());
					if (totalSize == friendMapInfoList.size()) {
						mHandler.sendEmptyMessage(1);
						scanFriendInfoCache.put(fileIDDefault, friendMapInfoList);
					}
				}
			}.start();
		}
	}
	
	// 0: data arriving, 1: load finished, 2: directory data, 3: refresh failed,
	// 4: pull refresh finished, 5: hide empty view, 6: empty shared directory
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Message 0 carries the loaded root list; only the root view is redrawn from it, and the
			// loading dialog is closed once per load through isCloseDialog.
			if (msg.what == 0) {
				isRefressComplete = false;
				friendInfoMapCache.put(fileIDDefault, (List<FriendInfo>) msg.obj);
				if (currentPath == 0){
					LogShow.v("currentPath", "0");
					refresh();
				}
				if (isCloseDialog) {
					isCloseDialog = false;
					dialogManger.closeDialogHotspotLoad();
				}
			} else if (msg.what == 1) {
				// The pull state ends only at the root, but downloads are unlocked for the visible
				// rows wherever the user is, for example rows 0 to 7 when those are on screen.
				if (currentPath == 0){
					LogShow.v("currentPath", "1");
					listView.onRefreshComplete();
					isRefressComplete = true;
				}
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
				myCommunityAdapter.unLockImageDownload(start, end);

			}else if (msg.what == 2){
				LogShow.v("currentPath", "2" + ":" + msg.arg1+",currentPath = " +currentPath);
				// currentPath is a long and arg1 an int, so a match needs the directory id to fit
				// in an int. Replies for a directory already left are ignored.
				if (currentPath == msg.arg1){
					friendInfoMapCache.put(currentPath, (List<FriendInfo>) msg.obj);
					listView.onRefreshComplete();
					isRefressComplete = false;
					refresh();
				}
			}else if (msg.what == 3) {
				listView.onRefreshComplete();
				// friendInfoListCache is what the adapter shows, so the empty view appears only
				// when no rows are listed, and a new pull refresh is then allowed.
				if (friendInfoListCache.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					isRefressComplete = true;
				} else {
					emptyView.setVisibility(View.INVISIBLE);
				}
			} else if (msg.what == 4) {
				refreshComplete();
				isRefressComplete = true;
			}else if (msg.what == 5) {
				emptyView.setVisibility(View.INVISIBLE);
			}	else if (msg.what == 6){
				// Ignored when the user has moved to another directory. Otherwise it ends the
				// refresh and shows the empty-directory text.
				if (currentPath == msg.arg1){
					listView.onRefreshComplete();
					errorText.setText("分享目录为空");
					emptyView.setVisibility(View.VISIBLE);
					isRefressComplete = false;
				}
			}
		};
		
	};
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Only the first back event is handled here; repeats from a held key go to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onkeyBackClicked();
		     handled = true;
		} else {
		     handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	public void onkeyBackClicked() {
		LogShow.v("filelistURLDowload", dirStack.size()+" == dirStack");
		listView.onRefreshComplete();
		// At the root, back exits through FileUtil instead of just closing this screen.
		if (dirStack.size() == 0) {
			FileUtil.GetInstance().exit();
		}else{
			emptyView.setVisibility(View.INVISIBLE);
			// Pops the innermost directory. The new top, or the root when the stack empties, is
			// shown next.
			dirStack.remove(0);
			if (dirStack.size() == 0){
				LogShow.v("scanFriendInfoCache", "scanFriendInfoCache.get(fileIDDefault) == "+String.valueOf(friendInfoMapCache.get(fileIDDefault)));
				currentPath = fileIDDefault;
				// A cached list is shown at once without fetching, and isRefressComplete is set so
				// that a pull refresh at the root works again.
				if (friendInfoMapCache.get(fileIDDefault) != null){
					LogShow.v("scanFriendInfoCache", "scanFriendInfoCache.get(fileIDDefault).size() == "+friendInfoMapCache.get(fileIDDefault).size());
					scanListCache.clear();
					isRefressComplete = true;
					scanListCache.addAll(friendInfoMapCache.get(fileIDDefault));
					refreshScanCache();
					return;
				}
			}else{
				if (friendInfoMapCache.get(dirStack.get(0).fileID) != null){
					currentPath = dirStack.get(0).fileID;
					scanListCache.clear();
					scanListCache.addAll(friendInfoMapCache.get(dirStack.get(0).fileID));
					refreshScanCache();
					return;
				}
			}
			
			
			// With no cached list, the rows are cleared and the refresh animation starts before
			// refetching on a worker thread. isCloseDialog lets the next message 0 close the
			// loading dialog.
			refreshGoingDir();
			listView.pullRefreshGoing();
			isCloseDialog = true;
			new Thread(){
				public void run() {
					if (dirStack.size() == 0){
						// currentPath is written from this worker thread and read by the handler
						// on the main thread.
						currentPath = fileIDDefault;
						// This local list shadows the field of the same name. It is the cached
						// root list, cleared and refilled in place by the fetch.
						ArrayList<FriendInfo> friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
						friendInfoListCache.clear();
						int totalSize = fileUtil.getMyCommunityInfoList(friendInfoListCache,mHandler);
						LogShow.v("filelistURLDowload", dirStack.size()+" == dirStack");
						LogShow.v("totalSize", "go--Thread:" + totalSize);
						if (totalSize == friendInfoListCache.size()) {
							scanFriendInfoCache.put(fileIDDefault, friendInfoListCache);
							mHandler.sendEmptyMessage(1);
						}
					}else{
						ArrayList<FriendInfo> friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
						currentPath = dirStack.get(0).fileID;//设置当前路径
						friendInfoListCache.clear();
						// The returned size is not checked here, and the screen updates only from
						// the handler's messages.
						fileUtil.getDirMyCommunityInfoList(friendInfoListCache, dirStack.get(0), mHandler);
					}
				};
			}.start();
		}
	}
	private void initWiget() {
		listView = (PullToRefreshListView) findViewById(R.id.hotList);
		emptyView = (LinearLayout) findViewById(R.id.im_share_background);
		errorText = (TextView) findViewById(R.id.tv_share_null);
	}
	private void initMember(){
		// Published through the static callBackHanlder, which each new instance replaces, so other
		// code can trigger back navigation by sending it any message.
		callBackHanlder = new CallBackOnKeyDownHandler(); 
		// Created once and handed to the adapter. Later code only clears and refills this same
		// list and then notifies the adapter.
		friendInfoListCache = new ArrayList<FriendInfo>();
		myCommunityAdapter = new MyCommunityAdapter(this,friendInfoListCache);
		listView.setAdapter(myCommunityAdapter);
	}
	class CallBackOnKeyDownHandler extends Handler {
		public void handleMessage(Message msg) {
			onkeyBackClicked();
		}
	}	
	public static CallBackOnKeyDownHandler callBackHanlder = null;
	private void refreshScanCache(){
		friendInfoListCache.clear();
		friendInfoListCache.addAll(scanListCache);
		LogShow.v("friendInfoList", friendInfoListCache.size() + "==friendInfoListCache");
		
		// The empty text depends on the network flag, and an empty list allows a new pull refresh.
		if (friendInfoListCache.size() == 0) {
			if(Constant.IsConnectedNetwork){
				errorText.setText("您还没有添加圈子");
			}else{
				errorText.setText("加载数据失败，请重试");
			}
			emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		myCommunityAdapter.notifyDataSetChanged();
	}
	/**
	 * Empties the shown rows while a directory loads; adding the fresh empty list changes nothing
	 * beyond the clear.
	 */
	private void refreshGoingDir(){
		final ArrayList<FriendInfo> friendInfolistRefrsh = new ArrayList<FriendInfo>();
		friendInfoListCache.clear();
		friendInfoListCache.addAll(friendInfolistRefrsh);
		myCommunityAdapter.notifyDataSetChanged();
	}
	private void refresh(){
		final ArrayList<FriendInfo> friendInfolistRefrsh;
		// In a directory, an empty cached list means data has not arrived, so the screen and
		// loading dialog are left as they are. A filled list closes the dialog and is shown. At
		// the root, an empty list shows the empty view instead.
		if (dirStack.size() == 0) {
			friendInfolistRefrsh = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
		}else{
			friendInfolistRefrsh = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
			LogShow.v("friendInfolistRefrsh",friendInfolistRefrsh.size() + "==friendInfolistRefrsh");
			if (friendInfolistRefrsh.size() == 0){
				return;
			}
			dialogManger.closeDialogHotspotLoad();
		}
		
		friendInfoListCache.clear();
		friendInfoListCache.addAll(friendInfolistRefrsh);
		LogShow.v("friendInfoList", friendInfoListCache.size() + "==friendInfoListCache");
		
		if (friendInfoListCache.size() == 0) {
			if(Constant.IsConnectedNetwork){
				errorText.setText("您还没有添加圈子");
			}else{
				errorText.setText("加载数据失败，请重试");
			}
			emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		myCommunityAdapter.notifyDataSetChanged();
	}
	private void refreshComplete(){
		// Shows the root list after a pull refresh and then ends the pull animation, whichever
		// view is chosen.
		ArrayList<FriendInfo> friendMapInfoList = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
		friendInfoListCache.clear();
		friendInfoListCache.addAll(friendMapInfoList);
		LogShow.v("friendInfoList", friendInfoListCache.size() + "==friendInfoListCache");
		
		if (friendInfoListCache.size() == 0) {
			if(Constant.IsConnectedNetwork){
				errorText.setText("您还没有添加圈子");
			}else{
				errorText.setText("加载数据失败，请重试");
			}
			emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		listView.onRefreshComplete();
	}
}
