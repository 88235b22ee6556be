/*
 * Row model for picture lists. The fields are public and filled by the list code; the constructor
 * sets only id, the texts, and pic when a drawable is given.
 */
package com.lib.Data.ui;

import android.graphics.drawable.BitmapDrawable;

import java.io.Serializable;
import java.lang.ref.SoftReference;

/**
 * One row of a picture list: an id, two texts and a thumbnail. The thumbnail is either held in pic
 * or loaded from imageFilePath by PicListImageLoader, which also stores the path of the thumbnail
 * file it wrote in zoomedFilePath.
 * <p>
 * Serializable so that lists of rows can go into saved instance state. The bitmap is transient:
 * after a restore pic is null and the image comes from the file paths again.
 */
public class BasePicListData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String id = null;
	public String title = null;
	public String subTitle = null;
	public String imageFilePath = null;
	public String zoomedFilePath = null;
	public boolean useImageFile = false;
	/**
	 * The bitmap is held through a SoftReference, so it may be reclaimed under memory pressure,
	 * and get() can return null even while pic is set.
	 */
	public transient SoftReference<BitmapDrawable> pic = null;

	public BasePicListData(String id, String title, String subTitle, BitmapDrawable pic)
	{
		this.id = id;
		this.title = title;
		this.subTitle = subTitle;
		if (pic != null)
		{
			this.pic = new SoftReference<BitmapDrawable>(pic);
		}
	}
}
