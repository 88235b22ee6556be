/*
 * Turns an XML node of "items" children into ImageItem objects plus two counters, then groups them
 * by month. resolveXml reads the imagecount and useimagecount attributes, parses each item and
 * calls sort("yyyy-MM"), which orders items newest-first and buckets them into SortedItem groups
 * keyed by the re-formatted date. getSortedGroup and getSortedGroupIndex map a flat position in
 * the sorted list to its group by summing group sizes in order. writeXml adds the counters as
 * attributes to a tag the caller has already started, then writes each item.
 */
package com.belvetra.general.Data;

import android.annotation.SuppressLint;

import com.lib.toolkit.StringToolkit;
import com.jalsaRex.Toolkit.XmlToolkit;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Vector;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlSerializer;

@SuppressLint("SimpleDateFormat") public class ImageList implements Serializable{

	private static final long serialVersionUID = 1414768858592147408L;
	/**
	 * images is the flat list; sortImages is rebuilt from it only by sort.
	 */
	private Vector<ImageItem> images = new Vector<ImageItem>();
	private Vector<SortedItem> sortImages = new Vector<SortedItem>();
	/**
	 * Both counters come only from the XML attributes and are not derived from images.size().
	 */
	private int count;
	private int usedCount;
	
	public class SortedItem implements Serializable{
		public String dateTime;
		public Vector<ImageItem> items = new Vector<ImageItem>();
	}
	
	/**
	 * Returns the live vector, so changes made through it leave the groups stale until sort runs
	 * again.
	 */
	public Vector<ImageItem> getAll(){
		return images;
	}
	
	public Vector<SortedItem> getSortedItems(){
		return sortImages;
	}
	
	public ImageItem itemAt(int n){
		if(n<0 || n>=images.size())return null;
		
		return images.elementAt(n);
	}
	
	public int size(){
		return images.size();
	}
	
	public int count(){
		return count;
	}
	
	public int getUsedCount(){
		return usedCount;
	}
	
	/**
	 * SimpleDateFormat parses a leading prefix, so "2021-05-03" and "2021-05-20 10:00:00" both
	 * format as "2021-05" and share a group; null, empty or unparsable dates fall into the ""
	 * group. Groups keep first-seen order.
	 */
	public void sort(String dateFormat){
		sortImages.clear();
		Collections.sort(images,mComperator);
		
		HashMap<String, SortedItem> map = new HashMap<String, ImageList.SortedItem>();
		
		SimpleDateFormat formater=new SimpleDateFormat(dateFormat);
		
		for(ImageItem item : images){
			String str = item.date;
			if(str==null)str="";
			
			try {
				Date date = formater.parse(str);
				str = formater.format(date);
			} catch (Exception e) {  
				e.printStackTrace();
				str = "";
			}
			
			SortedItem sortItem = map.get(str);
			if(sortItem == null){
				sortItem = new SortedItem();
				sortItem.dateTime = str;
				map.put(str,sortItem);
				sortImages.add(sortItem);
			}
			
			sortItem.items.add(item);
		}
	}
	
	public SortedItem getSortedGroup(int itemPosition){
		// Also returns null if sort has not built any groups yet.
		if(itemPosition<0 || itemPosition>=images.size() || sortImages.isEmpty()){
			return null;
		}
		
		int count = 0;
		for(SortedItem item : sortImages){
			count += item.items.size();
			// With group sizes 3 and 2, position 4 gives running totals 3 then 5, and 5 > 4
			// selects the second group.
			if(count>itemPosition){
				return item;
			}
		}
		return null;
	}
	
	public int getSortedGroupIndex(int itemPosition){
		if(itemPosition<0 || itemPosition>=images.size() || sortImages.isEmpty()){
			return -1;
		}
		
		int start = 0;
		int end = 0;
		int index = 0;
		for(SortedItem item : sortImages){
			end += item.items.size();
			if(itemPosition>=start && itemPosition<end){
				return index;
			}
			start = end;
			index++;
		}
		
		// Reached only when the group sizes sum to fewer than images.size().
		return sortImages.size()-1;
	}
	
	public void resolveXml(Node node) throws Exception{
		images.clear();
		
		Node child = node.getFirstChild();
		NamedNodeMap map = node.getAttributes();
		count = StringToolkit.getIntegerFromString(XmlToolkit.getAttributeValue(map, "imagecount"),10,0);
		usedCount = StringToolkit.getIntegerFromString(XmlToolkit.getAttributeValue(map, "useimagecount"),10,0);
		
		while(child != null){
			// Only element children whose name matches "items", ignoring case, become items.
			if(child.getNodeType() == Node.ELEMENT_NODE && child.getNodeName().equalsIgnoreCase(ImageItem.TAG)){
				ImageItem item = new ImageItem();
				item.resolveXml(child);
				images.add(item);
			}
			
			child = child.getNextSibling();
		}
		
		sort("yyyy-MM");
	}
	
	public void writeXml(XmlSerializer xml) throws Exception{
		// Zero counters are omitted, so a zero survives a round trip only as a missing attribute.
		if(count>0){
			xml.attribute(null, "imagecount", Integer.toString(count));
		}
		
		if(usedCount>0){
			xml.attribute(null, "useimagecount", Integer.toString(usedCount));
		}
		
		for(ImageItem item : images){
			item.writeXml(xml);
		}
	}
	
	/**
	 * Empty or null dates sort first; the rest sort by descending string order, so "2021-06" comes
	 * before "2021-05". Clamping the result to -1..1 does not change the order.
	 */
	private static Comparator<ImageItem> mComperator=new Comparator<ImageItem>(){
	    public int compare(ImageItem item1,ImageItem item2){
	    	String t1 = item1.date;
	    	String t2 = item2.date;
	    	
	    	int ret = 0;
	    	if(t1==null || t1.length()==0){
	    		if(t2==null || t2.length()==0){
	    			ret = 0;
	    		}
	    		else{
	    			ret = -1;
	    		}
	    	}
	    	else if(t2==null || t2.length()==0){
	    		ret = 1;
	    	}
	    	else{
	    		ret = t2.compareTo(t1);
	    		if(ret<-1){
	    			ret = -1;
	    		}
	    		else if(ret>1){
	    			ret = 1;
	    		}
	    	}
	    	
	    	return ret;
	       
	    }
	};
}
