/*
 * Reads and writes ZIP archives, either one named entry at a time or a whole archive into a
 * folder. The stream-based methods do the work, and the File and path variants open and close
 * files around them, using the file length as the buffer size. Every writer creates an archive
 * that holds a single entry and closes that entry before it finishes the archive. Folder
 * extraction resolves each entry name to a canonical path and throws an IOException when the path
 * falls outside the target folder.
 */
package com.jalsaRex.zip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class Zip {
	/**
	 * Returns the text of the entry named entryName, or null if the archive has no such entry; the
	 * file length is the read buffer size.
	 */
	@SuppressWarnings("resource")
	
	public static String unZipFileToString(File file,String entryName,String encode)throws Exception
	{
		FileInputStream fis = new FileInputStream(file);
		return Zip.unZipStreamToString(fis, entryName, encode, (int)file.length());
	}
	/**
	 * Skips entries in order until one's name equals entryName exactly, and returns only that
	 * first match. encode goes straight to new String, so it must be non-null and name a supported
	 * charset. zis is not closed, whether a match is found or null is returned.
	 */
	public static String unZipStreamToString(InputStream is,String entryName,String encode,int buffSize)throws Exception
	{
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry zipEntry;
		byte []buffer;
		while(true)
		{
			zipEntry = zis.getNextEntry();
			
			if(zipEntry == null)	return null;
			
			if(zipEntry.getName().equals(entryName))
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				buffer = new byte[buffSize];
				int count;
				while((count = zis.read(buffer)) != -1)
				{
					baos.write(buffer, 0, count);
				}
				buffer = baos.toByteArray();
				baos.close();
				return new String(buffer,encode);
			}
		}
	}
	
	public static void unZipFileToStream(File file, OutputStream os,String fileName)throws Exception {
		FileInputStream fis = new FileInputStream(file);
		unZipStreamToStream(fis, os, (int) file.length(), fileName);
		fis.close();
	}

	/**
	 * Reads every entry to its end but writes only the first one named fileName, then stops. os is
	 * flushed only when a match was found, and neither stream is closed.
	 */
	public static void unZipStreamToStream(InputStream is, OutputStream os,int bufferSize, String fileName) throws Exception {

		byte[] buffer = new byte[2048];
		ZipEntry ze = null;
		ZipInputStream zis = new ZipInputStream(is);
		int count;
		boolean found = false;

		while ((ze = zis.getNextEntry()) != null) {
			if (ze.getName().equals(fileName))
				found = true;
			else
				found = false;
			while ((count = zis.read(buffer)) != -1) {
				if (found)
					os.write(buffer, 0, count);
			}
			if (found)
				break;
		}
		if (found)
			os.flush();
	}
	/**
	 * Writes the first entry named fileName to file_out. If no entry matches, file_out is left
	 * empty when it existed before and is not created when it did not.
	 */
	public static void unZipFileToFile(File file_in,File file_out,String fileName)throws Exception
	{
		if(file_out.exists())//删除同名的原文件
		{
			file_out.delete();file_out.createNewFile();	
		}
		boolean found;
		ZipEntry ze = null;
		byte []buffer = new byte[1024];

		ZipInputStream zis = new ZipInputStream(new FileInputStream(file_in));
		while ((ze = zis.getNextEntry()) != null) {
			if (ze.getName().equals(fileName))
				found = true;
			else
				found = false;

			if (found) {

				FileOutputStream fos = new FileOutputStream(file_out);

				int count;
				while ((count = zis.read(buffer)) != -1) {
					fos.write(buffer, 0, count);
				}
				fos.flush();
				fos.close();
				zis.close();
				return;
			}
			// Drains the skipped entry before moving on to the next one.
			while ((zis.read(buffer)) != -1) {
			}
		}
		zis.close();
	}
	
	/**
	 * Extracts the archive at path into the folder named floder. The input is closed on both
	 * success and failure, and any exception is printed and then rethrown.
	 */
	@SuppressWarnings("resource")
	public static Vector<File> unZipFileToFloder(String path, String floder)throws Exception {

		File file = new File(path);
		File out = new File (floder);
		FileInputStream fis = new FileInputStream(file);
		Vector<File> vector;
		try {
			 vector = Zip.unZipStreamToFloder(fis, out);
		} catch (Exception e) {
			e.printStackTrace();
			fis.close();
			throw e;
		}
		fis.close();

		return vector;
	}

	/**
	 * Returns one File per entry in archive order, directories included, and existing files are
	 * overwritten. mkdir creates only the last level of the folder. A file entry's parent must
	 * already exist, either as the folder itself or from an earlier directory entry, or
	 * createNewFile throws.
	 */
	public static Vector<File>  unZipStreamToFloder(InputStream is, File floder)throws Exception {

		if(floder.exists() == false || floder.isDirectory() == false)
		{
			floder.mkdir();
		}

		String str_floder = floder.getAbsolutePath();
		if(!str_floder.endsWith("/"))	str_floder += "/";
		
		// Canonical paths resolve ".." parts and symbolic links, so an entry named like "../x"
		// fails the check below. The separator on the prefix keeps a sibling such as "out2" from
		// matching the folder "out".
		String canonicalFloder = floder.getCanonicalPath();
		String canonicalPrefix = canonicalFloder.endsWith(File.separator) ? canonicalFloder : canonicalFloder + File.separator;
		
		Vector<File> vector = new Vector<File>();
		
		boolean isFloder;
		ZipInputStream zis = new ZipInputStream(is);
		ZipEntry ze = null;
		File f = null;
		while ((ze = zis.getNextEntry()) != null) {
			isFloder = ze.isDirectory();
			
			f = new File(str_floder + ze.getName());
			String canonicalEntry = f.getCanonicalPath();
			if(!canonicalEntry.equals(canonicalFloder) && !canonicalEntry.startsWith(canonicalPrefix))
			{
				throw new IOException("Entry is outside of the target folder: " + ze.getName());
			}
			vector.add(f);
			
			if(f.exists() == false)
			{
				if(isFloder)	f.mkdir();
				else			f.createNewFile();
			}
			
			if(isFloder == false)
			{
				FileOutputStream out = new FileOutputStream(f);
				byte buffer[] = new byte[2048];

				int count;
				while ((count = zis.read(buffer)) != -1) {
					out.write(buffer, 0, count);
				}
				out.flush();
				out.close();
			}
		}
		
		return vector;
	}
	
	/**
	 * Copies one entry to destFile through ZipFile's random access. Returns null when the entry is
	 * missing or destFile is a directory; an existing file is deleted and recreated first.
	 */
	@SuppressWarnings("resource")
	public static File unzipFile(String fileSrc, String destFile,String entryName)throws Exception
	{
		ZipFile file = new ZipFile(fileSrc);
        ZipEntry gzi = file.getEntry(entryName);
        if(gzi == null)	return null;
        InputStream is = file.getInputStream(gzi);
        if(is == null)	return null;

        byte data[] = new byte[4096];
        int len;
        
        File f = new File(destFile);
        
        if(f.isDirectory())	return null;
        
        if(f.exists())
        {
        	f.delete();
        }
        
        f.createNewFile();
        
        FileOutputStream fos = new FileOutputStream(f);
        
        while ((len = is.read(data)) != -1) {
            fos.write(data, 0, len);
        }
        
        fos.flush();
        fos.close();
        is.close();
        file.close();
        
        return f;
	}
	
	public static void zipFileToStream(File file,OutputStream fos)throws Exception
	{
		ZipOutputStream gos = new ZipOutputStream(fos);
		FileInputStream fis = new FileInputStream(file);
		// The single entry is named after the file's name, as in zipFileToFile.
		gos.putNextEntry(new ZipEntry(file.getName()));

		int len,tmpLen;
		// At least one byte, so an empty file reads -1 at once rather than 0 forever.
		int bufferlen = Math.max((int)file.length(), 1);
		byte [] data = new byte[bufferlen];
		int index = 0;
		while(true)
		{
			if((len = fis.read(data)) == -1) break;
			tmpLen = len;
			while(len < bufferlen && tmpLen != -1)
			{
				tmpLen = fis.read(data, len, bufferlen-len);
				if(tmpLen > 0) len += tmpLen;
			}
			gos.write(data, 0, len);
			
			if(index == 5)
			{
				gos.flush();
				index = 0;
			}
			index++;
		}
		gos.closeEntry();
		gos.flush();
		gos.close();
		fis.close();
	}
	
	public static void zipFileToFile(File file_input,File file_output)throws Exception
	{
		if(file_output.exists())//删除同名的原文件
		{
			file_output.delete();file_output.createNewFile();	
		}
		FileInputStream fis = new FileInputStream(file_input);
		FileOutputStream fos = new FileOutputStream(file_output);
		Zip.zipStreamToStream(fis, fos,file_input.getName(), (int)file_input.length());
		fis.close();
		fos.close();
	}
	
	/**
	 * Returns destFile as a File, or null after printing any exception.
	 */
	public static File zipFile(String fileSrc, String destFile)throws Exception
	{
	   File in  = new File(fileSrc);
 	   File out = new File(destFile);
		
		try
 	   {
			// The entry name is the text after the last "/", or after the last "\\" when there is
			// no "/". For example, "dir/a.txt" and "C:\\dir\\a.txt" both give "a.txt", and a bare
			// name is used as it is.
			int index = fileSrc.lastIndexOf("/");
			if(index == -1)
			{
				index = fileSrc.lastIndexOf("\\");
			}
			if(index == -1)
			{
				Zip.zipStreamToFile(new FileInputStream(in), out,fileSrc, (int)in.length());
			}
			else
			{
				Zip.zipStreamToFile(new FileInputStream(in), out,fileSrc.substring(index+1), (int)in.length());
			}
 		   out.renameTo(out); 
 	   }catch(Exception e){e.printStackTrace();out = null;}
		return out;
	}
	/**
	 * Zips the file at path into destFile under the given entryName, and returns null after
	 * printing any exception.
	 */
	public static File zipFile(String path, String destFile,String entryName)throws Exception
	{
        File in = new File(path);
        File out = new File(destFile);

        try
        {
        	FileInputStream  is = new FileInputStream (in);
        	Zip.zipStreamToFile(is, out, entryName,(int)in.length());
        	is.close(); 
        
        }catch(Exception e){e.printStackTrace();out = null;}

        return out;
	}
	
	/**
	 * A null encode uses the platform default charset. The buffer is as long as the byte count, so
	 * the whole string is written in one chunk.
	 */
	public static File zipStringToFile(String str,String encode,String filename,String entryName)throws Exception
	{
		byte data[];
		if(encode == null)
			data = str.getBytes();
		else
			data = str.getBytes(encode);
		
		File f = new File(filename);
		
		Zip.zipStreamToFile(new ByteArrayInputStream(data), f, entryName, data.length);
		return f;
	}
	public static void zipStreamToFile(InputStream is,File file,String entryName,int len)throws Exception
	{
		if(file.exists())//删除同名的原文件
		{
			file.delete();file.createNewFile();	
		}
		FileOutputStream fos = new FileOutputStream(file);
		Zip.zipStreamToStream(is, fos, entryName,len);
        fos.close();
	}
	/**
	 * Adds exactly one entry named entryName and fills each buffer before writing it, as in GZip.
	 * At end of input the entry and the archive are finished, and closing gos also closes os.
	 */
	public static void zipStreamToStream(InputStream is,OutputStream os,String entryName,int bufferSize)throws Exception
	{
		ZipOutputStream gos = new ZipOutputStream(os);
		
		gos.putNextEntry(new ZipEntry(entryName));
		
		int len,tmpLen,index = 0;
		// A size of 0 (an empty file or string) would read 0 bytes forever, so the buffer holds at
		// least one.
		bufferSize = Math.max(bufferSize, 1);
		byte[]data = new byte[bufferSize];
		while(true)
		{
			if((len = is.read(data)) == -1)
			{
				gos.closeEntry();
				gos.flush();
				gos.close();
				break;
			}
			tmpLen = len;
			while(len < bufferSize && tmpLen != -1)
			{
				tmpLen = is.read(data, len, bufferSize-len);
				if(tmpLen > 0) len += tmpLen;
			}
			gos.write(data, 0, len);
			// Flushes after the 6th chunk and after every 5th chunk from then on.
			if(index == 5)
			{
				gos.flush();
				index = 0;
			}
			index++;
		}
	}
}
