/*
 * Version descriptor for update checks, built either from the installed package or from an update
 * XML document. It is then compared by build number to decide whether a newer version exists.
 * Fields default to empty strings.
 */
package com.lib.fyt;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lib.toolkit.SystemFunctionToolkit;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class FytUpdateBean {
	/** 版本更新号码 */
	public String build ;
	/** 版本更新号码 */
	public String version;
	/** 更新时间 */
	public String updatetime;
	/** 下载URL */
	public String updateurl;
	/** 更新描述 */
	public String description;
	
	public FytUpdateBean(){
		this.build = "";
		this.version = "";
		this.updatetime = "";
		this.updateurl = "";
		this.description = "";
	}
	
	public static FytUpdateBean createFromApp(Context ctx){
		PackageInfo pi = SystemFunctionToolkit.getPacakgeInfo(ctx);
		FytUpdateBean result = new FytUpdateBean();
		if(pi != null){
			// build holds versionCode as a decimal string, so it can be parsed and compared the
			// same way as the build read from XML.
			result.build = Integer.toString(pi.versionCode);
			result.version = pi.versionName;
		}
		return result;
	}
	
	public static FytUpdateBean createFromXml(String xmlString){
		if(xmlString == null)
			return null;
		if(xmlString.length() == 0)
			return null;
		
		FytUpdateBean result = null;
		
		// The description field is filled from the message element; the other element names match
		// their field names.
		String[] strNodeName = new String[]{"build" , "version" , "updatetime", "updateurl", "message" };
		
		try
		{
			XmlPullParser XMLParser = XmlPullParserFactory.newInstance().newPullParser();
			if(XMLParser != null){
				int XMLParserEvent;
				String strStartTag;
				XMLParser.setInput(new StringReader(xmlString));
				XMLParserEvent = XMLParser.getEventType();
				
				while(XMLParserEvent != XmlPullParser.END_DOCUMENT)
				{
					switch(XMLParserEvent)
					{
						case XmlPullParser.START_DOCUMENT://开始文档
							// The bean is created on START_DOCUMENT, which getEventType reports
							// first, so the START_TAG case can assume it exists.
							result = new FytUpdateBean();
							break;
						case XmlPullParser.START_TAG:// 开始标签
							// Unknown tags are skipped, and a repeated tag overwrites the earlier
							// value; nextText reads the element's text.
							strStartTag = XMLParser.getName().trim();
							if(strStartTag.equals(strNodeName[0])){
								result.build = XMLParser.nextText();
							}else if(strStartTag.equals(strNodeName[1])){
								result.version = XMLParser.nextText();
							}else if(strStartTag.equals(strNodeName[2])){
								result.updatetime = XMLParser.nextText();
							}else if(strStartTag.equals(strNodeName[3])){
								result.updateurl = XMLParser.nextText();
							}else if(strStartTag.equals(strNodeName[4])){
								result.description = XMLParser.nextText();
							}
							break;
					}

					XMLParserEvent = XMLParser.next();
				}
			}
		}
		catch (Exception e)
		{
			// Any parse error discards the partial bean and returns null.
			result = null;
			e.printStackTrace();
		}
		return result;
	}

	public boolean hasNewVersion(Activity act){
		// Without a download URL no update is offered, whatever the build says.
		if(updateurl == null || updateurl.length() == 0)
			return false;
		else{
			boolean flag = false;
			try{
				PackageManager packageManager = act.getPackageManager();
				String packageName = act.getPackageName();
		    	PackageInfo info =  packageManager.getPackageInfo(packageName, 0);
		    	int versionCode = info.versionCode;
				// A non-numeric build throws and is logged, leaving the answer false. Example:
				// build "12" against installed versionCode 10 gives true.
				int newBuild = Integer.parseInt(build);
				flag = newBuild > versionCode;
			}catch(Exception e){
				e.printStackTrace();
			}
			return flag;
		}
	}

	public boolean hasNewVersion(PackageInfo info){
		// Starts true, so a null PackageInfo reports an update as available. With info present, an
		// empty URL or an unparsable build gives false.
		boolean flag = true;
		if(info != null)
		{
			if(updateurl == null || updateurl.length() == 0)
				flag = false;
			else
			{	
				try{
					int versionCode = info.versionCode;
					int newBuild = Integer.parseInt(build);
					flag = newBuild > versionCode;
				}catch(Exception e){
					e.printStackTrace();
					flag = false;
				}
			}
		}
		return flag;
	}
	
	public boolean hasEmptyInfo(){
		return (build == null || build.length() == 0 || version == null || version.length() == 0 || updateurl == null || updateurl.length() == 0);
	}
}
