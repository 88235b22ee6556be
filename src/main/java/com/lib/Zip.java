/*
 * GZIP compression and decompression helpers between files, streams and strings. The copy loops
 * move data in 2048-byte chunks and flush the output every few chunks. zipFile and unzipFile
 * transform a file in place: they write to a sibling path with ".zip" appended, delete the
 * original and rename the result into its place, returning null if any step throws.
 */
package com.lib;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class Zip {
	public static String unZipFileToString(File file, String charset) throws Exception{

		String str = null;

		// Returns null for a null file, a missing one or a directory.
		if(file==null ||file.exists()==false || file.isDirectory()){
			return str;
		}
		
		InputStream is = new FileInputStream(file);
		// unZipStreamToString closes the GZIP stream, which also closes this file stream.
		str = unZipStreamToString(is,charset);

		return str;
	}

	public static String unZipStreamToString(InputStream is, String charset) throws Exception{		
		if(is==null){
			return null;
		}
		
		String ret = null;
		GZIPInputStream zis = new GZIPInputStream(is);


		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] data = new byte[2048];
		int count;
		
		while((count = zis.read(data))!=-1){
			bos.write(data,0,count);
		}

		// An empty or null charset decodes with the platform default.
		if(charset == null || charset.length()==0){
			ret = bos.toString();
		}
		else{
			ret = bos.toString(charset);
		}
		bos.close();
		zis.close();
		data = null;

		return ret;
	}

	public static void unZipFileToStream(File file, OutputStream os) throws Exception{
		InputStream is = new FileInputStream(file);
		unZipStreamToStream(is,os);
		is.close();
	}

	public static void unZipFileToFile(File file_in, File file_out) throws Exception{
		if(file_out.exists()){
			file_out.delete();
			file_out.createNewFile();
		}
		
		GZIPInputStream gis = new GZIPInputStream(new FileInputStream(file_in));

		FileOutputStream fos = new FileOutputStream(file_out);

		byte[] data = new byte[2048];
		int count;
		int index = 0;
		while((count = gis.read(data))!=-1){
			fos.write(data,0,count);
			// index is checked before it is incremented, so the first flush happens after the 6th
			// chunk and every 5th chunk after that.
			if(index == 5){
				fos.flush();
				index = 0;
			}
			index++;
		}

		fos.flush();
		fos.close();
		gis.close();
	}

	/**
	 * Neither stream is closed here; the caller owns both is and os.
	 */
	public static void unZipStreamToStream(InputStream is, OutputStream os) throws Exception{
		byte[] data = new byte[2048];
		int count;
		int index = 0;
		GZIPInputStream gis = new GZIPInputStream(is);

		while((count = gis.read(data))!=-1){
			os.write(data,0,count);
			if(index == 5){
				os.flush();
				index = 0;
			}
			index++;
		}

		os.flush();
	}

	public static File unzipFile(String fileName){
		if(fileName == null){
			return null;
		}
		
		File file = new File(fileName);
		if(file.exists() == false){
			return null;
		}
		
		if(file.isFile() == false){
			return null;
		}
		
		// The sibling path is only a temporary target that is later renamed over the original.
		String name = fileName + ".zip";
		File fileOut = new File(name);
		
		try {
			unZipFileToFile(file,fileOut);
			file.delete();
			
			fileOut.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return file;
	}
	
	public static void zipFileToStream(File file, OutputStream os) throws Exception{
		
		// Closing gos below writes the GZIP trailer and also closes the caller's os.
		GZIPOutputStream gos = new GZIPOutputStream(os);
		
		FileInputStream fis = new FileInputStream(file);
		
		byte[] data = new byte[2048];
		int count;
		int index = 0;
		while((count = fis.read(data))!=-1){
			gos.write(data,0,count);
			if(index == 5){
				gos.flush();
				index = 0;
			}
			index++;
		}

		gos.flush();
		gos.close();
		fis.close();
	}

	public static void zipFileToFile(File file_input, File file_output) throws Exception{
		if(file_output.exists()){
			file_output.delete();
			file_output.createNewFile();
		}
		
		FileInputStream fis = new FileInputStream(file_input);
		FileOutputStream fos = new FileOutputStream(file_output);
		
		// zipStreamToStream closes the GZIP stream and with it fos, so the close below has no
		// further effect.
		zipStreamToStream(fis,fos);
		
		fis.close();
		fos.close();
	}
	
	public static File zipFile(String fileName){
		if(fileName == null){
			return null;
		}
		
		File file = new File(fileName);
		if(file.exists() == false){
			return null;
		}
		
		if(file.isFile() == false){
			return null;
		}
		
		String name = fileName + ".zip";
		File fileOut = new File(name);
		
		try {
			zipFileToFile(file,fileOut);
			file.delete();
			
			fileOut.renameTo(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}

		return file;
	}
	
	public static void zipStreamToFile(InputStream is, File file_out) throws Exception{
		if(file_out.exists()){
			file_out.delete();
			file_out.createNewFile();
		}
		
		// The input stream is left open for the caller, but fos is closed through the GZIP stream
		// inside zipStreamToStream.
		FileOutputStream fos = new FileOutputStream(file_out);
		zipStreamToStream(is,fos);
		fos.close();
	}

	public static void zipStreamToStream(InputStream is, OutputStream os) throws Exception{
		
		GZIPOutputStream gos = new GZIPOutputStream(os);
		
		byte[] data = new byte[2048];
		int count;
		int index = 0;
		while((count = is.read(data))!=-1){
			gos.write(data,0,count);
			if(index == 5){
				gos.flush();
				index = 0;
			}
			index++;
		}

		gos.flush();
		// Close must come after the last write, since it writes the GZIP trailer; without it the
		// output is truncated.
		gos.close();
	}

}
