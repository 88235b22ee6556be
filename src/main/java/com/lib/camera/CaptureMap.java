/*
 * Keeps the photo index as two maps, community id to picture id to CaptureInfo and community id to
 * name, plus a version counter that every change raises. load reads the Java-serialized form,
 * DES-decoded when asked, from the given path and falls back to a private backup file. save writes
 * that backup first and then the main file. The other methods add, delete, rename, move and
 * rebuild entries under this object's lock, and keep the rule that a community with no pictures
 * has no entry in either map.
 */
package com.lib.camera;

import android.content.Context;

import com.lib.secure.DesStreamCoder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.util.HashMap;

/**
 * 拍照索引：小区ID -> (照片ID -> 照片信息)，另记小区名称。所有方法同步，可在多个线程中使用
 */
public class CaptureMap
{
	/**
	 * 小区ID -> (照片ID -> 照片信息)。A community without pictures is removed.
	 */
	private HashMap<String, HashMap<String, CaptureInfo>> pics = new HashMap<String, HashMap<String, CaptureInfo>>();
	/**
	 * 小区ID -> 小区名称
	 */
	private HashMap<String, String> names = new HashMap<String, String>();
	/**
	 * Raised on every change and stored with the data, so a list built from an older state can
	 * tell it is stale.
	 */
	private int version = 0;
	/**
	 * Name of the private backup file given to load; a new map has none and writes no backup.
	 */
	private String bakName = null;

	public CaptureMap()
	{
	}

	/**
	 * Reads the index from path; if that fails and context and bakName are given, from the
	 * backup copy in the app's files dir. Returns null when neither can be read.
	 */
	public static CaptureMap load(String path, Context context, String bakName, boolean encrypted)
	{
		CaptureMap map = null;
		if (path != null)
			map = read(new File(path), encrypted);
		// The backup is tried only when the main file is missing or cannot be read.
		if (map == null && context != null && bakName != null)
			map = read(context.getFileStreamPath(bakName), encrypted);
		// bakName is kept only on success, so a later save writes the backup under the same name.
		if (map != null)
			map.bakName = bakName;
		return map;
	}

	@SuppressWarnings("unchecked")
	private static CaptureMap read(File file, boolean encrypted)
	{
		if (file == null || !file.isFile())
			return null;
		InputStream in = null;
		try
		{
			in = new FileInputStream(file);
			if (encrypted)
			{
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				// The whole file is decoded into memory before deserializing.
				new DesStreamCoder().DecodeStream(in, buf);
				in.close();
				in = new ByteArrayInputStream(buf.toByteArray());
			}
			ObjectInputStream oin = new ObjectInputStream(new BufferedInputStream(in));
			CaptureMap map = new CaptureMap();
			// The read order must match save: pics, then names, then version as an int.
			map.pics = (HashMap<String, HashMap<String, CaptureInfo>>) oin.readObject();
			map.names = (HashMap<String, String>) oin.readObject();
			map.version = oin.readInt();
			// A file whose maps come back null counts as unreadable, and load then tries the
			// backup.
			if (map.pics != null && map.names != null)
				return map;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			try
			{
				if (in != null)
					in.close();
			}
			catch (Exception e)
			{
			}
		}
		return null;
	}

	/**
	 * Java-serializes the maps, DES-encrypted when asked. The backup copy named at load is written
	 * first, so a write broken off half way still leaves one readable file; the caller deletes it
	 * after a good save.
	 */
	public synchronized boolean save(String path, Context context, boolean encrypted)
	{
		if (path == null)
			return false;
		try
		{
			// Everything is serialized into memory first, so a serialization error leaves both
			// files untouched.
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(buf);
			out.writeObject(pics);
			out.writeObject(names);
			out.writeInt(version);
			out.close();
			byte[] data = buf.toByteArray();
			if (encrypted)
			{
				buf = new ByteArrayOutputStream();
				new DesStreamCoder().encodeStream(new ByteArrayInputStream(data), buf);
				data = buf.toByteArray();
			}

			// A failed backup write is only logged; the main file is still written.
			if (context != null && bakName != null)
			{
				try
				{
					OutputStream bak = context.openFileOutput(bakName, Context.MODE_PRIVATE);
					bak.write(data);
					bak.close();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			File file = new File(path);
			File dir = file.getParentFile();
			// Missing parent folders of the main file are created.
			if (dir != null && !dir.exists())
				dir.mkdirs();
			FileOutputStream fout = new FileOutputStream(file);
			try
			{
				fout.write(data);
			}
			finally
			{
				fout.close();
			}
			return true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return false;
	}

	public synchronized boolean isEmpty()
	{
		return getCount() == 0;
	}

	/**
	 * 所有小区的照片总数
	 */
	public synchronized int getCount()
	{
		int count = 0;
		for (HashMap<String, CaptureInfo> map : pics.values())
			count += map.size();
		return count;
	}

	public synchronized int getVersion()
	{
		return version;
	}

	/**
	 * 所有照片置为未上传，清除上次运行留下的"上传中"
	 */
	public synchronized void resetPicStatus()
	{
		for (HashMap<String, CaptureInfo> map : pics.values())
		{
			for (CaptureInfo ci : map.values())
				ci.status = CaptureInfo.Status_unUpload;
		}
		// Raised once for the whole reset, not once per picture.
		version++;
	}

	public void clearUselessFile()
	{
		clearUselessFile(null);
	}

	/**
	 * 删除照片的原始大图(不上传)，并去掉照片文件已不存在的记录。commId为null时处理所有小区
	 */
	public synchronized void clearUselessFile(String commId)
	{
		// All ids are copied first because empty communities are removed from pics inside the
		// loop.
		String[] comms = commId != null ? new String[] { commId } : getAllBelongToId();
		for (String comm : comms)
		{
			HashMap<String, CaptureInfo> map = pics.get(comm);
			if (map == null)
				continue;
			// The keys are copied so entries can be removed while iterating.
			String[] ids = map.keySet().toArray(new String[map.size()]);
			for (String id : ids)
			{
				CaptureInfo ci = map.get(id);
				// The source picture is deleted for every entry, including the ones kept; the
				// record still keeps its exif_src path.
				if (ci.exif_src != null)
					deleteFile(ci.exif_src.path);
				if (!ci.isCaptureFileExist())
				{
					map.remove(id);
					version++;
				}
			}
			// Keeps the rule that a community without pictures is removed from both maps.
			if (map.isEmpty())
			{
				pics.remove(comm);
				names.remove(comm);
			}
		}
	}

	/**
	 * 把照片移到zoomDir，原始大图移到srcDir，并更新记录中的路径(不保存)。Files already there,
	 * missing files and names taken in the aim folder are left alone.
	 */
	public synchronized void movePicToAimPath(String zoomDir, String srcDir)
	{
		for (HashMap<String, CaptureInfo> map : pics.values())
		{
			for (CaptureInfo ci : map.values())
			{
				String aim = moveFile(ci.path, zoomDir);
				if (aim != null)
				{
					ci.path = aim;
					// Only a moved picture raises the version; moving the source file updates the
					// record without raising it.
					version++;
				}
				if (ci.exif_src != null)
				{
					aim = moveFile(ci.exif_src.path, srcDir);
					if (aim != null)
						ci.exif_src.path = aim;
				}
			}
		}
	}

	/**
	 * Returns the new path, or null when nothing was moved. Falls back to copying when rename
	 * fails, e.g. across storages.
	 */
	private static String moveFile(String path, String dir)
	{
		if (path == null || path.length() == 0 || dir == null)
			return null;
		File src = new File(path);
		File aim = new File(dir, src.getName());
		// An existing file with the same name in dir blocks the move, so nothing is overwritten.
		if (!src.isFile() || aim.exists())
			return null;
		aim.getParentFile().mkdirs();
		if (src.renameTo(aim))
			return aim.getAbsolutePath();
		try
		{
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(aim);
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) > 0)
				out.write(buf, 0, len);
			out.close();
			in.close();
			// The source is deleted only after the copy has been fully written and closed.
			src.delete();
			return aim.getAbsolutePath();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// A partial copy is removed and the source stays, so the record keeps pointing at a
			// real file.
			aim.delete();
		}
		return null;
	}

	private static void deleteFile(String path)
	{
		if (path != null && path.length() != 0)
		{
			File file = new File(path);
			if (file.isFile())
				file.delete();
		}
	}

	/**
	 * 从目录中的jpg文件内嵌的数据恢复索引。Only pictures not yet in the index are added, since the
	 * block lacks user, password and the cancel flag.
	 */
	public synchronized void rebuildFromFile(String dir)
	{
		File[] files = dir != null ? new File(dir).listFiles() : null;
		if (files == null)
			return;
		for (File file : files)
		{
			// Only files ending in .jpg, in any letter case, are read.
			if (!file.isFile() || !file.getName().toLowerCase().endsWith(".jpg"))
				continue;
			CaptureInfo ci = CaptureInfo.readFromJpg(file.getAbsolutePath());
			// A file without a block gives an empty id.
			if (ci == null || ci.id == null || ci.id.length() == 0 || ci.belongTo == null
					|| ci.belongTo.length() == 0 || getCaptureInfo(ci.belongTo, ci.id) != null)
				continue;
			// The path is taken from where the file lies now, not from the embedded block.
			ci.path = file.getAbsolutePath();
			ci.initFileSize();
			// A community name already in the index takes priority over the name stored in the
			// picture.
			String name = names.get(ci.belongTo);
			addCaptureInfo(ci.belongTo, name != null ? name : ci.belongToName, ci);
		}
	}

	/**
	 * 加入一张照片；commName不为null时更新小区名称
	 */
	public synchronized void addCaptureInfo(String commId, String commName, CaptureInfo info)
	{
		if (commId == null || info == null || info.id == null)
			return;
		HashMap<String, CaptureInfo> map = pics.get(commId);
		if (map == null)
		{
			map = new HashMap<String, CaptureInfo>();
			pics.put(commId, map);
		}
		// A picture with the same id in this community is replaced.
		map.put(info.id, info);
		if (commName != null)
			names.put(commId, commName);
		else if (!names.containsKey(commId))
			names.put(commId, "");
		version++;
	}

	/**
	 * 删除一张照片的记录；deleteFile为true时同时删除照片文件和原始大图
	 */
	public synchronized void deleteInfo(String commId, String picId, boolean deleteFile)
	{
		HashMap<String, CaptureInfo> map = commId != null ? pics.get(commId) : null;
		// An unknown community or picture does nothing, not even a version change.
		CaptureInfo ci = map != null && picId != null ? map.remove(picId) : null;
		if (ci == null)
			return;
		if (map.isEmpty())
		{
			pics.remove(commId);
			names.remove(commId);
		}
		// The record is removed and the version raised before any file is deleted, and both happen
		// even when the files cannot be deleted.
		version++;
		if (deleteFile)
		{
			deleteFile(ci.path);
			if (ci.exif_src != null)
				deleteFile(ci.exif_src.path);
		}
	}

	/**
	 * 修改小区名称，包括其每张照片的belongToName
	 */
	public synchronized void changeCommName(String commId, String name)
	{
		HashMap<String, CaptureInfo> map = commId != null ? pics.get(commId) : null;
		if (map == null || name == null)
			return;
		names.put(commId, name);
		// Each CaptureInfo is changed in place, so maps returned earlier by getCommunityPics see
		// the new name too.
		for (CaptureInfo ci : map.values())
			ci.belongToName = name;
		version++;
	}

	/**
	 * null when the community has no pictures in the index.
	 */
	public synchronized String getCommunityName(String commId)
	{
		return commId != null ? names.get(commId) : null;
	}

	public synchronized String[] getAllBelongToId()
	{
		// A snapshot array; later changes to the map do not affect it.
		return pics.keySet().toArray(new String[pics.size()]);
	}

	/**
	 * A shallow copy keyed by picture id, empty for an unknown community.
	 */
	public synchronized HashMap<String, CaptureInfo> getCommunityPics(String commId)
	{
		HashMap<String, CaptureInfo> map = commId != null ? pics.get(commId) : null;
		// The values are the live CaptureInfo objects; only the map itself is copied.
		return map != null ? new HashMap<String, CaptureInfo>(map) : new HashMap<String, CaptureInfo>();
	}

	public synchronized CaptureInfo getCaptureInfo(String commId, String picId)
	{
		HashMap<String, CaptureInfo> map = commId != null ? pics.get(commId) : null;
		return map != null && picId != null ? map.get(picId) : null;
	}
}
