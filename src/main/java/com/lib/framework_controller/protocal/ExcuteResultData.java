/*
 * Plain result holder: success flag, result objects, error code and message.
 */
package com.lib.framework_controller.protocal;

public class ExcuteResultData
{
	public boolean success = true;
	public Object[] results = null;
	public int errCode = 0;
	public String errMsg = null;
}
