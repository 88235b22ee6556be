/*
 * Base for one page of search results held in a vector, with the server's total and this page's
 * skip offset; subclasses supply sort.
 */
package com.jalsaRex.Data;

import java.util.Vector;

public abstract class SearchBin<T>
{
	public boolean isSale = true;
	
	protected Vector<T> data = new Vector<T>();
	
	//服务器端内容信息
	public int total = 0;	
	public int skip = 0;
	
	public abstract void sort();
	
	public void addData(T data)
	{
		
	}
	
	public Vector<T> getData()
	{
		return data;
	}
	
	public void removeData(int index)
	{
		if(index >= 0)
		{
			try
			{
				data.remove(index);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	public void clear()
	{
		data.clear();
		System.gc();
	}
	
	public Object getData(int index)
	{
		if(index >= 0 && index < data.size())
			return data.elementAt(index);
		
		return null;
	}
	
	public boolean isEmpty()
	{
		return data.isEmpty();
	}
	
	public int size()
	{
		return data.size();
	}
	
	public boolean havePreviorsPage()
	{
		return (skip > 0 && total > 0) ? true : false;
	}
	
	/**
	 * Example: total 45, skip 20 and 20 items held gives 40 < 45, so true. A zero total always
	 * gives false.
	 */
	public boolean haveNextPage()
	{
		return ((total > 0) && (skip + data.size() < total)) ? true : false;
	}
}
