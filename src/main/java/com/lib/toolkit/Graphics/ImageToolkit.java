/*
 * Static bitmap helpers: decoding from resources or files, scaling to fit inside a box with the
 * aspect ratio kept, saving as JPEG, and rounding corners. File decoding can be subsampled with
 * computeSampleSize so that the decoded bitmap is close to the target size.
 * createEqualScaledBitmap chains the steps: it first decodes the subsampled bitmap through
 * createScaledBitmapSamllerThan(path), then scales it down further when it is still larger than
 * the target.
 */
package com.lib.toolkit.Graphics;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;

public class ImageToolkit
{
	public static BitmapDrawable createBitmapDrawableFromResource(Context context,int Res)
	{
		return new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), Res));  
	}

	public static BitmapDrawable createBitmapDrawableFromFile(String path)
	{
		return new BitmapDrawable(BitmapFactory.decodeFile(path));  
	}
	
	/**
	 * 
	 * @param path
	 * @param destW
	 * @param destH
	 * @return
	 */
	public static BitmapDrawable createBitmapDrawableFromFile(String path,int destW,int destH)
	{
		BitmapFactory.Options options = new BitmapFactory.Options();
		if(destW > 0 && destH > 0)
		{
			// Calculate inSampleSize 
			options.inJustDecodeBounds = true;  
			// With inJustDecodeBounds set, decodeFile returns no bitmap but fills outWidth and
			// outHeight, which are then read below.
			new BitmapDrawable(BitmapFactory.decodeFile(path, options));  
			options.inSampleSize = computeSampleSize(
					options.outWidth,
					options.outHeight,destW, destH);
			if(options.inSampleSize <= 0)
				options.inSampleSize = 1;
			// Decode bitmap with inSampleSize set  
			options.inJustDecodeBounds = false;  
		}
		else
			options.inSampleSize = 1;
		return new BitmapDrawable(BitmapFactory.decodeFile(path, options));  
	}
	
	/**
	 * 归一化参数 比率
	 * @param srcW
	 * @param srcH
	 * @param destW
	 * @param destH
	 * @return
	 */
	public static int computeSampleSize(int srcW,int srcH,int destW,int destH)
	{
		// Example: 4000x3000 into 800x800 gives rates 5 and 3.75, so 5 is taken; 800*5 is not
		// below 4000 and not below 3000, so the result is 5. For 1000x1000 into 300x300, the rate
		// 3.33 truncates to 3, and 300*3 < 1000 lowers it to 2.
		int result = 1;
		do 
		{
			// A zero or negative size on either side gives 1, meaning no subsampling.
			if(srcW*srcH <= 0)
			{
				result = 1;
				break;
			}
			if(destW*destH <= 0)
			{
				result = 1;
				break;
			}
			float rate1 = (1.0f * srcW)/destW;
			float rate2 = (1.0f * srcH)/destH;
			if(rate1 >= rate2)
				result = (int)rate1;
			else
				result = (int)rate2;
			
			if(destW*result < srcW)
				result = result - 1;
			else if(destH*result < srcH)
				result = result - 1;
			if(result < 1)
				result = 1;
		} while (false);
		return result;
	}
	
	public static Bitmap createScaledBitmapSamllerThan(Bitmap src, int dstWidth, int dstHeight)
	{
		if(src == null)
			return null;
		if(dstWidth < 1 || dstHeight <1)
			return null;
		int sw = src.getWidth();
		int sh = src.getHeight();
		int dw = dstWidth;
		int dh = dstHeight;
		// Only shrinks: a bitmap already within the box is returned as the same object. Example:
		// 1000x500 into 200x200 gives scales 0.2 and 0.4; the smaller one is used, giving 200x100.
		if(sw > dw || sh > dh)
		{
			//等比缩放
			float scale = 1.0f;
			float scaleW = 1.0f*dw/sw;
			float ScaleH = 1.0f*dh/sh;
			if(scaleW > ScaleH)
			{
				scale = ScaleH;
			}
			else
			{
				scale = scaleW;
			}
			dw = (int)(sw*scale);
			dh = (int)(sh*scale);
			
			src = Bitmap.createScaledBitmap(src, dw, dh, true);
		}
		return src;
	}
	
	public static Bitmap createEqualScaledBitmap(String path,int destw,int desth)
	{
		Bitmap result = createScaledBitmapSamllerThan(path, destw, desth);
		if(result != null)
		{
			int w = result.getWidth();
			int h = result.getHeight();
			float ew = (destw * 1.0f)/w;
			float eh = (desth * 1.0f)/h;
			// Rescaling happens only when both sides exceed the target; for example 800x600 into
			// 400x400 uses min(0.5, 0.667) = 0.5 and gives 400x300.
			if(destw >= w || desth >= h)
			{
				
			}
			else
			{
				float scale = 1.0f;
				if(ew < eh)
					scale = ew;
				else
					scale = eh;
				w = (int)(w*scale);
				h = (int)(h*scale);
				try
				{
					Bitmap tmp = Bitmap.createScaledBitmap(result, w, h, true);
					// The decoded bitmap is recycled only after the scaled copy exists; if an
					// Error is thrown, the unscaled bitmap is returned instead.
					result.recycle();
					result = tmp;
				}
				catch (Error e)
				{
					e.printStackTrace();
				}
				System.gc();
			}
		}
		return result;
	}
	
	public static Bitmap createScaledBitmapSamllerThan(String path, int dstWidth, int dstHeight)
	{
		if(path == null || path.length() == 0 || dstWidth < 1 || dstHeight < 1)
			return null;
		// An unreadable file gives a drawable with no bitmap, so this returns null.
		return createBitmapDrawableFromFile(path, dstWidth, dstHeight).getBitmap();
	}
	
	public static void SaveBitmapToFile(Bitmap bmp,String path) throws Exception
	{
		Log.v("ImageToolkit","save Bitmap: "+bmp+" , "+path);
		// Null or empty input returns silently; the output is always JPEG at quality 96, whatever
		// the path's extension.
		if(bmp == null || path == null || path.length() == 0)
			return;
		File file = new File(path);
		//如果文件已存在先删除
		if(file.exists() && file.isFile())
		{
			file.delete();
		}
		file = new File(path);
		file.createNewFile();
		
		bmp.compress(Bitmap.CompressFormat.JPEG, 96, new FileOutputStream(file));
	}
	
	

	/**
	 * 输入位图，输出带圆角的位图
	 * @param bitmap
	 * @param pixels
	 * @return
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) 
	{
		if(bitmap == null)
		{
			return null;
		}

		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap
				.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		final int color = 0xff424242;
		
		//----创建画笔、圆形区域--------//
		final Paint paint = new Paint();
		final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		final RectF rectF = new RectF(rect);
		final float roundPx = pixels;
		
		//-----开始绘制圆角
		paint.setAntiAlias(true);
		canvas.drawARGB(0, 0, 0, 0);
		paint.setColor(color);
		// The opaque rounded rectangle acts as a mask: SRC_IN keeps the bitmap's pixels only where
		// the mask has alpha, so the corners stay transparent and the mask's color never shows.
		canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
		
		//---------------将图片覆盖到圆角区域中
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
	
		return output;
	}
}
