/*
 * Caches one controller per class, keyed by the fully qualified class name, and builds it lazily
 * through the subclass factory on first request. Callers get the same instance until
 * deleteController removes it and calls its release.
 */
package com.lib.framework_controller;

import com.lib.framework_controller.controller.Controller;

import java.util.HashMap;

public abstract class ControllerManager
{
	private HashMap<String, Controller> controllers;
	
	public ControllerManager()
	{
		controllers = new HashMap<String, Controller>();
	}
	
	/**
	 * A null class gives null, and so does a factory that throws. A failed creation is not cached,
	 * so the next call tries again.
	 */
	public Controller getController(Class<?> className)
	{
		Controller result = null;
		if (className != null)
		{
			String name = className.getName();
			result = controllers.get(name);
			if (result == null)
			{
				try
				{
					result = createController(className, name);
					controllers.put(name, result);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
		return result;
	}
	
	public void deleteController(Class<?>... className)
	{
		if (className != null)
		{
			for (Class<?> c:className)
			{
				if (c != null)
				{
					String name = c.getName();
					Controller ctl = controllers.remove(name);
					if (ctl != null)
					{
						ctl.release();
					}
				}
			}
			System.gc();
		}
	}
	
	protected abstract Controller createController(Class<?> className, String name);
	
	private void release()
	{
		
	}
}
