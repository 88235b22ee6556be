/*
 * Splits server text of the form code=description into a trimmed code and the untouched rest,
 * accepting it only when the code is an int.
 */
package com.lib.network;

/**
 * 解析服务器返回的"代码=描述"文本，两部分都保留为字符串
 */
public class ParamResolveStructor
{
	public String part1 = null;
	public String part2 = null;
	
	/**
	 * Split at the first '='. Null, empty text, no '=' or a non-integer code give null.
	 */
	public static ParamResolveStructor resolveParam(String text)
	{
		if (text == null || text.length() == 0)
			return null;
		int index = text.indexOf('=');
		if (index == -1)
			return null;
		ParamResolveStructor res = new ParamResolveStructor();
		res.part1 = text.substring(0, index).trim();
		res.part2 = text.substring(index + 1);
		// Example: "0=OK" gives part1 "0" and part2 "OK". "=x", "a=b" or a code beyond int range
		// gives null.
		try
		{
			Integer.parseInt(res.part1);
		}
		catch (NumberFormatException e)
		{
			return null;
		}
		return res;
	}
}
