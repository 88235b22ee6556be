/*
 * Holds counts keyed by the Type_ byte constants, plus payment and balance amounts. setData stores
 * a count under a type, and getData reads it back, giving 0 for a type never set. clear drops all
 * counts but leaves the four amounts untouched.
 */
package com.jalsaRex.Data;

import java.util.HashMap;

public class NetPicStatus 
{
	public float payment = 0;
	public float balance = 0;
	
	public float paymentha = 0;
	public float balanceha = 0;
	
	public static final byte Type_uploaded = 1;
	public static final byte Type_waitForConfirm = 0;
	public static final byte Type_passed = 2;
	public static final byte Type_refused = 3;
	public static final byte Type_charged = 4;
	public static final byte Type_unCharged = 5;
	public static final byte Type_comm_waitForConfirm = 6;
	public static final byte Type_comm_uploaded = 7;
	public static final byte Type_comm_passed = 8;
	public static final byte Type_comm_refused = 9;
	public static final byte Type_comm_charged = 10;
	public static final byte Type_comm_unCharged = 11;
	
	public HashMap<Byte, Integer> map = new HashMap<Byte, Integer>();
	
	public void setData(Byte type, int count)
	{
		if(type != null)
		{
			map.remove(type);
			map.put(type, count);
		}
	}
	
	/**
	 * The byte argument boxes to Byte, so it finds keys stored by setData.
	 */
	public int getData(byte type)
	{
		Integer count = map.get(type);
		if(count == null)
			return 0;
		else
			return count.intValue();
	}
	
	public void clear()
	{
		map.clear();
	}
}
