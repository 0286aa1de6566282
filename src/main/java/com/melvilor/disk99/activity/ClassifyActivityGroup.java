/*
 * Hosts the picture, music, video and document screens as child activities inside one window,
 * switched by a tab menu, plus a picture-folder screen opened from elsewhere. A tap sets mFlag,
 * and showViewByFlag starts or reuses the matching child through the LocalActivityManager.
 * updateBodyView then shows only that child's view, caching each view in viewMap by flag. The
 * static callBackTitleHandler lets child activities post messages that change the title, the
 * menu's visibility and the current child. Messages can reach it only after onCreate has assigned
 * it.
 */
package com.melvilor.disk99.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.HashMap;

public class ClassifyActivityGroup extends ActivityGroup implements View.OnClickListener {

	//图片视图标志
	public static final int FLAG_PICTURE = 0;
	//音乐视图标志
	public static final int FLAG_MUSIC = 1;
	//视频视图标志
	public static final int FLAG_VIDEO = 2;
	//文档视图标志
	public static final int FLAG_DOCUMENT = 3;
	//图片子项标志
	public static final int FLAG_PIC_ITEM = 4;

	/**
	 * Public reference to this instance, assigned in initView.
	 */
	public ClassifyActivityGroup context;
	
	/**
	 * Static so that child activities can reach it without a reference to this group; it is null
	 * until onCreate runs initMember.
	 */
	public static CallBackTitleHandler callBackTitleHandler = null;
	
	private TextView tvTitle;
	private LinearLayout llCassifyMemu;
	
	private TextView pictureText;
	private TextView musicText;
	private TextView videoText;
	private TextView documentText;
	
	//本地Activity管理器
	private LocalActivityManager mActivityManager;
	//存放视图的HashMap
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	//标志变量
	private int mFlag;
	//包含内容View的布局
	private LinearLayout container;
	//图片 音乐 视频 文档的布局
	private LinearLayout pictureLayout;
	private LinearLayout musicLayout;
	private LinearLayout videoLayout;
	private LinearLayout documentLayout;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.classify);
		initMember();
		initView();
		showViewByFlag();
	}
	
	private void initMember() {
		callBackTitleHandler = new CallBackTitleHandler();
	}
	
	//初始化View
	private void initView() {
		context = this;
		// The picture tab is the starting screen, so onCreate's showViewByFlag opens
		// PictureActivity.
		mFlag = FLAG_PICTURE;
		mActivityManager = getLocalActivityManager();
		container = (LinearLayout) findViewById(R.id.ll_classify_container);
		pictureLayout = (LinearLayout) findViewById(R.id.ll_picture);
		musicLayout = (LinearLayout) findViewById(R.id.ll_music);
		videoLayout = (LinearLayout) findViewById(R.id.ll_video);
		documentLayout = (LinearLayout) findViewById(R.id.ll_document);
		tvTitle =  (TextView) findViewById(R.id.tv_file_title);
		llCassifyMemu = (LinearLayout) findViewById(R.id.ll_classify_memu);
		
		pictureText = (TextView) findViewById(R.id.tv_classify_picture);
		musicText = (TextView) findViewById(R.id.tv_classify_music);
		videoText = (TextView) findViewById(R.id.tv_classify_video);
		documentText = (TextView) findViewById(R.id.tv_classify_document);
		
		//菜单事件处理
		pictureLayout.setOnClickListener(this);
		musicLayout.setOnClickListener(this);
		videoLayout.setOnClickListener(this);
		documentLayout.setOnClickListener(this);
	}
	
	/**
	 * 根据标志位更新内容视图
	 */
	private void showViewByFlag() {
		// The picture branches do not set Constant.CLASS_TYPE here; ClassifyPicItemActivity sets
		// its own value in onResume.
		if (mFlag == FLAG_PICTURE) {
			updateBodyView(PictureActivity.class);
		} else if (mFlag == FLAG_MUSIC) {
			Constant.CLASS_TYPE = Constant.CLASS_TYPE_MUSIC;
			updateBodyView(MusicActivity.class);
		} else if (mFlag == FLAG_VIDEO) {
			Constant.CLASS_TYPE = Constant.CLASS_TYPE_VIDEO;
			updateBodyView(VideoActivity.class);
		} else if (mFlag == FLAG_DOCUMENT) {
			Constant.CLASS_TYPE = Constant.CLASS_TYPE_DOCUMENT;
			updateBodyView(DocumentActivity.class);
		} else if (mFlag == FLAG_PIC_ITEM) {
			updateBodyView(ClassifyPicItemActivity.class);
		}
	}

	//菜单事件监听
	@Override
	public void onClick(View v) {
		if (v != container) {
			// This must run before mFlag changes, because it resets the tab for the old flag. A
			// click on anything other than the four tabs leaves mFlag as it was and re-shows the
			// same child.
			removeTabCurrentFocus();
			if (v == pictureLayout) {
				mFlag = FLAG_PICTURE;
			} else if (v == musicLayout) {
				mFlag = FLAG_MUSIC;
			} else if (v == videoLayout) {
				mFlag = FLAG_VIDEO;
			} else if (v == documentLayout) {
				mFlag = FLAG_DOCUMENT;
			}
			showViewByFlag();
		}
	}
	
	/**
	 * 还原当前界面tab背景
	 */
	private void removeTabCurrentFocus() {
		// When mFlag is FLAG_PIC_ITEM no branch matches, so no tab is reset.
		if (mFlag == FLAG_PICTURE) {
			pictureLayout.setBackgroundResource(R.drawable.classfy_normal);
			pictureText.setTextColor(Color.WHITE);
		} else if (mFlag == FLAG_MUSIC) {
			musicLayout.setBackgroundResource(R.drawable.classfy_normal);
			musicText.setTextColor(Color.WHITE);
		} else if (mFlag == FLAG_VIDEO) {
			videoLayout.setBackgroundResource(R.drawable.classfy_normal);
			videoText.setTextColor(Color.WHITE);
		} else if (mFlag == FLAG_DOCUMENT) {
			documentLayout.setBackgroundResource(R.drawable.classfy_normal);
			documentText.setTextColor(Color.WHITE);
		}
	}
	
	/**
	 * 更新当前界面内容视图
	 */
	private void updateBodyView(Class<?> clss) {
		// The class name is the id given to startActivity. With SINGLE_TOP, a child that is
		// already running is reused instead of being created again.
		Intent intent = new Intent(this, clss).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View currentView = mActivityManager.startActivity(clss.getName(), intent).getDecorView();
		// Hides every cached view except the one just returned. For example, after picture (key 0)
		// then music (key 1), returning to picture hides the music view and shows the picture view
		// again.
		for (int i=0; i<5; i++) {
			View view = viewMap.get(i);
			if (view != null && !view.equals(currentView)) {
				view.setVisibility(View.GONE);
			} else if (view != null && view.equals(currentView)) {
				view.setVisibility(View.VISIBLE);
			}
		}
		//将新创建的视图加入
		if (viewMap.get(mFlag) == null || !viewMap.get(mFlag).equals(currentView)) {
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			currentView.setLayoutParams(param);
			container.addView(currentView);
			viewMap.put(mFlag, currentView);
		}
		//更新菜单背景
		updateMenuBackground();
	}
	
	/**
	 * 更新菜单背景
	 */
	private void updateMenuBackground() {
		if (mFlag == FLAG_PICTURE) {
			pictureLayout.setBackgroundResource(R.drawable.classfy_click);
			pictureText.setTextColor(Color.YELLOW);
		} else if (mFlag == FLAG_MUSIC) {
			musicLayout.setBackgroundResource(R.drawable.classfy_click);
			musicText.setTextColor(Color.YELLOW);
		} else if (mFlag == FLAG_VIDEO) {
			videoLayout.setBackgroundResource(R.drawable.classfy_click);
			videoText.setTextColor(Color.YELLOW);
		} else if (mFlag == FLAG_DOCUMENT) {
			documentLayout.setBackgroundResource(R.drawable.classfy_click);
			documentText.setTextColor(Color.YELLOW);
		}
	}
	
	/**
	 * 后退键点击事件
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogShow.v("onKeyDown", "---------");
		return super.onKeyDown(keyCode, event);
	}
	
	class CallBackTitleHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			// When what is 1, obj holds a path and arg1 a count. The title shows the last path
			// segment: "/a/b" with arg1 3 gives "b(3)". An empty segment, as for "/", is replaced
			// by the root label.
			if (msg.what == 1) {
				String sTitle = (String) msg.obj;
				String sName = sTitle.substring(sTitle.lastIndexOf("/") + 1);
				if (sName.equals("")) {
					sName = "我的网盘";
				}
				tvTitle.setText(sName + "(" + msg.arg1 + ")");
				// When arg2 is 17, the title text replaces the tab menu; any other value shows the
				// menu instead.
				if (msg.arg2 == 17) {
					tvTitle.setVisibility(View.VISIBLE);
					llCassifyMemu.setVisibility(View.INVISIBLE);
				} else {
					tvTitle.setVisibility(View.INVISIBLE);
					llCassifyMemu.setVisibility(View.VISIBLE);
				}
			} else if (msg.what == 0) {
				// The child must be started first, so that ClassifyPicItemActivity has run
				// onCreate and set its static refreshHandler before the forwarded message uses it.
				mFlag = FLAG_PIC_ITEM;
				showViewByFlag();
				llCassifyMemu.setVisibility(View.GONE);
				//更新UI数据
				Message message = Message.obtain();
				message.what = 0;
				message.obj = msg.obj;
				message.arg1 = msg.arg1;
				ClassifyPicItemActivity.refreshHandler.sendMessage(message);
			} else if (msg.what == 2) {
				// When what is 2, sent by ClassifyPicItemActivity's back handling, the group
				// returns to the picture tab and restores the menu.
				mFlag = FLAG_PICTURE;
				showViewByFlag();
				llCassifyMemu.setVisibility(View.VISIBLE);
			}
		}
	}
}
