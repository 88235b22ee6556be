/*
 * Holds one charge record's time, amount, phone and uid as strings.
 */
package com.jalsaRex.Data;

public class ChargeData 
{
	public String time;
	public String amount;
	
	public String phone;
	public String uid;
}
