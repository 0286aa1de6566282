/*
 * Browses the device file system starting at /sdcard and returns the files the user checks to the
 * calling activity. viewFiles lists a directory into _files, sorted by UpLoadFileComparator, and
 * refreshes the adapter. Tapping a directory opens it, tapping a file toggles its check box, and
 * back climbs to the parent or closes the screen. The upload row returns the checked entries as a
 * RESULT_OK extra named UploadFileInfo, and the cancel row ends with RESULT_CANCELED.
 */
package com.melvilor.disk99.activity;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.adapter.UploadFileAdapter;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.UpLoadFileComparator;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UploadFileActivity extends ListActivity {
	private UploadFileAdapter adapter = null;
	/**
	 * The same list instance is handed to the adapter; viewFiles clears and refills it in place.
	 */
	private List<UpLoadFileInfo> _files = new ArrayList<UpLoadFileInfo>();
	/**
	 * The directory being shown; viewFiles updates it only after a listing succeeds.
	 */
	private String _currentPath = "/sdcard";
	private ListView listView ;
	private LinearLayout uploadLayout, cancelLayout;
	private TextView _pathText;
	private FileUtil fileUtil = FileUtil.GetInstance();
	
	@Override
    	public void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_file);
		_pathText = (TextView)findViewById(R.id.tv_path);
		listView = getListView();
		this.registerForContextMenu(listView);
		
		adapter = new UploadFileAdapter(this, _files);
		this.setListAdapter(adapter);
		initViews();
		// If listing fails, the trace is printed and the list starts empty.
		try {
			viewFiles(_currentPath);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化上传取消按钮
	 */
	private void initViews(){
		uploadLayout = (LinearLayout) findViewById(R.id.ll_upload_file);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_upload_file);	
		
		uploadLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				UpLoad();			
			}
		});

		cancelLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Returns the incoming intent unchanged, with a canceled result.
				setResult(RESULT_CANCELED, getIntent());
		        finish(); 	
			}
		});
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {		
		UpLoadFileInfo f = _files.get(position);
		// Directories open on tap; only files can be checked.
		if(f.IsDirectory) {
			try {
				viewFiles(f.strPath);
			} catch(Exception e) {
				e.printStackTrace();
			}
		} else {
			// Toggles the visible box, then records the new state in the adapter, which
			// getCheckItemIds later reads.
			CheckBox checkedView = (CheckBox)v.findViewById(R.id.cb_multi_select);
			checkedView.toggle();
			adapter.setCheckItem(position, checkedView.isChecked());
		}
	}
	
	/**
	 * 上传文件列表
	 */
	private void UpLoad( ) {
	    	ArrayList<UpLoadFileInfo> arrayFileInfo=new ArrayList<UpLoadFileInfo>();			
		// The ids are used as indexes into _files, so they must be positions in the listing
		// currently shown.
		long[] checkedId = adapter.getCheckItemIds();		
		if (checkedId.length>0) {
			for (int i = 0; i < checkedId.length; i++) {
				UpLoadFileInfo f = _files.get((int)checkedId[i]);
				arrayFileInfo.add(f);				
				LogShow.v("TAG", "UploadActivity-->upload() "  + f.strPath);
			}
			// Reached only when at least one file is checked; otherwise a toast is shown.
			UpLoadFiles(arrayFileInfo);
		} else {
			Toast.makeText(getApplicationContext(), "\u8bf7\u5148\u9009\u62e9\u8981\u4e0a\u4f20\u7684\u6587\u4ef6", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 向上一个页面传送Intent，处理上传结果
	 * @param arrayFileInfo 上传文件列表
	 */
	private void UpLoadFiles (ArrayList<UpLoadFileInfo> arrayFileInfo) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// ArrayList is Serializable, so the whole selection fits in one extra; the receiver must
		// read the key "UploadFileInfo".
		bundle.putSerializable("UploadFileInfo", arrayFileInfo);
		intent.putExtras(bundle);
		
		//向上一个页面返回选中的文件列表
	 	setResult(RESULT_OK, intent);
		finish();
	}	

	/**
	 * 返回上一层级目录
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Requiring a repeat count of 0 means holding back climbs one level, not several.
		if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getRepeatCount() == 0)) {
			File f = new File(_currentPath);
			String parentPath = f.getParent();
			// A parent of "/" ends the screen. For example, back from /sdcard/Music shows /sdcard,
			// and back from /sdcard finishes the activity.
			if(parentPath != null&&!parentPath.equalsIgnoreCase("/")) {
				try {
					viewFiles(parentPath);
				} catch(Exception e) {
					e.printStackTrace();
				}
			} else {
				this.finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 列出文件列表
	 * @param filePath 文件字符串
	 * @throws Exception
	 */
	private void viewFiles(String filePath) throws Exception {		
		LogShow.v("viewFiles", "the files path1 is " + filePath);
		File f = new File(filePath);
		// listFiles returns null for a path that is not a readable directory. The loop then throws
		// before _files is touched, so the caller's catch leaves the previous listing on screen.
		File[] files = f.listFiles();
		
		ArrayList<UpLoadFileInfo> fileList = new ArrayList<UpLoadFileInfo>();
		for(int i = 0; i < files.length; i++){
			File file = files[i];
			UpLoadFileInfo fileInfo = new UpLoadFileInfo();
			fileInfo.Name = file.getName();
			fileInfo.Time = fileUtil.getCreateTime(file);
			fileInfo.strPath = file.getAbsolutePath();
			fileInfo.IsDirectory = file.isDirectory();
			fileInfo.Size = file.length();
			
			fileList.add(fileInfo);
		}
		
		// Sorting happens before _files is cleared, so the shared list is replaced in one step.
		Collections.sort(fileList, new UpLoadFileComparator());
		_files.clear();

		LogShow.v("xml", "the files count is " + fileList.size());
		_files.addAll(fileList);
		adapter.setFileList(_files);
		fileList.clear();
		// The path is committed only after the new entries are in place.
		_currentPath = filePath;
		if (_currentPath.compareTo("")==0) {
			_pathText.setText("/");
        }
		else
		{
			// The label shows the last path segment with its leading slash; for example,
			// /sdcard/Music shows "/Music".
			int index = filePath.lastIndexOf("/");
		    _pathText.setText(filePath.substring(index));
		}
		LogShow.v("xml", "the _pathText is " + _pathText.getText());

		// The adapter redraws only after the list and label are both updated.
		adapter.notifyDataSetChanged();
	}
}
