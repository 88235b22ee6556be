/*
 * Builds one list row from the photolist_item_sample layout and lets an adapter reuse it. init()
 * inflates once, then resets the id, title, subtitle, distance text and thumbnail on every call.
 * The status note, the price label, its background and the text colours have their own setters and
 * are not reset by init. A recycled row therefore keeps them until the caller sets them again.
 * Empty status and price texts hide their views through setTextOrHide.
 */
package com.jalsaRex.Data.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

/**
 * Row of a SimplePicList: thumbnail, title with a status note, address, distance and a price
 * label.
 */
public class SimplePicListItem extends LinearLayout {
	/**
	 * The _SPECIAL pair is used after setTitleSubColor(true), and the other pair otherwise.
	 */
	private static final int COLOR_PRICE = 0xffe05a00;
	private static final int COLOR_PRICE_SPECIAL = 0xff808080;
	private static final int COLOR_TEXT = 0xff333333;
	private static final int COLOR_TEXT_SPECIAL = 0xff808080;

	/** Drawable id for the price label's background, or -1 for none. */
	public int subTitleBgRes = -1;

	private ImageView img = null;
	private TextView title = null;
	private TextView subTitle = null;
	private TextView textExtern = null;
	private TextView additionText = null;
	private TextView titlePicText = null;
	private String id = null;

	public SimplePicListItem(Context context, String id, String title, String subTitle, String text_extern, Drawable img) {
		super(context);
		init(id, title, subTitle, text_extern, img);
	}

	/**
	 * Can run more than once (recycled rows): the layout is inflated only on the first call. A
	 * null img clears the image left by an earlier row.
	 */
	public void init(String id, String title, String subTitle, String text_extern, Drawable img) {
		this.id = id;
		// title doubles as the "already inflated" flag, because it is null only before the first
		// call.
		if (this.title == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.photolist_item_sample, this, true);
			this.img = (ImageView)findViewById(R.id.img);
			this.title = (TextView)findViewById(R.id.title);
			this.subTitle = (TextView)findViewById(R.id.content);
			this.textExtern = (TextView)findViewById(R.id.text_extern);
			this.additionText = (TextView)findViewById(R.id.additionText);
			this.titlePicText = (TextView)findViewById(R.id.titlePicText);
		}
		this.title.setText(title != null ? title : "");
		this.subTitle.setText(subTitle != null ? subTitle : "");
		this.textExtern.setText(text_extern != null ? text_extern : "");
		setImg(img);
	}

	/**
	 * The status note after the title; null or empty hides it.
	 */
	public void setAdditionText(String text) {
		setTextOrHide(additionText, text);
	}

	public void setImgResource(int resId) {
		// An image set here can be replaced later by setImg, including by init's call when the row
		// is recycled.
		img.setImageResource(resId);
	}

	/**
	 * A null drawable clears the image.
	 */
	public void setImg(Drawable d) {
		img.setImageDrawable(d);
	}

	/**
	 * Loads the image from a file:// or content:// uri. A file that is missing or cannot be
	 * decoded leaves the image empty.
	 */
	public void setImg(Uri uri) {
		img.setImageDrawable(null);
		img.setImageURI(uri);
	}

	/**
	 * special greys the texts out (the row shows the placeholder preview picture).
	 */
	public void setTitleSubColor(boolean special) {
		title.setTextColor(special ? COLOR_TEXT_SPECIAL : COLOR_TEXT);
		titlePicText.setTextColor(special ? COLOR_PRICE_SPECIAL : COLOR_PRICE);
	}

	/**
	 * Shows the price label with subTitleBgRes as its background (none when -1); null or empty
	 * hides it.
	 */
	public void setTitleSubTextAndColor(String text) {
		// The background is set or cleared on every call because a recycled row may still carry
		// the previous row's background. Resource id 0 removes it.
		if (subTitleBgRes != -1)
			titlePicText.setBackgroundResource(subTitleBgRes);
		else
			titlePicText.setBackgroundResource(0);
		setTextOrHide(titlePicText, text);
	}

	/**
	 * GONE collapses the view so an empty note or price leaves no gap in the row.
	 */
	private static void setTextOrHide(TextView v, String text) {
		if (text == null || text.length() == 0) {
			v.setText("");
			v.setVisibility(View.GONE);
		} else {
			v.setText(text);
			v.setVisibility(View.VISIBLE);
		}
	}
}
