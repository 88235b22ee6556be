/*
 * Holds HaData community records in the inherited data list, with two indexes by name and by id
 * kept in step with that list. createFromXml rebuilds all three from server XML using
 * XmlPullParser; while parsing, the resultlist tag sets isSale, total and skip. addData, append,
 * both removeData overloads and clear each update the list and the maps together. sort orders the
 * list by distance.
 */
package com.jalsaRex.Data;

import com.lib.toolkit.StringToolkit;

import java.io.StringReader;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class CommunityData extends SearchBin {
	//可以通过名字快速找出Data
	private HashMap<String,HaData> nameMap = new HashMap<String, HaData>();
	//可以通过小区id找出对应的数据
	private HashMap<String,HaData> idMap = new HashMap<String, HaData>();
	
	/**
	 * 添加一条数据
	 * @param obj
	 */
	public void addData( Object obj ) 
	{
		if( obj != null )
		{
			HaData dt = (HaData)obj;
			// Records with a null or empty name are still added to the list, but they are not
			// indexed by name or by id.
			if( dt.name != null && dt.name.length() != 0 )
			{
				nameMap.put(dt.name, dt);
				idMap.put(dt.id, dt);
			}
			data.add(obj);
		}
	}	
	
	/**
	 * 从服务器返回的XML中解析小区数据
	 * @param str XML文本
	 */
	public void createFromXml( String str )
	{
		// Null or empty input leaves the current data untouched; any other input clears everything
		// before parsing.
		if( str == null || str.length() == 0 )
			return;
		
		this.data.clear();
		this.nameMap.clear();
		this.idMap.clear();
		
		//去掉XML前面多余的内容
		StringBuffer sb = new StringBuffer();
		// Drops any text before the first '<'. For example, "OK<resultlist>" is parsed from
		// "<resultlist>".
		int i = str.indexOf("<");
		if( i > 0 )
			sb.append(str.substring(i));
		else
			sb.append(str);
		
		try
		{
			XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
			if( parser != null )
			{
				parser.setInput(new StringReader(sb.toString()));
				int event = parser.getEventType();
				HaData item = null;
				for( ; event != XmlPullParser.END_DOCUMENT; event = parser.next() )
				{
					if( event != XmlPullParser.START_TAG )
						continue;
					
					String tag = parser.getName();
					String attr;
					if( tag.equals("resultlist") )
					{
						// A type of "ha" sets isSale to true and "lease" sets it to false; any
						// other value keeps the previous setting.
						attr = parser.getAttributeValue(null, "type");
						if( attr != null && attr.length() != 0 )
						{
							if( attr.equals("ha") )
								isSale = true;
							else if( attr.equals("lease") )
								isSale = false;
						}
						attr = parser.getAttributeValue(null, "total");
						if( attr != null && attr.length() != 0 )
							total = Integer.parseInt(attr);
						attr = parser.getAttributeValue(null, "skip");
						if( attr != null && attr.length() != 0 )
							skip = Integer.parseInt(attr);
						continue;
					}
					// Each lease tag starts a new record.
					if( tag.equals("lease") )
					{
						item = new HaData();
						this.data.add(item);
						continue;
					}
					if( tag.equals("ha") )
					{
						// In a sale listing each ha tag starts a new record; in a lease listing it
						// only adds builder details to the current record.
						if( isSale )
						{
							item = new HaData();
							this.data.add(item);
						}
						if( parser.getAttributeCount() > 0 )
						{
							item.haid = parser.getAttributeValue(null, "id");
							item.haname = parser.nextText();
						}
						continue;
					}
					
					// The first attribute of a field tag is kept as the street or district id.
					if( parser.getAttributeCount() > 0 )
						attr = parser.getAttributeValue(0);
					else
						attr = "";
					// nextText reads the element's text. If the element has a child element it
					// throws, which ends the parse.
					String value = parser.nextText();
					
					if( tag.equals("id") )
					{
						item.id = value;
						idMap.put(value, item);
					}
					else if( tag.equals("street") )
					{
						item.streetname = value;
						item.streetid = attr;
					}
					else if( tag.equals("district") )
					{
						item.districtname = value;
						item.districtid = attr;
					}
					else if( tag.equals("name") )
					{
						item.name = value;
						nameMap.put(value, item);
					}
					else if( tag.equals("hatype") )
					{
						// Only a hatype of "2" marks the record as not passed; any other value
						// leaves isPassedComm true.
						if( value != null && value.length() != 0 && value.equals("2") )
							item.isPassedComm = false;
					}
					else if( tag.equals("imageprice") )
					{
						if( value != null && value.length() != 0 )
							item.price = Float.parseFloat(value);
					}
					else if( tag.equals("price") )
					{
						if( value != null && value.length() != 0 )
							item.salePrice = StringToolkit.getFloatFromString(value.replaceAll("[,]", ""), 0.0F);
						item.isNewSalePrice = StringToolkit.getBooleanFromStr(parser.getAttributeValue(null, "new"), false);
					}
					else if( tag.equals("leaseprice") )
					{
						if( value != null && value.length() != 0 )
							item.leasePrice = StringToolkit.getFloatFromString(value.replaceAll("[,]", ""), 0.0F);
					}
					else if( tag.equals("imagecount") )
					{
						try
						{
							if( value.length() != 0 )
								item.imageCount = Integer.parseInt(value);
						}
						catch( Exception e )
						{
							e.printStackTrace();
						}
					}
					else if( tag.equals("imageurl") )
					{
						// "--" means no image and is stored as null.
						if( value != null && !value.equals("--") )
							item.imageUrl = value;
						else
							item.imageUrl = null;
					}
					else if( tag.equals("address") )
					{
						item.address = value;
					}
					else if( tag.equals("location") )
					{
						//格式为 经度,纬度
						if( value != null && value.length() > 0 )
						{
							// Removes spaces and splits at the first comma, so "121.47, 31.23"
							// gives log "121.47" and lat "31.23". Without a comma, hasGps stays
							// false.
							value = value.replace(" ", "");
							int index = value.indexOf(",");
							if( index != -1 )
							{
								item.log = value.substring(0, index);
								item.lat = value.substring(index + 1);
								item.hasGps = true;
							}
						}
					}
					else if( tag.equals("distance") )
					{
						if( value != null && value.length() != 0 )
						{
							try
							{
								//距离向上取整到20的倍数
								int dis = (int)Float.parseFloat(value);
								// First drops the units digit, then rounds up to a multiple of 20.
								// For example, 137.6 becomes 137, then 130, then 140; 125 becomes
								// 120 and stays at 120.
								dis -= dis % 10;
								if( dis % 20 != 0 )
									dis = (dis / 20 + 1) * 20;
								item.distance = dis;
							}
							catch( Exception e )
							{
								// When the float parse fails, the fallback parse is used without
								// rounding.
								item.distance = StringToolkit.getFloatFromString(value, 0.0F);
								e.printStackTrace();
							}
						}
						else
						{
							item.distance = StringToolkit.getFloatFromString(value, 0.0F);
						}
					}
					else if( tag.equals("floor") )
					{
						item.floor = value;
					}
					else if( tag.equals("publish") )
					{
						item.publicTime = value;
					}
					else if( tag.equals("areasize") )
					{
						item.areasize = value;
					}
				}
			}
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		
		// If no records were parsed, total and skip are reset to 0.
		if( this.data.size() == 0 )
		{
			total = 0;
			skip = 0;
		}
	}
	
	/**
	 * 清空数据
	 */
	public void clear() 
	{
		super.clear();
		this.nameMap.clear();
		this.idMap.clear();
	}
	/**
	 * 剔除数据
	 */
	public void removeData(  int index ) 
	{
		// An index out of range skips the map removal but is still passed to super.removeData.
		if( index >= 0 && index < data.size() )
		{
			HaData dt = (HaData)data.elementAt(index);
			nameMap.remove(dt.name);
			idMap.remove(dt.id );
		}
		super.removeData(index);
	}
	
	public void removeData( String id )
	{
		if( id != null )
		{
			// The record is removed from the list by reference, because HaData does not override
			// equals.
			HaData data = idMap.remove(id);
			if( data != null )
			{
				this.nameMap.remove(data.name);
				this.data.remove(data);
			}
		}
	}	
	
	/**
	 * 通过名字查找数据
	 * @param name 要查找的名字
	 * @return 找到的数据
	 */
	public HaData getDataByName( String name )
	{
		if( name == null )
			return null;
		return nameMap.get(name);
	}
	
	/**
	 * 通过id查找数据
	 * @param id 要查找的id
	 * @return 找到的数据
	 */
	public HaData getDataById( String id )
	{
		if( id == null )
			return null;
		return idMap.get(id);
	}	
	
	/**
	 * 获取ID映射表
	 * @return id引用映射表
	 */
	public HashMap<String,HaData> getIdRefrenceMap()
	{
		// Returns the live map, so changes made through it affect getDataById.
		return this.idMap;
	}
	
	
	/**
	 * This is an inner class, so every record is created through a CommunityData instance.
	 */
	public class HaData
	{
		//是否有GPS信息
		public boolean hasGps = false;
		//小区id
		public String id = null;
		//小区名称
		public String name = null;
		//开发商id
		public String haid = null;
		//开发商名称
		public String haname = null;
		//街道id
		public String streetid = null;
		//街道名称
		public String streetname = null;
		//区域id
		public String districtid = null;
		//区域名称
		public String districtname = null;
		//地址
		public String address = null;
		//图片地址
		public String imageUrl = null;
		//图片数量
		public int imageCount = -1;
		//*****************
		//图片均价
		public float price = 0.0F;
		//新盘出售均价，只在新盘中才能取到值
		public float salePrice = 0.0F;
		//租赁均价，只在新盘中才能取到值
		public float leasePrice = 0.0F;
		//新盘出售，是否采用新的位置
		public boolean isNewSalePrice = false;
		//*****************
		//参考均价
		public String totalprice = null;
		public String areasize = null;
		//楼层
		public String floor = "";
		//时间
		public String publicTime = null;
		//纬度
		public String lat = null;
		//经度
		public String log = null;
		
		//距离施工地点的距离
		public float distance = 0.0F;
		
		public boolean isPassedComm = true;//是否通过了小区注册
	}
	
	public void append( CommunityData commuData )
	{
		if( commuData != null )
		{
			// Unlike addData, this also indexes records with a null name or id. The records are
			// shared with commuData, not copied.
			Vector<HaData> datas = commuData.getData(); 
			Iterator<HaData> it = datas.iterator();
			while( it.hasNext() )
			{
				HaData item = it.next();
				nameMap.put(item.name, item);
				idMap.put(item.id, item);
			}
			this.data.addAll(datas);		
		}
	}

	/**
	 * 根据小区的距离进行排序
	 */
	@Override
	public void sort() 
	{
		Collections.sort(this.data, new Comparator<HaData>(){
			@Override
			public int compare(HaData o1, HaData o2) 
			{
				// Null records and records without a positive distance compare as equal to any
				// other record.
				if ( o1 == null
				   || o2 == null
				  )
					return 0;
				
				//没有距离信息的不进行排序
				if( o1.distance <= 0L
				 || o2.distance <= 0L	
				  )
					return 0;
				
				float item1 = o1.distance;
				float item2 = o2.distance;
				
				// Sorts in ascending order, so a record at 80 comes before one at 140.
				if(item2  > item1) 
		            return -1;
		        else if(item2 < item1)  
		            return 1;  
		        return 0;  
			}
		});		
	}

}
