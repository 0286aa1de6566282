/*
 * Feeds a gallery of ShareFriendInfo items, each drawn as its shareImageName with the icon from
 * getIconResourceId. Views are recycled through a private ViewHolder kept as the view tag.
 */
package com.melvilor.disk99.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.ShareFriendInfo;

import java.util.List;

public class ShareBitmapAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<ShareFriendInfo> shareList;
	
	public ShareBitmapAdapter(Context context,List<ShareFriendInfo> shareInfoList){
		this.inflater = LayoutInflater.from(context);
		this.shareList = shareInfoList;
	}
	
	@Override
	public int getCount() {
		return shareList.size();
	}

	@Override
	public Object getItem(int position) {
		return shareList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gallery_share_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView)convertView.findViewById(R.id.iv_share_image);
			holder.textView = (TextView)convertView.findViewById(R.id.tv_share_image_name);
			// Set once at inflation; recycled views keep FIT_XY, so icons stretch to the view
			// bounds.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		// A position at or past the list's end keeps whatever the recycled view last showed
		// instead of throwing.
		if (shareList.size() > position) {
			ShareFriendInfo shareFriendInfo = shareList.get(position);
			holder.textView.setText(shareFriendInfo.shareImageName);
			holder.imageView.setImageResource(shareFriendInfo.getIconResourceId());
		}
		return convertView;
	}
	
	 /**
	  * Only replaces the list reference; the gallery redraws on notifyDataSetChanged.
	  */
	 public void setfriedInfoList(List<ShareFriendInfo> shareInfoList) {  
		shareList = shareInfoList;
	 }	 
	 
	 private class ViewHolder {
	        ImageView imageView;
	        TextView textView;
	 }
}
