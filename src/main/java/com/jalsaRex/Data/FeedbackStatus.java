/*
 * Tracks one feedback submission: a status taken from the four STATUS_ constants, an error code
 * and message, and the related ids and community name.
 */
package com.jalsaRex.Data;

public class FeedbackStatus 
{
	public static final byte STATUS_INACTIVITED = 0;// 状态未激活的
	public static final byte STATUS_SENDDING = 1;// 正在发送中
	public static final byte STATUS_SEND_FAILED = 2;// 发送不成功
	public static final byte STATUS_SEND_SUCCESS = 3;// 发送成功

	public byte status = STATUS_INACTIVITED;
	public byte errcode = 0;
	public String errMsg = null;
	
	public String id = null;
	public String commId = null;
	public String commName = null;
	
	/**
	 * Returns every field to its starting value so the object can be reused.
	 */
	public void reset()
	{
		status = STATUS_INACTIVITED;
		errcode = 0;
		errMsg = null;
		id = null;
		commId = null;
		commName = null;
	}
}
