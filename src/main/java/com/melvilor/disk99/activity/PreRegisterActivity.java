/*
 * Shows the first-use screen with two choices, register or log in, and opens RegisterActivity or
 * LoginActivity. It records itself with FileUtil so a later exit can close it, and it finishes
 * once a choice is made, so the back key does not return to it.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;

import com.melvilor.disk99.R;
import com.melvilor.disk99.util.FileUtil;

/**
 * 首次使用页面: 进入注册或登录
 */
public class PreRegisterActivity extends Activity implements OnClickListener {
	private View register;
	private View login;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		// This must run before setContentView, because window features are fixed once content is
		// set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pre_register);
		register = findViewById(R.id.first_use_Button);
		login = findViewById(R.id.rl_go_login);
		register.setOnClickListener(this);
		login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		if (v.equals(register)) {
			intent.setClass(this, RegisterActivity.class);
		} else {
			intent.setClass(this, LoginActivity.class);
		}
		startActivity(intent);
		finish();
	}
}
