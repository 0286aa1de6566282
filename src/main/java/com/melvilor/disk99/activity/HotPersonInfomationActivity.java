/*
 * Shows one user's profile and lets the viewer follow or unfollow that user. onCreate runs init,
 * which shows a progress dialog and fetches the profile on a worker thread. It then starts a
 * second worker that fetches the user's shared files for the gallery. That second fetch reads
 * UserID straight from the extras, while the profile fetch goes through getUserIdExtra, so the two
 * ids can differ. Workers hand results to mHandler, which fills the views by message code, sets
 * the follow state from IsMyFriend and starts the head image download. Gallery taps and the follow
 * button both check Constant.IsConnectedNetwork first.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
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
import com.melvilor.disk99.entity.HotInfo;
import com.melvilor.disk99.entity.MineInfo;
import com.melvilor.disk99.entity.ShareFriendInfo;
import com.melvilor.disk99.freeware.GalleryDemo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.List;

public class HotPersonInfomationActivity extends Activity implements
		OnClickListener {
	private static final String TAG = "PersonInfomation";

	private TextView tvUserName, tvGradeNumber, tvGradeVip, tvBriefDetails,
			tvUserID, tvShareNumber, tvAttentionNumber;
	private MineInfo mi;
	private String strUserName;
	private Button btnAttention;
	private ImageView ivHeadImage, ivJoin;
	private ProgressDialog dialog;
	private RelativeLayout relViewButton;
	/**
	 * Values of Message.what that select the branch taken in mHandler.handleMessage.
	 */
	private static final int MSG_CORRECT_MINEINFO_CODE = 0;
	private static final int MSG_CORRECT_IMG_CODE = 1;
	private static final int MSG_CORRECT_HOTINFO_CODE = 2;
	private static final int MSG_FAILED_CODE = 3;
	private List<ShareFriendInfo> shareInfoList;
	private GalleryDemo mGallery;
	private ShareBitmapAdapter mImageAdapter;
	public static final Bitmap[] bitmap = null;
	private ProgressBar progressBar;
	private FileUtil fileUtil = FileUtil.GetInstance();
	/**
	 * True when the shown user is already followed; it decides whether the button adds or removes
	 * a friend. The profile message sets it from IsMyFriend, and each successful button call flips
	 * it.
	 */
	private boolean islook = true;
	private DialogManager dialogManger = DialogManager.GetInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LogShow.v("tag", "PersonInfomationonCreate--------");
		fileUtil.addActivity(this);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.hot_user_infomation);
		init();
		// Bundle.getLong returns 0 when UserID is absent; no "from" check is applied here, unlike
		// getUserIdExtra.
		monitoringShareMessage(getIntent().getExtras().getLong("UserID"));
	}

	@Override
	protected void onResume() {
		Constant.context_loginMonitor = this;
		super.onResume();
	}

	@Override
	protected void onPause() {
		// Closes both the hotspot load dialog and the profile progress dialog so neither stays up
		// while the activity is hidden.
		dialogManger.closeDialogHotspotLoad();
		if ((dialog != null) && (dialog.isShowing())) {
			dialog.dismiss();
		}
		super.onPause();
	}

	/**
	 * Fetches the share list on a worker thread and posts initMeber to the main thread only when
	 * the list is non-null; on null the gallery stays unbound and the progress bar stays visible.
	 */
	public void monitoringShareMessage(final long userId) {
		new Thread() {
			@Override
			public void run() {
				shareInfoList = FileUtil.GetInstance().getShareFriendInfo(
						userId);
				LogShow.v("monitoringShareMessage", shareInfoList
						+ "=shareInfoList");
				if (shareInfoList != null) {
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							initMeber();
						}
					});
				}
			}
		}.start();
	}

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
		loadData();
	}

	private void loadData() {
		long userID = getUserIdExtra();
		LogShow.v("hotUserId", "userId = " + userID);
		getMineInfo(userID);
	}

	/**
	 * Hides the progress bar and binds the shared-file list to the gallery. A tap fetches that
	 * file's HotInfo by fileID on a worker thread, and the result comes back through
	 * MSG_CORRECT_HOTINFO_CODE, which opens the detail screen.
	 */
	public void initMeber() {
		progressBar.setVisibility(View.INVISIBLE);
		mImageAdapter = new ShareBitmapAdapter(this, shareInfoList);
		mGallery.setAdapter(mImageAdapter);
		mGallery.setOnItemClickListener(new OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					final int arg2, long arg3) {
				if (Constant.IsConnectedNetwork == false) {
					Toast.makeText(HotPersonInfomationActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
					fileUtil.closeAllDilaog();
				} else {
					dialogManger.showDialogHotspotLoad();
					new Thread(new Runnable() {

						@Override
						public void run() {
							// arg2 is the tapped gallery position, used directly as an index into
							// shareInfoList.
							long fileID = shareInfoList.get(arg2).fileID;
							HotInfo hi = FileUtil.GetInstance().getHotInfo(
									fileID);
							Message msg = Message.obtain();
							msg.what = MSG_CORRECT_HOTINFO_CODE;
							msg.obj = hi;
							mHandler.sendMessage(msg);
						}
					}).start();
				}
			}
		});

	}

	/**
	 * Returns the UserID extra only when "from" equals "hotShare", with -1 if that key is missing,
	 * and 0 in every other case. For example, from="hotShare" with UserID=42 gives 42, and
	 * from="other" gives 0.
	 */
	private long getUserIdExtra() {
		String from = getIntent().getExtras().getString("from");
		if ((from != null) && ("hotShare".equals(from))) {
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
	 * The progress dialog is not cancelable, so it stays up until mHandler cancels it on
	 * MSG_CORRECT_MINEINFO_CODE.
	 */
	private void getMineInfo(final long userID) {
		LogShow.v("HotPersonInfomatino", "getMineInfoUserID == " + userID);
		dialog = ProgressDialog.show(this, null, "请稍候...", false, false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				mi = fileUtil.getMineInfo(userID);
				LogShow.v("HotPersonInfomatino", "MineInfo == " + mi.toString());
				Message msg = Message.obtain();
				msg.what = MSG_CORRECT_MINEINFO_CODE;
				msg.obj = mi;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created as a field while the activity is built on the main thread, so handleMessage runs
	 * there and worker threads reach the views only through it.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {

			case MSG_CORRECT_MINEINFO_CODE:
				dialog.cancel();
				relViewButton.setVisibility(View.VISIBLE);
				mi = (MineInfo) msg.obj;
				// An empty user name shows a failure toast, but the remaining fields are still
				// filled.
				if (mi.userName.equals("")) {
					Toast.makeText(HotPersonInfomationActivity.this,
							"获取个人信息数据失败", Toast.LENGTH_LONG).show();
				}
				loadTVInfo(tvUserName, mi.userName);
				strUserName = mi.userName;
				LogShow.v("test", "strUserName=" + strUserName);
				// A return of 0 means the user is already a friend, so the button offers to
				// unfollow and ivJoin is hidden; any other value offers to follow.
				long rc = Netstorage.GetInstance().IsMyFriend(strUserName);
				if (rc == 0) {
					LogShow.v("is", "is=" + rc);
					islook = true;
					btnAttention.setText("取消关注");
					ivJoin.setVisibility(View.GONE);
				} else {
					islook = false;
					btnAttention.setText("加关注");
					ivJoin.setVisibility(View.VISIBLE);
					LogShow.v("is1", "is1=" + rc);
				}
				// Splits the grade on "_" into a level and a VIP part; "5_2" sets tvGradeNumber to
				// "5" and tvGradeVip to "2", while "5" sets only the level. A string of only
				// underscores splits to length 0 and is shown raw, and four or more parts leave
				// both views unchanged.
				String[] gradeParts = mi.gradeNumber.split("_");
				if (gradeParts.length == 0) {
					loadTVInfo(tvGradeNumber, mi.gradeNumber);
				} else if (gradeParts.length == 1) {
					loadTVInfo(tvGradeNumber, gradeParts[0]);
				} else if (gradeParts.length == 2) {
					loadTVInfo(tvGradeNumber, gradeParts[0]);
					loadTVInfo(tvGradeVip, gradeParts[1]);
				} else if (gradeParts.length == 3) {
					loadTVInfo(tvGradeNumber, gradeParts[0]);
					loadTVInfo(tvGradeVip, gradeParts[1]);
				}
				loadTVInfo(tvUserID, mi.userID + "");
				LogShow.v(TAG, "tvUserGrade--------");
				loadTVInfo(tvShareNumber, mi.shareNumber + "");
				loadTVInfo(tvAttentionNumber, mi.attentionNumber + "");
				loadTVInfo(tvBriefDetails, mi.briefDetails);
				// The head image is fetched only after the profile arrives, because its URL comes
				// from it.
				loadImage(mi.headImage);
				break;

			case MSG_CORRECT_IMG_CODE:
				Bitmap bm = (Bitmap) msg.obj;
				ivHeadImage.setImageBitmap(bm);
				break;
			case MSG_CORRECT_HOTINFO_CODE:
				dialogManger.closeDialogHotspotLoad();
				HotInfo hi = (HotInfo) msg.obj;
				Intent intent = new Intent(HotPersonInfomationActivity.this,
						MyHotDataActivity.class);
				Bundle bundle = new Bundle();
				// The detail screen receives the HotInfo under "hotInfo" together with
				// from="HotspotActivity".
				bundle.putString("from", "HotspotActivity");
				intent.putExtra("hotInfo", hi);
				intent.putExtras(bundle);
				startActivity(intent);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Downloads the bitmap on a worker thread and posts it as MSG_CORRECT_IMG_CODE for the main
	 * thread to show.
	 */
	private void loadImage(final String url) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = fileUtil.getBitmapFromUrl(url);
				Message msg = Message.obtain();
				msg.what = MSG_CORRECT_IMG_CODE;
				msg.obj = bitmap;
				mHandler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Ignores null or whitespace-only text, leaving whatever the view already shows.
	 */
	private void loadTVInfo(TextView v, String str) {
		if ((str != null) && (!str.trim().equals(""))) {
			v.setText(str);
		}

	}

	@Override
	public void onClick(View v) {
		if (Constant.IsConnectedNetwork == false) {
			Toast.makeText(this, R.string.network_show, Toast.LENGTH_SHORT)
					.show();
			fileUtil.closeAllDilaog();
		} else {
			if (v == btnAttention) {
				// Each call succeeds only when it returns 0; on any other code the label, ivJoin
				// and islook stay unchanged.
				if (!(islook)) {
					LogShow.v("UserName", "strUserName=" + strUserName);
					long rc = Netstorage.GetInstance()
							.AddUserToFriendList(strUserName, "");
					if (rc == 0) {
						btnAttention.setText("取消关注");
						ivJoin.setVisibility(View.GONE);
						Toast.makeText(HotPersonInfomationActivity.this,
								"已关注成功", Toast.LENGTH_LONG).show();
						islook = true;
					}

				} else {
					LogShow.v("strUserName", "strUserName=" + strUserName);
					long rc = Netstorage.GetInstance()
							.DeleteUserFromFriendList(strUserName, "");
					if (rc == 0) {
						btnAttention.setText("加关注");
						ivJoin.setVisibility(View.VISIBLE);
						Toast.makeText(HotPersonInfomationActivity.this,
								"取消关注成功", Toast.LENGTH_LONG).show();
						islook = false;
					}
				}
			}

		}
	}

}
