/*
 * Downloads one URL into a local file on an AsyncTask background thread and reports the outcome to
 * a listener when it finishes. createTask checks the arguments and is the only way to build a
 * task, and start() runs it. doInBackground treats a regular file already at the path as a
 * finished download; otherwise it issues a GET, requires status 200 and streams the body into the
 * file, with errCode recording which stage failed. onPostExecute turns the boolean result and
 * errCode into one success or failure callback.
 */
package com.lib.toolkit.Graphics;

import android.os.AsyncTask;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URI;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * url 需要确保是正确的，图片下载成功后回调监听。
 */
public class ImageDownloadTask extends AsyncTask<Void, Void, Boolean>
{
	private String id = "";
	private String path = "";
	private String url = "";
	private int errCode = 0;
	private ImageDownloadTaskResult listener = null;
	/**
	 * Private, so every instance comes through createTask, which has already rejected a null url
	 * before trim() is called.
	 */
	private ImageDownloadTask(String id,String path,String url,ImageDownloadTaskResult listener )
	{
		this.id = id;
		this.path = path;
		this.url = url.trim();
		this.listener = listener;
	}
	
	public void start()
	{
		execute((Void[])null);
	}
	
	@Override
	protected Boolean doInBackground(Void... params) 
	{
		File file = new File(path);
		// The existing file is reported as a success as it stands; no request is made and its
		// contents are not compared with the URL.
		if(file.exists() && file.isFile())
		{
			Log.v("mylog", "file already exist, did not download again! --->"+path);
			return true;
		}

		HttpClient client = new DefaultHttpClient();
		InputStream is = null;
		try 
		{
			// Spaces are turned into %20 first because URI rejects a raw space, and toASCIIString
			// then percent-encodes any non-ASCII characters.
			HttpGet get = new HttpGet(new URI(url.replaceAll(" ", "%20")).toASCIIString());
			HttpResponse resq = client.execute(get);
			// An error status is a failed download; its body is not saved as the image.
			if(resq.getStatusLine().getStatusCode() != 200)
				throw new Exception("http status " + resq.getStatusLine().getStatusCode());
			is = resq.getEntity().getContent();
		}
		catch (Exception e)
		{
			// A bad URI, a connection failure and a non-200 status all end here with the same
			// code.
			errCode = ImageDownloadTask.err_code_netErr;
			e.printStackTrace();
			return false;
		}
		
		try 
		{
			file = new File(path);
			if(file.exists() && file.isFile())
			{
				file.delete();
				file = new File(path);
				file.createNewFile();
			}
			else if(!file.exists())
			{
				file.createNewFile();
			}

			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[512];
			int len = -1;
			int count = 0;
			// The stream is flushed after every ten 512-byte chunks (about 5120 bytes) and once
			// more after the loop.
			while (-1 != (len = is.read(buf))) 
			{
				fos.write(buf, 0, len);
				if ((++count) > 9) 
				{
					fos.flush();
					count = 0;
				}
			}
			fos.flush();
			fos.close();
			try 
			{
				is.close();
			}
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		} 
		catch (Exception e) 
		{
			// Any failure while creating, writing or flushing the file is reported as
			// err_file_locked.
			errCode = ImageDownloadTask.err_file_locked;
			e.printStackTrace();
			// A partly written file would count as downloaded next time.
			file.delete();
			return false;
		}
		return true;
	}
	
	@Override
	protected void onPostExecute(Boolean result) {
		if (listener != null) 
		{
			// This runs on the UI thread; a cancelled AsyncTask skips onPostExecute, so a
			// cancelled task fires neither callback.
			if(result.booleanValue())
			{
				listener.downloadSuccess(this.id, path, url);
			}
			else
			{
				StringBuffer desc =  new StringBuffer();
				// The text depends on errCode and is followed by the three bracketed values, for
				// example "...wrong file url![icon1][p][u]".
				switch(errCode)
				{
				case err_code_netErr:
					desc.append("image download failed: net work invalid or wrong file url!");
					break;
				case err_file_locked:
					desc.append("image download failed: can not open file or file locked!");
					break;
				}
				desc.append("["+id+"]");
				desc.append("["+path+"]");
				desc.append("["+url+"]");
				listener.downloadFailed(id, errCode, desc.toString(),path,url);
			}
		}
		super.onPostExecute(result);
	}
	
	/**
	 * An invalid argument gives null instead of an exception, so callers must check the result
	 * before calling start().
	 */
	public static ImageDownloadTask createTask(String id,String path,String url,ImageDownloadTaskResult listener )
	{
		if(id == null || id.length() == 0 
		|| path == null || path.length() == 0 
		|| url == null || url.length() == 0 
		|| listener == null)
		{
			return null;
		}
		
		return new ImageDownloadTask(id, path, url, listener);
	}
	
	public interface ImageDownloadTaskResult
	{
		public void downloadSuccess(String id,String path,String url);
		public void downloadFailed(String id,int errCode,String desc,String path,String url);
	}
	/////////////////////////////////////////////////////////////////////////////////////////////////
	////////////////////////////////////////////////////////////////////////////////////////////////
	/**网络不通，或读取互联网数据错误*/
	public final static byte err_code_netErr = 0;
	/**文件无法打开*/
	public final static byte err_file_locked = 1;

}
