/*
 * Static helpers for an Android app: they create directories and files under external storage and
 * the app's files dir, save and load serialized objects, and delete files or whole trees
 * (optionally on a background thread). They also read available memory, convert sp and dp to
 * pixels, and wrap text into lines that fit a rect before drawing it on a Canvas. The
 * external-storage helpers all build the same root: the storage path, a slash if needed, then the
 * package name. They create that root before anything under it. DrawTextMultyLine lets breakText
 * split the text and uses the total height it reports for vertical centering. No state is kept
 * between calls.
 */
package com.lib.toolkit;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.os.Environment;
import android.util.Log;
import android.util.TypedValue;

import com.lib.Logger;

import dalvik.system.VMRuntime;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 通用工具类
 * 
 */
public class GeneralToolkit 
{
	
	
	/**
	 * get the path of storage card
	 * @return
	 */
	public static String getStoragecardPath()
	{
		return Environment.getExternalStorageDirectory().getPath();
	}
	
	/**
	 * create an application dir in directory of sdcard/packagenamexxxxx
	 * @param context
	 */
	public static String createApplactionFloderInStorageCard(Context context)
	{
		// Stays null when context is null; otherwise the built path is returned.
		String dir = null;
		
		if(context != null)
		{
			StringBuffer sb = new StringBuffer();
			sb.append(Environment.getExternalStorageDirectory().getPath());
			
			// A separator is added only when the storage path does not already end in one, so "/x"
			// and "/x/" both become "/x/<package>".
			if(sb.lastIndexOf("/") != sb.length()-1)
			{
				sb.append("/");
			}
			
			sb.append(context.getApplicationInfo().packageName);
			
			// Any exception while creating the directory is swallowed, and the path is still
			// logged and returned whether or not the directory now exists.
			try {
				File file = new File(sb.toString());
				if(!(file.exists()&& file.isDirectory()))
					file.mkdirs();
			} catch (Exception e) {
				e.toString();
			}
			
			Log.v("GeneralToolkit","create application dir in sdcard: " + sb.toString());
			
			dir = sb.toString();
		}
		return dir;
	}
	
	/**
	 * create an application dir as a dir file or file, in directory of sdcard/packagenamexxxxx/somedir/somefile
	 * @param context
	 * @param fileName (some dir or file)
	 * @param isDir (if true, then is a dir , else is a file)
	 */
	public static String createFileUnderApplactionFloderInStorageCard(Context context,String fileName,boolean isDir)
	{

		String dir = null;
		// A null or empty fileName, or a null context, yields null.
		if(fileName != null)
		{
			if(fileName.length() == 0)
			{
				return dir;
			}
			
			if(context != null)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(Environment.getExternalStorageDirectory().getPath());
				
				if(sb.lastIndexOf("/") != sb.length()-1)
				{
					sb.append("/");
				}

				sb.append(context.getApplicationInfo().packageName);
				
				// The package directory is created first, so a plain fileName like "log.txt" has a
				// parent to live in.
				try {
					File file = new File(sb.toString());
					if(!(file.exists()&& file.isDirectory()))
						file.mkdirs();
					
					
					sb.append("/");
					sb.append(fileName);
					
					
					file = new File(sb.toString());
					
					// Creation is attempted only for a missing path or one of the other kind; an
					// exception from createNewFile or mkdirs makes the method return null instead
					// of the path.
					if(!file.exists())
					{
						if(isDir)
						{
							file.mkdirs();
						}
						else
						{
							file.createNewFile();
						}
					}
					else
					{
						if(file.isDirectory() != isDir)
						{
							if(isDir)
							{
								file.mkdirs();
							}
							else
							{
								file.createNewFile();
							}
						}
					}
				} catch (Exception e) {
					e.toString();
					return dir;
				}
				
				Log.v("GeneralToolkit","create application dir in sdcard: " + sb.toString());
				
				dir = sb.toString();
			}
		}
		
		return dir;
	
	
	}
		
		
		
	/**
	 * create an application dir in directory of sdcard/packagenamexxxxx/somedir/somefile
	 * @param context
	 * @param dirNames (some dirs, separated by "/")
	 */
	public static String createFlodersUnderApplactionFloderInStorageCard(Context context,String dirNames)
	{
		// A null or empty dirNames, or a null context, yields null.
		String dir = null;
		if(dirNames != null)
		{
			if(dirNames.length() == 0)
				return dir;
			
			if(context != null)
			{
				StringBuffer sb = new StringBuffer();
				sb.append(Environment.getExternalStorageDirectory().getPath());
				
				if(sb.lastIndexOf("/") != sb.length()-1)
				{
					sb.append("/");
				}
				
				sb.append(context.getApplicationInfo().packageName);
				
				// Splits dirNames on "/" and drops empty pieces. Trace for "a//b/c": the loop
				// yields "a", skips the empty piece between the two slashes, yields "b" and stops
				// with begin at 5. The check after the loop then adds the trailing "c".
				int begin = 0;
				int find = -1;
				String tmpDir = null;
				Vector<String> dirs = new Vector<String>();
				
				while(true)
				{
					find = dirNames.indexOf("/", begin);
					
					if(find == -1)
						break;
					
					tmpDir = dirNames.substring(begin,find);
					if(0 != tmpDir.length())
					{
						dirs.add(tmpDir);
					}
					begin = find+1;
				}
				tmpDir = null;
				
				// Catches the last piece when dirNames does not end with "/"; with a trailing
				// slash begin equals the length and nothing more is added.
				if(begin < dirNames.length() && dirNames.charAt(begin) != '/')
				{
					dirs.add(dirNames.substring(begin));
				}
				
				Iterator<String> itr = dirs.iterator();
				// Each piece is appended and created one level at a time, giving
				// <root>/<package>/a/b/c. An exception at any level returns null.
				while(itr.hasNext())
				try {
					tmpDir = itr.next();
					sb.append("/");
					sb.append(tmpDir);
					File file = new File(sb.toString());
					if(!(file.exists()&& file.isDirectory()))
						file.mkdirs();
					
				} catch (Exception e) {
					e.toString();
					return dir;
				}
				
				Log.v("GeneralToolkit","create application dir in sdcard: " + sb.toString());
				
				dir = sb.toString();
			}
		}
		
		return dir;
	}
		
	/**
	 * Save a serializable object into file
	 * @param filePath
	 * @param serializableObject
	 * @return 
	 */
    public static boolean saveSerializableObject(String filePath,Serializable serializableObject)
    {
        // Returns false for a null path or object, and when opening, writing or closing the stream
        // throws.
        boolean res = false;
        if(filePath != null && serializableObject!=null)
        {
            try
            {
                File file = new File(filePath);
                // An existing regular file is deleted before writing, so the stream always starts
                // a new file.
                if(file.exists()&&file.isFile())
                {
                    file.delete();
                    file = new File(filePath);
                }
                ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
                out.writeObject(serializableObject);
                out.flush();
                out.close();
            }
            catch(Exception e)
            {
                e.printStackTrace();
                return res;
            }
            // A collection is requested only after a successful write.
            System.gc();
            res = true; 
        }
        return res;
    }
    
    /**
     * it will load the serializable object from it's file path.<br>
     * but you had better cast the return object by it's right type.<br>
     * it will return <b>null</b>, if the path is null, the file does not exist or loading fails
     * @param filePath
     * @return 
     */
    public static Serializable loadSerializableObject(String filePath)
    {
        // Any failure gives null: a missing file, a read error or a class that cannot be resolved.
        // The caller casts the result to the stored type.
        if(filePath == null)
        	return null;
        
        Serializable res = null;
        try
        {
            File file = new File(filePath);
            if(file.exists())
            {
            	ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));          
                res = (Serializable)in.readObject();         
                in.close();
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        
        return res;
    }
    
	public static void setHeapSize(long size) 
	{
		// Passes size straight to the Dalvik runtime's minimum heap setting.
		VMRuntime.getRuntime().setMinimumHeapSize(size);
	}
    
    /**
     * delete files<br>
     * but if the filePaths is on the UI thread,then it will probably cause ANR
     * @param filePaths
     */
    public static void deleteFiles(String ... filePaths)
    {
    	// Each path is handled on its own, so an exception for one path is printed and the rest
    	// are still deleted. Null or empty entries are ignored by deleteFile.
    	if(filePaths == null)
    		return;
    	
    	for(String path : filePaths)
    	{
    		try 
    		{
    			deleteFile(path);
    		} catch (Exception e) {
    			e.printStackTrace();
    		}
    	}
    	
    	System.gc();
    }
    
    /**
     * delete a floder,and make sure the file path is correct,
     * if the file path is not a floder type,it will throw an IllegalArgumentException
     * @param deleteFloder
     * @throws Exception
     */
    public static void deleteFloder(File deleteFloder) throws Exception
    {
    	// A null or missing folder is silently ignored, while an existing non-directory throws.
    	if(deleteFloder == null||(!deleteFloder.exists()))
    	{
    		return;
    	}
    	
    	if(!deleteFloder.isDirectory())
    	{
    		throw new IllegalArgumentException("file " + deleteFloder.getAbsolutePath() + " is not a floder, can not delete it!");
    	}
    	
    	// Children go first, depth-first, because File.delete does not remove a directory that
    	// still has entries. Results of each delete are not checked.
    	File[] tmpFiles = deleteFloder.listFiles();
    	for(File file : tmpFiles)
    	{
    		if(file.isFile())
    		{
    			file.delete();
    		}
    		else
    		{
    			deleteFloder(file);
    		}
    	}
    	deleteFloder.delete();
    }
    
    /**
     * 
     * delete files in a new thread<br>
     * but is you delete large files,it will probably cost long time
     * @param paths
     */
    public static void deleteFilesWithThread(final String ... paths)
    {
    	// Deletion runs asynchronously; the caller gets no signal when it finishes and no errors
    	// back.
    	if(paths == null)
    		return;
    	
    	Thread thread = new Thread()
    	{
    		private String[] path = paths;
    		public void run() 
    		{
    			deleteFiles(path);
    		}
    		
    		public void setPath(String[] paths)
    		{
    			this.path = paths;
    		}
    		
    	};
    	
    	thread.start();
    }
    
    /**
     * delete a file<br>
     * but,if the file path is error or is on the UI thread,it will probably cause ANR
     * @param filePath
     */
    public static void deleteFile(String filePath)
    {
    	// Accepts either a single file or a directory tree; a null, empty or missing path does
    	// nothing.
    	if(filePath == null||filePath.length() == 0)
    		return;
    	
    	File tmpFile = new File(filePath);
    	if(!tmpFile.exists())
    		return;
    	
    	if(tmpFile.isFile())
    	{
    		tmpFile.delete();
    		return;
    	}
    	
    	// Directory entries are removed recursively before the directory itself, as in
    	// deleteFloder.
    	File[] tmpFiles = tmpFile.listFiles();
    	for(File tmp : tmpFiles)
    	{
    		if(tmp.isFile())
    		{
    			tmp.delete();
    		}
    		else
    		{
    			deleteFile(tmp.getAbsolutePath());
    		}
    	}
    	tmpFile.delete();
    }
    
    /**
     * delete file in a new thread
     * @param filePath
     */
    public static void deleteFileWithThread(final String filePath)
    {
    	if(filePath == null||filePath.length() == 0)
    		return;
    	
    	// setPath returns the thread itself, so the path is set and the thread started without a
    	// named subclass.
    	Thread t = new Thread()
    	{
    		public String path = "";
    		public void run() 
    		{
    			deleteFile(path);
    		}
    		public Thread setPath(String path)
    		{
    			this.path = path;
    			return this;
    		}
    		
    	}.setPath(filePath);
    	t.start();
    }
   
    /**
     * create file in app's data dir
     * @param context
     * @param fileName
     * @param dir
     * @return
     */
    public static File createFileInAppDataDir(Context context,String fileName,boolean dir,boolean deleteExist)
    {
    	if(fileName == null)
    	{
    		return null;
    	}
    	
    	// The name is joined to the app's private files dir; context must not be null.
    	String path = context.getFilesDir().getAbsolutePath() + "/" + fileName;
    	File file = new File(path);
    	try {
			// An existing entry is deleted and recreated only when it is of the requested kind and
			// deleteExist is set. An entry of the other kind is returned unchanged. mkdir makes
			// only the last level, so parents named inside fileName must already exist.
			if(file.exists() && file.isDirectory() == dir && deleteExist)
			{
				file.delete();
				file = new File(path);
			}
			if(!file.exists())
			{
				if(dir)
					file.mkdir();
				else
					file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    	
    	return file;
    	
    }
    
    /**
     * create all the floder and file in a path 
     * @param filePath (example:/etc/atg/data/trendDatabase.db)
     * @throws Exception 
     */
    public static File createFileWithPath(String filePath,boolean isFloder,boolean deleteExist) throws Exception
    {
    	if(filePath == null||filePath.length() == 0)
    	{
    		return null;
    	}

    	// Walks each "/" and creates the prefix before it as a directory unless it already exists
    	// as a non-file. For "/etc/atg/data/x.db" the prefixes are "", "/etc", "/etc/atg" and
    	// "/etc/atg/data", and the empty one is skipped.
    	int begin = 0;
    	int find = filePath.indexOf("/", begin);
    	
    	String tmpPath = null;
    	File tmpFile = null;
    	
    	Logger.v(GeneralToolkit.class, "\n" + "=========" + "create file withpath: " + filePath + "\n " + deleteExist);
    	while(find != -1)
    	{
    		tmpPath = filePath.substring(0,find);
    		if(tmpPath.length() != 0)
    		{
	    		tmpFile = new File(tmpPath);
	    		boolean needCreate = true;
	    		if(tmpFile.exists())
				{
	    			if(!tmpFile.isFile())
	    				needCreate = false;
				}
	    		if(needCreate)
	    		{
		    		tmpFile = new File(tmpPath);
		    		Logger.v(GeneralToolkit.class, "create floder: " + tmpPath);
		    		tmpFile.mkdir();
	    		}
    		}
    		
    		begin = find+1;
    		find = filePath.indexOf("/", begin);
    	}
    	
    	int end = filePath.lastIndexOf("/");
    	if(end == filePath.length()-1)
    	{
    		tmpPath = filePath.substring(0,end+1);
    	}
    	else
    	{
    		tmpPath = filePath;
    	}
    		
		File file = new File(tmpPath);
		// An existing entry is returned as is unless deleteExist is set, in which case it is
		// deleted and created again as the requested kind whatever it was before. Exceptions from
		// createNewFile reach the caller.
		if(file.exists())
		{
			if(deleteExist)
			{
				file.delete();
				file = new File(tmpPath);
			}
			else
			{
				return file;
			}
		}
		
		if(isFloder)
		{
			file.mkdir();
		}
		else
		{
			file.createNewFile();
		}
		
		Logger.v(GeneralToolkit.class, "create file: " + tmpPath);
		Logger.v(GeneralToolkit.class, "\n" + "=============");
		
    	return file;
    }
    
    /**
     * get the data dir
     * @param context
     * @return
     */
    public static String getAppDataDir(Context context)
    {
    	File file = context.getFilesDir();
    	// The trailing slash lets callers append a file name directly.
    	return (file.getAbsolutePath() + "/");
    	
    }
    
    /**
     * create a floder or file , but the "filePath" sign should be proper your "isFloder"
     * @param filePath
     * @param isFloder (if this is true,then create floder,else create file)
     * @param deleteExist
     * @return
     */
    public static File createFile(String filePath,boolean isFloder,boolean deleteExist)
    {
    	if(filePath == null || filePath.length() == 0)
    	{
    		return null;
    	}
    	
    	// An existing entry is replaced only when its kind matches isFloder and deleteExist is
    	// set; otherwise it is returned untouched, even if its kind differs from isFloder.
    	boolean needCreate = false;

    	File file = new File(filePath);
    	if(!file.exists())
    	{
    		needCreate = true;
    	}
    	else
    	{
    		if(file.exists())
    		{
    			if(file.isDirectory() == isFloder && deleteExist)
    			{
    				file.delete();
    				file = null;
    				needCreate = true;
    			}
    		}
    	}
    	
    	
    	// An exception during creation returns null. A create call that merely returns false still
    	// returns the File object.
    	if(needCreate)
    	try {
			file = new File(filePath);
			if(isFloder)
			{
				file.mkdir();
			}
			else
			{
				file.createNewFile();
			}
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		}
    	return file;
		
    }
    
    public static long getAvalibleMemorySize(Context context,float sizePercent)
    {
    	// Returns -1 for a null context. Otherwise the result is availMem times sizePercent, with
    	// values of 1 or more capped at 1. For example, 200,000,000 bytes free at 0.5 gives
    	// 100,000,000.
    	long size = -1;
    	
    	if(context == null)
    	{
    		return size;
    	}
    	
    	if(sizePercent >= 1)
    	{
    		sizePercent = 1;
    	}
    	
    	ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(mi);
    	size = (long) (mi.availMem * sizePercent);
    	
    	return size;
    }
    
    /**
     * draw text in a rect by one
     * @param text
     * @param canvas
     * @param p
     * @param rect
     * @param hCenter (draw text in the horizontal center)
     * @param vCenter (draw text in the vertical center)
     */
    public static void DrawTextMultyLine(String text,Canvas canvas,Paint p,Rect rect,boolean hCenter,boolean vCenter)
	{
		
    	if(text == null || canvas == null || p == null || rect == null)
			return ;
		Vector<BrokedTextInfo> texts = new Vector<BrokedTextInfo>();
		
		FontMetrics metrics = p.getFontMetrics();
		// Line height uses the same formula as breakText, so totalH is exactly lines times hei.
		int hei = ((int)(metrics.descent - metrics.top)+2);
		
		int totalH = breakText(text,rect.width(),rect.height(),p,texts);

		int curStartX = 0;
		int curStartY = rect.top;
		int width = rect.width();
		int height = rect.height();
		int rectTop = rect.top;
		int rectBottom = rect.bottom;
		
		if(texts.size() == 0)
		{
			return;
		}
				
		if(vCenter)
		{
			// With a rect 100 high and three lines of height 20, totalH is 60 and drawing starts
			// 20 below the top.
			curStartY = rectTop + ((height-totalH)>>1);
		}		
		
		
		Iterator<BrokedTextInfo> textsItr = texts.iterator();
		BrokedTextInfo info = null;
		while(textsItr.hasNext())
		{
			info = textsItr.next();

			curStartX = rect.left;
			if(hCenter)
			{
				// Shifts by half the spare width. A line wider than the rect gets a negative shift
				// and overflows on both sides.
				curStartX += ((width-info.width)>>1);
			}
			// Lines wholly above or below the rect are not drawn but still advance curStartY, so
			// the visible lines stay in place.
			if((curStartY+hei) > rectTop && curStartY < rectBottom)
			{
				// The "\n" marker from breakText stands for an empty line; it takes a row but
				// draws nothing.
				if(!info.text.equals("\n"))
				{
					// The baseline sits at the bottom of the row, raised by half the gap between
					// the row and the glyph bounds. With hei 20 and a text height of 14 it lands
					// at curStartY + 17.
					canvas.drawText(info.text, curStartX,curStartY+hei-((hei-info.height)>>1), p);
				}
			}
			
			
			curStartY += hei;
		}
		
		
		textsItr = null;
		texts.clear();
		texts = null;
	}
	
    /**
     * break the text by the specified width and height!
     * @param text
     * @param w
     * @param h
     * @param p
     * @param texts
     * @return
     */
	public static int breakText(String text,int w,int h,Paint p,Vector<BrokedTextInfo> texts)
	{
		
		// Null or empty text returns 0 and leaves texts untouched; h is not used in the wrapping.
		if(text == null)
		{
			return 0;
		}
		
		int totalLen = text.length();
		if(totalLen == 0)
		{
			return 0;
			
		}
		
		
		FontMetrics metrics = p.getFontMetrics();
		int hei = ((int)(metrics.descent - metrics.top)+2);
		
		totalLen = text.length();
		int havedBreakedTextBegin = 0;
		int totalH = 0;
		// A null texts gets a vector local to this call, so only the returned height reaches the
		// caller.
		if(texts == null)
		{
			texts = new Vector<BrokedTextInfo>();
		}
		else
		{
			texts.clear();
		}
		BrokedTextInfo info = null;
		int tmpCount = 0;
	
		Rect bounds = new Rect();		
		while(havedBreakedTextBegin < totalLen)
		{
			// Paint.breakText counts how many characters from the current position fit within w,
			// measuring forwards.
			tmpCount = p.breakText(text,havedBreakedTextBegin,totalLen,true,w,null);
			// A rect narrower than the next character still takes that one character.
			if(tmpCount == 0)
			{
				tmpCount = 1;
			}
			info = new BrokedTextInfo();
			info.text = text.substring(havedBreakedTextBegin,havedBreakedTextBegin+tmpCount);

			// A newline cuts the line just before it, and tmpCount still counts the newline so the
			// next line starts after it. For "ab\ncd" in a wide rect, the first line is "ab",
			// tmpCount is 3, and the next line is "cd". A chunk starting with the newline becomes
			// the "\n" marker.
			int index = info.text.indexOf("\n");
			if(index != -1)
			{
				info.text = info.text.substring(0,index+1);
				tmpCount = info.text.length();
				info.text = info.text.substring(0,tmpCount-1);
				if(info.text.length() == 0)
				{
					info.text = "\n";
				}
			}
			
			p.getTextBounds(info.text, 0, info.text.length(), bounds);			
			// width is the advance from measureText, used for centering, while height comes from
			// the tight glyph bounds, used for vertical placement.
			info.width = (int) p.measureText(info.text);
			info.height = bounds.height();

			totalH += hei;
			havedBreakedTextBegin += tmpCount;
			
			texts.add(info);
		}
		
		info = null;
		
		return totalH;
	
	}
	

	public static int getFontSizeSp(int currentFontSize)
	{
		// Sizes below 1 fall back to 12 sp. System display metrics are used, so no Context is
		// needed, and the result is truncated to an int.
		if(currentFontSize < 1)
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, Resources.getSystem().getDisplayMetrics());
		else
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, currentFontSize, Resources.getSystem().getDisplayMetrics());
	}
	
	public static int dipToPix(Context context,float dp)
    {
    	float scale = context.getResources().getDisplayMetrics().density;
    	// Adding 0.5 before the cast rounds to nearest: 3 dp at density 1.5 gives 4.5 + 0.5 = 5
    	// px.
    	return (int)(dp * scale + 0.5f);
    }
	
    /**
     * 获得文件所在的目录.
     * 例如:Environment.getExternalStorageDirectory().getAbsolutePath()+"/aab/ccd/f.txt"将返回：
     * Environment.getExternalStorageDirectory().getAbsolutePath()+"/aab/ccd/";
     * @param file 当前文件对象
     * @return 返回文件所在目录, 在当前对象为null的情况下，将返回null
     */
    public static String getFileFloder(File file)
    {
    	if(file == null)
    		return null;
    	String path = file.getAbsolutePath();
    	// Keeps the trailing separator, so "/a/b/f.txt" gives "/a/b/". A backslash is tried only
    	// when no forward slash exists.
    	int index = path.lastIndexOf("/");
    	if(index == -1)
    	{
    		index = path.lastIndexOf("\\");
    	}
    	
    	//当index==-1则返回当前路径
    	if(index == -1)
    	{
    		return "";
    	}
    	
    	return path.substring(0, index+1);
    	
    }
	
	/**
	 * Closes in, ignoring null and any error.
	 */
	public static void closeInputStream(InputStream in)
	{
		if (in == null)
			return;
		try
		{
			in.close();
		}
		catch (Exception e)
		{
		}
	}
}
