/*
 * Static helpers for text handling: building GET query fragments, MD5 hex digests, removing a
 * leading BOM or XML declaration, masking part of a string, formatting byte sizes in 1024-based
 * units, lenient number and boolean parsing with fallback defaults, Chinese-collated sorting and
 * reading DOM attributes. The class holds no state, so any method can be called on its own in any
 * order. The size formatters feed their numbers through getFormatedFileLengthString, which cuts
 * the decimals to two digits without rounding, so every size string shares that format.
 */
package com.lib.toolkit;

import android.text.SpannableStringBuilder;

import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * 字符串探作工具类
 *
 */
public class StringToolkit 
{
	/**
	 * 构建一个http get请求中的一个参数。
	 * 分别输入参数的名字和参数的值即可。
	 * @param paramName 参数名
	 * @param paramValue 参数的值
	 * @return 返回的是一个字符串，形式如：  &paramName=paramValue
	 * <br><b>注意：</b>在用于获得一个get请求参数用于编码的时候，
	 * paramValue一定要用URLEncoder.encode(xxx,"utf-8"); 编码一下！
	 */
	public static String getHtmlGetParam(String paramName,String paramValue)
	{
		// Empty is returned when either name or value is null or empty, so callers can concatenate
		// the results of several calls without checking each one.
		String result = "";
		if(paramName!=null&&paramName.length()!=0)
		{
			if(paramValue!=null&&paramValue.length()!=0)
			{
				result = "&"+paramName+"="+paramValue;
			}
		}
		
		return result;
	}
	
	public static String getRandomHtmlParam()
	{
		// Returns the same fixed parameter text on every call.
		return "matchrand=a0b92382";
	}
	
	/**
	* Returns the MD5 digest of the text as an upper-case hex string.
	* @param text the text to hash
	* @return the hex digest, or null if text is null
	*/
	public static String getMD5String(String text)
	{
		// On NoSuchAlgorithmException the result stays the empty string set below, so null means
		// only that the input was null.
		String result = null;
		
		if(text==null)
		{
			result = null;
		}
		else
		{
			result = "";
			
			try
			{
				char HEX_DIGITS[] = 
				{'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
				MessageDigest digest = MessageDigest.getInstance("MD5");
		        // getBytes() with no argument uses the platform default charset, so non-ASCII text
		        // can hash differently on devices with different defaults.
		        digest.update(text.getBytes());
		        byte[] t = digest.digest();
		        int j = t.length;
		        StringBuilder sb = new StringBuilder(2*j);
		        for(int i=0;i<j;i++)
		        {
		            // Masking before the unsigned shift stops a negative byte from sign-extending:
		            // 0xAB (-85) gives 0xA0 >>> 4 = 10 = 'A', and 0xAB & 0x0F gives 'B'.
		            sb.append(HEX_DIGITS[(t[i] & 0xf0)>>>4]);
		            sb.append(HEX_DIGITS[t[i] & 0x0f]);
		        }
		        result = sb.toString();
			}
			catch(NoSuchAlgorithmException ex)
			{
				ex.printStackTrace();
			}
		}
		
        return result;
	}
	
	/**
	* Returns the MD5 digest of the text as an upper-case hex string,
	* using at most resultLen bytes of the digest.
	* @param text the text to hash
	* @param resultLen the maximum number of digest bytes to format
	* @return the hex digest, or null if text is null
	*/
	public static String getMD5String(String text,final int resultLen)
	{
		String result = null;
		
		if(text==null)
		{
			result = null;
		}
		else
		{
			result = "";
			
			try
			{
				
				char HEX_DIGITS[] = 
				{'0', '1', '2', '3', '4', '5', '6', '7','8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
				MessageDigest digest = MessageDigest.getInstance("MD5");
		        digest.update(text.getBytes());
		        byte[] t = digest.digest();
		        int j = t.length;
		        
		        // The cap counts digest bytes, not hex characters: resultLen 8 yields 16
		        // characters, and 0 yields "".
		        if(j>resultLen)
		        {
		        	j = resultLen;
		        }
		        
		        StringBuilder sb = new StringBuilder(2*j);
		        for(int i=0;i<j;i++)
		        {
		            sb.append(HEX_DIGITS[(t[i] & 0xf0)>>>4]);
		            sb.append(HEX_DIGITS[t[i] & 0x0f]);
		        }
		        result = sb.toString();
			}
			catch(NoSuchAlgorithmException ex)
			{
				ex.printStackTrace();
			}
		}
		
        return result;
	}
	
	/**
	 * 移除utf-8编码字符串中的bom头
	 *
	 */
	public static String trimBomFromUTF8(String text)
	{
		String result = null;
		
		if(text==null)
		{
			result = null;
		}
		else
		{
			try 
			{
				// The check works on the UTF-8 bytes of the text and, after a match, rebuilds the
				// string from the remaining bytes with the platform default charset.
				byte[] src = text.getBytes("UTF-8");
				char ch[] = {(char)239,(char)187,(char)191};
				int len = ch.length;
				int datalen = src.length;
				// Fewer than three bytes cannot hold the three-unit prefix, so the text comes back
				// unchanged.
				if(datalen<len)
				{
					result = new String(text);
				}
				else
				{
					if(src[0]==ch[0] && src[1]==ch[1] && src[2]==ch[2])
					{
						result = new String(src,len,datalen-len);
					}
					else
					{
						result = new String(src,0,datalen);
					}
					
					// Everything up to and including the first such character is cut, even when it
					// is not at the start of the text.
					int index =	result.indexOf((char)65279); 
					if(index!=-1)
					{
						result = result.substring(index+1);
					}
				}
			} 
			catch (UnsupportedEncodingException e) 
			{
				e.printStackTrace();
				result = new String(text);
			}
		}
		
		return result;
	}
	
	/**
	 * 移除xml头中的版本项
	 *
	 */
	public static String removeXmlVersionInfo(String xmlContent)
	{
		String result = null;
		
		if(xmlContent==null)
		{
			result = null;
		}
		else
		{
			int pStart = -1;
			// The first "?>" anywhere in the content is taken as the end of the declaration, so a
			// processing instruction placed later is cut the same way if no declaration comes
			// first.
			String finding = "?>";
			String temp = null;
			
			pStart = xmlContent.indexOf(finding);
			if(pStart!=-1)
			{
				temp = xmlContent.substring(pStart+finding.length());
			}
			else
			{
				temp = xmlContent;
			}
			
			// Only one line break is removed: "\n" or "\r\n". For example "<?xml
			// version=\"1.0\"?>\r\n<a/>" becomes "<a/>".
			if(temp.length()>0 && temp.charAt(0)=='\n')
			{
				temp = temp.substring(1);
			}
			else if(temp.indexOf("\r\n")==0)
			{
				temp = temp.substring(2);
			}
			result = temp;
			
		}
		
		return result;
	}
	
	/**
	 * 产生字符串遮掩文本
	 * 例如：产生文本*****
	 * @param maskStr 遮掩字候
	 * @param count 遮掩文本的字符数
	 * @return
	 */
	public static String getMaskString(String text,String maskStr,int count)
	{
		String result = null;
		
		if(text==null)
		{
			result = null;
		}
		else if(count<=0)
		{
			result = text;
		}
		else
		{
			// count is clamped to the text length, so a count larger than the text masks the whole
			// text.
			int cnt = count;
			int textlen = text.length();
			
			if(cnt>=textlen)
			{
				cnt = textlen;
			}
			
			StringBuffer sb = new StringBuffer();
			
			// The mask is centred, with any odd leftover going to the right: "13812345678" (11
			// chars) with count 4 gives begin = 7 >> 1 = 3 and the result "138****5678".
			int begin = (textlen-cnt)>>1;
			sb.append(text.substring(0,begin));
			for(int i=0;i<cnt;i++)
			{
				// maskStr is appended once per masked character, so a two-character mask makes the
				// result longer than the input.
				sb.append(maskStr);
			}
			sb.append(text.substring(begin+cnt));
			
			result = sb.toString();
		}
		
		return result;
	}
	
	public static String getStandardFileLengthStr(double flength)
	{
		String result = "";
		
		// Each branch divides by the next power of 1024 until the value drops below 1024. For
		// example 1536 gives 1.5 and "1.5KB", and 1048576 gives 1.0 and "1MB". A value of 1024 YB
		// or more matches no branch and returns "".
		if(flength<1024)///小于1K
		{
			result = getFormatedFileLengthString(String.valueOf(flength))+"B";
		}
		else
		{
			double temp = flength/1024;
			if(temp<1024)
			{
				result = getFormatedFileLengthString(String.valueOf(temp))+"KB";
			}
			else
			{
				temp = flength/Math.pow(1024, 2);
				if(temp<1024)
				{
					result = getFormatedFileLengthString(String.valueOf(temp))+"MB";
				}
				else
				{
					temp = flength/Math.pow(1024, 3);
					if(temp<1024)
					{
						result = getFormatedFileLengthString(String.valueOf(temp))+"GB";
					}
					else
					{
						temp = flength/Math.pow(1024, 4);
						if(temp<1024)
						{
							result = getFormatedFileLengthString(String.valueOf(temp))+"TB";
						}
						else
						{
							temp = flength/Math.pow(1024, 5);
							if(temp<1024)
							{
								result = getFormatedFileLengthString(String.valueOf(temp))+"PB";
							}
							else
							{
								temp = flength/Math.pow(1024, 6);
								if(temp<1024)
								{
									result = getFormatedFileLengthString(String.valueOf(temp))+"EB";
								}
								else
								{
									temp = flength/Math.pow(1024, 7);
									if(temp<1024)
									{
										result = getFormatedFileLengthString(String.valueOf(temp))+"ZB";
									}
									else
									{
										temp = flength/Math.pow(1024, 8);
										if(temp<1024)
										{
											result = getFormatedFileLengthString(String.valueOf(temp))+"YB";
										}
									}
								}
							}
						}
					}
				}
					
			}
		}
		
		return result;
	}
	
	/**
	 * Large and tiny values print in exponent form ("1.0E7"); the cuts need plain decimals. NaN
	 * and Infinity have no "E" and pass unchanged.
	 */
	private static String toPlainDecimal(String number)
	{
		if(number.indexOf("E") != -1)
			return new BigDecimal(number).toPlainString();
		return number;
	}
	
	/**
	 * 获得格式化的文件大小字符串
	 * 将传入的 xxx.xx 格式的字符串分割开
	 * 小数点前那一段直接加入结果
	 * 小数点后的一段取两位。如果等于"0"或者"00"，
	 * 则不把小数点和数字加入结果
	 * @param flength
	 * @return
	 */
	public static String getFormatedFileLengthString(String flength)
	{
		String result = "";
		String tail = null;
		String pre = null;
		
		if(flength==null)
		{
			result = "";
		}
		else if(flength.length()==0)
		{
			result = "";
		}
		else
		{
			StringBuffer sb = new StringBuffer("");
			int index = flength.indexOf(".");
			if(index==-1)
			{
				sb.append(flength);
			}
			else
			{
				pre = flength.substring(0,index);
				tail = flength.substring(index+1);
				
				sb.append(pre);
				
				// The tail is cut to two digits without rounding: "3.456" gives "3.45", "2.007"
				// gives tail "00" and so "2", and "2.50" stays "2.50".
				if(tail.length()>2)
				{
					tail = tail.substring(0,2);
				}
				
				if(!(tail.equals("0")||tail.equals("00")))
				{
					sb.append(".");
					sb.append(tail);
				}
			}
			
			result = sb.toString();
		}
		
		return result;
	}
	
	/**
	 * 获取指定为单位的字符串形式
	 *
	 */
	public static String getStandardFileLengthStr(double onebyte,EnumDataSizeUnit unit)
	{
		String result = null;
		
		// A null unit falls back to the automatic choice of unit. Any other unit is applied as
		// given, even when the number comes out tiny or huge.
		if(unit==null)
		{
			result = getStandardFileLengthStr(onebyte);
		}
		else
		{
			StringBuffer sb = new StringBuffer();
			String unitstr = "";
			int step = 0;
			
			if(unit==EnumDataSizeUnit.BYTE)
			{
				step = 0;
				unitstr = "B";
			}
			else if(unit==EnumDataSizeUnit.KBYTE)
			{
				step = 1;
				unitstr = "KB";
			}
			else if(unit==EnumDataSizeUnit.MBYTE)
			{
				step = 2;
				unitstr = "MB";
			}
			else if(unit==EnumDataSizeUnit.GBYTE)
			{
				step = 3;
				unitstr = "GB";
			}
			else if(unit==EnumDataSizeUnit.TBYTE)
			{
				step = 4;
				unitstr = "TB";
			}
			else if(unit==EnumDataSizeUnit.PBYTE)
			{
				step = 5;
				unitstr = "PB";
			}
			else if(unit==EnumDataSizeUnit.EBYTE)
			{
				step = 6;
				unitstr = "EB";
			}
			else if(unit==EnumDataSizeUnit.ZBYTE)
			{
				step = 7;
				unitstr = "ZB";
			}
			else if(unit==EnumDataSizeUnit.YBYTE)
			{
				step = 8;
				unitstr = "YB";
			}
			
			// For example, 1024 bytes in GBYTE is 9.5367431640625E-7. This becomes
			// "0.00000095367431640625" and then "0GB", because the cut keeps only "00".
			double flength =  onebyte/Math.pow(1024, step);
			String tempstr = toPlainDecimal(Double.toString(flength));
			
			sb.append(getFormatedFileLengthString(tempstr));
			sb.append(unitstr);
			
			result = sb.toString();
		}
		
		return result;
	}
	
	/**
	 * Applies the same two-digit cut as getFormatedFileLengthString to any double after expanding
	 * exponent form. For example 1.0E7 becomes "10000000" and 3.14159 becomes "3.14".
	 */
	public static String getFormateValueStr(double value)
	{
		String result = "";
		
		String tail = "";
		String pre = "";
		
		String flength = toPlainDecimal(String.valueOf(value));
		
		int index = flength.indexOf(".");
		StringBuffer sb = new StringBuffer("");
		
		if(index==-1)
		{
			sb.append(flength);
		}
		else
		{
			pre = flength.substring(0,index);
			tail = flength.substring(index+1);
			
			sb.append(pre);
			
			if(tail.length()>2)
			{
				tail = tail.substring(0,2);
			}
			
			if(!(tail.equals("0")||tail.equals("00")))
			{
				sb.append(".");
				sb.append(tail);
			}
		}
		
		result = sb.toString();
		
		return result;
	}
	
	///获得保留小数位数的浮点数字符串	
	public static String getLimitedPointFloatString(float value,int pointCount)
	{
		String result = "";
		// Float.toString switches to exponent form for large or small values (1.0E10f gives
		// "1.0E10"), so the text is expanded first; otherwise the cut would land inside the
		// exponent.
		String tmp = toPlainDecimal(Float.toString(value));
		
		// Cuts without rounding and never pads: (3.14159f, 2) gives "3.14" and (2.5f, 3) gives
		// "2.5". A pointCount of 0 or less returns the full text.
		int index = tmp.lastIndexOf(".");
		if(index==-1)
		{///裸数
			result = tmp;
		}
		else if(pointCount<=0)
		{///裸数
			result = tmp;
		}
		else
		{///限定小数位
			StringBuffer sb = new StringBuffer();
			sb.append(tmp.substring(0,index+1));
			
			tmp = tmp.substring(index+1);
			
			if(pointCount>=tmp.length())
			{///结果为本数
				sb.append(tmp);
			}
			else if(pointCount<tmp.length())
			{///结果为截断结果
				sb.append(tmp.substring(0,pointCount));
			}
			
			result = sb.toString();
		}
		
		
		return result;
	}
	
	
	public static boolean getBooleanFromStr(String value,boolean defaultRet)
	{
		boolean result = defaultRet;
		
		if(value==null)
		{
			result = defaultRet;
		}
		else if(value.length()==0)
		{
			result = defaultRet;
		}
		else
		{
			try
			{
				// Non-empty text other than "true" (in any case) gives false, not defaultRet:
				// "yes" returns false even when defaultRet is true. The default applies only to
				// null or empty input.
				result = Boolean.parseBoolean(value.toLowerCase());
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	/**
	 * Only the first defaultValue element is used; with none given the fallback is 0. Null, empty,
	 * unparsable or out-of-range text and an invalid radix all give the fallback: "ff" in radix 16
	 * gives 255, and "12a" in radix 10 gives the default.
	 */
	public static int getIntegerFromString(String text,int radix,int... defaultValue)
	{
		int result = 0;
		
		try
		{
			if(text==null)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else if(text.length()==0)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else
			{
				result = Integer.parseInt(text, radix);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			if(defaultValue!=null && defaultValue.length>0)
			{
				result = defaultValue[0];
			}
			else
			{
				result = 0;
			}
		}
		
		return result;
	}
	
	
	public static short getShortFromString(String text,int radix,short... defaultValue)
	{
		short result = 0;
		
		try
		{
			if(text==null)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else if(text.length()==0)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else
			{
				// Values outside the short range throw and fall back to the default, so "40000" in
				// radix 10 gives the default rather than a wrapped value.
				result = Short.parseShort(text, radix);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			if(defaultValue!=null && defaultValue.length>0)
			{
				result = defaultValue[0];
			}
			else
			{
				result = 0;
			}
		}
		
		return result;
	}
	
	
	public static byte getByteFromString(String text,int radix,byte... defaultValue)
	{
		byte result = 0;
		
		try
		{
			if(text==null)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else if(text.length()==0)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else
			{
				// The byte range is -128..127 even for hex input: "80" in radix 16 (128) throws
				// and yields the default, while "-80" gives -128.
				result = Byte.parseByte(text, radix);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			if(defaultValue!=null && defaultValue.length>0)
			{
				result = defaultValue[0];
			}
			else
			{
				result = 0;
			}
		}
		
		return result;
	}
	
	
	public static float getFloatFromString(String text,float... defaultValue)
	{
		float result = 0;
		
		try
		{
			if(text==null)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else if(text.length()==0)
			{
				if(defaultValue!=null && defaultValue.length>0)
				{
					result = defaultValue[0];
				}
				else
				{
					result = 0;
				}
			}
			else
			{
				// There is no radix here. Float.parseFloat also accepts forms such as "NaN" and
				// "1e3", which return those values rather than the default.
				result = Float.parseFloat(text);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			
			if(defaultValue!=null && defaultValue.length>0)
			{
				result = defaultValue[0];
			}
			else
			{
				result = 0;
			}
		}
		
		return result;
	}
	
	
	/**
	 * 使用汉语拼音对一组中文字符串进行升序排序
	 * @param src 要进行排序的列表
	 */
	public static void SortCHSString(List<String> src)
	{
		if(src!=null)
		{
			// Collections.sort reorders the given list in place, so the list must be modifiable. A
			// null list is ignored.
			Comparator<Object> chCom = Collator.getInstance(Locale.CHINA);
			
			Collections.sort(src,chCom);
		}
	}
	
	
	public static HashMap<String,String> getXmlAttributeValues(Node node)
	{
		HashMap<String,String> result = null;
		
		if(node==null)
		{
			result = null;
		}
		else
		{
			// A non-null node always gets a map, even when empty. Nodes with no attribute map,
			// such as text nodes, give an empty map rather than null.
			result = new HashMap<String,String>();
			NamedNodeMap nodeMap = node.getAttributes();
			
			if(nodeMap!=null)
			{
				int len = nodeMap.getLength();
				Node tnode = null;
				
				for(int i=0;i<len;i++)
				{
					tnode = nodeMap.item(i);
					if(tnode!=null)
					{
						// A repeated attribute name keeps the last value put.
						result.put(tnode.getNodeName(), tnode.getNodeValue());
					}
				}
			}
		}
		
		return result;
	}
	
	
	/**
	 * Null, empty or invalid text throws inside parseLong and returns 0. A call with exactly two
	 * arguments resolves to this overload rather than the varargs one below.
	 */
	public static long getLongFromString(String lText,int radix)
	{
		long result = 0l;
		
		try
		{
			result = Long.parseLong(lText, radix);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * Null or empty text needs no separate check here, because parseLong throws and the first
	 * default is used. With no defaults the result stays 0.
	 */
	public static long getLongFromString(String lText,int radix,long... defaultValue)
	{
		long result = 0l;
		
		try
		{
			result = Long.parseLong(lText, radix);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			if(defaultValue!=null && defaultValue.length>0)
			{
				result = defaultValue[0];
			}
		}
		
		return result;
	}
	
	
	public static String UrlEncode(String src)
	{
		String result = null;
		
		if(src==null)
		{
			result = null;
		}
		else
		{
			// The single-argument URLEncoder.encode uses the platform default charset, and spaces
			// become "+".
			result = URLEncoder.encode(src);
		}
		
		return result;
	}
	
	
	public static String createString(byte[] src,String charSetName)
	{
		String result = null;
		
		if(src!=null)
		{
			try
			{
				if(charSetName==null)
				{
					// A null charset name means the platform default. An unknown name throws
					// inside the try and the result stays null.
					result = new String(src);
				}
				else
				{
					result = new String(src,charSetName);
				}
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
		return result;
	}
	
	
	/**
	 * 拼接所有非空文本；颜色和样式参数目前不会被应用
	 */
	public static SpannableStringBuilder getMultyColorText(String[] text,int[] color,int[] styles)
	{
		SpannableStringBuilder result = null;
		
		if(text!=null)
		{
			result = new SpannableStringBuilder();
			
			int textCount = text.length;
			int colorCount = 0;
			int styleCount = 0;
			int strlen = 0;
			
			if(color!=null)
			{
				colorCount = color.length;
			}
			
			if(styles!=null)
			{
				styleCount = styles.length;
			}
			
			int curIndex = 0;
			
			for(int i=0;i<textCount;i++)
			{
				// Null and empty entries are skipped, so {"a", null, "bc"} gives "abc". A null
				// array gives null, and an array of only empty entries gives an empty builder.
				if(text[i]==null)
				{
					continue;
				}
				else
				{
					strlen = text[i].length();
					
					if(strlen==0)
					{
						continue;
					}
					else
					{
						result.append(text[i]);
						curIndex += strlen;
					}
				}
			}
		}
		
		return result;
	}
	
	///单位枚举
	public enum EnumDataSizeUnit
	{
		/**
		 * getStandardFileLengthStr maps each constant explicitly to a power of 1024, from 0 for
		 * BYTE to 8 for YBYTE. A constant without its own branch there would be formatted as bytes
		 * with no unit text.
		 */
		BYTE,
		KBYTE,///1024字节
		MBYTE,///1024KB
		GBYTE,///1024MB
		TBYTE,///1024GB
		PBYTE,///1024TB
		EBYTE,///1024PB
		ZBYTE,///1024EB
		YBYTE,///1024ZB
	};
}
