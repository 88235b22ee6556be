/*
 * Base for controllers that run operations on behalf of the current activity and report results to
 * registered listeners. Each holds the application, an optional current activity used as context
 * and for navigation, a listener map keyed by toString, and an optional handler that a subclass
 * builds in onCreateHandler. Subclasses define release and cancelOperation; release also runs from
 * finalize.
 */
package com.lib.framework_controller.controller;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lib.framework_controller.Data.ExcuteResult;
import com.lib.framework_controller.MainApplication;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class Controller
{
	protected MainApplication app;
	protected Activity currentAct;
	protected HashMap<String, ControlListener> listeners;
	protected Handler handler;
	
	public Controller(Context context)
	{
		app = null;
		currentAct = null;
		listeners = new HashMap<String, ControlListener>();
		handler = null; 
		setApplicationContent(context);
	}
	/*
	 * controller创建Handler*/
	public void createHandler(){
		// Must be called explicitly: the constructor leaves the handler null, and the base factory
		// returns null.
		handler = onCreateHandler();
	}
	/*
	 * controller创建Handler*/
	public Handler onCreateHandler(){
		return null;
	}
	
	public void setApplicationContent(Context context)
	{
		if (context != null)
		{
			if (context instanceof Application)
			{
				// The cast requires the application to be a MainApplication subclass; any other
				// type throws ClassCastException.
				app = (MainApplication) context;
			}
			else
			{
				app = (MainApplication) context.getApplicationContext();
			}
		}
	}

	public Context getContext()
	{
		// Prefers the current activity. With none it falls back to the application, which needs a
		// non-null context at construction.
		return currentAct != null ? currentAct : app.getApplicationContext();
	}
	
	public void addExcuteListener(ControlListener listener) throws Exception
	{
		if (listener == null)
		{
			throw new NullPointerException("can not set an null listener!\n[Controller]addExcuteListener");
		}
		// Listeners are keyed by toString, so two listeners with equal strings replace each other,
		// and re-adding the same one keeps a single entry.
		String name = listener.toString();
		listeners.remove(name);
		listeners.put(name, listener);
	}
	
	public void setCurrentAct(Activity act)
	{
		currentAct = act;
	}
	
	protected void finishCurrentAct()
	{
		if (currentAct != null)
		{
			currentAct.finish();
		}
		currentAct = null;
	}
	
	/**
	 * A null result notifies nobody. A listener that throws is logged and the remaining listeners
	 * are still called. A copy is walked, so listeners may remove themselves from their callback.
	 */
	protected void excuteFinished(ExcuteResult result)
	{
		for (ControlListener listener:new ArrayList<ControlListener>(listeners.values()))
		{
			if (result != null && listener != null)
			{
				try {
					listener.onExcuteResult(result);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public void removeListener(ControlListener listener)
	{
		if (listener != null)
		{
			listeners.remove(listener.toString());
		}
	}
	
	public void clearListener()
	{
		listeners.clear();
	}
	
	public abstract void release();
	public abstract void cancelOperation();
	
	/**
	 * The next activity is started before the current one is finished and cleared. With no current
	 * activity, the application context starts it in a new task.
	 */
	public void changeToNextActivity(Class<?> nextAct, Intent intent)
	{
		if (intent == null)
		{
			intent = new Intent();
		}
		if (currentAct != null)
		{
			intent.setClass(currentAct, nextAct);
		}
		else
		{
			intent.setClass(app, nextAct);
		}
		if (currentAct != null)
		{
			currentAct.startActivity(intent);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			app.startActivity(intent);
		}
		finishCurrentAct();
	}

	@Override
	protected void finalize() throws Throwable {
		try {
			// Exceptions from release are logged so that finalization still reaches
			// super.finalize.
			release();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.finalize();
	}
	
}
