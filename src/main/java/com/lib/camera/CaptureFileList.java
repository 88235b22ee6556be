/*
 * Synchronized, serializable list of CaptureFileData that saves itself to a file and loads back
 * through GeneralToolkit, remembering the last path used. Readers get copies through getAll, so
 * they can iterate while other threads add or remove items.
 */
package com.lib.camera;

import com.lib.toolkit.GeneralToolkit;

import java.io.File;
import java.io.Serializable;
import java.util.Vector;

/**
 * 拍摄的照片列表，用于在界面之间传递(camFiles.info)
 */
public class CaptureFileList implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Vector<CaptureFileData> items = new Vector<CaptureFileData>();
	/**
	 * 最后一次保存或加载的路径
	 */
	private String path = null;

	public CaptureFileList()
	{
	}

	public synchronized void addItem(CaptureFileData data)
	{
		items.add(data);
	}

	/**
	 * The path is kept inside the file, so a list restored from a Bundle still knows it. A failed
	 * save keeps the earlier path.
	 */
	public synchronized boolean save(String path)
	{
		String old = this.path;
		// Set before writing so the saved copy carries the new path.
		this.path = path;
		boolean res = GeneralToolkit.saveSerializableObject(path, this);
		if (!res)
			this.path = old;
		return res;
	}

	/**
	 * Returns null if the file is missing or holds no list.
	 */
	public static CaptureFileList load(String path)
	{
		Object obj = GeneralToolkit.loadSerializableObject(path);
		if (obj instanceof CaptureFileList)
		{
			CaptureFileList list = (CaptureFileList) obj;
			// Replaces whatever path was stored in the file, so a copied file reports the path it
			// was loaded from.
			list.path = path;
			return list;
		}
		return null;
	}

	public synchronized String getPath()
	{
		return path;
	}

	/**
	 * A shallow copy, so it can be iterated while the list changes.
	 */
	public synchronized Vector<CaptureFileData> getAll()
	{
		return new Vector<CaptureFileData>(items);
	}

	public synchronized CaptureFileData get(int index)
	{
		// Throws ArrayIndexOutOfBoundsException for an index outside 0..size()-1.
		return items.get(index);
	}

	public synchronized int size()
	{
		return items.size();
	}

	public synchronized boolean isEmpty()
	{
		return items.isEmpty();
	}

	public synchronized void remove(int index)
	{
		items.remove(index);
	}

	public void append(CaptureFileList list)
	{
		if (list == null)
			return;
		// The other list is copied under its own lock before this one is locked, so the two locks
		// are never held together; appending a list to itself doubles it.
		Vector<CaptureFileData> all = list.getAll();
		synchronized (this)
		{
			items.addAll(all);
		}
	}

	/**
	 * clear(true) also deletes the picture files.
	 */
	public synchronized void clear(boolean... deleteFiles)
	{
		// The varargs form lets clear() be called with no argument, which keeps the files.
		if (deleteFiles != null && deleteFiles.length > 0 && deleteFiles[0])
		{
			for (CaptureFileData data : items)
			{
				if (data != null && data.path != null)
				{
					File file = new File(data.path);
					// Only regular files are deleted; a failed delete is ignored, and the entries
					// are cleared anyway.
					if (file.isFile())
						file.delete();
				}
			}
		}
		items.clear();
	}
}
