/*
 * Shows BasePicListData entries through a SimpleTextListAdapter and keeps an id-to-entry map
 * beside adapter.data, so entries can be found, replaced or removed by id or by position. Mutators
 * change both collections under the instance lock and refresh only when asked, which lets callers
 * batch several changes before one refresh. Row clicks are forwarded to the list's own listener
 * together with the row's data and view.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lib.Data.ui.BasePicListData;
import com.jalsaRex.Data.ui.SimpleTextListItem;
import com.jalsaRex.adapters.SimpleTextListAdapter;

import java.util.Collection;
import java.util.HashMap;

public class SimpleTextList extends ListView
{	
	/**
	 * get(int) and remove(int) use this map's size as the row count, so it must hold the same
	 * entries as adapter.data.
	 */
	private HashMap<String, BasePicListData>idmap = new HashMap<String, BasePicListData>();
	private SimpleTextListAdapter adapter = new SimpleTextListAdapter();
	private OnItemClickListener listener = null;
	
	public static interface OnItemClickListener
	{
		public void OnItemClicked(int index, BasePicListData data, SimpleTextListItem liv);
	}
	
	public SimpleTextList(Context context) 
	{
		super(context);
		init();
	}

	public SimpleTextList(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		init();
	}

	public SimpleTextList(Context context, AttributeSet attrs, int defStyle) 
	{
		super(context, attrs, defStyle);
		init();
	}
	
	private void init()
	{
		setAdapter(adapter);
		// Calls super because the platform setter is overridden with an empty body, which keeps
		// this internal listener from being replaced.
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() 
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int index,
					long arg3) 
			{
				if(listener != null)
				{
					BasePicListData data = adapter.data.elementAt(index);
					SimpleTextListItem item = (SimpleTextListItem)view;
					listener.OnItemClicked(index, data, item);
				}
			}
			
		});
	}
	
	@Override
	public void setOnItemClickListener(android.widget.AdapterView.OnItemClickListener listener) 
	{
	}
	
	public void setOnItemClickListener(OnItemClickListener lis)
	{
		this.listener = lis;
	}
	
	/**
	 * Upserts by id: a known id takes the old entry's row, while a new id is appended at the end.
	 * Null input is ignored and returned as is.
	 */
	public synchronized BasePicListData addItem(BasePicListData data, boolean refresh)
	{
		if(data != null)
		{
			BasePicListData oldData = idmap.get(data.id);
			if(oldData != null)
			{
				idmap.remove(oldData);
				int index = adapter.data.indexOf(oldData);
				adapter.data.remove(index);
				adapter.data.add(index, data);
				idmap.put(data.id, data);
			}
			else
			{
				idmap.put(data.id, data);
				adapter.data.add(data);
			}
			
			if(refresh)
			{
				adapter.notifyDataSetChanged();
			}
		}
		
		return data;
	}

	/**
	 * Always refreshes. If the collection holds two entries with one id, the list keeps both but
	 * the map keeps only the later one.
	 */
	public synchronized void resetList(Collection<BasePicListData>list)
	{
		adapter.data.clear();
		idmap.clear();
		for(BasePicListData _item : list)
		{
			idmap.put(_item.id, _item);
		}
		adapter.data.addAll(list);
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Removes by the argument's id, so what is removed and returned is the stored entry with that
	 * id.
	 */
	public synchronized BasePicListData remove(BasePicListData data, boolean refresh)
	{
		BasePicListData ret = null;
		if(data != null)
		{
			ret = idmap.remove(data.id);
			adapter.data.remove(ret);
			if(refresh)
			{
				adapter.notifyDataSetChanged();
			}
		}
		return ret;
	}
	
	/**
	 * A null or unmapped id returns null without a refresh.
	 */
	public synchronized BasePicListData remove(String id, boolean refresh)
	{
		BasePicListData ret = null;
		if(id != null)
		{
			ret = idmap.remove(id);
			if(ret != null)
			{
				adapter.data.remove(ret);
			
				if(refresh)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		return ret;
	}
	
	public synchronized BasePicListData remove(int index, boolean refresh)
	{
		BasePicListData ret = null;
		if(index < idmap.size())
		{
			ret = adapter.data.elementAt(index);
			if(ret != null)
			{
				idmap.remove(ret.id);
				adapter.data.remove(ret);
				if(refresh)
				{
					adapter.notifyDataSetChanged();
				}
			}
		}
		return ret;
	}
	
	public BasePicListData get(String id)
	{
		return (id == null) ? null : idmap.get(id);
	}
	
	public BasePicListData get(int index)
	{
		return (index >= idmap.size()) ? null : adapter.data.elementAt(index);
	}
	
	public synchronized void clear()
	{
		idmap.clear();
		adapter.data.clear();
		adapter.notifyDataSetChanged();
		// Requests garbage collection once both collections are emptied.
		System.gc();
	}
	
	public void refresh()
	{
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void finalize()  
	{
		// Empties the list before the superclass finalizer runs; a Throwable from that finalizer
		// is only printed.
		clear();
	    try 
	    {
			super.finalize();
		} 
	    catch (Throwable e) 
		{
			e.printStackTrace();
		}
	}
}
