/*
 * Lists the phone's picture albums in a grid and lets the user open one to pick pictures.
 * loadFolders runs once in onCreate and fills folderNames and folderPictures from the media store.
 * FolderAdapter reads both shared structures to draw each album's cover and picture count. A tap
 * starts UploadPicSelActivity for a result, passing the album name. onActivityResult then hands an
 * OK result's intent straight back to this screen's caller, or finishes as canceled.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.freeware.BitMapUtil;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传图片: 手机中的相册(媒体库按文件夹分组),点击相册进入UploadPicSelActivity选择图片。
 * 选好的图片("Upload_Pic_Info")原样交回调用者;选图界面的取消按钮也取消本界面,返回键只回到相册列表。
 */
public class UploadPicActivity extends Activity implements AdapterView.OnItemClickListener
{
	/** 相册封面的边长(像素) */
	private static final int COVER_SIZE = 96;

	/** 相册名,按媒体库中首次出现的顺序 */
	private ArrayList<String> folderNames = new ArrayList<String>();

	/** 相册名到其中图片路径的对应 */
	private HashMap<String, ArrayList<String>> folderPictures = new HashMap<String, ArrayList<String>>();

	/**
	 * This is the shared singleton; here it is used only to record the screen for exit().
	 */
	private FileUtil fileUtil = FileUtil.GetInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_pic);
		loadFolders();
		GridView folderGrid = (GridView) findViewById(R.id.gv_upload_pic);
		folderGrid.setAdapter(new FolderAdapter(this));
		folderGrid.setOnItemClickListener(this);
	}

	/**
	 * 从媒体库读出所有图片,按文件夹名分组
	 */
	private void loadFolders()
	{
		// The column order fixes the indices read below: 0 is the file path and 1 is the album
		// name.
		String[] columns = new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME };
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, columns, null, null, null);
		// With no cursor, both collections stay empty and the grid shows nothing.
		if (cursor == null)
		{
			return;
		}
		while (cursor.moveToNext())
		{
			String path = cursor.getString(0);
			String folderName = cursor.getString(1);
			// The first picture of a new album creates its list and appends the name, so each
			// album appears once in folderNames, in cursor order. For example, rows (A,x), (B,y),
			// (A,z) give names [A,B] and A -> [x,z].
			ArrayList<String> pictures = folderPictures.get(folderName);
			if (pictures == null)
			{
				pictures = new ArrayList<String>();
				folderPictures.put(folderName, pictures);
				folderNames.add(folderName);
			}
			pictures.add(path);
		}
		cursor.close();
		LogShow.v("UploadPicActivity", "folders = " + folderNames.size());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Intent intent = new Intent(this, UploadPicSelActivity.class);
		// The position indexes folderNames directly, because the adapter reports the same list in
		// the same order.
		intent.putExtra("Upload_Pic_Folder_Name", folderNames.get(position));
		// Request code 1 is not checked in onActivityResult, so any result from the picker is
		// handled.
		startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves this screen open on the album list.
		if (resultCode == RESULT_OK)
		{
			// 选好的图片交回网盘界面
			setResult(RESULT_OK, data);
			finish();
		}
		else if (resultCode == RESULT_CANCELED)
		{
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	/**
	 * This grid adapter works over the activity's folderNames, and item ids are simply positions.
	 */
	class FolderAdapter extends BaseAdapter
	{
		private LayoutInflater inflater;

		public FolderAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount()
		{
			return folderNames.size();
		}

		@Override
		public Object getItem(int position)
		{
			return folderNames.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// A recycled row is reused as it is; the cover and label below are always overwritten,
			// so nothing from an earlier album remains.
			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.upload_pic_gv_item, null);
			}
			String folderName = folderNames.get(position);
			// Every listed album holds at least one path, because a list is created only when a
			// picture is added to it, so get(0) always has an element.
			ArrayList<String> pictures = folderPictures.get(folderName);
			ImageView cover = (ImageView) convertView.findViewById(R.id.iv_upload_cover_folder);
			// The first picture is decoded at most 96 by 96 through BitMapUtil's cache, so
			// scrolling back to a row reuses the decoded cover while its soft reference survives.
			Bitmap bitmap = BitMapUtil.getBitmap(pictures.get(0), COVER_SIZE, COVER_SIZE);
			if (bitmap == null)
			{
				cover.setImageResource(R.drawable.loading_picture);
			}
			else
			{
				cover.setImageBitmap(bitmap);
			}
			TextView name = (TextView) convertView.findViewById(R.id.tv_upload_folder);
			// The label is the album name with the count in full-width parentheses, e.g.
			// Camera（12）.
			name.setText(folderName + "（" + pictures.size() + "）");
			return convertView;
		}
	}
}
