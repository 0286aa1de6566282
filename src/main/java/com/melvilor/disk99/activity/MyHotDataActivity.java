/*
 * Shows one shared hotspot item passed in as the "hotInfo" HotInfo extra: the owner's name, time,
 * text and avatar, a thumbnail or type icon, and actions to follow or unfollow the owner, copy the
 * file into the user's space, or open the original. onCreate must call init before loadinfo,
 * because init reads hi and loadinfo dereferences it. Network and native calls run on plain
 * threads. These store results in the image and bitmap fields or post Runnables through handler,
 * and postHeaderImage and postFileBitmap forward those fields to mHandler as what 1000 and 1001.
 * Download URLs are cached per fileID in FileUtil's shared map, which is cleared each time this
 * screen is created.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeRecommandFileResult;
import com.melvilor.disk99.NativeJNI.NativeUserInfo;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.HotInfo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;

/**
 * 
 * 热点_晒货详情界面
 * 
 */
public class MyHotDataActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener {

	private FileUtil fileUtil = FileUtil.GetInstance();
	private ImageView check;
	private ImageView save;
	private ImageView userPhoto;
	private ImageView photo;// 要下载的图片
	private ImageView ivJoin;// 加关注图标
	private TextView userName;
	private TextView userShareName;
	private TextView date;
	private TextView photoInfo;
	private TextView photoName;
	private TextView title;
	private LinearLayout mLlCheckpictrue;
	private LinearLayout mLlSaveother;
	private Button look;
	private HotInfo hi;
	/**
	 * Result of IsMyFriend for the owner; mHandler treats 0 as already followed and any other
	 * value as not followed.
	 */
	public long isAttented;
	/**
	 * True while the button offers unfollow; it picks which friend-list call onClick makes and is
	 * flipped only after that call returns 0.
	 */
	private boolean islook;
	private String strUserName;
	private long userId;
	/**
	 * Rebuilt by every loadImage call; element 0 must have the form "a@b" with both parts
	 * non-empty for the viewer to open.
	 */
	public ArrayList<String> shareDownloadURL;
	/**
	 * Written by worker threads and read by the post Runnables on the main thread when they run,
	 * not when they are posted.
	 */
	private Bitmap image = null;
	private Bitmap bitmap = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		// requestWindowFeature must come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.hot_info);
		initMember();
		init();
		loadinfo();
	}

	private void initMember() {
		// Empties the URL cache so that cached entries last only for one visit to this screen.
		FileUtil.GetInstance().mapHotspotDownloadURL.clear();

	}

	/**
	 * Created during construction on the main thread, so it is bound to the main looper; worker
	 * threads post through it to reach the UI.
	 */
	private Handler handler = new Handler();

	private void init() {

		userName = (TextView) findViewById(R.id.tv_user_name);
		userShareName = (TextView) findViewById(R.id.tv_user_share_name);
		date = (TextView) findViewById(R.id.tv_date);
		photoInfo = (TextView) findViewById(R.id.tv_photo_info);
		photoName = (TextView) findViewById(R.id.tv_photo_name);
		userPhoto = (ImageView) findViewById(R.id.iv_user_photo);
		photo = (ImageView) findViewById(R.id.iv_photo);
		look = (Button) findViewById(R.id.btn_look);
		title = (TextView) findViewById(R.id.title2);
		mLlCheckpictrue = (LinearLayout) findViewById(R.id.tab_2);
		mLlSaveother = (LinearLayout) findViewById(R.id.tab_1);
		save = (ImageView) findViewById(R.id.iv_save_other);
		check = (ImageView) findViewById(R.id.iv_check_drawable);
		ivJoin = (ImageView) findViewById(R.id.iv_join);

		photo.setOnClickListener(this);
		mLlSaveother.setOnTouchListener(this);
		mLlCheckpictrue.setOnTouchListener(this);
		look.setOnClickListener(this);
		userPhoto.setOnClickListener(this);
		// loadinfo needs this to be non-null.
		hi = (HotInfo) getIntent().getSerializableExtra("hotInfo");

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		// Closes the dialog that loadImage may have opened, so it does not outlive the screen.
		DialogManager.GetInstance().closeTransferFileDialog();
		super.onPause();
	}

	private void loadinfo() {

		LogShow.v("get", "myHotDataActivity" + hi);
		userName.setText(hi.hotspotUserName);
		photoName.setText(hi.hotspotFileName);
		LogShow.v("photoName", "photoName=" + hi.hotspotFileName);
		// endsWith is case-sensitive, so "A.jpg" gets "查看原图" but "A.JPG" gets "下载".
		if (hi.hotspotFileName.endsWith(".png")
				|| hi.hotspotFileName.endsWith(".jpg")
				|| hi.hotspotFileName.endsWith(".bmp")
				|| hi.hotspotFileName.endsWith(".gif")
				|| hi.hotspotFileName.endsWith(".jpeg")) {

			// 如为图片（png、jpg、bmp、gif、jpeg其中一种），则显示“查看原图”。
			title.setText("查看原图");
			LogShow.v("look", "look-----");
		} else {
			// 否则显示“下载”。
			title.setText("下载");
		}
		strUserName = hi.hotspotUserName;
		// Queried on the calling thread; message 1002 applies the result to the button after
		// loadinfo returns and the main looper handles it.
		isAttented = Netstorage.GetInstance().IsMyFriend(strUserName);
		mHandler.sendEmptyMessage(1002);
		userShareName.setText(hi.hotspotUserName + "的分享");
		date.setText(hi.hotspotTime);
		photoInfo.setText(hi.hotspotContent);

		String urlStr = hi.hotspotHeadUrl;
		final String urlHotStr = hi.hotspotUrl;
		
		LogShow.v("urlHotStr", "urlHotStr===" + urlHotStr + "==url");
		LogShow.v("headURL", urlStr + "==url");
		// Placeholder avatar until the download thread's result arrives.
		userPhoto.setImageResource(R.drawable.iv_user_photo);

		// The user lookup and image download run off the UI thread; the result reaches mHandler as
		// what 1000 through postHeaderImage.
		new Thread() {

			@Override
			public void run() {
				LogShow.v("urlStr", "urlStr=" + urlStr);
				// 获取用户的头像
				NativeUserInfo pAppUserInfo = new NativeUserInfo();
				Netstorage.GetInstance().GetUserInfo(
						MyHotDataActivity.this.hi.hotspotUserName, pAppUserInfo);
				// This local shadows the outer urlStr taken from hotspotHeadUrl, which is only
				// logged; the avatar is fetched from GetHeadImage(1) of the freshly loaded user
				// info.
				String urlStr = pAppUserInfo.GetHeadImage(1);

				// May be null; mHandler then falls back to the default avatar background.
				image = FileUtil.GetInstance().getBitmapFromUrl(urlStr);
				handler.post(postHeaderImage);

			}

		}.start();

		// 显示图片
		if (fileUtil.isPictureType(hi.hotspotFileName)) {

		

			// The cache key is the file name concatenated with fileID, e.g. "a.jpg" and 42 give
			// "a.jpg42"; a hit is shown at once with no thread.
			if (FileUtil.GetInstance().mapPictureDrawble.get(hi.hotspotFileName
					+ hi.fileID) != null) {
				bitmap = ((BitmapDrawable) FileUtil.GetInstance().mapPictureDrawble
						.get(hi.hotspotFileName + hi.fileID)).getBitmap();
				handler.post(postFileBitmap);
			} else {
				// The type icon stays visible until the thumbnail arrives, and also stays if the
				// thumbnail comes back null.
				photo.setImageResource(hi.getIconResourceId());
				LogShow.v("Thread", " ---- photo---");

				new Thread() {

					@Override
					public void run() {
						LogShow.v("Thread", "start");

						StringBuffer sBuffUrl = new StringBuffer();
						LogShow.v("Thread", "hi.userId:"+hi.userId+", hi.fileID:"+hi.fileID);
						// Asks for a 200 by 200 thumbnail URL, written into sBuffUrl.
						Netstorage.GetInstance().GetThumbnailUrl(0l, 0, JniResult.GetNetIp(),
								hi.userId, hi.fileID, 200, 200, sBuffUrl);
						LogShow.v("Thread", "over--sBuffUrl="
								+ sBuffUrl.toString());
						LogShow.v("Thread", "bitmap=start --");
						bitmap = fileUtil.getBitmapFromUrl(sBuffUrl.toString());

						handler.post(postFileBitmap);
					}

				}.start();
			}

		}else{
			photo.setImageResource(hi.getIconResourceId());
		}
		
		
		// Kept for the avatar click, which opens the owner's profile.
		userId = hi.userId;
	}


	
	

	/**
	 * Main-thread dispatcher. 1000 sets the avatar, or the default background if it is null. 1001
	 * sets the preview only when non-null. 1002 closes the hotspot load dialog and sets the follow
	 * button from isAttented.
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1000) {
				Bitmap image = (Bitmap) msg.obj;
				LogShow.v("image", "image=" + image);
				if (image != null) {

					userPhoto.setImageBitmap(image);
					LogShow.v("image", "image=" + image);
					userPhoto.setMaxHeight(50);
					userPhoto.setMaxWidth(50);

				} else {
					userPhoto.setBackgroundResource(R.drawable.iv_user_photo);
				}

			} else if (msg.what == 1001) {
				Bitmap bitmap = (Bitmap) msg.obj;
				LogShow.v(" hot", " bitmap=" + bitmap);

				if (bitmap != null) {

					photo.setImageBitmap(bitmap);
					LogShow.v(" hot", " bitmap=" + bitmap);
					photo.setScaleType(ImageView.ScaleType.FIT_XY);
					photo.setMaxHeight(200);
					photo.setMaxWidth(200);

				}

			} else if (msg.what == 1002) {

				/** 关闭下载dialog */
				DialogManager.GetInstance().closeDialogHotspotLoad();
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

		}

	};

	/**
	 * Forwards bitmap, as read when this runs on the main thread, to mHandler as what 1001.
	 */
	final Runnable postFileBitmap = new Runnable() {
		public void run() {

			Message msg = new Message();

			msg.obj = bitmap;
			msg.what = 1001;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * Same as postFileBitmap, but for the avatar in image, as what 1000.
	 */
	final Runnable postHeaderImage = new Runnable() {
		public void run() {

			Message msg = new Message();

			msg.obj = image;
			msg.what = 1000;
			mHandler.sendMessage(msg);
		}
	};

	/**
	 * 保存到另一个
	 */
	public void saveAnother() {

		// Copied into finals so the worker thread captures fixed values.
		final long userID = hi.userId;
		final long fileID = hi.fileID;
		final String fileName = hi.hotspotFileName;

		// The copy runs off the UI thread; its result is shown through handler.
		new Thread() {
			@Override
			public void run() {
				final long result = Netstorage.GetInstance().CopyToCreateFile(0, 0, userID,
						fileID, fileName);
				handler.post(new Runnable() {
					public void run() {
						// Set once the copy has answered, whatever its result.
						Constant.IsRefreshUnloading = true;

						LogShow.v("JavaLog", "2 userID=" + userID + ", fileID=" + fileID
								+ ", filename=" + fileName + ", result=" + result);

						LogShow.v("resultSave", Long.toHexString(result) + " == resultSave");
						// 0 is success; any other value except the one matched below is reported
						// as a network failure.
						if (result == 0) {
							Toast.makeText(MyHotDataActivity.this, "转存成功", Toast.LENGTH_SHORT).show();
						} else if (Long.toHexString(result).equals("80000004")) {
							Toast.makeText(MyHotDataActivity.this, "文件已转存成功，不用重复转存！", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(MyHotDataActivity.this, "网络问题，转存失败", Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	/**
	 * 查看图片
	 */

	public void loadImage() {

		// On a cache hit the cached list is copied rather than shared, so this list and the cache
		// entry stay separate.
		shareDownloadURL = new ArrayList<String>();
		if (FileUtil.GetInstance().mapHotspotDownloadURL.get(hi.fileID) != null) {
			shareDownloadURL.addAll(FileUtil.GetInstance().mapHotspotDownloadURL
					.get(hi.fileID));
			mLoadImageHandler.sendEmptyMessage(0);

		} else {

			Constant.context_loginMonitor = this;

			/** 显示下载dialog */
			DialogManager.GetInstance().showTransferFileDialog();

			new Thread() {
				@Override
				public void run() {

					LogShow.v("loadImage", hi.pointID + "");

					NativeRecommandFileResult nativeRecommandfile = new NativeRecommandFileResult(
							hi.pointID);

					LogShow.v("loadImage", "hi.userId = " + hi.userId
							+ ",hi.fileID = " + hi.fileID);
					// Related-file URLs are added first and the recommended file's URL is appended
					// last, so element 0 is the first related URL, or the recommended URL if there
					// are none.
					nativeRecommandfile.GetRelatedFileList(hi.userId, hi.fileID,
							JniResult.GetNetIp(), shareDownloadURL);
					shareDownloadURL.add(nativeRecommandfile
							.GetRecommandFileDownloadURL(JniResult.GetNetIp()));

					LogShow.v("loadImage", "URLDownload = "
							+ nativeRecommandfile
									.GetRecommandFileDownloadURL(JniResult
											.GetNetIp()));

					// Stores this very list under fileID, so later taps in this visit skip the
					// native calls.
					FileUtil.GetInstance().mapHotspotDownloadURL.put(hi.fileID,
							shareDownloadURL);
					mLoadImageHandler.sendEmptyMessage(0);
				}
			}.start();
		}

	}

	Handler mLoadImageHandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			/** 关闭下载dialog */
			DialogManager.GetInstance().closeTransferFileDialog();

			// Example: "x@y" gives ["x","y"] and passes. "x" and "x@" both give one element,
			// because split drops trailing empty strings, so they fail the first check. "@y" gives
			// ["","y"] and fails the second check.
			String s = shareDownloadURL.get(0);
			LogShow.v("hotInfoDown", "s=" + s);

			String[] ss = s.split("@");
			if (ss.length < 2) {
				Toast.makeText(MyHotDataActivity.this, "无下载链接地址",
						Toast.LENGTH_LONG).show();
				return;
			}
			if (s.length() == 0 || ss.length < 1 || ss[0].equals("")
					|| ss[1].equals("")) {
				Toast.makeText(MyHotDataActivity.this, "无下载链接地址",
						Toast.LENGTH_LONG).show();
				return;
			}

			Intent intent = new Intent(MyHotDataActivity.this,
					LoadingPictrueActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "hotShare");
			intent.putExtras(bundle);
			// The full URL list goes under the key "hotInfo", with the file name under "name".
			intent.putExtra("hotInfo", shareDownloadURL);
			intent.putExtra("name",hi.hotspotFileName);
			MyHotDataActivity.this.startActivity(intent);
		}
	};

	@Override
	public void onClick(View v) {

		// Every click is ignored while offline, with a toast.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			return;
		}

		if (v == userPhoto) {

			Intent intent = new Intent(this, HotPersonInfomationActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("from", "hotShare");
			bundle.putLong("UserID", userId);
			LogShow.v("hotShare", "userId=" + userId);
			intent.putExtras(bundle);
			startActivity(intent);

		} else if (v == photo) {

			loadImage();
		} else if (v == look) {
			// The follow calls run off the UI thread; their result is shown through handler.
			if (!islook) {
				LogShow.v("UserName", "strUserName=" + strUserName);

				new Thread() {
					@Override
					public void run() {
						final long rc = Netstorage.GetInstance().AddUserToFriendList(
								strUserName, "");
						handler.post(new Runnable() {
							public void run() {
								// The button and the flag change only on a 0 result; any other
								// result leaves the screen as it was, with no message.
								if (rc == 0) {
									look.setText("取消关注");
									Toast.makeText(MyHotDataActivity.this, "已关注成功", Toast.LENGTH_LONG).show();
									islook = true;
									ivJoin.setVisibility(View.GONE);
								}
							}
						});
					}
				}.start();
			} else if (islook) {

				LogShow.v("strUserName", "strUserName=" + strUserName);

				new Thread() {
					@Override
					public void run() {
						final long rc = Netstorage.GetInstance()
								.DeleteUserFromFriendList(strUserName, "");
						handler.post(new Runnable() {
							public void run() {
								if (rc == 0) {
									look.setText("加关注");
									ivJoin.setVisibility(View.VISIBLE);
									Toast.makeText(MyHotDataActivity.this, "取消关注成功", Toast.LENGTH_LONG).show();
									islook = false;
								}
							}
						});
					}
				}.start();
			}

		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// The two tabs act as buttons. ACTION_DOWN shows the pressed look, and ACTION_UP restores
		// the normal look, then runs the action if online.
		if (v == mLlCheckpictrue) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				mLlCheckpictrue.setBackgroundResource(R.drawable.main_menu_backgroud);
				check.setImageResource(R.drawable.iv_check_drawable_click);

				break;
			case MotionEvent.ACTION_UP:
				// Each tab restores its own normal background, which differs between this tab and
				// the save tab.
				mLlCheckpictrue.setBackgroundResource(R.drawable.menu_background2);

				check.setImageResource(R.drawable.iv_check_drawable_normal);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
					break;
				}

				loadImage();

				break;

			default:
				break;
			}

		} else if (v == mLlSaveother) {

			switch (event.getAction()) {

			case MotionEvent.ACTION_DOWN:
				mLlSaveother.setBackgroundResource(R.drawable.main_menu_backgroud);

				save.setImageResource(R.drawable.iv_save_other_click);

				break;
			case MotionEvent.ACTION_UP:
				mLlSaveother.setBackgroundResource(R.drawable.menu_backgroud3);

				save.setImageResource(R.drawable.iv_save_other_normal);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
					break;
				}

				saveAnother();

				break;

			default:
				break;
			}

		}
		// Returning true for ACTION_DOWN is what makes the later ACTION_UP reach this method; it
		// also consumes every event on these views.
		return true;
	}

}
