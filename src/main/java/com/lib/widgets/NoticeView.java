/*
 * Shows a notice made of a progress bar and a text, both inflated from a layout into this
 * RelativeLayout. showProgress switches between two looks. With the bar shown, the background the
 * view was created with is restored and the text is white. With it hidden, the background is
 * removed and the text takes the color last given to setTextColor. show only toggles between
 * VISIBLE and GONE.
 */
package com.lib.widgets;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lib.Data.ResourceId;

public class NoticeView extends RelativeLayout {
	private ProgressBar progress=null;
	private TextView text=null;
	private int textColor=0xffb2b2b2;
	private Drawable background=null;
	public NoticeView(Context context) {
		super(context);
		init(context);
	}
	
	public NoticeView(Context context,AttributeSet attrs)
	{
		super(context,attrs);
		init(context);
	}
	public NoticeView(Context context, AttributeSet attrs,int defStyle) 
	{
		super(context, attrs,defStyle);
		init(context);
	}
	
	private void init(Context context){
		LayoutInflater lif=(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ResourceId ids=new ResourceId();
		ids.setContext(context);
		lif.inflate(ids.getId("R.layout.notice_layout"), this,true);
		progress=(ProgressBar) findViewById(ids.getId("R.id.notice_progress"));
		text=(TextView) findViewById(ids.getId("R.id.notice_text"));
		text.setText("");
		// Captured once after inflation, so that showProgress(false) can drop the background and
		// showProgress(true) can put the same drawable back.
		background=getBackground();
	}
	
	public void setTextColor(int color){
		textColor=color;
		if(progress.getVisibility()==View.GONE){
			text.setTextColor(color);
		}else{
			text.setTextColor(0xffffffff);
		}
	}
	
	public void setText(String text){
		this.text.setText(text);
	}
	
	public void showProgress(boolean show){
		if(show){
			progress.setVisibility(View.VISIBLE);
			this.setBackgroundDrawable(background);
			text.setTextColor(0xffffffff);
		}else{
			text.setTextColor(textColor);
			this.setBackgroundDrawable(null);
			progress.setVisibility(View.GONE);
		}
	}
	
	public void show(boolean show)
	{
		if(show){
			this.setVisibility(View.VISIBLE);
		}else{
			this.setVisibility(View.GONE);
		}
	}
	
}
