/*
 * An ImageView that draws its own background and bitmap through a Matrix, so the image can be
 * turned by any angle about its centre. With FIT_CENTER the bitmap keeps its aspect ratio and is
 * centred in the padded area; any other scale type stretches it to fill that area. Drawables that
 * are not BitmapDrawable are not drawn.
 */
package com.jalsaRex.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageViewExt extends ImageView {
	
	private float mImgRotation = 0;
	
	public ImageViewExt(Context context) {
		super(context);
	}
	
	public ImageViewExt(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ImageViewExt(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
	}
	
	/**
	 * The angle is in degrees, as Matrix.postRotate expects. postInvalidate schedules the redraw
	 * and may be called from any thread.
	 */
	public void setImageRotation(float rotation){
		mImgRotation = rotation;
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		
		int width = getWidth();
		int height = getHeight();
		Drawable bg = getBackground();
		if (bg != null) {
			bg.setBounds(0, 0, width, height);
			bg.draw(canvas);
		}

		Drawable drawable = getDrawable();
		if (drawable != null && (drawable instanceof BitmapDrawable)) {
			Matrix matrix = new Matrix();
			matrix.reset();
			int left = getPaddingLeft();
			int top = getPaddingTop();
			int right = width - getPaddingRight();
			int bottom = height - getPaddingBottom();
			int validWidth = right - left;
			int validHeight = bottom - top;
			ScaleType st = getScaleType();
			int imgRight, imgBottom;
			
			float scaleX, scaleY;
			int intrinsicWidth = drawable.getIntrinsicWidth();
			int intrinsicHeight = drawable.getIntrinsicHeight();
			if (st == ScaleType.FIT_CENTER) {
				scaleX = validWidth * 1.0f / intrinsicWidth;
				scaleY = validHeight * 1.0f / intrinsicHeight;
				// Example: a padded area of 200x100 and an image of 400x100 give scaleX 0.5 and
				// scaleY 1.0. The smaller, 0.5, makes the image 200x50, and the top offset becomes
				// (100-50)>>1 = 25.
				float fitScale = scaleX > scaleY ? scaleY : scaleX;
				intrinsicWidth = (int) (intrinsicWidth * fitScale);
				intrinsicHeight  = (int) (intrinsicHeight * fitScale);
				
				left = left + ((validWidth-intrinsicWidth)>>1);
				top = top + ((validHeight-intrinsicHeight)>>1);
				
				imgRight = left + intrinsicWidth;
				imgBottom = top + intrinsicHeight;
				
				scaleX = fitScale;
				scaleY = fitScale;
			}else{
				scaleX = validWidth * 1.0f / intrinsicWidth;
				scaleY = validHeight * 1.0f / intrinsicHeight;
				imgRight = right;
				imgBottom = bottom;
			}
			
			Bitmap bmp = ((BitmapDrawable) drawable).getBitmap();
			// The order matters: scale at the origin, then move to left/top, then rotate about the
			// centre of the drawn box, so the image turns in place.
			matrix.postScale(scaleX, scaleY);
			matrix.postTranslate(left, top);
			matrix.postRotate(mImgRotation, left+((imgRight-left)>>1), top+((imgBottom-top)>>1));
			canvas.drawBitmap(bmp, matrix, paint);
		}	
	}
}
