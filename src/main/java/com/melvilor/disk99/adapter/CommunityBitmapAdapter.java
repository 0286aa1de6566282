/*
 * Shows each CommunityInfo as a row with its file name and an icon picked by the entry's resource
 * id, reusing rows through a ViewHolder kept in the view's tag; setfriedInfoList only swaps the
 * list reference.
 */
package com.melvilor.disk99.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.activity.CyclesInfomationActivity;
import com.melvilor.disk99.entity.CommunityInfo;

import java.util.List;

public class CommunityBitmapAdapter extends BaseAdapter
{

	private LayoutInflater inflater;

	// 分享列表
	private List<CommunityInfo> shareList;

	/**
	 * The activity is used only as the Context for the inflater.
	 */
	public CommunityBitmapAdapter(CyclesInfomationActivity context,
			List<CommunityInfo> shareInfoList)
	{
		inflater = LayoutInflater.from(context);
		shareList = shareInfoList;
	}

	@Override
	public int getCount()
	{
		return shareList.size();
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.gallery_share_item, null);
			holder = new ViewHolder();

			holder.imageView = (ImageView) convertView
					.findViewById(R.id.iv_share_image);

			holder.textView = (TextView) convertView
					.findViewById(R.id.tv_share_image_name);
			// Set once at inflation; recycled rows keep FIT_XY.
			holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list leaves the recycled row's old text and icon in
		// place.
		if(shareList.size() > position)
		{
			CommunityInfo communityInfo = shareList.get(position);
			
			holder.textView.setText(communityInfo.fileName);
			holder.imageView.setImageResource(communityInfo.getIconResourceId());
		}
		
		return convertView;
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the entry itself, unlike getItemId, which returns the position.
		return shareList.get(position);
	}

	public void setfriedInfoList(List<CommunityInfo> shareInfoList)
	{
		shareList = shareInfoList;
	}

	private class ViewHolder
	{

		ImageView imageView;

		TextView textView;
	}
}
