/*
 * Lets the user share one file's web link and description through two UMSnsService posts, an email
 * invitation or the SMS app. onCreate reads the description, link and FileInfo from the launching
 * intent's extras, then binds touch handling on four rows. onTouch highlights a row on press and
 * acts on release, but only while Constant.IsConnectedNetwork is set. The email route asks for an
 * address in a dialog, checks it against a pattern and sends through Netstorage on a worker
 * thread. The result comes back to emailHandler on the main thread, which closes the transfer
 * dialog opened before the thread started and shows the outcome.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;
import com.umeng.api.sns.UMSnsService;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ShareToPublicActivity extends Activity implements OnTouchListener {
	private static final String TAG = "ShareToPublicActivity"; 							//LOG_TAG
	
	private RelativeLayout rlSina, rlTencent, rlMail, rlSms;
	private ImageView sinaBtn, tencentBtn, mailBtn, smsBtn;
	
	private FileInfo fileInfo;
	private String fileDescribe, fileWebLink;
	
	/**
	 * Shared singleton; the worker thread in shareByEmail calls SendInvitations on it.
	 */
	private Netstorage netstorage = Netstorage.GetInstance();					//网络交互对象
	private DialogManager dialogManager=DialogManager.GetInstance();
	
	/**
	 * Result codes for emailHandler: the worker sets MSG_WHAT_CORRECT when SendInvitations returns
	 * 0, and MSG_WHAT_FAILED for any other code, with text in msg.obj.
	 */
	private final static int MSG_WHAT_CORRECT=0;
	private final static int MSG_WHAT_FAILED=1;
	//邮件发送结果Handler
	private Handler emailHandler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Runs for either outcome, closing the dialog that shareByEmail showed before starting
			// the worker.
			dialogManager.closeTransferFileDialog();
			switch(msg.what){
			case MSG_WHAT_CORRECT:
				Toast.makeText(ShareToPublicActivity.this, "\u90ae\u4ef6\u5df2\u6210\u529f\u53d1\u9001", Toast.LENGTH_SHORT).show();
				break;
			case MSG_WHAT_FAILED:
				// Text that JniResult.getResString produced for the nonzero return code.
				String ret=(String)msg.obj;
				Toast.makeText(ShareToPublicActivity.this, "\u53d1\u9001\u5931\u8d25\uff0c"+ret, Toast.LENGTH_SHORT).show();
				break;
				
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		// Must come before setContentView, or the platform rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_public);
		// *********************************************************
		// 设置属性：
		// location param		
		// 使用地理位置信息
		UMSnsService.UseLocation = true;
		// 自动检测模式
		UMSnsService.LocationAuto = true;
		// 设置自动检测时间的阈值
		UMSnsService.LOCATION_VALID_TIME = 3 * 60 * 1000;
		// *********************************************************
		
		getFileInfo();
		// getFileInfo runs first, so the share fields are filled before any row can be touched.
		initViews();
	}

	@Override
	protected void onResume() {
		// Set on every resume, so whichever activity is in front holds this reference.
		Constant.context_loginMonitor = this;
		super.onResume();
	}

	/**
	 * 界面初始化
	 */
	private void initViews() {
		rlSina = (RelativeLayout) findViewById(R.id.rl_share_sina);
		rlTencent = (RelativeLayout) findViewById(R.id.rl_share_tencent);
		rlMail = (RelativeLayout) findViewById(R.id.rl_share_mail);
		rlSms = (RelativeLayout) findViewById(R.id.rl_share_sms);
		
		sinaBtn = (ImageView) findViewById(R.id.ib_share_sina);
		tencentBtn = (ImageView) findViewById(R.id.ib_share_tencent);
		mailBtn = (ImageView) findViewById(R.id.ib_share_mail);
		smsBtn = (ImageView) findViewById(R.id.ib_share_sms);
		
		// Listeners go on the rows, not the ImageViews; onTouch tells rows apart by comparing v
		// with these fields.
		rlSina.setOnTouchListener(this);
		rlTencent.setOnTouchListener(this);
		rlMail.setOnTouchListener(this);
		rlSms.setOnTouchListener(this);
	}
	
	//获取分享文件的名称和链接
	private void getFileInfo(){
		Intent intent=getIntent();
		// With no intent or no extras, fileDescribe, fileWebLink and fileInfo stay null.
		if(intent!=null) {
			Bundle bundle=intent.getExtras();
			if(bundle!=null){
				// These keys must match the ones the launching activity put into its extras.
				fileDescribe=bundle.getString("Share_File_Describe");
				fileWebLink=bundle.getString("Share_File_Web_Link");
				fileInfo=(FileInfo)bundle.getSerializable("Share_File_Info");
				LogShow.v(TAG, "fileDescribe&Url = "+fileDescribe);
			}
		}
	}

	/**
	 * 分享至此处的按钮点击事件响应
	 */
	public boolean onTouch(View v, MotionEvent event) {

		// Every row follows the same pattern: ACTION_DOWN sets the share_public background, and
		// ACTION_UP clears it and starts that row's share; other actions do nothing.
		if (v == rlSina) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rlSina.setBackgroundResource(R.drawable.share_public);
				sinaBtn.setImageResource(R.drawable.share_sina);
				break;
			case MotionEvent.ACTION_UP:
				rlSina.setBackgroundDrawable(null);
				sinaBtn.setImageResource(R.drawable.share_sina);
				// The network check happens only on release, when the share would start.
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(ShareToPublicActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
				} else {
					// The posted text is the link, a newline, then the description.
					UMSnsService.shareToSina(this, fileWebLink+"\n"+fileDescribe, null); 
				}
				break;
			default:
				break;
			}
		} else if (v == rlTencent) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rlTencent.setBackgroundResource(R.drawable.share_public);
				tencentBtn.setImageResource(R.drawable.share_tencent);
				break;
			case MotionEvent.ACTION_UP:
				rlTencent.setBackgroundDrawable(null);
				tencentBtn.setImageResource(R.drawable.share_tencent);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(ShareToPublicActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
				} else {
					UMSnsService.shareToTenc(this, fileWebLink+"\n"+fileDescribe, null);
				}
				break;
			default:
				break;
			}
		} else if (v == rlMail) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rlMail.setBackgroundResource(R.drawable.share_public);
				mailBtn.setImageResource(R.drawable.share_mail);
				break;
			case MotionEvent.ACTION_UP:
				rlMail.setBackgroundDrawable(null);
				mailBtn.setImageResource(R.drawable.share_mail);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(ShareToPublicActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
				} else {
					// Only opens the address dialog; sending waits for its positive button.
					shareByEmail();
			         
				}
				break;
			default:
				break;
			}
		} else if (v == rlSms) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				rlSms.setBackgroundResource(R.drawable.share_public);
				smsBtn.setImageResource(R.drawable.share_sms);
				break;
			case MotionEvent.ACTION_UP:
				rlSms.setBackgroundDrawable(null);
				smsBtn.setImageResource(R.drawable.share_sms);
				if (!Constant.IsConnectedNetwork) {
					Toast.makeText(ShareToPublicActivity.this,
							R.string.network_show, Toast.LENGTH_SHORT).show();
				} else {
					// An ACTION_VIEW intent with this MIME type opens the messaging app with the
					// body prefilled and no recipient set.
					Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			         sendIntent.setType("vnd.android-dir/mms-sms");
			         sendIntent.putExtra("sms_body", fileWebLink+"\n"+fileDescribe);
			         startActivity(sendIntent);
				}
				break;
			default:
				break;
			}
		}

		// Consuming every event keeps this view receiving the ACTION_UP that follows ACTION_DOWN.
		return true;
	}

	
	//发送邮件
	private void shareByEmail(){
		// Reuses the file_rename layout; its file_name EditText serves as the address field.
		final View layout=LayoutInflater.from(this).inflate(R.layout.file_rename, null);
		Builder dialog = new AlertDialog.Builder(this)
		.setView(layout)
		.setTitle("\u8bf7\u8f93\u5165\u597d\u53cb\u7684\u90ae\u7bb1\u5730\u5740")
		.setPositiveButton("\u53d1\u9001",new DialogInterface.OnClickListener() {
			
			public void onClick(DialogInterface dialog, int which) {
				final EditText emailAddEdit=(EditText)layout.findViewById(R.id.file_name);
				final String strAddress=emailAddEdit.getText().toString().trim();
				 
			     String strPattern = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9]" + 
			     "[\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
			     Pattern p = Pattern.compile(strPattern);
			     Matcher m = p.matcher(strAddress);
			     if (m.matches() == false) {
			    	 Toast.makeText(ShareToPublicActivity.this, "\u60a8\u8f93\u5165\u7684\u90ae\u7bb1\u683c\u5f0f\u6709\u8bef\uff0c\u8bf7\u91cd\u65b0\u8f93\u5165", Toast.LENGTH_SHORT).show();
			    	 emailAddEdit.requestFocus();
			    	 // On a mismatch, focus goes back to the field and cannotDismiss is applied
			    	 // before returning, so nothing is sent.
			    	 dialogManager.cannotDismiss(dialog);
			    	return;
			     }else{
			    	 // A valid address lets the dialog close, and the transfer dialog covers the
			    	 // wait until emailHandler closes it.
			    	 dialogManager.canDismiss(dialog);
			        dialogManager.showTransferFileDialog();
			    	new Thread(new Runnable(){
						
						public void run() {
							 // The body is built on the worker thread; the description section is
							 // added only when fileDescribe is non-null and not blank. Name and
							 // size come from fileInfo, with the size formatted by formetFileSize.
							 final String strContent;
						     if(fileDescribe!=null&&!fileDescribe.trim().equals(""))
						     	 strContent ="\u8fd9\u662f\u60a8\u7684\u597d\u53cb"+ Constant.USER_NAME+"\u5206\u4eab\u7ed9\u60a8\u7684\u6587\u4ef6\u3002\n\n"+"\u6587\u4ef6\u540d\u79f0\uff1a"+fileInfo.Name+
						     	 "\n\u6587\u4ef6\u5927\u5c0f\uff1a"+FileUtil.GetInstance().formetFileSize(fileInfo.Size)+"\n\u6587\u4ef6\u5730\u5740\uff1a"+fileWebLink
						     	+"\n\u5206\u4eab\u63cf\u8ff0\uff1a"+fileDescribe+"\n";
								else
								 strContent = "\u8fd9\u662f\u60a8\u7684\u597d\u53cb"+ Constant.USER_NAME+"\u5206\u4eab\u7ed9\u60a8\u7684\u6587\u4ef6\u3002\n\n"+"\u6587\u4ef6\u540d\u79f0\uff1a"+fileInfo.Name+
									"\n\u6587\u4ef6\u5927\u5c0f\uff1a"+FileUtil.GetInstance().formetFileSize(fileInfo.Size)+"\n\u6587\u4ef6\u5730\u5740\uff1a"+fileWebLink+"\n";
							 // Sends the user name, address, subject, body and the flag 1; the
							 // check below treats a return of 0 as success.
							 long rc =netstorage.SendInvitations(Constant.USER_NAME,strAddress,"\u60a8\u7684\u597d\u53cb\u901a\u8fc799\u76d8\u5206\u4eab\u4e86\u4e00\u4e2a\u6587\u4ef6\u7ed9\u60a8" ,strContent,1);

						     // Toasts and dialogs may not be touched from this thread, so the
						     // result goes through emailHandler, which runs on the main thread.
						     Message msg=Message.obtain();
						     if (rc==0){
						     msg.what=MSG_WHAT_CORRECT;
						     }else{
						     msg.what=MSG_WHAT_FAILED;
						     msg.obj=JniResult.getResString(rc);
						     // Logs the failing code in hex next to the text shown to the user.
						     LogShow.v("sendMail", Long.toHexString(rc));
						     }
						    emailHandler.sendMessage(msg);
						}
					}).start();
			     
			     
			     }
			}
		});
		
		// Because of setCancelable(false), back cannot close the dialog; only these two buttons
		// can. Cancel also closes a dialog that a bad address held open.
		dialog.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialoginterface, int i) {
                dialogManager.canDismiss(dialoginterface);
            }
        }).setCancelable(false).show();
	}
}
