/*
 * Collects a new account's name, email, password and password confirmation, checks each field when
 * it loses focus, and submits them on a worker thread. Each focus listener copies the field text
 * into a shared string, sets that field's correctness flag and error message, and shows either a
 * tick drawable or an error button whose click toasts the message. Clicking register first moves
 * focus to a hidden field so the field being edited is checked, then rechecks the password pair.
 * It submits only when all four flags are true and external storage is mounted. The worker calls
 * QuickRegister and then Login and posts a result code to mHandler, which opens MainActivityGroup
 * or marks the rejected name or email.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterActivity extends Activity implements OnClickListener{
	private FileUtil fileUtil=FileUtil.GetInstance();

	private EditText accountEdit;
	private EditText emailEdit;
	private EditText passwordEdit;
	private EditText confirmEdit;
	/**
	 * Hidden field with no keyboard input; giving it focus takes focus away from whichever real
	 * field had it, which fires that field's blur check.
	 */
	private EditText nonexistenEdit;
	private Button registerBtn;
	private ImageView ivLogin;
	private RelativeLayout rlLogin;
	
	/**
	 * Last failure message per field, set by the blur checks or by the handler, and shown as a
	 * toast when the matching error button is tapped.
	 */
	private String accountError;
	private String emailError;
	private String passwordError;
	private String confirmError;
	
	private String accountStr;
	private String emailStr;
	private String passwordStr;
	private String confirmStr;
	
	/**
	 * Name and email most recently rejected by the server as already registered; a later blur
	 * check fails if the text equals this value, but only the latest rejected value is kept.
	 */
	private String accountRecord;
	private String emailRecord;
	
	/**
	 * Set only by blur checks, checkPassword or the handler; all four must be true before
	 * register() is called.
	 */
	private boolean accountCorrect;
	private boolean emailCorrect;
	private boolean passwordCorrect;
	private boolean confirmCorrect;
	/**
	 * Becomes true after the first server reply of any kind, so later clicks always recheck the
	 * password pair in checkPassword.
	 */
	private boolean isClickedRegister;
	
	private ImageButton accountBtn;
	private ImageButton emailBtn;
	private ImageButton passwordBtn;
	private ImageButton confirmBtn;
	
	private Drawable correctDrawable;

	private ProgressDialog dialog;
	private SharedPreferences saveUserName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.register);
		initViews();
		removeFocus();
		judgeFocusChange();
	}
	
	private void initViews() {
		correctDrawable = getResources().getDrawable(R.drawable.correct_image);
		// setCompoundDrawables draws a drawable only if its bounds are set, so the tick gets its
		// intrinsic size here once and is reused by all four fields.
		correctDrawable.setBounds(0, 0, correctDrawable.getIntrinsicWidth(),
				correctDrawable.getIntrinsicHeight());
		
		nonexistenEdit = (EditText) findViewById(R.id.et_nonexistent);
		accountEdit = (EditText) findViewById(R.id.et_user_name);
		emailEdit = (EditText) findViewById(R.id.et_email);
		passwordEdit = (EditText) findViewById(R.id.et_password);
		confirmEdit = (EditText) findViewById(R.id.et_confirm_password);
		
		accountBtn=(ImageButton) findViewById(R.id.ib_user_name);
		emailBtn=(ImageButton) findViewById(R.id.ib_email);
		passwordBtn=(ImageButton) findViewById(R.id.ib_password);
		confirmBtn=(ImageButton) findViewById(R.id.ib_confirm_password);
		
		registerBtn = (Button) findViewById(R.id.btn_register);
		rlLogin=(RelativeLayout) findViewById(R.id.rl_go_login);
		ivLogin=(ImageView) findViewById(R.id.iv_login);
		
		// Every field gets its own watcher instance, but each one checks all four fields, so any
		// edit re-evaluates the button.
		accountEdit.addTextChangedListener(new TextWatchers());
		emailEdit.addTextChangedListener(new TextWatchers());
		passwordEdit.addTextChangedListener(new TextWatchers());
		confirmEdit.addTextChangedListener(new TextWatchers());
		
		accountBtn.setOnClickListener(this);
		emailBtn.setOnClickListener(this);
		passwordBtn.setOnClickListener(this);
		confirmBtn.setOnClickListener(this);
		
		registerBtn.setOnClickListener(this);
		rlLogin.setOnClickListener(this);
		
		// Stays disabled until the watcher sees text in all four fields.
		registerBtn.setEnabled(false);
		// With no input type the hidden field never opens a keyboard when it takes focus.
		nonexistenEdit.setInputType(InputType.TYPE_NULL);
	}
	
	private void judgeFocusChange() {
		// The lookahead rejects a leading underscore; the rest allows letters, digits, underscore
		// and CJK ideographs in the given range. For example "abc_1" matches and "_abc" does not.
		String strAccountPattern="^(?!_)[a-zA-Z0-9_\u4e00-\u9fa5]+$";
        final Pattern accountPattern = Pattern.compile(strAccountPattern);
        
        String strEmailPattern="^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        final Pattern emailPattern = Pattern.compile(strEmailPattern);
        
        accountEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Read on focus gain as well as loss, so accountStr always holds the latest
				// trimmed text that register() will send.
				accountStr=accountEdit.getText().toString().trim();
				Matcher matcher=accountPattern.matcher(accountStr);
				if (!hasFocus) {
					LogShow.v("TAG", "account.length = "+accountStr.getBytes().length);
					
					if (accountStr.length()==0) {
						accountError="用户名不能为空!";
						accountBtn.setVisibility(View.VISIBLE);
						accountCorrect=false;
					}else if (fileUtil.stringLengthJudge(accountStr)<3||fileUtil.stringLengthJudge(accountStr)>16) {
						accountError="用户名长度为3-16个字符!";
						accountBtn.setVisibility(View.VISIBLE);
						accountCorrect=false;
					}else if (accountStr.startsWith("_")) {
						accountError="用户名不能以下划线开头!";
						accountBtn.setVisibility(View.VISIBLE);
						accountCorrect=false;
					}else if (!matcher.matches()) {
						accountError="用户名仅可输入汉字、数字、字母和下划线!";
						accountBtn.setVisibility(View.VISIBLE);
						accountCorrect=false;
					}else if (accountRecord!=null&&accountRecord.equals(accountStr)) {
						accountError="用户名已注册!";
						accountBtn.setVisibility(View.VISIBLE);
						accountCorrect=false;
					}else {
						// A passing field gets the tick but keeps its last error text; the error
						// button stays hidden from the earlier focus gain.
						accountEdit.setCompoundDrawables(null, null, correctDrawable, null);
						accountCorrect=true;
					}
				}else {
					// On focus gain, the error button and the tick are both cleared until the next
					// blur check.
					accountBtn.setVisibility(View.GONE);
					accountEdit.setCompoundDrawables(null, null, null, null);
				}
			}
		});
        
        emailEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emailStr=emailEdit.getText().toString().trim();
				Matcher matcher=emailPattern.matcher(emailStr);
				if (!hasFocus) {
					if (emailStr.length()==0) {
						emailError="邮箱地址不能为空!";
						emailBtn.setVisibility(View.VISIBLE);
						emailCorrect=false;
					}else if (!matcher.matches()) {
						emailError="邮箱地址格式不正确!";
						emailBtn.setVisibility(View.VISIBLE);
						emailCorrect=false;
					}else if (emailRecord!=null&&emailRecord.equals(emailStr)) {
						emailError="邮箱地址已注册!";
						emailBtn.setVisibility(View.VISIBLE);
						emailCorrect=false;
					}else {
						emailEdit.setCompoundDrawables(null, null, correctDrawable, null);
						emailCorrect=true;
					}
				}else {
					emailBtn.setVisibility(View.GONE);
					emailEdit.setCompoundDrawables(null, null, null, null);
				}
			}
		});
        
        passwordEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Passwords are not trimmed, so spaces count toward the 6 to 32 character limit.
				passwordStr=passwordEdit.getText().toString();
				if (!hasFocus) {
					if (passwordStr.length()==0) {
						passwordError="密码不能为空!";
						passwordBtn.setVisibility(View.VISIBLE);
						passwordCorrect=false;
					}else if (passwordStr.length()<6||passwordStr.length()>32) {
						passwordError="密码长度为6-32个字符!";
						passwordBtn.setVisibility(View.VISIBLE);
						passwordCorrect=false;
					}else {
						passwordEdit.setCompoundDrawables(null, null, correctDrawable, null);
						passwordCorrect=true;
					}
				}else {
					passwordBtn.setVisibility(View.GONE);
					passwordEdit.setCompoundDrawables(null, null, null, null);
				}
			}
		});
        
        confirmEdit.setOnFocusChangeListener(new OnFocusChangeListener() {
			
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				confirmStr=confirmEdit.getText().toString();
				if (!hasFocus) {
					if (confirmStr.length()==0) {
						confirmError="确认密码不能为空!";
						confirmBtn.setVisibility(View.VISIBLE);
						confirmCorrect=false;
					}else if (confirmStr.length()<6||confirmStr.length()>32) {
						confirmError="确认密码长度为6-32个字符!";
						confirmBtn.setVisibility(View.VISIBLE);
						confirmCorrect=false;
					}else if (!confirmStr.equals(passwordEdit.getText().toString())) {
						confirmError="两次输入密码不一致!";
						confirmBtn.setVisibility(View.VISIBLE);
						confirmCorrect=false;
					}else {
						confirmEdit.setCompoundDrawables(null, null, correctDrawable, null);
						confirmCorrect=true;
					}
				}else {
					confirmBtn.setVisibility(View.GONE);
					confirmEdit.setCompoundDrawables(null, null, null, null);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v==accountBtn) {
			if (accountError != null&&accountError.length()!=0)
				Toast.makeText(this, accountError, Toast.LENGTH_SHORT).show();
		}else if (v==emailBtn) {
			if (emailError != null&&emailError.length()!=0)
				Toast.makeText(this, emailError, Toast.LENGTH_SHORT).show();
		}else if (v==passwordBtn) {
			if (passwordError != null&&passwordError.length()!=0)
				Toast.makeText(this, passwordError, Toast.LENGTH_SHORT).show();
		}else if (v==confirmBtn) {
			if (confirmError != null&&confirmError.length()!=0)
				Toast.makeText(this, confirmError, Toast.LENGTH_SHORT).show();
		}else if (v == registerBtn) {
			// Must run before the flags are read, so the field still being edited is checked
			// first.
			removeFocus();
			checkPassword();
			
			if (accountCorrect&&emailCorrect&&passwordCorrect&&confirmCorrect) {
				if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
					Toast.makeText(RegisterActivity.this,
							"您的sdcard不存在或者已挂载,请检查sdcard状态！", Toast.LENGTH_LONG).show();
				} else {
					register();
				}
			} else {
				Toast.makeText(this, "请输入正确的注册信息", Toast.LENGTH_SHORT).show();
			}
		}else if (v==rlLogin) {
			ivLogin.setBackgroundResource(R.drawable.go_login_click);
			Intent intent=new Intent(this, LoginActivity.class);
			startActivity(intent);
			finish();
			overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		}
	}

	/**
	 * Runs after a register attempt has returned, or once the confirmation has passed its check.
	 * The password may have been edited after the confirmation was validated, so the pair is
	 * compared again here.
	 */
	private void checkPassword(){
		// Uses the strings saved at the last blur, so a password changed after the confirmation
		// passed is caught here, for example "abcdef" confirmed and then the password changed to
		// "abcdefg".
		if (isClickedRegister || confirmCorrect) {
			if (confirmStr.length()<6||confirmStr.length()>32) {
				confirmEdit.setCompoundDrawables(null, null, null, null);
				confirmError="确认密码长度为6-32个字符!";
				confirmBtn.setVisibility(View.VISIBLE);
				confirmCorrect=false;
			}else if (!passwordStr.equals(confirmStr)) {
				confirmEdit.setCompoundDrawables(null, null, null, null);
				confirmError="两次输入密码不一致!";
				confirmBtn.setVisibility(View.VISIBLE);
				confirmCorrect=false;
			}
		}
	}
	
	private void removeFocus() {
		nonexistenEdit.requestFocus();
	}
	
	private void register() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Hides the keyboard before the blocking dialog appears.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
		
		// The dialog cannot be cancelled; only mHandler dismisses it.
		dialog = ProgressDialog.show(this, null, "正在注册,请稍候...", false, false);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Netstorage netstorage = Netstorage.GetInstance();
				// Runs off the UI thread and sends the strings saved by the blur checks.
				long rc = netstorage.QuickRegister(accountStr, passwordStr,
						emailStr, null);
				Message msg = Message.obtain();
				if (rc == 0) {
					// Logs in with the same credentials right after a successful registration; a
					// login failure is reported as result code 1 even though the account now
					// exists.
					long loginRc=netstorage.Login(accountStr, passwordStr, null, null, null);
					if (loginRc == 0) {
						Constant.USER_NAME=accountStr;
						saveUserName=getSharedPreferences("IsSaveLoginName", MODE_PRIVATE);
						Editor myEditor=saveUserName.edit();
						myEditor.putString("loginUserName", Constant.USER_NAME);
						myEditor.commit();
						
						// An empty list is sent in place of a directory listing.
						ArrayList<FileInfo> _files = new ArrayList<FileInfo>();
						msg.obj = _files;
						msg.what = 0;
					}else {
						msg.what = 1;
						msg.obj=JniResult.getResString(loginRc);
					}
				} else if (Long.toHexString(rc).endsWith("04")) {//用户名已存在
					msg.what = 2;
					msg.obj="用户名已注册!";
					
				} else if (Long.toHexString(rc).endsWith("41")) {//邮箱地址已注册
					msg.what = 3;
					msg.obj="邮箱地址已注册!";
					
				}else {
					msg.what = 1;
					msg.obj=JniResult.getResString(rc);
				}
				// mHandler was created on the UI thread, so handleMessage runs there and may touch
				// views.
				mHandler.sendMessage(msg);
			}
		}).start();
	}
	
	@SuppressWarnings("unchecked")
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dialog.dismiss();
			isClickedRegister=true;
			
			if (msg.what==0) {
				Toast.makeText(RegisterActivity.this, "注册成功!",	
						Toast.LENGTH_SHORT).show();
				ArrayList<FileInfo> filesList=(ArrayList<FileInfo>) msg.obj;
				Intent intent = new Intent(RegisterActivity.this,
						MainActivityGroup.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ReadDirFileInfo", filesList);
				intent.putExtras(bundle);
				startActivity(intent);
				finish();
			}else if (msg.what==1) {
				String ret=(String) msg.obj;
				Toast.makeText(RegisterActivity.this, "注册失败,"+ret,	
						Toast.LENGTH_SHORT).show();
			}else if (msg.what==2) {
				String ret=(String) msg.obj;
				Toast.makeText(RegisterActivity.this, "注册失败,"+ret,	
						Toast.LENGTH_SHORT).show();
				accountEdit.setCompoundDrawables(null, null, null, null);
				accountError=ret;
				accountBtn.setVisibility(View.VISIBLE);
				accountCorrect=false;
				// Saving the rejected name makes the next blur check fail it locally until the
				// text changes.
				accountRecord=accountStr;
			}else if (msg.what==3) {
				String ret=(String) msg.obj;
				Toast.makeText(RegisterActivity.this, "注册失败,"+ret,	
						Toast.LENGTH_SHORT).show();
				emailEdit.setCompoundDrawables(null, null, null, null);
				emailError=ret;
				emailBtn.setVisibility(View.VISIBLE);
				emailCorrect=false;
				// Same local rejection for the email, checked by the email blur check.
				emailRecord=emailStr;
			}
		}
	};
	
	private class TextWatchers implements TextWatcher{

		@Override
		public void afterTextChanged(Editable s) {
			
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Only checks that fields are non-empty, so an enabled button does not mean the input
			// is valid.
			if (accountEdit.getText().toString().trim().length()==0
					||emailEdit.getText().toString().trim().length()==0
					||passwordEdit.getText().toString().length()==0
					||confirmEdit.getText().toString().length()==0) {
				registerBtn.setEnabled(false);
			} else {
				registerBtn.setEnabled(true);
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with no key repeat opens PreRegisterActivity and finishes this screen; the
		// event is still passed to the superclass afterwards.
		if (keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0) {
			Intent intent=new Intent();
			intent.setClass(this, PreRegisterActivity.class);
			startActivity(intent);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
