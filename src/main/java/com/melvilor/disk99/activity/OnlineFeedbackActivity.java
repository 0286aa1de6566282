/*
 * Feedback screen that offers a direct phone call, a forum page in the browser, and the Umeng
 * feedback screen. The send button is enabled only while the text box holds more than 12
 * characters after trimming. init wires all listeners and hands the send button to the custom text
 * view. onResume stores this screen in Constant.context_loginMonitor each time it returns to the
 * front.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.MyAutoTextview;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

public class OnlineFeedbackActivity extends Activity implements
		View.OnClickListener, TextWatcher {
	private EditText questSuggest, edt;
	private TextView telephoneHot;
	private TextView BBS;
	private Button feedbackSend;
	private MyAutoTextview act;
	private final String tag = "tag";
	private String message;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		// Makes new Umeng feedback replies appear as an alert dialog.
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.online_feedback);
		init();

	}

	public void init() {

		act = (MyAutoTextview) findViewById(R.id.quest_suggest);
		telephoneHot = (TextView) this.findViewById(R.id.telephone_hotline1);
		BBS = (TextView) this.findViewById(R.id.tv_bbs);
		feedbackSend = (Button) this.findViewById(R.id.feedback_send);

		telephoneHot.setOnClickListener(this);
		BBS.setOnClickListener(this);
		act.setOnClickListener(this);
		act.addTextChangedListener(this);
		act.init(feedbackSend);
		feedbackSend.setOnClickListener(this);

	}

	@Override
	protected void onResume() {
		Constant.context_loginMonitor = this;
		super.onResume();

	}

	@Override
	public void onClick(View v) {
		if (v == telephoneHot) {
			String number = "400-0000-000";
			// ACTION_CALL dials at once without a confirm screen, which on Android needs the
			// CALL_PHONE permission.
			Intent intent = new Intent(Intent.ACTION_CALL, Uri
					.parse("tel:" + number));
			startActivity(intent);

		}

		if (v == BBS) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse("http://bbs.forum.example/"));
			startActivity(intent);

		}
		if (v == feedbackSend) {
			// Opens Umeng's own feedback screen.
			UMFeedbackService.openUmengFeedbackSDK(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Adds a single item with id 0; returning true lets the menu show.
		menu.add(0, 0, 0, "feedback");
		return true;
	}

	// 监听输入框,去掉首尾空格后长度大于12则发送按钮可点击
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// Example: "  hello world!  " trims to 12 characters, so the button stays disabled; one
		// more non-space character enables it.
		if (act.getText().toString().trim().length() > 12)
			feedbackSend.setEnabled(true);
		else
			feedbackSend.setEnabled(false);
	}

}
