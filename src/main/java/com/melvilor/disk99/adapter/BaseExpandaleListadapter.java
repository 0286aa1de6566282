/*
 * Binds a list of FileInfo entries to an expandable list: each entry is a group row with name,
 * size, time, state icon, progress bars and a thumbnail, and each group has one child row of
 * action buttons. No file work happens here; every tap becomes a Message with a numeric code in
 * what and the group position in arg1, sent to the Handler given to the constructor. The Status
 * field decides which buttons, labels, bars and spinners appear, and the child-row label text is
 * read back on tap to choose the message. Group row views are kept in viewMap by jniPath so the
 * refresh methods can update progress without a rebind. Thumbnails come from a shared loader and a
 * FileUtil drawable cache, and a late thumbnail is shown only if it still matches the
 * setParentPath directory and the unLockImageDownload range.
 */
package com.melvilor.disk99.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;

import java.nio.LongBuffer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Group i is _files.get(i). The list is held by reference and read at every bind, so changes to it
 * appear only after the caller notifies the adapter.
 */
public class BaseExpandaleListadapter extends BaseExpandableListAdapter{
	/**
	 * Each constant is both display text and the lookup key on tap. Two statuses can share a label
	 * and so reach the same handler, e.g. Status 4 and 10 both show STATE_FILE_DOWN_CONTINUE.
	 */
	private static final String STATE_FILE_DOWN_CONTINUE = "继续下载";
	private static final String STATE_FILE_DOWN_PAUSE = "暂停下载";
	private static final String STATE_FILE_DOWN_AHEAD = "优先下载";
	private static final String STATE_FILE_UPLOAD_CONTINUE = "继续上传";
	private static final String STATE_FILE_UPLOAD_PAUSE = "暂停上传";
	private static final String STATE_FILE_UPLOAD_AHEAD = "优先上传";
	private static final String STATE_FILE_UPLOAD_CANCEL= "取消上传";
	private static final String STATE_FILE_DOWN_CANCEL = "取消下载";
    private LayoutInflater childInflater;
    /**
     * Holder of the child row bound most recently. setBtnText writes through this field instead of
     * taking a parameter, so it must run inside getChildView after the field is set for the
     * current row.
     */
    private ViewChildHolder childHolder=null;
	private MydiskIconAsyncImageLoader mAsyncImageLoader;
    private LayoutInflater _inflater;
	private List<FileInfo> _files;
	private Handler _MyDiskHander;
	/**
	 * Maps a jniPath to the group row view last bound to it. A recycled row stays mapped under its
	 * earlier paths too; the path-bearing tags set in getGroupView decide whether a lookup still
	 * finds that file's views.
	 */
	private Map<String,View> viewMap=new HashMap<String,View>();
	FileUtil fileUtil=FileUtil.GetInstance();
	/**
	 * The Handler receives every action message and is used on each tap, so it has to be non-null.
	 */
	public BaseExpandaleListadapter(Context context, List<FileInfo>files,Handler diskHandler)
	{
		_inflater = LayoutInflater.from(context);
		childInflater=LayoutInflater.from(context);
		_files = files;
		_MyDiskHander=diskHandler;
		_context=context;
		mAsyncImageLoader= MydiskIconAsyncImageLoader.getLoaderInstance();
	}
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public View getChildView(final int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		LogShow.v("postion","postion = "+groupPosition);
		// The five buttons are looked up once per inflated layout; recycled rows reuse the holder
		// stored in the view's tag.
		if (convertView == null)
		{
			convertView = childInflater.inflate(R.layout.filechild_item, null);
			childHolder=new ViewChildHolder();
			childHolder.btnShare=(Button)convertView.findViewById(R.id.btn_share);
			childHolder.btnDelete=(Button)convertView.findViewById(R.id.btn_delete);
			childHolder.btnRename=(Button)convertView.findViewById(R.id.btn_rename);
			childHolder.btnHandleFileState=(Button)convertView.findViewById(R.id.btn_handle_fileState);
			childHolder.btnHandleFileCancel=(Button)convertView.findViewById(R.id.btn_handle_fileCancel);
			convertView.setTag(childHolder);
		}else{
			childHolder=(ViewChildHolder)convertView.getTag();
		}
		// childPosition is ignored because every group has exactly one child.
		final FileInfo fileInfo=_files.get(groupPosition);
		
		// Status 0 and 3 get share, delete and rename; every other status gets the state and
		// cancel pair, labelled by setBtnText.
		if(fileInfo.Status==0||fileInfo.Status==3)
		{
			childHolder.btnShare.setVisibility(View.VISIBLE);
			childHolder.btnDelete.setVisibility(View.VISIBLE);
			childHolder.btnRename.setVisibility(View.VISIBLE);
			childHolder.btnHandleFileCancel.setVisibility(View.INVISIBLE);
			childHolder.btnHandleFileState.setVisibility(View.INVISIBLE);
		}else{
			childHolder.btnShare.setVisibility(View.INVISIBLE);
			childHolder.btnDelete.setVisibility(View.INVISIBLE);
			childHolder.btnRename.setVisibility(View.INVISIBLE);
			childHolder.btnHandleFileCancel.setVisibility(View.VISIBLE);
			childHolder.btnHandleFileState.setVisibility(View.VISIBLE);
			setBtnText(fileInfo);
		}
        LogShow.v("childHolder","IsClassify:"+fileInfo.IsClassify+","+fileInfo.Name);
		// Status 9 to 14 keep both transfer buttons visible but disabled, matching the spinner
		// shown in the group row for the same statuses.
		if(fileInfo.Status==9||fileInfo.Status==11||fileInfo.Status==10||fileInfo.Status==12||fileInfo.Status==14||fileInfo.Status==13)
		{
			childHolder.btnHandleFileCancel.setEnabled(false);
			childHolder.btnHandleFileState.setEnabled(false);
		}else{
			childHolder.btnHandleFileCancel.setEnabled(true);
			childHolder.btnHandleFileState.setEnabled(true);
		}
		
		// Listeners are reattached on every bind so the captured fileInfo and groupPosition belong
		// to the row's current file, not the one it showed before recycling.
		childHolder.btnHandleFileCancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// The action is chosen from the label shown on the tapped button. The labels set in
				// setBtnText and the string checks in callBackChildBtn_Cancel and
				// callBackChildBtn_HandleState must stay in step.
				String btnStateName=(String)((Button)v).getText();
				LogShow.v("handecallback","handecallback = "+btnStateName);
				callBackChildBtn_Cancel(fileInfo,btnStateName,groupPosition);
			}
			
		});

		childHolder.btnHandleFileState.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				String btnStateName=(String)((Button)v).getText();
				LogShow.v("handecallback","handecallback = "+btnStateName);
				callBackChildBtn_HandleState(fileInfo,btnStateName,groupPosition);
			}
		});
		
		childHolder.btnShare.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				callBackShareFile(fileInfo,groupPosition);
			}
		});
		childHolder.btnDelete.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				callBackDeleteFile(fileInfo,groupPosition);
			}
		});
		childHolder.btnRename.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				callBackRenameFile(fileInfo,groupPosition);
			}
		});
		return convertView;
	}
	/**
	 * Share, rename and delete put only the position in arg1; fileInfo is not placed in the
	 * message, so the receiver has to look the file up by position in the same list.
	 */
	protected void callBackShareFile(FileInfo fileInfo,int postion) {
		Message msg=Message.obtain();
		msg.what=21;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	protected void callBackRenameFile(FileInfo fileInfo,int postion) {
		Message msg=new Message();
		msg.what=20;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	protected void callBackDeleteFile(FileInfo fileInfo,int postion) {
		Message msg=new Message();
		msg.what=14;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * A label other than the two cancel labels sends nothing.
	 */
	protected void callBackChildBtn_Cancel(FileInfo fileInfo,String btnStateName,int postion) {
		if(btnStateName.equals(STATE_FILE_DOWN_CANCEL))
		{
			callBackAdpter_Down_Cancel(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_UPLOAD_CANCEL))
		{
			callBackAdpter_Upload_Cancel(fileInfo,postion);
		}
	}
	/**
	 * 设置下载,上传 btn 的文字
	 * @param fileInfo 
	 */
	private void setBtnText(FileInfo fileInfo) {
		// Status picks the left (state) and right (cancel) labels. Download statuses are 1, 4, 6,
		// 9, 10, 11 and upload statuses 2, 5, 7, 12, 13, 14, the latter being the set
		// isUplaodState tests. A status not listed leaves both texts null.
		String strLeftBtnText=null;
		String strRightBtnText=null;
		switch (fileInfo.Status) {
		case 1:	
			strLeftBtnText=STATE_FILE_DOWN_PAUSE;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			break;
		case 2:
			strLeftBtnText=STATE_FILE_UPLOAD_PAUSE;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;
			break;
		case 4:
			strLeftBtnText=STATE_FILE_DOWN_CONTINUE;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			break;
		case 5:
			strLeftBtnText=STATE_FILE_UPLOAD_CONTINUE;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;
			break;
		case 6:
			strLeftBtnText=STATE_FILE_DOWN_AHEAD;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			break;
		case 7:
			strLeftBtnText=STATE_FILE_UPLOAD_AHEAD;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;
			break;
		case 9:
			strLeftBtnText=STATE_FILE_DOWN_AHEAD;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			
			break;
		case 10:
			strLeftBtnText=STATE_FILE_DOWN_CONTINUE;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			break;
		case 11:
			strLeftBtnText=STATE_FILE_DOWN_PAUSE;
			strRightBtnText=STATE_FILE_DOWN_CANCEL;
			break;
		case 12:
			strLeftBtnText=STATE_FILE_UPLOAD_AHEAD;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;
			break;
		case 13:
			strLeftBtnText=STATE_FILE_UPLOAD_CONTINUE;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;					
			break;
		case 14:
			strLeftBtnText=STATE_FILE_UPLOAD_PAUSE;
			strRightBtnText=STATE_FILE_UPLOAD_CANCEL;
			break;		
		default:
			break;
		}
		childHolder.btnHandleFileState.setText(strLeftBtnText);
		childHolder.btnHandleFileCancel.setText(strRightBtnText);
	}
	/**
	 * Dispatches on the left button's label; pause, continue and ahead for each direction go to
	 * separate methods, each with its own message code.
	 */
	protected void callBackChildBtn_HandleState(FileInfo fileInfo,
			String btnStateName,int postion) {
		if(btnStateName.equals(STATE_FILE_DOWN_PAUSE))
		{
			callBackAdpter_Down_Pause(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_DOWN_CONTINUE))
		{
			callBackAdpter_Down_Continue(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_DOWN_AHEAD))
		{
			callBackAdpter_Down_Ahead(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_UPLOAD_PAUSE))
		{
			callBackAdpter_Upload_Pause(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_UPLOAD_CONTINUE))
		{
			callBackAdpter_Upload_Continue(fileInfo,postion);
		}else if(btnStateName.equals(STATE_FILE_UPLOAD_AHEAD))
		{
			callBackAdpter_Upload_Ahead(fileInfo,postion);
		}
	}
	/**
	 * 上传取消
	 */
	private void callBackAdpter_Upload_Cancel(FileInfo fileInfo,int postion)
	{
		// Only Status 7 sends code 19; any other status reaching here sends 15.
		if(fileInfo.Status==7)
		{
			Message msg=new Message();
			msg.what=19;
			msg.arg1=postion;
			_MyDiskHander.sendMessage(msg);
		}else{
			Message msg=new Message();
			msg.what=15;
			msg.arg1=postion;
			_MyDiskHander.sendMessage(msg);
		}
	}
	/**
	 * 上传优先
	 */
	private void callBackAdpter_Upload_Ahead(FileInfo fileInfo,int postion)
	{
		
		// A one-element LongBuffer carries a fixed value in obj. After put the buffer's position
		// is 1, so the receiver has to read it with get(0) or rewind first; a relative get() would
		// throw BufferUnderflowException.
		LongBuffer cookieId = LongBuffer.allocate(1);
		cookieId.put(2L);
		Message msg=new Message();
		msg.what=18;
		msg.arg1=postion;
		msg.obj = cookieId;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * 上传继续
	 */
	private void callBackAdpter_Upload_Continue(FileInfo fileInfo,int postion)
	{	
		// Same message shape as upload-ahead, with code 17 and the same fixed value in the buffer.
		LongBuffer cookieId = LongBuffer.allocate(1);
		cookieId.put(2L);
		Message msg=new Message();
		msg.what=17;
		msg.arg1=postion;
		msg.obj = cookieId;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * 上传暂停
	 */
	private void callBackAdpter_Upload_Pause(FileInfo fileInfo,int postion)
	{
		// Pause differs from continue and ahead in the buffered value as well as the code.
		LongBuffer cookieId = LongBuffer.allocate(1);
		cookieId.put(5L);
		Message msg=new Message();
		msg.what=16;
		msg.arg1=postion;
		msg.obj = cookieId;
		_MyDiskHander.sendMessage(msg);
		
	}
	/**
	 * 下载优先
	 */
	private void callBackAdpter_Down_Ahead(FileInfo fileInfo,int postion)
	{
		// Download ahead and continue send no obj, unlike download pause and the upload actions.
		Message msg=new Message();
		msg.what=12;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * 下载继续
	 */
	private void callBackAdpter_Down_Continue(FileInfo fileInfo,int postion) {
		Message msg=new Message();
		msg.what=11;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * 下载暂停,将cookieid随消息发送到handler
	 * @param fileInfo
	 * @param postion
	 */
	protected void callBackAdpter_Down_Pause(FileInfo fileInfo,int postion) {
		// Same buffer layout as the upload messages; position is left at 1 after put.
		LongBuffer cookieId = LongBuffer.allocate(1);
		cookieId.put(4L);
		Message msg=new Message();
		msg.what=10;
		msg.arg1=postion;
		msg.obj = cookieId;
		_MyDiskHander.sendMessage(msg);
	}
	/**
	 * 下载取消
	 */
	private void callBackAdpter_Down_Cancel(FileInfo fileInfo,int postion)
	{
		// Only Status 6 sends code 13; any other status reaching here sends 9.
		if(fileInfo.Status==6)
		{
			Message msg=new Message();
			msg.what=13;
			msg.arg1=postion;
			_MyDiskHander.sendMessage(msg);
		}else{
			Message msg=new Message();
			msg.what=9;
			msg.arg1=postion;
			_MyDiskHander.sendMessage(msg);
		}
	}
	
	/**
	 * View 缓存类
	 *
	 */
	private class ViewHolder{
		/**
		 * Views of one group row, found once per inflated layout and reused through the row's tag.
		 */
		Button checkbox;
		ImageView icon;
		TextView name;
		TextView fileParepath;
		TextView classfyParepath;
		TextView size;
		TextView time;
		FrameLayout frameLayout;
		ImageView ivDown;
		ImageView shareImageView;
		ProgressBar progressBar;
		TextView progressSize;
		RelativeLayout relArrowClick;
		ProgressBar progressBarFileState;
		ProgressBar progressBarUpload;
	}
	private class ViewChildHolder{
		Button btnDelete;
		Button btnRename;
		Button btnShare;
		Button btnHandleFileState;
		Button btnHandleFileCancel;
	}
	/**
	 * Every group has one child: the action-button row.
	 */
	public int getChildrenCount(int groupPosition) {
		return 1;
	}
	public Object getGroup(int groupPosition) {
		return _files.get(groupPosition);
	}
	public int getGroupCount() {
		return _files.size();
	}
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	private Context _context ;
	/**
	 * Synchronized on the adapter instance; the other methods here are not, so this does not order
	 * it against them.
	 */
	@Override
	public synchronized View getGroupView(final int groupPosition, final boolean isExpanded, View convertView,
			ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = _inflater.inflate(R.layout.file_item, null);
			holder = new ViewHolder();
			holder.checkbox=(Button) convertView.findViewById(R.id.checkboxsel);
			holder.name = (TextView) convertView.findViewById(R.id.file_name);
			holder.fileParepath=(TextView) convertView.findViewById(R.id.file_parePath);
			holder.size = (TextView) convertView.findViewById(R.id.file_size);
			holder.time = (TextView) convertView.findViewById(R.id.file_time);
			holder.icon = (ImageView) convertView.findViewById(R.id.file_icon);
			holder.ivDown=(ImageView)convertView.findViewById(R.id.file_isdown);
			holder.classfyParepath=(TextView) convertView.findViewById(R.id.file_classfy_parentPath);
			holder.shareImageView=(ImageView) convertView.findViewById(R.id.file_share);
			holder.frameLayout=(FrameLayout) convertView.findViewById(R.id.fr_group_backgroud);
			holder.progressBar=(ProgressBar)convertView.findViewById(R.id.file_progressbar);
			holder.progressSize=(TextView) convertView.findViewById(R.id.file_progressSize);
			holder.relArrowClick=(RelativeLayout) convertView.findViewById(R.id.btn_arrow_Click);
			holder.progressBarFileState=(ProgressBar)convertView.findViewById(R.id.file_state_request);
			holder.progressBarUpload=(ProgressBar)convertView.findViewById(R.id.file_progressbar_upload);
			convertView.setTag(holder);
		}else{
			holder=(ViewHolder)convertView.getTag();
		}
		final FileInfo fileInfo =_files.get(groupPosition);
		if(fileInfo.Size==0)
		{
			LogShow.v("size", fileInfo.Name+" size = "+fileInfo.Size);
		}
		// The row's position is written into the model so the thumbnail callback can later test it
		// against iStart..iEnd.
		fileInfo.position=groupPosition;
		viewMap.put(fileInfo.jniPath, convertView);
		// Tags embed the path so findViewWithTag in the refresh methods matches only while this
		// row shows the same file; e.g. path /a.zip gives the tag progressBar/a.zip.
		holder.progressBar.setTag("progressBar"+fileInfo.jniPath);
		holder.progressBarUpload.setTag("progressBarUpload"+fileInfo.jniPath);
		holder.progressSize.setTag("progressSize"+fileInfo.jniPath);
		holder.name.setText(fileInfo.Name);
		holder.size.setText( fileUtil.formetFileSize(fileInfo.Size));
		holder.time.setText(fileInfo.Time);
		// Shown only for search results; see the IsSearchFile block at the end.
		holder.fileParepath.setText("/我的网盘"+fileInfo.searchParent);
		// A classify parent path equal to the root label shows nothing; any other path is shown
		// with the root label prefixed.
		if(fileInfo.classifyParentPath.equals("我的网盘"))
		{
			holder.classfyParepath.setText("");
		}else{
			holder.classfyParepath.setText("/我的网盘"+fileInfo.classifyParentPath);
		}
		// isExpanded is the value at bind time: a collapsed row sends code 1 only for entries
		// passing CheckFileInfo, an expanded row sends code 2. The row has to be rebound after the
		// state changes for the next tap to take the other branch.
		holder.relArrowClick.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				LogShow.v("checkFile","come on");
				if(!isExpanded)
				{
					if(CheckFileInfo(fileInfo))
					{
						callBackAdpter_Down(groupPosition);
					}
				}else{
					callBackAdpter_Up(groupPosition);
				}
			}
			
		});
		if(isExpanded)
		{
			holder.frameLayout.setBackgroundResource(R.color.gray2);
			holder.checkbox.setBackgroundResource(R.drawable.btn_arrow_up1);
		}else{
			holder.frameLayout.setBackgroundResource(R.drawable.listview_selector);
			holder.checkbox.setBackgroundResource(R.drawable.btn_arrow_down1);
		}
		if(fileInfo.IsShared){
			holder.shareImageView.setVisibility(View.VISIBLE);
		}else{
			holder.shareImageView.setVisibility(View.INVISIBLE);
		}
		// For statuses other than 1 and 2 this is repeated below with padding 10 for directories,
		// so 14 survives only on directories in status 1 or 2.
		if(fileInfo.IsDirectory)
		{
			holder.time.setVisibility(View.INVISIBLE);
			holder.size.setVisibility(View.INVISIBLE);
			holder.name.setPadding(0, 14, 0, 0);
		}else{
			holder.time.setVisibility(View.VISIBLE);
			holder.size.setVisibility(View.VISIBLE);
			holder.name.setPadding(0, 5, 0, 0);
		}
		// Status 1 and 2 read progress from the shared Constant values and FileUtil percent text,
		// so every row in the same status shows the same figures.
		if (fileInfo.Status ==1) {
			
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.progressBarUpload.setVisibility(View.INVISIBLE);
			holder.progressSize.setVisibility(View.VISIBLE);
			holder.size.setVisibility(View.INVISIBLE);
			holder.time.setVisibility(View.INVISIBLE);
			holder.progressBar.setProgress(Constant.PROGRESS_DOWN);
			holder.progressSize.setText(fileUtil.getDownloadPercent());
		}else if (fileInfo.Status ==2)
		{
			holder.progressBar.setVisibility(View.INVISIBLE);
			holder.progressBarUpload.setVisibility(View.VISIBLE);
			holder.progressSize.setVisibility(View.VISIBLE);
			holder.size.setVisibility(View.INVISIBLE);
			holder.time.setVisibility(View.INVISIBLE);
			holder.progressBarUpload.setProgress(Constant.PROGRESS_UPLOAD);
			holder.progressSize.setText(fileUtil.getUploadPercent());
		}
		else{
			if(fileInfo.IsDirectory)
			{
				holder.time.setVisibility(View.INVISIBLE);
				holder.size.setVisibility(View.INVISIBLE);
				holder.name.setPadding(0, 10, 0, 0);
			}else{
				holder.time.setVisibility(View.VISIBLE);
				holder.size.setVisibility(View.VISIBLE);
				holder.name.setPadding(0, 5, 0, 0);
			}
				holder.progressSize.setVisibility(View.INVISIBLE);
				holder.progressBar.setVisibility(View.INVISIBLE);
				holder.progressBarUpload.setVisibility(View.INVISIBLE);
		}
		LogShow.v("positionTest","positionTest = "+groupPosition);

		// Rows in an upload status always get the plain type icon and never start a thumbnail
		// load. The icon's tag is cleared first, so a load still pending for this recycled row
		// finds no view here.
		holder.icon.setTag(null);
		if(!isUplaodState(fileInfo))
		{
			// A cache hit by jniPath is shown directly without the loader, even for names that are
			// not picture types.
			if(FileUtil.GetInstance().mapPictureDrawble.get(fileInfo.jniPath)!=null)
			{
				LogShow.v("MydiskDelFile", "not null:"+fileInfo.jniPath);
				holder.icon.setImageDrawable(FileUtil.GetInstance().mapPictureDrawble.get(fileInfo.jniPath));
				
			}else if(fileInfo.Name!=null&&fileUtil.isPictureType(fileInfo.Name))
			{
				LogShow.v("MydiskDelFile", "is null:"+fileInfo.jniPath);
				// The row view is captured, not the ImageView; the icon is found inside it by tag
				// when the image arrives.
				final View tmpView=convertView;
				holder.icon.setTag(fileInfo.jniPath);
				Drawable cacheImage= mAsyncImageLoader.loadDrawable(groupPosition,fileInfo, new MydiskIconAsyncImageLoader.ImageCallback() {
					public void imageLoaded(Drawable imageDrawable,FileInfo imageInfo) {
						// The icon's tag is the bare jniPath. Once this recycled row is bound to
						// another file, the tag changes or is cleared, lookup returns null and the
						// late image is dropped for this row.
						ImageView img=(ImageView)tmpView.findViewWithTag(imageInfo.jniPath);
						if(img!=null)
						{
							// A root parent of / becomes an empty string so it matches the prefix
							// cut from a root path: /a.jpg has its last slash at index 0, giving
							// an empty prefix, while /photos/a.jpg gives /photos. setParentPath
							// has to be called before any callback fires, as the field is read
							// here.
							if(fileParentDirPath.equals("/"))
							{
								fileParentDirPath="";
							}
							LogShow.v("mapPictureDrawble", "jnipaht-now=="+imageInfo.jniPath+",jni-size=="+iStart+"<"+imageInfo.position+"<"+iEnd);
							Log.d("urlThread",imageInfo.jniPath+"----------成功显示 缩略图--------");
	  						// The drawable is cached even when the checks below keep it off
	  						// screen, so the next bind of that path takes the cache branch.
	  						FileUtil.GetInstance().mapPictureDrawble.put(imageInfo.jniPath, imageDrawable) ;
							// 只在仍处于当前目录且位于可见范围内时显示缩略图
							if(	(fileParentDirPath.equals(imageInfo.jniPath.substring(0, imageInfo.jniPath.lastIndexOf("/"))))&&(imageInfo.position>=iStart&&(imageInfo.position<=iEnd)))
							{
								img.setImageDrawable(imageDrawable);
							}									
						}}}
						, 
						_context.getResources(). getDrawable(fileInfo.getIconResourceId()) );
				// A non-null return is an image the loader already holds; null means the callback
				// may come later, so the type icon fills the row meanwhile.
				if(cacheImage == null){
					holder.icon.setImageResource(fileInfo.getIconResourceId());
				}else{
					holder.icon.setImageDrawable(cacheImage);
					FileUtil.GetInstance().mapPictureDrawble.put(fileInfo.jniPath, cacheImage);
				}
			}else{
				holder.icon.setImageResource(fileInfo.getIconResourceId());
			}
		}else{
			holder.icon.setImageResource(fileInfo.getIconResourceId());
		}
		if(checkIsDown(groupPosition))
		{
			Constant.DOWN_TYPE=0;
			Toast.makeText(_context, "delete2 = "+"回调", 10).show();
			Message msg=_MyDiskHander.obtainMessage(22);
			_MyDiskHander.sendMessage(msg);
		}
		// Entries with IsFile false hide checkbox, state icon, file icon and name.
		if(!fileInfo.IsFile)
		{
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.ivDown.setVisibility(View.INVISIBLE);
			holder.icon.setVisibility(View.INVISIBLE);
			holder.name.setVisibility(View.INVISIBLE);
		}else{
			holder.checkbox.setVisibility(View.VISIBLE);
			holder.ivDown.setVisibility(View.VISIBLE);
			holder.icon.setVisibility(View.VISIBLE);
			holder.name.setVisibility(View.VISIBLE);
		}
		// Status 9 to 14 swap the state icon for progressBarFileState; other statuses show the
		// icon from getIconStateId.
		if(fileInfo.Status==9||fileInfo.Status==11||fileInfo.Status==10||fileInfo.Status==12||fileInfo.Status==14||fileInfo.Status==13)
		{
			holder.ivDown.setVisibility(View.INVISIBLE);
			holder.progressBarFileState.setVisibility(View.VISIBLE);
		}else{
			holder.ivDown.setVisibility(View.VISIBLE);
			holder.progressBarFileState.setVisibility(View.INVISIBLE);
			holder.ivDown.setImageResource(fileInfo.getIconStateId());
		}
		// Classified entries append their count, e.g. Name Photos with nCount 12 shows Photos
		// (12); for other entries the name is reset only when IsFile is true.
		if(fileInfo.IsClassify)
		{   
			holder.name.setText(fileInfo.Name+" ("+fileInfo.nCount+")");
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.classfyParepath.setVisibility(View.VISIBLE);
		}else{
			holder.classfyParepath.setVisibility(View.INVISIBLE);
			if ((fileInfo.IsFile))
			{
				holder.name.setText(fileInfo.Name);
				holder.checkbox.setVisibility(View.VISIBLE);
			}
		}
		// Runs last, so for search results it overrides the checkbox visibility set above.
		if(fileInfo.IsSearchFile)
		{
			holder.checkbox.setVisibility(View.INVISIBLE);
			holder.time.setVisibility(View.INVISIBLE);
			holder.fileParepath.setVisibility(View.VISIBLE);
		}else{
			holder.fileParepath.setVisibility(View.INVISIBLE);
		}
		return convertView;
	}
	/**
	 * 刷新下载进度
	 * @param jniPath 下载文件的路径
	 */
	public void refreshDownloadProgress(String jniPath)
	{
		LogShow.v("refreshProgress", "jniPath PROGRESS_DOWN= "+jniPath+Constant.PROGRESS_DOWN);
		// Does nothing for a path never bound; if the row now shows another file the tagged views
		// are not found and nothing changes.
		View convertView= viewMap.get(jniPath);
		if(convertView!=null)
		{
			ProgressBar progressBar=(ProgressBar)convertView.findViewWithTag("progressBar"+jniPath);
			TextView progressSize=(TextView)convertView.findViewWithTag("progressSize"+jniPath);
			if(progressBar!=null&&progressSize!=null)
			{
				progressBar.setProgress(Constant.PROGRESS_DOWN);
				progressSize.setText(fileUtil.getDownloadPercent());
			}

		}	
	}
	/**
	 * Same lookup as refreshDownloadProgress but with the upload bar's tag prefix; the percent
	 * text view is shared by both directions.
	 */
	public void refreshUploadProgress(String jniPath)
	{
		LogShow.v("refreshProgress", "jniPath PROGRESS_UPLOAD= "+jniPath+Constant.PROGRESS_UPLOAD);
		View convertView= viewMap.get(jniPath);
		if(convertView!=null)
		{
			ProgressBar progressBar=(ProgressBar)convertView.findViewWithTag("progressBarUpload"+jniPath);
			TextView progressSize=(TextView)convertView.findViewWithTag("progressSize"+jniPath);
			if(progressBar!=null&&progressSize!=null)
			{
				progressBar.setProgress(Constant.PROGRESS_UPLOAD);
				progressSize.setText(fileUtil.getUploadPercent());
			}
		}
	}
	/**
	 * Pauses the shared loader until unLockImageDownload resumes it.
	 */
	public void lockImageDownload()
	{
		mAsyncImageLoader.lock();
	}
	/**
	 * The range is stored before unLock so callbacks for loads released from here compare against
	 * the new bounds; start and end are group positions, both inclusive in the callback check.
	 */
	public void unLockImageDownload(int start,int end)
	{
		iStart=start;
		iEnd=end;
		mAsyncImageLoader.setLoadLimit(start, end);
		mAsyncImageLoader.unLock();
	}
	/**
	 * True only for plain files: IsFile set, not a search result, and not both classified and a
	 * directory. Other entries never send the expand message.
	 */
	protected boolean CheckFileInfo(FileInfo fileInfo) {
		LogShow.v("checkFile", "fileName == "+fileInfo.Name);
		if(fileInfo.IsFile&&!fileInfo.IsSearchFile&&!(fileInfo.IsClassify&&fileInfo.IsDirectory))
		{
			return true;
		}else{
			LogShow.v("checkFile","success");
			return false;
		}
	}
	private boolean checkIsDown(int groupPosition) {
		if((_files.size()-1==groupPosition)&&(_files.size()<=Constant.FILELIST_TOTAL)&&Constant.DOWN_TYPE==0)
		{
		}
		return false;
	}
	private void callBackAdpter_Up(int postion) {
		Message msg=new Message();
		msg.what=2;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	private void callBackAdpter_Down(int postion)
	{
		Message msg=new Message();
		msg.what=1;
		msg.arg1=postion;
		_MyDiskHander.sendMessage(msg);
	}
	@Override
	public boolean hasStableIds() {
		return false;
	}
	
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	/**
	 * Swaps the list reference only; the caller has to notify the adapter for the list to redraw,
	 * and viewMap keeps its entries for old paths.
	 */
	public void setFileList(List<FileInfo> filelists)
	{
		_files=filelists;
	}
	 
	public void setChildCount(int count)
	{
	}
	/**
	 * Directory that thumbnail callbacks compare each file's parent against; / is rewritten to an
	 * empty string there.
	 */
	public void setParentPath(String path)
	{
		this.fileParentDirPath=path;
	}
	/**
	 * Rows in these statuses never start a thumbnail load in getGroupView.
	 */
	public boolean isUplaodState(FileInfo fileInfo)
	{
		return fileInfo.Status==14||fileInfo.Status==5||fileInfo.Status==13||fileInfo.Status==7
				||fileInfo.Status==2||fileInfo.Status==12;
	}
	/**
	 * Inclusive range of group positions in which late thumbnails may be shown; both are 0 until
	 * unLockImageDownload is called.
	 */
	private int iStart,iEnd;
	private String fileParentDirPath;
}
