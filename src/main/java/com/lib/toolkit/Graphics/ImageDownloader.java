/*
 * Keeps at most one ImageDownloadTask per id in a map and starts each one as it is added. Every
 * task reports to one internal listener, which forwards the result to the optional outside
 * listener and then drops the id from the map. stopDownload and stopAll cancel and remove entries.
 * Every method that changes the map is synchronized; hasTask only reads it.
 */
package com.lib.toolkit.Graphics;

import java.util.HashMap;

/**下载任务的管理器，添加任务，取消任务，移除任务-------
 */
public class ImageDownloader 
{
	/**
	 * Shared by every task created here; outsideLisener can be swapped at any time and is read
	 * when each result arrives.
	 */
	private ImageDownloadTask.ImageDownloadTaskResult listener = null;
	private ImageDownloadTask.ImageDownloadTaskResult outsideLisener = null;
	private HashMap<String, ImageDownloadTask> map = null;
	public ImageDownloader()
	{
		map = new HashMap<String, ImageDownloadTask>();
		this.listener = new ImageDownloadTask.ImageDownloadTaskResult() 
		{
			@Override
			public void downloadSuccess(String id, String path, String url) 
			{
				if(outsideLisener != null)
				{
					outsideLisener.downloadSuccess(id, path, url);
				}
				// The id is dropped after the outside listener has been called, so hasTask(id) is
				// still true during that callback.
				renoveTask(id);
			}
			
			@Override
			public void downloadFailed(String id,int errCode, String desc, String path, String url) 
			{
				if(outsideLisener != null)
				{
					outsideLisener.downloadFailed(id, errCode, desc ,path, url);
				}
				renoveTask(id);
			}
		};
	}
	
	public void setDownloadResultListener(ImageDownloadTask.ImageDownloadTaskResult listener)
	{
		outsideLisener = listener;
	}
	
	public synchronized ImageDownloadTask downlaod(String id,String path,String url )
	{
		// If createTask returns null because an argument is missing, any running task for that id
		// is left alone and null is returned.
		ImageDownloadTask task = ImageDownloadTask.createTask(id, path, url, listener);
		if(task != null)
		{
			// A second download for the same id cancels the first, so two tasks never write for
			// one id through this map.
			ImageDownloadTask tmp = map.remove(id);
			if(tmp != null)
				tmp.cancel(true);
			map.put(id, task);
			task.start();
		}
		return task;
	}
	
	public synchronized void stopDownload(String id)
	{
		ImageDownloadTask task = map.remove(id);
		if(task != null)
			task.cancel(true);
	}
	
	public synchronized void	stopAll()
	{
		// The keys are copied into an array first, so that removing entries does not happen while
		// keySet is being iterated.
		String[] keyLis = new String[map.size()];
		map.keySet().toArray(keyLis);
		ImageDownloadTask task = null;
		int len = keyLis.length;
		for(int i = 0 ; i < len ; i++)
		{
			task = map.remove(keyLis[i]);
			if(task != null)
				task.cancel(true);
		}
		System.gc();
	}
	@Override
	protected void finalize() throws Throwable 
	{
		stopAll();
		super.finalize();
	}
	
	private synchronized void	renoveTask(String id)
	{
		ImageDownloadTask task = map.remove(id);
		if(task != null)
			task.cancel(true);
	}
	
	/**
	 * Not synchronized, so a task that is just finishing may still be reported as present.
	 */
	public boolean hasTask(String id)
	{
		if(id == null || id.length() == 0)
			return false;
		return map.containsKey(id);
	}
}
