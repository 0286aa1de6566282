/*
 * Hosts three child activities as switchable tabs inside one container, using ActivityGroup's
 * LocalActivityManager. mFlag holds the selected tab and starts at FLAG_HOTSPOT. A click on a tab
 * layout first restores the old tab's look, then updates mFlag, and showViewByFlag starts or
 * reuses the matching activity and shows its decor view. viewMap caches each tab's view by flag,
 * so later visits switch visibility instead of adding views again.
 */
package com.melvilor.disk99.activity;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.util.FileUtil;

import java.util.HashMap;

public class SharingActivityGroup extends ActivityGroup implements OnClickListener {
	/**
	 * Public reference to this group, set in initView.
	 */
	public SharingActivityGroup context;
	
	private TextView shareHot, shareFriends, shareCycles;
	private LinearLayout hotspotLayout, myFriendLayout, myCircleLayout;
	private LinearLayout container;
	/**
	 * Embedded activities are identified in it by class name, as set in updateBodyView.
	 */
	private LocalActivityManager mActivityManager;
	
	//记录当前view
	private int mFlag;	
	//存放LinearLayout中的view,格式：<Integer, View>
	private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
	
	/**
	 * The flags are also the keys of viewMap; their range 0 to 2 matches the loop bound in
	 * updateBodyView.
	 */
	public static final int FLAG_HOTSPOT = 0;
	public static final int FLAG_MY_FRIEND = 1;
	public static final int FLAG_MY_CIRCLE = 2;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FileUtil.GetInstance().addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sharing);
		initView();
		showViewByFlag();
	}
	
	@Override
	protected void onResume() {
		Constant.context_loginMonitor = this;
		super.onResume();
	}
	
	/**
	 * 初始化视图
	 */
	private void initView() {
		context = this;
		// The hotspot tab is shown first.
		mFlag = FLAG_HOTSPOT;
		mActivityManager = this.getLocalActivityManager();
		
		container = (LinearLayout) findViewById(R.id.sv_sharing_container);
		hotspotLayout = (LinearLayout) findViewById(R.id.ll_hotspot);
		myFriendLayout = (LinearLayout) findViewById(R.id.ll_my_friend);
		myCircleLayout = (LinearLayout) findViewById(R.id.ll_my_circle);
		shareHot = (TextView) findViewById(R.id.tv_share_hot);
		shareFriends = (TextView) findViewById(R.id.tv_share_friends);
		shareCycles = (TextView) findViewById(R.id.tv_share_cycles);
		
		hotspotLayout.setOnClickListener(this);
		myFriendLayout.setOnClickListener(this);
		myCircleLayout.setOnClickListener(this);
	}
	
	/**
	 * 根据标志位来显示视图
	 */
	private void showViewByFlag() {
		// A flag outside the three values shows nothing and leaves the tab look unchanged.
		if(mFlag == FLAG_HOTSPOT) {
			updateBodyView(HotspotActivity.class);
		} else if(mFlag == FLAG_MY_FRIEND) {
			updateBodyView(MyFriendActivity.class);
		} else if(mFlag == FLAG_MY_CIRCLE) {
			updateBodyView(MyCommunityActivity.class);
		}
	}
	
	/**
	 * 对按钮的控制      
	 */
	public void onClick(View v) {
		// Only the three tab layouts get this listener, so in practice v is always a tab.
		if(v != container) {
			// Must run before mFlag changes, because it resets the tab that mFlag still names.
			removeTabCurrentFocus();
			if (v == hotspotLayout )
				mFlag = FLAG_HOTSPOT;
			else if (v == myFriendLayout)
				mFlag = FLAG_MY_FRIEND;
			else if (v == myCircleLayout)
				mFlag = FLAG_MY_CIRCLE;
			showViewByFlag();
		}
	}
	
	private void removeTabCurrentFocus() {
		if(mFlag == FLAG_HOTSPOT) {
			hotspotLayout.setBackgroundResource(R.drawable.classfy_normal);
			shareHot.setTextColor(Color.WHITE);
		}
		else if(mFlag == FLAG_MY_FRIEND) {
			myFriendLayout.setBackgroundResource(R.drawable.classfy_normal);
			shareFriends.setTextColor(Color.WHITE);
		}
		else if(mFlag == FLAG_MY_CIRCLE) {
			myCircleLayout.setBackgroundResource(R.drawable.classfy_normal);
			shareCycles.setTextColor(Color.WHITE);
		}
	}

	/**
	 * 加载各个子页面
	 * @param cls
	 */
	private void updateBodyView(Class<?> cls) {
		// Because the class name is the id, reselecting a tab asks the manager for the same
		// embedded activity; FLAG_ACTIVITY_SINGLE_TOP lets it reuse that instance instead of
		// creating a new one.
		Intent intent = new Intent(this, cls).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		View updateView = mActivityManager.startActivity(cls.getName(), intent).getDecorView();  		 
		// Hides every cached view except the one just returned. For example, the first switch from
		// flag 0 to flag 1 hides view 0 and finds nothing yet under key 1.
		for(int i = 0 ; i < 3 ; i ++) {
			View view = viewMap.get(i);
			if(null != view && !view.equals(updateView)){
				view.setVisibility(View.GONE);
			}else if(null != view && view.equals(updateView)){
				view.setVisibility(View.VISIBLE);
			}
		}
		
		//不存在该页面的视图时，添加到容器中
		if(null == viewMap.get(mFlag)||!viewMap.get(mFlag).equals(updateView)){
			// Reached when nothing is cached for mFlag or the manager returned a different view.
			// The new view fills the container and replaces the map entry, and an older view for
			// that flag stays in the container, hidden by the loop above.
			ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			updateView.setLayoutParams(param);
			container.addView(updateView);
			viewMap.put(mFlag, updateView);		
		}
		
		// Highlights the new tab after its view is in place, undoing what removeTabCurrentFocus
		// did for the old one.
		updateMenuBackground();
	
	}
	
	/**
	 * 根据标志位更新背景
	 */
	private void updateMenuBackground() {
		// The reverse of removeTabCurrentFocus: the click drawable and yellow text mark the
		// selected tab.
		if(mFlag == FLAG_HOTSPOT ) {
			hotspotLayout.setBackgroundResource(R.drawable.classfy_click);
			shareHot.setTextColor(Color.YELLOW);
		}else if(mFlag == FLAG_MY_FRIEND ) {
			myFriendLayout.setBackgroundResource(R.drawable.classfy_click);
			shareFriends.setTextColor(Color.YELLOW);
		}else if(mFlag == FLAG_MY_CIRCLE ) {
			myCircleLayout.setBackgroundResource(R.drawable.classfy_click);
			shareCycles.setTextColor(Color.YELLOW);
		}
	}
}
