/*
 * Static text helpers: one groups an amount by thousands, and one parses a date string into a
 * Calendar.
 */
package com.jalsaRex.Toolkit;

import android.annotation.SuppressLint;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Formatter;

/**
 * 一些常用函数类
 */
@SuppressLint("SimpleDateFormat")
public final class StringToolkit_Photo 
{
	/**
	 * 格式化金额文本, 要求传入值精确到元，格式如下：0, 10, 10,000
	 * 参数：value
	 */
	public static String getFormatedSalePriceText(float value)
	{
		// The cast truncates toward zero, so 1234.9f becomes 1234, and anything between -1 and 1
		// returns "0".
		int pice = (int) value;
		
		if(pice == 0)
			return "0";
		else
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				Formatter formater;
				try 
				{
					formater = new Formatter(baos, "UTF-8");
					// The grouping separator comes from the default locale; with a comma, 10000
					// gives "10,000".
					formater.format("%,d", pice).flush();
					String ret = baos.toString("UTF-8");
					baos.close();
					return 	ret;
				}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
				// Reached when formatting throws.
				return "0";
			}
	}
	
	/**
	 * 利用指定格式，将文本转化为Calendar, 注意：原来的Calendar内容将被删除。
	 */
	public static Calendar convertTextToCalender(String beginTime, String formater, Calendar calen) throws Exception
	{
		SimpleDateFormat sf = new SimpleDateFormat(formater);
		// A text that doesn't match the pattern makes parse throw, and the exception passes to the
		// caller.
		Date date = sf.parse(beginTime);
		
		// A given Calendar is reused and its time overwritten; null makes a new one.
		Calendar calendar = calen;
		if(calendar == null)
			calendar = Calendar.getInstance();
		
		calendar.setTime(date);
		
		return calendar;
	}
}
