/*
 * Binds FriendInfo shares to friend list rows showing the share name, time and user name. Each row
 * has a head image on the left and a thumbnail or type icon on the right. Head images are tried
 * from the FriendInfo's kept drawable, then AsyncImageLoader, then a default photo. Picture
 * thumbnails are tried from FileUtil's shared mapPictureDrawble, then MydiskIconAsyncImageLoader.
 * Late results reach a row only while its view tag still matches, and thumbnails are drawn only
 * inside the position range last given to unLockImageDownload.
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
import com.melvilor.disk99.entity.FriendInfo;
import com.melvilor.disk99.util.AsyncImageLoader;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;
import com.melvilor.disk99.util.MydiskIconAsyncImageLoader;

import java.util.List;

public class MyFriendFileAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<FriendInfo> friendInfoList;
	/**
	 * Inclusive bounds checked by the thumbnail callback. Both start at 0, so before the first
	 * unLockImageDownload only position 0 gets a late thumbnail drawn.
	 */
	private int iStart ;
	private int iEnd ;
	private AsyncImageLoader mAsyncImageLoader;
	private MydiskIconAsyncImageLoader  filePictureAsyncImageLoader;
	/**
	 * Child views of one row, stored as the row's tag for reuse.
	 */
	public class ViewHolder{
		ImageView imageViewLeft;
		ImageView imageViewRight;
		TextView textViewMessge;
		TextView textViewTime;
		TextView textViewName;
	}
	
	public MyFriendFileAdapter(Context context , List<FriendInfo> friendInfoList){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.friendInfoList = friendInfoList;	
		mAsyncImageLoader = AsyncImageLoader.getLoaderInstance();
		filePictureAsyncImageLoader= MydiskIconAsyncImageLoader.getLoaderInstance();
	}
	
	@Override
	public int getCount() {
		return friendInfoList.size();
	}

	@Override
	public Object getItem(int position) {
		// Hands back the boxed position, not the FriendInfo at that position.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.friendlist_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.imageViewLeft = (ImageView)convertView.findViewById(R.id.frient_left_image);
			holder.imageViewRight = (ImageView)convertView.findViewById(R.id.frient_right_imageView);
			holder.textViewMessge = (TextView)convertView.findViewById(R.id.frient_messgeText);
			holder.textViewTime = (TextView)convertView.findViewById(R.id.frient_timeText);
			holder.textViewName = (TextView)convertView.findViewById(R.id.frient_TextName);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Requires position < friendInfoList.size().
		FriendInfo friendInfo = friendInfoList.get(position);
		holder.textViewMessge.setText(friendInfo.shareName);
		holder.textViewTime.setText(friendInfo.shareTime);		
		holder.textViewName.setText(friendInfo.userName);
		
		final View tmpView = convertView;
		String headURL = friendInfo.getHeadURL();		
		// A recycled row drops the tag of its last head image, so a load still pending for it finds
		// no view here.
		holder.imageViewLeft.setTag(null);
		// The head image's local file is <userName>.jpg in a per-Constant.USER_NAME cache folder,
		// passed to the loader together with the URL.
		String savePathString =  "/mnt/sdcard/99pan/" + Constant.USER_NAME + "/PictureCache";
		String image = savePathString + "/" + friendInfo.userName + ".jpg";
		// Checked in order: the drawable kept on the FriendInfo, then the loader when the URL is
		// non-empty and HotFileAdapter.isInsideFolder accepts the path, else the default photo.
		if (friendInfo.headImageCached != null) {
			holder.imageViewLeft.setImageDrawable(friendInfo.headImageCached);
		} else if(!headURL.equals("") && HotFileAdapter.isInsideFolder(savePathString, image)){
			holder.imageViewLeft.setTag(headURL);	//对imageView设置潜在的tag
			Drawable cacheImage = mAsyncImageLoader.loadDrawable(position, image, headURL,new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                    // Searches this row, tmpView, for a view tagged with the URL. A row
	                    // rebound since the request has a different or null tag, so nothing is
	                    // drawn into it.
	                    ImageView imageViewByTag = (ImageView)tmpView.findViewWithTag(imageUrl);
	                    if (imageViewByTag != null) {
	                        imageViewByTag.setImageDrawable(imageDrawable);
	                    }
	                }
	            }, context.getResources().getDrawable(R.drawable.iv_user_photo));
			// Without an immediate drawable the default photo stays. With one, it is also saved on
			// the FriendInfo for later binds.
			if (cacheImage == null) {
				holder.imageViewLeft.setImageResource(R.drawable.iv_user_photo);
			} else{
				holder.imageViewLeft.setImageDrawable(cacheImage);
				friendInfo.headImageCached= cacheImage;
			}
		} else {
			holder.imageViewLeft.setImageResource(R.drawable.iv_user_photo);
		}
		
		//右侧图像缩略图显示
		holder.imageViewRight.setTag(null);
		// Only non-folder picture names get a thumbnail; everything else shows getIconResourceId.
		if (!friendInfo.IsDir &&FileUtil.GetInstance().isPictureType(friendInfo.shareName)) { // 获取缩略图						
			if(FileUtil.GetInstance().mapPictureDrawble.get(friendInfo.shareName + friendInfo.fileID) != null) // 如果缩略图已经获取
			{
				LogShow.v("mapPictureDrawble","not null");
				holder.imageViewRight.setImageDrawable(FileUtil.GetInstance().mapPictureDrawble.get(friendInfo.shareName + friendInfo.fileID));
			} else {
				// Tag order is fileID then shareName, and the map key order is shareName then
				// fileID; the callback recomputes this exact tag.
				holder.imageViewRight.setTag("myfriend" + friendInfo.fileID + friendInfo.shareName);	
				FileInfo fileInfo = new FileInfo();
				fileInfo.jniPath = friendInfo.shareName + friendInfo.fileID;
				fileInfo.fileID = friendInfo.fileID;
				fileInfo.userID = friendInfo.shareUserID;
				fileInfo.position = position;
				Drawable cacheImage = filePictureAsyncImageLoader.loadDrawable(position, fileInfo, new MydiskIconAsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, FileInfo fileInfo) {
						ImageView imageViewByTag = (ImageView)tmpView.findViewWithTag("myfriend" + friendInfo.fileID + friendInfo.shareName);
	                    if (imageViewByTag != null) {
	            			Log.d("urlThread", fileInfo.jniPath + "----------成功显示 缩略图--------");
	            			FileUtil.GetInstance().mapPictureDrawble.put(fileInfo.jniPath, imageDrawable); // 把缩略图用hashmap标记
	            			// Example: with iStart 0 and iEnd 8, a result for position 9 only goes
	            			// into the map and shows when the row is bound again.
	            			if (fileInfo.position >= iStart && fileInfo.position <= iEnd) {
	            				imageViewByTag.setImageDrawable(imageDrawable);
							}
	                    }
					}
				}, context.getResources().getDrawable(friendInfo.getIconResourceId()));
				if (cacheImage == null) {
					holder.imageViewRight.setImageResource(friendInfo.getIconResourceId());
				} else{
					holder.imageViewRight.setImageDrawable(cacheImage);
					// Stored under jniPath, the key the cache lookup above uses.
					FileUtil.GetInstance().mapPictureDrawble.put(fileInfo.jniPath, cacheImage);
				}
			}	
		}else{
			holder.imageViewRight.setImageResource(friendInfo.getIconResourceId());
		}
		LogShow.v("urlStr", position+":urlStr="+friendInfo.headImageURL);			
		return convertView;
	}

	 /**
	  * Replaces only the reference. The list view redraws after notifyDataSetChanged.
	  */
	 public void setfriedInfoList(List<FriendInfo> friendInfoList) {  
		this.friendInfoList = friendInfoList;
	 }	 
	 
	 //锁定图片加载
	 public void lockImageDownload()
	 {
		 mAsyncImageLoader.lock();
	 }
	 
	 //解除图片加载锁定
	 public void unLockImageDownload(int iStart,int iEnd)
	 {
		 // Stores the range for the thumbnail check and passes it to setLoadLimit before unLock.
		 this.iStart = iStart;
		 this.iEnd =  iEnd;
		 mAsyncImageLoader.setLoadLimit(iStart, iEnd);
		 mAsyncImageLoader.unLock();			
	 }	    
}
