/*
 * Carries an add-community outcome: flag, description, id and result code.
 */
package com.jalsaRex.Data;

public class CommunicateAddResult 
{
	public boolean success = false;
	public String description = "";
	public String id = "";
	
	//添加结果
	public int resultCode = 0;
}
