/*
 * Adds to BasePicListData two button drawables and two visibility flags matching
 * ComplexPicListItem's button setters. Only the flags are serialized, so after a restore both
 * drawables are null until they are set again.
 */
package com.jalsaRex.Data.ui;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lib.Data.ui.BasePicListData;

/**
 * One row of the "waiting to send" lists: a community (name, "N张", a picture file as thumbnail)
 * or a single picture (name, file size). Button 1 sends, button 2 cancels.
 * <p>
 * The button drawables are transient, so the owner sets them again after a restore.
 */
public class ComplexPicListData extends BasePicListData {
	private static final long serialVersionUID = 1L;

	public transient Drawable imgBtn1 = null;
	public transient Drawable imgBtn2 = null;
	public boolean showBtn1 = false;
	public boolean showBtn2 = false;

	public ComplexPicListData(String id, String title, String subTitle, BitmapDrawable pic) {
		super(id, title, subTitle, pic);
	}
}
