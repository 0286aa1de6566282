/*
 * Shows a pull-to-refresh list of friend entries and lets the user open directories of shared
 * items, keeping a stack of opened directories and a per-directory cache of loaded lists. Loads
 * run on plain threads that call FileUtil and post numbered messages to mHandler. On the UI
 * thread, mHandler copies the list for the current path into the adapter's backing list. The back
 * key pops the directory stack, reusing a cached list when one exists or reloading otherwise, and
 * calls FileUtil's exit at the root. currentPath lets the handler drop late results for a
 * directory the user has already left.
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
import com.melvilor.disk99.adapter.MyFriendFileAdapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.listview.PullToRefreshListView;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFriendActivity extends Activity{
	
	private PullToRefreshListView listView;
	private LinearLayout emptyView;
	private TextView errorText;
	private MyFriendFileAdapter myFriendFileAdapter;
	private FileUtil fileUtil = FileUtil.GetInstance();
	private DialogManager dialogManger = DialogManager.GetInstance();
	/**
	 * Set in initMember to a handler that runs onkeyBackClicked for any message, so code holding
	 * it can start the same back navigation.
	 */
	public static CallBackOnKeyDownHandler callBackHanlder = null;
	/**
	 * Backing list of the adapter; every refresh path clears and refills this same object and then
	 * notifies, so the adapter must keep this reference.
	 */
	private List<FriendInfo>friendInfoListCache;
	/**
	 * Gates pull-to-refresh: a root reload starts only while this is true, otherwise message 3
	 * just stops the indicator.
	 */
	private boolean isRefressComplete=false;
	/**
	 * Opened directories with the newest at index 0; empty means the root list is shown.
	 */
	private ArrayList<FriendInfo>dirStack = new ArrayList<FriendInfo>();
	/**
	 * Key of the root list in both caches; the handler compares currentPath with the literal 0,
	 * which matches this value.
	 */
	private long fileIDDefault=0;
	/**
	 * Lists per directory fileID, root under fileIDDefault; a directory's entry is put in empty
	 * when it is opened, and the handler puts in each loaded list that message 0 or 2 carries.
	 */
	private HashMap<Long,List<FriendInfo>>friendInfoMapCache = new HashMap<Long,List<FriendInfo>>();
	/**
	 * Filled by the load threads with each fully loaded list, keyed the same way as
	 * friendInfoMapCache.
	 */
	private HashMap<Long,List<FriendInfo>>scanFriendInfoCache = new HashMap<Long,List<FriendInfo>>();
	/**
	 * Staging list that back navigation fills from the cache before refreshScanCache copies it
	 * into the adapter list.
	 */
	private List<FriendInfo>scanListCache = new ArrayList<FriendInfo>();
	/**
	 * Lets message 0 close the loading dialog once; back navigation sets it to true again before
	 * reloading.
	 */
	private boolean isCloseDialog = true;
	/**
	 * fileID of the level on screen; for example after opening directory 12, a message 2 with arg1
	 * 7 is ignored.
	 */
	private long currentPath=0;
	
	
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			
			// Message 0 carries a root list in obj; it is always cached but shown only while the
			// root is current.
			if(msg.what==0){
				  isRefressComplete=false;
				  friendInfoMapCache.put(fileIDDefault, (List<FriendInfo>) msg.obj);
				  if(currentPath==0){
					  LogShow.v("currentPath", "0");
					  refresh();
			      }
				  if(isCloseDialog){
					  	LogShow.v("dialogManger", "dialogManger == "+Constant.context_loginMonitor.toString());
						LogShow.v("dialogManger", "0k");
						isCloseDialog = false;
						dialogManger.closeDialogHotspotLoad();
				  }
			  }else if(msg.what==1){
				  if(currentPath==0){
					  LogShow.v("currentPath", "1");
					  listView.onRefreshComplete();
				     isRefressComplete=true;
				  }
				  int start = listView.getFirstVisiblePosition();
				  int end = listView.getLastVisiblePosition();
				  LogShow.v("ScrollListener", "start = "+start+",end = "+end);
				  myFriendFileAdapter.unLockImageDownload(start,end);
			  }else if(msg.what==2){
				  LogShow.v("currentPath", "2"+":"+msg.arg1+",currentPath = "+currentPath);
				  if(currentPath==msg.arg1){
					  friendInfoMapCache.put(currentPath, (List<FriendInfo>) msg.obj);
					  listView.onRefreshComplete();
					  isRefressComplete=false;
					  refresh();
				  }
			  }else if(msg.what==3){
				  listView.onRefreshComplete();
				  if(friendInfoListCache.size()==0){
					  emptyView.setVisibility(View.VISIBLE);
			 		  isRefressComplete=true;
			 	   }else{
					  emptyView.setVisibility(View.INVISIBLE);
				   }
			  }else if(msg.what==4){
				  refreshComplete();
				  isRefressComplete=true;
			  }else if(msg.what==5){
				   emptyView.setVisibility(View.INVISIBLE);
			  }else if(msg.what==6 &&currentPath==msg.arg1){
				   listView.onRefreshComplete();
				   errorText.setText("分享目录为空");
 				   emptyView.setVisibility(View.VISIBLE);
 				   isRefressComplete=false;
			  }
			  
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initWiget must bind listView before initMember sets the adapter, and the
		// adapter must exist before monitoringFriendMessage locks its image loading.
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hotmain);
		initWiget();
		initMember();
		monitoringFriendMessage();
		listViewListener();
		listViewItemOnClick();
	}
	
	
	@Override
	protected void onResume() {
		listView.scrollListenerLock(1, myFriendFileAdapter);
		// Records this activity as the current one in the shared Constant state.
		Constant.ACTIVITY_TYPE = Constant.ACTIVITY_TYPE_MyFriendActivity;
		super.onResume();
	}
	
	@Override
	protected void onPause(){
		dialogManger.closeDialogHotspotLoad();
		super.onPause();
	}
	
	
	private void listViewItemOnClick()
	{
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) 
			{
				if(!Constant.IsConnectedNetwork){
					Toast.makeText(MyFriendActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
				}else{
					// Picks the cached list for the level on screen, so the clicked position
					// indexes the same rows the adapter shows.
					ArrayList<FriendInfo> friendInfoListCache = new ArrayList<FriendInfo>();
					if(dirStack.size()==0){
						friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
					}else{
						friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
					}
					if(friendInfoListCache.size()>0){
						// List positions are one ahead of the cached list's indexes, so position 0
						// is skipped; position 3 picks item 2.
						if(position >= 1){
							final FriendInfo friendInfo = friendInfoListCache.get(position-1);
							if (!friendInfo.IsDir) {
								onClickFile(friendInfo);
							} else {
								// Clears the rows and sets currentPath before the load starts. The
								// empty cache entry makes refresh return early until message 2
								// fills it, and pushing the entry onto the stack makes it the
								// current level.
								refreshGoingDir();
								listView.pullRefreshGoing();
								currentPath = friendInfo.fileID;
								friendInfoMapCache.put(friendInfo.fileID,new ArrayList<FriendInfo>());
								dirStack.add(0,friendInfo);
								new Thread(){
									public void run(){
										ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
										int friendInfoListSize = fileUtil.getDirFriendInfoList(friendMapInfoList,friendInfo,mHandler);
										// An empty directory is reported with message 6, its
										// fileID cast to int in arg1 to match the handler's check.
										if(friendInfoListSize==0){
											  Message msg = new Message();
											  msg.arg1 = (int) friendInfo.fileID;
											  msg.what = 6;
											  mHandler.sendMessage(msg);
										}else{
											scanFriendInfoCache.put(friendInfo.fileID, friendMapInfoList);
										}
									}
								}.start();
							}
						}
					}
				}
			}
		});
	}

	protected void onClickFile(FriendInfo friendInfo){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// Both image cache fields are nulled on the shared object before it is put in the bundle
		// with putSerializable.
		friendInfo.headImageCached = null;
		friendInfo.ShareImageCached = null;
		bundle.putSerializable("userInfo",friendInfo);
		LogShow.v("onClickFile","urlStr="+friendInfo.headImageURL+",friendInfo = "+friendInfo);
		bundle.putString("from", "MyFriendActivity");
		intent.putExtras(bundle);
		intent.setClass(this, MyFriendDataActivity.class);
		LogShow.v("tag", "friendInfo = "+friendInfo);
		startActivity(intent);
	}
	
	private void listViewListener()
	{
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() 
			{
				if(!Constant.IsConnectedNetwork){
					Toast.makeText(MyFriendActivity.this, R.string.network_show, Toast.LENGTH_SHORT).show();
					// Offline, no load starts and message 3 ends the pull gesture.
					mHandler.sendEmptyMessage(3);
				}else{
					emptyView.setVisibility(View.INVISIBLE);
					new Thread(){
						public void run()
						{
							LogShow.v("onkeyDownOver","isRefressComplete:"+isRefressComplete);
							// Reloads the root list only once the last load finished and the root is
							// shown; otherwise message 3 just stops the pull indicator.
							if(isRefressComplete && dirStack.size()==0)
							{
								ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
								friendMapInfoList.clear();
								int totalCount= fileUtil.getFriendInfoList(friendMapInfoList,mHandler);
								LogShow.v("totalSize", "go--Thread:"+totalCount);
								
								// Only a load whose returned count equals the list size is stored
								// and reported; otherwise no message is sent and the indicator
								// stays until something else ends it.
								if(totalCount==friendMapInfoList.size())
								{
									scanFriendInfoCache.put(fileIDDefault, friendMapInfoList);
									mHandler.sendEmptyMessage(4);
			                    }
					       }else{
					    	    mHandler.sendEmptyMessage(3);
					       }
					}
				}.start();
		   }
		}
	});
}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the first back press is handled; repeats and other keys go to the default handling,
		// and returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			onkeyBackClicked();
			return true;
		}
		else
		{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	public  void onkeyBackClicked(){
			LogShow.v("filelistURLDowload", dirStack.size()+" == dirStack");
			listView.onRefreshComplete();
			// At the root there is nothing to pop, so FileUtil's exit is called.
			if(dirStack.size()==0){
				fileUtil.exit();
			}else{
				emptyView.setVisibility(View.INVISIBLE);
				dirStack.remove(0);
				// After popping, a cached list for the new top level is shown through
				// scanListCache and the method returns without reloading; this holds for the root
				// and for a parent directory alike.
				if(dirStack.size()==0){
					currentPath = fileIDDefault;
					if(friendInfoMapCache.get(fileIDDefault)==null){
					}else{
						scanListCache.clear();
						isRefressComplete=true;
						scanListCache.addAll(friendInfoMapCache.get(fileIDDefault));
						refreshScanCache();
						return;
					}
				}else{
					if(friendInfoMapCache.get(dirStack.get(0).fileID)==null){
					}else{
						currentPath = dirStack.get(0).fileID;
						scanListCache.clear();
						scanListCache.addAll(friendInfoMapCache.get(dirStack.get(0).fileID));
						refreshScanCache();
						return;
					}
				}
				// Reached only when the new top level has no cached list: the rows are cleared,
				// the dialog may be closed again by message 0, and a thread reloads that level.
				refreshGoingDir();
				listView.pullRefreshGoing();
				isCloseDialog = true;
				new Thread(){
					public void run(){
						if(dirStack.size()==0)
						{
							currentPath = fileIDDefault;
					    	ArrayList<FriendInfo> friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
							friendInfoListCache.clear();
							int totalCount = fileUtil.getFriendInfoList(friendInfoListCache, mHandler);
							LogShow.v("filelistURLDowload", dirStack.size()+" == dirStack");
							LogShow.v("onkeyDownOver","totalCount:"+totalCount+",friendInfoListCacheSize:"+friendInfoListCache.size());
							// Message 1 is sent only when the returned count equals the number of
							// entries gathered.
							if(totalCount==friendInfoListCache.size()){
								LogShow.v("onkeyDownOver","Yes--ok");
								mHandler.sendEmptyMessage(1);
							}
					    }
					    else
					    {
					    	ArrayList<FriendInfo> friendInfoListCache = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
					    	currentPath = dirStack.get(0).fileID;
					    	friendInfoListCache.clear();
					    	fileUtil.getDirFriendInfoList(friendInfoListCache,dirStack.get(0),mHandler);
					    }
				    }
				}.start();
			}
		
	}
	
	/**
	 * Handles messages on the thread that created it, the UI thread in initMember, so
	 * onkeyBackClicked can touch views.
	 */
	class CallBackOnKeyDownHandler extends Handler
	{
		@Override
		public void handleMessage(Message msg) 
		{
				onkeyBackClicked();
		}
	};
	
	
	private void monitoringFriendMessage() 
	{
        // Offline start shows the error text and sets isRefressComplete so a later pull can retry
        // the root load.
        if(!Constant.IsConnectedNetwork){
        	errorText.setText("加载数据失败，请重试");
        	emptyView.setVisibility(View.VISIBLE);
		    isRefressComplete=true;
		    Toast.makeText(MyFriendActivity.this, "网络联接断开，加载数据失败", Toast.LENGTH_LONG).show();
        }else{
			myFriendFileAdapter.lockImageDownload();
			LogShow.v("dialogManger", "dialogMangerShow == "+Constant.context_loginMonitor.toString());
			listView.pullRefreshGoing();
			new Thread(){
			public void run() 
			{
			ArrayList<FriendInfo> friendMapInfoList = new ArrayList<FriendInfo>();
			// The root cache entry is the same list object being filled, so the handler and
			// refresh read it as it grows.
			friendInfoMapCache.put(fileIDDefault, friendMapInfoList);
			int totalCount= fileUtil.getFriendInfoList(friendMapInfoList,mHandler);
			LogShow.v("totalSize", "go--Thread:"+totalCount+",friendMapInfoList.size()="+friendMapInfoList.size());
			
			// A complete load sends message 1, which unlocks image loading that was locked before
			// the thread started.
			if(totalCount==friendMapInfoList.size())
			{
				mHandler.sendEmptyMessage(1);
				scanFriendInfoCache.put(fileIDDefault, friendMapInfoList);
		}
		}
		}.start();
    }		
		
}

	private void initWiget() 
	{
		
		listView = (PullToRefreshListView)findViewById(R.id.hotList);
		emptyView = (LinearLayout)findViewById(R.id.im_share_background);
		errorText = (TextView)findViewById(R.id.tv_share_null);
	}
	
	
	private void initMember()
	{
		callBackHanlder = new CallBackOnKeyDownHandler();
		friendInfoListCache = new ArrayList<FriendInfo>();
		myFriendFileAdapter = new MyFriendFileAdapter(MyFriendActivity.this,friendInfoListCache);
		listView.setAdapter(myFriendFileAdapter);
	}
	
	
	/**
	 * Shows whatever back navigation staged; an empty list picks its message from network state
	 * and sets isRefressComplete so pulling can reload.
	 */
	private void refreshScanCache() {
		friendInfoListCache.clear();
		friendInfoListCache.addAll(scanListCache);
		LogShow.v("friendInfoList", friendInfoListCache.size()+"==friendInfoListCache");
		if(friendInfoListCache.size()==0){
			if(Constant.IsConnectedNetwork){
				errorText.setText("您还没有添加9友");
			}else{
				errorText.setText("加载数据失败，请重试");
			}
	 		emptyView.setVisibility(View.VISIBLE);
	 		isRefressComplete=true;
		}else{
			emptyView.setVisibility(View.INVISIBLE);
		}
		myFriendFileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Empties the visible rows while the next level loads; adding the fresh empty list leaves
	 * friendInfoListCache empty.
	 */
	private void refreshGoingDir(){
		ArrayList<FriendInfo> friendInfolistRefrsh = new ArrayList<FriendInfo>();
		friendInfoListCache.clear();
		friendInfoListCache.addAll(friendInfolistRefrsh);
		myFriendFileAdapter.notifyDataSetChanged();
	}
	
	private void refresh() 
	{
		ArrayList<FriendInfo> friendInfolistRefrsh;
		// Inside a directory, an empty cached list means the load has not delivered yet, so the
		// view is left as it is; the root shows the empty view instead.
		if(dirStack.size()==0){
			  friendInfolistRefrsh = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
		  }else{
			  friendInfolistRefrsh = (ArrayList<FriendInfo>) friendInfoMapCache.get(dirStack.get(0).fileID);
			  if(friendInfolistRefrsh.size()==0){
				  return;
			  }else{
				  dialogManger.closeDialogHotspotLoad();
			  }
		  }
		  friendInfoListCache.clear();
		  friendInfoListCache.addAll(friendInfolistRefrsh);
		  LogShow.v("friendInfoList", friendInfoListCache.size()+"==friendInfoListCache");
		  if(friendInfoListCache.size()==0){
			if(Constant.IsConnectedNetwork){
				errorText.setText("您还没有添加9友");
			}else{
				errorText.setText("加载数据失败，请重试");
			}
	 		emptyView.setVisibility(View.VISIBLE);
	 		isRefressComplete=true;
		  }else{
			  emptyView.setVisibility(View.INVISIBLE);
		  }
		  myFriendFileAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Same copy and empty-state rules as refresh, always from the root cache, and it also stops
	 * the pull indicator.
	 */
	private void refreshComplete() 
	{
		ArrayList<FriendInfo> friendMapInfoList = (ArrayList<FriendInfo>) friendInfoMapCache.get(fileIDDefault);
		friendInfoListCache.clear();
		friendInfoListCache.addAll(friendMapInfoList);
		LogShow.v("friendInfoList", friendInfoListCache.size()+"==friendInfoListCache");
		if(friendInfoListCache.size()==0){
		  if(Constant.IsConnectedNetwork){
		    errorText.setText("您还没有添加9友");
		  }else{
	        errorText.setText("加载数据失败，请重试");
		  }
		  emptyView.setVisibility(View.VISIBLE);
		  isRefressComplete=true;
		}else{
			emptyView.setVisibility(View.INVISIBLE);
		}
		listView.onRefreshComplete();
	}

}
