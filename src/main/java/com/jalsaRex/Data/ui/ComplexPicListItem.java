/*
 * Builds one list row from the photolist_item_complex layout and lets an adapter reuse it. init()
 * inflates the layout and wires the views once, then on every call resets the id, the texts and
 * the thumbnail. Clicks on the two buttons go to the listener given at construction, together with
 * the button's index. The button area, each button's visibility and each button's background are
 * set by separate calls, so a recycled row keeps the previous row's settings until the caller
 * changes them.
 */
package com.jalsaRex.Data.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

/**
 * Row of a ComplexPicList: thumbnail, title, subtitle and an area with two buttons (0 = btn1,
 * send; 1 = btn2, cancel). The buttons never take focus, so a click on the rest of the row still
 * reaches the ListView.
 */
public class ComplexPicListItem extends LinearLayout {

	public interface OnBtnClickedListener {
		/**
		 * @param idx 0 for the first button (send), 1 for the second (cancel)
		 */
		public void onBtnClicked(int idx, ComplexPicListItem item, Button btn);
	}

	private ImageView img = null;
	private TextView title = null;
	private TextView subTitle = null;
	private View btnLayout = null;
	/**
	 * Index 0 is btn1 and index 1 is btn2. defaultBtnImgs and btnImgs use the same indices.
	 */
	private Button[] btns = null;
	/** The buttons' backgrounds from the layout, shown when no image is given. */
	private Drawable[] defaultBtnImgs = null;
	/** The drawables last passed to setButtonImage, to skip setting the same one again. */
	private Drawable[] btnImgs = null;
	private String id = null;
	private OnBtnClickedListener listener = null;

	public ComplexPicListItem(Context context, String id, String title, String subTitle, Drawable img,
			OnBtnClickedListener l) {
		super(context);
		listener = l;
		init(id, title, subTitle, img);
	}

	/**
	 * Can run more than once (recycled rows): the layout is inflated only on the first call. A
	 * null img clears the image left by an earlier row.
	 */
	public void init(String id, String title, String subTitle, Drawable img) {
		this.id = id;
		// title doubles as the "already inflated" flag, because it is null only before the first
		// call.
		if (this.title == null) {
			LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.photolist_item_complex, this, true);
			setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
			this.img = (ImageView)findViewById(R.id.img);
			this.title = (TextView)findViewById(R.id.title);
			this.subTitle = (TextView)findViewById(R.id.content);
			btnLayout = findViewById(R.id.btnLayout);
			btns = new Button[] { (Button)findViewById(R.id.btn1), (Button)findViewById(R.id.btn2) };
			defaultBtnImgs = new Drawable[btns.length];
			btnImgs = new Drawable[btns.length];
			for (int i = 0; i < btns.length; i++) {
				// A final copy of i fixes which index each button's handler reports.
				final int idx = i;
				// This is read before any setButtonImage call, so it is the background from the
				// layout.
				defaultBtnImgs[i] = btns[i].getBackground();
				btns[i].setFocusable(false);
				btns[i].setFocusableInTouchMode(false);
				btns[i].setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listener field is read at click time, so the handler calls whatever
						// listener is set when the click happens.
						if (listener != null)
							listener.onBtnClicked(idx, ComplexPicListItem.this, (Button)v);
					}
				});
			}
		}
		this.title.setText(title != null ? title : "");
		this.subTitle.setText(subTitle != null ? subTitle : "");
		setImg(img);
	}

	public void showButtonArea(boolean show) {
		btnLayout.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * @param idx 0 = btn1, 1 = btn2; other values are ignored
	 */
	public void showButton(int idx, boolean show) {
		if (idx >= 0 && idx < btns.length)
			btns[idx].setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/**
	 * A null drawable puts back the button's image from the layout. The button gets its own copy
	 * of d, since callers hand the same drawable to many rows.
	 */
	@SuppressWarnings("deprecation")
	public void setButtonImage(int idx, Drawable d) {
		// Example: passing the same drawable twice does nothing the second time, while null always
		// restores the default even when it is already shown.
		if (idx < 0 || idx >= btns.length || (d == btnImgs[idx] && d != null))
			return;
		btnImgs[idx] = d;
		Drawable bg = defaultBtnImgs[idx];
		if (d != null)
			bg = d.getConstantState() != null ? d.getConstantState().newDrawable(getResources()) : d;
		btns[idx].setBackgroundDrawable(bg);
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
		// Clearing first makes setImageURI reload even when the uri is the one already shown,
		// which ImageView would otherwise skip.
		img.setImageDrawable(null);
		img.setImageURI(uri);
	}

	public String getItemId() {
		return id;
	}

	public String getTitle() {
		// Returns the text currently shown, which init sets to empty for a null title.
		return title != null ? title.getText().toString() : "";
	}
}
