/*
 * Compresses and decompresses single GZIP streams between files, input and output streams, and
 * strings. Most helpers size their read buffer from the source file's length, so a file is usually
 * copied in one or a few large chunks. The path-based unzipFile and zipFile write to a sibling
 * file named with ".zip" appended, delete the source, then rename the result onto the source path,
 * so the file's contents change in place.
 */
package com.jalsaRex.zip;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {
	/**
	 * Decompresses a GZIP file into a string, returning null for a null, missing or directory
	 * file; the file length becomes the read buffer size.
	 */
	@SuppressWarnings("resource")
	
	public static String unZipFileToString(File file,String encode)throws Exception
	{
		if(file == null || file.exists() == false || file.isDirectory() == true)	return null;
		
		FileInputStream fis = new FileInputStream(file);
		return GZip.unZipStreamToString(fis, encode, (int)file.length());
	}
	/**
	 * Collects all decompressed bytes in memory before decoding them; a null or empty encode
	 * decodes with the platform default charset. Closing zis also closes is.
	 */
	public static String unZipStreamToString(InputStream is,String encode,int bufferSize)throws Exception
	{
		if(is == null)	return null;
		
		String str=null;
		int len;
		
		GZIPInputStream zis = new GZIPInputStream(is);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte []data = new byte[bufferSize];
		
		while(true)
		{
			if((len = zis.read(data)) == -1)	break;
			bos.write(data, 0, len);
		}
		
		if(encode == null || encode.length() == 0)	
			str = bos.toString();
		else
			str = bos.toString(encode);
		
		bos.close();
		zis.close();
		
		return str;
	}
	
	/**
	 * Only fis is closed here, because unZipStreamToStream closes neither of its streams; os stays
	 * open for the caller.
	 */
	public static void unZipFileToStream(File file,OutputStream os)throws Exception
	{
		FileInputStream fis = new FileInputStream(file);
		GZip.unZipStreamToStream(fis, os, (int)file.length());
		fis.close();
	}
	
	public static void unZipFileToFile(File file_in,File file_out)throws Exception
	{
		if(file_out.exists())//删除同名的原文件
		{
			file_out.delete();file_out.createNewFile();	
		}
		GZIPInputStream gis = new GZIPInputStream(new FileInputStream(file_in));
		FileOutputStream fos = new FileOutputStream(file_out);
		byte[]data = new byte[(int)file_in.length()];
		int len,index = 0;
		while(true)
		{
			if((len = gis.read(data)) == -1)	break;
			fos.write(data, 0, len);
			
			// The counter starts at 0 and is checked before it is incremented, so the first flush
			// comes after the 6th chunk and later ones after the 11th, 16th and so on.
			if(index == 5)
			{
				fos.flush();index = 0;
			}
			index++;
		}
		fos.flush();
		fos.close();
		gis.close();
	}
	
	/**
	 * Copies decompressed bytes to os and closes neither stream, so the caller owns both.
	 */
	public static void unZipStreamToStream(InputStream is,OutputStream os,int bufferSize)throws Exception
	{
		byte[]data = new byte[bufferSize];
		int len,index = 0;
		GZIPInputStream gis = new GZIPInputStream(is);
		while(true)
		{
			if((len = gis.read(data)) == -1)	break;
			os.write(data, 0, len);
			
			if(index == 5)
			{
				os.flush();index = 0;
			}
			index++;
		}
		os.flush();
	}
	
	/**
	 * Returns the same File on success, or null for a null path, a missing or non-regular file, or
	 * any exception, which is printed.
	 */
	public static File unzipFile(String path)
	{
		if(path == null)	return null;
		
		File file_in = new File(path);
		if(file_in.exists() == false || file_in.isFile() == false )				return null;
		
		File file_out = null;
		
		try
		{
			file_out = new File(path+".zip");
			
			GZip.unZipFileToFile(file_in, file_out);
			
			// The source is deleted first so that the temporary file can take over its path.
			file_in.delete();
			file_out.renameTo(file_in);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			file_in = null;
		}
		return file_in;
	}
	
	/**
	 * Closing gos also closes fos, so the stream cannot be written to after this returns.
	 */
	public static void zipFileToStream(File file,OutputStream fos)throws Exception
	{
		GZIPOutputStream gos = new GZIPOutputStream(fos);
		FileInputStream fis = new FileInputStream(file);

		int len,tmpLen;
		// At least one byte, so an empty file reads -1 at once rather than 0 forever.
		int bufferlen = Math.max((int)file.length(), 1);
		byte [] data = new byte[bufferlen];
		int index = 0;
		while(true)
		{
			if((len = fis.read(data)) == -1) break;
			tmpLen = len;
			// Keeps reading until the buffer is full or the input ends, so each write gets a full
			// buffer except the last. Because the buffer is the size of the file, an unchanged
			// file goes out in a single write.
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
		GZip.zipStreamToStream(fis, fos, (int)file_input.length());
		fis.close();
		fos.close();
	}
	
	/**
	 * Compresses the file in place and follows the same return rules as unzipFile.
	 */
	public static File zipFile(String path)
	{
		if(path == null)	return null;
		
		File file_in = new File(path);
		if(file_in.exists() == false || file_in.isFile() == false )				return null;
		
		File file_out = null;
		
		try{
			file_out = new File(path+".zip");
		
			GZip.zipFileToFile(file_in, file_out);
			
			file_in.delete();
			file_out.renameTo(file_in);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			file_in = null;
		}
		return file_in;
	}
	
	public static void zipStreamToFile(InputStream in,File file,int len)throws Exception
	{
		if(file.exists())//删除同名的原文件
		{
			file.delete();file.createNewFile();	
		}
		FileOutputStream out = new FileOutputStream(file);

		GZip.zipStreamToStream(in, out, len);
		
		out.close();
	}
	
	/**
	 * At end of input, closing gos writes the GZIP trailer and also closes os.
	 */
	public static void zipStreamToStream(InputStream is,OutputStream os,int bufferSize)throws Exception
	{
		GZIPOutputStream gos = new GZIPOutputStream(os);
		
		int len,tmpLen,index = 0;
		// A size of 0 (an empty file) would read 0 bytes forever, so the buffer holds at least one.
		bufferSize = Math.max(bufferSize, 1);
		byte[]data = new byte[bufferSize];
		while(true)
		{
			if((len = is.read(data)) == -1)
			{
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
			if(index == 5)
			{
				gos.flush();
				index = 0;
			}
			index++;
		}
	}
}
