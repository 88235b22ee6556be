/*
 * Adds to BasePicListData the distance, status note, price text, price background and placeholder
 * flag that match SimplePicListItem's setters. The constructor sets only text_extern, and the rest
 * are assigned afterwards. None of the fields is transient.
 */
package com.jalsaRex.Data.ui;

import android.graphics.drawable.BitmapDrawable;

import com.lib.Data.ui.BasePicListData;

/**
 * One community row of a SimplePicList: name, address, distance, price and a status note.
 */
public class SimplePicListData extends BasePicListData {
	private static final long serialVersionUID = 1L;

	/** Distance text, e.g. "850M ". */
	public String text_extern = null;
	/** Status note after the title, e.g. "[待审核]". */
	public String additionText = null;
	/** Price text, e.g. "￥12.5". */
	public String subTitleText = null;
	/** Drawable id for the price background, or -1 for none. */
	public int subTitleBgRes = -1;
	/** Shows the special preview picture instead of the row's own image. */
	public boolean bUseSpecialPic = false;

	public SimplePicListData(String id, String title, String subTitle, String text_extern, BitmapDrawable pic) {
		super(id, title, subTitle, pic);
		this.text_extern = text_extern;
	}
}
