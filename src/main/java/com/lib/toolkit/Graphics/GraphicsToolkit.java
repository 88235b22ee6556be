package com.lib.toolkit.Graphics;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;

import com.lib.toolkit.BrokedTextInfo;

import java.util.Vector;

public class GraphicsToolkit 
{   
	//读取参数区域高，宽，输出文本，屏幕的绘图，画笔，（H）水平居中，（V）垂直居中
	public static void DrawTextMultyLine(String str, Canvas screen, Paint pen, Rect region, boolean alignCenterH, boolean alignCenterV) 
	{
		// Draws str wrapped to region's width. Lines entirely above or below region are skipped
		// but still advance y, and "\n" placeholder lines draw nothing.
		if(str == null || screen == null || pen == null || region == null )
			return;
		Vector<BrokedTextInfo> brokenText = new Vector<BrokedTextInfo>();
		
		Paint.FontMetrics fm = pen.getFontMetrics();
		// top is negative, so descent - top is the full glyph extent; 2 extra pixels separate the
		// lines. breakText uses the same pitch for its total height.
		int  textHeight = (int)(fm.descent - fm.top) + 2;
		int textTotalHeight = breakText(str, region.width(),region.height(), pen, brokenText);
		int areaW = region.width();
		int areaT = region.top;
		int areaB = region.bottom;
		if(brokenText.size() != 0)
		{
			int yStart = areaT;
			int  xStart = 0;
			if(alignCenterV)
			{
				// Halves the free space. When the text is taller than region this is negative, so
				// the block starts above the top and overflows both edges equally. Example: height
				// 100, total 60 gives a start 20 below top.
				yStart = areaT + ((region.height() - textTotalHeight) >> 1);
			}

			for(final BrokedTextInfo item : brokenText )
			{
				if(alignCenterH)
				{
					xStart = region.left + ((areaW - item.width) >> 1);
				}
				else
					xStart = region.left;

				//碰撞测试。绘制和最终高度修正
				if( (yStart + textHeight <= areaT) || yStart >= areaB)
				{}
				else if(!item.text.equals("\n"))
				{
					// Baseline sits at the slot bottom, raised by half the gap between the slot
					// and the glyph bounds. Example: textHeight 30 and item.height 20 give yStart
					// + 25.
					int redist = (yStart + textHeight - ((textHeight - item.height) >> 1));
					screen.drawText( item.text, xStart, redist, pen);
				}
				// Each line, blank ones too, advances by textHeight, the pitch the total used for
				// centering counts.
				yStart += textHeight;
			}
		}
		brokenText.clear();
	}
	
	/**
	 * Fills refer with lines no wider than width (but at least one character each) and returns line
	 * count times pitch; height is not read. Null or empty str returns 0 without clearing refer. A
	 * null refer makes the lines go to a local vector that the caller never sees.
	 */
	public static int breakText(String str, int width, int height, Paint  pen, Vector<BrokedTextInfo> refer) 
	{
		if(str == null)
			return 0;
		int count = str.length();
		if(count == 0)	return 0;
		Paint.FontMetrics fm = pen.getFontMetrics();
		int  textHeight = (int)(fm.descent - fm.top) + 2;

		int linesHeight = 0;
		int start = 0;
		int tmpCount = -1;
		if(refer == null)refer = new Vector<BrokedTextInfo>();
		else refer.clear();
		BrokedTextInfo tmpInfo = null;
		Rect textR = new Rect();
		while (start < count) 
		{
			tmpCount = pen.breakText(str, start, count, true, width, null);
			// A region narrower than the next character still takes that one character.
			if(tmpCount == 0) tmpCount = 1;
			tmpInfo = new BrokedTextInfo();
			tmpInfo.text = str.substring(start, start + tmpCount);
			//处理换行符 \n 这里可能不一致。
			int indexBy = tmpInfo.text.indexOf("\n");
			// A newline ends the line early. The consumed count includes the "\n", but the stored
			// text drops it. A line holding only the newline keeps "\n" as a marker, so the drawer
			// skips it but still moves down.
			if( indexBy != -1)
			{
				tmpInfo.text = tmpInfo.text.substring(0,indexBy + 1);
				tmpCount = tmpInfo.text.length();
				tmpInfo.text = tmpInfo.text.substring(0, tmpCount -1);
				if(tmpInfo.text.length() == 0) tmpInfo.text = "\n";
			}
			pen.getTextBounds(tmpInfo.text, 0, tmpInfo.text.length(), textR);
			//将rect尺寸转换成文字的真实尺寸数据。
			tmpInfo.width = (int)(pen.measureText(tmpInfo.text));
			tmpInfo.height = textR.height();
			linesHeight += textHeight;
			start += tmpCount;
			refer.add(tmpInfo);
		}
		return linesHeight;
	}
	
	/**
	 * Values below 1 fall back to 12sp. Uses system display metrics, and the result is truncated.
	 */
	public static int getFontSizeSp(int val) 
	{
		if(val < 1)
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, Resources.getSystem().getDisplayMetrics());
		else 
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, val, Resources.getSystem().getDisplayMetrics());
	}
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	/**
	 * dip转换成pix
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dipToPix(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
	    // Adding 0.5 rounds positive results to nearest, e.g. 10dp at density 1.5 gives 15.
	    return (int) (dpValue * scale + 0.5f);
	}
	
	/**
	 * 在限制的区域内打印出文字，如文字超出区域，自动加省略号，及"..."
	 * 
	 * @param title
	 * @param left
	 * @param right
	 * @param y
	 * @param canvas
	 * @param paint
	 */
	public static void drawTextInArea(String title, float left, float right,
			float y, Canvas canvas, Paint paint) {
		if (canvas == null || title == null || title.length() == 0 || right <= left
				|| paint == null)
			return;
		float textlen = paint.measureText(title);
		float limit = right;
		// Keeps the prefix one character shorter than the first that crosses right minus the
		// ellipsis width. If no prefix shorter than the title crosses, the title is drawn
		// unchanged.
		if (left + textlen > right) {
			limit -= paint.measureText("...");
			int len = title.length();
			for (int i = 1; i < len; i++) {
				String sub = title.substring(0, i);
				float sublen = paint.measureText(sub);
				if (left + sublen > limit) {
					title = title.substring(0, i - 1);
					title += "...";
					break;
				}
			}
		}
		// y is the top of the text. ascent is negative, so subtracting it gives the baseline.
		canvas.drawText(title, left, y - paint.ascent(), paint);
	}

	/**
	 * 在限制的区域内打印出文字，如文字超出区域，自动加省略号，及"..."
	 * 
	 * @param title
	 * @param left
	 * @param centerLinePos
	 * @param right
	 * @param y
	 * @param canvas
	 * @param paint
	 */
	public static void drawTextInAreaCenter(String title, float left,
			float centerLinePos, float right, float y, Canvas canvas,
			Paint paint) {
		if (canvas == null || title == null || title.length() == 0 || right <= left
				|| paint == null)
			return;
		float textlen = paint.measureText(title);
		float limit = right;
		if (left + textlen > right) {
			limit -= paint.measureText("...");
			int len = title.length();
			for (int i = 1; i < len; i++) {
				String sub = title.substring(0, i);
				float sublen = paint.measureText(sub);
				if (left + sublen > limit) {
					title = title.substring(0, i - 1);
					title += "...";
					break;
				}
			}
		}
		// Truncation is measured from left to right, but drawing starts at centerLinePos.
		canvas.drawText(title, centerLinePos, y - paint.ascent(), paint);
	}
}
