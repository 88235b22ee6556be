/*
 * Keeps a page of upload records and saves it to a file with Java serialization. The type chooses
 * the layout. Type_comm keeps a flat vector of records. Type_pic keeps ordered groups, a map from
 * group id to group, and a map from group id to that group's pictures. count, isEmpty and
 * getPicinfoFromGroup each branch on the type. Lists from further pages are merged with append,
 * and page and totalCount are set by the caller.
 */
package com.jalsaRex.Data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class UploadInfoDataList implements Serializable
{
	public static final byte Type_pic = 0;
	public static final byte Type_comm = 1;
	
	public static final byte CheckStatus_passed = 2;
	public static final byte CheckStatus_refused = 3;
	
	public static final byte CheckStatus_unpassed = 4;
	public static final byte CheckStatus_undefined = 5;
	
	/**
	 * Chooses which containers count, isEmpty and getPicinfoFromGroup read.
	 */
	private byte type = Type_comm;
	private byte status = CheckStatus_undefined;
	private int totalCount = 0;
	private int page = 0;
	private Vector<UploadInfo> data = new Vector<UploadInfo>();
	
	private HashMap<String, UploadInfoPicGroup> groupMap = null;//key为id, value为UploadInfoPicGroup对象
	/**
	 * Ordered groups; getPicinfoFromGroup and count use positions in this vector. addGroup(group,
	 * datas) and append keep it holding the same groups as groupMap.
	 */
	private Vector<UploadInfoPicGroup> group = null;
	
	private HashMap<String, Vector<UploadInfo>> picDataLists = null;//key为groupid, value为pic信息列表
	
	private UploadInfoDataList()
	{
	}
	
	/**
	 * Only the picture type allocates the group containers; comm lists keep them null.
	 */
	public UploadInfoDataList(byte type, byte checkStatus)
	{
		this.type = type;
		this.status = checkStatus; 
		if(type == Type_pic)
			initPicDataContent();
	}
	
	/**
	 * Copies the elements into this list's own vector; status stays undefined.
	 */
	public UploadInfoDataList(Vector<UploadInfo> data, byte type)
	{
		if(data != null)
			this.data.addAll(data);
		
		this.type = type;

		if(type == Type_pic)
			initPicDataContent();
	}
	
	/**
	 * Each container is created only when null, so calling this again keeps what is already
	 * stored.
	 */
	private void initPicDataContent()
	{
		if(groupMap == null)
			groupMap = new HashMap<String, UploadInfoPicGroup>();

		if(group == null)
			group = new Vector<UploadInfoPicGroup>();
		
		if(picDataLists == null)
			picDataLists = new HashMap<String, Vector<UploadInfo>>();
	}
	
	public Vector<UploadInfoPicGroup> getGroup()
	{
		return group;
	}
	
	/**
	 * For comm lists groupIndex is ignored and itemIndex indexes data. For picture lists the group
	 * at groupIndex gives an id, and that id gives the picture vector. Example: groupIndex 1 and
	 * itemIndex 2 return the third picture of the second group; any index out of range gives null.
	 */
	public UploadInfo getPicinfoFromGroup(int groupIndex, int itemIndex)
	{
		UploadInfo rst = null;
		
		if(itemIndex < 0)
			return rst;
		
		if(type == Type_comm)
		{
			if(data == null)
				return rst;
			if(itemIndex >= data.size())
				return rst;

			rst = data.elementAt(itemIndex);
		}
		else
		{
			if(groupIndex < 0 || groupIndex < 0 || group == null || groupIndex >= group.size())
				return rst;
			
			UploadInfoPicGroup g = group.elementAt(groupIndex);
			Vector<UploadInfo> datas = picDataLists.get(g.id);
			if(datas == null)
				return rst;
			if(itemIndex >= datas.size())
				return rst;
			
			rst = datas.elementAt(itemIndex);
		}
		
		return rst;
	}
	
	/**
	 * Returns the stored vector itself, so changes made by the caller change this list.
	 */
	public Vector<UploadInfo> getPicInfoFromGroup(String groupId)
	{
		if(groupId == null)
			return null;
		
		return picDataLists.get(groupId);
	}
	
	public UploadInfoPicGroup getGroupInfo(String id)
	{
		if(id != null && groupMap != null)
			return groupMap.get(id);
		else
			return null;
	}
	
	/**
	 * Linear scan of the group's pictures; returns the first with a matching id, or null.
	 */
	public UploadInfo getPicInfo(String groupId, String picId)
	{
		UploadInfo picdata = null;
		if(groupId == null)
			return picdata;
		if(picId == null)
			return picdata;
		
		if(picDataLists == null)
			return picdata;
		
		Vector<UploadInfo> infos = picDataLists.get(groupId);
		
		if(infos == null)
			return picdata;
		
		for(UploadInfo info : infos)
		{
			if(info.id.equals(picId))
			{
				picdata = info;
				break;
			}
		}
		
		return picdata;
	}
	
	/**
	 * For picture lists this counts groups, not pictures.
	 */
	public int count()
	{
		int count = 0;

		if(type == Type_comm)
		{
			count = data == null ? 0 : data.size();
		}
		else
		{
			count = group == null ? 0 : group.size();
		}
		
		return count;
	}
	
	/**
	 * Set by the caller and independent of how many records are held.
	 */
	public int getTotalCount()
	{
		return totalCount;
	}
	
	public void setTotalCount(int count)
	{
		this.totalCount = count;
	}
	
	/**
	 * Returns the live vector, not a copy.
	 */
	public Vector<UploadInfo> getAll()
	{
		return data;
	}
	
	public boolean isEmpty()
	{
		boolean isEmpty = true;
		if(type == Type_pic)
		{
			if(group == null)
				isEmpty = true;
			else
				isEmpty = group.isEmpty();
		}
		else
		{
			if(data == null)
				isEmpty = true;
			else
				isEmpty = data.isEmpty();
		}
		
		return isEmpty;
	}
	
	public void append(Vector<UploadInfo> data)
	{
		if(data == null || data.isEmpty())
			return;
		
		if(this.data == null)
			this.data = new Vector<UploadInfo>();
		
		this.data.addAll(data);
	}
	
	public void append(UploadInfo info)
	{
		if(info == null)
			return;
		
		if(data == null)
			data = new Vector<UploadInfo>();
		
		data.add(info);
	}
	
	/**
	 * Replaces a group with the same id in place in the ordered vector; groupMap always takes the
	 * new object. A group whose id is not yet in the vector goes only into groupMap. Picture lists
	 * are not touched.
	 */
	public HashMap<String, Vector<UploadInfo>> addGroup(UploadInfoPicGroup group)
	{
		if(group == null)
			return picDataLists;
		
		initPicDataContent();
		
		if(groupMap.containsKey(group.id))
			groupMap.remove(group.id);
		
		int index = 0;
		for(UploadInfoPicGroup gitem : this.group)
		{
			if(gitem.id.equals(group.id))
			{
				// The loop breaks right after changing the vector, so the for-each iterator is
				// never advanced over the modified vector.
				this.group.remove(index);
				this.group.insertElementAt(group, index);
				break;
			}
			
			index++;
		}
		
		groupMap.put(group.id, group);
		
		return picDataLists;
	}
	
	/**
	 * Adds the group, or replaces a group with the same id in place, in both the map and the
	 * vector. datas is appended to that group's pictures rather than replacing them; the first
	 * time, it is copied into a new vector.
	 */
	public HashMap<String, Vector<UploadInfo>> addGroup(UploadInfoPicGroup group, Vector<UploadInfo> datas)
	{
		if(group == null)
			return picDataLists;
		
		initPicDataContent();
		
		if(groupMap.containsKey(group.id))
			groupMap.remove(group.id);
		
		groupMap.put(group.id, group);
		
		int index = 0;
		// Becomes true when an existing entry was replaced; only otherwise is the group appended
		// at the end.
		boolean needAdd = false;
		for(UploadInfoPicGroup gitem : this.group)
		{
			if(gitem.id.equals(group.id))
			{
				needAdd = true;
				this.group.remove(index);
				this.group.insertElementAt(group, index);
				break;
			}
			
			index++;
		}
		
		if(!needAdd)
			this.group.add(group);
		
		Vector<UploadInfo> items = picDataLists.get(group.id);
		if(datas != null)
		{
			if(items == null)
			{
				items = new Vector<UploadInfo>();
				items.addAll(datas);
				picDataLists.put(group.id, items);
			}
			else
			{
				items.addAll(datas);
			}
		}
		
		return picDataLists;
	}
	
	public void setPage(int page)
	{
		this.page = page;
	}
	
	public int getPage()
	{
		return page;
	}
	
	/**
	 * Only computes the following page number; page itself is unchanged.
	 */
	public int nextPage()
	{
		return page + 1;
	}
	
	/**
	 * Merges another list of the same type and returns false when the types differ. For comm lists
	 * an empty incoming list returns true with nothing changed. For picture lists the records are
	 * appended, and each group whose id is not yet known is added with its pictures. A group
	 * already present is skipped along with its pictures.
	 */
	public boolean append(UploadInfoDataList infos)
	{
		if(infos == null)
			return false;
		
		if(infos.getType() == type)
		{
			Vector<UploadInfo> data = infos.getAll();
			if(this.data == null)
				this.data = new Vector<UploadInfo>();
			
			if((data == null || data.isEmpty()) && type == Type_comm)
				return true;
			
			this.data.addAll(data);
			
			if(type == Type_pic)
			{
				initPicDataContent();
				
				Vector<UploadInfoPicGroup> group = infos.getGroup();
				if(group != null)
				{
					for(UploadInfoPicGroup gdata : group)
					{
						if(!groupMap.containsKey(gdata.id))
						{
							groupMap.put(gdata.id, gdata);
							
							this.group.add(gdata);
							
							// A group added without a picture vector brings no pictures.
							if(infos.getPicInfoFromGroup(gdata.id) == null)
								continue;
							
							Vector<UploadInfo> pdata = picDataLists.get(gdata.id);
							if(pdata == null)
							{
								pdata = new Vector<UploadInfo>();
								pdata.addAll(infos.getPicInfoFromGroup(gdata.id));
								picDataLists.put(gdata.id, pdata);
							}
							else
							{
								pdata.addAll(infos.getPicInfoFromGroup(gdata.id));
							}
						}
					}
				}
			}
			
			return true;
		}
		
		return false;
	}
	
	// keeps only the last leftCount items
	public void setSize(int leftCount)
	{
		if(data == null || leftCount >= data.size())
			return;
		
		Vector<UploadInfo> list = new Vector<UploadInfo>(data.subList(data.size() - leftCount, data.size()));
		List<UploadInfo> del = data.subList(0, data.size() - leftCount);
		
		// The new vector is built before data is reassigned, and del still points into the old
		// vector.
		data = null;
		data = list;
		
		int len = del.size(); 
		for(int i = 0; i < len; i++)
		{
			del.remove(0);
		}
		
		System.gc();
	}
	
	/**
	 * Clears only the flat records; groups and picture lists stay.
	 */
	public void clear()
	{
		data.clear();
		System.gc();
	}
	
	public void setType(byte type)
	{
		this.type = type;
	}
	
	public byte getType()
	{
		return type;
	}
	
	public byte getStatus()
	{
		return status;
	}
	
	/**
	 * Deletes and recreates an existing file, then writes the whole object, maps included. Errors
	 * are printed and otherwise ignored.
	 */
	public void save(String filePath)
	{
		if(filePath == null || filePath.length() == 0)
			return;
		
		try
		{
			File file = new File(filePath);
			if(file.exists() && file.isFile())
			{
				file.delete();
				file = new File(filePath);
				file.createNewFile();
			}
			
			FileOutputStream fos = new FileOutputStream(file);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this);
			oos.flush();
			oos.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Returns null for an empty path, a missing file, or any failure to read or cast the stored
	 * object.
	 */
	public static UploadInfoDataList load(String filePath)
	{
		if(filePath == null || filePath.length() == 0)
			return null;
		
		UploadInfoDataList data = null;
		
		try
		{
			File file = new File(filePath);
			if(file.exists() && file.isFile())
			{
				FileInputStream fis = new FileInputStream(file);
				ObjectInputStream ois = new ObjectInputStream(fis);
				data = (UploadInfoDataList)ois.readObject();
				
				ois.close();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			data = null;
		}
		
		return data;
	}
}
