/*
 * Fetches one file by URL into a cache folder on a background AsyncTask and reports the result on
 * the UI thread. load and reload both go through start, which does nothing while the task field
 * holds a running task. ReadTask either returns the existing cache file, or downloads into a .part
 * file and renames it into place. onPostExecute clears the task field before calling the listener.
 * getCacheFile maps the same URL to the same file every time.
 */
package com.lib.toolkit;

import android.os.AsyncTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 读取一个网络文件：缓存目录中已有时直接使用，否则下载到缓存目录。
 * 结果通过OnReadResultListener在UI线程回调
 */
public class XmlCacheReader
{
	public interface OnReadResultListener
	{
		/**
		 * Not called by this reader.
		 */
		public void OnResFileReadFinished(File resFile, String filename);
		
		public void OnReadFailed();
		
		/**
		 * fromCache is true when no download took place.
		 */
		public void OnFileRead(File file, String path, boolean fromCache);
	}
	
	private static final int TIMEOUT = 15000;
	
	private String url = null;
	private String cacheDir = null;
	private OnReadResultListener listener = null;
	/**
	 * The busy flag behind isReadding and start: set when a read starts and cleared in
	 * onPostExecute.
	 */
	private ReadTask task = null;
	
	public XmlCacheReader(String url, String cacheDir)
	{
		this.url = url;
		this.cacheDir = cacheDir;
	}
	
	public void setLoadResultListener(OnReadResultListener listener)
	{
		this.listener = listener;
	}
	
	public boolean isReadding()
	{
		return task != null;
	}
	
	/**
	 * Uses the cached file when there is one. Does nothing while a read is running.
	 */
	public void load()
	{
		start(true);
	}
	
	/**
	 * Downloads again, ignoring the cached file.
	 */
	public void reload()
	{
		start(false);
	}
	
	private void start(boolean useCache)
	{
		if (task != null)
			return;
		task = new ReadTask(useCache);
		task.execute((Void[]) null);
	}
	
	/**
	 * The cache file named after the last path segment of the URL.
	 */
	private File getCacheFile()
	{
		if (url == null || cacheDir == null || cacheDir.length() == 0)
			return null;
		String name = url;
		int end = name.indexOf('?');
		if (end != -1)
			name = name.substring(0, end);
		name = name.substring(name.lastIndexOf('/') + 1).replaceAll("[^A-Za-z0-9._-]", "_");
		// A URL ending in '/' leaves an empty name, and a name such as ".." could resolve to the
		// parent folder. Both fall back to a name made from the whole URL by
		// StringToolkit.getMD5String.
		if (name.length() == 0 || name.startsWith("."))
			name = StringToolkit.getMD5String(url);
		return new File(cacheDir, name);
	}
	
	private class ReadTask extends AsyncTask<Void, Void, File>
	{
		private boolean useCache;
		private boolean fromCache = false;
		
		ReadTask(boolean useCache)
		{
			this.useCache = useCache;
		}
		
		@Override
		protected File doInBackground(Void... params)
		{
			File file = getCacheFile();
			if (file == null)
				return null;
			// A zero-length cache file counts as missing and is downloaded again.
			if (useCache && file.isFile() && file.length() > 0)
			{
				fromCache = true;
				return file;
			}
			// Downloads into a temporary file first, so a broken download leaves no cache entry.
			File part = new File(file.getPath() + ".part");
			HttpURLConnection con = null;
			try
			{
				// Creates the cache folder when it is missing.
				file.getParentFile().mkdirs();
				con = (HttpURLConnection) new URL(url).openConnection();
				con.setConnectTimeout(TIMEOUT);
				con.setReadTimeout(TIMEOUT);
				int code = con.getResponseCode();
				// A non-2xx status gives a failure and leaves any earlier cache file in place.
				if (code < 200 || code > 299)
					return null;
				InputStream in = con.getInputStream();
				OutputStream out = new FileOutputStream(part);
				try
				{
					byte[] buf = new byte[4096];
					int n;
					while ((n = in.read(buf)) != -1)
						out.write(buf, 0, n);
				}
				finally
				{
					out.close();
					in.close();
				}
				// renameTo is not guaranteed to replace an existing file, so the old copy is
				// removed first.
				if (file.exists())
					file.delete();
				if (!part.renameTo(file))
					return null;
				return file;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				return null;
			}
			finally
			{
				// After a successful rename the .part file no longer exists, so this only removes
				// what a failed download left behind.
				part.delete();
				if (con != null)
					con.disconnect();
			}
		}
		
		@Override
		protected void onPostExecute(File file)
		{
			// Cleared before the callbacks, so the listener can call load or reload again from
			// inside them.
			task = null;
			if (listener == null)
				return;
			if (file != null)
				listener.OnFileRead(file, file.getAbsolutePath(), fromCache);
			else
				listener.OnReadFailed();
		}
	}
}
