package com.melvilor.disk99.util;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AutoCompleteTextView;

import com.melvilor.disk99.R;

public class MyAutoTextview extends AutoCompleteTextView{
	private View submitView;
	private String tag="tag";
	public MyAutoTextview(Context context, AttributeSet attrs) {
		super(context,attrs);
	}
	/**
	 * Until this is called, enoughToFilter changes no view.
	 */
	public void init(View submitView){
		this.submitView=submitView;
	}
	
	@Override  
	public boolean enoughToFilter() {
		// The view is enabled only when the trimmed text has more than 12 characters, as the
		// screen's own text listener has it. The framework calls this on text changes.
		int length = getText().toString().trim().length();
		if(submitView != null){
			if (length > 12){
				submitView.setEnabled(true);
				submitView.setBackgroundResource(R.drawable.kuan_button_normal);
			}else{
				Log.e(tag, "submitView.setEnabled(false);");
				submitView.setEnabled(false);  
				submitView.setBackgroundColor(Color.GRAY);
			}
		}
		return super.enoughToFilter();
	}
}
