/*
 * A list row view that shows a title and a content text and carries an id string that is never
 * displayed. All three constructors go through init. The getters read the text back from the views
 * rather than from stored strings.
 */
package com.jalsaRex.Data.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

public class SimpleTextListItem extends LinearLayout{
	
	private TextView title = null;
	private TextView text = null;
	private String id = null;
	
	public SimpleTextListItem(Context context) {
		super(context);
		init(null, null, null);
	}

	public SimpleTextListItem(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(null, null, null);
	}
	
	public SimpleTextListItem(Context context, String id, String title, String text)
	{
		super(context);
		init(id, title, text);
	}
	
	/**
	 * The layout is inflated only on the first call, while title is still null, so a second init
	 * on a reused row updates the texts without adding another copy of the layout. A null title or
	 * text clears that view.
	 */
	public void init(String id, String title, String text){
		this.id = id;
		if (this.title == null)
		{
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.simpletextlist_item, this, true);
			this.title = (TextView)findViewById(R.id.title);
			this.text = (TextView)findViewById(R.id.content);
		}
		
		if (text != null)
		{
			this.text.setText(text);
		}else{
			this.text.setText("");
		}
		
		if (title != null)
			this.title.setText(title);
		else
			this.title.setText("");
	}
	
	public String getItemId(){
		return id;
	}
	
	public String getTitle(){
		return title != null ? title.getText().toString() : "";
	}
	
	/**
	 * Unlike init, a null argument leaves the current title unchanged instead of clearing it.
	 */
	public void setTitle(String text){
		if (text != null)
			title.setText(text);
	}
	
	public String getContent(){
		return text != null ? text.getText().toString() : "";
	}
	
	/**
	 * A null argument leaves the current content unchanged.
	 */
	public void setContentText(String text){
		if (text != null)
			this.text.setText(text);
	}

}
