/*
 * Header view for a pull-to-refresh list that inflates a layout holding a text label, a pull image
 * and a progress bar. The base class calls the hooks below as the state changes. Pulling or
 * resetting shows the image and hides the progress bar, and showing progress does the reverse. The
 * text setters forward to the label.
 */
package com.lib.widgets.pullToRefresh.v2;

import android.content.Context;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evmeTra.R;

public class PullRefreshHeaderView extends AbsPullRefreshHeaderView {

	private TextView textPull;
	private ImageView img;
	private ProgressBar progress;
	public PullRefreshHeaderView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public PullRefreshHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullRefreshHeaderView(Context context) {
		super(context);
	}

	@Override
	protected View onCreateInflatedView(Context context) {
		// Inflated with no parent. The three fields are assigned here, so every later hook depends
		// on this method having run first.
		View rootView = ((LayoutInflater)context.getSystemService (Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pull_to_refresh_header_v2, null);
		this.textPull = (TextView) rootView.findViewById(R.id.pull_to_refresh_text);
		this.img = (ImageView) rootView.findViewById(R.id.pull_to_refresh_image);
		this.progress = (ProgressBar) rootView.findViewById(R.id.pull_to_refresh_progress);  
		return rootView;
	}



	@Override
	protected void onShowProgress() {
		this.img.setVisibility(View.GONE);
		this.progress.setVisibility(View.VISIBLE);
	}

	@Override
	public View getPullImageView() {
		return this.img;
	}

	@Override
	protected void onShowPulling(byte status) {
		this.img.setVisibility(View.VISIBLE);
		this.progress.setVisibility(View.GONE);

	}

	@Override
	public void setText(CharSequence text) {
		this.textPull.setText(text);
	}

	@Override
	protected boolean onStartPullingAnimation() {
		// Always reports false, and the matching stop hook does nothing.
		return false;  
	}

	@Override
	protected void onStopPullingAnimation() {
	}  

	@Override
	protected void onReseted() {
		// setRotate replaces the whole matrix, and a 0-degree turn is the identity. Any earlier
		// rotation, scale or shift on the image is therefore dropped.
		Matrix mx = img.getImageMatrix();
		mx.setRotate(0F,0.5F,0.5F);
		img.setImageMatrix(mx);

		this.img.setVisibility(View.VISIBLE);
		this.progress.setVisibility(View.GONE);
	}

	@Override
	public View getProgressView() {
		return this.progress;
	}



	@Override
	public void setTextColor(int color) {
		textPull.setTextColor(color);
	}

	@Override
	public void setTextSize(float value, int measure) {
		// TextView.setTextSize takes the unit first, so measure is passed as the unit and value as
		// the size.
		textPull.setTextSize(measure, value);
	}

	@Override
	public TextView getTextView() {
		return textPull;
	}
}
