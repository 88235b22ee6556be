/*
 * Serializable record of one upload and its check result.
 */
package com.jalsaRex.Data;

import java.io.Serializable;

public class UploadInfo implements Serializable
{
	/**
	 * Static, so it is not serialized: ids count from 0 again in each process, and each new object
	 * takes the next value.
	 */
	private static long ids = 0;
	
	public String id = Long.toString(ids++);
	public String cityCode = null;
	public String cityName = null;
	public String commCode = null;
	public String commName = null;
	public String street = null;
	public String remark = null;
	public String offer_time = null;
	public String check_time = null;
	public int checkCode = 0;
	public String checkReason = null;
	
}
