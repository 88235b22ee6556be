/*
 * Decodes queued image files on a worker thread, scaling each to fit the box set by setScaleSize,
 * and hands every result to the listener on that thread. The queue is the public map from id to
 * path, guarded by lock. loadImage adds one entry, LoadImages replaces the whole queue, and
 * stopLoad and stopAll remove entries. run takes one entry at a time, decodes it, and can also
 * write a scaled copy under tmpStorePath named "tmp_" plus the file name. The worker exits once
 * the map is empty and resets thread, so the next load starts a new one.
 */
package com.lib.toolkit.Graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Random;

public class ImageLoader implements Runnable 
{
	public HashMap<String, String> map = new HashMap<String, String>();
	private OnImageLoadFinishListener listener = null;
	private Object lock = new Object();
	private Thread thread = null;
	/**
	 * With these defaults of -1, createEqualScaledBitmap returns null, so positive limits must be
	 * set through setScaleSize before a bitmap is produced.
	 */
	private int width = -1;
	private int height = -1;
	private boolean createTmpImg = false;
	/**
	 * By default an existing tmp file is not reused; a new randomly prefixed file is written
	 * beside it.
	 */
	private boolean createNewIfExist = true;
	private String tmpStorePath = "";
	public ImageLoader(OnImageLoadFinishListener listener) 
	{
		this.listener = listener;
	}
	
	/**当捷径文件已存在时，是否创建新的捷径文件*/
	public void enableUseExistShortcutFile(boolean enable)
	{
		// The flag is inverted: enabling reuse turns off the creation of new files.
		this.createNewIfExist = !enable;
	}
	
	public void setScaleSize(int widthLimit,int heightLimit)
	{
		width = widthLimit;
		height = heightLimit;
	}
	
	public void loadImage(String id, String fullPath) 
	{
		// An id already waiting in the queue is ignored; the containsKey check is made outside the
		// lock.
		if(id == null || id.length() == 0 || map.containsKey(id))
			return;
		synchronized (lock) 
		{
			map.put(id, fullPath);
		}
		// A worker is started only when none is recorded; run clears the field when it finishes.
		if (thread == null) 
		{
			thread = new Thread(this);
			thread.start();
		}
	}
	
	public void stopLoad(String id)
	{
		synchronized (lock) 
		{
			map.remove(id);
			// Clearing the field does not stop a running worker; that worker ends on its own once
			// the map is empty.
			if (map.size() == 0 && thread != null) 
			{
				thread = null;
			}
		}
	}
	
	/**加载缩略比率的图片时，是否同时产生一张缩小版 ，而不是每次都从jpg上缩放*/
	public void enableCreateTmpImageAfterLoad(boolean enable,String storePath)
	{
		createTmpImg = enable;
		tmpStorePath = storePath;
		// A trailing slash is ensured, for example "/data/cache" becomes "/data/cache/", and the
		// directory is created from the path without that slash.
		if(tmpStorePath.lastIndexOf("/") != tmpStorePath.length() - 1)
		{
			tmpStorePath += "/";
		}
		File file = new File(tmpStorePath.substring(0, tmpStorePath.length() - 1));
		try
		{
			if(!file.exists() && !file.isDirectory())
			{
				file.mkdirs();
			}
		}catch (Exception e) 
		{
			e.printStackTrace();
		}
	}
	
	public void stopAll() 
	{
		synchronized (lock) 
		{
			map.clear();
			if (thread != null) 
			{
				thread = null;
			}
		}
		System.gc();
	}

	public void LoadImages(HashMap<String, String> values) 
	{
		synchronized (lock) 
		{
			// Any ids still waiting in the queue are dropped, not merged.
			map.clear();
			map.putAll(values);
		}
		if (thread == null) 
		{
			thread = new Thread(this);
			thread.start();
		}
		System.gc();
	}

	@Override
	public void run() 
	{
		BitmapDrawable pic = null;
		String path = null;
		while (map.size() != 0) 
		{
			String id = null;
			try 
			{
				synchronized (lock) 
				{
					// HashMap order, so which entry comes next is arbitrary; decoding happens
					// under the lock, so loadImage with a new id, stopLoad and LoadImages wait
					// while an image is being decoded.
					id = map.keySet().iterator().next();
					path = map.get(id);
					pic = new BitmapDrawable(ImageToolkit.createEqualScaledBitmap(path,width,height));
					map.remove(id);
				}
				if (listener != null) 
				{
					File file = null;
					if(createTmpImg)
					{
						// For example, "/a/b/photo.jpg" gives tmpStorePath + "tmp_photo.jpg".
						int index = path.lastIndexOf("/");
						String zoomPath = "";
						if(index == -1)
							zoomPath = tmpStorePath+ "tmp_" + path;
						else
							zoomPath = tmpStorePath+"tmp_" + path.substring(index + 1);
						file = new File(zoomPath);
						if(file.exists())
						{
							// The existing copy is reported together with the freshly decoded
							// image, and continue skips both the rewrite and the 100 ms pause.
							if (listener != null && !createNewIfExist) 
							{
								listener.onImageLoaded(id, zoomPath, pic);
								continue;
							}
							else
							{
								index = zoomPath.lastIndexOf("/");
								if(index == -1)
								{
									zoomPath = "ren_"+(new Random().nextInt()) + zoomPath;
								}
								else
								{
									// For example, ".../tmp_photo.jpg" becomes
									// ".../ren_12345tmp_photo.jpg"; nextInt can be negative, which
									// gives "ren_-12345...".
									zoomPath = zoomPath.substring(0, index+1)+"ren_"+(new Random().nextInt()) + zoomPath.substring(index+1);
								}
								file = new File(zoomPath);
								file.createNewFile();
							}
						}
						else
						{
							file.createNewFile();
						}
						// A failed write is only printed, and the listener still receives
						// zoomPath.
						try
						{
							FileOutputStream fos = new FileOutputStream(file);
							Bitmap bmp = pic.getBitmap();
							// The format is picked by ".png" appearing anywhere in the source
							// path, case-insensitively, not only at the end.
							if(path.toLowerCase().indexOf(".png") != -1)
								bmp.compress(Bitmap.CompressFormat.PNG, 100, fos);
							else 
								bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.flush();
							fos.close();
							Thread.sleep(200);
						}
						catch (Exception e) 
						{
							e.printStackTrace();
						}
						listener.onImageLoaded(id, zoomPath, pic);
					}
					else
					{
						listener.onImageLoaded(id, null, pic);
					}
				}
				Thread.sleep(100);
			} 
			catch (Exception e) 
			{
				// Any failure reports a null image; id is still null if the failure came before an
				// entry was taken.
				listener.onImageLoaded(id, null, null);
				e.printStackTrace();
			}
		}
		thread = null;
	}

	public interface OnImageLoadFinishListener 
	{
		/**
		 * @param id
		 *            图片编号
		 * @param tmpPath
		 *            缩略图路径地址,如果不需要产生缩略图，则为null
		 * @param image
		 *            按照要求比例缩放后的图片,如果加载发生错误是null
		 */
		public void onImageLoaded(String id, String tmpPath, BitmapDrawable image);
	}
}
