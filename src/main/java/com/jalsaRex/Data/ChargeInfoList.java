/*
 * Wraps a Vector of ChargeData with a description. getData and count handle a null vector by
 * returning null or 0, and addData skips null records.
 */
package com.jalsaRex.Data;

import java.util.Vector;

public class ChargeInfoList 
{
	private Vector<ChargeData> data = new Vector<ChargeData>();
	public String description = "";
	
	public void addData(ChargeData _data)
	{
		if( _data != null )
			data.add(_data);
	}
	
	public void resetData( Vector<ChargeData> _data )
	{
		if( this.data != null )
		{
			// The old vector is emptied before it is replaced, so anyone still holding it from
			// getAll sees it empty.
			this.data.clear();
			this.data = null;
		}
		this.data = _data;
	} 
	
	public void clear()
	{
		if( this.data != null )
			this.data.clear();
	}
	
	public Vector<ChargeData> getAll()
	{
		return data;
	}
	
	public ChargeData getData( int index )
	{
		if( this.data == null || index < 0 || index >= data.size() )
			return null;
		return data.elementAt(index);
	}
	
	public int count()
	{
		return this.data == null ? 0 : data.size();
	}
}
