/*
 * Runs one background job at a time. Each excute call cancels any earlier task, stamps a new run
 * id, and starts an AsyncTask that calls doBackGround and then postResult on the main thread.
 * Subclasses may report progress through publishProgress.
 */
package com.lib.framework_controller.protocal;

import android.content.Context;
import android.os.AsyncTask;

/**
 * 通讯业务模型的统一实现类型
 *
 */
public abstract class Protocal
{
	public static final short SUCCESS = -100;
	public static final short ERR_NET_ERROR = -99;
	public static final short ERR_UNKNOWN = -98;
	public static final short ERR_CANNOT_RESOLVEDATA = -97;
	
	protected Object param;
 	private int excuteId;
	protected Context context;
	
	private Task task;
	private boolean isRunning;
	
	protected Protocal()
	{
		param = null;
		excuteId = 0;
		context = null;
		task = null;
		isRunning = false;
	}
	
	protected abstract Object doBackGround(Object param);
	protected abstract void postResult(Object param, Object result);
	
	public boolean isRunning()
	{
		return isRunning;
	}
	
	protected synchronized void excute(Context context, Object param)
	{
		this.context = context;
		this.param = param;
		// The id is bumped before cancelling, so a superseded task whose onPostExecute still runs
		// sees a mismatched id and drops its result. Example: run 1 gets id 1; a second excute
		// makes excuteId 2, so run 1's result is ignored.
		excuteId++;
		cancel();
		isRunning = true;
		task = new Task();
		task.execute(param);
	}
	
	public void cancel()
	{
		try
		{
			if (task  != null)
			{
				task.cancel(true);
				task = null;
				isRunning = false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	protected void onProgressUpdate(Object... progress)
	{
		
	}
	
	protected void publishProgress(Object... progress)
	{
		if (task != null)
		{
			task.publicProgress(progress);
		}
	}

	protected class Task extends AsyncTask<Object, Object, Object>
	{
		private int id;
		
		protected Task()
		{
			super();
			id = excuteId;
		}
		
		@Override
		protected Object doInBackground(Object... params)
		{
			Object o = null;
			try
			{
				// Reads the shared param field, not params, so it sees the value stored by the
				// latest excute; an exception becomes a null result.
				o = doBackGround(param);
			}
			catch (Exception e)
			{
				e.printStackTrace();
				o = null;
			}
			return o;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
			Protocal.this.onProgressUpdate(values);
			super.onProgressUpdate(values);
		}
		
		public void publicProgress(Object... values)
		{
			publishProgress(values);
		}

		@Override
		protected void onPostExecute(Object result)
		{
			if (id == excuteId)
			{
				postResult(param, result);
			}
			super.onPostExecute(result);
			isRunning = false;
		}
	}
}
