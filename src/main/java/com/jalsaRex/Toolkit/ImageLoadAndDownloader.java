/*
 * Keeps a map from remote image URLs to ImageInfo records. Each image is decoded from a local
 * cache file named by the MD5 of its URL, or, when that file cannot be decoded, downloaded over
 * HTTP into that file and decoded again. getImage registers and queues a URL, and
 * createMostDownloadThreads starts workers up to the configured limit; each worker keeps taking
 * URLs from the shared wait queue until it is empty or the worker is cancelled. Shared lists are
 * changed in blocks synchronized on the downloader, and results reach listeners through a Handler
 * bound to the Looper of the thread that created the downloader.
 */
package com.jalsaRex.Toolkit;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;

import com.lib.toolkit.GeneralToolkit;
import com.lib.toolkit.StringToolkit;
import com.lib.toolkit.Graphics.ImageToolkit;
import com.jalsaRex.network.Network;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Vector;

/**
 * 网络图片的下载器，根据远程图片的URL进行缓存本地图片，加载本地缓存的图片和网上没有下载的图片。
 * */
public class ImageLoadAndDownloader {

	/**
	 * Used whenever the constructor receives a thread count of zero or less.
	 */
	public static final int DEFAULT_THREAD_COUNT=3;
	/**图片保存文件夹路径*/
	private String saveFloder=null;
	/**同时允许下载的最大线程数目*/
	private int maxDownloadThreadCount=DEFAULT_THREAD_COUNT;
	/***key:图片位于网络上的完整URL，如http://www.sina.com/icon.gif <br>
	 * value:ImageInfo
	 * */
	private HashMap<String, ImageInfo> images=new HashMap<String, ImageInfo>();
	/**等待下载的图片队列*/
	private Vector<String> waitForDownload=new Vector<String>();
	/**保存着正在下载的图片，里面只有图片的网络路径*/
	private Vector<String> loaddingImages=new Vector<String>();
	/**图片下载之后的事件监听器*/
	private Vector<EventListener> listeners=new Vector<EventListener>();
	/**用于保存正在下载的下载线程*/
	private Vector<LoaddingThread> loaddingThread=new Vector<LoaddingThread>();
	
	/**
	 * Values of Message.what sent to the handler; each picks which listener callback is invoked.
	 */
	private final byte MSG_IMAGE_EVENT=0;
	private final byte MSG_IMAGE_DELETE=1;
	private final byte MSG_CLEAR=2;
	
	/**加载图片的最大宽度*/
	private int maxImageWidth=-1;
	/**加载图片的最大高度*/
	private int maxImageHeight=-1;
	/**
	 * The handler copies the listeners into an array before calling them, so a listener that adds
	 * or removes listeners inside its callback does not disturb the loop. An exception from one
	 * listener is printed and the remaining listeners are still called.
	 */
	private Handler handler=new Handler()
	{
		public void handleMessage(Message msg) {
			if(!listeners.isEmpty())
			{
				int size=listeners.size();
				EventListener [] items=new EventListener[size];
				try
				{
					// If the copy fails, the whole message is dropped and no listener hears of it.
					listeners.toArray(items);
				}catch(Exception e)
				{
					e.printStackTrace();
					return;
				}
				if(msg.what==MSG_IMAGE_EVENT)
				{
					ImageInfo info=(ImageInfo)msg.obj;
					for(EventListener event : items)
					{
						if(event!=null)
						{
							try
							{
								event.onImageEvent(info);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}else if(msg.what==MSG_IMAGE_DELETE)
				{
					ImageInfo info=(ImageInfo)msg.obj;
					for(EventListener event : items)
					{
						if(event!=null)
						{
							try
							{
								event.onImageRemoved(info);
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}else if(msg.what==MSG_CLEAR)
				{
					for(EventListener event : items)
					{
						if(event!=null)
						{
							try
							{
								event.onClear();
							}catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
				}
			}
		};
	};
	
	/**
	 * <b>受保护的构造方法，不供外部直接调用</b>*/
	protected ImageLoadAndDownloader()
	{
		
	}
	
	/**
	 * 根据图片文件保存的路径名来构造一个图片下载器实体
	 * @param savedPath 图片保存的文件夹路径
	 * @param downloadThreads 同时进行下载的线程数目
	 * @param maxWidth 加载图片时的最大宽度，请参考{@link #setMaxScaleSize(int, int)}
	 * @param maxHeight 加载图片时的最大高度，请参考{@link #setMaxScaleSize(int, int)}
	 * 
	 * */
	public ImageLoadAndDownloader(String savedPath,int downloadThreads,int maxWidth,int maxHeight)
	{
		// An empty path is rejected the same way as null, with a NullPointerException.
		if(savedPath==null || savedPath.length()==0)
		{
			throw new NullPointerException("can not create ImageLoadAndDownloader," +
					" param savedPath is empty!");
		}
		
		saveFloder=savedPath;
		// Makes sure the folder ends in a slash so getPicturePath can append the file name
		// directly; for example "/sdcard/img" becomes "/sdcard/img/".
		if(saveFloder.lastIndexOf("/")!= (saveFloder.length()-1))
		{
			saveFloder=saveFloder+"/";
		}
		
		if(downloadThreads>0)
			maxDownloadThreadCount=downloadThreads;
		else
			maxDownloadThreadCount=DEFAULT_THREAD_COUNT;
		
		// A value of zero or less in either limit turns off scaling, because loadImage only scales
		// when both limits are positive.
		maxImageWidth=maxWidth;
		maxImageHeight=maxHeight;
	}
	
	/**设置加载图片的最大尺寸(长、高的最大值)，防止图片过大占用太多内存，比参数指定的尺寸大的图片将被缩放，
	 * 设置为-1表示不进行大小检测。
	 * */
	public void setMaxScaleSize(int maxWidth,int maxHeight)
	{
		maxImageWidth=maxWidth;
		maxImageHeight=maxHeight;
	}
	
	/**
	 * 添加一个图片加载下载器事件监听器,如果{@link EventListener}的对象为null或者已经存在数组中则不重复添加
	 * @param listener 要添加的监听器，
	 * 如果已存在于监听集合中则忽略重复添加
	 * */
	public void addEventListener(EventListener listener)
	{
		if(listener!=null)
		{
			if(!listeners.contains(listener))
			{
				listeners.add(listener);
			}
		}
	}
	
	/**
	 * 删除一个事件监听器
	 * */
	public void removeEventListener(EventListener listener)
	{
		if(listener!=null)
		{
			listeners.remove(listener);
		}
	}
	
	/**删除所有的事件监听器*/
	public void clearEventListeners()
	{
		listeners.clear();
	}
	
	/**
	 * 根据图片的URL获取其本地图片的展示信息，url的格式请参照类{@link ImageInfo}中的注释
	 * <font color="red">url不能为空</font>
	 * */
	public ImageInfo getImage(String url)
	{
		// The first call for a URL creates a Loadding record, queues the URL and starts workers.
		// Later calls return the same record object. A Downloadded record is re-queued only when
		// its bitmap has been collected, while a DownloadFailed record is returned unchanged and
		// needs refreshImage to retry.
		ImageInfo info=images.get(url);
		if(info==null)
		{
			info=new ImageInfo();
			info.url=url;
			info.status=EDownloadType.Loadding;
			info.path=getPicturePath(url);
			// The record is stored and the URL queued under one lock, because
			// createMostDownloadThreads reads the record of every URL it takes from the queue.
			synchronized(this)
			{
				images.put(url, info);
				waitForDownload.add(url);
			}
			createMostDownloadThreads();
		}else
		{
			if(info.status==EDownloadType.Downloadded)
			{
				// The soft reference is cleared by the garbage collector under memory pressure,
				// which sends the image back through the cache-file load.
				if(info.bmp==null || info.bmp.get()==null)
				{
					info.status=EDownloadType.Loadding;
					synchronized(this)
					{
						waitForDownload.add(url);
					}
					createMostDownloadThreads();
				}
			}
		}
		
		return info;
	}
	
	/**
	 * 删除一个图片信息，图片的下载任务将是从缓存中删除
	 * @param startLastTasks 删除图片当前的任务后是否开始下一个任务，线程多的时候（线程数大于有效CPU核数）
	 * ，可以在这里将参数的值设为false，最后再手工开启任务（参考{@link #createMostDownloadThreads()方法}
	 * @return 被删除的图片信息对象
	 * */
	public ImageInfo removeImage(String url,boolean startLastTasks)
	{
		ImageInfo info=null;
		
		synchronized(this)
		{
			// A null or empty URL returns null and sends no event.
			if(url==null || url.length()==0)
				return info;
			info=images.remove(url);
			waitForDownload.remove(url);
			loaddingImages.remove(url);
			int index=0;
			// Only the first worker whose URL matches, ignoring case, is cancelled. It is removed
			// by index and the loop breaks at once, so iteration never continues over the changed
			// list. The cancelled worker stops at its next check of running.
			for(LoaddingThread thread : loaddingThread)
			{
				if(thread.url!=null && thread.url.equalsIgnoreCase(url))
				{
					thread.cancel();
					loaddingThread.remove(index);
					break;
				}
				index++;
			}
			waitForDownload.remove(url);
			if(info==null)
				return info;
		}
		
		// The removed record is marked failed so holders of it stop treating it as loading, then
		// it is delivered to onImageRemoved on the handler's thread.
		info.status=EDownloadType.DownloadFailed;
		Message msg=handler.obtainMessage();
		msg.what=MSG_IMAGE_DELETE;
		msg.obj=info;
		msg.sendToTarget();
		
		if(startLastTasks)
			createMostDownloadThreads();
		
		return info;
	}
	
	/**
	 * 刷新一个缓存的网络图片，先将图片从缓存中移除，再重新把图片加入到下载队列，等待系统分配线程加载或下载
	 * */
	public ImageInfo refreshImage(String url)
	{
		// Passes false because getImage starts the workers itself right after re-queuing.
		removeImage(url,false);
		return getImage(url);
	}
	
	/**
	 * 创建最大数目的下载线程，如果当前正在执行的加载线程数目已经达到{@link #maxDownloadThreadCount}
	 * 的限制则不创建新的线程
	 * @return <ul>
	 * <li>true:表示当前线程数已经达到{@link #maxDownloadThreadCount}
	 * <li>false:表示等待下载的队列已经为空
	 * </ul>*/
	public boolean createMostDownloadThreads()
	{
		// Each pass takes the head of the queue under the lock, marks it Loadding and registers
		// the worker in loaddingThread before starting it, so the size check counts it. Example:
		// with a limit of 3, one running worker and 5 queued URLs, two workers start, true is
		// returned and 3 URLs stay queued.
		while(loaddingThread.size()<maxDownloadThreadCount)
		{
			LoaddingThread thread=null;
			synchronized(this)
			{
				if(!waitForDownload.isEmpty())
				{
					String url=waitForDownload.remove(0);
					loaddingImages.add(url);
					ImageInfo info=images.get(url);
					info.status=EDownloadType.Loadding;
					thread=new LoaddingThread();
					thread.url=url;
					loaddingThread.add(thread);
				}else
					return false;
			}
			
			if(thread!=null)
			{
				thread.start();
			}
		}
		
		return true;
	}
	
	/**
	 * Callers hold the downloader's lock when calling this.
	 */
	private void removeDownladThread(LoaddingThread thread)
	{
		if(thread!=null)
		{
			thread.cancel();
			loaddingThread.remove(thread);
		}	
	}
	
	/**从缓存中加载图片*/
	private BitmapDrawable loadImage(String url) throws Throwable
	{
		// The first decode reads only the dimensions. If the cache file is missing or is not an
		// image, the width and height are not positive and null is returned, which makes the
		// worker download the file.
		FileInputStream input=null;
		BitmapDrawable bmp=null;
		String saveFile=getPicturePath(url);
		try
		{
			BitmapFactory.Options options=new BitmapFactory.Options();
			options.inJustDecodeBounds=true;
			BitmapFactory.decodeFile(saveFile, options);
			if(options.outWidth>0 && options.outHeight>0)
			{
				int iw=options.outWidth;
				int ih=options.outHeight;
				options.inJustDecodeBounds=true;
				// Subsampling is used only when both limits are positive and either dimension
				// exceeds its limit; otherwise the full-size image is decoded.
				if(maxImageWidth>0 && maxImageHeight>0
						&& (iw>maxImageWidth || ih>maxImageHeight))
				{
					options.inSampleSize=ImageToolkit.computeSampleSize(iw
							, ih, maxImageWidth, maxImageHeight);
					options.inJustDecodeBounds=false;
				}else
				{
					options.inSampleSize=1;
				}
				options.inJustDecodeBounds=false;
				bmp=new BitmapDrawable(BitmapFactory.decodeFile(saveFile, options));
				closeInputStream(input);
			}
		}catch(Throwable e)
		{
			closeInputStream(input);
			GeneralToolkit.closeInputStream(input);
			if(e instanceof OutOfMemoryError)
			{
				System.gc();
			}
			throw e;
		}
		
		return bmp;
	}
	
	/**
	 * 获取一个图片的本地缓存绝对路径
	 * @param url 图片在网络上的地址
	 * @return 图片存放的本地文件路径*/
	private String getPicturePath(String url)
	{
		// Returns null for a null or empty URL.
		String pic=null;
		
		// Named after the whole URL, so equal file names in different folders or hosts do not share
		// one cache file.
		if(url!=null && url.length()!=0)
		{
			pic=saveFloder+StringToolkit.getMD5String(url);
		}
			
		return pic;
	}
	
	/**发送图片加载完毕事件*/
	private void sendDownloadEvent(ImageInfo info)
	{
		// A null record sends no event.
		if(info!=null)
		{
			Message msg=handler.obtainMessage();
			msg.what=MSG_IMAGE_EVENT;
			msg.obj=info;
			msg.sendToTarget();
		}
	}
	
	/**
	 * Close errors are printed and swallowed so cleanup paths never throw.
	 */
	private void closeOutputStream(OutputStream output)
	{
		try
		{
			if(output!=null)
				output.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Close errors are printed and swallowed, as for output streams.
	 */
	private void closeInputStream(InputStream input) {
		try
		{
			if(input!=null)
				input.close();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Cancels every worker and empties the map and queue under the lock, then posts MSG_CLEAR;
	 * registered listeners stay. A cancelled worker finds no record for its URL afterwards, so it
	 * sends no image event.
	 */
	public void clear()
	{
		try
		{
			synchronized(this)
			{
				images.clear();
				waitForDownload.clear();
				for(LoaddingThread td : loaddingThread)
				{
					td.cancel();
				}
				loaddingThread.clear();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		Message msg=handler.obtainMessage();
		msg.what=MSG_CLEAR;
		msg.sendToTarget();
	}
	
	/**图片下载的状态*/
	public static enum EDownloadType
	{
		/**图片正在加载之中*/
		Loadding,
		/**下载完毕*/
		Downloadded,
		/**加载失败*/
		DownloadFailed;
	}
	
	/**
	 * 图片的事件监听器
	 * */
	public static interface EventListener
	{
		/**当下载完毕或者下载失败后调用*/
		public void onImageEvent(ImageInfo image);
		/**当图片被移除时调用*/
		public void onImageRemoved(ImageInfo image);
		/**当调用{@link ImageLoadAndDownloader#clear()}方法被调用后的回调*/
		public void onClear();
	}
	
	/**
	 * Non-static inner class whose instances are shared with callers; worker threads write its
	 * fields without holding a lock while callers read them.
	 */
	public class ImageInfo
	{
		/**图片所在网络地址*/
		public String url=null;
		/**图片所在本地文件绝对路径*/
		public String path=null;
		
		/**
		 * Loadding while queued or in progress, Downloadded after a successful decode,
		 * DownloadFailed after an error or removal.
		 */
		public EDownloadType status=null;
		
		public String pathScale=null;
		/**图片当前的宽度*/
		public int lastImgWidth=-1;
		/**图片当前的高度*/
		public int lastImgHeight=-1;
		/**图片加载时的出错异常说明*/
		public String error=null;
		/**图片加载失败时的异常处理类*/
		public Exception exception=null;
		/**加载的图片*/
		public SoftReference<BitmapDrawable> bmp=null;
	}
	
	/**
	 * One worker handles a sequence of URLs: url holds its current URL and is replaced from the
	 * wait queue after each one finishes.
	 */
	private class LoaddingThread extends Thread
	{
		public String url=null;
		
		/**
		 * Set by start and cleared by cancel or when the queue is empty; run checks it between
		 * steps and between downloaded chunks.
		 */
		private boolean running=false;
		
		/**
		 * Calls made while the worker is already running are ignored, so Thread.start is not
		 * called twice from that state.
		 */
		public void start()
		{
			if(!running)
			{
				running=true;
				super.start();
			}
		}
		
		public void cancel()
		{
			running=false;
		}
		
		/**
		 * Tries the cache file and, on success, stores the bitmap as a soft reference along with
		 * its intrinsic size. A missing file and a decode error both return false, so the caller
		 * downloads. Errors are written to the record's error fields, but its status is left
		 * unchanged.
		 */
		private boolean loadImageInThread()
		{
			boolean isOk=false;
			
			ImageInfo imgInfo=images.get(url);
			try
			{
				BitmapDrawable bmp=loadImage(url);
				if(bmp!=null)
				{
					isOk=true;
					// The record is looked up again under the lock, because removeImage or clear
					// may have dropped it meanwhile; in that case the bitmap is discarded.
					synchronized(ImageLoadAndDownloader.this)
					{
						loaddingImages.remove(url);
						imgInfo=images.get(url);
					}
					if(imgInfo!=null)
					{
						imgInfo.bmp=new SoftReference<BitmapDrawable>(bmp);
						imgInfo.lastImgWidth=bmp.getIntrinsicWidth();
						imgInfo.lastImgHeight=bmp.getIntrinsicHeight();
					}
				}
					
			}catch(Throwable e)
			{
				e.printStackTrace();
				if(imgInfo!=null)
				{
					imgInfo.error=e.toString();
				}
				if(e instanceof Exception && imgInfo!=null)
				{
					imgInfo.exception=(Exception)e;
				}
			}
			
			return isOk;
		}
		
		/**
		 * Takes the URL off both lists, sets the final status and posts MSG_IMAGE_EVENT. A null
		 * record, meaning the image was removed, produces no event.
		 */
		private void loadFinished(ImageInfo imgInfo,boolean isOk)
		{
			synchronized(ImageLoadAndDownloader.this)
			{
				waitForDownload.remove(url);
				loaddingImages.remove(url);
			}
			if(imgInfo!=null)
			{
				if(isOk)
					imgInfo.status=EDownloadType.Downloadded;
				else
					imgInfo.status=EDownloadType.DownloadFailed;
				sendDownloadEvent(imgInfo);
			}
		}
		
		/**
		 * For each URL, run first tries the cache file and otherwise downloads into it in
		 * 2048-byte chunks and decodes the result. The labeled block lets any failed step skip to
		 * choosing the next URL.
		 */
		public void run()
		{
			
			FileOutputStream savedFile=null;
			InputStream input=null;
			byte []buff=new byte[2048];
			ImageInfo imgInfo=null;
			
			while(running)
			{
				if(!loadImageInThread())
				{
					// 出错时跳过本次下载，继续处理队列中的下一个图片
					download:
					{
						try
						{
							File file=GeneralToolkit.createFile(getPicturePath(url), false, true);
							savedFile=new FileOutputStream(file);
						}catch(Exception e)
						{
							e.printStackTrace();
							// Failure events are sent only while running, since a cancelled
							// worker's record was removed or cleared.
							if(running)
							{
								imgInfo=images.get(url);
								if(imgInfo!=null)
								{
									imgInfo.exception=e;
									imgInfo.error=e.toString();
									loadFinished(imgInfo, false);
								}
							}
							break download;
						}
						
						try
						{
							input=Network.openHttpGetStream(url);
							int len=-1;
							// The short sleep after each chunk slows the download, and running is
							// checked before each write so a cancel takes effect between chunks.
							while((len=input.read(buff))!=-1)
							{
								if(!running)
									break;
								savedFile.write(buff,0,len);
								
								try
								{
									Thread.sleep(5);
								}catch(Exception e)
								{}
							}
							
							savedFile.flush();
							closeOutputStream(savedFile);
							closeInputStream(input);
							// A cancelled download leaves no partial file to be decoded later.
							if(!running)
								new File(getPicturePath(url)).delete();
						}catch(Exception e)
						{
							e.printStackTrace();
							closeOutputStream(savedFile);
							closeInputStream(input);
							// The partial file is deleted so a later load does not try to decode
							// it.
							new File(getPicturePath(url)).delete();
							if(running)
							{
								imgInfo=images.get(url);
								if(imgInfo!=null)
								{
									imgInfo.exception=e;
									imgInfo.error=e.toString();
									loadFinished(imgInfo, false);
								}
							}
							break download;
						}
						
						try
						{
							if(running)
							{
								// Decodes the file that was just written; loadFinished then sets
								// the final status and sends the event.
								boolean isOk=loadImageInThread();
								synchronized(ImageLoadAndDownloader.this)
								{
									loaddingImages.remove(url);
								}
								imgInfo=images.get(url);
								if(!isOk && imgInfo!=null)
								{
									imgInfo.error="图片加载失败";
									loadFinished(imgInfo, false);
									imgInfo.exception=null;
								}
								
								loadFinished(imgInfo, isOk);
							}
						}catch(Exception e)
						{
							e.printStackTrace();
							if(running)
							{
								imgInfo=images.get(url);
								if(imgInfo!=null)
								{
									imgInfo.exception=e;
									imgInfo.error=e.toString();
									loadFinished(imgInfo, false);
								}
							}
						}
					}
				}else
				{
					// Cache hit: the image completes as Downloadded without any network access.
					loadFinished(images.get(url), true);
				}
				
				if(!running)
				{
					break;
				}
				
				// The worker takes its next URL from the shared queue, and then may start more
				// workers as long as the total stays under the limit, since this worker still
				// counts against it.
				if(!waitForDownload.isEmpty())
				{
					synchronized(ImageLoadAndDownloader.this)
					{
						// Another thread may have taken the last URL since the check above.
						if(waitForDownload.isEmpty())
							break;
						url=waitForDownload.remove(0);
						loaddingImages.remove(url);
					}
					
					createMostDownloadThreads();
					
					try
					{
						Thread.sleep(10);
					}catch(Exception e)
					{
						
					}
				}else
				{
					// An empty queue ends the worker.
					running=false;
					break;
				}
			}
			// The worker deregisters itself under the lock so createMostDownloadThreads sees a
			// free slot. Clearing url stops removeImage from matching this finished worker.
			synchronized(ImageLoadAndDownloader.this)
			{
				removeDownladThread(this);
			}
			url=null;
		}
	}
}
