/*
 * Shows each entry of the public data vector as a SimpleTextListItem with its id, title and
 * subtitle, ignoring the picture. Callers fill data directly and then have to call
 * notifyDataSetChanged, because the adapter does not watch the vector.
 */
package com.jalsaRex.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lib.Data.ui.BasePicListData;
import com.jalsaRex.Data.ui.SimpleTextListItem;

import java.util.Vector;

/**
 * Text-only rows (title and subtitle) of the public data vector. getItem and getItemId both return
 * the position itself.
 */
public class SimpleTextListAdapter extends BaseAdapter {
	public Vector<BasePicListData> data = new Vector<BasePicListData>();

	@Override
	public int getCount() {
		return data.size();
	}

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
		// elementAt throws past the end, so data must not shrink while the list still shows the
		// old count.
		BasePicListData d = data.elementAt(position);
		SimpleTextListItem item = null;
		if(convertView != null)
		{
			// A recycled view is always a SimpleTextListItem and is reinitialised in place.
			item = (SimpleTextListItem)convertView;
			item.init(d.id, d.title, d.subTitle);
		}
		else
		{
			item = new SimpleTextListItem(parent.getContext(), d.id, d.title, d.subTitle);
		}
		return item;
	}
}
