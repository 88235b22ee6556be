/*
 * Checked IOException signalling malformed Base64 input, carrying only a detail message.
 */
package com.lib.secure;

import java.io.IOException;

/**
 * 表示当Base64内容非法时的异常对象。一般情况下出现此类异常表明编码出错。
 * 
 */
public class Base64DataException extends IOException
{

	public Base64DataException(String detailMessage)
	{
		super(detailMessage);
	}

}
