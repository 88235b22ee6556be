/*
 * Wraps a frameless dialog, built from the notice_dialog layout, that holds a title, message text
 * and two buttons. Button clicks and the back key are reported to one OnButtonClickListener, which
 * is read at event time, so it can be set after construction. The detail button's visibility comes
 * from hasUrl at construction and can be changed later by setTextBtnText. show, hide and cancel
 * act on the dialog until destroy drops it.
 */
package com.jalsaRex.widgets;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

public class NotificationWidget {
	
	private Dialog dlg = null;
	private TextView title = null;
	private EditText text = null;
	private Button btnDetail = null;
	private Button btnKnown = null;
	private OnButtonClickListener listener = null;

	public NotificationWidget(Context context, String title, String text, boolean hasUrl) {
		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout v = (LinearLayout) vi.inflate(R.layout.notice_dialog, null, false);
		this.title = (TextView) v.findViewById(R.id.title);
		this.text = (EditText) v.findViewById(R.id.text1);
		this.btnDetail = (Button) v.findViewById(R.id.btn_detail);
		this.btnKnown = (Button) v.findViewById(R.id.btn_known);
		btnDetail.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					return;
				// Both buttons share this dispatch on the clicked view's id. Ids other than the
				// two buttons are ignored.
				switch (v.getId()) {
				default:
					break;
				case R.id.btn_known:
					listener.onKnownClicked();
					break;
				case R.id.btn_detail:
					listener.onViewDetailClicked();
					break;
				}
			}
		});
		
		btnKnown.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener == null)
					return;
				switch (v.getId()) {
				default:
					break;
				case R.id.btn_known:
					listener.onKnownClicked();
					break;
				case R.id.btn_detail:
					listener.onViewDetailClicked();
					break;
				}
			}
		});
		
		// Title and text go through the setters so empty values get the same handling as later
		// calls.
		setTitle(title);
		setText(text);
		if (hasUrl)
			btnDetail.setVisibility(View.VISIBLE);
		else
			btnDetail.setVisibility(View.GONE);
		dlg = new Dialog(context, R.style.dialog_noframe);
		dlg.setContentView(v);
		dlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				boolean result = false;
				// The back key is always consumed, so it never dismisses the dialog; it reports
				// onKnownClicked instead, once per press, on its release.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					if (listener != null && event.getAction() == KeyEvent.ACTION_UP)
						listener.onKnownClicked();
					result = true;
				}
				return result;
			}
		});
	}
	
	public void setTitle(String title) {
		if (title == null || title.length() == 0)
			this.title.setText("");
		else
			this.title.setText(title);
	}
	
	public void setText(String text) {
		if (text == null || text.length() == 0) {
			this.text.setText("");
			// GONE rather than blank, so an empty message takes no space in the dialog.
			this.text.setVisibility(View.GONE);
		} else {
			this.text.setText(text);
			this.text.setVisibility(View.VISIBLE);
		}
	}
	
	public void setTextBtnText(Spanned text) {
		if (text == null || text.length() == 0) {
			this.btnDetail.setText("");
			this.btnDetail.setVisibility(View.GONE);
		} else {
			this.btnDetail.setText(text);
			this.btnDetail.setVisibility(View.VISIBLE);
		}
	}
	
	public void setOnButtonClickedListener(OnButtonClickListener listener) {
		this.listener = listener;
	}
	
	public void show() {
		if (dlg != null) {
			try {
				// Any exception from show is printed and ignored, so the caller carries on.
				dlg.show();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
	
	public void hide() {
		if (dlg != null) 
			dlg.hide();
	}
	
	public void cancel() {
		if (dlg != null) 
			dlg.cancel();
	}

	public void destroy() {
		if (dlg != null) {
			dlg.cancel();
			// After destroy, dlg is null, so show, hide and cancel do nothing; a new widget is
			// needed to show the notice again.
			dlg = null;
		}
	}
	
	public static interface OnButtonClickListener {
		public void onViewDetailClicked();
		public void onKnownClicked();
	}
}
