/*
 * Lists local files and folders for upload with a checkbox per file and tracks which files are
 * selected. Two structures are kept in step: map holds a checked flag for every non-directory
 * position, and _state lists the checked positions that getCheckItemIds returns. Select-all,
 * invert and cancel act only in multi-select mode. Leaving that mode clears every flag, and
 * setFileList rebuilds the state for a new list. getView draws each box from map and shows a
 * media-store thumbnail for images.
 */
package com.melvilor.disk99.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.melvilor.disk99.R;
import com.melvilor.disk99.entity.UpLoadFileInfo;
import com.melvilor.disk99.util.FileUtil;
import com.melvilor.disk99.util.LogShow;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UploadFileAdapter extends BaseAdapter{
	
	private class UpLoadViewHolder
	{
		CheckBox checkbox;
		TextView name;
		TextView time;
		TextView size;
		ImageView icon;
	}
	
	/**
	 * Keys are list positions; folders get no entry.
	 */
	private Map<Integer, Boolean> map;   //记录文件选则状态
    private LayoutInflater _inflater;
    private List<UpLoadFileInfo> _files;
    /**
     * Checked positions in the order they were added; each appears at most once.
     */
    private List<Integer> _state;
    private boolean _isMutilsel = true;
    /**
     * Count of non-folder entries, compared with _state.size() by SetAllSel.
     */
    private int _FileCount = 0;
    private Context _context;
    FileUtil fileUtil = FileUtil.GetInstance();
    
	public UploadFileAdapter(Context context, List<UpLoadFileInfo> files)
    {
        _files = files;  
        _context = context;
        map = new HashMap<Integer, Boolean>(); 
        _inflater = LayoutInflater.from(context);    
        // Only files get a map entry, all starting unchecked.
        for(int i = 0; i < files.size(); i++)
        {
        	if( !_files.get(i).IsDirectory)
        	{
        		_FileCount++;
        		map.put(i, false);  
        	}           
        }        
        _state = new ArrayList<Integer>();
    }
	@Override
	public int getCount() {
		return _files.size();
	}

	@Override
	public Object getItem(int position) {
		return _files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * isChecked is ignored: the stored flag is toggled. position must be a file row, since only
	 * those have map entries. If the flag is now on, the position is re-added at the end of
	 * _state.
	 */
	public void  setCheckItem(int position, Boolean isChecked)
	{
		map.put(position, !map.get(position));  	// 在列表中设置用户选则或不选	 	
		// The Integer cast calls remove(Object), which removes the value; remove(int) would treat
		// it as an index. Example: _state [5, 2] and position 2 give [5].
		if( _state.contains(position) ) 		// 在记录中，移出该记录index, 记录存的列表中是用户选则的index
			_state.remove((Integer)position);
	    
	    if( map.get(position))						//用户选则，把index记录存到列表中
	    	_state.add(position); 
	}
	
	/**
	 * Checked positions widened to long in _state order; checking 4 then 1 gives {4, 1}.
	 */
	public long[] getCheckItemIds()
	{
		int count = _state.size(); 
		long [] ids= new long[ _state.size() ];
		for (int i = 0; i <count; i++) 
		{
			ids[i] = _state.get(i).intValue();
		}
		return ids;
	}
	
	/**
	 * Turning multi-select on keeps the current flags; only turning it off resets them.
	 */
	public void SetMutilSel(boolean bMutilSel)
	{
		_isMutilsel = bMutilSel;
		if(!_isMutilsel )
		{
			_state.clear();  // 若不是多选模式，清空状态记录，并把全部的列表记录状态改为不选状态
			for (Integer i : map.keySet())
			{
				map.put(i, false); 
			}			
		}
	}

	public void SetAllSel()
	{
		if(_isMutilsel)
		{
			// When every file is already checked, the call inverts, which unchecks all: 3 files
			// with 3 checked end with none. Otherwise all files are checked and _state is rebuilt
			// in position order.
			if (_state.size() == _FileCount)
				SetAntiSel();
			else
			{
				_state.clear();
			
				for (int i = 0; i < _files.size(); i++)
				{
					if( !_files.get(i).IsDirectory)
					{
						map.put(i, true);
						_state.add(i);
					}
				}
			}
		}	
	}
	/**
	 * Flips every file's flag and rebuilds _state in ascending order. Example: files 0..2 with
	 * only 1 checked end as [0, 2].
	 */
	public void SetAntiSel()
	{
		if(_isMutilsel)
		{
			_state.clear();
			for (int i = 0; i < _files.size(); i++)
			{
				if( !_files.get(i).IsDirectory)
				{
					map.put(i, ! map.get(i));
					if(map.get(i))
						_state.add(i);	
				}
			}
		}		
	}
	
	/**
	 * Unchecks every file. Like the other bulk calls, it does nothing outside multi-select mode.
	 */
	public void CancelSel()
	{
		if(_isMutilsel)
		{
			_state.clear();
			for (int i = 0; i < _files.size(); i++)
			{
				if( !_files.get(i).IsDirectory)
				{
					map.put(i,false);				
				}
			}

		}		
	}
	
	public boolean GetMutilSel()
	{
		return _isMutilsel;
	}
    
	public void setFileList(List<UpLoadFileInfo> files)
	{			
		// Old positions mean nothing for the new list, so all flags, the checked list and the file
		// count are reset.
		_files = files;
		//清空记录之前的选则状态记录
		map.clear();
		_state.clear();
		_FileCount = 0;
		
		//重新加载状态记录
        for(int i = 0; i < files.size(); i++)
        {
        	if( !_files.get(i).IsDirectory)
        	{
        		_FileCount++;
        		map.put(i, false);  
        	}           
        }	
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		UpLoadViewHolder holder;
		if (convertView == null) {
			convertView = _inflater.inflate( R.layout.upload_file_item, null);
			holder = new UpLoadViewHolder();
			holder.checkbox = (CheckBox) convertView.findViewById( R.id.cb_multi_select );
			holder.name = (TextView) convertView.findViewById( R.id.tv_file_name );
			holder.size = (TextView) convertView.findViewById( R.id.tv_file_size );
			holder.time = (TextView) convertView.findViewById( R.id.tv_file_time );
			holder.icon = (ImageView) convertView.findViewById( R.id.iv_file_icon );
			convertView.setTag(holder);
		} 
		else
		{
			holder = (UpLoadViewHolder) convertView.getTag();
		}
		
		LogShow.v("postion", "postion == "+position);
        UpLoadFileInfo f = _files.get(position); 
        // Folders and single-select rows get an INVISIBLE box rather than GONE, so the row layout
        // keeps its space.
        if (_isMutilsel && ! f.IsDirectory )
        {
            holder.checkbox.setVisibility( View.VISIBLE );        
            // A recycled box still holds the previous row's state, so it is set from map on every
            // bind.
            holder.checkbox.setChecked( map.get(position));           
        }
        else        
        	holder.checkbox.setVisibility( View.INVISIBLE );         
        
        holder.name.setText(f.Name);        
        holder.size.setText( fileUtil.formetFileSize( f.Size ) );
        holder.time.setText(f.Time);
        
        
        if( f.IsDirectory )
        {
        	holder.size.setVisibility(View.INVISIBLE);
        	holder.time.setVisibility(View.INVISIBLE);
        	// Folders hide size and time, so the name gets 10 pixels of top padding instead of 5.
        	holder.name.setPadding(0, 10, 0, 0);
        }
        else
        {
        	holder.size.setVisibility(View.VISIBLE);
        	holder.time.setVisibility(View.VISIBLE);
        	holder.name.setPadding(0, 5, 0, 0);
        }       
        
        // A no-op listener, so ticking the box alters neither map nor _state. Selection changes
        // come only through setCheckItem and the bulk methods.
        holder.checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			}
		});     
        
        // For images, the media store is asked for the file's _id by its path to fetch a micro
        // thumbnail; a picture it has not indexed keeps the type icon.
        Cursor cursor = null;
        // Only names whose getMIMEType is exactly "image" are queried, matching the _data column
        // against f.strPath.
        if( fileUtil.getMIMEType( new File( f.Name ) ).compareTo("image") == 0  )
        {
        	
        	final String[] columns = { "_id", "_data" };
    		cursor = _context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,  columns, "_data=?", new String[] { f.strPath },null);      		
        }
        if( cursor != null && cursor.moveToFirst() )
        {
    		int idColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);  
    		int image_id = cursor.getInt(idColumn);  
    		// MICRO_KIND asks for the smallest thumbnail, and the query and fetch run on each bind
    		// on the calling thread.
    		Bitmap bm = MediaStore.Images.Thumbnails.getThumbnail(_context.getContentResolver(), image_id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
    		holder.icon.setImageBitmap(bm);
        }
        else 
        	holder.icon.setImageResource(f.getIconResourceId());
        // Closed on both paths once the id has been read.
        if( cursor != null )
        	cursor.close();
        return convertView;
	}
}
