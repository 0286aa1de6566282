/*
 * Binds hot-file entries to rows showing user name, time, file name, a head image on the left and
 * a file icon on the right. The head image comes from the entry's cached drawable, else from
 * AsyncImageLoader reading a per-user cache file, else a default. For picture files, the right
 * icon comes from FileUtil's shared drawable map keyed by file name plus file id, else from
 * MydiskIconAsyncImageLoader. Both loaders may answer later through callbacks that find the target
 * ImageView by tag, so a recycled row gets an image only if its tag still matches.
 */
package com.melvilor.disk99.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.constant.Constant;
import com.melvilor.disk99.entity.FileInfo;
import com.melvilor.disk99.entity.HotInfo;
import com.melvilor.disk99.util.AsyncImageLoader;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * 页面管理类，用来绑定好友列表页面
 * 
 */
public class HotFileAdapter extends BaseAdapter
{
	private LayoutInflater inflater;

	private Context context;

	// 好友列表
	private List<HotInfo> hotInfoList;

	// 异步加载图片类,要根据路径下载图片
	private AsyncImageLoader mAsyncImageLoader;
	private MydiskIconAsyncImageLoader filePictureAsyncImageLoader;

	/**
	 * Visible range from the last unLockImageDownload call; both are 0 before the first call, so
	 * until then only position 0's icon callback can show its image.
	 */
	private int iStart;
	private int iEnd;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param hotInfoList
	 */
	public HotFileAdapter(Context context, List<HotInfo> hotInfoList)
	{
		inflater = LayoutInflater.from(context);
		this.context = context;
		this.hotInfoList = hotInfoList;
		mAsyncImageLoader = AsyncImageLoader.getLoaderInstance();
		filePictureAsyncImageLoader = MydiskIconAsyncImageLoader.getLoaderInstance();
	}

	/**
	 * 获得childview的数目
	 */
	@Override
	public int getCount()
	{
		return hotInfoList.size();
	}

	/**
	 * 获得child的Object
	 */
	@Override
	public Object getItem(int position)
	{
		// Returns the position, not the HotInfo.
		return position;
	}

	/**
	 * 获得child的ID
	 */
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	/**
	 * 生成view
	 */
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.friendlist_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.imageViewLeft = (ImageView) convertView
					.findViewById(R.id.frient_left_image);
			holder.imageViewRight = (ImageView) convertView
					.findViewById(R.id.frient_right_imageView);
			holder.textViewMessge = (TextView) convertView
					.findViewById(R.id.frient_messgeText);
			holder.textViewTime = (TextView) convertView
					.findViewById(R.id.frient_timeText);
			holder.textViewName = (TextView) convertView
					.findViewById(R.id.frient_TextName);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		final HotInfo hotspotInfo = hotInfoList.get(position);
		holder.textViewMessge.setText(hotspotInfo.hotspotFileName);
		holder.textViewTime.setText(hotspotInfo.hotspotTime);
		holder.textViewName.setText(hotspotInfo.hotspotUserName);

		final String headURL = hotspotInfo.getHeadURL();
		final View tmpView = convertView;
		// A recycled row drops the tags of its last images, so a load still pending for it finds no
		// view here.
		holder.imageViewLeft.setTag(null);
		holder.imageViewRight.setTag(null);
		//获取存储路径
		String savePathString = "/mnt/sdcard/99pan/" + Constant.USER_NAME + "/PictureCache";
		// The cache folder is per logged-in user, and the head file is named after the entry's
		// user name.
		String image = savePathString + "/" + hotspotInfo.hotspotUserName + ".jpg";
		if (hotspotInfo.headImageCached != null)
		{
			holder.imageViewLeft.setImageDrawable(hotspotInfo.headImageCached);
		}
		else if (!headURL.equals("") && isInsideFolder(savePathString, image))
		{
			// 如果URL存在，则将URL放入被此ViewHolder所持有的imageViewLeft中当做Tag，否则下载图片的线程可能搞错ImageView。
			holder.imageViewLeft.setTag(headURL);
			// Loading happens only when the URL is non-empty and the built path resolves inside
			// the cache folder; otherwise the last branch shows the default head.
			Drawable drawable = mAsyncImageLoader.loadDrawable(position, image,headURL,
							new AsyncImageLoader.ImageCallback()
							{
								@Override
								public void imageLoaded(Drawable imageDrawable,
										String imageUrl)
								{
									// Searches the row captured at bind time; if that row was
									// rebound, its tag differs and the result is dropped.
									ImageView imageViewByTag = (ImageView) tmpView
											.findViewWithTag(imageUrl);
									if (imageViewByTag != null)
									{
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							},context.getResources().getDrawable(R.drawable.iv_user_photo));
			if (drawable == null)
			{
				// 要将其设置为默认图标，不然因为滑动listview，其他的ImageView中下载的图片可能先完成下载并调用imageLoaded()，从而导致该ImageView下载了别的图片
				holder.imageViewLeft
						.setImageResource(R.drawable.iv_user_photo);
			}
			else
			{
				// 已有缓存的头像直接显示，并保存到该条目中
				holder.imageViewLeft.setImageDrawable(drawable);
				// Only a drawable returned at once is stored on the entry, so later binds skip the
				// loader; images delivered by the callback are not stored here.
				hotspotInfo.headImageCached = drawable;
			}
		}
		else
		{
			holder.imageViewLeft.setImageResource(R.drawable.iv_user_photo);
		}
		// *********************************************************
		// 设置缩略图，下载完成后放入文件管理HashMap当中
		if (FileUtil.GetInstance().isPictureType(hotspotInfo.hotspotFileName))
		{
			// 如果文件是图片的话，取得该文件的缩略图，如果没有就显示loading，异步加载缩略图，加载完成之后设置显示图标
			if (FileUtil.GetInstance().mapPictureDrawble.get(hotspotInfo.hotspotFileName + hotspotInfo.fileID) != null)
			{
				// The map lives on the FileUtil instance rather than the adapter, so its icons
				// outlast a replaced list.
				LogShow.v("mapPictureDrawble", "not null");
				// 如果已经缓存好图标了直接显示不去异步加载
				holder.imageViewRight
						.setImageDrawable(FileUtil.GetInstance().mapPictureDrawble.get(hotspotInfo.hotspotFileName + hotspotInfo.fileID));
			}
			else
			{
				// 异步加载显示图标
				holder.imageViewRight.setTag("myfriend"+ hotspotInfo.fileID+ hotspotInfo.hotspotFileName);
						
				// The tag string ("myfriend" + id + name) differs from the map key (name + id);
				// the callback rebuilds the same tag string to find the view.
				FileInfo fileInfo = new FileInfo();
				// jniPath carries the map key and position carries the row index; the callback
				// reads both back.
				fileInfo.jniPath = hotspotInfo.hotspotFileName + hotspotInfo.fileID;
				fileInfo.fileID = hotspotInfo.fileID;
				fileInfo.userID = hotspotInfo.userId;
				fileInfo.position = position;
				Drawable drawable = filePictureAsyncImageLoader.loadDrawable(position,
								fileInfo,new MydiskIconAsyncImageLoader.ImageCallback()
						{
							@Override
							public void imageLoaded(Drawable imageDrawable,
									FileInfo fileInfo)
							{
								// 图标异步加载完之后更新图标ImageView
								ImageView imageViewByTag = (ImageView) tmpView
										.findViewWithTag("myfriend" + hotspotInfo.fileID
												+ hotspotInfo.hotspotFileName);
								// The icon is cached only if the row still holds this tag, and it
								// is shown only when its position lies within iStart..iEnd.
								if (imageViewByTag != null)
								{
									Log.d("urlThread", fileInfo.jniPath+ "----------成功显示 缩略图--------");
									// 缓存图标对象drawable
									FileUtil.GetInstance().mapPictureDrawble.put(
											fileInfo.jniPath, imageDrawable);
									// 判断当前View当中
									if (fileInfo.position >= iStart
											&& fileInfo.position <= iEnd)
									{
										imageViewByTag.setImageDrawable(imageDrawable);
									}
								}
							}
						},context.getResources().getDrawable(hotspotInfo.getIconResourceId()));
				if (drawable == null)
				{
					// 默认的loading图标显示
					holder.imageViewRight.setImageResource(hotspotInfo.getIconResourceId());
				}
				else
				{
					holder.imageViewRight.setImageDrawable(drawable);
					// A drawable returned at once is cached under the same key the callback uses.
					FileUtil.GetInstance().mapPictureDrawble.put(
							fileInfo.jniPath, drawable);
				}
			}
		}
		else
		{
			// 如果文件不是图片的话直接获得其图标
			holder.imageViewRight.setImageResource(hotspotInfo.getIconResourceId());
		}
		return convertView;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing, and the appended separator stops a
	 * sibling such as "PictureCache2" from passing as inside "PictureCache"; a user name like
	 * "../x" resolves outside and gives false, as does any IOException.
	 */
	static boolean isInsideFolder(String folder, String path)
	{
		try
		{
			String base = new File(folder).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.startsWith(base + File.separator);
		}
		catch (IOException e)
		{
			return false;
		}
	}

	// 设置更新列表
	public void setfriedInfoList(List<HotInfo> hotInfoList)
	{
		// Only swaps the reference; row views are not refreshed here.
		this.hotInfoList = hotInfoList;

	}

	public class ViewHolder
	{
		// 左边头像
		public ImageView imageViewLeft;
		// 右边是一个图标
		public ImageView imageViewRight;
		// 好友名字
		public TextView textViewName;
		// 好友消息
		public TextView textViewMessge;
		// 信息时间
		public TextView textViewTime;
	}

	/**
	 * 锁定下载，即停止图片的下载
	 */
	public void lockImageDownload()
	{
		// Only the head-image loader is locked; the icon loader is left running.
		mAsyncImageLoader.lock();
	}

	/**
	 * 解除锁定，即允许图片的下载
	 */
	public void unLockImageDownload(int iStart, int iEnd)
	{
		this.iStart = iStart;
		this.iEnd = iEnd;
		// The range limits the head loader and is also kept for the icon callback's visibility
		// check.
		mAsyncImageLoader.setLoadLimit(iStart, iEnd);
		mAsyncImageLoader.unLock();
	}
}
