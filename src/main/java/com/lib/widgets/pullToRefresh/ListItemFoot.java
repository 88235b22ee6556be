package com.lib.widgets.pullToRefresh;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evmeTra.R;

/**
 * List footer from R.layout.list_foot_more: either a progress line with a text (showInfo(true))
 * or a "more" button (showInfo(false), the initial state).
 */
public class ListItemFoot extends LinearLayout
{
	private View infoLayout;
	private TextView infoText;
	private Button moreBtn;

	public ListItemFoot(Context context)
	{
		super(context);
		LayoutInflater.from(context).inflate(R.layout.list_foot_more, this, true);
		infoLayout = findViewById(R.id.infoLayout);
		infoText = (TextView) findViewById(R.id.infoText);
		moreBtn = (Button) findViewById(R.id.dispMoreBtn);
		showInfo(false);
	}

	public void showInfo(boolean show)
	{
		infoLayout.setVisibility(show ? View.VISIBLE : View.GONE);
		moreBtn.setVisibility(show ? View.GONE : View.VISIBLE);
	}

	public void setOnButtonClickedListener(View.OnClickListener listener)
	{
		moreBtn.setOnClickListener(listener);
	}

	public Button getRefreshButton()
	{
		return moreBtn;
	}

	public TextView getInfoTextView()
	{
		return infoText;
	}

	public void setInfoText(String text)
	{
		infoText.setText(text);
	}

	public void setButtonText(String text)
	{
		moreBtn.setText(text);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		// A ListView measures and places gone rows too; a hidden footer takes no room there.
		if (getVisibility() == View.GONE)
		{
			setMeasuredDimension(0, 0);
			return;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
