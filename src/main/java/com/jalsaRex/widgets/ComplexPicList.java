/*
 * A list view of picture items that keeps each record in two places: the adapter's Vector, which
 * sets display order, and idmap, which finds a record by its id. Add, remove, reset and clear all
 * update both and tell the image loader to start or stop fetching pictures for the records
 * involved, scaled to 130 by 90. Row taps and per-row button taps from the adapter are passed to
 * this class's own OnItemClickListener along with the row index. When the list is empty and a
 * background text is set, draw paints only the background and that text, rotated about the centre.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.lib.Data.ui.BasePicListData;
import com.lib.toolkit.Graphics.GraphicsToolkit;
import com.lib.toolkit.Graphics.PicListImageLoader;
import com.jalsaRex.Data.ui.ComplexPicListData;
import com.jalsaRex.Data.ui.ComplexPicListItem;
import com.jalsaRex.adapters.ComplexPicListAdapter;

import java.util.Collection;
import java.util.HashMap;
import java.util.Vector;

public class ComplexPicList extends ListView {
	private String bgText = "";
	private int rotate = 0;
	private ComplexPicListItem.OnBtnClickedListener buttonClickedListener = null;
	/**
	 * Maps id to record and is kept in step with adapter.data. The index-based get and remove use
	 * its size as the list length.
	 */
	private HashMap<String, ComplexPicListData> idmap = new HashMap<String, ComplexPicListData>();
	private ComplexPicListAdapter adapter = new ComplexPicListAdapter();
	private ComplexPicList.OnItemClickListener listener = null;
	private PicListImageLoader picLoader = null;
	
	public ComplexPicList(Context context) {
		super(context);
		init();
	}

	public ComplexPicList(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ComplexPicList(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		this.setFocusable(false);
		this.setFocusableInTouchMode(false);
		setClickable(false);
		picLoader = new PicListImageLoader(adapter, getContext());
		picLoader.setScaleSize(130, 90);
		buttonClickedListener = new ComplexPicListItem.OnBtnClickedListener() {
			@Override
			public void onBtnClicked(int btnIndex, ComplexPicListItem item,
					Button ButtonClicked) {
				if (ComplexPicList.this.listener != null) {
					// The button callback only receives the row view, so the index is recovered by
					// looking up the record for the row's item id and finding it in adapter.data.
					listener.onBtnClicked(adapter.data.indexOf(get(item.getItemId())), btnIndex, item, ButtonClicked);
				}
			}
	    };
	    
	    setFocusable(false);
	    // add listeners
	    adapter.setOnButtonClickedListener(buttonClickedListener);
	    setAdapter(adapter);
	    // use the superclass's  so we don't have to define our own, but override the setter so that external ones cannot be set
	    super.setOnItemClickListener(
	    		new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (listener != null) {
							ComplexPicListData item = adapter.data.elementAt(position);
							ComplexPicListItem v = (ComplexPicListItem) view;
							listener.OnItemClicked(position, item, v);
						}
					}
		    	});
	}
	
	/**
	 * 替换全部数据
	 * @param idmap
	 * @param data
	 */
	public void repleaseData( HashMap<String, ComplexPicListData> idmap, Vector<ComplexPicListData> data) {
		// Adopts the caller's map and Vector themselves, so both must hold the same records.
		// Unlike resetList and addItem, no image loads are requested here.
		this.idmap = idmap;
		adapter.data = data;
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * 获取所有数据
	 * @param idmap
	 * @param data
	 */
	public void getAllData(HashMap<String, ComplexPicListData> idmap, Vector<ComplexPicListData> data) {
		// Copies into containers the caller supplies; passing null for either one skips it.
		if (idmap != null)
		    idmap.putAll(this.idmap);
		if (data != null)
			data.addAll(adapter.data);
	}
	
	@Override
	public void setOnItemClickListener(
			android.widget.AdapterView.OnItemClickListener listener) {
	}
	
	public void setOnItemClickListener(ComplexPicList.OnItemClickListener listener) {
		this.listener  = listener;
	}

	public synchronized ComplexPicListData addItem(ComplexPicListData data, boolean isRefresh) {
		if (data != null) {
			// A record whose id is already present replaces the old one at the same position,
			// which keeps display order; a new id goes to the end. An image load is requested in
			// both cases. Passing isRefresh false lets callers batch several adds and notify once.
			ComplexPicListData olddata = idmap.get(data.id);
			if (olddata != null) {
				idmap.remove(olddata);
				int index = adapter.data.indexOf(olddata);
				adapter.data.remove(index);
				adapter.data.add(index, data);
				idmap.put(data.id, data);
			} else {
				idmap.put(data.id, data);
				adapter.data.add(data);
			}
			picLoader.loadImage(data);
					
			
			if (isRefresh)
			    adapter.notifyDataSetChanged();
		}
		return data;
	}
	
	/**
	 * Stops all pending loads first so work for the old records ends, then rebuilds both
	 * containers and requests every new image in one batch. data must not be null. With duplicate
	 * ids the map keeps the last record while adapter.data keeps all of them, so their sizes
	 * differ.
	 */
	public synchronized void resetList(Collection<ComplexPicListData> data) {
		
			picLoader.stopAll();
		
		adapter.data.clear();
		idmap.clear();
		Vector<BasePicListData> imgLoadList = new Vector<BasePicListData>();
		for (ComplexPicListData item : data) {
			idmap.put(item.id, item);
			//图片加载信息
			imgLoadList.add(item);
		}
		adapter.data.addAll(data);
		adapter.notifyDataSetChanged();
		
		
		picLoader.LoadImages(imgLoadList);
	}
	
	/**
	 * 删除指定的PicListItem信息
	 * @param item
	 */
	public synchronized ComplexPicListData remove(ComplexPicListData item, boolean isRefresh) {
		// Looks the record up by item's id, not by identity, and returns the stored record, or
		// null if that id is absent.
		ComplexPicListData olddata = null;
		if (item != null ) {
			picLoader.stopLoadImage(item.id);
			olddata = idmap.remove(item.id);
			adapter.data.remove(olddata);
			if (isRefresh)
				adapter.notifyDataSetChanged();
		}
		return olddata ;
	}
	
	/**
	 * 删除指定的PicListItem信息
	 * @param id 需要被删除的item id
	 */
	public synchronized ComplexPicListData remove(String id, boolean isRefresh) {
		
		ComplexPicListData olddata = null;
		if (id != null ) {
			// The image load is stopped even when the id is not in the list; a null id returns
			// null.
			picLoader.stopLoadImage(id);
			olddata = idmap.remove(id);
			if (olddata != null) {
				adapter.data.remove(olddata);
				if (isRefresh)
				    adapter.notifyDataSetChanged();
			}
		}
		
		return olddata ;
	}
	
	/**
	 *  删除指定的PicListItem信息
	 * @param index 需要被删除的item在列表中的索引
	 */
	public synchronized ComplexPicListData remove(int index, boolean isRefresh) {
		ComplexPicListData olddata = null;
		// An index at or past the map's size returns null instead of throwing; for example, with 3
		// records remove(3, ...) returns null.
		if (index < idmap.size()) {
			olddata = adapter.data.elementAt(index);
			if (olddata != null) {
				picLoader.stopLoadImage(olddata.id);
				idmap.remove(olddata.id);
				adapter.data.remove(olddata);
				if (isRefresh)
				   adapter.notifyDataSetChanged();	
			}
		}
		
		return olddata ;
	}
	
	/**
	 * 根据ID获取图片信息
	 * @param id
	 * @return
	 */
	public ComplexPicListData get(String id) {
		return id == null ? null : idmap.get(id);
	}
	
	public void setBackgroundText(String text) {
		bgText = text;
		postInvalidate();
	}
	
	public void setRotate(int degress) {
		rotate = degress;
	}
	
	/**
	 * 根据索引获取图片信息
	 * @param index
	 * @return
	 */
	public ComplexPicListData get(int index) {
		// Uses the same bound as remove(int): with 3 records, get(3) returns null.
		return index >= idmap.size() ? null : adapter.data.elementAt(index);
	}
	
	public synchronized void clear() {
		picLoader.stopAll();
		
		idmap.clear();
		adapter.data.clear();
		adapter.notifyDataSetChanged();	
		System.gc();
	}
	
	public void refresh() {
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void finalize() {
		// Stops the loader and empties both containers when the view is collected.
		clear();
		try {
			super.finalize();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void draw(Canvas canvas) {
		// Normal drawing is used whenever there is no background text or the adapter has rows;
		// only an empty list with text takes the custom path.
		if(bgText == null || bgText.length() == 0 || adapter.getCount() != 0)
			super.draw(canvas);
		else {
			int width = getWidth();
			int height = getHeight();
			Drawable drawable = getBackground();
			// 画背景
			if (drawable != null)
				drawable.draw(canvas);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// ARGB colour with alpha 0x55, a faint see-through grey.
			paint.setColor(0x55474747);
			paint.setTextSize(GraphicsToolkit.getFontSizeSp(32));
			paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			// 空列表时居中绘制背景文字
			canvas.rotate(rotate, width >> 1, height >> 1);
			GraphicsToolkit.DrawTextMultyLine(bgText, canvas, paint, new Rect(0, 0, width, height), true, true);
	    }  
	}
	
	public static interface OnItemClickListener {
		public void OnItemClicked(int index, ComplexPicListData item, ComplexPicListItem picListItem);
		public void onBtnClicked(int index, int btnIndex,ComplexPicListItem item, Button ButtonClicked);
	}
}
