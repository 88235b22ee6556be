/*
 * Keeps the absolute paths of the app's folders on the storage card as shared static strings.
 * create fills them in once the main folder exists, and until it succeeds every path is the empty
 * string. delete empties only the private cache folder and leaves these folders alone.
 */
package com.lib.toolkit;

import android.content.Context;

import java.io.File;

/**
 * 应用在存储卡上的目录与其中的临时文件夹
 */
public class TemporaryFlodersOperator
{
	/**
	 * The application's folder on the storage card, without a trailing "/".
	 */
	public static String mainAppDirInSdCard = "";
	/**
	 * 下载的图片
	 */
	public static String tmpPicFloder = "";
	/**
	 * 图片缓存
	 */
	public static String cache = "";
	/**
	 * 网页缓存
	 */
	public static String tmpWebCache = "";
	
	/**
	 * Sets the paths and creates the folders.
	 */
	public static void create(Context context)
	{
		String main = GeneralToolkit.createApplactionFloderInStorageCard(context);
		// When the main folder cannot be made, the fields keep their earlier values.
		if (main == null)
			return;
		mainAppDirInSdCard = main;
		tmpPicFloder = makeDir(main, "tmpPic");
		cache = makeDir(main, "cache");
		tmpWebCache = makeDir(main, "webCache");
	}
	
	/**
	 * Empties the application's private cache folder. The three folders above are kept: the
	 * caller deletes them itself when the user asked for it.
	 */
	public static void delete(Context context)
	{
		if (context == null)
			return;
		File dir = context.getCacheDir();
		// listFiles gives null for a missing or unreadable folder, which ends the call quietly.
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null)
			return;
		for (File f : files)
			GeneralToolkit.deleteFile(f.getAbsolutePath());
	}
	
	private static String makeDir(String parent, String name)
	{
		// The path is returned whether or not mkdirs succeeded.
		File dir = new File(parent, name);
		if (!dir.isDirectory())
			dir.mkdirs();
		return dir.getAbsolutePath();
	}
}
