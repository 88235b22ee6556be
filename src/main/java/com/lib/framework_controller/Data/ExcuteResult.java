/*
 * Carries an operation code plus named values from a controller to its listeners.
 */
package com.lib.framework_controller.Data;

import java.util.HashMap;

public class ExcuteResult
{
	public int optCode;
	public HashMap<String, Object> value;
	
	public ExcuteResult(int optCode)
	{
		this.optCode = optCode;
		value = new HashMap<String, Object>();
	}
	
	public Object putValue(String name, Object obj)
	{
		// A null name or value is ignored and yields null; otherwise the previous value stored
		// under that name is returned.
		return name == null || obj == null ? null : value.put(name, obj);
	}
	
	public Object getValue(String name)
	{
		return value == null ? null : value.get(name);
	}

	@Override
	protected void finalize() throws Throwable {
		if(value != null){
			value.clear();
			value = null;
		}
		super.finalize();
	}
	
}
