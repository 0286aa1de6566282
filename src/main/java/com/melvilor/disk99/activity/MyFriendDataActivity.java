/*
 * Shows one shared file from a friend or a community, and lets the user follow or unfollow the
 * sharer, open the full picture, or copy the file into their own storage. onCreate binds the
 * views, reads the FriendInfo extra, and fills the screen. Network work runs on plain threads.
 * Their results come back to the main thread through handler, and then through mHandler or
 * mLoadImageHandler, which update the views. The download-URL cache in FileUtil is cleared on each
 * create and is filled by loadImage.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeRawScanShareFileItem;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

/**
 * Handles the taps (onClick) and the press-and-release menu tabs (onTouch) for this one screen.
 */
public class MyFriendDataActivity extends Activity implements OnClickListener,
		OnTouchListener {

	private TextView userName, userShareName, date, photoInfo, photoName,
			title;
	private ImageView userPhoto, photo, ivJoin, save, check;
	/**
	 * Read from the "userInfo" extra in init. Nearly every later method dereferences it without a
	 * check, so the launching intent must carry that extra.
	 */
	private FriendInfo fi = null;
	private Button look;
	private long userId;
	private String CommunityName;
	private String strUserName;
	/**
	 * True while the sharer is followed. It is set by message 1002 and flipped only after a
	 * successful follow or unfollow call.
	 */
	private boolean islook;
	/**
	 * Written by worker threads and read by postFileBitmap and postHeaderImage on the main thread.
	 * The value sent is whatever the field holds when the runnable runs.
	 */
	private Bitmap bitmap = null, image = null;
	/**
	 * Created with the activity on the main thread, so runnables posted to it from worker threads
	 * run there and may touch views.
	 */
	private Handler handler = new Handler();
	private LinearLayout mLlCheckpictrue, mLlSaveother;
	/**
	 * Raw result of IsMyFriend. Message 1002 treats 0 as already followed and any other value as
	 * not followed.
	 */
	private long isAttented;
	private ProgressDialog dialog;
	public static final int FLAG_SAVE_PICTURE = 0;
	public static final int FLAG_CHECK_PICTURE = 1;
	private FileUtil fileUtil = FileUtil.GetInstance();
	/**
	 * Rebuilt by each loadImage call and read by mLoadImageHandler, which passes the whole list on
	 * to the picture screen.
	 */
	public ArrayList<String> shareDownloadURL;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters: initMember clears the cache, init binds views and sets fi, and
		// loadinfo needs both.
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.picture_info);
		initMember();
		init();
		loadinfo();
	}

	@Override
	protected void onPause() {
		// Closes the transfer dialog that loadImage may have opened, so it does not outlive this
		// screen.
		DialogManager.GetInstance().closeTransferFileDialog();
		super.onPause();
	}

	private void initMember() {
		// Clearing here means the first "open picture" tap on a new screen always asks the network
		// for URLs, unless fi already carries them.
		FileUtil.GetInstance().mapMyfriendDownloadURL.clear();

	}

	private void init() {

		userName = (TextView) findViewById(R.id.tv_user_name);
		userShareName = (TextView) findViewById(R.id.tv_user_share_name);
		date = (TextView) findViewById(R.id.tv_date);
		photoInfo = (TextView) findViewById(R.id.tv_photo_info);
		photoName = (TextView) findViewById(R.id.tv_photo_name);
		userPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		photo = (ImageView) findViewById(R.id.iv_photo);
		look = (Button) findViewById(R.id.btn_look);
		ivJoin = (ImageView) findViewById(R.id.iv_join);
		title = (TextView) findViewById(R.id.title2);
		save = (ImageView) findViewById(R.id.iv_save_other);
		check = (ImageView) findViewById(R.id.iv_check_drawable);
		mLlSaveother = (LinearLayout) findViewById(R.id.tab_1);
		mLlCheckpictrue = (LinearLayout) findViewById(R.id.tab_2);
		mLlCheckpictrue.setOnTouchListener(this);
		look.setOnClickListener(this);
		mLlSaveother.setOnTouchListener(this);
		userPhoto.setOnClickListener(this);
		photo.setOnClickListener(this);
		Intent intent = getIntent();
		fi = (FriendInfo) intent.getSerializableExtra("userInfo");
	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	private void loadinfo() {
		LogShow.v("tag", "myfrienddataactivity" + fi);
		// Only all-lowercase or all-uppercase suffixes match. For example, "a.Jpg" falls to the
		// download title.
		if (fi.shareName.endsWith(".png") || fi.shareName.endsWith(".jpg")
				|| fi.shareName.endsWith(".bmp") || fi.shareName.endsWith(".gif")
				|| fi.shareName.endsWith(".jpeg") || fi.shareName.endsWith(".PNG")
				|| fi.shareName.endsWith(".JPG") || fi.shareName.endsWith(".GIF")
				|| fi.shareName.endsWith(".JPEG") || fi.shareName.endsWith(".BMP")) {
			title.setText("查看原图");
			LogShow.v("look", "look-----");
		} else {
			title.setText("下载");
		}
		userName.setText(fi.userName);
		strUserName = fi.userName;
		// A synchronous native call on the UI thread. Its result is applied through message 1002,
		// not here.
		isAttented = Netstorage.GetInstance().IsMyFriend(strUserName);
		mHandler.sendEmptyMessage(1002);
		userShareName.setText(fi.userName + "的分享");
		date.setText(fi.shareTime);
		photoName.setText(fi.shareName);
		photoInfo.setText(fi.shareContent);
		final String urlStr = fi.headImageURL;
		LogShow.v("headshowDota", "userName== " + fi.userName + "--url = "
				+ urlStr);
		// The placeholder is shown first, so it stays if urlStr is null or the fetch returns null.
		userPhoto.setImageResource(R.drawable.iv_user_photo);
		if (urlStr != null) {
			new Thread() {
				public void run() {
					super.run();
					image = FileUtil.GetInstance().getBitmapFromUrl(urlStr);
					handler.post(postHeaderImage);
				};
			}.start();

		}
		// The cache key is shareName followed by fileID. For example, "a.jpg" with fileID 17 gives
		// "a.jpg17". A hit reuses the cached bitmap with no network call.
		if (fileUtil.isPictureType(fi.shareName)) {
			if (FileUtil.GetInstance().mapPictureDrawble.get(fi.shareName
					+ fi.fileID) != null) {
				bitmap = ((BitmapDrawable) FileUtil.GetInstance().mapPictureDrawble
						.get(fi.shareName + fi.fileID)).getBitmap();
				handler.post(postFileBitmap);
			} else {
				photo.setImageResource(fi.getIconResourceId());
				new Thread() {
					public void run() {
						StringBuffer sBuffUrl = new StringBuffer();
						// Asks for a 200 by 200 thumbnail URL, written into sBuffUrl. That URL is
						// then fetched into bitmap.
						Netstorage.GetInstance().GetThumbnailUrl(0, 0,
								JniResult.GetNetIp(), fi.shareUserID, fi.fileID,
								200, 200, sBuffUrl);
						bitmap = FileUtil.GetInstance().getBitmapFromUrl(
								sBuffUrl.toString());
						handler.post(postFileBitmap);
					};
				}.start();
			}
		} else {
			photo.setImageResource(fi.getIconResourceId());

		}
		// Kept for onClick, which opens the sharer's person page or the community page.
		userId = fi.shareUserID;
		CommunityName = fi.strCommunityName;
	}

	/**
	 * what 1000 sets the header image, 1001 sets the file thumbnail, and 1002 sets the follow
	 * label and icon from isAttented.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1000) {
				Bitmap image = (Bitmap) msg.obj;
				LogShow.v("image", "image=" + image);
				if (image == null) {
					userPhoto.setImageResource(R.drawable.iv_user_photo);
				} else {
					userPhoto.setImageBitmap(image);
				}
			} else if (msg.what == 1001) {

				Bitmap bitmap = (Bitmap) msg.obj;
				LogShow.v("tag", " bitmap=" + bitmap);
				// A null thumbnail leaves the type icon set in loadinfo in place.
				if (bitmap != null) {
					photo.setImageBitmap(bitmap);
				}
			} else if (msg.what == 1002) {
				if (dialog != null) {
					dialog.dismiss();
				}
				if (isAttented == 0) {
					LogShow.v("is", "is=" + isAttented);
					islook = true;
					look.setText("取消关注");
					ivJoin.setVisibility(View.GONE);
				} else {
					LogShow.v("is1", "is1=" + isAttented);
					islook = false;
					look.setText("加关注");
					ivJoin.setVisibility(View.VISIBLE);
				}

			}
		};
	};

	/**
	 * Two hops: handler runs this on the main thread, then it queues message 1001 to mHandler.
	 */
	final Runnable postFileBitmap = new Runnable() {

		public void run() {
			Message msg = new Message();
			msg.obj = bitmap;
			msg.what = 1001;
			mHandler.sendMessage(msg);
		}
	};

	final Runnable postHeaderImage = new Runnable() {

		public void run() {
			Message msg = new Message();
			msg.obj = image;
			msg.what = 1000;
			mHandler.sendMessage(msg);

		}
	};

	public void loadPerson() {
	}

	public void saveAnother() {// 转存
		// Copied into finals so the worker thread can capture them.
		final long userID = fi.shareUserID;
		final long fileID = fi.fileID;
		final String filename = fi.shareName;
		LogShow.v("JavaLog", "1 userID=" + userID + ", fileID=" + fileID
				+ ", filename=" + filename + ",CID=" + fi.commityID
				+ ",CommunityFileID=" + fi.CommunityFileID);
		Bundle bundle = getIntent().getExtras();
		final String from = bundle.getString("from");
		// The copy runs off the UI thread; its result is shown through handler.
		new Thread() {
			public void run() {
				long result = 2;// 随意定的，不为0就行
				// If "from" is absent, no copy is attempted, and the preset 2 leads to the
				// network-failure toast.
				if (from != null) {
					if ("MyFriendActivity".equals(from)) {
						// 从好友分享跳来
						result = Netstorage.GetInstance().CopyToCreateFile(0, 0,
								userID, fileID, filename);
					} else {
						// 从圈子分享跳来
						result = Netstorage.GetInstance().CopyToCreateFile(
								fi.commityID, fi.CommunityFileID, userID, fi.fileID,
								filename);
					}

				}
				final long copied = result;
				handler.post(new Runnable() {
					public void run() {
						// Set once the copy has answered, whatever its result.
						Constant.IsRefreshUnloading = true;
						if (copied == 0) {
							Toast.makeText(MyFriendDataActivity.this, "转存成功", Toast.LENGTH_SHORT)
									.show();
						} else {
							// This compares the unpadded hex digits of the long, so only the value
							// 0x80000004 gives the already-copied toast. Any other nonzero result
							// gives the failure toast.
							if ((Long.toHexString(copied)).equals("80000004")) {
								Toast.makeText(MyFriendDataActivity.this, "文件已转存成功，不用重复转存！",
										Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(MyFriendDataActivity.this, "网络问题，转存失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					}
				});
			};
		}.start();
	}

	// 下载图片到本地
	public void loadImage() {

		// Each call uses a fresh list. The network branch stores this same list, when it is not
		// empty, in the shared map keyed by pointID, so later calls for that point skip the fetch.
		shareDownloadURL = new ArrayList<String>();
		// There are three sources, tried in order: URLs already in fi, the cache for fi.pointID,
		// then a native fetch. Every path ends with message 0 to mLoadImageHandler.
		if (fi.shareDownloadURL.size() == 0) {

			if (FileUtil.GetInstance().mapMyfriendDownloadURL
					.get(fi.pointID) != null) {

				shareDownloadURL
						.addAll(FileUtil.GetInstance().mapMyfriendDownloadURL
								.get(fi.pointID));
				mLoadImageHandler.sendEmptyMessage(0);
			} else {
				Constant.context_loginMonitor = this;
				// The dialog is shown only on the network path. mLoadImageHandler closes it, and
				// so does onPause.
				DialogManager.GetInstance().showTransferFileDialog();

				new Thread() {
					public void run() {

						LogShow.v("loadImage", fi.pointID + "");
						NativeRawScanShareFileItem nativeRawScanShare = new NativeRawScanShareFileItem(
								fi.pointID);
						// Fills shareDownloadURL on the worker thread. mLoadImageHandler reads it
						// only after message 0 arrives.
						nativeRawScanShare.GetShareDownloadlUrl(
								JniResult.GetNetIp(), shareDownloadURL);

						// A fetch that gave nothing is not kept, so the next tap asks again.
						if (!shareDownloadURL.isEmpty()) {
							FileUtil.GetInstance().mapMyfriendDownloadURL.put(
									fi.pointID, shareDownloadURL);
						}
						mLoadImageHandler.sendEmptyMessage(0);

					};
				}.start();
			}
		} else {
			shareDownloadURL.addAll(fi.shareDownloadURL);
			mLoadImageHandler.sendEmptyMessage(0);
		}

	}

	Handler mLoadImageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			DialogManager.GetInstance().closeTransferFileDialog();

			String s = shareDownloadURL.isEmpty() ? "" : shareDownloadURL.get(0);
			LogShow.v("shareDownloadURL", "shareDownloadURL == " + s);

			String[] ss = s.split("@");
			if (ss.length < 2) {
				Toast.makeText(MyFriendDataActivity.this, "无下载链接地址",
						Toast.LENGTH_LONG).show();
			}
			else if (s.length() == 0 || ss[0].equals("") || ss[1].equals("")) {
				Toast.makeText(MyFriendDataActivity.this, "无下载链接地址",
						Toast.LENGTH_LONG).show();
			} else {
				Intent intent = new Intent();
				intent.setClass(MyFriendDataActivity.this, LoadingPictrueActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("from", "friendShare");
				intent.putExtras(bundle);
				// The full list goes to the next screen, not only the first entry checked above.
				intent.putExtra("userInfo_list", shareDownloadURL);
				intent.putExtra("name", fi.shareName);
				LogShow.v("LoadingshareName", "myFriendData:"+fi.shareName);
				startActivity(intent);
			}

		}
	};

	@Override
	public void onClick(View v) {

		// With no network, all three click targets only show the toast and close dialogs.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(MyFriendDataActivity.this, R.string.network_show,
					Toast.LENGTH_SHORT).show();
			fileUtil.closeAllDilaog();
		} else {
			if (v == photo) {
				loadImage();
			}

			else if (v == userPhoto) {
				// "MyFriendActivity" opens the person page by UserID. "MyCommunityActivity" opens
				// the community page. Any other value, or none, does nothing.
				Bundle bundle = getIntent().getExtras();
				String from = bundle.getString("from");
				if (from != null) {
					if ("MyFriendActivity".equals(from)) {
						// 从好友分享跳来
						Intent intent = new Intent(MyFriendDataActivity.this,
								PersonInfomationActivity.class);
						Bundle b = new Bundle();
						b.putLong("UserID", userId);
						b.putString("from", "friendShare");
						intent.putExtras(b);
						startActivity(intent);
					} else if ("MyCommunityActivity".equals(from)) {
						// 从新的圈子跳来
						Intent intent = new Intent(MyFriendDataActivity.this,
								CyclesInfomationActivity.class);
						Bundle b = new Bundle();
						LogShow.v("CyclesInfomation", "strCommunityName = "
								+ CommunityName);
						b.putString("strCommunityName", CommunityName);
						b.putLong("CommunityID", fi.commityID);
						intent.putExtras(b);
						startActivity(intent);
					}
				}

			} else if (v == look) {
				// islook and the button label flip only when the native call returns 0. On any
				// other result both stay as they were and no toast is shown. The calls run off the
				// UI thread; their result is shown through handler.
				if (!islook) {
					LogShow.v("UserName", "strUserName=" + strUserName);
					new Thread() {
						public void run() {
							// The call runs with an empty second argument. The result is read on
							// the main thread through handler.
							final long rc = Netstorage.GetInstance()
									.AddUserToFriendList(strUserName, "");
							handler.post(new Runnable() {
								public void run() {
									if (rc == 0) {
										look.setText("取消关注");
										Toast.makeText(MyFriendDataActivity.this, "已关注成功",
												Toast.LENGTH_LONG).show();
										islook = true;
										ivJoin.setVisibility(View.GONE);
									}
								}
							});
						};
					}.start();
				} else if (islook) {
					LogShow.v("strUserName", "strUserName=" + strUserName);
					new Thread() {
						public void run() {
							final long rc = Netstorage.GetInstance()
									.DeleteUserFromFriendList(strUserName, "");
							handler.post(new Runnable() {
								public void run() {
									if (rc == 0) {
										look.setText("加关注");
										ivJoin.setVisibility(View.VISIBLE);
										Toast.makeText(MyFriendDataActivity.this, "取消关注成功",
												Toast.LENGTH_LONG).show();
										islook = false;
									}
								}
							});
						};
					}.start();
				}
			}
		}
	}

	/**
	 * ACTION_DOWN shows the pressed look, and ACTION_UP restores it and then acts. Returning true
	 * for every event is what makes the view receive the later ACTION_UP after ACTION_DOWN.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		if (v == mLlCheckpictrue) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLlCheckpictrue
						.setBackgroundResource(R.drawable.main_menu_backgroud);
				check.setImageResource(R.drawable.iv_check_drawable_click);
				break;
			case MotionEvent.ACTION_UP:
				mLlCheckpictrue
						.setBackgroundResource(R.drawable.menu_background2);
				check.setImageResource(R.drawable.iv_check_drawable_normal);
				// The network check runs on release, so the pressed look is restored even when
				// offline.
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
				} else {// 查看原图
					loadImage();
				}
				break;
			}
		} else if (v == mLlSaveother) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLlSaveother
						.setBackgroundResource(R.drawable.main_menu_backgroud);
				save.setImageResource(R.drawable.iv_save_other_click);
				break;
			case MotionEvent.ACTION_UP:
				// The save tab restores a different background resource from the check tab.
				mLlSaveother.setBackgroundResource(R.drawable.menu_backgroud3);
				save.setImageResource(R.drawable.iv_save_other_normal);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
				} else {
					// The copy target depends on the "from" extra read inside saveAnother.
					saveAnother();
				}
				break;
			}
		}

		return true;
	}

}
