/*
 * Lets the user pick communities from a grid and share one file to each of them. onCreate reads
 * the file and its description from the launching Intent, then a worker thread loads the user's
 * community IDs and each community's name and head image through Netstorage and posts one Message
 * to mHandler, which builds the grid or the no-community view on the main thread. Tapping a cell
 * toggles its check box and mirrors it into selectedNames, keyed by community name. A search
 * narrows the list, and the cache lists let back restore the full list and selection. Releasing
 * calls ShareFileToCommunity for each selected name on another thread, and the handler finishes
 * with RESULT_OK only if no share failed.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.NativeJNI.NativeCommunityInfo;
import com.melvilor.disk99.NativeJNI.Netstorage;
import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.CommunityInfo;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.AsyncImageLoader;
import com.melvilor.disk99.util.DialogManager;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.JniResult;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 分享给圈子
 */
public class ShareToCommActivity extends Activity implements AdapterView.OnItemClickListener ,View.OnClickListener {

	private static final String TAG = "ShareToCommActivity" ;
	/**
	 * Values for Message.what handled by mHandler; 0 is also the default what of an obtained
	 * Message, so an untouched message counts as a successful community load.
	 */
	private static final int MSG_WHAT_COMMUNITYINFO_SUCCED = 0 ;
	private static final int MSG_WHAT_SHARE_SUCCEED = 1;
	private static final int MSG_WHAT_FAILED = 2;
	private static final int MSG_WHAT_COMMUNITYINFO_FAILED = 3;
	private GridView mGridView ;
	private TextView titleText ,commListText, selectedCountText, noCommText;
	private EditText etSearchContent , nonexistentEdit;
	private Button btBack ,btSearch;
	private LinearLayout releaseShareLayout, emptyLayout;
	private ShareToCommunityAdapter adapter ;
	private ArrayList<CommunityInfo> communityInfos = new ArrayList<CommunityInfo>() ;
	private ArrayList<String> selectedNames = new ArrayList<String>();
	/**
	 * Maps the displayed nickname to its community ID, because selection stores names and sharing
	 * needs IDs; filled by the loader thread and read by the share thread.
	 */
	private HashMap<String, String> communityIDs = new HashMap<String, String>();
	private FileInfo fileInfo ;
	private Netstorage pNetstorage ;
	private String fileDescribe ;	//分享描述

	/**
	 * Snapshot of the full list and selection taken when a search starts, so that back can restore
	 * them.
	 */
	private ArrayList<CommunityInfo> communityInfosCache = new ArrayList<CommunityInfo>() ;
	private ArrayList<String> selectedNamesCache = new ArrayList<String>();
	private FileUtil fileUtil = FileUtil.GetInstance();
	
	/**
	 * Passed unchanged to every ShareFileToCommunity call; nothing in this class changes them.
	 */
	private String passwordText = "" ;
	private long eAccessRight = 0 ;
	private DialogManager dialogManager = DialogManager.GetInstance() ;
	/**
	 * True while the grid shows search results; back then leaves the search instead of finishing,
	 * and a second search is ignored.
	 */
	private boolean isSearch = false ;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_to_friend);
		pNetstorage = Netstorage.GetInstance();
		Constant.context_loginMonitor = this ;
		
		// Views must exist before viewCommunity starts, since its handler message updates them.
		initViews() ;
		getFileInfo();
		viewCommunity();
	}

	@Override
	protected void onPause() {
		// Closes the loading dialog so a load or share still running leaves no dialog up while
		// paused.
		dialogManager.closeDialogHotspotLoad();
		super.onPause();
	}
	
	private void initViews(){
		titleText = (TextView)findViewById(R.id.tv_title_share) ;
		commListText = (TextView)findViewById(R.id.tv_share_list_name) ;
		selectedCountText = (TextView)findViewById(R.id.tv_share_list_count) ;
		noCommText = (TextView)findViewById(R.id.tv_no_friend) ;
		releaseShareLayout = (LinearLayout)findViewById(R.id.ll_release_share) ;
		btBack = (Button) this.findViewById(R.id.PreviousPage);
		etSearchContent = (EditText)findViewById(R.id.et_share_search) ;
		nonexistentEdit = (EditText) findViewById(R.id.et_nonexistent_share) ;
		btSearch = (Button) findViewById(R.id.bt_search) ;
		emptyLayout = (LinearLayout) findViewById(R.id.empty_layout) ;
		
		titleText.setText("分享给圈子");
		commListText.setText("圈子列表");
		selectedCountText.setText("（已选0个圈子）");
		releaseShareLayout.setOnClickListener(this); 
		btBack.setOnClickListener(this) ;
		btSearch.setOnClickListener(this) ;
		// TYPE_NULL means this field takes no text from the input method.
		nonexistentEdit.setInputType(InputType.TYPE_NULL) ;
	}
	
	private void initNoCommView(){
		commListText.setVisibility(View.GONE);
		selectedCountText.setVisibility(View.GONE) ;
		noCommText.setText("你还没有圈子呢，请从客户端或者网页寻找圈子吧");
		
		// With no communities there is nothing to select or search, so both actions are disabled.
		releaseShareLayout.setEnabled(false) ;
		btSearch.setEnabled(false);
	}
	
	
	@SuppressWarnings("unchecked")
	private void getFileInfo(){
	    Intent intent = getIntent() ;
	    if(intent != null){
	    	Bundle bundle = intent.getExtras() ;
	    	if(bundle != null){
	    		fileInfo = (FileInfo) bundle.getSerializable("Share_File_Info") ;
	    		fileDescribe = bundle.getString("Share_File_Describe") ;
	    	}
	    }
	}
	
	private void viewCommunity() {
		// The dialog shown here is closed by mHandler whatever message the thread sends.
		dialogManager.showDialogHotspotLoad() ;
		new Thread(new Runnable() {
			public void run() {
				ArrayList<String> communityList = new ArrayList<String>() ;
				long rc = pNetstorage.GetMyCommunityList(communityList) ;	
				Message msg = Message.obtain();
				// One Message is reused for every community; a community whose info fails is left
				// out, and the failure is reported only when none has loaded. If the list is empty,
				// what stays at its default of 0, which equals MSG_WHAT_COMMUNITYINFO_SUCCED, and the
				// handler then shows the no-community view.
				if(rc == 0){
					for (int i = 0; i < communityList.size(); i++){
						String communityID = communityList.get(i); 
						LogShow.v(TAG, "communityId = " +communityID);
						NativeCommunityInfo pNativeCommunityInfo = new NativeCommunityInfo() ;
						rc = pNetstorage.GetCommunityInfo(communityID, pNativeCommunityInfo) ;
						if(rc == 0){
							msg.what = MSG_WHAT_COMMUNITYINFO_SUCCED;
							String imgUrl = pNativeCommunityInfo.GetHeadImage() ;
							LogShow.v(TAG, "imgUrl = " +imgUrl);
							String communityName = pNativeCommunityInfo.GetNickName() ;
							communityIDs.put(communityName, communityID) ;	
							
							CommunityInfo communityInfo = new CommunityInfo() ;
							communityInfo.name = communityName ;
							communityInfo.headImageURL = imgUrl ;
							communityInfos.add(communityInfo) ;
						}else{
							// For example, if the first community fails and the second loads, what
							// goes from 3 to 0, so the grid shows the one that loaded.
							msg.what = communityInfos.size() == 0 ? MSG_WHAT_COMMUNITYINFO_FAILED : MSG_WHAT_COMMUNITYINFO_SUCCED;
							msg.obj = JniResult.getResString(rc) ;							
							LogShow.v(TAG, "rc = " +rc);
						}
					}
                    
				}else{
					msg.what = MSG_WHAT_COMMUNITYINFO_FAILED;
					msg.obj = JniResult.getResString(rc) ;							
					// arg1 lets the handler tell "no communities" apart from a real load error.
					msg.arg1 = 0 ;
					String retString = Long.toHexString(rc) ;
					// 错误码以03结尾表示没有圈子
					if(retString.endsWith("03")){
						msg.arg1 = 3 ;
					}
					LogShow.v(TAG, "rc = " +retString);
				}
				// mHandler was created on the main thread, so the views are touched there and not
				// on this worker.
				mHandler.sendMessage(msg) ;
			}
		}).start();		
	}
	
	// mGridView属性配置
	private void initGridView() {	
    	// Runs only after a load that produced at least one community.
    	mGridView = (GridView) findViewById(R.id.gv_share_to_friend) ;    	
    	// 设置gridview相关属性
    	emptyLayout.setVisibility(View.GONE) ;
    	mGridView.setVisibility(View.VISIBLE) ;
		mGridView.setNumColumns(4);
		mGridView.setClipToPadding(false);
		mGridView.setOnItemClickListener(this);
		// The adapter holds this same list object, not a copy, so later in-place changes to
		// communityInfos show in the grid after notifyDataSetChanged.
		adapter = new ShareToCommunityAdapter(this,communityInfos) ;
		mGridView.setAdapter(adapter);		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The check box is toggled first and its new state decides whether the name is added to or
		// removed from the selection.
		CheckBox checkBox = (CheckBox)view.findViewById(R.id.cb_share_to_friend) ;
		checkBox.toggle() ;
		
		String communityName = communityInfos.get(position).name ;
		if (checkBox.isChecked()) {
			LogShow.v(TAG, "position = " +position);
			selectedNames.add(communityName) ;
		}else{
			LogShow.v(TAG, "position = " +position);
			// During a search the name must also leave the cache, or recoverDatas would re-add it
			// on back.
			selectedNames.remove(communityName) ;
			if(isSearch){
				if(selectedNamesCache.contains(communityName)){
					selectedNamesCache.remove(communityName) ;
				}			
			}
		}
		selectedCountText.setText("（已选"+selectedNames.size()+"个圈子）");
	}

	@Override
	public void onClick(View v) {
		if(v ==  releaseShareLayout){
			releaseShare();
		}else if( v == btBack){
			onBtnBackClick() ;
		}else if(v == btSearch){
			onBtnSearchClick() ;			
		}		
	}
	
	private void onBtnSearchClick(){
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hides the soft keyboard before the results are shown.
		imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		
		// Trimmed and lowercased, then matched against lowercased names, so the search ignores
		// case.
		String strSearch = etSearchContent.getText().toString().trim().toLowerCase() ;
		if(strSearch.equals("")){
			Toast.makeText(this, "请输入搜索关键字", Toast.LENGTH_SHORT).show() ;
		}else{
			// Only one level of search: while results are shown, a new search does nothing until
			// back restores the full list.
			if(!isSearch){
				//进行搜索工作
				ArrayList<CommunityInfo> communityInfoList = searchCommunity(strSearch) ;
				// Order matters: the cache must be taken before communityInfos is overwritten, and
				// setSelectedNames reads that cache; e.g. full list A,B,C with A,C selected, a
				// match of A,B leaves only A selected.
				cacheDatas() ;
				setCommunityInfos(communityInfoList) ;
				setSelectedNames(communityInfoList) ;
				selectedCountText.setText("（已选"+selectedNames.size()+"个圈子）") ;
				
				adapter.setCommunityInfoList(communityInfoList) ;
				adapter.notifyDataSetChanged() ;
				isSearch = true ;
			}
		}
	}
	
	private ArrayList<CommunityInfo> searchCommunity(String strSearch){
		ArrayList<CommunityInfo> commInfoList = new ArrayList<CommunityInfo>() ;
		for(int i=0; i<communityInfos.size(); i++){
			CommunityInfo communityInfo = communityInfos.get(i) ;
			// A plain substring match; no match gives an empty grid.
			if(communityInfo.name.toLowerCase().contains(strSearch)){
				commInfoList.add(communityInfo) ;
			}
		}
		return commInfoList ;
	}
	
	
	private void cacheDatas(){
		communityInfosCache.clear() ;
		communityInfosCache.addAll(communityInfos) ;
		selectedNamesCache.clear();
		selectedNamesCache.addAll(selectedNames);
	}
	
	private void recoverDatas(){
		communityInfos.clear() ;
		communityInfos.addAll(communityInfosCache) ;
		
		// Merges rather than replaces: names checked during the search are already in
		// selectedNames and cached ones are added without duplicates; e.g. cache [A,C], during a
		// search over A,B the user checks B and unchecks A, so the result is [B,C].
		for(int i=0; i<selectedNamesCache.size(); i++){
			String name = selectedNamesCache.get(i) ;
			if(!selectedNames.contains(name)){
				selectedNames.add(name) ;
			}
		}	
	}
	
	private void setCommunityInfos(ArrayList<CommunityInfo> communityInfoList){
		communityInfos.clear() ;
		communityInfos.addAll(communityInfoList) ;
	}
	
	private void setSelectedNames(ArrayList<CommunityInfo> communityInfoList){
		selectedNames.clear() ;
		for(int i=0; i<communityInfoList.size(); i++){
			String communityName = communityInfoList.get(i).name ;
			if(selectedNamesCache.contains(communityName)){
				selectedNames.add(communityName) ;
			}		
		}	
	}
	
	private void onBtnBackClick(){
		// The first back press leaves the search; only a press outside a search finishes.
		if(isSearch){
			recoverDatas() ;
			selectedCountText.setText("（已选"+selectedNames.size()+"个圈子）") ;
			
			adapter.setCommunityInfoList(communityInfosCache) ;
			adapter.notifyDataSetChanged() ;
			
			isSearch = false ;
		}else{
			finish() ;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = false ;
		// Only the first key-down of a press is handled, so holding back does not repeat it;
		// returning true consumes the event.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBtnBackClick() ;
			flag = true ;
		}else{
			flag = super.onKeyDown(keyCode, event) ;
		}	
		return flag ;
	}

	// GridView的适配器
	class ShareToCommunityAdapter extends BaseAdapter {

		private Context mContext;
		private LayoutInflater inflater;
		/**
		 * Points at whatever list it was last given, not a copy.
		 */
		private ArrayList<CommunityInfo> communityInfoList;
		private AsyncImageLoader mAsyncImageLoader ;

		ShareToCommunityAdapter(Context context,ArrayList<CommunityInfo> communityInfos) {
			mContext = context;
			inflater = LayoutInflater.from(mContext);
			communityInfoList = communityInfos ;
			mAsyncImageLoader = AsyncImageLoader.getLoaderInstance() ;
		}

		public void setCommunityInfoList(ArrayList<CommunityInfo> communityInfos){
			communityInfoList = communityInfos ;
		}
		
		@Override
		public int getCount() {
			return communityInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return communityInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position ;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {			
			ViewHolder holder = null;
            if (convertView == null) {  		
            	convertView = inflater.inflate(R.layout.share_to_friend_gv_item , null) ;
    			//设置照片
            	holder = new ViewHolder(); 
            	holder.image = (ImageView)convertView.findViewById(R.id.iv_share_to_friend) ;        	
                holder.selectedBox = (CheckBox)convertView.findViewById(R.id.cb_share_to_friend) ;
                holder.text = (TextView)convertView.findViewById(R.id.tv_share_to_friend) ;
    			convertView.setTag(holder) ;
            }else{
                holder = (ViewHolder) convertView.getTag(); 
            }	                     
            //设置FriendView
            CommunityInfo communityInfo =	communityInfoList.get(position) ;
            // Check state is recomputed from selectedNames on every bind, because a recycled view
            // still carries the previous row's state.
            holder.selectedBox.setChecked(selectedNames.contains(communityInfo.name)) ;
            holder.text.setText(communityInfo.name);  
            //设置照片
          
            final View tmpView = convertView;	
            
            // fileUtil.mapPictureDrawble, keyed by community name, lets later binds skip the image
            // loader.
            if(fileUtil.mapPictureDrawble.get(communityInfo.name) != null){
               	holder.image.setImageDrawable(fileUtil.mapPictureDrawble.get(communityInfo.name));
            }
			else{
				// Tagging the ImageView with its URL lets the callback find it; if the view has
				// been rebound to a row with another URL, findViewWithTag returns null and the
				// late image is dropped.
				holder.image.setTag(communityInfo.headImageURL);
				LogShow.v("postionBitmap", "postion == "+position+",image = "+communityInfo.name);
				Drawable cachedImage = mAsyncImageLoader.loadDrawable(position,communityInfo.name,communityInfo.headImageURL, new AsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable, String imageUrl) {
							ImageView imageViewByTag = (ImageView) tmpView.findViewWithTag(imageUrl);
						if (imageViewByTag != null) {							
							imageViewByTag.setImageDrawable(imageDrawable);
						}
					}
				}, mContext.getResources().getDrawable(R.drawable.iv_user_photo));

				// The loader returns a drawable it already has, or null; null shows the
				// placeholder until the callback sets the image.
				if (cachedImage == null) {
		holder.image.setImageResource(R.drawable.iv_user_photo);
				} else {
					holder.image.setImageDrawable(cachedImage);
					fileUtil.mapPictureDrawble.put(communityInfo.name,
							cachedImage);
				}
			}
            return convertView;           
		}		
	}
	
	/**
	 * Caches a cell's child views so getView does not look them up on every bind.
	 */
	private class ViewHolder {	
		ImageView image ;
		CheckBox selectedBox ;
		TextView text ;
	}
	
	private void releaseShare(){
		// Nothing selected means no thread and no dialog, only a toast.
		if(selectedNames.size() == 0){
			Toast.makeText(this, "您还没有选择圈子!", Toast.LENGTH_SHORT).show();
		}else{
			dialogManager.showDialogHotspotLoad() ;
			new Thread(new Runnable() {
				public void run() {
					// This message is reused in the loop; once a community has failed, later
					// successes leave the failure to be reported.
					Message msg = Message.obtain();
				// Each selected name is turned into an ID through communityIDs, and the file is
				// shared to each in turn.
				for (int i = 0; i < selectedNames.size(); i++){
						String name = selectedNames.get(i) ;
						String communityID = communityIDs.get(name) ;
						LogShow
								.v("JavaLog",
										"filepath=" + fileInfo.jniPath
												+ ",communityID=" + communityID
												+ ",pass=" + passwordText
												+ ",acc=" + eAccessRight
												+ ",sharename=" + fileInfo.Name
												+ ",Desc=" + fileDescribe);
						long rc = pNetstorage
								.ShareFileToCommunity(fileInfo.jniPath,
										communityID, passwordText,
										eAccessRight, fileInfo.Name, "",
										fileDescribe);
						if (rc == 0) {
							// For example, "/a/b.txt" gives index 2 and parent "/a", while
							// "/b.txt" gives index 0 and parent "/".
							int index = fileInfo.jniPath.lastIndexOf("/");
							LogShow.v(TAG, "path = " + fileInfo.jniPath + ",index=" + index);
							String fileParentDirPath = "";
							if (index == 0) {
								fileParentDirPath = "/";
							} else {
								fileParentDirPath = fileInfo.jniPath.substring(0, index);
							}
							
							// Runs after each successful share, so sharing to several communities
							// syncs the same directory several times.
							pNetstorage.SyncDir(fileParentDirPath, 1, 0x10);//同步文件目录信息
							if (msg.what != MSG_WHAT_FAILED) {
								msg.what = MSG_WHAT_SHARE_SUCCEED;
							}
						} else {
							msg.what = MSG_WHAT_FAILED;
							msg.obj = JniResult.getResString(rc) ;
						}
					}
				mHandler.sendMessage(msg) ;
				}
			}).start() ;
		}
	}
	
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The loading dialog is closed first for every message kind.
			dialogManager.closeDialogHotspotLoad() ;
			String ret;
			if(msg.what == MSG_WHAT_COMMUNITYINFO_SUCCED){
				int size = communityInfos.size() ;
				if (size == 0) {
					// Also reached when the community list came back empty, since what was then
					// left at 0.
					initNoCommView();
				} else {
					initGridView();
				}
				
			} else if (msg.what == MSG_WHAT_SHARE_SUCCEED) {
				// These actions run only if every community shared successfully.
				Constant.IsRefreshShare = true;
				Toast.makeText(ShareToCommActivity.this, "分享成功!",
						Toast.LENGTH_LONG).show();
				fileInfo.IsShared = true;
				// RESULT_OK tells the launching activity that the share went through before this
				// one closes.
				setResult(RESULT_OK);
				finish();
			} else if (msg.what == MSG_WHAT_FAILED) {
				ret = (String) msg.obj;
				Toast.makeText(ShareToCommActivity.this, "分享失败，" + ret,
						Toast.LENGTH_LONG).show();
			} else if (msg.what == MSG_WHAT_COMMUNITYINFO_FAILED) {
				int rc = msg.arg1;
				// arg1 is 3 only when the list call's hex error code ends in 03.
				if (rc == 3) {
					initNoCommView();
				} else {
					ret = (String) msg.obj;
					Toast.makeText(ShareToCommActivity.this, "加载圈子失败，" + ret,
							Toast.LENGTH_LONG).show();
					// No grid was built, so there is nothing to search.
					btSearch.setEnabled(false);
				}
			}
		};
	};
  
}
