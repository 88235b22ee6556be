/*
 * Parses a "code=description" reply: "0=ok" gives code 0, and "12=a=b" splits at the first '='
 * into 12 and "a=b". Empty input, no '=', or a non-integer code gives null.
 */
package com.jalsaRex.Data;

public class NetResult 
{
	public int code = 0;
	public String desc = "";
	
	public static NetResult createInstance(String str)
	{
		if(str == null || str.length() == 0)
			return null;
		
		try
		{
			int index = str.indexOf("=");
			if(index == -1)
				return null;
			
			NetResult obj = new NetResult();
			
			obj.code = Integer.parseInt(str.substring(0, index));
			obj.desc = str.substring(index+1);
			
			return obj;
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return null;
	}
}
