/*
 * Holds one photo's big, small and large URLs, its time text and a status code, read from and
 * written back to XML. resolveXml resets every field, scans the node's element children to fill
 * them, then normalizes the time through formatDate. writeXml emits the same shape inside an
 * "items" tag, so its output can be read back by resolveXml.
 */
package com.belvetra.general.Data;

import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Toolkit.XmlToolkit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

public class ImageItem implements Serializable{

	private static final long serialVersionUID = -7565811468995717704L;
	public static final String TAG = "items";
	
	public String bigUrl = null;
	public String smallUrl = null;
	public String largeUrl = null;
	public String date = "";
	public int status = 1;
	
	/**
	 * Resetting first means anything absent from this node keeps its default rather than a value
	 * from an earlier parse; unknown child names are ignored and a repeated name overwrites the
	 * earlier value.
	 */
	public void resolveXml(Node node) throws Exception{
		smallUrl = null;
		bigUrl = null;
		largeUrl = null;
		date = "";
		status = 1;
		
		for(Node child = node.getFirstChild();child!=null;child = child.getNextSibling()){
			if(child.getNodeType() != Node.ELEMENT_NODE){
				continue;
			}
			
			String name = child.getNodeName();
			if(name.equals("item")){
				String type = ((Element)child).getAttribute("name");
				
				// The name attribute is matched case-insensitively, so "BIG" also fills bigUrl;
				// any other value is skipped.
				if(type.equalsIgnoreCase("big")){
					bigUrl = XmlToolkit.getNodeValue(child);
				}
				else if(type.equalsIgnoreCase("small")){
					smallUrl = XmlToolkit.getNodeValue(child);
				}
				else if(type.equalsIgnoreCase("large")){
					largeUrl = XmlToolkit.getNodeValue(child);
				}
			}
			else if(name.equals("phototime")){
				date = XmlToolkit.getNodeValue(child);
			}
			else if(name.equals("photostatus")){
				status = StringToolkit.getIntegerFromString(XmlToolkit.getNodeValue(child),10,1);
			}
		}
		
		formatDate();
	}
	
	/**
	 * The pattern is chosen by whether a space is present, and re-formatting pads fields:
	 * "2020-3-5" parses with yyyy-MM-dd and becomes "2020-03-05". If parsing throws, date keeps
	 * its raw text.
	 */
	private void formatDate(){
		if(date == null || date.length()==0){
			return;
		}
		
		try {
			String pattent;
			if(date.indexOf(" ")==-1){
				pattent = "yyyy-MM-dd";
			}
			else{
				pattent = "yyyy-MM-dd HH:mm:ss";
			}
			
			SimpleDateFormat sdf=new SimpleDateFormat(pattent);
			Date now = sdf.parse(date);

			date=sdf.format(now);
			System.out.println(date);
		} catch (Exception e) {  
			e.printStackTrace();  
		}
	}
	
	public void writeXml(XmlSerializer xml) throws Exception{
		xml.startTag(null, TAG);
		// Null or empty URLs and time produce no tag, so reading the output back restores them as
		// null and "".
		if(bigUrl!=null && bigUrl.length()!=0){
			XmlToolkit.writeTag(xml, "item",null,"name", "big", bigUrl);
		}
		if(smallUrl!=null && smallUrl.length()!=0){
			XmlToolkit.writeTag(xml, "item",null,"name", "small", smallUrl);
		}
		if(largeUrl!=null && largeUrl.length()!=0){
			XmlToolkit.writeTag(xml, "item",null,"name", "large", largeUrl);
		}
		if(date!=null && date.length()!=0){
			XmlToolkit.writeTag(xml, "phototime", date);
		}
		// Status is written even when it still holds the default 1.
		XmlToolkit.writeTag(xml, "photostatus", status);
		xml.endTag(null, TAG);
	}
}
