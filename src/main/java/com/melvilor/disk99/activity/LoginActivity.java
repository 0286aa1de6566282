/*
 * Login screen that prefills the last saved account, offers email-domain suggestions once the
 * account text ends with '@', checks both fields and runs the native login on a worker thread. The
 * worker writes logResult and then posts a message to mHandler, and the handler updates the UI.
 * The failure branch reads logResult again to pick its message. On success the user name is saved,
 * the server list is synced and MainActivityGroup is opened. The register link and the Back key
 * open other screens, and each of these paths finishes this activity.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.List;

/**
 * 登陆程序
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/**
	 * Message codes handled by mHandler; the worker thread and the text watcher post them so that
	 * UI work runs on the thread that created the handler.
	 */
	private static final int HANDLE_AUTO_COMPLETE = 0x111;

	private static final int HANDLE_LOGIN_SUCCESS = 0x112;
	private static final int HANDLE_LOGIN_FAIL = 0x113;
	private AutoCompleteTextView accountEdit;
	private EditText passwordEdit;
	private Button loginButton;
	private EditText nonexistenEdit;
	private LinearLayout register;
	private ProgressDialog dialog;
	private SharedPreferences saveUserName; // 用户名保存文件

	/**
	 * Raw native login code. It is written by the worker thread before it posts its message, so
	 * the handler sees the final value.
	 */
	private long logResult;

	Netstorage netstorage = Netstorage.GetInstance();
	FileUtil fileUtil = FileUtil.GetInstance();

	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLE_AUTO_COMPLETE:

				autoCompleteText(msg);
				break;
			case HANDLE_LOGIN_FAIL:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				// msg.obj is the text from JniResult.getResString; when it is null, only the
				// dialog is dismissed.
				String ret = (String) msg.obj;
				if (ret != null) { // 显示错误信息
					// The last two hex digits choose the message: for example, a code whose hex
					// form ends in "07" gives the missing-user toast, one ending in "08" gives the
					// wrong-credentials toast, and any other code shows the resolved text.
					String retString = Long.toHexString(logResult);
					if (retString.endsWith("07")) {
						accountEdit.requestFocus();
						passwordEdit.setText("");
						Toast.makeText(LoginActivity.this, "该用户不存在！", Toast.LENGTH_LONG)
								.show();
					} else if (retString.endsWith("08")) {
						passwordEdit.requestFocus();
						passwordEdit.setText("");
						Toast.makeText(LoginActivity.this,
								"用户名或密码错误！", Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(LoginActivity.this,
								ret, Toast.LENGTH_LONG).show();
					}

				}
				break;

			case HANDLE_LOGIN_SUCCESS:
				Toast.makeText(LoginActivity.this, "登录成功!", Toast.LENGTH_LONG)
						.show();
				@SuppressWarnings("unchecked")
				ArrayList<FileInfo> filesList = (ArrayList<FileInfo>) msg.obj;
				LogShow.v("filesList", filesList.size() + "===");
				Intent intent = new Intent(LoginActivity.this,
						MainActivityGroup.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("ReadDirFileInfo", filesList);
				intent.putExtras(bundle);
				startActivity(intent);

				// The dialog is dismissed only while it still shows and the activity is not
				// finishing, then finish() removes the login screen from the back stack.
				if (dialog != null && dialog.isShowing() && !isFinishing()) {
					dialog.dismiss();
				}
				finish();
				break;
			default:
				break;
			}
		}

		// Builds eleven suggestions by appending fixed domain suffixes to the typed text, which
		// ends in '@', so "bob@" yields entries such as "bob@" plus each suffix.
		private void autoCompleteText(Message msg) {
			List<String> autoList = new ArrayList<String>();
			autoList.add(msg.obj.toString() + "126.com");
			autoList.add(msg.obj.toString() + "139.com");
			autoList.add(msg.obj.toString() + "163.com");
			autoList.add(msg.obj.toString() + "qq.com");
			autoList.add(msg.obj.toString() + "sohu.com");
			autoList.add(msg.obj.toString() + "gmail.com");
			autoList.add(msg.obj.toString() + "yeah.net");
			autoList.add(msg.obj.toString() + "sina.com");
			autoList.add(msg.obj.toString() + "sina.com.cn");
			autoList.add(msg.obj.toString() + "yahoo.cn");
			autoList.add(msg.obj.toString() + "yahoo.com.cn");
			ArrayAdapter<String> ad = new ArrayAdapter<String>(
					LoginActivity.this,
					android.R.layout.simple_dropdown_item_1line, autoList);
			accountEdit.setAdapter(ad);
			accountEdit.showDropDown();
			// The threshold goes back to 1 so that the suggestion list stays usable after the
			// watcher raised it.
			accountEdit.setThreshold(1);
		}
	};

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// Suggestions are requested only when the last typed character is '@'. For any other
			// text, a threshold of 1000 keeps the dropdown from reopening on its own.
			if (s.length() != 0 && s.charAt(s.length() - 1) == '@') {
				Message msg = new Message();
				msg.what = HANDLE_AUTO_COMPLETE;
				msg.obj = s;
				mHandler.sendMessage(msg);
			} else {
				accountEdit.setThreshold(1000);
				accountEdit.dismissDropDown();
			}
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		initViews();
		initMember();
		// Runs after initViews, which focused the account field, so focus ends on the hidden
		// field.
		removeFocus();
	}

	private void initMember() {
		accountEdit.setThreshold(1);
		accountEdit.addTextChangedListener(mTextWatcher);
	}

	private void removeFocus() {
		nonexistenEdit.requestFocus();
	}

	private void initViews() {
		passwordEdit = (EditText) findViewById(R.id.et_user_Password);
		accountEdit = (AutoCompleteTextView) findViewById(R.id.et_account);
		loginButton = (Button) findViewById(R.id.Loading);
		nonexistenEdit = ((EditText) findViewById(R.id.et_nonexistent));

		// TYPE_NULL means that focusing this field raises no keyboard, which lets removeFocus take
		// focus off the account field.
		nonexistenEdit.setInputType(InputType.TYPE_NULL);
		register = (LinearLayout) findViewById(R.id.ll_register);
		accountEdit.requestFocus();
		loginButton.setOnClickListener(this);
		register.setOnClickListener(this);
		saveUserName = getSharedPreferences("IsSaveLoginName",
				Context.MODE_PRIVATE);
		LogShow.v("saveUserName", "saveUserName02 == "
				+ saveUserName.getString("loginUserName", null));
		// Prefills the account with the name saved after the last successful login, under the same
		// key that login() writes.
		accountEdit.setText(saveUserName.getString("loginUserName", null));
	}

	private void login() {
		// Both fields are read on the UI thread and captured as finals for the worker, which never
		// touches the views.
		final String user_name = accountEdit.getText().toString();
		final String user_password = passwordEdit.getText().toString();
		/* 启动一个登录的线程 */
		Thread loginThread = new Thread() {

			@Override
			public void run() {
				long time3 = System.currentTimeMillis();
				logResult = netstorage.Login(user_name, user_password, null,
						null, null);
				long time4 = System.currentTimeMillis();
				LogShow.v("JavaLog1", "Login=" + (time4 - time3));
				LogShow.v("JavaLog", "Login=" + Long.toHexString(logResult)
						+ "===");
				if (logResult == 0) { // 成功登录
					StringBuffer strUserName = new StringBuffer();
					// The name returned by the native layer is preferred, and the typed name is
					// used only when GetUserName returns nonzero.
					if (netstorage.GetUserName(strUserName) == 0) {
						Constant.USER_NAME = strUserName.toString(); // 用户名邮箱地址
					} else {
						Constant.USER_NAME = user_name;
					}
					LogShow.v("mail", Constant.USER_NAME);

					netstorage.PreGetShareFileListFromAllFriend(0L, 7L, 100L);
					netstorage.PreGetShareFileListFromAllFriend(0L, 16L, 100L);
					SharedPreferences.Editor myEditor = saveUserName.edit(); // 登录成功后保存此刻输入的用户名到本地
					myEditor.putString("loginUserName", Constant.USER_NAME);
					myEditor.commit();
					
					// The sync runs on this worker before success is posted, so the main screen
					// opens after it returns.
					netstorage.SyncDir("", 0, 0); // 同步服务器列表
					ArrayList<FileInfo> _files = new ArrayList<FileInfo>();
					// 消息传给UI组件
					Message msg = Message.obtain(mHandler, HANDLE_LOGIN_SUCCESS);
					msg.obj = _files;
					msg.sendToTarget();

				} else { // 错误登录
					Message msg = Message.obtain(mHandler, HANDLE_LOGIN_FAIL);
					msg.obj = JniResult.getResString(logResult);
					msg.sendToTarget();
					LogShow.v("login", "erro");
				}
			}
		};

		// The thread is built first but only started when both fields are non-empty. The dialog
		// cannot be cancelled, so it stays up until the handler dismisses it.
		if (isCheckoutTrue(user_name, user_password)) {
			/**
			 * 隐藏键盘显示
			 * 
			 */
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
			dialog = ProgressDialog.show(LoginActivity.this, null,
					"正在校验,请稍候", false, false);
			loginThread.start();
		}

	}

	/**
	 * 检验用户名和密码的输入
	 */
	private boolean isCheckoutTrue(String user_name, String user_password) {
		// Checks the name first, so an empty name also clears the password and never reaches the
		// password check.
		boolean isCheckoutTrue = false;
		if (user_name.length() == 0) {
			Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
			accountEdit.requestFocus();
			passwordEdit.setText("");
		} else if (user_password.length() == 0) {
			Toast.makeText(this, "请输入密码！", Toast.LENGTH_LONG).show();
			passwordEdit.requestFocus();
		} else {
			isCheckoutTrue = true;
		}
		return isCheckoutTrue;
	}

	private void openRegister() {
		Intent intent = new Intent();
		intent.setClass(this, RegisterActivity.class);
		startActivity(intent);
		// finish() comes before overridePendingTransition so that the slide animation applies to
		// this switch.
		finish();
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onClick(View v) {
		if (v.equals(loginButton)) {
			String status = Environment.getExternalStorageState();
			// Login is only attempted when external storage reports MEDIA_MOUNTED; otherwise a
			// toast explains why.
			if (!status.equals(Environment.MEDIA_MOUNTED)) {
				Toast.makeText(this, "您的sdcard不存在或者已挂载,请检查sdcard状态！",
						Toast.LENGTH_LONG).show();
			} else {
				login();
			}
		} else if (v.equals(register)) {
			openRegister();
		}
	}

	/* 重写当键盘按下的监听 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first Back press, with a repeat count of 0, opens PreRegisterActivity and
		// finishes this screen; the event is still passed to super.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			Intent intent = new Intent();
			intent.setClass(this, PreRegisterActivity.class);
			startActivity(intent);
			finish();
			return super.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}
}
