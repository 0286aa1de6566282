/*
 * Shows a user's profile page (name, grade, ID, counts, bio and head image), a gallery of that
 * user's shared files and a button to follow or unfollow them. The profile, the head image, the
 * share list and a clicked file's details are each fetched on a background thread, and the results
 * reach the UI thread through mHandler messages or uiHandler posts. The profile message drives
 * most of the page: it fills the text views, asks Netstorage whether the user is already a friend
 * to set islook and the button label, and only then starts the head-image download, whose URL
 * comes from the profile. Tapping a shared item loads its FriendInfo and opens
 * MyFriendDataActivity with it.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.ShareBitmapAdapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.entity.MineInfo;
import com.melvilor.disk99.entity.ShareFriendInfo;
import com.melvilor.disk99.freeware.GalleryDemo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.List;

/**
 * 个人信息主页面
 */
public class PersonInfomationActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "PersonInfomation";
	private TextView tvUserName;
	private TextView tvGradeNumber;
	private TextView tvGradeVip;
	private TextView tvUserID;
	private TextView tvShareNumber;
	private TextView tvAttentionNumber;
	private TextView tvBriefDetails;
	private ImageView ivHeadImage;

	private String strUserName;
	private Button btnAttention;
    private RelativeLayout relViewButton;
	private GalleryDemo mGallery;
	private ShareBitmapAdapter mImageAdapter;
	private ProgressBar progressBar;
	private ImageView ivJoin;
	private FileUtil fileUtil = FileUtil.GetInstance();  
	/**
	 * True while the shown user is followed; it picks whether a button press adds or deletes the
	 * friend entry. It is overwritten once the profile arrives and flipped only after a native
	 * call returns 0.
	 */
	private boolean islook = true;

	/**
	 * Values of Message.what that mHandler dispatches on; MSG_FAILED_CODE is not handled by any
	 * branch, so such a message would do nothing.
	 */
	private static final int MSG_CORRECT_MINEINFO_CODE = 0;
	private static final int MSG_CORRECT_IMG_CODE = 1;
	private static final int MSG_CORRECT_FRIENDINFO_CODE = 2;
	private static final int MSG_FAILED_CODE = 3;

	private MineInfo mi;

	/**
	 * Written by the worker thread in monitoringShareMessage and read on the UI thread by
	 * initMeber and by gallery clicks, so the gallery is only wired up after the list has been
	 * assigned.
	 */
	private List<ShareFriendInfo> shareInfoList;
	public final static Bitmap[] bitmap = null;

	/**
	 * Two loads start here: init() triggers the profile fetch, and monitoringShareMessage fetches
	 * the share list. Both read UserID from the intent extras, so the activity must be started
	 * with extras present.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogShow.v("tag", "PersonInfomationonCreate--------");
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.user_information);

		// 初始化控件
		init();
		// 更新分享信息
		monitoringShareMessage(getIntent().getExtras().getLong("UserID"));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closes the loading dialog so it does not outlive the visible activity if a fetch is
		// still running.
		dialogManger.closeDialogHotspotLoad();
		super.onPause();
	}

	private final Handler uiHandler = new Handler();
	/**
	 * Fetches the share list off the UI thread, then posts initMeber to uiHandler so the adapter
	 * and click listener are created on the UI thread after the list is set.
	 */
	public void monitoringShareMessage(final long userId) {
		// 更新分享信息  
        new Thread() {  
                @Override  
                public void run() {  
                	shareInfoList = FileUtil.GetInstance().getShareFriendInfo(userId);   
                        uiHandler.post(new Runnable() {  
                                @Override  
                                public void run() {  
                                	initMeber();
                                }  
                        });  
                }  
        }.start();  
        
	}
	
	// 初始化控件
	private void init() {
		tvUserName = (TextView) findViewById(R.id.tv_user_name);
		tvGradeNumber = (TextView) findViewById(R.id.tv_grade_number);
		tvGradeVip = (TextView) findViewById(R.id.tv_grade_vip);
		tvUserID = (TextView) findViewById(R.id.tv_user_id);
		tvShareNumber = (TextView) findViewById(R.id.tv_share_number);
		tvAttentionNumber = (TextView) findViewById(R.id.tv_attention_number);
		tvBriefDetails = (TextView) findViewById(R.id.tv_brief_details);
		ivHeadImage = (ImageView) findViewById(R.id.iv_headImage);
		btnAttention = (Button) findViewById(R.id.btn_attention);
		mGallery = (GalleryDemo) findViewById(R.id.gallery);
		ivJoin = (ImageView) findViewById(R.id.iv_join);
		relViewButton = (RelativeLayout) findViewById(R.id.rl_attention);
		progressBar = (ProgressBar) findViewById(R.id.progress);
		btnAttention.setOnClickListener(this);
		

		// Publishes this activity through a shared static field for use by other code.
		Constant.context_loginMonitor = this;

		// 读取用户数据
		loadData();
	}

	// 添加数据
	private void loadData() {
		// 获得用户ID
		long userId = getUserIdExtra();
		LogShow.v("tag", "userId = " + userId);
		// 获取用户个人信息
		getMineInfo(userId);
	}

	/**
	 * Hides the progress bar once the gallery has its adapter. Each item click needs network; when
	 * online it shows the loading dialog and resolves the item's fileID to a FriendInfo in the
	 * background.
	 */
	public void initMeber() {
		// 添加适配器
		mImageAdapter = new ShareBitmapAdapter(this, shareInfoList);
		mGallery.setAdapter(mImageAdapter);
		progressBar.setVisibility(View.INVISIBLE);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent
					, View view, final int position, long id) {
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(PersonInfomationActivity.this, R.string.network_show,
							Toast.LENGTH_SHORT).show();
					fileUtil.closeAllDilaog();
					return;
				}
				dialogManger.showDialogHotspotLoad();

				new Thread(new Runnable() {
					public void run() {
						// position is the adapter position, which matches the index in
						// shareInfoList because the adapter was built from that same list.
						long fileID = shareInfoList.get(position).fileID;
						FriendInfo fi = FileUtil.GetInstance().getFriendInfo(fileID);
						Message msg = Message.obtain();
						msg.what = MSG_CORRECT_FRIENDINFO_CODE;
						msg.obj = fi;
						mHandler.sendMessage(msg);
					}
				}).start();
			}
		});
	}

	/**
	 * 获得用户ID，仅当来源为friendShare时从intent中读取UserID，否则返回0
	 */
	private long getUserIdExtra() {
		// Example: with from = "friendShare" and no UserID extra the result is -1; with any other
		// source it is 0 regardless of UserID.
		String from = getIntent().getExtras().getString("from");
		if (from != null && "friendShare".equals(from)) {			
				Intent intent = getIntent();
				if (intent != null) {
					Bundle bundle = intent.getExtras();
					if (bundle != null) {
						return bundle.getLong("UserID", -1);
					}
				}
		}
		return 0;
	}

	/**
	 * 获得个人信息，并设置控件
	 * 
	 * @param userID
	 */
	private void getMineInfo(final long userID) {
		// The dialog shown here is closed when the MSG_CORRECT_MINEINFO_CODE message is handled,
		// or by onPause.
		LogShow.v("HotPersonInfomatino", "getMineInfoUserID == " + userID);
		dialogManger.showDialogHotspotLoad();
		new Thread(new Runnable() {
			public void run() {
				mi = fileUtil.getMineInfo(userID);
				LogShow.v("HotPersonInfomatino", "getMineInfoUserID == "
						+ mi.toString());
				Message msg = Message.obtain();
				msg.what = MSG_CORRECT_MINEINFO_CODE;
				msg.obj = mi;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 获取图片，并设置头像控件
	 * 
	 * @param url
	 */
	private void loadImage(final String url) {

		// The downloaded bitmap is applied only in mHandler, since views may be touched only on
		// the UI thread.
		new Thread(new Runnable() {
			public void run() {
				Bitmap bitmap = fileUtil.getBitmapFromUrl(url);
				Message msg = Message.obtain();
				msg.what = MSG_CORRECT_IMG_CODE;
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	private DialogManager dialogManger = DialogManager.GetInstance();
	/**
	 * 创建多样化处理的Handler
	 */
	private android.os.Handler mHandler = new android.os.Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Each branch casts msg.obj to the type its sender put there, so the code and payload
			// must stay paired.
			int i = msg.what;
			if (i == MSG_CORRECT_MINEINFO_CODE) {
				dialogManger.closeDialogHotspotLoad();
				relViewButton.setVisibility(View.VISIBLE);
 	
				mi = (MineInfo) msg.obj;
				// An empty userName is treated as a failed fetch: a toast is shown, but the
				// remaining fields are still applied.
				if (mi.userName.equals("")) {
					Toast.makeText(PersonInfomationActivity.this,
							"获取个人信息数据失败", Toast.LENGTH_LONG).show();
				}
				loadTVInfo(tvUserName, mi.userName); 
				strUserName = mi.userName;
				LogShow.v("123", "strUserName="+mi.userName);
				// A return value of 0 means the user is already a friend, so the button offers
				// unfollow and the join icon is hidden; any other value offers follow.
				long rc = Netstorage.GetInstance().IsMyFriend(strUserName);
				if (rc == 0) {
					LogShow.v("is", "is="+rc);
					islook = true;
					btnAttention.setText("取消关注");
					ivJoin.setVisibility(View.GONE);
				} else {
					islook = false;
					btnAttention.setText("加关注");
					ivJoin.setVisibility(View.VISIBLE);
					LogShow.v("is1", "is1="+rc);
				}
				// Example: "12_VIP" splits into ["12", "VIP"], so the grade view shows 12 and the
				// VIP view shows VIP; a third part is ignored. String.split drops trailing empty
				// strings, so "_" gives length 0 and the raw string is shown.
				String[] gradeParts = mi.gradeNumber.split("_");
				if (gradeParts.length == 0) {
					loadTVInfo(tvGradeNumber, mi.gradeNumber);
				}else if(gradeParts.length == 1){
					loadTVInfo(tvGradeNumber, gradeParts[0]);
				}else if(gradeParts.length == 2){
					loadTVInfo(tvGradeNumber, gradeParts[0]);
					loadTVInfo(tvGradeVip, gradeParts[1]);
				}else if(gradeParts.length == 3){
					loadTVInfo(tvGradeNumber, gradeParts[0]);
					loadTVInfo(tvGradeVip, gradeParts[1]);
				}
				loadTVInfo(tvUserID, mi.userID + "");
				LogShow.v(TAG, "tvUserGrade--------");

				loadTVInfo(tvAttentionNumber, mi.attentionNumber + "");
				loadTVInfo(tvBriefDetails, mi.briefDetails); 
				loadTVInfo(tvShareNumber, mi.shareNumber + "");

				// Started only now because the image URL is part of the profile.
				loadImage(mi.headImage);
			} else if (i == MSG_CORRECT_IMG_CODE) {
				Bitmap bm = (Bitmap) msg.obj;
				ivHeadImage.setImageBitmap(bm);
			} else if (i == MSG_CORRECT_FRIENDINFO_CODE) {
				dialogManger.closeDialogHotspotLoad();
				// Passes the FriendInfo as an intent extra with from set to "MyFriendActivity" for
				// the receiving screen.
				FriendInfo fi = (FriendInfo) msg.obj;
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				intent.putExtra("userInfo", fi);
				bundle.putString("from", "MyFriendActivity");
				intent.putExtras(bundle);
				intent.setClass(PersonInfomationActivity.this,
						MyFriendDataActivity.class);
				startActivity(intent);
			}
		}
	};

	/**
	 * Null or blank values leave the view's existing text unchanged instead of clearing it.
	 */
	private void loadTVInfo(TextView v, String str) {
		LogShow.v("loadTVInfo", str);
		if (str != null && !str.trim().equals("")) {
			v.setText(str);
		}
	}

	@Override
	public void onClick(View v) {
		// With no network, nothing is sent; the toast explains why and open dialogs are closed.
		if (!Constant.IsConnectedNetwork) {
			Toast.makeText(this, R.string.network_show,
					Toast.LENGTH_SHORT).show();
			fileUtil.closeAllDilaog();
			return;
		}
		if (v.getId() == R.id.btn_attention) {
			LogShow.v("strUserName", "strUserName="+mi);
			if (v == btnAttention) {
				// strUserName is set only when the profile message is handled, so a press before
				// then sends whatever name is stored at that point. On success (rc 0) the label,
				// join icon and islook are flipped together so the next press does the opposite
				// action.
				if (!islook) {
					LogShow.v("UserName", "strUserName="+strUserName);
					long rc = Netstorage.GetInstance().AddUserToFriendList(strUserName, "");
					if (rc == 0) {
						btnAttention.setText("取消关注");
						ivJoin.setVisibility(View.GONE);
						Toast.makeText(PersonInfomationActivity.this,
								"已关注成功", Toast.LENGTH_LONG).show();
						islook = true;
					} else {
						Toast.makeText(PersonInfomationActivity.this,
								"已关注失败", Toast.LENGTH_LONG).show();
					}
				} else {
					LogShow.v("strUserName", "strUserName="+strUserName);
					long rc = Netstorage.GetInstance().DeleteUserFromFriendList(strUserName, "");
					if (rc == 0) {
						btnAttention.setText("加关注");
						ivJoin.setVisibility(View.VISIBLE);
						Toast.makeText(PersonInfomationActivity.this,
								"取消关注成功", Toast.LENGTH_LONG).show();
						islook = false;
					} else {
						Toast.makeText(PersonInfomationActivity.this,
								"取消关注失败", Toast.LENGTH_LONG).show();
					}
				}
			}

		}
	}

}
