/*
 * Lets the user pick images from one media-store folder and returns them to the caller. setupViews
 * queries the image paths for the folder named in the intent and attaches the grid adapter. A
 * background task then reads every path, in reverse cursor order, into picturePathList and decodes
 * each into an 80x80 thumbnail, publishing them one by one in that order. The adapter shows the
 * cached thumbnail for a position, or a placeholder, and takes the tick state from checkPositions.
 * Taps keep checkPositions and selectedPathList in step, and upload, cancel and back each finish
 * with their own result code.
 */
package com.melvilor.disk99.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 上传图片选择
 * 
 * @Description: 这里写的是一张图片，然后bitmap是按照规定的大小传入，直接看checkbox，实际上是判断position是否
 *               在checkpositions。这个地方用避免每次都要新建bitmap，直接采用缓存，如果需要新的bitmap就替换相对应的。
 * 
 */
public class UploadPicSelActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener
{
	private String folderName;

	/**
	 * Cursor over the DATA column of the folder's images; the adapter counts from it while it is
	 * open and from picturePathList once it is closed.
	 */
	private Cursor cursor;

	private GridView sdcardImages;
	/**
	 * Last thumbnail scaled in the background task; each one is handed to publishProgress right
	 * after it is written.
	 */
	private Bitmap newBitmap;
	private Bitmap defaultBitmap;

	private TextView titleText;
	private LinearLayout uploadLayout;
	private LinearLayout cancelLayout;

	private ImageAdapter imageAdapter;

	/**
	 * Grid positions whose box is ticked; getView reads it so that a recycled cell shows the right
	 * state for its new position.
	 */
	private ArrayList<Integer> checkPositions;

	/**
	 * Image paths in reverse cursor order, filled once by the background task, so an index here is
	 * a grid position; it also serves as the lock between that task and taps.
	 */
	private ArrayList<String> picturePathList;

	/**
	 * Paths of the ticked images in tap order, which becomes the order of the returned list.
	 */
	private ArrayList<String> selectedPathList;

	private FileUtil fileUtil = FileUtil.GetInstance();

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// 加入activity到列表
		fileUtil.addActivity(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.upload_pic_sel);
		setupViews();
		loadImages();
	} // end onCreate

	@Override
	protected void onResume()
	{
		super.onResume();
	}

	/**
	 * gridview的使用方法1.添加gridview到相应的layout.xml文件。2.到对应的activity里去确认gridview。3.新建一个继承于baseadapter的class。
	 * 4.控件和传入值要先在 oncreate里设置。
	 */
	private void setupViews()
	{
		// The caller must put the folder name under "Upload_Pic_Folder_Name"; the query matches
		// images whose bucket display name equals it and gives no sort order.
		Bundle bundle = getIntent().getExtras();
		folderName = bundle.getString("Upload_Pic_Folder_Name");
		// 1.只查询图片的路径
		String[] columns = new String[] { MediaStore.Images.Media.DATA };
		// 2.构造查询图片的条件：按文件夹名过滤
		String selection = MediaStore.Images.Media.BUCKET_DISPLAY_NAME + "=?";
		// 3.获得该SQLite文件，这就相当于连接数据库进行查询
		cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				columns, selection, new String[] { String.valueOf(folderName) }, null);
		LogShow.v("TAG", "size = " + cursor.getCount());

		checkPositions = new ArrayList<Integer>();
		picturePathList = new ArrayList<String>();
		selectedPathList = new ArrayList<String>();

		// first,create a small bitmap.
		defaultBitmap = BitmapFactory.decodeResource(getResources(),
				R.drawable.loading_picture);

		titleText = (TextView) findViewById(R.id.tv_upload_pic_title);
		sdcardImages = (GridView) findViewById(R.id.gridview);
		uploadLayout = (LinearLayout) findViewById(R.id.ll_upload_pic);
		cancelLayout = (LinearLayout) findViewById(R.id.ll_cancel_upload_pic);

		// define method to set the count of the picture by the folderName.
		titleText.setText(folderName + "（" + cursor.getCount() + "）");

		uploadLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		sdcardImages.setClipToPadding(false);
		sdcardImages.setOnItemClickListener(this);

		// Built before any path is read, so every cell shows defaultBitmap until the task
		// publishes its thumbnail.
		imageAdapter = new ImageAdapter(getApplicationContext());
		sdcardImages.setAdapter(imageAdapter);
	}

	private void loadImages()
	{
		new LoadImagesFromSDCard().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// judge the checkbox whether selected
		CheckBox checkBox = (CheckBox) view
				.findViewById(R.id.cb_upload_selected);

		LogShow.v("click", "position = " + position);
		// Toggled before taking the lock, so the box flips at once even while the task still holds
		// picturePathList.
		checkBox.toggle();
		// The paths are read in the background while holding picturePathList, so a tap during
		// the reading waits for all of them.
		synchronized (picturePathList)
		{
			if (checkBox.isChecked())
			{
				checkPositions.add(position);
				// The size check skips the path when the list is shorter than the grid, but the
				// position is still recorded.
				if (position < picturePathList.size())
				{
					selectedPathList.add(picturePathList.get(position));
				}
			}
			else
			{
				// Boxing matters here: remove(int) would delete by index, while remove(Integer)
				// deletes the matching value.
				checkPositions.remove(new Integer(position));

				if (position < picturePathList.size())
				{
					// Removes the first path string equal to this one from the selection.
					selectedPathList.remove(picturePathList.get(position));
				}
			}
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v == uploadLayout)
		{
			// check the pictures count
			if (selectedPathList.size() == 0)
				Toast.makeText(this, "请先选择图片", Toast.LENGTH_LONG).show();
			else
			{
				// if selected something
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("Upload_Pic_Info", getFileList());
				intent.putExtras(bundle);

				// Returns the list under "Upload_Pic_Info"; cancel gives RESULT_CANCELED and back
				// gives RESULT_FIRST_USER, so the caller can tell the three outcomes apart.
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
		else if (v == cancelLayout)
		{
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	// get filelist and put it to bundle
	private ArrayList<UpLoadFileInfo> getFileList()
	{
		// Each selected path becomes one entry with name, creation time from FileUtil, absolute
		// path and length; a path whose file is gone still yields an entry, with File.length
		// giving 0.
		ArrayList<UpLoadFileInfo> uploadFile = new ArrayList<UpLoadFileInfo>();

		for (int i = 0; i < selectedPathList.size(); i++)
		{
			String strPath = selectedPathList.get(i);
			File file = new File(strPath);

			UpLoadFileInfo fileInfo = new UpLoadFileInfo();
			fileInfo.Name = file.getName();
			fileInfo.Time = fileUtil.getCreateTime(file);
			fileInfo.strPath = file.getAbsolutePath();
			fileInfo.Size = file.length();

			uploadFile.add(fileInfo);
		}
		return uploadFile;
	}

	// define back event
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first event of a press acts; a held key's repeats fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			setResult(RESULT_FIRST_USER);
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	class ImageAdapter extends BaseAdapter
	{

		private LayoutInflater inflater;

		private HashMap<Integer, Bitmap> imageCache;

		public HashMap<Integer, Bitmap> getImageCache()
		{
			return imageCache;
		}

		public ImageAdapter(Context context)
		{
			inflater = LayoutInflater.from(context);
			imageCache = new HashMap<Integer, Bitmap>();
		}

		@Override
		public int getCount()
		{
			// After the pre-API-14 branch closes the cursor, the count falls back to the paths
			// already read.
			return (!cursor.isClosed() ? cursor.getCount()
					: picturePathList.size());
		}

		@Override
		public Object getItem(int position)
		{
			return position;
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			LogShow.v(
					"TAG",
					"position = "
							+ position
							+ "---------convertView = "
							+ sdcardImages.getFirstVisiblePosition());

			ViewHolder holder;

			if (convertView == null)
			{
				convertView = inflater.inflate(R.layout.select_pic_item, null);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.iv_upload_item);
				holder.selectedBox = (CheckBox) convertView
						.findViewById(R.id.cb_upload_selected);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			// getBitmap never returns null: a position with no thumbnail yet shows defaultBitmap.
			holder.image.setImageBitmap(getBitmap(position));
			holder.selectedBox.setChecked(checkPositions.contains(position));
			return convertView;
		}

		public void putBitmap(int position, Bitmap bitmap)
		{
			// The first thumbnail stored for a position is kept, and later ones for it are
			// ignored.
			if (!imageCache.containsKey(position))
			{
				imageCache.put(position, bitmap);
			}
		}

		public Bitmap getBitmap(Integer position)
		{
			Bitmap bitmap = imageCache.get(position);
			if (bitmap == null)
			{
				bitmap = defaultBitmap;
			}
			return bitmap;
		}
	}

	private class ViewHolder
	{
		ImageView image;
		CheckBox selectedBox;
	}

	class LoadImagesFromSDCard extends AsyncTask<Object, Bitmap, Object>
	{
		/**
		 * Index of the next published thumbnail; it starts at -1 because onProgressUpdate
		 * increments before use, so the first bitmap lands on position 0.
		 */
		private int position = -1;

		@Override
		protected Object doInBackground(Object... params)
		{
			Long startTime = System.currentTimeMillis();
			int image_column_index = cursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			try
			{
				// Walks from the last row to the first, which is why picturePathList holds the
				// rows reversed.
				cursor.moveToLast();
				synchronized (picturePathList)
				{
					do
					{
						String uri = cursor.getString(image_column_index);
						picturePathList.add(uri);
					} while (cursor.moveToPrevious());
				}

				// Runs outside the lock, so taps wait only while the paths above are being read.
				for (int i = 0; i < picturePathList.size(); i++)
				{
					// Stop when the activity is finishing
					if (isFinishing())
					{
						break;
					}
					String uri = picturePathList.get(i);
					long time_bef = System.currentTimeMillis();
					// 1.compute more sample size.decrease the memory andvoid
					// OOM.
					BitmapFactory.Options options = new BitmapFactory.Options();
					// First pass reads only the dimensions into options, without decoding pixels.
					options.inJustDecodeBounds = true;
					@SuppressWarnings("unused")
					Bitmap bitmap = BitmapFactory.decodeFile(uri, options);
					// Caps the decode at about 16384 pixels, that is 128x128; see
					// computeSampleSize for worked numbers.
					options.inSampleSize = computeSampleSize(options, -1,
							16384);
					options.inJustDecodeBounds = false;
					bitmap = BitmapFactory.decodeFile(uri, options);
					long time_aft = System.currentTimeMillis();
					float seconds = (float) (time_aft - time_bef) / 1000;
					LogShow.v("TAG", "seconds = " + seconds + "s");
					// 2.Scale the bitmap, or the default bitmap if decoding
					// failed.
					if (bitmap != null)
					{
						// Each pass of the loop publishes exactly one bitmap, a scaled placeholder
						// when the file can't be decoded, so the publish count stays aligned with
						// picturePathList indices.
						newBitmap = Bitmap.createScaledBitmap(bitmap,
								80, 80, true);
					}
					else
					{
						newBitmap = Bitmap.createScaledBitmap(defaultBitmap,
								80, 80, true);
					}
					publishProgress(newBitmap);
				}
			} catch (Exception e)
			{
				// Any exception ends the task early; thumbnails already published stay, and the
				// remaining cells keep the placeholder.
				return null;
			}
			finally
			{
				// Below API 14 the cursor is closed here once reading ends, and from then on
				// getCount uses picturePathList.
				if (Integer.parseInt(Build.VERSION.SDK) < 14)
				{
					cursor.close();
				}
				Long endTime = System.currentTimeMillis();
				float seconds = (float) (endTime - startTime) / 1000;
				LogShow.v("TAG", "--------seconds = " + seconds);
			}
			return null;
		}

		@Override
		public void onProgressUpdate(Bitmap... bitmap)
		{
			position++;
			int start = sdcardImages.getFirstVisiblePosition();
			int end = sdcardImages.getLastVisiblePosition();
			LogShow.v("click", "start=" + start + " end=" + end + " position="
					+ position);
			// Cached whether or not the cell is visible, so getView finds it when the cell scrolls
			// into view.
			imageAdapter.putBitmap(position, bitmap[0]);
			if (position >= start && position <= end)
			{
				// getChildAt counts from the first visible cell, hence the offset; for example,
				// start 6 and position 9 is child 3.
				View view = sdcardImages.getChildAt(position - start);
				ImageView iv = (ImageView) view.findViewById(R.id.iv_upload_item);
				iv.setImageBitmap(bitmap[0]);
			}
		}

		// computer the SampleSize
		private int computeSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels)
		{
			// Worked numbers with maxNumOfPixels 16384: a 1024x768 image gives initialSize 7,
			// rounded up to the power of two 8; a 3000x2000 image gives 20, which is above 8, so
			// it becomes (20+7)/8*8 = 24.
			int initialSize = computeInitialSampleSize(options, minSideLength,
					maxNumOfPixels);

			int roundedSize;
			// Up to 8 the size is rounded up to a power of two, above 8 up to a multiple of 8.
			if (initialSize <= 8)
			{
				roundedSize = 1;
				while (roundedSize < initialSize)
				{
					roundedSize <<= 1;
				}
			}
			else
			{
				roundedSize = (initialSize + 7) / 8 * 8;
			}

			return roundedSize;
		}

		private int computeInitialSampleSize(BitmapFactory.Options options,
				int minSideLength, int maxNumOfPixels)
		{
			double w = options.outWidth;
			double h = options.outHeight;

			// Smallest whole factor that keeps w*h divided by its square at or under the pixel
			// limit; -1 means there is no pixel limit.
			int lowerBound = (maxNumOfPixels == -1) ? 1 : (int) Math.ceil(Math
					.sqrt(w * h / maxNumOfPixels));
			// -1 means there is no side limit, and 128 then acts as the ceiling.
			int upperBound = (minSideLength == -1) ? 128 : (int) Math.min(Math
					.floor(w / minSideLength), Math.floor(h / minSideLength));

			// For example, a 20000x20000 image needs 157, which exceeds 128, so 157 is returned.
			if (upperBound < lowerBound)
			{
				// return the larger one when there is no overlapping zone.
				return lowerBound;
			}

			if ((maxNumOfPixels == -1) && (minSideLength == -1))
			{
				return 1;
			}
			else if (minSideLength == -1)
			{
				// This is the branch this activity takes, since it passes minSideLength -1 with a
				// pixel limit.
				return lowerBound;
			}
			else
			{
				return upperBound;
			}
		}

	}
}
