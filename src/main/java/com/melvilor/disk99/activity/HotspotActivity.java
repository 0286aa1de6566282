/*
 * Shows a pull-to-refresh list of hot shared files and opens a file's detail screen when its row
 * is tapped. Loads run on worker threads that fill hotspotInfoListcach through
 * FileUtil.getFriendInfoList, which is handed mHandler. On the main thread, the handler copies
 * that cache into hotspotInfoList, the list the adapter displays. isRefressComplete gates new
 * loads, so a pull made while a load is still running only ends the pull animation. Back exits
 * through FileUtil.exit.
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
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.HotFileAdapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.HotInfo;
import com.melvilor.disk99.listview.PullToRefreshListView;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

public class HotspotActivity extends Activity {
	private PullToRefreshListView listView;
	private HotFileAdapter hotFileAdapter;
	private LinearLayout emptyView;
	private TextView errorText;
	/**
	 * Worker threads write the cache list, while the adapter's list is changed only in refresh and
	 * refreshComplete on the main thread.
	 */
	private ArrayList<HotInfo> hotspotInfoListcach, hotspotInfoList;
	private DialogManager dialogManger = DialogManager.GetInstance();
	/**
	 * True when a new load may start. Message 0 sets it to false, and messages 1, 4, the fallback
	 * branch and any empty cache set it back to true.
	 */
	private boolean isRefressComplete = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.hotmain);
		initWiget();
		initMember();
		monitoringHotMessage();
		listViewListener();
		listViewItemOnClick();
	}

	@Override
	protected void onResume() {
		this.listView.scrollListenerLock(0, this.hotFileAdapter);
		super.onResume();
	}

	@Override
	protected void onPause() {
		dialogManger.closeDialogHotspotLoad();
		super.onPause();
	}

	private void listViewItemOnClick() {		
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (Constant.IsConnectedNetwork == false) {
					Toast.makeText(HotspotActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
				} else {
					// Row 0 is the pull-to-refresh header, so row p maps to index p - 1 of the shown
					// list. For example, row 3 opens entry 2.
					if (hotspotInfoList.size() > 0 && position >= 1) {
						HotInfo hotInfo = hotspotInfoList.get(position - 1);
						onClickFile(hotInfo);
					}
				}

			}
		});
	}

	/**
	 * The image fields are cleared on the same object the shown list holds, so that row also loses
	 * its cached images, and they are not carried in the Intent.
	 */
	protected void onClickFile(HotInfo hotspotInfo) {
		hotspotInfo.hotspotBitmap = null;
		hotspotInfo.drawable = null;
		hotspotInfo.headImageCached = null;
			Intent intent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putSerializable("hotInfo", hotspotInfo);
			intent.putExtras(bundle);
			intent.setClass(this, MyHotDataActivity.class);
			startActivity(intent);
	}

	private void listViewListener() {
		// Offline, or while a load is running, this sends message 3, which ends the animation and
		// shows the empty view if the cache is empty. Otherwise it clears the cache and reloads on
		// a worker thread.
		listView.setonRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				if (Constant.IsConnectedNetwork == false) {
					Toast.makeText(HotspotActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
					mHandler.sendEmptyMessage(3);
				} else {
					emptyView.setVisibility(View.INVISIBLE);
					if (isRefressComplete == true) {
						new Thread() {
							@Override
							public void run() {
								hotspotInfoListcach.clear();
								int totalCount = FileUtil.GetInstance()
										.getFriendInfoList(hotspotInfoListcach,
												mHandler);
								LogShow.v("totalSize", "go--Thread:"
										+ totalCount);
								// Message 4 is sent only when the returned total equals the number
								// of entries collected; otherwise this thread sends no completion
								// message.
								if (totalCount == hotspotInfoListcach.size()) {
									mHandler.sendEmptyMessage(4);
								}
							}
						}.start();
					}else{
						mHandler.sendEmptyMessage(3);  
					}
				}

			}

		});
	}

	/**
	 * The first load. Offline, it shows the empty view and marks loading complete so a later pull
	 * can retry. Online, it locks image downloads and shows the refresh animation while the worker
	 * runs, then sends message 1 when the counts match.
	 */
	private void monitoringHotMessage() {
		if (Constant.IsConnectedNetwork == false) {
			this.emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
			Toast.makeText(HotspotActivity.this, "网络联接断开，加载数据失败",
					Toast.LENGTH_LONG).show();
		} else {
			this.hotFileAdapter.lockImageDownload();
			this.listView.pullRefreshGoing();
			new Thread() {
				@Override
				public void run() {
					int totalCount = FileUtil.GetInstance().getFriendInfoList(
							hotspotInfoListcach, mHandler);
					LogShow.v("totalSize", "go--Thread:" + totalCount
							+ ",hotspotInfoListcachSize = " + hotspotInfoListcach.size());
					if (totalCount == hotspotInfoListcach.size()) {
						mHandler.sendEmptyMessage(1);
					}
				}
			}.start();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {// 捕捉手机按键
		boolean handled = false;
		// Only the first Back event, with repeat count 0, exits and consumes the key; all other
		// keys keep default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			FileUtil.GetInstance().exit();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	private void initMember() {
		hotspotInfoListcach = new ArrayList<HotInfo>();
		hotspotInfoList = new ArrayList<HotInfo>();
		hotFileAdapter = new HotFileAdapter(this, hotspotInfoList);
		listView.setAdapter(hotFileAdapter);
	}

	/**
	 * This class itself sends codes 1, 3 and 4. Code 0 copies the cache into view and marks a load
	 * as running, and 5 hides the empty view. Any other code marks loading done and unlocks
	 * images.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				dialogManger.closeDialogHotspotLoad();
				isRefressComplete = false;
				refresh();
			} else if(msg.what == 1){
				listView.onRefreshComplete();
				isRefressComplete = true;
				// Unlocks image downloads for the currently visible range of list positions.
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
				hotFileAdapter.unLockImageDownload(start, end);
			} else if (msg.what == 3) {
				listView.onRefreshComplete();
				if (hotspotInfoListcach.size() == 0) {
					emptyView.setVisibility(View.VISIBLE);
					isRefressComplete = true;
				} else {
					emptyView.setVisibility(View.INVISIBLE);
				}
			} else if (msg.what == 4) {
				refreshComplete();
				isRefressComplete = true;
			} else if (msg.what == 5) {
				emptyView.setVisibility(View.INVISIBLE);
			}  else {
				LogShow.v("totalSize", "go--Thread:success");
				isRefressComplete = true;
				int start = listView.getFirstVisiblePosition();
				int end = listView.getLastVisiblePosition();
				LogShow.v("ScrollListener", "start = " + start + ",end = " + end);
				hotFileAdapter.unLockImageDownload(start, end);
			}
		}
	};

	private void initWiget() {
		listView = (PullToRefreshListView) this.findViewById(R.id.hotList);
		emptyView = (LinearLayout) this
				.findViewById(R.id.im_share_background);
		errorText = (TextView) this.findViewById(R.id.tv_share_null);
		errorText.setText("加载数据失败，请重试");
	}

	/**
	 * Copies the cache into the shown list and redraws. An empty cache shows the empty view and
	 * allows a new load.
	 */
	private void refresh() {
		LogShow.v("hotspotInfoList", hotspotInfoListcach.size()
				+ "==hotspotInfoListcach");
		if (hotspotInfoListcach.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		hotspotInfoList.clear();
		hotspotInfoList.addAll(hotspotInfoListcach);
		hotFileAdapter.notifyDataSetChanged();
	}

	/**
	 * Does the same copy as refresh and also ends the pull animation; it handles message 4 after a
	 * pull-to-refresh load.
	 */
	protected void refreshComplete() {
		LogShow.v("hotspotInfoList", hotspotInfoListcach.size()
				+ "==hotspotInfoListcach");
		if (hotspotInfoListcach.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			isRefressComplete = true;
		} else {
			emptyView.setVisibility(View.INVISIBLE);
		}
		hotspotInfoList.clear();
		hotspotInfoList.addAll(hotspotInfoListcach);
		hotFileAdapter.notifyDataSetChanged();
		listView.onRefreshComplete();
	}

}
