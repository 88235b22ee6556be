/*
 * Parses an XML update descriptor into string fields and compares its build number with the
 * installed app's version code. createFromXml fills a fresh bean from the descriptor.
 * hasNewVersion then reads build and updateurl, and hasEmptyInfo checks that build, version and
 * updateurl are present.
 */
package com.jalsaRex.Data;

import android.app.Activity;
import android.content.pm.PackageInfo;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FytUpdateBean 
{
	public String build = "";
	public String version = "";
	public String updatetime = "";
	public String updateurl = "";
	public String description = "";
	
	/**
	 * Returns null for null or empty input, or when parsing throws. Tags are matched by name at
	 * any depth, so a repeated tag overwrites the earlier value; the message tag fills
	 * description.
	 */
	public static FytUpdateBean createFromXml(String data)
	{
		if (data == null)
			return null;

		if (data.length() == 0)
			return null;

		FytUpdateBean item = null;
		String strNodeName[] = { "build", "version", "updatetime", "updateurl", "message" };
		String strNodeValue[] = new String[strNodeName.length];
		XmlPullParserFactory factory;
		XmlPullParser XMLParser;

		try 
		{
			factory = XmlPullParserFactory.newInstance();
			XMLParser = factory.newPullParser();
			if (XMLParser != null) 
			{
				XMLParser.setInput(new StringReader(data));
				int XMLParserEvent = XMLParser.getEventType();
				while (XMLParserEvent != XmlPullParser.END_DOCUMENT) 
				{
					switch (XMLParserEvent) 
					{
					// The parser reports START_DOCUMENT first, so the bean exists before any
					// START_TAG writes into it.
					case XmlPullParser.START_DOCUMENT:
						item = new FytUpdateBean();
						break;
					case XmlPullParser.START_TAG: 
					{
						String tempPullStartTag = XMLParser.getName().trim();
						if (tempPullStartTag.equals(strNodeName[0])) 
						{
							// nextText reads the element's text and leaves the parser on its end
							// tag, which the next() call below then steps past.
							strNodeValue[0] = XMLParser.nextText();
							item.build = strNodeValue[0];
						} 
						else if (tempPullStartTag.equals(strNodeName[1])) 
						{
							strNodeValue[1] = XMLParser.nextText();
							item.version = strNodeValue[1];
						} 
						else if (tempPullStartTag.equals(strNodeName[2])) 
						{
							strNodeValue[2] = XMLParser.nextText();
							item.updatetime = strNodeValue[2];
						} 
						else if (tempPullStartTag.equals(strNodeName[3])) 
						{
							strNodeValue[3] = XMLParser.nextText();
							item.updateurl = strNodeValue[3];
						} 
						else if (tempPullStartTag.equals(strNodeName[4])) 
						{
							strNodeValue[4] = XMLParser.nextText();
							item.description = strNodeValue[4];
						}
					}
						break;
					case XmlPullParser.CDSECT:
						break;
					case XmlPullParser.END_TAG:
						break;
					default:
						break;
					}
					XMLParserEvent = XMLParser.next();
				}
			}
		} 
		catch (Exception e) 
		{
			item = null;
			e.printStackTrace();
		}

		return item;
	}
	
	/**
	 * True only when updateurl is set and build parses to an int above the installed versionCode.
	 * For example, build "42" against versionCode 41 gives true; a non-numeric build is caught and
	 * gives false.
	 */
	public boolean hasNewVersion(Activity act)
	{
		if(updateurl == null || updateurl.length() == 0)
			return false;
		
		try 
		{
			PackageInfo pi = act.getPackageManager().getPackageInfo(act.getPackageName(), 0);
			int currentDate = pi.versionCode;
			int updateDate = Integer.parseInt(build);
			
			return updateDate > currentDate;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * Same comparison, against a PackageInfo the caller already has.
	 */
	public boolean hasNewVersion(PackageInfo pi)
	{
		// without local package info an update is assumed
		if(pi == null)
			return true;

		if(updateurl == null || updateurl.length() == 0)
			return false;
		
		try 
		{
			int currentDate = pi.versionCode;
			int updateDate = Integer.parseInt(build);
			
			return updateDate > currentDate;
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return false;
	}
	
	/**
	 * updatetime and description are not required here.
	 */
	public boolean hasEmptyInfo()
	{
		if((build == null || build.length() == 0) ||
			(version == null || version.length() == 0) ||
			(updateurl == null || updateurl.length() == 0)
			)
			return true;
		
		return false;
	}
}
