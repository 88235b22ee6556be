/*
 * A RelativeLayout whose measured height grows to fit a picture scaled to its measured width. The
 * picture is either a fixed image size, when one is set, or the bitmap background. In draw, that
 * bitmap background is scaled from the top-left corner to fill the width and at least the height,
 * and then the children are drawn over it.
 */
package com.jalsaRex.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * 
 * 此控件比RelativeLayout的唯一区别是当背景是BitmapDrawable时，可根据图片的大小自动调整高度
 *
 *
 */
@SuppressLint("NewApi")
public class ImageRelativeLayout extends RelativeLayout {
	
	/**
	 * -1 means unset. Both values must be positive for onMeasure to use them instead of the
	 * background.
	 */
	private int mFixImageWidth = -1;
	private int mFixImageHeight = -1;
	
	/**未启用硬件加速时改用软件绘制层*/
    @SuppressLint("NewApi")
	public void autoEnableViewAcceleration() {
        try {
            if (!isHardwareAccelerated()) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}
        } catch (Error e) {
            // Catching Error lets the view still be built where these view calls are unavailable.
            e.printStackTrace();
        }
    }


	public ImageRelativeLayout(Context context) {
		super(context);
		init(context);
	}
	
	public ImageRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}
	
	public ImageRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	
	private void init(Context context) {
		autoEnableViewAcceleration();
	}

	@Override
	public void setBackgroundColor(int color) {
		super.setBackgroundColor(color);
	}

	@Override
	public void setBackgroundDrawable(Drawable d) {
		super.setBackgroundDrawable(d);
	}

	@Override
	public void setBackgroundResource(int resid) {
		super.setBackgroundResource(resid);
	}
	
	/**
	 * 跟据宽和高限定显示图片的大小。
	 * 如果没有限定这两个值，则根据当前宽度，把图片高度等比例调整。
	 * @param width
	 * @param height
	 */
	public void setFixedImageSize(int width, int height) {
		mFixImageWidth = width;
		mFixImageHeight = height;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Drawable drawable = getBackground();
		int width = MeasureSpec.getSize(getMeasuredWidth());
		int height = MeasureSpec.getSize(getMeasuredHeight());
				
		// A fixed size takes precedence over the background bitmap. Other drawable types leave the
		// measured height unchanged.
		if (mFixImageWidth > 0 && mFixImageHeight > 0){
			height = getHeightFromImage(mFixImageWidth, mFixImageHeight, width, height);
		}else if (drawable != null && drawable instanceof BitmapDrawable) {
			height = getHeightFromImage((BitmapDrawable) drawable, width, height);
		}
		setMeasuredDimension(width, height);
	}
	
	private int getHeightFromImage(BitmapDrawable bitmapDrawable, int width, int height) {
		if (bitmapDrawable != null) {
			int iw = bitmapDrawable.getIntrinsicWidth();
			int ih = bitmapDrawable.getIntrinsicHeight();
			height = getHeightFromImage(iw, ih, width, height);
		}
		return height;
	}
	
	private int getHeightFromImage(int imageWidth, int imageHeight, int canvasWidth, int canvasHeight){
		// Example: an image of 200x100 on a width of 400 gives a scale of 2.0 and a height of 200.
		// If the measured height is already 250, 250 is kept, so the height only ever grows.
		float scale = canvasWidth * 1.0f / imageWidth;
		int newHeight = (int)(imageHeight * scale);
		if (newHeight < canvasHeight)
			newHeight = canvasHeight;
		return newHeight;
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.save();
		
		int w = getWidth();
		int h = getHeight();
		
		Drawable drawable = getBackground();
		
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bmpDrawable = (BitmapDrawable) drawable;
			int iw = bmpDrawable.getIntrinsicWidth();
			int ih = bmpDrawable.getIntrinsicHeight();
			// Scales to the width first. If that falls short of the height, it scales to the
			// height instead and widens: a 100x50 image in a 300x200 view gives 150 < 200, so the
			// scale becomes 4.0 and the width 400, reaching past the right edge.
			float scale = w * 1.0f / iw;
			int newH = (int) (ih * scale);
			if (newH < h) {
				newH = h;
				scale = newH * 1.0f / ih;
				w = (int) (iw * scale);
			}
			bmpDrawable.setBounds(0, 0, w, newH);
			bmpDrawable.draw(canvas);
		} else if (drawable != null) {
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
		}
		
        // Children are drawn after the background, inside the save/restore pair.
        dispatchDraw(canvas);
        canvas.restore();
	}
}
