/*
 * Thin pass-through to android.util.Base64 decoding, with DEFAULT mirroring the platform flag.
 */
package com.lib.secure;

/**
 * Base64编解码，使用系统的android.util.Base64实现
 */
public class Base64
{
	public static final int DEFAULT = android.util.Base64.DEFAULT;
	
	/**
	 * Throws IllegalArgumentException for bad input.
	 */
	public static byte[] decode(String str, int flags)
	{
		return android.util.Base64.decode(str, flags);
	}
}
