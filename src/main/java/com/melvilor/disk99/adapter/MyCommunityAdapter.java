/*
 * Binds a list of FriendInfo shares to community list rows. Each row shows the share name, time,
 * user name, file name and community name, plus two images. The left head image comes from a
 * drawable kept on the FriendInfo, then from AsyncImageLoader, and otherwise a default photo. The
 * right picture thumbnail comes from FileUtil's shared mapPictureDrawble or
 * MydiskIconAsyncImageLoader, and otherwise the type icon. Async results find their row only
 * through view tags, which every bind resets, and thumbnails are drawn only for positions inside
 * the range passed to unLockImageDownload.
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

public class MyCommunityAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private Context context;
	private List<FriendInfo> friendInfoList;
	
	private AsyncImageLoader mAsyncImageLoader;
	private MydiskIconAsyncImageLoader  filePictureAsyncImageLoader;	
	/**
	 * Inclusive range of positions whose thumbnails may be drawn when they arrive. Both stay 0
	 * until unLockImageDownload runs, so until then only position 0 passes the check in the
	 * thumbnail callback.
	 */
	private int iStart;
	private int iEnd;
	
	/**
	 * Holds a row's child views as the row tag, so a recycled row skips findViewById.
	 */
	public class ViewHolder{
		ImageView imageViewLeft;
		ImageView imageViewRight;
		TextView textViewMessge;
		TextView textViewTime;
		TextView textViewName;
		TextView textViewUserName;
		TextView textViewCommunityName;
	}
	
	public MyCommunityAdapter(Context context , List<FriendInfo> friendInfoList){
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

	/**
	 * Returns the position boxed as an Integer rather than the row's FriendInfo.
	 */
	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LogShow.v("communityshow", "position == " + position);
		ViewHolder holder;
		if (convertView == null) {
			// Inflated with a null parent. The holder is attached as the tag before its fields are
			// filled, which works because it is the same object.
			convertView = inflater.inflate(R.layout.communitylist_item, null);
			holder = new ViewHolder();
			convertView.setTag(holder);
			holder.imageViewLeft = (ImageView)convertView.findViewById(R.id.frient_left_image);
			holder.imageViewRight = (ImageView)convertView.findViewById(R.id.frient_right_imageView);
			holder.textViewMessge = (TextView)convertView.findViewById(R.id.frient_messgeText);
			holder.textViewTime = (TextView)convertView.findViewById(R.id.frient_timeText);
			holder.textViewName = (TextView)convertView.findViewById(R.id.frient_TextName);
			holder.textViewUserName = (TextView)convertView.findViewById(R.id.frient_username);
			holder.textViewCommunityName = (TextView)convertView.findViewById(R.id.frient_commutityname);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// position must be below friendInfoList.size(), the value getCount reports.
		FriendInfo friendInfo = friendInfoList.get(position);
		holder.textViewMessge.setText(friendInfo.shareName);
		holder.textViewTime.setText(friendInfo.shareTime);		
		holder.textViewName.setText(friendInfo.userName);
		holder.textViewUserName.setText(friendInfo.userFilename);
		holder.textViewCommunityName.setText(friendInfo.strCommunityName);
		
		final View tmpView = convertView;
		String headURL = friendInfo.getHeadURL();		
		// A recycled row drops the tag of its last head image, so a load still pending for it finds
		// no view here.
		holder.imageViewLeft.setTag(null);
		// The loader gets both this local path, <userName>.jpg inside a picture cache folder for
		// Constant.USER_NAME, and the URL.
		String savePathString =  "/mnt/sdcard/99pan/" + Constant.USER_NAME + "/PictureCache";
		String image = savePathString + "/" + friendInfo.userName + ".jpg";
		// A drawable already kept on the FriendInfo wins. The loader is used only when the URL is
		// non-empty and HotFileAdapter.isInsideFolder accepts the path; any other case shows the
		// default photo.
		if (friendInfo.headImageCached != null) {
			holder.imageViewLeft.setImageDrawable(friendInfo.headImageCached);
		} else if(!headURL.equals("") && HotFileAdapter.isInsideFolder(savePathString, image)){
			holder.imageViewLeft.setTag(headURL);	//对imageView设置潜在的tag
			Drawable cacheImage = mAsyncImageLoader.loadDrawable(position, image, headURL,new AsyncImageLoader.ImageCallback() {
	                public void imageLoaded(Drawable imageDrawable, String imageUrl) {
	                    // tmpView is this row, and findViewWithTag checks the row and its
	                    // descendants. The drawable is set only if this row's left image still
	                    // carries the same URL tag.
	                    ImageView imageViewByTag = (ImageView)tmpView.findViewWithTag(imageUrl);
	                    if (imageViewByTag != null) {
	                        imageViewByTag.setImageDrawable(imageDrawable);
	                    }
	                }
	            }, context.getResources().getDrawable(R.drawable.iv_user_photo));
			// A null return shows the default photo for now. A non-null drawable is also kept on
			// the FriendInfo, so the next bind of this item takes the first branch.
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
		// Folders and names that isPictureType rejects show the type icon from getIconResourceId.
		if (!friendInfo.IsDir &&FileUtil.GetInstance().isPictureType(friendInfo.shareName)) { // 获取缩略图						
			if(FileUtil.GetInstance().mapPictureDrawble.get(friendInfo.shareName + friendInfo.fileID) != null) // 如果缩略图已经获取
			{
				LogShow.v("mapPictureDrawble","not null");
				holder.imageViewRight.setImageDrawable(FileUtil.GetInstance().mapPictureDrawble.get(friendInfo.shareName + friendInfo.fileID));
			} else {
				// The tag is myfriend + fileID + shareName, while the cache key is shareName +
				// fileID. For example, fileID 7 and a.jpg give tag "myfriend7a.jpg" and key
				// "a.jpg7". The callback rebuilds the same tag string to find the view.
				holder.imageViewRight.setTag("myfriend" + friendInfo.fileID + friendInfo.shareName);	
				FileInfo fileInfo = new FileInfo();
				fileInfo.jniPath = friendInfo.shareName + friendInfo.fileID;
				fileInfo.fileID = friendInfo.fileID;
				fileInfo.userID = friendInfo.shareUserID;
				// position travels inside the FileInfo so the callback can test it against
				// iStart..iEnd.
				fileInfo.position = position;
				Drawable cacheImage = filePictureAsyncImageLoader.loadDrawable(position, fileInfo, new MydiskIconAsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Drawable imageDrawable, FileInfo fileInfo) {
						ImageView imageViewByTag = (ImageView)tmpView.findViewWithTag("myfriend" + friendInfo.fileID + friendInfo.shareName);
	                    if (imageViewByTag != null) {
	            			Log.d("urlThread", fileInfo.jniPath + "----------成功显示 缩略图--------");
	            			FileUtil.GetInstance().mapPictureDrawble.put(fileInfo.jniPath, imageDrawable); // 把缩略图用hashmap标记
	            			// Example: after unLockImageDownload(3, 10), a thumbnail for position
	            			// 12 is stored in the map but not drawn, and the row picks it from the
	            			// map on its next bind.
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
					// An immediate result is cached under the same key the lookup above reads.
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
	  * Only swaps the list reference. Rows change once notifyDataSetChanged is called.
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
		 // One inclusive range feeds both this adapter's thumbnail check and the head loader's
		 // setLoadLimit, and both are set before unLock resumes loading.
		 this.iStart = iStart;
		 this.iEnd =  iEnd;
		 mAsyncImageLoader.setLoadLimit(iStart, iEnd);
		 mAsyncImageLoader.unLock();			
	 }	    
}
