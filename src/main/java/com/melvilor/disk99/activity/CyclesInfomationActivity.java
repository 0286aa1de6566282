/*
 * Shows one community's details and its member gallery, and lets the user join or leave the
 * community. onCreate binds the views and then starts two background fetches: the community
 * record, looked up by the "strCommunityName" extra, and the member list, looked up by the
 * "CommunityID" extra. Worker threads hand their results back through mHandler messages or posted
 * runnables, so every view update runs on the main thread. The record message fills the text
 * fields, sets the join button from a membership check and starts the head-image download. The
 * fields ci and islook are shared by the handler and onClick, which uses them to choose between
 * joining and leaving.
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
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.CommunityBitmapAdapter;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.CommunityInfo;
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.List;

/**
 *
 * 查看圈子信息
 */
public class CyclesInfomationActivity extends Activity implements View.OnClickListener{
    
    private static final String TAG = "CyclesInfomation";
    /**
     * Message codes for mHandler: the community record, the head bitmap and a member's FriendInfo
     * each arrive under their own code.
     */
    private static final int MSG_CORRECT_CYCLESINFO_CODE = 0;
    private static final int MSG_CORRECT_IMG_CODE = 1;
    private static final int MSG_CORRECT_COMINFO_CODE = 2;
    private static final int MSG_FAILED_CODE = 3;
    
    private ImageView ivCyclesHeadImage;
    private ProgressDialog dialog;
    
    private TextView tvCyclesName, 
                     tvAdminName, 
                     tvShareNumber, 
                     tvMemberNumber, 
                     tvModeratorName,
                     tvBriefDetails;
    private String strUserName;
    
    private ProgressBar progressBar;
    private Gallery mGallery;
    private CommunityBitmapAdapter mImageAdapter;
    
    /**
     * True while the screen shows the user as a member of the community; onClick reads it to
     * decide whether the button joins or exits.
     */
    private boolean islook = false;
    private RelativeLayout relViewButton;
    private Button btnJoin;
    private ImageView imJoin;
    
    private FileUtil fileUtil = FileUtil.GetInstance();
    private DialogManager dialogManger = DialogManager.GetInstance();
    
    /**
     * Community record, written by the fetch thread and again by the handler; loadHeadImageBitmap
     * and onClick read it after it arrives.
     */
    private CommunityInfo ci;
    private List<CommunityInfo> shareInfoList;
    
    /**
     * Created on the main thread, so messages sent from the worker threads are handled on the UI
     * thread. Every message cancels the progress dialog first, whatever its code.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int msgCode = msg.what;
            if(dialog != null ){
                dialog.cancel();
            }
            if (msgCode == MSG_CORRECT_CYCLESINFO_CODE) {
                ci = (CommunityInfo)msg.obj;
                // An empty name only raises a toast; the code below still runs and fills the views
                // with whatever the record holds.
                if(ci.tvCyclesName.equals("")){
                    Toast.makeText(CyclesInfomationActivity.this, "获取圈子信息数据失败", Toast.LENGTH_LONG).show();
                }
                
                // The join/exit area is made visible only after a record arrives, so it stays in
                // its layout state if the lookup never runs.
                relViewButton.setVisibility(View.VISIBLE);
                
                loadTVInfo(tvCyclesName, ci.tvCyclesName);
                strUserName = ci.tvCyclesNumberName;
                LogShow.v("strUserName", "strUserName = " + strUserName);
                // A zero result from IsMyCommunity is treated as membership: islook becomes true
                // and the button offers to exit. Any other value offers to join.
                long rc = Netstorage.GetInstance().IsMyCommunity(strUserName);
                if(rc == 0){
                    islook = true;
                    imJoin.setVisibility(View.INVISIBLE);
                    btnJoin.setText("退出圈子");
                }else{
                    islook = false;
                    imJoin.setVisibility(View.VISIBLE);
                    btnJoin.setText("加圈子");
                }
                loadTVInfo(tvShareNumber, ci.tvShareNumber+"");
                loadTVInfo(tvModeratorName, ci.tvModeratorName);
                loadTVInfo(tvMemberNumber, ci.tvMemberNumber+"");
                loadTVInfo(tvAdminName, ci.tvAdminName);
                loadTVInfo(tvBriefDetails, ci.tvBriefDetails);
                // The head image is fetched only after ci is set here, because the download thread
                // reads ci.cyclesHeadImage.
                loadHeadImageBitmap();
            }else if(msgCode == MSG_CORRECT_IMG_CODE){
                Bitmap bm = (Bitmap)msg.obj;
                ivCyclesHeadImage.setImageBitmap(bm);
            }else if(msgCode == MSG_CORRECT_COMINFO_CODE){
                // Closes the loading dialog that the gallery click opened before it started this
                // FriendInfo fetch.
                dialogManger.closeDialogHotspotLoad();
                FriendInfo fi = (FriendInfo)msg.obj;
                Intent intent = new Intent(CyclesInfomationActivity.this,
                        MyFriendDataActivity.class);
                LogShow.v("getCommunityInfoName", getCommunityInfoName());
                intent.putExtra("userInfo", fi);
                intent.putExtra("from","MyCommunityActivity");
                startActivity(intent);
            }
        }
    };
    
    /* (non-Javadoc)
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers this activity with the shared FileUtil instance.
        fileUtil.addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.cycles_information);
        Bundle bundle = getIntent().getExtras();
        // Bundle.getLong returns 0 when "CommunityID" is absent, so a missing extra means the
        // member list is requested for ID 0.
        LogShow.v(TAG, "CommunityID = " + bundle.getLong("CommunityID"));
        // init must run first: it binds mGallery and progressBar, which initMeber uses once the
        // member list comes back.
        init();
        monitoringShareMessage(bundle.getLong("CommunityID"));
    }
    
    /**
     * 加载圈子头像
     */
    protected void loadHeadImageBitmap(){
        // Runs the network download off the main thread; the bitmap, which may be null, is handed
        // back as MSG_CORRECT_IMG_CODE and set on ivCyclesHeadImage by the handler.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                Bitmap bitmap = null;
                LogShow.v("headImageUrl", ci.cyclesHeadImage);
                bitmap = fileUtil.getBitmapFromUrl(ci.cyclesHeadImage);
                Message msg = Message.obtain();
                msg.what = MSG_CORRECT_IMG_CODE;
                msg.obj = bitmap;
                mHandler.sendMessage(msg);
            }
        }).start();
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    /*------------------------------------------监听圈子成员信息----------------------------------------*/
    private void monitoringShareMessage(final long communityID){
        // 取成员信息
        new Thread() {
            public void run() {
                // The list is written on this worker thread and read on the main thread by
                // initMeber and the gallery click. When it is null nothing is posted, so the
                // gallery stays empty and the progress bar stays visible.
                shareInfoList = FileUtil.GetInstance().getCommunityInfo(communityID);
                if(shareInfoList != null){
                    // post runs initMeber on the main thread, because mHandler belongs to that
                    // thread.
                    mHandler.post(new Runnable() {
                        public void run() {
                            initMeber();
                        }
                    });
                }
            }
        }.start();
    }
    
    /**
     * Must run on the main thread. It binds the loaded shareInfoList to the gallery and hides the
     * progress bar.
     */
    public void initMeber() {
            progressBar.setVisibility(View.INVISIBLE);
            mImageAdapter = new CommunityBitmapAdapter(this, shareInfoList);
            mGallery.setAdapter(mImageAdapter);
            mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, 
                    final int position, long id) {
                    
                    // Offline, the click only shows a toast and closes open dialogs; no member
                    // lookup is started.
                    if (!Constant.IsConnectedNetwork) {
                        Toast.makeText(CyclesInfomationActivity.this, R.string.network_show,
                                Toast.LENGTH_SHORT).show();
                        fileUtil.closeAllDilaog();
                    }else{
                        dialogManger.showDialogHotspotLoad();
                        new Thread(new Runnable() {
                            public void run() {
                                // position is final so that this thread can pick the same list
                                // entry the user tapped.
                                FriendInfo fi = FileUtil.GetInstance().getCommunityInfoBack(shareInfoList.get(position));
                                Message msg = Message.obtain();
                                msg.what = MSG_CORRECT_COMINFO_CODE;
                                msg.obj = fi;
                                mHandler.sendMessage(msg);
                            }
                        }).start();
                    }
                }
            });
    }
    
    /**
     * Binds every view used by the handler and onClick, then calls loadData last so the fetch
     * result never finds unbound views.
     */
    private void init() {
        tvCyclesName = (TextView)findViewById(R.id.tv_cycles_name);
        tvShareNumber = (TextView)findViewById(R.id.tv_share_number);
        tvModeratorName = (TextView)findViewById(R.id.tv_moderator_name);
        tvMemberNumber = (TextView)findViewById(R.id.tv_member_number);
        tvAdminName = (TextView)findViewById(R.id.tv_admin_name);
        tvBriefDetails = (TextView)findViewById(R.id.tv_brief_details);
        ivCyclesHeadImage = (ImageView)findViewById(R.id.iv_cycles_headImage);
        btnJoin = (Button)findViewById(R.id.btn_join);
        imJoin = (ImageView)findViewById(R.id.iv_join);
        btnJoin.setOnClickListener(this);
        
        mGallery = (Gallery)findViewById(R.id.gallery);
        LogShow.v(TAG, "strCommunityName = 1");
        relViewButton = (RelativeLayout)findViewById(R.id.rl_attention);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // Starts the community-record fetch.
        loadData();
    }
    
    private void loadData(){
        String strCommunityName = getCommunityInfoName();
        LogShow.v(TAG, "strCommunityName = " + strCommunityName);
        // With no name no fetch starts, so no progress dialog is shown, the text views keep their
        // layout text and ci stays null.
        if(strCommunityName != null){
            getCommunityInfo(strCommunityName);
        }
    }

    /* (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
        // A progress dialog still showing is dismissed when the activity pauses.
        if (dialog != null
                && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onPause();
    }

    /**
     * 根据圈子名称获取圈子信息数据
     */
    private void getCommunityInfo(final String strCommunityName){
        // The final false makes the dialog non-cancelable by the user, so only the handler's
        // cancel or onPause closes it.
        dialog = ProgressDialog.show(this, null, "请稍候...", false, false);
        
        new Thread(new Runnable() {

            @Override
            public void run() {
                // Runs on the worker thread; the record is sent back as
                // MSG_CORRECT_CYCLESINFO_CODE, and the handler stores it in ci again.
                ci = fileUtil.getCommunityInfo(strCommunityName);
                Message msg = Message.obtain();
                msg.what = MSG_CORRECT_CYCLESINFO_CODE;
                msg.obj = ci;
                LogShow.v("CyclasInfomation", "CommunityInfo == " + ci.toString());
                mHandler.sendMessage(msg);
            }
            
        }).start();
    } 
    
    /**
     * Returns null when there is no intent or no extras; otherwise returns the "strCommunityName"
     * extra, which is itself null when absent.
     */
    private String getCommunityInfoName(){
        Intent intent = getIntent();
        if(intent == null){
            LogShow.v(TAG, "strCommunityName = error 0");
            return null;
        }else {
            LogShow.v(TAG, "strCommunityName = succsee 0");
            Bundle bundle = intent.getExtras();
            if(bundle == null){
                LogShow.v(TAG, "strCommunityName = error 0");
                return null;
            }else{
                LogShow.v(TAG, "strCommunityName = succsee 1");
                return bundle.getString("strCommunityName");
            }
        }
    }
    
    private void loadTVInfo(TextView textView, String text){
        // Null or blank text leaves the view's current text in place; for example "  " trims to ""
        // and is skipped.
        if(text == null || text.trim().equals("")){
            return;
        }
        textView.setText(text);
    }
    
    @Override
    public void onClick(View v) {
        // The network flag is checked before any join or exit call; offline, the click only shows
        // a toast.
        if (!Constant.IsConnectedNetwork) {
            Toast.makeText(CyclesInfomationActivity.this, R.string.network_show,
                    Toast.LENGTH_SHORT).show();
            fileUtil.closeAllDilaog();
        }else{
            if(v.getId() == R.id.btn_join){
                // The account name comes from the loaded ci, not from the strUserName field.
                String strUserName = ci.tvCyclesNumberName;
                LogShow.v("strUserName", strUserName + "== strUserName");
                // Not a member: JoinCommunity runs on the main thread, and only a zero result
                // flips islook and the button label. Otherwise only a failure toast is shown.
                if(!islook){
                    long rc = Netstorage.GetInstance().JoinCommunity(strUserName);
                    LogShow.v("isLook", "isLook=" + rc);
                    if(rc == 0){
                        Toast.makeText(this, "加入圈子成功", Toast.LENGTH_LONG).show();
                        islook = true;
                        imJoin.setVisibility(View.GONE);
                        btnJoin.setText("退出圈子");
                    }else{
                        Toast.makeText(this, "加入圈子失败", Toast.LENGTH_LONG).show();
                    }
                }else{
                    // Member: ExitCommunity mirrors the join branch; a zero result clears islook
                    // and shows the join icon again.
                    long rc = Netstorage.GetInstance().ExitCommunity(strUserName);
                    LogShow.v("unLook", "isLook=" + rc);
                    if(rc == 0){
                        Toast.makeText(this, "退出圈子成功", Toast.LENGTH_LONG).show();
                        islook = false;
                        imJoin.setVisibility(View.VISIBLE);
                        btnJoin.setText("加圈子");
                    }else{
                        Toast.makeText(this, "退出圈子失败", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
